/* Stand-in for the absent com.fensanix.composite library: fired before and after a composite line is manipulated (its points changed). */
package com.fensanix.composite.event.line;

import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.event.CompositeEvent;

public class LineManipulationEvent extends CompositeEvent {

	public LineManipulationEvent(CompositeLine line) {
		super(line);
	}

	public CompositeLine getCompositeLine() {
		return (CompositeLine) getSource();
	}
}
