/*
 * Tests ForensicFilter, built from a CriteriaImpl of criteria whose property names are field
 * indexes into a tab-separated line. The cases show that conditions on different fields must all
 * hold and that conditions on one field are alternatives. They also show that like patterns use %
 * and _ with or without an escape character, and that comparisons are numeric only when both sides
 * are numbers.
 */
package com.lanverix.forensic.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.hibernate.criterion.BetweenExpression;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.LikeExpression;
import org.hibernate.criterion.LogicalExpression;
import org.hibernate.criterion.SimpleExpression;
import org.hibernate.impl.CriteriaImpl;
import org.junit.Test;

public class ForensicFilterTest {

	private static ForensicFilter filter(Criterion criterion) {
		return new ForensicFilter(new CriteriaImpl().add(criterion));
	}

	private static Criterion and(Criterion lhs, Criterion rhs) {
		return new LogicalExpression(lhs, rhs, "and");
	}

	@Test
	public void lineMustMeetEveryCondition() {
		ForensicFilter filter = filter(and(and(new SimpleExpression("0", "tcp", "="), new BetweenExpression("1", 10, 20)),
				new SimpleExpression("2", "10.0.%", "like")));

		assertTrue(filter.matches("tcp\t15\t10.0.0.1"));
		assertFalse(filter.matches("udp\t15\t10.0.0.1"));
		// 25 lies outside the inclusive range 10 to 20.
		assertFalse(filter.matches("tcp\t25\t10.0.0.1"));
		assertFalse(filter.matches("tcp\t15\t10.1.0.1"));
		// The dot in "10.0.%" is literal, so "10a0" fails.
		assertFalse(filter.matches("tcp\t15\t10a0.0.1"));
	}

	@Test
	public void conditionsOnOneFieldAreAlternatives() {
		ForensicFilter twoValues = filter(and(new SimpleExpression("0", "tcp", "="), new SimpleExpression("0", "udp", "=")));
		assertTrue(twoValues.matches("udp"));
		assertFalse(twoValues.matches("icmp"));

		ForensicFilter valueOrPattern = filter(and(new SimpleExpression("0", "10.0.0.1", "="), new LikeExpression("0", "192.168._.1", '\\')));
		assertTrue(valueOrPattern.matches("10.0.0.1"));
		assertTrue(valueOrPattern.matches("192.168.5.1"));
		// _ matches exactly one character, so "50" fails.
		assertFalse(valueOrPattern.matches("192.168.50.1"));
	}

	@Test
	public void likeWithoutEscapeCharacterIsAPattern() {
		assertTrue(filter(new LikeExpression("0", "192.168._.1", null)).matches("192.168.5.1"));
		assertFalse(filter(new LikeExpression("0", "192.168._.1", null)).matches("192.168.50.1"));
	}

	@Test
	public void noConditionsMatchEveryLine() {
		// A filter with no conditions accepts any line.
		assertTrue(new ForensicFilter(new CriteriaImpl()).matches("any\tline"));
	}

	@Test
	public void comparesAsNumbersOnlyWhenBothSidesAreNumbers() {
		assertTrue(filter(new SimpleExpression("0", "9", ">")).matches("10"));
		assertFalse(filter(new SimpleExpression("0", "9", "<")).matches("10"));
		// "10a" is not a number, so the comparison is textual, and "10a" sorts before "9" because
		// '1' < '9'.
		assertTrue(filter(new SimpleExpression("0", "9", "<")).matches("10a"));
	}

	@Test
	public void missingFieldSatisfiesNoCondition() {
		// "a\tb" has only fields 0 and 1, so even "<>" fails on the missing field 2.
		assertFalse(filter(new SimpleExpression("2", "x", "<>")).matches("a\tb"));
		assertFalse(filter(new SimpleExpression("2", "%", "like")).matches("a\tb"));
		// The trailing tab gives an empty field 2, which equals "".
		assertTrue(filter(new SimpleExpression("2", "", "=")).matches("a\tb\t"));
	}

}
