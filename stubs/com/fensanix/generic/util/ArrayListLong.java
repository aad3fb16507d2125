/* Stand-in for the absent com.fensanix.generic library: a growable list of longs. */
package com.fensanix.generic.util;

import java.util.Arrays;

public class ArrayListLong {

	private long[] data = new long[8];
	private int size;

	public int size() {
		return size;
	}

	public void add(long value) {
		if (size == data.length) {
			data = Arrays.copyOf(data, size * 2);
		}
		data[size++] = value;
	}

	public boolean contains(long value) {
		return indexOf(value) >= 0;
	}

	public int indexOf(long value) {
		for (int i = 0; i < size; i++) {
			if (data[i] == value) {
				return i;
			}
		}
		return -1;
	}

	public void clear() {
		size = 0;
	}

	/** A copy of the elements. */
	public long[] toArray() {
		return Arrays.copyOf(data, size);
	}
}
