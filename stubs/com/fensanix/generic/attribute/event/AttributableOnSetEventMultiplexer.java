/* Stand-in for the absent com.fensanix.generic library: joins AttributableOnSetListeners into one. */
package com.fensanix.generic.attribute.event;

import com.fensanix.generic.event.EventListenerTag;
import com.fensanix.generic.event.EventMultiplexer;

public class AttributableOnSetEventMultiplexer extends EventMultiplexer implements AttributableOnSetListener {

	private AttributableOnSetEventMultiplexer(AttributableOnSetListener first, AttributableOnSetListener second) {
		super(first, second);
	}

	/** a and b joined; a null side gives the other one. */
	public static AttributableOnSetListener multiplex(AttributableOnSetListener a, AttributableOnSetListener b) {
		return a == null ? b : b == null ? a : new AttributableOnSetEventMultiplexer(a, b);
	}

	/** a without every occurrence of b (by identity); null once nothing is left. */
	public static AttributableOnSetListener unmultiplex(AttributableOnSetListener a, AttributableOnSetListener b) {
		if (a == b)
			return null;
		if (!(a instanceof AttributableOnSetEventMultiplexer))
			return a;
		EventListenerTag first = ((EventMultiplexer) a).getFirst(), second = ((EventMultiplexer) a).getSecond();
		AttributableOnSetListener f = unmultiplex((AttributableOnSetListener) first, b);
		AttributableOnSetListener s = unmultiplex((AttributableOnSetListener) second, b);
		return f == first && s == second ? a : multiplex(f, s);
	}

	public void attributesChanged(AttributableOnSetEvent event) {
		((AttributableOnSetListener) getFirst()).attributesChanged(event);
		((AttributableOnSetListener) getSecond()).attributesChanged(event);
	}
}
