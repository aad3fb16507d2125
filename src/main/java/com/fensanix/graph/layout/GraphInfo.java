/*
 * Holds one layout context's name, node layout engine and attribute set, plus node and edge member
 * counters and a running graph position. Equality and hashing use only the engine and attribute
 * set, so the context name and counters never affect them. resetObjectCounter zeroes the counters,
 * so the next incrementNodeCount restarts graphPosition.
 */
package com.fensanix.graph.layout;

import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.graphics.Coordinate;

/**
 *
 * For internal use Only!
 */

class GraphInfo
{
  String               layoutContext;
  NodeLayout           layoutEngine;
  AttributeSet         layoutAttribute;
  
  int                  numOfEdgeMember;
  int                  numOfNodeMember;
  Coordinate           graphPosition;


  GraphInfo(String layoutContext, NodeLayout layoutEngine, AttributeSet layoutAttribute)
  {
    this.layoutContext = layoutContext;
    this.layoutEngine  = layoutEngine;
    this.layoutAttribute = layoutAttribute;
  }


  public boolean equals(Object o)
  {
    if(o instanceof GraphInfo == false)
    	return false;
    
    GraphInfo info = (GraphInfo)o;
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
   * For the first node, graphPosition is set to the passed Coordinate itself. Each later node
   * moves it halfway toward the new position, so x values 0, 8, 20 give 0, 4, 12 rather than the
   * mean of about 9.3.
   */
  void incrementNodeCount(Coordinate position)
  {
    if(numOfNodeMember == 0)
    {
      graphPosition = position;
    }
    else
    {
      graphPosition.components[0] += (position.components[0] - graphPosition.components[0]) / 2;
      graphPosition.components[1] += (position.components[1] - graphPosition.components[1]) / 2;
    }

    numOfNodeMember += 1;
  }


  void incrementEdgeCount() { numOfEdgeMember += 1; }
}
