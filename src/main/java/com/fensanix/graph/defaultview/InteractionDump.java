/*
 * Static diagnostic helpers that write text about a graph view's selection, subgraph bounds, edge
 * coordinates, composites and handler calls. dumpSelections appends to a StringBuffer the caller
 * supplies; every other method prints straight to System.err. The methods that cover nested
 * subgraphs hand an anonymous VisualGraphVisitor to visitSubgraphs and indent each line by the
 * nesting level the visitor receives. Objects are named by Debug.hashcode rather than toString, so
 * lines printed by different methods can be matched by that value.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.StableHashMap;
import com.fensanix.graph.rule.handler.VisualNodeDropHandler;
import com.fensanix.graph.rule.handler.VisualNodeMovedInSubgraphHandler;
import com.fensanix.graph.rule.handler.VisualSubgraphRemoveHandler;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

final class InteractionDump implements Serializable
{
  
  /**
   * Package-visible constant switches, each false, named after the dump…Call methods below;
   * nothing in this class reads them.
   */
  static final boolean showNodeDropHandlerCalls = false;
  static final boolean showGroupDropHighlightCalls = false;
  
  static final boolean showNodeMovedInSubgraphHandlerCalls = false;
  
  static final boolean showSubgraphRemoveHandlerCalls = false;
  
  /**
   * Private so that no code outside this class can create an instance; every member is static.
   */
  private InteractionDump()
  {
    
  }
  
  /**
   * Prints the owner's own selection first and then one block per visited subgraph, with each
   * entry shown as identity hash plus class name. The caller owns buf and its output so far, and
   * this method only appends to it.
   */
  static final void dumpSelections(final DefaultVisualGraphView owner, StringBuffer buf)
  {
    buf.append("selection-dump: {\n");
    // Iterates over a snapshot list rather than over the collection returned by getSelection.
    ArrayList<Object> atThisLevel = new ArrayList<Object>(owner.interaction.interactionprovider.getSelection());
    buf.append("  selection for: ").append(Debug.hashcode(owner)).append("\n");
    for (Iterator<Object> iter = atThisLevel.iterator(); iter.hasNext();)
    {
      Object o = iter.next();
      buf.append("    ").append(Debug.hashcode(o)).append("  ");
      buf.append(o.getClass().getName()).append("\n");
    }
    owner.visitSubgraphs(new VisualGraphVisitor() {
    
      private final StringBuffer buffer;
      {
        this.buffer = buf;
      }
      public int getOrder()
      {
        return 0;
      }
      
      public void visit(VisualSubgraph vsg, VisualGraph vg, VisualGraph node, int level)
      {
        // This cast assumes every visited subgraph is a DefaultVisualSubgraph, because only that
        // class exposes the interaction field read next; any other implementation throws
        // ClassCastException.
        DefaultVisualSubgraph dvsg = (DefaultVisualSubgraph)vsg;
        ArrayList<Object> inner = new ArrayList<Object>(dvsg.interaction.interactionprovider.getSelection());
        buffer.append("  selection for: ").append(Debug.hashcode(vsg)).append("  ");
        buffer.append(vsg.getNode().getLabel()).append("\n");
        for (Iterator<Object> iter = inner.iterator(); iter.hasNext();)
        {
          Object o = iter.next();
          buffer.append("    ").append(Debug.hashcode(o)).append("  ");
          buffer.append(o.getClass().getName()).append("\n");
        }
      }});
    
    buf.append("}\n");
  }
  
  
  /**
   * Prints one line per subgraph, giving its identity, the bounding box of its composite group and
   * its node label.
   */
  static final void dumpSubgraphBounds(final VisualGraphView owner)
  {
    System.err.println("InteractionHandlerVisualGraphView.dumpSubgraphBounds");
    owner.visitSubgraphs(new VisualGraphVisitor() {
      
      public int getOrder()
      {
        return 0;
      }
      
      public void visit(VisualSubgraph vsg, VisualGraph vg, VisualGraph node, int level)
      {
        // Indents (level+1)*8 spaces, so level 0 gets 8 spaces and level 2 gets 24. This is the
        // same rule indent() applies.
        for (int j=0; j<(level+1)*8; j++) System.err.print(' ');
        
        Boundary b = vsg.getCompositeGroup().getBoundingBox();
        
        StringBuffer s = new StringBuffer();
        s.append("vsg ").append(Debug.hashcode(vsg)).append("  ");
        s.append(b).append("  ").append(vsg.getNode().getLabel());
        System.err.println(s);
      }
    });
    
  }
  
  
  /**
   * Lists the view's own edges unindented, then walks the subgraphs and lists each one's edges,
   * indented by nesting level as in dumpSubgraphBounds.
   */
  static final void dumpAllVisualEdgeCoordinates(VisualGraphView view)
  {
    System.err.println("InteractionHandlerVisualGraphView.dumpAllVisualEdgeCoordinates");
    Iterator<VisualEdge> visualEdges = view.getAllVisualEdges();
    while (visualEdges.hasNext())
    {
      VisualEdge next = visualEdges.next();
      StringBuffer s = new StringBuffer();
      s.append("vedge ").append(Debug.hashcode(next)).append("  ");
      s.append(Arrays.asList(next.getCoordinates()));
      System.err.println(s);
    }
    
    view.visitSubgraphs(new VisualGraphVisitor() {
      
      public int getOrder()
      {
        return 0;
      }
      
      public void visit(VisualSubgraph vsg, VisualGraph vg, VisualGraph node, int level)
      {
        Iterator<VisualEdge> edges = vsg.getAllVisualEdges();
        while (edges.hasNext())
        {
          VisualEdge next = edges.next();
          for (int j=0; j<(level+1)*8; j++) System.err.print(' ');
          StringBuffer s = new StringBuffer();
          s.append("vedge ").append(Debug.hashcode(next)).append("  ");
          s.append(Arrays.asList(next.getCoordinates()));
          System.err.println(s);
        }
      }
    });
  }
  
  
  /**
   * Prints bounds only for the selected objects left after computeDeepestSelection and
   * InteractionUtil.eliminateChildren have pruned the map in place. Keys that are not VisualNode
   * instances are skipped without output.
   */
  static final void dumpSelectedVisualNodeBounds(VisualGraphView owner)
  {
    System.err.println("InteractionHandlerVisualGraphView.dumpSelectedVisualNodeBounds");
   
    StableHashMap deepestsel = VisualOperations.computeDeepestSelection(owner);
    InteractionUtil.eliminateChildren(deepestsel);
    
    for (Iterator<Object> iter = deepestsel.keySet().iterator(); iter.hasNext();)
    {
      Object sel = iter.next();
      if (!(sel instanceof VisualNode)) 
        continue;
      
      VisualNode vn = (VisualNode)sel;
      
      StringBuffer s = new StringBuffer();
      s.append("  ");
      s.append("vnode: ").append(vn.getNode().getLabel()).append("  ");
      s.append(Debug.hashcode(vn)).append("  ").append(vn.getBaseComposite().getBoundingBox());
      
      System.err.println(s);
    }
  }
  
  
  /**
   * For each subgraph, prints its composite's coordinate system, its bounds as stored (bounds1),
   * and those bounds mapped through a transform (bounds2).
   */
  static final void dumpComposites(final VisualGraphView owner)
  {
    System.err.println("VisualGraphView " + Debug.hashcode(owner) + "  cs=" + owner.getCoordinateSystem());
    owner.visitSubgraphs(new VisualGraphVisitor() {
      
      private final VisualGraphView graphView;
      {
        this.graphView = owner;
      }
      
      public int getOrder()
      {
        return 0;
      }
      
      public void visit(VisualSubgraph vsg, VisualGraph vg, VisualGraph node, int level)
      {
        CompositeGroup g = vsg.getCompositeGroup();
        Boundary b1 = g.getBoundingBox();
        
        VisualGraphObjectContainer parentcontainer = vsg.getParentContainer();
        Transform2D t = null;
        // A subgraph nested in another subgraph is mapped with the transform computed from that
        // parent. Any other parent gets an identity transform, so for it bounds2 equals bounds1:
        // (10,20,110,70) stays (10,20,110,70).
        if (parentcontainer != null && parentcontainer instanceof VisualSubgraph)
        {
          VisualSubgraph parentsubgraph = (VisualSubgraph)parentcontainer;
          t = VisualOperations.computeTransformFromVisualSubgraph(graphView, parentsubgraph);
        }
        else
        {
          t = new Transform2D();
          t.setToIdentity();
        }
        
        // The four edges are packed into one flat array, and the values are read back from that
        // same array after apply, so the code relies on apply rewriting the array in place.
        double[] coords = new double[] {b1.left, b1.top, b1.right, b1.bottom};
        t.apply(coords);
        // Math.round rounds halves upward, so 12.5 becomes 13 and -2.5 becomes -2 before the int
        // cast.
        Boundary b2 = new Boundary((int)Math.round(coords[0]), (int)Math.round(coords[1]), (int)Math.round(coords[2]), (int)Math.round(coords[3]));
        
        InteractionDump.indent(level);
        System.err.println("VisualSubgraph " + Debug.hashcode(vsg) + " " + vsg.getNode().getLabel() + "{");
        InteractionDump.indent(level);
        System.err.println(" cs=" + g.getCoordinateSystem());
        InteractionDump.indent(level);
        System.err.println(" bounds1=" + b1);
        InteractionDump.indent(level);
        System.err.println(" bounds2=" + b2);
        InteractionDump.indent(level);
        System.err.println("}");
      }
    });
  }
  

  /**
   * Prints a header with the handler's identity and class, then vgv and vsg indented 4 spaces and
   * each node indented 6. vns must be non-null; an empty array prints no node lines.
   */
  static final void dumpSubgraphRemoveHandlerCall(VisualSubgraphRemoveHandler handler, VisualGraphView vgv, VisualSubgraph vsg, VisualNode[] vns)
  {
    String clazzname = handler.getClass().getName();
    System.err.println("call to VisualSubgraphRemoveHandler.subgraphRemove [" + Debug.hashcode(handler) + " " + clazzname + "]");
    System.err.println(indentString(2, 1) + "vgv=" + Debug.hashcode(vgv));
    System.err.println(indentString(2, 1) + "vsg=" + Debug.hashcode(vsg) + " " + vsg.getComposite().getName());
    for (int i=0; i<vns.length; i++) System.err.println(indentString(2, 2) + "vn=" + Debug.hashcode(vns[i]) + " " + vns[i].getComposite().getName());
  }
  
  /**
   * Same layout as the remove dump, but the subgraph line also shows the composite's bounding box,
   * and the cursor position gets its own line.
   */
  static final void dumpNodeDropHandlerCall(VisualNodeDropHandler handler, VisualGraphView vgv, VisualSubgraph vsg, VisualNode[] vns, Coordinate cursorpos)
  {
    String clazzname = handler.getClass().getName();
    System.err.println("call to VisualNodeDropHandler.nodeDrop [" + Debug.hashcode(handler) + " " + clazzname + "]");
    System.err.println(indentString(2, 1) + "vgv=" + Debug.hashcode(vgv));
    System.err.println(indentString(2, 1) + "vsg=" + Debug.hashcode(vsg) + " " + vsg.getComposite().getName() + " " + vsg.getComposite().getBoundingBox());
    System.err.println(indentString(2, 1) + "cursor=" + cursorpos);
    for (int i=0; i<vns.length; i++) System.err.println(indentString(2, 2) + "vn=" + Debug.hashcode(vns[i]) + " " + vns[i].getComposite().getName());
  }
  
  /**
   * Same layout as the remove dump, headed with the showGroupDropHighlight call.
   */
  static final void dumpGroupDropHighlightCall(VisualNodeDropHandler handler, VisualGraphView vgv, VisualSubgraph vsg, VisualNode[] vns)
  {
    String clazzname = handler.getClass().getName();
    System.err.println("call to VisualNodeDropHandler.showGroupDropHighlight [" + Debug.hashcode(handler) + " " + clazzname + "]");
    System.err.println(indentString(2, 1) + "vgv=" + Debug.hashcode(vgv));
    System.err.println(indentString(2, 1) + "vsg=" + Debug.hashcode(vsg) + " " + vsg.getComposite().getName());
    for (int i=0; i<vns.length; i++) System.err.println(indentString(2, 2) + "vn=" + Debug.hashcode(vns[i]) + " " + vns[i].getComposite().getName());
  }
  
  /**
   * Same layout as the remove dump, headed with the nodeMovedInSubgraph call.
   */
  static final void dumpNodeMovedInSubgraphHandlerCall(VisualNodeMovedInSubgraphHandler handler, VisualGraphView vgv, VisualSubgraph vsg, VisualNode[] vns)
  {
    String clazzname = handler.getClass().getName();
    System.err.println("call to VisualNodeMovedInSubgraphHandler.nodeMovedInSubgraph [" + Debug.hashcode(handler) + " " + clazzname + "]");
    System.err.println(indentString(2, 1) + "vgv=" + Debug.hashcode(vgv));
    System.err.println(indentString(2, 1) + "vsg=" + Debug.hashcode(vsg) + " " + vsg.getComposite().getName());
    for (int i=0; i<vns.length; i++) System.err.println(indentString(2, 2) + "vn=" + Debug.hashcode(vns[i]) + " " + vns[i].getComposite().getName());
  }
  
  /**
   * Used by dumpComposites; with the fixed unit of 8, level 1 writes 16 spaces.
   */
  private static final void indent(int level)
  {
    int unit = 8;
    
    writeIndent(unit, level);
  }
  
  private static final void writeIndent(int unit, int level)
  {
    for (int j=0; j<(level+1)*unit; j++) System.err.print(' ');
  }
  
  /**
   * Returns (level+1)*unit spaces, with the buffer presized to that length. For example, (2,1)
   * gives 4 spaces and (2,2) gives 6, which is how the handler dumps nest node lines below their
   * header lines.
   */
  private static final String indentString(int unit, int level)
  {
    StringBuffer s = new StringBuffer((level+1)*unit);
    for (int j=0; j<(level+1)*unit; j++) s.append(' ');
    return s.toString();
  }
}
