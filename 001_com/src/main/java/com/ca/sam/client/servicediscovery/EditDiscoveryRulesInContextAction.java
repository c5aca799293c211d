/*
 * Context-menu action that opens the discovery rules editor window for a selected model.
 * setContext keeps the render context and model handle only when the model class attribute equals
 * 5. actionPerformed then builds an EditorMainFrame from those values, showing a wait cursor on
 * the source's window while it is built. Exceptions from building the editor are logged, not
 * rethrown.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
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

/**
 * Action used to open a discovery rules editor using the selected node as its context.
 */
public class EditDiscoveryRulesInContextAction extends AbstractAction implements CustomizableMenuAction, ContextMenuAction {

    private static final long serialVersionUID = 320L;

    /**
     * Selected model's handle, or null unless the last setContext saw model class 5. With null,
     * EditorMainFrame asks the user to choose a domain.
     */
    private CsModelHandle parentMH;
    private RenderContext context;

    public EditDiscoveryRulesInContextAction() {
        putValue(Action.NAME, ResourceManager.getString(getClass(), "title"));
        putValue(Action.LONG_DESCRIPTION, ResourceManager.getString(getClass(), "tooltip"));
    }

    /**
     * @see ActionListener#actionPerformed
     */
    @Override
	public void actionPerformed(ActionEvent e) {
        ClientApplicationContext appContext = new ClientApplicationContext();
        // Casts the event source to Component; the window found serves both as the editor's parent
        // and as the window whose cursor changes.
        Component parent = WindowUtils.windowForComponent((Component) e.getSource());

        parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
        	// The constructor itself locks, builds and shows the editor, so the new object is not
        	// kept.
        	new EditorMainFrame(parent, appContext, LocaleManager.getApplicationLocale(), false, context, parentMH);
        } catch (Exception ex) {
            ErrorLog.logExceptionWithStack(ex);
        }

        // Reached whether or not the constructor threw, since the exception is caught above.
        parent.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * @see Object#clone
     */
    @Override
	public Object clone() {
		// The copy carries neither parentMH nor context; it gets its own through setContext.
		return new EditDiscoveryRulesInContextAction();
	}
    /**
     *  @see CustomizableMenuAction
     */
    @Override
    public List<Integer> getAttrList() {
        // Declares MODEL_CLASS, the attribute setContext reads.
        return Collections.singletonList(Integer.valueOf(AttributeID.MODEL_CLASS));
    }
    /**
     *  @see CustomizableMenuAction
     */
    @Override
    public boolean supportsMultipleContexts() {
        return false;
    }
    /**
     *  @see CustomizableMenuAction
     */
    @Override
    public void setContext(RenderContext renderContext) {
        // Cleared first so a missing or non-matching model class leaves no handle from an earlier
        // selection.
        parentMH = null;
        Number modelClass = (Number)renderContext.getAttrValue(AttributeID.MODEL_CLASS);
        if (modelClass != null) {
          if (modelClass.intValue() == 5) {
              parentMH = (CsModelHandle)renderContext.getAttrValue(AttributeID.MODEL_OBJECT);
              // context is replaced only here, so for any other class it keeps its previous value.
              context = renderContext;
          }
        }
   }
}
