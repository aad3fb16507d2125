/* Stand-in for the absent com.fensanix.graphics library: default placement of a label box along a polyline. */
package com.fensanix.graphics;

public final class UtilitiesLineLabel {
	private UtilitiesLineLabel() {
	}

	/**
	 * Returns the top-left corner of a label box of the given size placed on the polyline, or null
	 * when there is no line (fewer than two points). The line is first shortened by the marker
	 * sizes at both ends. anchor chooses the point along it: 1 head (start), 3 tail (end), 0 or 2
	 * the middle by length; placement chooses the side of the line: 1 (or 0) above / left, 2 on
	 * the line, 3 below / right, each at distance from the line; flipped swaps the two sides.
	 * lineType and the two context objects do not change the result here.
	 */
	public static Coordinate getDefaultLocation(Coordinate[] coords, Object context1, Object context2, int beginMarkerSize,
			int endMarkerSize, int lineType, Size labelSize, int anchor, int placement, int distance, boolean flipped) {
		if (coords == null || coords.length < 2) {
			return null;
		}
		double total = 0;
		for (int i = 0; i < coords.length - 1; i++) {
			total += DistanceOperations.distancePointToPoint(coords[i], coords[i + 1]);
		}
		double begin = Math.min(beginMarkerSize, total), end = Math.max(begin, total - endMarkerSize);
		double at = anchor == 1 ? begin : anchor == 3 ? end : (begin + end) / 2;
		// find the segment holding the point at length 'at' and the point itself
		int seg = 0;
		double segLen = DistanceOperations.distancePointToPoint(coords[0], coords[1]);
		while (at > segLen && seg < coords.length - 2) {
			at -= segLen;
			seg++;
			segLen = DistanceOperations.distancePointToPoint(coords[seg], coords[seg + 1]);
		}
		int dx = coords[seg + 1].components[0] - coords[seg].components[0];
		int dy = coords[seg + 1].components[1] - coords[seg].components[1];
		double t = segLen == 0 ? 0 : Math.min(1, at / segLen);
		int px = (int) Math.round(coords[seg].components[0] + t * dx);
		int py = (int) Math.round(coords[seg].components[1] + t * dy);
		int w = labelSize == null ? 0 : labelSize.extensions[0];
		int h = labelSize == null ? 0 : labelSize.extensions[1];
		int side = placement == 2 ? 0 : (placement == 3) != flipped ? 1 : -1;
		boolean horizontal = Math.abs(dx) >= Math.abs(dy);
		// along the line: head starts the box at the point, tail ends it there, else centred
		int forward = horizontal ? Integer.signum(dx) : Integer.signum(dy);
		int length = horizontal ? w : h;
		int alongStart = anchor == 1 ? (forward >= 0 ? 0 : -length) : anchor == 3 ? (forward >= 0 ? -length : 0) : -length / 2;
		int across = horizontal ? h : w;
		int acrossStart = side == 0 ? -across / 2 : side < 0 ? -distance - across : distance;
		return horizontal ? new Coordinate(px + alongStart, py + acrossStart) : new Coordinate(px + acrossStart, py + alongStart);
	}
}
