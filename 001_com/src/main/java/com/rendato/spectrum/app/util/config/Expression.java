/*
 * Parses the text of an expression once, when constructed, and keeps both the source text, which
 * toString returns, and the parsed tree.
 */
package com.rendato.spectrum.app.util.config;

import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ExpressionParser;
import com.rendato.util.expression.parse.ParseContext;

/**
 * The parsed text of an &lt;expression&gt; element.
 */
public class Expression {
  private String text;
  private ExpressionNode expression;

  /**
   * @throws ConfigException when the text does not parse
   */
  public Expression(String text, ParseContext parseContext) throws ConfigException {
    this.text = text;
    try {
      expression = ExpressionParser.parse(text, parseContext);
    }
    catch (Exception e) {
      // Any parser failure reaches the caller as ConfigException, whose message carries the text.
      throw new ConfigException("<expression> \"" + text + "\": " + e);
    }
  }

  public ExpressionNode getExpression() {
    return expression;
  }

  public String toString() {
    return text;
  }
}
