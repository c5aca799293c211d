package com.rendato.spectrum.app.util.render;

import com.rendato.util.expression.ExpressionNode;

/**
 * Exception to indicate that an error occurred while evaluating an expression
 * in a renderer.
 */
public class ExpressionRenderException extends RenderException {
    private static final long serialVersionUID = 1;
    protected static final String DEFAULT_MESSAGE = "Render error";

    protected String message;
    protected RenderContext context;
    protected ExpressionNode expression;

    /**
     * Construct an exception for a specific renderer
     *
     * @param newMessage error message text
     * @param newContext render context in which the error occured
     * @param newExpression expression that caused the error
     * @param newNestedException nested exception (if applicable)
     */
    public ExpressionRenderException(String newMessage, RenderContext newContext,
            ExpressionNode newExpression, Throwable newNestedException) {
        // Message, context and cause go to the base exception. Only the expression is stored here.
        super(newMessage, newContext, newNestedException);
        expression = newExpression;
    }

    /**
     * Returns the failing expression.
     *
     * @return the ExpressionNode of the failing expression
     */
    public ExpressionNode getExpression() {
        return expression;
    }

    /**
     * Returns the base description of this exception followed by the
     * failing expression.
     */
    public String toString() {
        // A null expression prints as "null".
        return super.toString() + ". Expression: " + expression;
    }
}
