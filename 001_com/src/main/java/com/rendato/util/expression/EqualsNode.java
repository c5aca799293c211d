package com.rendato.util.expression;

import com.rendato.util.expression.type.Type;
import com.rendato.util.expression.type.TypeException;

/**
 * "left == right". Numbers compare by value whatever their types (an int 3 equals a Long 3);
 * other values compare with equals, and null equals only null.
 */
public class EqualsNode extends BinaryNode
{
  private static final long serialVersionUID = 1L;

  /**
   * @throws TypeException if a boolean is compared with a number.
   */
  public EqualsNode( ExpressionNode newLeftNode, ExpressionNode newRightNode ) throws TypeException
  {
    super( newLeftNode, newRightNode );
    Type leftType = newLeftNode.getType();
    Type rightType = newRightNode.getType();
    // Two primitive operands must both be numeric or both be boolean.
    if ( leftType.getTypeClass().isPrimitive() && rightType.getTypeClass().isPrimitive()
      && leftType.isNumeric() != rightType.isNumeric() )
    {
      throw new TypeException( ExpressionNode.class.getName() + ".INVALID_OPERAND_TYPE",
        new Object[] { leftType, getOperator(), rightType } );
    }
  }

  String getOperator()
  {
    return "==";
  }

  public Object evaluate( EvaluationContext context ) throws ExpressionException
  {
    Object left = this.leftNode.evaluate( context );
    Object right = this.rightNode.evaluate( context );
    boolean result;
    if ( left == null || right == null )
    {
      result = (left == right);
    }
    else if ( (left instanceof Number || left instanceof Character)
      && (right instanceof Number || right instanceof Character) )
    {
      result = (compareNumbers( left, right ) == 0);
    }
    else
    {
      result = left.equals( right );
    }
    return Boolean.valueOf( result );
  }
}
