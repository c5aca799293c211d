package com.ca.sam.client.customer;

import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.widget.JPreferenceScrollPane;
import com.rendato.spectrum.app.topo.client.config.IconConfigFactory;
import com.rendato.spectrum.app.topo.client.details.AbstractInfoViewDataModel;
import com.rendato.spectrum.app.topo.client.details.ClientModelInfoViewDataModel;
import com.rendato.spectrum.app.topo.client.details.JDetailsView;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.HashSet;
import java.util.Set;

import org.omg.CORBA.StringHolder;

/**
 * Details tab for a customer model.
 */
public class CustomerInfoDetailsPanel extends ServiceStatusTabPanel {
    
    private static final long serialVersionUID = 1L;

    private JDetailsView detailsView;
    private CsModelHandle previousMH = null;
    private IconConfigFactory iconConfigFactory;
    /**
     * CORBA out-parameter filled by getDetailsConfigID. A null value falls back to the "topo"
     * sub-app. One holder is reused across updates.
     */
    private StringHolder isanRetriever = new StringHolder();
        
    /** expanded views are stored here for serialization */
    private Set<String> expandViewSet;
    private ClientModelInfoViewDataModel clientModelInfoViewDataModel;
    
    
    /**
     * This is the main constructor of the Details Panel.
     * 
     * @param context ApplicationContext for ContextFactory.
     * @param id The tab ID.
     */
    public CustomerInfoDetailsPanel(ApplicationContext context, String id) {
        super(context.getSubAppContext("topo"), id, null);
        
        try {                        
            // On failure the factory stays null. The later getDetailsConfigID call then throws
            // inside update's try, and the panel is disabled.
            iconConfigFactory = (IconConfigFactory)ContextFactory.getContextObject("com.rendato.topo.client.config.iconConfigFactory", 
                    "global", this.context);
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        detailsView = new JDetailsView(this.context);
        detailsView.setServiceStatusTabPanel(this);

        detailsView
        .setPrintableName("com.rendato.spectrum.app.topo.client.ModelDetailsTab");

        add(new JPreferenceScrollPane(detailsView));
    }
    
    /**
     * If the details panel is going to be serialized, the expanded views are
     * collected here so that they can be expanded again later.
     */
    public Object clone() {
        // Expanded views are gathered only when the view has a summary details panel. The set is
        // new for each clone.
        CustomerInfoDetailsPanel newPanel = (CustomerInfoDetailsPanel) super.clone();

        JSummaryDetailsPanel detailsPanel = null;

        // update the expanded view stuff
        if (detailsView != null && (detailsPanel = detailsView.getSummaryDetailsPanel()) != null) {
            newPanel.expandViewSet = new HashSet<String>();
            addExpandedViews(detailsPanel, newPanel.expandViewSet);
        }

        return newPanel;
    }

    /**
     * Collects the names of the expanded views of the details panel,
     * including those of nested details panels.
     * 
     * @param detailsPanel the details panel to inspect.
     * @param expandedSet the set receiving the names of the expanded views.
     */
    private void addExpandedViews(JSummaryDetailsPanel detailsPanel, Set<String> expandedSet) {
        // Only expanded entries are descended into, so expanded children of a collapsed entry are
        // not recorded. All levels share one set, so a name used at two levels appears once.
        for (int i = 0; i < detailsPanel.getComponentEntryCount(); i++) {
            if (detailsPanel.getComponentExpanded(i)) {
                expandedSet.add(detailsPanel.getName(i));
                // go deeper for the sub panel
                Object c = detailsPanel.getDetailsComponent(i);
                if (c instanceof JSummaryDetailsPanel) {
                    addExpandedViews((JSummaryDetailsPanel)c, expandedSet);
                }
            }
        }
    }

    /**
     * Overrides the update of the inherited ServiceStatusTabPanel. It updates the data
     *  as it pertains to the renderContext.
     */
    public void update(TabRenderContext renderContext) {
        // 75628556: model handle attribute
        CsModelHandle mh = (CsModelHandle)renderContext.getAttrValue(AttributeID.SELECTED_MH);
        // Reloads only for a single-context render with a new, non-null model handle. Re-rendering
        // the same handle is skipped until clear() resets previousMH.
        if (renderContext.getContextCount() == 1 && mh != null && !mh.equals(previousMH)) {
            isEnabled = true;
            previousMH = mh;

            // Set before the configuration lookup, so the border reflects the domain even if the
            // lookup fails.
            setStatusBorder(previousMH.getModelDomainID(), 1);

            try {
                Integer mType = (Integer)renderContext.getAttrValue(AttributeID.MTYPE_HANDLE);
                Integer mClass = (Integer)renderContext.getAttrValue(AttributeID.MODEL_CLASS);
                String configFileID = null;
                // With neither value, the view is cleared and the panel disabled only when debug
                // logging is on; otherwise the previous contents stay.
                if (mType == null && mClass == null) {
                    if (AbstractInfoViewDataModel.debugOn()) {
                        isEnabled = false;
                        AbstractInfoViewDataModel.log("ERROR we do not have the model type (" + mType +
                                ") or class (" + mClass + ") for model " + mh + " from context (" +
                                renderContext.getClass() + ") :" + renderContext);
                        detailsView.clear();
                    }
                }
                else {
                    // A single missing value defaults to 0 so the lookup can still run on the
                    // other.
                    if (mType == null) {
                        mType = 0;
                    }
                    if (mClass == null) {
                        mClass = 0;
                    }
                    configFileID = iconConfigFactory.getDetailsConfigID(mClass.intValue(), 
                            mType.intValue(), false, isanRetriever);
                    
                    String imposedSubAppName = 
                        ((isanRetriever.value != null) ? isanRetriever.value : "topo");
    
                    if(AbstractInfoViewDataModel.debugOn()) {
                        // The mask prints the type as unsigned 32-bit hex, e.g. -1 prints
                        // "ffffffff" rather than a signed value.
                        AbstractInfoViewDataModel.log("For model type 0x" + 
                                Long.toHexString(mType.intValue() & 0xffffffffL) + " and model class " + mClass.intValue() + 
                                " using config: " + configFileID + " for sub app: " + imposedSubAppName);
                    }
    
                    if (configFileID != null) {
                        String contextName = ClientModelInfoViewDataModel.generateContextName(
                                configFileID, imposedSubAppName, mh);
                        ClientModelInfoViewDataModel dataModel = (ClientModelInfoViewDataModel)ContextFactory.getContextObject(contextName, 
                                "global", context);
        
                        // we were serialized, so let's use the details that we had
                        if (expandViewSet != null) {
                            detailsView.setExandedViewSet(expandViewSet);
                            expandViewSet = null;
                        }
                        detailsView.setModel(dataModel);
                    }
                    else {
                        // No configuration for this type and class: the view is emptied and the
                        // panel disabled.
                        detailsView.clear();
                        isEnabled = false;
                    } 
                }
            } catch (Exception ex) {
                isEnabled = false;
                ex.printStackTrace();
            }

            
        }
    }

    /**
     * Clears the contents of the details panel and sets the border back
     *  to the default state.
     */
    public void clear() {
        // Resetting previousMH lets the next update reload even the same model handle.
        detailsView.clear();
        previousMH = null;
        repaint();
        setNormalBorder();
    } 
 
    
   
} // end of CustomerInfoDetailsPanel class
