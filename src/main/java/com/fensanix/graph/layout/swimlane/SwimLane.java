package com.fensanix.graph.layout.swimlane;

import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.graph.layout.LayoutUtil;

class SwimLane {
    int laneId; // id of the lane
    int marginTop;
    int marginBottom;
    int marginLeft;
    int defaultWidth;

    // internal
    boolean updateWidth = true; // used to indicate if the width must be updated or kept
    int x = 0;
    int y = 0;
    int width = 0;
    int length = 0;

    // reads the lane attributes if updateMethod is true, otherwise writes the width back
    boolean update(AttributeSet treeLayoutAttributes, boolean updateMethod) {
        if (updateMethod) {
            // Each value falls back to its SwimlaneConstants default, 300 for all four.
            defaultWidth = LayoutUtil.getAttributeIntValue(treeLayoutAttributes, SwimlaneConstants.SWIMLANE_MIN_WEIGHT_DESC, SwimlaneConstants.SWIMLANE_MIN_WEIGHT_DEF);
            marginTop = LayoutUtil.getAttributeIntValue(treeLayoutAttributes, SwimlaneConstants.SWIMLANE_MARGIN_TOP_DESC, SwimlaneConstants.SWIMLANE_MARGIN_TOP_DEF);
            marginBottom = LayoutUtil.getAttributeIntValue(treeLayoutAttributes, SwimlaneConstants.SWIMLANE_MARGIN_BOTTOM_DESC, SwimlaneConstants.SWIMLANE_MARGIN_BOTTOM_DEF);
            marginLeft = LayoutUtil.getAttributeIntValue(treeLayoutAttributes, SwimlaneConstants.SWIMLANE_MARGIN_LEFT_DESC, SwimlaneConstants.SWIMLANE_MARGIN_LEFT_DEF);
        } else {
            // Writing the width back under the min-width key means the next read returns it as
            // defaultWidth. Both branches return true.
            LayoutUtil.setAttribute(treeLayoutAttributes, SwimlaneConstants.SWIMLANE_MIN_WEIGHT_DESC, new Integer(width));
        }

        return true;
    }
}
