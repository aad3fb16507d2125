/* Stand-in for the absent com.fensanix.graphics library: one pointer event as the host passes it (locations, mouse info, key mask, hotspot) plus the engine's mode bits. */
package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Coordinate;

public class InteractionInfo {
	private final Transform2D contextTransform;
	private final Coordinate location;
	private final Coordinate locationStart;
	private final int mouseInfo;
	private final int keymask;
	private final int hotspot;
	private int mode;
	private boolean actionAllowed = true;

	/**
	 * @param contextTransform maps the locations into the coordinates of the element handled (may be null)
	 * @param location the current pointer location
	 * @param locationStart where the current action started
	 * @param mouseInfo the button and click count as the host encodes them
	 * @param keymask the modifier keys held
	 * @param hotspot an InteractionConstants.HOTSPOT_* value
	 */
	public InteractionInfo(Transform2D contextTransform, Coordinate location, Coordinate locationStart, int mouseInfo, int keymask,
			int hotspot) {
		this.contextTransform = contextTransform;
		this.location = location;
		this.locationStart = locationStart;
		this.mouseInfo = mouseInfo;
		this.keymask = keymask;
		this.hotspot = hotspot;
	}

	public Transform2D getContextTransform() {
		return contextTransform;
	}

	/** A copy of the current location (callers transform it in place). */
	public Coordinate getLocation() {
		return location == null ? null : new Coordinate(location);
	}

	/** A copy of the start location. */
	public Coordinate getLocationStart() {
		return locationStart == null ? null : new Coordinate(locationStart);
	}

	public int getMouseInfo() {
		return mouseInfo;
	}

	public int getKeymask() {
		return keymask;
	}

	public int getHotspot() {
		return hotspot;
	}

	/** Mode bits set by the engine for the current step (0x8000: the moved composites are held in place; their positions are computed from the info). */
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** False when the engine has refused the action in progress. */
	public boolean isActionAllowed() {
		return actionAllowed;
	}

	public void setActionAllowed(boolean actionAllowed) {
		this.actionAllowed = actionAllowed;
	}
}
