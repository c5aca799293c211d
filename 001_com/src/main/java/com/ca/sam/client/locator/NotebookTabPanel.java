/*
 * Shows a notebook for the model object carried by a tab render context. The constructor creates
 * one NotebookTablePanel and adds it. update reads the object's identifying attributes from a
 * ModelTabRenderContext and passes them to displayNotebook, while clear switches the panel to an
 * empty notebook.
 */
package com.ca.sam.client.locator;

import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.log.DebugLog;
import com.ca.sam.client.detail.NotebookTablePanel;

public class NotebookTabPanel extends TabPanel {

    private static final long serialVersionUID = 1;

    private NotebookTablePanel notebookPanel;

    public NotebookTabPanel(ApplicationContext context, String id) {
        super(context, id);
        notebookPanel = new NotebookTablePanel(context, true);
        add(notebookPanel);
    }

    @Override
    public void clear() {
        notebookPanel.displayEmptyNotebook();
    }

    @Override
    public void update(TabRenderContext tabRenderContext) {
        // Any context that is not a ModelTabRenderContext is logged and ignored, so whatever the
        // panel last showed stays on screen.
        if (!(tabRenderContext instanceof ModelTabRenderContext)) {
            DebugLog.log("NotebookTabPanel:update():context is not model");
            DebugLog.log(tabRenderContext.toString());
            return;
        }
        ModelTabRenderContext mtrContext = (ModelTabRenderContext)tabRenderContext;
        // get the objectID
        String inst = (String)mtrContext.getAttrValue(AttributeID.INSTANCE_ID);
        // Instance id and class id are required; when either is missing the method returns without
        // clearing the panel.
        if (inst == null) {
            DebugLog.log("NotebookTabPanel:update():inst is null");
            return;
        }
        // get the class id
        Integer clsID = (Integer)mtrContext.getAttrValue(AttributeID.MODEL_CLASS);
        if (clsID == null) {
            DebugLog.log("NotebookTabPanel:update():clsID is null");
            return;
        }
        // get the ciKey
        Long ciID = (Long)mtrContext.getAttrValue(AttributeID.MODEL_ID);
        // A missing model id becomes 0 and a missing domain becomes 1, so displayNotebook always
        // gets non-null values for these two.
        if (ciID == null) {
            ciID = 0L;
        }
        // get the domain
        Long domain = (Long)mtrContext.getAttrValue(AttributeID.DOMAIN_ID);
        if (domain == null) {
            domain = 1L;
        }
        // Correlation and sheet ids are passed on exactly as read, so either may be null.
        String nbID = (String)mtrContext.getAttrValue(AttributeID.CORRELATION_ID);
        String shID = (String)mtrContext.getAttrValue(AttributeID.SHEET_ID);
        notebookPanel.displayNotebook(domain, clsID, ciID, inst, nbID, shID);
    }

}
