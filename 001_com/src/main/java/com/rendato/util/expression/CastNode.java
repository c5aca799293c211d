package com.rendato.util.expression;

import com.rendato.util.expression.type.Type;
import com.rendato.util.expression.type.TypeException;

/**
 * A cast, "(Type) expression". Numeric primitive types cast to each other, boolean only to itself,
 * a reference type to a class it may hold, a primitive to a class of its wrapper and back.
 */
public class CastNode extends ExpressionNode
{
  private static final long serialVersionUID = 1L;

  private TypeNode typeNode;
  private ExpressionNode node;

  /**
   * @throws TypeException if the expression's type can never be cast to the type.
   */
  public CastNode( TypeNode newTypeNode, ExpressionNode newNode ) throws TypeException
  {
    this.typeNode = newTypeNode;
    this.node = newNode;
    this.resultType = newTypeNode.getType();

    Class to = this.resultType.getTypeClass();
    Class from = newNode.getEvaluatedClass();
    if ( !isCastable( from, to ) )
    {
      throw new TypeException( CastNode.class.getName() + ".INVALID_CAST",
        new Object[] { from.getName(), to.getName() } );
    }
  }

  private static boolean isCastable( Class from, Class to )
  {
    if ( from.isPrimitive() && to.isPrimitive() )
    {
      return (from == boolean.class) == (to == boolean.class);
    }
    if ( from.isPrimitive() )
    {
      // boxing: the value already is the wrapper object
      return to.isAssignableFrom( Type.getType( from ).getObjectClass() );
    }
    if ( to.isPrimitive() )
    {
      // unboxing: the value must be the wrapper object
      return from.isAssignableFrom( Type.getType( to ).getObjectClass() );
    }
    return to.isAssignableFrom( from ) || from.isAssignableFrom( to )
      || to.isInterface() || from.isInterface();
  }

  public Object evaluate( EvaluationContext context ) throws ExpressionException
  {
    return this.resultType.cast( this.node.evaluate( context ), this.node.getType() );
  }

  public boolean traverseDepthFirst( ExpressionVisitor visitor ) throws ExpressionException
  {
    return visitor.visitNode( this ) && this.typeNode.traverseDepthFirst( visitor )
      && this.node.traverseDepthFirst( visitor );
  }

  public String toString()
  {
    return "(" + this.typeNode + ") " + this.node;
  }
}
