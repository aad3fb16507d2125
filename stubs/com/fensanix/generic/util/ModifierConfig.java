/* Stand-in for the absent com.fensanix.generic library: which modifier keys trigger which interaction. */
package com.fensanix.generic.util;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * Modifiers are java.awt.event.InputEvent *_DOWN_MASK bits, as in the key masks of interactions.
 * An action whose modifier is 0 is never triggered.
 */
public final class ModifierConfig {

	public static final int ZOOM_TO_RECTANGLE = 0;
	public static final int COPY_ON_MOVE = 1;

	private static final int[] KEYS = {KeyEvent.VK_SHIFT, KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_META};
	private static final int[] MASKS = {InputEvent.SHIFT_DOWN_MASK, InputEvent.CTRL_DOWN_MASK,
			InputEvent.ALT_DOWN_MASK, InputEvent.META_DOWN_MASK};

	/** Indexed by action: zoom to rectangle has none, copy on move is Ctrl. */
	private static final int[] modifiers = {0, InputEvent.CTRL_DOWN_MASK};

	private ModifierConfig() {
	}

	public static synchronized int getModifier(int action) {
		return modifiers[action];
	}

	public static synchronized void setModifier(int action, int modifier) {
		modifiers[action] = modifier;
	}

	/** True if all modifiers of the action are held in mask. */
	public static synchronized boolean matches(int action, int mask) {
		int m = modifiers[action];
		return m != 0 && (mask & m) == m;
	}

	/** The modifier of a modifier key; 0 for any other key. */
	public static int modifierForKey(KeyStroke key) {
		for (int i = 0; i < KEYS.length; i++) {
			if (KEYS[i] == key.getKeyCode()) {
				return MASKS[i];
			}
		}
		return 0;
	}

	/** The key of a single modifier; null for 0 or a combination. */
	public static KeyStroke keyForModifier(int modifier) {
		for (int i = 0; i < MASKS.length; i++) {
			if (MASKS[i] == modifier) {
				return new KeyStroke(KEYS[i]);
			}
		}
		return null;
	}
}
