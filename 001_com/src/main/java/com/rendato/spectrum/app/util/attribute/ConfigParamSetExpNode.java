package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.render.ConfigParamRenderer;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.type.BooleanType;

/**
 * Leaf expression node that matches when a configuration parameter is set.
 */
public class ConfigParamSetExpNode extends ExpressionNode
{
	/**
	 * Configuration file name.
	 */
	private String fileName;

	/**
	 * Application name.
	 */
	private String appName;
  
	/**
	 * Parameter name.
	 */
	private String paramName;
  
	/**
	 * Constructor.
	 *
	 * @param attrConfig Attribute configuration, not used.
	 * @param fileName Configuration file name.
	 * @param appName Application name.
	 * @param paramName Parameter name.
	 */
	public ConfigParamSetExpNode( AttributeConfig attrConfig, String fileName, String appName, String paramName )
	{
		this.fileName = fileName;
		this.appName = appName;
		this.paramName = paramName;
		// Declared boolean to match the Boolean that evaluate returns.
		resultType = BooleanType.TYPE;
	}

	/**
	 * Evaluates the node in the specified context.
	 *
	 * @param context Evaluation context, not used.
	 *
	 * @return A Boolean with true indicating the parameter is set, and false
	 *         indicating it is not.
	 */
	@Override
	public Object evaluate( EvaluationContext context )
	{
		// The context is ignored. checkParamStatus is called on every evaluation and nothing is
		// cached here, so the result can change between calls.
		Object result = Boolean.FALSE;
		if( ConfigParamRenderer.checkParamStatus( fileName, appName, paramName ) )
		{
			result = Boolean.TRUE;
		}

		return result;
	}

	/**
	 * Depth first graph traversal.
	 *
	 * @param visitor Visitor to be notified at each node.
	 *
	 * @return True if visitor should continue, false when it should stop.
	 *
	 * @throws ExpressionException if an error occurs during the traversal, E.g.,
	 *           an error occurred during a visitor method.
	 */
	@Override
	public boolean traverseDepthFirst( ExpressionVisitor visitor ) throws ExpressionException
	{
		return visitor.visitNode( this );
	}

	/**
	 * Returns a string representation of the expression.
	 *
	 * @return The string.
	 */
	@Override
	public String toString()
	{
		// Names that are null print as "null".
		return "Configuration parameter " + paramName + " from config file " + fileName + " in application " + appName;
	}
}
