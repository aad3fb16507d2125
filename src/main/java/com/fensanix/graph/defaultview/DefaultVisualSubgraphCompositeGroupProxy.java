/*
 * Wraps the composite group that draws a visual subgraph and keeps the subgraph's edges in step
 * with its geometry. Direct changes to the group's composite list, extra interaction handlers and
 * plain deep copies are rejected, so contents change only through the visual subgraph.
 * Bounding-box, layout and geometry calls compare the box before and after and re-adjust edges
 * only when it moved. applyGeometry empties the subgraph, rebuilds nodes, edges, nested subgraphs
 * and primitives from a geometry descriptor, then reconnects outside edges recorded in a
 * VisualNodeConnectionInfo beforehand. On SVG devices, drawing is wrapped in link and subgraph
 * groups.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeInteractionHandler;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryItemCoordinates;
import com.fensanix.composite.geometry.GeometryItemCreationException;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.geometry.GeometryService;
import com.fensanix.composite.geometry.GeometryUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.customattribute.HRefAttribute;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graph.element.persistence.CustomAttributeSetElementBuilder;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualPortAssignmentPredicate;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.render.Renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The proxy answers both as a composite group, through the superclass, and as the subgraph's
 * composite, through VisualSubgraphComposite.
 */
class DefaultVisualSubgraphCompositeGroupProxy extends
		DefaultAbstractCompositeGroupProxy implements VisualSubgraphComposite {

	/**
	 * The visual subgraph this proxy belongs to; set once in the constructor and used for edge
	 * adjustment, rebuilding and SVG naming.
	 */
	@SuppressWarnings("unchecked")
	private DefaultVisualSubgraph visualSubgraph =null;
	
	/**
	 * The group passed in goes to the superclass, which supplies the composite and compositegroup
	 * fields used below.
	 */
	public DefaultVisualSubgraphCompositeGroupProxy(DefaultVisualSubgraph visualSubgraph, CompositeGroup compositeGroup) {
		super(compositeGroup);
		this.visualSubgraph = visualSubgraph;
		registerVisualGraphObjectAsAttributableOnSetListener(visualSubgraph);
	}

	public VisualGraphObject getVisualGraphObject() {
		return visualSubgraph;
	}
	
	public VisualSubgraph getVisualSubgraph() {
		return visualSubgraph;
	}
	
	@SuppressWarnings("unchecked")
	public VisualSubgraphComposite deepCopyProxy(VisualSubgraph visualSubgraph) {
		return new DefaultVisualSubgraphCompositeGroupProxy((DefaultVisualSubgraph) visualSubgraph, compositegroup.deepCopy(false));
	}

	/**
	 * Always throws, since the Graph API's own interaction handler occupies this slot.
	 */
	public void registerAdditionalInteractionHandler(
			CompositeInteractionHandler compositeInteractionHandler) {
		throw new UnsupportedMethodException(
				"registration of an additional interaction handler is not allowed. reason : the Graph API uses the additional interaction handler by itself");
	}

	/**
	 * All five list mutators below always throw, so members of the group change only through the
	 * VisualSubgraph add and remove methods.
	 */
	public void addComposite(BaseComposite composite) {
		throw new UnsupportedMethodException("adding of a composite is not allowed. use addVisualNode() or addVisualEdge() from VisualSubgraph interface instead!");
	}

	public void removeComposite(BaseComposite composite) {
		throw new UnsupportedMethodException("removing of a composite is not allowed. use removeVisualNode() or removeVisualEdge from VisualSubgraph interface instead!");
	}

	public void addComposites(List composites) {
		throw new UnsupportedMethodException("adding of composites is not allowed. use addVisualNode() or addVisualEdge() from VisualSubgraph interface instead!");
	}

	public void removeComposites(List composites) {
		throw new UnsupportedMethodException("removing of composites is not allowed. use removeVisualNode() or removeVisualEdge from VisualSubgraph interface instead!");		
	}
	
	public void setComposites(List composites) {
		throw new UnsupportedMethodException("setting of composites is not allowed. reason : the Graph API handles this by itself");
	}

	public void removeAllComposites() {
		throw new UnsupportedMethodException("removing all composites is not allowed. reason : the Graph API handles this by itself");
	}
	
	/**
	 * The box is read before and after the superclass call, and edges are re-adjusted only when
	 * the two differ, so a call that leaves the box unchanged triggers no edge work.
	 */
	public void setBoundingBox(int topLeftX, int topLeftY, int bottomRightX,
			int bottomRightY) {
		Boundary boundingBox = composite.getBoundingBox();
		super.setBoundingBox(topLeftX, topLeftY, bottomRightX, bottomRightY);
		Boundary boundary2 = composite.getBoundingBox();
		if (!boundary2.equals(boundingBox)) {
			internalAdjustEdgesHierarchical(visualSubgraph);
		}
	}

	/**
	 * Same before-and-after check as setBoundingBox, applied to layout.
	 */
	public void layout(int topLeftX, int topLeftY, int bottomRightX,
			int bottomRightY) {
		Boundary boundingBox = composite.getBoundingBox();
		super.layout(topLeftX, topLeftY, bottomRightX, bottomRightY);
		Boundary boundary2 = composite.getBoundingBox();
		if (!boundary2.equals(boundingBox)) {
			internalAdjustEdgesHierarchical(visualSubgraph);
		}
	}
	
	/**
	 * Always throws; copies go through deepCopyProxy, which also binds the copy to a visual
	 * subgraph.
	 */
	public Composite deepCopy() {
		throw new UnsupportedMethodException(
				"deepCopy not possible. use deepCopy() from VisualNode interface instead!");
	}

	/**
	 * Here the box is read from compositegroup rather than composite; edges are re-adjusted only
	 * if adjusting the geometry changed it.
	 */
	public void adjustGeometry() {
		Boundary boundingBox = compositegroup.getBoundingBox();
		super.adjustGeometry();
		Boundary boundary2 = compositegroup.getBoundingBox();
		if (!boundary2.equals(boundingBox)) {
			internalAdjustEdgesHierarchical(visualSubgraph);
		}
	}
	
	/**
	 * Transformed variant of adjustGeometry with the same compare-then-adjust step.
	 */
	public void adjustGeometry(Transform2D transform2D, ScaleValues scaleValues) {
		Boundary boundingBox = compositegroup.getBoundingBox();
		super.adjustGeometry(transform2D, scaleValues);
		Boundary boundary2 = compositegroup.getBoundingBox();
		if (!boundary2.equals(boundingBox)) {
			internalAdjustEdgesHierarchical(visualSubgraph);
		}
	}
	
	/**
	 * Order matters: record outside connections, clear the visual and model contents, install the
	 * descriptor's coordinate system and size, create every item, restore flags, lay out again at
	 * the old location, and finally reattach outside edges. Item failures of type
	 * GeometryItemCreationException skip only that item; a failure adding a created node, edge or
	 * subgraph restores the bulk flag and size adjustment and ends the method with
	 * GeometryNotSupportedException.
	 */
	public void applyGeometry(GeometryDescriptor geometryDescriptor)
			throws GeometryNotSupportedException {
		// A fixed size adjustment of 1 is held during the rebuild; the descriptor's own value
		// replaces it at the end and on every error exit below.
		compositegroup.setSizeAdjustment(1);
		// remember the outer connections so they can be restored afterwards
		VisualGraphView visualGraphView = (VisualGraphView) visualSubgraph.getRootContainer();
		
		// Connections are recorded only while the subgraph sits under a root container; without
		// one, no outside edges are reattached at the end. A root container that is not a
		// VisualGraphView makes the cast above throw.
		VisualNodeConnectionInfo vlsConnInfo = null;
		if (visualGraphView != null) vlsConnInfo = new VisualNodeConnectionInfo(visualGraphView, visualSubgraph);
		
		// The caller's bulk-modify flag is saved and forced on for the whole rebuild, then put
		// back at the end or before each thrown GeometryNotSupportedException.
		boolean refreshGraph = visualSubgraph.visualgraph.bulkmodify;
		visualSubgraph.visualgraph.bulkmodify = true;
		final Subgraph subgraph = (Subgraph) visualSubgraph.node;
		try {
			// first remove all visual elements from the current subgraph node that belong to the Graph
			{
				// Iterating a copy keeps the loop unaffected by removeVisualEdge changing the live
				// collection; edges go before nodes, both here and in the model below.
				final ArrayList iveCol = new ArrayList(visualSubgraph.getVisualEdgesCollection());
				for (Iterator ive = iveCol.iterator(); ive.hasNext();)
					visualSubgraph.removeVisualEdge((VisualEdge) ive.next());
			}
			{
				final ArrayList nodeCol = new ArrayList(visualSubgraph.getVisualNodesCollection());
				for (Iterator ive = nodeCol.iterator(); ive.hasNext();)
					visualSubgraph.removeVisualNode((VisualNode) ive.next());
			}
			// now remove all edges and nodes of the subgraph node
			{
				// Model edges and nodes are removed after their visual counterparts, from arrays
				// taken before the loops start.
				final Edge[] edgeArray = subgraph.getEdgeArray();
				for (int i = 0; i < edgeArray.length; ++i)
					subgraph.removeEdge(edgeArray[i]);
			}
			{
				final Node[] nodeArray = subgraph.getNodeArray();
				for (int i = 0; i < nodeArray.length; ++i)
					subgraph.removeNode(nodeArray[i]);
			}
		}
		catch (final IllegalEdgeException e) {
			// ignore..
		}
		catch (final IllegalNodeException e) {
			// ignore..
		}
		visualSubgraph.visualgraph.verify();
		// The old drawing is discarded, and a mutable copy of the descriptor's coordinate system
		// becomes the group's.
		compositegroup.removeAllPrimitives();
		CoordinateSystem coordinateSystem = CoordinateSystemUtilities
				.convertToMutableCoordinateSystem(geometryDescriptor
						.getCoordinateSystem());
		compositegroup.setCoordinateSystem(coordinateSystem);
		// The current location is kept so the rebuilt group can be placed back there at the end.
		Coordinate coordinate = compositegroup.getLocation();
		int minX = 0;
		int minY = 0;
		// The group first spans the origin to the rounded scale ranges; for ranges 200.4 and 99.6
		// this gives layout(0, 0, 200, 100).
		int maxX = (int) Math.round(coordinateSystem.getScaleRange(0));
		int maxY = (int) Math.round(coordinateSystem.getScaleRange(1));
		compositegroup.layout(minX, minY, maxX, maxY);
		// apply composite attributes
		AttributeSet attributeSet = geometryDescriptor.getAttributes();
		internalApplyCompositeGeometryAttributes(geometryDescriptor);
		// The size adjustment requested by the descriptor is kept here and applied only after all
		// items exist.
		int sizeAdjustment_cgGeomDescr = internalApplyCompositeGroupGeometryAttributes(geometryDescriptor);
		final GraphModelFactory modelFactory = GraphModelFactory
				.newInstance();
		// Each item is handled on its own; a GeometryItemCreationException skips just that item
		// through the catch at the loop's end.
		for (final Iterator i = geometryDescriptor.iteratorItems(); i
				.hasNext();) {
			try {
				GeometryDescriptorItem incIt = (GeometryDescriptorItem) i
						.next();
				attributeSet = incIt.getAttributes();
				// Type 100 adds nothing, type 5 builds a graph element from a pooled descriptor,
				// and any other type is turned into a plain primitive.
				switch (incIt.getType()) {
				case 100: {
					break;
				}
				case 5: {
					// element
					Attribute elementNameAttr = null;
					Attribute compositeAttributesName = null;
					AttributeSet elementAttrSet = null;
					elementAttrSet = incIt.getItem().getAttributes();
					// Without an ElementName attribute the item is skipped by the outer catch.
					if ((elementNameAttr = elementAttrSet.get("ElementName")) == null)
						throw new GeometryItemCreationException(
								"can't create element. reason : no element name is given");
					GeometryDescriptor descriptor = GeometryPool
							.get((String) elementNameAttr.getValue());
					GeometryItemCoordinates itemCoordinates = incIt.getCoordinates();
					int[] componentsX = itemCoordinates.getComponentsX();
					int[] componentsY = itemCoordinates.getComponentsY();
					// now create element depending on type!
					switch (descriptor.getType()) {
					case 0: {
						// node
						final Node node = modelFactory
						.newNode(incIt.getName(), new ArrayList());
						// The node's composite takes its look from the pooled descriptor and its
						// name and box from the item; the names set here are what the reattach
						// methods later match on.
						final VisualNode vn = new DefaultVisualNode(node,
								descriptor);
						Composite composite = vn.getComposite();
						composite.setName(incIt.getName());
						composite.setBoundingBox(componentsX[0],
								componentsX[1], componentsY[0], componentsY[1]);
						// add custom attributes if any
						compositeAttributesName = attributeSet == null ? null
								: (Attribute) (attributeSet
										.get("Attributes"));
						if (compositeAttributesName != null) {
							try {
								// a basic attribute is given in geo
								// descriptor
								AttributeList basicAttributesList = (AttributeList) compositeAttributesName
										.getValue();
								// build attributes list
								CustomAttributeSetElementBuilder customAttrSetElementBuilder = new CustomAttributeSetElementBuilder(
										new HashMap());
								AttributeSet customAttributesSet = (AttributeSet) ((Builder) customAttrSetElementBuilder)
										.build(basicAttributesList);
								for (Iterator customAttributesIter = customAttributesSet
										.iterator(); customAttributesIter
										.hasNext();) {
									Attribute customAttrToAdd = (Attribute) (customAttributesIter.next());
									vn.getNode().addCustomAttribute(customAttrToAdd);
								}
							} catch (BuildException e) {
							}
						}
						try {
							// The model node is added before its visual node, so the visual node
							// joins a subgraph that already holds its node.
							subgraph.addNode(node);
							visualSubgraph.addVisualNode(vn);
						} catch (IllegalNodeException e) {
							visualSubgraph.visualgraph.bulkmodify = refreshGraph;
							compositegroup.setSizeAdjustment(sizeAdjustment_cgGeomDescr);
							throw new GeometryNotSupportedException(
							"error while adding a created node");
						}
						// apply rule
						Attribute ruleAttr = null;
						// The Rule attribute is applied only after the node has been added.
						ruleAttr = attributeSet == null ? null : (Attribute)(attributeSet.get("Rule"));
						if (ruleAttr != null) {
							vn.setRule(ruleAttr.getValue().toString());
						}
						break;
					}
					case 1: {
						// edge
						VisualNode sourceVisualNode = null;
						VisualPort sourcePort = null;
						VisualNode targetVisualNode = null;
						VisualPort targetPort = null;
						Edge edge = null;
						VisualEdge ve = null;
						String[] sourcePortContent = null;
						String[] targetPortContent = null;
						// try to get visualnode and port to connect to
						final Attribute source = attributeSet
								.get("Source");
						if (source != null) {
							// Source and Target values are comma-separated strings resolved within
							// this subgraph to a visual node (slot 0) and a port (slot 1).
							sourcePortContent = GeometryUtilities
							.getStrings((String) source
									.getValue(), ",");
							Object[] resultArray = DefaultVisualSubgraph.
							getNodeAndPortForConnection(sourcePortContent, visualSubgraph);
							sourceVisualNode = (VisualNode) (resultArray[0]);
							sourcePort = (VisualPort) (resultArray[1]);
						}
						final Attribute target = attributeSet
								.get("Target");
						if (target != null) {
							targetPortContent = GeometryUtilities
							.getStrings((String) target
									.getValue(), ",");
							Object[] resultArray = DefaultVisualSubgraph.
							getNodeAndPortForConnection(targetPortContent, visualSubgraph);
							targetVisualNode = (VisualNode) (resultArray[0]);
							targetPort = (VisualPort) (resultArray[1]);
						}
						CompositeFactory factory = CompositeFactory
						.newInstance();
						// create edge connected at both ends
						if (sourceVisualNode != null
								&& sourcePort != null
								&& targetVisualNode != null
								&& targetPort != null) {
							CompositeLine compositeLine = factory
							.newCompositeLine();
							compositeLine
							.setName(incIt.getName());
							edge = modelFactory.newEdge(
									sourceVisualNode.getNode(),
									targetVisualNode.getNode());
							ve = new DefaultVisualEdge(edge,
									sourceVisualNode,
									targetVisualNode,
									compositeLine);
							DefaultVisualEdge.connect(
									ve,
									sourceVisualNode,
									sourcePort,
									targetVisualNode,
									targetPort);
						}
						// create edge connected at its source only
						else if (sourceVisualNode != null
								&& sourcePort != null) {
							CompositeLine compositeLine = factory
							.newCompositeLine();
							compositeLine
							.setName(incIt.getName());
							edge = modelFactory.newEdge(
									sourceVisualNode.getNode(),
									null);
							ve = new DefaultVisualEdge(edge,
									sourceVisualNode, null,
									compositeLine);
							DefaultVisualEdge.connect(
									ve,
									sourceVisualNode,
									sourcePort, targetVisualNode,
									targetPort);
						}
						// create edge connected at its target only
						else if (targetVisualNode != null
								&& targetPort != null) {
							CompositeLine compositeLine = factory
							.newCompositeLine();
							compositeLine
							.setName(incIt.getName());
							edge = modelFactory.newEdge(
									null,
									targetVisualNode.getNode());
							ve = new DefaultVisualEdge(edge, null,
									targetVisualNode,
									compositeLine);
							DefaultVisualEdge.connect(
									ve, sourceVisualNode, sourcePort,
									targetVisualNode,
									targetPort);
						}
						// create unconnected edge
						else {
							CompositeLine compositeLine = factory
							.newCompositeLine();
							compositeLine
							.setName(incIt.getName());
							edge = modelFactory.newEdge(null, null);
							ve = new DefaultVisualEdge(edge, null,
									null, compositeLine);
						}
						// apply geometry to edge
						CompositeLine edgeComposite = ve.getComposite();
						edgeComposite.applyGeometry(descriptor);
						// apply coordinates
						Coordinate[] coordinates = new Coordinate[componentsX.length];
						for (int j = 0; j < componentsX.length; j++) {
							coordinates[j] = new Coordinate(componentsX[j], componentsY[j]);
						}
						edgeComposite.setCoordinates(coordinates);
						// update position of edge
						ve.updatePosition();
						// add custom attributes if any
						compositeAttributesName = attributeSet == null ? null : (Attribute)(attributeSet.get("Attributes"));
						if (compositeAttributesName != null) {
							try {
								// a basic attribute is given in geo descriptor
								AttributeList basicAttributesList = (AttributeList) compositeAttributesName.getValue();
								// build attributes list
								CustomAttributeSetElementBuilder customAttrSetElementBuilder = new CustomAttributeSetElementBuilder(new HashMap());
								AttributeSet customAttributesSet = (AttributeSet) ((Builder) customAttrSetElementBuilder).build(basicAttributesList);
								for (Iterator customAttributesIter = customAttributesSet.iterator(); customAttributesIter.hasNext();) {
									Attribute customAttrToAdd = (Attribute) (customAttributesIter.next());
									ve.getEdge().addCustomAttribute(customAttrToAdd);
								}
							} catch (BuildException e) {}
						}
						// add edge to graph if both ends are connected
						if (sourceVisualNode != null
								&& sourcePort != null
								&& targetVisualNode != null
								&& targetPort != null) {
							try {
								subgraph.addEdge(edge);
								visualSubgraph.addVisualEdgeInternal(
										ve, true, false,
										false, true);
							} catch (IllegalEdgeException e) {
								visualSubgraph.visualgraph.bulkmodify = refreshGraph;
								compositegroup.setSizeAdjustment(sizeAdjustment_cgGeomDescr);
								throw new GeometryNotSupportedException(
								"error while adding a created edge");
							} catch (IllegalNodeException e) {
								visualSubgraph.visualgraph.bulkmodify = refreshGraph;
								compositegroup.setSizeAdjustment(sizeAdjustment_cgGeomDescr);
								throw new GeometryNotSupportedException(
								"error while adding a created edge");
							}
						}
						// if edge has no source or target or both component then add it to the list of
						// isolated visual edges
						else {
							visualSubgraph.addIsolatedVisualEdge(ve);
						}
						// apply rule
						Attribute ruleAttr = null;
						ruleAttr = attributeSet == null ? null	: (Attribute) (attributeSet
								.get("Rule"));
						if (ruleAttr != null) {
							ve.setRule(ruleAttr
									.getValue().toString());
						}
						break;
					}
					case 2: {
						// subgraph
						final Graph ltGraph = modelFactory.newGraph();
						final Subgraph ltSubgraph = modelFactory
						.newSubgraph(incIt.getName(), ltGraph);
						VisualNode vn = new DefaultVisualSubgraph(ltGraph,
								ltSubgraph, descriptor);
						Composite composite = vn.getComposite();
						composite.setName(incIt.getName());
						composite.setBoundingBox(componentsX[0],
								componentsX[1], componentsY[0], componentsY[1]);
						((VisualSubgraph) vn).verify();
						visualSubgraph.verify();
						// add custom attributes if any
						compositeAttributesName = attributeSet == null ? null
								: (Attribute) (attributeSet
										.get("Attributes"));
						if (compositeAttributesName != null) {
							try {
								// a basic attribute is given in geo
								// descriptor
								AttributeList basicAttributesList = (AttributeList) compositeAttributesName
										.getValue();
								// build attributes list
								CustomAttributeSetElementBuilder customAttrSetElementBuilder = new CustomAttributeSetElementBuilder(
										new HashMap());
								AttributeSet customAttributesSet = (AttributeSet) ((Builder) customAttrSetElementBuilder)
										.build(basicAttributesList);
								for (Iterator customAttributesIter = customAttributesSet
										.iterator(); customAttributesIter
										.hasNext();) {
									Attribute customAttrToAdd = (Attribute) (customAttributesIter.next());
									vn.getNode().addCustomAttribute(customAttrToAdd);
								}
							} catch (BuildException e) {
							}
						}
						try {
							subgraph.addNode(vn.getNode());
							visualSubgraph.addVisualNode(vn);
						} catch (IllegalNodeException e) {
							visualSubgraph.visualgraph.bulkmodify = refreshGraph;
							compositegroup.setSizeAdjustment(sizeAdjustment_cgGeomDescr);
							throw new GeometryNotSupportedException(
							"error while adding a created subgraph");
						}
						// apply rule
						Attribute ruleAttr = null;
						ruleAttr = attributeSet == null ? null	: (Attribute) (attributeSet
								.get("Rule"));
						if (ruleAttr != null) {
							vn.setRule(ruleAttr
									.getValue().toString());
						}
						break;
					}
					}
					break;
				}
				default: {
					// A null primitive means the item type is not supported, and the item is
					// skipped without error.
					Primitive primitive = GeometryService.createPrimitiveFromItem(incIt);
					// apply primitive if found
					if (primitive == null)
						break;
					addPrimitive(primitive);
					break;
				}
				}
			} catch (GeometryItemCreationException e) {
				// ignore..
			}
		}
		// The bulk flag is restored before composites are rehashed and the geometry name is
		// recorded.
		visualSubgraph.visualgraph.bulkmodify = refreshGraph;
		visualSubgraph.rehashComposites();
		compositegroup.internalSetGeometryName(geometryDescriptor.getName());
		// restore the size adjustment given by the geometry descriptor
		compositegroup
		.setSizeAdjustment(sizeAdjustment_cgGeomDescr);
		// lay out again at the previous location with the new size
		Size currentSize = compositegroup.getSize();
		compositegroup.layout(
				coordinate.components[0],
				coordinate.components[1],
				coordinate.components[0] + currentSize.extensions[0],
				coordinate.components[1] + currentSize.extensions[1]);
		// Edges that were attached are reattached first, then the isolated ones are reconnected,
		// each for the plain and the H-suffixed lists.
		if (vlsConnInfo != null) {
			// now reattach all outer visual edges that were detached before!
			reattachSourceEdges(visualGraphView, vlsConnInfo, vlsConnInfo.veSource);
			reattachSourceEdges(visualGraphView, vlsConnInfo, vlsConnInfo.veSourceH);
			
			reattachTargetEdges(visualGraphView, vlsConnInfo, vlsConnInfo.veTarget);
			reattachTargetEdges(visualGraphView, vlsConnInfo, vlsConnInfo.veTargetH);

			// now reconnect all source-based isolated visual edges!
			connectSourceEdges(vlsConnInfo, vlsConnInfo.iveSource);
			connectSourceEdges(vlsConnInfo, vlsConnInfo.iveSourceH);
			
			// now reconnect all target-based isolated visual edges
			connectTargetEdges(vlsConnInfo, vlsConnInfo.iveTarget);
			connectTargetEdges(vlsConnInfo, vlsConnInfo.iveTargetH);
		}
	}

	/**
	 * Each edge's old deep source and target nodes and ports come from the maps recorded before
	 * the rebuild. The old source node no longer belongs to this subgraph, so it is found again by
	 * composite name among the deepest nodes behind this subgraph's ports.
	 */
	private final void reattachSourceEdges(VisualGraphView visualGraphView, VisualNodeConnectionInfo vlsConnInfo, List veSourceList) {
		VisualNode sourceVisualNode = null, targetVisualNode = null;
		VisualPort sourcePort = null, targetPort = null;
		for (final Iterator i = veSourceList.iterator(); i.hasNext();) {
			final VisualEdge veToReattachSource = (VisualEdge) (i.next());
			sourceVisualNode = (VisualNode) (vlsConnInfo.veSource2vnSourceDeep.get(veToReattachSource));
			targetVisualNode = (VisualNode) (vlsConnInfo.veSource2vnTargetDeep.get(veToReattachSource));
			sourcePort = (VisualPort) (vlsConnInfo.veSource2vpSourceDeep.get(veToReattachSource));
			targetPort = (VisualPort) (vlsConnInfo.veSource2vpTargetDeep.get(veToReattachSource));
			
      final VisualGraphObjectContainer visualGraphObjectContainer = (VisualGraphObjectContainer) vlsConnInfo.ve2vgoc.get(veToReattachSource);
			if (visualGraphObjectContainer != null) {
				final ArrayList iveCol = new ArrayList(visualGraphObjectContainer.getIsolatedVisualEdgesCollection());
				// An edge is reattached only if its recorded container still lists it as isolated;
				// all others are left alone.
				if (iveCol.contains(veToReattachSource)) {
					// only re-attach an isolated visual edge that still exists in its container
					VisualNode newSourceVisualNode = null;
					VisualPort newSourcePort = null;
		      for (final Iterator ipit = visualSubgraph.getVisualPorts().iterator(); ipit.hasNext();) {
		        final VisualPort visualPort = (VisualPort) ipit.next();
		        final VisualNode vnDeep = visualPort.getDeepestVisualNode();
		        // The first port whose deepest node has a matching name wins; the port of the same
		        // denotation name is preferred, otherwise that node's first port. With no match at
		        // all, the edge stays isolated.
		        if (vnDeep.getComposite().getName().equals(sourceVisualNode.getComposite().getName())) {
		          newSourceVisualNode = vnDeep;
		          newSourcePort = vnDeep.getVisualPortByName(sourcePort.getPort().getDenotation().getName());
		          if (newSourcePort == null) {
		            final List vps = vnDeep.getVisualPorts();
		            if (vps.size() > 0)
		              newSourcePort = (VisualPort) vps.get(0);
		          }
		          break;
		        }
		      }
		      if (newSourceVisualNode != null && newSourcePort != null) {
		      	try {
								// A failure to remove the isolated edge is ignored, and the cross
								// edge is still created.
								visualGraphObjectContainer.removeIsolatedVisualEdge(veToReattachSource);
							} catch (IllegalEdgeException e) {
								// ignore..
							}
              // The recreated edge starts at the rebuilt source node. Its ports are then
              // reassigned by denotation name, because the edge's own port choice may differ from
              // the recorded one.
              final VisualEdge ve = NestedVisualEdgeCreator.addCrossVisualEdgeToVisualSubgraph(visualGraphView,
              			veToReattachSource, newSourceVisualNode, targetVisualNode, null, null, false, false, false, true, false);
              if (ve != null)
              	reassignEdgePorts(ve, newSourceVisualNode, targetVisualNode, newSourcePort, targetPort);
		      }
				}
			}
		}
	}
	
	/**
	 * Mirror of reattachSourceEdges for edges whose target lay inside the rebuilt subgraph; only
	 * the target side is looked up again by name.
	 */
	private final void reattachTargetEdges(VisualGraphView visualGraphView, VisualNodeConnectionInfo vlsConnInfo, List veTargetList) {
		VisualNode sourceVisualNode = null, targetVisualNode = null;
		VisualPort sourcePort = null, targetPort = null;
		for (final Iterator i = veTargetList.iterator(); i.hasNext();) {
			final VisualEdge veToReattachTarget = (VisualEdge) (i.next());
			sourceVisualNode = (VisualNode) (vlsConnInfo.veTarget2vnSourceDeep.get(veToReattachTarget));
			targetVisualNode = (VisualNode) (vlsConnInfo.veTarget2vnTargetDeep.get(veToReattachTarget));
			sourcePort = (VisualPort) (vlsConnInfo.veTarget2vpSourceDeep.get(veToReattachTarget));
			targetPort = (VisualPort) (vlsConnInfo.veTarget2vpTargetDeep.get(veToReattachTarget));
			
      final VisualGraphObjectContainer visualGraphObjectContainer = (VisualGraphObjectContainer) vlsConnInfo.ve2vgoc.get(veToReattachTarget);
			if (visualGraphObjectContainer != null) {
				final ArrayList iveCol = new ArrayList(visualGraphObjectContainer.getIsolatedVisualEdgesCollection());
				if (iveCol.contains(veToReattachTarget)) {
					// only re-attach an isolated visual edge that still exists in its container
					VisualNode newTargetVisualNode = null;
					VisualPort newTargetPort = null;
		      for (final Iterator ipit = visualSubgraph.getVisualPorts().iterator(); ipit.hasNext();) {
		        final VisualPort visualPort = (VisualPort) ipit.next();
		        final VisualNode vnDeep = visualPort.getDeepestVisualNode();
		        // Name match on the old deep target node, with the same fall-back to the first
		        // port when no port has the old denotation name.
		        if (vnDeep.getComposite().getName().equals(targetVisualNode.getComposite().getName())) {
		          newTargetVisualNode = vnDeep;
		          newTargetPort = vnDeep.getVisualPortByName(targetPort.getPort().getDenotation().getName());
		          if (newTargetPort == null) {
		            final List vps = vnDeep.getVisualPorts();
		            if (vps.size() > 0)
		              newTargetPort = (VisualPort) vps.get(0);
		          }
		          break;
		        }
		      }
		      if (newTargetVisualNode != null && newTargetPort != null) {
		      	try {
							visualGraphObjectContainer.removeIsolatedVisualEdge(veToReattachTarget);
						} catch (IllegalEdgeException e) {
							// ignore..
						}
              final VisualEdge ve = NestedVisualEdgeCreator.addCrossVisualEdgeToVisualSubgraph(visualGraphView,
              			veToReattachTarget, sourceVisualNode, newTargetVisualNode, null, null, false, false, false, true, false);
              if (ve != null)
              	reassignEdgePorts(ve, sourceVisualNode, newTargetVisualNode, sourcePort, newTargetPort);
		      }
				}
			}
		}
	}

	/**
	 * Reconnects edges that were isolated with a free source inside this subgraph to the recorded
	 * outer node. The port used is this subgraph's own port whose deepest node matches by name,
	 * not the inner node's port.
	 */
	private final void connectSourceEdges(VisualNodeConnectionInfo vlsConnInfo, List ive_source_list) {
		VisualNode sourceVisualNode = null, sourceVisualNodeDeep = null;
		VisualPort sourcePort = null, newSourcePort = null;
		for (final Iterator i = ive_source_list.iterator(); i.hasNext();) {
			final VisualEdge edgeToReconnectSource = (VisualEdge) (i.next());
			sourceVisualNode = (VisualNode) (vlsConnInfo.ive2vn.get(edgeToReconnectSource));
			sourceVisualNodeDeep = (VisualNode) (vlsConnInfo.ive2vn_deep.get(edgeToReconnectSource));
			sourcePort = (VisualPort) (vlsConnInfo.ive2vp_source.get(edgeToReconnectSource));

      final VisualGraphObjectContainer visualGraphObjectContainer = (VisualGraphObjectContainer) vlsConnInfo.ive2vgoc.get(edgeToReconnectSource);
      if (visualGraphObjectContainer != null) {
        // search for new source port 
      	newSourcePort = null;
        for (final Iterator ipit = visualSubgraph.getVisualPorts().iterator(); ipit.hasNext();) {
          final VisualPort visualPort = (VisualPort) ipit.next();
          final VisualNode vnDeep = visualPort.getDeepestVisualNode();
          // The search stops at the first name match even when that node lacks a port of the old
          // denotation name; no fall-back port is used here, so the edge stays unconnected.
          if (vnDeep.getComposite().getName().equals(sourceVisualNodeDeep.getComposite().getName())) {
            final VisualPort possiblePort = vnDeep.getVisualPortByName(sourcePort.getPort().getDenotation().getName());
            if (possiblePort != null)
              newSourcePort = visualPort;
            break;
          }
        }
        if (newSourcePort != null) {
          InteractionUtil.connectSource(edgeToReconnectSource, sourceVisualNode, newSourcePort);
        }
      }
		}
	}

	/**
	 * Mirror of connectSourceEdges for the target end of isolated edges.
	 */
	private final void connectTargetEdges(VisualNodeConnectionInfo vlsConnInfo, List ive_target_list) {
		VisualNode targetVisualNode = null, targetVisualNodeDeep = null;
		VisualPort targetPort = null, newTargetPort = null;
		for (final Iterator i = ive_target_list.iterator(); i.hasNext();) {
			final VisualEdge edgeToReconnectTarget = (VisualEdge) (i.next());
			targetVisualNode = (VisualNode) (vlsConnInfo.ive2vn.get(edgeToReconnectTarget));
			targetVisualNodeDeep = (VisualNode) (vlsConnInfo.ive2vn_deep.get(edgeToReconnectTarget));
			targetPort = (VisualPort) (vlsConnInfo.ive2vp_target.get(edgeToReconnectTarget));

      final VisualGraphObjectContainer visualGraphObjectContainer = (VisualGraphObjectContainer) vlsConnInfo.ive2vgoc.get(edgeToReconnectTarget);
      if (visualGraphObjectContainer != null) {
        // search for new target port 
      	newTargetPort = null;
        for (final Iterator ipit = visualSubgraph.getVisualPorts().iterator(); ipit.hasNext();) {
          final VisualPort visualPort = (VisualPort) ipit.next();
          final VisualNode vnDeep = visualPort.getDeepestVisualNode();
          // Same first-match rule as on the source side: a missing port of the old denotation name
          // leaves the edge unconnected.
          if (vnDeep.getComposite().getName().equals(targetVisualNodeDeep.getComposite().getName())) {
            final VisualPort possiblePort = vnDeep.getVisualPortByName(targetPort.getPort().getDenotation().getName());
            if (possiblePort != null)
              newTargetPort = visualPort;
            break;
          }
        }
        if (newTargetPort != null) {
          InteractionUtil.connectTarget(edgeToReconnectTarget, targetVisualNode, newTargetPort);
        }
      }
		}
	}

	/**
	 * The edge's parent container reassigns both ports, using predicates that match a port's
	 * denotation name on the given node; both port arguments must be non-null.
	 */
	private static final void reassignEdgePorts(VisualEdge veToReassign, VisualNode newSourceVisualNode, VisualNode newTargetVisualNode,
			VisualPort newSourcePort, VisualPort newTargetPort) {
  	final VisualGraphObjectContainer contentMgr = veToReassign.getParentContainer();
  	contentMgr.specificPortReassignmentVisualEdge(veToReassign,
  			new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(newSourcePort.getPort().getDenotation().getName(), newSourceVisualNode),
  			new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(newTargetPort.getPort().getDenotation().getName(), newTargetVisualNode)
  	);
	}
	
	/**
	 * On SVG devices the composite's output is nested inside the groups opened by enterSvgGroup;
	 * other devices draw without groups.
	 */
	public void draw(Renderer renderer, Device device, Transform2D transform2d) {
		if (device instanceof SVGDevice) {
			enterSvgGroup((SVGDevice) device);
		}
		composite.draw(renderer, device, transform2d);
		if (device instanceof SVGDevice) {
			leaveSvgGroup((SVGDevice) device);
		}
	}

	public void draw(Renderer renderer, Device device, int topLeftX,
			int topLeftY, int bottomRightX, int bottomRightY) {
		if (device instanceof SVGDevice) {
			enterSvgGroup((SVGDevice) device);
		}
		composite.draw(renderer, device, topLeftX, topLeftY, bottomRightX,
				bottomRightY);
		if (device instanceof SVGDevice) {
			leaveSvgGroup((SVGDevice) device);
		}
	}
	
	/**
	 * Opens an optional link group and the VisualSubgraph group, both left open for the drawing,
	 * plus a Subgraph group that carries the names and custom attributes and is closed before
	 * returning. Every call must be paired with leaveSvgGroup.
	 */
	private final void enterSvgGroup(SVGDevice svgdevice) {
		// begin subnode
		final Map svgattributes = new HashMap(1);
		// first check if there is a custom href attribute
		AttributeSet basicAndCustomAttributeSet = null;
		basicAndCustomAttributeSet = visualSubgraph.getNode().getCustomAttributes();
		if (basicAndCustomAttributeSet != null) {
			Iterator attrIter = AttributeOperations.getAllAttributesOfType(basicAndCustomAttributeSet, HRefAttribute.class).iterator();
			// Only the first HRefAttribute found among the node's custom attributes becomes a
			// link; any others are ignored.
			if (attrIter.hasNext()) {
				// only the first link attribute is used
				HRefAttribute resultAttr = (HRefAttribute) (attrIter.next());
				String link = (String) resultAttr.getValue();
				svgdevice.enterLinkGroup(resultAttr.getName(), link, resultAttr.getTargetFrame());
			}
		}
		svgattributes.put("visualsubgraphname", compositegroup.getName());
		svgdevice.enterGroup("VisualSubgraph", svgattributes);
		// The shared map is cleared of the group name so that the Subgraph group gets only the
		// subgraph label.
		svgattributes.remove("visualsubgraphname");
		svgattributes.put("subgraphname", visualSubgraph.getNode().getLabel());
		svgdevice.enterGroup("Subgraph", svgattributes);
		
		AttributeSet customAttributeSet = null;
		customAttributeSet = visualSubgraph.getNode().getCustomAttributes();
		if (customAttributeSet != null) {
			// export all custom attributes to svg
  		svgdevice.addCustomInfo("CustomAttributes", visualSubgraph.getNode().getCustomAttributes());
		}
		// end subnode
		svgdevice.leaveGroup();
	}
	
	/**
	 * Closes the VisualSubgraph group left open by enterSvgGroup, then the link group if one is
	 * open.
	 */
	private final void leaveSvgGroup(SVGDevice svgdevice) {
		// end visual subgraph
		svgdevice.leaveGroup();
		if (svgdevice.isInLinkGroup()) {
			svgdevice.leaveLinkGroup();
		}
	}

	/**
	 * Interaction goes straight to the composite group.
	 */
	public int actAt(InteractionInfo interactionInfo) {
		return compositegroup.actAt(interactionInfo);
	}
	
	@Override
	public void postActing(InteractionInfo interactionInfo, int measuredDistanceHorizontal) {
		super.postActing(interactionInfo, measuredDistanceHorizontal);
		// Edges are re-adjusted when no horizontal distance was measured, or when the node rule
		// does not allow detaching on move; a nonzero move that the rule allows leaves the edges
		// unadjusted.
		if (measuredDistanceHorizontal == 0 
        || !RuleChecks.checkNodeRuleForDetachOnMove(RuleUtil.resolveRuleConfig(visualSubgraph),
												visualSubgraph.getVisualGraphInternal(), visualSubgraph)) {
			internalAdjustEdgesHierarchical(visualSubgraph);
		}
	}
}
