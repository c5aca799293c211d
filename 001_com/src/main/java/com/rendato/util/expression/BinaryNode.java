package com.rendato.util.expression;

import com.rendato.util.expression.type.BooleanType;
import com.rendato.util.expression.type.Type;
import com.rendato.util.expression.type.TypeException;

/**
 * The common part of the boolean operator nodes with two operands: the operands, the traversal
 * and the parse-time type checks.
 */
abstract class BinaryNode extends ExpressionNode
{
  private static final long serialVersionUID = 1L;

  protected ExpressionNode leftNode;
  protected ExpressionNode rightNode;

  BinaryNode( ExpressionNode newLeftNode, ExpressionNode newRightNode )
  {
    this.leftNode = newLeftNode;
    this.rightNode = newRightNode;
    this.resultType = BooleanType.TYPE;
  }

  /**
   * The operator as written in expression text.
   */
  abstract String getOperator();

  /**
   * The left node is visited after this node and before the right node.
   */
  public boolean traverseDepthFirst( ExpressionVisitor visitor ) throws ExpressionException
  {
    return visitor.visitNode( this ) && this.leftNode.traverseDepthFirst( visitor )
      && this.rightNode.traverseDepthFirst( visitor );
  }

  public String toString()
  {
    return "(" + this.leftNode + " " + getOperator() + " " + this.rightNode + ")";
  }

  /**
   * Boolean operands are of type boolean or java.lang.Boolean.
   */
  static void checkBoolean( ExpressionNode node, String operator ) throws TypeException
  {
    if ( node.getType().getObjectClass() != Boolean.class )
    {
      throw typeError( node.getType(), operator );
    }
  }

  static void checkNumeric( ExpressionNode node, String operator ) throws TypeException
  {
    if ( !node.getType().isNumeric() )
    {
      throw typeError( node.getType(), operator );
    }
  }

  private static TypeException typeError( Type type, String operator )
  {
    return new TypeException( ExpressionNode.class.getName() + ".INVALID_OPERAND_TYPE",
      new Object[] { type, operator } );
  }

  /**
   * A Boolean value counts as true only if it is Boolean.TRUE; a null (e.g. from a method call that
   * failed) counts as false.
   */
  static boolean isTrue( Object value )
  {
    return Boolean.TRUE.equals( value );
  }

  /**
   * Compares two numbers (or characters) by value, as doubles if either is a floating point
   * value, else as longs.
   */
  static int compareNumbers( Object left, Object right )
  {
    if ( left instanceof Character )
    {
      left = new Integer( ((Character)left).charValue() );
    }
    if ( right instanceof Character )
    {
      right = new Integer( ((Character)right).charValue() );
    }
    Number leftNumber = (Number)left;
    Number rightNumber = (Number)right;
    if ( leftNumber instanceof Double || leftNumber instanceof Float
      || rightNumber instanceof Double || rightNumber instanceof Float )
    {
      return Double.compare( leftNumber.doubleValue(), rightNumber.doubleValue() );
    }
    long leftValue = leftNumber.longValue();
    long rightValue = rightNumber.longValue();
    return (leftValue < rightValue) ? -1 : ((leftValue == rightValue) ? 0 : 1);
  }
}
