/*
 * Contract for steps that hold an expression and an evaluate flag, published under P_EXPRESSION
 * and P_EVALUATE.
 */
package io.toro.coder.gloop.core.model;

public interface ExpressionStepObservable {

	public static final String P_EXPRESSION = "expression";
	public static final String P_EVALUATE = "evaluate";

	String getExpression();

	void setExpression(String expression);

	boolean isEvaluate();

	void setEvaluate(boolean evaluate);
}
