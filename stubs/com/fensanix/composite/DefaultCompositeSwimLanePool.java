/* Stand-in for the absent com.fensanix.composite library: a group of swim lanes, stacked top to bottom in lane index order. */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/** The lanes are the children that are swim lanes; the other children lie on top of them. */
public class DefaultCompositeSwimLanePool extends AbstractSwimLaneGroup implements CompositeSwimLanePool {
	StrokeFormat labelStroke;
	PaintFormat labelPaint;
	FontFormat labelFont;
	boolean automaticIndexing = true, automaticLayouting = true;
	int labelPosition, labelAdjustment, minimumSwimLaneLength;
	String labelText;

	DefaultCompositeSwimLanePool(CoordinateSystem coordinateSystem) {
		super(coordinateSystem);
	}

	/** The lanes in index order. */
	final List<CompositeSwimLane> lanes() {
		List<CompositeSwimLane> lanes = new ArrayList<CompositeSwimLane>();
		for (Object c : children)
			if (c instanceof CompositeSwimLane)
				lanes.add((CompositeSwimLane) c);
		lanes.sort(Comparator.comparingInt(CompositeSwimLane::getLaneIndex));
		return lanes;
	}

	final void contentChanged() {
		if (automaticIndexing)
			reIndexSwimLanes();
		if (automaticLayouting)
			layoutSwimLanes();
		super.contentChanged();
	}

	public int getLabelPosition() {
		return labelPosition;
	}

	public void setLabelPosition(int labelPosition) {
		this.labelPosition = labelPosition;
	}

	public int getLabelAdjustment() {
		return labelAdjustment;
	}

	public void setLabelAdjustment(int labelAdjustment) {
		this.labelAdjustment = labelAdjustment;
	}

	public StrokeFormat getLabelStroke() {
		return labelStroke;
	}

	public void setLabelStroke(StrokeFormat stroke) {
		labelStroke = stroke;
	}

	public PaintFormat getLabelPaint() {
		return labelPaint;
	}

	public void setLabelPaint(PaintFormat paint) {
		labelPaint = paint;
	}

	public FontFormat getLabelFont() {
		return labelFont;
	}

	public void setLabelFont(FontFormat font) {
		labelFont = font;
	}

	public String getLabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public int getMinimumSwimLaneLength() {
		return minimumSwimLaneLength;
	}

	public void setMinimumSwimLaneLength(int minimumSwimLaneLength) {
		this.minimumSwimLaneLength = minimumSwimLaneLength;
	}

	public int getSwimLaneCount() {
		return lanes().size();
	}

	public CompositeSwimLane getSwimLane(int index) {
		return lanes().get(index);
	}

	public Collection getSwimLanes() {
		return lanes();
	}

	public boolean isAutomaticSwimLaneIndexing() {
		return automaticIndexing;
	}

	public void setAutomaticSwimLaneIndexing(boolean automaticSwimLaneIndexing) {
		automaticIndexing = automaticSwimLaneIndexing;
	}

	public boolean isAutomaticSwimLaneLayouting() {
		return automaticLayouting;
	}

	public void setAutomaticSwimLaneLayouting(boolean automaticSwimLaneLayouting) {
		automaticLayouting = automaticSwimLaneLayouting;
	}

	/** Numbers the lanes 0, 1, ... from top to bottom; lanes that just joined (index -1) go last. */
	public void reIndexSwimLanes() {
		List<CompositeSwimLane> lanes = lanes();
		lanes.sort(Comparator.comparingInt((CompositeSwimLane l) -> l.getLaneIndex() < 0 ? 1 : 0).thenComparingInt(l -> l.getBoundingBox().top));
		for (int i = 0; i < lanes.size(); i++)
			lanes.get(i).setLaneIndex(i);
	}

	/**
	 * Stacks the lanes in index order below the top border, each keeping its height; all get the
	 * width of the widest lane, at least the minimum lane length.
	 */
	public void layoutSwimLanes() {
		List<CompositeSwimLane> lanes = lanes();
		int width = minimumSwimLaneLength;
		for (CompositeSwimLane l : lanes)
			width = Math.max(width, l.getBoundingBox().getWidth());
		int x = (int) Math.round(coordinateSystem.getScaleMinimum(0)) + borderLeft;
		int y = (int) Math.round(coordinateSystem.getScaleMinimum(1)) + borderTop;
		for (CompositeSwimLane l : lanes) {
			Boundary b = l.getBoundingBox();
			l.setBoundingBox(x, x + width, y, y + b.getHeight());
			y += b.getHeight();
		}
	}
}
