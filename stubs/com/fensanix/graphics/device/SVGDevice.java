/* Stand-in for the absent com.fensanix.graphics library: a device that writes an SVG document (groups as <g>, link groups as <a>) to an output stream. */
package com.fensanix.graphics.device;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.PaintFormat;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;

public class SVGDevice implements Device {
	/** setOptimization option: give every group an id, so viewers can go to elements. */
	private static final int OPTIMIZATION_GOTO_ELEMENTS = 3;
	/** setOptimization option: write colours as #rrggbb instead of rgb(r,g,b). */
	private static final int OPTIMIZATION_HTML_COLORS = 4;

	private final Color background;
	private final Coordinate offset;
	private boolean gotoElements;
	private boolean htmlColors;
	private OutputStream out;
	private Writer writer;
	/** The names of the open elements, innermost first. */
	private final Deque<String> open = new ArrayDeque<>();
	private PaintFormat paint;
	private int groupCount;

	private SVGDevice(Color background, Coordinate offset) {
		this.background = background;
		this.offset = offset;
	}

	/**
	 * A device for a document with the given background colour (may be null); a non-null offset is
	 * the top-left corner of the drawing, moved to the origin of the document.
	 */
	public static SVGDevice getDevice(Color background, Coordinate offset) {
		return new SVGDevice(background, offset);
	}

	/** Switches an option on or off (3: ids on groups, 4: #rrggbb colours); other options are ignored. */
	public void setOptimization(int option, boolean on) {
		if (option == OPTIMIZATION_GOTO_ELEMENTS) {
			gotoElements = on;
		} else if (option == OPTIMIZATION_HTML_COLORS) {
			htmlColors = on;
		}
	}

	public void setOutput(OutputStream out) {
		this.out = out;
		this.writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
	}

	/** Starts the document: XML declaration, the svg root and, with an offset, the shifting group. */
	public void initiate() {
		write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		StringBuilder b = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" version=\"1.1\"");
		if (background != null) {
			b.append(" style=\"background-color:").append(color(background)).append('"');
		}
		open(b.append('>').toString(), "svg");
		if (offset != null) {
			open("<g transform=\"translate(" + -offset.components[0] + "," + -offset.components[1] + ")\">", "g");
		}
	}

	/** The paint used to fill what is drawn next. */
	public void setPaintFormat(PaintFormat paint) {
		this.paint = paint;
	}

	/** Draws a rectangle; mode bit 1 outlines it, bit 2 fills it, both with the current paint's colour. */
	public void drawRect(int mode, int x, int y, int width, int height) {
		Color c = paint == null ? Color.BLACK : paint.getColor();
		String fill = (mode & 2) != 0 ? color(c) + "\"" + opacity("fill-opacity", c) : "none\"";
		String stroke = (mode & 1) != 0 ? color(c) + "\"" + opacity("stroke-opacity", c) : "none\"";
		write(indent() + "<rect x=\"" + x + "\" y=\"" + y + "\" width=\"" + width + "\" height=\"" + height + "\" fill=\"" + fill
				+ " stroke=\"" + stroke + "/>\n");
	}

	/** Opens a group (&lt;g class="name"&gt;) with the map's entries as attributes (the map may be null). */
	public void enterGroup(String name, Map attributes) {
		StringBuilder b = new StringBuilder("<g class=\"").append(escape(name)).append('"');
		if (gotoElements) {
			b.append(" id=\"").append(xmlName(name)).append('-').append(++groupCount).append('"');
		}
		if (attributes != null) {
			for (Object o : attributes.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				if (e.getKey() != null && e.getValue() != null) {
					b.append(' ').append(xmlName(e.getKey().toString())).append("=\"").append(escape(e.getValue().toString())).append('"');
				}
			}
		}
		open(b.append('>').toString(), "g");
	}

	/** Closes the innermost open group (and anything opened inside it). */
	public void leaveGroup() {
		closeThrough("g");
	}

	/** Writes the attributes (nested sets included) as metadata named name. */
	public void addCustomInfo(String name, AttributeSet attributes) {
		StringBuilder b = new StringBuilder(indent()).append("<metadata><").append(xmlName(name)).append('>');
		appendAttributes(b, attributes);
		write(b.append("</").append(xmlName(name)).append("></metadata>\n").toString());
	}

	/** Opens a link (&lt;a&gt;) to href, shown in the given target frame (may be null). */
	public void enterLinkGroup(String name, String href, String frame) {
		StringBuilder b = new StringBuilder("<a xlink:href=\"").append(escape(href == null ? "" : href)).append('"');
		if (name != null) {
			b.append(" xlink:title=\"").append(escape(name)).append('"');
		}
		if (frame != null) {
			b.append(" target=\"").append(escape(frame)).append('"');
		}
		open(b.append('>').toString(), "a");
	}

	/** True when the innermost open element is a link. */
	public boolean isInLinkGroup() {
		return "a".equals(open.peek());
	}

	public void leaveLinkGroup() {
		closeThrough("a");
	}

	/** Closes every open element, so the document is complete, and flushes it. */
	public void dispose() {
		while (!open.isEmpty()) {
			close();
		}
		try {
			if (writer != null) {
				writer.flush();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void closeStream() {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void appendAttributes(StringBuilder b, AttributeCollection attributes) {
		for (Iterator it = attributes.iterator(); it.hasNext();) {
			Attribute a = (Attribute) it.next();
			b.append("<attribute name=\"").append(escape(a.getName())).append('"');
			if (a.getValue() instanceof AttributeCollection) {
				b.append('>');
				appendAttributes(b, (AttributeCollection) a.getValue());
				b.append("</attribute>");
			} else {
				b.append(" value=\"").append(escape(String.valueOf(a.getValue()))).append("\"/>");
			}
		}
	}

	private void open(String tag, String name) {
		write(indent() + tag + "\n");
		open.push(name);
	}

	private void closeThrough(String name) {
		if (!open.contains(name)) {
			throw new IllegalStateException("no open <" + name + ">");
		}
		while (!name.equals(close())) {
		}
	}

	private String close() {
		String name = open.pop();
		write(indent() + "</" + name + ">\n");
		return name;
	}

	private String indent() {
		return "  ".repeat(open.size());
	}

	private void write(String s) {
		if (writer == null) {
			throw new IllegalStateException("no output set");
		}
		try {
			writer.write(s);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private String color(Color c) {
		return htmlColors ? String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue())
				: "rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")";
	}

	private static String opacity(String attribute, Color c) {
		return c.getAlpha() == 255 ? "" : " " + attribute + "=\"" + Math.round(c.getAlpha() / 2.55) / 100.0 + "\"";
	}

	/** Escapes text for an XML attribute value and drops characters XML 1.0 does not allow. */
	private static String escape(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&apos;"); break;
			case '\t': case '\n': case '\r': b.append("&#").append((int) c).append(';'); break;
			default:
				if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF) {
					b.append(c);
				}
			}
		}
		return b.toString();
	}

	/** Makes text usable as an XML name: characters other than letters, digits, '-', '_' and '.' become '_'. */
	private static String xmlName(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			b.append(Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.' ? c : '_');
		}
		if (b.length() == 0 || !Character.isLetter(b.charAt(0)) && b.charAt(0) != '_') {
			b.insert(0, '_');
		}
		return b.toString();
	}
}
