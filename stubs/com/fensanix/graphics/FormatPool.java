/* Stand-in for the absent com.fensanix.graphics library: parses format descriptions ("Name[key=value;...]") and pools one shared instance per canonical description. */
package com.fensanix.graphics;

import java.util.HashMap;
import java.util.Map;

public final class FormatPool {
	private static final Map<String, Object> POOL = new HashMap<>();

	static {
		for (Object f : new Object[] { StrokeFormat.DEFAULT_STROKE_FORMAT, PaintFormat.DEFAULT_PAINT_FORMAT_BLACK,
				PaintFormat.DEFAULT_PAINT_FORMAT_WHITE }) {
			POOL.put(f instanceof StrokeFormat ? ((StrokeFormat) f).getCanonicalDescription() : ((PaintFormat) f).getCanonicalDescription(), f);
		}
	}

	private FormatPool() {
	}

	public static StrokeFormat parseStrokeFormat(String description) throws StrokeFormatParseException {
		try {
			String[] v = fields(description, "Stroke", "style", "width", "color");
			StrokeFormat f = new StrokeFormat(Integer.parseInt(v[0]), Integer.parseInt(v[1]), parseColor(v[2]));
			return pool(f.getCanonicalDescription(), f);
		} catch (IllegalArgumentException e) {
			throw new StrokeFormatParseException(e.getMessage());
		}
	}

	public static PaintFormat parsePaintFormat(String description) throws PaintFormatParseException {
		try {
			String[] v = fields(description, "Paint", "style", "color", "color2", "pattern", "gradient", "texture", "midpoint", "cyclic");
			PaintFormat p = new PaintFormat(Integer.parseInt(v[0]), parseColor(v[1]), parseColor(v[2]), Integer.parseInt(v[3]),
					Integer.parseInt(v[4]), parseText(v[5]), Integer.parseInt(v[6]), parseBoolean(v[7]));
			return pool(p.getCanonicalDescription(), p);
		} catch (IllegalArgumentException e) {
			throw new PaintFormatParseException(e.getMessage());
		}
	}

	public static FontFormat parseFontFormat(String description) throws FontFormatParseException {
		try {
			String[] v = fields(description, "Font", "size", "weight", "family", "color", "italic", "underline", "strikethrough");
			FontFormat f = new FontFormat(Integer.parseInt(v[0]), Integer.parseInt(v[1]), parseText(v[2]), parseColor(v[3]),
					parseBoolean(v[4]), parseBoolean(v[5]), parseBoolean(v[6]));
			return pool(f.getCanonicalDescription(), f);
		} catch (IllegalArgumentException e) {
			throw new FontFormatParseException(e.getMessage());
		}
	}

	/** Parses what {@link MarkerFormat#getCanonicalDescription()} writes; IllegalArgumentException when malformed. */
	public static MarkerFormat parseMarkerFormat(String description) {
		String[] v = fields(description, "Marker", "type", "size", "visible");
		MarkerFormat m = new MarkerFormat(Integer.parseInt(v[0]), Integer.parseInt(v[1]), parseBoolean(v[2]));
		return pool(m.getCanonicalDescription(), m);
	}

	/** Returns the pooled instance for the canonical description, pooling candidate if there is none. */
	@SuppressWarnings("unchecked")
	private static synchronized <T> T pool(String canonical, T candidate) {
		Object pooled = POOL.putIfAbsent(canonical, candidate);
		return pooled != null ? (T) pooled : candidate;
	}

	/** Splits "name[k1=v1;k2=v2]" into the values of the given keys, in that order. */
	private static String[] fields(String description, String name, String... keys) {
		if (description == null) {
			throw new IllegalArgumentException("no description");
		}
		String d = description.trim();
		if (!d.startsWith(name + "[") || !d.endsWith("]")) {
			throw new IllegalArgumentException("not a " + name + " description: " + description);
		}
		Map<String, String> map = new HashMap<>();
		String body = d.substring(name.length() + 1, d.length() - 1);
		for (String part : body.isEmpty() ? new String[0] : body.split(";", -1)) {
			int eq = part.indexOf('=');
			if (eq < 0) {
				throw new IllegalArgumentException("missing '=' in " + description);
			}
			map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
		}
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			values[i] = map.get(keys[i]);
			if (values[i] == null) {
				throw new IllegalArgumentException("missing " + keys[i] + " in " + description);
			}
		}
		return values;
	}

	/** ARGB as "#AARRGGBB". */
	static String color(int argb) {
		return String.format("#%08X", argb);
	}

	private static int parseColor(String s) {
		if (!s.startsWith("#")) {
			throw new IllegalArgumentException("bad colour " + s);
		}
		return (int) Long.parseLong(s.substring(1), 16);
	}

	private static boolean parseBoolean(String s) {
		if (!s.equals("true") && !s.equals("false")) {
			throw new IllegalArgumentException("bad boolean " + s);
		}
		return s.equals("true");
	}

	/** Writes null as empty text and escapes the separators with %XX. */
	static String text(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			b.append("%;=[]".indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
		}
		return b.toString();
	}

	private static String parseText(String s) {
		if (s.isEmpty()) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()) {
				b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}
}
