/*
 * Turns one VisualEdge into an AttributeList holding the keys "Id", "Rule", "Source",
 * "SourcePort", "Target", "TargetPort", "CompositeLine", "Info" and "LayoutAttributes". All keys
 * except "Id" and "CompositeLine" are added only when their value is present. IDs come from the
 * shared InternalIDPool. The `isolated` flag chooses which pair of filter callbacks runs around
 * the work.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.persistence.CompositeLineSerializer;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.graph.layout.EdgeCoordinateInfo;
import com.fensanix.graph.persistence.ViewSerializerFilter;
import com.fensanix.graph.view.VisualEdge;

/**
 * Serializer von VisualEdges. Die IDs werden über den angegebenen {@link InternalIDPool} erzeugt.
 */
class VisualEdgeSerializer implements Serializer {

	private ViewSerializerFilter filter;
	private VisualEdge edge;
	private boolean isolated;
	private final InternalIDPool idPool;
	
	/**
	 * Erzeugt einen neuen VES.
	 * 
	 * @param filter   Filter (darf null sein)
	 * @param edge   VisualEdge, das serialisiert werden soll. 
	 * @param isolated   true, wenn die Kante isoliert serialisiert wird
	 * @param idPool   ID-Pool zum Bereitstellen von IDs
	 */
	public VisualEdgeSerializer(ViewSerializerFilter filter, VisualEdge edge, boolean isolated, InternalIDPool idPool){
		
		this.filter = filter;
		this.edge = edge;
		this.isolated = isolated;
		this.idPool = idPool;
	}
	
	/**
	 * Siehe {@link Serializer#serialize()}.
	 */
	public AttributeList serialize() throws SerializeException {

		// With a filter, a before call always precedes the work. On success the after call gets
		// the list. On an attribute, name, value or constraint error the after call gets null, and
		// a SerializeException is thrown.
		final AttributeFactory af = AttributeFactory.newInstance();
		final AttributeList result = af.newAttributeList();
		if(filter != null){
			if(isolated) filter.beforeIsolatedVisualEdgeSerialize(edge);
			else filter.beforeVisualEdgeSerialize(edge);
		}
		try{
			// The id is keyed by the model edge when there is one, and otherwise by the visual
			// edge itself.
			if (edge.getEdge() != null) result.add(af.newAttribute("Id",
					idPool.createEdgeID(edge.getEdge())));
			else result.add(af.newAttribute("Id", idPool.createEdgeID(edge)));
			if(edge.getRule() != null) result.add(af.newAttribute("Rule", edge.getRule()));
			// Port ids are written only alongside their node, so an edge with no source or target
			// gets neither entry.
			if (edge.getVisualSource() != null) {
				result.add(af.newAttribute("Source", idPool.createNodeID(edge.getVisualSource().getNode())));
				result.add(af.newAttribute("SourcePort", idPool.createPortID(edge.getVisualSourcePort().getPort())));
			}
			if (edge.getVisualTarget() != null) {
				result.add(af.newAttribute("Target", idPool.createNodeID(edge.getVisualTarget().getNode())));
				result.add(af.newAttribute("TargetPort", idPool.createPortID(edge.getVisualTargetPort().getPort())));
			}
			// The line is stored as a nested list built by CompositeLineSerializer.
			CompositeLineSerializer cls = new CompositeLineSerializer(edge.getComposite());
			result.add(af.newAttribute("CompositeLine", cls.serialize()));
			if(edge.getVisualEdgeInfo() != null) result.add(af.newAttribute("Info", edge.getVisualEdgeInfo()));
			// Entries of the layout set are written as they stand, except "preferredCoords", which
			// is removed from the edge's set. It is re-added as the string "CoordInfo" only when
			// its coords are non-null, so null coords simply drop the entry.
			AttributeSet layoutAttributes = edge.getLayoutAttributeSet();
			if ( layoutAttributes != null ) {
				Attribute attr = layoutAttributes.get("preferredCoords");
				if (attr != null) {
					EdgeCoordinateInfo preferredCoordinateInfo = (EdgeCoordinateInfo)attr.getValue();
					layoutAttributes.remove(attr.getName());
					if(preferredCoordinateInfo.coords != null) layoutAttributes.add(af.newAttribute("CoordInfo", formatCoordinateInfo(preferredCoordinateInfo)));
				}
				result.add(af.newAttribute("LayoutAttributes", layoutAttributes));
			}
			// The filter's after call on success gets the finished list.
			if(filter != null){
				if(isolated) filter.afterIsolatedVisualEdgeSerialize(edge, result);
				else filter.afterVisualEdgeSerialize(edge, result);
			}
		}
		catch (IllegalAttributeException ex){
			if(filter != null){
				if(isolated) filter.afterIsolatedVisualEdgeSerialize(edge, null);
				else filter.afterVisualEdgeSerialize(edge, null);
			}
			throw new SerializeException(ex.getMessage());
		}
		catch (IllegalNameException ex){
			if(filter != null){
				if(isolated) filter.afterIsolatedVisualEdgeSerialize(edge, null);
				else filter.afterVisualEdgeSerialize(edge, null);
			}
			throw new SerializeException(ex.getMessage());
		}
		catch (IllegalValueException ex){
			if(filter != null){
				if(isolated) filter.afterIsolatedVisualEdgeSerialize(edge, null);
				else filter.afterVisualEdgeSerialize(edge, null);
			}
			throw new SerializeException(ex.getMessage());
		}
		catch (ConstraintViolationException ex){
			if(filter != null){
				if(isolated) filter.afterIsolatedVisualEdgeSerialize(edge, null);
				else filter.afterVisualEdgeSerialize(edge, null);
			}
			throw new SerializeException(ex.getMessage());
		}
		return result;
	}
	
	/**
	 * The text is a prefix chosen by `info.type`, then each coordinate's `toString()` joined by
	 * ";". For example, type 1 with points a and b gives "Str " + a + ";" + b. A type outside 0 to
	 * 3 gets no prefix, and an empty array gives the prefix alone.
	 */
	private final String formatCoordinateInfo(EdgeCoordinateInfo info){
		
		StringBuffer sb = new StringBuffer(64);
		switch(info.type){
			case 0 : sb.append("Dyn ");break;
			case 1 : sb.append("Str ");break;
			case 2 : sb.append("Ort ");break;
			// The missing `break` has no effect because this is the last case.
			case 3 : sb.append("Cur ");
		}
		for(int i = 0; i < info.coords.length; i ++){
			sb.append(info.coords[i].toString());
			if(i < info.coords.length - 1) sb.append(";");
		}
		return sb.toString();
	}
}
