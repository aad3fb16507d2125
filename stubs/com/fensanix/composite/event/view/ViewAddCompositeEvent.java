/* Stand-in for the absent com.fensanix.composite library: a composite was added to a view (only the type is used here). */
package com.fensanix.composite.event.view;

import com.fensanix.composite.CompositeView;
import com.fensanix.composite.event.CompositeEvent;

public class ViewAddCompositeEvent extends CompositeEvent {

	public ViewAddCompositeEvent(CompositeView source) {
		super(source);
	}
}
