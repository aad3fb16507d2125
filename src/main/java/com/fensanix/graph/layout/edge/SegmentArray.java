/*
 * Gathers line segments for a sweep along x that finds where vertical and non-vertical segments
 * cross. add stores each non-vertical segment twice, once from each end. getIntersections sorts
 * all entries by startX and walks them in order. It inserts non-vertical segments into a BTree at
 * their left end, removes them at their right end, and queries the tree at each vertical segment.
 */
package com.fensanix.graph.layout.edge;

import java.util.Arrays;
import java.util.Comparator;

//****************** internal class SegmentArray ******************
//*****************************************************************
class SegmentArray {
    private SegmentInfo[] segments;
    private int growth;
    private int count;
    private boolean sorted;

    SegmentArray(int maxLines){
        this(maxLines,maxLines/3);
    }

    SegmentArray(int maxLines,int growthRate){
        segments = new SegmentInfo[maxLines];
        growth = growthRate;
        count = 0;
    }

    /**
     * Grows the array when fewer than two slots remain, since one call can store two entries; the
     * new size is count + growth + 2. Example: a segment from (8,5) to (2,5) gives a backward
     * entry starting at 8 and a forward entry starting at 2. The y values are not swapped.
     */
    void add(int lineIndex,int segmentIndex
             ,int startX,int startY,int endX,int endY) {
        if(count >= (segments.length - 1)){
            SegmentInfo[] temp = new SegmentInfo[count + growth + 2];
            System.arraycopy(segments,0,temp,0,segments.length);
            segments = temp;
        }
        segments[count++] = new SegmentInfo(lineIndex,segmentIndex,startX,startY,endX,endY);
        if(startX != endX){//add both sides to the list.
            segments[count++] = new SegmentInfo(lineIndex,segmentIndex,endX,startY,startX,endY);
        }
        sorted = false;
    }

    void sortSegments(){
        updateArray();
        if(!sorted && (count > 1) ){
            // Orders entries by startX alone. Arrays.sort on objects is stable, so entries with
            // equal startX keep the order in which they were added.
            Arrays.sort(segments,new Comparator() {
                public int compare(Object o1,Object o2){
                    SegmentInfo lineToTest1 = (SegmentInfo)o1;
                    SegmentInfo lineToTest2 = (SegmentInfo)o2;
                    if(lineToTest1.startX < lineToTest2.startX){
                        return -1;
                    }
                    if(lineToTest1.startX > lineToTest2.startX){
                        return 1;
                    }
                    return 0;
                }
            }
            );
        }
    }

    /**
     * Trims the array to count so that sorting never meets empty slots. A later add grows it
     * again.
     */
    void updateArray(){
        if(count < segments.length){
            SegmentInfo[] temp = new SegmentInfo[count];
            System.arraycopy(segments,0,temp,0,count);
            segments = temp;
        }
    }

    IntersectionInfo[] getIntersections(int maxIntersections){
        sortSegments();
        IntersectionInfo[] intersections;
        BTree root = new BTree();
        for(int i = 0; i < count; i++){
            if(!segments[i].verticalLine){
               if(segments[i].forwardLine){
                  root.insert(segments[i]);
               }else{
                  root.delete(segments[i]);
               }
            }else{//vertical line
               // Returns null once a vertical query reports crossings and the tree's
               // currentCrossingCount exceeds maxIntersections.
               if(root.findIntersections(segments[i]) &&
                  root.currentCrossingCount > maxIntersections){
                  return null;
               }
            }
        }
        intersections = root.getIntersectionPoints();
        return intersections;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    SegmentInfo[] getLineArray(){
        updateArray();
        return segments;
    }
}//end of internal class SegmentArray
