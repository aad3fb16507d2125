package com.fensanix.graph.defaultview;

/**
 * One recorded change that can be undone and redone. getType returns one of the constants below;
 * the codes from 50 to 91 are section markers in pairs, each STOP code being its START code plus
 * one, so new codes must not reuse either value of a pair.
 */
interface
UndoInfo  {
  /** precursory composite info */
  public final static int UNDOINFO_COMPOSITE  = 1;
  /** precursory composite line info */
  public final static int UNDOINFO_COMPOSITELINE  = 2;
  /** precursory composite order change info */
  public final static int UNDOINFO_COMPOSITEORDERCHANGE  = 3;
  /** precursory composite group fold info */
  public final static int UNDOINFO_COMPOSITEGROUP_FOLDSTATE  = 4;
  /** precursory composite group size adjusted info */
  public final static int UNDOINFO_COMPOSITEGROUP_SIZEADJUSTED  = 5;
  /** accompanying attribute change info */
  public final static int UNDOINFO_ATTRIBUTECHANGE = 6;
  /** accompanying attribute length change info */
  public final static int UNDOINFO_ATTRIBUTECHANGE_LC = 7;
  /** accompanying node addition info */
  public final static int UNDOINFO_NODE_ADD = 10;
  /** accompanying node removal info */
  public final static int UNDOINFO_NODE_REMOVE = 11;
  /** accompanying edge addition info */
  public final static int UNDOINFO_EDGE_ADD = 12;
  /** accompanying edge removal info */
  public final static int UNDOINFO_EDGE_REMOVE = 13;
  /** accompanying visual node addition info */
  public final static int UNDOINFO_VISUALNODE_ADD = 14;
  /** accompanying visual node removal info */
  public final static int UNDOINFO_VISUALNODE_REMOVE = 15;
  /** accompanying visual edge addition info */
  public final static int UNDOINFO_VISUALEDGE_ADD = 16;
  /** accompanying visual edge removal info */
  public final static int UNDOINFO_VISUALEDGE_REMOVE = 17;
  /** accompanying visual edge split info */
  public final static int UNDOINFO_VISUALEDGE_SPLIT = 20;
  /** accompanying visual node drop info */
  public final static int UNDOINFO_VISUALNODE_DROP = 21;
  /** accompanying visual port change info */
  public final static int UNDOINFO_VISUALPORT_CHANGE = 22;
  /** accompanying rule change info */
  public final static int UNDOINFO_RULE_CHANGE = 23;
  /** starts a user action */
  public final static int UNDOINFO_START_ACTION = 50;
  /** stops a user action */
  public final static int UNDOINFO_STOP_ACTION = 51;
  /** starts a -conditional- drop action */
  public final static int UNDOINFO_START_DROP = 52;
  /** the drop action -stops- in this method but the drop action -starts- only
   * -if- a successful complex object drop is performed in this method */
  public final static int UNDOINFO_STOP_DROP = 53;
  /** a section of consecutive low level undo infos of a layout operation
   * begins after this undo info */
  public final static int UNDOINFO_START_LAYOUT = 54;
  /** each UNDOINFO_START_LAYOUT * must * have an UNDOINFO_STOP_LAYOUT */
  public final static int UNDOINFO_STOP_LAYOUT  = 55;
  /** cluster a generic set of undo infos with a tag **/
  public final static int UNDOINFO_START_GENERIC_TAG  = 56;
  /**
   * Closes the section opened by UNDOINFO_START_GENERIC_TAG.
   */
  public final static int UNDOINFO_STOP_GENERIC_TAG   = 57;
  /** a section of consecutive low level undo infos of a detach on move
   * operation begins after this undo info */
  public final static int UNDOINFO_START_DETACHONMOVE = 60;
  /** each UNDOINFO_START_DETACHONMOVE * must * have an UNDOINFO_STOP_DETACHONMOVE */
  public final static int UNDOINFO_STOP_DETACHONMOVE  = 61;
  /** a section of consecutive low level undo infos of an adjacent edge
   * deletion begins after this undo info */
  public final static int UNDOINFO_START_ADJACENTEDGEDELETE = 70;
  /** each UNDOINFO_START_ADJACENTEDGEDELETE * must * have an UNDOINFO_STOP_ADJACENTEDGEDELETE */
  public final static int UNDOINFO_STOP_ADJACENTEDGEDELETE  = 71;
  /** a section of consecutive low level undo infos of a visual edge split
   * begins after this undo info */
  public final static int UNDOINFO_START_VISUALEDGESPLIT  = 80;
  /** each UNDOINFO_START_VISUALEDGESPLIT * must * have an UNDOINFO_STOP_VISUALEDGESPLIT */
  public final static int UNDOINFO_STOP_VISUALEDGESPLIT = 81;
  /** a section of consecutive low level undo infos of a sub edge deletion
   * cascade begins */
  public final static int UNDOINFO_START_NODEDELETEEDGECASCADE  = 90;
  // and its counterpart to match the parenthesis
  public final static int UNDOINFO_STOP_NODEDELETEEDGECASCADE = 91;
  /**
   * Folding or unfolding the current selection.
   */
  public final static int UNDOINFO_FOLD_SELECTION   = 100;
  public final static int UNDOINFO_UNFOLD_SELECTION = 101;
  /**
   * Switching the layout direction.
   */
  public final static int UNDOINFO_TOGGLE_LAYOUT_DIRECTION =  110;
  /** a change in the layout context of a node **/
  public final static int UNDOINFO_NODELAYOUTCONTEXT_CHANGE = 111;
  /** a change in the layout context of an edge **/
  public final static int UNDOINFO_EDGELAYOUTCONTEXT_CHANGE = 112;
  /**
   * Type of an info that groups other infos; each grouped info is linked to it through
   * setCombinedUndoInfo.
   */
  public final static int UNDOINFO_COMBINED  = 120;
  /** programmable undo / redo **/
  public final static int UNDOINFO_CUSTOM = 121;
  /**
   * Returns one of the UNDOINFO_ constants declared above.
   */
  public int
  getType ();

  /**
   * Returns a readable text for the change.
   */
  public String
  getDescription ();

  /**
   * Undoes the change this undo info represents.
   * @throws UndoImpossibleException if the change cannot be undone
   */
  public void
  undo () throws UndoImpossibleException;

  /**
   * Redoes the change this undo info represents.
   * @throws UndoImpossibleException if the change cannot be redone
   */
  public void
  redo () throws UndoImpossibleException;

  /**
   * Indicates whether the undo info is still valid.
   * @return whether the undo info is still valid.
   */
  public boolean
  isValid ();

  /**
   * Finish the action. 
   */
  public void
  postChange ();

  /**
   * Associate some properties with the undo info.
   * @param tag some properties
   */
  public void
  setTag (Object tag);

  /**
   * Returns the associated properties.
   * @return the associated properties
   */
  public Object
  getTag ();

  /**
   * Set the {@link CombinedUndoInfo} the undo info belongs to.
   * @param combinedUndoInfo the combined undo info
   * @param childId some id
   */
  public void
  setCombinedUndoInfo (CombinedUndoInfo combinedUndoInfo, int childId);

  /**
   * Returns the {@link CombinedUndoInfo} the undo info belongs to.
   * @return {@link CombinedUndoInfo} the undo info belongs to
   */
  public CombinedUndoInfo
  getCombinedUndoInfo ();

} // UNDOINFO
