package com.fensanix.graph.defaultview;

import com.fensanix.graph.model.PortDenotation;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphViewInteractionConfiguration;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;

import java.util.Iterator;

/**
 * Static helper for creating visual edges. The private constructor prevents instantiation.
 */
class DefaultVisualGraphOperations
{
   private DefaultVisualGraphOperations() {
      // helper class...
   }

   /**
    * checks if the two given {@link VisualNode}s can be connected by a VisualEdge.
    * the port are selected according to the
    * {@link VisualGraphViewInteractionConfiguration#getEdgeCreationPortSelectionMode() default edge creation policy}
    * in the context of the connected visualnodes.
    *
    * @param parent      used to create the new edge and to determine the applicable rules.
    * @param sourceNode  the visualnode that has the source port
    * @param targetNode  the visualnode that has the target port
    * @param sourcePort  associated to the sourceNode
    * @param targetPort  associated to the targetNode
    * @param sourceID    passed on to the edge creation for the source side
    * @param targetID    passed on to the edge creation for the target side
    * @return the new created visualedge between the given nodes dependent on the current edge creation policy, or null if it was not created.
    */
   static final VisualEdge createVisualEdgeBetweenNodes(DefaultVisualGraphView parent,
                                                        VisualNode sourceNode, VisualNode targetNode,
                                                        VisualPort sourcePort, VisualPort targetPort,
                                                        java.lang.String sourceID, java.lang.String targetID)
   {
    // A subgraph on either side is never connected here, and the method returns null.
    if (!(sourceNode instanceof VisualSubgraph)
     && !(targetNode instanceof VisualSubgraph))
    {
     // both nodes need at least one port
     if (sourceNode.getVisualPorts().size() >= 1 && targetNode.getVisualPorts().size() >= 1)
     {
      // check rules
      if (!com.fensanix.graph.rule.RuleChecks .checkNodeRuleForAttachSource(parent.getRuleConfiguration(), parent, sourceNode))
         return null;
      // Both rule checks run before any cardinality work. Either failing check refuses the edge.
      if (!com.fensanix.graph.rule.RuleChecks.checkNodeRuleForAttachTarget(parent.getRuleConfiguration(), parent, targetNode))
         return null;
      // The output cardinalities of all output ports are summed. For example, two output ports
      // with cardinality 2 and 3 allow 5 outgoing edges in total.
      PortDenotation portDenotation;
      // sum up the allowed cardinalities of the considered nodes
      int allowedOcount = 0;
      // check out cardinality
      for (Iterator iter = sourceNode.getVisualPorts().iterator(); iter.hasNext(); )
      {
       VisualPort port = (VisualPort)iter.next();
       portDenotation = port.getPort().getDenotation();
       if (portDenotation.isOutputPort())
       {
        allowedOcount += portDenotation.getOutputCardinality();
       }
      }
      int allowedIcount = 0;
      // check in cardinality
      for (Iterator iter = targetNode.getVisualPorts().iterator(); iter.hasNext(); )
      {
       VisualPort port = (VisualPort)iter.next();
       portDenotation = port.getPort().getDenotation();
       if (portDenotation.isInputPort())
       {
        allowedIcount += portDenotation.getInputCardinality();
       }
      }
      // A sum of 0 or less skips the limit. Otherwise, reaching the sum already refuses the edge:
      // with 5 allowed and 5 existing, a sixth is not created.
      if (allowedOcount>0 && VisualOperations.computeOutcount(sourceNode)>=allowedOcount)
       return null;
      if (allowedIcount>0 && VisualOperations.computeIncount(targetNode)>=allowedIcount)
       return null;
      // These flags are set by the first matching port only. Each loop stops at its first hit.
      boolean hasOutputPort = false;
      boolean hasInputPort = false;
      // the source node needs an output port and the target node an input port
      for (Iterator iter = sourceNode.getVisualPorts().iterator(); iter.hasNext(); )
      {
       VisualPort port = (VisualPort)iter.next();
       portDenotation = port.getPort().getDenotation();
       if (portDenotation.isOutputPort())
       {
        hasOutputPort = true;
        break;
       }
      }
      for (Iterator iter = targetNode.getVisualPorts().iterator(); iter.hasNext(); )
      {
       VisualPort port = (VisualPort)iter.next();
       portDenotation = port.getPort().getDenotation();
       if (portDenotation.isInputPort())
       {
        hasInputPort = true;
        break;
       }
      }
      // process if ports are compatible
      if (hasOutputPort && hasInputPort)
      {
       VisualEdge newEdge = null;
       // Modes 1 and 2 differ only in the sixth flag. Any other mode creates nothing, so null is
       // returned.
       switch (VisualGraphViewInteractionConfiguration.getEdgeCreationPortSelectionMode())
       {
        case 1:
         newEdge = NestedVisualEdgeCreator
                      .addCrossVisualEdgeToVisualSubgraph(parent, sourceNode, targetNode,
                                                          sourcePort, targetPort,
                                                          sourceID, targetID,
                                                          true, true, true, true);
         break;
        case 2:
         newEdge = NestedVisualEdgeCreator
                      .addCrossVisualEdgeToVisualSubgraph(parent, sourceNode, targetNode,
                                                          sourcePort, targetPort,
                                                          sourceID, targetID,
                                                          true, false, true, true);
         break;
        default: // disable by default
       }
       return newEdge;
      }
     }
    }
    // This is reached for subgraphs, portless nodes, or missing output/input ports.
    return null;
   }

}
