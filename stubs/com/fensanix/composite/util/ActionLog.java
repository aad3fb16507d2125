/* Stand-in for the absent com.fensanix.composite library: records the interaction steps a view performs (start, act, stop), one line each. */
package com.fensanix.composite.util;

import com.fensanix.composite.CompositeView;
import com.fensanix.graphics.interaction.InteractionInfo;

import java.util.ArrayList;
import java.util.List;

public class ActionLog {

	private final List<String> lines = new ArrayList<String>();

	public void addStartActionAt(CompositeView view, InteractionInfo info) {
		add("startActionAt", info);
	}

	public void addActAt(CompositeView view, InteractionInfo info) {
		add("actAt", info);
	}

	public void addStopActionAt(CompositeView view, InteractionInfo info) {
		add("stopActionAt", info);
	}

	private void add(String step, InteractionInfo info) {
		int[] p = info.getLocation().components;
		lines.add(step + " " + p[0] + "," + p[1] + " keys=" + info.getKeymask());
	}

	/** The recorded steps, one per line. */
	public String toString() {
		return String.join("\n", lines);
	}
}
