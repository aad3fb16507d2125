package com.fensanix.graph.layout;

import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.graphics.Coordinate;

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
    // Exactly one of layoutEngine and edgeLayoutEngine is set, depending on the constructor used.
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
    // Equality covers the node engine and the attribute set only, not the context name, edge
    // engine or counters.
    return (info.layoutEngine.equals(layoutEngine) &&
            info.layoutAttribute.equals(layoutAttribute)) ? true : false;
  }

  public int hashCode()
  {
    return 31 * layoutEngine.hashCode() + layoutAttribute.hashCode();
  }

  public String toString()
  {
    return "layoutEngine@" + layoutEngine.getName() + ", layoutAttribute@" + layoutAttribute.toString();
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


  /**
   * Unlike GraphInfo, this only counts and tracks no position.
   */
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
    // The first call stores a set obtained by cloning newValues. Later calls merge into the
    // existing set, which keeps the same object.
    if(layoutAttribute == null){
      if(newValues == null)
      {
        layoutAttribute = null;
        return;
      }
      else
      {
        // If newValues is not an AttributeCollection, or clone throws, the exception is swallowed
        // and layoutAttribute stays null.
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
      try {
      // The values are merged into the existing set: immutable attributes are not made mutable,
      // surplus attributes are ignored, and existing values are overridden. Any failure is
      // swallowed.
      AttributeOperations.updateAttributes(layoutAttribute, newValues, false /**immutable still mutable*/,
                                           true /**surplus attributes ignored*/, false /*surplus val*/,
                                            true /*override*/);
      } catch (Exception e) { ; }
    }
  }

}
