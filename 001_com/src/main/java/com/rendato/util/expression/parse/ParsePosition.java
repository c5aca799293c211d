package com.rendato.util.expression.parse;

/**
 * Where in the expression text a node is being generated, for error messages: the text of the
 * current token and its line and column.
 */
public abstract class ParsePosition
{
  public abstract String getText();

  public abstract int lineno();

  public abstract int column();
}
