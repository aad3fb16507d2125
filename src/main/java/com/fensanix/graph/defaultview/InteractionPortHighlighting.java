/*
 * Hit testing of visual ports for the source or target end of an edge in the default view. Callers
 * wrap ports in VisualPortData with their view coordinates, can order them with
 * sortVisualPortsAccordingToDistance, and pass the list to scanForVisualPortHit. That method can
 * first mark eligible ports according to the view's highlight mode. It then finds the port under
 * the mouse, either by a box of the scaled port size or by nearest distance within a recognition
 * radius. A port is eligible only when its direction matches the end being attached, it has free
 * cardinality, and the node rules allow attaching at that end.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.graph.model.PortDenotation;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.view.InteractionSettings;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

final class InteractionPortHighlighting implements Serializable
{
  public static int STATISTICS_highlightPortsInternalSingleNode = 0;

  // prevent instantiation by hiding the constructor
  private InteractionPortHighlighting() {}

  /**
   * Pairs a port with its position in view coordinates, rounded once on construction, e.g. (10.6,
   * 3.4) becomes (11, 3).
   */
  static final class VisualPortData
  {
    final VisualPort vp;
    final Coordinate coordView;
    
    VisualPortData(VisualPort vp, double[] coordView) {
      this.vp = vp;
      this.coordView = new Coordinate((int)Math.round(coordView[0]),(int)Math.round(coordView[1]));
    }
  }

  /**
   * Returns the hit port or null. The list must hold VisualPortData elements, and a
   * portRecognitionDistance of -1 selects DEFAULT_SNAP_TO_PORT_DISTANCE. Drawing states and
   * highlights are changed only when allowHighlighting is true, and highlights may be null.
   */
  static final VisualPort scanForVisualPortHit(DefaultVisualGraphView view, InteractionHighlights highlights, List visualPorts, int mouseX, int mouseY, boolean isSource, boolean allowHighlighting, int portRecognitionDistance) {
    if (portRecognitionDistance==-1) portRecognitionDistance = DEFAULT_SNAP_TO_PORT_DISTANCE;
    
    final RuleConfiguration ruleConfiguration = view.getRuleConfiguration();
    final InteractionSettings interactionSettings = view.getInteractionSettings();
    
    VisualPort portFound = null;
    
    // One Boundary is reused for every box test in this call.
    final Boundary bbVisualPort = new Boundary();
        
    if (allowHighlighting) {
      // Mode 3 marks every eligible port, mode 2 marks only eligible ports in a square around the
      // mouse, and any other mode marks none.
      switch (interactionSettings.getHighlightMode()) {
        default:
          break;
	      case 3:
	        for (Iterator iterator = visualPorts.iterator(); iterator.hasNext(); ) {
	          VisualPortData vpdCurrent = (VisualPortData)iterator.next();
	          final VisualPort vpCurrent = vpdCurrent.vp;
	          final PortDenotation currentPD = vpCurrent.getPort().getDenotation();
	          
	          // check directionality first to comply with source/target directionality
	          // of the current mouse interaction
	          if (isSource && !currentPD.isOutputPort() || !isSource && !currentPD.isInputPort()) continue;
	          
	          // check for available port cardinality
	          if (!isPortCardinalityAvailable(vpCurrent, currentPD, isSource)) continue;
	          
	          // check for attach target/source
	          if (isSource && !RuleChecks.checkNodeRuleForAttachSource(ruleConfiguration, view, vpCurrent.getVisualNode())) continue;
	          if (!isSource && !RuleChecks.checkNodeRuleForAttachTarget(ruleConfiguration, view, vpCurrent.getVisualNode())) continue;

	          // A port already in state 12 keeps it; every other eligible port is set to 10.
	          if (vpCurrent.getDrawingState()!=12) vpCurrent.setDrawingState(10);

	          if (highlights!=null) highlights.addVisualPort(vpCurrent);
	        }
	        break;
        case 2:
          // The square's half side is the larger of the recognition distance and the view's
          // highlight tolerance, e.g. 5 and 8 give a 16 by 16 box around the port.
          int portRecognitionDistanceHighlightCheck = Math.max(portRecognitionDistance, interactionSettings.getPortHighlightTolerance());
	        for (Iterator iterator = visualPorts.iterator(); iterator.hasNext(); ) {
	          VisualPortData vpdCurrent = (VisualPortData)iterator.next();
	          final VisualPort vpCurrent = vpdCurrent.vp;
	          final PortDenotation currentPD = vpCurrent.getPort().getDenotation();
	          
	          bbVisualPort.left = vpdCurrent.coordView.components[0]-portRecognitionDistanceHighlightCheck;
	          bbVisualPort.right = vpdCurrent.coordView.components[0]+portRecognitionDistanceHighlightCheck;
	          bbVisualPort.top = vpdCurrent.coordView.components[1]-portRecognitionDistanceHighlightCheck;
	          bbVisualPort.bottom = vpdCurrent.coordView.components[1]+portRecognitionDistanceHighlightCheck;
	          if (bbVisualPort.contains(mouseX, mouseY)) {

		          // check directionality first to comply with source/target directionality
		          // of the current mouse interaction
		          if (isSource && !currentPD.isOutputPort() || !isSource && !currentPD.isInputPort()) continue;
		          
		          // check for available port cardinality
		          if (!isPortCardinalityAvailable(vpCurrent, currentPD, isSource)) continue;
		          
		          // check for attach target/source
		          if (isSource && !RuleChecks.checkNodeRuleForAttachSource(ruleConfiguration, view, vpCurrent.getVisualNode())) continue;
		          if (!isSource && !RuleChecks.checkNodeRuleForAttachTarget(ruleConfiguration, view, vpCurrent.getVisualNode())) continue;

		          if (vpCurrent.getDrawingState()!=12) vpCurrent.setDrawingState(10);

		          if (highlights!=null) highlights.addVisualPort(vpCurrent);
	          }
	        }
	        break;
      }
    }
    
    int portRecognitionDistanceMinimumIntersectionBased = Integer.MAX_VALUE;
    
    // Box testing is used when the recognition distance is smaller than the port width or height;
    // otherwise the nearest port within that distance wins.
    final boolean useViewTransform = portRecognitionDistance<InteractionComposites.portWidth || portRecognitionDistance<InteractionComposites.portHeight;
    final double viewValues[] = useViewTransform ? view.getViewValues() : null;
    
    // The port size is divided by the view values at indexes 2 and 3; -1 marks the case where box
    // testing is not used.
    int portWidth = useViewTransform ? (int)Math.round(InteractionComposites.portWidth / viewValues[2]) : -1;
    int portHeight = useViewTransform ? (int)Math.round(InteractionComposites.portHeight / viewValues[3]) : -1;

    int distanceHit = 0;
    for (Iterator iterator = visualPorts.iterator(); iterator.hasNext(); ) {
      VisualPortData vpdCurrent = (VisualPortData)iterator.next();
      final VisualPort vpCurrent = vpdCurrent.vp;
      final PortDenotation currentPD = vpCurrent.getPort().getDenotation();
      
      // check directionality first to comply with source/target directionality
      // of the current mouse interaction
      if (isSource && !currentPD.isOutputPort() || !isSource && !currentPD.isInputPort()) continue;
      
      // check for available port cardinality
      if (!isPortCardinalityAvailable(vpCurrent, currentPD, isSource)) continue;

      // check for attach target/source
      if (isSource && !RuleChecks.checkNodeRuleForAttachSource(ruleConfiguration, view, vpCurrent.getVisualNode())) continue;
      if (!isSource && !RuleChecks.checkNodeRuleForAttachTarget(ruleConfiguration, view, vpCurrent.getVisualNode())) continue;

      if (useViewTransform) {
        
	      // hit check against the port size scaled by the view transform
	      bbVisualPort.left = vpdCurrent.coordView.components[0]-(portWidth/2);
	      // Right and bottom are left plus the full size, so an odd size keeps its full extent,
	      // e.g. width 7 around x 50 spans 47 to 54.
	      bbVisualPort.right = vpdCurrent.coordView.components[0]-(portWidth/2)+portWidth;
	      bbVisualPort.top = vpdCurrent.coordView.components[1]-(portHeight/2);
	      bbVisualPort.bottom = vpdCurrent.coordView.components[1]-(portHeight/2)+portHeight;
	      // There is no break and no distance comparison, so when boxes overlap the last matching
	      // port in list order is returned.
	      if (bbVisualPort.contains(mouseX, mouseY)) {
	        portFound = vpCurrent;
	      }
      } else {
      
        final int visualPortX = vpdCurrent.coordView.components[0];
        final int visualPortY = vpdCurrent.coordView.components[1];
        
        // Both comparisons are strict: a port at offset (3, 4) lies at distance 5, so radius 6
        // accepts it and radius 5 does not, and an equal distance keeps the earlier port.
        distanceHit = (int)Math.round(Math.sqrt(Math.pow(visualPortX - mouseX, 2) + Math.pow(visualPortY - mouseY, 2)));
        if (distanceHit < portRecognitionDistance) {
          if (distanceHit < portRecognitionDistanceMinimumIntersectionBased) {
            portRecognitionDistanceMinimumIntersectionBased = distanceHit;
              portFound = vpCurrent;
          }
        }
      }
    }
    
    // Marking the hit after the highlighting pass lets state 12 replace the 10 set there.
    if (portFound!=null) {
      if (allowHighlighting) {
	      // render highlighted port
	      portFound.setDrawingState(12);
	      
	      if (highlights!=null) highlights.addVisualPort(portFound);
      }
    }
    
    return portFound;
  }
  
  /**
   * Used whenever the caller passes -1 as the recognition distance.
   */
  static final int DEFAULT_SNAP_TO_PORT_DISTANCE = 500;

  /**
   * A cardinality of zero skips the limit. Otherwise the port is full once its registered edges
   * reach the limit for the side being attached, e.g. output cardinality 2 with 2 edges returns
   * false.
   */
  private static final boolean isPortCardinalityAvailable(VisualPort vpCurrent, PortDenotation currentPD, boolean isSource) {
    if (isSource && currentPD.getOutputCardinality()!=0) {
      if (vpCurrent.getRegisteredVisualEdgeCount()>=currentPD.getOutputCardinality()) return false;
    }
    if (!isSource && currentPD.getInputCardinality()!=0) {
      if (vpCurrent.getRegisteredVisualEdgeCount()>=currentPD.getInputCardinality()) return false;
    }
    
    return true;
  }
  
  /**
   * Sorts the port data by distance to the given origin.
   */
  static final void sortVisualPortsAccordingToDistance(List visualPorts, final int mouseX, final int mouseY) {
    // Sorts the list in place by ascending rounded distance; Collections.sort is stable, so ports
    // at equal rounded distance keep their order.
    Collections.sort(
      visualPorts,
      new Comparator()
      {
        private final int originX;
        private final int originY;
      
        { originX=mouseX; originY=mouseY;}
      
        public int compare(Object o1, Object o2)
        {
          // The difference of the two distances gives the sign the sort needs.
          return getPortDistance((VisualPortData)o1, originX, originY) - getPortDistance((VisualPortData)o2, originX, originY);
        }
        
        public boolean equals(Object obj)
        {
          return false;
        }
      }
    );
  }

  /**
   * Returns the rounded distance of the port to the given origin.
   */
  static final int getPortDistance(VisualPortData visualPortData, int originX, int originY)
  {
    // Example: a port at (13, 24) with origin (10, 20) gives 5.
    return (int)Math.round(Math.sqrt(Math.pow(visualPortData.coordView.components[0]-originX,2)+Math.pow(visualPortData.coordView.components[1]-originY,2)));
  }

}
