/*
 * A DynamicException subclass whose only constructor passes an empty message.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.generic.util.DynamicException;

public class VisualSubgraphUnchangedNotificationException
	extends DynamicException {

	public VisualSubgraphUnchangedNotificationException() {
		super("");
	}

}
