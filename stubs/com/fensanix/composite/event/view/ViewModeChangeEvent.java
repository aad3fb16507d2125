/* Stand-in for the absent com.fensanix.composite library: a mode bit of a view changed (only the type is used here). */
package com.fensanix.composite.event.view;

import com.fensanix.composite.CompositeView;
import com.fensanix.composite.event.CompositeEvent;

public class ViewModeChangeEvent extends CompositeEvent {

	public ViewModeChangeEvent(CompositeView source) {
		super(source);
	}
}
