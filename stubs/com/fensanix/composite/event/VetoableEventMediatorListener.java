/* Stand-in for the absent com.fensanix.composite library: a listener to the vetoable events of the composites of a view, through its VetoableEventMediator. */
package com.fensanix.composite.event;

public interface VetoableEventMediatorListener extends VetoableCompositeListener, VetoableCompositeLineListener {
}
