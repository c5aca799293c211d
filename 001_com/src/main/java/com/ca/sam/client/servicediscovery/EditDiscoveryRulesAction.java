package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.util.attribute.AttributeID;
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

/**
 * Menu action that opens the discovery rules editor.
 */
public class EditDiscoveryRulesAction extends AbstractAction implements CustomizableMenuAction, ContextMenuAction
{

    /** Class version number */
    private static final long serialVersionUID = 320L;

    /**
     * Constructs an action for opening the discovery rules editor.
     */
    public EditDiscoveryRulesAction()
    {
        //  Initialize the Action object.
        putValue(AbstractAction.NAME,
                 ResourceManager.getString(this.getClass(), "title"));
        putValue(AbstractAction.LONG_DESCRIPTION,
                 ResourceManager.getString(this.getClass(), "tooltip"));
    }

    /**
     * Override of superclass method, to actually do the work.
     *
     * @param event  the action event
     */
    public void actionPerformed(ActionEvent event)
    {
        ClientApplicationContext appContext =
            new ClientApplicationContext();
        // The event source must be a Component; any other source fails the cast before the wait
        // cursor is set.
        Component parent = WindowUtils.windowForComponent((Component) event.getSource());
        // Call wait cursor.
        parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // Failures while opening the editor are logged and do not propagate, so the default cursor
        // is always restored afterwards.
        try
        {
            new EditorMainFrame(parent, appContext, LocaleManager.getApplicationLocale(), false, null, null);
        }
        catch (Exception el)
        {
            ErrorLog.logExceptionWithStack(el);
        }
        // Call default cursor.
        parent.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Override of superclass method, to return a new copy of this action in
     * response to clone() being invoked.
     *
     * @return  A new copy of this action.
     */
    public Object clone()
    {
        // A fresh action is built rather than copied, so values put on this instance after
        // construction are not carried over.
        return new EditDiscoveryRulesAction();
    }

    /**
     * Returns the list of attributes that this action requires to be cached in its model.
     *
     * @return List of keys for attributes to be cached in the displayed model.
     */
    public List<Integer> getAttrList()

    {
        // This action caches a single attribute in the displayed model.
        return Collections.singletonList(Integer.valueOf(AttributeID.MODEL_CLASS));
    }

    /**
     * Override of superclass method. Returns true.
     *
     * @return True.
     */
    public boolean supportsMultipleContexts()
    {
        // The editor does not depend on the selected model, so any number of contexts is accepted
        // and setContext ignores its argument.
        return true;
    }

    /**
     * Override of superclass method. Has no effect.
     *
     * @param renderContext  Render context to set.
     */
    public void setContext(RenderContext renderContext)
    {
    }
}
