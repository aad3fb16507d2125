/*
 * Replays recorded undo entries in reverse, removes recent entries for a visual node or composite
 * from an undo journal, and logs custom undo/redo records for node and edge moves on a view. Each
 * of the four nested records keeps a composite or line together with its old geometry, and
 * sometimes its new geometry. Undo restores the old geometry through layout or setCoordinates, and
 * redo applies the new one. The undo-only variants have an empty redo. Every kill helper does
 * nothing when the journal is null.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeLine;
import com.fensanix.graph.view.CustomUndoRedo;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;

import java.util.Iterator;
import java.util.List;

class InteractionUndoRedoInfos 
{
  private InteractionUndoRedoInfos()
  {
  }
  
  // undoes the collection backwards; returns false if an undo was impossible
  final static boolean undoSequence(
      DefaultVisualGraphView vgv, UndoInfoCollection uic)
    {
      // preChange runs before any entry is undone, and postChange runs in finally, so the journal
      // is bracketed even when an undo throws or the method returns false.
      vgv.undojournal.preChange();
      
      try
      {
        // The backward iterator undoes the most recent entry first. If an UndoImpossibleException
        // is thrown, the remaining entries are skipped, and the entries already undone stay
        // undone.
        for(Iterator i=uic.iteratorBackward();i.hasNext();)
          ((UndoInfo)i.next()).undo();
      }
      catch (UndoImpossibleException e1)
      {
        // The finally block still calls postChange before this false reaches the caller.
        return false;
      }
      finally
      {
        vgv.undojournal.postChange();              
      }
      return true;
    }
    
    /**
     * killVisualNodeCOM
     * 
     * @param uj
     * @param vn
     */
    final static void killVisualNodeCOM(UndoJournal uj, VisualNode vn)
    {
      if(uj != null)
      {
        // Drops six kinds of recent entries for the node: model and visual removes, rule changes,
        // its composite move, and visual and model adds.
        uj.killRecentNodeRemove(vn.getNode());
        uj.killRecentVisualNodeRemove(vn);
        uj.killRecentRuleChange(vn);
        uj.killRecentCompositeMoveInfo(vn.getComposite());
        uj.killRecentVisualNodeAdd(vn);
        uj.killRecentNodeAdd(vn.getNode());
      }
    }
    
    /**
     * killVisualNodeDrop
     * 
     * @param uj
     * @param vnDropped
     * @param itemsCopiedOnMove
     */
    final static void killVisualNodeDrop(
      UndoJournal uj, VisualNode vnDropped, List itemsCopiedOnMove)
    {
      // A null journal means nothing was recorded, so there is nothing to remove.
      if(uj == null) return;
      // The move of the dropped composite is always removed, whether or not the node was copied.
      uj.killRecentCompositeMoveInfo(vnDropped.getComposite());
      
      // Add entries are removed only for nodes created as copies during the move. A null list
      // means no copies were made, so the method stops here.
      if(itemsCopiedOnMove == null || !itemsCopiedOnMove.contains(vnDropped))
        return;
        
      uj.killRecentVisualNodeAdd(vnDropped);
      uj.killRecentNodeAdd(vnDropped.getNode());
    }
    
    /**
     * killCompositeOrderChange
     * 
     * @param uj
     * @param bc
     * @param kill
     */
    final static void killCompositeOrderChange(
      UndoJournal uj, BaseComposite bc, boolean kill)
    {
      if(uj == null) return;
      // The kill flag is passed through unchanged; its meaning is decided inside the journal.
      uj.killRecentCompositeOrderChange(bc, kill);
    }
    
    final static void killCompositeOrderChangeAfterCOM(
      UndoJournal uj, BaseComposite bc)
    {
      if(uj == null) return;
      // Both variants are removed, first with false and then with true, so neither remains after
      // the move.
      uj.killRecentCompositeOrderChange(bc, false);
      uj.killRecentCompositeOrderChange(bc, true);
    }
    
    /**
     * Logs an undo-only record; mo holds the coordinates that undo restores.
     */
    final static void logVisualEdgeMoveUndo(
    		VisualGraphView vgv, CompositeLine cmp, Coordinate[] mo)
    {
      // custom undo journal!
      vgv.logCustomUndoRedo(new VisualEdgeMoveUndo(cmp, mo));
    }
    
    /**
     * mo is restored on undo and mn is reapplied on redo.
     */
    final static void logVisualEdgeMoveUndoRedo(
            VisualGraphView vgv, CompositeLine cmp, Coordinate[] mo, 
            Coordinate[] mn)
    {
      // custom undo journal!
      vgv.logCustomUndoRedo(new VisualEdgeMoveUndoRedo(cmp, mo, mn));
    }
    
    /**
     * Logs an undo-only record whose undo lays the composite out at rect.
     */
    final static void logVisualNodeMoveUndo(
            VisualGraphView vgv, Composite simple, BoundingBox rect)
    {
      // custom undo journal
      vgv.logCustomUndoRedo(new VisualNodeMoveUndo(simple, rect));
    }
    
    final static void logVisualNodeMoveUndoRedo(
        VisualGraphView vgv, Composite simple, BoundingBox old, 
        BoundingBox new2)
    {
      // custom undo journal
      vgv.logCustomUndoRedo(new VisualNodeMoveUndoRedo(simple, old, new2));
    }
    
    //////////////////////////////////////////////////////////////////////////
    
    final static class VisualNodeMoveUndoRedo implements CustomUndoRedo
    {
      /**
       * The composite is laid out again on undo and redo; both boxes are kept as passed in.
       */
      private final Composite composite;
      private final BoundingBox bboxOld;
      private final BoundingBox bboxNew;
      
      /**
       * @param composite
       * @param bboxOld
       * @param bboxNew
       */
      public VisualNodeMoveUndoRedo(Composite composite, 
          BoundingBox bboxOld, BoundingBox bboxNew)
      {
        this.composite = composite;
        this.bboxOld = bboxOld;
        this.bboxNew = bboxNew;
      }
  
      /* (non-Javadoc)
       * @see com.fensanix.graph.view.CustomUndoRedo#undo()
       */
      public void undo()
      {
        // Index 0 of coordsX and coordsY gives left and top, and index 1 gives right and bottom.
        // For example, coordsX {10, 50} with coordsY {20, 80} lays out at left 10, top 20, right
        // 50, bottom 80.
        composite.layout(
            bboxOld.coordsX[0], bboxOld.coordsY[0], 
                bboxOld.coordsX[1], bboxOld.coordsY[1]);
      }
  
      /* (non-Javadoc)
       * @see com.fensanix.graph.view.CustomUndoRedo#redo()
       */
      public void redo()
      {
        // Uses the same index order as undo, but reads from the box recorded after the move.
        composite.layout(
            bboxNew.coordsX[0], bboxNew.coordsY[0], 
            bboxNew.coordsX[1], bboxNew.coordsY[1]);
      }
      
      /* (non-Javadoc)
       * @see java.lang.Object#toString()
       */
      public String toString()
      {
      	return 
      		"VisualNodeMoveUndoRedo: visualnode movement [" +
      			"bboxOld=" + bboxOld + 
      			", bboxNew=" + bboxNew + 
      			"]";
      }
      
    }
    
    /**
     * Undo-only node move: the composite is laid out at the recorded box, and redo leaves the
     * current position unchanged.
     */
    final static class VisualNodeMoveUndo implements CustomUndoRedo
    {
      private final Composite composite;
      private final BoundingBox bbox;
      
      /**
       * @param composite
       * @param bbox
       */
      public VisualNodeMoveUndo(Composite composite, 
          BoundingBox bbox)
      {
        this.composite = composite;
        this.bbox = bbox;
      }
  
      /* (non-Javadoc)
       * @see com.fensanix.graph.view.CustomUndoRedo#undo()
       */
      public void undo()
      {
        composite.layout(
            bbox.coordsX[0], bbox.coordsY[0], 
                bbox.coordsX[1], bbox.coordsY[1]);
      }
  
      /* (non-Javadoc)
       * @see com.fensanix.graph.view.CustomUndoRedo#redo()
       */
      public void redo()
      {
      }
      
      /* (non-Javadoc)
       * @see java.lang.Object#toString()
       */
      public String toString()
      {
      	// The single box is labelled bboxOld because it is the position before the move.
      	return 
      		"VisualNodeMoveUndo: visualnode movement [" +
      			"bboxOld=" + bbox + 
      			"]";
      }
      
    }
    
    //////////////////////////////////////////////////////////////////////////
    
    final static class VisualEdgeMoveUndoRedo implements CustomUndoRedo
    {
      /**
       * The arrays are stored as given and are not copied here, so later changes to them alter
       * what undo and redo restore.
       */
      private final CompositeLine line;
      private final Coordinate[] coordsOld; 
      private final Coordinate[] coordsNew;
      
      /**
       * @param line
       * @param coordsOld
       * @param coordsNew
       */
      public VisualEdgeMoveUndoRedo(CompositeLine line, 
          Coordinate[] coordsOld, Coordinate[] coordsNew)
      {
        this.line = line;
        this.coordsOld = coordsOld;
        this.coordsNew = coordsNew;
      }
  
      /* (non-Javadoc)
       * @see com.fensanix.graph.view.CustomUndoRedo#undo()
       */
      public void undo()
      {
        // Replaces the whole point list of the line with the state before the move.
        line.setCoordinates(coordsOld);
      }
  
      /* (non-Javadoc)
       * @see com.fensanix.graph.view.CustomUndoRedo#redo()
       */
      public void redo()
      {
        line.setCoordinates(coordsNew);
      }

      /* (non-Javadoc)
       * @see java.lang.Object#toString()
       */
      public String toString()
      {
      	// Arrays use Object.toString, so this prints type and hash text, not the coordinate
      	// values.
      	return 
      		"VisualEdgeMoveUndoRedo: visualedge movement [" +
      			"coordsOld=" + coordsOld + 
      			", coordsNew=" + coordsNew + 
      			"]";
      }
   }
    
    //////////////////////////////////////////////////////////////////////////
    
    final static class VisualEdgeMoveUndo implements CustomUndoRedo
    {
      /**
       * Undo-only edge move: undo restores coords, and redo is empty.
       */
      private final CompositeLine line;
      private final Coordinate[] coords; 
      
      /**
       * @param line
       * @param coords
       */
      public VisualEdgeMoveUndo(CompositeLine line, 
          Coordinate[] coords)
      {
        this.line = line;
        this.coords = coords;
      }
  
      /* (non-Javadoc)
       * @see com.fensanix.graph.view.CustomUndoRedo#undo()
       */
      public void undo()
      {
        line.setCoordinates(coords);
      }
  
      /* (non-Javadoc)
       * @see com.fensanix.graph.view.CustomUndoRedo#redo()
       */
      public void redo()
      {
      }
      
      /* (non-Javadoc)
       * @see java.lang.Object#toString()
       */
      public String toString()
      {
      	return 
      		"VisualEdgeMoveUndo: visualedge movement [" +
      			"coords=" + coords + 
      			"]";
      }
      
    }
    
    /////////////////////////////////////////////////////////////////
}
