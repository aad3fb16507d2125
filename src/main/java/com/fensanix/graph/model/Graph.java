package com.fensanix.graph.model;

import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.graph.event.GraphEventMediatorListener;
import com.fensanix.graph.event.GraphListener;
import com.fensanix.graph.event.VetoableGraphEventMediatorListener;
import com.fensanix.graph.event.VetoableGraphListener;

public interface Graph extends GraphObjectContainer, AttributableOnSet
{

  /**
   * Each mask is a distinct power of two, so masks can be OR-ed together and tested with &. For
   * example, NODE_ADDED | EDGE_ADDED = 0x5.
   */
  static public final int EVENT_MASK_NODE_ADDED           = 0x00000001;
  static public final int EVENT_MASK_NODE_REMOVED         = 0x00000002;
  static public final int EVENT_MASK_EDGE_ADDED           = 0x00000004;
  static public final int EVENT_MASK_EDGE_REMOVED         = 0x00000008;
  static public final int EVENT_MASK_EDGE_ATTACH_REJECTED = 0x00000010;
  static public final int EVENT_MASK_EDGE_SPLIT           = 0x00000020;
  static public final int EVENT_MASK_NODE_PRE_ADD         = 0x00000040;
  static public final int EVENT_MASK_NODE_PRE_REMOVE      = 0x00000080;
  static public final int EVENT_MASK_EDGE_PRE_ADD         = 0x00000100;
  static public final int EVENT_MASK_EDGE_PRE_REMOVE      = 0x00000200;
  static public final int EVENT_MASK_EDGE_PRE_SPLIT       = 0x00000400;
  /**
   * These two masks are written with one hex digit fewer, but the sequence continues without a
   * gap: 0x800, then 0x1000.
   */
  static public final int EVENT_MASK_PRE_CASCADE_NODE_DELETE = 0x0000800;
  static public final int EVENT_MASK_CASCADE_NODE_DELETE     = 0x0001000;
	
  /**
   * Add a custom attribute to the graph.
   * 
   * @param attr
   *          the attribute to add
   */
  public abstract void addCustomAttribute(Attribute attr);

  /**
   * Removes the custom attribute with the given name.
   * 
   * @param name
   *          the name of the attribute to remove
   */
  public abstract void removeCustomAttribute(String name);

  /**
   * Returns the custom attributes set for this graph.
   * 
   * @return the custom attributes
   */
  public abstract AttributeSet getCustomAttributes();

  /**
   * Sets the custom attributes for this graph.
   * 
   * @param set
   *          the custom attributes
   */
  public abstract void setCustomAttributes(AttributeSet set);

  public void enableVerify();

  public void disableVerify();

  /**
   * enables the veto stack. Graph events will be checked for possible vetos
   * with veto listeners and if an event is vetoed, it is written to a veto
   * stack.
   * 
   * @param vetosAllowed
   *            if this parameter is set to false, than all future events are
   *            not sent to veto listeners.
   */
  public void enableVetosWithStack(boolean vetosAllowed);

  public void enableVetosFromStack();

  /**
   * visits all containing subgraphs
   * @param visitor
   */
  public void visitSubgraphs(GraphVisitor visitor);
  
  public void addGraphListener(GraphListener listener);

  public void removeGraphListener(GraphListener listener);

  public void addVetoableGraphListener(VetoableGraphListener listener);

  public void removeVetoableGraphListener(VetoableGraphListener listener);
  
  public void addEventMediatorListener(GraphEventMediatorListener listener);

  public void removeEventMediatorListener(GraphEventMediatorListener listener);
  
  public void addEventMediatorListenerInternal(GraphEventMediatorListener listener);

  public void removeEventMediatorListenerInternal(GraphEventMediatorListener listener);

  public void addVetoableEventMediatorListener(VetoableGraphEventMediatorListener listener);

  public void removeVetoableEventMediatorListener(VetoableGraphEventMediatorListener listener);
  
  /**
   * Returns the subgraph of this graph.
   * 
   * @return the subgraph of this graph
   */
  public Subgraph getSubgraph();
  
  public int getVersionID();
    
  public Graph deepCopy();
    
  /**
   * Both partial copies declare the checked GraphException, unlike deepCopy.
   */
  public Graph deepCopyWithoutNodesAndEdges() throws GraphException;

  public Graph deepCopyWithoutEdges() throws GraphException;
}
