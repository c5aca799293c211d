package com.rendato.util.expression;

import com.rendato.util.expression.type.Type;

/**
 * A constant: a literal of the expression text or a value supplied by code.
 */
public class ObjectNode extends ExpressionNode
{
  private static final long serialVersionUID = 1L;

  private Object value;

  /**
   * A constant typed by its class; null has the Object type.
   */
  public ObjectNode( Object newValue )
  {
    this( newValue, Type.getType( (newValue != null) ? newValue.getClass() : Object.class ) );
  }

  /**
   * A constant of the given type, for primitive constants whose value is held by its wrapper.
   */
  public ObjectNode( Object newValue, Type newType )
  {
    this.value = newValue;
    this.resultType = newType;
  }

  public Object evaluate( EvaluationContext context )
  {
    return this.value;
  }

  public boolean traverseDepthFirst( ExpressionVisitor visitor ) throws ExpressionException
  {
    return visitor.visitNode( this );
  }

  public String toString()
  {
    if ( this.value instanceof String )
    {
      String text = (String)this.value;
      StringBuffer buffer = new StringBuffer( text.length() + 2 );
      buffer.append( '"' );
      for ( int index = 0; index < text.length(); index++ )
      {
        char c = text.charAt( index );
        if ( c == '"' || c == '\\' )
        {
          buffer.append( '\\' );
        }
        buffer.append( c );
      }
      buffer.append( '"' );
      return buffer.toString();
    }
    return String.valueOf( this.value );
  }
}
