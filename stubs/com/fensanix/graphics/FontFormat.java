/* Stand-in for the absent com.fensanix.graphics library: an immutable text format (size, weight, family, ARGB colour, italic/underline/strike-through), pooled by its canonical description. */
package com.fensanix.graphics;

import java.io.Serializable;

public final class FontFormat implements Serializable {
	final int size;
	final int weight;
	final String family;
	final int color;
	final boolean italic;
	final boolean underline;
	final boolean strikeThrough;

	FontFormat(int size, int weight, String family, int color, boolean italic, boolean underline, boolean strikeThrough) {
		this.size = size;
		this.weight = weight;
		this.family = family;
		this.color = color;
		this.italic = italic;
		this.underline = underline;
		this.strikeThrough = strikeThrough;
	}

	/** Size in coordinate units, weight 100..900 (400 normal, 700 bold). */
	public static String getCanonicalDescription(int size, int weight, String family, int color, boolean italic, boolean underline, boolean strikeThrough) {
		return "Font[size=" + size + ";weight=" + weight + ";family=" + FormatPool.text(family) + ";color=" + FormatPool.color(color)
				+ ";italic=" + italic + ";underline=" + underline + ";strikethrough=" + strikeThrough + "]";
	}

	public String getCanonicalDescription() {
		return getCanonicalDescription(size, weight, family, color, italic, underline, strikeThrough);
	}
}
