/* Stand-in for the absent com.fensanix.generic library: inverts a one-to-one map. */
package com.fensanix.generic.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class MapReverse {

	private MapReverse() {
	}

	/** A new map from each value to its key; fails if two keys share a value. */
	public static Map reverse(Map map) throws MapReverseNotPossibleException {
		Map result = new HashMap(map.size() * 2 + 1);
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (result.containsKey(e.getValue())) {
				throw new MapReverseNotPossibleException("value mapped twice: " + e.getValue());
			}
			result.put(e.getValue(), e.getKey());
		}
		return result;
	}
}
