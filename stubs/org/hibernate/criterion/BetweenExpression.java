// Stand-in for the Hibernate 3 class of this name: hibernate-core 3.6.10.Final has no getters on
// it, so ForensicCriterionGrouper cannot compile against it. No SQL, no session.
package org.hibernate.criterion;

/**
 * A property that lies between two values, both included.
 */
public class BetweenExpression implements Criterion {

	private final String propertyName;
	private final Object lo;
	private final Object hi;

	public BetweenExpression(String propertyName, Object lo, Object hi) {
		this.propertyName = propertyName;
		this.lo = lo;
		this.hi = hi;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getOp() {
		return "between";
	}

	public Object getLoValue() {
		return lo;
	}

	public Object getHiValue() {
		return hi;
	}
}
