package com.fensanix.graph.model;

import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.UnsupportedMethodException;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * UndirectedEdgeList.java represents an edge list like the
 * <code>DirectedEdgeList</code> with the difference of treating its edges
 * as undirected, i.e. two edges connecting the same pair of nodes are
 * considered equal regardless of their direction. The node with the lower
 * ID is used first to determine the hash code.
 */
public class UndirectedEdgeList extends AbstractEdgeList
    implements Set, List {
    // //////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    // //////////////////////////////////////////////////////////////////////////
    /**
     * Default constructor of an <code>UndirectedEdgeList</code> with an
     * initial capacity of 8.
     */
    public UndirectedEdgeList() {
        this(8);
    }

    /**
     * Constructor of an <code>UndirectedEdgeList</code> with the given
     * initial capacity.
     *
     * @param capacity  Capacity of list
     */
    public UndirectedEdgeList(int capacity) {
        super(capacity);
    }

    // //////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    // //////////////////////////////////////////////////////////////////////////

    public boolean add(Edge o) {
        // Wrapping makes the backing set compare edges by their unordered pair of node IDs rather
        // than by identity, so A->B and B->A count as the same entry.
        return set.add(new WrappedEdge(o));
    }

    Object wrap(Edge edge) {
        return new WrappedEdge(edge);
    }

    /**
     * Returns an iterator over all of this UndirectedEdgeList's edges.
     * Read-only access using the resulting iterator is allowed, but removing
     * results in a <code>UnsupportedMethodException</code>.
     */
    public Iterator iterator() {
        return new WrappedEdgesIterator();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("UndirectedEdgeList [");        
        for(Iterator it = iterator(); it.hasNext();) {
            Edge e= (Edge)it.next();
            sb.append("edge [").append(Debug.hashcode(e)).append("]");
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    // //////////////////////////////////////////////////////////////////////////
    //
    // Helper Classes
    //
    // //////////////////////////////////////////////////////////////////////////
    private static class WrappedEdge {
        Edge edge;

        int hashcode = 0;

        public WrappedEdge(Edge edge) {
            this.edge = edge;
        }

        public int hashCode() {
            // The hash is computed once and cached, so an edge's endpoints must not change while
            // it is in the list. Zero marks "not yet computed", so a pair whose hash is 0 is
            // recomputed on every call.
            if (hashcode == 0) {
                StringBuffer sb = new StringBuffer(24);
                Node source = edge.getSource();
                Node target = edge.getTarget();
                // Ordering by ID makes A->B and B->A hash alike. Example: IDs 7 and 3 are swapped
                // to (3, 7) before their hash codes are joined.
                if (source.getID() > target.getID()) {
                    Node n = source;
                    source = target;
                    target = n;
                }
                sb.append(source.hashCode());
                sb.append(target.hashCode());
                // Node hash codes are joined as text, e.g. 12 and 345 give "12345". Other pairs
                // can give the same string; equals then tells them apart.
                hashcode = sb.toString().hashCode();
            }
            return hashcode;
        }

        public boolean equals(Object o) {
            if (!(o instanceof WrappedEdge)) {
                // Non-wrapped objects fall back to identity comparison.
                return super.equals(o);
            }

            WrappedEdge wraped = (WrappedEdge) o;
            // Equal when the node IDs match in the same or the reversed direction; the edges
            // themselves are never compared.
            if (  wraped.edge.getSource().getID() 
                == this.edge.getSource().getID()
                && wraped.edge.getTarget().getID() 
                == this.edge.getTarget().getID()) {
                return true;
            } else if (wraped.edge.getSource().getID()
                == this.edge.getTarget().getID()
                && wraped.edge.getTarget().getID() 
                == this.edge.getSource().getID()) {
                return true;
            }
            return false;
        }
    }

    private class WrappedEdgesIterator implements Iterator {
        private Iterator edgeIterator;

        public WrappedEdgesIterator() {
            edgeIterator = set.iterator();
        }

        public boolean hasNext() {
            return edgeIterator.hasNext();
        }

        public Object next() {
            WrappedEdge wraped = (WrappedEdge) edgeIterator.next();
            // Unwrapped so callers of iterator() see plain Edge objects.
            return wraped.edge;
        }

        public void remove() {
            // Removal is rejected because removing through the backing iterator would bypass the
            // wrapping.
            throw new UnsupportedMethodException("operation not implemented");
        }
    }

}
