/* Stand-in for the absent com.fensanix.generic library: what attribute sets and lists share (iteration, visit, deep clone). */
package com.fensanix.generic.attribute;

import java.util.Iterator;

public interface AttributeCollection extends Cloneable {

	/** The attributes, in order. */
	Iterator iterator();

	/** Walks the collection and every nested collection depth-first, see {@link AttributeCollectionVisitor}. */
	void visit(AttributeCollectionVisitor visitor) throws VisitException;

	/** A deep copy. */
	Object clone() throws CloneNotSupportedException;
}
