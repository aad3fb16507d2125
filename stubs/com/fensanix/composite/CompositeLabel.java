/* Stand-in for the absent com.fensanix.composite library: a composite showing a text. */
package com.fensanix.composite;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.TextFormatter;

/**
 * Adds to Composite a text, its alignments, four margins, stroke, paint and font, switches for
 * clipping and wrapping, and size adjustment.
 */
public interface CompositeLabel extends Composite {
	String getText();
	void setText(String text);
	TextFormatter getTextFormatter();
	int getVerticalAlignment();
	void setVerticalAlignment(int alignment);
	int getHorizontalAlignment();
	void setHorizontalAlignment(int alignment);
	int getMarginLeft();
	void setMarginLeft(int margin);
	int getMarginTop();
	void setMarginTop(int margin);
	int getMarginRight();
	void setMarginRight(int margin);
	int getMarginBottom();
	void setMarginBottom(int margin);
	void setMargins(int l, int t, int r, int b);
	StrokeFormat getStroke();
	void setStroke(StrokeFormat format);
	PaintFormat getPaint();
	void setPaint(PaintFormat format);
	FontFormat getFont();
	void setFont(FontFormat font);
	boolean isClippingEnabled();
	void enableClipping(boolean flag);
	boolean isLineShorteningEnabled();
	void enableLineShortening(boolean flag);
	boolean isWordWrapEnabled();
	void enableWordWrap(boolean flag);
	boolean isFirstWordCharacterWrapEnabled();
	void enableFirstWordCharacterWrap(boolean flag);
	int getSizeAdjustmentMode();
	void setSizeAdjustmentMode(int mode);
	void adjustSize();
	void adjustSize(Transform2D trafo, ScaleValues scalevalues);
}
