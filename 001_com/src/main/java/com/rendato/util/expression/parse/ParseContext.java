package com.rendato.util.expression.parse;

import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.type.TypeException;

import java.util.List;

/**
 * The parser's link to the application: it generates the nodes of a parsed expression and names
 * the evaluation context the expression will be evaluated against. Subclasses of
 * DefaultParseContext override the generate methods to give names their own meaning, e.g.
 * RendererParseContext turns "attr(id)" into an attribute node.
 */
public interface ParseContext
{
  /**
   * Returns a new evaluation context of the class expressions of this parse context are
   * evaluated against.
   */
  EvaluationContext getEvaluationContext();

  /**
   * The class of the evaluation context. A method called without a target, such as
   * "attrInt(0x12bef)", is looked up on this class.
   */
  Class getEvaluationContextClass();

  /**
   * An int literal.
   */
  ExpressionNode generateIntNode( Integer value );

  /**
   * A constant of the primitive type of the given wrapper (Integer, Long, Float, Double or
   * Boolean).
   *
   * @throws TypeException for any other value.
   */
  ExpressionNode generatePrimitiveNode( Object value ) throws TypeException;

  /**
   * A string literal.
   */
  ExpressionNode generateStringNode( String value );

  /**
   * A call of the named method on the target node, or, if the target is null, on the evaluation
   * context (or as a static method of its class). A TypeNode target calls a static method of
   * that class.
   *
   * @throws TypeException if there is no such method for the argument types.
   */
  ExpressionNode generateMethodNode( String methodName, ExpressionNode thisTerm, List termList,
    ParsePosition position ) throws TypeException;

  /**
   * A binary operation given by its token: 1 "||", 2 "&&", 6 "<", 7 "<=", 8 ">", 9 ">=",
   * 10 "==", 11 "!=".
   */
  ExpressionNode generateBinaryNode( int token, ExpressionNode left, ExpressionNode right,
    ParsePosition position ) throws TypeException;

  ExpressionNode generateConditionAndNode( ExpressionNode left, ExpressionNode right ) throws TypeException;

  ExpressionNode generateConditionOrNode( ExpressionNode left, ExpressionNode right ) throws TypeException;
}
