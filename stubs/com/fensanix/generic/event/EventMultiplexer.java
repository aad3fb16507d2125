/* Stand-in for the absent com.fensanix.generic library: a node joining two listeners; subclasses forward each callback to both. */
package com.fensanix.generic.event;

import java.util.ArrayList;

public abstract class EventMultiplexer implements EventListenerTag {

	private final EventListenerTag first;
	private final EventListenerTag second;

	protected EventMultiplexer(EventListenerTag first, EventListenerTag second) {
		this.first = first;
		this.second = second;
	}

	public EventListenerTag getFirst() {
		return first;
	}

	public EventListenerTag getSecond() {
		return second;
	}

	/** The joined listeners, nested multiplexers flattened, first before second. */
	public ArrayList listenersToArrayList() {
		ArrayList<EventListenerTag> result = new ArrayList<>();
		for (EventListenerTag l : new EventListenerTag[] {first, second})
			if (l instanceof EventMultiplexer)
				result.addAll(((EventMultiplexer) l).listenersToArrayList());
			else if (l != null)
				result.add(l);
		return result;
	}
}
