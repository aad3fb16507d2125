/*
 * Stores axis-aligned rectangles, each tagged with a long value, in a tree. Each node keeps one
 * rectangle, and that rectangle's lower corner (minX, minY) routes later rectangles into four
 * children. A rectangle that straddles one of the corner's lines is cut along it. Point queries
 * walk the same routes and match rectangles whose open interior holds the point. Segment queries
 * put the endpoints in min/max order and call collectHits, which gathers the values of rectangles
 * whose open interior overlaps that box, up to a stop count and skipping excluded values.
 */
package com.fensanix.graph.layout.edge;

import com.fensanix.generic.util.ArrayListLong;
import com.fensanix.graphics.Coordinate;

//*****************************************************************
//****************** internal class QTree *************************
//*****************************************************************
class QTree
{
    /**
     * Children are chosen by this node's minX and minY. Left children hold rectangles with maxX at
     * or below minX, and right ones have minX at or above it. Lower children have maxY at or below
     * minY, and upper ones have minY at or above it. insert creates each child on first use.
     */
    private QTree upperLeft;
    private QTree upperRight;
    private QTree lowerLeft;
    private QTree lowerRight;

    /**
     * Bounds of the rectangle this node stores. minX and minY also act as the split point for the
     * children, while maxX and maxY matter only in the interior tests.
     */
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;

    /**
     * When insert cuts a rectangle, the same value ends up in several nodes.
     */
    private long value;
    //0 = empty, 1 = holds a value, 2 = holds a value and has children
    private byte nodeState;

    /**
     * Returns whether some stored rectangle strictly contains the point. If retVal has room, the
     * matching value is written to retVal[0].
     */
    boolean pointInsideSquare(int x,int y, long[] retVal) {
        return containsPoint(x,y, retVal);
    }

    /**
     * rtVarray is not cleared first, so the result is also true when the list already held entries
     * on entry.
     */
    boolean pointInsideSquare(int x,int y,ArrayListLong rtVarray) {
        collectPoints(x,y,rtVarray);
        if(rtVarray.size() != 0){
           return true;
        }
        return false;
    }

    boolean pointInsideSquare(int x,int y) {
        long[] dummy=new long[0];
        return containsPoint(x,y,dummy);
    }

    boolean pointInsideSquare(Coordinate coord) {
        long[] dummy=new long[0];
        return containsPoint(coord.components[0], coord.components[1],
                             dummy);
    }

    /**
     * A stop count of 1 ends the search at the first rectangle the box overlaps.
     */
    boolean intersection(int x1,int y1,int x2,int y2){
        long[] rtVarray = new long[0];
        rtVarray = collectHits(Math.min(x1,x2),Math.min(y1,y2),
                               Math.max(x1,x2),Math.max(y1,y2),null,rtVarray,1);
        if(rtVarray.length > 0){
           return true;
        }
        return false;
    }

    /**
     * Collects up to 65535 hits. A cut rectangle can appear once for each fragment the box
     * overlaps.
     */
    long[] getHitRectList(int x1,int y1,int x2,int y2){
        long[] rtVarray = new long[0];
        rtVarray = collectHits(Math.min(x1,x2),Math.min(y1,y2),
                           Math.max(x1,x2),Math.max(y1,y2),null,rtVarray,65535);
        return rtVarray;
    }

    /**
     * Copies as many hits as fit into returnValues and leaves the later entries unchanged. A
     * stopCount of zero or less means no limit.
     */
    boolean intersection(int x1,int y1,int x2,int y2,long[] exclude,long[] returnValues,int stopCount){
        long[] rtVarray = new long[0];
        rtVarray = collectHits(Math.min(x1,x2),Math.min(y1,y2),
                               Math.max(x1,x2),Math.max(y1,y2),exclude,rtVarray,stopCount);
        if(returnValues != null){
           System.arraycopy(rtVarray,0,returnValues,0,Math.min(rtVarray.length,returnValues.length));
        }
        if(rtVarray.length > 0){
           return true;
        }
        return false;
    }

    boolean intersection(int x1,int y1,int x2,int y2,long[] exclude,long[] returnValues){
        long[] rtVarray = new long[0];
        rtVarray = collectHits(Math.min(x1,x2),Math.min(y1,y2),
                               Math.max(x1,x2),Math.max(y1,y2),exclude,rtVarray,1);
        if(returnValues != null){
           System.arraycopy(rtVarray,0,returnValues,0,Math.min(rtVarray.length,returnValues.length));
        }
        if(rtVarray.length > 0){
           return true;
        }
        return false;
    }

    /**
     * The comparisons are strict, so a point on a rectangle's edge never matches it. x and y are
     * locals, so a nudge made earlier in this call carries into every branch tested after it and
     * into the child calls.
     */
    private void collectPoints(int x,int y,ArrayListLong rtVarray){
        if((nodeState > 0)&&(x > minX)&&(x < maxX)&&(y > minY)&&(y < maxY)){
           rtVarray.add(value);
        }

        // A point lying exactly on minY moves up one unit before the upper children are searched,
        // because their rectangles start at or above minY and could never strictly contain it. The
        // x nudge does the same for the right children. Example: with minY 10, y 10 becomes 11,
        // which lies inside an upper child spanning 10 to 20.
        if(nodeState > 1){
            if(x <= minX){
                if((y <= minY)&&(lowerLeft != null)){
                   lowerLeft.collectPoints(x,y,rtVarray);
                }
                if(y >= minY){
                   if(y == minY){
                      y += 1;
                   }
                   if(upperLeft != null){
                      upperLeft.collectPoints(x,y,rtVarray);
                   }
                }
            }

            if(x >= minX){
                if(x == minX){
                   x += 1;
                }
                if((y <= minY)&&(lowerRight != null)){
                   lowerRight.collectPoints(x,y,rtVarray);
                }
                if(y >= minY){
                   if(y == minY){
                      y += 1;
                   }
                   if(upperRight != null){
                      upperRight.collectPoints(x,y,rtVarray);
                   }
                }
            }
        }
    }

    /**
     * Follows the same walk as collectPoints, in the order lower-left, upper-left, lower-right,
     * upper-right, but returns at the first match.
     */
    private boolean containsPoint(int x, int y, long[] retVal) {
        if((nodeState > 0)&&(x > minX)&&(x < maxX)&&(y > minY)&&(y < maxY)){
            if(retVal.length > 0){
               retVal[0] = value;
            }
            return true;
        }

        if(nodeState > 1){
            if(x <= minX){
                if((y <= minY)&&(lowerLeft != null)){
                    if(lowerLeft.containsPoint(x, y, retVal)) return true;
                }
                if(y >= minY){
                   if(y == minY){
                      y += 1;
                   }
                   if(upperLeft != null){
                       if(upperLeft.containsPoint(x, y, retVal)) return true;
                   }
                }
            }
            if(x >= minX){
                if(x == minX){
                   x += 1;
                }
                if((y <= minY)&&(lowerRight != null)){
                    if(lowerRight.containsPoint(x, y, retVal)) return true;
                }
                if(y >= minY){
                   if(y == minY){
                      y += 1;
                   }
                   if(upperRight != null){
                       if(upperRight.containsPoint(x, y, retVal)) return true;
                   }
                }
            }
        }
        return false;
    }

    /**
     * Expects x1 <= x2 and y1 <= y2. Each hit reallocates the array, so callers must keep the
     * returned array. A stopCount of zero or less becomes -1, which no length equals, so the
     * search then runs to the end.
     */
    private long[] collectHits(int x1,int y1,int x2,int y2,
                               long[] exclude,long[] rtVarray,int stopCount){
        if(stopCount <= 0){
           stopCount = -1;
        }
        // With x1 <= x2, each pair of tests reduces to x2 > minX and x1 < maxX, and likewise for
        // y, giving an open overlap. Example: for a node spanning 0 to 10 on both axes, a
        // horizontal segment at y 10 fails y1 < maxY, so touching an edge is not a hit.
        if( (nodeState > 0) &&
            ((x1 > minX)||(x2 > minX))&&((x1 < maxX)||(x2 < maxX))&&
            ((y1 > minY)||(y2 > minY))&&((y1 < maxY)||(y2 < maxY)) ){
            boolean append = true;
            if(exclude != null){
               for(int i = 0; i < exclude.length; i++){
                   if(exclude[i] == value){
                      append = false;
                      break;
                   }
               }
            }
            // The array grows by one slot per hit, copying all earlier hits, and the search
            // returns once its length reaches stopCount. Only exclude is checked; values already
            // collected are not.
            if(append){
                long[] newArray = new long[rtVarray.length + 1];
                System.arraycopy(rtVarray,0,newArray,0,rtVarray.length);
                rtVarray = newArray;
                rtVarray[rtVarray.length - 1] = value;
                if(stopCount == rtVarray.length){
                   return rtVarray;
                }
            }
        }

        if(nodeState > 1){
            // A horizontal box is routed by y first and then by x. Any other box, including a
            // vertical one, is routed by x first and then by y.
            if(y1 == y2){
                if(y1 <= minY){
                    if((x1 <= minX)&&(lowerLeft != null)){
                        rtVarray = lowerLeft.collectHits(x1,y1,x2,y2,exclude,rtVarray,stopCount);
                        if(stopCount == rtVarray.length){
                           return rtVarray;
                        }
                    }
                    if(x2 >= minX){
                        if(x2 == minX){
                            // When the segment ends exactly on minX, the whole segment shifts one
                            // unit right and keeps its length. This lets it overlap right-hand
                            // rectangles that start at minX.
                            x1 += 1; x2 += 1;
                        }
                        if(lowerRight != null){
                            rtVarray = lowerRight.collectHits(x1,y1,x2,y2,exclude,rtVarray,stopCount);
                            if(stopCount == rtVarray.length){
                               return rtVarray;
                            }
                        }
                    }
                }

                if(y2 >= minY){
                    if(y1 == minY){
                        // When the segment starts on the split line, both y values move up one
                        // unit before the upper children are searched.
                        y1 += 1;y2 += 1;
                    }
                    if((x1 <= minX)&&(upperLeft != null)){
                       rtVarray = upperLeft.collectHits(x1,y1,x2,y2,exclude,rtVarray,stopCount);
                       if(stopCount == rtVarray.length){
                          return rtVarray;
                       }
                    }
                    if(x2 >= minX){
                        if(x2 == minX){
                            x1 += 1; x2 += 1;
                        }
                        if(upperRight != null){
                            rtVarray = upperRight.collectHits(x1,y1,x2,y2,exclude,rtVarray,stopCount);
                            if(stopCount == rtVarray.length){
                               return rtVarray;
                            }
                        }
                    }
                }
            }
            else{
                //check if either lines might intersect
                if(x1 <= minX){
                    if((y1 <= minY)&&(lowerLeft != null)){
                        rtVarray = lowerLeft.collectHits(x1,y1,x2,y2,exclude,rtVarray,stopCount);
                        if(stopCount == rtVarray.length){
                           return rtVarray;
                        }
                    }

                    if(y2 >= minY){
                        if(y1 == minY){
                            y1 += 1;y2 += 1;
                        }
                        if(upperLeft != null){
                            rtVarray = upperLeft.collectHits(x1,y1,x2,y2,exclude,rtVarray,stopCount);
                            if(stopCount == rtVarray.length){
                               return rtVarray;
                            }
                        }
                    }
                }

                if(x2 >= minX){
                    if(x2 == minX){
                        x1 += 1; x2 += 1;
                    }
                    if((y1 <= minY)&&(lowerRight != null)){
                        rtVarray = lowerRight.collectHits(x1,y1,x2,y2,exclude,rtVarray,stopCount);
                        if(stopCount == rtVarray.length){
                           return rtVarray;
                        }
                    }

                    if(y2 >= minY){
                        if(y1 == minY){
                            y1 += 1; y2 += 1;
                        }
                        if(upperRight != null){
                            rtVarray = upperRight.collectHits(x1,y1,x2,y2,exclude,rtVarray,stopCount);
                            if(stopCount == rtVarray.length){
                               return rtVarray;
                            }
                        }
                    }
                }
            }
        }//not a leaf
        return rtVarray;
    }

    /**
     * An empty node takes the rectangle as given. Otherwise the node is marked as having children,
     * and the rectangle goes to the quadrant that contains it entirely. A rectangle straddling
     * minX or minY is cut there, and each part re-enters this method to be routed again.
     */
    void insert(int minX1,int minY1,int maxX2,int maxY2,long insertValue){
        if(nodeState == 0){
           //insert into this node.
           minX = minX1;
           minY = minY1;
           maxX = maxX2;
           maxY = maxY2;
           value = insertValue;
           nodeState = 1;
           return;
        }

        nodeState = 2;

        if(maxX2 <= minX){
            if(maxY2 <= minY){
                if(lowerLeft == null){
                   lowerLeft = new QTree();
                }
                lowerLeft.insert(minX1,minY1,maxX2,maxY2,insertValue);
                return;
            }

            if(minY1 >= minY){
                if(upperLeft == null){
                   upperLeft = new QTree();
                }
                upperLeft.insert(minX1,minY1,maxX2,maxY2,insertValue);
                return;
            }

            // Example: with minY 10, a left rectangle spanning y 5 to 15 is cut into 5..10, which
            // goes to lowerLeft, and 10..15, which goes to upperLeft.
            insert(minX1,minY1,maxX2,minY,insertValue);
            insert(minX1,minY,maxX2,maxY2,insertValue);
            return;
        }

        if(minX1 >= minX){
            if(maxY2 <= minY){
                if(lowerRight == null){
                   lowerRight = new QTree();
                }
                lowerRight.insert(minX1,minY1,maxX2,maxY2,insertValue);
                return;
            }

            if(minY1 >= minY){
                if(upperRight == null){
                   upperRight = new QTree();
                }
                upperRight.insert(minX1,minY1,maxX2,maxY2,insertValue);
                return;
            }

            insert(minX1,minY1,maxX2,minY,insertValue);
            insert(minX1,minY,maxX2,maxY2,insertValue);
            return;
        }

        // The rectangle straddles x = minX. Each half is then routed by y and may be cut again.
        insert(minX1,minY1,minX,maxY2,insertValue);
        insert(minX,minY1,maxX2,maxY2,insertValue);
    }

}//end of internal class QTree
