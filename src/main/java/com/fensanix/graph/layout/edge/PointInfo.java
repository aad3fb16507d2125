/*
 * Holds one point with its position, the id and type of the object that owns it, its segment index
 * and two traversal flags. Equality and hashing use only position and owner.
 */
package com.fensanix.graph.layout.edge;

//*****************************************************************
//****************** internal class PointInfo *********************
//*****************************************************************
class PointInfo {
    int id;
    int x;
    int y;
    int ownerID;
    byte ownerType;
    int segmentIndex;
    boolean visited;
    boolean inComing;

    PointInfo(int pointID,int pointX,int pointY,int pointOwnerID
              ,int pointSegmentIndex,byte pointOwnerType){
        id = pointID;
        x = pointX;
        y = pointY;
        ownerID = pointOwnerID;
        segmentIndex = pointSegmentIndex;
        ownerType = pointOwnerType;
    }

    /**
     * Points are equal when x, y, ownerID and ownerType match. id, segmentIndex and the flags are
     * ignored, so points with different ids can still be equal.
     */
    public boolean equals(Object pointInfo){
        if(!(pointInfo instanceof PointInfo)){
            return false;
        }
        PointInfo pi = (PointInfo)pointInfo;
        if((pi.x == x)&&(pi.y == y)&&(pi.ownerID == ownerID)&&(pi.ownerType == ownerType)){
            return true;
        }
        return false;
    }

    /**
     * Combines the same four fields that equals compares, so equal points give equal hashes.
     */
    public int hashCode(){
        int h = x;
        h = 31*h + y;
        h = 31*h + ownerID;
        h = 31*h + ownerType;
        return h;
    }
}//end of internal class PointInfo
