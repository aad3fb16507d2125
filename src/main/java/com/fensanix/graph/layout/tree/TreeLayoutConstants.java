/*
 * Collects the display names, option labels, default values and one error message used by the tree
 * layout, as static constants on a class that is never instantiated.
 */
package com.fensanix.graph.layout.tree;

import com.fensanix.generic.util.metric.MetricExpression;

/**
 * Holds some constants for the tree layout.
 */
public class TreeLayoutConstants
{
  
  /**
   * Private, so the class is only used through its static fields.
   */
  private TreeLayoutConstants()
  {
  }

  public static final String LAYOUT_NAME = "Tree";

  public static final String LAYOUT_STYLE_DESC = "Style";

  public static final String LAYOUT_STYLE_PLAIN = "Plain";

  public static final String LAYOUT_STYLE_RADIAL = "Radial";

  public static final String LAYOUT_STYLE_LOOP = "Loop";

  public static final String LAYOUT_STYLE_HV = "HV";

  public static final String LAYER_DISTANCE_DESC = "Layer Distance";

  /**
   * Default layer distance is 25 and node distance 7.5. The minimum radius default of 11.25 is one
   * and a half times the node distance.
   */
  public static final MetricExpression LAYER_DISTANCE_DEF = new MetricExpression(25.0, 1);

  public static final String NODE_DISTANCE_DESC = "Node Distance";

  public static final MetricExpression NODE_DISTANCE_DEF = new MetricExpression(7.5, 1);

  public static final String RADIUS_DESC = "Minimum Radius";

  public static final MetricExpression RADIUS_DEF = new MetricExpression(11.25, 1);

  public static final String ROTATION_DEGREE_DESC = "Rotation Degree";

  public static final int ROTATION_DEGREE_DEF = 0;

  public static final String GRAPH_CATEGORY_DESC = "GRAPH";

  public static final String ERROR_NO_TREE = "graph is not a tree!";
}
