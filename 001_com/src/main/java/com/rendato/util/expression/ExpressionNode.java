package com.rendato.util.expression;

import com.rendato.util.expression.type.ObjectType;
import com.rendato.util.expression.type.Type;

import java.io.Serializable;

/**
 * A node of a parsed expression tree. Each node has a static result type, fixed when the node is
 * built, and is evaluated against an evaluation context.
 */
public abstract class ExpressionNode implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * The type of the value this node evaluates to. Subclasses set it in their constructors.
   */
  protected Type resultType;

  /**
   * Evaluates this node.
   *
   * @param context The context that supplies the values of the expression; may be null for
   *   constant expressions.
   * @return the value, with primitive results given as their wrapper objects.
   */
  public abstract Object evaluate( EvaluationContext context ) throws ExpressionException;

  /**
   * Visits this node and then its children, depth first, until the visitor returns false.
   *
   * @return false if the traversal was stopped.
   */
  public abstract boolean traverseDepthFirst( ExpressionVisitor visitor ) throws ExpressionException;

  /**
   * Returns the result type of this node. A node that declares none has the Object type.
   */
  public Type getType()
  {
    return (this.resultType != null) ? this.resultType : ObjectType.OBJECT_TYPE;
  }

  /**
   * Returns the class of the result type; a primitive class for primitive results.
   */
  public Class getEvaluatedClass()
  {
    return getType().getTypeClass();
  }
}
