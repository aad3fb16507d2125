/*
 * Implements every NodeListener callback as an empty method. A listener can subclass it and
 * override only the events it cares about.
 */
package com.fensanix.graph.event;

public class NodeListenerAdapter implements NodeListener {

    public void nodeAddedToGraph( NodeEvent e ) {
        // NOOP
    }

    public void nodeRemovedFromGraph( NodeEvent e ) {
        // NOOP
    }

    public void portAddedToNode( NodeEvent e ) {
        // NOOP
    }

    public void portRemovedFromNode( NodeEvent e ) {
        // NOOP
    }

}
