/*
 * Menu and toolbar action that opens a ServiceMainFrame for creating a new service. The
 * constructor fills in label, tooltip and three toolbar icons from resources and asks for a
 * toolbar separator; actionPerformed finds the window holding the event source, shows a wait
 * cursor while the frame is built, and logs any failure. It needs no selection: setContext and
 * modelLockLost do nothing, and several contexts are accepted at once.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.spectrum.app.topo.client.lock.ModelLocker;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class CreateServiceAction extends AbstractAction implements CustomizableMenuAction, ContextMenuAction, ModelLocker
{
    private static final long serialVersionUID = 1L;

    public CreateServiceAction()
    {
        putValue(Action.NAME, ResourceManager.getString(getClass(), "newService"));
        putValue(Action.LONG_DESCRIPTION, ResourceManager.getString(getClass(), "newService_tooltip"));
        putValue(Action.SMALL_ICON, MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/topo/images/createModel.png"));  //$NON-NLS-1$
        putValue("RolloverIcon", MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/topo/images/createModelRollover.png")); //$NON-NLS-1$
        putValue("DisabledIcon", MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/topo/images/createModelDisabled.png")); //$NON-NLS-1$
        putValue("action_tb_separator", Boolean.TRUE);
    }

    public void actionPerformed(ActionEvent e)
    {
		// Each opened frame gets a fresh ClientApplicationContext rather than one shared with the
		// caller.
		ClientApplicationContext appContext = new ClientApplicationContext();

        // The event source must be a Component, or this cast throws.
        Component parent = WindowUtils.windowForComponent((Component) e.getSource());

        // display wait cursor
        parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        
        // The true flag and the null last argument set this apart from CreateSubServiceAction,
        // which passes false and the selected service's handle; the action itself is passed in as
        // well. An Exception from the constructor is logged, and the cursor is still reset below.
        try
        {
        	// Create and display
        	new ServiceMainFrame(parent, 
					appContext, 
					LocaleManager.getApplicationLocale(), 
					true,
					null, 
					null, 
					this, 
					null);
        }
        catch (Exception e1) {
        	ErrorLog.logExceptionWithStack(e1);
        }
        
        // back to default cursor
        parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Builds a new instance through the constructor instead of copying, so values set with
     * putValue after construction are not carried over.
     */
    public Object clone()
    {
        return new CreateServiceAction();
    }

    public List<Integer> getAttrList()
    {
    	// Names MODEL_CLASS as the one attribute of interest, although setContext here ignores its
    	// context.
    	return Collections.singletonList(new Integer(AttributeID.MODEL_CLASS));
    }

    public void setContext(RenderContext context)
    {
    }

    public boolean supportsMultipleContexts()
    {
        return true;
    }

	/*
	 *  (non-Javadoc)
	 * @see com.rendato.spectrum.app.topo.client.lock.ModelLocker#modelLockLost(com.rendato.spectrum.app.util.common.CsModelHandle, java.lang.String)
	 */
	public void modelLockLost(CsModelHandle mh, String reason) 
	{
	}
}
