/*
 * Holds geometry names, style names and sizes for four interaction highlights: edge split, overlay
 * edge creation, superposed node and group drop. Each create method turns one of these settings
 * groups into a new composite. The constructor fills every size from constant values converted by
 * the coordinate-system metric and rounded. Sizes can later be replaced either with a Size or with
 * a comma-separated pair of metric expressions. The create methods read the stored names and sizes
 * only when they run, so setters called earlier change what is built. Only the overlay
 * edge-creation and superposed-node highlights carry a display flag, and these flags are only
 * stored and returned.
 */
package com.fensanix.graph.view;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemMetric;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.generic.util.ArrayUtilities;
import com.fensanix.generic.util.metric.Metric;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.generic.util.metric.MetricExpressionParser;
import com.fensanix.generic.util.metric.MetricExpressionParserException;
import com.fensanix.graphics.Size;

public final class InteractionHighlightConfiguration
{

  /**
   * These names are looked up in GeometryPool or StylePool only when the matching create method
   * runs; the setters store any string without checking it.
   */
  private String edgeSplitGeometry = "EdgeParenthesis";
  private String edgeSplitStyle = "TenseEdgeParenthesis";
  /**
   * Set in the constructor to the square d1 by d1.
   */
  private Size edgeSplitSize;

  private String overlayEdgeCreationGeometry = "OverlayEdgeCreationHighlight";
  private String overlayEdgeCreationStyle = "OverlayEdgeCreationHighlightStyle";
  private Size overlayEdgeCreationSize;
  /**
   * Only stored and returned here; createOverlayEdgeCreationHighlight builds its composite
   * whatever this flag holds.
   */
  private boolean displayOverlayEdgeCreationHighlight;

  private String superposedNodeHighlightGeometry = "SuperposedNodeHighlight";
  private String superposedNodeHighlightStyle = "SuperposedNodeHighlightStyle";
  private Size superposedNodeHighlightSize;
  /**
   * Like the overlay flag, this is not read by createSuperposedNodeHighlight.
   */
  private boolean displaySuperposedNodeHighlight;

  private String groupDropGeometry = "GroupDropHighlight";
  private String groupDropStyle = "TenseGroupDropHighlight";
  private Size groupDropSize;

  /**
   * Each size component comes from a constant passed through the coordinate-system metric and
   * rounded to the nearest int. d1 and d2 are computed once and shared: d1 gives both edge-split
   * components and the second group-drop component, and d2 gives the first group-drop component.
   */
  public InteractionHighlightConfiguration()
  {
    int d1 = (int) Math.round(CoordinateSystemMetric.SOLE_CSMETRIC.
                              convertMetricExpressionValue(15.0, 1, 65536));
    int d2 = (int) Math.round(CoordinateSystemMetric.SOLE_CSMETRIC.
                              convertMetricExpressionValue(30.0, 1, 65536));

    edgeSplitSize = new Size(d1, d1);

    displayOverlayEdgeCreationHighlight = true;
    // Built from 11.25 and 5.0 through the same conversion used for d1 and d2.
    overlayEdgeCreationSize = new Size(
        (int) Math.round(CoordinateSystemMetric.SOLE_CSMETRIC.
                         convertMetricExpressionValue(11.25, 1, 65536)),
        (int) Math.round(CoordinateSystemMetric.SOLE_CSMETRIC.
                         convertMetricExpressionValue(5.0, 1, 65536))
        );

    // Off by default, unlike the overlay edge-creation flag set just above.
    displaySuperposedNodeHighlight = false;
    superposedNodeHighlightSize = new Size(
        (int) Math.round(CoordinateSystemMetric.SOLE_CSMETRIC.
                         convertMetricExpressionValue(4.0, 1, 65536)),
        (int) Math.round(CoordinateSystemMetric.SOLE_CSMETRIC.
                         convertMetricExpressionValue(5.0, 1, 65536)));

    groupDropSize = new Size(d2, d1);
  }

  public final String getEdgeSplitGeometry()
  {
    return edgeSplitGeometry;
  }

  public final void setEdgeSplitGeometry(String geometryName)
  {
    this.edgeSplitGeometry = geometryName;
  }

  public final String getEdgeSplitStyle()
  {
    return edgeSplitStyle;
  }

  public final void setEdgeSplitStyle(String styleName)
  {
    this.edgeSplitStyle = styleName;
  }

  /**
   * Hands out a new Size made from the stored one rather than the stored object itself.
   */
  public final Size getEdgeSplitSize()
  {
    return new Size(edgeSplitSize);
  }

  /**
   * Splits the text on commas. For tokens t0,t1,t2, t0 gives the first component, t1 the second,
   * and t2 is ignored. Both tokens are parsed before the field is assigned, so a
   * MetricExpressionParserException leaves the old size in place. A null token array or fewer than
   * two tokens also leaves the size unchanged, without any error.
   */
  public final void setEdgeSplitSize(String mexSz)
      throws MetricExpressionParserException
  {
    String[] args = ArrayUtilities.getStringTokenArray(mexSz, ",", true);
    if (args != null && args.length >= 2)
    {
      // Sized to the token count, but only slots 0 and 1 are filled and read.
      MetricExpression[] mex = new MetricExpression[args.length];
      for (int i = 0; i < 2; i++)
        mex[i] = MetricExpressionParser.parse(args[i]);
      // Each parsed expression is converted by the general Metric, not the coordinate-system
      // metric used in the constructor, and rounded to the nearest int.
      edgeSplitSize = new Size(
          (int) Math.round(Metric.SOLE_METRIC.convertMetricExpressionValue(mex[
          0], 65536)),
          (int) Math.round(Metric.SOLE_METRIC.convertMetricExpressionValue(mex[
          1], 65536))
          );
    }
  }

  /**
   * Stores a new Size made from sz rather than sz itself.
   */
  public final void setEdgeSplitSize(Size sz)
  {
    this.edgeSplitSize = new Size(sz);
  }

  /**
   * Builds a new composite on every call, with no coordinate system. Event delivery is turned off
   * first, then geometry, style and size are applied in that order. If the geometry or style step
   * throws one of the two caught exceptions, the remaining steps are skipped and the partly set-up
   * composite is still returned.
   */
  public final Composite createEdgeSplitHighlight()
  {
    Composite composite = null;
    try
    {
      CompositeFactory cfac = CompositeFactory.newInstance();
      composite = cfac.newComposite((CoordinateSystem) null);
      composite.disableAttributableEvents();
      composite.disableEvents( -1);
      // Reads the name, style and size through the getters, so the values set most recently apply.
      composite.applyGeometry(GeometryPool.get(this.getEdgeSplitGeometry()));
      composite.applyStyle(StylePool.get(this.getEdgeSplitStyle()));
      composite.setSize(this.getEdgeSplitSize());
    }
    catch (GeometryNotSupportedException gex)
    {}
    catch (StyleNotApplicableException snax)
    {}

    return composite;
  }

  public final boolean isDisplayOverlayEdgeCreationHighlight()
  {
    return displayOverlayEdgeCreationHighlight;
  }

  public final void setDisplayOverlayEdgeCreationHighlight(boolean b)
  {
    this.displayOverlayEdgeCreationHighlight = b;
  }

  public final String getOverlayEdgeCreationGeometry()
  {
    return overlayEdgeCreationGeometry;
  }

  public final void setOverlayEdgeCreationGeometry(String geometryName)
  {
    this.overlayEdgeCreationGeometry = geometryName;
  }

  public final String getOverlayEdgeCreationStyle()
  {
    return overlayEdgeCreationStyle;
  }

  public final void setOverlayEdgeCreationStyle(String styleName)
  {
    this.overlayEdgeCreationStyle = styleName;
  }

  public final Size getOverlayEdgeCreationSize()
  {
    return new Size(overlayEdgeCreationSize);
  }

  /**
   * Same parsing rules as setEdgeSplitSize(String): two tokens needed, extras ignored, and the
   * field is unchanged on parse failure.
   */
  public final void setOverlayEdgeCreationSize(String mexSz)
      throws MetricExpressionParserException
  {
    String[] args = ArrayUtilities.getStringTokenArray(mexSz, ",", true);
    if (args != null && args.length >= 2)
    {
      MetricExpression[] mex = new MetricExpression[args.length];
      for (int i = 0; i < 2; i++)
        mex[i] = MetricExpressionParser.parse(args[i]);
      overlayEdgeCreationSize = new Size(
          (int) Math.round(Metric.SOLE_METRIC.convertMetricExpressionValue(mex[
          0], 65536)),
          (int) Math.round(Metric.SOLE_METRIC.convertMetricExpressionValue(mex[
          1], 65536))
          );
    }
  }

  public final void setOverlayEdgeCreationSize(Size sz)
  {
    this.overlayEdgeCreationSize = new Size(sz);
  }

  /**
   * Same build order and exception handling as createEdgeSplitHighlight, but reads the fields
   * directly and hands the stored Size object itself to setSize.
   */
  public final Composite createOverlayEdgeCreationHighlight()
  {
    Composite composite = null;
    try
    {
      CompositeFactory cfac = CompositeFactory.newInstance();
      composite = cfac.newComposite((CoordinateSystem) null);
      composite.disableAttributableEvents();
      composite.disableEvents( -1);
      composite.applyGeometry(GeometryPool.get(overlayEdgeCreationGeometry));
      composite.applyStyle(StylePool.get(this.overlayEdgeCreationStyle));
      composite.setSize(this.overlayEdgeCreationSize);
    }
    catch (GeometryNotSupportedException gex)
    {}
    catch (StyleNotApplicableException snax)
    {}

    return composite;
  }

  // Superposed nodes highlight
  public final boolean isDisplaySuperposedNodeHighlight()
  {
    return displaySuperposedNodeHighlight;
  }

  public final void setDisplaySuperposedNodeHighlight(boolean b)
  {
    this.displaySuperposedNodeHighlight = b;
  }

  public final String getSuperposedNodeGeometry()
  {
    return superposedNodeHighlightGeometry;
  }

  public final void setSuperposedNodeHighlightGeometry(String geometryName)
  {
    this.superposedNodeHighlightGeometry = geometryName;
  }

  public final String getSuperposedNodeStyle()
  {
    return superposedNodeHighlightStyle;
  }

  public final void setSuperposedNodeHighlightStyle(String styleName)
  {
    this.superposedNodeHighlightStyle = styleName;
  }

  public final Size getSuperposedNodeHighlightSize()
  {
    return new Size(superposedNodeHighlightSize);
  }

  /**
   * Same parsing rules as setEdgeSplitSize(String).
   */
  public final void setSuperposedNodeHighlightSize(String mexSz)
      throws MetricExpressionParserException
  {
    String[] args = ArrayUtilities.getStringTokenArray(mexSz, ",", true);
    if (args != null && args.length >= 2)
    {
      MetricExpression[] mex = new MetricExpression[args.length];
      for (int i = 0; i < 2; i++)
        mex[i] = MetricExpressionParser.parse(args[i]);
      superposedNodeHighlightSize = new Size(
          (int) Math.round(Metric.SOLE_METRIC.convertMetricExpressionValue(mex[0],
          65536)),
          (int) Math.round(Metric.SOLE_METRIC.convertMetricExpressionValue(mex[1],
          65536))
          );
    }
  }

  public final void setSuperposedNodeHighlightSize(Size sz)
  {
    this.superposedNodeHighlightSize = new Size(sz);
  }

  /**
   * Same steps as createOverlayEdgeCreationHighlight, using the superposed-node fields; the
   * display flag is not consulted.
   */
  public final Composite createSuperposedNodeHighlight()
  {
    Composite composite = null;
    try
    {
      CompositeFactory cfac = CompositeFactory.newInstance();
      composite = cfac.newComposite((CoordinateSystem) null);
      composite.disableAttributableEvents();
      composite.disableEvents( -1);
      composite.applyGeometry(GeometryPool.get(superposedNodeHighlightGeometry));
      composite.applyStyle(StylePool.get(this.superposedNodeHighlightStyle));
      composite.setSize(this.superposedNodeHighlightSize);
    }
    catch (GeometryNotSupportedException gex)
    {}
    catch (StyleNotApplicableException snax)
    {}

    return composite;
  }

  public final String getGroupDropGeometry()
  {
    return groupDropGeometry;
  }

  public final void setGroupDropGeometry(String geometryName)
  {
    this.groupDropGeometry = geometryName;
  }

  public final String getGroupDropStyle()
  {
    return groupDropStyle;
  }

  public final void setGroupDropStyle(String styleName)
  {
    this.groupDropStyle = styleName;
  }

  public final Size getGroupDropSize()
  {
    return new Size(groupDropSize);
  }

  /**
   * Same parsing rules as setEdgeSplitSize(String).
   */
  public final void setGroupDropSize(String mexSz)
      throws MetricExpressionParserException
  {
    String[] args = ArrayUtilities.getStringTokenArray(mexSz, ",", true);
    if (args != null && args.length >= 2)
    {
      MetricExpression[] mex = new MetricExpression[args.length];
      for (int i = 0; i < 2; i++)
        mex[i] = MetricExpressionParser.parse(args[i]);
      groupDropSize = new Size(
          (int) Math.round(Metric.SOLE_METRIC.convertMetricExpressionValue(mex[
          0], 65536)),
          (int) Math.round(Metric.SOLE_METRIC.convertMetricExpressionValue(mex[
          1], 65536))
          );
    }
  }

  public final void setGroupDropSize(Size sz)
  {
    this.groupDropSize = new Size(sz);
  }

  /**
   * Same steps as the other create methods, using the group-drop geometry, style and the stored
   * size object.
   */
  public final Composite createGroupDropHighlight()
  {
    Composite composite = null;
    try
    {
      CompositeFactory cfac = CompositeFactory.newInstance();
      composite = cfac.newComposite((CoordinateSystem) null);
      composite.disableAttributableEvents();
      composite.disableEvents( -1);
      composite.applyGeometry(GeometryPool.get(groupDropGeometry));
      composite.applyStyle(StylePool.get(this.groupDropStyle));
      composite.setSize(this.groupDropSize);
    }
    catch (GeometryNotSupportedException gex)
    {}
    catch (StyleNotApplicableException snax)
    {}

    return composite;
  }

}
