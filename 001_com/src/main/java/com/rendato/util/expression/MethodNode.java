package com.rendato.util.expression;

import com.rendato.util.expression.type.ObjectType;
import com.rendato.util.expression.type.Type;
import com.rendato.util.expression.type.TypeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the invocation of a method on an object in an
 * expression tree. A method on an object can only be invoked if the
 * containing class defines a method (or a superclass of it does) that
 * matches the name and/or parameters of the node. If the containing
 * class does not define the method directly, it can still be
 * referenced by the Java <code>Method</code> object.
 */
public class MethodNode extends ExpressionNode 
{
  
  /**
   * A copy of the caller's list, so later changes to that list do not alter this node.
   */
  private ArrayList nodeList;
  private ArrayList parmTypeList;
  private ExpressionNode thisNode;
  private Method method;
  
  // Argument arrays kept for reuse, indexed by argument count.
  private static Object[] reusableArrays = new Object[10];
  /**
   * Keyed by equality. Equal Method objects from separate reflection lookups share one entry.
   */
  private static Map paramTypeMap = new HashMap();
  
  /**
   * The cached array is shared by every caller and must not be modified.
   */
  private static Class[] getParameterTypes(Method method)
  {
    // parameter types are cached per method
    Class[] parmList = null;
    synchronized (paramTypeMap)
    {
      parmList = (Class[])paramTypeMap.get(method);
      if (parmList == null)
      {
        parmList = method.getParameterTypes();
        paramTypeMap.put(method, parmList);
      }
    }
    
    return parmList;
  }
  
  /**
   * CONSTRUCTOR -- Constructs a method node.
   * 
   * @param newMethod The method to invoke.
   * @param newThisNode should be null if the method is static, otherwise it
   *   must not be null. The expression represented by this node must be castable
   *   to the method object's class.
   * @param newParmList Must not be null, but can be empty. 
   * 
   * @throws TypeException
   */
  public MethodNode( Method newMethod, ExpressionNode newThisNode, List newParmList ) throws TypeException
  {
    this.nodeList = new ArrayList( newParmList );
    this.thisNode = newThisNode;
    this.method = newMethod;
    
    if( this.method == null )
    {
      throw new IllegalArgumentException( "Method is null." );
    }
    
    this.resultType = Type.getType( this.method.getReturnType() );
    
    if ( this.thisNode != null )
    {
      ObjectType.selectObjectType( this.thisNode.getType() );
    }

    int nodeCount = getNodeCount();
    this.parmTypeList = new ArrayList( nodeCount );
    Class[] parmList = getParameterTypes(this.method);
    // Parameter types are indexed by argument count. More arguments than the method declares
    // throws ArrayIndexOutOfBoundsException.
    for ( int index = 0; index < nodeCount; index++ )
    {
      Type parmType = Type.getType( parmList[index] );
      this.parmTypeList.add( parmType );
    }
  }
  
  /**
   * Returns the number of parameter nodes.
   */
  public int getNodeCount()
  {
    return this.nodeList.size();
  }
  
  /**
   * Returns the node that represents the indexed parameter. 
   * 
   * @param index The parameter index.
   * 
   * @throws IndexOutOfBoundsException
   */
  public ExpressionNode getNode( int index )
  {
    return (ExpressionNode)this.nodeList.get( index );
  }
  
  /**
   * Returns the method object associated with this node.
   * 
   */
  public Method getMethod()
  {
    return this.method;
  }
  
  /**
   * Returns the 'this' node of this object. The 'this' node is the
   * containing class for this method. If the method is a static method, 
   * or member methods belonging to the class itself, then the 'this' node
   * will be null. This is useful when method invocation chaining is
   * allowed. 
   * 
   */
  public ExpressionNode getThisNode() 
  {
    return this.thisNode;
  }
  
  /**
   * Invokes the method; returns null if the invocation fails.
   */
  public Object evaluate( EvaluationContext context ) throws ExpressionException
  {
    // Arguments are evaluated before the this-node. This is outside the try, so an
    // ExpressionException from an argument propagates instead of yielding null.
    Object[] argList = createArgList( context );

    try
    {
      Object thisObject = null;
      if ( this.thisNode != null )
      {
        thisObject = this.thisNode.evaluate( context );
      }

      Object retObject = ObjectType.OBJECT_TYPE.invokeMethod( thisObject, this.method, argList ); 
      // The array returns to the pool only after a successful call and only for counts 0 to 9. On
      // failure it is dropped and a new one is allocated next time.
      if ( argList.length < 10 )
      {
        synchronized (reusableArrays)
        {
          reusableArrays[argList.length] = argList;
        }
      }
      
      return retObject;
    }
    catch (java.lang.IllegalArgumentException e)
    {
      // if the method parameters don't match properly, then this
      // expression cannot be evaluated
    }
    catch (IllegalAccessException except)
    {
      except.printStackTrace();
    }
    catch (InvocationTargetException except)
    {
      // an exception thrown by the invoked method is treated as a null
      // result; illegal argument and null pointer exceptions are not reported
      if ( (except.getTargetException() instanceof java.lang.IllegalArgumentException)
            || (except.getTargetException() instanceof java.lang.NullPointerException) )
      {
        // Ignore this, because it probably is just because the
        // object doesn't have the attribute in question (which
        // equates to null).
      }
      else
      {
        except.getTargetException().printStackTrace();
      }
    }
    catch (ExpressionException except)
    {
      throw except;
    }
    catch (Exception except)
    {
      except.printStackTrace();
    }
    
    // Every failure path ends here, so a null return can mean a null result or a failed call.
    return null;
  }
  
  private Object[] createArgList( EvaluationContext context) throws ExpressionException
  {
    int nodeCount = getNodeCount();
    Class[] parmList = getParameterTypes( this.method );
    Object[] argList = null;
    
    // Takes the pooled array for this count and clears its slot, so no concurrent evaluation
    // shares it. A second caller finds the slot empty and allocates its own array.
    if ( nodeCount < 10 )
    {
      synchronized (reusableArrays)
      {
        argList = (Object[])reusableArrays[nodeCount];
        reusableArrays[nodeCount] = null;
      }
    }
    
    if ( argList == null )
    {
      argList = new Object[nodeCount];
    }
    // The array length equals nodeCount, so every slot is overwritten and no value from an earlier
    // call survives.
    for ( int index = 0; index < nodeCount; index++ )
    {
      argList[index] = getNode(index).evaluate(context);
      // if the parameter is a primitive type, cast it to the right primitive type object
      // and then it will still get unwrapped when we make the reflection call
      if ( parmList[index].isPrimitive() )
      {
        Type type1 = (Type) this.parmTypeList.get( index );
        
        Type type2 = getNode( index ).getType();

        // type2 will be cast as primitive to type1
        argList[index] = type1.cast( argList[index], type2 );
      }
    }
    
    return argList;
  }
   
  /**
   * {@inheritDoc}
   */
  public boolean traverseDepthFirst( ExpressionVisitor visitor ) throws ExpressionException
  {
    // The visitor sees this node first, then the this-node, then the arguments in order. A false
    // from any visit stops the walk and is returned.
    boolean continueTraversal = visitor.visitNode( this );
    
    if ( continueTraversal && (this.thisNode != null) )
    {
      continueTraversal = this.thisNode.traverseDepthFirst( visitor );
    }
    
    for ( int index = 0; continueTraversal && (index < getNodeCount()); index++ )
    {
      // Null argument nodes are skipped without stopping the traversal.
      continueTraversal = ( getNode( index ) == null ) || getNode( index ).traverseDepthFirst( visitor );
    }
    
    return continueTraversal;
  }
  
  /**
   * {@inheritDoc}
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    
    // Renders as "target.name(arg, arg)". Static calls have no target prefix.
    if ( this.thisNode != null )
    {
      buffer.append( this.thisNode );
      buffer.append( '.' );
    }
    
    buffer.append( this.method.getName() );
    buffer.append( '(' );
    int nodeCount = getNodeCount();
    for ( int index = 0; index < nodeCount; index++ )
    {
      if ( index > 0 )
      {
        buffer.append( ", " );
      }
      
      buffer.append( getNode( index ).toString() );
    }
    buffer.append( ')' );
    
    return buffer.toString();
  }
}
