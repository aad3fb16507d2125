/* Stand-in for the absent com.fensanix.composite library: a listener to every event of the composites of a view, through the view's EventMediator. */
package com.fensanix.composite.event;

import com.fensanix.generic.attribute.event.AttributableOnSetListener;

public interface EventMediatorListener extends CompositeListener, CompositeLineListener, CompositeGroupListener,
		CompositeViewListener, AttributableOnSetListener {
}
