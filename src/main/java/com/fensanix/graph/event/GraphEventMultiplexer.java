/*
 * Joins two listener references into one object that implements every graph, node, edge and visual
 * listener interface. It forwards each callback to the first half and then to the second. Repeated
 * combine calls build longer chains as binary trees whose halves may themselves be multiplexers.
 * separate walks that tree and builds a new tree without a given listener, never modifying an
 * existing multiplexer. The typed multiplex and unmultiplex pairs are casting wrappers around
 * combine and separate, so the result can be stored where a single listener of that type is
 * expected.
 */
package com.fensanix.graph.event;

import com.fensanix.generic.event.EventListenerTag;
import com.fensanix.generic.event.EventMultiplexer;

/**
 * This class provides a multiplexer that joins multiple traffics of graph-
 * related events.
 * 
 * You have to implement the not specialized multiplex an unmultiplex methods
 * for any kind of new listener-interfaces!
 */
public class GraphEventMultiplexer
  extends EventMultiplexer
  implements GraphListener, VetoableGraphListener,
             NodeListener, EdgeListener,
             VisualGraphListener, VetoableVisualGraphListener,
             VisualNodeListener, VisualEdgeListener
             
{
  /**
   * Stores the two halves through EventMultiplexer without checking them for null; combine is what
   * keeps null halves out.
   */
  public GraphEventMultiplexer(EventListenerTag a,EventListenerTag b){
    super(a,b);
  }
  
  /**Allways use this to create a GraphEventMultiplexer*/
  public static EventListenerTag combine(EventListenerTag a,EventListenerTag b){
    // A null side means there is no listener, so the other side is returned as it is and no
    // wrapper is built; combine(null, null) yields null.
    if (a==null){
      return b;
    }
    if (b==null){
      return a;
    }
    // Calls nest. For example, combine(combine(x, y), z) builds a tree whose first half is the x/y
    // multiplexer and whose second half is z, so events reach x, then y, then z.
    return new GraphEventMultiplexer(a,b);
  }
  
  /**Allways use this for running an unmultiplex operation*/
  public static EventListenerTag separate(EventListenerTag a,EventListenerTag b){
    // Removing a listener from itself, or from nothing, leaves nothing. This check is by
    // reference, as is every comparison in separate.
    if ((a==b)||(a==null)){
      return null;
    }
    // Only a multiplexer can contain other listeners, so it is the only kind that is searched.
    if (a instanceof GraphEventMultiplexer){
      GraphEventMultiplexer mux=(GraphEventMultiplexer)a;
      return mux.separate(b);
    }
    // A plain listener that is not b stays as it is, so removing an absent listener returns the
    // input unchanged.
    return a;
  }
  
  /**@return a new configuration, in which the given listener does not exist*/
  public EventListenerTag separate(EventListenerTag tag){
    // If the tag is a direct half, the other half is returned without being searched. So
    // separating x from combine(x, x) gives x, removing one of the two registrations.
    if (getFirst()==tag){
      return getSecond();
    }else if (getSecond()==tag){
      return getFirst();
    }else{
      // Neither half is the tag, so both are searched, and a tag found in both subtrees is removed
      // from each. Example: for M2 = combine(M1, z) with M1 = combine(x, y), M2.separate(y) calls
      // separate(M1, y), which returns x because y is M1's second half, and separate(z, y), which
      // returns z. The first half changed, so the result is combine(x, z), a new multiplexer.
      EventListenerTag mux_a=separate(getFirst(),tag);
      EventListenerTag mux_b=separate(getSecond(),tag);
      // Identity comparison detects whether either side changed. If the tag was not found, this
      // same instance is returned rather than a copy. combine also collapses a half that became
      // null.
      if ((mux_a!=getFirst())||(mux_b!=getSecond())){
        return combine(mux_a,mux_b);
      }else{
        return this;
      }
    }
  }
  
  
  /**
   * create a multicast listener,
   */
  public static GraphListener multiplex(GraphListener a,GraphListener b){
    // The cast holds because combine returns one of its GraphListener arguments or a
    // GraphEventMultiplexer, which implements GraphListener. The same reasoning covers every typed
    // multiplex below.
    return (GraphListener)combine(a,b);
  }

  /**
   * Returns null once the last listener is removed, which combine later treats as having no
   * listener.
   */
  public static GraphListener unmultiplex(GraphListener a,GraphListener b){
    return (GraphListener)separate(a,b);
  }
  
  /**
   * Each forwarding method casts both halves to the interface being served, so both must implement
   * it, or a ClassCastException is thrown. Nested multiplexers pass the call on, which gives a
   * depth-first order with the first half before the second.
   */
  public void nodePreAdd(GraphEvent ev){
    ((GraphListener)getFirst()).nodePreAdd(ev);
    ((GraphListener)getSecond()).nodePreAdd(ev);
  }
  
  public void nodePreRemove(GraphEvent ev){
    ((GraphListener)getFirst()).nodePreRemove(ev);
    ((GraphListener)getSecond()).nodePreRemove(ev);
  }
  
  public void nodeAdded(GraphEvent ev){
    ((GraphListener)getFirst()).nodeAdded(ev);
    ((GraphListener)getSecond()).nodeAdded(ev);
  }
  
  public void nodeRemoved(GraphEvent ev){
    ((GraphListener)getFirst()).nodeRemoved(ev);
    ((GraphListener)getSecond()).nodeRemoved(ev);
  }
  
  public void edgePreAdd(GraphEvent ev){
    ((GraphListener)getFirst()).edgePreAdd(ev);
    ((GraphListener)getSecond()).edgePreAdd(ev);
  }
  
  public void edgePreRemove(GraphEvent ev){
    ((GraphListener)getFirst()).edgePreRemove(ev);
    ((GraphListener)getSecond()).edgePreRemove(ev);
  }
  
  public void edgeAdded(GraphEvent ev){
    ((GraphListener)getFirst()).edgeAdded(ev);
    ((GraphListener)getSecond()).edgeAdded(ev);
  }
  
  public void edgeRemoved(GraphEvent ev){
    ((GraphListener)getFirst()).edgeRemoved(ev);
    ((GraphListener)getSecond()).edgeRemoved(ev);
  }
  
  public void edgeAttachRejected(GraphEvent ev){
    ((GraphListener)getFirst()).edgeAttachRejected(ev);
    ((GraphListener)getSecond()).edgeAttachRejected(ev);
  }
  
  public void edgePreSplit(GraphEvent ev){
    ((GraphListener)getFirst()).edgePreSplit(ev);
    ((GraphListener)getSecond()).edgePreSplit(ev);
  }
  
  public void edgeSplit(GraphEvent ev){
    ((GraphListener)getFirst()).edgeSplit(ev);
    ((GraphListener)getSecond()).edgeSplit(ev);
  }

  public static VetoableGraphListener multiplex(VetoableGraphListener a,VetoableGraphListener b){
    return (VetoableGraphListener)combine(a,b);
  }

  public static VetoableGraphListener unmultiplex(VetoableGraphListener a,VetoableGraphListener b){
    return (VetoableGraphListener)separate(a,b);
  }

  /**
   * A GraphEventVetoException from the first half propagates at once and the second half is not
   * called. In a nested tree, the first listener to veto stops every listener after it.
   */
  public void vetoableNodePreAdd(GraphEvent ev) throws GraphEventVetoException{
    ((VetoableGraphListener)getFirst()).vetoableNodePreAdd(ev);
    ((VetoableGraphListener)getSecond()).vetoableNodePreAdd(ev);
  }
  
  public void vetoableNodePreRemove(GraphEvent ev) throws GraphEventVetoException{
    ((VetoableGraphListener)getFirst()).vetoableNodePreRemove(ev);
    ((VetoableGraphListener)getSecond()).vetoableNodePreRemove(ev);
  }
  
  public void vetoableEdgePreAdd(GraphEvent ev) throws GraphEventVetoException{
    ((VetoableGraphListener)getFirst()).vetoableEdgePreAdd(ev);
    ((VetoableGraphListener)getSecond()).vetoableEdgePreAdd(ev);
  }
  
  public void vetoableEdgePreRemove(GraphEvent ev) throws GraphEventVetoException{
    ((VetoableGraphListener)getFirst()).vetoableEdgePreRemove(ev);
    ((VetoableGraphListener)getSecond()).vetoableEdgePreRemove(ev);
  }
  
  public void vetoableEdgePreSplit(GraphEvent ev) throws GraphEventVetoException{
    ((VetoableGraphListener)getFirst()).vetoableEdgePreSplit(ev);
    ((VetoableGraphListener)getSecond()).vetoableEdgePreSplit(ev);
  }
  
  public void vetoableNodePreDeleteEdgeCascade(GraphEvent ev) throws GraphEventVetoException {
    ((VetoableGraphListener)getFirst()).vetoableNodePreDeleteEdgeCascade(ev);
    ((VetoableGraphListener)getSecond()).vetoableNodePreDeleteEdgeCascade(ev);
  }

  public void nodePreDeleteEdgeCascade(GraphEvent ev){
    ((GraphListener)getFirst()).nodePreDeleteEdgeCascade(ev);
    ((GraphListener)getSecond()).nodePreDeleteEdgeCascade(ev);
  }

  public void nodeDeleteEdgeCascade(GraphEvent ev){
    ((GraphListener)getFirst()).nodeDeleteEdgeCascade(ev);
    ((GraphListener)getSecond()).nodeDeleteEdgeCascade(ev);
  }

  /**
   * One tree can serve NodeListener calls as well as GraphListener calls, as long as its leaves
   * implement both interfaces.
   */
  public static NodeListener multiplex(NodeListener a,NodeListener b){
    return (NodeListener)combine(a,b);
  }

  public static NodeListener unmultiplex(NodeListener a,NodeListener b){
    return (NodeListener)separate(a,b);
  }

  public void nodeAddedToGraph(NodeEvent ev){
    ((NodeListener)getFirst()).nodeAddedToGraph(ev);
    ((NodeListener)getSecond()).nodeAddedToGraph(ev);
  }
  
  public void nodeRemovedFromGraph(NodeEvent ev){
    ((NodeListener)getFirst()).nodeRemovedFromGraph(ev);
    ((NodeListener)getSecond()).nodeRemovedFromGraph(ev);
  }
  
  public void portAddedToNode(NodeEvent ev){
    ((NodeListener)getFirst()).portAddedToNode(ev);
    ((NodeListener)getSecond()).portAddedToNode(ev);
  }
  
  public void portRemovedFromNode(NodeEvent ev){
    ((NodeListener)getFirst()).portRemovedFromNode(ev);
    ((NodeListener)getSecond()).portRemovedFromNode(ev);
  }

  public static EdgeListener multiplex(EdgeListener a,EdgeListener b){
    return (EdgeListener)combine(a,b);
  }

  public static EdgeListener unmultiplex(EdgeListener a,EdgeListener b){
    return (EdgeListener)separate(a,b);
  }

  public void edgeAddedToGraph(EdgeEvent ev){
    ((EdgeListener)getFirst()).edgeAddedToGraph(ev);
    ((EdgeListener)getSecond()).edgeAddedToGraph(ev);
  }
  
  public void edgeRemovedFromGraph(EdgeEvent ev){
    ((EdgeListener)getFirst()).edgeRemovedFromGraph(ev);
    ((EdgeListener)getSecond()).edgeRemovedFromGraph(ev);
  }

  /**
   * The visual methods below are overloaded by event type. visualNodeAdded(VisualGraphEvent)
   * serves VisualGraphListener, and visualNodeAdded(VisualNodeEvent) serves VisualNodeListener.
   */
  public static VisualGraphListener multiplex(VisualGraphListener a,VisualGraphListener b){
    return (VisualGraphListener)combine(a,b);
  }

  public static VisualGraphListener unmultiplex(VisualGraphListener a,VisualGraphListener b){
    return (VisualGraphListener)separate(a,b);
  }

  public void visualNodeAdded(VisualGraphEvent ev){
    ((VisualGraphListener)getFirst()).visualNodeAdded(ev);
    ((VisualGraphListener)getSecond()).visualNodeAdded(ev);
  }
  
  public void visualNodeRemoved(VisualGraphEvent ev){
    ((VisualGraphListener)getFirst()).visualNodeRemoved(ev);
    ((VisualGraphListener)getSecond()).visualNodeRemoved(ev);
  }
  
  public void visualEdgeAdded(VisualGraphEvent ev){
    ((VisualGraphListener)getFirst()).visualEdgeAdded(ev);
    ((VisualGraphListener)getSecond()).visualEdgeAdded(ev);
  }
  
  public void visualEdgeRemoved(VisualGraphEvent ev){
    ((VisualGraphListener)getFirst()).visualEdgeRemoved(ev);
    ((VisualGraphListener)getSecond()).visualEdgeRemoved(ev);
  }
  
  public void isolatedVisualEdgeAdded(VisualGraphEvent ev){
    ((VisualGraphListener)getFirst()).isolatedVisualEdgeAdded(ev);
    ((VisualGraphListener)getSecond()).isolatedVisualEdgeAdded(ev);
  }
  
  public void isolatedVisualEdgeRemoved(VisualGraphEvent ev){
    ((VisualGraphListener)getFirst()).isolatedVisualEdgeRemoved(ev);
    ((VisualGraphListener)getSecond()).isolatedVisualEdgeRemoved(ev);
  }
  
  public void visualEdgeAttachedToSource(VisualGraphEvent ev){
    ((VisualGraphListener)getFirst()).visualEdgeAttachedToSource(ev);
    ((VisualGraphListener)getSecond()).visualEdgeAttachedToSource(ev);
  }
  
  public void visualEdgeAttachedToTarget(VisualGraphEvent ev){
    ((VisualGraphListener)getFirst()).visualEdgeAttachedToTarget(ev);
    ((VisualGraphListener)getSecond()).visualEdgeAttachedToTarget(ev);
  }
  
  public void visualEdgeAttachRejected(VisualGraphEvent ev){
    ((VisualGraphListener)getFirst()).visualEdgeAttachRejected(ev);
    ((VisualGraphListener)getSecond()).visualEdgeAttachRejected(ev);
  }
  
  public void visualEdgeDetachedFromSource(VisualGraphEvent ev){
    ((VisualGraphListener)getFirst()).visualEdgeDetachedFromSource(ev);
    ((VisualGraphListener)getSecond()).visualEdgeDetachedFromSource(ev);
  }
  
  public void visualEdgeDetachedFromTarget(VisualGraphEvent ev){
    ((VisualGraphListener)getFirst()).visualEdgeDetachedFromTarget(ev);
    ((VisualGraphListener)getSecond()).visualEdgeDetachedFromTarget(ev);
  }

  public void layout(VisualGraphEvent ev){
    ((VisualGraphListener)getFirst()).layout(ev);
    ((VisualGraphListener)getSecond()).layout(ev);    
  }
  
  public void visualEdgeSplit(VisualGraphEvent ev){
    ((VisualGraphListener)getFirst()).visualEdgeSplit(ev);
    ((VisualGraphListener)getSecond()).visualEdgeSplit(ev);
  }
  
  public void visualNodeDeleteEdgeCascade(VisualGraphEvent ev){
    ((VisualGraphListener)getFirst()).visualNodeDeleteEdgeCascade(ev);
    ((VisualGraphListener)getSecond()).visualNodeDeleteEdgeCascade(ev);
  }

  public static VetoableVisualGraphListener multiplex
  (VetoableVisualGraphListener a,VetoableVisualGraphListener b){
    return (VetoableVisualGraphListener)combine(a,b);
  }

  public static VetoableVisualGraphListener unmultiplex
  (VetoableVisualGraphListener a,VetoableVisualGraphListener b){
    return (VetoableVisualGraphListener)separate(a,b);
  }

  /**
   * A VisualGraphEventVetoException from the first half skips the second half, as in the
   * non-visual vetoable methods.
   */
  public void vetoableVisualNodePreAdd(VisualGraphEvent ev) throws VisualGraphEventVetoException{
    ((VetoableVisualGraphListener)getFirst()).vetoableVisualNodePreAdd(ev);
    ((VetoableVisualGraphListener)getSecond()).vetoableVisualNodePreAdd(ev);
  }
  
  public void vetoableVisualNodePreRemove(VisualGraphEvent ev) throws VisualGraphEventVetoException{
    ((VetoableVisualGraphListener)getFirst()).vetoableVisualNodePreRemove(ev);
    ((VetoableVisualGraphListener)getSecond()).vetoableVisualNodePreRemove(ev);
  }
  
  public void vetoableVisualEdgePreAdd(VisualGraphEvent ev) throws VisualGraphEventVetoException{
    ((VetoableVisualGraphListener)getFirst()).vetoableVisualEdgePreAdd(ev);
    ((VetoableVisualGraphListener)getSecond()).vetoableVisualEdgePreAdd(ev);
  }
  
  public void vetoableVisualEdgePreRemove(VisualGraphEvent ev) throws VisualGraphEventVetoException{
    ((VetoableVisualGraphListener)getFirst()).vetoableVisualEdgePreRemove(ev);
    ((VetoableVisualGraphListener)getSecond()).vetoableVisualEdgePreRemove(ev);
  }
  
  public void vetoableIsolatedVisualEdgePreAdd(VisualGraphEvent ev) throws VisualGraphEventVetoException{
    ((VetoableVisualGraphListener)getFirst()).vetoableIsolatedVisualEdgePreAdd(ev);
    ((VetoableVisualGraphListener)getSecond()).vetoableIsolatedVisualEdgePreAdd(ev);
  }
  
  public void vetoableIsolatedVisualEdgePreRemove(VisualGraphEvent ev) throws VisualGraphEventVetoException{
    ((VetoableVisualGraphListener)getFirst()).vetoableIsolatedVisualEdgePreRemove(ev);
    ((VetoableVisualGraphListener)getSecond()).vetoableIsolatedVisualEdgePreRemove(ev);
  }

  public static VisualNodeListener multiplex(VisualNodeListener a,VisualNodeListener b){
    return (VisualNodeListener)combine(a,b);
  }

  public static VisualNodeListener unmultiplex(VisualNodeListener a,VisualNodeListener b){
    return (VisualNodeListener)separate(a,b);
  }

  /**
   * Java chooses between this overload and the VisualGraphEvent one by the compile-time type of
   * the argument.
   */
  public void visualNodeAdded(VisualNodeEvent ev){
    ((VisualNodeListener)getFirst()).visualNodeAdded(ev);
    ((VisualNodeListener)getSecond()).visualNodeAdded(ev);
  }
  
  public void visualNodeRemoved(VisualNodeEvent ev){
    ((VisualNodeListener)getFirst()).visualNodeRemoved(ev);
    ((VisualNodeListener)getSecond()).visualNodeRemoved(ev);
  }
  
  public void visualPortAdded(VisualNodeEvent ev){
    ((VisualNodeListener)getFirst()).visualPortAdded(ev);
    ((VisualNodeListener)getSecond()).visualPortAdded(ev);
  }
  
  public void visualPortRemoved(VisualNodeEvent ev){
    ((VisualNodeListener)getFirst()).visualPortRemoved(ev);
    ((VisualNodeListener)getSecond()).visualPortRemoved(ev);
  }

  public static VisualEdgeListener multiplex(VisualEdgeListener a,VisualEdgeListener b){
    return (VisualEdgeListener)combine(a,b);
  }

  public static VisualEdgeListener unmultiplex(VisualEdgeListener a,VisualEdgeListener b){
    return (VisualEdgeListener)separate(a,b);
  }

  /**
   * Casts to VisualEdgeListener, so the halves must implement that interface even if they also
   * implement VisualGraphListener, whose visualEdgeAdded takes a VisualGraphEvent instead.
   */
  public void visualEdgeAdded(VisualEdgeEvent ev){
    ((VisualEdgeListener)getFirst()).visualEdgeAdded(ev);
    ((VisualEdgeListener)getSecond()).visualEdgeAdded(ev);
  }
  
  public void visualEdgeRemoved(VisualEdgeEvent ev){
    ((VisualEdgeListener)getFirst()).visualEdgeRemoved(ev);
    ((VisualEdgeListener)getSecond()).visualEdgeRemoved(ev);
  }
  
  public void isolatedVisualEdgeAdded(VisualEdgeEvent ev){
    ((VisualEdgeListener)getFirst()).isolatedVisualEdgeAdded(ev);
    ((VisualEdgeListener)getSecond()).isolatedVisualEdgeAdded(ev);
  }
  
  public void isolatedVisualEdgeRemoved(VisualEdgeEvent ev){
    ((VisualEdgeListener)getFirst()).isolatedVisualEdgeRemoved(ev);
    ((VisualEdgeListener)getSecond()).isolatedVisualEdgeRemoved(ev);
  }

          
  
}
