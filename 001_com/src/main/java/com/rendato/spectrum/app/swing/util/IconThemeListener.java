package com.rendato.spectrum.app.swing.util;

import java.util.EventListener;

/**
 *	Interface to be implemented by anyone to listen to theme
 *	changes through the IconThemeManager.
 */
public interface IconThemeListener extends EventListener
{
	/**
	 *	Callback for when a theme is added.
	 *	@param obj  The theme that is added.
	 */
	public void iconThemeAdded(IconTheme obj);

	/**
	 *	Callback for when a theme is selected.
	 *	@param name	The name of the theme that was selected.
	 */
	public void iconThemeSelected(java.lang.String name);
}
