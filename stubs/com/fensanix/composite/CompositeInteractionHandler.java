/* Stand-in for the absent com.fensanix.composite library: a callback that a view or group runs at each step of a pointer interaction. */
package com.fensanix.composite;

import com.fensanix.graphics.interaction.InteractionInfo;

/**
 * Called in the order preAction, startActionAt, then per step preActAt and actAt, stopActionAt,
 * postAction. group is null for a handler registered with the view. action: 0 resize, 1 no
 * geometry change, 2 move, 3 line point moved.
 */
public interface CompositeInteractionHandler {

	void preAction(CompositeView view, CompositeGroup group, InteractionInfo info);

	void startActionAt(CompositeView view, CompositeGroup group, InteractionInfo info);

	void preActAt();

	void actAt(CompositeView view, CompositeGroup group, InteractionInfo info, int action);

	void stopActionAt(CompositeView view, CompositeGroup group, InteractionInfo info, int action);

	void postAction(CompositeView view, CompositeGroup group, InteractionInfo info);
}
