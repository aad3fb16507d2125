package com.fensanix.graph.view.image;

import com.fensanix.graph.view.VisualGraphView;

/**
 * Exports an image of the graph view in the specified configuration.
 * The view can be modified by a provided {@link ImageExportViewConfigurator}
 * by calling its prepareView() method. The exporter itself must make sure
 * that the view is restored to it's original configuration.
 *
 */
public interface ImageExporter {

  /**
   * Implementations call prepareView, render, and then resetView, even on failure. The result type
   * is implementation-defined.
   */
  Object exportImage(VisualGraphView view, ImageExportViewConfigurator configurator);
  
}
