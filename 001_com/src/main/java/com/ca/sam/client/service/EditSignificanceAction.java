/*
 * Menu action that opens a DefSigDialog over the window containing the clicked component. It
 * ignores any render context, so setContext never changes its enabled state, and its ModelLocker
 * callback does nothing. As in the sibling actions, putValue appends "..." to any name value that
 * lacks it.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.topo.client.lock.ModelLocker;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class EditSignificanceAction extends AbstractAction
	implements CustomizableMenuAction, ContextMenuAction, ModelLocker {

	private static final long serialVersionUID = 1;

    public EditSignificanceAction() {
		this.putValue(Action.NAME, ResourceManager.getString(getClass(), "editTitle"));
        this.putValue(Action.LONG_DESCRIPTION, ResourceManager.getString(getClass(),
                "editTT"));
    }

    /**
     * Values under NAME or "MenuName" are cast to String and get "..." appended unless it is
     * already there, so "Edit" becomes "Edit...".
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
        Component parent = WindowUtils.windowForComponent((Component)e.getSource());

        // Any exception from building the dialog is logged, and the action then simply ends.
        try {
            new DefSigDialog(parent);
        }
        catch(Exception e1) {
            ErrorLog.logExceptionWithStack(e1);
        }

    }

    public void setContext(RenderContext context) {
    }

    /**
     * The copy is a new action built from the same resource strings; there is no other state to
     * carry over.
     */
    public Object clone() {
        return new EditSignificanceAction();
    }

    public List<Integer> getAttrList() {
        return Collections.singletonList(new Integer(AttributeID.MODEL_CLASS));
    }

    public boolean supportsMultipleContexts() {
        return false;
    }


// ============ ModelLocker Implementation ===================

    public void modelLockLost(CsModelHandle mh, String reason) {

    }

}
