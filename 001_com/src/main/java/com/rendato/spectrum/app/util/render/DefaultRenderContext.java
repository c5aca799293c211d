package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.context.ApplicationContext;

/**
 * Render context that takes its attribute values from the evaluation context it is given.
 */
public class DefaultRenderContext extends AbstractRenderContext
{
    public DefaultRenderContext(RendererEvaluationContext evalContext, ApplicationContext appContext)
    {
        super(evalContext, appContext);
    }

    protected RendererEvaluationContext createDefaultEvaluationContext()
    {
        return new RendererEvaluationContext();
    }

    public Object getAttrValue(int attrID)
    {
        return evaluationContext.getAttrValue(attrID);
    }
}
