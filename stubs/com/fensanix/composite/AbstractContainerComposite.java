/* Stand-in for the absent com.fensanix.composite library: what a group and a table share: fold settings and the interaction they provide for the composites they hold. */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.InteractionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;

abstract class AbstractContainerComposite extends DefaultComposite {
	static final int FOLDED = 1, UNFOLDED = 2;

	boolean foldable;
	int foldState = UNFOLDED, foldStateButtonCursor;
	HashMap<Integer, Size> foldStateSizes = new HashMap<Integer, Size>();
	String foldedGeometry, foldedStyle;
	/** The interaction item each interactable currently works with. */
	IdentityHashMap<BaseInteractable, InteractionItem> currentItems = new IdentityHashMap<BaseInteractable, InteractionItem>();

	AbstractContainerComposite(CoordinateSystem coordinateSystem) {
		super(coordinateSystem);
	}

	AbstractBaseComposite copy() {
		AbstractContainerComposite c = (AbstractContainerComposite) super.copy();
		c.foldStateSizes = new HashMap<Integer, Size>(foldStateSizes);
		c.currentItems = new IdentityHashMap<BaseInteractable, InteractionItem>();
		return c;
	}

	/** The composites held (children or cells). */
	abstract Collection members();

	/** The held composites under the pointer, topmost last. */
	abstract List<BaseComposite> hitMembers(InteractionInfo info);

	/** The info as seen from inside: the context transform includes the container's own mapping. */
	final InteractionInfo inner(InteractionInfo info) {
		Transform2D context = info.getContextTransform() == null ? innerTransform()
			: Transform2D.combine(innerTransform(), info.getContextTransform());
		InteractionInfo i = new InteractionInfo(context, info.getLocation(), info.getLocationStart(), info.getMouseInfo(),
			info.getKeymask(), info.getHotspot());
		i.setMode(info.getMode());
		return i;
	}

	/** Each selected composite starts the action with its move item. */
	final void startMoveItems() {
		for (Object c : getSelection())
			currentItems.put((BaseInteractable) c, ((BaseComposite) c).getMoveItem());
	}

	// folding

	public boolean isFoldable() {
		return foldable;
	}

	public void setFoldable(boolean flag) {
		foldable = flag;
	}

	public int getFoldState() {
		return foldState;
	}

	/** The size stored for the state; the current size if none is stored. */
	public Size getFoldStateSize(int state) {
		Size s = state == foldState ? null : foldStateSizes.get(state);
		return s != null ? new Size(s) : getSize();
	}

	public void setFoldStateSize(int state, Size size) {
		if (state == foldState)
			setSize(size);
		else
			foldStateSizes.put(state, new Size(size));
	}

	public int getFoldStateButtonCursor() {
		return foldStateButtonCursor;
	}

	public void setFoldStateButtonCursor(int cursor) {
		foldStateButtonCursor = cursor;
	}

	public String getFoldedGeometry() {
		return foldedGeometry;
	}

	public void setFoldedGeometry(String geom) {
		foldedGeometry = geom;
	}

	public String getFoldedStyle() {
		return foldedStyle;
	}

	public void setFoldedStyle(String style) {
		foldedStyle = style;
	}

	// interaction with the held composites

	public List getSelection() {
		List selection = new ArrayList();
		for (Object c : members())
			if (c instanceof BaseComposite && ((BaseComposite) c).isSelected())
				selection.add(c);
		return selection;
	}

	public Boundary getSelectionBoundingBox() {
		Boundary u = null;
		for (Object c : getSelection()) {
			Boundary b = ((BaseComposite) c).getBoundingBox();
			if (u == null)
				u = b;
			else
				u.union(b);
		}
		return u;
	}

	public boolean hasMultiSelection() {
		return getSelection().size() > 1;
	}

	/** The held containers, which provide interaction for their own composites. */
	public List getInteractionProviders() {
		List providers = new ArrayList();
		for (Object c : members())
			if (c instanceof InteractionProvider)
				providers.add(c);
		return providers;
	}

	public void dismissFromInteractionCycle(BaseInteractable caller) {
		currentItems.remove(caller);
	}

	public InteractionItem getCurrentInteractionItemFor(BaseInteractable proxy) {
		return currentItems.get(proxy);
	}

	/** An interactable in the current interaction now works with the given item. */
	public void descriptorChanged(BaseInteractable proxy, InteractionDescriptor descr, InteractionItem iitem) {
		if (currentItems.containsKey(proxy))
			currentItems.put(proxy, iitem);
	}

	/** Selects the item, adding it to the selection or (add false) making it the only one. */
	public void select(BaseInteractable item, boolean add) {
		if (!add)
			unselectAll();
		item.setSelected(true);
	}

	public void unselect(BaseInteractable item, boolean hide) {
		item.setSelected(false);
	}

	/** Selects the children of the given container. */
	public void selectSubsequent(InteractionProvider comp) {
		if (comp instanceof CompositeGroup)
			((CompositeGroup) comp).selectAll();
	}

	public void unselectSubsequent(InteractionProvider comp) {
		if (comp instanceof CompositeGroup)
			((CompositeGroup) comp).unselectAll();
	}

	public abstract void unselectAll();

	public int hitsAt(InteractionInfo info) {
		return hitMembers(info).size();
	}

	/** Selects the topmost composite under the pointer alone; returns the size of the selection before. */
	public int selectAt(InteractionInfo info) {
		int before = getSelection().size();
		List<BaseComposite> hit = hitMembers(info);
		if (!hit.isEmpty())
			select(hit.get(hit.size() - 1), false);
		return before;
	}

	public int mouseDownAt(InteractionInfo info) {
		List<BaseComposite> hit = hitMembers(info);
		for (BaseComposite c : hit)
			c.mouseDown(info);
		return hit.size();
	}

	public int mouseUpAt(InteractionInfo info) {
		List<BaseComposite> hit = hitMembers(info);
		for (BaseComposite c : hit)
			c.mouseUp(info);
		return hit.size();
	}

	public int mouseMoveAt(InteractionInfo info) {
		return hitMembers(info).size();
	}

	public int mouseClickAt(InteractionInfo info) {
		List<BaseComposite> hit = hitMembers(info);
		for (BaseComposite c : hit)
			c.mouseClick(info);
		return hit.size();
	}
}
