/* Stand-in for the absent com.fensanix.generic library: path lookup, path building, copying and merging of attribute sets. */
package com.fensanix.generic.util;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** Paths name nested sets separated by AttributeSet.SEPARATOR, e.g. "a:b:c". */
public final class AttributeOperations {

	private AttributeOperations() {
	}

	/** The attribute at the path, or null if some segment is missing or not a set. */
	public static Attribute findByPath(AttributeSet set, String path) {
		Attribute found = null;
		for (String name : path.split(AttributeSet.SEPARATOR, -1)) {
			if (set == null || (found = set.get(name)) == null) {
				return null;
			}
			set = found.getValue() instanceof AttributeSet ? (AttributeSet) found.getValue() : null;
		}
		return found;
	}

	/** New nested sets along the path, the innermost holding attribute; returns the outermost set. */
	public static AttributeSet createAttributeSetPath(String path, Attribute attribute)
			throws IllegalAttributeException, IllegalNameException, IllegalValueException, ConstraintViolationException {
		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeSet set = factory.newAttributeSet();
		set.add(attribute);
		String[] names = path.split(AttributeSet.SEPARATOR, -1);
		for (int i = names.length - 1; i >= 0; i--) {
			AttributeSet outer = factory.newAttributeSet();
			outer.add(factory.newAttribute(names[i], set));
			set = outer;
		}
		return set;
	}

	/** The first attribute of that name in the list, or null. */
	public static Attribute getFirstAttributeInList(AttributeList list, String name) {
		Iterator it = list.get(name);
		return it.hasNext() ? (Attribute) it.next() : null;
	}

	/** The attributes of the set and its nested sets (depth first) that are instances of type. */
	public static Collection getAllAttributesOfType(AttributeSet set, Class type) {
		List result = new ArrayList();
		collect(set, type, result);
		return result;
	}

	private static void collect(AttributeSet set, Class type, List result) {
		for (Iterator it = set.iterator(); it.hasNext();) {
			Attribute a = (Attribute) it.next();
			if (type.isInstance(a)) {
				result.add(a);
			}
			if (a.getValue() instanceof AttributeSet) {
				collect((AttributeSet) a.getValue(), type, result);
			}
		}
	}

	/** A deep copy in which every attribute, nested ones too, is mutable. */
	public static AttributeSet getMutableCopy(AttributeSet set) throws CloneNotSupportedException {
		AttributeSet copy = (AttributeSet) set.clone();
		makeMutable(copy);
		return copy;
	}

	private static void makeMutable(AttributeSet set) {
		for (Iterator it = set.iterator(); it.hasNext();) {
			Attribute a = (Attribute) it.next();
			a.setMutable(true);
			if (a.getValue() instanceof AttributeSet) {
				makeMutable((AttributeSet) a.getValue());
			}
		}
	}

	/**
	 * Merges source into target: existing values are replaced (nested sets merged), immutable ones
	 * left alone; with replace, attributes missing in target are added as copies.
	 * @return whether target changed
	 */
	public static boolean updateAttributes(AttributeSet target, AttributeSet source, boolean replace)
			throws IllegalAttributeException, IllegalValueException, ConstraintViolationException, CloneNotSupportedException {
		return updateAttributes(target, source, false, !replace, true, true);
	}

	/** As updateAttributes(target, source, addSurplus), without the result. */
	public static void updateAttributeCollection(AttributeSet target, AttributeSet source, boolean addSurplus)
			throws IllegalAttributeException, IllegalValueException, ConstraintViolationException, CloneNotSupportedException {
		updateAttributes(target, source, false, !addSurplus, true, true);
	}

	/**
	 * Merges source into target, nested sets recursively.
	 * @param changeImmutable also replace the values of immutable attributes of target (else they are kept)
	 * @param ignoreSurplus skip attributes of source missing in target (else add copies of them)
	 * @param surplusMutable the mutability given to added copies
	 * @param override replace the values of attributes present in both (else keep target's)
	 * @return whether target changed
	 */
	public static boolean updateAttributes(AttributeSet target, AttributeSet source, boolean changeImmutable,
			boolean ignoreSurplus, boolean surplusMutable, boolean override)
			throws IllegalAttributeException, IllegalValueException, ConstraintViolationException, CloneNotSupportedException {
		boolean changed = false;
		for (Iterator it = source.iterator(); it.hasNext();) {
			Attribute s = (Attribute) it.next();
			Attribute t = target.get(s.getName());
			if (t == null) {
				if (!ignoreSurplus) {
					Attribute copy = (Attribute) s.clone();
					copy.setMutable(surplusMutable);
					target.add(copy);
					changed = true;
				}
			} else if (t.getValue() instanceof AttributeSet && s.getValue() instanceof AttributeSet) {
				changed |= updateAttributes((AttributeSet) t.getValue(), (AttributeSet) s.getValue(),
						changeImmutable, ignoreSurplus, surplusMutable, override);
			} else if (override && !t.getValue().equals(s.getValue()) && (t.isMutable() || changeImmutable)) {
				boolean mutable = t.isMutable();
				t.setMutable(true);
				try {
					t.setValue(s.cloneValue());
				} finally {
					t.setMutable(mutable);
				}
				changed = true;
			}
		}
		return changed;
	}
}
