/* Stand-in for the absent com.fensanix.generic library: a live read-only list view of two collections, one after the other. */
package com.fensanix.generic.util;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** Reflects later changes of both collections. */
public class CombinedCollection extends AbstractList {

	private final Collection first;
	private final Collection second;

	public CombinedCollection(Collection first, Collection second) {
		this.first = first;
		this.second = second;
	}

	public int size() {
		return first.size() + second.size();
	}

	public Object get(int index) {
		if (index < 0 || index >= size()) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + size());
		}
		int n = first.size();
		return index < n ? nth(first, index) : nth(second, index - n);
	}

	public Iterator iterator() {
		return new Iterator() {
			Iterator current = first.iterator();
			boolean inFirst = true;

			public boolean hasNext() {
				if (inFirst && !current.hasNext()) {
					current = second.iterator();
					inFirst = false;
				}
				return current.hasNext();
			}

			public Object next() {
				hasNext();
				return current.next();
			}
		};
	}

	private static Object nth(Collection c, int index) {
		if (c instanceof List) {
			return ((List) c).get(index);
		}
		Iterator it = c.iterator();
		for (int i = 0; i < index; i++) {
			it.next();
		}
		return it.next();
	}
}
