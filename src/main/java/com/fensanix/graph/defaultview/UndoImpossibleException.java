/*
 * Carries a message saying why an undo or redo step could not be carried out, and passes it to its
 * superclass.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.generic.util.StaticException;

// ----------------------------------------------------------------------------
class UndoImpossibleException extends StaticException {
  public UndoImpossibleException(final String message) {
    super(message);
  }
}
// ----------------------------------------------------------------------------
