/*
 * Presents a CompositeLabel through a proxy by forwarding each CompositeLabel call to one wrapped
 * label, which is also passed to the DefaultAbstractCompositeProxy superclass. The only state is
 * that reference, so text, alignment, margins, formats, wrapping flags and size adjustment are all
 * read from and written to the wrapped label.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.CompositeLabel;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.TextFormatter;

class DefaultAbstractCompositeLabelProxy extends DefaultAbstractCompositeProxy
        implements CompositeLabel {
    /**
     * The wrapped label, the same object given to super; it is not final, so replacing it would
     * split label calls from the superclass's target.
     */
    CompositeLabel label;

    /**
     * Package-private, so the proxy can only be created inside this package; the label is not
     * checked for null.
     */
    DefaultAbstractCompositeLabelProxy(CompositeLabel label) {
        super(label);
        this.label = label;
    }

    public String getText() {
        return label.getText();
    }

    public void setText(String text) {
        label.setText(text);
    }

    /**
     * Returns the wrapped label's formatter directly, so the proxy does not wrap or copy it.
     */
    public TextFormatter getTextFormatter() {
        return label.getTextFormatter();
    }

    public int getVerticalAlignment() {
        return label.getVerticalAlignment();
    }

    public void setVerticalAlignment(int alignment) {
        label.setVerticalAlignment(alignment);
    }

    public int getHorizontalAlignment() {
        return label.getHorizontalAlignment();
    }

    public void setHorizontalAlignment(int alignment) {
        label.setHorizontalAlignment(alignment);
    }

    public int getMarginLeft() {
        return label.getMarginLeft();
    }

    public void setMarginLeft(int margin) {
        label.setMarginLeft(margin);
    }

    public int getMarginTop() {
        return label.getMarginTop();
    }

    public void setMarginTop(int margin) {
        label.setMarginTop(margin);
    }

    public int getMarginRight() {
        return label.getMarginRight();
    }

    public void setMarginRight(int margin) {
        label.setMarginRight(margin);
    }

    public int getMarginBottom() {
        return label.getMarginBottom();
    }

    public void setMarginBottom(int margin) {
        label.setMarginBottom(margin);
    }

    /**
     * Forwarded as a single call in left, top, right, bottom order, not split into the four
     * single-margin setters.
     */
    public void setMargins(int l, int t, int r, int b) {
        label.setMargins(l, t, r, b);
    }

    /**
     * Stroke, paint and font objects are passed to and from the wrapped label without being
     * wrapped here.
     */
    public StrokeFormat getStroke() {
        return label.getStroke();
    }

    public void setStroke(StrokeFormat format) {
        label.setStroke(format);
    }

    public PaintFormat getPaint() {
        return label.getPaint();
    }

    public void setPaint(PaintFormat format) {
        label.setPaint(format);
    }

    public FontFormat getFont() {
        return label.getFont();
    }

    public void setFont(FontFormat font) {
        label.setFont(font);
    }

    public boolean isClippingEnabled() {
        return label.isClippingEnabled();
    }

    public void enableClipping(boolean flag) {
        label.enableClipping(flag);
    }

    public boolean isLineShorteningEnabled() {
        return label.isLineShorteningEnabled();
    }

    public void enableLineShortening(boolean flag) {
        label.enableLineShortening(flag);
    }

    public boolean isWordWrapEnabled() {
        return label.isWordWrapEnabled();
    }

    public void enableWordWrap(boolean flag) {
        label.enableWordWrap(flag);
    }

    public boolean isFirstWordCharacterWrapEnabled() {
        return label.isFirstWordCharacterWrapEnabled();
    }

    public void enableFirstWordCharacterWrap(boolean flag) {
        label.enableFirstWordCharacterWrap(flag);
    }

    public int getSizeAdjustmentMode() {
        return label.getSizeAdjustmentMode();
    }

    public void setSizeAdjustmentMode(int mode) {
        label.setSizeAdjustmentMode(mode);
    }

    public void adjustSize() {
        label.adjustSize();
    }

    /**
     * The transform and scale values are forwarded unchanged; the no-argument variant above lets
     * the wrapped label choose its own defaults.
     */
    public void adjustSize(Transform2D trafo, ScaleValues scalevalues) {
        label.adjustSize(trafo, scalevalues);
    }
}
