package com.ca.sam.client.service;

import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.ca.sam.client.topology.TopologyPanel;
import com.ca.sam.client.topology.chart.TopoChart;

/**
 * Tab containing the topology chart.
 */
public class TopoTabPanel extends TabPanel {
    /**
     * Serial version identifier.
     */
    private static final long serialVersionUID = 1L;

    boolean m_bTemplateMode;

    TabLookup m_tabLookup;

    TopologyPanel m_topoPanel;

    CsModelHandle m_modelHandle;

    long m_domainID = 4503599627370496L;

    /**
     * Creates a new instance of this class.
     *
     * @param context  application context
     * @param id tab id
     */
    public TopoTabPanel(ApplicationContext context, String id) {
        // Requires that a TabLookup holding a ServiceMainFrame exists in application scope. The
        // default m_domainID is always replaced here.
        super(context, id);

        this.m_tabLookup = (TabLookup)context.getObject(TabLookup.OBJECT_NAME, "application");

        // Only the exact request value "true" enables template mode. A missing parameter or any
        // other value means service mode.
        m_bTemplateMode = "true".equals(
                context.getParameter("TEMPLATE_MODE_EDIT", "request"));

        m_domainID = ((ServiceMainFrame)m_tabLookup.get(ServiceMainFrame.OBJECT_NAME)).domainID;
    }

    /**
     * This method is called when a tab panel is being deactivated. Users can release some resources, such as
     * ImageIcon in this method optionally. Calling clear() is not mandatory for servicePanel.
     * @see javax.swing.ImageIcon#flush()
     */
    @Override
    public void clear() {
        // Removes the panel from this tab before disposing it. It then drops the reference so the
        // next update() builds a new one.
        if (null != m_topoPanel) {
            this.remove(m_topoPanel);
            m_topoPanel.dispose();
            m_topoPanel = null;
            m_modelHandle = null;
        }
    }

    @Override
    public void update(TabRenderContext renderContext) {
        CsModelHandle serviceMH = (CsModelHandle)renderContext.getAttrValue(AttributeID.MODEL_OBJECT);

        // The topology panel is created lazily on the first update after construction or after
        // clear(). Template mode decides the chart role.
        if (null == m_topoPanel) {
            m_topoPanel = TopologyPanel.createTopologyPanel(
                    m_domainID, m_tabLookup,
                    this.locale,
                    m_bTemplateMode ? TopoChart.Role.EDITOR_TEMPLATE : TopoChart.Role.EDITOR_SERVICE,
                    renderContext.getApplicationContext());
            this.add(m_topoPanel);
        }

        if (null == serviceMH) {
            return;
        }

        // if service modelhandle is provided and the stored one is the same do nothing
        if (serviceMH == m_modelHandle) {
            return;
        }

        if (m_topoPanel.loadModel(serviceMH, true)) {
            // The handle is recorded only after a successful load.
            m_modelHandle = serviceMH;
        }
    }

}
