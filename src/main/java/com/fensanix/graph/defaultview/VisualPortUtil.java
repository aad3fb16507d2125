/*
 * Passes edge registration and removal on to the two concrete visual port types, and picks a port
 * for an edge: either the first port with free capacity or the one nearest a coordinate. The
 * register and unregister methods accept only DefaultVisualPort and DefaultVisualPortWrapper,
 * ignore a null port and throw DynamicException for any other port type. The WithCheck variants
 * first ask isRegistered, so repeated calls neither register an edge twice nor unregister an edge
 * the port does not hold. The two nearest-port searches rank by distance and by depth in opposite
 * order, and break remaining ties by the paste orientation of a VisualGraphView container.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.generic.util.DynamicException;
import com.fensanix.graph.model.PortDenotation;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.DistanceOperations;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class used to wrap logic of registering
 * visual edges at either DefaultVisualPort or DefaultVisualPortWrapper
 *
 */

class VisualPortUtil {
  
  /**
   * Modes for findDefaultPort; FIND_FIRST_PORT matches no case of the switch and so returns the
   * first list entry.
   */
  static final int
    FIND_FIRST_PORT        = 0,
    FIND_FIRST_INPUTPORT   = 1,
    FIND_FIRST_OUTPUTPORT  = 2;

  private VisualPortUtil() {}
  
  static final void registerVisualEdge(final VisualPort vport, 
                                       final VisualEdge vedge) {
    if(vport instanceof DefaultVisualPort) {
      DefaultVisualPort dvp = (DefaultVisualPort) vport;
      dvp.register(vedge);
    }
    else
    if(vport instanceof DefaultVisualPortWrapper) {
      DefaultVisualPortWrapper dvp = (DefaultVisualPortWrapper) vport;
      dvp.register(vedge);
    }
    else
      if(vport != null) {
        throw new DynamicException("unknown port instance");
      }
  }
  
  /**
   * Detaches the edge from both of its ends; a missing source or target port is skipped.
   */
  static final void unregisterVisualEdge(final VisualEdge vedge) {
    VisualPort vport = null; 
    vport = vedge.getVisualSourcePort();
    if(vport != null) {
      unregisterVisualEdge(vport, vedge);
    }
    vport = vedge.getVisualTargetPort();
    if(vport != null) {
      unregisterVisualEdge(vport, vedge);
    }
  }

  static final void unregisterVisualEdge(final VisualPort vport, 
                                         final VisualEdge vedge) {
    if(vport instanceof DefaultVisualPort) {
      DefaultVisualPort dvp = (DefaultVisualPort) vport;
      dvp.unregister(vedge);
    }
    else
    if(vport instanceof DefaultVisualPortWrapper) {
      DefaultVisualPortWrapper dvp = (DefaultVisualPortWrapper) vport;
      dvp.unregister(vedge);
    }
    else
    if(vport != null) {
      throw new DynamicException("unknown port instance");
    }
  }  

  /**
   * Unlike registerVisualEdge, this registers only when the port does not already hold the edge,
   * so a second call with the same edge changes nothing.
   */
  static final void registerVisualEdgeWithCheck(final VisualPort vport, 
                                                final VisualEdge vedge) {
    if(vport != null) {
      if(vport instanceof DefaultVisualPort) {
        DefaultVisualPort dvp = (DefaultVisualPort) vport;
        if(!dvp.isRegistered(vedge)) {
          dvp.register(vedge);
        }
      }
      else
      if(vport instanceof DefaultVisualPortWrapper) {
        DefaultVisualPortWrapper dvp = (DefaultVisualPortWrapper) vport;
        if(!dvp.isRegistered(vedge)) {
          dvp.register(vedge);
        }
      }
      else {
        throw new DynamicException("unknown port instance");
      }
    }
  }

  static final void unregisterVisualEdgeWithCheck(final VisualEdge vedge) {
    VisualPort vport = null; 
    vport = vedge.getVisualSourcePort();
    if(vport != null) {
      unregisterVisualEdgeWithCheck(vport, vedge);
    }
    vport = vedge.getVisualTargetPort();
    if(vport != null) {
      unregisterVisualEdgeWithCheck(vport, vedge);
    }
  }

  /**
   * Removes the edge only if the port holds it; a null port is ignored rather than rejected.
   */
  static final void unregisterVisualEdgeWithCheck(final VisualPort vport, 
                                                  final VisualEdge vedge) {
    if(vport != null) {
      if(vport instanceof DefaultVisualPort) {
        DefaultVisualPort dvp = (DefaultVisualPort) vport;
        if(dvp.isRegistered(vedge)) {
          dvp.unregister(vedge);
        }
      }
      else
      if(vport instanceof DefaultVisualPortWrapper) {
        DefaultVisualPortWrapper dvp = (DefaultVisualPortWrapper) vport;
        if(dvp.isRegistered(vedge)) {
          dvp.unregister(vedge);
        }
      }
      else {
        throw new DynamicException("unknown port instance");
      }
    }
  }  
  
  /**
   * auxiliary method used to pick out default port
   *
   * @param vport_ a list of VisualPort objects
   * @return a single VisualPort object
   */
  static final VisualPort findDefaultPort(List vport_, VisualEdge vedge, int findMode) {
    // Input mode scans ports not denoted as output and returns the first that can take the edge.
    // That is the case when no edge is given, the edge is already registered there, the input
    // cardinality is zero or less, or the in-degree differs from the cardinality. Example: a
    // cardinality of 2 with an in-degree of 2 is skipped, while an in-degree of 1 is returned.
    switch(findMode) {
      case FIND_FIRST_INPUTPORT:
        for(Iterator it = vport_.iterator(); it.hasNext(); ) {
          VisualPort inputport = (VisualPort) it.next();
          PortDenotation docu = inputport.getPort().getDenotation();
          if(!docu.isOutputPort()) {
            if(vedge == null || 
               inputport.isRegistered(vedge) ||
               docu.getInputCardinality() <= 0 ||
               docu.getInputCardinality() != inputport.getIndegree(true)) {
              return inputport;
            }           
          }
        }
        break;
      // Output mode mirrors input mode, using ports not denoted as input, the output cardinality
      // and the out-degree.
      case FIND_FIRST_OUTPUTPORT:
        for(Iterator it = vport_.iterator(); it.hasNext(); ) {
          VisualPort outputport = (VisualPort) it.next();
          PortDenotation docu = outputport.getPort().getDenotation();
          if(!outputport.getPort().getDenotation().isInputPort()) {
            if(vedge == null || 
               outputport.isRegistered(vedge) ||
               docu.getOutputCardinality() <= 0 ||
               docu.getOutputCardinality() != outputport.getOutdegree(true)) {
              return outputport;
            }           
          }
        }
        break;
    }
    // Fallback when no port qualifies or the mode is FIND_FIRST_PORT; an empty list makes get(0)
    // throw IndexOutOfBoundsException.
    return (VisualPort) vport_.get(0);
  }
  
  /**
   * Ranks by distance first and by depth only among the ports tied for distance; returns null when
   * no port is kept.
   */
  static final VisualPort findShortestDistanceVisualPort(
    VisualGraphObjectContainer container, 
    Coordinate c, 
    ArrayList ports, 
    boolean onlyOutputPorts, 
    boolean onlyInputPorts
  ) {
    // The minimum distance is taken over every port, before the input and output filters below are
    // applied.
    double distance;
    final double eps = 1.e-06;
    double shortestDistance = Double.MAX_VALUE ;
    ArrayList shortestVPorts = new ArrayList();
    for(int i = 0; i < ports.size(); i++) {
      VisualPort port = (VisualPort) ports.get(i);
      distance = DistanceOperations.distancePointToPoint(
        c, port.getBoundingBoxCoordinate());
      if( distance <= shortestDistance) {
        shortestDistance = distance;
      }
    }
		// Keeps the filtered ports whose distance lies within eps of the minimum, so near-equal
		// distances count as a tie. Example: distances of 3.0, 3.0000005 and 4.0 keep the first
		// two. If the only port at 3.0 fails the filter, nothing is kept and the method returns
		// null.
		for(int i = 0; i < ports.size(); i++) {
      VisualPort vp = (VisualPort) ports.get(i);
      if(!onlyOutputPorts || vp.getPort().getDenotation().isOutputPort()) {
        if(!onlyInputPorts || vp.getPort().getDenotation().isInputPort()) {
          if(Math.abs(DistanceOperations.distancePointToPoint(c, 
             vp.getBoundingBoxCoordinate()) - shortestDistance) <= eps) {
            shortestVPorts.add(vp);
          }
        }
      }
    }      
    // Among the tied ports, those at the smallest depth survive; because both passes use <=, every
    // port equal to that minimum depth is kept.
    if(!shortestVPorts.isEmpty()) {
      int smallest_depth = Integer.MAX_VALUE;
      ArrayList shVPorts = new ArrayList();      
      for(int j = 0; j < shortestVPorts.size(); j++) {
        VisualPort lvp = (VisualPort) shortestVPorts.get(j);
        if(lvp.getDepth() <= smallest_depth) {
          smallest_depth = lvp.getDepth() ;
        } 
      }
      for(int j = 0; j < shortestVPorts.size(); j++) {
        VisualPort lvp = (VisualPort) shortestVPorts.get(j);
        if(lvp.getDepth() <= smallest_depth) {
          shVPorts.add(lvp);
        }
      }
      if(shVPorts.isEmpty()) {
        return (VisualPort) shortestVPorts.get(0);
      }
      /*
       * if more than one VisualPort is left, order them along the
       * paste orientation of the graph view
       */
      if(container != null && container instanceof VisualGraphView) {
        VisualGraphView vgv = (VisualGraphView) container;
        switch(vgv.getPasteOrientation()) {
          case 1:
            InteractionUtil.xSortVisualPorts(shVPorts, onlyInputPorts);
            break;
          case 2:
            InteractionUtil.ySortVisualPorts(shVPorts, onlyInputPorts);
            break;
        }
      }
      return (VisualPort) shVPorts.get(0);
    }
    return null;
  }
  
  /* 
   * returns the VPort with the smallest depth in its corresponding container
   * and the smallest distance to the coordinate c
   */
  static final VisualPort findShortestDistanceVisualPortFlat(
    VisualGraphObjectContainer container, 
    Coordinate c, 
    ArrayList ports, 
    boolean onlyOutputPorts, 
    boolean onlyInputPorts
  ) {
    /*
     * find inside ports at minimal depth
     */
    int smallest_depth = Integer.MAX_VALUE;
    // Here depth is ranked first: every port at the minimal depth is kept, and an empty input list
    // returns null.
    ArrayList shVPorts = new ArrayList();
      for(int j = 0; j < ports.size(); j++) {
        VisualPort lvp = (VisualPort) ports.get(j);
        if(lvp.getDepth() <= smallest_depth) {
          smallest_depth = lvp.getDepth() ;
        } 
      }
      for(int j = 0; j < ports.size(); j++) {
        VisualPort lvp = (VisualPort) ports.get(j);
        if(lvp.getDepth() <= smallest_depth) {
          shVPorts.add(lvp);
        }
      }
      if(shVPorts.isEmpty()) {
        return null;
      }
    /*
     * find shortest distance inside ports
     */
    double distance;
    final double eps = 1.e-06;
    double shortestDistance = Double.MAX_VALUE ;
    ArrayList shortestVPorts = new ArrayList();
    // The distance minimum is taken only over the minimal-depth ports, again before the direction
    // filters.
    for(int i = 0; i < shVPorts.size(); i++) {
      VisualPort tvp = (VisualPort) shVPorts.get(i);
      distance = DistanceOperations.distancePointToPoint(
        c, tvp.getBoundingBoxCoordinate());
      if( distance <= shortestDistance) {
        shortestDistance = distance;
      }
    }
		for(int i = 0; i < shVPorts.size(); i++) {
      VisualPort vp = (VisualPort) shVPorts.get(i);
      if(!onlyOutputPorts || vp.getPort().getDenotation().isOutputPort()) {
        if(!onlyInputPorts || vp.getPort().getDenotation().isInputPort()) {
          if(Math.abs(DistanceOperations.distancePointToPoint(c, 
             vp.getBoundingBoxCoordinate()) - shortestDistance) <= eps) {
            shortestVPorts.add(vp);
          }
        }
      }
    }
    // When no minimal-depth port both passes the filters and ties the minimum, the first
    // minimal-depth port is returned even if it fails the filters, unlike the null of
    // findShortestDistanceVisualPort.
    if(shortestVPorts.isEmpty()) {
      return (VisualPort) shVPorts.get(0);
    }
    /*
     * if more than one VisualPort is left, order them along the
     * paste orientation of the graph view
     */
    if(container != null && container instanceof VisualGraphView) {
      VisualGraphView vgv = (VisualGraphView) container;
      switch(vgv.getPasteOrientation()) {
        case 1:
          InteractionUtil.xSortVisualPorts(shortestVPorts, onlyInputPorts);
          break;
        case 2:
          InteractionUtil.ySortVisualPorts(shortestVPorts, onlyInputPorts);
          break;
      }
    }
    return (VisualPort) shortestVPorts.get(0);
  }
  
}
