/*
 * Tab panel with no content of its own: the constructor only passes the application context and
 * container id to TabPanel, and both update and clear are empty, so rendering a new context into
 * this tab or clearing it changes nothing.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.util.context.ApplicationContext;

public class AssociationsTabPanel extends TabPanel
{

    private static final long serialVersionUID = 1L;


    /**
     * Constructor
     * 
     * @param appContext
     *            ApplicationContext
     * @param containerId
     *            String
     */
    public AssociationsTabPanel( ApplicationContext appContext, String containerId )
    {
        super( appContext, containerId );

    }


    /*
     * (non-Javadoc)
     * 
     * @see com.rendato.spectrum.app.swing.tab.TabPanel#update(com.rendato.spectrum.app.swing.tab.render.TabRenderContext)
     */
    @Override
    public void update( TabRenderContext renderContext )
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rendato.spectrum.app.swing.tab.TabPanel#clear()
     */
    @Override
    public void clear()
    {
    }
}
