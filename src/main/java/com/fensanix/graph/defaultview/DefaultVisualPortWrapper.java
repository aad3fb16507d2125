package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Assert;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualPortDenotation;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * VisualPort is a wrapper to a VisualPort defined as part of a subgraph.
 *
 * On resolution of a wrapped port, the ultimate, non-VisualPortWrapper
 * instance is sought.
 */
class DefaultVisualPortWrapper implements VisualPort {

  public DefaultVisualPortWrapper(Port port,  VisualPort wrappedVisualPort) {
    // The ID stays -1 until setID assigns one.
    this.id = -1;
    this.port = port;
    wrappedport = wrappedVisualPort;
    // A wrapper wrapping itself would make every chain-following loop below run forever; only
    // direct self-wrapping is checked.
    Assert.check(wrappedport != this);
    registeredVisualEdges = new ArrayList();
  }

  /**
   * This constructor is for use by deepCopy.
   */
	DefaultVisualPortWrapper(Port port, VisualNode visualnode, DefaultVisualPortWrapper p) {
		// The ID is carried over from the source wrapper, but the wrapped port is not set by this
		// constructor.
		this.id = p.getID();
    this.port = port;
    this.visualNode = visualnode;

    registeredVisualEdges = new ArrayList();
	}

	/**
	 * This constructor is for use by deepCopy. Resolves the wrapped visual port.
	 */
	public DefaultVisualPortWrapper(Port port, VisualNode visualnode, VisualGraph visualgraph, DefaultVisualPortWrapper p) {
		this.id = p.id;
    this.port = port;

    // resolve the wrapped visual port
    DefaultVisualSubgraph wrapping_subgraph = (DefaultVisualSubgraph) visualnode;
    // The owner must be a DefaultVisualSubgraph whose inner graph already holds a port with the
    // wrapped port's ID; the wrapper is re-pointed at that copy rather than at the source's
    // wrapped port.
    wrappedport = wrapping_subgraph.visualgraph.getVisualPortByID(p.getWrappedVisualPort().getID());
    this.visualNode = visualnode;

    /**
     * Create a new list for registered edges, but populate it with the VisualEdges from
     * the VisualEdges hierarchy being copied to.
     */
    List registering_edges = p.registeredVisualEdges;
    registeredVisualEdges = new ArrayList();
    // With a null graph the copy starts with no registered edges.
    if (visualgraph != null) {
    	for (int i = 0; i < registering_edges.size(); ++i){
    	VisualEdge registering_edge = (VisualEdge) registering_edges.get(i);
    	VisualEdge resolved_visualedge = visualgraph.getVisualEdgeByID( registering_edge.getID() );
    	if (resolved_visualedge == null) {
    		resolved_visualedge = visualgraph.getIsolatedVisualEdgeByID( registering_edge.getID() );
    	}
    	registeredVisualEdges.add( resolved_visualedge );
    }
  }
	}

	/**
	 * Returns the id of this DefaultVisualPortWrapper.
	 */
	public long getID() {
		return id;
	}

	/**
	 * Delegates to wrapped VisualPort.
	 */
	public VisualPortDenotation getDenotation() {
		return wrappedport.getDenotation();
	}

	/**
	 * Returns the Port attribute.
	 */
	public Port getPort() {
		return port;
	}

	/**
	 * Returns the VisualNode attribute.
	 */
	public VisualNode getVisualNode() {
		return visualNode;
	}

	public Coordinate getBoundingBoxCoordinate() {
		return getBoundingBoxCoordinate(visualNode.getComposite().getBoundingBox());
	}

	/**
	 * Returns the Composite of <code>wrappedport</code>.
	 */
	public Composite getComposite() {
		return wrappedport.getComposite();
	}

	/**
	 * Returns the number of incident edges of this port. If <code>include_dangling_edges</code>
	 * is false, dangling edges are excluded.
	 */
	public int getDegree(boolean include_dangling_edges) {
		int degree = 0;
		// An edge is dangling when its source or target node is null. The list may hold the same
		// edge more than once, since register does not check, so it is counted once per entry.
		if ( include_dangling_edges ) {
			degree = registeredVisualEdges.size();
		}
		else {
			Iterator it = registeredVisualEdges.iterator();
			while( it.hasNext() ) {
				VisualEdge e = (VisualEdge) it.next();
				if ((e.getVisualSource() == null) || (e.getVisualTarget() == null)) {
					continue;
				}
				++degree;
			}
		}
		return degree;
	}

	public int getIndegree(boolean include_dangling_edges) {
		int indegree = 0;
		if ( include_dangling_edges ) {
			Iterator it = registeredVisualEdges.iterator();
			while( it.hasNext() ) {
				VisualEdge e = (VisualEdge) it.next();
				// Compared by identity, so an edge whose target port is the wrapped port rather
				// than this wrapper is not counted here.
				if ( this == e.getVisualTargetPort() ) {
					++indegree;
				}
			}
		}
		else {
			Iterator it = registeredVisualEdges.iterator();
			while( it.hasNext() ) {
				VisualEdge e = (VisualEdge) it.next();
				if ((e.getVisualSource() == null) || (e.getVisualTarget() == null)) {
					continue;
				}
				if ( this == e.getVisualTargetPort() ) {
					++indegree;
				}
			}
		}
		return indegree;
	}

	public int getOutdegree(boolean include_dangling_edges) {
		int outdegree = 0;
		if ( include_dangling_edges ) {
			Iterator it = registeredVisualEdges.iterator();
			while( it.hasNext() ) {
				VisualEdge e = (VisualEdge) it.next();
				// Compared by identity, so an edge whose source port is the wrapped port rather
				// than this wrapper is not counted here.
				if ( this == e.getVisualSourcePort() ) {
					++outdegree;
				}
			}
		}
		else {
			Iterator it = registeredVisualEdges.iterator();
			while( it.hasNext() ) {
				VisualEdge e = (VisualEdge) it.next();
				if ((e.getVisualSource() == null) || (e.getVisualTarget() == null)) {
					continue;
				}
				if ( this == e.getVisualSourcePort() ) {
					++outdegree;
				}
			}
		}
		return outdegree;
	}

	/**
	 * Returns the degree of this port, including the degrees of hierarchically equivalent ports.
	 * The hierarchically equivalent ports are contained in nested subgraphs.
	 */
	public int getHierarchicalDegree(boolean include_dangling_edges) {
		int degree = 0;

		/**
		 * Resolve this visual port as a non-DefaultVisualPortWrapper.
		 */
			VisualPort resolved_visualport = this;
			// Every hierarchical count starts from the innermost non-wrapper port, so calling it
			// on any wrapper in the same chain gives the same total.
			while( resolved_visualport instanceof DefaultVisualPortWrapper ) {
				DefaultVisualPortWrapper p = (DefaultVisualPortWrapper) resolved_visualport;
				resolved_visualport = p.wrappedport;
			}
		VisualPort visualport = resolved_visualport;
		VisualNode visualnode = visualport.getVisualNode();

		/**
		 * Walk up the parent containers as long as they are VisualSubgraphs. For each
		 * subgraph, lookup the VisualPortWrapper of the wrapped node's port; if not null
		 * then continue with the loop and collect its degree as well.
		 */
		VisualGraphObjectContainer container = visualnode.getParentContainer();
		// Each level adds its own degree, and the walk moves out one subgraph at a time while that
		// subgraph has a wrapper for the current node and port ID. It stops at the first missing
		// wrapper or at the first container that is not a VisualSubgraph.
		degree += visualport.getDegree( include_dangling_edges );
		while (container instanceof VisualSubgraph) {
			VisualSubgraph subgraph = (VisualSubgraph) container;
			visualport = subgraph.getVisualPortWrapperByInnerVisualNodeAndPortID(visualnode, visualport.getID());
			if (visualport == null) {
				break;
			}
			visualnode = visualport.getVisualNode();
			container = visualnode.getParentContainer();
			degree += visualport.getDegree( include_dangling_edges );
		} // end while
		return degree;
	}

	/**
	 * Returns the indegree of this port, including the indegrees of hierarchically equivalent ports.
	 */
	public int getHierarchicalIndegree(boolean include_dangling_edges) {
		int indegree = 0;

		/**
		 * Resolve this visual port as a non-DefaultVisualPortWrapper.
		 */
			VisualPort resolved_visualport = this;
			while( resolved_visualport instanceof DefaultVisualPortWrapper ) {
				DefaultVisualPortWrapper p = (DefaultVisualPortWrapper) resolved_visualport;
				resolved_visualport = p.wrappedport;
			}
		VisualPort visualport = resolved_visualport;
		VisualNode visualnode = visualport.getVisualNode();

		/**
		 * Walk up the parent containers as long as they are VisualSubgraphs. For each
		 * subgraph, lookup the VisualPortWrapper of the wrapped node's port; if not null
		 * then continue with the loop and collect its indegree as well.
		 */
		VisualGraphObjectContainer container = visualnode.getParentContainer();
		indegree += visualport.getIndegree( include_dangling_edges );
		while (container instanceof VisualSubgraph) {
			VisualSubgraph subgraph = (VisualSubgraph) container;
			visualport = subgraph.getVisualPortWrapperByInnerVisualNodeAndPortID(visualnode, visualport.getID());
			if (visualport == null) {
				break;
			}
			visualnode = visualport.getVisualNode();
			container = visualnode.getParentContainer();
			indegree += visualport.getIndegree( include_dangling_edges );
		} // end while
		return indegree;
	}

	/**
	 * Returns the outdegree of this port, including the outdegrees of hierarchically equivalent ports.
	 */
	public int getHierarchicalOutdegree(boolean include_dangling_edges) {
		int outdegree = 0;

		/**
		 * Resolve this visual port as a non-DefaultVisualPortWrapper.
		 */
			VisualPort resolved_visualport = this;
			while( resolved_visualport instanceof DefaultVisualPortWrapper ) {
				DefaultVisualPortWrapper p = (DefaultVisualPortWrapper) resolved_visualport;
				resolved_visualport = p.wrappedport;
			}
		VisualPort visualport = resolved_visualport;
		VisualNode visualnode = visualport.getVisualNode();

		/**
		 * Walk up the parent containers as long as they are VisualSubgraphs. For each
		 * subgraph, lookup the VisualPortWrapper of the wrapped node's port; if not null
		 * then continue with the loop and collect its outdegree as well.
		 */
		VisualGraphObjectContainer container = visualnode.getParentContainer();
		outdegree += visualport.getOutdegree( include_dangling_edges );
		while (container instanceof VisualSubgraph) {
			VisualSubgraph subgraph = (VisualSubgraph) container;
			visualport = subgraph.getVisualPortWrapperByInnerVisualNodeAndPortID(visualnode, visualport.getID());
			if (visualport == null) {
				break;
			}
			visualnode = visualport.getVisualNode();
			container = visualnode.getParentContainer();
			outdegree += visualport.getOutdegree( include_dangling_edges );
		} // end while
		return outdegree;
	}

	/**
	 * Returns true if <code>e</code> has been registered with this visual port.
	 */
	public boolean isRegistered(VisualEdge e) {
		return registeredVisualEdges.contains(e);
	}

	/**
	 * Returns the edges incident with this port.
	 */
	public List getRegisteredVisualEdges() {
		// The live list is returned, so changes made by callers change this port's registrations.
		return registeredVisualEdges;
	}

	/**
	 * Returns the number of edges incident with this port.
	 */
	public int getRegisteredVisualEdgeCount() {
		return registeredVisualEdges.size();
	}

	/**
	 * Returns the state of drawing of this port.
	 */
	public int getDrawingState() {
		return wrappedport.getDrawingState();
	}

	/**
	 * Delegates setting the drawing state to the wrapped visual port.
	 */
	public void setDrawingState( int state ) {
		wrappedport.setDrawingState( state );
	}

	/**
	 * Returns the VisualPort which is wrapped.
	 */
	public VisualPort getWrappedVisualPort() {
		return wrappedport;
	}

	/**
	 * Returns the VisualNode which is owner of the wrapped
	 * VisualPort.
	 */
	public VisualNode getWrappedVisualNode() {
		return wrappedport.getVisualNode();
	}

	/**
	 * Returns true if this VisualPort "points" to the given VisualPort. The wrappedport
	 * chain is followed in case of nested wrapped ports.
	 */
	public final boolean pointsToVisualPort(VisualPort v) {
		VisualPort s = this;
		boolean pointing_to_visualport = false;
		while(true) {
			// True when any wrapper in the chain wraps v directly; this port itself is never
			// compared with v.
			if ((s instanceof DefaultVisualPortWrapper) && (((DefaultVisualPortWrapper) s).wrappedport == v)) {
				pointing_to_visualport = true;
				break;
			} 
			if (!(s instanceof DefaultVisualPortWrapper)) {
				break;
			}
			s = ((DefaultVisualPortWrapper) s).wrappedport;
		} // end while
		return pointing_to_visualport;
	}

	/**
	 * Returns true if this VisualPort "points" to the given VisualNode. The wrappedport
	 * chain is followed in case of nested wrapped ports.
	 */
	public final boolean pointsToVisualNode(VisualNode visualnode) {
		VisualPort s = this;
		boolean pointing_to_visualnode = false;
		while(true) {
			// Unlike pointsToVisualPort, this port's own node is checked before following the
			// chain.
			if (s.getVisualNode() == visualnode) {
				pointing_to_visualnode = true;
				break;
			}
			if (!(s instanceof DefaultVisualPortWrapper)) {
				break;
			}
			s = ((DefaultVisualPortWrapper) s).wrappedport;
		} // end while
		return pointing_to_visualnode;
	}

	/**
	 * Returns the wrapping depth of this visual port wrapper.
	 */
	public int getDepth() {
		// Adds one per wrapper level on top of whatever depth the innermost port reports.
		return 1 + wrappedport.getDepth();
	}

	/**
	 * Returns the deepest wrapped visual port.
	 */
	public VisualPort getDeepestVisualPort() {
		return wrappedport.getDeepestVisualPort();
	}

	/**
	 * Returns the deepest wrapped visual node.
	 */
	public VisualNode getDeepestVisualNode() {
		return wrappedport.getDeepestVisualNode();
	}

	/**
	 * For use by the deepCopy algorithm.
	 */
  public VisualPort deepCopy(VisualNode destination_visualnode, VisualGraph visualgraph, Port equivalent_port) {
  	return new DefaultVisualPortWrapper(equivalent_port, destination_visualnode, visualgraph, this);
  }

  final VisualPort deepCopy(VisualNode visualnode, Port equivalent_port) {
    VisualPort visualport = new DefaultVisualPortWrapper( equivalent_port, visualnode, this );
  	return visualport;
  }

  public boolean hasGeometryValue(Object key) {
    return false;
  }
  public void addGeometryValue(Object key, Object value) {}
  public Object getGeometryValue(Object key){
    return null;
  }

  // *******************************************************************
  // **              INTERFACE GeometricPrimitive                     **
  // *******************************************************************

  /**
   * Returns the effective coordinate for this visual port. If the subgraph
   * composite is folded, the coordinate is mapped to the fold state.
   */
  public final Coordinate getCoordinate() {
  	/**
  	 * VisualPort is a wrapper to a VisualPort defined as part of a subgraph. This property
  	 * forces the coordinate of the wrapping visual port to that one of the VisualNode of the
  	 * subgraph composite if the node uses a folded state for rendering.
  	 */
  	CompositeGroup parentgroup = ((VisualSubgraph) visualNode).getCompositeGroup();
  	// Any fold state other than 2 counts as folded when the group is foldable, and the port is
  	// drawn on the folded group's outline instead of at the inner node.
  	if (parentgroup.isFoldable() && (parentgroup.getFoldState() != 2)) {
  		return mapCoordinateToFoldState();
  	}

    /**
     * Return the wrapped VisualPort's state; the node is not folded.
     */
    VisualNode visualnode = wrappedport.getVisualNode();

    /**
     * Transform the coordinate from the coordinate system used for this port's
     * containing composite to its bounding box.
     */
	  CoordinateSystem coord = visualnode.getComposite().getCoordinateSystem();
	  // The wrapped port's coordinate is rescaled from the inner node's coordinate system into
	  // that node's bounding box and offset by its left and top edges.
	  Coordinate unscaled = wrappedport.getCoordinate();
	  Boundary boundary = visualnode.getComposite().getBoundingBox();
	  int scaled_x_value = boundary.left + (int) Math.round( coord.scale(0, boundary.left, boundary.right, unscaled.components[0]) );
	  int scaled_y_value = boundary.top + (int) Math.round( coord.scale(1, boundary.top, boundary.bottom, unscaled.components[1]) );
	  return new Coordinate(scaled_x_value, scaled_y_value);
  }
  public final void setCoordinate( Coordinate c ) {
  	// A wrapper's position is always derived from the wrapped port and the fold state, so it
  	// cannot be set directly.
  	throw new DynamicException("setting the coordinate for a VisualSubgraph's port is not supported");
  }

  // *******************************************************************
  // **                OVERRIDES java.lang.Object                     **
  // *******************************************************************

  public String toString() {
  	StringBuffer s = new StringBuffer();
  	s.append("VisualPortWrapper (").append(Debug.hashcode(this)).append(") ");
  	s.append("id=").append(id);
  	s.append(", mport_id=").append(port.getID());
  	s.append(", visualedges= { ");
  	Iterator it = registeredVisualEdges.iterator();
  	while( it.hasNext() ){
  		VisualEdge visualedge = (VisualEdge) it.next();
  		s.append("id=").append(visualedge.getID()).append("(").append(Debug.hashcode(visualedge)).append(")");
  		if (it.hasNext()) {
  			s.append(", ");
  		}
  	} // end while
  	s.append(" }");
  	if (wrappedport != null && visualNode != null) {
  		s.append(" c=").append(getCoordinate()).append(" c_bbox=").append(getBoundingBoxCoordinate()).append("]");
  	}
		s.append(", wrappedvisualport=").append(wrappedport);
  	s.append("]");
  	return s.toString();
  } // end Object.toString

  // *******************************************************************
  // **                    CLASS PRIVATE METHODS                      **
  // *******************************************************************

	void fillInDump(List result, int depth) {
		String indent_string = DefaultVisualGraph.makeIndent(depth);
		StringBuffer edges = new StringBuffer();
  	Iterator it = registeredVisualEdges.iterator();
    while( it.hasNext() ){
  		VisualEdge visualedge = (VisualEdge) it.next();
  		edges.append("id=").append(visualedge.getID()).append(it.hasNext() ? ", " : "");
  	} // end while
    StringBuffer line = new StringBuffer();
    line.append("VisualPortWrapper [").append(Debug.hashcode(this)).append("]").append(" id=").append(id);
    line.append(", portid=").append(port.getID()).append(" [").append(Debug.hashcode(port)).append("]");
    line.append(" visualnode=").append((visualNode != null) ? Long.toString(visualNode.getID()) : "nil");
    line.append(" [").append(Debug.hashcode(visualNode)).append("]");
    line.append(" visualedges { ").append(edges.toString()).append(" }");
    long id_of_wrapped_visualport;
		// A null wrapped port is reported as id -1 rather than being dereferenced.
		if (wrappedport == null) {
			id_of_wrapped_visualport = -1;
		}
		else {
			id_of_wrapped_visualport = wrappedport.getID();
		}
    line.append(" wrappedport=").append(id_of_wrapped_visualport).append(" [").append(Debug.hashcode(wrappedport)).append("]");
  	result.add(indent_string + line.toString());
	} // end fillInDump

	/**
	 * Returns the wrapped port's bounding box coordinate scaled into <code>boundary</code>,
	 * or the fold state coordinate if the subgraph composite is folded.
	 */
	final Coordinate getBoundingBoxCoordinate(Boundary boundary) {
  	CompositeGroup parentgroup = ((VisualSubgraph) visualNode).getCompositeGroup();
  	if (parentgroup.isFoldable() && (parentgroup.getFoldState() != 2)) {
  		return mapCoordinateToFoldState();
  	}

    /**
     * Transform the coordinate from the coordinate system of the composite group
     * to the given boundary.
     */
	  CoordinateSystem coord = parentgroup.getCoordinateSystem();
	  // Unlike getCoordinate, this uses the group's coordinate system, adds no left or top offset,
	  // and writes the scaled values back into the Coordinate returned by the wrapped port.
	  Coordinate unscaled = wrappedport.getBoundingBoxCoordinate();
	  unscaled.components[0] = (int) Math.round( coord.scale(0, boundary.left, boundary.right, unscaled.components[0]) );
	  unscaled.components[1] = (int) Math.round( coord.scale(1, boundary.top, boundary.bottom, unscaled.components[1]) );
	  return unscaled;
	} // end getBoundingBoxCoordinate

	/**
	 * Returns the transform of the visual node's composite coordinate system into its bounding box.
	 */
	final Transform2D getTransform2DFlat() {
    Composite composite = visualNode.getComposite();
    Boundary boundary = composite.getBoundingBox();
    CoordinateSystem coordinatesystem = composite.getCoordinateSystem();
    return coordinatesystem.getTransform2D(boundary.left, boundary.right, boundary.top, boundary.bottom);
	}

	final Transform2D getTransform2D() {
		/**
		 * Collect the ancestors of this visual port wrapper until the first non-wrapper
		 * visual port is found. It has the wrapped visual port as referent.
		 */
		List ancestors = new ArrayList();
		DefaultVisualPortWrapper s = this;
		ancestors.add(this);
		// The list runs from this wrapper outward to the innermost port, which is added last and
		// must be a DefaultVisualPort for the cast below.
		while( s.wrappedport instanceof DefaultVisualPortWrapper ) {
			ancestors.add(s.wrappedport);
			s = (DefaultVisualPortWrapper) s.wrappedport;
		}

		ancestors.add(s.wrappedport);
		Transform2D matrix = new Transform2D();
		// Transforms are combined starting from the innermost port and ending with this wrapper.
		matrix.combine( ((DefaultVisualPort) ancestors.get(ancestors.size() - 1)).getTransform2DFlat() );
    for(int s_i = ancestors.size() - 2; s_i >= 0; --s_i ) {
    	DefaultVisualPortWrapper ancestor = (DefaultVisualPortWrapper) ancestors.get(s_i);
    	matrix.combine( ancestor.getTransform2DFlat() );
    }
    return matrix;
	} // end getTransform2D

  // *******************************************************************
  // **                    PACKAGE PRIVATE METHODS                    **
  // *******************************************************************

  public void register( VisualEdge visualedge ){
  	registeredVisualEdges.add(visualedge);
  }

  public void unregister( VisualEdge visualedge ) {
  	// Removes only the first matching entry if the edge was registered more than once.
  	registeredVisualEdges.remove(visualedge);
  }

  final void setID( long id ) {
  	this.id = id;
  }

  final void setVisualNode( VisualNode visualnode ) {
  	this.visualNode = visualnode;
  }

  /**
   * Returns true if this VisualPortWrapper is a wrapper for <code>visual_port</code>.
   */
  final boolean wrapsVisualPort( VisualPort visual_port ) {
    if (wrappedport == visual_port) {
      return true;
    }
    else
    if (wrappedport instanceof DefaultVisualPortWrapper) {
      return ((DefaultVisualPortWrapper) wrappedport).wrapsVisualPort(visual_port);
    }
    return false;
  } // end wrapsVisualPort

  /**
   * Resolves the VisualNode this VisualPortWrapper wraps.
   */
  final VisualNode resolveWrappedVisualNode() {
    if (wrappedport instanceof DefaultVisualPortWrapper) {
      return ((DefaultVisualPortWrapper) wrappedport).resolveWrappedVisualNode();
    }
    else {
      return wrappedport.getVisualNode();
    }
  } // end resolveWrappedVisualNode

  /**
   * Resolves the VisualPort this VisualPortWrapper wraps.
   */
  final VisualPort resolveWrappedVisualPort() {
    VisualPort port = wrappedport;
    if (wrappedport instanceof DefaultVisualPortWrapper) {
      port = ((DefaultVisualPortWrapper) wrappedport).resolveWrappedVisualPort();
    }
    return port;
  } // end resolveWrappedVisualPort

  // *******************************************************************
  // **                     CLASS PRIVATE METHODS                     **
  // *******************************************************************

  /**
   * Maps the VisualPort's coordinate to the proper position on the folded composite.
   */
  final Coordinate mapCoordinateToFoldState() {
  	VisualSubgraph subgraphnode = ((VisualSubgraph) visualNode);
  	CompositeGroup parentgroup = subgraphnode.getCompositeGroup();
  	Boundary boundary = parentgroup.getBoundingBox();
  	// Only fold state 1 yields a coordinate; every other state falls through to return null.
  	switch( parentgroup.getFoldState() ){
  		case 1: {
	  		VisualPortDenotation denotation = wrappedport.getDenotation();
	  		double[] interval = denotation.getBoundedInterval();
	  		double angle;
	  		// An interval whose start is above its end wraps past zero and gets the midpoint of the
	  		// wrapped span; one whose start equals its end gets angle 0, the right edge. For
	  		// example [350, 10] maps to the right, while [30, 120] gives 75 and maps to the top
	  		// centre.
	  		if (interval[0] < interval[1]) {
	  			angle = (interval[0] + interval[1]) / 2.0;
	  		}
	  		else if (interval[0] > interval[1]) {
	  			angle = ((interval[0] + interval[1] + 360.0) / 2.0) % 360.0;
	  		}
	  		else {
	  			angle = 0;
	  		}
	  		// An interval spanning 360 degrees or more has no useful direction, so the side is
	  		// chosen by the wrapped port's distance to the four scale limits instead.
	  		if (interval[1] - interval[0] >= 360) {
	  			CoordinateSystem coord = parentgroup.getCoordinateSystem();
	  			Coordinate p = wrappedport.getBoundingBoxCoordinate();
	  			int[] components = p.components;
	  			final int N = 0; final int W = 1; final int S = 2; final int E = 3;
	  			int nearest_edge;
	  			int dx0 = Math.abs(components[0] - ((int) Math.round( coord.getScaleMinimum(0) ))  );
	  			int dy0 = Math.abs(components[1] - ((int) Math.round( coord.getScaleMinimum(1) ))  );
	  			int dx1 = Math.abs(components[0] - ((int) Math.round( coord.getScaleMaximum(0) ))  );
	  			int dy1 = Math.abs(components[1] - ((int) Math.round( coord.getScaleMaximum(1) ))  );
	  			// Ties go to the maximum side. For example dx0=5, dx1=95, dy0=40, dy1=60 picks W,
	  			// because dx0 is below both dx1 and dy0.
	  			if (dx0 < dx1) {
	  				if (dy0 < dy1) {
	  					if (dx0 < dy0) {
	  						nearest_edge = W;
	  					}
	  					else {
	  						nearest_edge = N;
	  					}
	  				}
	  				else {
	  					if (dx0 < dy1) {
	  						nearest_edge = W;
	  					}
	  					else {
	  						nearest_edge = S;
	  					}
	  				}
	  			}
	  			else {
	  				if (dy0 < dy1) {
	  					if (dx1 < dy0) {
	  						nearest_edge = E;
	  					}
	  					else {
	  						nearest_edge = N;
	  					}
	  				}
	  				else {
	  					if (dx1 < dy1) {
	  						nearest_edge = E;
	  					}
	  					else {
	  						nearest_edge = S;
	  					}
	  				}
	  			}
	  			switch ( nearest_edge ){
		  			case N: return new Coordinate((int) Math.round( boundary.getCenterDX() ), boundary.top);
		  			case W: return new Coordinate(boundary.left, (int) Math.round( boundary.getCenterDY() ));
		  			case S: return new Coordinate((int) Math.round( boundary.getCenterDX() ), boundary.bottom);
		  			case E: return new Coordinate(boundary.right, (int) Math.round( boundary.getCenterDY() ));
		  			default: return null;
	  			}
	  		}
	  		// Angles are in degrees, counter-clockwise from the right: [45,135) is the top,
	  		// [135,225) the left, [225,315) the bottom, and anything else, including negative
	  		// values or 315 and above, the right.
	  		if ((angle >= 45.0) && (angle < 135.0)) {
					return new Coordinate((int) Math.round( boundary.getCenterDX() ), boundary.top);
				}
				else
				if ((angle >= 135.0) && (angle < 225.0)) {
					return new Coordinate(boundary.left, (int) Math.round( boundary.getCenterDY() ));
				}
				else
				if ((angle >= 225.0) && (angle < 315.0)) {
					return new Coordinate((int) Math.round( boundary.getCenterDX() ), boundary.bottom);
				}
				else {
					return new Coordinate(boundary.right, (int) Math.round( boundary.getCenterDY() ));
				}
  		} // end case 1
  	} // end switch
  	return null;
  } // end mapCoordinateToFoldState

  // *******************************************************************
  // **                       CLASS ATTRIBUTES                        **
  // *******************************************************************

  private long id; // id of this wrapper.
  private Port port; // the corresponding model Port.
  private VisualNode visualNode; // the VisualNode owning this wrapper.
  private List registeredVisualEdges; // a Collection of VisualEdges.
  VisualPort wrappedport; // the wrapped VisualPort.

} // end class DefaultVisualPortWrapper
