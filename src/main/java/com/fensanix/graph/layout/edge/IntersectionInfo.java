/*
 * Records where a vertical and a horizontal segment cross, at x and y.
 */
package com.fensanix.graph.layout.edge;

class IntersectionInfo {

    IntersectionInfo(SegmentInfo lineV, SegmentInfo lineH, int x, int y) {
        this.lineV = lineV;
        this.lineH = lineH;
        this.x = x;
        this.y = y;
    }

    SegmentInfo lineV, lineH;

    int x, y, w;

    int sequence;

}
