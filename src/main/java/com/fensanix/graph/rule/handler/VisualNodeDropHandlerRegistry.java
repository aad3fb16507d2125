/*
 * Maps string identifiers to VisualNodeDropHandler instances and lets the whole lookup be switched
 * off. While disabled, get answers null and register and unregister change nothing, so the stored
 * map stays as it was until enable().
 */
package com.fensanix.graph.rule.handler;

import com.fensanix.generic.util.InvalidArgumentException;

import java.util.HashMap;

public final class VisualNodeDropHandlerRegistry {

  /**
   * No initializer, so it starts false and the registry begins enabled.
   */
  private boolean disabled;
  private final HashMap handlers = new HashMap();


  /**
   * Returns the VisualNodeDropHandler for the given identifier.
   */
  public final VisualNodeDropHandler get(
      final String identifier) {
    if (disabled) {
      return null;
    }

    return (VisualNodeDropHandler) handlers.get(identifier);
  }


  public final void register(
      final String identifier,
      final VisualNodeDropHandler handler) {
    // Nulls are rejected before the disabled check, so this throws even while disabled; the map
    // never holds a null key or value, and a repeated identifier replaces the earlier handler.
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

    // Ignored while disabled, so the handler comes back from get after enable().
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


  public final boolean isEnabled() {
    return !disabled;
  }
}
