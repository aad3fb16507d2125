/* Stand-in for the absent com.fensanix.composite library: the callbacks of a composite view (scrolling, order of its top composites). */
package com.fensanix.composite.event;

import com.fensanix.composite.event.view.ViewCompositeOrderChangeEvent;
import com.fensanix.composite.event.view.ViewScrolledEvent;

public interface CompositeViewListener {
	void viewScrolled(ViewScrolledEvent event);
	void viewCompositeOrderChanged(ViewCompositeOrderChangeEvent event);
}
