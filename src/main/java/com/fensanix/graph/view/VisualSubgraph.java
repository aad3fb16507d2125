/*
 * Declares a visual subgraph: a visual node that also contains visual graph objects and is tied to
 * a model Subgraph, a CompositeGroup and a parent visual subgraph. Its operations remove nodes,
 * apply a layout, delete the selection, copy into a new visual graph, manage listeners, look up
 * ports and verify the subgraph.
 */
package com.fensanix.graph.view;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.graph.event.VisualGraphListener;
import com.fensanix.graph.layout.LayoutService;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.model.Subgraph;

import java.util.List;

public interface VisualSubgraph extends VisualNode, VisualGraphObjectContainer {

  public CompositeGroup getCompositeGroup();

  public Subgraph getSubgraph();

  public VisualSubgraph getParent();

  void removeVisualNode(VisualNode node, boolean removePorts)
          throws IllegalNodeException;

  /**
   * skipNodes is a raw List, so this signature does not fix the type of its elements.
   */
  boolean applyLayout(LayoutService layoutService, String algId, List skipNodes);
  
  void deleteSelection();
  
  VisualGraph deepCopyVisualGraph(Graph model);
  
  void addVisualGraphListener(VisualGraphListener listener);
  
  void removeVisualGraphListener(VisualGraphListener listener);
  
  VisualPort getInnerVisualPortByID(long id);
  
  VisualPort getVisualPortWrapperByInnerVisualNodeAndPortID(
  		VisualNode visualNode, long visualPortID);
  
  public void internalBuildPortWrappers();
  
  public void verify();
}
