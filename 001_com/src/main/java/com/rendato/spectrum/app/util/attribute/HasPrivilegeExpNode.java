package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.type.BooleanType;
import com.rendato.util.log.ErrorLog;

/**
 * Leaf expression node built from a HasPrivilegeNode: true when the current user holds the
 * privilege. Unless any access is allowed, the privilege is checked against the security string
 * of the evaluated object (AttributeID.SECURITY_STRING), as for a model.
 */
public class HasPrivilegeExpNode extends ExpressionNode
{
	private ApplicationContext appContext;

	private HasPrivilegeNode node;

	public HasPrivilegeExpNode( ApplicationContext appContext, HasPrivilegeNode node )
	{
		this.appContext = appContext;
		this.node = node;
		resultType = BooleanType.TYPE;
	}

	/**
	 * A user security manager that cannot be found, or an error while checking, gives false.
	 */
	@Override
	public Object evaluate( EvaluationContext context )
	{
		boolean result = false;
		try
		{
			UserSecurityManager userSec = (UserSecurityManager) ContextFactory.getContextObject(
				"com.rendato.UserSecurityManager", "global", appContext );
			if ( userSec != null )
			{
				String scope = node.getPrivScope() != null ? node.getPrivScope() : "global";
				Object secString = null;
				if ( !node.getAnyAccess() && context instanceof RendererEvaluationContext )
				{
					secString = ((RendererEvaluationContext) context).getAttrValue( AttributeID.SECURITY_STRING );
				}
				result = (secString != null)
					? userSec.hasPrivilege( scope, node.getPrivName(), secString.toString() )
					: userSec.hasPrivilege( scope, node.getPrivName() );
			}
		}
		catch ( Exception e )
		{
			ErrorLog.logException( "HasPrivilegeExpNode: privilege check failed", e, true );
		}
		return result ? Boolean.TRUE : Boolean.FALSE;
	}

	@Override
	public boolean traverseDepthFirst( ExpressionVisitor visitor ) throws ExpressionException
	{
		return visitor.visitNode( this );
	}

	@Override
	public String toString()
	{
		return "has-privilege " + node.getPrivScope() + " " + node.getPrivName();
	}
}
