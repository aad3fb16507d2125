/* Stand-in for the absent com.fensanix.composite library: a view that shows, selects and moves a list of composites. */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemMetric;
import com.fensanix.composite.event.CompositeViewListener;
import com.fensanix.composite.event.EventMediatorListener;
import com.fensanix.composite.event.VetoableCompositeViewListener;
import com.fensanix.composite.event.VetoableEventMediatorListener;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.RepaintManager;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.command.Command;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.KeyStroke;
import com.fensanix.generic.util.Observable;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.CursorRegistry;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.InteractionProvider;
import com.fensanix.graphics.render.Renderer;

import java.util.List;

/**
 * Device coordinates: the view's bounding box. World coordinates: the view's coordinate system,
 * in which its top-level composites lie. Viewport values {x, y, sx, sy}: the world point shown at
 * the top left and a scale; view values {dx, dy, sx, sy}: a device offset and the zoom (scale x/y).
 * Mode bits: 1 selection, 2 editing (move/resize), 8 selection box, 1024 connecting, 2048 zoom
 * rectangle, 4096 automatic layout, 8192 copy on move. Event bits: 16 selection change, 32 order
 * of the composites, 64 view (scroll) events.
 */
public interface CompositeView extends CompositeContainer, InteractionProvider, Observable {

	// info value (the graph view stores itself with identifier 2)
	Object getInfoValue();

	int getInfoValueIdentifier();

	void setInfoValue(int identifier, Object value);

	// geometry, viewport, scale
	Boundary getBoundingBox();

	void setBoundingBox(int minx, int maxx, int miny, int maxy);

	Boundary getCompositeBoundingBox();

	BoundingBox computeCompositeBoundingBox();

	CoordinateSystem getCoordinateSystem();

	CoordinateSystem getReferenceCoordinateSystem();

	CoordinateSystemMetric getCoordinateSystemMetric();

	double[] getViewValues();

	void setViewValues(double[] values);

	double[] getViewportValues();

	void setViewportValues(double[] values);

	void setViewportAndViewValues(double[] viewport, double[] view);

	double[] getViewportCoordinates(double mx, double my);

	int[] getHorizontalScrollbarValues();

	int[] getVerticalScrollbarValues();

	Transform2D getViewTransform(Transform2D transform);

	double getScaleX();

	void setScaleX(double x);

	double getScaleY();

	void setScaleY(double y);

	boolean getClippingEnabled();

	void enableClipping(boolean clipping);

	CompositeViewGrid getGrid();

	CompositeViewRuler getRuler();

	PaintFormat getPaint();

	void setPaint(PaintFormat format);

	// modes and mode paints
	int getModemask();

	boolean isModeEnabled(int mode);

	void enableMode(int mode);

	void disableMode(int mode);

	PaintFormat getModePaint(int mode);

	void setModePaint(PaintFormat paint, int mode);

	void setModePaint(PaintFormat paint, int mode, int subMode);

	AttributeList getModePaints();

	void setModePaints(AttributeList paints);

	void revalidateModePaint();

	// events and listeners
	int getEventmask();

	boolean areEventsEnabled(int events);

	void enableEvents(int events);

	void disableEvents(int events);

	void addCompositeViewListener(CompositeViewListener listener);

	void removeCompositeViewListener(CompositeViewListener listener);

	void addVetoableCompositeViewListener(VetoableCompositeViewListener listener);

	void removeVetoableCompositeViewListener(VetoableCompositeViewListener listener);

	void addEventMediatorListener(EventMediatorListener listener);

	void removeEventMediatorListener(EventMediatorListener listener);

	void addVetoableEventMediatorListener(VetoableEventMediatorListener listener);

	void removeVetoableEventMediatorListener(VetoableEventMediatorListener listener);

	void internalFireCompositesAddedEvent(List composites);

	void internalFireCompositesRemovedEvent(List composites);

	void internalFireSelectionChangeEvent(List oldSelection);

	// hierarchy
	CompositeHierarchy getCompleteHierarchy(int hit);

	CompositeHierarchy getSelectionHierarchy(int hit);

	// indicators, primitives, drag composites
	void addIndicator(BaseComposite composite);

	void removeIndicator(BaseComposite composite);

	void addIndicators(List composites);

	void removeIndicators(List composites);

	void removeAllIndicators();

	void addPrimitive(Primitive primitive);

	void removePrimitive(Primitive primitive);

	void addDragComposite(BaseComposite composite);

	void removeDragComposite(BaseComposite composite);

	// keys
	boolean addPressedKey(KeyStroke key);

	boolean removePressedKey(KeyStroke key);

	boolean isKeyPressed(KeyStroke key);

	void clearPressedKeyCache();

	void addKeyCommand(KeyStroke key, Command command);

	void removeKeyCommand(KeyStroke key);

	// registries and configuration
	CursorRegistry getCursorRegistry();

	int getCursorID(InteractionInfo info);

	DragRepresentationRegistry getDragRepresentationRegistry();

	void internalSetDragRepresentationKey(Object key);

	HighlightRegistry getHighlightRegistry();

	void internalSetHighlightKey(Object key);

	CompositeInteractionConfiguration getInteractionConfiguration();

	int getInteractionHotspot();

	void setInteractionHotspot(int hotspot);

	boolean isFixingCompositesOnInteraction();

	void enableFixingCompositesOnInteraction(boolean on);

	int getAutoScrollingStartDelay();

	void setAutoScrollingStartDelay(int delay);

	int getAutoScrollingSpeed();

	void setAutoScrollingSpeed(int speed);

	void registerAdditionalInteractionHandler(CompositeInteractionHandler handler);

	void registerInteractionRegionCalculator(InteractionRegionCalculator calculator);

	// repainting and drawing
	RepaintManager getRepaintManager();

	void setRepaintManager(RepaintManager manager);

	void enableRepaintManager();

	void disableRepaintManager();

	boolean isRepaintManagerEnabled();

	void updateView();

	int getActiveDrawflags();

	void draw(Renderer renderer, Device device, Transform2D transform);

	void draw(Renderer renderer, Device device, Transform2D transform, int flags);

	void print(Renderer renderer, Device device, Transform2D transform, BoundingBox bbox, int printingHints);

	boolean getAttendPrintingHints();

	void setAttendPrintingHints(boolean on);

	boolean isPrinting();

	// selection

	void setSelection(List composites);

	Boundary getSelectionBoundingBox();

	boolean hasSelection();

	boolean hasMultiSelection();

	boolean hasSubSelection();

	void select(BaseInteractable item, boolean addToSelection);

	void selectAll();

	void unselect(BaseInteractable item, boolean addToSelection);

	void unselect(List items);

	void unselectAll();

	void selectSubsequent(InteractionProvider provider);

	void unselectSubsequent(InteractionProvider provider);

	void dismissFromInteractionCycle(BaseInteractable item);

	List getInteractionProviders();

	InteractionItem getCurrentInteractionItemFor(BaseInteractable item);

	void descriptorChanged(BaseInteractable item, InteractionDescriptor descriptor, InteractionItem oldItem);

	Boundary internalGetSelectionBox();

	// interaction
	int hitsAt(InteractionInfo info);

	int selectAt(InteractionInfo info);

	int selectContaining(InteractionInfo info, Boundary box);

	int mouseDownAt(InteractionInfo info);

	int mouseUpAt(InteractionInfo info);

	int mouseMoveAt(InteractionInfo info);

	int mouseClickAt(InteractionInfo info);

	void preAction(InteractionInfo info);

	void startActionAt(InteractionInfo info);

	int actAt(InteractionInfo info);

	int stopActionAt(InteractionInfo info);

	int postAction(InteractionInfo info);

	boolean isActing();

	void dragStart();

	void dragAt(InteractionInfo info);

	void dragStop();

	void dropStart();

	void dropStop();
}
