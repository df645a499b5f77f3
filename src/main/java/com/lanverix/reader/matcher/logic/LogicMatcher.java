package com.lanverix.reader.matcher.logic;

import com.lanverix.reader.expression.ExpressionBean;
import com.lanverix.reader.expression.Operator;
import com.lanverix.reader.matcher.regex.RegexMatcher;

import java.math.BigDecimal;
import java.util.Hashtable;

/**
 * Matches the fields of a log line against the logic group of conditions, property by property
 * as RegexMatcher does. "=", "<>", ">" and "<" compare as numbers when both sides are numbers,
 * else as text; "between" takes a "lo,hi" value and holds when lo <= field <= hi. A LIKE
 * condition kept in this group is matched as RegexMatcher matches it.
 */
public final class LogicMatcher extends RegexMatcher {

	public LogicMatcher(Hashtable group) {
		super(group);
	}

	@Override
	protected boolean matches(ExpressionBean bean, String field) {
		String value = bean.getValue();

		switch (bean.getOperatorIndex()) {
		case Operator.EQUAL:
			return compare(field, value) == 0;
		case Operator.NOT_EQUAL:
			return compare(field, value) != 0;
		case Operator.GREATER:
			return compare(field, value) > 0;
		case Operator.LESS:
			return compare(field, value) < 0;
		case Operator.BETWEEN:
			// The value must hold a comma: "10,20" holds for 10, 15 and 20. Each bound is compared
			// on its own.
			int comma = value.indexOf(',');
			return compare(field, value.substring(0, comma)) >= 0
					&& compare(field, value.substring(comma + 1)) <= 0;
		default:
			// Like, and any index without a case here, fall back to the LIKE match.
			return super.matches(bean, field);
		}
	}

	private int compare(String field, String value) {
		try {
			// BigDecimal ignores scale here, so "1.0" equals "1". If either side is not a number,
			// both compare as text, where "9" is greater than "10".
			return new BigDecimal(field).compareTo(new BigDecimal(value));
		} catch (NumberFormatException nfe) {
			return field.compareTo(value);
		}
	}

}
