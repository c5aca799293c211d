package com.rendato.spectrum.app.swing.window.menu;

import javax.swing.Action;

/**
 * Interface that allows a <code>Action</code> to be
 *  customized from XML in the <code>Customizable Menu</code>.
 */
public interface CustomizableMenuAction extends Cloneable, Action {

	/**
	 * Key used to store the name to be used when displaying the given <code>CustomizableMenuAction</code> instance
	 *  on a menu.
	 */
	public static final String MENU_NAME = "MenuName";
	
	/**
	 * Property string for an alternate small icon for the action, usually shown when the
	 * action is enabled and the mouse is over the associated button or menu item.
	 */
	public static final String SMALL_ICON_ROLLOVER = "RolloverIcon";
	
	/**
	 * Property string for a small icon to use when the action is disabled.
	 */
	public static final String SMALL_ICON_DISABLED = "DisabledIcon";

	/**
	 * Clones the action.
	 * @return  A clone of the action.
	 */
	public Object clone();
}
