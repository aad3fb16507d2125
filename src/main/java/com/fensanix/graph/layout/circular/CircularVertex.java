package com.fensanix.graph.layout.circular;

import com.fensanix.graph.layout.LayoutableNode;

import java.awt.Rectangle;

/**
 * The vertex class wrapping a <code>LayoutableNode</code> and some temporary information
 * @see LayoutableNode
 */
class CircularVertex {
  
  LayoutableNode node;
  /**
   * vertex parameter copied for optimisation reasons from node interface
   * @see LayoutableNode#getUniqueID()
   */        
  long id;
  /**
   * vertex position and size
   */      
  int x,y,dx,dy;
  /**
   * array indices of the directly connected vertices
   */ 
  int[] children,parents;

  /**
   * minimum rectangle which captivate subcomponent including vertex itself such as possible arrows
   */
  Rectangle crect = new Rectangle();
  /**
   * absolute gravitycenter of the component
   */
  int gx,gy;
  /**
   * subcomponent angle-wise interstice to parent
   */
  double angle;  
  /**
   * vertex parameter to hold an approximately quadratic bound
   */  
  long estimatedBounds;

  int[] members;
  int mdx,mdy;
  double gcsize; // radius of the member circle
  /**
   * index of member being parent of this member
   */
  int parentMember;
  /**
   * index of the connected component of the vertex
   */
  int deep;
  boolean visit;
  boolean cutVertex;  
  
  /**
   * Width and height are scaled by 1/1000 before squaring and by 1000 after. A width of 3000 and a
   * height of 4000 give sqrt(9+16)*1000 = 5000.
   */
  long getDiagonal() {
    return (long)(1000d * Math.sqrt((double)crect.width/1000*(double)crect.width/1000 + (double)crect.height/1000*(double)crect.height/1000));
  }
  
  /**
   * The polar offset is converted to x and y offsets, each truncated toward zero.
   */
  void translateChildInfo(double distance, double angle) {    
    translateChildInfo((int)(distance*Math.cos(angle)), ((int)(distance*Math.sin(angle))));
  }
  
  /**
   * The gravity centre and crect always move together.
   */
  void translateChildInfo(int dx, int dy) {
    gx+= dx;
    gy+= dy;
    crect.translate(dx,dy);
  }
  
  /**
   * Children, parents and members are copied, so remapping a clone leaves the original unchanged.
   * crect, gx, gy, angle, estimatedBounds, mdx, mdy, gcsize and parentMember are not copied and start
   * fresh.
   */
  public Object clone() {
    CircularVertex cv = new CircularVertex();
    cv.node = node;
    cv.id = id;
    cv.x = x;
    cv.y = y;
    cv.dx = dx;
    cv.dy = dy;
    cv.deep = deep;
    cv.visit = visit;
    cv.cutVertex = cutVertex;
    cv.children = new int[children.length];
    System.arraycopy(children,0,cv.children,0,children.length);
    cv.parents = new int[parents.length];
    System.arraycopy(parents,0,cv.parents,0,parents.length);
    cv.members = new int[members.length];
    System.arraycopy(members,0,cv.members,0,members.length);
    return cv;
  }
  
}
