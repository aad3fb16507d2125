/* Stand-in for the absent com.fensanix.composite library: composites were added to a view (only the type is used here). */
package com.fensanix.composite.event.view;

import com.fensanix.composite.CompositeView;
import com.fensanix.composite.event.CompositeEvent;

public class ViewAddCompositesEvent extends CompositeEvent {

	public ViewAddCompositesEvent(CompositeView source) {
		super(source);
	}
}
