package com.lanverix.reader.matcher.regex;

import com.lanverix.reader.expression.ExpressionBean;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Matches the fields of a log line against a group of conditions, keyed by property name (the
 * zero-based field number). The conditions on one property are alternatives: one of them holding
 * is enough. Every property of the group must be satisfied. A field that the line does not have
 * satisfies no condition.
 * 
 * A condition's value is a LIKE pattern: % stands for any run of characters, _ for one
 * character, everything else is literal, and the whole field must match.
 */
public class RegexMatcher {

	private Hashtable<String, Vector<ExpressionBean>> group = null;

	public RegexMatcher(Hashtable group) {
		this.group = group;
	}

	public final boolean matches(String[] items) {
		Enumeration<String> keys = group.keys();

		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			// Keys must be integer text; any other key makes parseInt throw.
			int fieldNo = Integer.parseInt(key);

			// A negative or absent field fails the whole line, e.g. key "2" against "a\tb".
			if (fieldNo < 0 || fieldNo >= items.length || !matchesAny(group.get(key), items[fieldNo])) {
				return false;
			}
		}
		return true;
	}

	private boolean matchesAny(Vector<ExpressionBean> beans, String field) {
		// An empty vector satisfies nothing, so its property fails every line.
		for (ExpressionBean bean : beans) {
			if (matches(bean, field)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks one condition against its field.
	 */
	protected boolean matches(ExpressionBean bean, String field) {
		StringBuffer regex = new StringBuffer();

		// Each other character is quoted alone, so "." or "*" in the value match only themselves.
		for (char c : bean.getValue().toCharArray()) {
			if (c == '%') {
				regex.append(".*");
			} else if (c == '_') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		// DOTALL lets % and _ match line breaks too. matches() needs the whole field, so "ab%"
		// fits "abc" but "b%" does not.
		return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(field).matches();
	}

}
