/*
 * Gives empty bodies for all four node callbacks, so a subclass overrides only those it needs.
 */
package com.fensanix.graph.event;

public class VisualNodeListenerAdapter implements VisualNodeListener{

	public void visualNodeAdded(VisualNodeEvent pEvent) {}

	public void visualNodeRemoved(VisualNodeEvent pEvent) {}

	public void visualPortAdded(VisualNodeEvent pEvent) {}

	public void visualPortRemoved(VisualNodeEvent pEvent) {}

}
