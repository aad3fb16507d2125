/*
 * Default factory named as the fallback in newInstance. Each call builds a new controller of the
 * requested kind for the given model, with no checks here.
 */
package com.fensanix.graph.defaultcontroller;

import com.fensanix.graph.controller.GraphController;
import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.model.Graph;

public class GraphControllerFactoryImpl extends GraphControllerFactory 
{
  public GraphControllerFactoryImpl()
  {
  }
  
	public GraphController newClientServerGraphController(Graph model) 
	{
		return new ClientServerGraphController(model);
	}
  
  public GraphController newModelBasedGraphController(Graph model)
  {
    return new ModelBasedGraphController(model);
  }
}
