/* Stand-in for the absent com.fensanix.generic library: short XML entity names for frequent attribute names. */
package com.fensanix.generic.persistence;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.util.InvalidArgumentException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Attribute names registered here are written by XMLIOUtilities as entity references (name="&amp;bInt;")
 * declared in the document's internal DTD subset, which shortens documents with many such attributes.
 */
public class EntityRegistry {

	private static final EntityRegistry INSTANCE = new EntityRegistry();

	/** Attribute name to entity name. */
	private final Map entities = new LinkedHashMap();

	private EntityRegistry() {
	}

	public static EntityRegistry getInstance() {
		return INSTANCE;
	}

	/** Registers the name of attribute under the entity name; an XML name such as "bInt". */
	public synchronized void addCandidate(Attribute attribute, String entityName) {
		if (!entityName.matches("[A-Za-z_][A-Za-z0-9._-]*"))
			throw new InvalidArgumentException("not an entity name: " + entityName);
		entities.values().remove(entityName);
		entities.put(attribute.getName(), entityName);
	}

	/** A copy of the attribute-name to entity-name map. */
	synchronized Map entities() {
		return new LinkedHashMap(entities);
	}
}
