package com.rendato.spectrum.app.swing.window.menu;

import com.rendato.spectrum.app.swing.context.ContextAction;

import java.util.List;

/**
 * Interface that, when implemented, allows a <code>ContextAction</code> to be
 *  included in the Action menu.
 */
public interface ContextMenuAction extends ContextAction {
	
	/**
	 * Property string used to indicate whether or not a contextMenuAction is to
	 * 	be added to the menu bar (in addition to the context menus).
	 */
	public static final String IN_MENU_BAR = "com.rendato.action.InMenuBar";

	/**
	 * Gets a list of attributes needed by the action.  The value can be null.
	 * @return   A list of attribute IDs.
	 */
	public List<Integer> getAttrList();
	
	/**
	 * When false, ContextMenuItem disables the item for a context count other than one, unless its
	 * filter is empty.
	 */
	public boolean supportsMultipleContexts();
}
