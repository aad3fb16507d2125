package com.fensanix.graph.event;

/**
 * GraphAdapter
 */
public class GraphAdapter implements GraphListener {

    /**
     * The node pEvent.getSubjectNode() will be added to the graph.
     *
     * @param pEvent
     *            the event with data
     */
    public void nodePreAdd(GraphEvent pEvent) {
    }

    /**
     * The node pEvent.getSubjectNode() will be removed from the graph.
     *
     * @param pEvent
     *            the event with data
     */
    public void nodePreRemove(GraphEvent pEvent) {
    }


    /**
     * The node pEvent.getSubjectNode() was added to the graph.
     *
     * @param pEvent
     *            the event with data
     */
    public void nodeAdded(GraphEvent pEvent) {
    }

    /**
     * The node pEvent.getSubjectNode() was removed from the graph.
     *
     * @param pEvent
     *            the event with data
     */
    public void nodeRemoved(GraphEvent pEvent) {
    }


    /**
     * The edge pEvent.getSubjectEdge() will be added to the graph.
     *
     * @param pEvent
     *            the event with data
     */
    public void edgePreAdd(GraphEvent pEvent) {
    }

    /**
     * The edge pEvent.getSubjectEdge() will be removed from the graph.
     *
     * @param pEvent
     *            the event with data
     */
    public void edgePreRemove(GraphEvent pEvent) {
    }


    /**
     * The edge pEvent.getSubjectEdge() was added to the graph.
     *
     * @param pEvent
     *            the event with data
     */
    public void edgeAdded(GraphEvent pEvent) {
    }

    /**
     * The edge pEvent.getSubjectEdge() was removed from the graph.
     *
     * @param pEvent
     *            the event with data
     */
    public void edgeRemoved(GraphEvent pEvent) {
    }

    /**
     * The edge pEvent.getSubjectEdge() could not be attached to nodes.
     *
     * @param pEvent
     *            the event with data
     */
    public void edgeAttachRejected(GraphEvent pEvent) {
    }


    /**
     * The edge pEvent.getSubjectEdge() will be split into two edges.
     *
     * @param pEvent
     *            the event with data
     */
    public void edgePreSplit(GraphEvent pEvent) {
    }

    /**
     * The edge pEvent.getSubjectEdge() has been split into two new edges.
     *
     * @param pEvent
     *            the event with data
     */
    public void edgeSplit(GraphEvent pEvent) {
    }


    /**
     * The node pEvent.getSubjectNode() will be removed from the graph and
     * connecting edges are to be merged.
     *
     * @param pEvent
     *            the event with data
     */
    public void nodePreDeleteEdgeCascade(GraphEvent pEvent) {
    }

    /**
     * The node pEvent.getSubjectNode() was removed from the graph and
     * connecting edges were merged.
     *
     * @param pEvent
     *            the event with data
     */
    public void nodeDeleteEdgeCascade(GraphEvent pEvent) {
    }

}
