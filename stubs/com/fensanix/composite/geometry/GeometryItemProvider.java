/* Stand-in for the absent com.fensanix.composite library: gives extra geometry items (such as ports) that belong to a composite. */
package com.fensanix.composite.geometry;

import com.fensanix.composite.Composite;

import java.util.List;

public interface GeometryItemProvider {
	/** The additional items of the composite, or null if it has none. */
	List getAdditionalItemsFor(Composite composite);
}
