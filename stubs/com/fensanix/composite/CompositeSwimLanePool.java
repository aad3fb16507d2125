/* Stand-in for the absent com.fensanix.composite library: a group of swim lanes. */
package com.fensanix.composite;

import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;
import java.util.Collection;

public interface CompositeSwimLanePool extends CompositeGroup {
	StrokeFormat getBackgroundStroke();
	void setBackgroundStroke(StrokeFormat stroke);
	PaintFormat getBackgroundPaint();
	void setBackgroundPaint(PaintFormat paint);
	boolean isTitleVisible();
	void setTitleVisible(boolean titleVisible);
	int getLabelPosition();
	void setLabelPosition(int labelPosition);
	int getLabelAdjustment();
	void setLabelAdjustment(int labelAdjustment);
	StrokeFormat getLabelStroke();
	void setLabelStroke(StrokeFormat stroke);
	PaintFormat getLabelPaint();
	void setLabelPaint(PaintFormat paint);
	FontFormat getLabelFont();
	void setLabelFont(FontFormat font);
	String getLabelText();
	void setLabelText(String labelText);
	int getMinimumSwimLaneLength();
	void setMinimumSwimLaneLength(int minimumSwimLaneLength);
	int getSwimLaneCount();
	CompositeSwimLane getSwimLane(int index);
	Collection getSwimLanes();
	boolean isAutomaticSwimLaneIndexing();
	void setAutomaticSwimLaneIndexing(boolean automaticSwimLaneIndexing);
	boolean isAutomaticSwimLaneLayouting();
	void setAutomaticSwimLaneLayouting(boolean automaticSwimLaneLayouting);
	void reIndexSwimLanes();
	void layoutSwimLanes();
}
