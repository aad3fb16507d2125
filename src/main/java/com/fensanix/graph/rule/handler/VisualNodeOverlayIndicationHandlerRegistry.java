/*
 * Holds VisualNodeOverlayIndicationHandler instances under string identifiers, with an on/off flag
 * that starts false, meaning enabled. A null return from get means either the registry is disabled
 * or nothing is stored under that identifier.
 */
package com.fensanix.graph.rule.handler;

import com.fensanix.generic.util.InvalidArgumentException;

import java.util.HashMap;

public final class VisualNodeOverlayIndicationHandlerRegistry {

  private boolean                        disabled = false;

  private final HashMap                  handlers = new HashMap();


  public final VisualNodeOverlayIndicationHandler get(
      final String identifier) {
    if (disabled) {
      return null;
    }

    return (VisualNodeOverlayIndicationHandler) handlers.get(identifier);
  }


  public final void register(
      final String identifier,
      final VisualNodeOverlayIndicationHandler handler) {
    // Rejecting nulls keeps null out of the map, so get(null) gives null; put on an existing
    // identifier overwrites it.
    if (identifier == null || handler == null) {
      throw new InvalidArgumentException("Argument may not be null.");
    }

    if (!disabled) {
      handlers.put(identifier, handler);
    }
  }


  public final void unregister(
      final String identifier) {
    if (identifier == null) {
      throw new InvalidArgumentException("Argument may not be null.");
    }

    if (!disabled) {
      handlers.remove(identifier);
    }
  }


  public final void disable() {
    disabled = true;
  }


  public final void enable() {
    disabled = false;
  }
}
