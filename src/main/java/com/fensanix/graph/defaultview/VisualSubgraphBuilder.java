/*
 * Builds a VisualSubgraph from a parsed attribute list. The list yields a composite group and,
 * through VisualGraphBuilder, the visual graph of the subgraph's content; the view factory
 * combines both with the model subgraph. Rule, layout contexts and the required BoundingBox are
 * then read from the same list and applied. When a ViewBuilderFilter is present, it is called
 * before and after building with the Nodes, Edges and IsolatedEdges entries removed from the list.
 * Those entries are appended again afterwards, so later steps still see them.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.persistence.CompositeConstants;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.persistence.ViewBuilderFilter;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualSubgraph;

import java.util.Iterator;

class VisualSubgraphBuilder implements Builder {
  
  public VisualSubgraphBuilder(Subgraph subgraph, Graph graph, InternalIDPool idPool) {
    this(null, subgraph, graph, idPool);
  }  
  
  public VisualSubgraphBuilder(ViewBuilderFilter builderFilter, Subgraph subgraph, Graph graph, 
                               InternalIDPool idPool) {
    this.filter = builderFilter;
    this.subgraph = subgraph;
    this.graph = graph;
    this.idPool = idPool;
  }   
  
  public Object build(AttributeList list) throws BuildException {
    
    // The filter sees the list without the three child collections; any exception while putting
    // them back is reported as a BuildException about the document structure.
    if(filter != null) {
      
      Iterator  nodes = list.remove("Nodes"),
                edges = list.remove("Edges"),
                isolatedEdges = list.remove("IsolatedEdges");
      filter.beforeVisualSubgraphBuild(list);
    
      try { 
        while(nodes.hasNext())
          list.add((Attribute) nodes.next());
        while(edges.hasNext())
          list.add((Attribute) edges.next());
        while(isolatedEdges.hasNext())
          list.add((Attribute) isolatedEdges.next());
      }
      catch(Exception e) {
        throw new BuildException("can't build VisualSubgraph. reason: invalid document structure");
      }      
    }

    
    // The composite group comes from the builder and sublist that CompositeConstants picks out of
    // this list.
    CompositeConstants.ListBuilderElement lbe = CompositeConstants.getCompositeGroupListAndTag(list);
    CompositeGroup group = (CompositeGroup) lbe.getBuilder().build(lbe.getList());
    
    // The same list, with its children restored, goes to a VisualGraphBuilder that shares this
    // builder's filter, graph and ID pool.
    VisualGraph vg = (VisualGraph) (new VisualGraphBuilder(filter, graph, false, idPool).build(list));
    
    VisualSubgraph ret = GraphViewFactory.newInstance().newVisualSubgraph(subgraph, vg, group);
    
    // The serializer writes Rule only when set, so it may be absent. For the layout contexts a
    // null leaves the node's existing context. The attribute "LayoutContext" sets the node
    // layout context.
    ret.setRule((String) BuilderUtilities.getAttributeValueMayBeNull(list, 
              "Rule", stringClass == null ?
              (stringClass = loadClass("java.lang.String")) : stringClass));

    
    String t = (String)BuilderUtilities.getAttributeValueMayBeNull(list,
            "LayoutContext", stringClass == null ?
            (stringClass = loadClass("java.lang.String")) :  stringClass);

    if (t !=  null)
      ret.setNodeLayoutContext(t);

    t = (String) BuilderUtilities.getAttributeValueMayBeNull(list, 
            "EdgeLayoutContext", stringClass == null ?
            (stringClass = loadClass("java.lang.String")) : stringClass);
    

    if (t != null)
      ret.setEdgeLayoutContext(t);
    
    // Unlike Rule and the contexts, BoundingBox is read with getAttributeValue rather than the
    // MayBeNull variant.
    t = (String)BuilderUtilities.getAttributeValue(list,
            "BoundingBox", stringClass == null ?
            (stringClass = loadClass("java.lang.String")) : stringClass);

    // layout receives the parsed components in index order 0, 2, 1, 3; fewer than four components
    // make the array access throw.
    int[] coords = CompositeConstants.getComponents(t);
    ret.layout(coords[0], coords[2], coords[1], coords[3]);

    // The second filter call runs on the finished subgraph, with the same removal and re-adding of
    // child entries as before building.
    if(filter != null) {

      Iterator  nodes = list.remove("Nodes"),
                edges = list.remove("Edges"),
                isolatedEdges = list.remove("IsolatedEdges");
      
      filter.afterVisualSubgraphBuild(list, ret);
      
      try { 
        while(nodes.hasNext())
          list.add((Attribute) nodes.next());
        while(edges.hasNext())
          list.add((Attribute) edges.next());
        while(isolatedEdges.hasNext())
          list.add((Attribute) isolatedEdges.next());
      }
      catch(Exception e) {
        throw new BuildException("can't build VisualSubgraph. reason: invalid document structure");
      }
          
    }
    
    return ret;
  }

  /**
   * Model subgraph that the factory pairs with the built visual graph and composite group.
   */
  Subgraph subgraph;

  
  private Graph graph;
  private ViewBuilderFilter filter;
  private final InternalIDPool idPool;
  
  /**
   * Turns a ClassNotFoundException into a NoClassDefFoundError, an unchecked error, so callers
   * need no throws clause.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  /**
   * Filled by the first attribute lookup in build and reused after that.
   */
  static Class  stringClass;  
  
}
