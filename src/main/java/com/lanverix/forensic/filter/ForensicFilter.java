/*
 * Decides whether one delimited log line meets a Hibernate criteria set. The constructor runs
 * init, which groups the criteria with ForensicCriterionGrouper and builds a RegexMatcher and a
 * LogicMatcher from the two groups. matches then splits the line into fields and requires the
 * matcher of each non-empty group to accept them.
 */
package com.lanverix.forensic.filter;

import com.lanverix.reader.NormalizedLogFilter;
import com.lanverix.reader.matcher.logic.LogicMatcher;
import com.lanverix.reader.matcher.regex.RegexMatcher;
import com.lanverix.util.text.DelimitedTextParserUtil;

import java.util.Hashtable;
import java.util.Iterator;

import org.hibernate.impl.CriteriaImpl;

/**
 * Class <code>ForensicFilter</code> provide a common interface
 * for client to match any normalized log with any criteria.
 * 
 *         <pre>
 * Usage: 
 *      ForensicFilter tmpFilter=new ForensicFilter(criteria);
 *      if(tmpFilter.matches(line)){ ... }
 * </pre>
 */
public final class ForensicFilter implements NormalizedLogFilter {

	private CriteriaImpl criteria = null;
    private RegexMatcher regexMatcher = null;
    private LogicMatcher logicMatcher = null;
    private ForensicCriterionGrouper grouper = null;
	private Hashtable<Integer, Hashtable> groups = null;

    public ForensicFilter(CriteriaImpl criteria) {
    	this.criteria = criteria;
        init();
    }

    /**
     * Public, so it can run again; each call replaces the grouper, groups and both matchers, built
     * from the stored criteria.
     */
    public final void init() {
    	collectGroups(criteria);
    	initRegex();
    	initLogic();
    }
    
    private void collectGroups(CriteriaImpl criteria) {
    	grouper = new ForensicCriterionGrouper();
		Iterator iterator = criteria.iterateExpressionEntries();
		CriteriaImpl.CriterionEntry entry = null;
		
		// Only the first criterion entry is grouped; further entries in the iterator are not read.
		if (iterator.hasNext()) {
			entry = (CriteriaImpl.CriterionEntry) iterator.next();
			groups = grouper.group(entry.getCriterion());
		} else {
			// No conditions: both groups stay empty, so every line matches.
			groups = new Hashtable<Integer, Hashtable>();
			groups.put(ForensicCriterionGrouper.REGEX_GROUP, new Hashtable());
			groups.put(ForensicCriterionGrouper.LOGIC_GROUP, new Hashtable());
		}
    }
    
    private void initRegex() {
    		regexMatcher = new RegexMatcher(groups.get(ForensicCriterionGrouper.REGEX_GROUP));
    }
    
    private void initLogic() {
    		logicMatcher = new LogicMatcher(groups.get(ForensicCriterionGrouper.LOGIC_GROUP));
    }
    
    /**
     * Check a line of log matching a criteria
     * 
	 * @param line
	 */
	public final boolean matches(String line) {
		// The line is split into fields once, and the same array goes to both matchers.
		String[] items = DelimitedTextParserUtil.getInstance().parse(line);
		
		// An empty group is skipped rather than handed to its matcher; the regex check runs first,
		// and its failure returns false without running the logic check.
		if (groups.get(ForensicCriterionGrouper.REGEX_GROUP).size() != 0) {
			if (!regexMatcher.matches(items)) {
				return false;
			}
		}
		
		if (groups.get(ForensicCriterionGrouper.LOGIC_GROUP).size() != 0) {
			if (!logicMatcher.matches(items)) {
				return false;
			}
		}

		return true;
    }
}
