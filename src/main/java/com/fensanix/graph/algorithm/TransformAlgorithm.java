package com.fensanix.graph.algorithm;

import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphException;

/**
 * <p>
 * An algorithm that transforms a graph into another graph.
 * </p>
 *   
 */
public interface TransformAlgorithm
{
 /**
  * Applies this algorithm to the given data.
  * 
  * @param graph processable graph.
  * @return the resulting transformed graph.
  */
   Graph apply(Graph graph) throws GraphException;
}
