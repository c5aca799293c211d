/*
 * Context menu action that opens the service editor window for the selected model. setContext
 * checks the render context's model class and its ENTERPRISE_CI flag, then enables the action and
 * keeps the context, or disables it and drops the context. actionPerformed reads the model handle
 * from that kept context, locks the model through the global ModelLockManager, and opens a
 * ServiceMainFrame, passing it the lock manager and this action as the locker. clone returns a new
 * action with no context, so setContext must run on the copy before it does anything.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.topo.client.lock.ModelLockManager;
import com.rendato.spectrum.app.topo.client.lock.ModelLocker;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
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

public class EditServiceAction extends AbstractAction implements CustomizableMenuAction, ContextMenuAction, ModelLocker {
	
	private static final long serialVersionUID = 3000L;

	private RenderContext renderContext;
	
	public EditServiceAction( ) {
		
		this.putValue(Action.NAME, ResourceManager.getString(getClass(), "editTitle"));
		this.putValue(Action.LONG_DESCRIPTION, ResourceManager.getString(getClass(),
				"editTitleDesc"));
	}

	/**
	 * Any value stored under NAME or "MenuName" gets "..." appended unless it already ends with
	 * it, so "Edit" becomes "Edit..." and "Edit..." is kept; the constructor's putValue calls also
	 * pass through here.
	 */
	public void putValue(String key, Object newValue) {
		if ("MenuName".equals(key) || Action.NAME.equals(key)) {
			String name = (String) newValue;
			if (!name.endsWith("..."))
				newValue = new StringBuffer(name).append("...").toString();
		}
		super.putValue(key, newValue);
	}
	
	public void actionPerformed(ActionEvent e) {
		// The context is null when setContext last judged it ineligible or was never called, and
		// then nothing is opened.
		if (renderContext == null) {			
			System.err.println("Edit Service: serviceMH is null");
			return;
		}
		
		ApplicationContext appContext = new ClientApplicationContext();
		Component parent = WindowUtils.windowForComponent((Component)e.getSource());
		ModelLockManager lockMgr = null;
		
		// With no model handle the lock step is skipped, and lockMgr is still null when it is
		// handed to ServiceMainFrame.
		CsModelHandle serviceMH = (CsModelHandle)renderContext.getAttrValue(AttributeID.MODEL_OBJECT);
		if (serviceMH != null) {
			try {
				String contextObjectName = "com.rendato.web.ModelLockManager";
				lockMgr = (ModelLockManager)ContextFactory.getContextObject(contextObjectName, "global",appContext);
				// If the lock is refused, or anything is thrown while getting the manager, the
				// action ends before the editor is opened.
				if ( !lockMgr.lockModel( serviceMH, this, parent)) 
					return;
			}
			catch(Throwable ex)
			{
				ErrorLog.logExceptionWithStack(ex);
				return;
			}
		}
		parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        
		// Exceptions from building the frame are only logged, so the default cursor below is
		// restored either way.
		try {			
			new ServiceMainFrame (parent, appContext, LocaleManager.getApplicationLocale(), true,
					renderContext, lockMgr, this,null );
        }
        catch(Exception e1) {
            ErrorLog.logExceptionWithStack(e1);
        }
        
		parent.setCursor(Cursor.getDefaultCursor());
	}
	
	public void setContext(RenderContext context) {
		
		boolean bDisplay = false;		
		Number modelClass = (Number)context.getAttrValue(AttributeID.MODEL_CLASS);
		if (modelClass != null) {		 
		    // Only model classes 5 and 65535 qualify, and even then a true ENTERPRISE_CI value
		    // turns display off; a missing MODEL_CLASS or any other class leaves it off.
		    switch (modelClass.intValue()) {
			    case 5:
			    case 65535:
			    	bDisplay = true;	
			    	// don't display on read only entities
			    	Boolean entCI = (Boolean)context.getAttrValue(AttributeID.ENTERPRISE_CI);
			    	if( null != entCI && true == entCI.booleanValue())
			    		bDisplay = false;	
			    	break;
                default:
			        break;
		    }
		}
		// The context is kept only when the action is enabled, and that kept context is what
		// actionPerformed checks.
		if (bDisplay) {
			this.setEnabled(true);
			renderContext = context;
		} else {
			this.setEnabled(false);
			renderContext = null;
		}
	}

	public Object clone() {
		
		return new EditServiceAction();
	}

	public List<Integer> getAttrList() { 
	    return Collections.singletonList( new Integer(AttributeID.MODEL_CLASS));
	}
	
	 public boolean supportsMultipleContexts() {
	 	return false;
	 }

	    
	public void modelLockLost(CsModelHandle mh, String reason) {
	}
	
}
