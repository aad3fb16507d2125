/*
 * Records the composite-group settings of every subgraph the view visits and overrides them in the
 * constructor. The size adjustment is set to 1 and the content borders to 0, each only when its
 * flag bit is set. apply writes the recorded values back, and applyToCopy gives a copied subgraph
 * the recorded size adjustment of its original. Because construction both records and changes the
 * settings, apply is the only way back to the recorded values.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Coordinate;

import java.util.HashMap;
import java.util.Iterator;

class CompositeGroupSettingsMemento
{
  /**
   * Bit flags combined with OR: a value of 3 records and overrides both settings, and 1 touches
   * only the size adjustment.
   */
  final public static int RECORDFLAG_SIZE_ADJUSTMENT = 1;
  final public static int RECORDFLAG_CONTENT_BORDERS = 2;
  
  public CompositeGroupSettingsMemento(VisualGraphView view, int flags)
  {
    this.view = view;
    
    sizeAdjustments = new HashMap();
    contentBorders = new HashMap();
    
    this.flags = flags;
    
    // The visitor reads flags and both maps, which are assigned above so they are ready when visit
    // runs.
    view.visitSubgraphs(new VisualGraphVisitor()
    {
      // @impl VisualGraphVisitor
      public int getOrder()
      {
        return 1;
      }
      
      // @impl VisualGraphVisitor
      public void visit(VisualSubgraph subgraph, VisualGraph container, 
        VisualGraph remappedContainer, int level)
      {
        if ((flags & RECORDFLAG_SIZE_ADJUSTMENT) != 0)
        {
          Integer sizeAdjust = new Integer(subgraph.getCompositeGroup().getSizeAdjustment());
          sizeAdjustments.put(subgraph, sizeAdjust);
          // record the old value, then set the size adjustment to 1
          subgraph.getCompositeGroup().setSizeAdjustment(1);
        }
        
        if ((flags & RECORDFLAG_CONTENT_BORDERS) != 0)
        {
          int verticalContentBorderOld = subgraph.getCompositeGroup().getVerticalContentBorder();
          int horizontalContentBorderOld = subgraph.getCompositeGroup().getHorizontalContentBorder();
          
          // The vertical border is stored in component 0 and the horizontal border in component 1;
          // apply reads them back in that order.
          Coordinate contentBorderCoord = new Coordinate(verticalContentBorderOld, horizontalContentBorderOld);
          contentBorders.put(subgraph, contentBorderCoord);
          // record the old borders, then clear them
          subgraph.getCompositeGroup().setVerticalContentBorder(0);
          subgraph.getCompositeGroup().setHorizontalContentBorder(0);
        }
      }
    });
  }
  
  public void apply()
  {
    // When a flag is unset its map was never filled, so this check only skips an empty loop.
    if ((flags & RECORDFLAG_SIZE_ADJUSTMENT) != 0)
    {
      for (Iterator it = sizeAdjustments.keySet().iterator(); it.hasNext(); )
      {
        VisualSubgraph vsgtmp = (VisualSubgraph) it.next();
        
        Integer sizeAdjustmentInt = (Integer) sizeAdjustments.get(vsgtmp);
        
        vsgtmp.getCompositeGroup().setSizeAdjustment(sizeAdjustmentInt.intValue());
      }
    }
    
    if ((flags & RECORDFLAG_CONTENT_BORDERS) != 0)
    {
      for (Iterator it = contentBorders.keySet().iterator(); it.hasNext(); )
      {
        VisualSubgraph vsgtmp = (VisualSubgraph) it.next();
        
        Coordinate contentBorderCoord = (Coordinate) contentBorders.get(vsgtmp);
        
        vsgtmp.getCompositeGroup().setVerticalContentBorder((int) contentBorderCoord.components[0]);
        vsgtmp.getCompositeGroup().setHorizontalContentBorder((int) contentBorderCoord.components[1]);
      }
    }
  }

  public void applyToCopy(VisualSubgraph vgosubgraphOrig, VisualSubgraph vgosubgraphCopy)
  {
    // Null when the original was not recorded, for example when the size flag was unset or the
    // subgraph was not visited; the copy then keeps its own value.
    Object sizeAdjustmentObj = sizeAdjustments.get(vgosubgraphOrig);
    if (sizeAdjustmentObj != null)
    {
      Integer sizeAdjustmentInt = (Integer) sizeAdjustmentObj;
      vgosubgraphCopy.getCompositeGroup().setSizeAdjustment(sizeAdjustmentInt.intValue());
    }
  }
  
  private final int flags;
  private final VisualGraphView view;
  private final HashMap sizeAdjustments;
  private final HashMap contentBorders;
}
