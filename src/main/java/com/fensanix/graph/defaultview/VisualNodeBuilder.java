/*
 * Turns a parsed attribute tree into view objects: either a VisualNode with its VisualPorts and
 * composite, or, when a Type entry is present, a VisualSubgraph built through
 * VisualSubgraphBuilder. build picks the path. createVisualNode and createVisualSubgraph both read
 * the Id, layout and context entries, and createVisualPort builds each port from its interval
 * string and coordinates. Model objects are looked up by id in the InternalIDPool, so they must be
 * registered there before building, and each visual node and port built is put back into the same
 * pool under its id.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.persistence.CompositeBuilder;
import com.fensanix.composite.persistence.CompositeLabelBuilder;
import com.fensanix.composite.persistence.CompositeTableBuilder;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.persistence.ViewBuilderFilter;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualPortDenotation;
import com.fensanix.graph.view.VisualSubgraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

class VisualNodeBuilder implements Builder
{
    /**
     * Hook called around plain node builds and handed on to subgraph builds; it is null when the
     * one-argument constructor is used, and then no hooks run.
     */
    private ViewBuilderFilter filter;
    /**
     * Id registry shared with the rest of the build: it is read for model nodes, ports, subgraphs
     * and graphs, and written with each visual node and port created here.
     */
    private final InternalIDPool idPool;
    public VisualNodeBuilder(InternalIDPool idPool) {
        this(null, idPool);
    }
    public VisualNodeBuilder
        ( ViewBuilderFilter filter
        , InternalIDPool idPool) {
        this.idPool = idPool;
        this.filter = filter;
    }
    
    public Object build(AttributeList attributeList) throws BuildException
    {
        // Only presence matters: any non-null Type value, whatever its text, takes the subgraph
        // path.
        String type = (String)BuilderUtilities.getAttributeValueMayBeNull
            (attributeList, "Type", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        VisualNode visualNode = null;
        
        if (type == null)
        {
        	// The filter is called around plain nodes only; for subgraphs it is passed to
        	// VisualSubgraphBuilder instead.
        	if (filter != null)
        		filter.beforeVisualNodeBuild(attributeList);
        	visualNode = createVisualNode(attributeList);
        	if (filter != null)
        		filter.afterVisualNodeBuild(attributeList, visualNode);
        }
        else
        	visualNode = createVisualSubgraph(attributeList);
        
        return visualNode;
    }
    
    VisualNode createVisualNode(AttributeList attributeList) throws BuildException
    {
        // Ports are built and registered in the pool before the node itself, and each Port entry's
        // value is the attribute list for one port.
        AttributeList portsAL =
            (AttributeList)BuilderUtilities.getAttributeValue(attributeList, "Ports", attributeListClass == null ? (attributeListClass = classForName("com.fensanix.generic.attribute.AttributeList")) : attributeListClass);
        List visualPorts = new ArrayList();
        for (Iterator iter = portsAL.get("Port"); iter.hasNext(); )
        {
            Attribute portAtt = (Attribute)iter.next();
            AttributeList portAL = (AttributeList)portAtt.getValue();
            
            VisualPort visualPort = createVisualPort(portAL);
            visualPorts.add(visualPort);
        }
        
        String id = (String)BuilderUtilities.getAttributeValue
            (attributeList, "Id", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        // The model node must already be in the pool under this id.
        Node node = idPool.getNode(id);
        
        Composite composite = null;
        // Composite kinds are tried in the order Composite, CompositeLabel, CompositeTable. These
        // lookups pass false and are null-checked, so a missing entry falls through to the next
        // kind, while CompositeTable is built without a check.
        AttributeList compositeAL = (AttributeList) BuilderUtilities.getAttributeValue
                (attributeList, "Composite", attributeListClass == null ?
                (attributeListClass = classForName("com.fensanix.generic.attribute.AttributeList")) : attributeListClass, false);
        if (compositeAL != null)
        {
        	CompositeBuilder compositeBuilder = new CompositeBuilder();
        	composite = (Composite)compositeBuilder.build(compositeAL);
        }
        else
        {
        	compositeAL = (AttributeList) BuilderUtilities.getAttributeValue
	                (attributeList, "CompositeLabel", attributeListClass == null ?
	                (attributeListClass = classForName("com.fensanix.generic.attribute.AttributeList")) : attributeListClass, false);
        	if (compositeAL != null)
            {
	        	CompositeLabelBuilder compositeLabelBuilder = new CompositeLabelBuilder();
	        	composite = (Composite)compositeLabelBuilder.build(compositeAL);
            }
        	else
        	{
	        	compositeAL = (AttributeList) BuilderUtilities.getAttributeValue
		                (attributeList, "CompositeTable", attributeListClass == null ?
		                (attributeListClass = classForName("com.fensanix.generic.attribute.AttributeList")) : attributeListClass, false);
	        	CompositeTableBuilder compositeTableBuilder = new CompositeTableBuilder();
	        	composite = (Composite)compositeTableBuilder.build(compositeAL);
        	}
        }
        
        VisualNode vNode = GraphViewFactory.newInstance().newVisualNode(node, visualPorts, null, composite);
        // Layout attributes and both contexts are optional, and the node's own values are left
        // untouched when they are absent.
        AttributeSet layoutAtts = (AttributeSet) BuilderUtilities.getAttributeValueMayBeNull
                (attributeList, "LayoutAttributes", attributeSetClass == null ? (attributeSetClass = classForName("com.fensanix.generic.attribute.AttributeSet")) : attributeSetClass);
        if (layoutAtts != null)
            vNode.setLayoutAttributes(layoutAtts);
        
        String nodeContext = (String) BuilderUtilities.getAttributeValueMayBeNull
                (attributeList, "LayoutContext", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        if (nodeContext != null)
        	vNode.setNodeLayoutContext(nodeContext);
        String edgeContext = (String) BuilderUtilities.getAttributeValueMayBeNull
        		(attributeList, "EdgeLayoutContext", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        if (edgeContext != null)
        	vNode.setEdgeLayoutContext(edgeContext);
        
        // Unlike the entries above, the rule is set even when it is absent, so vNode may receive a
        // null rule.
        String rule = getRule(attributeList);
        vNode.setRule(rule);

  		// Registered last, after all settings, so a later pool lookup by this id returns the
  		// finished node.
  		idPool.addVisualNode(id, vNode);
        
        return vNode;
    }
    
    VisualNode createVisualSubgraph(AttributeList attributeList) throws BuildException
    {
        // One id keys both the model subgraph and its graph in the pool.
        String id = (String)BuilderUtilities.getAttributeValue
            (attributeList, "Id", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        Subgraph subgraph = idPool.getSubgraph(id);
        Graph graph = idPool.getGraph(id);
        
        AttributeList subgraphElementsAL =
            (AttributeList)BuilderUtilities.getAttributeValue(attributeList, "SubgraphElements", attributeListClass == null ? (attributeListClass = classForName("com.fensanix.generic.attribute.AttributeList")) : attributeListClass);
        VisualSubgraph visualSubgraph = (VisualSubgraph)new VisualSubgraphBuilder
            (filter, subgraph, graph, idPool).build(subgraphElementsAL);
        // The subgraph is registered under its id before its outer ports are remapped below.
        idPool.addVisualNode
            (id, visualSubgraph);
        
        // Also getting the graph wrappers' wrapped ports
		AttributeList graphWrappersPortsAL = 
		    (AttributeList) BuilderUtilities.getAttributeValueMayBeNull
		        (attributeList, "Ports", attributeListClass == null ? (attributeListClass = classForName("com.fensanix.generic.attribute.AttributeList")) : attributeListClass);
		if (graphWrappersPortsAL != null)
		{
			for (Iterator iter = graphWrappersPortsAL.get("Wrap"); iter.hasNext(); )
		    {
		        Attribute graphWrapsPortAtt = (Attribute)iter.next();
		        String value = (String) graphWrapsPortAtt.getValue();
		        		
		        // Each Wrap value is split at its first comma into wrapper id and port id; for
		        // example "w1,p7" gives wrapperId "w1" and portId "p7", and anything after that
		        // first comma, including further commas, becomes the port id.
		        int cpos = value.indexOf(',');
		        String wrapperId = value.substring(0, cpos);
		        String portId = value.substring(cpos+1, value.length());
		        
		        VisualPort vPort = idPool.getVisualPort(portId);
		        // Only ports already in the pool are remapped: the subgraph's visual port that
		        // wraps this port's id is stored in the pool under the wrapper id. Wrap entries
		        // whose port is not registered are skipped.
		        if (vPort != null) {
			        vPort = ((DefaultVisualSubgraph)visualSubgraph).getVisualPortByWrappedPortID(vPort.getID());
				    idPool.addVisualPort(wrapperId, vPort);
		        }
		    }
		}
        
        // Same optional layout and context handling as for plain nodes; subgraphs are given no
        // rule.
        AttributeSet layoutAtts = (AttributeSet) BuilderUtilities.getAttributeValueMayBeNull
                (attributeList, "LayoutAttributes", attributeSetClass == null ? (attributeSetClass = classForName("com.fensanix.generic.attribute.AttributeSet")) : attributeSetClass);
        if (layoutAtts != null)
        	visualSubgraph.setLayoutAttributes(layoutAtts);
        
        String nodeContext = (String) BuilderUtilities.getAttributeValueMayBeNull
                (attributeList, "LayoutContext", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        if (nodeContext != null)
        	visualSubgraph.setNodeLayoutContext(nodeContext);
        String edgeContext = (String) BuilderUtilities.getAttributeValueMayBeNull
        		(attributeList, "EdgeLayoutContext", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        if (edgeContext != null)
        	visualSubgraph.setEdgeLayoutContext(edgeContext);

        return visualSubgraph;
    }
    
    /**
     * Uses the may-be-null lookup, so the result is null when the Rule entry yields no value.
     */
    String getRule(AttributeList attributeList) throws BuildException
    {
        return (String)BuilderUtilities.getAttributeValueMayBeNull(attributeList, "Rule", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
    }
    
    VisualPort createVisualPort(AttributeList attributeList) throws BuildException
    {
        // The required BoundedInterval string is parsed into doubles for the port denotation; for
        // example "0.25, 0.75" gives {0.25, 0.75}.
        String boundedInterval = (String)BuilderUtilities.getAttributeValue
            (attributeList, "BoundedInterval", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        
        double[] dim = parseDoubleArray(boundedInterval);
        VisualPortDenotation denotation = GraphViewFactory.newInstance().newVisualPortDenotation(dim);
        
        String id = (String)BuilderUtilities.getAttributeValue
            (attributeList, "Id", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        
        // Both coordinates are required Integer entries and are unboxed to int.
        int horizontal = ((Integer)BuilderUtilities.getAttributeValue
                (attributeList, "CoordHorizontal", integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass)).intValue();
        int vertical = ((Integer)BuilderUtilities.getAttributeValue
                (attributeList, "CoordVertical", integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass)).intValue();
        
        // The model port must already be registered under the same id that the visual port is
        // stored under below.
        Port port = idPool.getPort(id);
        VisualPort vPort = GraphViewFactory.newInstance().newVisualPort(denotation, horizontal, vertical, port);

        AttributeSet geometryValues = (AttributeSet) BuilderUtilities.getAttributeValueMayBeNull
                (attributeList, "GeometryValues", attributeSetClass == null ? (attributeSetClass = classForName("com.fensanix.generic.attribute.AttributeSet")) : attributeSetClass);
        // Only GeometryName and GeometryHints are copied from the set; any other entries in it are
        // ignored.
        if (geometryValues != null)
        {
        	Attribute nameAtt = (Attribute)geometryValues.get("GeometryName");
        	if (nameAtt != null)
        		vPort.addGeometryValue("GeometryName", nameAtt.getValue());
        	Attribute hintsAtt = (Attribute)geometryValues.get("GeometryHints");
        	if (hintsAtt != null)
        		vPort.addGeometryValue("GeometryHints", hintsAtt.getValue());
        }
        
       idPool.addVisualPort(id, vPort);

        return vPort;
    }
    
    /**
     * Splits on commas with the delimiters returned as tokens, skips those, and trims and parses
     * the rest; tokens that fail to parse are dropped silently. For "1.5, 2 ,x,3" the tokens are
     * "1.5", ",", " 2 ", ",", "x", ",", "3", giving {1.5, 2.0, 3.0}; "1,,2" gives {1.0, 2.0} and
     * an empty string gives an empty array.
     */
    private double[] parseDoubleArray(String s)
    {
        StringTokenizer st = new StringTokenizer(s, ",", true);
        
        List list = new ArrayList();
        while (st.hasMoreTokens())
        {
            String element = st.nextToken();
            try
            {
                if (!element.equals(","))
                    list.add(new Double(Double.parseDouble(element.trim())));
            }
            catch (NumberFormatException e)
            {
            }
        }
        
        // The result length is the count of values that parsed, not the count of tokens.
        double[] returnValue = new double[list.size()];
        int i = 0;
        for (Iterator iter = list.iterator(); iter.hasNext(); )
            returnValue[i++] = ((Double)iter.next()).doubleValue();
        
        return returnValue;
    }
    
    /**
     * Lazily filled caches for the Class objects passed to BuilderUtilities. Each is set on first
     * use by the ternary at the call site and reused afterwards, and all instances share them.
     */
    static Class stringClass;
    static Class attributeListClass;
    static Class attributeSetClass;
    static Class integerClass;
    
    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError, which is unchecked, so the lookups
     * can sit inside expressions in methods that declare only BuildException.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
