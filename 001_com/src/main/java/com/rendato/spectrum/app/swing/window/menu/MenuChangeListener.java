package com.rendato.spectrum.app.swing.window.menu;

import java.util.EventListener;

/**
 * Listener interface for receiving menu change notifications.
 * The interface is implmented by classes that listen for changes in the
 * spectrum application menus.
 * 
 **/

public interface MenuChangeListener extends EventListener
{
	/**
	 * Invoked when the privilege for a given menu item has been
	 * changed.
	 * @param menuId The menu item id to check privileges on.
	 * @param operation The operation to check privileges for.
	 * @param hasPriv Boolean value specifying whether the operation
	 * is allowed.
	 **/
	public void itemPrivilegeChanged (String menuId,
									  String operation,
									  boolean hasPriv);
}
