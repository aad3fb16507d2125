/* Stand-in for the absent com.fensanix.composite library: composites were removed from a view (only the type is used here). */
package com.fensanix.composite.event.view;

import com.fensanix.composite.CompositeView;
import com.fensanix.composite.event.CompositeEvent;

public class ViewRemoveCompositesEvent extends CompositeEvent {

	public ViewRemoveCompositesEvent(CompositeView source) {
		super(source);
	}
}
