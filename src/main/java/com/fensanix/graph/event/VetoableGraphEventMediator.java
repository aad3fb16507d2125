/*
 * Fans each vetoable graph callback out to a list of mediator listeners, so one registered
 * VetoableGraphListener can stand in for many. Every dispatch method copies the list and then
 * calls the same method on each listener in the order they were added. A listener that throws
 * GraphEventVetoException stops the loop, and the exception reaches the caller, so later listeners
 * are not asked.
 */
package com.fensanix.graph.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VetoableGraphEventMediator implements VetoableGraphListener {

	//
	// instance fields
	//
	private List listeners;

	//
	// constructors
	//
	public VetoableGraphEventMediator() {
		super();
		// Unsynchronised list in insertion order. Adding the same listener twice makes it receive
		// every event twice.
		this.listeners = new ArrayList();
	}

	//
	// business interface
	//
	public void addMediatorListener(
		VetoableGraphEventMediatorListener listener ) {
		this.listeners.add( listener );
	}

	public void removeMediatorListener(
		VetoableGraphEventMediatorListener listener ) {
		// Removes only the first entry equal to the argument. Removing a listener that was never
		// added does nothing.
		this.listeners.remove( listener );
	}

	public List getListeners() {
		// Returns the live list rather than a copy, so changes made through it alter who receives
		// later dispatches. Any element added this way must be a
		// VetoableGraphEventMediatorListener, or the casts in the dispatch loops throw
		// ClassCastException.
		return this.listeners;
	}

	public void vetoableNodePreAdd( GraphEvent e ) throws GraphEventVetoException {
		// Iterating a snapshot lets a listener add or remove listeners while being notified
		// without a ConcurrentModificationException. Such changes take effect from the next event.
		List cloned = new ArrayList( this.listeners );
		Iterator it = cloned.iterator();
		while ( it.hasNext() ) {
			VetoableGraphEventMediatorListener l =
				(VetoableGraphEventMediatorListener) it.next();
			// For example, with listeners A, B and C, a veto thrown by B means C is never called.
			l.vetoableNodePreAdd( e );
		}
	}

	public void vetoableNodePreRemove( GraphEvent e )
		throws GraphEventVetoException {
		List cloned = new ArrayList( this.listeners );
		Iterator it = cloned.iterator();
		while ( it.hasNext() ) {
			VetoableGraphEventMediatorListener l =
				(VetoableGraphEventMediatorListener) it.next();
			l.vetoableNodePreRemove( e );
		}
	}

	public void vetoableEdgePreAdd( GraphEvent e ) throws GraphEventVetoException {
		List cloned = new ArrayList( this.listeners );
		Iterator it = cloned.iterator();
		while ( it.hasNext() ) {
			VetoableGraphEventMediatorListener l =
				(VetoableGraphEventMediatorListener) it.next();
			l.vetoableEdgePreAdd( e );
		}
	}

	public void vetoableEdgePreRemove( GraphEvent e )
		throws GraphEventVetoException {
		List cloned = new ArrayList( this.listeners );
		Iterator it = cloned.iterator();
		while ( it.hasNext() ) {
			VetoableGraphEventMediatorListener l =
				(VetoableGraphEventMediatorListener) it.next();
			l.vetoableEdgePreRemove( e );
		}
	}

	public void vetoableEdgePreSplit( GraphEvent e )
		throws GraphEventVetoException {
		List cloned = new ArrayList( this.listeners );
		Iterator it = cloned.iterator();
		while ( it.hasNext() ) {
			VetoableGraphEventMediatorListener l =
				(VetoableGraphEventMediatorListener) it.next();
			l.vetoableEdgePreSplit( e );
		}
	}

	public void vetoableNodePreDeleteEdgeCascade( GraphEvent e )
		throws GraphEventVetoException {
		List cloned = new ArrayList( this.listeners );
		Iterator it = cloned.iterator();
		while ( it.hasNext() ) {
			VetoableGraphEventMediatorListener l =
				(VetoableGraphEventMediatorListener) it.next();
			l.vetoableNodePreDeleteEdgeCascade( e );
		}
	}

}
