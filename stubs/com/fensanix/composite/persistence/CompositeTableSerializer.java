/* Stand-in for the absent com.fensanix.composite library: turns a table composite into its attribute list. */
package com.fensanix.composite.persistence;

import com.fensanix.composite.CompositeTable;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.constraint.ConstraintViolationException;

/**
 * The keys of CompositeSerializer and Foldable, FoldState, FoldedGeometry, FoldedStyle,
 * GridVisible, ColumnHeadersVisible and RowHeadersVisible. The cells are not written.
 */
public class CompositeTableSerializer extends CompositeSerializer {

	public CompositeTableSerializer(CompositeTable table) {
		super(table);
	}

	void write(AttributeList list) throws AttributeException, ConstraintViolationException {
		super.write(list);
		CompositeTable table = (CompositeTable) composite;
		add(list, "Foldable", Boolean.valueOf(table.isFoldable()));
		add(list, "FoldState", Integer.valueOf(table.getFoldState()));
		add(list, "FoldedGeometry", table.getFoldedGeometry());
		add(list, "FoldedStyle", table.getFoldedStyle());
		add(list, "GridVisible", Boolean.valueOf(table.isGridVisible()));
		add(list, "ColumnHeadersVisible", Boolean.valueOf(table.isShowColumnHeaders()));
		add(list, "RowHeadersVisible", Boolean.valueOf(table.isShowRowHeaders()));
	}
}
