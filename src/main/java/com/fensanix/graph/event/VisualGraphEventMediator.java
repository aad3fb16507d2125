/*
 * Relays graph, node and edge notifications to a list of mediator listeners: the class receives
 * callbacks as a VisualGraphListener, VisualNodeListener and VisualEdgeListener, and each callback
 * calls the method of the same signature, with the same event, on every registered
 * VisualGraphEventMediatorListener. Listeners are added and removed through the register methods,
 * and each dispatch walks a fresh copy of the list in registration order. The only state is that
 * list, shared by registration, getListeners and every dispatch method. The event object is passed
 * on unchanged, so each listener sees exactly what the source sent.
 */
package com.fensanix.graph.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Mediates graph events by forwarding them to all registered
 * mediator listeners.
 */

public class VisualGraphEventMediator 
    implements VisualGraphListener, VisualNodeListener, VisualEdgeListener 
{
    /**
     * Raw list of VisualGraphEventMediatorListener objects in registration order; it accepts
     * duplicates, so a listener added twice is called twice per event.
     */
    private List listeners = new ArrayList();
    
    /**
     * Appends without a duplicate or null check; a null entry makes the next dispatch fail with a
     * NullPointerException when the loop reaches it.
     */
    public void addMediatorListener(VisualGraphEventMediatorListener pListener) {
        listeners.add(pListener);
    }
    
    /**
     * Removes only the first entry equal to the argument; a listener that was never added leaves
     * the list unchanged.
     */
    public void removeMediatorListener(VisualGraphEventMediatorListener pListener) {
        listeners.remove(pListener);
    }
    
    /**
     * Returns the live field, not a copy, so anything added through it takes part in the next
     * dispatch; an element that is not a VisualGraphEventMediatorListener makes dispatch throw
     * ClassCastException at the cast.
     */
    public List getListeners() {
    	return listeners;
    }
    
    // visualgraph level events
    
    public void visualNodeAdded(VisualGraphEvent pEvent) {
        // Copying first means a listener that adds or removes listeners from inside its callback
        // cannot break this loop with a ConcurrentModificationException; such changes apply from
        // the next event. For example, with listeners A and B, if A removes B, B still gets this
        // event.
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            // If a listener throws, the exception leaves this method and listeners later in the
            // list miss this event.
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.visualNodeAdded(pEvent);
        }   
    }
    
    /**
     * Same copy-then-iterate pattern as visualNodeAdded; every dispatch method below differs only
     * in which listener method it calls.
     */
    public void visualNodeRemoved(VisualGraphEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.visualNodeRemoved(pEvent);
        }   
    }
    
    public void visualEdgeAdded(VisualGraphEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.visualEdgeAdded(pEvent);
        }   
    }
    
    public void visualEdgeRemoved(VisualGraphEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.visualEdgeRemoved(pEvent);
        }   
    }   
    
    public void isolatedVisualEdgeAdded(VisualGraphEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.isolatedVisualEdgeAdded(pEvent);
        }    
    }
    
    public void isolatedVisualEdgeRemoved(VisualGraphEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.isolatedVisualEdgeRemoved(pEvent);
        }
    }
    
    public void visualEdgeAttachedToSource(VisualGraphEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.visualEdgeAttachedToSource(pEvent);
        }    
    }
    
    public void visualEdgeAttachedToTarget(VisualGraphEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.visualEdgeAttachedToTarget(pEvent);
        }
    }
    
    /**
     * A rejected attach is relayed like any other event; nothing here stops or changes it.
     */
    public void visualEdgeAttachRejected(VisualGraphEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.visualEdgeAttachRejected(pEvent);
        }    
    }
    
    public void visualEdgeDetachedFromSource(VisualGraphEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.visualEdgeDetachedFromSource(pEvent);
        }    
    }
    
    public void visualEdgeDetachedFromTarget(VisualGraphEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.visualEdgeDetachedFromTarget(pEvent);
        }    
    }
    
    /**
     * Composite events such as an edge split or a cascade delete arrive as one event and are
     * relayed as one; the mediator does not break them into parts.
     */
    public void visualEdgeSplit(VisualGraphEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.visualEdgeSplit(pEvent);
        }    
    }
    
    public void visualNodeDeleteEdgeCascade(VisualGraphEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.visualNodeDeleteEdgeCascade(pEvent);
        }    
    }
    
    /**
     * Forwards the layout notification like the others; the mediator does no layout work itself.
     */
    public void layout(VisualGraphEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.layout(pEvent);
        }    
    }

    // visualnode level events

    public void visualNodeAdded(VisualNodeEvent pEvent) {
        // Overload for node-level events: Java picks this or the VisualGraphEvent version by the
        // argument's static type, and each forwards to the listener method with the matching
        // parameter type.
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.visualNodeAdded(pEvent);
        }
    }
    
    public void visualNodeRemoved(VisualNodeEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.visualNodeRemoved(pEvent);
        }
    }
    
    public void visualPortAdded(VisualNodeEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.visualPortAdded(pEvent);
        }
    }
    
    public void visualPortRemoved(VisualNodeEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.visualPortRemoved(pEvent);
        }
    }
    
    // visualedge level events
    
    public void visualEdgeAdded(VisualEdgeEvent pEvent) {
        // Edge-level overload; a VisualEdgeEvent goes to the listener's VisualEdgeEvent version,
        // never to the VisualGraphEvent one above.
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.visualEdgeAdded(pEvent);
        }    
    }
    
    public void visualEdgeRemoved(VisualEdgeEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.visualEdgeRemoved(pEvent);
        }
    }
    
    /**
     * Like every method here, an empty listener list makes the call do nothing.
     */
    public void isolatedVisualEdgeAdded(VisualEdgeEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.isolatedVisualEdgeAdded(pEvent);
        }    
    }

    public void isolatedVisualEdgeRemoved(VisualEdgeEvent pEvent) {
        List list = new ArrayList(listeners);
    	Iterator it = list.iterator();
        while (it.hasNext()) {
            VisualGraphEventMediatorListener listener = (VisualGraphEventMediatorListener)it.next();
            listener.isolatedVisualEdgeRemoved(pEvent);
        }    
    }

}
