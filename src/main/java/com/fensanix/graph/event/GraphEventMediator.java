/*
 * Fans each graph, node and edge callback it receives out to a list of GraphEventMediatorListener
 * objects, so one registration at an event source reaches any number of sub-listeners.
 * Registration and removal edit one shared list. Every callback method takes a snapshot of that
 * list and calls the same-named method on each entry in registration order, passing the event
 * through unchanged. Because delivery works on a snapshot, a listener may register or unregister
 * others while an event is being delivered, and the change applies from the next event on.
 */
package com.fensanix.graph.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides a mediator that serves GraphEvents to all registered
 * listeners. This can be useful, when composite listeners are required that
 * are heavily based on GraphEvent-traffic.
 * This mediator also implements all listener-interfaces and thus provides
 * an unremovable dispatcher class. This means this mediator can serve,
 * if passed to some event-source, as a proxy to all registered
 * sub-listeners.
 */
public class GraphEventMediator
  implements GraphListener, NodeListener, EdgeListener
{
  /**
   * Holds listeners in registration order. The raw List accepts any object, but every dispatch
   * method casts each entry to GraphEventMediatorListener, so anything else put here through
   * getListeners() fails with a ClassCastException at the next event.
   */
  private List listeners=new ArrayList();
  
  /**
   * ArrayList.add does not check for duplicates, so a listener added twice is called twice for
   * each event.
   */
  public void addMediatorListener(GraphEventMediatorListener listener){
    listeners.add(listener);
  }
  
  /**
   * ArrayList.remove drops only the first equal entry, so a listener added twice must be removed
   * twice. Removing one that was never added changes nothing.
   */
  public void removeMediatorListener(GraphEventMediatorListener listener){
    listeners.remove(listener);
  }
  
  /**
   * Returns the live list, not a copy, so a caller that changes it changes who receives the
   * following events.
   */
  public List getListeners(){
    return listeners;
  }
  
  public void nodePreAdd(GraphEvent ev){
    // The snapshot keeps the loop from throwing ConcurrentModificationException if a listener adds
    // or removes mediator listeners during its callback; such changes are not seen by the event in
    // progress. Every dispatch method below repeats this pattern.
    List l=new ArrayList(listeners);
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      // An exception thrown by a listener ends the loop, so later listeners miss this event.
      listener.nodePreAdd(ev);
    }
  }
  
  public void nodeAdded(GraphEvent ev){
    List l=new ArrayList(listeners);
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.nodeAdded(ev);
    }
  }
  
  public void nodePreRemove(GraphEvent ev){
    List l=new ArrayList(listeners);
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.nodePreRemove(ev);
    }
  }

  public void nodeRemoved(GraphEvent ev){
    List l=new ArrayList(listeners);
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.nodeRemoved(ev);
    }
  }

  public void edgePreAdd(GraphEvent ev){
    List l=new ArrayList(listeners);
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.edgePreAdd(ev);
    }
  }

  public void edgeAdded(GraphEvent ev){
    List l=new ArrayList(listeners);
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.edgeAdded(ev);
    }
  }

  public void edgePreRemove(GraphEvent ev){
    List l=new ArrayList(listeners);
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.edgePreRemove(ev);
    }
  }

  public void edgeRemoved(GraphEvent ev){
    List l=new ArrayList(listeners);
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.edgeRemoved(ev);
    }
  }

  public void edgeAttachRejected(GraphEvent ev){
    List l=new ArrayList(listeners);
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.edgeAttachRejected(ev);
    }
  }
  
  /**
   * Pre and post split notices are delivered separately, each from its own snapshot, so a listener
   * removed during edgePreSplit does not receive the matching edgeSplit.
   */
  public void edgePreSplit(GraphEvent ev){
    List l=new ArrayList(listeners); 
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.edgePreSplit(ev);
    }
  }

  public void edgeSplit(GraphEvent ev){
    List l=new ArrayList(listeners); 
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.edgeSplit(ev);
    }
  }
  
  public void nodePreDeleteEdgeCascade(GraphEvent ev){
    List l=new ArrayList(listeners);
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.nodePreDeleteEdgeCascade(ev);
    }
  }

  public void nodeDeleteEdgeCascade(GraphEvent ev){
    List l=new ArrayList(listeners);
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.nodeDeleteEdgeCascade(ev);
    }
  }
  
  /**
   * From here on the NodeListener and EdgeListener callbacks use the same copy-then-forward loop
   * with NodeEvent and EdgeEvent arguments.
   */
  public void nodeAddedToGraph(NodeEvent ev){
    List l=new ArrayList(listeners);
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.nodeAddedToGraph(ev);
    }
  }

  public void nodeRemovedFromGraph(NodeEvent ev){
    List l=new ArrayList(listeners);
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.nodeRemovedFromGraph(ev);
    }
  }
  
  public void portAddedToNode(NodeEvent ev){
    List l=new ArrayList(listeners);
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.portAddedToNode(ev);
    }
  }
  
  public void portRemovedFromNode(NodeEvent ev){
    List l=new ArrayList(listeners);
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.portRemovedFromNode(ev);
    }  
  }
  
  public void edgeAddedToGraph(EdgeEvent ev){
    List l=new ArrayList(listeners);
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.edgeAddedToGraph(ev);
    }
  }

  public void edgeRemovedFromGraph(EdgeEvent ev){
    List l=new ArrayList(listeners);
    for ( Iterator iter=l.iterator(); iter.hasNext(); ) {
      GraphEventMediatorListener listener=(GraphEventMediatorListener) iter.next();
      listener.edgeRemovedFromGraph(ev);
    }
  }

}
