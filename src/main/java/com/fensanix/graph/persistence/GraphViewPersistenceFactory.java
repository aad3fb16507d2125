/*
 * Abstract factory for serializers and builders of visual edges, nodes and subgraphs, each bound
 * to an InternalIDPool. newInstance asks a Factory lookup for the concrete class name, offering
 * the default-view implementation as fallback, and creates it by reflection.
 */
package com.fensanix.graph.persistence;

import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.generic.util.Factory;
import com.fensanix.generic.util.FactoryConfigurationError;
import com.fensanix.graph.defaultview.InternalIDPool;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualNode;

/**
 * A Factory for GraphViewSerializers and GraphViewBuilders.
 */
public abstract class GraphViewPersistenceFactory {
	
	/**
	 * Resolves the implementation class name used by newInstance.
	 */
	private static Factory factoryLocator = new Factory();
	/**
	 * Returned by newInstance instead of a new object when its class matches the resolved name.
	 */
	private static GraphViewPersistenceFactory cachedInstance=null;
	
	public abstract Serializer newVisualEdgeSerializer(VisualEdge edge, InternalIDPool idPool);
	
	public abstract Builder newVisualEdgeBuilder(InternalIDPool idPool);
	
	public abstract Serializer newVisualNodeSerializer(VisualNode node, InternalIDPool idPool);

	public abstract Builder newVisualNodeBuilder(InternalIDPool idPool);

	public abstract Serializer newVisualSubgraphSerializer(VisualNode node, InternalIDPool idPool);

	public abstract Builder newVisualSubgraphBuilder(InternalIDPool idPool);

 	/**
 	 * Looks up this class's name as key; a null result throws FactoryConfigurationError. Failures
 	 * in loading or constructing the class are wrapped in the same error, and construction goes
 	 * through the no-argument constructor.
 	 */
 	public static GraphViewPersistenceFactory newInstance() {
        String className =
	        factoryLocator.findFactory(
		    "com.fensanix.graph.persistence.GraphViewPersistenceFactory",
		        "com.fensanix.graph.defaultview.GraphViewPersistenceFactoryImpl");
		if (className == null) throw new FactoryConfigurationError("no default implementation found");
		else { 
			if (cachedInstance != null && cachedInstance.getClass().getName().equals(className))
				return cachedInstance;
		    GraphViewPersistenceFactory instance = null;
		    try {
	            instance = (GraphViewPersistenceFactory)(Class.forName(className)).newInstance();
            } catch (ClassNotFoundException e) {
                throw new FactoryConfigurationError(e);
            } catch (IllegalAccessException e) {
                throw new FactoryConfigurationError(e);
            } catch (InstantiationException e) {
                throw new FactoryConfigurationError(e);
            }
		    return instance;
       }
	}
}
