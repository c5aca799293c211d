/*
 * Menu action that always opens the auditor window without a search; it is a LaunchAuditAction
 * that ignores context.
 */
package com.ca.sam.client.audit;

import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.util.render.RenderContext;

import java.util.Collections;
import java.util.List;

public class LaunchAuditorAction extends LaunchAuditAction implements
CustomizableMenuAction, ContextMenuAction {

	private static final long serialVersionUID = 3200L;

	public LaunchAuditorAction() {
        super(null, null, null, false, AuditUtil.VIEW_TYPE.FULL_VIEW);
		setEnabled(true);
	}
	
	/**
	 * Doing nothing keeps the action enabled and its render context null, so actionPerformed only
	 * shows the frame.
	 */
	public void setContext(RenderContext context) {
		
	}
	
    /**
     * Return a list of all attributes that this action is interested in being update on
     */
    public List<Integer> getAttrList() {
        // An empty list asks for no attribute updates.
        return Collections.EMPTY_LIST;
    }
	
	public Object clone() {
		return new LaunchAuditorAction();
	}
}
