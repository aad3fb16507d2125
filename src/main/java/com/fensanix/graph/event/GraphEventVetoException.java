package com.fensanix.graph.event;

/**
 * This class provides the exception that may be thrown if changes 
 * to the graph-relation are vetoed.
 */
public class GraphEventVetoException
  extends Exception
{
  /**
   * The event is kept as given, so getGraphEvent returns null if the exception was built with
   * null.
   */
  private final GraphEvent event; 
  
  public GraphEventVetoException(String msg,GraphEvent ev){
    super(msg);
    this.event=ev;
  }
  public GraphEvent getGraphEvent(){
    return event;
  }
}
