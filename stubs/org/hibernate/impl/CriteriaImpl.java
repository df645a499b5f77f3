// Stand-in for the Hibernate 3 class of this name: the module reads its conditions through it, and
// hibernate-core 3.6.10.Final lacks members the module calls on the conditions (see
// org.hibernate.criterion here). It only keeps conditions: no SQL, no session.
package org.hibernate.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.criterion.Criterion;

/**
 * The conditions of one criteria query, in the order added.
 */
public class CriteriaImpl {

	private final List<CriterionEntry> criterionEntries = new ArrayList<CriterionEntry>();

	public CriteriaImpl add(Criterion criterion) {
		criterionEntries.add(new CriterionEntry(criterion));
		return this;
	}

	public Iterator<CriterionEntry> iterateExpressionEntries() {
		return criterionEntries.iterator();
	}

	public static final class CriterionEntry {

		private final Criterion criterion;

		private CriterionEntry(Criterion criterion) {
			this.criterion = criterion;
		}

		public Criterion getCriterion() {
			return criterion;
		}
	}
}
