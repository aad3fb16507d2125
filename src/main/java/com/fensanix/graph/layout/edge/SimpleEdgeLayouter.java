package com.fensanix.graph.layout.edge;

import com.fensanix.graph.layout.LayoutUtil;
import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graphics.Coordinate;

/**
 * Builds a new coordinate array for an edge from only its first and last points. The result is an
 * orthogonal polyline, a straight line or a four-point smooth curve. The public fields are read on
 * every call, so changing them affects later layouts by this instance.
 */
public class SimpleEdgeLayouter {

	/**
	 * When true, bends that have free room between the two stubs are put halfway. When false,
	 * preferBendDistance is used instead, clamped by each route to the room available.
	 */
	public boolean bendAtCenter = true;
	
	/**
	 * Only read when bendAtCenter is false, and in coordinate units.
	 */
	public int preferBendDistance = 1000;
	
	/** minimal distance from marker to edge, to give marker and edge (bend) not overlap. */
	public int minDistanceToMarker = 70;

	
	public SimpleEdgeLayouter() {
	}

	public void arrangeEdge(LayoutableEdge edge) {
		// Uses the edge's own type; getLayoutPoints describes what each type selects.
		arrangeEdge(edge, edge.getType());
	}
	
	public void arrangeEdge(LayoutableEdge edge, int type) {
		Coordinate[] coords = getArrangedCoords(edge, edge.getCoordinates(), edge.getMarkerBeginSize(), edge.getMarkerEndSize(), type);
		// The route is stored first, and the label is then placed against that same new array.
		edge.setCoordinates(coords);
		if (edge.hasLabel()) {
			LabelPlacement placement = new LabelPlacement();
    		placement.arrangeLabel(edge, coords);
		}
	}
	
	public Coordinate[] getArrangedCoords(LayoutableEdge lEdge, Coordinate[] coords, int markerBegin, int markerEnd, int type) {
		// true selects the direction at the begin of the edge, false at its end.
		int sourceDirection = LayoutUtil.getEdgeDirection(lEdge,true);
		int targetDirection = LayoutUtil.getEdgeDirection(lEdge,false);
		
		return getArrangedCoords(lEdge, coords, markerBegin, markerEnd, sourceDirection, targetDirection, type);
	}

	public Coordinate[] getArrangedCoords(LayoutableEdge lEdge, Coordinate[] coords, int markerBegin, int markerEnd, int sourceDirection, int targetDirection, int type) {
		// Only the first and last of these coordinates are read by the routing.
		EdgeElement edge = new EdgeElement(lEdge, coords);
		edge.beginMarkerSize = markerBegin;
		edge.endMarkerSize = markerEnd;
		
		edge.sourceDirection = sourceDirection;
		edge.targetDirection = targetDirection;

		edge.coords = getLayoutPoints(edge, type);

		return edge.coords;
	}

	void arrangeEdge(EdgeElement edge) {
		// Uses the wrapped edge's own type, unlike arrangeEdges, which applies one type to all.
		edge.coords = getLayoutPoints(edge, edge.ledge.getType());
	}

	/**
	 * Every element is routed with the given type, whatever its own edge type is. Each element
	 * keeps its own directions and marker sizes.
	 */
	void arrangeEdges(EdgeElement[] edges, int type) {
		for (int i = 0; i < edges.length; i++) {
			edges[i].coords = getLayoutPoints(edges[i], type);
		}
	}
	
	/**
	 * Type 1 always gives a straight line and ignores directions and markers. Any other type gives
	 * an orthogonal route, and type 3 changes the result only when neither end has a direction. At
	 * least one coordinate is needed; with exactly one, source and target are the same point.
	 */
	Coordinate[] getLayoutPoints(EdgeElement edge, int type) {
		Coordinate source = edge.coords[0];
		Coordinate target = edge.coords[edge.coords.length-1];

		// type 1: straight line
		if (type == 1) {
			Coordinate[] coords = new Coordinate[2];
			coords[0] = source;
			coords[1] = target;
			return coords;
		}
		
		// Direction codes name the side of a node the edge attaches to: 1 faces smaller x, 2
		// larger x, 3 smaller y, 4 larger y. The source code is the side the edge leaves from, the
		// target code the side it enters by, and 0 means none was given.
		int sourceDirection = edge.sourceDirection;
		int targetDirection = edge.targetDirection;

		// direction 0: no direction given
		if (sourceDirection == 0 && targetDirection == 0) {
			// just draw a bend line in the middle (type 3: smooth curve).
			if (type == 3)
				return routeSmoothCurve(source, target);
			else
				return routeMidpointBend(source, target);
		}
			
		// At most one of the two is still zero here, because both being zero returned above. The
		// missing side is derived from the given one so the two ends fit together.
		if (sourceDirection == 0)
			sourceDirection = inferSourceDirection(source, target, targetDirection);
		if (targetDirection == 0)
			targetDirection = inferTargetDirection(source, target, sourceDirection);

		// Stub length at each end is the marker size plus minDistanceToMarker, e.g. 30 + 70 = 100.
		// The routes keep this much straight line beside a node before the first bend, unless they
		// widen it.
		int beginDistance = edge.beginMarkerSize+minDistanceToMarker;
		int endDistance = edge.endMarkerSize+minDistanceToMarker;
		
		// directions 1 and 2 are horizontal, 3 and 4 vertical (see directionByAngle)
		switch (sourceDirection) {
		case 3:
			switch (targetDirection) {
				case 3:
					return routeBothUp(source, target, beginDistance, endDistance);
				case 4:
					return routeUpThenDown(source, target, beginDistance, endDistance);
				case 1:
					return routeUpThenRight(source, target, beginDistance, endDistance);
				case 2:
					return routeUpThenLeft(source, target, beginDistance, endDistance);
			}
			// Reached only when targetDirection is outside 1 to 4.
			break;
		case 1:
			switch (targetDirection) {
				case 3:
					return routeRightThenUp(source, target, beginDistance, endDistance);
				case 4:
					return routeRightThenDown(source, target, beginDistance, endDistance);
				case 1:
					return routeBothLeft(source, target, beginDistance, endDistance);
				case 2:
					return routeRightToLeft(source, target, beginDistance, endDistance);
			}
			break;
		case 4:
			switch (targetDirection) {
				case 3:
					return routeDownToUp(source, target, beginDistance, endDistance);
				case 4:
					return routeBothDown(source, target, beginDistance, endDistance);
				case 1:
					return routeDownThenRight(source, target, beginDistance, endDistance);
				case 2:
					return routeDownThenLeft(source, target, beginDistance, endDistance);
			}
			break;
		case 2:
			switch (targetDirection) {
				case 3:
					return routeLeftThenUp(source, target, beginDistance, endDistance);
				case 4:
					return routeLeftThenDown(source, target, beginDistance, endDistance);
				case 1:
					return routeLeftToRight(source, target, beginDistance, endDistance);
				case 2:
					return routeBothRight(source, target, beginDistance, endDistance);
			}
			break;
		}

		
		// Fallback for a source or target direction outside 1 to 4: the edge becomes a straight
		// line.
		Coordinate[] coords = new Coordinate[2];
		coords[0] = source;
		coords[1] = target;
		return coords;
	}
	
	/**
	 * Derives the target side from the source side. If the target lies where the source leaves to,
	 * or is level with it, the target gets the side facing back (1 gives 2, 3 gives 4). Otherwise
	 * it gets the same side as the source, which makes a U-shaped route. Any other source value
	 * falls back to the angle.
	 */
	private int inferTargetDirection(Coordinate source, Coordinate target, int sourceDirection) {
		switch (sourceDirection) {
			case 1:
				if (target.getX() <= source.getX())
					return 2;
				return 1;
			case 2:
				if (target.getX() >= source.getX())
					return 1;
				return 2;
			case 3:
				if (target.getY() <= source.getY())
					return 4;
				return 3;
			case 4:
				if (target.getY() >= source.getY())
					return 3;
				return 4;
			default:
				return directionByAngle(source, target);
		}
	}

	/**
	 * Mirror of inferTargetDirection. If the source lies on the side the target faces, or is level
	 * with it, the source leaves towards the target (target 1 gives source 2). Otherwise it leaves
	 * the way the target faces. Any other value falls back to the opposite angle.
	 */
	private int inferSourceDirection(Coordinate source, Coordinate target, int targetDirection) {
		switch (targetDirection) {
			case 1:
				if (target.getX() >= source.getX())
					return 2;
				return 1;
			case 2:
				if (target.getX() <= source.getX())
					return 1;
				return 2;
			case 3:
				if (target.getY() >= source.getY())
					return 4;
				return 3;
			case 4:
				if (target.getY() <= source.getY())
					return 3;
				return 4;
			default:
				return oppositeDirectionByAngle(source, target);
		}
	}

	
	/**
	 * Calculate direction in degrees between source and target to
	 * estimate the target direction if not given.
	 * <br />  -45 bis   45: direction 1
	 * <br />   45 bis  135: direction 3
	 * <br />  135 bis  225: direction 2
	 * <br />  225 bis -45: direction 4
	 */
	private int directionByAngle(Coordinate source, Coordinate target) {
		// atan2 takes y first and yields -180 to 180 degrees, which is shifted to 0 to 360 below.
		// Identical points give atan2(0, 0) = 0 and so direction 1.
		double angle = Math.toDegrees(Math.atan2(target.getY()-source.getY() , target.getX()-source.getX()));
		if (angle < 0)
			angle = 360+angle;
		
		// Ranges share their bounds and the first test wins, so exactly 45 gives 1, 135 gives 3
		// and 225 gives 2. An angle from 45 to 135 means the target has larger y, so it is entered
		// by its side facing smaller y.
		if ((angle >= 360-45 && angle <= 360) || (angle >= 0 && angle <= 45))
			return 1;
		
		else if (angle >= 45 && angle <= 135)
			return 3;
		else if (angle >= 135 && angle <= 135+90)
			return 2;
		else if (angle >= 135+90 && angle <= 225+90)
			return 4;
		else
			return 0;
	}

	/**
	 * Calculate opposite direction in degrees between source and target to
	 * estimate the source direction if not given.
	 * <br />  -45 bis   45: direction 2
	 * <br />   45 bis  135: direction 4
	 * <br />  135 bis  225: direction 1
	 * <br />  225 bis -45: direction 3
	 */
	private int oppositeDirectionByAngle(Coordinate source, Coordinate target) {
		// Same ranges as directionByAngle, each mapped to the opposite side, so the source leaves
		// towards the target; a target straight at larger x gives 2.
		double angle = Math.toDegrees(Math.atan2(target.getY()-source.getY() , target.getX()-source.getX()));
		if (angle < 0)
			angle = 360+angle;
		
		if ((angle >= 360-45 && angle <= 360) || (angle >= 0 && angle <= 45))
			return 2;
		
		else if (angle >= 45 && angle <= 135)
			return 4;
		else if (angle >= 135 && angle <= 135+90)
			return 1;
		else if (angle >= 135+90 && angle <= 225+90)
			return 3;
		else
			return 0;
	}

	/**
	 * Routes both ends towards smaller y and joins them on the lower of the two y values.
	 */
	private Coordinate[] routeBothUp(Coordinate source, Coordinate target, int beginDistance, int endDistance) {
		Coordinate[] coords = new Coordinate[4];

		coords[0] = source;
		coords[3] = target;
		
		// The shared run lies at the smaller y so both stubs keep at least their length. Example:
		// y 500 and 300 with stubs 100 give min(400, 200) = 200.
		int midRouting = Math.min(coords[0].getY()-beginDistance, coords[3].getY()-endDistance);
		coords[1] = new Coordinate(coords[0].getX(), midRouting);
		coords[2] = new Coordinate(coords[3].getX(), midRouting);
		
		return coords;
	}

	/**
	 * Leaves the source towards smaller y and enters the target from larger x.
	 */
	private Coordinate[] routeUpThenLeft(Coordinate source, Coordinate target, int beginDistance, int endDistance) {
		// One corner at (source x, target y) is enough when the target lies at least a stub
		// towards smaller y and a stub towards smaller x. Otherwise five points are used: out
		// along the source stub, across to a stub beside the target, then level with it.
		Coordinate[] coords = null;
		// it is possible to route along the source side with a single bend.
		if (target.getY() <= source.getY()-beginDistance && target.getX()+endDistance <= source.getX()) {
			coords = new Coordinate[3];
			coords[0] = source;
			coords[2] = target;
			coords[1] = new Coordinate(coords[0].getX(), coords[2].getY());
		}
		else {
			coords = new Coordinate[5];
            coords[0] = source;
            coords[4] = target;
            
            // prefer bend at center, else use the preferred bend distance limited by the residual space.
            if (target.getX()+endDistance > source.getX()) { 
            	// side-routing
            	int residualHeight = (source.getY()-beginDistance)-target.getY()-endDistance;
            	// This is the room left above the source stub after reserving the target stub.
            	// Example: source y 1000, target y 400, stubs 100 leave 400. With bendAtCenter the
            	// stub becomes 300, so the run lies at y 700, halfway. Otherwise it becomes
            	// min(1000, 400 + 100) = 500, at y 500.
            	if (residualHeight > 0) {
            		if (bendAtCenter)
            			beginDistance = (source.getY() - target.getY())/2;
            		else {
            			beginDistance = Math.min(preferBendDistance, residualHeight+beginDistance);
            		}
            	} 
            } else {
            	// bend
            	int residualWidth = (target.getX()+endDistance)-source.getX()+beginDistance;
            	// A negative value means there is x room between the two stubs. With bendAtCenter,
            	// source x 1000, target x 200 and stubs 100, the target stub grows to max(100,
            	// 400) = 400, so the vertical run lies at x 600, halfway.
            	if (residualWidth < 0) {
            		if (bendAtCenter)
            			endDistance = Math.max(endDistance, (source.getX() - target.getX())/2);
            		else {
            			endDistance = Math.max(-residualWidth-preferBendDistance, endDistance);
            		}
            	}
            }

            // The points below use beginDistance and endDistance as widened above, not the stub
            // lengths passed in.
            coords[1] = new Coordinate(source.getX(), (source.getY()-beginDistance));
            coords[2] = new Coordinate(coords[4].getX()+endDistance, coords[1].getY());
            coords[3] = new Coordinate(coords[2].getX(), target.getY());
		}
		return coords;
	}

	/**
	 * Leaves the source towards smaller y and enters the target from larger y.
	 */
	private Coordinate[] routeUpThenDown(Coordinate source, Coordinate target, int beginDistance, int endDistance) {
		Coordinate[] coords = null;
		// Only a target strictly at smaller y on the same x is joined directly; equal points take
		// the routed path.
		if (target.getX() == source.getX() && target.getY() < source.getY()) {
			// same x = same over each other
			// only route up (bottom to top) simple straight line
			coords = new Coordinate[2];
			coords[0] = source;
			coords[1] = target;
		}
		else {
            // This is the negated y room between the source stub end and the target stub end. If
            // it is positive the stubs overlap, so the edge detours sideways in six points and
            // crosses back halfway in x.
            int heightInBetween = (target.getY()+endDistance)-source.getY()+beginDistance;
            if (heightInBetween > 0) {
        		coords = new Coordinate[6];
	            coords[0] = source;
	            coords[5] = target;

	            // Truncates toward zero, e.g. a difference of -5 gives -2.
	            int diffAbs = (coords[5].getX()-coords[0].getX())/2;
                
                coords[1] = new Coordinate(source.getX(), (source.getY()-beginDistance));
                coords[2] = new Coordinate(coords[1].getX()+diffAbs, coords[1].getY());
                coords[3] = new Coordinate(coords[2].getX(), target.getY()+endDistance);
                coords[4] = new Coordinate(target.getX(), coords[3].getY());
            } 
            else {
        		// enough space between source and target: bend in the middle or at the preferred distance.
        		coords = new Coordinate[4];
	            coords[0] = source;
	            coords[3] = target;
            	int diffCenter;
            	// Example: source y 1000, target y 400, stubs 100 give -400. With bendAtCenter the
            	// run lies 100 + 200 = 300 above the source, at y 700, halfway. Otherwise it lies
            	// min(max(1000, 100), 500) = 500 above, at y 500, which still keeps the target
            	// stub.
            	if (bendAtCenter)
            		diffCenter = beginDistance - (heightInBetween/2);
            	else
            		diffCenter = Math.min(Math.max(preferBendDistance, beginDistance), -heightInBetween + beginDistance);
	            
	            coords[1] = new Coordinate(coords[0].getX(), (coords[0].getY()-diffCenter));
	            coords[2] = new Coordinate(coords[3].getX(), coords[1].getY());
            }
		}
		return coords;
	}
	
	/**
	 * Leaves the source towards smaller y and enters the target from smaller x.
	 */
	private Coordinate[] routeUpThenRight(Coordinate source, Coordinate target, int beginDistance, int endDistance) {
		// Same shape as routeUpThenLeft mirrored in x, so the target stub lies at target x minus
		// endDistance.
		Coordinate[] coords = null;
        // it is possible to route along the source side with a single bend.
		if (target.getY() <= source.getY()-beginDistance && target.getX()-endDistance >= source.getX()) {
			coords = new Coordinate[3];
			coords[0] = source;
			coords[2] = target;
			coords[1] = new Coordinate(coords[0].getX(), coords[2].getY());
		}
		else {
            coords = new Coordinate[5];
            coords[0] = source;
            coords[4] = target;
            
            // prefer bend at center, else use the preferred bend distance limited by the residual space.
            if (target.getX()-endDistance < source.getX()) { 
            	// side-routing
            	int residualHeight = (source.getY()-beginDistance)-target.getY()-endDistance;
            	if (residualHeight > 0) {
            		if (bendAtCenter)
            			beginDistance = (source.getY() - target.getY())/2;
            		else {
            			beginDistance = Math.min(preferBendDistance, residualHeight+beginDistance);
            		}
            	} 
            } else {
            	// bend
            	int residualWidth = (target.getX()-endDistance)-source.getX()-beginDistance;
            	if (residualWidth > 0) {
            		if (bendAtCenter)
            			endDistance = Math.max(endDistance, (-source.getX() + target.getX())/2);
            		else {
            			endDistance = Math.max(residualWidth-preferBendDistance, endDistance);
            		}
            	}
            }

            coords[1] = new Coordinate(source.getX(), (source.getY()-beginDistance));
            coords[2] = new Coordinate(coords[4].getX()-endDistance, coords[1].getY());
            coords[3] = new Coordinate(coords[2].getX(), target.getY());
		}
		
		return coords;
	}

	/**
	 * Leaves the source towards larger x and enters the target from smaller y.
	 */
	private Coordinate[] routeLeftThenUp(Coordinate source, Coordinate target, int beginDistance, int endDistance) {
		// Same scheme as routeUpThenLeft with x and y swapped. The single corner lies at (target
		// x, source y).
		Coordinate[] coords = null;
        // it is possible to route along the source side with a single bend.
		if (target.getY()-endDistance >= source.getY() && target.getX() >= source.getX()+beginDistance) {
			coords = new Coordinate[3];
			coords[0] = source;
			coords[2] = target;
			coords[1] = new Coordinate(coords[2].getX(), coords[0].getY());
		}
		else
		{
            coords = new Coordinate[5];
            coords[0] = source;
            coords[4] = target;
            
            // prefer bend at center, else use the preferred bend distance limited by the residual space.
            if (target.getY()-endDistance < source.getY()) { 
            	int residualWidth = (target.getX()-endDistance)-source.getX()-beginDistance;
            	// side-routing
            	if (residualWidth > 0) {
            		if (bendAtCenter)
            			beginDistance = (-source.getX() + target.getX())/2;
            		else {
            			// residualWidth plus beginDistance is the whole room up to the target
            			// stub, so preferBendDistance is clamped to it.
            			beginDistance = Math.min(preferBendDistance, residualWidth+beginDistance);
            		}
            	}
            } else {
            	// bend
            	int residualHeight = (target.getY()-endDistance)-source.getY()-beginDistance;
            	if (residualHeight > 0) {
            		if (bendAtCenter)
            			endDistance = Math.max(endDistance, (-source.getY() + target.getY())/2);
            		else {
            			endDistance = Math.max(residualHeight-preferBendDistance, endDistance);
            		}
            	}
            }

            coords[1] = new Coordinate(source.getX()+beginDistance, source.getY());
            coords[2] = new Coordinate(coords[1].getX(), coords[4].getY()-endDistance);
            coords[3] = new Coordinate(target.getX(), coords[2].getY());
		}
		
		return coords;
	}

	/**
	 * Routes both ends towards larger x and joins them on the larger of the two x values.
	 */
	private Coordinate[] routeBothRight(Coordinate source, Coordinate target, int beginDistance, int endDistance) {
		Coordinate[] coords = new Coordinate[4];

		coords[0] = source;
		coords[3] = target;

		// Example: x 0 and 300 with stubs 100 give max(100, 400) = 400.
		int minPoint = Math.max(coords[0].getX()+beginDistance, coords[3].getX()+endDistance);
		coords[1] = new Coordinate(minPoint, coords[0].getY());
		coords[2] = new Coordinate(minPoint, coords[3].getY());
		
		return coords;
	}

	/**
	 * Leaves the source towards larger x and enters the target from larger y.
	 */
	private Coordinate[] routeLeftThenDown(Coordinate source, Coordinate target, int beginDistance, int endDistance) {
		// Same shape as routeLeftThenUp mirrored in y, so the target stub lies at target y plus
		// endDistance.
		Coordinate[] coords = null;
        // it is possible to route along the source side with a single bend.
		if (target.getY()+endDistance <= source.getY() && target.getX() >= source.getX()+beginDistance) {
			coords = new Coordinate[3];
			coords[0] = source;
			coords[2] = target;
			coords[1] = new Coordinate(coords[2].getX(), coords[0].getY());
		}
		else {
            coords = new Coordinate[5];
            coords[0] = source;
            coords[4] = target;
            
            // prefer bend at center, else use the preferred bend distance limited by the residual space.
            if (target.getY()+endDistance > source.getY()) { 
            	int residualWidth = (target.getX()-endDistance)-source.getX()-beginDistance;
            	// side-routing
            	if (residualWidth > 0) {
            		if (bendAtCenter)
            			beginDistance = (-source.getX() + target.getX())/2;
            		else {
            			beginDistance = Math.min(preferBendDistance, residualWidth+beginDistance);
            		}
            	}
            } else {
            	// bend
            	int residualHeight = (target.getY()+endDistance)-source.getY()+beginDistance;
            	if (residualHeight < 0) {
            		if (bendAtCenter)
            			endDistance = Math.max(endDistance, (source.getY() - target.getY())/2);
            		else {
            			endDistance = Math.max(-residualHeight-preferBendDistance, endDistance);
            		}
            	}
            }

            coords[1] = new Coordinate(source.getX()+beginDistance, source.getY());
            coords[2] = new Coordinate(coords[1].getX(), coords[4].getY()+endDistance);
            coords[3] = new Coordinate(target.getX(), coords[2].getY());
		}
		
		return coords;
	}

	/**
	 * Leaves the source towards larger x and enters the target from smaller x.
	 * If both lie on the same y and the target is to the right, the edge is a straight line.
	 */
	private Coordinate[] routeLeftToRight(Coordinate source, Coordinate target, int beginDistance, int endDistance) {
		if ((target.getY() == source.getY() && target.getX() > source.getX()) ) {
			Coordinate[] coords = new Coordinate[2];
			coords[0] = source;
			coords[1] = target;
			return coords;
		}
		Coordinate[] coords = null;
		// This is the x room between the two stub ends, and a negative value means they overlap,
		// so the edge comes back through a run halfway in y. Example: source x 0, target x 1000,
		// stubs 100 give 800.
		int diffAEgg = target.getX()-endDistance - (source.getX()+beginDistance);
		if (diffAEgg < 0) {
			coords = new Coordinate[6];
			coords[0] = source;
			coords[5] = target;
			int diffLeftRight = (coords[5].getY()-coords[0].getY())/2;
            
            coords[1] = new Coordinate(source.getX()+beginDistance, coords[0].getY());
            coords[2] = new Coordinate(coords[1].getX(), coords[0].getY()+diffLeftRight);
            coords[3] = new Coordinate(coords[5].getX()-endDistance, coords[2].getY());
            coords[4] = new Coordinate(coords[3].getX(), coords[5].getY());
            
		}
		else {
			coords = new Coordinate[4];
			coords[0] = source;
			coords[3] = target;
			
			int sourceX;
			// With that example the vertical run lies at 0 + 100 + 400 = 500 with bendAtCenter.
			// Otherwise it lies at min(max(1000, 100), 900) = 900, where the target stub begins.
			if (bendAtCenter)
				sourceX = source.getX()+beginDistance+(diffAEgg/2);
        	else
        		sourceX = source.getX()+Math.min(Math.max(preferBendDistance, beginDistance), diffAEgg+beginDistance);
			
            coords[1] = new Coordinate(sourceX, source.getY());
            coords[2] = new Coordinate(coords[1].getX(), coords[3].getY());
		}
		
		return coords;
	}

	/**
	 * Leaves the source towards larger y and enters the target from smaller y.
	 * If both lie on the same x and the target is below, the edge is a straight line.
	 */
	private Coordinate[] routeDownToUp(Coordinate source, Coordinate target, int beginDistance, int endDistance) {
		if ((target.getX() == source.getX() && target.getY() > source.getY())) {
			Coordinate[] coords = new Coordinate[2];
			coords[0] = source;
			coords[1] = target;
			return coords;
		}
		Coordinate[] coords = null;
		// Vertical counterpart of routeLeftToRight: this is the y room between the stubs, and a
		// negative value leads to a detour halfway in x.
		int diffAEgg = target.getY()-endDistance - (source.getY()+beginDistance);
		if (diffAEgg < 0) {
            coords = new Coordinate[6];
            coords[0] = source;
            coords[5] = target;
            
            int diffUpDown = (coords[5].getX()-coords[0].getX())/2;
            
            coords[1] = new Coordinate(source.getX(), (source.getY()+beginDistance));
            coords[2] = new Coordinate(coords[1].getX()+diffUpDown, coords[1].getY());
            coords[3] = new Coordinate(coords[2].getX(), target.getY()-endDistance);
            coords[4] = new Coordinate(target.getX(), coords[3].getY());
		}
		else {
            coords = new Coordinate[4];
            coords[0] = source;
            coords[3] = target;
            // place in the middle
			int sourceY;
			if (bendAtCenter)
				sourceY = source.getY()+beginDistance+(diffAEgg/2);
        	else
        		sourceY = source.getY()+Math.min(Math.max(preferBendDistance, beginDistance), diffAEgg+beginDistance);
            coords[1] = new Coordinate(coords[0].getX(), sourceY);
            coords[2] = new Coordinate(coords[3].getX(), coords[1].getY());
		}
		
		return coords;
		
	}

	/**
	 * Leaves the source towards larger y and enters the target from larger x.
	 */
	private Coordinate[] routeDownThenLeft(Coordinate source, Coordinate target, int beginDistance, int endDistance) {
		// Same shape as routeUpThenLeft mirrored in y: the edge first goes a stub towards larger
		// y.
		Coordinate[] coords = null;
        // it is possible to route along the source side with a single bend.
		if (target.getY() >= source.getY()+beginDistance && target.getX() <= source.getX()-endDistance) {
			coords = new Coordinate[3];
			coords[0] = source;
			coords[2] = target;
			coords[1] = new Coordinate(coords[0].getX(), coords[2].getY());
		}
		else {
            coords = new Coordinate[5];
            coords[0] = source;
            coords[4] = target;
            
            // prefer bend at center, else use the preferred bend distance limited by the residual space.
            if (target.getX()+endDistance > source.getX()) { 
            	// side-routing
            	int residualHeight = (target.getY()-endDistance)-source.getY()-beginDistance;
            	if (residualHeight > 0) {
            		if (bendAtCenter)
            			beginDistance = (-source.getY() + target.getY())/2;
            		else {
            			beginDistance = Math.min(preferBendDistance, residualHeight+beginDistance);
            		}
            	} 
            } else {
            	// bend
            	int residualWidth = (target.getX()+endDistance)-source.getX()+beginDistance;
            	if (residualWidth < 0) {
            		if (bendAtCenter)
            			endDistance = Math.max(endDistance, (source.getX() - target.getX())/2);
            		else {
            			endDistance = Math.max(-residualWidth-preferBendDistance, endDistance);
            		}
            	}
            }

            coords[1] = new Coordinate(source.getX(), source.getY()+beginDistance);
            coords[2] = new Coordinate(coords[4].getX()+endDistance, coords[1].getY());
            coords[3] = new Coordinate(coords[2].getX(), target.getY());
		}
		
		return coords;
	}
	
	/**
	 * Routes both ends towards larger y and joins them on the larger of the two y values.
	 */
	private Coordinate[] routeBothDown(Coordinate source, Coordinate target, int beginDistance, int endDistance) {
		Coordinate[] coords = new Coordinate[4];
		coords[0] = source;
		coords[3] = target;
		// Example: y 0 and 300 with stubs 100 give max(100, 400) = 400.
		int minPoint = Math.max(coords[0].getY()+beginDistance, coords[3].getY()+endDistance);
		coords[1] = new Coordinate(coords[0].getX(), minPoint);
		coords[2] = new Coordinate(coords[3].getX(), minPoint);
		
		return coords;
	}

	/**
	 * Leaves the source towards larger y and enters the target from smaller x.
	 */
	private Coordinate[] routeDownThenRight(Coordinate source, Coordinate target, int beginDistance, int endDistance) {
		// Same shape as routeUpThenRight mirrored in y.
		Coordinate[] coords = null;
        // it is possible to route along the source side with a single bend.
		if (target.getY() >= source.getY()+beginDistance && target.getX()-endDistance >= source.getX()) {
			coords = new Coordinate[3];
			coords[0] = source;
			coords[2] = target;
			coords[1] = new Coordinate(coords[0].getX(), coords[2].getY());
		}
		else {
            coords = new Coordinate[5];
            coords[0] = source;
            coords[4] = target;
            
            // prefer bend at center, else use the preferred bend distance limited by the residual space.
            if (target.getX()-endDistance < source.getX()) { 
            	// side-routing
            	int residualHeight = (target.getY()-endDistance)-source.getY()-beginDistance;
            	if (residualHeight > 0) {
            		if (bendAtCenter)
            			beginDistance = (-source.getY() + target.getY())/2;
            		else {
            			beginDistance = Math.min(preferBendDistance, residualHeight+beginDistance);
            		}
            	} 
            } else {
            	// bend
            	int residualWidth = (target.getX()-endDistance)-source.getX()-beginDistance;
            	if (residualWidth > 0) {
            		if (bendAtCenter)
            			endDistance = Math.max(endDistance, (-source.getX() + target.getX())/2);
            		else {
            			endDistance = Math.max(residualWidth-preferBendDistance, endDistance);
            		}
            	}
            }

            coords[1] = new Coordinate(source.getX(), source.getY()+beginDistance);
            coords[2] = new Coordinate(coords[4].getX()-endDistance, coords[1].getY());
            coords[3] = new Coordinate(coords[2].getX(), target.getY());
		}
		
		return coords;
	}

	/**
	 * Leaves the source towards smaller x and enters the target from smaller y.
	 */
	private Coordinate[] routeRightThenUp(Coordinate source, Coordinate target, int beginDistance, int endDistance) {
		// Same shape as routeLeftThenUp mirrored in x: the edge first goes a stub towards smaller
		// x.
		Coordinate[] coords = null;
        // it is possible to route along the source side with a single bend.
		if (target.getY()-endDistance >= source.getY() && target.getX() <= source.getX()-beginDistance) {
			coords = new Coordinate[3];
			coords[0] = source;
			coords[2] = target;
			coords[1] = new Coordinate(coords[2].getX(), coords[0].getY());
		}
		else {
            coords = new Coordinate[5];
            coords[0] = source;
            coords[4] = target;
            
            // prefer bend at center, else use the preferred bend distance limited by the residual space.
            if (target.getY()-endDistance < source.getY()) { 
            	// side-routing
            	int residualHeight = (source.getX()-beginDistance)-target.getX()-endDistance;
            	if (residualHeight > 0) {
            		if (bendAtCenter)
            			beginDistance = (source.getX() - target.getX())/2;
            		else {
            			beginDistance = Math.min(preferBendDistance, residualHeight+beginDistance);
            		}
            	} 
            } else {
            	// bend
            	int residualWidth = (target.getY()-endDistance)-source.getY()-beginDistance;
            	if (residualWidth > 0) {
            		if (bendAtCenter)
            			endDistance = Math.max(endDistance, (-source.getY() + target.getY())/2);
            		else {
            			endDistance = Math.max(residualWidth-preferBendDistance, endDistance);
            		}
            	}
            }

			coords[1] = new Coordinate(source.getX()-beginDistance, source.getY());
			coords[2] = new Coordinate(coords[1].getX(), coords[4].getY()-endDistance);
			coords[3] = new Coordinate(target.getX(), coords[2].getY());
		}
		
		return coords;
	}

	/**
	 * Leaves the source towards smaller x and enters the target from larger x.
	 * If both lie on the same y and the target is to the left, the edge is a straight line.
	 */
	private Coordinate[] routeRightToLeft(Coordinate source, Coordinate target, int beginDistance, int endDistance) {
		if ((source.getY() == target.getY() && source.getX() > target.getX()) ) {
			Coordinate[] coords = new Coordinate[2];
			coords[0] = source;
			coords[1] = target;
			return coords;
		}
		Coordinate[] coords = null;
		// Here a positive value means the stubs overlap. Example: source x 1000, target x 0, stubs
		// 100 give 100 - 900 = -800. With bendAtCenter the vertical run lies at 900 - 400 = 500,
		// otherwise at 1000 - min(1000, 900) = 100.
		int diffAEgg = target.getX()+endDistance - (source.getX()-beginDistance);
		if (diffAEgg > 0) {
			coords = new Coordinate[6];
			coords[0] = source;
			coords[5] = target;
            int diffLeftRight = (coords[5].getY()-coords[0].getY())/2;
            
            coords[1] = new Coordinate(source.getX()-beginDistance, coords[0].getY());
            coords[2] = new Coordinate(coords[1].getX(), coords[0].getY()+diffLeftRight);
            coords[3] = new Coordinate(coords[5].getX()+endDistance, coords[2].getY());
            coords[4] = new Coordinate(coords[3].getX(), coords[5].getY());
            
		}
		else {
			coords = new Coordinate[4];
			coords[0] = source;
			coords[3] = target;
			int sourceX;
			if (bendAtCenter)
				sourceX = source.getX()-beginDistance+(diffAEgg/2);
        	else
        		sourceX = source.getX()-Math.min(Math.max(preferBendDistance, beginDistance), -diffAEgg+beginDistance);
                
            coords[1] = new Coordinate(sourceX, source.getY());
            coords[2] = new Coordinate(coords[1].getX(), coords[3].getY());
		}
		
		return coords;
	}

	/**
	 * Leaves the source towards smaller x and enters the target from larger y.
	 */
	private Coordinate[] routeRightThenDown(Coordinate source, Coordinate target, int beginDistance, int endDistance) {
		// Same shape as routeLeftThenDown mirrored in x.
		Coordinate[] coords = null;
        // it is possible to route along the source side with a single bend.
		if (target.getY()+endDistance <= source.getY() && target.getX() <= source.getX()-beginDistance) {
			coords = new Coordinate[3];
			coords[0] = source;
			coords[2] = target;
			coords[1] = new Coordinate(coords[2].getX(), coords[0].getY());
		}
		else {
            coords = new Coordinate[5];
            coords[0] = source;
            coords[4] = target;
            
            // prefer bend at center, else use the preferred bend distance limited by the residual space.
            if (target.getY()+endDistance > source.getY()) { 
            	// side-routing
            	int residualWidth = (source.getX()-beginDistance)-target.getX()-endDistance;
            	if (residualWidth > 0) {
            		if (bendAtCenter)
            			beginDistance = (source.getX() - target.getX())/2;
            		else {
            			beginDistance = Math.min(preferBendDistance, residualWidth+beginDistance);
            		}
            	} 
            } else {
            	// bend
            	int residualHeight = (target.getY()+endDistance)-source.getY()+beginDistance;
            	if (residualHeight < 0) {
            		if (bendAtCenter)
            			endDistance = Math.max(endDistance, (source.getY() - target.getY())/2);
            		else {
            			endDistance = Math.max(-residualHeight-preferBendDistance, endDistance);
            		}
            	}
            }

            coords[1] = new Coordinate(source.getX()-beginDistance, source.getY());
            coords[2] = new Coordinate(coords[1].getX(), coords[4].getY()+endDistance);
            coords[3] = new Coordinate(target.getX(), coords[2].getY());
		}
		
		return coords;
	}
	
	/**
	 * Routes both ends towards smaller x and joins them on the smaller of the two x values.
	 */
	private Coordinate[] routeBothLeft(Coordinate source, Coordinate target, int beginDistance, int endDistance) {
		Coordinate[] coords = new Coordinate[4];
		coords[0] = source;
		coords[3] = target;
		
		// Example: x 500 and 300 with stubs 100 give min(400, 200) = 200.
		int midRouting = Math.min(coords[0].getX()-beginDistance, coords[3].getX()-endDistance);
		
        coords[1] = new Coordinate(midRouting, coords[0].getY());
        coords[2] = new Coordinate(midRouting, coords[3].getY());
		return coords;
	}

	/**
	 * Routes the edge with two bends in the middle between source and target.
	 * If source and target share the x or y value, the edge is a straight line.
	 */
	private Coordinate[] routeMidpointBend(Coordinate source, Coordinate target) {
		Coordinate[] coords = null;
		if (source.getX() == target.getX() || source.getY() == target.getY()) {
			// if the two points share X or Y, then the edge is directly routed from point to point.
			coords = new Coordinate[2];
			coords[0] = source;
			coords[1] = target;
		}
		else {
            coords = new Coordinate[4];
            coords[0] = source;
            coords[3] = target;
            // The crossing run goes along the longer axis at its midpoint, and ties use the x
            // axis. Integer division truncates toward zero. Example: (0, 0) to (10, 4) gives a
            // vertical run at x 5.
            if (Math.abs(source.getX()-target.getX()) >= Math.abs(source.getY()-target.getY())) {
                // draw bends in the middle between source and target.X / Y :
            	int midRoutingInt = source.getX()+((target.getX()-source.getX())/2);
            	coords[1] = new Coordinate(midRoutingInt, coords[0].getY());
                coords[2] = new Coordinate(midRoutingInt, coords[3].getY());
            } else {
            	int midRoutingInt = source.getY()+((target.getY()-source.getY())/2);
                // place in the middle
            	coords[1] = new Coordinate(coords[0].getX(), midRoutingInt);
                coords[2] = new Coordinate(coords[3].getX(), midRoutingInt);
            }
		}
	        
		return coords;
	}

	/**
	 * Smooth-curve: two control points placed at a quarter and three quarters
	 * of the way along the longer axis, close to the middle of the shorter one.
	 */
	private final Coordinate[] routeSmoothCurve(Coordinate source, Coordinate target) {
		Coordinate[] coords = new Coordinate[4];
        coords[0] = source;
        coords[3] = target;
        // Example: (0, 0) to (100, 40) has the longer x distance, so the control points are (25,
        // 18) and (75, 22). There is no straight-line shortcut, so coincident ends give four equal
        // points.
        if (Math.abs(source.getX()-target.getX()) >= Math.abs(source.getY()-target.getY())) {
        	double curvePoint1X = source.getX()+(target.getX()-source.getX())*0.25;
        	double curvePoint2X = source.getX()+(target.getX()-source.getX())*0.75;
        	double curvePoint1Y = source.getY()+(target.getY()-source.getY())*0.45;
        	double curvePoint2Y = source.getY()+(target.getY()-source.getY())*0.55;
        	coords[1] = new Coordinate((int)Math.round(curvePoint1X), (int)Math.round(curvePoint1Y));
            coords[2] = new Coordinate((int)Math.round(curvePoint2X), (int)Math.round(curvePoint2Y));
        } else {
        	double curvePoint1X = source.getX()+(target.getX()-source.getX())*0.45;
        	double curvePoint2X = source.getX()+(target.getX()-source.getX())*0.55;
        	double curvePoint1Y = source.getY()+(target.getY()-source.getY())*0.25;
        	double curvePoint2Y = source.getY()+(target.getY()-source.getY())*0.75;
        	coords[1] = new Coordinate((int)Math.round(curvePoint1X), (int)Math.round(curvePoint1Y));
            coords[2] = new Coordinate((int)Math.round(curvePoint2X), (int)Math.round(curvePoint2Y));
        }
        
		return coords;
	}
}
