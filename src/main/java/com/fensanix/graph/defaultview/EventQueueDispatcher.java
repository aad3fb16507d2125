/*
 * Callback that EventQueue looks up by an event's exact runtime class and calls for each matching
 * queued event when the queue is flushed.
 */
package com.fensanix.graph.defaultview;

interface EventQueueDispatcher 
{
	/**
	 * Anything thrown here is caught and ignored by EventQueue, and the remaining queued events
	 * are still dispatched.
	 */
	void dispatch(Object evt);
}
