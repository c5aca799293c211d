package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.type.BooleanType;

/**
 * Leaf expression node for the "is-derived-from" filter operation: true when the model type held
 * by the attribute is the given base model type or derives from it.
 */
public class IsDerivedFromExpNode extends ExpressionNode
{
	private AttributeConfig attrConfig;

	private int attrID;

	/**
	 * The base model type; null when the filter value was not a number.
	 */
	private Integer baseMtypeID;

	/**
	 * @param value the base model type, a Number or its text (decimal or 0x hex).
	 */
	public IsDerivedFromExpNode( AttributeConfig attrConfig, int attrID, Object value )
	{
		this.attrConfig = attrConfig;
		this.attrID = attrID;
		if ( value instanceof Number )
		{
			baseMtypeID = Integer.valueOf( ((Number) value).intValue() );
		}
		else if ( value != null )
		{
			try
			{
				baseMtypeID = Integer.valueOf( Long.decode( value.toString().trim() ).intValue() );
			}
			catch ( NumberFormatException e )
			{
				baseMtypeID = null;
			}
		}
		resultType = BooleanType.TYPE;
	}

	/**
	 * The context must be a RendererEvaluationContext. A missing or non-numeric attribute value
	 * gives false.
	 */
	@Override
	public Object evaluate( EvaluationContext context )
	{
		Object value = ((RendererEvaluationContext) context).getAttrValue( attrID );
		boolean result = baseMtypeID != null && (value instanceof Number)
			&& attrConfig.isDerivedFrom( baseMtypeID.intValue(), ((Number) value).intValue() );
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
		return Attribute.toString( attrID ) + " is-derived-from " + baseMtypeID;
	}
}
