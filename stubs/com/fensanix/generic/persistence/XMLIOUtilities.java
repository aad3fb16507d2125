/* Stand-in for the absent com.fensanix.generic library: reads and writes attribute lists as XML documents. */
package com.fensanix.generic.persistence;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.generic.util.metric.MetricExpressionParser;
import com.fensanix.generic.util.metric.MetricExpressionParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The document form: a root {@code <list>} holding {@code <attribute name type value>} (with an optional
 * {@code <constraint>} text), {@code <list name>} for an AttributeList value and {@code <set name>} for an
 * AttributeSet value, nested freely. The type names the value class: String (also when absent), Integer,
 * Long, Short, Byte, Double, Float, Boolean or MetricExpression (the full class name is accepted too).
 * A value of another class is written as its toString() under its class name and read back as that text.
 */
public class XMLIOUtilities {

	private static final Class[] TYPES = {String.class, Integer.class, Long.class, Short.class, Byte.class,
			Double.class, Float.class, Boolean.class, MetricExpression.class};

	private XMLIOUtilities() {
	}

	/** Reads a document; malformed XML gives a ReadException. */
	public static AttributeList readXML(InputStream stream) throws ReadException {
		try {
			return read(stream);
		}
		catch (XMLParseException e) {
			throw new ReadException(e.getMessage());
		}
	}

	/** Reads a resource relative to origin, or the file of that name when origin is null. */
	public static AttributeList readXMLFile(String name, Class origin) throws XMLParseException, ReadException {
		if (origin == null)
			return readXMLFile(new File(name));
		InputStream in = origin.getResourceAsStream(name);
		if (in == null)
			throw new ReadException("resource \"" + name + "\" not found relative to " + origin.getName() + ".");
		try (in) {
			return read(in);
		}
		catch (IOException e) {
			throw new ReadException("cannot read resource \"" + name + "\": " + e.getMessage());
		}
	}

	public static AttributeList readXMLFile(File file) throws XMLParseException, ReadException {
		try (InputStream in = new FileInputStream(file)) {
			return read(in);
		}
		catch (IOException e) {
			throw new ReadException("cannot read file \"" + file + "\": " + e.getMessage());
		}
	}

	/**
	 * Writes header (XML declaration, DOCTYPE) and then list as the root element, in UTF-8; flushes
	 * but does not close the stream. Where the header has an internal DTD subset, the names registered
	 * in the EntityRegistry are written as entity references.
	 */
	public static void writeXML(OutputStream stream, String header, AttributeList list) throws WriteException {
		StringBuilder out = new StringBuilder();
		Map entities = Collections.EMPTY_MAP;
		String head = header == null ? "" : header;
		int subset = head.lastIndexOf("]>");
		if (subset >= 0) {
			entities = EntityRegistry.getInstance().entities();
			entities.keySet().removeIf(n -> !((String) n).matches("[\\w .:-]*"));
			out.append(head, 0, subset);
			for (Iterator it = entities.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				out.append("<!ENTITY ").append(e.getValue()).append(" \"").append(e.getKey()).append("\">\n");
			}
			head = head.substring(subset);
		}
		out.append(head);
		if (head.length() > 0 && !head.endsWith("\n"))
			out.append('\n');
		out.append("<list>\n");
		writeMembers(out, list.iterator(), 1, entities);
		out.append("</list>\n");
		try {
			Writer writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
			writer.write(out.toString());
			writer.flush();
		}
		catch (IOException e) {
			throw new WriteException("write not possible. reason: " + e.getMessage());
		}
	}

	private static AttributeList read(InputStream in) throws XMLParseException, ReadException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringComments(true);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) {
				}

				public void error(SAXParseException e) {
				}

				public void fatalError(SAXParseException e) throws SAXException {
					throw e;
				}
			});
			document = builder.parse(in);
		}
		catch (SAXParseException e) {
			throw new XMLParseException("line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": " + e.getMessage());
		}
		catch (SAXException | ParserConfigurationException e) {
			throw new XMLParseException(e.getMessage());
		}
		catch (IOException e) {
			throw new ReadException("read not possible. reason: " + e.getMessage());
		}
		Element root = document.getDocumentElement();
		if (!root.getTagName().equals("list"))
			throw new XMLParseException("root element is <" + root.getTagName() + ">, not <list>.");
		AttributeList list = AttributeFactory.newInstance().newAttributeList();
		readMembers(root, list);
		return list;
	}

	/** Adds an attribute to collection (an AttributeList or AttributeSet) for each child element. */
	private static void readMembers(Element element, Object collection) throws XMLParseException {
		AttributeFactory factory = AttributeFactory.newInstance();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE
					|| n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().isEmpty())
				continue;
			if (n.getNodeType() != Node.ELEMENT_NODE)
				throw new XMLParseException("unexpected text in <" + element.getTagName() + ">.");
			Element child = (Element) n;
			String tag = child.getTagName();
			String name = child.getAttribute("name");
			try {
				Attribute attribute;
				if (tag.equals("list") || tag.equals("set")) {
					Object value = tag.equals("list") ? factory.newAttributeList() : factory.newAttributeSet();
					readMembers(child, value);
					attribute = factory.newAttribute(name, value);
				}
				else if (tag.equals("attribute")) {
					if (!child.hasAttribute("name") || !child.hasAttribute("value"))
						throw new XMLParseException("<attribute> needs name and value.");
					Object value = decode(child.hasAttribute("type") ? child.getAttribute("type") : "String",
							child.getAttribute("value"));
					Constraint constraint = readConstraint(child);
					attribute = constraint == null ? factory.newAttribute(name, value)
							: factory.newAttribute(name, value, constraint);
				}
				else
					throw new XMLParseException("unknown element <" + tag + ">.");
				if (collection instanceof AttributeSet)
					((AttributeSet) collection).add(attribute);
				else
					((AttributeList) collection).add(attribute);
			}
			catch (AttributeException | ConstraintViolationException e) {
				throw new XMLParseException("<" + tag + " name=\"" + name + "\">: " + e.getMessage());
			}
		}
	}

	private static Constraint readConstraint(Element attribute) throws XMLParseException {
		Constraint constraint = null;
		for (Node n = attribute.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && ((Element) n).getTagName().equals("constraint") && constraint == null) {
				try {
					constraint = new ConstraintParser().parse(n.getTextContent().trim());
				}
				catch (ConstraintParserException e) {
					throw new XMLParseException("constraint of \"" + attribute.getAttribute("name") + "\": " + e.getMessage());
				}
			}
			else if (n.getNodeType() != Node.TEXT_NODE || !n.getNodeValue().trim().isEmpty())
				throw new XMLParseException("<attribute> may hold only one <constraint>.");
		}
		return constraint;
	}

	private static void writeMembers(StringBuilder out, Iterator members, int depth, Map entities) throws WriteException {
		while (members.hasNext()) {
			Attribute attribute = (Attribute) members.next();
			Object value = attribute.getValue();
			String entity = (String) entities.get(attribute.getName());
			String name = entity != null ? "&" + entity + ";" : escape(attribute.getName());
			out.append("\t".repeat(depth));
			if (value instanceof AttributeCollection) {
				String tag = value instanceof AttributeSet ? "set" : "list";
				Iterator it = ((AttributeCollection) value).iterator();
				out.append('<').append(tag).append(" name=\"").append(name).append('"');
				if (!it.hasNext()) {
					out.append("/>\n");
					continue;
				}
				out.append(">\n");
				writeMembers(out, it, depth + 1, entities);
				out.append("\t".repeat(depth)).append("</").append(tag).append(">\n");
				continue;
			}
			String type = typeName(value.getClass());
			if (type == null)
				type = value.getClass().getName();
			out.append("<attribute name=\"").append(name).append('"');
			if (!type.equals("String"))
				out.append(" type=\"").append(type).append('"');
			out.append(" value=\"").append(escape(value.toString())).append('"');
			if (attribute.getConstraint() != null)
				out.append("><constraint>").append(escape(attribute.getConstraint().toString()))
						.append("</constraint></attribute>\n");
			else
				out.append("/>\n");
		}
	}

	private static String escape(String text) throws WriteException {
		StringBuilder s = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': s.append("&amp;"); break;
				case '<': s.append("&lt;"); break;
				case '>': s.append("&gt;"); break;
				case '"': s.append("&quot;"); break;
				case '\n': case '\r': case '\t': s.append("&#").append((int) c).append(';'); break;
				default:
					if (c < 0x20 || c == 0xFFFE || c == 0xFFFF)
						throw new WriteException("character 0x" + Integer.toHexString(c) + " cannot be written in XML.");
					s.append(c);
			}
		}
		return s.toString();
	}

	/** The type name written for values of the class, or null when the class is no value type. */
	static String typeName(Class type) {
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i] == type)
				return type.getSimpleName();
		return null;
	}

	/** The value of the type named type (simple or full class name) written as text; text for other types. */
	static Object decode(String type, String text) throws XMLParseException {
		String simple = null;
		for (int i = 0; i < TYPES.length; i++)
			if (type.equals(TYPES[i].getSimpleName()) || type.equals(TYPES[i].getName()))
				simple = TYPES[i].getSimpleName();
		if (simple == null)
			return text;
		String t = text.trim();
		try {
			switch (simple) {
				case "Integer": return Integer.valueOf(t);
				case "Long": return Long.valueOf(t);
				case "Short": return Short.valueOf(t);
				case "Byte": return Byte.valueOf(t);
				case "Double": return Double.valueOf(t);
				case "Float": return Float.valueOf(t);
				case "MetricExpression": return MetricExpressionParser.parse(t);
				case "Boolean":
					if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false"))
						return Boolean.valueOf(t);
					throw new XMLParseException("\"" + text + "\" is no Boolean.");
				default: return text;
			}
		}
		catch (NumberFormatException | MetricExpressionParserException e) {
			throw new XMLParseException("\"" + text + "\" is no " + type + ": " + e.getMessage());
		}
	}
}
