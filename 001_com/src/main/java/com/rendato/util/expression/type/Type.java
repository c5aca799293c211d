package com.rendato.util.expression.type;

import com.rendato.util.expression.ExpressionException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The static type of an expression node: the Java class its evaluation yields. Primitive classes
 * stand for primitive values, which evaluate to their wrapper objects. Types are compared by
 * their class, never by identity.
 */
public class Type implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * One type per class, shared by every node of that type.
   */
  private static final Map typeMap = new HashMap();

  /**
   * The class represented by this type.
   */
  protected Class typeClass;

  protected Type( Class newTypeClass )
  {
    this.typeClass = newTypeClass;
  }

  /**
   * Returns the type that represents the given class: BooleanType.TYPE for boolean, an ObjectType
   * for any reference class, and a primitive type for the other primitive classes.
   */
  public static Type getType( Class newClass )
  {
    if ( newClass == boolean.class )
    {
      return BooleanType.TYPE;
    }
    if ( newClass == null || newClass == Object.class )
    {
      return ObjectType.OBJECT_TYPE;
    }

    synchronized (typeMap)
    {
      Type type = (Type)typeMap.get( newClass );
      if ( type == null )
      {
        type = newClass.isPrimitive() ? new Type( newClass ) : new ObjectType( newClass );
        typeMap.put( newClass, type );
      }
      return type;
    }
  }

  /**
   * Returns the class represented by this type.
   */
  public Class getTypeClass()
  {
    return this.typeClass;
  }

  private static final Class[][] WRAPPERS = {
    { boolean.class, Boolean.class }, { byte.class, Byte.class }, { short.class, Short.class },
    { char.class, Character.class }, { int.class, Integer.class }, { long.class, Long.class },
    { float.class, Float.class }, { double.class, Double.class }
  };

  /**
   * Returns the class of the objects this type evaluates to: the wrapper class for a primitive
   * type, else the type's own class.
   */
  public Class getObjectClass()
  {
    for ( int index = 0; index < WRAPPERS.length; index++ )
    {
      if ( WRAPPERS[index][0] == this.typeClass )
      {
        return WRAPPERS[index][1];
      }
    }
    return this.typeClass;
  }

  /**
   * Returns true for the numeric primitive types (char included) and their wrappers.
   */
  public boolean isNumeric()
  {
    Class objectClass = getObjectClass();
    return (Number.class.isAssignableFrom( objectClass ) && objectClass.getName().startsWith( "java.lang." ))
      || objectClass == Character.class;
  }

  /**
   * Converts a value of the given type to this type. A primitive type takes a number, a character
   * or (boolean only) a Boolean and gives its own wrapper, with Java's conversions between numeric
   * types; a reference type takes null or an instance of its class.
   *
   * @param value The value to convert.
   * @param valueType The static type of the value.
   *
   * @throws ExpressionException if the value cannot be converted.
   */
  public Object cast( Object value, Type valueType ) throws ExpressionException
  {
    if ( !this.typeClass.isPrimitive() )
    {
      if ( value == null || this.typeClass.isInstance( value ) )
      {
        return value;
      }
      throw castError( value, valueType );
    }

    if ( this.typeClass == boolean.class )
    {
      if ( value instanceof Boolean )
      {
        return value;
      }
      throw castError( value, valueType );
    }

    Number number = null;
    if ( value instanceof Number )
    {
      number = (Number)value;
    }
    else if ( value instanceof Character )
    {
      number = new Integer( ((Character)value).charValue() );
    }
    else
    {
      throw castError( value, valueType );
    }

    if ( this.typeClass == int.class )
    {
      return new Integer( number.intValue() );
    }
    if ( this.typeClass == long.class )
    {
      return new Long( number.longValue() );
    }
    if ( this.typeClass == double.class )
    {
      return new Double( number.doubleValue() );
    }
    if ( this.typeClass == float.class )
    {
      return new Float( number.floatValue() );
    }
    if ( this.typeClass == short.class )
    {
      return new Short( number.shortValue() );
    }
    if ( this.typeClass == byte.class )
    {
      return new Byte( number.byteValue() );
    }
    // char
    return new Character( (char)number.intValue() );
  }

  private ExpressionException castError( Object value, Type valueType )
  {
    Object[] args = {
      value,
      (valueType != null) ? valueType.toString() : null,
      toString()
    };
    return new ExpressionException( Type.class.getName() + ".CAST_ERROR", args );
  }

  public boolean equals( Object obj )
  {
    return (obj instanceof Type) && ((Type)obj).typeClass == this.typeClass;
  }

  public int hashCode()
  {
    return this.typeClass.hashCode();
  }

  public String toString()
  {
    return this.typeClass.getName();
  }
}
