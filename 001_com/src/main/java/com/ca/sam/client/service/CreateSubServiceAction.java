/*
 * Context-menu action that opens a ServiceMainFrame for creating a sub-service under a selected
 * service model. setContext has to run before actionPerformed: it resets the stored parent handle
 * and disables the action, then enables it and keeps the context's model handle only when the
 * model class is 5 and the ENTERPRISE_CI flag is not true. actionPerformed opens the frame with
 * false where CreateServiceAction passes true, hands over that handle as parent, and logs any
 * failure.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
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

public class CreateSubServiceAction extends AbstractAction  implements CustomizableMenuAction, ContextMenuAction, ModelLocker
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Set only by setContext; null unless the last context was class 5 with ENTERPRISE_CI unset or
     * false and a MODEL_OBJECT value present.
     */
    private CsModelHandle parentMH;

    public CreateSubServiceAction()
    {
        putValue(Action.NAME, ResourceManager.getString(getClass(), "subService"));
        putValue(Action.LONG_DESCRIPTION, ResourceManager.getString(getClass(), "subServiceDesc"));
    }

    public void actionPerformed(ActionEvent e)
    {
        ClientApplicationContext appContext = new ClientApplicationContext();

        // The event source must be a Component, or this cast throws.
        Component parent = WindowUtils.windowForComponent((Component) e.getSource());
        
        // display wait cursor
        parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        
        try
        {
        	  // Create and display
        	new ServiceMainFrame(parent, 
					appContext, 
					LocaleManager.getApplicationLocale(), 
					false,
					null, 
					null, 
					this, 
					parentMH);
        }
        catch (Exception e1) {
        	ErrorLog.logExceptionWithStack(e1);
        }
        
        // back to default cursor
        parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    public Object clone()
    {
        // A clone is built fresh, so it starts enabled with no parent handle until its own
        // setContext runs.
        return new CreateSubServiceAction();
    }

    public List<Integer> getAttrList()
    {
        // Only MODEL_CLASS is listed, although setContext also reads ENTERPRISE_CI and
        // MODEL_OBJECT from the context.
        return Collections.singletonList(new Integer(AttributeID.MODEL_CLASS));
    }

    public boolean supportsMultipleContexts()
    {
        // One context at a time, since parentMH holds a single handle.
        return false;
    }

    public void setContext(RenderContext context)
    {
    	// Resetting first keeps a handle from an earlier service context from being used after the
    	// selection moves to a non-service model.
    	parentMH = null;
    	setEnabled(false);
    	
        // model class attribute
        Number modelClass = (Number) context.getAttrValue(AttributeID.MODEL_CLASS);

        // model class 5 is a service
        if (modelClass != null && modelClass.intValue() == 5)
        {
            // For a non-service context the action stays disabled and parentMH stays
            // reset.
            setEnabled(true);
            // entry CI flag attribute
            Boolean entCI = (Boolean) context.getAttrValue(AttributeID.ENTERPRISE_CI);
            // A missing flag counts as false: class 5 with ENTERPRISE_CI absent ends enabled with
            // parentMH taken, while class 5 with TRUE ends disabled with parentMH null.
            if ( null != entCI && true == entCI.booleanValue() ) {
                setEnabled( false );
            } else {
                setEnabled( true );
                // model handle attribute
                parentMH = (CsModelHandle) context.getAttrValue(AttributeID.MODEL_OBJECT);
            }
        }
    }

	/*
	 *  (non-Javadoc)
	 * @see com.rendato.spectrum.app.topo.client.lock.ModelLocker#modelLockLost(com.rendato.spectrum.app.util.common.CsModelHandle, java.lang.String)
	 */
	public void modelLockLost(CsModelHandle mh, String reason) {
	}
}
