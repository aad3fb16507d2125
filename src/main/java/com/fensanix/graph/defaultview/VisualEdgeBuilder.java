/*
 * Builds one visual edge from an attribute list and wires it into a visual graph and into the
 * shared InternalIDPool. build drives every step in order: it notifies the optional filter, looks
 * up the model edge and the end nodes and ports in the pool, builds the composite line through
 * CompositeLineBuilder, and creates the edge with GraphViewFactory. It then adds the edge to the
 * graph, connects a first port wherever no port was given, and applies the rule and layout
 * attributes, turning coordinate strings into EdgeCoordinateInfo. Ports that were connected
 * automatically are then moved to the ones nearest the requested end points. Finally it restores
 * the requested geometry, registers the edge in the pool by its id and notifies the filter again.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.persistence.CompositeLineBuilder;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.graph.layout.EdgeCoordinateInfo;
import com.fensanix.graph.layout.GraphLayoutService;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.persistence.ViewBuilderFilter;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualPortAssignmentPredicate;
import com.fensanix.graphics.Coordinate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * <code>VisualEdgeBuilder</code> builds a visual edge from a
 * AttributeList object. This object must provide a CompositeLine
 * attribute and may provide Id, Source, SourcePort, Target,
 * TargetPort, Rule and LayoutAttributes attributes.
 */
class VisualEdgeBuilder implements Builder {
  
  /**
   * Builds non-isolated edges without a filter.
   */
  public VisualEdgeBuilder(VisualGraph graph, InternalIDPool internalIDPool) {
    this(null, graph, internalIDPool);
  }
  
  public VisualEdgeBuilder(ViewBuilderFilter filter, VisualGraph graph, InternalIDPool internalIDPool) {
    this(filter, graph, false,internalIDPool);
  }
  
  /**
   * Builds edges without a filter; isolated selects addIsolatedVisualEdge instead of the internal
   * add in build.
   */
  public VisualEdgeBuilder(VisualGraph graph, boolean isolated, InternalIDPool internalIDPool) {
    this(null, graph, isolated,internalIDPool);
  }
  
  /**
   * Every other constructor delegates here. filter and graph may be null, since build checks both
   * before use; the pool is used without a check.
   */
  public VisualEdgeBuilder(ViewBuilderFilter filter, VisualGraph graph, boolean isolated, InternalIDPool internalIDPool) {
    super();
    
    this.filter = filter;
    visualGraph = graph;
    this.isolated = isolated;
    pool = internalIDPool;
  }
  
  /**
   * The order of steps matters: ports must be connected before layout attributes and port
   * reassignment, and the requested geometry is written back only after reassignment.
   */
  public Object build(AttributeList args) throws BuildException {
    // Notify the filter before building.
    if (filter != null)
      if (isolated)
        filter.beforeIsolatedVisualEdgeBuild(args);
      else
        filter.beforeVisualEdgeBuild(args);
    
    // Get the id of the underlying edge.
    String edgeId = null;
    Edge edge = null;
    // Id is optional. Without it the model edge stays null, the factory receives null, and the
    // edge is never registered in the pool. The String class is loaded once and cached in
    // stringClass.
    if ((edgeId = (String)BuilderUtilities.getAttributeValueMayBeNull(args, "Id", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))) != null) {
			// Fetch the underlying edge.
    	edge = pool.getEdge(edgeId);
    }
    
    // Get the composite line.
    final CompositeLine composite = getCompositeLine(args);
    // Get source, target, source handle and target handle.
    final VisualEdgeConnectionInfo connectionInfo = getVisualEdgeConnectionInfo(args);
    
    // Build the graph edge.
    final GraphViewFactory factory = GraphViewFactory.newInstance();
    // Any of the nodes and ports may be null when the matching attribute was absent or unknown to
    // the pool.
    final VisualEdge edge2build =  factory.newVisualEdge(
                                                         edge,
                                                         connectionInfo.sourceVisualNode,
                                                         connectionInfo.targetVisualNode,
                                                         connectionInfo.sourceVisualPort,
                                                         connectionInfo.targetVisualPort,
                                                         composite
                                                         );
    
    // The requested points and label position are captured here so they can be used to pick the
    // nearest ports in step 3 and reapplied at the end. Step 3 indexes this array, so it must hold
    // at least one coordinate whenever a node was given without a port.
    final Coordinate[] requestedCoordinates = edge2build.getComposite().getCoordinates();
    final Coordinate requestedLabel = edge2build.getComposite().getLabelLocation();
    
    /*
     * step 1:
     * register the edge at the graph
     */
    if (isolated) {
      // Add the isolated edge to the graph container.
      if (visualGraph != null)
    	  visualGraph.addIsolatedVisualEdge(edge2build); 
      
      // Without an explicit port, connect to the node's first port.
      if (connectionInfo.sourceVisualNode != null) {
        // With a node but no explicit port, the edge is connected to port 0, so the node must have
        // at least one visual port. Step 3 may later swap this port for a nearer one.
        if (connectionInfo.sourceVisualPort == null) {
          InteractionUtil.connectSource(edge2build, edge2build.getVisualSource(), (VisualPort) edge2build.getVisualSource().getVisualPorts().get(0));
        }
      }
      if (connectionInfo.targetVisualNode != null) {
        if (connectionInfo.targetVisualPort == null) {
          InteractionUtil.connectTarget(edge2build, edge2build.getVisualTarget(), (VisualPort) edge2build.getVisualTarget().getVisualPorts().get(0));
        }        
      }
    } else {
      // The non-isolated path casts the graph to DefaultVisualGraph, so any other VisualGraph
      // implementation fails here with a ClassCastException.
      if (visualGraph != null)
        ((DefaultVisualGraph)visualGraph).addVisualEdgeInternal(edge2build, true, false, false, true);
      
      // Without an explicit port, connect to the node's first port.
      if (connectionInfo.sourceVisualNode != null) {
        if (connectionInfo.sourceVisualPort == null) {
          InteractionUtil.connectSource(edge2build, edge2build.getVisualSource(), (VisualPort) edge2build.getVisualSource().getVisualPorts().get(0));
        }
      }
      if (connectionInfo.targetVisualNode != null) {
        if (connectionInfo.targetVisualPort == null) {
          InteractionUtil.connectTarget(edge2build, edge2build.getVisualTarget(), (VisualPort) edge2build.getVisualTarget().getVisualPorts().get(0));
        }
      }
    }
    
    /*
     * step 2:
     * rule and layout attributes
     */
    
    edge2build.setRule(getRule(args));
    
    // LayoutAttributes is optional; when it is absent, the edge keeps whatever layout attributes
    // the factory gave it.
    AttributeSet attributeSet = null;
    if ((attributeSet = (AttributeSet)BuilderUtilities.getAttributeValueMayBeNull(args, "LayoutAttributes", attributeSetClass != null ? attributeSetClass : (attributeSetClass = loadClass("com.fensanix.generic.attribute.AttributeSet")))) != null) {
      
      // Post-fix preferred coords.
      Attribute preferredCoords = null;
      // A String preferredCoords value is replaced by its parsed EdgeCoordinateInfo under the same
      // name. The old attribute is removed first so the set holds only the parsed form.
      if ((preferredCoords = attributeSet.get("preferredCoords")) != null) {
        final AttributeFactory attributeFactory = AttributeFactory.newInstance();
        attributeSet.remove("preferredCoords");
        try {
					attributeSet.add(
						attributeFactory.newAttribute(
							"preferredCoords",
							parseEdgeCoordinateInfo((String)preferredCoords.getValue())
						)
					);
				}
				catch (IllegalAttributeException e) {
					// All four attribute errors are reported as the same BuildException, without
					// the original cause.
					throw new BuildException("can't build VisualEdge instance. reason: error while parsing edge coordinate info.");
				}
				catch (IllegalNameException e) {
					throw new BuildException("can't build VisualEdge instance. reason: error while parsing edge coordinate info.");
				}
				catch (IllegalValueException e) {
					throw new BuildException("can't build VisualEdge instance. reason: error while parsing edge coordinate info.");
				}
				catch (ConstraintViolationException e) {
					throw new BuildException("can't build VisualEdge instance. reason: error while parsing edge coordinate info.");
				}
      }
      // CoordInfo is accepted as an alternative key: it is removed and its parsed value is stored
      // under the name preferredCoords.
      if ((preferredCoords = attributeSet.get("CoordInfo")) != null) {
        final AttributeFactory attributeFactory = AttributeFactory.newInstance();
        attributeSet.remove("CoordInfo");
        try {
					attributeSet.add(
						attributeFactory.newAttribute(
							"preferredCoords",
							parseEdgeCoordinateInfo((String)preferredCoords.getValue())
						)
					);
				}
				catch (IllegalAttributeException e) {
					throw new BuildException("can't build VisualEdge instance. reason: error while parsing edge coordinate info.");
				}
				catch (IllegalNameException e) {
					throw new BuildException("can't build VisualEdge instance. reason: error while parsing edge coordinate info.");
				}
				catch (IllegalValueException e) {
					throw new BuildException("can't build VisualEdge instance. reason: error while parsing edge coordinate info.");
				}
				catch (ConstraintViolationException e) {
					throw new BuildException("can't build VisualEdge instance. reason: error while parsing edge coordinate info.");
				}
      }
      
      // Set only when layout attributes were supplied; the same set object, with the rewritten
      // entries, is handed to the edge.
      edge2build.setLayoutAttributes(attributeSet);
    }
    
    /*
     * step 3:
     * reassign automatically connected ports to the ones nearest
     * to the requested end points
     */
    
    if (visualGraph != null) {
      // Only ports chosen automatically in step 1 are reassigned. The start point is first moved
      // to the requested first coordinate, and the graph then picks the source port nearest that
      // point.
      if (connectionInfo.sourceVisualNode != null) {
        if (connectionInfo.sourceVisualPort == null) {
          edge2build.getComposite().setStartingLocation(requestedCoordinates[0]);
          visualGraph.specificPortReassignmentVisualEdgeSource(
              edge2build,
              new VisualPortAssignmentPredicate.ShortestDistancePredicate(requestedCoordinates[0])
          );
        }
      }
    }
    
    if (visualGraph != null) {
      if (connectionInfo.targetVisualNode != null) {
        if (connectionInfo.targetVisualPort == null) {
          // The last requested coordinate becomes the end point; for three coordinates that is
          // index 2. The graph then picks the target port nearest to it.
          edge2build.getComposite().setEndingLocation(requestedCoordinates[requestedCoordinates.length-1]);
          visualGraph.specificPortReassignmentVisualEdgeTarget(
              edge2build,
              new VisualPortAssignmentPredicate.ShortestDistancePredicate(requestedCoordinates[requestedCoordinates.length-1])
          );
        }
      }
    }
    
		// Reassignment may have changed the line, so the full requested point list and label
		// position are written back last.
		edge2build.getComposite().setCoordinates(requestedCoordinates);
		edge2build.getComposite().layoutLabel(requestedLabel);
    
    // Register the edge at the pool.
    if (edgeId != null)
      pool.addVisualEdge(edgeId, edge2build);
    
    // The filter sees the finished edge after it has been registered in the graph and in the pool.
    if (filter != null)
      if (isolated)
        filter.afterIsolatedVisualEdgeBuild(args, edge2build);
      else
        filter.afterVisualEdgeBuild(args, edge2build);
    return edge2build;
  }
  
  /**
   * A null port is ignored. Any port that is not a DefaultVisualPortWrapper must be a
   * DefaultVisualPort, or the cast fails.
   */
  void registerPort(VisualEdge edge, VisualPort port) {
    if (port == null) return;
    if (port instanceof DefaultVisualPortWrapper)
      ((DefaultVisualPortWrapper)port).register(edge);
    else
      ((DefaultVisualPort)port).register(edge);
  }
  
  /**
   * Mirrors registerPort, but checks for DefaultVisualPort first; any other port must be a
   * DefaultVisualPortWrapper.
   */
  void unregisterPort(VisualEdge edge, VisualPort port) {
    if (port == null) return;
    if (port instanceof DefaultVisualPort)
      ((DefaultVisualPort)port).unregister(edge);
    else
      ((DefaultVisualPortWrapper)port).unregister(edge);
  }
  
  /**
   * CompositeLine is read with the non-nullable lookup, unlike the optional attributes. Its nested
   * attribute list is built into a line by a fresh CompositeLineBuilder.
   */
  CompositeLine getCompositeLine(AttributeList args) throws BuildException {
    final Builder compositeLineBuilder = new CompositeLineBuilder();
    
    final AttributeList compositeLineArgs =
      (AttributeList)BuilderUtilities.getAttributeValue(args, "CompositeLine", attributeListClass != null ? attributeListClass : (attributeListClass = loadClass("com.fensanix.generic.attribute.AttributeList")));
    
    return (CompositeLine)compositeLineBuilder.build(compositeLineArgs);
  }
  
  /**
   * Rule is optional; null is returned when it is absent, and build passes that straight to
   * setRule.
   */
  String getRule(AttributeList args) throws BuildException {
    return (String)BuilderUtilities.getAttributeValueMayBeNull(args, "Rule", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
  }
  
  /**
   * Applies LayoutAttributes as they are, without the preferredCoords or CoordInfo rewriting that
   * build performs.
   */
  void applyAttributeValues(AttributeList args, VisualEdge edge) throws BuildException {
    AttributeSet attributeSet = null;
    if ((attributeSet = (AttributeSet)BuilderUtilities.getAttributeValueMayBeNull(args, "LayoutAttributes", attributeSetClass != null ? attributeSetClass : (attributeSetClass = loadClass("com.fensanix.generic.attribute.AttributeSet")))) != null)
      edge.setLayoutAttributes(attributeSet);
  }
  
  /**
   * Ports are looked up only when their node's id is present. Only the first SourcePort or
   * TargetPort attribute is read, and only a String value is resolved through the pool; any other
   * value leaves the port null.
   */
  VisualEdgeConnectionInfo getVisualEdgeConnectionInfo(AttributeList args) throws BuildException {
    final VisualEdgeConnectionInfo connectionInfo = new VisualEdgeConnectionInfo();
    
    Attribute targetPortAttribute = null;
    Iterator portIterator;
    String targetId = null;
    String sourceId = null;
    // Get the source and target node and the corresponding ports.
    if ((sourceId = (String)BuilderUtilities.getAttributeValueMayBeNull(args, "Source", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))) != null) {
      connectionInfo.sourceVisualNode = pool.getVisualNode(sourceId);
      if ((portIterator = args.get("SourcePort")).hasNext()) {
        targetPortAttribute = (Attribute)portIterator.next();
        if (targetPortAttribute != null)
          if (targetPortAttribute.getValue() instanceof String)
            connectionInfo.sourceVisualPort = pool.getVisualPort((String)targetPortAttribute.getValue());
      }
    }
    
    if ((targetId = (String)BuilderUtilities.getAttributeValueMayBeNull(args, "Target", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))) != null) {
      connectionInfo.targetVisualNode = pool.getVisualNode(targetId);
      if ((portIterator = args.get("TargetPort")).hasNext()) {
        targetPortAttribute = (Attribute)portIterator.next();
        if (targetPortAttribute != null)
          if (targetPortAttribute.getValue() instanceof String)
            connectionInfo.targetVisualPort = pool.getVisualPort((String)targetPortAttribute.getValue());
      }
    }
    
    return connectionInfo;
  }
  
  /**
   * Two formats are read. With a leading digit, e.g. "2" followed by one separator and a
   * coordinate string, the type is 2 and the text from index 2 goes to
   * GraphLayoutService.strToCoords. Otherwise, e.g. "Ort:(1,2);(3,4)", the first three letters
   * choose the type (Dyn 0, Str 1, Ort 2, Cur 3). Index 3 is skipped, and each tuple yields one
   * Coordinate, here (1,2) and (3,4). An empty string is treated as a non-digit and rejected by
   * the length check.
   */
  private final EdgeCoordinateInfo parseEdgeCoordinateInfo(String desc) throws BuildException {
    // Either a type digit, one separator character and a coordinate string,
    // or a three-letter type ('Dyn', 'Str', 'Ort' or 'Cur'), one separator
    // character and ';'-separated bracketed coordinate tuples.
    
    char firstChar = desc.length() > 0 ? desc.charAt(0) : ' ';
    if (firstChar >= '0' && firstChar <= '9') {
      try {
        String str = desc.substring(2, desc.length());
        EdgeCoordinateInfo info = new EdgeCoordinateInfo();
        info.type = firstChar - '0';
        info.coords = GraphLayoutService.strToCoords(str);
        return info;
      }
      catch (Exception e) {
        throw new BuildException("can't build VisualEdge instance. reason: error while parsing edge coordinate info.");
      }
    }
    
    // Fewer than four characters leaves no room for the type, the separator and any coordinates;
    // "Dyn" alone is rejected.
    if (desc.length() < 4)
      throw new BuildException("can't build VisualEdge instance. reason: malformed edge coordinate info description.");
    
    try {
      String type = desc.substring(0, 3);
      String coordStr = desc.substring(4, desc.length());
      
      EdgeCoordinateInfo info = new EdgeCoordinateInfo();
      // An unrecognised three-letter type leaves info.type unset, and parsing continues.
      if (type.equals("Dyn"))
        info.type = 0;
      else if (type.equals("Str"))
        info.type = 1;
      else if (type.equals("Ort"))
        info.type = 2;
      else if (type.equals("Cur"))
        info.type = 3;
      
      // Each semicolon-separated token is one tuple. Its first and last characters are dropped as
      // brackets before the comma split.
      StringTokenizer semicolonTokenizer = new StringTokenizer(coordStr, ";");
      java.util.List coords = new ArrayList(32);
      
      int[] args;
      StringTokenizer commaTokenizer;
      String monomialToken;
      while (semicolonTokenizer.hasMoreTokens()) {
        monomialToken = semicolonTokenizer.nextToken();
        
        // Get the coordinate values.
        String coordStr2 = monomialToken.substring(1, monomialToken.length() - 1);
        
        commaTokenizer = new StringTokenizer(coordStr2, ",");
        
        // Get the components.
        args = new int[commaTokenizer.countTokens()];
        int idx = 0;
        while (commaTokenizer.hasMoreTokens()) {
          // Components are trimmed, so "( 1, 2 )" also parses. A non-integer component throws,
          // which is reported below as a BuildException.
          args[idx++] = Integer.parseInt(commaTokenizer.nextToken().trim());
        }
        
        coords.add(new Coordinate(args));
      }
      
      info.coords = new Coordinate[coords.size()];
      coords.toArray(info.coords);
      
      return info;
    }
    catch (Exception e) {
      throw new BuildException("can't build VisualEdge instance. reason: error while parsing edge coordinate info.");
    }
  }
  
  /**
   * Holds the resolved end points for one build call. Each field stays null when its attribute is
   * absent or the pool does not know the id.
   */
  private final class VisualEdgeConnectionInfo {
    private VisualEdgeConnectionInfo() {
    }
    
    VisualNode sourceVisualNode;
    VisualNode targetVisualNode;
    VisualPort sourceVisualPort;
    VisualPort targetVisualPort;
  }
  
  /**
   * Optional hooks called before and after each build; null disables them.
   */
  private ViewBuilderFilter filter;
  
  /**
   * Target graph; may be null, in which case registration and port reassignment are skipped.
   */
  VisualGraph visualGraph;
  
  /**
   * Chooses between the isolated and the regular registration path and filter callbacks.
   */
  boolean isolated;
  
  /**
   * Shared id registry: source of model edges, nodes and ports, and sink for the built edges.
   */
  private final InternalIDPool pool;
  
  // Class cache.
  static Class stringClass;
  static Class attributeSetClass;
  static Class attributeListClass;
  /**
   * A missing class is rethrown as NoClassDefFoundError, so callers need no checked exception.
   */
  static Class loadClass(String name) {
  	try {
  		return(Class.forName(name));
  	}
  	catch(ClassNotFoundException cnfe) {
  		throw new NoClassDefFoundError(cnfe.getMessage());
  	}
  }
  
}
