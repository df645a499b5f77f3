/*
 * Flattens a Hibernate criterion tree into ExpressionBean conditions and sorts them by property
 * name into a logic table and a regex table. group resets the shared fields, then collect walks
 * the tree depth first to fill beans. buildGroups then splits beans by operator index and moves
 * the regex conditions of any property that also has logic conditions into that property's logic
 * list. Because all state lives in fields, one instance serves one group call at a time.
 */
package com.lanverix.forensic.filter;

import com.lanverix.logging.core.Logger;
import com.lanverix.reader.expression.ExpressionBean;
import com.lanverix.reader.expression.Operator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.hibernate.criterion.BetweenExpression;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.LikeExpression;
import org.hibernate.criterion.LogicalExpression;
import org.hibernate.criterion.SimpleExpression;

/**
 * Class <code>ForensicCriterionGrouper</code> is used
 * to group criteria into Regex and Logic groups
 *
 */
public final class ForensicCriterionGrouper {
	public static final int REGEX_GROUP = 0;
	public static final int LOGIC_GROUP = 1;
	
	private ExpressionBean currentBean = null;
	private Vector<ExpressionBean> beans = null;
	private Hashtable<String, Vector> regexGroups = null;
	private Hashtable<String, Vector> logicGroups = null;
	/**
	 * Outer result keyed by REGEX_GROUP (0) and LOGIC_GROUP (1); each value maps a property name
	 * to a Vector of beans.
	 */
	private Hashtable<Integer, Hashtable> groups = null;
	
	/**
	 * Fresh collections are made on each call, so nothing from an earlier call leaks in; the
	 * returned table is the groups field itself.
	 */
	public final Hashtable<Integer, Hashtable> group(Criterion criterion) {
		beans = new Vector<ExpressionBean>();
		regexGroups = new Hashtable<String, Vector>();
		logicGroups = new Hashtable<String, Vector>();
		groups = new Hashtable<Integer, Hashtable>();
		
		collect(criterion);
		
		return buildGroups();
	}

	/**
	 * The operator of a LogicalExpression is not kept: both sides are collected, left before
	 * right, so bean order follows a depth-first walk and the connective between conditions is
	 * lost.
	 */
	private void collect(Criterion criterionItem) {
		String propertyName = null;
		String propertyOp = null;
		String propertyValue = null;
		Object obj = null;

		if (criterionItem instanceof LogicalExpression) {
			LogicalExpression logicalExp = (LogicalExpression) criterionItem;
			collect(logicalExp.getLhsCriterion());
			collect(logicalExp.getRhsCriterion());
			
		} else if (criterionItem instanceof SimpleExpression) {
			SimpleExpression simpleExp = (SimpleExpression) criterionItem;
			propertyName = simpleExp.getPropertyName();
			propertyOp = simpleExp.getOp();
			obj = simpleExp.getValue();
			
			// A null value matches neither branch, so propertyValue stays null and addExpression
			// drops the condition.
			if (obj instanceof Integer) {
				propertyValue = String.valueOf(obj);
				
			} else if (obj instanceof Object) {
				propertyValue = obj.toString();
			}
			
		} else if (criterionItem instanceof BetweenExpression) {
			BetweenExpression betweenExp = (BetweenExpression) criterionItem;
			propertyName = betweenExp.getPropertyName();
			propertyOp = betweenExp.getOp();
			// The bounds are joined into one string, e.g. 10 and 20 become "10,20", which becomes
			// the bean's value.
			obj = betweenExp.getLoValue() + "," + betweenExp.getHiValue();
			
			if (obj instanceof Integer) {
				propertyValue = String.valueOf(obj);
				
			} else if (obj instanceof Object) {
				propertyValue = obj.toString();
			}
			
		} else if (criterionItem instanceof LikeExpression) {
			LikeExpression likeExp = (LikeExpression) criterionItem;
			propertyName = likeExp.getPropertyName();
			// A LIKE condition, with or without an escape character, goes to the regex group.
			propertyOp = "like";
			obj = likeExp.getValue();
			
			if (obj instanceof Integer) {
				propertyValue = String.valueOf(obj);
				
			} else if (obj instanceof Object) {
				propertyValue = obj.toString();
			}
		} else {
			Logger.getLogger(ForensicCriterionGrouper.class).error(
					"ERROR ON ForensicCriterionGrouper.splitCriterionInSet()" + 
					" with unhandle Expression criterion");
		}
		
		// Reached for every node; for a LogicalExpression or an unhandled type all three values
		// are still null, so nothing is added.
		addExpression(propertyName, propertyOp, propertyValue);
	}

	private void addExpression(String propertyName, String propertyOp, String propertyValue) {
		if ((propertyName != null) && (propertyOp != null) && (propertyValue != null)) {
			currentBean = new ExpressionBean();
			currentBean.setParamName(propertyName.trim());
			// The operator is stored both as trimmed text and as the index from Operator; only the
			// index decides the group in buildGroups.
			currentBean.setOperatorIndex(Operator.getOperatorIndex(propertyOp.trim()));
			currentBean.setOperator(propertyOp.trim());
			currentBean.setValue(propertyValue.trim());
			beans.add(currentBean);
		}
	}

	private Hashtable<Integer, Hashtable> buildGroups() {
		Hashtable tmpTable = new Hashtable();
		Vector regexV = null;
		Vector logicV = null;

		if (beans != null) {
			for (ExpressionBean bean : beans) {
				// Beans whose operator index is EQUAL, NOT_EQUAL, GREATER, BETWEEN or LESS go to
				// the logic table; every other index goes to the regex table.
				if (bean.getOperatorIndex() == Operator.EQUAL) {
					addLogic(bean);
					
				} else if (bean.getOperatorIndex() == Operator.NOT_EQUAL) {
					addLogic(bean);
					
				} else if (bean.getOperatorIndex() == Operator.GREATER) {
					addLogic(bean);
					
				} else if (bean.getOperatorIndex() == Operator.BETWEEN) {
					addLogic(bean);
					
				} else if (bean.getOperatorIndex() == Operator.LESS) {
					addLogic(bean);
					
				} else {
					addRegex(bean);
				}
			}
		}
		
		// Merge step, e.g. logic {status:[>3]} and regex {status:[r1], host:[r2]} give logic
		// {status:[>3, r1]} and regex {host:[r2]}; regex beans land after the logic beans of the
		// same property.
		String key = "";
		Enumeration keys = logicGroups.keys();
		
		while (keys.hasMoreElements()) {
			key = keys.nextElement().toString();
			logicV = logicGroups.get(key);
			regexV = regexGroups.get(key);
			
			if (regexV != null) {
				for (ExpressionBean tmpBean : (Vector<ExpressionBean>) regexV) {
					logicV.add(tmpBean);
				}
				
				tmpTable.put(key, logicV);	
				regexGroups.remove(key);
			} else {
				tmpTable.put(key, logicV);
			}
		}
		
		// With no logic conditions tmpTable is empty and the existing, equally empty, logicGroups
		// is kept.
		if (tmpTable.size() > 0) {
			logicGroups = tmpTable;
		}
		
		//Return specific group
		groups.put(ForensicCriterionGrouper.REGEX_GROUP, regexGroups);
		groups.put(ForensicCriterionGrouper.LOGIC_GROUP, logicGroups);
		
		return groups;
	}

	private void addRegex(ExpressionBean currentBean) {
		Vector applyToCol = null;
		Vector oldApplyToCol = null;
		
		// The bean joins the list for its property name, which is created on first use; the put in
		// the else branch stores the same Vector again.
		if (regexGroups.get(currentBean.getParamName()) == null) {
			applyToCol = new Vector();
			applyToCol.add(currentBean);
			regexGroups.put(currentBean.getParamName(), applyToCol);
			
		} else {
			oldApplyToCol = regexGroups.get(currentBean.getParamName());
			oldApplyToCol.add(currentBean);
			regexGroups.put(currentBean.getParamName(), oldApplyToCol);
		}
	}

	private void addLogic(ExpressionBean currentBean) {
		Vector applyToCol = null;
		Vector oldApplyToCol = null;
		
		if (logicGroups.get(currentBean.getParamName()) == null) {
			applyToCol = new Vector();
			applyToCol.add(currentBean);
			logicGroups.put(currentBean.getParamName(), applyToCol);
		} else {
			oldApplyToCol = logicGroups.get(currentBean.getParamName());
			oldApplyToCol.add(currentBean);
			logicGroups.put(currentBean.getParamName(), oldApplyToCol);
		}
	}
	
}
