/*
 * Wraps one parsed expression: render evaluates it in the context's evaluation context and turns
 * expression errors into ExpressionRenderException. The attributes the expression refers to are
 * listed on first request and cached; editing needs the reversible flag given at construction and
 * exactly one entry in that list.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders the value of an expression evaluated in the render context's evaluation context. A
 * reversible expression that refers to exactly one attribute is edited through that attribute:
 * its value is offered for editing and the edited value is written back to it.
 */
public class ExpressionRenderer extends DefaultRenderer
{
    private ExpressionNode expression;
    private boolean reversible;
    private List<Integer> refAttrList;

    public ExpressionRenderer(ExpressionNode expression, boolean reversible)
    {
        this.expression = expression;
        this.reversible = reversible;
    }

    public Object render(Object source, RenderContext context) throws RenderException
    {
        try
        {
            return expression.evaluate(context.getEvaluationContext());
        }
        catch (ExpressionException e)
        {
            throw new ExpressionRenderException("Error evaluating expression", context, expression, e);
        }
    }

    public Class getRenderedClass(RenderContext context)
    {
        Class c = expression.getEvaluatedClass();
        return (c != null) ? c : Object.class;
    }

    public List<Integer> getRefAttrList() throws RenderException
    {
        if (refAttrList == null)
        {
            try
            {
                // A failure leaves the cache null, so the next call tries the listing again.
                refAttrList = new AttributeLister(expression).getAttrList();
            }
            catch (ExpressionException e)
            {
                throw new ExpressionRenderException("Error listing expression attributes", null, expression, e);
            }
        }
        // A copy is handed out, so callers cannot change the cached list.
        return new ArrayList<Integer>(refAttrList);
    }

    /**
     * The attribute edited through a reversible expression, or -1 when the expression cannot be
     * edited.
     */
    private int getEditAttrID()
    {
        int attrID = -1;
        if (reversible)
        {
            try
            {
                List<Integer> attrs = getRefAttrList();
                // For attr(a) + attr(b) the list holds two ids, so the result stays -1 and the
                // expression is not editable; a constant expression lists none and also gives -1.
                if (attrs.size() == 1)
                    attrID = attrs.get(0).intValue();
            }
            catch (RenderException e)
            {
                // A failure to list the attributes just makes the expression read-only.
                attrID = -1;
            }
        }
        return attrID;
    }

    public boolean isEditable(RenderContext context)
    {
        int attrID = getEditAttrID();
        return attrID != -1 && context.getEvaluationContext().isEditable(attrID);
    }

    public Object getEditableValue(Object source, RenderContext context) throws RenderException
    {
        // The attribute's own value is offered for editing, not the rendered result of the
        // expression.
        return isEditable(context) ? context.getEvaluationContext().getAttrValue(getEditAttrID()) : null;
    }

    public Object setValue(Object newValue, RenderContext context) throws RenderException
    {
        int attrID = getEditAttrID();
        // When there is no edit attribute nothing is written, and the new value is returned either
        // way; the context's isEditable is not consulted here.
        if (attrID != -1)
        {
            context.getEvaluationContext().setAttrValue(newValue, attrID);
        }
        return newValue;
    }

    public String toString()
    {
        return "ExpressionRenderer(" + expression + ")";
    }
}
