/* Stand-in for the absent com.fensanix.composite library: fired before and after a composite line is moved as a whole. */
package com.fensanix.composite.event.line;

import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.event.CompositeEvent;

public class LineMoveEvent extends CompositeEvent {

	public LineMoveEvent(CompositeLine line) {
		super(line);
	}

	public CompositeLine getCompositeLine() {
		return (CompositeLine) getSource();
	}
}
