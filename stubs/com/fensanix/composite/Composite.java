/* Stand-in for the absent com.fensanix.composite library: a box-shaped composite with a location, a size and an inner coordinate system. */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.event.CompositeListener;
import com.fensanix.composite.event.VetoableCompositeListener;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.interaction.InteractionInfo;

/**
 * Declares a composite with a location, a size with a minimum, a bounding box and layout, savable
 * states, transforms, its coordinate system, listeners and deep copying.
 */
public interface Composite extends BaseComposite {
	int getBackgroundCursorID();
	void setBackgroundCursorID(int backgroundCursorID);
	Coordinate getLocation();
	void setLocation(Coordinate location);
	void addToLocation(Size size);
	void centerAtLocation(Coordinate coordinate);
	Size getMinimumSize();
	void setMinimumSize(Size size);
	Size getSize();
	void setSize(Size size);
	void setBoundingBox(int xmin, int xmax, int ymin, int ymax);
	void layout(int left, int top, int right, int bottom);
	CompositeState getState();
	void applyState(CompositeState state) throws StateNotApplicableException;
	Transform2D getTransform();
	void setTransform(Transform2D transform);
	CoordinateSystem getCoordinateSystem();
	void setCoordinateSystem(CoordinateSystem coordinateSystem);
	Transform2D getCoordinateSytemTransform(int containerCoordinateSystem);
	void addCompositeListener(CompositeListener listener);
	void removeCompositeListener(CompositeListener listener);
	void addVetoableCompositeListener(VetoableCompositeListener listener);
	void removeVetoableCompositeListener(VetoableCompositeListener listener);
	Composite deepCopy();
	boolean isResizable();
	void setResizable(boolean resizable);
	BoundingBox calculateBoundingBox(InteractionInfo interactionInfo);
	void internalSetHasSideHandles(boolean hasSideHandles);
	boolean internalGetHasSideHandles();
	void internalSetKeepAspectRatioAtCornerHandles(boolean keepAspectRatio);
	boolean internalGetKeepAspectRatioAtCornerHandles();
	BoundingBox getBoundingBox(int i);
}
