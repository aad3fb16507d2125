/* Stand-in for the absent com.fensanix.composite library: fired after the viewport of a composite view moved or zoomed. */
package com.fensanix.composite.event.view;

import com.fensanix.composite.CompositeView;
import com.fensanix.composite.event.CompositeEvent;

public class ViewScrolledEvent extends CompositeEvent {

	public ViewScrolledEvent(CompositeView view) {
		super(view);
	}
}
