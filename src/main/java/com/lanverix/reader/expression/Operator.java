package com.lanverix.reader.expression;

/**
 * Operators of a condition. The position in OPERATORS is the operator index.
 */
public final class Operator {

	public static final int EQUAL = 0;
	public static final int NOT_EQUAL = 1;
	public static final int GREATER = 2;
	public static final int LESS = 3;
	public static final int BETWEEN = 4;

	/**
	 * Order matters, because the constants above are positions here. Like, at 5, has no constant;
	 * LogicMatcher passes it to RegexMatcher.
	 */
	private static final String[] OPERATORS = {"=", "<>", ">", "<", "between", "like"};

	private Operator() {}

	/**
	 * @return the index of the operator, or -1 for any other text
	 */
	public static final int getOperatorIndex(String operator) {
		for (int i = 0; i < OPERATORS.length; i++) {
			// The comparison is case-sensitive, so "BETWEEN" gives -1.
			if (OPERATORS[i].equals(operator)) {
				return i;
			}
		}
		return -1;
	}

}
