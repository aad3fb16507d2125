/* Stand-in for the absent com.fensanix.composite library: what a swim lane and a swim lane pool share: background formats and title visibility. */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;

abstract class AbstractSwimLaneGroup extends DefaultCompositeGroup {
	StrokeFormat backgroundStroke;
	PaintFormat backgroundPaint;
	boolean titleVisible = true;

	AbstractSwimLaneGroup(CoordinateSystem coordinateSystem) {
		super(coordinateSystem);
	}

	public StrokeFormat getBackgroundStroke() {
		return backgroundStroke;
	}

	public void setBackgroundStroke(StrokeFormat stroke) {
		backgroundStroke = stroke;
	}

	public PaintFormat getBackgroundPaint() {
		return backgroundPaint;
	}

	public void setBackgroundPaint(PaintFormat paint) {
		backgroundPaint = paint;
	}

	public boolean isTitleVisible() {
		return titleVisible;
	}

	public void setTitleVisible(boolean visible) {
		titleVisible = visible;
	}
}
