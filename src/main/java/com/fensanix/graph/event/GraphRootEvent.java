/*
 * Read-only access to an event's description text and the Graph it concerns.
 */
package com.fensanix.graph.event;

import com.fensanix.graph.model.Graph;

public interface GraphRootEvent {

    public String getDescription();

    public Graph getGraph();

}
