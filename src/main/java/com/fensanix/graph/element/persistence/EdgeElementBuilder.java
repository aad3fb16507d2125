/*
 * Builds a named visual edge from an element description. It reads the name, geometry path, style
 * path and optional rule, and creates a fresh edge whose composite is a line. It applies the
 * pooled geometry and style, then attaches custom attributes from every Attributes entry by
 * running a CustomAttributeSetElementBuilder on the shared set registry. While the style and rule
 * are applied, events are switched off on the visual edge, its model edge, its composite and,
 * recursively, every primitive and nested composite. A finally block switches them back on, so a
 * failing style does not leave them off.
 */
package com.fensanix.graph.element.persistence;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graphics.Primitive;

import java.util.HashMap;
import java.util.Iterator;

public class EdgeElementBuilder implements Builder
{
	/**
	 * Registry of named attribute sets, passed unchanged to each CustomAttributeSetElementBuilder
	 * made in build.
	 */
	private final HashMap attributeSets;
	
	public EdgeElementBuilder(final HashMap attributeSets)
	{
		this.attributeSets = attributeSets;
	}
	
	public Object build(final AttributeList list) throws BuildException
	{
		String name = (String)BuilderUtilities.getAttributeValue(list,ElementConstants.NAME,String.class);
		String geometry = (String)BuilderUtilities.getAttributeValue(list,ElementConstants.GEOMETRY,String.class);
		String style = (String)BuilderUtilities.getAttributeValue(list,ElementConstants.STYLE,String.class);
		String rule = (String)BuilderUtilities.getAttributeValueMayBeNull(list,ElementConstants.RULE,String.class);
		
		VisualEdge edge = createVisualEdge(geometry,style,rule);
		//to set the custom attributes into the current edge, the workflow is the following
		//1. CustomAttributeSetElementBuilder is building the AttributeSet out of the attribute list
		//2. iterate through the AttributeSet container an add each Attribute to the edge.
		Iterator iter = list.get(ElementConstants.ATTRIBUTES);
		// Each Attributes entry gets its own builder and set, and their attributes are all added
		// to the one model edge, so several entries accumulate on it.
		while(iter.hasNext()){
			AttributeList l = (AttributeList)((Attribute)iter.next()).getValue();
			//build Custom Attribute from the attribute list
			CustomAttributeSetElementBuilder builder = new CustomAttributeSetElementBuilder(attributeSets);
			AttributeSet set = (AttributeSet)builder.build(l);
			//loop through set and add each attribute
			Iterator setIterator = set.iterator();
			while(setIterator.hasNext()){
				Attribute attr = (Attribute)setIterator.next();
				//add Attribute to edge
				edge.getEdge().addCustomAttribute(attr);
			}
		}
		// Callers receive the name at index 0 and the VisualEdge at index 1.
		return new Object[] {name,edge};
	}
	
	private final VisualEdge createVisualEdge(final String geometryPath,
													 final String stylePath,
													 final String rulePath
													)
		throws BuildException
	{
		GraphModelFactory modelFactory = GraphModelFactory.newInstance();
		GraphViewFactory viewFactory = GraphViewFactory.newInstance();
		CompositeFactory compositeFactory = CompositeFactory.newInstance();
		CompositeLine line = compositeFactory.newCompositeLine();
		VisualEdge visualEdge = viewFactory.newVisualEdge(modelFactory.newEdge(null,null),null,
														  null,line
														  );
		// The composite is read back from the visual edge and cast to CompositeLine for the
		// geometry and style calls.
		CompositeLine composite = (CompositeLine)visualEdge.getComposite();
	
		try {
			// Geometry is applied before events are disabled, so its events still fire; if it
			// fails, nothing has been disabled yet and nothing needs re-enabling.
			composite.applyGeometry(GeometryPool.get(geometryPath));
		}
		catch(GeometryNotSupportedException ex) {
			throw new BuildException("can't create element. reason: error while applying geometry ["+
			 geometryPath+"] message="+ex.getMessage());
		}
		
		disableEdgeEvents(visualEdge);
		
		try {
			composite.applyStyle(StylePool.get(stylePath));
			// A rule is set only for a non-null, non-empty path; otherwise the edge keeps whatever
			// rule it was created with.
			if (rulePath!=null && !rulePath.equals(""))
			{
				visualEdge.setRule(rulePath);
			}
		}
		catch(StyleNotApplicableException ex) {
			throw new BuildException("can't create element. reason: error while applying style ["+
			 stylePath+"] message="+ex.getMessage());
		}
		finally
		{
			// Runs even when the style throws, so events are back on before the BuildException
			// propagates.
			enableEdgeEvents(visualEdge);
		}
		return visualEdge;
	}
	
	private final static void disableEdgeEvents(VisualEdge edge)
	{
		disableCompositeEvents(edge.getComposite());
		edge.getEdge().disableAttributableEvents();
		edge.disableAttributableEvents();
	}
	
	private final static void enableEdgeEvents(VisualEdge edge)
	{
		enableCompositeEvents(edge.getComposite());
		edge.getEdge().enableAttributableEvents();
		edge.enableAttributableEvents();
	}
	
	/**
	 * Depth-first: the primitives of this composite first, then each child composite of a group,
	 * then the composite itself; enableCompositeEvents follows the same order.
	 */
	private final static void disableCompositeEvents(BaseComposite composite)
	{
		for(PrimitiveIterator iter = composite.getPrimitiveIterator();iter.hasNext();)
		{
			Primitive primitive = iter.next();
			primitive.disableAttributableEvents();
		}
		if (composite instanceof CompositeGroup)
		{
			CompositeGroup group = (CompositeGroup)composite;
			for(BaseCompositeIterator iter = group.getCompositeIterator();iter.hasNext();)
			{
				BaseComposite comp = iter.next();
				disableCompositeEvents(comp);
			}
		}
		composite.disableAttributableEvents();
	}
	
	private final static void enableCompositeEvents(BaseComposite composite)
	{
		for(PrimitiveIterator iter = composite.getPrimitiveIterator();iter.hasNext();)
		{
			Primitive primitive = iter.next();
			primitive.enableAttributableEvents();
		}
		if (composite instanceof CompositeGroup)
		{
			CompositeGroup group = (CompositeGroup)composite;
			for(BaseCompositeIterator iter = group.getCompositeIterator();iter.hasNext();)
			{
				BaseComposite comp = iter.next();
				enableCompositeEvents(comp);
			}
		}
		composite.enableAttributableEvents();
	}
}
