/*
 * Wraps a CompositeLine and fulfils the CompositeLine interface by forwarding each call to that
 * one wrapped object, which is also handed to the superclass constructor. Every method passes its
 * arguments through unchanged and returns the wrapped line's result as it comes, so the proxy
 * keeps no line data of its own: points, markers, label, sign, listener registrations and state
 * snapshots all live in the wrapped line. Since nothing is cached here, a change made directly on
 * the wrapped line is seen through the proxy at once, and a change made through the proxy is seen
 * on the wrapped line.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeLineState;
import com.fensanix.composite.StateNotApplicableException;
import com.fensanix.composite.event.CompositeLineListener;
import com.fensanix.composite.event.VetoableCompositeLineListener;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;

class DefaultAbstractCompositeLineProxy
    extends DefaultAbstractBaseCompositeProxy
    implements CompositeLine
{
    /**
     * Typed handle on the wrapped line, assigned only in the constructor, so the forwarding
     * methods can call line operations without a cast. It is package-private and not final, so
     * reassigning it would send every line call below to another object while the superclass was
     * built around the first one.
     */
    CompositeLine compositeline;
    
    /**
     * There is no null check; a null line goes to the superclass as is, and unless that
     * constructor rejects it, the first forwarded call fails with a NullPointerException.
     */
    public DefaultAbstractCompositeLineProxy(CompositeLine compositeline) 
    {
        // The same object is given to the superclass, so both parts of the proxy are built around
        // one instance.
        super(compositeline);
        this.compositeline = compositeline;
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getType()
     */
    public int getType()
    {
        // The type code is not interpreted here; its meaning and valid values belong to the
        // wrapped line.
        return compositeline.getType();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setType(int)
     */
    public void setType(int type)
    {
        // No validation in the proxy, so an unsupported type code is accepted or rejected solely
        // by the wrapped line.
        compositeline.setType(type);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#isEachPointInteractionAllowed()
     */
    public boolean isEachPointInteractionAllowed()
    {
        return compositeline.isEachPointInteractionAllowed();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setEachPointInteractionAllowed(boolean)
     */
    public void setEachPointInteractionAllowed(boolean pointEdit)
    {
        // The flag is stored only in the wrapped line, so reading it through the proxy or through
        // the wrapped line gives the same value.
        compositeline.setEachPointInteractionAllowed(pointEdit);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getStartingLocation()
     */
    public Coordinate getStartingLocation()
    {
        return compositeline.getStartingLocation();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setStartingLocation(com.fensanix.graphics.Coordinate)
     */
    public void setStartingLocation(Coordinate coordinate)
    {
        // The Coordinate reference is passed on as given; whether the wrapped line keeps or copies
        // it is its own matter, so callers should not rely on later edits to the argument being
        // ignored.
        compositeline.setStartingLocation(coordinate);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getEndingLocation()
     */
    public Coordinate getEndingLocation()
    {
        return compositeline.getEndingLocation();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setEndingLocation(com.fensanix.graphics.Coordinate)
     */
    public void setEndingLocation(Coordinate coordinate)
    {
        compositeline.setEndingLocation(coordinate);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getCoordinates()
     */
    public Coordinate[] getCoordinates()
    {
        // The proxy makes no copy of the array it returns; ownership follows whatever the wrapped
        // line does.
        return compositeline.getCoordinates();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setCoordinates(com.fensanix.graphics.Coordinate[])
     */
    public void setCoordinates(Coordinate[] coordinates)
    {
        compositeline.setCoordinates(coordinates);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getCoordinateCount()
     */
    public int getCoordinateCount()
    {
        return compositeline.getCoordinateCount();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getCoordinateAt(int)
     */
    public Coordinate getCoordinateAt(int i)
    {
        // The index is not range-checked here; an out-of-range i behaves exactly as in the wrapped
        // line's getCoordinateAt.
        return compositeline.getCoordinateAt(i);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setCoordinateAt(int, com.fensanix.graphics.Coordinate)
     */
    public void setCoordinateAt(int i, Coordinate coordinate)
    {
        compositeline.setCoordinateAt(i, coordinate);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#addCoordinate(com.fensanix.graphics.Coordinate)
     */
    public void addCoordinate(Coordinate coordinate)
    {
        // Because the proxy caches no count, getCoordinateCount reflects the appended point right
        // away.
        compositeline.addCoordinate(coordinate);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#insertCoordinate(int, com.fensanix.graphics.Coordinate)
     */
    public void insertCoordinate(int i, Coordinate coordinate)
    {
        // Index and point reach the wrapped line in the same order; any shifting of later points
        // happens there.
        compositeline.insertCoordinate(i, coordinate);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#removeCoordinate(int)
     */
    public void removeCoordinate(int i)
    {
        compositeline.removeCoordinate(i);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#removeCoordinates(int, int)
     */
    public void removeCoordinates(int i, int j)
    {
        // Both bounds go through unchanged; whether j is inclusive, exclusive or a count is
        // defined by the wrapped line, not by this proxy.
        compositeline.removeCoordinates(i, j);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getState()
     */
    public CompositeLineState getState()
    {
        return compositeline.getState();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#applyState(com.fensanix.composite.CompositeLineState)
     */
    public void applyState(CompositeLineState compositeLineState)
        throws StateNotApplicableException
    {
        // StateNotApplicableException is not caught, so a rejected state reaches the caller
        // exactly as the wrapped line throws it, and the proxy performs no rollback of its own.
        compositeline.applyState(compositeLineState);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getStroke()
     */
    public StrokeFormat getStroke()
    {
        return compositeline.getStroke();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setStroke(com.fensanix.graphics.StrokeFormat)
     */
    public void setStroke(StrokeFormat stroke)
    {
        compositeline.setStroke(stroke);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setReferenceCoordinates(com.fensanix.graphics.Coordinate[])
     */
    public void setReferenceCoordinates(Coordinate[] coordinates)
    {
        compositeline.setReferenceCoordinates(coordinates);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getReferenceCoordinates()
     */
    public Coordinate[] getReferenceCoordinates()
    {
        // Reference coordinates travel through their own getter and setter, apart from the
        // coordinates handled by setCoordinates and getCoordinates.
        return compositeline.getReferenceCoordinates();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setSegmentTypes(int[])
     */
    public void setSegmentTypes(int[] segmentTypes)
    {
        // The segment-type array is passed without a copy or a length check against the coordinate
        // count; any such rule lives in the wrapped line.
        compositeline.setSegmentTypes(segmentTypes);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getSegmentTypes()
     */
    public int[] getSegmentTypes()
    {
        return compositeline.getSegmentTypes();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getMarkerBegin()
     */
    public MarkerFormat getMarkerBegin()
    {
        return compositeline.getMarkerBegin();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setMarkerBegin(com.fensanix.graphics.MarkerFormat)
     */
    public void setMarkerBegin(MarkerFormat markerFormat)
    {
        compositeline.setMarkerBegin(markerFormat);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getMarkerEnd()
     */
    public MarkerFormat getMarkerEnd()
    {
        return compositeline.getMarkerEnd();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setMarkerEnd(com.fensanix.graphics.MarkerFormat)
     */
    public void setMarkerEnd(MarkerFormat markerFormat)
    {
        // Begin and end markers go to separate setters on the wrapped line, so the proxy never
        // sets both in one call.
        compositeline.setMarkerEnd(markerFormat);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getLabel()
     */
    public String getLabel()
    {
        return compositeline.getLabel();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setLabel(java.lang.String)
     */
    public void setLabel(String label)
    {
        compositeline.setLabel(label);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setLabel(com.fensanix.generic.math.Transform2D, com.fensanix.graphics.ScaleValues, java.lang.String)
     */
    public void setLabel(
        Transform2D transform, 
        ScaleValues scale,
        String label)
    {
        // This overload carries a transform and scale values along with the text; the proxy
        // neither reads nor alters them.
        compositeline.setLabel(transform, scale, label);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#isSignVisible()
     */
    public boolean isSignVisible()
    {
        return compositeline.isSignVisible();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setSignVisible(boolean)
     */
    public void setSignVisible(boolean signVisible)
    {
        compositeline.setSignVisible(signVisible);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setLabelVisible(com.fensanix.generic.math.Transform2D, com.fensanix.graphics.ScaleValues, boolean)
     */
    public void setLabelVisible(
        Transform2D transform, 
        ScaleValues scale,
        boolean labelVisible)
    {
        // As with the three-argument setLabel, the visibility change travels together with the
        // transform and scale, all untouched.
        compositeline.setLabelVisible(transform, scale, labelVisible);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getLabelPositioning()
     */
    public int getLabelPositioning()
    {
        return compositeline.getLabelPositioning();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setLabelPositioning(int)
     */
    public void setLabelPositioning(int labelPositioning)
    {
        compositeline.setLabelPositioning(labelPositioning);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getSign()
     */
    public Composite getSign()
    {
        // The sign is returned as the wrapped line's own Composite, not wrapped in a proxy like
        // this one.
        return compositeline.getSign();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setSign(com.fensanix.composite.Composite)
     */
    public void setSign(Composite sign)
    {
        compositeline.setSign(sign);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getSignAnchor()
     */
    public int getSignAnchor()
    {
        return compositeline.getSignAnchor();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setSignAnchor(int)
     */
    public void setSignAnchor(int signAnchor)
    {
        // Anchor and placement codes pass through as plain ints without any check.
        compositeline.setSignAnchor(signAnchor);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getSignPlacement()
     */
    public int getSignPlacement()
    {
        return compositeline.getSignPlacement();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setSignPlacement(int)
     */
    public void setSignPlacement(int signPlacement)
    {
        compositeline.setSignPlacement(signPlacement);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getLabelLocation()
     */
    public Coordinate getLabelLocation()
    {
        return compositeline.getLabelLocation();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getLabelSize()
     */
    public Size getLabelSize()
    {
        return compositeline.getLabelSize();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#layoutLabel(com.fensanix.graphics.Coordinate)
     */
    public void layoutLabel(Coordinate coordinate)
    {
        // No label position is computed here; getLabelLocation and getLabelSize report whatever
        // the wrapped line holds, since the proxy stores neither.
        compositeline.layoutLabel(coordinate);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#insertCoordinate(int, com.fensanix.graphics.Coordinate, com.fensanix.graphics.Coordinate[])
     */
    public void insertCoordinate(
        int i,
        Coordinate coordinate,
        Coordinate[] coordinates)
    {
        // This overload also hands a coordinate array to the wrapped line, together with the index
        // and the point, all unchanged.
        compositeline.insertCoordinate(i, coordinate, coordinates);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#translatePoints(int, int, int, int)
     */
    public void translatePoints(int i, int j, int k, int l)
    {
        // The four int arguments arrive at the wrapped line in the same order i, j, k, l; the
        // proxy gives them no meaning.
        compositeline.translatePoints(i, j, k, l);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#addCompositeLineListener(com.fensanix.composite.event.CompositeLineListener)
     */
    public void addCompositeLineListener(CompositeLineListener listener)
    {
        // Listeners are registered on the wrapped line itself, so they stay attached when this
        // proxy is dropped, and adding through the proxy and removing on the wrapped line act on
        // the same registration.
        compositeline.addCompositeLineListener(listener);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#removeCompositeLineListener(com.fensanix.composite.event.CompositeLineListener)
     */
    public void removeCompositeLineListener(CompositeLineListener listener)
    {
        compositeline.removeCompositeLineListener(listener);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#addVetoableCompositeLineListener(com.fensanix.composite.event.VetoableCompositeLineListener)
     */
    public void addVetoableCompositeLineListener(
        VetoableCompositeLineListener listener)
    {
        compositeline.addVetoableCompositeLineListener(listener);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#removeVetoableCompositeLineListener(com.fensanix.composite.event.VetoableCompositeLineListener)
     */
    public void removeVetoableCompositeLineListener(
        VetoableCompositeLineListener listener)
    {
        // Vetoable listeners follow the same route as ordinary ones: both registration and removal
        // happen on the wrapped line.
        compositeline.removeVetoableCompositeLineListener(listener);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#deepCopy()
     */
    public CompositeLine deepCopy()
    {
        // The copy comes straight from the wrapped line and is not wrapped in a new proxy, so it
        // carries nothing that this proxy or its superclass adds.
        return compositeline.deepCopy();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#isManipulable()
     */
    public boolean isManipulable()
    {
        return compositeline.isManipulable();
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#setManipulable(boolean)
     */
    public void setManipulable(boolean manipulable)
    {
        compositeline.setManipulable(manipulable);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#calculateCoordinates(com.fensanix.graphics.interaction.InteractionInfo)
     */
    public Coordinate[] calculateCoordinates(InteractionInfo info)
    {
        // The coordinates for the interaction are computed entirely by the wrapped line; the proxy
        // only relays the array.
        return compositeline.calculateCoordinates(info);
    }

    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLine#getActionMode(com.fensanix.graphics.interaction.InteractionItem)
     */
    public int getActionMode(InteractionItem interactionItem)
    {
        // The action mode for the item comes back as the wrapped line's int, unmapped.
        return compositeline.getActionMode(interactionItem);
    }

}
