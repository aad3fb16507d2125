package com.fensanix.graph.defaultview;

/**
 * The saved state of a graph around an edge attach or detach. Nothing is
 * saved in it yet: InteractionEdgeAttachDetach only declares one.
 */
final class BaseGraphSaveState {
}
