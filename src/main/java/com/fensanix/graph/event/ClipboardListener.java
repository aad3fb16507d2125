/*
 * Callbacks for clipboard operations. The two vetoable methods are called before an object is
 * moved or pasted into a destination and may throw VisualGraphEventVetoException. The remaining
 * methods come in begin/end pairs for cut, copy and paste, each taking a ClipboardEvent.
 */
package com.fensanix.graph.event;

import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;

/**
 * ClipboardListener
 */
public interface ClipboardListener {

    public void vetoableCopyOnMove(final VisualGraphView pDestinationView,
            final CompositeHierarchy pDestination, final VisualGraphObject pNode,
            final VisualGraphObject pOldParent)
            throws VisualGraphEventVetoException;

    public void vetoablePaste(final VisualGraphView pDestinationView,
            final VisualGraphObjectContainer pDestination, final VisualGraphObject pNode,
            final VisualGraphView pOldView)
            throws VisualGraphEventVetoException;

    public void cutBegin(ClipboardEvent pEvent);

    public void cutEnd(ClipboardEvent pEvent);

    public void copyBegin(ClipboardEvent pEvent);

    public void copyEnd(ClipboardEvent pEvent);

    public void pasteBegin(ClipboardEvent pEvent);

    public void pasteEnd(ClipboardEvent pEvent);
}
