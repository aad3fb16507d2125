/* Stand-in for the absent com.fensanix.composite library: a view parameter changed (only the type is used here). */
package com.fensanix.composite.event.view;

import com.fensanix.composite.CompositeView;
import com.fensanix.composite.event.CompositeEvent;

public class ViewParameterChangeEvent extends CompositeEvent {

	public ViewParameterChangeEvent(CompositeView source) {
		super(source);
	}
}
