package com.fensanix.graph.persistence;

import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.generic.util.Factory;
import com.fensanix.generic.util.FactoryConfigurationError;
import com.fensanix.graph.defaultview.InternalIDPool;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Subgraph;

/**
 * GraphModelPersistenceFactory.java type defines a concrete factory that 
 * is used to create serilizers and builders for graph model objects.
 *
 */
public abstract class GraphModelPersistenceFactory {


    // //////////////////////////////////////////////////////////////////////////
    //
    //                               Constants
    //
    // //////////////////////////////////////////////////////////////////////////

    /** Fully qualified name of this class */    
    private static final String FACTORY_NAME
        = "com.fensanix.graph.persistence.GraphModelPersistenceFactory";

    /** Default implementation for the GraphModelPersistenceFactory */    
    private static final String FACTORY_DEFAULT_IMPL
        = "com.fensanix.graph.defaultmodel.GraphModelPersistenceFactoryImpl";
    

    // //////////////////////////////////////////////////////////////////////////
    //
    //                         Static Member Variables
    //
    // //////////////////////////////////////////////////////////////////////////

    /** Static Factory instance.*/    
    private static Factory implementationFactory = new Factory();

    /** Instance of default factory. */    
    private static GraphModelPersistenceFactory cachedInstance;

 

    // //////////////////////////////////////////////////////////////////////////
    //
    //                            Abstract Methods
    //
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Returns a new instance of an Edge serializer
     * @param e The edge to be serialized
     * @param idPool the IDPool responsible for generating unique IDs
     * 
     * @return A new instance of an Edge serializer
     */
    public abstract Serializer newEdgeSerializer(Edge e, InternalIDPool idPool);
        
    
    /**
     * Returns a new instance of an Edge builder.
     * 
     * @param idPool the IDPool responsible for generating unique IDs
     *
     * @return A new instance of an Edge Builder
     */
    public abstract Builder newEdgeBuilder(InternalIDPool idPool);


    /**
     * Returns a new instance of a Node serilizer.
     * 
     * @param n The node to be serialized
     * @param idPool the IDPool responsible for generating unique IDs
     *
     * @return A new instance of a Node Serilizer
     */
    public abstract Serializer newNodeSerializer(Node n, InternalIDPool idPool);


    /**
     * Returns a new instance of a Node builder.
     * 
     * @param idPool the IDPool responsible for generating unique IDs
     *
     * @return A new instance of a Node Builder
     */
    public abstract Builder newNodeBuilder(InternalIDPool idPool);


    /**
     * Returns a new instance of a Subgraph serializer.
     * 
     * @param sg The subgraph to be serialized
     * @param idPool the IDPool responsible for generating unique IDs
     *
     * @return A new instance of a Subgraph Serializer
     */
    public abstract Serializer newSubgraphSerializer(Subgraph sg,
        InternalIDPool idPool);


    /**
     * Returns a new instance of a Subgraph builder.
     * 
     * @param idPool the IDPool responsible for generating unique IDs
     *
     * @return A new instance of a Subgraph Builder
     */        
    public abstract Builder newSubgraphBuilder(InternalIDPool idPool);
    
    
    // //////////////////////////////////////////////////////////////////////////
    //
    //                             Static Methods
    //
    // //////////////////////////////////////////////////////////////////////////


    /**
     * Returns a new instance of the GraphModelPersistenceFactory
     *
     * @return new instance of the GraphModelPersistenceFactory
     * @throws FactoryConfigurationError If something went wrong
     */
    public static GraphModelPersistenceFactory newInstance() {
        // The name comes from the factory lookup keyed by this class's name, with the default
        // implementation as fallback.
        String implementationName = implementationFactory.findFactory(
                FACTORY_NAME, FACTORY_DEFAULT_IMPL);
        // A null name means no implementation could be resolved; this fails at once rather than
        // returning a null factory.
        if (implementationName == null) {
            throw new FactoryConfigurationError("no default implementation found");
        } else {
            // check if the default instance is cached
            if (cachedInstance != null
                    && cachedInstance.getClass().getName().equals(implementationName)) {
                return cachedInstance;
            }
            // instantiate factory
            try {
                Class c = Class.forName(implementationName);
                // Reflection needs a public no-argument constructor. A class that is not a
                // GraphModelPersistenceFactory fails with a ClassCastException here, which is not
                // wrapped.
                return (GraphModelPersistenceFactory) c.newInstance();
            // if something went wrong
            } catch (ClassNotFoundException cnfe) {
                // Each reflective failure is wrapped in FactoryConfigurationError, so callers need
                // no checked exception handling.
                throw new FactoryConfigurationError(cnfe);
            } catch (IllegalAccessException iae) {
                throw new FactoryConfigurationError(iae);
            } catch (InstantiationException ie) {
                throw new FactoryConfigurationError(ie);
    
            }
        }
    }

}
