package com.ca.sam.client.cmdb;

import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.ca.sam.client.browser.EmbeddedBrowserPanel;
import com.ca.sam.client.util.ConnectorUtils;
import com.ca.sam.common.ConnectorInfo;

import java.util.List;

/**
 * Tab panel that launches the CMDB Visualizer, passing the currently
 * selected model as input.
 */
public class CMDBVisualizerTabPanel extends ServiceStatusTabPanel implements Disposable {

    private static final long serialVersionUID = 1L;

    /** Panel for embedding the native browser */
    private EmbeddedBrowserPanel browser;

    /** Current selected model */
    private CsModelHandle previousMH = null;

    private EmbeddedBrowserPanel clonedBrowser; // Cloned browser to use

    public CMDBVisualizerTabPanel(ApplicationContext ctx, String id) throws ContextException {
        super(ctx, id, ServiceStatusItem.LANDSCAPE_SERVICE);
        browser = new EmbeddedBrowserPanel(true, true);
        add(browser);
    }

    /**
     * Clone method; the clone keeps a reference to this panel's browser
     * so it can copy its content on the next update.
     */
    @Override
    public Object clone() {
        CMDBVisualizerTabPanel newPanel = (CMDBVisualizerTabPanel) super.clone();
        newPanel.clonedBrowser = browser;
        return newPanel;
    }

    /**
     * Tab update. If the selected model has changed (from the previous selection)
     * then (re)launch the browser with the new selected model.
     */
    public void update(TabRenderContext renderContext) {
    	
        if (renderContext.getContextCount() == 1) {
        	
            CsModelHandle mh = (CsModelHandle) renderContext.getAttrValue(AttributeID.SELECTED_MH);
            
            // Handles are compared by reference. Passing the same handle object again does not
            // reload.
            if (mh != null && mh != previousMH) {
            	
                previousMH = mh;
                setStatusBorder(mh.getModelDomainID(), 1);

                // The first update after clone() copies the source panel's page instead of
                // reloading the launch URL.
                if (clonedBrowser != null) {
                    browser.copyContent(clonedBrowser);
                }
                else {
                    ConnectorInfo info = ConnectorUtils.findCMDBConnector(
                            (List) renderContext.getAttrValue(AttributeID.CONNECTOR_LIST));
                    // Only the first launch URL is used. If there is no connector or no URLs, the
                    // browser keeps its current content.
                    if (info != null && info.launchURLs != null && info.launchURLs.length>0) {
                        browser.loadURL(info.launchURLs[0].formatLaunchURL(previousMH, info));
                    }
                }
            }
        }
        // Reset on every update, including skipped ones, so a copy from the source panel happens
        // at most once.
        clonedBrowser = null;
    }
    
    @Override
    public void clear() {
        // This disposes the native browser. Resetting previousMH makes the next update reload even
        // for the same model.
        browser.clear();
        previousMH = null;
    }

    @Override
    public void dispose() {
        Disposer.defaultDispose(this);
    }
}
