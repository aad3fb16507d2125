package com.fensanix.graph.rule;

/**
 * Interface for rules valid for a given type of graph-object (e.g. edges and nodes).
 */
public interface GraphObjectRule extends Rule {

    /**
     * Six independent permissions. AbstractGraphObjectRule defaults all of them to true.
     */
    public boolean isDeletable();
    public void setDeletable(final boolean deletable);

    public boolean isMovable();
    public void setMovable(final boolean movable);

    public boolean isSelectable();
    public void setSelectable(final boolean selectable);

    public boolean isResizable();
    public void setResizable(final boolean resizable);

    public boolean isCopyable();
    public void setCopyable(final boolean copyable);

    public boolean isCutable();
    public void setCutable(final boolean cutable);
}
