/*
 * Keeps VisualNodeMovedInSubgraphHandler instances by string identifier, with a switch that
 * suspends lookup and changes together. Handlers registered while disabled are dropped, not held
 * back, so they are absent after enable().
 */
package com.fensanix.graph.rule.handler;

import com.fensanix.generic.util.InvalidArgumentException;

import java.util.HashMap;

public final class VisualNodeMovedInSubgraphHandlerRegistry {

  private boolean                   disabled = false;

  private final HashMap             handlers = new HashMap();


  public final VisualNodeMovedInSubgraphHandler get(
      final String identifier) {
    // When disabled, this gives null even for a registered identifier; when enabled, it also gives
    // null for an unknown identifier.
    if (disabled) {
      return null;
    }

    return (VisualNodeMovedInSubgraphHandler) handlers.get(identifier);
  }


  public final void register(
      final String identifier,
      final VisualNodeMovedInSubgraphHandler handler) {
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

    // An unregister made while disabled is ignored, so that handler is returned again once
    // enabled.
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
