/*
 * Defines the string keys the rule persistence package uses to name rules, their kinds and their
 * settings. Each constant is a compile-time String, so every user reads the same text. The keys
 * cover rule names and types (node, edge, graph), default rules, permissions such as deleting,
 * moving or copying, degree and instance bounds, cascade deletes, edge splitting and insertion,
 * subgraph acceptance, handler names, and distances or tolerances.
 */
package com.fensanix.graph.rule.persistence;

public interface RuleConstants {

  public static final String NAME                                                   = "Name";

  public static final String TYPE                                                   = "Type";

  public static final String RULE                                                   = "Rule";

  public static final String NODERULE                                               = "NodeRule";

  public static final String EDGERULE                                               = "EdgeRule";

  public static final String GRAPHRULE                                              = "GraphRule";

  public static final String AUTOSPACEMODE                                          = "AutoSpaceMode";

  public static final String DEFAULTNODERULE                                        = "DefaultNodeRule";

  public static final String DEFAULTEDGERULE                                        = "DefaultEdgeRule";

  public static final String PROPERTIES                                             = "Properties";

  public static final String DELETABLE                                              = "Deletable";

  public static final String MOVEABLE                                               = "Moveable";

  public static final String SELECTABLE                                             = "Selectable";

  public static final String COPYABLE                                               = "Copyable";

  public static final String CUTABLE                                                = "Cutable";

  /**
   * The value reads ApplyDegreeHierarchical, without the S in the constant name. Only the string
   * value acts as the key, so changing it changes the key itself.
   */
  public static final String APPLYDEGREESHIERARCHICAL                               = "ApplyDegreeHierarchical";

  /**
   * Indegree, outdegree and instance counts each get a separate maximum and minimum key, with the
   * maximum listed first.
   */
  public static final String INDEGREEMAX                                            = "IndegreeMaximum";

  public static final String INDEGREEMIN                                            = "IndegreeMinimum";

  public static final String OUTDEGREEMAX                                           = "OutdegreeMaximum";

  public static final String OUTDEGREEMIN                                           = "OutdegreeMinimum";

  public static final String INSTANCEMAX                                            = "InstanceMaximum";

  public static final String INSTANCEMIN                                            = "InstanceMinimum";

  public static final String APPLYCASCADENODEDELETEHIERARCHICAL                     = "ApplyCascadeNodeDeleteHierarchical";

  public static final String CASCADE1TO1NODEDELETE                                  = "Cascade1To1NodeDelete";

  public static final String CASCADEDELETEEDGES                                     = "CascadeDeleteEdges";

  public static final String DRAWPORTS                                              = "DrawPorts";

  public static final String DETACHONMOVE                                           = "DetachOnMove";

  /**
   * ProhibitEdgeSplits, ApplyEdgeSplitHierarchical and, further down, DisallowEdgeSplitRule are
   * three distinct keys with distinct values despite their similar names.
   */
  public static final String PROHIBITEDGESPLITS                                     = "ProhibitEdgeSplits";

  public static final String APPLYEDGESPLITHIERARCHICAL                             = "ApplyEdgeSplitHierarchical";

  public static final String ACCEPTLOOSENODESIFSUBGRAPH                             = "AcceptLooseNodesIfSubgraph";

  public static final String ACCEPTPASTEIFSUBGRAPH                                  = "AcceptPasteIfSubgraph";

  public static final String ACCEPTOVERLAYEDGECREATION                              = "AcceptOverlayEdgeCreation";

  /**
   * These four handler-name keys name the same four handler kinds for which the handler package
   * has registries: drop, moved-in-subgraph, subgraph-remove and overlay.
   */
  public static final String DROPHANDLERNAME                                        = "DropHandlerName";

  /**
   * The value omits Node from the constant name and reads MovedInSubgraphHandlerName.
   */
  public static final String NODEMOVEDINSUBGRAPHHANDLERNAME                         = "MovedInSubgraphHandlerName";

  public static final String SUBGRAPHREMOVEHANDLERNAME                              = "SubgraphRemoveHandlerName";

  public static final String OVERLAYHANDLERNAME                                     = "OverlayHandlerName";

  public static final String LEGALSUBGRAPHS                                         = "LegalSubgraphs";

  /**
   * Source and target detachment are two separate keys, while DETACHONMOVE is a single one.
   */
  public static final String DETACHABLESOURCE                                       = "DetachableSource";

  public static final String DETACHABLETARGET                                       = "DetachableTarget";

  /**
   * EdgeInsertMode and EdgeInsertSinglePosition are independent keys, so each is stored under its
   * own name.
   */
  public static final String EDGEINSERTMODE                                         = "EdgeInsertMode";

  public static final String EDGEINSERTSINGLEPOSITION                               = "EdgeInsertSinglePosition";

  public static final String ACCEPTLOOSEOBJECTS                                     = "AcceptLooseObjects";

  public static final String SNAPTOPORTDISTANCE                                     = "SnapToPortDistance";

  public static final String RESIZABLE                                              = "Resizable";

  public static final String DISALLOWEDGESPLITRULE                                  = "DisallowEdgeSplitRule";

  /**
   * The value ends in Subgraphs, not Edges as the constant name does.
   */
  public static final String LEGALCROSSVISUALSUBGRAPHEDGES                          = "LegalCrossVisualSubgraphs";

  public static final String OVERLAYEDGECREATION                                    = "OverlayEdgeCreation";

  public static final String EDGESPLITTOLERANCE                                     = "EdgeSplitTolerance";
}
