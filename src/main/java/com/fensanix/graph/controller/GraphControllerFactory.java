/*
 * Abstract factory for graph controllers. newInstance asks Factory for an implementation class
 * name, passing GraphControllerFactoryImpl as the default, and loads that class reflectively.
 * Callers then use the returned factory to create either kind of controller for a model.
 */
package com.fensanix.graph.controller;

import com.fensanix.generic.util.Factory;
import com.fensanix.generic.util.FactoryConfigurationError;
import com.fensanix.graph.model.Graph;

public abstract class GraphControllerFactory 
{
  private static Factory factory = new Factory();
  private static GraphControllerFactory cachedInstance;

  public abstract GraphController newClientServerGraphController(Graph model);
  public abstract GraphController newModelBasedGraphController(Graph model);

  public static GraphControllerFactory newInstance()
  {
    String factoryClass = factory.findFactory("com.fensanix.graph.controller.GraphControllerFactory", "com.fensanix.graph.defaultcontroller.GraphControllerFactoryImpl");
       
    // A null name means no implementation could be resolved, so the call fails with
    // FactoryConfigurationError.
    if (factoryClass == null) 
    {
		  throw 
      new FactoryConfigurationError("no default implementation found");
    }
    else
    {
      // cachedInstance is reused only when it is non-null and its class name equals the resolved
      // one.
      if(cachedInstance != null && cachedInstance.getClass().getName().equals(factoryClass)) 
      {
        return cachedInstance;
      }
      else
      {
        GraphControllerFactory factory = null;
        try 
        { 
          // The class needs an accessible no-argument constructor; loading or construction
          // failures are wrapped in FactoryConfigurationError.
          Class clazz = Class.forName(factoryClass);
          factory = (GraphControllerFactory)clazz.newInstance();
        }
        catch (ClassNotFoundException x) 
        { 
          throw new FactoryConfigurationError(x);
        }
        catch (IllegalAccessException x) 
        {
          throw new FactoryConfigurationError(x);
        }
        catch (InstantiationException x) 
        {
          throw new FactoryConfigurationError(x);
        }
        return factory;
      }
    }
  }
}
