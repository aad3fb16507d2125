/*
 * Fans each vetoable visual graph callback out to a list of mediator listeners. Every dispatch
 * method copies the list first and then calls the same method on each listener in insertion order.
 * The first VisualGraphEventVetoException thrown ends the loop and reaches the caller, so
 * listeners after the vetoing one are not consulted. It mirrors VetoableGraphEventMediator, but
 * uses visual events and also covers isolated visual edges.
 */
package com.fensanix.graph.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VetoableVisualGraphEventMediator
	implements VetoableVisualGraphListener {

	//
	// instance fields
	//
	private List listeners;

	//
	// constructors
	//
	public VetoableVisualGraphEventMediator() {
		super();
		// Insertion-ordered and unsynchronised. A listener added twice is notified twice per
		// event.
		this.listeners = new ArrayList();
	}

	//
	// business interface
	//
	public void addMediatorListener(
		VetoableVisualGraphEventMediatorListener listener ) {
		// No null or duplicate check. A null entry would throw NullPointerException at dispatch
		// time.
		this.listeners.add( listener );
	}

	public void removeMediatorListener(
		VetoableVisualGraphEventMediatorListener listener ) {
		// Removes the first equal entry only. An absent listener is ignored.
		this.listeners.remove( listener );
	}

	public List getListeners() {
		// Exposes the live list, not a copy. Elements added through it must implement
		// VetoableVisualGraphEventMediatorListener, or the casts below fail.
		return this.listeners;
	}

	public void vetoableVisualNodePreAdd( VisualGraphEvent e )
		throws VisualGraphEventVetoException {
		// Works on a snapshot so listeners may register or unregister during dispatch without a
		// ConcurrentModificationException. Such changes apply from the next event.
		List cloned = new ArrayList( this.listeners );
		Iterator it = cloned.iterator();
		while ( it.hasNext() ) {
			VetoableVisualGraphEventMediatorListener l =
				(VetoableVisualGraphEventMediatorListener) it.next();
			// A veto thrown here propagates immediately. For example, with listeners A, B and C, a
			// veto from A means neither B nor C runs.
			l.vetoableVisualNodePreAdd( e );
		}
	}

	public void vetoableVisualNodePreRemove( VisualGraphEvent e )
		throws VisualGraphEventVetoException {
		List cloned = new ArrayList( this.listeners );
		Iterator it = cloned.iterator();
		while ( it.hasNext() ) {
			VetoableVisualGraphEventMediatorListener l =
				(VetoableVisualGraphEventMediatorListener) it.next();
			l.vetoableVisualNodePreRemove( e );
		}
	}

	public void vetoableVisualEdgePreAdd( VisualGraphEvent e )
		throws VisualGraphEventVetoException {
		List cloned = new ArrayList( this.listeners );
		Iterator it = cloned.iterator();
		while ( it.hasNext() ) {
			VetoableVisualGraphEventMediatorListener l =
				(VetoableVisualGraphEventMediatorListener) it.next();
			l.vetoableVisualEdgePreAdd( e );
		}
	}

	public void vetoableVisualEdgePreRemove( VisualGraphEvent e )
		throws VisualGraphEventVetoException {
		List cloned = new ArrayList( this.listeners );
		Iterator it = cloned.iterator();
		while ( it.hasNext() ) {
			VetoableVisualGraphEventMediatorListener l =
				(VetoableVisualGraphEventMediatorListener) it.next();
			l.vetoableVisualEdgePreRemove( e );
		}
	}

	/**
	 * Same loop as the other dispatch methods, applied to isolated visual edges.
	 */
	public void vetoableIsolatedVisualEdgePreAdd( VisualGraphEvent e )
		throws VisualGraphEventVetoException {
		List cloned = new ArrayList( this.listeners );
		Iterator it = cloned.iterator();
		while ( it.hasNext() ) {
			VetoableVisualGraphEventMediatorListener l =
				(VetoableVisualGraphEventMediatorListener) it.next();
			l.vetoableIsolatedVisualEdgePreAdd( e );
		}
	}

	public void vetoableIsolatedVisualEdgePreRemove( VisualGraphEvent e )
		throws VisualGraphEventVetoException {
		List cloned = new ArrayList( this.listeners );
		Iterator it = cloned.iterator();
		while ( it.hasNext() ) {
			VetoableVisualGraphEventMediatorListener l =
				(VetoableVisualGraphEventMediatorListener) it.next();
			l.vetoableIsolatedVisualEdgePreRemove( e );
		}
	}

}
