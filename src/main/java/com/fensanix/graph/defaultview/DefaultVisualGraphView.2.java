package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.CompositeInteractionConfiguration;
import com.fensanix.composite.CompositeInteractionHandler;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.CompositeViewOperations;
import com.fensanix.composite.InteractionRegionCalculator;
import com.fensanix.composite.event.CompositeViewListener;
import com.fensanix.composite.event.EventMediatorListener;
import com.fensanix.composite.event.VetoableCompositeViewListener;
import com.fensanix.composite.event.VetoableEventMediatorListener;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.command.Command;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.KeyStroke;
import com.fensanix.generic.util.ModifierConfig;
import com.fensanix.generic.util.Observer;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.CursorRegistry;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.InteractionProvider;
import com.fensanix.graphics.render.Renderer;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This is a visual graph that also acts as a CompositeView by delegating almost every view
 * operation to the wrapped compositeView. Calls that would edit the composite list directly always
 * throw instead. The same applies to registering extra interaction handlers or region calculators,
 * and to setting the info value.
 */
final class DefaultVisualGraphView extends DefaultVisualGraph
    implements VisualGraphView {

    private boolean enabled;
    /**
     * The {@link CompositeView} this view delegates to.
     */
    private final CompositeView compositeView;
    /**
     * The clipboard.
     */
    private final ClipboardVisualGraphView clipboardView =
        ClipboardVisualGraphView.getClipboard();
    private boolean dragging;
    private static int copyCounter, copyCount;
    /**
     * While this is true, getCursorID prefers the copy-on-move cursor when one is registered.
     */
    private boolean copyInProgress = false;
    /**
     * The {@link InteractionHandlerVisualGraphView} for this <code>VisualGraphView</code>.
     */
    final InteractionHandlerVisualGraphView interaction;

    private int lastActionMode;


    /**
     * The {@link LayoutController} whose layout is reapplied after a drop.
     */
    LayoutController layoutController;

    /**
     * This is non-null only from a dropStart made while a layout controller is set until the
     * matching dropStop consumes it.
     */
    InteractionLayoutControllerOperations.DropStartInfo dropLCStartInfo =
        null;

    /**
     * @see CompositeView#getInfoValue
     */
    public Object getInfoValue() {
        return compositeView.getInfoValue();
    }

    /**
     * Overridden with this method throwing an {@link UnsupportedMethodException}.
     *
     * @see CompositeView#setInfoValue
     */
    public void setInfoValue(Object l) {
        throw new UnsupportedMethodException(
            "not supported for visual graph view");
    }

    /**
     * Overridden with this method throwing an {@link UnsupportedMethodException}.
     *
     * @see CompositeView#setInfoValue
     */
    public void setInfoValue(int hint, Object l) {
        throw new UnsupportedMethodException(
                "not supported for visual graph view");
    }

    /**
     * @see CompositeView#getInteractionConfiguration
     */
    public CompositeInteractionConfiguration getInteractionConfiguration() {
        return compositeView.getInteractionConfiguration();
    }

    /**
     * @see CompositeView#getInteractionHotspot
     */
    public int getInteractionHotspot() {
        return compositeView.getInteractionHotspot();
    }

    /**
     * @see CompositeView#setInteractionHotspot
     */
    public void setInteractionHotspot(int diag) {
        compositeView.setInteractionHotspot(diag);
    }

    /**
     * Overridden to throw an {@link UnsupportedMethodException}.
     */
    public void registerAdditionalInteractionHandler(CompositeInteractionHandler interactionHandler) {
        throw new UnsupportedMethodException(
                "registration of an additional interaction handler is not supported by a VisualGraphView");
    }

    /**
     * @see CompositeView#getCompleteHierarchy
     */
    public CompositeHierarchy getCompleteHierarchy(int hit) {
        return compositeView.getCompleteHierarchy(hit);
    }

    /**
     * @see CompositeView#getSelectionHierarchy
     */
    public CompositeHierarchy getSelectionHierarchy(int hit) {
        return compositeView.getSelectionHierarchy(hit);
    }

    /**
     * @see CompositeView#getViewValues
     */
    public double[] getViewValues() {
        return compositeView.getViewValues();
    }

    /**
     * @see CompositeView#setViewValues
     */
    public void setViewValues(double[] values) {
        compositeView.setViewValues(values);
    }

    /**
     * @see CompositeView#setViewportAndViewValues
     */
    public void setViewportAndViewValues(double[] viewport, double[] vv) {
        compositeView.setViewportAndViewValues(viewport, vv);
    }

    /**
     * @see CompositeView#addPrimitive
     */
    public void addPrimitive(Primitive prim) {
        compositeView.addPrimitive(prim);
    }

    /**
     * @see CompositeView#removePrimitive
     */
    public void removePrimitive(Primitive prim) {
        compositeView.removePrimitive(prim);
    }

    /**
     * @see CompositeView#getCompositeCount
     */
    public int getCompositeCount() {
        return compositeView.getCompositeCount();
    }

    /**
     * Overriden to throw an {@link UnsupportedMethodException}.
     */
    public void addComposite(BaseComposite composite) {
        throw new UnsupportedMethodException("not supported by the VisualGraphView");
    }

    /**
     * Overriden to throw an {@link UnsupportedMethodException}.
     */
    public void removeComposite(BaseComposite composite) {
        throw new UnsupportedMethodException("not supported by the VisualGraphView");
    }

    /**
     * Overriden to throw an {@link UnsupportedMethodException}.
     */
    public void addComposites(List composites) {
        throw new UnsupportedMethodException("not supported by the VisualGraphView");
    }

    /**
     * Overriden to throw an {@link UnsupportedMethodException}.
     */
    public void removeComposites(List composites) {
        throw new UnsupportedMethodException("not supported by the VisualGraphView");
    }

    /**
     * Returns the {@link BaseCompositeIterator} of the
     * {@link CompositeView} wrapped by this
     * <code>DefaultVisualGraphView</code>.
     */
    public BaseCompositeIterator getCompositeIterator() {
        return compositeView.getCompositeIterator();
    }

    /**
     * Overriden to throw an {@link UnsupportedMethodException}.
     */
    public void setComposites(List composites) {
        throw new UnsupportedMethodException("not supported by the VisualGraphView");
    }

    /**
     * Overriden to throw an {@link UnsupportedMethodException}.
     */
    public void removeAllComposites() {
        throw new UnsupportedMethodException("not supported by the VisualGraphView");
    }

    /**
     * Indicators pass straight through to the internal view, although composites cannot be added
     * or removed through this view.
     */
    public void addIndicator(BaseComposite composite) {
        compositeView.addIndicator(composite);
    }

    public void removeIndicator(BaseComposite composite) {
        compositeView.removeIndicator(composite);
    }

    public void addIndicators(List composites) {
        compositeView.addIndicators(composites);
    }

    public void removeIndicators(List composites) {
        compositeView.removeIndicators(composites);
    }

    public void removeAllIndicators() {
        compositeView.removeAllIndicators();
    }

    /**
     * Brings the {@link BaseComposite} to the "front" of this
     * <code>DefaultVisualGraphView</code>, or of the visual subgraph whose
     * {@link DefaultVisualSubgraphCompositeGroupProxy} contains it.
     *
     * @param composite
     *            The {@link BaseComposite} to be brought there.
     * @see CompositeView#toFront
     */

    public void toFront(BaseComposite composite) {
        BaseCompositeContainer container =
            composite.getBaseCompositeContainer();
        // A top-level composite may report either the internal view or this graph as its
        // container. Both cases reorder within this graph, and the composites must then be
        // rehashed. A composite inside a subgraph is reordered within that subgraph's graph, and
        // only that subgraph is rehashed. Any other container leaves the order unchanged without
        // error.
        if (container == compositeView || container == this) {
            VisualGraphViewUtil.moveToFront(this, composite);
            this.rehashComposites();
        }
        else if (container instanceof DefaultVisualSubgraphCompositeGroupProxy) {
            DefaultVisualSubgraphCompositeGroupProxy proxy =
                (DefaultVisualSubgraphCompositeGroupProxy) container;
            DefaultVisualSubgraph vsg =
                (DefaultVisualSubgraph) proxy.getVisualSubgraph();
            VisualGraphViewUtil.moveToFront(vsg.visualgraph, composite);
            vsg.rehashComposites();
        }
    }

    /**
     * Brings the {@link BaseComposite} to the "back" of this
     * <code>DefaultVisualGraphView</code>, or of the visual subgraph whose
     * {@link DefaultVisualSubgraphCompositeGroupProxy} contains it.
     *
     * @param composite
     *            The {@link BaseComposite} to be brought there.
     * @see CompositeView#toBack
     */
    public void toBack(BaseComposite composite) {
        // The container dispatch here is the same as in toFront: top level goes to this graph,
        // subgraph proxies go to their subgraph, and anything else is ignored.
        BaseCompositeContainer container =
            composite.getBaseCompositeContainer();
        if (container == compositeView || container == this) {
            VisualGraphViewUtil.moveToBack(this, composite);
            this.rehashComposites();
        }
        else if (container instanceof DefaultVisualSubgraphCompositeGroupProxy) {
            DefaultVisualSubgraphCompositeGroupProxy proxy =
                (DefaultVisualSubgraphCompositeGroupProxy) container;
            DefaultVisualSubgraph vsg =
                (DefaultVisualSubgraph) proxy.getVisualSubgraph();

            VisualGraphViewUtil.moveToBack(vsg.visualgraph, composite);
            vsg.rehashComposites();
        }
    }

    /**
     * Moves the passed {@link BaseComposite} forward one position within the
     * list of composites.
     *
     * @param composite
     *            The {@link BaseComposite}.
     * @see CompositeView#moveForward
     */
    public void moveForward(BaseComposite composite) {
        // The container dispatch here is the same as in toFront, with a single step forward in
        // place of a move to the front.
        BaseCompositeContainer container =
            composite.getBaseCompositeContainer();
        if (container == compositeView || container == this) {
            VisualGraphViewUtil.moveForward(this, composite);
            this.rehashComposites();
        }
        else if (container instanceof DefaultVisualSubgraphCompositeGroupProxy) {
            DefaultVisualSubgraphCompositeGroupProxy proxy =
                (DefaultVisualSubgraphCompositeGroupProxy) container;
            DefaultVisualSubgraph vsg =
                (DefaultVisualSubgraph) proxy.getVisualSubgraph();
            VisualGraphViewUtil.moveForward(vsg.visualgraph, composite);
            vsg.rehashComposites();
        }
    }

    /**
     * Moves the slot of the specified {@link BaseComposite} backward one
     * position within the list of composites.
     *
     * @param composite
     *            The {@link BaseComposite}.
     * @see CompositeView#moveBackward
     */
    public void moveBackward(BaseComposite composite) {
        // The container dispatch here is the same as in toFront, with a single step backward in
        // place of a move to the back.
        BaseCompositeContainer container =
            composite.getBaseCompositeContainer();
        if (container == compositeView || container == this) {
            VisualGraphViewUtil.moveBackward(this, composite);
            this.rehashComposites();
        }
        else if (container instanceof DefaultVisualSubgraphCompositeGroupProxy) {
            DefaultVisualSubgraphCompositeGroupProxy proxy =
                (DefaultVisualSubgraphCompositeGroupProxy) container;
            DefaultVisualSubgraph vsg =
                (DefaultVisualSubgraph) proxy.getVisualSubgraph();
            VisualGraphViewUtil.moveBackward(vsg.visualgraph, composite);
            vsg.rehashComposites();
        }
    }

    /**
     * @see CompositeView#addPressedKey
     */
    public boolean addPressedKey(KeyStroke key) {
        return compositeView.addPressedKey(key);
    }

    /**
     * @see CompositeView#removePressedKey
     */
    public boolean removePressedKey(KeyStroke key) {
        return compositeView.removePressedKey(key);
    }

    /**
     * @see CompositeView#isKeyPressed
     */
    public boolean isKeyPressed(KeyStroke key) {
        return compositeView.isKeyPressed(key);
    }

    /**
     * @see CompositeView#addKeyCommand
     */
    public void addKeyCommand(KeyStroke key, Command cmd) {
        compositeView.addKeyCommand(key, cmd);
    }

    /**
     * @see CompositeView#removeKeyCommand
     */
    public void removeKeyCommand(KeyStroke key) {
        compositeView.removeKeyCommand(key);
    }

    /**
     * @see CompositeView#clearPressedKeyCache
     */
    public void clearPressedKeyCache() {
        compositeView.clearPressedKeyCache();
    }

    /**
     * @see CompositeView#addDragComposite
     */
    public void addDragComposite(BaseComposite composite) {
        compositeView.addDragComposite(composite);
    }

    /**
     * @see CompositeView#removeDragComposite
     */
    public void removeDragComposite(BaseComposite composite) {
        compositeView.removeDragComposite(composite);
    }

    /**
     * @see CompositeView#dragStart
     */
    public void dragStart() {
        compositeView.dragStart();
    }

    /**
     * @see CompositeView#dragStop
     */
    public void dragStop() {
        compositeView.dragStop();
    }

    /**
     * @see CompositeView#dragAt
     */
    public void dragAt(InteractionInfo info) {
        compositeView.dragAt(info);
    }


    /**
     * Overriden so the state of the {@link LayoutController}, if there is one,
     * is recorded before the drop starts on the internal {@link CompositeView}.
     *
     * @see CompositeView#dropStart
     */
    public void dropStart() {
        // The layout controller's state is captured before the internal view starts the drop, so
        // dropStop can restore it afterwards. The third argument is true exactly when mode 8192 is
        // not enabled. Without a controller nothing is recorded and dropLCStartInfo keeps its
        // previous value.
        if (layoutController != null) {
             dropLCStartInfo =
                 new InteractionLayoutControllerOperations.
                 DropStartInfo
                 (this,
                  layoutController,
                  !isModeEnabled(8192));
        }
        compositeView.dropStart();
    }

    /**
     * Overriden so the layout contexts of the dropped {@link VisualNode}s are
     * assigned and, if a drop start was recorded, the layout is reapplied and
     * performed.
     *
     * @see CompositeView#dropStop
     */
    public void dropStop() {
        // The internal view finishes its drop first. Only then is each node in
        // interaction.droppedVN given its layout contexts. The list is drained from the front
        // until empty, so every entry is handled once and the list is empty for the next drop.
        // Entries must be VisualNodes or the cast fails.
        compositeView.dropStop();
        while (interaction.droppedVN.size() > 0)
        {
        	// Removing from the front keeps the loop condition meaningful. The loop ends only once
        	// every dropped node has been taken out.
        	VisualNode vn = (VisualNode)interaction.droppedVN.remove(0);
        	VisualNodeUtil.assignLayoutContexts(vn, true, true);
        }

        // The layout is reapplied only if dropStart recorded start info while a layout controller
        // was set. If the controller was set or cleared between the two calls, nothing is
        // reapplied.
        if (layoutController != null && dropLCStartInfo != null) {
            dropLCStartInfo.reapply(layoutController);
            // The start info is cleared before the layout runs, so a later dropStop without a new
            // dropStart does not reapply the same state again. The layout is performed before it
            // is fired.
            dropLCStartInfo=null;
            performLayout();
            fireLayout();
        }
    }

    /**
     * @see CompositeView#getAutoScrollingStartDelay
     */
    public int getAutoScrollingStartDelay() {
        return compositeView.getAutoScrollingStartDelay();
    }

    /**
     * @see CompositeView#setAutoScrollingStartDelay
     */
    public void setAutoScrollingStartDelay(int i) {
        compositeView.setAutoScrollingStartDelay(i);
    }

    /**
     * @see CompositeView#getAutoScrollingSpeed
     */
    public int getAutoScrollingSpeed() {
        return compositeView.getAutoScrollingSpeed();
    }

    /**
     * @see CompositeView#setAutoScrollingSpeed
     */
    public void setAutoScrollingSpeed(int i) {
        compositeView.setAutoScrollingSpeed(i);
    }

    /**
     * @see CompositeView#getCursorRegistry
     */
    public CursorRegistry getCursorRegistry() {
        return compositeView.getCursorRegistry();
    }

    /**
     * @see CompositeView#getEventmask
     */
    public int getEventmask() {
        return compositeView.getEventmask();
    }

    /**
     * @see CompositeView#areEventsEnabled
     */
    public boolean areEventsEnabled(int events) {
        return compositeView.areEventsEnabled(events);
    }

    /**
     * Overridden.
     *
     * @see CompositeView#enableEvents
     */
    public void enableEvents(int events) {
        compositeView.enableEvents(events);
    }

    /**
     * Overridden.
     *
     * @see CompositeView#disableEvents
     */
    public void disableEvents(int events) {
        compositeView.disableEvents(events);
    }

    /**
     * @see CompositeView#addCompositeViewListener
     */
    public void addCompositeViewListener(CompositeViewListener cvl) {
        compositeView.addCompositeViewListener(cvl);
    }

    /**
     * @see CompositeView#removeCompositeViewListener
     */
    public void removeCompositeViewListener(CompositeViewListener cvl) {
        compositeView.removeCompositeViewListener(cvl);
    }

    /**
     * @see CompositeView#addVetoableCompositeViewListener
     */
    public void addVetoableCompositeViewListener(VetoableCompositeViewListener cvl) {
        compositeView.addVetoableCompositeViewListener(cvl);
    }

    /**
     * @see CompositeView#removeVetoableCompositeViewListener
     */
    public void removeVetoableCompositeViewListener(VetoableCompositeViewListener cvl) {
        compositeView.removeVetoableCompositeViewListener(cvl);
    }

    /**
     * @see CompositeView#addEventMediatorListener
     */
    public void addEventMediatorListener(EventMediatorListener eml) {
        compositeView.addEventMediatorListener(eml);
    }

    /**
     * @see CompositeView#removeEventMediatorListener
     */
    public void removeEventMediatorListener(EventMediatorListener eml) {
        compositeView.removeEventMediatorListener(eml);
    }

    /**
     * @see CompositeView#addVetoableEventMediatorListener
     */
    public void addVetoableEventMediatorListener(VetoableEventMediatorListener veml) {
        compositeView.addVetoableEventMediatorListener(veml);
    }

    /**
     * @see CompositeView#removeVetoableEventMediatorListener
     */
    public void removeVetoableEventMediatorListener(VetoableEventMediatorListener veml) {
        compositeView.removeVetoableEventMediatorListener(veml);
    }

    /**
     * Overriden to throw an {@link UnsupportedMethodException}.
     */
    public void registerInteractionRegionCalculator(InteractionRegionCalculator calculator) {
        throw new UnsupportedMethodException("not supported by the VisualGraphView");
    }

    /**
     * @see CompositeView#updateView
     */
    public void updateView() {
        // The no-argument form always updates the edges before the view.
        this.updateView(true);
    }

    /**
     * Updates the view. If <code>update4Drag</code> is <code>true</code>,
     * the edges of this graph and of all its subgraphs are updated first.
     *
     * @param update4Drag
     *            If <code>true</code> the edges are updated before the
     *            <code>CompositeView</code> is updated.
     */
    public void updateView(boolean update4Drag) {
        // With update4Drag set, the edges of this graph are updated first. Then, for every visited
        // subgraph, the edges of the context graph handed to the visitor are updated. That context
        // must be a DefaultVisualGraph or the cast fails. The internal view is updated last, so it
        // sees the updated edges.
        if (update4Drag) {
            updateEdgesInternal();
            this.visitSubgraphs(new VisualGraphVisitor() {
                public int getOrder() {
                    return 1;
                }

                public void visit(VisualSubgraph subgraph,
                        VisualGraph context, VisualGraph top, int depth) {
                    ((DefaultVisualGraph) context).updateEdges();
                }

            });
        }
        // The internal view is updated whether or not the edges were updated first.
        compositeView.updateView();
    }

    /**
     * Provides the view transform of the internal {@link CompositeView}.
     *
     * @return The view transform of the internal {@link CompositeView}.
     * @see CompositeView#getViewTransform
     */
    public Transform2D getViewTransform(Transform2D parentTransform) {
        return compositeView.getViewTransform(parentTransform);
    }

    /**
     * Draws the <code>DefaultVisualGraphView</code> with the passed
     * {@link Renderer} by calling {@link CompositeView#draw} on the internal
     * {@link CompositeView}, enclosed in an SVG group for an {@link SVGDevice}.
     *
     * @param renderer
     *            The {@link Renderer}.
     */
    public void draw(Renderer renderer, Device device, Transform2D transform) {
        // The group is entered and left under the same SVGDevice test, so the SVG groups stay
        // balanced. Other devices get the plain drawing.
        if (device instanceof SVGDevice) {
            enterGraphGroup((SVGDevice) device);
        }
        compositeView.draw(renderer, device, transform);
        if (device instanceof SVGDevice) {
            leaveGraphGroup((SVGDevice) device);
        }
    }

    /**
     * Draws the <code>DefaultVisualGraphView</code> with the passed
     * {@link Renderer} by calling {@link CompositeView#draw} on the
     * internal {@link CompositeView}, enclosed in an SVG group for an
     * {@link SVGDevice}.
     *
     * @param renderer
     *            The {@link Renderer}.
     * @param events
     *            The drawing flags; if bit 0x1000 is set, the ports of the
     *            visual nodes of this graph and of its subgraphs are drawn too.
     */
    public void draw(final Renderer renderer, final Device device, final Transform2D transform, final int events) {
        // The entry and exit of the SVG group are guarded the same way as in the three-argument
        // draw, so the port drawing in between also ends up inside the "VisualGraph" group.
        if (device instanceof SVGDevice) {
            enterGraphGroup((SVGDevice) device);
        }
        // The events flags are passed on unchanged, so the internal view sees the 0x1000 bit as
        // well.
        compositeView.draw(renderer, device, transform, events);
        // Ports are drawn only when bit 0x1000 of events is set. They are drawn after the internal
        // view has drawn its composites, so they appear on top of them. Every node must be a
        // DefaultVisualNode whose composite is a DefaultAbstractCompositeProxy, or the casts fail.
        if ((events & 0x1000) != 0) {
            // The view transform is computed once and shared by the top-level nodes and, combined
            // with each subgraph's own transform, by the subgraph nodes.
            final Transform2D viewTransform = getViewTransform(transform);
            for (Iterator it = this.getVisualNodes(); it.hasNext();) {
                DefaultVisualNode vn = (DefaultVisualNode) it.next();
                ((DefaultAbstractCompositeProxy) vn.getComposite())
                        .drawPorts(renderer, device, viewTransform, vn
                                .getVisualPorts());
            }

            this.visitSubgraphs(new VisualGraphVisitor() {

                public int getOrder() {
                    return 1;
                }

                public void visit(VisualSubgraph subgraph, VisualGraph context,
                        VisualGraph top, int depth) {
                    // Subgraph nodes are positioned relative to their subgraph. Their ports
                    // therefore need the subgraph's transform combined with the view transform,
                    // while top-level ports use the view transform alone.
                    Transform2D vsgTransform =
                        VisualOperations
                                .computeTransformFromVisualSubgraph(
                                        DefaultVisualGraphView.this, subgraph);
                    vsgTransform = Transform2D.combine(vsgTransform, viewTransform);
                    // The subgraph's nodes are iterated directly. Nodes of nested subgraphs are
                    // reached through their own visit calls.
                    for (Iterator it = subgraph.getVisualNodes(); it.hasNext();) {
                        DefaultVisualNode vn =
                            (DefaultVisualNode) it.next();
                        DefaultAbstractCompositeProxy proxy =
                            (DefaultAbstractCompositeProxy) vn
                                .getComposite();
                        proxy.drawPorts(renderer, device, vsgTransform, vn
                                .getVisualPorts());
                    }
                }
            });
        }

        if (device instanceof SVGDevice) {
            leaveGraphGroup((SVGDevice) device);
        }
    }

    /**
     * Enters the "VisualGraph" SVG group and writes a "Graph" group holding
     * the custom attributes of the graph, if it has any.
     *
     * @param device
     *            an SVG device
     */
    private final void enterGraphGroup(SVGDevice device) {
        // Two groups are opened, but only the inner "Graph" group is closed here. The
        // "VisualGraph" group stays open around the drawn content until leaveGraphGroup closes it.
        // The custom attributes are written only when the graph has any.
        device.enterGroup("VisualGraph", null);
        device.enterGroup("Graph", null);
        if (graph.getCustomAttributes() != null) {
            device.addCustomInfo("CustomAttributes", graph
                    .getCustomAttributes());
        }
        device.leaveGroup();
    }

    /**
     * Leaves the "VisualGraph" SVG group.
     */
    private final void leaveGraphGroup(SVGDevice device) {
        // This closes only the "VisualGraph" group left open by enterGraphGroup, so each call must
        // pair with exactly one enterGraphGroup.
        device.leaveGroup();
    }

    /**
     * @see CompositeView#setAttendPrintingHints
     */
    public void setAttendPrintingHints(boolean on) {
        compositeView.setAttendPrintingHints(on);
    }

    /**
     * @see CompositeView#getAttendPrintingHints
     */
    public boolean getAttendPrintingHints() {
        return compositeView.getAttendPrintingHints();
    }

    /**
     * @see CompositeView#isPrinting
     */
    public boolean isPrinting() {
        return compositeView.isPrinting();
    }

    /**
     * @see CompositeView#print
     */
    public void print(final Renderer renderer, final Device device, final Transform2D transform,
            BoundingBox bbox, int printingHints) {
        compositeView.print(renderer, device, transform, bbox, printingHints);
    }

    /**
     * @see CompositeView#internalFireCompositesAddedEvent
     */
    public void internalFireCompositesAddedEvent(List composites) {
        compositeView.internalFireCompositesAddedEvent(composites);
    }

    /**
     * @see CompositeView#internalFireCompositesRemovedEvent
     */
    public void internalFireCompositesRemovedEvent(List composites) {
        compositeView.internalFireCompositesRemovedEvent(composites);
    }

    /**
     * @see CompositeView#internalFireSelectionChangeEvent
     */
    public void internalFireSelectionChangeEvent(List composites) {
        compositeView.internalFireSelectionChangeEvent(composites);
    }

    /**
     * Returns the viewport coordinates corresponding to the passed model
     * coordinates.
     *
     * @param mx
     *            The x coordinate within the model's coordinates system.
     * @param my
     *            The y coordinate within the model's coordinates system.
     * @return The coordinates within the viewport corresponding to the passed
     *         model coordinates (mx, my).
     * @see CompositeView#getViewportCoordinates
     */
    public double[] getViewportCoordinates(double mx, double my) {
        return compositeView.getViewportCoordinates(mx, my);
    }

    /**
     * @see CompositeView#addObserver
     */
    public void addObserver(Observer observer) {
        compositeView.addObserver(observer);
    }

    /**
     * @see CompositeView#deleteObserver
     */
    public void deleteObserver(Observer observer) {
        compositeView.deleteObserver(observer);
    }

    /**
     * @see CompositeView#getObservers
     */
    public Collection getObservers() {
        return compositeView.getObservers();
    }

    /**
     * @see CompositeView#notifyObservers
     */
    public void notifyObservers() {
        compositeView.notifyObservers();
    }

    /**
     * @see CompositeView#notifyObservers
     */
    public void notifyObservers(Object arg) {
        compositeView.notifyObservers(arg);
    }

    /**
     * @see CompositeView#setChanged
     */
    public void setChanged() {
        compositeView.setChanged();
    }

    /**
     * @see CompositeView#clearChanged
     */
    public void clearChanged() {
        compositeView.clearChanged();
    }

    /**
     * @see CompositeView#deleteObservers
     */
    public void deleteObservers() {
        compositeView.deleteObservers();
    }

    /**
     * @see CompositeView#isActing
     */
    public boolean isActing() {
        // Unlike the other delegates, this tolerates a null compositeView and then reports false.
        return (compositeView != null) ? compositeView.isActing() : false;
    }

    /**
     * Mode 2048 takes precedence and always yields cursor id 2. While a copy is in progress, id
     * 100 is returned only if a copy-on-move cursor is registered. In every other case the
     * internal view decides.
     */
    public int getCursorID(final InteractionInfo dd) {
        if (isModeEnabled(2048)) {
            return 2;
        }
        if (copyInProgress) {
            CursorRegistry reg = compositeView.getCursorRegistry();
            if (reg.get(VisualGraphView.CURSOR_KEY_COPY_ON_MOVE) != null) {
                return 100;
            }
            else {
                return compositeView.getCursorID(dd);
            }
        }
        else {
            return compositeView.getCursorID(dd);
        }
    }

    /**
     * @see CompositeView#getSelectionBoundingBox
     */
    public Boundary getSelectionBoundingBox() {
        return compositeView.getSelectionBoundingBox();
    }

    /**
     * @see CompositeView#hasSelection
     */
    public boolean hasSelection() {
        return compositeView.hasSelection();
    }

    /**
     * @see CompositeView#hasMultiSelection
     */
    public boolean hasMultiSelection() {
        return compositeView.hasMultiSelection();
    }

    /**
     * @see CompositeView#getSelection
     */
    public List getSelection() {
        return compositeView.getSelection();
    }

    /**
     * @see CompositeView#setSelection
     */
    public void setSelection(List selectedComposites) {
        compositeView.setSelection(selectedComposites);
    }

    /**
     * @see CompositeView#hasSubSelection
     */
    public boolean hasSubSelection() {
        return compositeView.hasSubSelection();
    }

    /**
     * @see CompositeView#dismissFromInteractionCycle
     */
    public void dismissFromInteractionCycle(BaseInteractable ia) {
        compositeView.dismissFromInteractionCycle(ia);
    }

    /**
     * @see CompositeView#getInteractionProviders
     */
    public List getInteractionProviders() {
        return compositeView.getInteractionProviders();
    }

    /**
     * @see CompositeView#getCurrentInteractionItemFor
     */
    public InteractionItem getCurrentInteractionItemFor(BaseInteractable ia) {
        return compositeView.getCurrentInteractionItemFor(ia);
    }

    /**
     * @see CompositeView#descriptorChanged
     */
    public void descriptorChanged(BaseInteractable provider,
            InteractionDescriptor iDescr, InteractionItem oldItem) {
        compositeView.descriptorChanged(provider, iDescr, oldItem);
    }

    /**
     * @see CompositeView#select
     */
    public void select(BaseInteractable provider, boolean addToSelection) {
        compositeView.select(provider, addToSelection);
    }

    /**
     * @see CompositeView#selectAll
     */
    public void selectAll() {
        compositeView.selectAll();
    }

    /**
     * @see CompositeView#unselect
     */
    public void unselect(BaseInteractable provider, boolean addToSelection) {
        compositeView.unselect(provider, addToSelection);
    }

    /**
     * @see CompositeView#unselect
     */
    public void unselect(List providers) {
        compositeView.unselect(providers);
    }

    /**
     * @see CompositeView#unselectAll
     */
    public void unselectAll() {
        compositeView.unselectAll();
    }

    /**
     * @see CompositeView#selectSubsequent
     */
    public void selectSubsequent(InteractionProvider ip) {
        compositeView.selectSubsequent(ip);
    }

    /**
     * @see CompositeView#unselectSubsequent
     */
    public void unselectSubsequent(InteractionProvider ip) {
        compositeView.unselectSubsequent(ip);
    }


    /**
	 * Hits nothing while mode 2048 is enabled or the zoom-to-rectangle
	 * modifiers are pressed.
	 *
	 * @see CompositeView#hitsAt
	 */
	public int hitsAt(final InteractionInfo dd) {

		// This returns 0 hits while mode 2048 is enabled or while the current modifiers match
		// zoom-to-rectangle. In those cases the internal view is not asked at all.
		int hits = 0;
		// The modifier mask is read from the internal view on every call, so it reflects the keys
		// pressed at this moment.
		final int modifiers = CompositeViewOperations.getModifierMask(compositeView);
		if (!isModeEnabled(2048)
				&& !ModifierConfig.matches(
						ModifierConfig.ZOOM_TO_RECTANGLE, modifiers)) {
			hits = compositeView.hitsAt(dd);
		}
		return hits;
	}

    /**
     * Selects nothing while mode 2048 is enabled or the zoom-to-rectangle
     * modifiers are pressed.
     *
     * @see CompositeView#selectAt
     */
	public int selectAt(final InteractionInfo dd) {

        // The suppression here is the same as in hitsAt. Under mode 2048 or the zoom-to-rectangle
        // modifiers the selection is left untouched and 0 is returned.
        int nOldSelection = 0;

		final int modifiers = CompositeViewOperations.getModifierMask(compositeView);
		if (!isModeEnabled(2048)
				&& !ModifierConfig.matches(
						ModifierConfig.ZOOM_TO_RECTANGLE, modifiers)) {
			nOldSelection = compositeView.selectAt(dd);

		}

        return nOldSelection;
	}

    /**
     * @see CompositeView#selectContaining
     */
    public int selectContaining(InteractionInfo pp, Boundary selectionBox) {
        return compositeView.selectContaining(pp, selectionBox);
    }

    /**
     * @see CompositeView#mouseDownAt
     */
    public int mouseDownAt(InteractionInfo dd) {
        return compositeView.mouseDownAt(dd);
    }

    /**
     * @see CompositeView#mouseUpAt
     */
    public int mouseUpAt(InteractionInfo dd) {
        return compositeView.mouseUpAt(dd);
    }

    /**
     * @see CompositeView#mouseMoveAt
     */
    public int mouseMoveAt(InteractionInfo dd) {
        return compositeView.mouseMoveAt(dd);
    }

    /**
     * Passes the click on to the internal {@link CompositeView}, journaling
     * the composites of the selection hierarchy before and after.
     *
     * @see CompositeView#mouseClickAt
     */
    public int mouseClickAt(InteractionInfo dd) {
        // The selection hierarchy is journaled before the click and again in the finally block.
        // journalPostAction therefore runs even when the internal view's mouseClickAt throws. The
        // return value is computed before the finally block runs, but the post-action collection
        // is read after the click, so it reflects any selection change the click made.
        try {
            journalPreAction(CompositeHierarchyUtilities
                    .buildCollectionFromHierarchy(compositeView
                            .getSelectionHierarchy(1)));
            // The click result is returned only after the finally block has journaled the
            // post-click selection.
            return compositeView.mouseClickAt(dd);
        }
        finally
        {
            journalPostAction(CompositeHierarchyUtilities
                    .buildCollectionFromHierarchy(compositeView
                            .getSelectionHierarchy(1)));
        }
    }

    /**
     * Returns the last {@link VisualNodeComposite} in the list, not looking
     * at the first element.
     *
     * @param composites
     * @return the composite found, or <code>null</code> if there is none
     */
    private VisualNodeComposite findLastVisualNodeComposite(final List composites)
    {
    	// The loop stops before index 0, so the first element is never examined. An empty list or
    	// a single-element list always yields null.
    	for(int i = composites.size()-1; i > 0; i--)
    	{
    		if(composites.get(i) instanceof VisualNodeComposite)
    		{
    			return (VisualNodeComposite)composites.get(i);
    		}
    	}
    	return null;
    }

}
