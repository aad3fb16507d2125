package com.fensanix.graph.defaultview;

import com.fensanix.generic.util.DynamicException;
import com.fensanix.graph.event.VisualGraphEvent;
import com.fensanix.graph.view.VisualGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a per-thread buffer of events, dispatched in batches by their exact class.
 */
final class EventQueue 
{
	/** thread local instance */
	private static final ThreadLocal threadLocalInstance = new ThreadLocal() 
	{
		// Each thread's queue starts with a dispatcher for VisualGraphEvent. The event is built
		// only to obtain its runtime class.
		protected synchronized Object initialValue() 
		{
			// create one
			EventQueue evtQueue = new EventQueue();
			
			// register default dispatcher
			evtQueue.registerDispatcher(new VisualGraphEvent(1,(VisualGraph)null).getClass(),new VisualGraphEventDispatcher());			
			
			return evtQueue;
		}
	};

	
	/**
	 * Returns the thread-certain instance of the event queue
	 *
	 */
	static final EventQueue getInstance() 
	{
	    return (EventQueue) threadLocalInstance.get();
	}   	
	
	// event queue
	List queue = new ArrayList(128);
	
	// dispatcher registered
	Map mappedDispatcher = new HashMap(8);
	
	// true while dispatchEvents is running
	private boolean dispatching = false;
	
	/** 
	 * Constructor.
	 */
	EventQueue() 
	{
		// DO NOTHING
	}
	
    /**
     * Registeres a dispatcher for the events of the given event class.
     * Only one dispatcher per event class can be registered at a time. A previously registered
     * dispatcher will be overwritten.
     * @param evtClass the eventclass which is the key for the registered dispatcher 
     * @param dispatcher the dispatcher to register
     * @throws DynamicException an exception is throwed iff the given eventclass or dispatcher is <null>
     */
	final void registerDispatcher(Class evtClass,EventQueueDispatcher dispatcher)
	{
		// Null keys or dispatchers are rejected. Registering again for a class replaces the
		// earlier dispatcher.
		if(evtClass == null)
		{
			throw new DynamicException("can't register dispatcher. " +
					"reason: the given eventclass is <null>");
		}
		
		if(dispatcher== null)
		{
			throw new DynamicException("can't register dispatcher. " +
			"reason: the given dispatcher is <null>");
		}		

		// now store
		mappedDispatcher.put(evtClass,dispatcher);
	}
	
	/**
	 * This returns the removed dispatcher, or null if none was registered.
	 */
	final EventQueueDispatcher unregisterDispatcher(Class eventclass)
	{
		// make some checks.
		if(eventclass == null)
		{
			throw new DynamicException("can't unregister dispatcher. " +
			"reason: the given eventclass is <null>");
		}
		
		// ok just find it and remmove it
		return (EventQueueDispatcher)mappedDispatcher.remove(eventclass);
	}	
	
	final void queueEvent(Object evt)
	{
		// With more than 5000 pending events the queue is flushed first, so outside of dispatching
		// it holds at most 5001 entries.
		if(queue.size() > 5000)
		{
			dispatchEvents();
		}
		
		queue.add(evt);
	}
	
	final void dispatchEvents()
	{
		if(dispatching)
		{
			return;
		}
		dispatching = true;
		
		// The size is read again on each pass, so events queued by a dispatcher during this loop
		// are dispatched before the clear.
		for(int i=0; i < queue.size() ; i++)
		{
			Object nextevent = queue.get(i);
			
			// mapped dispatcher
			EventQueueDispatcher dispatcher = null;
			
			// Lookup uses the exact class, so subclasses are not matched. Events without a
			// dispatcher are dropped at the clear.
			if((dispatcher = (EventQueueDispatcher)mappedDispatcher.get(nextevent.getClass())) != null)
			{
				try
				{
					// A failing dispatcher does not stop the remaining events.
					dispatcher.dispatch(nextevent);
				}
				catch(Throwable t) {
					// ignore all errors
				} 
			}
		}
		
		// CUT/CLEAR THE QUEUE!
		queue.clear();
		dispatching = false;
	}
}
