/*
 * Pre-change callbacks for a visual graph. Throwing VisualGraphEventVetoException vetoes the
 * pending add or remove of a visual node, a visual edge, or an isolated visual edge.
 */
package com.fensanix.graph.event;

import com.fensanix.generic.event.EventListenerTag;

public interface VetoableVisualGraphListener extends EventListenerTag {

    /**
     * Returning normally from any of these methods allows the change. Throwing vetoes it.
     */
    public void vetoableVisualNodePreAdd( VisualGraphEvent e ) throws VisualGraphEventVetoException;

    public void vetoableVisualNodePreRemove( VisualGraphEvent e ) throws VisualGraphEventVetoException;

    public void vetoableVisualEdgePreAdd( VisualGraphEvent e ) throws VisualGraphEventVetoException;

    public void vetoableVisualEdgePreRemove( VisualGraphEvent e ) throws VisualGraphEventVetoException;

    public void vetoableIsolatedVisualEdgePreAdd( VisualGraphEvent e ) throws VisualGraphEventVetoException;

    public void vetoableIsolatedVisualEdgePreRemove( VisualGraphEvent e ) throws VisualGraphEventVetoException;

}
