package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.StateNotApplicableException;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryItemCreationException;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.geometry.GraphGeometryService;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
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

/**
 * extends DefaultAbstractCompositeTableProxy with VisualNodeComposite
 * functionality; maintains coordinates of ports (@see applyState
 * applyPortCoefs) so that they don't get messed up by resizing
 * (@see setBoundingBox) 
 */
class DefaultVisualNodeCompositeTableProxy 
	extends DefaultAbstractCompositeTableProxy
	implements VisualNodeComposite {

	private DefaultVisualNode visualnode;
	/**
	 * PCoef entries indexed like visualnode.getVisualPorts(). Only deepCopyProxy assigns this, so
	 * it stays null on proxies built by the constructor.
	 */
	private List portcoefs;
	
	// saves the bounding box before an interactive action is performed 
	// so it can be checked in postActing
	private Boundary savedBoundary;
	
	DefaultVisualNodeCompositeTableProxy(
		DefaultVisualNode vn,
		CompositeTable composite) {
		super(composite);
		this.visualnode = vn;
		// visualnode is also AttributableOnSetListener and we want
		// it to be notified about attribute changes
		registerVisualGraphObjectAsAttributableOnSetListener(vn);
	}
	
	public VisualGraphObject getVisualGraphObject() {
		return visualnode;
	}

	public VisualNode getVisualNode() {
		return visualnode;
	}

	/**
	 * The copy gets coefficients computed from the copied table and the original node's ports.
	 */
	public VisualNodeComposite deepCopyProxy(VisualNode vn) {
		final DefaultVisualNodeCompositeTableProxy copy =
			new DefaultVisualNodeCompositeTableProxy((DefaultVisualNode)vn,
			 	(CompositeTable) compositetable.deepCopy());
		copy.drawports = this.drawports;
		copy.portcoefs = 
			createPortCoefs(copy.compositetable, this.visualnode);
		return copy;
	}

	public void setBoundingBox(int left, int top, int right, int bottom) {
		// The box is compared before and after, so ports and edges are touched only when it really
		// changed.
		final Boundary boundsBefore = composite.getBoundingBox();
        
        // set's box
		super.setBoundingBox(left, top, right, bottom);
		final Boundary boundsAfter = composite.getBoundingBox();
		
		// reapply port positions if necessary
		if(!boundsAfter.equals(boundsBefore)) {
			this.applyPortCoefs();
			this.internalAdjustEdgesHierarchical(this.visualnode);
		}
	}
	
	public void layout(int left, int top, int right, int bottom) {
		final Boundary boundsBefore = composite.getBoundingBox();
		super.layout(left, top, right, bottom);
		final Boundary boundsAfter = composite.getBoundingBox();
		//reapplying of port positions is only necessary, if the
		//bounding box of the composite has changed
		if(!boundsAfter.equals(boundsBefore)) {
			this.applyPortCoefs();
			this.internalAdjustEdgesHierarchical(this.visualnode);
		}
	}
	
	/**
	 * The new state can change the box, so ports and edges are refreshed after it.
	 */
	public void applyState(CompositeState state) throws StateNotApplicableException {
		//apply geometry of super class
		super.applyState(state);
		//reapply ports, because the new layout could have changed the Coordinates
		//of the ports
		this.applyPortCoefs();
		this.internalAdjustEdgesHierarchical(this.visualnode);
	}
	
	/**
	 * One PCoef per port, in getVisualPorts order, holding the port coordinate as a fraction of
	 * the scale maximum. For example, x = 50 with a maximum of 200 gives 0.5.
	 */
	private List createPortCoefs(CompositeTable composite, VisualNode vn) {
        final CoordinateSystem coords =
        	composite.getCoordinateSystem();
        final double maxx = coords.getScaleMaximum(0);
        final double maxy = coords.getScaleMaximum(1);
        final List coefs = new ArrayList();
        
        for(Iterator itr = vn.getVisualPorts().iterator(); itr.hasNext(); ) {
        	final VisualPort port = (VisualPort)itr.next();
        	final Coordinate coord = port.getCoordinate();
        	coefs.add(new PCoef(coord.getX()/maxx, coord.getY()/maxy));
        }
        return coefs;
    }

    /**
     * Rescales every port from its stored fraction to the current box size, so ports keep their
     * relative place on resize. For example, a coefficient of 0.5 on a box 120 wide gives x = 60.
     * The coordinates depend only on width and height, not on left or top. While portcoefs is null
     * this does nothing.
     */
    private void applyPortCoefs() {
        if(this.portcoefs != null) {
        	final Boundary boundary = getBoundingBox();
			final List ports =
				new ArrayList(this.visualnode.getVisualPorts());
			//index of port and coeficient in List must match
        	for(int i=0;i<ports.size();i++) {
				final VisualPort port = (VisualPort)ports.get(i);
				final PCoef coef = (PCoef) this.portcoefs.get(i);
				if(coef != null) {
					final Coordinate coord = port.getCoordinate();
					coord.setX((int)Math.round(coef.x * boundary.getWidth()));
					coord.setY((int)Math.round(coef.y * boundary.getHeight()));
					//adjust the port position to the new layout
					((DefaultVisualPort)port).setCoordinate(coord);
				}
        	}
        }
    }
    
	/**
	 * The proxy must be bound to a VisualNode, so copies go through deepCopyProxy.
	 */
	public Composite deepCopy() {
		throw new UnsupportedMethodException("deepCopy not possible. "
			+ "use deepCopy() from VisualNode interface instead!");
	}
	
	/**
	 * Only edges are adjusted here; port coefficients are not reapplied.
	 */
	public void adjustGeometry() {
		Boundary boundsBefore = compositetable.getBoundingBox();
		//apply coordinate geometry by super class
		super.adjustGeometry();
		Boundary boundsAfter = compositetable.getBoundingBox();
		//edges only need to be adjusted, if the bounding box
		//of the composite has changed
		if(!boundsAfter.equals(boundsBefore)) {
			this.internalAdjustEdgesHierarchical(this.visualnode);
		}
	}
	
	public void adjustGeometry(Transform2D t, ScaleValues s) {
		Boundary boundsBefore = compositetable.getBoundingBox();
		//apply coordinate geometry by super class
		super.adjustGeometry(t,s);
		Boundary boundsAfter = compositetable.getBoundingBox();
		//edges only need to be adjusted, if the bounding box
		//of the composite has changed
		if(!boundsAfter.equals(boundsBefore)) {
			this.internalAdjustEdgesHierarchical(this.visualnode);
		}
	}

    public void applyGeometry(GeometryDescriptor gd)
		throws GeometryNotSupportedException {
		final List newVisualPorts = new ArrayList();
		final List newNodePorts = new ArrayList();
		//new VisualPorts created from the GeomDesc list
		for(Iterator itr = gd.iteratorItems(); itr.hasNext(); ) {
			try {
				GeometryDescriptorItem item = (GeometryDescriptorItem)itr.next();
				// Only items of this type are turned into ports here. All items still reach
				// composite.applyGeometry below.
				if(item.getType() == 100) {
					Object creatingpart = 
						GraphGeometryService.createObjectFromItem(item);
					if(creatingpart instanceof DefaultVisualPort) {
						DefaultVisualPort visualport = (DefaultVisualPort) creatingpart;
						newNodePorts.add(visualport.getPort());
						newVisualPorts.add(visualport);
						//set ID and VisualNode-Reference for the VisualPort
						visualport.setID(visualport.getPort().getID());
						visualport.setVisualNode(visualnode);
					}									
				}
			} catch (GeometryItemCreationException e) {
				//carry on, if one geompart can't be created
				continue;				
			}		
		}
						
		final List visualports = new ArrayList(this.visualnode.getVisualPorts());
		for(int i=0;i<visualports.size();i++) {
			VisualPort vport = null;
			final VisualPort oldvisualport = (VisualPort) visualports.get(i);
			//middle direction of the old port's denotation interval,
			//wrapping around 360 degrees
			final double[] interval = oldvisualport.getDenotation().getBoundedInterval();
			final int start = (int) Math.round(interval[0]);
			final int end = (int) Math.round(interval[1]);
			// For example, 30..90 gives 60, and 350..10 wraps to 350 + 20/2 = 360, so the result
			// can reach past 360.
			final double avgdir = start <= end
				? start + (end - start) / 2.0
				: start + (end + 360 - start) / 2.0;
			// The first new port that accepts the direction wins. Old ports with no match keep
			// their edges.
			for(int j=0;j<newVisualPorts.size() && vport == null;j++) {
				VisualPort newvisualport = (VisualPort) newVisualPorts.get(j);
				if(newvisualport.getDenotation().isDirectionAccepted(avgdir)) {
					vport = newvisualport;
				}
			}
			
			if(vport != null) {
				//check every VisualEdge, which is registered at the "old VisualPort", if 
				//the VisualNode is the source or target of that edge. the visualport
				//and the datastructure need to be updated!
				final List edges = oldvisualport.getRegisteredVisualEdges();
				// Walks backwards so the indices still to visit stay valid if unregister shrinks
				// this list.
				for(int z = edges.size()-1;z>=0;z--) {
					final DefaultVisualEdge edge = (DefaultVisualEdge)edges.get(z);
					//check if visualnode is source or target for edge
					if(edge.getSourceNode().getUniqueID() == this.visualnode.getID()
							&& edge.getVisualSourcePort() == oldvisualport) {
						edge.setVisualSourceAndPort(this.visualnode,vport);
						
						//new port registers Edge
						if (vport instanceof DefaultVisualPort) {
							((DefaultVisualPort)vport).register(edge);
						} else {
							((DefaultVisualPortWrapper)vport).register(edge);	
						}
					} else {
						edge.setVisualTargetAndPort(this.visualnode,vport);
						
						//new port registers Edge
						if (vport instanceof DefaultVisualPort) {
							((DefaultVisualPort)vport).register(edge);
						} else {
							((DefaultVisualPortWrapper)vport).register(edge);	
						}
					}
					//old ports unregister from change-listening
					if (oldvisualport instanceof DefaultVisualPort) {
						((DefaultVisualPort)oldvisualport).unregister(edge);
					} else {
						((DefaultVisualPortWrapper)oldvisualport).unregister(edge);	
					}					
				}					
			}
		}			
		
		//set new ports for node
		this.visualnode.getNode().setPorts(newNodePorts);
		//set new visual ports
		this.visualnode.setVisualPorts(newVisualPorts);
		//apply geometry to the wrapped composite
		composite.applyGeometry(gd);
		//coefficients must match the newly installed ports
		if(this.portcoefs != null) {
			this.portcoefs = createPortCoefs(compositetable, this.visualnode);
		}
	}

    public void draw(Renderer renderer, Device device, Transform2D trans) {
		
        if(device instanceof SVGDevice) {
            enterSvgGroup((SVGDevice)device);
        }
        composite.draw(renderer, device, trans);
        if(device instanceof SVGDevice) {
            leaveSvgGroup((SVGDevice)device);
        }
    }

    public void draw(Renderer renderer, Device device, int clipLeft, int clipTop, int clipRight, int clipBottom) {
		
        if(device instanceof SVGDevice) {
            enterSvgGroup((SVGDevice)device);
        }
        composite.draw(renderer, device, clipLeft, clipTop, clipRight, clipBottom);
        if(device instanceof SVGDevice) {
            leaveSvgGroup((SVGDevice)device);
        }
    }

    /**
     * Opens "VisualNode", then opens and closes "Node" inside it. Only "VisualNode" stays open,
     * and leaveSvgGroup must close it after drawing.
     */
    private final void enterSvgGroup(SVGDevice device) {
        final Map arguments = new HashMap(1);
        arguments.put("nodename", composite.getName());
        device.enterGroup("VisualNode", arguments);
        arguments.remove("visualnodename");
        // Reuses the map, overwriting the value put for the VisualNode group.
        arguments.put("nodename", this.visualnode.getNode().getLabel());
        device.enterGroup("Node", arguments);
        if (visualnode.getNode().getCustomAttributes() != null) {
            device.addCustomInfo("CustomAttributes", visualnode.getNode().getCustomAttributes());
        }
        device.leaveGroup();
    }

    private final void leaveSvgGroup(SVGDevice device) {
        device.leaveGroup();
    }
    
    /**
     * postActing reads savedBoundary, so preActing must run first.
     */
    public boolean preActing(InteractionInfo info, int primaryAction) {
        this.savedBoundary = this.getBoundingBox();
        return super.preActing(info, primaryAction);
    }

	
    public void postActing(InteractionInfo info, int primaryAction) {
        
        final Boundary boundary = this.getBoundingBox();
        
        // reapply port positions if the size differs from the saved bounding box
        if(savedBoundary.right - savedBoundary.left 
               != boundary.right - boundary.left
           || savedBoundary.bottom - savedBoundary.top
               != boundary.bottom - boundary.top) {
            this.applyPortCoefs();
        }
        
        super.postActing(info, primaryAction);
        // adjust edges unless the node rule detaches them on move
        if(primaryAction == 0 ||
    	   !RuleChecks.checkNodeRuleForDetachOnMove(
				   RuleUtil.resolveRuleConfig(this.visualnode),
				   this.visualnode.getVisualGraphInternal(),
				   this.visualnode)) {
	        // this just forces all edges to check angle again
	        this.internalAdjustEdgesHierarchical(this.visualnode);
        }        
    }
	
	/**
	 * Port position as fractions of the composite's scale maxima.
	 */
	private static final class PCoef {
		double x;
		double y;
		PCoef(double x, double y) {
			this.x = x;
			this.y = y;
		}
		public String toString() {
			return new StringBuffer().
				append("x: ").append(Double.toString(this.x)).
				append(", y: ").append(Double.toString(this.y)).
				append("\n").toString();
		}
	}
}
