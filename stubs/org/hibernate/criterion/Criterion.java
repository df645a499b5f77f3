// Stand-in for the Hibernate 3 class of this name: hibernate-core 3.6.10.Final lacks the members
// that ForensicCriterionGrouper calls, so the module cannot compile against it. No SQL, no session.
package org.hibernate.criterion;

/**
 * A condition of a criteria query.
 */
public interface Criterion {
}
