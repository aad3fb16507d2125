/* Stand-in for the absent com.fensanix.generic library: a growable list of ints. */
package com.fensanix.generic.util;

import java.util.Arrays;

public class ArrayListInt {

	private int[] data;
	private int size;

	public ArrayListInt() {
		data = new int[8];
	}

	/** A list of size elements, each set to value. */
	public ArrayListInt(int size, int value) {
		data = new int[Math.max(size, 1)];
		Arrays.fill(data, 0, size, value);
		this.size = size;
	}

	public int size() {
		return size;
	}

	public int get(int index) {
		check(index);
		return data[index];
	}

	public void set(int index, int value) {
		check(index);
		data[index] = value;
	}

	public void add(int value) {
		if (size == data.length) {
			data = Arrays.copyOf(data, size * 2);
		}
		data[size++] = value;
	}

	public int indexOf(int value) {
		for (int i = 0; i < size; i++) {
			if (data[i] == value) {
				return i;
			}
		}
		return -1;
	}

	private void check(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + size);
		}
	}
}
