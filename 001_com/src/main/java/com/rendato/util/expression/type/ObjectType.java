package com.rendato.util.expression.type;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The type of expressions that yield objects of a reference class. Only such expressions can be
 * the target of a method call.
 */
public class ObjectType extends Type
{
  private static final long serialVersionUID = 1L;

  /**
   * The type of java.lang.Object, also used for nodes that declare no type.
   */
  public static final ObjectType OBJECT_TYPE = new ObjectType( Object.class );

  protected ObjectType( Class newTypeClass )
  {
    super( newTypeClass );
  }

  /**
   * Returns the given type as an object type, for use as the target of a method call.
   *
   * @throws TypeException if the type is a primitive type.
   */
  public static ObjectType selectObjectType( Type type ) throws TypeException
  {
    if ( type == null )
    {
      return OBJECT_TYPE;
    }
    if ( type instanceof ObjectType )
    {
      return (ObjectType)type;
    }
    throw new TypeException( ObjectType.class.getName() + ".NOT_AN_OBJECT_TYPE", new Object[] { type } );
  }

  /**
   * Invokes the method on the given object (null for a static method) with the given arguments.
   */
  public Object invokeMethod( Object thisObject, Method method, Object[] argList )
    throws IllegalAccessException, InvocationTargetException
  {
    return method.invoke( thisObject, argList );
  }
}
