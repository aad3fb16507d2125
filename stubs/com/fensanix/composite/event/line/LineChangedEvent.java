/* Stand-in for the absent com.fensanix.composite library: fired after a composite line changed otherwise than by a move or manipulation. */
package com.fensanix.composite.event.line;

import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.event.CompositeEvent;

public class LineChangedEvent extends CompositeEvent {

	public LineChangedEvent(CompositeLine line) {
		super(line);
	}
}
