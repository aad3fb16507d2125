package com.fensanix.graph.view.image;

import com.fensanix.composite.CompositeViewOperations;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.math.Matrix33D;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.render.DefaultRenderer;
import com.fensanix.graphics.render.Renderer;
import com.fensanix.graphics.render.RendererConfiguration;
import com.fensanix.graphics.render.RendererConfigurationUtil;

/**
 * Encapsulates the necessary operations on the view and the renderer needed
 * to export an image of the view in an alternate configuration. The original
 * view can then be restored. (<b>NOT THREAD SAFE!</b>) 
 *
 */
public class ImageExportViewConfigurator {
  
  private final ImageExportConfiguration exportConfiguration;
  
  /**
   * The renderer's anti-aliasing setting before the export, restored by resetView.
   */
  private boolean   antialias;
  /**
   * Null until prepareView saves them. resetView restores the view only when set.
   */
  private double[]  savedViewValues;
  private double[]  savedViewportValues;
  
  public ImageExportViewConfigurator(ImageExportConfiguration config) {
    exportConfiguration = config;
  }

  /**
   * Reconfigures the view so its content maps onto output pixels, stores the pixel transform in
   * the configuration, and returns the output size. Returns null if the alignment transform can't
   * be inverted. The view is still modified then, so resetView must always follow.
   */
  public Size prepareView(VisualGraphView view) {
    savedViewValues = null;
    savedViewportValues = null;
    Transform2D originalTransform = view.getViewTransform(null);
    Renderer renderer = exportConfiguration.getRenderer();
    boolean useAA = exportConfiguration.isAntialias();
    antialias = useAA;
    int width = exportConfiguration.getWidth();
    int height = exportConfiguration.getHeight();
    boolean keepRatio = exportConfiguration.isPreserveRatio();
    boolean bestFitFill = false;
    if (exportConfiguration.getMode() == ImageExportConfiguration.MODE_BEST_FIT) {
      bestFitFill = true;
    }
    Boundary insets = exportConfiguration.getInsets();
    // The created renderer is stored back, so resetView and the exporter use the same instance.
    if (renderer == null) {
      renderer = new DefaultRenderer();
      exportConfiguration.setRenderer(renderer);
      RendererConfigurationUtil.setBoolean(
          renderer.getConfiguration(), "stroke_zoom", true);
    }
    // get some view info
    Size viewSize = computeViewSize(view);
    int viewWidth = viewSize.extensions[0];
    int viewHeight= viewSize.extensions[1];

    // apply some modes and overrides
    int outputWidth = width;
    int outputHeight = height;
    // MODE_ACTUAL_SIZE uses the view size for both content and output. MODE_NO_FIT keeps the
    // configured output size but draws content unscaled.
    switch (exportConfiguration.getMode()) {
      case ImageExportConfiguration.MODE_ACTUAL_SIZE : {
        // just render in actual size without scaling
        width = viewWidth;
        height = viewHeight;
        outputWidth = viewWidth;
        outputHeight = viewHeight;
        break;
      }
      case ImageExportConfiguration.MODE_NO_FIT : {
        // just render with specified size without scaling
        width = viewWidth;
        height = viewHeight;
        break;
      }
    }
    // configure renderer
    RendererConfiguration rconfig = renderer.getConfiguration();
    antialias = RendererConfigurationUtil.getBoolean(rconfig, "anti_aliasing");
    if (useAA != antialias) {
      RendererConfigurationUtil.setBoolean(rconfig, "anti_aliasing", useAA);
    }
    // retrieve the bounding box of all the objects that resides in the view
    Boundary fitBounds;
    // An empty view uses a fixed 0..1000 square. This must match computeViewSize.
    if (view.getCompositeCount() > 0) {
      BoundingBox cbbox = CompositeViewOperations.getViewBoundingBox(
          view, 1023);
      fitBounds = new Boundary(
          cbbox.coordsX[0], cbbox.coordsY[0], cbbox.coordsX[1], cbbox.coordsY[1]);
    }
    else {
      fitBounds = new Boundary(0, 0, 1000, 1000);
    }
    double fitBoundsLeft = fitBounds.left;
    double fitBoundsTop  = fitBounds.top;
    // save current view transformation
    savedViewportValues = view.getViewportValues();
    double[] newViewportValues = new double[savedViewportValues.length];
    savedViewValues = view.getViewValues();
    double[] newViewValues = new double[savedViewValues.length];
    // disable view events while the view is modified
    view.disableEvents(64);
    // modify current view to fulfill the given dimensions exactly
    // e.g. for x, this means that a value of 0 will be mapped to 0 and
    // a value of outputWidth-1 (right boundary) will be mapped to the right side
    // of the screen, so that the last pixel column in a bitmap can be reached
    double scaleX;
    double scaleY;
    // Example: view 800x400, target 400x300 gives scaleX 0.5 and scaleY 0.75. Best fit takes 0.5,
    // giving 400x200. Crop fit takes 0.75, giving 600x300.
    if (exportConfiguration.getMode() != ImageExportConfiguration.MODE_NO_FIT) {
      if (keepRatio) {
        scaleX = (double) width / (double) viewWidth;
        scaleY = (double) height / (double) viewHeight;
        double scale;
        if (exportConfiguration.getMode() == ImageExportConfiguration.MODE_BEST_FIT 
            || exportConfiguration.getMode() == ImageExportConfiguration.MODE_BEST_FIT_CROPPED) {
          scale = Math.min(scaleX, scaleY);
        }
        else if (exportConfiguration.getMode() == ImageExportConfiguration.MODE_CROP_FIT) {
          scale = Math.max(scaleX, scaleY);
        }
        else {
          // MODE_ACTUAL_SIZE lands here and keeps the view size.
          scale = 1.0;
        }
        width  = (int) Math.floor(viewWidth * scale);
        height = (int) Math.floor(viewHeight * scale);
      }
      // bestFitFill is true exactly for MODE_BEST_FIT, so only MODE_BEST_FIT_CROPPED shrinks the
      // output to the scaled content.
      if (!bestFitFill && 
          (exportConfiguration.getMode() == ImageExportConfiguration.MODE_BEST_FIT || 
              exportConfiguration.getMode() == ImageExportConfiguration.MODE_BEST_FIT_CROPPED)) {
        outputWidth = width;
        outputHeight = height;
      }
    }
    // Subtracting 1 maps the far edge onto the last pixel. For example, width 640 and view width
    // 800 give 0.79875. Double division, so a zero view extent yields Infinity or NaN rather than
    // an exception.
    scaleX = (double) (width-1) / (double) viewWidth;
    scaleY = (double) (height-1) / (double) viewHeight;
    newViewValues[2] = scaleX;
    newViewValues[3] = scaleY;
    newViewValues[0] = 0;
    newViewValues[1] = 0;
    view.setViewValues(newViewValues);
    // Only modes whose output can differ from the content size get an alignment offset. Crop fit
    // gives a negative offset, trimming both sides when centered.
    if ((exportConfiguration.getMode() == ImageExportConfiguration.MODE_BEST_FIT && bestFitFill) ||
        exportConfiguration.getMode() == ImageExportConfiguration.MODE_CROP_FIT ||
        exportConfiguration.getMode() == ImageExportConfiguration.MODE_NO_FIT) {
      Transform2D scaledViewTransform = view.getViewTransform(null);
      double tx = 0;
      double ty = 0;
      switch (exportConfiguration.getHorizontalAlignment()) {
        case ImageExportConfiguration.ALIGNMENT_CENTER: {
          // Example: output 400, content 300, centered gives tx 50.
          tx = (outputWidth - width) / 2.0;
        } break;
        case ImageExportConfiguration.ALIGNMENT_RIGHT: {
          tx = (outputWidth - width);
        } break;
      }
      switch (exportConfiguration.getVerticalAlignment()) {
        case ImageExportConfiguration.ALIGNMENT_CENTER: {
          ty = (outputHeight - height) / 2.0;
        } break;
        case ImageExportConfiguration.ALIGNMENT_BOTTOM: {
          ty = (outputHeight - height);
        } break;
      }
      double coords[] = new double[] {tx, ty, 0, 0};
      try {
        scaledViewTransform.invert();
        // Transforming both the offset point and the origin, then subtracting, cancels the
        // translation. Only the scale converts the pixel offset into view units.
        scaledViewTransform.apply(coords);
        fitBoundsLeft -= (coords[0] - coords[2]);
        fitBoundsTop  -= (coords[1] - coords[3]);
      }
      catch (Exception e) {
        // The view keeps its changed values and disabled events, so the caller still needs
        // resetView.
        return null;
      }
    }
    // Unit viewport scale with the origin at the shifted content corner puts that corner at pixel
    // 0,0.
    newViewportValues[2] = 1.0;
    newViewportValues[3] = 1.0;
    newViewportValues[0] = fitBoundsLeft;
    newViewportValues[1] = fitBoundsTop;
    view.setViewportValues(newViewportValues);
    // adjust transformation so that we only get pixel coordinates by taking
    // the scaling from the view transformation into account
    Transform2D vt = new Transform2D(scaleX, 0, -fitBoundsLeft*scaleX, 0, scaleY, -fitBoundsTop*scaleY);
    Matrix33D m = originalTransform.getMatrix33D();
    // Translation dropped so only the original scale and rotation are combined.
    m.matrix[2] = 0;
    m.matrix[5] = 0;
    originalTransform.set(m);
    vt.combine(originalTransform);
    m = vt.getMatrix33D();
    // Translation rescaled by the original x and y scale, then shifted by the insets in pixels.
    // Null insets count as zero.
    m.matrix[2] = m.matrix[2] * originalTransform.getMatrix33D().matrix[0] + (insets != null ? (insets.left) : 0);
    m.matrix[5] = m.matrix[5] * originalTransform.getMatrix33D().matrix[4] + (insets != null ? (insets.top) : 0);
    vt.set(m);
    exportConfiguration.setTransform(vt);
    // Output size, which may exceed the scaled content in fit modes.
    return new Size(outputWidth, outputHeight);
  }

  /**
   * Must follow every prepareView, including one that returned null. It re-enables the same event
   * mask (64) that prepareView disabled.
   */
  public void resetView(VisualGraphView view) {
    Renderer renderer = exportConfiguration.getRenderer();
    boolean useAA = exportConfiguration.isAntialias();
    if (savedViewValues != null) {
      // restore the saved view values
      view.setViewValues(savedViewValues);
      // restore the saved viewport values
      view.setViewportValues(savedViewportValues);
      // re-enable the view events
      view.enableEvents(64);
    }
    // The renderer is the one prepareView ensured is set.
    if (useAA != antialias) {
      RendererConfiguration rconfig = renderer.getConfiguration();
      RendererConfigurationUtil.setBoolean(rconfig, "anti_aliasing", antialias);
    }
  }
  
  public ImageExportConfiguration getConfiguration() {
    return exportConfiguration;
  }
  
  /**
   * Size of the content bounds in the view's reference coordinates, rounded outward. For example,
   * 10.2 and 99.6 become 10 and 100, so partial pixels are kept.
   */
  private final Size computeViewSize(VisualGraphView view) {
    // retrieve the bounding box of all the objects that resides in the view
    Boundary fitBounds;
    if (view.getCompositeCount() > 0) {
      BoundingBox cbbox = CompositeViewOperations.getViewBoundingBox(
          view, 1023);
      fitBounds = new Boundary(
          cbbox.coordsX[0], cbbox.coordsY[0], cbbox.coordsX[1], cbbox.coordsY[1]);
    }
    else {
      fitBounds = new Boundary(0, 0, 1000, 1000);
    }
    CoordinateSystem system = view.getReferenceCoordinateSystem();
    Boundary bbox = view.getBoundingBox();
    Transform2D transform = system.getTransform2D(
        bbox.left, bbox.right, bbox.top, bbox.bottom);
    double tmpVec[] = new double[4];
    tmpVec[0] = fitBounds.left;
    tmpVec[1] = fitBounds.top;
    tmpVec[2] = fitBounds.right;
    tmpVec[3] = fitBounds.bottom;
    transform.apply(tmpVec);
    fitBounds.left   = (int) Math.floor(tmpVec[0]);
    fitBounds.top    = (int) Math.floor(tmpVec[1]);
    fitBounds.right  = (int) Math.ceil(tmpVec[2]);
    fitBounds.bottom = (int) Math.ceil(tmpVec[3]);
    return new Size(fitBounds.getWidth(), fitBounds.getHeight());
  }

}
