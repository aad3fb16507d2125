/* Stand-in for the absent com.fensanix.generic library: marker of the listener interfaces an EventMultiplexer can join. */
package com.fensanix.generic.event;

import java.util.EventListener;

public interface EventListenerTag extends EventListener {
}
