/* Stand-in for the absent com.fensanix.composite library: fired after composites changed their place in the drawing order of a composite view. */
package com.fensanix.composite.event.view;

import com.fensanix.composite.CompositeView;
import com.fensanix.composite.event.CompositeOrderChangeEvent;

import java.util.List;
import java.util.Map;

public class ViewCompositeOrderChangeEvent extends CompositeOrderChangeEvent {

	public ViewCompositeOrderChangeEvent(CompositeView container, List composites, Map precursorsOld, Map precursorsNew) {
		super(container, composites, precursorsOld, precursorsNew);
	}

	public CompositeView getCompositeView() {
		return (CompositeView) getSource();
	}
}
