/*
 * Wraps a composite as the drawn form of a visual node and passes sizing, state and geometry calls
 * on to the base proxy, then re-routes the node's edges through internalAdjustEdgesHierarchical.
 * Several calls do that only when the bounding box really changed. applyGeometry rebuilds the
 * node's ports from a geometry descriptor, moves each edge from an old port to a matching new one,
 * and then hands the descriptor to the composite. On an SVG device, drawing is wrapped in nested
 * groups that carry the node's names, custom attributes and an optional link, opened by
 * enterNodeGroup and closed by leaveNodeGroup.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.StateNotApplicableException;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryItemCreationException;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.customattribute.HRefAttribute;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.geometry.GraphGeometryService;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.render.Renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DefaultVisualNodeCompositeProxy
	extends DefaultAbstractCompositeProxy
	implements VisualNodeComposite {

	/**
	 * Visual node whose edges are re-routed after every geometry change and whose node supplies
	 * ports, label and attributes.
	 */
	private DefaultVisualNode visualNode;

	public DefaultVisualNodeCompositeProxy(
		DefaultVisualNode visual,
		Composite comp) {
		super(comp);
		this.visualNode = visual;

		// set event listening
		registerVisualGraphObjectAsAttributableOnSetListener(visual);
	}

	public VisualGraphObject getVisualGraphObject() {
		return visualNode;
	}

	public VisualNode getVisualNode() {
		return visualNode;
	}

	/**
	 * Builds a new proxy around a deep copy of the composite, bound to the given node, which must
	 * be a DefaultVisualNode or the cast fails; the drawports flag is carried over.
	 */
	public VisualNodeComposite deepCopyProxy(VisualNode visual) {
		DefaultVisualNodeCompositeProxy copy =
			new DefaultVisualNodeCompositeProxy(
				(DefaultVisualNode) visual,
				composite.deepCopy());

		copy.drawports = this.drawports;

		return copy;
	}

	/**
	 * The box is read before and after the resize, and edges are re-routed only when
	 * Boundary.equals reports a difference, so an unchanged box costs no edge work.
	 */
	public void setBoundingBox(int xpos, int ypos, int width, int height) {
		Boundary b = composite.getBoundingBox();
		super.setBoundingBox(xpos, ypos, width, height);
		Boundary bb = composite.getBoundingBox();
		if (!bb.equals(b))
			internalAdjustEdgesHierarchical(visualNode);
	}

	public void layout(int xpos, int ypos, int width, int height) {
		Boundary b = composite.getBoundingBox();
		super.layout(xpos, ypos, width, height);
		Boundary bb = composite.getBoundingBox();
		if (!bb.equals(b))
			internalAdjustEdgesHierarchical(visualNode);
	}

	/**
	 * There is no before/after comparison here, so edges are re-routed after every applied state.
	 */
	public void applyState(CompositeState state)
		throws StateNotApplicableException {
		super.applyState(state);
		internalAdjustEdgesHierarchical(visualNode);
	}

	/**
	 * Copies must go through deepCopyProxy so that the new proxy is bound to a visual node.
	 */
	public Composite deepCopy() {
		throw new UnsupportedMethodException("deepCopy not possible. use deepCopy() from VisualNode interface instead!");
	}

	public void adjustGeometry() {
		Boundary b = composite.getBoundingBox();
		super.adjustGeometry();
		Boundary bb = composite.getBoundingBox();
		if (!bb.equals(b))
			internalAdjustEdgesHierarchical(visualNode);
	}

	/**
	 * Same rule as the resize methods: edges are re-routed only if the transformation or scaling
	 * changed the bounding box.
	 */
	public void adjustGeometry(
		Transform2D transformation,
		ScaleValues scaleValues) {

		Boundary b = composite.getBoundingBox();
		super.adjustGeometry(transformation, scaleValues);
		Boundary bb = composite.getBoundingBox();
		if (!bb.equals(b))
			internalAdjustEdgesHierarchical(visualNode);
	}

	/**
	 * Collects new ports from the descriptor, moves edges from each current port to a new port
	 * that accepts its direction, replaces the node's port lists, and only then applies the
	 * descriptor to the composite.
	 */
	public void applyGeometry(GeometryDescriptor geo)
		throws GeometryNotSupportedException {
		
		// 0. initialize certain variables
        List vports = new ArrayList();
        List vportsnew = new ArrayList();
				
		// 1. iterate through items and collect ports
		Iterator iter = geo.iteratorItems();
		while (iter.hasNext()) {
			try {
				GeometryDescriptorItem item =
					(GeometryDescriptorItem) iter.next();
				// Only type 100 items become ports here; every item, ports included, still reaches
				// the composite through applyGeometry at the end. An item whose creation throws is
				// passed over.
				switch (item.getType()) {
					case 100 : // port item
						Object p = GraphGeometryService.createObjectFromItem(item);
				        // A created object that is not a DefaultVisualPort is dropped, so vports
				        // and vportsnew keep the same length and order.
				        if (p instanceof DefaultVisualPort) {
				            DefaultVisualPort port = (DefaultVisualPort) p;
				            vports.add(port.getPort());
				            vportsnew.add(port);
				            port.setID(port.getPort().getID());
				            port.setVisualNode(this.visualNode);
				        }
						break;
				}
			} catch (GeometryItemCreationException e) {}
		}
		

			
		// 2. at this point we have all new ports 
		// as vports.  
		List oldvp = new ArrayList(visualNode.getVisualPorts());
		
		
		// 3. for all old ports, find corresponding new ports
		// based on the ports direction, and swap the edge handlers.
		for (int i = 0; i < oldvp.size(); ++i) {
			VisualPort oldone = null; // new ports holder
			// The old port's interval is rounded to whole degrees and its midpoint taken, e.g.
			// 30.4 to 90 gives 30 and 90, midpoint 60.
			VisualPort ovport = (VisualPort)oldvp.get(i);
			double[] pdata = ovport.getDenotation().getBoundedInterval();
			
			int minp = (int) Math.round(pdata[0]);
			int maxp = (int) Math.round(pdata[1]);
			// When the interval wraps past zero, 360 is added to the upper bound: 350 to 10 gives
			// 350 + (370 - 350) / 2 = 360, which is not brought back into 0 to 359.
			double avgval = minp <= maxp ? minp + (maxp - minp) / 2.0 
					: minp +  (maxp + 360 - minp) / 2.0;                                     

			int j = 0;
			// The first new port whose denotation accepts the midpoint wins; if none does, the old
			// port's edges are left as they are.
			for (; j < vportsnew.size() && oldone==null; ++j) {
				VisualPort vp = (VisualPort)vportsnew.get(j);
				if (vp.getDenotation().isDirectionAccepted(avgval))
					oldone = vp;
			}

			// 4. now find and replace all links from/to old port if there
			// is anything to port (VisualPort swap
            if (oldone != null) {
				final List edges = ovport.getRegisteredVisualEdges();
				// Walking from the end keeps the indexes valid if unregistering an edge shrinks
				// this same list.
				for( int k = edges.size()-1; k >= 0 ; -- k ){ // Note: Start from end.              
	                final DefaultVisualEdge e = (DefaultVisualEdge) edges.get(k);
					// Check if it is start node and if source port is same port -> Note: This is necessary! (It could be a self-edge)
					if( e.getSourceNode().getUniqueID() == visualNode.getUniqueID()
						&& e.getVisualSourcePort().getID() == ovport.getID() ){
						// For a self-edge both ends lie on this node, so the source port ID
						// decides which end moves; every other edge is treated as arriving at this
						// port.
						e.setVisualSourceAndPort(visualNode, oldone);
    					if (oldone instanceof DefaultVisualPort)
    						((DefaultVisualPort) oldone).register(e);
    					else
    						((DefaultVisualPortWrapper) oldone).register(e);
	                }
					else {
						e.setVisualTargetAndPort(visualNode, oldone);
    					if (oldone instanceof DefaultVisualPort)
    						((DefaultVisualPort) oldone).register(e);
    					else
    						((DefaultVisualPortWrapper) oldone).register(e);
					}
					// The edge is unregistered from the old port only after it is registered on
					// the new one; any port that is not a DefaultVisualPort is cast to
					// DefaultVisualPortWrapper.
					if (ovport instanceof DefaultVisualPort)
						((DefaultVisualPort) ovport).unregister(e);
					else
						((DefaultVisualPortWrapper) ovport).unregister(e);
	            }
            }

		}
		
		// The logical ports and the visual ports are replaced together, in matching order.
		visualNode.getNode().setPorts(vports);		
        visualNode.setVisualPorts(vportsnew);

		composite.applyGeometry(geo);
	}

	public void draw(
		Renderer renderer,
		Device device,
		Transform2D transform) {

		// for SVG : enter a group
		boolean isSVG = device instanceof SVGDevice;
		if (isSVG)
			enterNodeGroup((SVGDevice) device);

		// render this node
		composite.draw(renderer, device, transform);

		// for SVG : leave the group
		if (isSVG)
			leaveNodeGroup((SVGDevice) device);
	}

	public void draw(
		Renderer renderer,
		Device device,
		int xpos,
		int ypos,
		int width,
		int height) {

		// for SVG : enter a group
		boolean isSVG = device instanceof SVGDevice;
		if (isSVG)
			enterNodeGroup((SVGDevice) device);

		// render this node
		composite.draw(renderer, device, xpos, ypos, width, height);

		// for SVG : leave the group
		if (isSVG)
			leaveNodeGroup((SVGDevice) device);
	}

	/**
	 * Opens an optional link group, then the VisualNode group, and inside it a Node group holding
	 * the label and custom attributes, which is closed again before returning.
	 */
	private final void enterNodeGroup(SVGDevice device) {
		Map params = new HashMap(1);
		AttributeSet attrs;
		Iterator iter;
		
		// search and handle HRef Attribute		
		if (((attrs = visualNode.getNode().getCustomAttributes()) != null)
			&& (iter = AttributeOperations.getAllAttributesOfType(
				attrs,
				(hRefAttributeClass!=null)?(hRefAttributeClass):
				(hRefAttributeClass=loadClass("com.fensanix.generic.attribute.customattribute.HRefAttribute"))
			).iterator()).hasNext()) {

			// Only the first HRef attribute is used. Its link group opens outside the VisualNode
			// group, and leaveNodeGroup closes it through isInLinkGroup. The HRef class is loaded
			// once and cached in hRefAttributeClass.
			HRefAttribute href = (HRefAttribute) iter.next();
			String value = (String) href.getValue();
			device.enterLinkGroup(
				href.getName(),
				value,
				href.getTargetFrame());

		}

		// put the info for the VisualNode
		params.put("visualnodename", composite.getName());
		device.enterGroup("VisualNode", params);
		params.remove("visualnodename");

		// put the info for the node
		params.put("nodename", visualNode.getNode().getLabel());
		device.enterGroup("Node", params);

		// possibly put also custom attributes
		if (attrs != null) {
			device.addCustomInfo("CustomAttributes", attrs);
		}

		// Closes only the Node group, so the composite draws inside the still open VisualNode
		// group.
		device.leaveGroup();
	}

	/**
	 * Closes the VisualNode group first, then the link group if enterNodeGroup opened one.
	 */
	private final void leaveNodeGroup(SVGDevice device) {
		device.leaveGroup();

		if (device.isInLinkGroup()) {
			device.leaveLinkGroup();
		}
	}

	/**
	 * Sends the tree straight to the composite, without going through the superclass.
	 */
	public void setAttributesTree(AttributeSet tree) {
		composite.setAttributesTree(tree);
	}

	/**
	 * Edges are re-routed when mode is 0 or the detach-on-move rule check fails; a nonzero mode
	 * with a passing check returns before any edge work.
	 */
	public void postActing(InteractionInfo info, int mode) {
		super.postActing(info, mode);
		
		// we need to forceAdjustEdges, if:
		// 1) any translation is happening
		// 2) node detach is not active
		if (mode != 0
		    && RuleChecks.checkNodeRuleForDetachOnMove(
				RuleUtil.resolveRuleConfig(visualNode),
				visualNode.getVisualGraphInternal(),
				visualNode))
			return;
		
		internalAdjustEdgesHierarchical(visualNode);		
		
	}
	
	// helper
	static Class hRefAttributeClass;

	/**
	 * A missing class becomes a NoClassDefFoundError, an unchecked error, instead of the checked
	 * ClassNotFoundException.
	 */
	static Class loadClass(String name) {
		Class c = null;
		try {
			c = Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return c;
	}

}
