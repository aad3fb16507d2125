package com.fensanix.graph.algorithm;

/**
 * Callback interface for interrupting the path search.
 * 
 */
public interface SingleSourceAllPathFeedback
{
   /**
    * Checks for node termination return value.
    * 
    * @return boolean user termination: false, continuation: true.
    */
   boolean nextW();
   
   /**
    * Checks for path termination return value.
    * 
    * @return boolean user termination: false, continuation: true.
    */
   boolean nextK();
}
