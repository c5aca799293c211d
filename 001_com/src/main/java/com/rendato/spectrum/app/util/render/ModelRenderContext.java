/*
 * Adapts a single Model: setModel hands it to setAttributeObjectList, so that model is the object
 * list this context renders from.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;

/**
 * Render context whose data model is one Model.
 */
public class ModelRenderContext extends AttributeObjectListRenderContext
{
    public ModelRenderContext(ApplicationContext appContext)
    {
        super(appContext);
    }

    public void setModel(Model model)
    {
        setAttributeObjectList(model);
    }
}
