/* Stand-in for the absent com.fensanix.generic library: a key, identified by its java.awt.event.KeyEvent key code. */
package com.fensanix.generic.util;

/** Equal key strokes have equal key codes, so they can be kept in sets of pressed keys. */
public final class KeyStroke {

	private final int keyCode;

	public KeyStroke(int keyCode) {
		this.keyCode = keyCode;
	}

	public int getKeyCode() {
		return keyCode;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof KeyStroke && ((KeyStroke) o).keyCode == keyCode;
	}

	@Override
	public int hashCode() {
		return keyCode;
	}
}
