/*
 * Wraps a CompositeSwimLane so it can stand in wherever one is expected. Lane, margin, background,
 * title and watermark calls go straight to the wrapped host, while the inherited group proxy
 * handles the group behaviour of the same object. Nothing is cached or checked here, so a read
 * returns whatever the host holds at that moment and a write lands directly on the host.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;

/**
 * A proxy implementation of the {@link CompositeSwimLane} interface.
 */
class DefaultAbstractCompositeSwimLaneProxy
        extends DefaultAbstractCompositeGroupProxy
        implements CompositeSwimLane {

  /**
   * The same object handed to the superclass, kept under its swim-lane type so the forwarding
   * methods below need no cast.
   */
  CompositeSwimLane swimlane;

  /**
   * The superclass gets the host first, as Java requires, and the field is set afterwards; both
   * then refer to one object, so state changed through either path is seen by the other.
   */
  public DefaultAbstractCompositeSwimLaneProxy(CompositeSwimLane l) {
    super(l);
    swimlane = l;
  }

  public int getLaneIndex() {
    return swimlane.getLaneIndex();
  }

  /**
   * The index is passed on unchecked; any range rule is up to the host.
   */
  public void setLaneIndex(int index) {
    swimlane.setLaneIndex(index);
  }

  public int getLaneStyle() {
    return swimlane.getLaneStyle();
  }

  /**
   * Style, like the other int properties here, is forwarded as a raw int with no translation in
   * the proxy.
   */
  public void setLaneStyle(int laneStyle) {
    swimlane.setLaneStyle(laneStyle);
  }

  public int getLaneWeight() {
    return swimlane.getLaneWeight();
  }

  public void setLaneWeight(int laneWeight) {
    swimlane.setLaneWeight(laneWeight);
  }

  public int getTopMargin() {
    return swimlane.getTopMargin();
  }

  public int getBottomMargin() {
    return swimlane.getBottomMargin();
  }

  public int getLeftMargin() {
    return swimlane.getLeftMargin();
  }

  public StrokeFormat getBackgroundStroke() {
    return swimlane.getBackgroundStroke();
  }

  public void setBackgroundStroke(StrokeFormat stroke) {
    swimlane.setBackgroundStroke(stroke);
  }

  public PaintFormat getBackgroundPaint() {
    return swimlane.getBackgroundPaint();
  }

  public void setBackgroundPaint(PaintFormat paint) {
    swimlane.setBackgroundPaint(paint);
  }

  public int getBeamArrowLength() {
    return swimlane.getBeamArrowLength();
  }

  public void setBeamArrowLength(int beamArrowLength) {
    swimlane.setBeamArrowLength(beamArrowLength);
  }

  public StrokeFormat getTitleStroke() {
    return swimlane.getTitleStroke();
  }

  public void setTitleStroke(StrokeFormat titleStroke) {
    swimlane.setTitleStroke(titleStroke);
  }

  public PaintFormat getTitlePaint() {
    return swimlane.getTitlePaint();
  }

  public void setTitlePaint(PaintFormat titlePaint) {
    swimlane.setTitlePaint(titlePaint);
  }

  public FontFormat getTitleFont() {
    return swimlane.getTitleFont();
  }

  public void setTitleFont(FontFormat titleFont) {
    swimlane.setTitleFont(titleFont);
  }

  public boolean isTitleVisible() {
    return swimlane.isTitleVisible();
  }

  /**
   * The host stores the visibility flag; the proxy does not draw or hide the title itself.
   */
  public void setTitleVisible(boolean v) {
    swimlane.setTitleVisible(v);
  }

  public String getTitle() {
    return swimlane.getTitle();
  }

  public void setTitle(String title) {
    swimlane.setTitle(title);
  }

  public int getTitlePosition() {
    return swimlane.getTitlePosition();
  }

  public void setTitlePosition(int position) {
    swimlane.setTitlePosition(position);
  }

  public FontFormat getWatermarkFont() {
    return swimlane.getWatermarkFont();
  }

  public void setWatermarkFont(FontFormat watermarkFont) {
    swimlane.setWatermarkFont(watermarkFont);
  }

  public String getWatermark() {
    return swimlane.getWatermark();
  }

  public void setWatermark(String watermark) {
    swimlane.setWatermark(watermark);
  }

  public boolean isWatermarkVisible() {
    return swimlane.isWatermarkVisible();
  }

  public void setWatermarkVisible(boolean watermarkVisible) {
    swimlane.setWatermarkVisible(watermarkVisible);
  }

  public int getWatermarkPositioning() {
    return swimlane.getWatermarkPositioning();
  }

  /**
   * Positioning and repetition length are forwarded separately and can be set in either order,
   * since the proxy keeps no state linking them.
   */
  public void setWatermarkPositioning(int watermarkPositioning) {
    swimlane.setWatermarkPositioning(watermarkPositioning);
  }

  public int getWatermarkRepetitionLength() {
    return swimlane.getWatermarkRepetitionLength();
  }

  public void setWatermarkRepetitionLength(int watermarkRepetitionLength) {
    swimlane.setWatermarkRepetitionLength(watermarkRepetitionLength);
  }
}
