package com.rendato.util.expression.type;

/**
 * The type of boolean expressions: conditions, comparisons and filters.
 */
public class BooleanType extends Type
{
  private static final long serialVersionUID = 1L;

  /**
   * The boolean type.
   */
  public static final BooleanType TYPE = new BooleanType();

  private BooleanType()
  {
    super( boolean.class );
  }
}
