/*
 * An Edge that also offers two ID setters, one with no argument and one taking an explicit long.
 */
package com.fensanix.graph.defaultmodel;

import com.fensanix.graph.model.Edge;

interface DefaultEdgeInterface extends Edge
{
    void setID();
    void setID(long id);
}
