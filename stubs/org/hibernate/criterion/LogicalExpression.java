// Stand-in for the Hibernate 3 class of this name: hibernate-core 3.6.10.Final lacks the members
// that ForensicCriterionGrouper calls, so the module cannot compile against it. No SQL, no session.
package org.hibernate.criterion;

/**
 * Two conditions joined by "and" or "or". The connective is not kept: no caller reads it.
 */
public class LogicalExpression implements Criterion {

	private final Criterion lhs;
	private final Criterion rhs;

	public LogicalExpression(Criterion lhs, Criterion rhs, String op) {
		this.lhs = lhs;
		this.rhs = rhs;
	}

	public Criterion getLhsCriterion() {
		return lhs;
	}

	public Criterion getRhsCriterion() {
		return rhs;
	}
}
