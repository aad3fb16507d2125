package com.fensanix.graph.layout;

import com.fensanix.generic.attribute.AttributeSet;

/**
 * Common contract for node and edge layout engines; EdgeLayout extends it. GraphInfoCollection
 * matches contexts to engines through getName. It calls updateAttributeSet whenever a context's
 * attributes are set, before the context merges the new values into its own set.
 */
public interface Layout {

  /**
   * Initialize a Layout 
   */
  void init();
  
  /**
   * Get the name for this LayoutEngine
   */
  String getName();

  /**
   * Get an AttributeSet Template that contains all specific attributes
   * for the configuration of a Graphlet within the layout.
   *
   * @return AttributeSet
   */
  AttributeSet getLayoutAttributesTemplate();
  
  /**
   * Provide an AttributeSet that is used to configure a graphlet for the process.
   * It is dependend of the Graphlet how thoure the usage of the AttributeSet is handled.
   * In general the usage of a new AttributeSet replaces the previous one.
   * However it is possible that the Graphlet is bound to an already provided
   * AttributeSet and therefor does not really use the one provided to initialize
   * its process.
   * <b>Nevertheless it is ensured that whatever AttributeSet is used, it is used
   * in coorperation with the getAttributesTemplate and its values of its specific
   * Values.</b>
   *
   * @param attr null -> sets for a default
   */
  void useAttribute(AttributeSet attr);
  
  /**
   * With a new layout context selection the AttributeSet is
   * going to use within the layout context for the related
   * layout engine. This method ensures that the LayoutEngine
   * will contain all required attributes.
   *
   * @param attributeSet is the AttributeSet to use with the LayoutEnngine-Context
   */
  public void updateAttributeSet(AttributeSet attributeSet);

  /**
   * Provide a before layout operation
   */
  void beforeLayoutHandler();
  /**
   * Provide an after layout operation
   */
  void afterLayoutHandler();
  
  /**
   * Retrieve the error flag
   *
   * @return boolean true -> an error occured
   */
  boolean error();
  
  /**
   * if the error flag is raised, this field contains information about the problem;
   * otherwise it is undefined
   *
   * @return String Error message
   */
  String getErrorMessage();

  /**
   * Returns a completely filled reporting AttributeSet with
   * fields explaining the result of the last handled layout process.
   *
   * @return AttributeSet
   */
  AttributeSet getReport();
  
}
