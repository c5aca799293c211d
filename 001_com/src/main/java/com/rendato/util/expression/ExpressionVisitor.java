package com.rendato.util.expression;

/**
 * Visitor for the nodes of an expression tree (see ExpressionNode.traverseDepthFirst).
 */
public interface ExpressionVisitor
{
  /**
   * @return true if the traversal should continue, false to stop it.
   */
  boolean visitNode( ExpressionNode node ) throws ExpressionException;
}
