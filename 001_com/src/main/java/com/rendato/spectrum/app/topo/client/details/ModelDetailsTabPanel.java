/*
 * Shows the details view for a single selected model. update reads the selected handle, class and
 * type from the render context. The icon config factory maps the class and type to a config id
 * and, through a StringHolder, to a sub-app name; the context factory then supplies a data model
 * built from those, which is handed to the details view. A clone records which sections are
 * expanded, and the copy restores them on its next update. clear resets the view so the same model
 * can be shown again.
 */
package com.rendato.spectrum.app.topo.client.details;

import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.widget.JPreferenceScrollPane;
import com.rendato.spectrum.app.topo.client.config.IconConfigFactory;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.HashSet;
import java.util.Set;

import org.omg.CORBA.StringHolder;

public class ModelDetailsTabPanel extends ServiceStatusTabPanel
{
    private static final long serialVersionUID = 1L;
    private JDetailsView detailsView;
    /**
     * Last handle rendered, used to skip repeated updates for the same model; clear() resets it.
     */
    private CsModelHandle previousMH = null;
    private IconConfigFactory iconConfigFactory;
    /**
     * Out-parameter filled by getDetailsConfigID with the sub-app name, if any. It is reused on
     * every update.
     */
    private StringHolder isanRetriever = new StringHolder();
    /**
     * Set only on a clone and used once by the next update that finds a config.
     */
    private Set<String> expandViewSet;

    public ModelDetailsTabPanel(ApplicationContext context, String id)
    {
        super(context.getSubAppContext("topo"), id, ServiceStatusItem.LANDSCAPE_SERVICE);

        try {
            iconConfigFactory = (IconConfigFactory)ContextFactory.getContextObject("com.rendato.topo.client.config.iconConfigFactory", "global", this.context);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        detailsView = new JDetailsView(this.context);
        detailsView.setServiceStatusTabPanel(this);
        detailsView.setPrintableName("com.rendato.spectrum.app.topo.client.ModelDetailsTab");
        add(new JPreferenceScrollPane(detailsView));
    }

    @Override
    public Object clone()
    {
        ModelDetailsTabPanel newPanel = (ModelDetailsTabPanel)super.clone();

        // Now record the current view state of the details view
        JSummaryDetailsPanel detailsPanel = null;
        if (detailsView != null && (detailsPanel = detailsView.getSummaryDetailsPanel()) != null) {
            // Each clone gets its own new set, so the names recorded here belong only to the copy.
            newPanel.expandViewSet = new HashSet<String>();
            addExpandedViews(detailsPanel, newPanel.expandViewSet);
        }
        return newPanel;
    }

    /**
     * Walks the panel depth-first and records the name of every expanded entry. It descends only
     * into expanded entries that are themselves summary panels, and the set drops duplicate names.
     */
    private void addExpandedViews(JSummaryDetailsPanel detailsPanel, Set<String> expandedSet)
    {
        for (int i = 0; i < detailsPanel.getComponentEntryCount(); i++) {
            if (detailsPanel.getComponentExpanded(i)) {
                expandedSet.add(detailsPanel.getName(i));
                Object c = detailsPanel.getDetailsComponent(i);
                if (c instanceof JSummaryDetailsPanel) {
                    addExpandedViews((JSummaryDetailsPanel)c, expandedSet);
                }
            }
        }
    }

    public void update(TabRenderContext renderContext)
    {
        // use the renderContext to extract the model handle
        CsModelHandle mh = (CsModelHandle)renderContext.getAttrValue(AttributeID.SELECTED_MH);
        // With zero or several selected objects nothing changes, and the view keeps its previous
        // content.
        if (renderContext.getContextCount() == 1) {
            // only show details for one selected object
            if (mh != null && !mh.equals(previousMH)) {
                isEnabled = true;
                previousMH = mh;
                // Sets the status border from the model's domain ID, with 1 as the second
                // argument.
                setStatusBorder(previousMH.getModelDomainID(), 1);
                try {
                    // dynamically determine and render details view
                    // include the type of the handled object in the config file name

                    Integer mType = (Integer)renderContext.getAttrValue(AttributeID.MTYPE_HANDLE);
                    Integer mClass = (Integer)renderContext.getAttrValue(AttributeID.MODEL_CLASS);
                    String configFileID = null;
                    // With neither value known, only debug mode disables and clears the view.
                    // Otherwise the handle is still recorded and the view keeps its old content.
                    if (mType == null && mClass == null) {
                        if (AbstractInfoViewDataModel.debugOn()) {
                            isEnabled = false;
                            AbstractInfoViewDataModel.log("ERROR we do not have the model type (" + mType + ") or class (" + mClass + ") for model " + mh + " from context (" + renderContext.getClass() + ") :" + renderContext);
                            detailsView.clear();
                        }
                    }
                    else {
                        // A missing value is replaced by 0 so the lookup goes by the other value
                        // alone.
                        if (mType == null) {
                            mType = new Integer(0); // we don't have the type, but let's get the class version
                        }
                        if (mClass == null) {
                            mClass = new Integer(0); // we don't have the class, but let's get the type version
                        }
                        configFileID = iconConfigFactory.getDetailsConfigID(mClass.intValue(), mType.intValue(), false, isanRetriever);
                        String imposedSubAppName = isanRetriever.value != null ? isanRetriever.value : "topo"; // default to topo if none is provided

                        if (AbstractInfoViewDataModel.debugOn()) {
                            // Masking to an unsigned 32-bit value prints a negative type as 8 hex
                            // digits; for example, -1 prints as ffffffff.
                            AbstractInfoViewDataModel.log("For model type 0x" + Long.toHexString(((long)mType.intValue()) & 0xFFFFFFFFL) + " and model class " + mClass.intValue() + " using config: " + configFileID + " for sub app: " + imposedSubAppName);
                        }

                        if (configFileID != null) {
                            // The context name combines the config id, the sub-app and the handle,
                            // so each model resolves to its own data model object.
                            String contextName = ClientModelInfoViewDataModel.generateContextName(configFileID, imposedSubAppName, mh);
                            ClientModelInfoViewDataModel dataModel = (ClientModelInfoViewDataModel)ContextFactory.getContextObject(contextName, "global", context);

                            // Apply any view state that was stored previously
                            if (expandViewSet != null) {
                                detailsView.setExandedViewSet(expandViewSet);
                                // Cleared after one use, so later selections in this panel do not
                                // restore the old expansion state.
                                expandViewSet = null;
                            }
                            detailsView.setModel(dataModel);
                        }
                        else {
                            detailsView.clear();
                            isEnabled = false;  // no config file exists
                        }
                    }
                }
                catch (Exception e) {
                    // Any failure leaves the tab disabled, while previousMH already holds the new
                    // handle.
                    isEnabled = false;
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resetting previousMH makes the next update render the same model again instead of skipping
     * it.
     */
    public void clear()
    {
        detailsView.clear();
        previousMH = null;
        repaint();
        setNormalBorder();
    }
}
