/* Stand-in for the absent com.fensanix.generic library: a double-ended queue of ints. */
package com.fensanix.generic.util;

/** Kept in a circular array; add is addLast. */
public class LinkedListInt {

	private int[] data = new int[16];
	private int head;
	private int size;

	public int size() {
		return size;
	}

	public void add(int value) {
		addLast(value);
	}

	public void addLast(int value) {
		if (size == data.length) {
			int[] grown = new int[size * 2];
			for (int i = 0; i < size; i++) {
				grown[i] = data[(head + i) % data.length];
			}
			data = grown;
			head = 0;
		}
		data[(head + size++) % data.length] = value;
	}

	public int removeFirst() {
		empty();
		int v = data[head];
		head = (head + 1) % data.length;
		size--;
		return v;
	}

	public int removeLast() {
		empty();
		return data[(head + --size) % data.length];
	}

	private void empty() {
		if (size == 0) {
			throw new java.util.NoSuchElementException();
		}
	}
}
