/*
 * Edge collection that answers to both the List and Set interfaces while keeping its elements in
 * one StableHashSet. Subclasses choose the stored form through wrap and add(Edge), and contains
 * and remove wrap the probe the same way, so membership follows the wrapper's equality rather than
 * the edge's own. Only size, emptiness, membership, removal, bulk add, clearing and iteration
 * work; the index-based and array methods throw.
 */
package com.fensanix.graph.model;

import com.fensanix.generic.util.StableHashSet;
import com.fensanix.generic.util.UnsupportedMethodException;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

abstract class AbstractEdgeList implements List, Set {

  /**
   * Subclasses add to and iterate over this set directly; its initial capacity comes from the
   * constructor, 8 by default.
   */
  StableHashSet set; 
  public AbstractEdgeList() {
    this(8);
  }
    
  public AbstractEdgeList(int size) {
    this.set = new StableHashSet(size);
  }
  
  /**
   * Subclasses decide what is stored in set. contains and remove look an edge up as wrap stores it.
   */
  public abstract boolean add(Edge edge);

  abstract Object wrap(Edge edge);
  
  public int size() {
    return set.size();
  }

  public boolean isEmpty() {
    return set.isEmpty();
  }

  /**
   * Anything that is not an Edge, null included, gives false without touching the set.
   */
  public boolean contains(Object o) {
    return o instanceof Edge && set.contains(wrap((Edge) o));
  }

  public abstract Iterator iterator();
    
  public boolean remove(Object o) {
    return o instanceof Edge && set.remove(wrap((Edge) o));
  }
  
  /**
   * Each element is cast to Edge, so a non-Edge element stops the loop with a ClassCastException
   * after earlier elements are already added; the result is true if at least one add reported a
   * change.
   */
  public boolean addAll(Collection c) {
    boolean result = false;
    for(Iterator it = c.iterator();it.hasNext();) {
      Edge newEdge = (Edge)it.next();
      if (add(newEdge)) {
        result = true;
      }
    }
    return result;
  }

  public void clear() {
    set.clear();
  }

  public Object[] toArray() {
    throw new UnsupportedMethodException("operation not implemented");
  }
  public Object[] toArray(Object[] p) {
    throw new UnsupportedMethodException("operation not implemented");
  }
  /**
   * Overload resolution picks this method only when the argument's static type is not Edge, so
   * add((Object) edge) throws while add(edge) reaches the subclass.
   */
  public boolean add(Object o) {
      throw new UnsupportedMethodException("operation not implemented");
  }
  public boolean containsAll(Collection p) {
      throw new UnsupportedMethodException("operation not implemented");
  }
  public boolean addAll(int index, Collection c) {
      throw new UnsupportedMethodException("operation not implemented");
  }
  public boolean removeAll(Collection p) {
      throw new UnsupportedMethodException("operation not implemented");
  }
  
  public boolean retainAll(Collection p) {
      throw new UnsupportedMethodException("operation not implemented");
  }
  
  public Object get(int i) {
      throw new UnsupportedMethodException("operation not implemented");
  }
  public Object set(int i, Object o) {
      throw new UnsupportedMethodException("operation not implemented");
  }
    public void add(int index, Object element) {
        throw new UnsupportedMethodException("operation not implemented");
    }
    public Object remove(int index) {
        throw new UnsupportedMethodException("operation not implemented");
    }
    public int indexOf(Object o) {
        throw new UnsupportedMethodException("operation not implemented");
    }
    public int lastIndexOf(Object o) {
        throw new UnsupportedMethodException("operation not implemented");
    }
    public ListIterator listIterator() {
        throw new UnsupportedMethodException("operation not implemented");
    }
    public ListIterator listIterator(int index) {
        throw new UnsupportedMethodException("operation not implemented");
    }
    public List subList(int fromIndex, int toIndex) {
        throw new UnsupportedMethodException("operation not implemented");
    }
    /** List and Set both give a default spliterator; this one serves both. */
    public java.util.Spliterator spliterator() {
        // Characteristics 0 claims neither ORDERED nor DISTINCT; the spliterator walks iterator()
        // and takes its size estimate from size().
        return java.util.Spliterators.spliterator(this, 0);
    }

}
