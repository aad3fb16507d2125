package com.fensanix.graph.layout;

import com.fensanix.graphics.Coordinate;

/**
 * This class encapsulates the basic information of
 * an edge required for cloning (e.g. StyleSheets)
 */
public class EdgeCoordinateInfo {

  /**
   * The coordinates that form the segment line
   */
  public com.fensanix.graphics.Coordinate[] coords;
  /**
   * A copy of the prior as valid (accepted)
   * determined coordinates during layouting
   */
  public com.fensanix.graphics.Coordinate[] coordsCopy;

  /**
   * The type of the (target) edge
   */
  public int type = -1;

  /**
   * Creates a new instance of this class with
   * the given parameters.
   *
   * @param coords com.fensanix.graphics.Coordinate[]
   * @param type   int
   */
  public EdgeCoordinateInfo(com.fensanix.graphics.Coordinate[] coords, int type) {
    // Stores the array as given; no copy is made here.
    super();
    this.type = type;
    this.coords = coords;
  }

  /**
   * Creates a new instance of this class with
   * the type and coordinates of the given edge.
   *
   * @param edge LayoutableEdge
   */
  public EdgeCoordinateInfo(LayoutableEdge edge) {
    super();
    this.type = edge.getType();
    // coords is whatever the edge returns, kept as the same array.
    this.coords = edge.getCoordinates();
  }

  /**
   * Leaves coords null and type -1. copyCoordinates, clone, equals and toString all read
   * coords.length, so coords must be set before any of them is called.
   */
  public EdgeCoordinateInfo() {
    super();
  }

  /**
   * Copy all the field from the related coords to the copies
   */
  public void copyCoordinates() {
    // Builds a new Coordinate for each entry, so later edits to coords do not reach coordsCopy.
    coordsCopy = new Coordinate[coords.length];
    for (int k = 0; k < coords.length; k++)
      coordsCopy[k] = new Coordinate(coords[k]);
  }

  /**
   * Clone this EdgeCoordinateInfo Structure
   *
   * @return Object
   */
  public final Object clone() {
    // The clone gets new Coordinate entries and the same type. coordsCopy is not carried over and
    // stays null in the clone.
    Coordinate[] coordSet = new Coordinate[coords.length];
    for (int k = 0; k < coords.length; k++)
      coordSet[k] = new Coordinate(coords[k]);
    return new EdgeCoordinateInfo(coordSet, type);
    }


  /**
   * Returns true if the obj is an instance of EdgeCoordinateInfo
   * and has the same fields than this EdgeCoordinateInfo
   *
   * @param obj Object
   * @return boolean
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof EdgeCoordinateInfo)) return false;
    EdgeCoordinateInfo eci = (EdgeCoordinateInfo)obj;

    // Only type and coords take part; coordsCopy is ignored.
    if (this.type != eci.type) return false;
    if (this.coords.length != eci.coords.length) return false;
    for (int k=0; k<this.coords.length; k++)
    {
      if (!this.coords[k].equals(eci.coords[k])) return false;
    }
    return true;
  }

  /**
   * Returns a hash code consistent with equals, built from
   * the type and the number of coordinates.
   *
   * @return int
   */
  public int hashCode() {
    return 31 * type + coords.length;
  }

  /**
   * toString the EdgeCoordinateInfo
   *
   * @return String
   */
  public String toString() {
    // A type outside 0 to 3 prints no name, only the bracketed list.
    StringBuffer sb = new StringBuffer(coords.length*5);
    switch (type) {
      case 0:
        sb.append("Dynamic");
        break;
      case 1:
        sb.append("Straight");
        break;
      case 2:
        sb.append("Orthogonal");
        break;
      case 3:
        sb.append("Curved");
        break;
    }
    sb.append(" [");
    for (int k=0; k<this.coords.length; k++)
    {
      sb.append(this.coords[k].toString());
      if (k < this.coords.length-1)sb.append(";");
    }
    sb.append("]");
    return sb.toString();
  }

}
