/* Stand-in for the absent com.fensanix.generic library: turns custom attributes into their persistence form (an AttributeList) and back. */
package com.fensanix.generic.attribute;

import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.util.metric.MetricExpressionParser;
import com.fensanix.generic.util.metric.MetricExpressionParserException;

import java.util.Iterator;

/**
 * The form: one entry per custom attribute, in order. A plain attribute is an entry "Attribute" holding a list with
 * Name, Type (e.g. "Integer"), Value (text), Mutable and, if it has one, Constraint (expression text). A nested set
 * is an entry "AttributeSet" holding a list with Name, Mutable and Attributes (a list of the same form). A serializer
 * stores the form under "CustomAttributes"; {@link #createCustomAttributes} reads it from there.
 */
public final class AttributePersistenceUtilities {

	private static final String CUSTOM = "CustomAttributes", ATTRIBUTE = "Attribute", SET = "AttributeSet",
			NAME = "Name", TYPE = "Type", VALUE = "Value", MUTABLE = "Mutable", CONSTRAINT = "Constraint",
			ATTRIBUTES = "Attributes";

	private AttributePersistenceUtilities() {
	}

	public static AttributeList convertCustomAttributes(AttributeFactory factory, AttributeSet custom) {
		AttributeList result = factory.newAttributeList();
		try {
			for (Iterator i = custom.iterator(); i.hasNext(); ) {
				Attribute a = (Attribute) i.next();
				AttributeList entry = factory.newAttributeList();
				entry.add(factory.newAttribute(NAME, a.getName()));
				entry.add(factory.newAttribute(MUTABLE, Boolean.valueOf(a.isMutable())));
				if (a.getValue() instanceof AttributeSet) {
					entry.add(factory.newAttribute(ATTRIBUTES, convertCustomAttributes(factory, (AttributeSet) a.getValue())));
					result.add(factory.newAttribute(SET, entry));
					continue;
				}
				entry.add(factory.newAttribute(TYPE, a.getType().getName()));
				entry.add(factory.newAttribute(VALUE, a.getValue().toString()));
				if (a.getConstraint() != null)
					entry.add(factory.newAttribute(CONSTRAINT, a.getConstraint().toString()));
				result.add(factory.newAttribute(ATTRIBUTE, entry));
			}
		} catch (AttributeException | ConstraintViolationException e) {
			// cannot happen: the names are fixed or taken from valid attributes, the values are not null
			throw new IllegalStateException(e);
		}
		return result;
	}

	/** The custom attributes stored under "CustomAttributes" in the given list, or null if there are none. */
	public static AttributeSet createCustomAttributes(AttributeList list) throws BuildException {
		Iterator i = list.get(CUSTOM);
		return i.hasNext() ? create(entries((Attribute) i.next())) : null;
	}

	private static AttributeSet create(AttributeList form) throws BuildException {
		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeSet result = factory.newAttributeSet();
		for (Iterator i = form.iterator(); i.hasNext(); ) {
			Attribute entry = (Attribute) i.next();
			AttributeList fields = entries(entry);
			String name = field(fields, NAME, true);
			try {
				Attribute a;
				if (entry.getName().equals(SET)) {
					Iterator nested = fields.get(ATTRIBUTES);
					a = factory.newAttribute(name, nested.hasNext() ? create(entries((Attribute) nested.next())) : factory.newAttributeSet());
				} else {
					a = value(name, field(fields, TYPE, true), field(fields, VALUE, true));
					String constraint = field(fields, CONSTRAINT, false);
					if (constraint != null)
						a.setConstraint(new ConstraintParser().parse(constraint));
				}
				a.setMutable(!"false".equals(field(fields, MUTABLE, false)));
				result.add(a);
			} catch (AttributeException | ConstraintViolationException | ConstraintParserException e) {
				throw new BuildException("cannot restore custom attribute " + name + ": " + e.getMessage());
			}
		}
		return result;
	}

	/** Built-in types by name, then registered generators; any other type keeps the text. */
	private static Attribute value(String name, String type, String text)
			throws AttributeException, ConstraintViolationException, BuildException {
		AttributeFactory factory = AttributeFactory.newInstance();
		try {
			switch (type) {
			case "Integer": return factory.newAttribute(name, Integer.valueOf(text));
			case "Long": return factory.newAttribute(name, Long.valueOf(text));
			case "Short": return factory.newAttribute(name, Short.valueOf(text));
			case "Byte": return factory.newAttribute(name, Byte.valueOf(text));
			case "Character": return factory.newAttribute(name, Character.valueOf(text.charAt(0)));
			case "Double": return factory.newAttribute(name, Double.valueOf(text));
			case "Float": return factory.newAttribute(name, Float.valueOf(text));
			case "Boolean": return factory.newAttribute(name, Boolean.valueOf(text));
			case "MetricExpression": return factory.newAttribute(name, MetricExpressionParser.parse(text));
			default:
				return CustomAttributeGeneratorRegistry.contains(type)
						? CustomAttributeGeneratorRegistry.getGenerator(type).generateCustomAttribute(name, text)
						: factory.newAttribute(name, text);
			}
		} catch (NumberFormatException | MetricExpressionParserException e) {
			throw new BuildException("bad " + type + " value \"" + text + "\" of custom attribute " + name);
		}
	}

	private static AttributeList entries(Attribute a) throws BuildException {
		if (!(a.getValue() instanceof AttributeList))
			throw new BuildException("custom attribute entry " + a.getName() + " is not a list");
		return (AttributeList) a.getValue();
	}

	private static String field(AttributeList fields, String name, boolean required) throws BuildException {
		Iterator i = fields.get(name);
		if (i.hasNext())
			return ((Attribute) i.next()).getValue().toString();
		if (required)
			throw new BuildException("custom attribute entry without " + name);
		return null;
	}
}
