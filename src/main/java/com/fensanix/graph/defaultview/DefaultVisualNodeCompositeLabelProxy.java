package com.fensanix.graph.defaultview;

import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.StateNotApplicableException;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryItemCreationException;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.geometry.GraphGeometryService;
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
 * Label-based composite for a visual node. Every bounding-box, layout and state change readjusts
 * the node's edges, including those beneath a subgraph.
 */
class DefaultVisualNodeCompositeLabelProxy extends DefaultAbstractCompositeLabelProxy
	implements
		VisualNodeComposite {

	private DefaultVisualNode visualNode;

	DefaultVisualNodeCompositeLabelProxy(
		DefaultVisualNode vNode,
		CompositeLabel label) {
		super(label);
		this.visualNode = vNode;

		// set event listening
		registerVisualGraphObjectAsAttributableOnSetListener(this.visualNode);
	}

	public VisualNode getVisualNode() {
		return visualNode;
	}

	public VisualNodeComposite deepCopyProxy(VisualNode visual) {
		DefaultVisualNodeCompositeLabelProxy copy =
			new DefaultVisualNodeCompositeLabelProxy(
				(DefaultVisualNode) visual,
				(CompositeLabel) label.deepCopy());

		// The copy gets its own deep-copied label and the given visual node, and takes this
		// proxy's drawports value.
		copy.drawports = drawports;

		return copy;
	}

	public VisualGraphObject getVisualGraphObject() {
		return visualNode;
	}

	public void setBoundingBox(int xpos, int ypos, int width, int height) {
		super.setBoundingBox(xpos, ypos, width, height);
		
		// Runs on every call, even when the box did not change.
		visualNode.adjustEdges();
		
		// for subgraph, also adjust beneath edges
		internalAdjustEdgesHierarchical(visualNode);
	}

	public void layout(int xpos, int ypos, int width, int height) {
		super.layout(xpos, ypos, width, height);
		
		visualNode.adjustEdges();
		
		// for subgraph, also adjust beneath edges
		internalAdjustEdgesHierarchical(visualNode);
	}

	public void applyState(CompositeState state)
		throws StateNotApplicableException {
		super.applyState(state);
		
		// for subgraph, also adjust beneath edges
		internalAdjustEdgesHierarchical(visualNode);		
	}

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
				switch (item.getType()) {
					case 100 : // port item
						// Items whose object cannot be created throw GeometryItemCreationException
						// and are skipped. Only DefaultVisualPort results are collected, so vports
						// and vportsnew stay index-aligned.
						Object p = GraphGeometryService.createObjectFromItem(item);
				        if (p instanceof DefaultVisualPort) {
				            DefaultVisualPort port = (DefaultVisualPort) p;
				            vports.add(port.getPort());
				            vportsnew.add(port);
				            // The new view port takes the ID of its model port.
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
			VisualPort ovport = (VisualPort)oldvp.get(i);
			double[] pdata = ovport.getDenotation().getBoundedInterval();
			
			int minp = (int) Math.round(pdata[0]);
			int maxp = (int) Math.round(pdata[1]);
			// Midpoint of the old port's direction interval, in degrees. When min exceeds max, the
			// interval wraps past 360: [300, 60] gives 300 + (60 + 360 - 300) / 2 = 360, while
			// [90, 180] gives 135. Bounds are rounded first, so [10.4, 20.6] gives 10 + 11 / 2 =
			// 15.5.
			double avgval = minp <= maxp ? minp + (maxp - minp) / 2.0 
					: minp +  (maxp + 360 - minp) / 2.0;                                     

			int j = 0;
			// The first new port that accepts the midpoint wins, because the loop condition stops
			// at the first match.
			for (; j < vportsnew.size() && oldone==null; ++j) {
				VisualPort vp = (VisualPort)vportsnew.get(j);
				if (vp.getDenotation().isDirectionAccepted(avgval))
					oldone = vp;
			}

			// 4. now find and replace all links from/to old port if there
			// is anything to port (VisualPort swap
            if (oldone != null) {
				final List edges = ovport.getRegisteredVisualEdges();
				// Walking backwards keeps the indices of unvisited edges valid if unregister below
				// removes entries from this same list.
				for( int k = edges.size()-1; k >= 0 ; -- k ){ // Note: Start from end.              
	                final DefaultVisualEdge e = (DefaultVisualEdge) edges.get(k);
					// Important: It could be a self-edge
					if( e.getSourceNode().getUniqueID() == visualNode.getUniqueID()
							&& e.getVisualSourcePort() == ovport ){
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
					// The edge is detached from the old port only after it is registered on the
					// new one.
					if (ovport instanceof DefaultVisualPort)
						((DefaultVisualPort) ovport).unregister(e);
					else
						((DefaultVisualPortWrapper) ovport).unregister(e);
	            }
            }

		}
		
		// The node's model and visual port lists are replaced before the composite receives the
		// geometry.
		visualNode.getNode().setPorts(vports);		
        visualNode.setVisualPorts(vportsnew);

        // set geometry		
		composite.applyGeometry(geo);

	}

	public void draw(
		Renderer renderer,
		Device device,
		Transform2D transform) {

		// for SVG : enter a group
		boolean isSVG = device instanceof SVGDevice;
		// Every enterNodeGroup is paired with leaveNodeGroup on the same device, so the SVG groups
		// close again after drawing.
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

	private final void enterNodeGroup(SVGDevice device) {
		Map params = new HashMap(1);

		// put the info for the VisualNode
		params.put("visualnodename", composite.getName());
		// Opens the VisualNode group, then a nested Node group. The single leaveGroup at the end
		// closes only Node, so VisualNode stays open until leaveNodeGroup.
		device.enterGroup("VisualNode", params);
		// The map is reused, so the Node group carries only nodename.
		params.remove("visualnodename");

		// put the info for the node
		params.put("nodename", visualNode.getNode().getLabel());
		device.enterGroup("Node", params);
		
		// for custom attributes : store also them
		if (visualNode.getNode().getCustomAttributes() != null) {
			device.addCustomInfo("CustomAttributes", visualNode.getNode().getCustomAttributes());
		}
		
		device.leaveGroup();
	}

	private final void leaveNodeGroup(SVGDevice device) {
		device.leaveGroup();
	}

	public void postActing(InteractionInfo info, int mode) {
		super.postActing(info, mode);
		
		// we need to forceAdjustEdges, if:
		// 1) any translation is happening
		// 2) node detach is not active
		if (mode == 0
			|| !RuleChecks.checkNodeRuleForDetachOnMove(
				RuleUtil.resolveRuleConfig(visualNode),
				visualNode.getVisualGraphInternal(),
				visualNode)) {
		// Reached when mode is 0 or when the detach-on-move check returns false. A nonzero mode
		// with a true check leaves the edges alone.
		internalAdjustEdgesHierarchical(visualNode);		
		}
		
	}
}
