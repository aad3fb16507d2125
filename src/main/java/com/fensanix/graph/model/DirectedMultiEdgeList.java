/*
 * Edge list whose set holds each edge inside a wrapper keyed on the ordered pair of source and
 * target node IDs. As a result add, contains and remove treat two edges between the same nodes in
 * the same direction as one, while opposite directions stay distinct. Iteration unwraps and
 * returns the original Edge objects.
 */
package com.fensanix.graph.model;

import com.fensanix.generic.util.UnsupportedMethodException;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DirectedMultiEdgeList extends AbstractEdgeList implements List,
        Set {

    public DirectedMultiEdgeList() {
        this(8);
    }

    public DirectedMultiEdgeList(int size) {
        super(size);
    }

    public boolean add(Edge edge) {
        WrappedEdge newEdge = new WrappedEdge(edge);
        return set.add(newEdge);
    }

    /**
     * A fresh wrapper for each lookup is enough, because equality and hash read only the node IDs.
     */
    Object wrap(Edge edge) {
        return new WrappedEdge(edge);
    }

    public Iterator iterator() {
        return new WrappedEdgesIterator();
    }

    private class WrappedEdgesIterator implements Iterator {

        private Iterator setIterator;

        public WrappedEdgesIterator() {
            setIterator = set.iterator();
        }

        public boolean hasNext() {
            return setIterator.hasNext();
        }

        /**
         * Hands back the stored Edge, not its wrapper.
         */
        public Object next() {
            WrappedEdge result = (WrappedEdge) setIterator.next();
            return result.edge;
        }

        public void remove() {
            throw new UnsupportedMethodException("operation not implemented");
        }
    }

    /**
     * Wraps an edge so that edges with the same source and target IDs are equal.
     */
    private static class WrappedEdge {

        Edge edge;

        public WrappedEdge(Edge edge) {
            this.edge = edge;
        }

        public int hashCode() {
            final int p = 31;
            Node source = edge.getSource();
            Node target = edge.getTarget();
            // Example: source 2 and target 5 give 31*2+5 = 67; the long result is truncated to
            // int.
            return (int) (p * source.getID() + target.getID());
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof WrappedEdge)) {
                // Non-wrapper objects fall back to identity equality, which is false for them.
                return super.equals(obj);
            }
            WrappedEdge other = (WrappedEdge) obj;
            if (other.edge.getSource().getID() == edge.getSource().getID()
                    && other.edge.getTarget().getID() == edge.getTarget()
                            .getID())
                return true;
            return false;
        }
    }
}
