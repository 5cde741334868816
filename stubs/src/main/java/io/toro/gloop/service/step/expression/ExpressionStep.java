/* Replacement of the Gloop runtime's ExpressionStep (a step driven by an expression), written from the plug-in's calls. */
package io.toro.gloop.service.step.expression;

public interface ExpressionStep {

	String getExpression();

	boolean isEvaluate();
}
