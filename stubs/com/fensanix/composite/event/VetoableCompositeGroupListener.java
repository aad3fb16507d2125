/* Stand-in for the absent com.fensanix.composite library: a vetoable listener of a composite group (no callback is used here). */
package com.fensanix.composite.event;

public interface VetoableCompositeGroupListener {
}
