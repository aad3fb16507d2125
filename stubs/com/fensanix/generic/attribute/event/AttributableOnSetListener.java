/* Stand-in for the absent com.fensanix.generic library: told when attributes of an AttributableOnSet change. */
package com.fensanix.generic.attribute.event;

import com.fensanix.generic.event.EventListenerTag;

public interface AttributableOnSetListener extends EventListenerTag {

	void attributesChanged(AttributableOnSetEvent event);
}
