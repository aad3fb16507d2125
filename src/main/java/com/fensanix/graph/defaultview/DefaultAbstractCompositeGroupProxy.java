/*
 * Presents a CompositeGroup through a proxy by forwarding each CompositeGroup call to one wrapped
 * group, which is also handed to the DefaultAbstractCompositeProxy superclass. The proxy keeps no
 * copies of group settings, so a value set through it is read back from the wrapped group, and
 * listeners, selection and children all live there too. The one method with logic of its own,
 * internalApplyCompositeGroupGeometryAttributes, reads the attribute set of a GeometryDescriptor
 * and pushes content borders, folding and fold-button settings onto the wrapped group. It applies
 * those settings directly, but it only returns the size-adjustment mode, so the caller decides
 * when and how to apply that mode.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.CompositeAttributes;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeInteractionHandler;
import com.fensanix.composite.GeometryDescriptionUtilities;
import com.fensanix.composite.event.CompositeGroupListener;
import com.fensanix.composite.event.VetoableCompositeGroupListener;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.InteractionProvider;

import java.util.List;

/**
 * Package-private and concrete, but named as a base for the default view's group proxies; every
 * CompositeGroup method here delegates straight to the compositegroup field.
 */
class DefaultAbstractCompositeGroupProxy extends DefaultAbstractCompositeProxy
        implements CompositeGroup {
    /**
     * The wrapped group, the same instance passed to super in the constructor; it is neither final
     * nor private, so reassigning it would make the CompositeGroup calls here reach a different
     * object than the one the superclass was built with.
     */
    CompositeGroup compositegroup;

    /**
     * Keeps a typed reference to the group so group-only calls need no cast; no null check is made
     * here, so a null group fails only when a method is first forwarded.
     */
    public DefaultAbstractCompositeGroupProxy(CompositeGroup compositegroup) {
        super(compositegroup);
        this.compositegroup = compositegroup;
    }

    public boolean isChildSelectionEnabled() {
        return compositegroup.isChildSelectionEnabled();
    }

    public void enableChildSelection(boolean flag) {
        compositegroup.enableChildSelection(flag);
    }

    public boolean isChildMovementEnabled() {
        return compositegroup.isChildMovementEnabled();
    }

    public void enableChildMovement(boolean flag) {
        compositegroup.enableChildMovement(flag);
    }

    public boolean isChildManipulationEnabled() {
        return compositegroup.isChildManipulationEnabled();
    }

    public void enableChildManipulation(boolean flag) {
        compositegroup.enableChildManipulation(flag);
    }

    public boolean isDragSource() {
        return compositegroup.isDragSource();
    }

    public void setDragSource(boolean flag) {
        compositegroup.setDragSource(flag);
    }

    public boolean isDropTarget() {
        return compositegroup.isDropTarget();
    }

    public void setDropTarget(boolean flag) {
        compositegroup.setDropTarget(flag);
    }

    public boolean isFoldable() {
        return compositegroup.isFoldable();
    }

    public void setFoldable(boolean flag) {
        compositegroup.setFoldable(flag);
    }

    public int getSizeAdjustment() {
        return compositegroup.getSizeAdjustment();
    }

    public void setSizeAdjustment(int mode) {
        compositegroup.setSizeAdjustment(mode);
    }

    public boolean isAdjustSizeToSingleChild() {
        return compositegroup.isAdjustSizeToSingleChild();
    }

    public void setAdjustSizeToSingleChild(boolean flag) {
        compositegroup.setAdjustSizeToSingleChild(flag);
    }

    public int getFoldPlacement() {
        return compositegroup.getFoldPlacement();
    }

    public void setFoldPlacement(int placement) {
        compositegroup.setFoldPlacement(placement);

    }

    public Anchor getFoldingAnchor() {
        return compositegroup.getFoldingAnchor();
    }

    public void setFoldingAnchor(final Anchor a) {
        compositegroup.setFoldingAnchor(a);
    }

    public int getFoldState() {
        return compositegroup.getFoldState();
    }

    public void setFoldState(int state) {
        compositegroup.setFoldState(state);
    }

    public void toggleFoldState() {
        compositegroup.toggleFoldState();
    }

    /**
     * The state argument selects which fold state's size is read;
     * internalApplyCompositeGroupGeometryAttributes stores the FoldedSize attribute under state 1.
     */
    public Size getFoldStateSize(int state) {
        return compositegroup.getFoldStateSize(state);
    }

    public void setFoldStateSize(int state, Size size) {
        compositegroup.setFoldStateSize(state, size);
    }

    public Anchor getFoldStateButtonAnchor() {
        return compositegroup.getFoldStateButtonAnchor();
    }

    public void setFoldStateButtonAnchor(final Anchor a) {
        compositegroup.setFoldStateButtonAnchor(a);
    }

    public Size getFoldStateButtonSize() {
        return compositegroup.getFoldStateButtonSize();
    }

    public void setFoldStateButtonSize(final Size s) {
        compositegroup.setFoldStateButtonSize(s);
    }

    public int getFoldStateButtonCursor() {
        return compositegroup.getFoldStateButtonCursor();
    }

    public void setFoldStateButtonCursor(int cursor) {
        compositegroup.setFoldStateButtonCursor(cursor);
    }

    public String getFoldedGeometry() {
        return compositegroup.getFoldedGeometry();
    }

    public void setFoldedGeometry(String geom) {
        compositegroup.setFoldedGeometry(geom);
    }

    public String getFoldedStyle() {
        return compositegroup.getFoldedStyle();
    }

    public void setFoldedStyle(String style) {
        compositegroup.setFoldedStyle(style);
    }

    public int getHorizontalContentBorder() {
        return compositegroup.getHorizontalContentBorder();
    }

    public void setHorizontalContentBorder(int b) {
        compositegroup.setHorizontalContentBorder(b);
    }

    public int getVerticalContentBorder() {
        return compositegroup.getVerticalContentBorder();
    }

    public void setVerticalContentBorder(int b) {
        compositegroup.setVerticalContentBorder(b);
    }

    public int getContentBorderLeft() {
        return compositegroup.getContentBorderLeft();
    }

    public void setContentBorderLeft(int b) {
        compositegroup.setContentBorderLeft(b);
    }

    public int getContentBorderRight() {
        return compositegroup.getContentBorderRight();
    }

    public void setContentBorderRight(int b) {
        compositegroup.setContentBorderRight(b);
    }

    public int getContentBorderTop() {
        return compositegroup.getContentBorderTop();
    }

    public void setContentBorderTop(int b) {
        compositegroup.setContentBorderTop(b);
    }

    public int getContentBorderBottom() {
        return compositegroup.getContentBorderBottom();
    }

    public void setContentBorderBottom(int b) {
        compositegroup.setContentBorderBottom(b);
    }

    public BoundingBox computeCompositeBoundingBox() {
        return compositegroup.computeCompositeBoundingBox();
    }

    public void adjustBoundingBoxToContent() {
        compositegroup.adjustBoundingBoxToContent();
    }

    /**
     * All eight arguments are passed through unchanged and in the same order.
     */
    public void layout(int cursor, int flags, int magnetism,
                       int margin, double x, double y, double dx, double dy) {
        compositegroup.layout(cursor, flags, magnetism, margin, x, y, dx, dy);
    }

    public void registerAdditionalInteractionHandler(CompositeInteractionHandler h) {
        compositegroup.registerAdditionalInteractionHandler(h);
    }

    /**
     * Listeners are registered on the wrapped group, so they receive the events it fires,
     * including those fired through the internalFire methods below.
     */
    public void addCompositeGroupListener(CompositeGroupListener listener) {
        compositegroup.addCompositeGroupListener(listener);
    }

    public void removeCompositeGroupListener(CompositeGroupListener listener) {
        compositegroup.removeCompositeGroupListener(listener);
    }

    public void addVetoableCompositeGroupListener(VetoableCompositeGroupListener listener) {
        compositegroup.addVetoableCompositeGroupListener(listener);
    }

    public void removeVetoableCompositeGroupListener(VetoableCompositeGroupListener listener) {
        compositegroup.removeVetoableCompositeGroupListener(listener);
    }

    /**
     * Returns the wrapped group's copy as is, so the result is a plain CompositeGroup and not
     * wrapped in a proxy.
     */
    public CompositeGroup deepCopy(boolean cutConnections) {
        return compositegroup.deepCopy(cutConnections);
    }

    /**
     * Event firing is delegated, so the event originates from the wrapped group and reaches the
     * listeners added through this proxy.
     */
    public void internalFireCompositesAddedEvent(List comps) {
        compositegroup.internalFireCompositesAddedEvent(comps);
    }

    public void internalFireCompositesRemovedEvent(List comps) {
        compositegroup.internalFireCompositesRemovedEvent(comps);
    }

    public void internalFireSelectionChangeEvent(List comps) {
        compositegroup.internalFireSelectionChangeEvent(comps);
    }

    public boolean internalEnabledSizeAdjustment() {
        return compositegroup.internalEnabledSizeAdjustment();
    }

    public void internalEnableSizeAdjustment(boolean flag) {
        compositegroup.internalEnableSizeAdjustment(flag);
    }

    public int getCompositeCount() {
        return compositegroup.getCompositeCount();
    }

    public void addComposite(BaseComposite comp) {
        compositegroup.addComposite(comp);
    }

    public void removeComposite(BaseComposite comp) {
        compositegroup.removeComposite(comp);
    }

    public void addComposites(List comps) {
        compositegroup.addComposites(comps);
    }

    public void removeComposites(List comps) {
        compositegroup.removeComposites(comps);
    }

    public void setComposites(List comps) {
        compositegroup.setComposites(comps);
    }

    public void removeAllComposites() {
        compositegroup.removeAllComposites();
    }

    /**
     * The iterator walks the wrapped group's children; changes made through addComposite or
     * removeComposite here act on the same collection.
     */
    public BaseCompositeIterator getCompositeIterator() {
        return compositegroup.getCompositeIterator();
    }

    public int getCursorID(InteractionInfo info) {
        return compositegroup.getCursorID(info);
    }

    public Boundary getSelectionBoundingBox() {
        return compositegroup.getSelectionBoundingBox();
    }

    public boolean hasSelection() {
        return compositegroup.hasSelection();
    }

    public boolean hasMultiSelection() {
        return compositegroup.hasMultiSelection();
    }

    public List getSelection() {
        return compositegroup.getSelection();
    }

    public void setSelection(List comps) {
        compositegroup.setSelection(comps);
    }

    public boolean hasSubSelection() {
        return compositegroup.hasSubSelection();
    }

    public void dismissFromInteractionCycle(BaseInteractable caller) {
        compositegroup.dismissFromInteractionCycle(caller);
    }

    public List getInteractionProviders() {
        return compositegroup.getInteractionProviders();
    }

    /**
     * The caller's interactable is forwarded as the lookup key; the proxy does not substitute
     * itself for it.
     */
    public InteractionItem getCurrentInteractionItemFor(BaseInteractable proxy) {
        return compositegroup.getCurrentInteractionItemFor(proxy);
    }

    public void descriptorChanged(BaseInteractable proxy, InteractionDescriptor descr, InteractionItem iitem) {
        compositegroup.descriptorChanged(proxy, descr, iitem);
    }

    public void select(BaseInteractable item, boolean hide) {
        compositegroup.select(item, hide);
    }

    public void selectAll() {
        compositegroup.selectAll();
    }

    public void unselect(BaseInteractable item, boolean hide) {
        compositegroup.unselect(item, hide);
    }

    public void unselect(List comps) {
        compositegroup.unselect(comps);
    }

    public void selectSubsequent(InteractionProvider comp) {
        compositegroup.selectSubsequent(comp);
    }

    public void unselectSubsequent(InteractionProvider comp) {
        compositegroup.unselectSubsequent(comp);
    }

    public void unselectAll() {
        compositegroup.unselectAll();
    }

    /**
     * This and the following interaction methods return the wrapped group's int result unchanged,
     * so any status code comes from the group.
     */
    public int hitsAt(InteractionInfo info) {
        return compositegroup.hitsAt(info);
    }

    public int selectAt(InteractionInfo info) {
        return compositegroup.selectAt(info);
    }

    public int selectContaining(InteractionInfo info, Boundary b) {
        return compositegroup.selectContaining(info, b);
    }

    public int mouseDownAt(InteractionInfo info) {
        return compositegroup.mouseDownAt(info);
    }

    public int mouseUpAt(InteractionInfo info) {
        return compositegroup.mouseUpAt(info);
    }

    public int mouseMoveAt(InteractionInfo info) {
        return compositegroup.mouseMoveAt(info);
    }

    public int mouseClickAt(InteractionInfo info) {
        return compositegroup.mouseClickAt(info);
    }

    public int actAt(InteractionInfo info) {
        return compositegroup.actAt(info);
    }

    public void preAction(InteractionInfo info) {
        compositegroup.preAction(info);
    }

    public void startActionAt(InteractionInfo info) {
        compositegroup.startActionAt(info);
    }

    public int stopActionAt(InteractionInfo info) {
        return compositegroup.stopActionAt(info);
    }

    public int postAction(InteractionInfo info) {
        return compositegroup.postAction(info);
    }

    /**
     * Applies group geometry attributes from descr to the wrapped group and returns the
     * size-adjustment mode to use. Each attribute is optional, and an absent attribute leaves the
     * matching group setting untouched. Attributes are applied one after another as they are read,
     * so if a later parse throws, the settings applied before it stay in effect. String-valued
     * attributes are cast to String and boolean ones to Boolean, so each value must have the
     * matching type. Each parse helper receives the message to use when its expression cannot be
     * parsed.
     */
    final int internalApplyCompositeGroupGeometryAttributes(
            GeometryDescriptor descr)
            throws GeometryNotSupportedException {
        final AttributeSet set = descr.getAttributes();
        if (set == null) {
            // With no attribute set at all, nothing is changed and the group's current mode is
            // returned, so the caller sees the existing behaviour.
            return compositegroup.getSizeAdjustment();
        }
        // get all attributes
        Attribute a;
        // Default returned when SizeAdjustment is absent. It differs from the null-set path: a set
        // holding only Foldable returns 1 even if the group currently uses another mode.
        int adjustSize = 1;

        // vertical border to content
        if ((a = set.get("VerticalBorderToContent")) != null) {
            // Both vertical and horizontal border values are parsed as metric expressions into
            // ints before they are handed to the group.
            compositegroup.setVerticalContentBorder(GeometryDescriptionUtilities.parseMetricExpressionValue((String) a.getValue(),
                    "the vertical-border-to-content expression cannot be parsed"));
        }
        // horizontal border to content
        if ((a = set.get("HorizontalBorderToContent")) != null) {
            compositegroup.setHorizontalContentBorder(GeometryDescriptionUtilities.parseMetricExpressionValue((String) a.getValue(),
                    "the horizontal-border-to-content expression cannot be parsed"));
        }
        // content border left
        if ((a = set.get("ContentBorderLeft")) != null) {
            // The per-side borders are applied after the vertical and horizontal ones, so for any
            // side that both set, the per-side setter is the later call.
            compositegroup.setContentBorderLeft(
                    GeometryDescriptionUtilities.parseMetricExpressionValue((String) a.getValue(),
                            "the content-border-left expression cannot be parsed"));
        }
        // content border right
        if ((a = set.get("ContentBorderRight")) != null) {
            compositegroup.setContentBorderRight(
                    GeometryDescriptionUtilities.parseMetricExpressionValue((String) a.getValue(),
                            "the content-border-right expression cannot be parsed"));
        }
        // content border top
        if ((a = set.get("ContentBorderTop")) != null) {
            compositegroup.setContentBorderTop(
                    GeometryDescriptionUtilities.parseMetricExpressionValue((String) a.getValue(),
                            "the content-border-top expression cannot be parsed"));
        }
        // content border bottom
        if ((a = set.get("ContentBorderBottom")) != null) {
            compositegroup.setContentBorderBottom(
                    GeometryDescriptionUtilities.parseMetricExpressionValue((String) a.getValue(),
                            "the content-border-bottom expression cannot be parsed"));
        }

        // size adjustment mode
        if ((a = set.get("SizeAdjustment")) != null) {
            // The mode is only converted to a constant and returned, not set on the group, so the
            // caller must apply it for it to take effect.
            adjustSize = CompositeAttributes.sizeadjustmentToConstant((String) a.getValue());
        }
        // adjustToSingleChild
        if ((a = set.get("AdjustSizeToSingleChild")) != null) {
            // The value is unboxed into the boolean setter, so it must be a non-null Boolean.
            compositegroup.setAdjustSizeToSingleChild((Boolean) a.getValue());
        }

        // folded geometry
        if ((a = set.get("FoldedGeometry")) != null) {
            // The folded geometry is stored as its raw string; it is not parsed or checked here.
            compositegroup.setFoldedGeometry((String) a.getValue());
        }
        // foldable
        if ((a = set.get("Foldable")) != null) {
            compositegroup.setFoldable((Boolean) a.getValue());
        }
        // fold anchor
        if ((a = set.get("FoldingAnchor")) != null) {
            // FoldingAnchor takes precedence: FoldPlacement is read only when no anchor is given,
            // so a set with both uses the anchor and ignores the placement.
            compositegroup.setFoldingAnchor(
                    GeometryDescriptionUtilities.parseAnchor((String) a.getValue(),
                            "the folding anchor attribute cannot be parsed"));
        } else if ((a = set.get("FoldPlacement")) != null) {
            // fold placement
            compositegroup.setFoldPlacement(CompositeAttributes.foldplacementToConstant((String) a.getValue()));
        }
        // foldstate size
        if ((a = set.get("FoldedSize")) != null) {
            // The folded size is parsed as a metric size expression and stored as the size for
            // fold state 1.
            compositegroup.setFoldStateSize(1,
                    GeometryDescriptionUtilities.parseMetricExpressionSize((String) a.getValue(),
                            "the folded size expression cannot be parsed"));
        }
        // foldstate button anchor
        if ((a = set.get("FoldStateButtonAnchor")) != null) {
            compositegroup.setFoldStateButtonAnchor(
                    GeometryDescriptionUtilities.parseAnchor((String) a.getValue(),
                            "the foldstate button anchor attribute cannot be parsed"));
        }
        // foldstate button size
        if ((a = set.get("FoldStateButtonSize")) != null) {
            compositegroup.setFoldStateButtonSize(
                    GeometryDescriptionUtilities.parseMetricExpressionSize((String) a.getValue(),
                            "the foldstate button size expression cannot be parsed"));
        }
        // Either the default of 1 or the constant converted from SizeAdjustment.
        return adjustSize;
    }
}
