/* Stand-in for the absent com.fensanix.composite library: tags and helpers of composite persistence. */
package com.fensanix.composite.persistence;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.CompositeSwimLanePool;
import com.fensanix.composite.geometry.persistence.GeometryPersistenceUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.Serializer;

import java.util.Iterator;

public class CompositeConstants {

	/** The tags under which the kinds of groups are saved. */
	static final String GROUP = "CompositeGroup", SWIMLANE = "CompositeSwimLane", SWIMLANEPOOL = "CompositeSwimLanePool";

	private CompositeConstants() {
	}

	/** A saved group's attribute list with the builder for its kind. */
	public static class ListBuilderElement {

		private final AttributeList list;
		private final Builder builder;

		ListBuilderElement(AttributeList list, Builder builder) {
			this.list = list;
			this.builder = builder;
		}

		public AttributeList getList() {
			return list;
		}

		public Builder getBuilder() {
			return builder;
		}
	}

	/** The integers of a comma separated list such as a BoundingBox "0,100,0,50". */
	public static int[] getComponents(String string) {
		return GeometryPersistenceUtilities.getIntegers(string);
	}

	/** The tag to save the group under. */
	public static String getCompositeGroupTag(CompositeGroup group) {
		return group instanceof CompositeSwimLanePool ? SWIMLANEPOOL : group instanceof CompositeSwimLane ? SWIMLANE : GROUP;
	}

	public static Serializer getSerializer(CompositeGroup group) {
		return new CompositeSerializer(group);
	}

	/** Finds the saved group in the list (under one of the tags) and the builder for it. */
	public static ListBuilderElement getCompositeGroupListAndTag(AttributeList list) throws BuildException {
		String[] tags = { GROUP, SWIMLANE, SWIMLANEPOOL };
		for (int i = 0; i < tags.length; i++) {
			Iterator it = list.get(tags[i]);
			if (it.hasNext())
				return new ListBuilderElement((AttributeList) ((Attribute) it.next()).getValue(), new CompositeBuilder(tags[i]));
		}
		throw new BuildException("no composite group found");
	}
}
