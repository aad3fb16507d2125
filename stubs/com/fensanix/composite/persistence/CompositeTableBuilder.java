/* Stand-in for the absent com.fensanix.composite library: rebuilds a table composite from the attribute list CompositeTableSerializer writes. */
package com.fensanix.composite.persistence;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.BuildException;

public class CompositeTableBuilder extends CompositeBuilder {

	Composite create(AttributeList list, CoordinateSystem cs) {
		return CompositeFactory.newInstance().newCompositeTable(cs);
	}

	void restore(Composite composite, AttributeList list) throws BuildException {
		CompositeTable table = (CompositeTable) composite;
		String s;
		if ((s = (String) value(list, "FoldedGeometry", String.class)) != null)
			table.setFoldedGeometry(s);
		if ((s = (String) value(list, "FoldedStyle", String.class)) != null)
			table.setFoldedStyle(s);
		Boolean b;
		if ((b = (Boolean) value(list, "Foldable", Boolean.class)) != null)
			table.setFoldable(b.booleanValue());
		if ((b = (Boolean) value(list, "GridVisible", Boolean.class)) != null)
			table.setGridVisible(b.booleanValue());
		if ((b = (Boolean) value(list, "ColumnHeadersVisible", Boolean.class)) != null)
			table.setColumnHeadersVisible(b.booleanValue());
		if ((b = (Boolean) value(list, "RowHeadersVisible", Boolean.class)) != null)
			table.setRowHeadersVisible(b.booleanValue());
		Integer foldState = (Integer) value(list, "FoldState", Integer.class);
		if (foldState != null)
			table.setFoldState(foldState.intValue());
	}
}
