/*
 * Logs graph changes to the error stream for debugging. Each printing callback builds one line the
 * same way: the listener's identity from Debug.hashcode, the callback name, then the event's graph
 * identity tagged "Graph=" or, when the event has no graph, the subgraph's identity tagged
 * "Subgraph=", and finally the subject node or edge ID. The remaining callbacks have empty bodies.
 */
package com.fensanix.graph.model;

import com.fensanix.generic.util.Debug;
import com.fensanix.graph.event.EdgeEvent;
import com.fensanix.graph.event.GraphEvent;
import com.fensanix.graph.event.GraphEventMediatorListener;
import com.fensanix.graph.event.GraphListener;
import com.fensanix.graph.event.NodeEvent;

/**
 * Graph listener that prints graph events to the error stream.
 */
public class DebugGraphListener implements GraphListener, GraphEventMediatorListener {
  
    public DebugGraphListener() {
        // nothing to do
    }

  public void nodeAdded(GraphEvent e) {
    // The subgraph branch is taken whenever getGraph returns null, with no check on the subgraph
    // itself.
    System.err.println(Debug.hashcode(this) + " " + "DebugGraphListener.nodeAdded " +  (e.getGraph()!=null?"Graph=" + Debug.hashcode(e.getGraph()):"Subgraph=" +  Debug.hashcode(e.getSubgraph())) + " " + e.getSubjectNodeID());
  }

  public void nodeRemoved(GraphEvent e) {
    System.err.println(Debug.hashcode(this) + " " + "DebugGraphListener.nodeRemoved " + (e.getGraph()!=null?"Graph=" + Debug.hashcode(e.getGraph()):"Subgraph=" +  Debug.hashcode(e.getSubgraph())) + " " + e.getSubjectNodeID());
  }

  public void edgeAdded(GraphEvent e) {
    // Edge callbacks print getSubjectEdgeID instead of the node ID; the rejection and split
    // callbacks below do the same.
    System.err.println(Debug.hashcode(this) + " " + "DebugGraphListener.edgeAdded " +  (e.getGraph()!=null?"Graph=" + Debug.hashcode(e.getGraph()):"Subgraph=" +  Debug.hashcode(e.getSubgraph())) + " " + e.getSubjectEdgeID());
  }

  public void edgeRemoved(GraphEvent e) {
    System.err.println(Debug.hashcode(this) + " " + "DebugGraphListener.edgeRemoved " +  (e.getGraph()!=null?"Graph=" + Debug.hashcode(e.getGraph()):"Subgraph=" +  Debug.hashcode(e.getSubgraph())) + " " + e.getSubjectEdgeID());
  }

  public void edgeAttachRejected(GraphEvent e) {
    System.err.println(Debug.hashcode(this) + " " + "DebugGraphListener.edgeAttachRejected " +  (e.getGraph()!=null?"Graph=" + Debug.hashcode(e.getGraph()):"Subgraph=" +  Debug.hashcode(e.getSubgraph())) + " " + e.getSubjectEdgeID());
  }

  public void edgePreSplit(GraphEvent e) {
    System.err.println(Debug.hashcode(this) + " " + "DebugGraphListener.edgePreSplit " +  (e.getGraph()!=null?"Graph=" + Debug.hashcode(e.getGraph()):"Subgraph=" +  Debug.hashcode(e.getSubgraph())) + " " + e.getSubjectEdgeID());
  }

  public void edgeSplit(GraphEvent e) {
    System.err.println(Debug.hashcode(this) + " " + "DebugGraphListener.edgeSplit " +  (e.getGraph()!=null?"Graph=" + Debug.hashcode(e.getGraph()):"Subgraph=" +  Debug.hashcode(e.getSubgraph())) + " " + e.getSubjectEdgeID());
  }

  /**
   * Both cascade callbacks are named for node deletion, yet they print the event's edge ID, not a
   * node ID.
   */
  public void nodePreDeleteEdgeCascade(GraphEvent e) {
    System.err.println(Debug.hashcode(this) + " " + "DebugGraphListener.nodePreDeleteEdgeCascade " +  (e.getGraph()!=null?"Graph=" + Debug.hashcode(e.getGraph()):"Subgraph=" +  Debug.hashcode(e.getSubgraph())) + " " + e.getSubjectEdgeID());
  }

  public void nodeDeleteEdgeCascade(GraphEvent e) {
    System.err.println(Debug.hashcode(this) + " " + "DebugGraphListener.nodeDeleteEdgeCascade " +  (e.getGraph()!=null?"Graph=" + Debug.hashcode(e.getGraph()):"Subgraph=" +  Debug.hashcode(e.getSubgraph())) + " " + e.getSubjectEdgeID());
  }

  /**
   * nodePreAdd, nodePreRemove, edgePreAdd and edgePreRemove print nothing, while edgePreSplit and
   * nodePreDeleteEdgeCascade above do print.
   */
  public void nodePreAdd(GraphEvent e) {
	
  }

  public void nodePreRemove(GraphEvent e) {
  
  }

  public void edgePreAdd(GraphEvent e) {
	
  }

  public void edgePreRemove(GraphEvent e) {
	
  }

/**
 * The NodeEvent and EdgeEvent callbacks are empty, so these events leave no trace in the log.
 */
public void nodeAddedToGraph(NodeEvent e) {
}

public void nodeRemovedFromGraph(NodeEvent e) {
}

public void portAddedToNode(NodeEvent e) {
}

public void portRemovedFromNode(NodeEvent e) {
}

public void edgeAddedToGraph(EdgeEvent e) {
}

public void edgeRemovedFromGraph(EdgeEvent e) {
}

}
