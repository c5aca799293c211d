/*
 * Loads the alarm details view configuration and reports which attributes that view shows.
 * getViewConfig looks up a reference config factory in the alarm manager sub-application and
 * fetches the named view config through it. getAttrList builds the attribute list from that config
 * for alarm contexts.
 */
package com.rendato.spectrum.app.alarm.client.detail;

import com.rendato.spectrum.app.alarm.client.group.AlarmContext;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.swing.window.bus.GetAttributeListListener;
import com.rendato.spectrum.app.topo.client.details.config.ViewConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.expression.parse.ParseContext;

import java.util.ArrayList;
import java.util.List;

/**
 * This class retrieves the ViewConfig for Alarm Details.
 */
public class AlarmInfoDetailsConfig implements GetAttributeListListener {

    // Get Alarm Info ViewConfig object
    static ViewConfig getViewConfig(
        ApplicationContext context) {
        // Stays null if the lookup throws; the exception is printed and null is returned.
        ViewConfig viewConfig = null;

        // Creates rendercontext    
        ClientManagedTableModelRenderContext managedRenderContext = new ClientManagedTableModelRenderContext();
        ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
        try {
            RefConfigFactory refConfigFactory = (RefConfigFactory) ContextFactory.getContextObject(
                    "com.rendato.util.config.refConfigFactory",
                    "sub-application",
                    context.getSubAppContext("alarm-manager"));

            viewConfig = (ViewConfig) refConfigFactory.getReferencedObject("view-alarmdetails-config", pc,
                    ViewConfig.class, "alarm-manager");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewConfig;
    }


    /**
     * Returns the attribute list that are displayed in the Details View.
     */
    public List getAttrList(RenderContext context) {
        List attrList = null;
        // Returns null for any context that is not an AlarmContext, and an empty list when the
        // config cannot be loaded.
        if (context instanceof AlarmContext) {
            attrList = new ArrayList();
            // The config is looked up anew on every call; nothing is cached.
            ViewConfig config = getViewConfig(context.getApplicationContext());
            if (config != null) {
                attrList.addAll(config.getAttributeSet());
            }
        }
        return attrList;
    }
}
