/*
 * Holds one segment's endpoints, the line and segment indexes it came from, and direction flags
 * derived from its coordinates.
 */
package com.fensanix.graph.layout.edge;

//****************** internal class SegmentInfo ******************
//****************************************************************
class SegmentInfo {
    int lineIndex;
    int segmentIndex;
    boolean forwardLine; //non vertical lines switch coords for efficient search(backwards)
    boolean verticalLine;
    int startX;
    int startY;
    int endX;
    int endY;

    SegmentInfo(){}

    SegmentInfo(int index,int segIndex,int x1,int y1,int x2,int y2) {
        set(index,segIndex,x1,y1,x2,y2);
    }

    SegmentInfo(SegmentInfo lineInfo){
        set(lineInfo.lineIndex,lineInfo.segmentIndex,lineInfo.startX,lineInfo.startY
            ,lineInfo.endX,lineInfo.endY);
    }

    void set(SegmentInfo lineInfo){
        set(lineInfo.lineIndex,lineInfo.segmentIndex,lineInfo.startX,lineInfo.startY
            ,lineInfo.endX,lineInfo.endY);
    }

    /**
     * Both set overloads and every constructor except the empty one recompute the flags here. A
     * segment with startX == endX, including a single point, counts as vertical and is forward
     * only when y increases. Any other segment is forward when x increases.
     */
    void set(int index,int segIndex,int x1,int y1,int x2,int y2){
        lineIndex = index;
        segmentIndex = segIndex;
        startX = x1;
        startY = y1;
        endX = x2;
        endY = y2;
        verticalLine = startX == endX;
        if(verticalLine){
            forwardLine = startY < endY;
        }else{
            forwardLine = startX < endX;
        }
    }
}//end of internal class SegmentInfo
