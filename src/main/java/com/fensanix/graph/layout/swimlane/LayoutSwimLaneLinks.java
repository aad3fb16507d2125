/*
 * Declares an empty package-private class with no members and no state.
 */
package com.fensanix.graph.layout.swimlane;

class LayoutSwimLaneLinks {
}
