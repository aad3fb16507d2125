package com.fensanix.graph.event;

/**
 * This class provides an adapter implementation for the
 * GraphEventMediatorLiestener interface. New listener are not obliged to implement
 * all interfaces. Instead they can implement this adapter.
 */
public class GraphEventMediatorAdapter implements GraphEventMediatorListener {

    /**
     * Every callback is empty, so a subclass overrides only the events it handles and ignores the
     * rest. A method added to any of the parent listener interfaces needs an empty body here too,
     * or this class no longer compiles.
     */
    public void edgeAdded(GraphEvent ev) {
    }

    public void edgeAttachRejected(GraphEvent ev) {
    }

    public void edgePreAdd(GraphEvent ev) {
    }

    public void edgePreRemove(GraphEvent ev) {
    }

    public void edgePreSplit(GraphEvent ev) {
    }

    public void edgeRemoved(GraphEvent ev) {
    }

    public void edgeSplit(GraphEvent ev) {
    }

    public void nodeAdded(GraphEvent ev) {
    }

    public void nodeDeleteEdgeCascade(GraphEvent ev) {
    }

    public void nodePreAdd(GraphEvent ev) {
    }

    public void nodePreDeleteEdgeCascade(GraphEvent ev) {
    }

    public void nodePreRemove(GraphEvent ev) {
    }

    public void nodeRemoved(GraphEvent ev) {
    }

	public void nodeAddedToGraph(NodeEvent ev) {	
	}

	public void nodeRemovedFromGraph(NodeEvent ev) {	
	}

	public void portAddedToNode(NodeEvent ev) {	
	}

	public void portRemovedFromNode(NodeEvent ev) {	
	}

	public void edgeAddedToGraph(EdgeEvent ev) {	
	}

	public void edgeRemovedFromGraph(EdgeEvent ev) {	
	}

}
