package com.fensanix.graph.layout;

import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.graphics.Boundary;

import java.util.ArrayList;

/**
 *  <p>
 *  A Layout that routes edges.
 *  </p>
 */

public interface EdgeLayout extends Layout
{
  /****************************************************************************
   *** input / output for incremental relayout
   ***************************************************************************/

  /**
   * Store the PreferId-Edge to the EdgeLayout
   *
   * @param o - List(PreferId-Edge)
   * @return boolean
   */
  boolean storePreferEdgePoints(ArrayList o);
  
  /**
   * Store the PreferId-Edge to the EdgeLayout
   *
   * @param edge LayoutableEdge
   * @param useRouteAsPrefer boolean
   * @return boolean
   */
  boolean storePreferEdgePoints(LayoutableEdge edge, boolean useRouteAsPrefer);

  /****************************************************************************
   *** (re-) layout
   ***************************************************************************/
  
  /**
   * Called to (re)layout the configuration
   *
   * @param edges List<LayoutableEdge>
   * @param preferededges List
   * @param boundary Boundary
   * @return boolean
   */
  boolean relayout(ArrayList edges, ArrayList preferededges, Boundary boundary);

  /**
   * Provide the AttributeSet that is used to (re-)configure
   * any EdgeLayout
   *
   * @return AttributeSet
   */
  AttributeSet getEdgeAttributesTemplate();
  
}
