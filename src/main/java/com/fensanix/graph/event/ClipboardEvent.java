/*
 * Carries the view and the list of subject objects for a clipboard operation. The view and the
 * list are stored exactly as passed, and the list is handed out only as a copy.
 */
package com.fensanix.graph.event;

import com.fensanix.graph.view.VisualGraphView;

import java.util.ArrayList;
import java.util.List;

/**
 * ClipboardEvent
 */
public class ClipboardEvent {

    public ClipboardEvent(VisualGraphView pVisualGraphView, List pSubjects) {
        visualGraphView = pVisualGraphView;
        subjects = pSubjects;
    }

    public final VisualGraphView getVisualGraphView() {
        return visualGraphView;
    }

    /**
     * Each call returns a new ArrayList copy, so changes a caller makes to it do not reach the
     * stored list; a null list is returned as null.
     */
    public final List getSubjectVisualGraphObjects() {
        if (subjects == null) {
            return null;
        }
        return new ArrayList(subjects);
    }

    // --- Fields

    private final VisualGraphView visualGraphView;

    private final List subjects;
}
