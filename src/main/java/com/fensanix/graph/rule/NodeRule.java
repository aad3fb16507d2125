package com.fensanix.graph.rule;

import com.fensanix.generic.util.Comparison;
import com.fensanix.generic.util.InvalidArgumentException;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Contains the definition of a node-rule in a graph.
 * 
 * <p>The different attributes of a node-rule are described here:</p> 
 * <div class=table-header>
 *  <div class=cell>Attribute</div>
 *  <div class=cell>Class</div>
 *  <div class=cell>Description</div>
 * </div>
 * <div class=table>
 *  <div class=cell>minimum</div>
 *  <div class=cell>{@link NodeRule#getIndegreeMinimum()}, {@link NodeRule#setIndegreeMinimum(int)}, 
 *                  {@link NodeRule#getOutdegreeMinimum()}, {@link NodeRule#setOutdegreeMinimum(int)}</div>
 *  <div class=cell>Contains the minimum degree of in- and out-edges that the node must exhibit.</div>
 * </div> 
 * <div class=table>
 *  <div class=cell>maximum</div>
 *  <div class=cell>{@link NodeRule#getIndegreeMaximum()}, {@link NodeRule#setIndegreeMaximum(int)},
 *                  {@link NodeRule#getOutdegreeMaximum()}, {@link NodeRule#setOutdegreeMaximum(int)}</div>
 *  <div class=cell>Contains the maximum degree of in- and out-edges that the node may exhibit.
 *                  0 means no restriction.</div>
 * </div>
 * <div class=table>
 *  <div class=cell>apply-degrees-hierarchical</div>
 *  <div class=cell>{@link NodeRule#applyDegreesHierarchical()}, {@link NodeRule#setApplyDegreesHierarchical(boolean)}</div>
 *  <div class=cell>Defines if the degrees are applied hierarchically. Default is false.</div>
 * </div> 
 * <div class=table>
 *  <div class=cell>cascade-1-1-delete</div>
 *  <div class=cell>{@link NodeRule#isCascade11NodeDelete()}, {@link NodeRule#setCascade11NodeDelete(boolean)}</div>
 *  <div class=cell>If set to true, an out-edge will be removed together with his connected nodes, if
 *                  this nodes form a 1-to-1 relationship, i.e. only these 3 graph objects are connected
 *                  together.</div>
 * </div> 
 * <div class=table>
 *  <div class=cell>apply-cascade-1-1-delete-hierchical</div>
 *  <div class=cell>{@link NodeRule#applyCascadeNodeDeleteHierarchical()}, {@link NodeRule#setApplyCascadeNodeDeleteHierarchical(boolean)}</div>
 *  <div class=cell>If set to true and cascade-1-1-delete is true, the cascading node-deletion is done only
 *                  for nodes of the same class, not for the whole system.</div>
 * </div>
 * <div class=table>
 *  <div class=cell>delete-cascade-edges</div>
 *  <div class=cell>{@link NodeRule#isCascadeDeleteEdges()}, {@link NodeRule#setCascadeDeleteEdges(boolean)}</div>
 *  <div class=cell>If set to true the deletion of edges automatically cascades to connected nodes that 
 *                  cannot exist anymore because of that deletion, due to minimum-degree restrictions.</div>
 * </div>
 * <div class=table>
 *  <div class=cell>accept-paste-if-subgraph</div>
 *  <div class=cell>{@link NodeRule#isAcceptPasteIfSubgraph()}, {@link NodeRule#setAcceptPasteIfSubgraph(boolean)}</div>
 *  <div class=cell>Defines if the node accepts the pasting of subgraphs.</div>
 * </div> 
 * <div class=table>
 *  <div class=cell>accept-loose-nodes-if-subgraph</div>
 *  <div class=cell>{@link NodeRule#isAcceptLooseNodesIfSubgraph()}, {@link NodeRule#setAcceptLooseNodesIfSubgraph(boolean)}</div>
 *  <div class=cell>Defines if children nodes pasted or dragged into this node without their connected
 *                  edges still appear in its subgraph.</div>
 * </div>
 * <div class=table>
 *  <div class=cell>legal-subgraphs</div>
 *  <div class=cell>{@link NodeRule#getLegalSubgraps()}, {@link NodeRule#setLegalSubgraphs(Set)}, 
 *                  {@link NodeRule#getLegalSubgraphsAsString()}</div>
 *  <div class=cell>A set of names of the subgraphs that are allowed for this node.</div>
 * </div> 
 * <div class=table>
 *  <div class=cell>drop-handler-name</div>
 *  <div class=cell>{@link NodeRule#getDropHandlerName()}, {@link NodeRule#setDropHandlerName(String)} </div>
 *  <div class=cell>The name of the handler implementing user-code for an invocation of a drop operation.</div>
 * </div> 
 * <div class=table>
 *  <div class=cell>overlay-edge-creation</div>
 *  <div class=cell>{@link NodeRule#getOverlayEdgeCreation()}, {@link NodeRule#setOverlayEdgeCreation(String)}</div>
 *  <div class=cell>
 *  Define how this node handles the situation, when edges are dropped on this node, i.e. edges could be created to this node.
 *  Either "none" (default), "trigger" or "selection".</div>
 * </div>
 * <div class=table>
 *  <div class=cell>detach-on-move</div>
 *  <div class=cell>{@link NodeRule#isDetachOnMove()}, {@link NodeRule#setDetachOnMove(boolean)}</div>
 *  <div class=cell>If set to true, all in- and out-edges implicitly get detached before the node is moved.</div>
 * </div>
 * <div class=table>
 *  <div class=cell>prohibit-edge-splits</div>
 *  <div class=cell>{@link NodeRule#isEdgeSplitProhibited()}, {@link NodeRule#setEdgeSplitProhibited(boolean)}</div>
 *  <div class=cell>If set to true, no edges of this rule may be split when this type of node is dropped
 *                  onto the edges connecting source and target.</div>
 * </div>
 * <div class=table>
 *  <div class=cell>apply-edge-splits-hierarchical</div>
 *  <div class=cell>{@link NodeRule#applyEdgeSplitHierarchical()}, {@link NodeRule#setApplyEdgeSplitHierarchical(boolean)}</div>
 *  <div class=cell>If set to true, if <i>prohibit-edge-splits</i> is set true, the prohibition
 *                  only applies for the whole node-class, not for the whole system.</div>
 * </div>
 * <div class=table>
 *  <div class=cell>instance-minimum</div>
 *  <div class=cell>{@link NodeRule#getInstanceMinimum()}, {@link NodeRule#setInstanceMinimum(int)}</div>
 *  <div class=cell>The minimum overall number of instances of this node that must exist.</div>
 * </div>
 * <div class=table>
 *  <div class=cell>instance-maximum</div>
 *  <div class=cell>{@link NodeRule#getInstanceMaximum()}, {@link NodeRule#setInstanceMaximum(int)}</div>
 *  <div class=cell>The maximum overall number of instances of this node that may exist. 0 means that no 
 *                  restriction applies.</div>
 * </div>
 * 
 */
public class NodeRule extends AbstractGraphObjectRule implements Serializable {

	/**
	 * The degree and instance limits below are never negative, because every setter rejects values
	 * below 0, and a maximum of 0 means no limit.
	 */
	private boolean degreesHierarchical;
	private int indegreeMinimum;
	private int indegreeMaximum;
	private int outdegreeMinimum;
	private int outdegreeMaximum;
	private int instanceMinimum;
	private int instanceMaximum;
	private boolean drawPorts;	
	private boolean detachOnMove;
	private boolean cascadeDeleteEdges;
	private boolean cascade1to1NodeDelete;
    private boolean cascadeNodeDeleteHierarchical;
	private boolean edgeSplitProhibited;
	private boolean edgeSplitHierarchical;
	/**
	 * The two subgraph flags default to true in the name constructor.
	 */
	private boolean acceptLooseNodesIfSubgraph;	// only legal for nodes
	private boolean acceptPasteIfSubgraph;	// only legal for nodes
	private boolean acceptOverlayEdgeCreation;
	// contains string containing node-rule names, disallowing edge splits when
	// any of these nodes is dropped onto this node
	private HashSet disallowedEdgeSplitNodes;	// only legal for nodes
	// contains string containing the name of legal subgraphs
	private HashSet legalSubgraphs;
	/**
	 * Holds "none" by default. The setter stores any string without checking it, including null.
	 */
	private String overlayEdgeCreation;
	/**
	 * The handler-name fields are null until set, and the setters never store null.
	 */
	private String visualNodeOverlayIndicationHandlerName;
	private String dropHandlerName;
	private String nodeMovedInSubgraphHandlerName;
	private String subgraphRemoveHandlerName;
	

	/**
	 * This creates a new node rule with the given name.
	 * 
	 * @param name The name of the node rule. It cannot be null.
	 */
	public NodeRule(String name) {
		// The null check follows the super call because Java requires the super call first.
		super(name);
		if (name == null) {
			throw new InvalidArgumentException("Argument may not be null.");
		}
		this.degreesHierarchical = false;
		this.indegreeMinimum = 0;
		this.indegreeMaximum = 0;
		this.outdegreeMinimum = 0;
		this.outdegreeMaximum = 0;
		this.instanceMinimum = 0;
		this.instanceMaximum = 0;
		this.drawPorts = false;
		// Overlay edge creation and both subgraph acceptance flags start as true. Every other flag
		// starts as false, and every degree and instance limit starts at 0, which means no limit
		// for the maxima.
		this.acceptOverlayEdgeCreation = true;
		this.acceptLooseNodesIfSubgraph = true;
		this.acceptPasteIfSubgraph = true;
		this.detachOnMove = false;
		this.cascadeDeleteEdges = false;
		this.cascadeNodeDeleteHierarchical = false;
		this.cascade1to1NodeDelete = false;
		this.edgeSplitHierarchical = false;
		this.edgeSplitProhibited = false;
		// Starts as "none", the documented default. Handler names start as null, which the getters
		// report as "no name set".
		this.overlayEdgeCreation = "none";
		this.visualNodeOverlayIndicationHandlerName = null;
		this.dropHandlerName = null;
		this.subgraphRemoveHandlerName = null;
		this.nodeMovedInSubgraphHandlerName = null;
		// Both sets start empty rather than null, which the split check and the subgraph check
		// treat as "no restriction".
		this.disallowedEdgeSplitNodes = new HashSet();
		this.legalSubgraphs = new HashSet();
	}
	
	/**
	 * This creates a new node rule as a copy of an existing one.
	 * 
	 * @param r The rule to copy. It cannot be null.
	 */
	public NodeRule(NodeRule r) {
		// Java requires the super call to come first, so the inherited part is copied before the
		// argument is checked for null.
		super(r);
		if (r == null) {
			throw new InvalidArgumentException("Argument may not be null.");
		}
		this.degreesHierarchical = r.degreesHierarchical;
		this.indegreeMinimum = r.indegreeMinimum;
		this.indegreeMaximum = r.indegreeMaximum;
		this.outdegreeMinimum = r.outdegreeMinimum;
		this.outdegreeMaximum = r.outdegreeMaximum;
		this.instanceMinimum = r.instanceMinimum;
		this.instanceMaximum = r.instanceMaximum;
		this.drawPorts = r.drawPorts;
		this.detachOnMove = r.detachOnMove;
		this.cascadeDeleteEdges = r.cascadeDeleteEdges;
		this.acceptOverlayEdgeCreation = r.acceptOverlayEdgeCreation;
		this.acceptLooseNodesIfSubgraph = r.acceptLooseNodesIfSubgraph;
		this.acceptPasteIfSubgraph = r.acceptPasteIfSubgraph;
		this.cascadeNodeDeleteHierarchical = r.cascadeNodeDeleteHierarchical;
		this.cascade1to1NodeDelete = r.cascade1to1NodeDelete;
		this.edgeSplitHierarchical = r.edgeSplitHierarchical;
		this.edgeSplitProhibited = r.edgeSplitProhibited;
		// Strings are immutable, so sharing the references with the source is enough for a deep
		// copy.
		this.overlayEdgeCreation = r.overlayEdgeCreation;
		this.visualNodeOverlayIndicationHandlerName = r.visualNodeOverlayIndicationHandlerName;
		this.dropHandlerName = r.dropHandlerName;
		this.subgraphRemoveHandlerName = r.subgraphRemoveHandlerName;
		this.nodeMovedInSubgraphHandlerName = r.nodeMovedInSubgraphHandlerName;
		// A source set that is null is copied as an empty set, so the copy never holds a null set.
		// A fresh HashSet is built, so later changes to either rule's set do not reach the other.
		this.disallowedEdgeSplitNodes = (r.disallowedEdgeSplitNodes == null ? new HashSet() :
												new HashSet(r.disallowedEdgeSplitNodes));
		this.legalSubgraphs = (r.legalSubgraphs == null ? new HashSet() :
								new HashSet(r.legalSubgraphs));
	}
	
	/**
	 * This returns the minimum indegree.
	 * 
	 * @return Returns the minimum indegree.
	 */
	public int getIndegreeMinimum() {
		// The value is never negative, because the setter rejects negative values.
		return this.indegreeMinimum;
	}
	
	/**
	 * This sets the minimum indegree.
	 * 
	 * @param minimum The minimum indegree. It must be &ge; 0.
	 */
	public void setIndegreeMinimum(int minimum) {
		// Zero is allowed and means no lower bound. The minimum is not compared against the
		// indegree maximum, so a minimum above the maximum is accepted.
		if (minimum < 0) {
			throw new InvalidArgumentException("The given value is not valid.");
		}
		this.indegreeMinimum = minimum;
	}
	
	/**
	 * This returns the maximum indegree. 0 means no restriction.
	 * 
	 * @return Returns the maximum indegree.
	 */
	public int getIndegreeMaximum() {
		return this.indegreeMaximum;
	}
	
	/**
	 * This sets the maximum indegree.
	 * 
	 * @param maximum The maximum indegree. It must be &ge; 0. 0 means 
	 * no restriction.
	 */
	public void setIndegreeMaximum(int maximum) {
		// Zero means no upper bound, so a maximum of exactly zero edges cannot be expressed
		// through this value.
		if (maximum < 0) {
			throw new InvalidArgumentException("The given value is not valid.");
		}
		this.indegreeMaximum = maximum;
	}
	
	/**
	 * This returns the minimum outdegree.
	 * 
	 * @return Returns the minimum outdegree.
	 */
	public int getOutdegreeMinimum() {
		return this.outdegreeMinimum;
	}
	
	/**
	 * This sets the minimum outdegree.
	 * 
	 * @param minimum The minimum outdegree. It must be &ge; 0.
	 */
	public void setOutdegreeMinimum(int minimum) {
		// Zero is allowed, and the value is not compared against the outdegree maximum.
		if (minimum < 0) {
			throw new InvalidArgumentException("The given value is not valid.");
		}
		this.outdegreeMinimum = minimum;
	}
	
	/**
	 * This returns the maximum outdegree.
	 * 
	 * @return Returns the maximum outdegree. 0 means no restriction.
	 */
	public int getOutdegreeMaximum() {
		return this.outdegreeMaximum;
	}
	
	/**
	 * This sets the maximum outdegree.
	 * 
	 * @param maximum The maximum outdegree. It must be &ge; 0. 0 means 
	 * no restriction.
	 */
	public void setOutdegreeMaximum(int maximum) {
		// Zero means no upper bound, not that out-edges are forbidden.
		if (maximum < 0) {
			throw new InvalidArgumentException("The given value is not valid.");
		}
		this.outdegreeMaximum = maximum;
	}
	
	/**
	 * This returns true if hierarchical degrees, i.e. the degrees of containing
	 * nodes and edges in subgraphs are also included.
	 *  
	 * @return Returns true if hierarchical degrees are applied to containing
	 * nodes and edges in subgraphs.
	 */
	public boolean applyDegreesHierarchical() {
		// Stored only, with no effect inside this class.
		return this.degreesHierarchical;
	}
	
	/**
	 * This sets if hierarchical degrees, i.e. the degrees of containing
	 * nodes and edges in subgraphs are also included.
	 *  
	 * @param degreesHierarchical True if hierarchical degrees are applied to 
	 * containing nodes and edges in subgraphs, otherwise false.
	 */
	public void setApplyDegreesHierarchical(boolean degreesHierarchical) {
		this.degreesHierarchical = degreesHierarchical;
	}
	
	/**
	 * This returns the minimum number of nodes of this type present in a graph.
	 * 
	 * @return Returns the minimum number of instances.
	 */
	public int getInstanceMinimum() {
		return this.instanceMinimum;
	}
	
	/**
	 * This sets the minimum number of nodes of this type present in a graph. 
	 * 
	 * @param minimum The minimum number of instances. It must be &ge; 0.
	 */
	public void setInstanceMinimum(int minimum) {
		// Zero is allowed and means no required instances. The value is not compared against the
		// instance maximum.
		if (minimum < 0) {
			throw new InvalidArgumentException("The given value is not valid.");
		}
		this.instanceMinimum = minimum;
	}
	
	/**
	 * This returns the maximum number of nodes of this type present in a graph.
	 * 
	 * @return Returns the maximum number of instances. 0 means no restriction.
	 */
	public int getInstanceMaximum() {
		return this.instanceMaximum;
	}
	
	/**
	 * This sets the maximum number of nodes of this type present in a graph.
	 * 
	 * @param maximum The maximum number of instances. It must be &ge; 0. 0 means 
	 * no restriction.
	 */
	public void setInstanceMaximum(int maximum) {
		// Zero means no upper bound on the number of instances.
		if (maximum < 0) {
			throw new InvalidArgumentException("The given value is not valid.");
		}
		this.instanceMaximum = maximum;
	}
	
	/**
	 * This indicates if ports are drawn.
	 * 
	 * @return Returns true if ports are drawn or linked.
	 */
	public boolean isDrawPorts() {
		// The value is stored only and is compared in equals and hashCode.
		return this.drawPorts;
	}
	
	/**
	 * This defines if ports are drawn.
	 * 
	 * @param drawPorts True if ports are drawn or linked.
	 */
	public void setDrawPorts(boolean drawPorts) {
		this.drawPorts = drawPorts;
	}
	
	/**
	 * This indicates if a node automatically has to be detached from its connection with other
	 * graph objects, before it is moved into a new place.
	 * 
	 * @return True if node has to be detached before a move.
	 */
	public boolean isDetachOnMove() {
		// The value is stored only and is compared in equals and hashCode.
		return detachOnMove;
	}

	/**
	 * This defines if a node automatically has to be detached from its connection with other
	 * graph objects, before it is moved into a new place.
	 * 
	 * @param detachOnMove Set to true if node has to be detached before a move.
	 */
	public void setDetachOnMove(boolean detachOnMove) {
		this.detachOnMove = detachOnMove;
	}

	/**
	 * This indicates that a cascaded delete of nodes occurs if the delete wouldn't
	 * create any "orphan"-node, regarding the edges. This only applies if the out-degree
	 * of a node is 1. A deletion of this out-edge would lead to the deletion of the node
	 * at the end of the out-edge as well and its node outgoing edges if this outgoing node
	 * would have become a "orphan"-node.
	 * 
	 * @return True if a clone of this node will be cascade-deleted with its "orphan"-node
	 * children in the same 1-1-relationship, for the whole model, not only in its node 
	 * class, depending on the apply-cascade-11-delete-hierchical flag.
	 */
	public boolean isCascade11NodeDelete() {
		// Stored independently of the hierarchical flag below, which is documented as applying
		// only when this flag is true.
		return this.cascade1to1NodeDelete;
	}

	/**
	 * This indicates that a cascaded delete of a clone of this node shall occur if the
	 * delete of the node would create "orphan"-nodes, regarding the edges. This only applies 
	 * if the out-degree
	 * of a node is 1. A deletion of this out-edge would lead to the deletion of the node
	 * at the end of the out-edge as well and its node-outgoing-edges if this outgoing node
	 * would have become a "orphan"-node.
	 * 
	 * @param cascadeNodeDelete If set to true a clone of this node will be cascade-deleted 
	 * with its "orphan"-node children in the same 1-1-relationship.
	 */
	public void setCascade11NodeDelete(boolean cascadeNodeDelete) {
		this.cascade1to1NodeDelete = cascadeNodeDelete;
	}
	
	/**
	 * This indicates if a cascading node-delete should be done only for the whole node-class.
	 * Default is false. This function applies only if cascade-1-1-delete is true.
	 * 
	 * @return True if the whole node-class of this node is affected when a clone of
	 * the node is deleted. False if the whole system is affected.
	 */
	public boolean applyCascadeNodeDeleteHierarchical() {
		// Stored independently of the cascade flag. Setting it while the cascade flag is false is
		// accepted.
		return this.cascadeNodeDeleteHierarchical;
	}

	/**
	 * This defines if a cascading node-delete should be done only for the whole node-class.
	 * Default is false. This function applies only if cascade-1-1-delete is true.
	 * 
	 * @param cascadeNodeDeleteHierarchical True if a whole node class automatically also deletes
	 * its orphan child. False if the whole system automatically deletes all orphan children.
	 */
	public void setApplyCascadeNodeDeleteHierarchical(boolean cascadeNodeDeleteHierarchical) {
		this.cascadeNodeDeleteHierarchical = cascadeNodeDeleteHierarchical;
	}
	
	/**
	 * This indicates if a cascaded edge delete shall occur, when a clone can't fulfill
	 * its in-degree, but the graph could still remain valid, if it deletes 
	 * the clone, together with all other clones of the same class, which would not 
	 * be able to fulfill the in-degree as well.
	 * 
	 * @return True, if possible in-edges also get deleted to other clones of this class, when
	 * these clones are going to be deleted also, because they can't fulfill the in-degree.
	 */
	public boolean isCascadeDeleteEdges() {
		// The value is stored only and is compared in equals and hashCode.
		return cascadeDeleteEdges;
	}

	/**
	 * This sets if a cascaded edge delete shall occur, when a clone can't fulfill
	 * its in-degree, but the graph could still remain valid, if it deletes 
	 * the clone, together with all other clones of the same class, which would not 
	 * be able to fulfill the in-degree as well.
	 * 
	 * @param cascadeDeleteEdges True, if possible in-edges also get deleted to other clones of this class, when
	 * these clones are going to be deleted also, because they can't fulfill the in-degree.
	 */
	public void setCascadeDeleteEdges(boolean cascadeDeleteEdges) {
		this.cascadeDeleteEdges = cascadeDeleteEdges;
	}

	/**
	 * This indicates that an edge cannot be split when the node of this node-rule is
	 * dropped onto it.
	 * 
	 * @return True if a dropped node onto such an edge forbids the edge to be split 
	 * into two parts.
	 */
	public boolean isEdgeSplitProhibited() {
		// The value is stored only, and it is separate from the per-name set consulted by
		// isDisallowedToSplitEdges.
		return this.edgeSplitProhibited;
	}

	/**
	 * This defines that an edge cannot be split when this node-rule is
	 * dropped onto it.
	 * 
	 * @param edgeSplitProhibited Set to true if a dropped node onto such an edge  
	 * forbids the edge to be split into two parts.
	 */
	public void setEdgeSplitProhibited(boolean edgeSplitProhibited) {
		this.edgeSplitProhibited = edgeSplitProhibited;
	}
	
	/**
	 * This indicates if the edge splitting prohibition should be done only for the whole 
	 * node-class.
	 * Default is false. This function applies only if prohibit-edge-splits is true.
	 * 
	 * @return True if the whole node-class of this node is affected when the node is 
	 * dropped onto an edge. False if the edge cannot be split in the whole system when the 
	 * node is dropped onto the edge.
	 */
	public boolean applyEdgeSplitHierarchical() {
		// Stored independently of the prohibit flag. Setting it while splits are allowed is
		// accepted.
		return this.edgeSplitHierarchical;
	}

	/**
	 * This defines if the edge splitting prohibition should be applied in the whole
	 * node class or in the whole model.
	 * Default is false. This function applies only if prohibit-edge-splits is true.
	 * 
	 * @param edgeSplitHierarchical True if a whole node class automatically also affects
	 * its clones when a clone is dropped onto an edge. False if the whole system is affected.
	 */
	public void setApplyEdgeSplitHierarchical(boolean edgeSplitHierarchical) {
		this.edgeSplitHierarchical = edgeSplitHierarchical;
	}

	/**
	 * This returns a string containing all nodes, whose nodes cannot be splitted when this
	 * type of node is dropped onto an edge between two nodes.
	 * 
	 * @return The string containing the comma-separated names of all nodes whose clones
	 * the clone of this node cannot split when dropped onto.
	 */
	public String getDisallowedEdgeSplitNodesAsString() {
		// The names are joined with commas and no spaces, for example "a,b". Their order follows
		// HashSet iteration and is not stable across contents. A null set or an empty set gives
		// "".
		if (this.disallowedEdgeSplitNodes == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer(64);
		boolean isFirst = true;
		for (Iterator it = this.disallowedEdgeSplitNodes.iterator(); it.hasNext();) {
			if (!isFirst) {
				buffer.append(",");
			} else {
				isFirst = false;
			}
			buffer.append(it.next().toString());
		}
		return buffer.toString();
	}
	
	/**
	 * This returns a set containing all nodes, whose nodes cannot be splitted when this
	 * type of node is dropped onto an edge between two nodes.
	 * 
	 * @return The set containing the names of all nodes whose clones
	 * the clone of this node cannot split when dropped onto.
	 */
	public Set getDisallowedEdgeSplitNodes() {
		// Returns a copy, so callers cannot change the rule through the result.
		return new HashSet(this.disallowedEdgeSplitNodes);
	}

	/**
	 * This defines a set containing all nodes, whose nodes cannot be splitted when this
	 * type of node is dropped onto an edge between two nodes.
	 * 
	 * @param disallowedEdgeSplitNodes The set containing the names of all nodes whose clones
	 * the clone of this node cannot split when dropped onto. Can be null.
	 */
	public void setDisallowedEdgeSplitNodes(Set disallowedEdgeSplitNodes) {
		// A null argument is stored as an empty set, never as null. The set is copied, so later
		// changes to the caller's set do not affect this rule.
		this.disallowedEdgeSplitNodes = (disallowedEdgeSplitNodes == null ? new HashSet() : new HashSet(
				disallowedEdgeSplitNodes));
	}
	
	/**
	 * This checks if the node of nodeRuleName cannot be dropped onto an edge between two
	 * nodes, so that it splits these two nodes.
	 * 
	 * @param nodeRuleName The name of the node rule of the node class which should be checked
	 * for edge splitting.
	 * @return True if the clones of the node cannot be dropped onto a single edge to split it in two.
	 */
	public boolean isDisallowedToSplitEdges(String nodeRuleName) {
		// Returns false for a null name, a null set or an empty set, so an unset or cleared rule
		// never forbids a split; only a name contained in a non-empty set yields true. Because &&
		// binds tighter than ||, the last two clauses form a single test that the set is non-null
		// and empty.
		if (nodeRuleName == null || this.disallowedEdgeSplitNodes == null
			|| (nodeRuleName.equals("") && this.disallowedEdgeSplitNodes.isEmpty())
			|| (this.disallowedEdgeSplitNodes != null)
			&& this.disallowedEdgeSplitNodes.isEmpty()) {
			return false;
		}
		// Matching is exact and case-sensitive, so "A" does not match "a".
		return this.disallowedEdgeSplitNodes.contains(nodeRuleName);
	}

	/**
	 * This returns the comma-separated names of the node rules whose clones
	 * a clone of this node cannot split when dropped onto their edges.
	 * @return Returns a comma-separated list of names of nodes, whose clones this node
	 * cannot drop an edge on to.
	 */
	public String getDisallowEdgeSplitRule() {
		// Passing this string back to setDisallowEdgeSplitRule rebuilds the same set, as long as
		// no name contains a comma.
		return getDisallowedEdgeSplitNodesAsString();
	}
	
	/**
	 * This sets the string containing node-rule names whose clones other clones of this node
	 * cannot be dropped onto when another edge is there to split it in two.
	 * 
	 * @param nodeRuleNames The string containing node-rule names separated with commas. If null
	 * then the rule is deactivated.
	 */
	public void setDisallowEdgeSplitRule(String nodeRuleNames) {
		// A null argument stores an empty set, as setDisallowedEdgeSplitNodes(null) does.
		if (nodeRuleNames == null) {
			this.disallowedEdgeSplitNodes = new HashSet();
			return;
		}
		// Consecutive commas give no empty token, so "a,,b" yields the two names "a" and "b".
		// Tokens are not trimmed, so "a, b" stores " b" with its leading space, and duplicate
		// names collapse into one set entry.
		StringTokenizer st = new StringTokenizer(nodeRuleNames, ",");
		// A new set replaces the old one, so the names given here are not merged with the earlier
		// ones.
		this.disallowedEdgeSplitNodes = new HashSet(8);
		while (st.hasMoreTokens()) {
			this.disallowedEdgeSplitNodes.add(st.nextToken());
		}
	}
	
	/**
	 * This returns true, if the children nodes, pasted or dragged without their
	 * connected edges, still for a graph. If true, the edges are not synchronized into the
	 * graph, but the children nodes are.
	 * Via the parameter "accept-loose-nodes-if-subgraph" in the node rule, this
	 * parent node can explicitly define that children nodes pasted or dragged without
	 * their connected edges, still appear in this graph.
	 *  
	 * @return True if the children nodes, pasted or dragged without their
	 * connected edges, still appear in this graph.
	 */
	public boolean isAcceptLooseNodesIfSubgraph() {
		// Defaults to true, set by the name constructor.
		return this.acceptLooseNodesIfSubgraph;
	}
	
	/**
	 * This sets the boolean value indicating if the children nodes, pasted or dragged without their
	 * connected edges, still appear for the graph of this node. If true, the edges are 
	 * not synchronized into the graph, but the children nodes are.
	 * Via the parameter "accept-loose-nodes-if-subgraph" in the node rule, this
	 * parent node can explicitly define that children nodes pasted or dragged without
	 * their connected edges, still appear in this graph.
	 *  
	 * @param acceptLooseNodesIfSubgraph True if the children nodes, pasted or dragged without their
	 * connected edges, still appear in this graph.
	 */
	public void setAcceptLooseNodesIfSubgraph(boolean acceptLooseNodesIfSubgraph) {
		this.acceptLooseNodesIfSubgraph = acceptLooseNodesIfSubgraph;
	}
	
	/**
	 * This returns true, if users can paste contents as sub-models of this node.
	 * Via the parameter "accept-paste-if-subgraph" in the node rule, this
	 * parent node can explicitly define that children nodes and edges pasted into
	 * this instance.
	 *  
	 * @return True if children nodes and edges can be pasted as sub-models into 
	 * this node.
	 */
	public boolean isAcceptPasteIfSubgraph() {
		// Defaults to true, set by the name constructor.
		return this.acceptPasteIfSubgraph;
	}

	/**
	 * This sets the boolean value indicating if users can paste contents as sub-models of this node.
	 * Via the parameter "accept-paste-if-subgraph" in the node rule, this
	 * parent node can explicitly define that children nodes and edges pasted into
	 * this instance.
	 *  
	 * @param acceptPasteIfSubgraph True if children nodes and edges can be pasted as sub-models
	 * into this node.
	 */
	public void setAcceptPasteIfSubgraph(boolean acceptPasteIfSubgraph) {
		this.acceptPasteIfSubgraph = acceptPasteIfSubgraph;
	}
	
	/**
	 * This returns a boolean value defining if creating edges via overlay is possible for
	 * this node.
	 * @return True if creating edges via overlay is possible for this node.
	 */
	public boolean isAcceptOverlayEdgeCreation() {
		// This is independent of the overlay-edge-creation string. Both are stored and compared
		// separately.
		return this.acceptOverlayEdgeCreation;
	}

	/**
	 * This sets a boolean value defining if creating edges via overlay is possible for
	 * this node.
	 * @param value True if creating edges via overlay is possible for this node.
	 */
	public void setAcceptOverlayEdgeCreation(boolean value) {
		this.acceptOverlayEdgeCreation = value;
	}
	
	/**
	 * This returns the string of allowed subgraphs, separated by commas.
	 * 
	 * @return The string containing a set of sub-graph names that are allowed as sub-graphs.
	 */
	public String getLegalSubgraphsAsString() {
		// The format matches the disallowed-split string: comma-separated with no spaces, in
		// HashSet order, and "" when the set is null or empty.
		if (this.legalSubgraphs == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer(64);
		boolean isFirst = true;
		for (Iterator it = this.legalSubgraphs.iterator(); it.hasNext();) {
			if (!isFirst) {
				buffer.append(",");
			} else {
				isFirst = false;
			}
			buffer.append(it.next().toString());
		}
		return buffer.toString();
	}

	/**
	 * This returns a copy of the set of strings, containing the allowed sub-graph names of this node
	 * in a nested node constellation.
	 * 
	 * @return The set of strings, containing the allowed sub-graph names of this node
	 * in a nested node constellation.
	 */
	public Set getLegalSubgraps() {
		// Returns null only if the field is null. The setter and the constructors always store a
		// set, so callers normally get a copy.
		if (this.legalSubgraphs == null) {
			return null;
		}
		return new HashSet(this.legalSubgraphs);
	}
	
	/**
	 * This sets an enumeration of allowed sub-graph names for this node as parent node.
	 * 
	 * @param legalSubgraphs The enumeration of allowed sub-graph names for this node as parent node. 
	 * Can be null.
	 */
	public void setLegalSubgraphs(Set legalSubgraphs) {
		// A null argument is stored as an empty set, which allows every subgraph name. The set is
		// copied, so the caller keeps ownership of its own set.
		this.legalSubgraphs = (legalSubgraphs == null ? new HashSet() : new HashSet(
				legalSubgraphs));
	}

	/**
	 * This method checks, if the sub-graph name is allowed for this node-rule.
	 * If there is no set of legal sub graphs set, this will always return true.
	 * 
	 * @param nestedNodeGraphName The name of the nested-node graph, which is allowed as
	 * sub-graph for this node.
	 * @return True if the given sub-graph is allowed for this node in a nested-node
	 * environment.
	 */
	public boolean isLegalSubgraph(String nestedNodeGraphName) {
		// An empty or null set of legal subgraphs allows every name, and a null name is also
		// accepted. For example, with the set {"a"}, "a" gives true and "b" gives false, while
		// with an empty set both give true.
		if (nestedNodeGraphName == null || this.legalSubgraphs == null
			|| (nestedNodeGraphName.equals("") && this.legalSubgraphs.isEmpty())
			|| (this.legalSubgraphs != null) && this.legalSubgraphs.isEmpty()) {
			return true;
		}
		// Matching is exact and case-sensitive, against names stored as given.
		return this.legalSubgraphs.contains(nestedNodeGraphName);
	}

	/**
	 * This returns the overlay edge creation definition.
	 * @return Returns "none", "selection" or "trigger". The default is "none".
	 */
	public String getOverlayEdgeCreation() {
		// The value may be null if the setter was given null.
		return this.overlayEdgeCreation;
	}

	/**
	 * This sets the overlay edge creation definition.
	 * @param value Either "none", "selection" or "trigger". The default is "none".
	 */
	public void setOverlayEdgeCreation(String value) {
		// The value is stored as given and is not checked against "none", "selection" or
		// "trigger".
		this.overlayEdgeCreation = value;
	}

	/**
	 * This returns the registered overlay-draw-handler-name of this node
	 * rule.
	 * 
	 * @return The overlay-draw handler name. Null if no name is set.
	 */
	public String getVisualNodeOverlayIndicationHandlerName() {
		// The value is null until the setter is called.
		return this.visualNodeOverlayIndicationHandlerName;
	}

	/**
	 * This sets a new overlay-draw-handler-name of this node
	 * rule.
	 * 
	 * @param handlerName The handler name. It cannot be null.
	 */
	public void setVisualNodeOverlayIndicationHandlerName(String handlerName) {
		// A handler name cannot be set back to null through this setter. Once a name is set, it
		// can only be replaced by another name.
		if (handlerName == null) {
			throw new InvalidArgumentException("Argument may not be null.");
		}
		this.visualNodeOverlayIndicationHandlerName = handlerName;
	}

	/**
	 * This returns the drop-handler-name of this node
	 * rule.
	 * 
	 * @return The drop handler name. Null if no name is set.
	 */
	public String getDropHandlerName() {
		// The value is null until the setter is called.
		return this.dropHandlerName;
	}
	
	/**
	 * This sets a new drop-handler-name of this node
	 * rule.
	 * 
	 * @param handlerName The handler name. It cannot be null.
	 */
	public void setDropHandlerName(String handlerName) {
		// Once a drop handler name is set, it can only be replaced, never reset to null here.
		if (handlerName == null) {
			throw new InvalidArgumentException("Argument may not be null.");
		}
		this.dropHandlerName = handlerName;
	}
	
	/**
	 * This returns the handler-name, which is invoked if a node of the node rule
	 * is moved within a subgraph.
	 * 
	 * @return The handler name. Null if no name is set.
	 */
	public String getNodeMovedInSubgraphHandlerName() {
		// The value is null until the setter is called.
		return this.nodeMovedInSubgraphHandlerName;
	}

	/**
	 * This sets a new handler-name, which is invoked if a node of the node rule
	 * is moved within a subgraph.
	 * 
	 * @param handlerName The handler name. It cannot be null.
	 */
	public void setNodeMovedInSubgraphHandlerName(String handlerName) {
		// A null argument is rejected, so a set name can only be replaced, never cleared.
		if (handlerName == null) {
			throw new InvalidArgumentException("Argument may not be null.");
		}
		this.nodeMovedInSubgraphHandlerName = handlerName;
	}
	
	/**
	 * This returns the handler-name, which is invoked if a node of the node rule
	 * is removed from a subgraph.
	 * 
	 * @return The handler name. Null if no name is set.
	 */
	public String getSubgraphRemoveHandlerName() {
		// The value is null until the setter is called.
		return this.subgraphRemoveHandlerName;
	}
	
	/**
	 * This sets a new handler-name, which is invoked if a node of the node rule
	 * is removed from a subgraph.
	 * 
	 * @param handlerName The handler name. It cannot be null.
	 */
	public void setSubgraphRemoveHandlerName(String handlerName) {
		// A null argument is rejected, so a set name can only be replaced, never cleared.
		if (handlerName == null) {
			throw new InvalidArgumentException("Argument may not be null.");
		}
		this.subgraphRemoveHandlerName = handlerName;
	}
	
	/**
	 * This returns a brief string of this node rule.
	 * 
	 * @return The node's name quoted. 
	 */
	public String toString() {
		// For example, a rule named start gives "start", with the double quotes included.
		return new StringBuffer().append('"').append(getName()).append('"').toString();
	}

	/**
	 * This returns a String description of this object.
	 * 
	 * @return The description of this node rule.
	 */
	public String getDescription() {
		// Writes one "key=value" line per attribute. Handler names that are null appear as "null"
		// inside their quotes, because StringBuffer.append writes "null" for a null String.
		return new StringBuffer().append("  type=node-rule\n").append("  name=").append(
				getName()).append("\n").append("  deletable=").append(isDeletable()).append(
				"\n").append("  selectable=").append(isSelectable()).append("\n")
				.append("  movable=").append(isMovable()).append("\n").append(
						"  indegree-minimum=").append(this.indegreeMinimum).append(
						"\n").append("  indegree-maximum=").append(this.indegreeMaximum)
				.append("\n").append("  outdegree-minimum=").append(
						this.outdegreeMinimum).append("\n").append(
						"  outdegree-maximum=").append(this.outdegreeMaximum).append(
						"\n").append("  apply-degrees-hierchical=").append(
						this.degreesHierarchical).append("\n").append(
						"  instance-minimum=").append(this.instanceMinimum).append("\n")
				.append("  instance-maximum=").append(this.instanceMaximum).append("\n")
				.append("  cascade-delete-edges=").append(this.cascadeDeleteEdges)
				.append("\n").append("  cascade-1-1-node-delete=").append(
						this.cascade1to1NodeDelete).append("\n").append(
						"  apply-cascade-1-1-node-delete-hierchical=").append(
						this.cascadeNodeDeleteHierarchical).append(
						"\n").append("  drawports=").append(
						this.drawPorts).append("\n").append("  detachOnMove=").append(
						this.detachOnMove).append("\n").append("  prohibitEdgeSplits=")
				.append(this.edgeSplitProhibited).append("\n").append(
						"  applyEdgeSplitHierchical=").append(this.edgeSplitHierarchical)
				.append("\n").append("  acceptLooseNodesIfSubgraph=").append(
						this.acceptLooseNodesIfSubgraph).append("\n").append(
						"  acceptPasteIfSubgraph=").append(
						this.acceptPasteIfSubgraph).append("\n").append(
						"  acceptOverlayEdgeCreationIfSubgraph=").append(
						this.acceptOverlayEdgeCreation).append("\n").append(
						"  legalSubgraphRules=").append(
						(this.legalSubgraphs != null ? this.legalSubgraphs.toString() : ""))
						.append("\n").append("  drophandlername=\"").append(
						this.dropHandlerName).append('\"').append("\n")
				.append("\n").append("  nodemovedinsubgraphhandlername=\"").append(
						this.nodeMovedInSubgraphHandlerName).append('\"')
				.append("\n").append("  removehandlername=\"").append(
						this.subgraphRemoveHandlerName).append('\"').append(
						"\n").append("  overlayhandlername=\"").append(
						this.visualNodeOverlayIndicationHandlerName).append('\"').append(
						"\n").append("  overlayedgecreation=\"").append(
						this.overlayEdgeCreation).append('\"').append(
						"\n").append("  disallowededgesplitnodes=\"").append(
						(this.disallowedEdgeSplitNodes != null
							? this.disallowedEdgeSplitNodes.toString() : "")).append('\"').toString();
	}
	
	/**
	 * Returns a NodeRule built by the copy constructor, so the copy's sets are new instances and
	 * its other attributes are copied values.
	 */
	public Rule deepCopy() {
		return new NodeRule(this);
	}

	public boolean equals(Object o) {
		boolean equals = super.equals(o);
		// The instanceof test must short-circuit before the cast below, so an object of another
		// type yields false instead of a ClassCastException.
		equals = equals && o instanceof NodeRule;
		if (equals) {
			NodeRule casted = (NodeRule) o;
			// The overlay-edge-creation value is compared ignoring case, so "None" and "none"
			// count as equal here. Handler names are compared exactly, and null equals only null.
			equals = casted.acceptLooseNodesIfSubgraph == this.acceptLooseNodesIfSubgraph
					&& casted.acceptPasteIfSubgraph == this.acceptPasteIfSubgraph
					&& casted.acceptOverlayEdgeCreation == this.acceptOverlayEdgeCreation
					&& casted.degreesHierarchical == this.degreesHierarchical
					&& casted.cascadeNodeDeleteHierarchical == this.cascadeNodeDeleteHierarchical
					&& casted.edgeSplitHierarchical == this.edgeSplitHierarchical
					&& casted.cascade1to1NodeDelete == this.cascade1to1NodeDelete
					&& casted.cascadeDeleteEdges == this.cascadeDeleteEdges
					&& casted.detachOnMove == this.detachOnMove
					&& casted.drawPorts == this.drawPorts
					&& casted.edgeSplitProhibited == this.edgeSplitProhibited
					&& casted.disallowedEdgeSplitNodes.equals(this.disallowedEdgeSplitNodes)
					&& Comparison.safeEquals(casted.dropHandlerName, this.dropHandlerName)
					&& casted.indegreeMinimum == this.indegreeMinimum
					&& casted.indegreeMaximum == this.indegreeMaximum
					&& casted.outdegreeMinimum == this.outdegreeMinimum
					&& casted.outdegreeMaximum == this.outdegreeMaximum
					&& casted.instanceMinimum == this.instanceMinimum
					&& casted.instanceMaximum == this.instanceMaximum
					&& casted.legalSubgraphs.equals(this.legalSubgraphs)
					&& Comparison.safeEquals(casted.nodeMovedInSubgraphHandlerName, 
							this.nodeMovedInSubgraphHandlerName)
					&& Comparison.safeEqualsIgnoreCase(casted.overlayEdgeCreation, 
							this.overlayEdgeCreation)
					&& Comparison.safeEquals(casted.visualNodeOverlayIndicationHandlerName, 
							this.visualNodeOverlayIndicationHandlerName)
					&& Comparison.safeEquals(casted.subgraphRemoveHandlerName,
							this.subgraphRemoveHandlerName);
		}
		// True only if the inherited attributes and every attribute listed above match.
		return equals;
	}
	
	/**
	 * Starts from the hash of the inherited attributes, so two rules that differ only in the base
	 * attributes still tend to hash apart.
	 */
	public int hashCode() {
		int result = super.hashCode();
		// each flag and degree gets its own power-of-two weight
		result += (this.acceptLooseNodesIfSubgraph ? 1 : 0);
		result += (this.acceptPasteIfSubgraph ? 2 : 0);
		result += (this.acceptOverlayEdgeCreation ? 4 : 0);
		result += (this.cascade1to1NodeDelete ? 8 : 0);
		result += (this.cascadeDeleteEdges ? 16 : 0);
		result += (this.detachOnMove ? 32 : 0);
		result += (this.drawPorts ? 64 : 0);
		result += (this.edgeSplitProhibited ? 128 : 0);
		result += (this.degreesHierarchical ? 256 : 0);
		result += (this.cascadeNodeDeleteHierarchical ? 512 : 0);
		result += (this.edgeSplitHierarchical ? 1024 : 0);
		// Degree and instance weights overlap with one another. For example, an indegree minimum
		// of 2 adds 4096, which is the same as an indegree maximum of 1. Equal rules still hash
		// equally, but such rules may collide.
		result += 2048 * this.indegreeMinimum;
		result += 4096 * this.indegreeMaximum;
		result += 8192 * this.outdegreeMinimum;
		result += 16384 * this.outdegreeMaximum;
		result += 32768 * this.instanceMinimum;
		// The int products wrap silently on overflow. For example, an instance maximum of 40000
		// times 65536 exceeds the int range, which still gives a repeatable hash.
		result += 65536 * this.instanceMaximum;
		// The safe hash variants accept null values, so a null set or a null name still gives a
		// hash.
		result += Comparison.safeHashCode(this.disallowedEdgeSplitNodes);
		result += Comparison.safeHashCode(this.dropHandlerName);
		result += Comparison.safeHashCode(this.legalSubgraphs);
		result += Comparison.safeHashCode(this.nodeMovedInSubgraphHandlerName);
		result += caseInsensitiveHash(this.overlayEdgeCreation);
		result += Comparison.safeHashCode(this.visualNodeOverlayIndicationHandlerName);
		result += Comparison.safeHashCode(this.subgraphRemoveHandlerName);
		return result;
	}

	/**
	 * Hashes a string so that values equal ignoring case give the same hash. Null gives 0.
	 */
	private static int caseInsensitiveHash(String value) {
		if (value == null) {
			return 0;
		}
		int h = 0;
		for (int i = 0; i < value.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
		}
		return h;
	}
	
}
