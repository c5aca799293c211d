/*
 * Tab panel holding one PolicyAssignmentPanel for a service model, to which it forwards change
 * checks and saving. The constructor registers this panel in the application-scoped TabLookup and
 * reads the service model handle stored there; save() retries that lookup if the handle was still
 * missing.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.ca.sam.client.escalation.PolicyAssignmentPanel;

public class AlarmEscalationPanel extends TabPanel {
    //----------------------------------------------------------------------
    // Class Constants
    //----------------------------------------------------------------------
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Key under which the constructor registers this panel in the TabLookup, so code holding the
     * lookup can find it by simple class name.
     */
    protected static final String OBJECT_NAME =
        AlarmEscalationPanel.class.getSimpleName();
    
    private TabLookup tabLookup;
    private CsModelHandle serviceMH;
    private PolicyAssignmentPanel pa;
    
    //----------------------------------------------------------------------
    /**
     * Construct an Alarm Escalation Tab Panel
     * 
     * @param appContext
     *            the application context
     * @param containerId
     *            the container id of the model
     */

    public AlarmEscalationPanel(ApplicationContext appContext, String containerId) {
        super(appContext, containerId);
        
        // If the application scope holds no TabLookup, the panel neither registers itself nor gets
        // a service handle, and the policy panel is built with null.
        tabLookup = (TabLookup)appContext.getObject(TabLookup.OBJECT_NAME, "application");  //$NON-NLS-1$
        if (tabLookup != null) {
        	tabLookup.put(OBJECT_NAME, this);
        	
        	serviceMH = (CsModelHandle) tabLookup.get("SERVICE_MODEL_HANDLE"); //$NON-NLS-1$ 
        }
        
        if (serviceMH != null) {
	        pa = new PolicyAssignmentPanel(appContext, 5, serviceMH );
        } else
        {
	        pa = new PolicyAssignmentPanel(appContext, 5, null );
        }
        
        add(pa, "1,1");    //$NON-NLS-1$
    }
	
    public boolean isChanged()
    {
    	return pa.isChanged();
    }
    
    protected boolean save() {
    	// The handle may have been missing at construction; looking it up again here passes a
    	// handle stored later on to the policy panel.
    	if (serviceMH == null)
        {
        	serviceMH = (CsModelHandle) tabLookup.get("SERVICE_MODEL_HANDLE"); //$NON-NLS-1$ 
        }
    	
    	return pa.save(serviceMH);
    }
    
	/*
	 *  (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.tab.TabPanel#clear()
	 */
	@Override
	public void clear() {
	}

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.tab.TabPanel#update(com.rendato.spectrum.app.swing.tab.render.TabRenderContext)
	 */
	@Override
	public void update(TabRenderContext renderContext) {
	}
}
