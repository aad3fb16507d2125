/* Stand-in for the absent com.fensanix.composite library: a composite showing a text with font, alignment and margins; it can fit its size to the text. */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.FontFormatParseException;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.TextFormatter;

/** Size adjustment mode 0 keeps the box; any other mode fits it to the text plus the margins. */
public class DefaultCompositeLabel extends DefaultComposite implements CompositeLabel {
	private static FontFormat defaultFont;

	String text = "";
	int verticalAlignment, horizontalAlignment;
	int marginLeft, marginTop, marginRight, marginBottom;
	StrokeFormat stroke = StrokeFormat.DEFAULT_STROKE_FORMAT;
	PaintFormat paint;
	FontFormat font;
	boolean clipping = true, lineShortening, wordWrap, firstWordCharacterWrap;
	int sizeAdjustmentMode;

	DefaultCompositeLabel(CoordinateSystem coordinateSystem) {
		super(coordinateSystem);
	}

	/** A plain 12 unit font, used where a text has no font of its own. */
	static synchronized FontFormat defaultFont() {
		if (defaultFont == null) {
			try {
				defaultFont = FormatPool.parseFontFormat(FontFormat.getCanonicalDescription(12, 400, "Dialog", 0xFF000000, false, false, false));
			} catch (FontFormatParseException e) {
				throw new IllegalStateException(e);
			}
		}
		return defaultFont;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		adjustSize();
	}

	public TextFormatter getTextFormatter() {
		return new TextFormatter();
	}

	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	public void setVerticalAlignment(int alignment) {
		verticalAlignment = alignment;
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public void setHorizontalAlignment(int alignment) {
		horizontalAlignment = alignment;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(int margin) {
		marginLeft = margin;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(int margin) {
		marginTop = margin;
	}

	public int getMarginRight() {
		return marginRight;
	}

	public void setMarginRight(int margin) {
		marginRight = margin;
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(int margin) {
		marginBottom = margin;
	}

	public void setMargins(int l, int t, int r, int b) {
		marginLeft = l;
		marginTop = t;
		marginRight = r;
		marginBottom = b;
	}

	public StrokeFormat getStroke() {
		return stroke;
	}

	public void setStroke(StrokeFormat format) {
		stroke = format;
	}

	public PaintFormat getPaint() {
		return paint;
	}

	public void setPaint(PaintFormat format) {
		paint = format;
	}

	public FontFormat getFont() {
		return font;
	}

	public void setFont(FontFormat font) {
		this.font = font;
		adjustSize();
	}

	public boolean isClippingEnabled() {
		return clipping;
	}

	public void enableClipping(boolean flag) {
		clipping = flag;
	}

	public boolean isLineShorteningEnabled() {
		return lineShortening;
	}

	public void enableLineShortening(boolean flag) {
		lineShortening = flag;
	}

	public boolean isWordWrapEnabled() {
		return wordWrap;
	}

	public void enableWordWrap(boolean flag) {
		wordWrap = flag;
	}

	public boolean isFirstWordCharacterWrapEnabled() {
		return firstWordCharacterWrap;
	}

	public void enableFirstWordCharacterWrap(boolean flag) {
		firstWordCharacterWrap = flag;
	}

	public int getSizeAdjustmentMode() {
		return sizeAdjustmentMode;
	}

	public void setSizeAdjustmentMode(int mode) {
		sizeAdjustmentMode = mode;
		adjustSize();
	}

	/** Fits the box to the measured text and the margins (not in mode 0). */
	public void adjustSize() {
		if (sizeAdjustmentMode == 0)
			return;
		Size t = text.isEmpty() ? new Size(0, 0) : getTextFormatter().measure(text, font != null ? font : defaultFont());
		setSize(new Size(t.extensions[0] + marginLeft + marginRight, t.extensions[1] + marginTop + marginBottom));
	}

	public void adjustSize(Transform2D trafo, ScaleValues scalevalues) {
		adjustSize();
	}

	public void adjustGeometry() {
		adjustSize();
	}

	void applyFormats(AttributeSet formats) {
		Object f = value(formats, "Font", null), fill = value(formats, "Fill", null), border = value(formats, "Border", null);
		if (f instanceof FontFormat)
			font = (FontFormat) f;
		if (fill instanceof PaintFormat)
			paint = (PaintFormat) fill;
		if (border instanceof StrokeFormat)
			stroke = (StrokeFormat) border;
		adjustSize();
	}

	void attributeChanged(String path, Object value) {
		super.attributeChanged(path, value);
		if ((path.equals("Text") || path.endsWith(":Text")) && value instanceof String)
			setText((String) value);
	}
}
