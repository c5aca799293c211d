package com.rendato.util.expression;

import com.rendato.util.expression.type.TypeException;

/**
 * Base class for all expression exceptions. 
 * 
 * An <code>ExpressionException</code> object signals any expression
 * parsing or type conversion problems.
 */
public class ExpressionException extends TypeException 
{
  /**
   * Changing this makes previously serialized instances fail to deserialize.
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * CONSTRUCTOR -- Constructs an <code>ExpressionException</code> object with a given
   * error message string.
   *
   * @param newTag For internationalization. Refer to  {@link TypeException}
   * for further information.
   */
  public ExpressionException( String newTag )
  {
    // Every constructor only delegates to TypeException, and this class adds no state. A handler
    // for TypeException also catches these.
    super( newTag );
  }
  
  /**
   * CONSTRUCTOR -- Constructs an <code>ExpressionException</code> object with a given
   * error message  string and nested exception.  
   *
   * @param newTag For internationalization. Refer to  {@link TypeException}
   * for further information.
   * @param newNestedException The nested exception.
   */
  public ExpressionException( String newTag, Throwable newNestedException )
  {
    super( newTag, newNestedException );
  }
  
  /**
   * CONSTRUCTOR -- Constructs an <code>ExpressionException</code> object with a given message
   * argument list.
   *
   * @param newTag For internationalization. Refer to  {@link TypeException}
   * for further information.
   * @param newArgList This parameter contains the message parameters. 
   * Refer to {@link TypeException} for further information.
   */
  public ExpressionException( String newTag, Object[] newArgList )
  {
    // The argument array is handed on as given.
    super( newTag, newArgList );
  }
  
  /**
   * CONSTRUCTOR -- Constructs an <code>ExpressionException</code> object with a given
   * error message string, message argument list, and nested exception.
   *
   * @param newTag For internationalization. Refer to  {@link TypeException}
   * for further information.
   * @param newArgList This parameter contains the message parameters. 
   * Refer to {@link TypeException} for further information.
   * @param newNestedException The nested exception.
   */
  public ExpressionException( String newTag, Object[] newArgList,
    Throwable newNestedException )
  {
    super( newTag, newArgList, newNestedException );
  }
}
