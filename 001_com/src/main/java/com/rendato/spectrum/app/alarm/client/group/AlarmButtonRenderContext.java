/*
 * Render context for alarm buttons that holds a table model and a string form; setContext replaces
 * the context list with a single alarm ID.
 */
package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;

import java.util.List;

public class AlarmButtonRenderContext
    extends AlarmTabRenderContext {

    public AlarmButtonRenderContext (AlarmButtonRenderContext other) {
        // The copy gets a null evaluation context and takes over the other context's model and
        // string form.
        super(null, other.getApplicationContext(), other.getSourceRenderContext());
        currentModel = other.currentModel;
        stringRep = other.stringRep;
    }

    public
    AlarmButtonRenderContext (AttributeTableModel tableModel,
                              RendererEvaluationContext evalContext,
                              ApplicationContext appContext,
                              RenderContext srcRndrContext) {
        super (evalContext, appContext, srcRndrContext);
        this.currentModel = tableModel;
        this.stringRep = "";
    }

    @Override
    public void setContext (Object alarm_id) {
        // A null ID leaves the list empty and does not change validity; a non-null ID becomes the
        // only entry and marks the context valid.
        List selected_id_list = getContextList();
        selected_id_list.clear();
        if (alarm_id != null) {
            selected_id_list.add(alarm_id);
            setValid(true);
        }
    }
}
