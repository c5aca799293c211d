package com.rendato.util.expression;

import com.rendato.util.expression.type.TypeException;

/**
 * "left >= right" for numbers. A null operand (e.g. from a method call that failed) makes it
 * false.
 */
public class GreaterThanEqualsNode extends BinaryNode
{
  private static final long serialVersionUID = 1L;

  /**
   * @throws TypeException if an operand is not numeric.
   */
  public GreaterThanEqualsNode( ExpressionNode newLeftNode, ExpressionNode newRightNode ) throws TypeException
  {
    super( newLeftNode, newRightNode );
    checkNumeric( newLeftNode, getOperator() );
    checkNumeric( newRightNode, getOperator() );
  }

  String getOperator()
  {
    return ">=";
  }

  public Object evaluate( EvaluationContext context ) throws ExpressionException
  {
    Object left = this.leftNode.evaluate( context );
    Object right = this.rightNode.evaluate( context );
    return Boolean.valueOf( left != null && right != null && compareNumbers( left, right ) >= 0 );
  }
}
