/*
 * Ties expressions parsed for an AttributeObjectList to AttributeObjectListEvaluationContext: it
 * names that class and hands out a new instance of it on each request.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.util.expression.EvaluationContext;

/**
 * Parse context of expressions evaluated against an AttributeObjectList.
 */
public class AttributeObjectListParseContext extends RendererParseContext
{
    public AttributeObjectListParseContext()
    {
        super();
    }

    public Class getEvaluationContextClass()
    {
        return AttributeObjectListEvaluationContext.class;
    }

    public EvaluationContext getEvaluationContext()
    {
        return new AttributeObjectListEvaluationContext();
    }
}
