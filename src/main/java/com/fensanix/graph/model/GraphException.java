/*
 * Graph-package exception carrying only a message, built on StaticException.
 */
package com.fensanix.graph.model;

import com.fensanix.generic.util.StaticException;

public class GraphException extends StaticException
{
  public GraphException(String msg)
  {
    super(msg);
  }
}
