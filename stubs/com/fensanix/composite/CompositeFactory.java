/* Stand-in for the absent com.fensanix.composite library: makes the engine's composites, groups, lines, labels, tables, swim lanes and views. */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;

import java.util.List;

public class CompositeFactory {
	private static final CompositeFactory INSTANCE = new CompositeFactory();

	private CompositeFactory() {
	}

	public static CompositeFactory newInstance() {
		return INSTANCE;
	}

	/** A composite whose inner coordinates are the given system (null: the default system). */
	public Composite newComposite(CoordinateSystem coordinateSystem) {
		return new DefaultComposite(coordinateSystem);
	}

	public CompositeGroup newCompositeGroup(CoordinateSystem coordinateSystem) {
		return new DefaultCompositeGroup(coordinateSystem);
	}

	public CompositeLine newCompositeLine() {
		return new DefaultCompositeLine();
	}

	public CompositeLabel newCompositeLabel(CoordinateSystem coordinateSystem) {
		return new DefaultCompositeLabel(coordinateSystem);
	}

	public CompositeTable newCompositeTable(CoordinateSystem coordinateSystem) {
		return new DefaultCompositeTable(coordinateSystem);
	}

	/** A swim lane shaped by the given geometry. */
	public CompositeSwimLane newCompositeSwimLane(GeometryDescriptor geometry) throws GeometryNotSupportedException {
		CompositeSwimLane lane = new DefaultCompositeSwimLane(geometry.getCoordinateSystem());
		lane.applyGeometry(geometry);
		return lane;
	}

	public CompositeSwimLanePool newCompositeSwimLanePool(CoordinateSystem coordinateSystem) {
		return new DefaultCompositeSwimLanePool(coordinateSystem);
	}

	public CompositeView newCompositeView(List composites) {
		return new DefaultCompositeView(composites);
	}
}
