/*
 * Configures edges: on top of the inherited permissions, it sets whether either end may be
 * detached, an insert mode taken from three constants, and a snap-to-port distance kept at zero or
 * above. The name constructor sets the defaults, while the copy constructor, which deepCopy uses,
 * takes every field. equals and hashCode extend the parent versions with these four fields.
 * toString gives only the quoted name, and getDescription gives a multi-line key=value listing.
 */
package com.fensanix.graph.rule;

import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.metric.Metric;
import com.fensanix.graph.view.InteractionSettings;

import java.io.Serializable;

public class EdgeRule extends AbstractGraphObjectRule implements Serializable {

    /**
     * The only three codes setEdgeInsertMode accepts; any other int is rejected.
     */
    public final static int EDGEINSERTMODE_DISABLED = 1;
    public final static int EDGEINSERTMODE_EXACT = 2;
    public final static int EDGEINSERTMODE_AUTOCENTER = 3;

    public final static String edgeinsertMode2String(final int mode) {
        // Delegates to InteractionSettings, so the mode names come from there rather than from
        // this class.
        return InteractionSettings.edgeinsertMode2String(mode);
    }

    //private variables
    private boolean detachableSource;
    private boolean detachableTarget;
    private int edgeInsertMode;
    private int snapToPortDistance;

    public EdgeRule(final String name) {
        super(name);
        if (name == null) {
            throw new InvalidArgumentException("Argument may not be null.");
        }
        // Defaults: both ends detachable, and the insert mode set to autocenter.
        detachableSource = true;
        detachableTarget = true;
        edgeInsertMode = EDGEINSERTMODE_AUTOCENTER;
        // The default snap distance is 5.0 passed through the shared Metric instance with the
        // arguments 1 and 65536, then rounded to an int.
        snapToPortDistance = (int)Math.round(Metric.getInstance().convertMetricExpressionValue(5.0, 1, 65536));
    }

    public EdgeRule(final EdgeRule rule) {
        // A null rule already fails in the parent constructor chain, inside AbstractRule's name
        // check.
        super(rule);
        if (rule == null) {
            throw new InvalidArgumentException("Argument may not be null.");
        }
        detachableSource = rule.detachableSource;
        detachableTarget = rule.detachableTarget;
        edgeInsertMode = rule.edgeInsertMode;
        snapToPortDistance = rule.snapToPortDistance;
    }

    public boolean isDetachableSource() {
        return detachableSource;
    }

    public void setDetachableSource(final boolean detachable) {
        this.detachableSource = detachable;
    }

    public boolean isDetachableTarget() {
        return detachableTarget;
    }

    public void setDetachableTarget(final boolean detachable) {
        this.detachableTarget = detachable;
    }

    public void setEdgeInsertMode(final int mode) {
        // Valid codes fall through to the break; anything else throws before the field changes, so
        // a failed call keeps the old mode.
        switch (mode) {
            case EDGEINSERTMODE_DISABLED :
            case EDGEINSERTMODE_EXACT :
            case EDGEINSERTMODE_AUTOCENTER :
                break;
            default :
                throw new InvalidArgumentException("illegal edge-insert mode identifier.");
        }
        edgeInsertMode = mode;
    }

    public int getEdgeInsertMode() {
        return edgeInsertMode;
    }

    public void setSnapToPortDistance(final int snapToPortDistance) {
        // Negative distances are clamped, e.g. -4 stores 0 while 7 stores 7.
        this.snapToPortDistance = Math.max(0, snapToPortDistance);
    }

    public int getSnapToPortDistance() {
        return snapToPortDistance;
    }

    /**
     * @return a string representation of this edge-rule <ul>
     *   <li>on success: the name of the rule.</li>
     * </ul>
     */
    public String toString() {
        // Gives only the name in double quotes, e.g. a rule named main yields "main" with the
        // quotes.
        return new StringBuffer().append('\"').append(this.getName()).append('\"').toString();
    }

    /**
     * @see Rule#getDescription
     */
    public String getDescription() {
        // Each line is indented two spaces and ends in a newline; the resizable, copyable and
        // cutable flags are not listed here.
        return new StringBuffer()
            .append("  type=edge-rule\n")
            .append("  name=").append(this.getName()).append("\n")
            .append("  deletable=").append(this.isDeletable()).append("\n")
            .append("  selectable=").append(this.isSelectable()).append("\n")
            .append("  movable=").append(this.isMovable()).append("\n")
            .append("  detach-source-allowed=").append(detachableSource).append("\n")
            .append("  detach-target-allowed=").append(detachableTarget).append("\n")
            .append("  edge-insert-mode=").append(InteractionSettings.edgeinsertMode2String(edgeInsertMode)).append("\n")
            .append("  snap-to-port-distance=").append(snapToPortDistance).append("\n")
            .toString();
    }

    /**
     * @see com.fensanix.graph.rule.Rule#deepCopy()
     */
    public Rule deepCopy() {
        // The copy constructor takes every field, so the copy equals this rule, yet setters on one
        // leave the other unchanged.
        return new EdgeRule(this);
    }

    /**
     * @see AbstractRule#equals(Object)
     */
    public boolean equals(final Object obj) {
        boolean result;
        // The assignment inside the condition leaves result false when obj is no EdgeRule or the
        // name or parent flags differ, so the field comparison runs only for matching EdgeRules.
        if (result = (super.equals(obj) && obj instanceof EdgeRule)) {
            final EdgeRule edgeRule = (EdgeRule)obj;
            result = edgeRule.detachableSource == detachableSource &&
                     edgeRule.detachableTarget == detachableTarget &&
                     edgeRule.edgeInsertMode == edgeInsertMode &&
                     edgeRule.snapToPortDistance == snapToPortDistance;
        }
        return result;
    }

    /**
     * @see AbstractRule#hashCode()
     */
    public int hashCode() {
        // Example: both ends detachable, mode 3 and distance 10 add 1 + 2 + 96 + 160 = 259 to the
        // parent hash; large values wrap around silently in int arithmetic.
        int hash = super.hashCode();
        hash += (detachableSource ? 1 : 0);
        hash += (detachableTarget ? 2 : 0);
        hash += edgeInsertMode * 32;
        hash += snapToPortDistance * 16;
        return hash;
    }
}
