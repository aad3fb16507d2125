/*
 * Holds one layout context's name, its engine, its own attribute set and node and edge member
 * counters. Each constructor sets exactly one of layoutEngine or edgeLayoutEngine and leaves the
 * other null, and GraphInfoCollection relies on this to pick the engine to notify. The attribute
 * set is filled by cloning at first and is afterwards updated in place.
 */
package com.fensanix.graph.layout;

import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.graphics.Coordinate;

import java.util.Objects;

/**
 *
 * For internal use only
 */

class LayoutContextInfo
{
  String         layoutContext;
  NodeLayout     layoutEngine;
  EdgeLayout     edgeLayoutEngine;
  AttributeSet   layoutAttribute;
  
  int            numOfEdgeMember;
  int            numOfNodeMember;
  Coordinate     graphPosition;


  LayoutContextInfo(String layoutContext, NodeLayout layoutEngine, AttributeSet layoutAttribute)
  {
    this.layoutContext = layoutContext;
    this.layoutEngine  = layoutEngine;
    setLayoutAttributes(layoutAttribute);
  }

  LayoutContextInfo(String  layoutContext, EdgeLayout edgeLayoutEngine, AttributeSet layoutAttribute)
  {
    this.layoutContext = layoutContext;
    this.edgeLayoutEngine  = edgeLayoutEngine;
    setLayoutAttributes(layoutAttribute);
  }

  public boolean equals(Object o)
  {
    if(o instanceof LayoutContextInfo == false)
      return false;

    LayoutContextInfo info = (LayoutContextInfo)o;
    // Equality covers the node engine, the edge engine and the attribute set only, not the
    // context name or counters.
    return (Objects.equals(info.layoutEngine, layoutEngine) &&
            Objects.equals(info.edgeLayoutEngine, edgeLayoutEngine) &&
            Objects.equals(info.layoutAttribute, layoutAttribute)) ? true : false;
  }

  /**
   * Combines both engines and the attribute set, treating null as 0, so it agrees with equals.
   */
  public int hashCode()
  {
    return 31 * (31 * Objects.hashCode(layoutEngine) + Objects.hashCode(edgeLayoutEngine))
           + Objects.hashCode(layoutAttribute);
  }

  /**
   * Names whichever engine is set, the node engine first, or prints null when neither is set.
   */
  public String toString()
  {
    String engine = (layoutEngine != null) ? layoutEngine.getName()
                  : (edgeLayoutEngine != null) ? edgeLayoutEngine.getName() : null;
    return "layoutEngine@" + engine + ", layoutAttribute@" + layoutAttribute;
  }

  void resetObjectCounter()
  {
    numOfEdgeMember = 0;
    numOfNodeMember = 0;
  }


  boolean hasMember()
  {
    return (numOfNodeMember == 0 && numOfEdgeMember == 0) ? false : true;
  }


  void incrementNodeCount()
  {
    numOfNodeMember += 1;
  }


  void incrementEdgeCount() { numOfEdgeMember += 1; }


  /**
   * Copy the attribute values from the newValues into the
   * layoutAttribute of this LayoutContextInfo
   * @param newValues
   */
  void setLayoutAttributes (AttributeSet newValues)
  {
    // With no stored set yet, a null argument leaves it null; otherwise a clone of the argument
    // becomes the stored set. A failing cast or clone is swallowed and leaves the set null.
    if(layoutAttribute == null){
      if(newValues == null)
      {
        layoutAttribute = null;
        return;
      }
      else
      {
        try {
          layoutAttribute = (AttributeSet)((AttributeCollection)newValues).clone();
        }
        catch(Exception e)
        {;}
        return;
      }
    }
    else
    {
      // Once a set exists it is kept as the same object and updated from newValues using the
      // options given in the inline comments. Any exception is swallowed silently.
      try {
      AttributeOperations.updateAttributes(layoutAttribute, newValues, false /**immutable still mutable*/,
                                           true /**surplus attributes ignored*/, false /*surplus val*/,
                                            true /*override*/);
      } catch (Exception e) { ; }
    }
  }

}
