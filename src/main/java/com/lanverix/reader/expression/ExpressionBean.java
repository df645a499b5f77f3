package com.lanverix.reader.expression;

/**
 * One condition of a criteria: the property (a field number), the operator and its index (see
 * Operator), and the value.
 */
public final class ExpressionBean {

	private String paramName = null;
	/**
	 * -1 until set, the same value Operator gives for unknown text.
	 */
	private int operatorIndex = -1;
	private String operator = null;
	/**
	 * For between this holds "lo,hi" as LogicMatcher splits it. Otherwise it is a LIKE pattern or
	 * a value to compare.
	 */
	private String value = null;

	public final String getParamName() {
		return paramName;
	}

	public final void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public final int getOperatorIndex() {
		return operatorIndex;
	}

	public final void setOperatorIndex(int operatorIndex) {
		this.operatorIndex = operatorIndex;
	}

	public final String getOperator() {
		return operator;
	}

	public final void setOperator(String operator) {
		this.operator = operator;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

}
