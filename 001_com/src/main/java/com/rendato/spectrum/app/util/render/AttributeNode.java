/*
 * Leaf node of a parsed renderer expression that reads one attribute's value when it is evaluated;
 * it holds only the attribute id, so one parsed tree can be evaluated against many rows or models
 * by passing different contexts.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.type.Type;

/**
 * Expression node of the "attr(id)" term: evaluates to the attribute's value in the
 * RendererEvaluationContext.
 */
public class AttributeNode extends ExpressionNode
{
    private int attributeID;

    public AttributeNode(int attributeID)
    {
        this.attributeID = attributeID;
        // The attribute's value type is not known at parse time, so the node is typed as Object.
        resultType = Type.getType(Object.class);
    }

    public int getAttributeID()
    {
        return attributeID;
    }

    /**
     * The context must be a RendererEvaluationContext.
     */
    public Object evaluate(EvaluationContext context)
    {
        // A context of any other class throws ClassCastException here.
        return ((RendererEvaluationContext) context).getAttrValue(attributeID);
    }

    public boolean traverseDepthFirst(ExpressionVisitor visitor) throws ExpressionException
    {
        return visitor.visitNode(this);
    }

    public String toString()
    {
        return "attr(" + Attribute.toString(attributeID) + ")";
    }
}
