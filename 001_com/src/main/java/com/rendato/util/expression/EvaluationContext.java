package com.rendato.util.expression;

/**
 * Supplies the values an expression is evaluated against. Subclasses add the methods that
 * expressions may call by name, such as attribute lookups; a method called without a target is
 * looked up on the evaluation context class of the parse context.
 */
public class EvaluationContext
{
  public EvaluationContext()
  {
  }
}
