/*
 * Shows the reconciled properties sheet for the model object carried by a tab render context.
 * update takes the same steps as NotebookTabPanel: it checks for a ModelTabRenderContext, requires
 * instance and class ids, and defaults the model id and domain. It does not read correlation or
 * sheet ids. clear does nothing, so earlier content stays visible.
 */
package com.ca.sam.client.locator;

import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.log.DebugLog;
import com.ca.sam.client.detail.ReconciledUSMSheetView;

public class PropertiesTabPanel extends TabPanel {

    private static final long serialVersionUID = 1;

    private ReconciledUSMSheetView propertiesPanel;

    public PropertiesTabPanel(ApplicationContext context, String id) {
        super(context, id);
        propertiesPanel = new ReconciledUSMSheetView(context);
        add(propertiesPanel);
    }

    @Override
    public void clear() {
    }

    @Override
    public void update(TabRenderContext tabRenderContext) {
        // Contexts of any other type are logged and skipped, and the sheet keeps its previous
        // content.
        if (!(tabRenderContext instanceof ModelTabRenderContext)) {
            DebugLog.log("NotebookTabPanel:update():context is not model");
            DebugLog.log(tabRenderContext.toString());
            return;
        }
        ModelTabRenderContext mtrContext = (ModelTabRenderContext)tabRenderContext;
        // get the objectID
        String inst = (String)mtrContext.getAttrValue(AttributeID.INSTANCE_ID);
        // Without an instance id or a class id there is nothing to look up, so the update stops
        // here.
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
        // A missing model id falls back to 0 and a missing domain to 1 before the sheet is shown.
        if (ciID == null) {
            ciID = 0L;
        }
        // get the domain
        Long domain = (Long)mtrContext.getAttrValue(AttributeID.DOMAIN_ID);
        if (domain == null) {
            domain = 1L;
        }
        propertiesPanel.displayNotebook(domain, clsID, ciID, inst);
    }

}
