/*
 * Stores VisualSubgraphRemoveHandler instances by string identifier. While disable() is in effect,
 * get answers null and register and unregister leave the map alone, though they still throw on a
 * null argument; enable() restores the map as it stood.
 */
package com.fensanix.graph.rule.handler;

import com.fensanix.generic.util.InvalidArgumentException;

import java.util.HashMap;

public final class VisualSubgraphRemoveHandlerRegistry {

  private boolean                       disabled = false;

  private final HashMap                 handlers = new HashMap();


  public final VisualSubgraphRemoveHandler get(
      final String identifier) {
    if (disabled) {
      return null;
    }

    return (VisualSubgraphRemoveHandler) handlers.get(identifier);
  }


  public final void register(
      final String identifier,
      final VisualSubgraphRemoveHandler handler) {
    if (identifier == null || handler == null) {
      throw new InvalidArgumentException("Argument may not be null.");
    }

    // Registration while disabled is lost rather than deferred, so call enable() first when a
    // handler must be present.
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
