/*
 * Wraps a CompositeSwimLanePool and forwards every pool call to it: background and label
 * formatting, title visibility, the label text, the minimum lane length, lane count and lookup,
 * the automatic indexing and layout switches, and the explicit re-index and layout operations.
 * Results come back unchanged and nothing is cached, so reads through the proxy match the wrapped
 * pool. The same pool is given to the group proxy superclass, so that superclass is built around
 * this one instance.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.CompositeSwimLanePool;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;

import java.util.Collection;

class DefaultAbstractCompositeSwimLanePoolProxy 
    extends DefaultAbstractCompositeGroupProxy 
    implements CompositeSwimLanePool 
{
    /**
     * Typed handle on the pool, assigned only in the constructor, which lets the pool methods call
     * through without a cast. It is package-private and not final, so reassigning it would
     * separate pool calls from the object the superclass received.
     */
    CompositeSwimLanePool swimlanepool;
    
    public DefaultAbstractCompositeSwimLanePoolProxy(CompositeSwimLanePool swimlanepool)
    {
        // No null check here; a null pool is handed on and fails on the first forwarded call
        // unless the superclass rejects it first.
        super(swimlanepool);
        this.swimlanepool = swimlanepool;
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#getBackgroundStroke()
     */
    public StrokeFormat getBackgroundStroke()
    {
        return swimlanepool.getBackgroundStroke();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#setBackgroundStroke(com.fensanix.graphics.StrokeFormat)
     */
    public void setBackgroundStroke(StrokeFormat stroke)
    {
        // Stroke and paint formats are relayed as given; the proxy neither copies nor validates
        // them.
        swimlanepool.setBackgroundStroke(stroke);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#getBackgroundPaint()
     */
    public PaintFormat getBackgroundPaint()
    {
        return swimlanepool.getBackgroundPaint();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#setBackgroundPaint(com.fensanix.graphics.PaintFormat)
     */
    public void setBackgroundPaint(PaintFormat paint)
    {
        swimlanepool.setBackgroundPaint(paint);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#isTitleVisible()
     */
    public boolean isTitleVisible()
    {
        return swimlanepool.isTitleVisible();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#setTitleVisible(boolean)
     */
    public void setTitleVisible(boolean titleVisible)
    {
        // Title visibility lives only in the wrapped pool, so the proxy has no separate setting to
        // keep in step.
        swimlanepool.setTitleVisible(titleVisible);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#getLabelPosition()
     */
    public int getLabelPosition()
    {
        return swimlanepool.getLabelPosition();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#setLabelPosition(int)
     */
    public void setLabelPosition(int labelPosition)
    {
        // Position and adjustment are plain int codes whose meaning belongs to the wrapped pool;
        // no range check happens here.
        swimlanepool.setLabelPosition(labelPosition);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#getLabelAdjustment()
     */
    public int getLabelAdjustment()
    {
        return swimlanepool.getLabelAdjustment();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#setLabelAdjustment(int)
     */
    public void setLabelAdjustment(int labelAdjustment)
    {
        swimlanepool.setLabelAdjustment(labelAdjustment);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#getLabelStroke()
     */
    public StrokeFormat getLabelStroke()
    {
        return swimlanepool.getLabelStroke();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#setLabelStroke(com.fensanix.graphics.StrokeFormat)
     */
    public void setLabelStroke(StrokeFormat stroke)
    {
        swimlanepool.setLabelStroke(stroke);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#getLabelPaint()
     */
    public PaintFormat getLabelPaint()
    {
        return swimlanepool.getLabelPaint();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#setLabelPaint(com.fensanix.graphics.PaintFormat)
     */
    public void setLabelPaint(PaintFormat paint)
    {
        swimlanepool.setLabelPaint(paint);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#getLabelFont()
     */
    public FontFormat getLabelFont()
    {
        return swimlanepool.getLabelFont();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#setLabelFont(com.fensanix.graphics.FontFormat)
     */
    public void setLabelFont(FontFormat font)
    {
        swimlanepool.setLabelFont(font);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#getLabelText()
     */
    public String getLabelText()
    {
        return swimlanepool.getLabelText();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#setLabelText(java.lang.String)
     */
    public void setLabelText(String labelText)
    {
        // The text, null included, reaches the wrapped pool unchanged.
        swimlanepool.setLabelText(labelText);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#getMinimumSwimLaneLength()
     */
    public int getMinimumSwimLaneLength()
    {
        return swimlanepool.getMinimumSwimLaneLength();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#setMinimumSwimLaneLength(int)
     */
    public void setMinimumSwimLaneLength(int minimumSwimLaneLength)
    {
        // No range check, so zero or negative lengths are accepted or rejected by the wrapped pool
        // alone.
        swimlanepool.setMinimumSwimLaneLength(minimumSwimLaneLength);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#getSwimLaneCount()
     */
    public int getSwimLaneCount()
    {
        return swimlanepool.getSwimLaneCount();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#getSwimLane(int)
     */
    public CompositeSwimLane getSwimLane(int index)
    {
        // The index is not checked against getSwimLaneCount; an out-of-range index behaves as the
        // wrapped pool's getSwimLane does, and lanes come back unwrapped.
        return swimlanepool.getSwimLane(index);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#getSwimLanes()
     */
    public Collection getSwimLanes()
    {
        // The collection comes straight from the wrapped pool, with no copy made by the proxy.
        return swimlanepool.getSwimLanes();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#isAutomaticSwimLaneIndexing()
     */
    public boolean isAutomaticSwimLaneIndexing()
    {
        return swimlanepool.isAutomaticSwimLaneIndexing();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#setAutomaticSwimLaneIndexing(boolean)
     */
    public void setAutomaticSwimLaneIndexing(boolean automaticSwimLaneIndexing)
    {
        // Only the flag is relayed; the proxy does not run reIndexSwimLanes itself when indexing
        // is switched on.
        swimlanepool.setAutomaticSwimLaneIndexing(automaticSwimLaneIndexing);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#isAutomaticSwimLaneLayouting()
     */
    public boolean isAutomaticSwimLaneLayouting()
    {
        return swimlanepool.isAutomaticSwimLaneLayouting();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#setAutomaticSwimLaneLayouting(boolean)
     */
    public void setAutomaticSwimLaneLayouting(
        boolean automaticSwimLaneLayouting)
    {
        // Likewise, switching layouting on does not make the proxy call layoutSwimLanes.
        swimlanepool.setAutomaticSwimLaneLayouting(automaticSwimLaneLayouting);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#reIndexSwimLanes()
     */
    public void reIndexSwimLanes()
    {
        // Runs without checking isAutomaticSwimLaneIndexing, so an explicit re-index reaches the
        // pool whatever that flag says.
        swimlanepool.reIndexSwimLanes();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeSwimLanePool#layoutSwimLanes()
     */
    public void layoutSwimLanes()
    {
        // Likewise sent regardless of the automatic layouting flag; the layout itself is computed
        // in the wrapped pool.
        swimlanepool.layoutSwimLanes();
    }

}
