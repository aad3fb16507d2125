/*
 * Static registry of named VisualGraphObject instances, along with the default edge geometry and
 * style names. Entries live either in one process-wide map or, after useThreadLocal switches
 * modes, in a per-thread store created the first time each thread touches it. Every accessor
 * checks the mode flag and then reads from whichever store is active. useThreadLocal must run
 * before the first pool call: that call marks the pool as in use, and after that the switch is
 * refused, while an enabled mode is never turned off.
 */
package com.fensanix.graph.element;

import com.fensanix.generic.util.Debug;
import com.fensanix.graph.view.VisualGraphObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ElementPool {

	/**
	 * Plain HashMap shared by all threads while thread-local mode is off.
	 */
	private static final HashMap globalPool = new HashMap();

  static String defaultVisualEdgeGeometry =
    "DefaultVisualedgeGeometry";

	static String defaultVisualEdgeStyle =
    "DefaultVisualedgeStyle";

	// use for multithreading the element pool.
	private static final ThreadLocal threadLocalPool =
		new ThreadLocal() {
		// Per-thread store layout: index 0 holds the name map, 1 the geometry name, 2 the style
		// name; the accessors read these positions.
		protected synchronized Object initialValue() {
      return new Object[] { 
        new HashMap(),
        "DefaultVisualedgeGeometry",
        "DefaultVisualedgeStyle"
      };
		}
	};

	private static boolean threadLocalEnabled = false;

	/**
	 * Set by the first pool call and never reset, not even by clear.
	 */
	private static boolean poolInUse = false;

	private ElementPool() {
	}

	public static final void useThreadLocal() {
		// Once anything has been pooled, the request is only reported on stderr and the mode stays
		// unchanged.
		if (poolInUse) {
			System.err.println(
				"can't make style item pool thread safe. reason: style item pool is already in use");
			return;
		}
		if (!threadLocalEnabled) {
			threadLocalEnabled = true;
		}
	}

  public static final String getDefaultVisualEdgeGeometry() {
    if (threadLocalEnabled) {
      Object[] store = (Object[]) threadLocalPool.get();
      // The per-thread value is the literal set in initialValue and is not linked to the static
      // field returned in global mode.
      return (String) store[ 1 ];
    } else {
      return defaultVisualEdgeGeometry;
    }
  }

	public static final String getDefaultVisualEdgeStyle() {
		if (threadLocalEnabled) {
			Object[] store = (Object[]) threadLocalPool.get();
			return (String) store[ 2 ];
		} else {
			return defaultVisualEdgeStyle;
		}
	}

	public static final void pool(final String name, final VisualGraphObject e) {
		if (threadLocalEnabled) {
			Object[] store = (Object[]) threadLocalPool.get();
			HashMap pool = (HashMap) store[ 0 ];
			pool.put(name, e);
		} else {
			// Pooling under an existing name replaces the earlier object.
			globalPool.put(name, e);
		}
		poolInUse = true;
	}

	public static final VisualGraphObject get(final String name) {
		if (threadLocalEnabled) {
			Object[] store = (Object[]) threadLocalPool.get();
			HashMap pool = (HashMap) store[ 0 ];
			// Returns null for a name that was never pooled in this store.
			return (VisualGraphObject) pool.get(name);
		} else {
			return (VisualGraphObject) globalPool.get(name);
		}
	}

	public static final int size() {
		if (threadLocalEnabled) {
			Object[] store = (Object[]) threadLocalPool.get();
			HashMap pool = (HashMap) store[ 0 ];
			return pool.size();
		} else {
			return globalPool.size();
		}
	}

	public static final Set names() {
		if (threadLocalEnabled) {
			Object[] store = (Object[]) threadLocalPool.get();
			HashMap pool = (HashMap) store[ 0 ];
			// Returns the map's live key view rather than a copy, so it reflects later pool and
			// clear calls.
			return pool.keySet();
		} else {
			return globalPool.keySet();
		}
	}

	public static final void clear() {
		if (threadLocalEnabled) {
			Object[] store = (Object[]) threadLocalPool.get();
			HashMap pool = (HashMap) store[ 0 ];
			pool.clear();
		} else {
			globalPool.clear();
		}
	}

	public static void dump() {
		Map pool = null;
		if (threadLocalEnabled) {
			Object[] store = (Object[]) threadLocalPool.get();
			pool = (HashMap) store[ 0 ];
		} else {
			pool = globalPool;
		}
		System.err.println("ElementPool [" + Debug.hashcode(pool) + "] " + "size=" + pool.size() + "{");
		// Keys are copied and sorted so the dump lists names in a stable order.
		ArrayList keys = new ArrayList(pool.keySet());
		Collections.sort(keys);
		for (Iterator iter = keys.iterator(); iter.hasNext();) {
			Object key = iter.next();
			Object value = pool.get(key);
			System.err.println("  " + key.toString() + " => " + (value == null ? "null" : "" + Debug.hashcode(value)));
		}
		System.err.println("}\n");
	}
	
}
