package com.fensanix.graph.defaultview;

/**
 *  The interface all listeners to the undo action need to implement.
 *
 */

interface UndoListener {

    /**
     * Enables the listener.
     */
    public void
    enable ();

    /**
     * Disables the listener.
     */
    public void
    disable ();

    /**
     * Returns current state of the listener.
     * @return whether the listener is enabled
     */
    public boolean
    isEnabled ();
}
