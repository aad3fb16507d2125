/* Stand-in for the absent com.fensanix.graphics library: a drawable shape in its composite's coordinates with stroke, paint and font formats. */
package com.fensanix.graphics;

import com.fensanix.generic.attribute.event.AttributableOnSetEventMultiplexer;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;

import java.io.Serializable;

public abstract class Primitive implements Serializable {
	private StrokeFormat stroke = StrokeFormat.DEFAULT_STROKE_FORMAT;
	private PaintFormat paint;
	private transient AttributableOnSetListener listener;
	private boolean eventsEnabled = true;

	/** The box the shape covers, in the coordinates of its composite. */
	public abstract Boundary getBoundingBox();

	public StrokeFormat getStroke() {
		return stroke;
	}

	public void setStroke(StrokeFormat stroke) {
		this.stroke = stroke;
	}

	/** The fill; null fills nothing. */
	public PaintFormat getPaint() {
		return paint;
	}

	public void setPaint(PaintFormat paint) {
		this.paint = paint;
	}

	/** The text format; null for shapes without text. */
	public FontFormat getFont() {
		return null;
	}

	public void addAttributableOnSetListener(AttributableOnSetListener l) {
		listener = AttributableOnSetEventMultiplexer.multiplex(listener, l);
	}

	public void enableAttributableEvents() {
		eventsEnabled = true;
	}

	public void disableAttributableEvents() {
		eventsEnabled = false;
	}
}
