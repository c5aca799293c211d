package com.rendato.util.expression;

import com.rendato.util.expression.type.TypeException;

/**
 * "left || right": true if either operand is true. The right operand is evaluated only if the
 * left one is not true.
 */
public class ConditionalOrNode extends BinaryNode
{
  private static final long serialVersionUID = 1L;

  /**
   * @throws TypeException if an operand is not boolean.
   */
  public ConditionalOrNode( ExpressionNode newLeftNode, ExpressionNode newRightNode ) throws TypeException
  {
    super( newLeftNode, newRightNode );
    checkBoolean( newLeftNode, getOperator() );
    checkBoolean( newRightNode, getOperator() );
  }

  String getOperator()
  {
    return "||";
  }

  public Object evaluate( EvaluationContext context ) throws ExpressionException
  {
    return Boolean.valueOf( isTrue( this.leftNode.evaluate( context ) )
      || isTrue( this.rightNode.evaluate( context ) ) );
  }
}
