package com.fensanix.graph.layout;

import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.util.ProgressListener;
import com.fensanix.graph.view.VisualGraphObjectContainer;

import java.util.List;

/**
 * <code>LayoutService</code> is an interface wrapper
 * around the <code>LayoutMainManager</code> for <b>external use only</b>
 */
public interface LayoutService {

  /** Register a NodeLayout */
  boolean registerLayoutEngine(NodeLayout engineName);

  /** Register a EdgeLayout */
  boolean registerLayoutEngine(EdgeLayout engineName);

  /** Setup a new Context with a LayoutEngineName.
   *  The Context will be initialized with default attributes
   *  for that engine as specified during the registration.
   */
  boolean addLayoutContext(String contextName, String engineName);

  /** Setup a new Context with a new name and the same
   * attributes then the LayoutContext with originalName
   *
   *  @return the AttributeSet for original and duplicate or null on error.
   */
  AttributeSet duplicateLayoutContext(String originalName, String duplicateName);

  /** Remove a previously setup Layout Context.
   *  GRAPH_CONTEXT cannot be removed
   */
  boolean removeLayoutContext(String contextName);

  /**
   * Check whether a contextName is already of the layout contexts
   * @param context
   * @return
   */
  boolean isValidLayoutContext(String context);

  /**
   * @return a List of all names of all registered LayoutContext,
   * the list is sorted alphabetic
   */

  String[] getLayoutContextList();

  /**
   * @return a List of all names of all registered LayoutContext,
   * the list is sorted alphabetic
   */

  String[] getNodeLayoutContextList();

  /**
   * @return a List of all names of all registered LayoutContext,
   * the list is sorted alphabetic
   */

  String[] getEdgeLayoutContextList();

  
  /**
   * Returns a list of the context names with the same
   * layout engine specified. The return value can be empty
   * but cannot contain null.
   */
  String[] getLayoutContextList(String layoutEngineName);
  
  /**
   * @return a List of all names of all registered LayoutEngines,
   * the list is sorted alphabetic
   */

  String[] getNodeLayoutEngineList();

  /**
   * @return a List of all names of all registered LayoutEngines,
   * the list is sorted alphabetic
   */

  String[] getEdgeLayoutEngineList();

  /**
   * @param layoutEngineName
   * @return a copy of the default AttributeSet of the specified LayoutEngine,
   * or null on error (engine not found) or if there is no default AttributeSet
   */
  AttributeSet getNodeDefaultLayoutAttributes(String layoutEngineName);

  /**
   * @param layoutEngineName
   * @return a copy of the default AttributeSet of the specified LayoutEngine,
   * or null on error (engine not found) or if there is no default AttributeSet
   */
  AttributeSet getEdgeDefaultLayoutAttributes(String layoutEngineName);

  /** @return true if the layout configuration does exist, false otherwise.*/
  public boolean setDefaultLayoutContext(String layoutContextName);

  /** Apply a layout to a Graph using a LayoutContextName.
   *  @param visualGraph the Graph to layout
   *  @param contextName the name of a previously registered Layout Context
   *  @param nodesToLayoutString semikolon separated String of Node IDs to layout
   *  @return false on Error (context names invalid) true otherwise
   */
  boolean layout(VisualGraphObjectContainer visualGraph, String contextName, String nodesToLayoutString);

/**
   *  Apply a layout to a List of nodes using a LayoutContextName.
   *  @param nodeList List: the nodes to layout
   *  @param contextName the name of a previously registered Layout Context
   *  @param nodesToLayoutString semikolon separated String of Node IDs to layout
   *  @return false on Error (context names invalid) true otherwise
   */
  boolean layout(List nodeList, String contextName, String nodesToLayoutString);

  /** Apply a layout to a Graph using a LayoutContextName.
   *  @param visualGraph the Graph to layout
   *  @param contextName the name of a previously registered Layout Context
   *  @param edgesToLayoutString semikolon separated String of Edge IDs to layout
   *  @return false on Error (context names invalid) true otherwise
   */
  boolean layoutEdges(VisualGraphObjectContainer visualGraph, String contextName, String edgesToLayoutString);

  /** Apply a layout to a List of edges using a LayoutContextName.
   *  @param edgeList List the Edges to layout
   *  @param contextName the name of a previously registered Layout Context
   *  @param edgesToLayoutString semikolon separated String of Edge IDs to layout
   *  @return false on Error (context names invalid) true otherwise
   */
  boolean layoutEdges(List edgeList, String contextName, String edgesToLayoutString);

  /** Get the AttributeSet of a Layout Context
   *  @return null on error (context not found)
   */
  AttributeSet getLayoutAttributeSet(String contextName);

  /** Set the AttributeSet of a Layout Context
   *  @return false on error (context not found)
   */
  boolean setLayoutAttributeSet(String contextName, AttributeSet attributeSet);

  /** Modify a single Layout Attribute in a LayoutContext by key
   *  @return false on error (context not found)
   */
  boolean setLayoutAttribute(String contextName, String attr, Object value);

  /** Return a layout configuration value
   *  @param name the Attributes Name
   *  @return false on error (context or Attribute not found)
   */
  Object getLayoutAttribute(String contextName,String name);

  /**
   * Update the LayoutContext AttributeSet with the new
   * AttributeSet provided.
   *
   * @param contextName String
   * @param newattributes AttributeSet
   */
  void updateLayoutAttributeSet(String contextName, AttributeSet newattributes);

  /** Return a layout configuration value
   *  @param name the Attributes Name
   *  @return false on error (context or Attribute not found)
   */
  Object getAttribute(String name);

  /** Set a Service specific attribute
   */
  void setAttribute(String name, Object value);

  /** Get the configuration of the Layout interface.
   *  @return null on error (contexts not found)
   */
  AttributeSet getAttribute();

  /** Set the configuration of the Layout interface per Attributes Collection.
   */
  void setAttribute(AttributeSet attributeSet);

  /** Get a Subset of the Configuration.
   *  The service cannot know which subset the client needs and is able to handle.
   *  So we have to allow to the client to choose from a modest set of fields.
   *  @param names the list of required configuration Attributes
   *  @return null on error (contexts not found)
   */
  AttributeSet getConfiguration(String[] names);

  /** Set a Subset of the Configuration.
   */
  void setConfiguration(AttributeSet attributeSet);

  /** @return true if an Error occured during last operations, false otherwise */
  boolean error();

  /** @return null if an Error <b>did not</b> occur during last operations, an analysis otherwise */
  String getErrorMessage();

  /** Init the Layout. This method may be called if the client
   *  assumes some corruption in the Layout Configuration.
   */
  void init();
  
  /**
   * Retrieve the report related to the given context.
   *
   * @param context String
   * @return AttributeSet containing the report of the given context
   */
  AttributeSet getLayoutReport(String context);

  /**
   * Add the given ProgressListener to this LayoutService.
   * To never loose any progress related information before attaching the
   * listener to beginning of a progress, one should use the onBeginLayout()
   * to issue the ProgressBegin and to remove the listener directly after the
   * current process is finished again by issuing an onEndLayout() call.
   *
   * @param progressListener ProgressListener
   */
  public void addProgressListener(ProgressListener progressListener);

  /**
   * Remove the given ProgressListener from this LayoutService.
   *
   * @param progressListener ProgressListener
   */
  public void removeProgressListener(ProgressListener progressListener);

  /**
   * Call this method to begin the progress behaviour.
   * Calls onBegin() on all related ProgressListeners.
   */
  public void onBeginLayout();

  /**
   * Call this method to end the current progress behaviour.
   * Call onEnd() on all related ProgressListeners.
   */
  public void onEndLayout();

  /**
   * Returns the name of a base layout engine according to the
   * internal layout models. This is required to get all the
   * context names that are related to a given base layout engine
   * with getLayoutContextList(String layoutEngineName).
   * @param context String
   * @return String
   */
  String getBaseLayoutEngine(String context);

  /**
   * Calling this method causes the edge remembering its
   * current route on every next layouting of the underlying interface.
   *
   * The prefered route in case of an <i>isRemembering</i>
   * indicates that it cannot be altered by the procedure, just like
   * a node with a static position.
   *
   * @param edge LayoutableEdge
   */
  void keepCurrentEdgesRoute(LayoutableEdge edge);


}
