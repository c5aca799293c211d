package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.type.BooleanType;

/**
 * Leaf expression node built from a CanBeRelatedNode: true when the model type of the evaluated
 * object can be related to the given model type by the given relation.
 */
public class CanBeRelatedExpNode extends ExpressionNode
{
	private AttributeConfig attrConfig;

	private int relationID;

	private int mtypeID;

	public CanBeRelatedExpNode( AttributeConfig attrConfig, int relationID, int mtypeID )
	{
		this.attrConfig = attrConfig;
		this.relationID = relationID;
		this.mtypeID = mtypeID;
		resultType = BooleanType.TYPE;
	}

	/**
	 * Reads the model type (AttributeID.MTYPE_HANDLE) from the context, which must be a
	 * RendererEvaluationContext. A missing or non-numeric model type gives false.
	 */
	@Override
	public Object evaluate( EvaluationContext context )
	{
		Object value = ((RendererEvaluationContext) context).getAttrValue( AttributeID.MTYPE_HANDLE );
		boolean result = (value instanceof Number)
			&& attrConfig.canBeRelated( relationID, ((Number) value).intValue(), mtypeID );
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
		return "can-be-related relation 0x" + Integer.toHexString( relationID ) + " to mtype 0x" + Integer.toHexString( mtypeID );
	}
}
