package com.fensanix.graph.layout;

/**
 * This class is intended to be used to
 * map LayoutableEdges to edges within the graphs LayoutModel
 */
public class EdgeMap {

  /**
   * The LayoutableEdge that is related to an edge
   * within the graphs LayoutModel
   */
  public LayoutableEdge edge;

  /**
   * The offset within the LayoutModels edge array
   */
  public int[] offset;

  /**
   * The type of the related edge within a LayoutModel
   */
  public int type;

  /**
   * Creates a new instance of this class.
   */
  protected EdgeMap(LayoutableEdge edge, int[] offset, int type) {
    // The edge must be non-null because its type is read here.
    super();
    this.edge = edge;
    this.offset = offset;
    // The edge's own type wins. The given type is used only when the edge reports 0, so an edge of
    // type 0 with type 2 passed gives 2.
    this.type = edge.getType();
    if (this.type == 0) this.type = type;
  }

  /**
   * Creates a new instance of this class.
   */
  protected EdgeMap(LayoutableEdge edge, int type) {
    // offset stays null for maps made this way.
    this(edge, null, type);
  }

  /**
   * Creates a new instance of this class.
   */
  EdgeMap() {
    super();
  }

}
