/*
 * Shows a details header for one Model and keeps its values current. Calling refresh() hands the
 * model to a refresher that is created lazily and then reused. The refresher reports back through
 * the ModelRefreshListener callbacks, which write values into the model and then repaint on the
 * Swing event thread through updateModel. The refresher's class comes from the header config, and
 * the inner HeaderModelRefresher is used when the config names none. The refresher is dropped and
 * rebuilt when the model changes during a retrieval or when a new config names an incompatible
 * class.
 */
package com.rendato.spectrum.app.topo.client.details;

import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.swing.util.OnDemandComponent;
import com.rendato.spectrum.app.topo.client.config.IconConfigFactory;
import com.rendato.spectrum.app.topo.client.details.config.ViewHeaderConfig;
import com.rendato.spectrum.app.topo.client.topology.config.TopologyIconConfig;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.global.CsObjectID;

import java.lang.reflect.Constructor;
import java.util.List;

import javax.swing.SwingUtilities;

public class JRefreshableDetailsHeaderPanel extends JDetailsHeaderPanel implements OnDemandComponent, ModelRefreshListener
{
    private static final long serialVersionUID = 1L;
    /**
     * Optional tab panel whose status border is updated after every updateModel; dispose releases
     * it.
     */
    private ServiceStatusTabPanel statusTabPanel;

    /**
     * Default refresher used when the header config names no refresher class. After a read it
     * fetches any attributes the model's icon configuration needs that the model does not yet
     * hold.
     */
    private static class HeaderModelRefresher extends ModelRefresher
    {
        private IconConfigFactory iconConfigFactory;

        HeaderModelRefresher(ApplicationContext context, ModelRefreshListener comp)
        {
            super(context, comp);

            try {
                // If the lookup fails the factory stays null, and modelReadComplete then skips the
                // extra fetch entirely.
                iconConfigFactory = (IconConfigFactory)ContextFactory.getContextObject("com.rendato.topo.client.config.iconConfigFactory", "global", context);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Icon attributes that already have a column are skipped. Only the missing ones are
         * refreshed, and each is appended to the model as a new column.
         */
        protected void modelReadComplete(Model model)
        {
            AttributeColumnMap acm = model.getAttrColumnMap();
            Integer mType = (Integer)model.getValueByAttrID(AttributeID.MTYPE_HANDLE);
            Integer mClass = (Integer)model.getValueByAttrID(AttributeID.MODEL_CLASS);

            // Without the factory, the model type or the model class, no icon config can be
            // resolved, so the model is left as read.
            if (iconConfigFactory != null && mType != null && mClass != null) {
                int mtype = mType.intValue();
                int mclass = mClass.intValue();
                TopologyIconConfig tempIconConfig = iconConfigFactory.getOnPageTopologyIconConfig(mclass, mtype, 1.0);
                int[] newAttrs = null;
                int newAttrCount = 0;
                if (tempIconConfig != null) {
                    List iconAttrList = tempIconConfig.getAttributeList();
                    // The array is sized for the whole icon list, but only the first newAttrCount
                    // slots are filled. For example, with icon attributes [a, b, c] where b
                    // already has a column, the array becomes [a, c, 0] and the count is 2.
                    newAttrs = new int[iconAttrList.size()];
                    newAttrCount = 0;
                    for (int i = 0; i < iconAttrList.size(); i++) {
                        int attr = ((Integer)iconAttrList.get(i)).intValue();
                        // A column index of -1 means the model has no column for this attribute
                        // yet.
                        if (acm.getColumnIndex(attr) == -1) {
                            newAttrs[newAttrCount++] = attr;
                        }
                    }
                }

                if (newAttrCount > 0) {
                    // The array is trimmed to its exact size so the refresh asks only for the
                    // missing attributes.
                    int[] attrs = new int[newAttrCount];
                    for (int i = 0; i < newAttrCount; i++) {
                        attrs[i] = newAttrs[i];
                    }
                    // modelRepository, mhList and updateListener are inherited from
                    // ModelRefresher.
                    Model[] models = modelRepository.refreshModels(mhList, attrs, updateListener, false);
                    // the new attribute values are taken from the first returned model

                    for (int i = 0; i < attrs.length; i++) {
                        // The column is added before getColumnIndex is called, so the lookup below
                        // finds the new slot. Position i of the returned model matches attrs[i]
                        // because attrs is the order of the request.
                        acm.add(attrs[i]);
                        Object obj = models[0].getAt(i);
                        // A null value leaves the new column unset instead of writing null into
                        // it.
                        if (obj != null) {
                            model.setAt(acm.getColumnIndex(attrs[i]), obj);
                        }
                    }
                }
            }
        }
    }

    /**
     * While the model is null, refresh() does nothing and the attribute callbacks are ignored.
     */
    private Model model = null;
    private RefreshableModelReader modelRefresher;
    /**
     * Set by setModel and cleared by refreshCompleted. It tells setModel whether a retrieval may
     * still be running on the old refresher.
     */
    private boolean refreshing = false;

    public JRefreshableDetailsHeaderPanel(ApplicationContext context)
    {
        super(context);
    }

    public JRefreshableDetailsHeaderPanel(ApplicationContext context, Model model)
    {
        this(context);

        // Unlike setModel, this starts a refresh at once without setting the refreshing flag.
        this.model = model;
        if (this.model != null) {
            refresh();
        }
    }

    /**
     * Replaces the shown model and starts a retrieval for it.
     */
    public void setModel(Model model)
    {
        this.model = model;
        if (refreshing && modelRefresher != null) {
            // the existing model re-fresher is probably on the wrong model
            // so get rid of it and cancel any outstanding retrieval, then
            // a new one will be created in refresh()

            modelRefresher.dispose();
            modelRefresher = null;
        }

        refreshing = true; // indicate we are doing a retrieval now
        refresh();
    }

    /**
     * Creates the refresher on first use. A class named in the header config is built by
     * reflection; otherwise HeaderModelRefresher is used. If reflection fails the field stays
     * null, so the next call tries again.
     */
    private RefreshableModelReader getModelRefresher()
    {
        if (modelRefresher == null) {
            Class modelRefresherClass = headerConfig.getModelRefresherClass();

            if (modelRefresherClass != null) {
                try {
                    // The Class has a public constructor that takes two parameters: instances of ApplicationContext
                    // and ModelRefreshListener, respectively.
                    // Instantiate the class with "context" and "this" as arguments.

                    Class[] classArgs = { ApplicationContext.class, ModelRefreshListener.class };
                    Object[] args = { context, this };
                    Constructor ctor = modelRefresherClass.getConstructor(classArgs);

                    // The configured class must have a public (ApplicationContext,
                    // ModelRefreshListener) constructor and must implement RefreshableModelReader,
                    // or the code drops into the catch below.
                    modelRefresher = (RefreshableModelReader)ctor.newInstance(args);
                }
                catch (Throwable e) {
                    System.out.println("Could not instantiate model-refresher-class: " + modelRefresherClass);
                    e.printStackTrace();
                }
            }
            else {
                modelRefresher = new HeaderModelRefresher(context, this);
            }
        }

        return modelRefresher;
    }

    public void refresh()
    {
        if (model != null) {
            getModelRefresher().refresh(model);
        }
    }

    /**
     * The parent stores the new config first, so a refresher created later reads the new class
     * from it.
     */
    public void setViewHeaderConfig(ViewHeaderConfig headerConfig)
    {
        super.setViewHeaderConfig(headerConfig);

        if (modelRefresher != null) {
            Class modelRefresherClass = headerConfig.getModelRefresherClass();
            // need to remove current modelRefresher if it's not compatible
            // with the new config:
            if (modelRefresherClass != null && !modelRefresherClass.isInstance(modelRefresher) || modelRefresherClass == null && !(modelRefresher instanceof HeaderModelRefresher)) {
                modelRefresher.dispose();
                modelRefresher = null;
            }
        }
    }

    /**
     * The work is deferred with invokeLater, so it can be called from any thread. The data model
     * is updated and then the border, both on the Swing event thread.
     */
    public void updateModel(final Model mod)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                JRefreshableDetailsHeaderPanel.this.updateDataModel(mod);
                JRefreshableDetailsHeaderPanel.this.setPanelBorder(mod);
            }
        });
    }


    /**
     * Only showing the panel triggers a refresh; hiding it does nothing.
     */
    public void setVisible(boolean visible)
    {
        if (visible) {
            refresh();
        }
    }


    /**
     * Ignores the handle and answers true only if the attribute has a column in the current
     * model's column map.
     */
    public boolean areYouInterested(CsModelHandle mh, Integer attrID)
    {
        boolean ret = false;
        if (model != null) {
            // get the model's column map and then see if the attribute can be found in it
            AttributeColumnMap acm = model.getAttrColumnMap();
            if (acm != null) {
                if (acm.getByAttrID(attrID) != null) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public void dispose()
    {
        super.dispose();

        if (modelRefresher != null) {
            modelRefresher.dispose();
        }
        statusTabPanel = null;
    }

    public void setServiceStatusTabPanel(ServiceStatusTabPanel p)
    {
        statusTabPanel = p;
    }

    private void setPanelBorder(Model model)
    {
        if (statusTabPanel != null) {
            // Passes null as the first argument and the model's IS_MANAGED value as the second.
            statusTabPanel.setStatusBorder(null, model.getValueByAttrID(AttributeID.IS_MANAGED));
        }
    }

    /**
     * The new value is stored in the model first. A change to the model type, class or type name
     * then triggers a full refresh, but only when both class and type are set; if either is
     * missing, nothing further happens. Any other attribute change just schedules a repaint.
     */
    public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue)
    {
        if (model != null) {
            // we have a model - reset the appropriate location so the updateModel will show the new value
            model.setAt(model.getAttrColumnMap().getColumnIndex(attrID), newValue);
            if (attrID == AttributeID.MTYPE_HANDLE || attrID == AttributeID.MODEL_CLASS || attrID == AttributeID.MTYPE_NAME) {
                Integer mClass = (Integer)model.getValueByAttrID(AttributeID.MODEL_CLASS);
                Integer mType = (Integer)model.getValueByAttrID(AttributeID.MTYPE_HANDLE);
                String tName = (String)model.getValueByAttrID(AttributeID.MTYPE_NAME);
                if (mClass != null && mType != null) {
                    // one of the key changes, so do full refresh
                    refresh();
                }
            }
            else {
                updateModel(model);
            }
        }
    }

    public void attributesChanged(CsModelHandle mh, int[] attrID, Object[] prevValue, Object[] newValue)
    {
    }

    /**
     * This is the only place the refreshing flag is cleared, so a setModel that arrives after this
     * keeps the existing refresher.
     */
    public void refreshCompleted(Model model)
    {
        // indicate our refresh has completed so we can refresh again on demand
        refreshing = false;
        updateModel(model);
    }

    public void throttledReadFinished(CsObjectID lastOID)
    {
    }

    public void endReached()
    {
    }
}
