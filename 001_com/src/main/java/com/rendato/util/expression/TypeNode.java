package com.rendato.util.expression;

import com.rendato.util.expression.type.Type;

/**
 * A class named in an expression: the target type of a cast, or the class of a static method.
 * It evaluates to the class itself.
 */
public class TypeNode extends ExpressionNode
{
  private static final long serialVersionUID = 1L;

  private Class typeClass;

  public TypeNode( Class newTypeClass )
  {
    this.typeClass = newTypeClass;
    this.resultType = Type.getType( newTypeClass );
  }

  public Object evaluate( EvaluationContext context )
  {
    return this.typeClass;
  }

  public boolean traverseDepthFirst( ExpressionVisitor visitor ) throws ExpressionException
  {
    return visitor.visitNode( this );
  }

  public String toString()
  {
    return this.typeClass.getName();
  }
}
