/*
 * Holds the settings for exporting a graph view as an image: fit mode, output size, alignment,
 * insets, background color, antialiasing, renderer and a transform. Fields start with defaults
 * (actual size, 640 by 480, centered, antialiased, zero insets, no renderer) and are read and
 * written through plain accessors. The transform can be set only from within this package, and
 * callers receive a new Transform2D built from it.
 */
package com.fensanix.graph.view.image;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.persistence.Color;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.render.Renderer;

public class ImageExportConfiguration {

  /**
   * Fit modes; of these, only MODE_STRETCHED makes isPreserveRatio return false.
   */
  public static final int MODE_ACTUAL_SIZE      = 1;
  public static final int MODE_BEST_FIT         = 2;
  public static final int MODE_BEST_FIT_CROPPED = 3;
  public static final int MODE_CROP_FIT         = 4;
  public static final int MODE_STRETCHED        = 5;
  public static final int MODE_NO_FIT           = 6;
  
  /**
   * One shared set of alignment codes, used for both the horizontal and the vertical setting.
   */
  public static final int ALIGNMENT_CENTER = 0;
  public static final int ALIGNMENT_LEFT   = 1;
  public static final int ALIGNMENT_TOP    = 2;
  public static final int ALIGNMENT_RIGHT  = 3;
  public static final int ALIGNMENT_BOTTOM = 4;
  
  private int mode = MODE_ACTUAL_SIZE;
  private Color backgroundColor = new Color(0xFFFFFF);
  private int horizontalAlignment = ALIGNMENT_CENTER;
  private int verticalAlignment = ALIGNMENT_CENTER;
  private boolean antialias = true;
  /**
   * Null until one is set; this class never creates a renderer itself.
   */
  private Renderer renderer;
  private int width  = 640;
  private int height = 480;
  private Boundary insets = new Boundary(0, 0, 0, 0);
  private Transform2D transform;
  
  public int getMode() {
    return mode;
  }

  /**
   * Any int is accepted; the value is not checked against the MODE_ constants.
   */
  public void setMode(int mode) {
    this.mode = mode;
  }

  public Renderer getRenderer() {
    return renderer;
  }

  public void setRenderer(Renderer renderer) {
    this.renderer = renderer;
  }

  public int getWidth() {
    return width;
  }

  /**
   * Width and height are stored without any range check.
   */
  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public Boundary getInsets() {
    return insets;
  }

  public void setInsets(Boundary insets) {
    this.insets = insets;
  }
  
  /**
   * Replaces the insets with a new Boundary instead of changing the current object.
   */
  public void setInsets(int left, int top, int right, int bottom) {
    this.insets = new Boundary(left, top, right, bottom);
  }
  
  public boolean isPreserveRatio() {
    // Derived from the mode and not stored: every mode except MODE_STRETCHED keeps the ratio, so
    // for example MODE_BEST_FIT gives true.
    return mode != MODE_STRETCHED;
  }
  
  public boolean isAntialias() {
    return antialias;
  }

  public void setAntialias(boolean antialias) {
    this.antialias = antialias;
  }

  public int getHorizontalAlignment() {
    return horizontalAlignment;
  }

  public void setHorizontalAlignment(int horizontalAlignment) {
    this.horizontalAlignment = horizontalAlignment;
  }

  public int getVerticalAlignment() {
    return verticalAlignment;
  }

  public void setVerticalAlignment(int verticalAlignment) {
    this.verticalAlignment = verticalAlignment;
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(Color backgroundColor) {
    this.backgroundColor = backgroundColor;
  }
  
  /**
   * Never returns null: with no stored transform, a new default Transform2D comes back.
   */
  public Transform2D getTransform() {
    if (transform != null) {
      return new Transform2D(transform);
    }
    return new Transform2D(); 
  }
  
  /**
   * Package-private, so only code in this package can store the transform.
   */
  void setTransform(Transform2D transform) {
    this.transform = transform;
  }
  
}
