/* Stand-in for the absent com.fensanix.composite library: a group drawn as one lane of a pool. */
package com.fensanix.composite;

import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;

/**
 * Adds to CompositeGroup a lane index, style and weight, read-only margins, background formats, a
 * beam arrow length, and a title and a watermark with formats.
 */
public interface CompositeSwimLane extends CompositeGroup {
	int getLaneIndex();
	void setLaneIndex(int index);
	int getLaneStyle();
	void setLaneStyle(int laneStyle);
	int getLaneWeight();
	void setLaneWeight(int laneWeight);
	int getTopMargin();
	int getBottomMargin();
	int getLeftMargin();
	StrokeFormat getBackgroundStroke();
	void setBackgroundStroke(StrokeFormat stroke);
	PaintFormat getBackgroundPaint();
	void setBackgroundPaint(PaintFormat paint);
	int getBeamArrowLength();
	void setBeamArrowLength(int beamArrowLength);
	StrokeFormat getTitleStroke();
	void setTitleStroke(StrokeFormat titleStroke);
	PaintFormat getTitlePaint();
	void setTitlePaint(PaintFormat titlePaint);
	FontFormat getTitleFont();
	void setTitleFont(FontFormat titleFont);
	boolean isTitleVisible();
	void setTitleVisible(boolean v);
	String getTitle();
	void setTitle(String title);
	int getTitlePosition();
	void setTitlePosition(int position);
	FontFormat getWatermarkFont();
	void setWatermarkFont(FontFormat watermarkFont);
	String getWatermark();
	void setWatermark(String watermark);
	boolean isWatermarkVisible();
	void setWatermarkVisible(boolean watermarkVisible);
	int getWatermarkPositioning();
	void setWatermarkPositioning(int watermarkPositioning);
	int getWatermarkRepetitionLength();
	void setWatermarkRepetitionLength(int watermarkRepetitionLength);
}
