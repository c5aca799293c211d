package com.rendato.util.expression.parse;

import com.rendato.util.expression.BooleanNotNode;
import com.rendato.util.expression.ConditionalAndNode;
import com.rendato.util.expression.ConditionalOrNode;
import com.rendato.util.expression.EqualsNode;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.GreaterThanEqualsNode;
import com.rendato.util.expression.GreaterThanNode;
import com.rendato.util.expression.LessThanEqualsNode;
import com.rendato.util.expression.LessThanNode;
import com.rendato.util.expression.MethodNode;
import com.rendato.util.expression.ObjectNode;
import com.rendato.util.expression.TypeNode;
import com.rendato.util.expression.type.ObjectType;
import com.rendato.util.expression.type.Type;
import com.rendato.util.expression.type.TypeException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * The parse context of plain expressions: constants, operators and method calls resolved by
 * reflection. Methods called without a target are looked up on the evaluation context class, so
 * a subclass that reports its own evaluation context class offers its methods to expressions.
 */
public class DefaultParseContext implements ParseContext
{
  public DefaultParseContext()
  {
  }

  public EvaluationContext getEvaluationContext()
  {
    return new EvaluationContext();
  }

  public Class getEvaluationContextClass()
  {
    return EvaluationContext.class;
  }

  public ExpressionNode generateIntNode( Integer value )
  {
    return new ObjectNode( value, Type.getType( int.class ) );
  }

  /**
   * Only the wrappers whose primitive type has an attribute accessor in the renderer parse
   * context are taken: Integer, Long, Float, Double and Boolean.
   */
  public ExpressionNode generatePrimitiveNode( Object value ) throws TypeException
  {
    Class primitiveClass = null;
    if ( value instanceof Integer )
    {
      primitiveClass = int.class;
    }
    else if ( value instanceof Long )
    {
      primitiveClass = long.class;
    }
    else if ( value instanceof Float )
    {
      primitiveClass = float.class;
    }
    else if ( value instanceof Double )
    {
      primitiveClass = double.class;
    }
    else if ( value instanceof Boolean )
    {
      primitiveClass = boolean.class;
    }
    else
    {
      throw new TypeException( DefaultParseContext.class.getName() + ".NOT_A_PRIMITIVE",
        new Object[] { value } );
    }
    return new ObjectNode( value, Type.getType( primitiveClass ) );
  }

  public ExpressionNode generateStringNode( String value )
  {
    return new ObjectNode( value );
  }

  public ExpressionNode generateEqualsNode( ExpressionNode left, ExpressionNode right ) throws TypeException
  {
    return new EqualsNode( left, right );
  }

  public ExpressionNode generateConditionAndNode( ExpressionNode left, ExpressionNode right ) throws TypeException
  {
    return new ConditionalAndNode( left, right );
  }

  public ExpressionNode generateConditionOrNode( ExpressionNode left, ExpressionNode right ) throws TypeException
  {
    return new ConditionalOrNode( left, right );
  }

  public ExpressionNode generateBinaryNode( int token, ExpressionNode left, ExpressionNode right,
    ParsePosition position ) throws TypeException
  {
    switch ( token )
    {
      case ExpressionLexer.OR:
        return generateConditionOrNode( left, right );
      case ExpressionLexer.AND:
        return generateConditionAndNode( left, right );
      case ExpressionLexer.LT:
        return new LessThanNode( left, right );
      case ExpressionLexer.LE:
        return new LessThanEqualsNode( left, right );
      case ExpressionLexer.GT:
        return new GreaterThanNode( left, right );
      case ExpressionLexer.GE:
        return new GreaterThanEqualsNode( left, right );
      case ExpressionLexer.EQ:
        return generateEqualsNode( left, right );
      case ExpressionLexer.NE:
        return new BooleanNotNode( generateEqualsNode( left, right ) );
      default:
        throw new ParseException( DefaultParseContext.class.getName() + ".INVALID_OPERATOR",
          position.getText(), position.lineno(), position.column() );
    }
  }

  /**
   * Looks the method up among the public methods of the target's class (the evaluation context
   * class for a null target, the named class for a TypeNode target, which takes static methods
   * only) by name, argument count and argument types, and takes the most specific one.
   */
  public ExpressionNode generateMethodNode( String methodName, ExpressionNode thisTerm, List termList,
    ParsePosition position ) throws TypeException
  {
    Class targetClass;
    boolean staticOnly = false;
    if ( thisTerm == null )
    {
      targetClass = getEvaluationContextClass();
    }
    else if ( thisTerm instanceof TypeNode )
    {
      targetClass = thisTerm.getEvaluatedClass();
      staticOnly = true;
    }
    else
    {
      targetClass = ObjectType.selectObjectType( thisTerm.getType() ).getTypeClass();
    }

    Method method = findMethod( targetClass, methodName, termList, staticOnly );
    if ( method == null )
    {
      Object[] args = {
        position.getText(),
        new Integer( position.lineno() ),
        new Integer( position.column() ),
        methodName
      };
      throw new ParseException( DefaultParseContext.class.getName() + ".NO_SUCH_METHOD", args );
    }
    if ( !Modifier.isPublic( method.getDeclaringClass().getModifiers() ) )
    {
      // a public method of a non-public class (e.g. a private evaluation context class)
      try
      {
        method.setAccessible( true );
      }
      catch (RuntimeException e)
      {
        // left as it is; the call then yields null
      }
    }

    ExpressionNode thisNode = null;
    if ( !Modifier.isStatic( method.getModifiers() ) )
    {
      thisNode = (thisTerm != null) ? thisTerm : new EvaluationContextNode( targetClass );
    }
    return new MethodNode( method, thisNode, termList );
  }

  private static Method findMethod( Class targetClass, String methodName, List termList, boolean staticOnly )
  {
    Method best = null;
    Method[] methods = targetClass.getMethods();
    for ( int index = 0; index < methods.length; index++ )
    {
      Method method = methods[index];
      if ( !method.getName().equals( methodName )
        || (staticOnly && !Modifier.isStatic( method.getModifiers() )) )
      {
        continue;
      }
      Class[] parmList = method.getParameterTypes();
      if ( parmList.length != termList.size() )
      {
        continue;
      }
      boolean matches = true;
      for ( int parm = 0; matches && parm < parmList.length; parm++ )
      {
        matches = isAssignable( ((ExpressionNode)termList.get( parm )).getType(), parmList[parm] );
      }
      if ( matches && (best == null || isMoreSpecific( method, best )) )
      {
        best = method;
      }
    }
    return best;
  }

  private static boolean isMoreSpecific( Method method, Method other )
  {
    Class[] parmList = method.getParameterTypes();
    Class[] otherParmList = other.getParameterTypes();
    for ( int parm = 0; parm < parmList.length; parm++ )
    {
      if ( !isAssignable( Type.getType( parmList[parm] ), otherParmList[parm] ) )
      {
        return false;
      }
    }
    return true;
  }

  // Primitive types in widening order; a type widens to every type after it, except that byte
  // and short do not widen to char and char does not widen to byte or short.
  private static final Class[] WIDENING = {
    byte.class, short.class, char.class, int.class, long.class, float.class, double.class
  };

  /**
   * Whether a value of the given type can be passed for a parameter of the given class, by
   * widening, boxing or unboxing as in Java.
   */
  private static boolean isAssignable( Type argType, Class parmClass )
  {
    Class argClass = argType.getTypeClass();
    if ( !parmClass.isPrimitive() )
    {
      return parmClass.isAssignableFrom( argType.getObjectClass() );
    }
    if ( !argClass.isPrimitive() )
    {
      // unboxing
      argClass = unboxedClass( argClass );
      if ( argClass == null )
      {
        return false;
      }
    }
    if ( argClass == parmClass )
    {
      return true;
    }
    int from = indexOf( argClass );
    int to = indexOf( parmClass );
    if ( from < 0 || to < 0 || to < from )
    {
      return false;
    }
    return !(parmClass == char.class || (argClass == char.class && to < indexOf( int.class )));
  }

  private static Class unboxedClass( Class wrapperClass )
  {
    if ( wrapperClass == Boolean.class )
    {
      return boolean.class;
    }
    for ( int index = 0; index < WIDENING.length; index++ )
    {
      if ( Type.getType( WIDENING[index] ).getObjectClass() == wrapperClass )
      {
        return WIDENING[index];
      }
    }
    return null;
  }

  private static int indexOf( Class primitiveClass )
  {
    for ( int index = 0; index < WIDENING.length; index++ )
    {
      if ( WIDENING[index] == primitiveClass )
      {
        return index;
      }
    }
    return -1;
  }

  /**
   * The target of a method of the evaluation context: evaluates to the context itself.
   */
  private static class EvaluationContextNode extends ExpressionNode
  {
    private static final long serialVersionUID = 1L;

    EvaluationContextNode( Class contextClass )
    {
      this.resultType = Type.getType( contextClass );
    }

    public Object evaluate( EvaluationContext context )
    {
      return context;
    }

    public boolean traverseDepthFirst( ExpressionVisitor visitor ) throws com.rendato.util.expression.ExpressionException
    {
      return visitor.visitNode( this );
    }

    public String toString()
    {
      return "context";
    }
  }
}
