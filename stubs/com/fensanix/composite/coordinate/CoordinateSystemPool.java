/* Stand-in for the absent com.fensanix.composite library: parses coordinate system descriptions and shares one instance per canonical text. */
package com.fensanix.composite.coordinate;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CoordinateSystemPool {

	private static final String NUMBER = "([^;\\]]*)";
	private static final String SCALE = "\\s*" + ScaleUtilities.LINEAR + "\\s*\\[\\s*min\\s*=" + NUMBER + ";\\s*max\\s*=" + NUMBER + "\\]\\s*";
	private static final Pattern SYSTEM = Pattern.compile("\\s*x\\s*=" + SCALE + ",\\s*y\\s*=" + SCALE);
	private static final Map<String, CoordinateSystem> POOL = new HashMap<String, CoordinateSystem>();

	static {
		POOL.put(CoordinateSystem.DEFAULT_SYSTEM.toString(), CoordinateSystem.DEFAULT_SYSTEM);
	}

	private CoordinateSystemPool() {
	}

	/** Parses "x=Lin[min=..;max=..],y=Lin[min=..;max=..]"; equal systems come back as one shared instance. */
	public static CoordinateSystem parse(String description) throws CoordinateSystemParseException {
		Matcher m = description == null ? null : SYSTEM.matcher(description);
		if (m == null || !m.matches())
			throw new CoordinateSystemParseException("not a coordinate system: " + description);
		CoordinateSystem parsed;
		try {
			parsed = new CoordinateSystem(number(m, 1), number(m, 2), number(m, 3), number(m, 4));
		} catch (NumberFormatException e) {
			throw new CoordinateSystemParseException("bad number in: " + description);
		}
		synchronized (POOL) {
			return POOL.computeIfAbsent(parsed.toString(), k -> parsed);
		}
	}

	private static double number(Matcher m, int group) {
		return Double.parseDouble(m.group(group).trim());
	}
}
