/*
 * Keeps three edge-creation interaction settings in the shared InteractionConfiguration store: how
 * far a node is displaced when edge creation overlays it, the direction of that displacement, and
 * how a port is chosen. The static block seeds the store with defaults when the class is
 * initialized, before any getter can run. Mode setters ignore values outside their constants, and
 * mode getters map any unknown stored value back to the default.
 */
package com.fensanix.graph.view;

import com.fensanix.generic.util.metric.Metric;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.graphics.interaction.InteractionConfiguration;

/**
 * Holds the metric configurations for <code>VisualGraphView</code>-level interaction handling.
 * <p/>
 */
public class VisualGraphViewInteractionConfiguration
{
	/**
	 * Displacement direction modes; only these three values are stored by the mode setter or
	 * returned by the mode getter.
	 */
	public static final int DISPLACE_NONE = 1;
	public static final int DISPLACE_HORIZONTAL = 2;
	public static final int DISPLACE_VERTICAL = 3;
	
	/**
	 * Port selection modes for edge creation; any other stored value reads back as
	 * SHORTEST_DISTANCE_PORT_SELECTION.
	 */
	public static final int SHORTEST_DISTANCE_PORT_SELECTION = 1;
	public static final int CURSOR_LOCATION_PORT_SELECTION = 2;
	
	public static final String NODE_OVERLAYEDGECREATION_NODEDISPLACEMENT = "NodeOverlayEdgeCreationNodeDisplacement";
	/**
	 * Default displacement, kept as a MetricExpression so callers can read it in any unit through
	 * the getter below.
	 */
	public static final MetricExpression NODE_OVERLAYEDGECREATION_NODEDISPLACEMENT_DEFAULT = new MetricExpression(4.5, 1);

	public static final String NODE_OVERLAYEDGECREATION_NODEDISPLACEMENT_MODE = "NodeOverlayEdgeCreationNodeDisplacementMode";
	public static final Integer NODE_OVERLAYEDGECREATION_NODEDISPLACEMENT_MODE_DEFAULT = new Integer(DISPLACE_HORIZONTAL);
	
	public static final String EDGE_CREATION_PORTSELECTION_MODE = "EdgeCreationPortSelectionMode";
	public static final Integer EDGE_CREATION_PORTSELECTION_MODE_DEFAULT = new Integer(SHORTEST_DISTANCE_PORT_SELECTION);
	
	static{
		// Registers the defaults under their keys once, at class initialization, so the casts in
		// the getters have values of the expected types to read.
		InteractionConfiguration.put(NODE_OVERLAYEDGECREATION_NODEDISPLACEMENT_MODE, NODE_OVERLAYEDGECREATION_NODEDISPLACEMENT_MODE_DEFAULT);
    	InteractionConfiguration.put(NODE_OVERLAYEDGECREATION_NODEDISPLACEMENT, NODE_OVERLAYEDGECREATION_NODEDISPLACEMENT_DEFAULT);
    	InteractionConfiguration.put(EDGE_CREATION_PORTSELECTION_MODE, EDGE_CREATION_PORTSELECTION_MODE_DEFAULT);
	}

    public final static double getNodeOverlayEdgeCreationNodeDisplacement(final int targetUnit){
    	// The stored value must be a MetricExpression; Metric converts it to the unit the caller
    	// asks for.
    	final MetricExpression me = (MetricExpression)InteractionConfiguration.get(NODE_OVERLAYEDGECREATION_NODEDISPLACEMENT);
    	return Metric.getInstance().convertMetricExpressionValue(me, targetUnit);
    }
    
    public final static void setNodeOverlayEdgeCreationNodeDisplacement(final MetricExpression me){
    	InteractionConfiguration.put(NODE_OVERLAYEDGECREATION_NODEDISPLACEMENT, me);
    }
    
    public final static int getNodeOverlayEdgeCreationNodeDisplacementMode(){
    	int result = ((Integer)InteractionConfiguration.get(NODE_OVERLAYEDGECREATION_NODEDISPLACEMENT_MODE)).intValue();
    	// A stored value outside the three modes, e.g. 7, falls to default and yields
    	// DISPLACE_HORIZONTAL (2).
    	switch(result){
    		case VisualGraphViewInteractionConfiguration.DISPLACE_HORIZONTAL :
    		case VisualGraphViewInteractionConfiguration.DISPLACE_NONE :
    		case VisualGraphViewInteractionConfiguration.DISPLACE_VERTICAL :
    			return result;
  			default:
  				result = NODE_OVERLAYEDGECREATION_NODEDISPLACEMENT_MODE_DEFAULT.intValue();
  		}
    	return result;
    }
	
	public final static void setNodeOverlayEdgeCreationNodeDisplacementMode(final int mode){
		// Unknown modes are dropped without error, e.g. setting 5 leaves the stored mode
		// unchanged.
		switch(mode){
    		case VisualGraphViewInteractionConfiguration.DISPLACE_HORIZONTAL :
    		case VisualGraphViewInteractionConfiguration.DISPLACE_NONE :
    		case VisualGraphViewInteractionConfiguration.DISPLACE_VERTICAL :
    			InteractionConfiguration.put(NODE_OVERLAYEDGECREATION_NODEDISPLACEMENT_MODE, new Integer(mode));
    			break;
  			default:
  				break;
		}
	}
	
	public final static int getEdgeCreationPortSelectionMode(){
    	int result = ((Integer)InteractionConfiguration.get(EDGE_CREATION_PORTSELECTION_MODE)).intValue();
    	// Same guard as the displacement mode: an unknown stored value reads back as the default.
    	switch(result){
    		case VisualGraphViewInteractionConfiguration.CURSOR_LOCATION_PORT_SELECTION :
    		case VisualGraphViewInteractionConfiguration.SHORTEST_DISTANCE_PORT_SELECTION :
    			return result;
  			default:
  				return EDGE_CREATION_PORTSELECTION_MODE_DEFAULT.intValue();
		}
	}
	
	public final static void setEdgeCreationPortSelectionMode(final int mode){
		switch(mode){
    		case VisualGraphViewInteractionConfiguration.CURSOR_LOCATION_PORT_SELECTION :
    		case VisualGraphViewInteractionConfiguration.SHORTEST_DISTANCE_PORT_SELECTION :
    			InteractionConfiguration.put(EDGE_CREATION_PORTSELECTION_MODE, new Integer(mode));
    			break;
  			default:
  				break;
		}
	}
}
