/* Stand-in for the absent com.fensanix.composite library: a group drawn as one lane of a swim lane pool, with a title and a watermark. */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;

/** The lane's margins are its content borders; the pool orders its lanes by index (-1 until the lane joins a pool). */
public class DefaultCompositeSwimLane extends AbstractSwimLaneGroup implements CompositeSwimLane {
	int laneIndex = -1, laneStyle, laneWeight = 1;
	StrokeFormat titleStroke;
	PaintFormat titlePaint;
	FontFormat titleFont, watermarkFont;
	int beamArrowLength, titlePosition, watermarkPositioning, watermarkRepetitionLength;
	boolean watermarkVisible;
	String title, watermark;

	DefaultCompositeSwimLane(CoordinateSystem coordinateSystem) {
		super(coordinateSystem);
	}

	public int getLaneIndex() {
		return laneIndex;
	}

	public void setLaneIndex(int index) {
		laneIndex = index;
	}

	public int getLaneStyle() {
		return laneStyle;
	}

	public void setLaneStyle(int laneStyle) {
		this.laneStyle = laneStyle;
	}

	public int getLaneWeight() {
		return laneWeight;
	}

	public void setLaneWeight(int laneWeight) {
		this.laneWeight = laneWeight;
	}

	public int getTopMargin() {
		return borderTop;
	}

	public int getBottomMargin() {
		return borderBottom;
	}

	public int getLeftMargin() {
		return borderLeft;
	}

	public int getBeamArrowLength() {
		return beamArrowLength;
	}

	public void setBeamArrowLength(int beamArrowLength) {
		this.beamArrowLength = beamArrowLength;
	}

	public StrokeFormat getTitleStroke() {
		return titleStroke;
	}

	public void setTitleStroke(StrokeFormat titleStroke) {
		this.titleStroke = titleStroke;
	}

	public PaintFormat getTitlePaint() {
		return titlePaint;
	}

	public void setTitlePaint(PaintFormat titlePaint) {
		this.titlePaint = titlePaint;
	}

	public FontFormat getTitleFont() {
		return titleFont;
	}

	public void setTitleFont(FontFormat titleFont) {
		this.titleFont = titleFont;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitlePosition() {
		return titlePosition;
	}

	public void setTitlePosition(int position) {
		titlePosition = position;
	}

	public FontFormat getWatermarkFont() {
		return watermarkFont;
	}

	public void setWatermarkFont(FontFormat watermarkFont) {
		this.watermarkFont = watermarkFont;
	}

	public String getWatermark() {
		return watermark;
	}

	public void setWatermark(String watermark) {
		this.watermark = watermark;
	}

	public boolean isWatermarkVisible() {
		return watermarkVisible;
	}

	public void setWatermarkVisible(boolean watermarkVisible) {
		this.watermarkVisible = watermarkVisible;
	}

	public int getWatermarkPositioning() {
		return watermarkPositioning;
	}

	public void setWatermarkPositioning(int watermarkPositioning) {
		this.watermarkPositioning = watermarkPositioning;
	}

	public int getWatermarkRepetitionLength() {
		return watermarkRepetitionLength;
	}

	public void setWatermarkRepetitionLength(int watermarkRepetitionLength) {
		this.watermarkRepetitionLength = watermarkRepetitionLength;
	}
}
