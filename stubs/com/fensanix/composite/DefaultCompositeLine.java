/* Stand-in for the absent com.fensanix.composite library: a polyline composite (points in its container's coordinates) with markers, a label and a sign. */
package com.fensanix.composite;

import com.fensanix.composite.event.CompositeLineEventVetoException;
import com.fensanix.composite.event.CompositeLineListener;
import com.fensanix.composite.event.VetoableCompositeLineListener;
import com.fensanix.composite.event.VetoableEventMediator;
import com.fensanix.composite.event.line.LineManipulationEvent;
import com.fensanix.composite.event.line.LineMoveEvent;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.TextFormatter;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;

import java.util.ArrayList;

/**
 * Changing points fires manipulation events; moving all points at once (translatePoints over the
 * whole line) fires move events, which a vetoable listener may stop.
 */
public class DefaultCompositeLine extends AbstractBaseComposite implements CompositeLine {
	/** How far (in container units) from a segment the pointer still hits the line. */
	static final int HIT_TOLERANCE = 4;

	ArrayList<Coordinate> points = new ArrayList<Coordinate>();
	Coordinate[] referenceCoordinates;
	/** The points when the interaction in progress started; null outside one. */
	Coordinate[] actionStartPoints;
	int[] segmentTypes;
	int type;
	boolean eachPointInteraction = true, manipulable = true, signVisible = true;
	StrokeFormat stroke = StrokeFormat.DEFAULT_STROKE_FORMAT;
	MarkerFormat markerBegin = MarkerFormat.DEFAULT_MARKER_FORMAT, markerEnd = MarkerFormat.DEFAULT_MARKER_FORMAT;
	String label;
	/** The upper left corner of the label; null places it at the middle of the line. */
	Coordinate labelLocation;
	int labelPositioning, signAnchor, signPlacement;
	/** The composite drawn at the sign anchor; every line has one (callers style its primitives). */
	Composite sign = new DefaultComposite(null);
	ArrayList<CompositeLineListener> listeners = new ArrayList<CompositeLineListener>();
	ArrayList<VetoableCompositeLineListener> vetoableListeners = new ArrayList<VetoableCompositeLineListener>();

	static final class LineState implements CompositeLineState {
		final Coordinate[] points, referenceCoordinates;
		final int[] segmentTypes;
		final int type, eventMask;
		final String label;
		final Coordinate labelLocation;
		final boolean signVisible, selected;

		LineState(DefaultCompositeLine l) {
			points = l.getCoordinates();
			referenceCoordinates = l.getReferenceCoordinates();
			segmentTypes = l.getSegmentTypes();
			type = l.type;
			eventMask = l.eventMask;
			label = l.label;
			labelLocation = l.labelLocation == null ? null : new Coordinate(l.labelLocation);
			signVisible = l.signVisible;
			selected = l.selected;
		}

		void restore(DefaultCompositeLine l) {
			l.points = copyList(points);
			l.setReferenceCoordinates(referenceCoordinates);
			l.setSegmentTypes(segmentTypes);
			l.type = type;
			l.label = label;
			l.labelLocation = labelLocation == null ? null : new Coordinate(labelLocation);
			l.signVisible = signVisible;
			l.selected = selected;
		}
	}

	DefaultCompositeLine() {
	}

	static ArrayList<Coordinate> copyList(Coordinate[] coordinates) {
		ArrayList<Coordinate> list = new ArrayList<Coordinate>();
		for (Coordinate c : coordinates)
			list.add(new Coordinate(c));
		return list;
	}

	static Coordinate[] copyArray(Coordinate[] coordinates) {
		return coordinates == null ? null : copyList(coordinates).toArray(new Coordinate[0]);
	}

	AbstractBaseComposite copy() {
		DefaultCompositeLine l = (DefaultCompositeLine) super.copy();
		l.points = copyList(getCoordinates());
		l.referenceCoordinates = copyArray(referenceCoordinates);
		l.segmentTypes = segmentTypes == null ? null : segmentTypes.clone();
		l.labelLocation = labelLocation == null ? null : new Coordinate(labelLocation);
		l.sign = sign == null ? null : sign.deepCopy();
		l.listeners = new ArrayList<CompositeLineListener>();
		l.vetoableListeners = new ArrayList<VetoableCompositeLineListener>();
		return l;
	}

	/** Runs a change of the points between manipulation events. */
	final void manipulate(Runnable change) {
		LineManipulationEvent e = new LineManipulationEvent((CompositeLine) outer());
		fire(EVENTS_OWN, listeners, mediator(), l -> l.compositePreManipulating(e));
		change.run();
		fire(EVENTS_OWN, listeners, mediator(), l -> l.compositePostManipulating(e));
		DefaultComposite.contentChanged(parent);
	}

	private boolean vetoed(LineMoveEvent e) {
		if ((eventMask & EVENTS_OWN) == 0)
			return false;
		try {
			for (VetoableCompositeLineListener l : new ArrayList<VetoableCompositeLineListener>(vetoableListeners))
				l.vetoableCompositePreMoving(e);
			VetoableEventMediator m = vetoableMediator();
			if (m != null)
				m.vetoableCompositePreMoving(e);
			return false;
		} catch (CompositeLineEventVetoException x) {
			return true;
		}
	}

	public Boundary getBoundingBox() {
		if (points.isEmpty())
			return new Boundary(0, 0, 0, 0);
		Boundary b = new Boundary(points.get(0).components[0], points.get(0).components[1], points.get(0).components[0], points.get(0).components[1]);
		for (Coordinate c : points)
			b.union(new Boundary(c.components[0], c.components[1], c.components[0], c.components[1]));
		return b;
	}

	/** The move item if the pointer is near a segment of the line. */
	public InteractionItem hits(InteractionInfo info) {
		Coordinate p = parentPoint(info.getContextTransform(), info.getLocation());
		if (p == null)
			return null;
		for (int i = 0; i < points.size(); i++) {
			Coordinate a = points.get(i), b = points.get(Math.min(i + 1, points.size() - 1));
			if (distance(p, a, b) <= HIT_TOLERANCE)
				return moveItem;
		}
		return null;
	}

	private static double distance(Coordinate p, Coordinate a, Coordinate b) {
		double dx = b.components[0] - a.components[0], dy = b.components[1] - a.components[1];
		double len2 = dx * dx + dy * dy;
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.components[0] - a.components[0]) * dx + (p.components[1] - a.components[1]) * dy) / len2));
		return Math.hypot(p.components[0] - a.components[0] - t * dx, p.components[1] - a.components[1] - t * dy);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isEachPointInteractionAllowed() {
		return eachPointInteraction;
	}

	public void setEachPointInteractionAllowed(boolean pointEdit) {
		eachPointInteraction = pointEdit;
	}

	public Coordinate getStartingLocation() {
		return points.isEmpty() ? null : new Coordinate(points.get(0));
	}

	public void setStartingLocation(Coordinate coordinate) {
		if (points.isEmpty())
			addCoordinate(coordinate);
		else
			setCoordinateAt(0, coordinate);
	}

	public Coordinate getEndingLocation() {
		return points.isEmpty() ? null : new Coordinate(points.get(points.size() - 1));
	}

	public void setEndingLocation(Coordinate coordinate) {
		if (points.size() < 2)
			addCoordinate(coordinate);
		else
			setCoordinateAt(points.size() - 1, coordinate);
	}

	public Coordinate[] getCoordinates() {
		return copyArray(points.toArray(new Coordinate[0]));
	}

	public void setCoordinates(Coordinate[] coordinates) {
		manipulate(() -> points = copyList(coordinates));
	}

	public int getCoordinateCount() {
		return points.size();
	}

	public Coordinate getCoordinateAt(int i) {
		return new Coordinate(points.get(i));
	}

	public void setCoordinateAt(int i, Coordinate coordinate) {
		manipulate(() -> points.set(i, new Coordinate(coordinate)));
	}

	public void addCoordinate(Coordinate coordinate) {
		manipulate(() -> points.add(new Coordinate(coordinate)));
	}

	public void insertCoordinate(int i, Coordinate coordinate) {
		manipulate(() -> points.add(i, new Coordinate(coordinate)));
	}

	/** Inserts the point at i into the given point list and makes that the line's points. */
	public void insertCoordinate(int i, Coordinate coordinate, Coordinate[] coordinates) {
		ArrayList<Coordinate> list = copyList(coordinates);
		list.add(i, new Coordinate(coordinate));
		manipulate(() -> points = list);
	}

	public void removeCoordinate(int i) {
		manipulate(() -> points.remove(i));
	}

	/** Removes the points i to j (both included). */
	public void removeCoordinates(int i, int j) {
		manipulate(() -> points.subList(i, j + 1).clear());
	}

	/** Moves the points from to to (both included) by (dx, dy); all of them at once is a move of the line. */
	public void translatePoints(int from, int to, int dx, int dy) {
		Runnable move = () -> {
			for (int i = from; i <= to; i++) {
				points.get(i).components[0] += dx;
				points.get(i).components[1] += dy;
			}
			if (labelLocation != null && from == 0 && to == points.size() - 1)
				labelLocation = new Coordinate(labelLocation.components[0] + dx, labelLocation.components[1] + dy);
		};
		if (from > 0 || to < points.size() - 1) {
			manipulate(move);
			return;
		}
		LineMoveEvent e = new LineMoveEvent((CompositeLine) outer());
		if (vetoed(e))
			return;
		fire(EVENTS_OWN, listeners, mediator(), l -> l.compositePreMoving(e));
		move.run();
		fire(EVENTS_OWN, listeners, mediator(), l -> l.compositePostMoving(e));
		DefaultComposite.contentChanged(parent);
	}

	public CompositeLineState getState() {
		return new LineState(this);
	}

	/** Restores the saved points and label quietly. */
	public void applyState(CompositeLineState state) throws StateNotApplicableException {
		if (!(state instanceof LineState))
			throw new StateNotApplicableException("not a state of a composite line: " + state);
		((LineState) state).restore(this);
	}

	public StrokeFormat getStroke() {
		return stroke;
	}

	public void setStroke(StrokeFormat stroke) {
		this.stroke = stroke;
	}

	public void setReferenceCoordinates(Coordinate[] coordinates) {
		referenceCoordinates = copyArray(coordinates);
	}

	public Coordinate[] getReferenceCoordinates() {
		return copyArray(referenceCoordinates);
	}

	public void setSegmentTypes(int[] segmentTypes) {
		this.segmentTypes = segmentTypes == null ? null : segmentTypes.clone();
	}

	public int[] getSegmentTypes() {
		return segmentTypes == null ? null : segmentTypes.clone();
	}

	public MarkerFormat getMarkerBegin() {
		return markerBegin;
	}

	public void setMarkerBegin(MarkerFormat markerFormat) {
		markerBegin = markerFormat;
	}

	public MarkerFormat getMarkerEnd() {
		return markerEnd;
	}

	public void setMarkerEnd(MarkerFormat markerFormat) {
		markerEnd = markerFormat;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		if (sign instanceof CompositeLabel)
			((CompositeLabel) sign).setText(label);
	}

	public void setLabel(Transform2D transform, ScaleValues scale, String label) {
		setLabel(label);
		if (sign instanceof CompositeLabel)
			((CompositeLabel) sign).adjustSize(transform, scale);
	}

	public boolean isSignVisible() {
		return signVisible;
	}

	public void setSignVisible(boolean signVisible) {
		this.signVisible = signVisible;
	}

	public void setLabelVisible(Transform2D transform, ScaleValues scale, boolean labelVisible) {
		setSignVisible(labelVisible);
	}

	public int getLabelPositioning() {
		return labelPositioning;
	}

	public void setLabelPositioning(int labelPositioning) {
		this.labelPositioning = labelPositioning;
	}

	public Composite getSign() {
		return sign;
	}

	public void setSign(Composite sign) {
		this.sign = sign;
	}

	public int getSignAnchor() {
		return signAnchor;
	}

	public void setSignAnchor(int signAnchor) {
		this.signAnchor = signAnchor;
	}

	public int getSignPlacement() {
		return signPlacement;
	}

	public void setSignPlacement(int signPlacement) {
		this.signPlacement = signPlacement;
	}

	/** The upper left corner of the label: where it was laid out, else centred on the middle of the line. */
	public Coordinate getLabelLocation() {
		if (labelLocation != null)
			return new Coordinate(labelLocation);
		Size size = getLabelSize();
		Coordinate mid = middle();
		return new Coordinate(mid.components[0] - size.extensions[0] / 2, mid.components[1] - size.extensions[1] / 2);
	}

	/** The point halfway along the line. */
	private Coordinate middle() {
		if (points.isEmpty())
			return new Coordinate(0, 0);
		double length = 0;
		for (int i = 1; i < points.size(); i++)
			length += length(points.get(i - 1), points.get(i));
		double rest = length / 2;
		for (int i = 1; i < points.size(); i++) {
			Coordinate a = points.get(i - 1), b = points.get(i);
			double d = length(a, b);
			if (d >= rest && d > 0) {
				double t = rest / d;
				return new Coordinate((int) Math.round(a.components[0] + t * (b.components[0] - a.components[0])),
					(int) Math.round(a.components[1] + t * (b.components[1] - a.components[1])));
			}
			rest -= d;
		}
		return new Coordinate(points.get(0));
	}

	private static double length(Coordinate a, Coordinate b) {
		return Math.hypot(b.components[0] - a.components[0], b.components[1] - a.components[1]);
	}

	/** The size of a label sign, else the size of the label text in the default font. */
	public Size getLabelSize() {
		if (sign instanceof CompositeLabel)
			return sign.getSize();
		return label == null || label.isEmpty() ? new Size(0, 0) : new TextFormatter().measure(label, DefaultCompositeLabel.defaultFont());
	}

	/** Puts the label's upper left corner (and the sign) at the coordinate. */
	public void layoutLabel(Coordinate coordinate) {
		labelLocation = new Coordinate(coordinate);
		if (sign != null)
			sign.setLocation(coordinate);
	}

	public void addCompositeLineListener(CompositeLineListener listener) {
		listeners.add(listener);
	}

	public void removeCompositeLineListener(CompositeLineListener listener) {
		listeners.remove(listener);
	}

	public void addVetoableCompositeLineListener(VetoableCompositeLineListener listener) {
		vetoableListeners.add(listener);
	}

	public void removeVetoableCompositeLineListener(VetoableCompositeLineListener listener) {
		vetoableListeners.remove(listener);
	}

	public CompositeLine deepCopy() {
		return (CompositeLine) copy();
	}

	public boolean isManipulable() {
		return manipulable;
	}

	public void setManipulable(boolean manipulable) {
		this.manipulable = manipulable;
	}

	/** The points (as they were when the interaction started) moved by the pointer's travel since then. */
	public Coordinate[] calculateCoordinates(InteractionInfo info) {
		Coordinate now = parentPoint(info.getContextTransform(), info.getLocation());
		Coordinate start = parentPoint(info.getContextTransform(), info.getLocationStart());
		Coordinate[] result = actionStartPoints != null ? copyArray(actionStartPoints) : getCoordinates();
		if (now == null || start == null || !movable)
			return result;
		for (Coordinate c : result) {
			c.components[0] += now.components[0] - start.components[0];
			c.components[1] += now.components[1] - start.components[1];
		}
		return result;
	}

	/** 1 (move the line) for the line's move item, 0 (nothing) for other items. */
	public int getActionMode(InteractionItem interactionItem) {
		return interactionItem == moveItem && movable ? 1 : 0;
	}

	public boolean preActing(InteractionInfo info, int interactionAction) {
		return interactionAction == 1 ? manipulable && eachPointInteraction : movable;
	}

	public boolean startAction(InteractionInfo info, int interactionAction) {
		actionStartPoints = getCoordinates();
		return super.startAction(info, interactionAction);
	}

	public void postActing(InteractionInfo info, int interactionAction) {
		actionStartPoints = null;
		super.postActing(info, interactionAction);
	}

	void applyFormats(AttributeSet formats) {
		Object line = value(formats, "Line", "Border"), begin = value(formats, "MarkerBegin", null), end = value(formats, "MarkerEnd", null);
		if (line instanceof StrokeFormat)
			stroke = (StrokeFormat) line;
		if (begin instanceof MarkerFormat)
			markerBegin = (MarkerFormat) begin;
		if (end instanceof MarkerFormat)
			markerEnd = (MarkerFormat) end;
	}

	void attributeChanged(String path, Object value) {
		super.attributeChanged(path, value);
		if (path.equals("Line:Type") && value instanceof Integer)
			type = (Integer) value;
		else if (path.equals("Line:MarkerBegin") && value instanceof MarkerFormat)
			markerBegin = (MarkerFormat) value;
		else if (path.equals("Line:MarkerEnd") && value instanceof MarkerFormat)
			markerEnd = (MarkerFormat) value;
	}
}
