/*
 * Stands for a condition that holds whatever the context: evaluation ignores the context, which
 * may be null, and always yields Boolean.TRUE.
 */
package com.rendato.util.expression;

import com.rendato.util.expression.type.BooleanType;

/**
 * An expression that is always true, e.g. an empty filter.
 */
public class TrueExpressionNode extends ExpressionNode
{
  private static final long serialVersionUID = 1L;

  public TrueExpressionNode()
  {
    this.resultType = BooleanType.TYPE;
  }

  public Object evaluate( EvaluationContext context )
  {
    return Boolean.TRUE;
  }

  public boolean traverseDepthFirst( ExpressionVisitor visitor ) throws ExpressionException
  {
    // The node has no children, so only this node is visited.
    return visitor.visitNode( this );
  }

  public String toString()
  {
    return "true";
  }
}
