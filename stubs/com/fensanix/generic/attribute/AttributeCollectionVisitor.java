/* Stand-in for the absent com.fensanix.generic library: callbacks of a depth-first walk over an attribute collection. */
package com.fensanix.generic.attribute;

/**
 * For each attribute of a collection at nesting level k (the visited root is level 0) whose path is p (the colon
 * path of the enclosing collection, "" at the root): if acceptFilter(a, k, p) then enterAttribute(a, k, p); if the
 * value is a collection, enterAttributeCollection(c, k + 1, p:name), its attributes, leaveAttributeCollection(...);
 * then leaveAttribute(a, k, p). beginVisit and endVisit frame the walk.
 */
public interface AttributeCollectionVisitor {

	void beginVisit() throws VisitException;

	void endVisit() throws VisitException;

	void enterAttribute(Attribute attribute, int nestingLevel, String path) throws VisitException;

	void leaveAttribute(Attribute attribute, int nestingLevel, String path) throws VisitException;

	void enterAttributeCollection(AttributeCollection collection, int nestingLevel, String path) throws VisitException;

	void leaveAttributeCollection(AttributeCollection collection, int nestingLevel, String path) throws VisitException;

	/** false skips the attribute and everything nested in it. */
	boolean acceptFilter(Attribute attribute, int nestingLevel, String path);
}
