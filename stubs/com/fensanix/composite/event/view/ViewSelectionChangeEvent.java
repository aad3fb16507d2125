/* Stand-in for the absent com.fensanix.composite library: the selection of a view changed (only the type is used here). */
package com.fensanix.composite.event.view;

import com.fensanix.composite.CompositeView;
import com.fensanix.composite.event.CompositeEvent;

public class ViewSelectionChangeEvent extends CompositeEvent {

	public ViewSelectionChangeEvent(CompositeView source) {
		super(source);
	}
}
