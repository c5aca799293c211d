/*
 * Negates a boolean operand: the constructor rejects a non-boolean operand at parse time, and
 * evaluate returns Boolean.TRUE unless the operand evaluates to Boolean.TRUE.
 */
package com.rendato.util.expression;

import com.rendato.util.expression.type.BooleanType;
import com.rendato.util.expression.type.TypeException;

/**
 * "!operand": true unless the operand is true.
 */
public class BooleanNotNode extends ExpressionNode
{
  private static final long serialVersionUID = 1L;

  private ExpressionNode node;

  /**
   * @throws TypeException if the operand is not boolean.
   */
  public BooleanNotNode( ExpressionNode newNode ) throws TypeException
  {
    BinaryNode.checkBoolean( newNode, "!" );
    this.node = newNode;
    this.resultType = BooleanType.TYPE;
  }

  public Object evaluate( EvaluationContext context ) throws ExpressionException
  {
    // A null operand counts as false, so it makes the result true; the parse context also builds
    // "!=" as this node over an EqualsNode.
    return Boolean.valueOf( !BinaryNode.isTrue( this.node.evaluate( context ) ) );
  }

  public boolean traverseDepthFirst( ExpressionVisitor visitor ) throws ExpressionException
  {
    return visitor.visitNode( this ) && this.node.traverseDepthFirst( visitor );
  }

  public String toString()
  {
    return "!" + this.node;
  }
}
