/*
 * Holds six interaction permissions (delete, select, move, resize, copy, cut) on top of the name
 * kept by AbstractRule. All six start as true, and the copy constructor takes them from another
 * rule. equals and hashCode first apply the name-based versions of AbstractRule and then add the
 * six flags, so two rules with the same name but different flags are not equal. Subclasses such as
 * EdgeRule chain their own fields onto these methods.
 */
package com.fensanix.graph.rule;

import java.io.Serializable;

abstract public class AbstractGraphObjectRule extends AbstractRule implements GraphObjectRule, Serializable {

    private boolean deletable;
    private boolean selectable;
    private boolean movable;
    private boolean resizable;
    private boolean copyable;
    private boolean cutable;

    /**
     * Every permission starts as true, so a new rule allows each interaction until a setter turns
     * it off.
     */
    public AbstractGraphObjectRule(final String name) {
        super(name);
        deletable = true;
        selectable = true;
        movable = true;
        resizable = true;
        copyable = true;
        cutable = true;
    }

    public AbstractGraphObjectRule(final AbstractGraphObjectRule rule) {
        // The null test has to sit inside the super call, because super must come first; a null
        // rule passes a null name to AbstractRule, whose name check throws
        // InvalidArgumentException there.
        super(rule == null ? null : rule.name);
        if (rule == null) {
            throw new IllegalArgumentException("Argument may not be null.");
        }
        this.deletable = rule.deletable;
        this.selectable = rule.selectable;
        this.movable = rule.movable;
        this.resizable = rule.resizable;
        this.copyable = rule.copyable;
        this.cutable = rule.cutable;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isResizable() {
        return resizable;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public boolean isCopyable() {
        return copyable;
    }

    public void setCopyable(boolean copyable) {
        this.copyable = copyable;
    }

    public boolean isCutable() {
        return cutable;
    }

    public void setCutable(boolean cutable) {
        this.cutable = cutable;
    }

    /**
     * Lists the six flags after a fixed prefix; the rule's name is not part of this text.
     */
    public String toString() {
        return  "rule " +
                ", deletable=" + deletable +
                ", selectable=" + selectable +
                ", movable=" + movable +
                ", resizable=" + resizable +
                ", copyable=" + copyable +
                ", cutable=" + cutable;
    }

    public boolean equals(final Object obj) {
        // super.equals already demands an AbstractRule with an equal name; the extra instanceof
        // narrows it to this class before the cast.
        boolean result = super.equals(obj) && obj instanceof AbstractGraphObjectRule;
        if (result) {
            final AbstractGraphObjectRule rule = ((AbstractGraphObjectRule)obj);
            result = rule.copyable == copyable &&
                     rule.cutable == cutable &&
                     rule.deletable == deletable &&
                     rule.movable == movable &&
                     rule.resizable == resizable &&
                     rule.selectable == selectable;
        }
        return result;
    }

    public int hashCode() {
        // Each flag adds its own power of two, so the flags form a value from 0 to 63 that is
        // added to the name hash; e.g. only copyable and movable true adds 1 + 8 = 9.
        int hash = super.hashCode();
        hash += (copyable ? 1 : 0);
        hash += (cutable ? 2 : 0);
        hash += (deletable ? 4 : 0);
        hash += (movable ? 8 : 0);
        hash += (resizable ? 16 : 0);
        hash += (selectable ? 32 : 0);
        return hash;
    }
}
