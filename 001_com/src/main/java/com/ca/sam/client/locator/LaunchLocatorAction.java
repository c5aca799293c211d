/*
 * Defines a menu and context-menu action that brings up the shared Locator window. The constructor
 * loads its label, tooltip and Ctrl accelerator from resources keyed by this class.
 * actionPerformed finds the source component's window and shows a wait cursor while it gets or
 * creates the single LocatorMainFrame, then restores or raises it. Clones are fresh instances, not
 * copies of state.
 */
package com.ca.sam.client.locator;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Launches the Locator
 */
public class LaunchLocatorAction
    extends AbstractAction
    implements CustomizableMenuAction, ContextMenuAction
{
	private static final long serialVersionUID = 260L;

	private int accChar;

	/**
	 *  Default constructor
	 */
	public LaunchLocatorAction()
	{
		super();

		putValue(NAME, ResourceManager.getString(this.getClass(), "launchLocator"));
		putValue(SHORT_DESCRIPTION, ResourceManager.getString(this.getClass(), "launchLocatorTT"));
		putValue(LONG_DESCRIPTION, ResourceManager.getString(this.getClass(), "launchLocatorTT"));
		// The resource hot key is kept so getAccChar can expose it, and it becomes the key code of
		// the Ctrl-modified accelerator below.
		accChar = ResourceManager.getHotKey(this.getClass(), "launchLocator");
		putValue(ACCELERATOR_KEY, 
			KeyStroke.getKeyStroke(accChar, InputEvent.CTRL_MASK));
		putValue(SMALL_ICON, 
			MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/search.png"));
		putValue("RolloverIcon", 
			MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/searchRollover.png"));
		putValue("DisabledIcon", 
			MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/searchDisabled.png"));
    }

	public int getAccChar()
	{ return accChar; }

	/**
	 *  Launch the Locator
	 */
	public void actionPerformed(ActionEvent e)
    {
		ClientApplicationContext appContext = new ClientApplicationContext("sam");
		// The source must be a Component; this cast and the cursor change sit outside the try, so
		// a failure here is not caught by the handler below.
		Component comp = WindowUtils.windowForComponent((Component)e.getSource());
		comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			// get or create the Locator frame.
			//
			LocatorMainFrame lmf = LocatorMainFrame.getInstance(comp, appContext, 
				LocaleManager.getApplicationLocale(), false, null);

			// An iconified frame is restored to normal state, and a frame that is already showing
			// is only brought to the front.
			if(java.awt.Frame.ICONIFIED == lmf.getState())
			{
				lmf.setState(java.awt.Frame.NORMAL);
			}
			else
			{
				lmf.toFront();
			}
		}
		catch(Exception ex)
		{
			ErrorLog.logExceptionWithStack(ex);
		}
		// Runs after both success and a logged exception, so the wait cursor is reset either way.
		comp.setCursor(Cursor.getDefaultCursor());
    }

	/**
	 *  Clone the action
	 */
	public Object clone()
	{ 
		// Builds a new action that reloads its resources instead of copying this instance's
		// values.
		return new LaunchLocatorAction(); 
    } 

	public List<Integer> getAttrList() 
	{ 
		// Declares model class as the attribute this action depends on. setContext ignores its
		// argument, so the action behaves the same for every selection.
		return Collections.singletonList(AttributeID.MODEL_CLASS); 
    }

	public boolean supportsMultipleContexts() 
	{ return true; }

	public void setContext(RenderContext ctx) 
	{ return; }
	
}
