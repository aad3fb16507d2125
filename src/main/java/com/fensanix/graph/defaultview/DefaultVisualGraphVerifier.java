/*
 * Runs structural consistency checks over a visual graph and its model graph, reporting every
 * mismatch through Assert. verify chains the node pass (ID lookup, each node's ports and the edges
 * registered at them, subgraph content), the edge pass (ID lookup, end nodes against the model
 * edge, port registration, then edge agreement with the model), the port count check, the model
 * graph's own verifier and finally the registration check of edges at ports. All methods are
 * static and keep no state, and each pass walks the whole structure, so cost grows with the number
 * of nodes, ports and edges.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.generic.util.Assert;
import com.fensanix.generic.util.Debug;
import com.fensanix.graph.defaultmodel.DefaultGraphVerifier;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;

import java.util.Iterator;
import java.util.List;

/**
 * Holds static checks only; the private constructor blocks instantiation.
 */
public class DefaultVisualGraphVerifier
{
 private DefaultVisualGraphVerifier() {
  // deny instantiation...
 }

 /**
  * This method does a full structural check of the graph and should only be used for debugging,
  * since it might take very long.
  * @param graph the visualgraph to verify
  */
 public static final void verify(VisualGraph graph) {
  verifyVisualNodes(graph);  // fully performs node verification
  verifyVisualEdges(graph);  // fully performs edge verification
  // This check fails for any VisualGraph that is not a DefaultVisualGraph, so verify as a whole
  // reports a failure for other implementations.
  verifyVisualPortCount(graph);

  DefaultGraphVerifier.verify(graph.getGraph()); // fully performs model graph verification!
  verifyVisualPortRegistration( graph);

 }

 /**
  * Walks every port of every node returned by getVisualNodes and fails when a registered edge that
  * has a parent container is found neither among the graph's regular edges nor among its isolated
  * edges; edges whose parent container is null are skipped.
  */
 public static final void verifyVisualPortRegistration( VisualGraph visualgraph)
 {

     for (Iterator<VisualNode> it = visualgraph.getVisualNodes(); it.hasNext();)
     {
         VisualNode visualnode = it.next();
         // The casts only restore element types for the enhanced for loops; an element of another
         // type would throw ClassCastException here.
         for (VisualPort visualport : (List<VisualPort>)visualnode.getVisualPorts())
         {
             for (VisualEdge visualedge : (List<VisualEdge>)visualport.getRegisteredVisualEdges() )
             {
                 // a registered edge with a parent container must be known to the graph,
                 // either as regular or as isolated edge
                 if (visualedge.getParentContainer() != null && visualgraph.getVisualEdgeByID(visualedge.getID()) == null &&
                                                              visualgraph.getIsolatedVisualEdgeByID(visualedge.getID()) == null )
                 {
                     Assert.fail("registered visualedge ["+Debug.hashcode(visualedge)+"] not part of graph");
                 }
             }
         }
     }
 }

 /**
  * The lookup only requires some node to be registered under the same ID; it does not require it
  * to be the same object.
  */
 public static final void verifyVisualNodes(VisualGraph graph) {
  for (Iterator iter = graph.getVisualNodes(); iter.hasNext(); ) {
   VisualNode vnode = (VisualNode)iter.next();
   // first check node itself
   Assert.check(graph.getVisualNodeByID(vnode.getID()) != null, "Inconsistent nodestructure in graph!\n"+
                "VisualNode with ID="+vnode.getID()+" not found in visualGraph");
   // then check nodes ports
   verifyVisualPortsOf(vnode, graph);
   // finally check children if subgraph
   if (vnode instanceof VisualSubgraph) {
    // The subgraph's own content is handed to DefaultVisualSubgraphVerifier rather than checked in
    // this loop.
    DefaultVisualSubgraphVerifier.verify((VisualSubgraph)vnode);
   }
  }
 }

 /**
  * Each port of the node must be findable by its ID in the graph and must carry the same ID as its
  * model port, which applyGeometry in the node proxy sets up by copying the model port ID.
  */
 public static final void verifyVisualPortsOf(VisualNode vnode, VisualGraph graph) {
  for (Iterator iter = vnode.getVisualPorts().iterator(); iter.hasNext(); ) {
   VisualPort vport = (VisualPort)iter.next();
   // first check if port exists in the graph
   Assert.check(graph.getVisualPortByID(vport.getID())!=null, "unknown VisualPort in VisualNode!\n"+
                "NODE-DUMP: "+vnode);
   // then check if ids are correct
   Assert.check(vport.getID() == vport.getPort().getID(), "Inconsistent VisualPort!\n"+
                "VisualPort-ID="+vport.getID()+"\n"+
                "associated Port-ID="+vport.getPort().getID());
   verifyRegisteredEdgesAt(vport, vnode, graph);
  }
 }

 /**
  * Checks the edges registered at one port from the port's side; verifyVisualPortsOf(VisualEdge,
  * VisualGraph) checks the reverse direction, from edge to port.
  */
 public static final void verifyRegisteredEdgesAt(VisualPort vport, VisualNode vnode, VisualGraph graph) {
  for (Iterator iter = vport.getRegisteredVisualEdges().iterator(); iter.hasNext(); ) {
   VisualEdge vedge = (VisualEdge)iter.next();
   // A port ID of -1L marks an unset end, and an end whose port does not resolve to an object is
   // skipped too; otherwise the port's ID must match the stored ID, and a set visual source must
   // be the node owning that port.
   if (vedge.getSourcePortId() != -1L)
   {
       VisualPort visualsourceport = vedge.getVisualSourcePort();
       if (visualsourceport != null)
       {
           Assert.check(visualsourceport.getID() == vedge.getSourcePortId());
           if (vedge.getVisualSource()!= null)
               Assert.check(vedge.getVisualSource() == vedge.getVisualSourcePort().getVisualNode(),
                        "visualedge "+vedge.getID()+" ["+Debug.hashcode(vedge)+"] "+
                         " visualsource "+vedge.getVisualSource().getID()+" ["+Debug.hashcode(vedge.getVisualSource())+"] "+
                         " is not the visualnode of the sourceport "+vedge.getVisualSourcePort().getID()+" ["+Debug.hashcode(vedge.getVisualSourcePort())+"] ");
       }
   }
   // Same rule for the target end: ID match, and a set visual target must own the target port.
   if (vedge.getTargetPortId() != -1L)
   {
       VisualPort visualtargetport = vedge.getVisualTargetPort();
       if (visualtargetport != null)
       {
           Assert.check(visualtargetport.getID() == vedge.getTargetPortId());
           if (vedge.getVisualTarget() != null)
               Assert.check(vedge.getVisualTarget() == vedge.getVisualTargetPort().getVisualNode(),
                        "visualedge "+vedge.getID()+" ["+Debug.hashcode(vedge)+"] "+
                         " visualtarget "+vedge.getVisualTarget().getID()+" ["+Debug.hashcode(vedge.getVisualTarget())+"] "+
                         " is not the visualnode of the targetport "+vedge.getVisualTargetPort().getID()+" ["+Debug.hashcode(vedge.getVisualTargetPort())+"] ");
       }
   }
   // test if ports are correct
   if (vedge.getVisualSourcePort() != vport && vedge.getVisualTargetPort() != vport) {
    VisualEdge test = graph.getVisualEdgeByID(vedge.getID());
    Assert.check(test != null, "invalid portstructure visualport id="+vport.getID()+" ["+Debug.hashcode(vport)+"] "+
                 "visualedge id="+vedge.getID()+" ["+Debug.hashcode(vedge)+"] "+
                 " is pointing to a non-registered port in "+
                 "visualnode id="+vnode.getID()+". also the visualedge is not in the graph.");
    Assert.check(test == null, "Either invalid portstructure visualport id="+vport.getID()+" ["+Debug.hashcode(vport)+"] "+
                               "visualedge id="+test.getID()+" ["+Debug.hashcode(test)+"] "+
                               " is "+
                               "pointing to a non-registered port in "+
                               "visualnode id="+vnode.getID()+", "+
                               "or you have registered another port without unregistering the previous one.");
   }
  }

 }

 /**
  * For every edge: it must be known by ID, its end nodes must match the model edge, its ports must
  * know it, and both ends must be set.
  */
 public static final void verifyVisualEdges(VisualGraph graph) {
  for (Iterator iter = graph.getVisualEdges(); iter.hasNext(); ) {
   VisualEdge vedge = (VisualEdge)iter.next();
   // check if vedge exists in graph
   verifyVisualEdgeIsKnown(vedge, graph);
   // now check if source/target vnodes are this nodes
   if (vedge.getVisualSource() != null && vedge.getVisualTarget() != null)
       verifyVisualNodesOf(vedge);
   // check source and target ports of vedge
   verifyVisualPortsOf(vedge, graph);
   // make sure source and target are not NULL, which would indicate an isolated edge
   Assert.check((vedge.getVisualSource()!= null) && (vedge.getVisualTarget()!=null));
  }
  // test for any isolated edges
  checkForIsolatedEdges(graph);
 }

 public static final void verifyVisualEdgeIsKnown(VisualEdge vedge, VisualGraph graph) {
  Assert.check(graph.getVisualEdgeByID(vedge.getID())!=null, "Inconsistent edgestructure in visualgraph"+
               "VisualEdge with ID="+vedge.getID()+" not found in visualGraph");
 }

 /**
  * Compares IDs, not objects: the visual source must have the ID of the model edge's source node,
  * and likewise for the target. Callers must ensure both visual ends are non-null.
  */
 public static final void verifyVisualNodesOf(VisualEdge vedge) {
  Assert.check(vedge.getVisualSource().getID() == vedge.getEdge().getSource().getID(),
               "source node inconsistent for visualedge ["+Debug.hashcode(vedge)+"]");
  Assert.check(vedge.getVisualTarget().getID() == vedge.getEdge().getTarget().getID(),
               "target node inconsistent for visualedge ["+Debug.hashcode(vedge)+"]");
 }


 /**
  * Each non-null end port must be registered in the graph by ID and must list this edge as
  * registered; a null port is skipped.
  */
 public static final void verifyVisualPortsOf(VisualEdge vedge, VisualGraph graph) {
  // check source port
  VisualPort vport = vedge.getVisualSourcePort();
  if (vport != null)
  {
      Assert.check(vport==null || graph.getVisualPortByID(vport.getID())!=null, "unknown source VisualPort in VisualEdge:\n"+vedge+
                   "the unknown VisualPort:\n"+vedge.getVisualSourcePort());
      Assert.check(vport.isRegistered(vedge), "inconsistent portstructure, missing sourceport registration for visualedge "+Debug.hashcode(vedge)+" id="+vedge.getID());
  }
  // check target port
  vport = vedge.getVisualTargetPort();
  if (vport != null)
  {
      Assert.check(vport==null || graph.getVisualPortByID(vport.getID())!=null, "unknown target VisualPort in VisualEdge:\n"+vedge+
                   "the unknown VisualPort:\n"+vedge.getVisualTargetPort());
      Assert.check(vport.isRegistered(vedge), "inconsistent portstructure, missing sourceport registration for visualedge "+Debug.hashcode(vedge)+" id="+vedge.getID());
  }
 }

 /**
  * Requires equal edge counts in both graphs and that every model edge ID resolves to a visual
  * edge; for example, with three model edges there must be three visual edges and each of the
  * three model IDs must be found.
  */
 public static final void checkForIsolatedEdges(VisualGraph vgraph) {
  Assert.check(vgraph.getVisualEdgeCount() == vgraph.getGraph().getEdgeCount(),
               "VisualGraph has "+vgraph.getVisualEdgeCount()+" VisualEdges but its model Graph knows "+vgraph.getGraph().getEdgeCount()+" edges");
  for (Iterator iter = vgraph.getGraph().getEdges(); iter.hasNext(); ) {
   Edge edge = (Edge)iter.next();
   Assert.check(vgraph.getVisualEdgeByID(edge.getID())!=null, "Graph contains an unknown edge!");
  }
 }

 /**
  * Sums the port counts of the nodes returned by getVisualNodes and compares the sum with the size
  * of the graph's visualports collection; for nodes with 2, 3 and 0 ports the collection must hold
  * exactly 5 entries.
  */
 public static final void verifyVisualPortCount(VisualGraph vgraph)
 {
     if (vgraph instanceof DefaultVisualGraph)
     {
         DefaultVisualGraph graph = (DefaultVisualGraph)vgraph;
         int deepVisualPortCount = 0; // sum of the ports of all visualnodes
         for (Iterator<VisualNode>iter = vgraph.getVisualNodes(); iter.hasNext();)
         {
             VisualNode vnode = (VisualNode)iter.next();
             deepVisualPortCount += vnode.getVisualPorts().size();
         }
         Assert.check( deepVisualPortCount == graph.visualports.size(),
                       "deepVisualPortCount="+deepVisualPortCount+
                       " != visualports.size()="+graph.visualports.size()+
                       "\nerror in: "+Debug.hashcode(graph)+"\nDUMP:"+graph);
     } else {
         Assert.fail("Cannot verify VisualPortCount, because VisualGraph object is not of type DefaultVisualGraph");
     }
 }

}
