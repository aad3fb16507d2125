/* Stand-in for the absent com.fensanix.generic library: parses constraint expressions over "value" into a Constraint. */
package com.fensanix.generic.constraint;

import com.fensanix.generic.util.metric.Metric;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.generic.util.metric.MetricExpressionParser;
import com.fensanix.generic.util.metric.MetricExpressionParserException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Grammar: expr := term ('&&' term)*; term := '(' expr ')' | 'value' test; test := 'in' '(' string ('|' string)* ')'
 * | 'instanceof' class-name | ('>=' | '<=') literal. Strings are in single quotes; a literal is a number, or a
 * length with a unit ("0cm", "6.6mm") that compares MetricExpression values.
 */
public class ConstraintParser {

	private static final Pattern TOKEN = Pattern.compile(
			"\\s*(&&|>=|<=|[()|]|'[^']*'|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?[a-zA-Z]*|[A-Za-z_$][\\w$.]*)");

	private String text;
	private List<String> tokens;
	private int next;
	private String token;

	public Constraint parse(String expression) throws ConstraintParserException {
		if (expression == null)
			throw new ConstraintParserException("no constraint expression given");
		text = expression;
		tokens = new ArrayList<>();
		Matcher m = TOKEN.matcher(expression);
		for (int pos = 0; !expression.substring(pos).isBlank(); pos = m.end()) {
			if (!m.region(pos, expression.length()).lookingAt())
				throw error("cannot read \"" + expression.substring(pos).trim() + "\"");
			tokens.add(m.group(1));
		}
		next = 0;
		advance();
		Predicate<Object> condition = conjunction();
		if (token != null)
			throw error("unexpected \"" + token + "\"");
		return new Constraint(expression, condition);
	}

	private void advance() {
		token = next < tokens.size() ? tokens.get(next++) : null;
	}

	private void expect(String expected) throws ConstraintParserException {
		if (!expected.equals(token))
			throw error("expected \"" + expected + "\" but found " + (token == null ? "the end" : "\"" + token + "\""));
		advance();
	}

	private ConstraintParserException error(String message) {
		return new ConstraintParserException(message + " in constraint: " + text);
	}

	private Predicate<Object> conjunction() throws ConstraintParserException {
		Predicate<Object> result = term();
		while ("&&".equals(token)) {
			advance();
			result = result.and(term());
		}
		return result;
	}

	private Predicate<Object> term() throws ConstraintParserException {
		if ("(".equals(token)) {
			advance();
			Predicate<Object> inner = conjunction();
			expect(")");
			return inner;
		}
		expect("value");
		String operator = token;
		if ("in".equals(operator))
			return enumeration();
		if (!"instanceof".equals(operator) && !">=".equals(operator) && !"<=".equals(operator))
			throw error("unknown test \"" + operator + "\"");
		advance();
		String operand = token;
		if (operand == null)
			throw error("missing operand");
		advance();
		if (operator.equals("instanceof")) {
			try {
				Class<?> type = Class.forName(operand, false, ConstraintParser.class.getClassLoader());
				return type::isInstance;
			} catch (ClassNotFoundException e) {
				throw error("unknown class " + operand);
			}
		}
		Object limit = number(operand);
		if (limit == null)
			throw error("not a number or length: " + operand);
		int sign = operator.equals(">=") ? 1 : -1;
		return value -> {
			Double a = compared(value, limit instanceof MetricExpression), b = compared(limit, limit instanceof MetricExpression);
			return a != null && sign * Double.compare(a, b) >= 0;
		};
	}

	private Predicate<Object> enumeration() throws ConstraintParserException {
		advance();
		expect("(");
		Set<String> allowed = new HashSet<>();
		while (true) {
			if (token == null || !token.startsWith("'"))
				throw error("expected a quoted string");
			allowed.add(token.substring(1, token.length() - 1));
			advance();
			if (!"|".equals(token))
				break;
			advance();
		}
		expect(")");
		return value -> value != null && allowed.contains(value.toString());
	}

	/** A number (Double) or a length (MetricExpression) written as text, else null. */
	private static Object number(String text) {
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			try {
				return MetricExpressionParser.parse(text);
			} catch (MetricExpressionParserException e2) {
				return null;
			}
		}
	}

	/** A value as a comparable number: lengths in millimetres, numbers as they are; null if of the other kind. */
	private static Double compared(Object value, boolean length) {
		if (value instanceof String)
			value = number((String) value);
		if (length && value instanceof MetricExpression)
			return Metric.getInstance().convertMetricExpressionValue((MetricExpression) value, 1);
		if (!length && value instanceof Number)
			return ((Number) value).doubleValue();
		return null;
	}
}
