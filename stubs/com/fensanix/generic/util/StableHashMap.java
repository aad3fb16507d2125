/* Stand-in for the absent com.fensanix.generic library: a hash map with a stable, rearrangeable entry order. */
package com.fensanix.generic.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Iterates in a defined order: new keys go to the end, and the order can be changed with the
 * move and put methods. "Before" is nearer the begin, "behind" nearer the end.
 */
public class StableHashMap extends AbstractMap {

	private static final class Node implements Map.Entry {
		final Object key;
		Object value;
		Node prev, next;

		Node(Object key, Object value) {
			this.key = key;
			this.value = value;
		}

		public Object getKey() {
			return key;
		}

		public Object getValue() {
			return value;
		}

		public Object setValue(Object v) {
			Object old = value;
			value = v;
			return old;
		}
	}

	private final HashMap<Object, Node> index;
	/** Sentinel of the circular list: head.next is the first entry, head.prev the last. */
	private final Node head = new Node(null, null);
	private int modCount;

	public StableHashMap() {
		this(16);
	}

	public StableHashMap(int initialCapacity) {
		index = new HashMap<>(initialCapacity);
		head.prev = head.next = head;
	}

	/** A copy of map, in its iteration order. */
	public StableHashMap(Map map) {
		this(map.size() * 2 + 1);
		putAll(map);
	}

	public int size() {
		return index.size();
	}

	public boolean containsKey(Object key) {
		return index.containsKey(key);
	}

	public Object get(Object key) {
		Node n = index.get(key);
		return n == null ? null : n.value;
	}

	/** Replaces the value of a present key in place, else appends the entry at the end. */
	public Object put(Object key, Object value) {
		Node n = index.get(key);
		if (n != null) {
			return n.setValue(value);
		}
		insert(key, value, head);
		return null;
	}

	public Object remove(Object key) {
		Node n = index.remove(key);
		if (n == null) {
			return null;
		}
		unlink(n);
		return n.value;
	}

	public void clear() {
		index.clear();
		head.prev = head.next = head;
		modCount++;
	}

	public Set entrySet() {
		return new AbstractSet() {
			public int size() {
				return index.size();
			}

			public Iterator iterator() {
				return new Iterator() {
					Node next = head.next, last;
					int expected = modCount;

					public boolean hasNext() {
						return next != head;
					}

					public Object next() {
						if (expected != modCount) {
							throw new ConcurrentModificationException();
						}
						if (next == head) {
							throw new NoSuchElementException();
						}
						last = next;
						next = next.next;
						return last;
					}

					public void remove() {
						if (last == null) {
							throw new IllegalStateException();
						}
						StableHashMap.this.remove(last.key);
						last = null;
						expected = modCount;
					}
				};
			}
		};
	}

	/** The value of the last entry, null if empty. */
	public Object getLast() {
		return head.prev.value;
	}

	/** The value of the entry behind the key's, null if the key is last or absent. */
	public Object getSuccessor(Object key) {
		Node n = index.get(key);
		return n == null || n.next == head ? null : n.next.value;
	}

	/**
	 * The values from the entry of from (included) towards the entry of to (excluded), in that
	 * direction; empty if either key is absent.
	 */
	public List internalEntriesBetween(Object from, Object to) {
		List result = new ArrayList();
		Node a = index.get(from), b = index.get(to);
		if (a == null || b == null) {
			return result;
		}
		boolean forward = false;
		for (Node n = a; n != head; n = n.next) {
			if (n == b) {
				forward = true;
				break;
			}
		}
		for (Node n = a; n != b; n = forward ? n.next : n.prev) {
			result.add(n.value);
		}
		return result;
	}

	/** Puts the entry of key directly before the entry of ref. */
	public void moveBefore(Object ref, Object key) {
		Node n = index.get(key), r = index.get(ref);
		if (n != null && r != null && n != r) {
			unlink(n);
			link(n, r);
		}
	}

	/** Puts the entry of key directly behind the entry of ref. */
	public void moveBehind(Object ref, Object key) {
		Node n = index.get(key), r = index.get(ref);
		if (n != null && r != null && n != r) {
			unlink(n);
			link(n, r.next);
		}
	}

	/** Swaps the entry of key with the entry behind it. */
	public void moveForward(Object key) {
		Node n = index.get(key);
		if (n != null && n.next != head) {
			Node behind = n.next.next;
			unlink(n);
			link(n, behind);
		}
	}

	public void moveToBegin(Object key) {
		Node n = index.get(key);
		if (n != null) {
			unlink(n);
			link(n, head.next);
		}
	}

	public void moveToEnd(Object key) {
		Node n = index.get(key);
		if (n != null) {
			unlink(n);
			link(n, head);
		}
	}

	/** Puts the entry directly before the entry of ref (at the end if ref is absent). */
	public void putBefore(Object ref, Object key, Object value) {
		remove(key);
		Node r = index.get(ref);
		insert(key, value, r != null ? r : head);
	}

	/** Puts the entry directly behind the entry of ref (at the end if ref is absent). */
	public void putBehind(Object ref, Object key, Object value) {
		remove(key);
		Node r = index.get(ref);
		insert(key, value, r != null ? r.next : head);
	}

	private void insert(Object key, Object value, Node before) {
		Node n = new Node(key, value);
		index.put(key, n);
		link(n, before);
	}

	private void link(Node n, Node before) {
		n.next = before;
		n.prev = before.prev;
		before.prev.next = n;
		before.prev = n;
		modCount++;
	}

	private void unlink(Node n) {
		n.prev.next = n.next;
		n.next.prev = n.prev;
		modCount++;
	}
}
