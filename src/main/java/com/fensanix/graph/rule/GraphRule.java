/*
 * Holds per-view settings: an autospace mode from three codes with matching description texts,
 * whether loose objects are accepted, single-position edge insert, an edge-split tolerance, a drop
 * handler name and an optional set of allowed cross-subgraph edge splits. The name constructor
 * sets defaults and leaves the drop handler name and the set null. The copy constructor, used by
 * deepCopy, copies the set into a new HashSet. The two static methods at the end convert between
 * mode codes and description texts in both directions, and equals and hashCode cover every field.
 */
package com.fensanix.graph.rule;

import com.fensanix.generic.util.Comparison;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.metric.Metric;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * rule holding parameters relevant for a specific graph-view
 */
public final class GraphRule extends AbstractRule implements Rule, Serializable {

    /**
     * The only codes that setAutoSpaceMode stores and autospaceMode2String accepts.
     */
    public final static int AUTOSPACEMODE_NONE = 1;
    public final static int AUTOSPACEMODE_HORIZONTAL = 2;
    public final static int AUTOSPACEMODE_VERTICAL = 3;

    /**
     * Texts that autospaceMode2String returns and string2autospaceMode expects exactly; they must
     * stay distinct for the round trip to work.
     */
    public final static String AUTOSPACEMODE_NONE_DESCRIPTION = "no autospace";
    public final static String AUTOSPACEMODE_HORIZONTAL_DESCRIPTION = "horizontal autospace";
    public final static String AUTOSPACEMODE_VERTICAL_DESCRIPTION = "vertical autospace";

    //private variables
    private String dropHandlerName;
    /**
     * Stays null until a set is given, and the getters then return null rather than an empty
     * result.
     */
    private HashSet legalCrossVisualSubgraphEdgeSplits;
    private int autoSpaceMode;
    private boolean edgeInsertSinglePosition;
    private boolean acceptLooseObjects;
    private int edgeSplitTolerance;

    /**
     * constructor creating a new rule given its name
     * @param name a String representing the name of the rule.
     */
    public GraphRule(final String name) {
        super(name);
        if (name == null) {
            throw new InvalidArgumentException("Argument may not be null.");
        }
        // Defaults: no autospace, loose objects accepted, and edge insert not bound to a single
        // position.
        autoSpaceMode = AUTOSPACEMODE_NONE;
        acceptLooseObjects = true;
        edgeInsertSinglePosition = false;
        // The default tolerance is 2.0 passed through the shared Metric instance with the
        // arguments 1 and 65536, then rounded to an int.
        edgeSplitTolerance = (int)Math.round(Metric.getInstance().convertMetricExpressionValue(2.0, 1, 65536));
    }

    public GraphRule(final GraphRule rule) {
        // This reads rule.name directly, so a null rule throws NullPointerException here rather
        // than InvalidArgumentException.
        super(rule.name);
        autoSpaceMode = rule.autoSpaceMode;
        acceptLooseObjects = rule.acceptLooseObjects;
        dropHandlerName = rule.dropHandlerName;
        edgeInsertSinglePosition = rule.edgeInsertSinglePosition;
        edgeSplitTolerance = rule.edgeSplitTolerance;
        // A fresh HashSet keeps the copy's set apart from the source's set, though the elements
        // themselves are shared; a null set stays null.
        if (rule.legalCrossVisualSubgraphEdgeSplits != null) {
            legalCrossVisualSubgraphEdgeSplits = new HashSet();
            legalCrossVisualSubgraphEdgeSplits.addAll(rule.legalCrossVisualSubgraphEdgeSplits);
        }
    }

    public int getAutoSpaceMode() {
        return autoSpaceMode;
    }

    public void setAutoSpaceMode(final int autoSpaceMode) {
        // Only the three known codes are stored; any other value throws and leaves the mode
        // unchanged.
        switch (autoSpaceMode) {
            case AUTOSPACEMODE_NONE :
            case AUTOSPACEMODE_HORIZONTAL :
            case AUTOSPACEMODE_VERTICAL :
                this.autoSpaceMode = autoSpaceMode;
                break;
            default :
                throw new InvalidArgumentException("illegal autospace mode specified.");
        }
    }

    public boolean isAcceptLooseObjects() {
        return acceptLooseObjects;
    }

    public void setAcceptLooseObjects(final boolean acceptLooseObjects) {
        this.acceptLooseObjects = acceptLooseObjects;
    }

    public int getEdgeSplitTolerance() {
        return edgeSplitTolerance;
    }

    /**
     * set the edge-split tolerance value
     * @param edgeSplitTolerance the edgeSplitTolerance to set
     */
    public void setEdgeSplitTolerance(final int edgeSplitTolerance) {
        // Negative input is made positive, e.g. -3 stores 3; Integer.MIN_VALUE stays negative
        // because Math.abs overflows on it.
        this.edgeSplitTolerance = Math.abs(edgeSplitTolerance);
    }

    public boolean isEdgeInsertSinglePosition() {
        return edgeInsertSinglePosition;
    }

    public void setEdgeInsertSinglePosition(final boolean edgeInsertSinglePosition) {
        this.edgeInsertSinglePosition = edgeInsertSinglePosition;
    }

    public String getDropHandlerName() {
        return dropHandlerName;
    }

    public void setDropHandlerName(final String dropHandlerName) {
        // Null is rejected, so once set the drop handler name cannot return to null, although it
        // starts as null.
        if (dropHandlerName == null) {
            throw new InvalidArgumentException("Argument may not be null.");
        }
        this.dropHandlerName = dropHandlerName;
    }

    public Set getLegalCrossVisualSubgraphEdgeSplits() {
        if (legalCrossVisualSubgraphEdgeSplits == null) {
            return null;
        }
        // The read-only view stops callers from changing the rule's set; a view taken before a
        // later setter call keeps showing the old set, because the setter replaces the field.
        return Collections.unmodifiableSet(legalCrossVisualSubgraphEdgeSplits);
    }

    public String getLegalCrossVisualSubgraphEdgeSplitsAsString() {
        if (legalCrossVisualSubgraphEdgeSplits == null) {
            return null;
        }
        // Joins the elements' toString values with commas and no spaces, in HashSet iteration
        // order, which is not fixed; e.g. elements a and b give "a,b" or "b,a", and an empty set
        // gives "".
        final StringBuffer result = new StringBuffer();
        boolean first = true;
        Iterator it = legalCrossVisualSubgraphEdgeSplits.iterator();
        while (it.hasNext()) {
            if (!first) {
                result.append(",");
            } else {
                first = false;
            }
            result.append(it.next().toString());
        }
        return result.toString();
    }

    public void setLegalCrossVisualSubgraphEdgeSplits(final Collection legalCrossVisualSubgraphEdgeSplits) {
        // Copies into a new HashSet, so later changes to the argument do not reach the rule;
        // duplicates collapse, and a null argument makes the HashSet constructor throw
        // NullPointerException.
        this.legalCrossVisualSubgraphEdgeSplits = new HashSet(legalCrossVisualSubgraphEdgeSplits);
    }

    /**
     * @see Rule#getDescription
     */
    public String getDescription() {
        // autospaceMode2String would throw for an unknown code, but the mode can only hold the
        // three valid codes; the last line prints the set's toString, or null when no set was
        // given.
        return  new StringBuffer()
            .append("  type=graph-rule\n")
            .append("  name=").append(this.getName()).append("\n")
            .append("  autospace-mode=").append(autospaceMode2String(autoSpaceMode)).append("\n")
            .append("  accept-looseobjects=").append(acceptLooseObjects).append("\n")
            .append("  edge-insert-singleposition=").append(edgeInsertSinglePosition).append("\n")
            .append("  edge-split-tolerance=").append(edgeSplitTolerance).append("\n")
            .append("  drophandlername=").append(dropHandlerName).append("\n")
            .append("  legalcrossvisualsubgraphedges=").append(this.getLegalCrossVisualSubgraphEdgeSplits()).append("\n")
            .toString();
    }

    /**
     * @see com.fensanix.graph.rule.Rule#deepCopy()
     */
    public Rule deepCopy() {
        return new GraphRule(this);
    }

    /**
     * @see AbstractRule#toString()
     */
    public String toString() {
        // Gives only a fixed label and the quoted name, unlike the full listing in getDescription.
        return new StringBuffer().append("GraphRule \"").append(this.getName()).append("\"").toString();
    }

    /**
     * @see AbstractRule#equals(Object)
     */
    public boolean equals(final Object obj) {
        boolean result;
        // The assignment inside the condition lets the field comparison run only when the names
        // match and obj is a GraphRule.
        if (result = (super.equals(obj) && obj instanceof GraphRule)) {
            final GraphRule graphRule = (GraphRule)obj;
            result = graphRule.acceptLooseObjects == acceptLooseObjects &&
                     graphRule.edgeInsertSinglePosition == edgeInsertSinglePosition &&
                     graphRule.autoSpaceMode == autoSpaceMode &&
                     Comparison.safeEquals(graphRule.dropHandlerName, dropHandlerName) &&
                     graphRule.edgeSplitTolerance == edgeSplitTolerance &&
                     Comparison.safeEquals(graphRule.legalCrossVisualSubgraphEdgeSplits, legalCrossVisualSubgraphEdgeSplits);
        }
        return result;
    }

    /**
     * @see AbstractRule#hashCode()
     */
    public int hashCode() {
        // Example: loose objects accepted, not single-position, horizontal mode (2) and tolerance
        // 5 add 1 + 0 + 8 + 80 = 89, plus the hashes of the name, the drop handler name and the
        // set.
        int hash = super.hashCode();
        hash += (acceptLooseObjects ? 1 : 0);
        hash += (edgeInsertSinglePosition ? 2 : 0);
        hash += (4 * autoSpaceMode);
        hash += Comparison.safeHashCode(dropHandlerName);
        hash += (16 * edgeSplitTolerance);
        hash += Comparison.safeHashCode(legalCrossVisualSubgraphEdgeSplits);
        return hash;
    }

    public static final String autospaceMode2String(final int autoSpaceMode) {
        // Reverse of string2autospaceMode; an unknown code throws instead of giving a default
        // text.
        switch (autoSpaceMode) {
            case AUTOSPACEMODE_NONE :
                return AUTOSPACEMODE_NONE_DESCRIPTION;
            case AUTOSPACEMODE_HORIZONTAL :
                return AUTOSPACEMODE_HORIZONTAL_DESCRIPTION;
            case AUTOSPACEMODE_VERTICAL :
                return AUTOSPACEMODE_VERTICAL_DESCRIPTION;
            default : throw new InvalidArgumentException("unknown autospace-mode.");
        }
    }

    /**
     * Matching is exact and case-sensitive through String.equals, e.g. "vertical autospace" gives
     * 3, while any other text, trailing spaces included, throws.
     */
    public static final int string2autospaceMode(final String description) {
        if (description == null) {
            throw new InvalidArgumentException("Argument may not be null.");
        }
        if (description.equals(AUTOSPACEMODE_NONE_DESCRIPTION)) {
            return AUTOSPACEMODE_NONE;
        } else if (description.equals(AUTOSPACEMODE_HORIZONTAL_DESCRIPTION)) {
            return AUTOSPACEMODE_HORIZONTAL;
        } else if (description.equals(AUTOSPACEMODE_VERTICAL_DESCRIPTION)) {
            return AUTOSPACEMODE_VERTICAL;
        } else {
            throw new InvalidArgumentException("unknown autospace-mode description.");
        }
    }
}
