/*
 * Graph-package exception carrying only a message, built on DynamicException.
 */
package com.fensanix.graph.model;

import com.fensanix.generic.util.DynamicException;

public class GraphDynamicException extends DynamicException
{
  public GraphDynamicException(String msg)
  {
    super(msg);
  }
}
