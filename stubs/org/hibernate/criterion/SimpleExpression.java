// Stand-in for the Hibernate 3 class of this name: in hibernate-core 3.6.10.Final getOp is
// protected, so ForensicCriterionGrouper cannot compile against it. No SQL, no session.
package org.hibernate.criterion;

/**
 * A property compared with one value by an operator such as "=" or "like".
 */
public class SimpleExpression implements Criterion {

	private final String propertyName;
	private final Object value;
	private final String op;

	public SimpleExpression(String propertyName, Object value, String op) {
		this.propertyName = propertyName;
		this.value = value;
		this.op = op;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getOp() {
		return op;
	}

	public Object getValue() {
		return value;
	}
}
