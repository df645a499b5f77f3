// Stand-in for the Hibernate 3 class of this name: hibernate-core 3.6.10.Final has no getters on
// it, so ForensicCriterionGrouper cannot compile against it. No SQL, no session.
package org.hibernate.criterion;

/**
 * A property matched against a LIKE pattern with an escape character.
 */
public class LikeExpression implements Criterion {

	private final String propertyName;
	private final String value;
	private final Character escapeChar;

	public LikeExpression(String propertyName, String value, Character escapeChar) {
		this.propertyName = propertyName;
		this.value = value;
		this.escapeChar = escapeChar;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getValue() {
		return value;
	}

	public Character getEscapeChar() {
		return escapeChar;
	}
}
