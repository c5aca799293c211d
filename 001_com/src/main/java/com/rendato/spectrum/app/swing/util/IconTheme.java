package com.rendato.spectrum.app.swing.util;

import javax.swing.Action;

/**
 *	The data structure for holding all the possible information about
 *	an icon theme.
 */
public class IconTheme
{

	/**
	 *	Constructor for an IconTheme object.
	 *	@param themeName	The name of the theme.
	 *	@param themeAction	The action to go along with a theme.
	 *	@param isDefault	Default selection status of a theme.
	 */
	public IconTheme(String themeName, Action themeAction, boolean isDefault)
	{
		// No argument is checked; equals() later relies on the theme name.
		this.themeName = themeName;
		this.themeAction = themeAction;
		this.isDefault = isDefault;
	}

	/**
	 *	Set the name of an icon theme.
	 *	@param themeName	The new name for a theme.
	 */
	public void setThemeName(String themeName)
	{
		this.themeName = themeName;
	}


	/**
	 *	Get the name of an icon theme.
	 *	@return		The name of an icon theme.
	 */
	public String getThemeName()
	{
		return themeName;
	}

	/**
	 *	Set an action for a theme
	 *	@param themeAction	The new action for a theme.
	 */
	public void setThemeAction(Action themeAction)
	{
		this.themeAction = themeAction;
	}

	/**
	 *	Get an action for an icon theme.
	 *	@return		The action for an icon theme.
	 */
	public Action getThemeAction()
	{
		return themeAction;
	}

	/**
	 *	Set whether this is the default theme or not.
	 *	@param selected boolean value to set
	 *	the theme to be default or not.
	 */
	public void setSelected(boolean selected)
	{
		// This is the flag reported by isDefaultTheme(); IconThemeManager.setSelected sets it for
		// exactly the themes whose name matches.
		this.isDefault = selected;
	}

	/**
	 *	Whether this is the default theme or not.
	 *	@return	The selection status of an icon theme.
	 */
	public boolean isDefaultTheme()
	{
		return this.isDefault;
	}

	/**
	 *  Compares IconTheme objects by their theme names,
	 *	ignoring case.
	 *	@return boolean value of equality.
	 */
	public boolean equals(Object obj)
	{
		// Only the name counts, ignoring case; the action and the default flag are not compared. A
		// null argument gives false, and any other argument must be an IconTheme.
		boolean equals = false;
		if(obj != null)
		{
			String name = ((IconTheme)obj).getThemeName();
			if (name.equalsIgnoreCase(themeName))
				equals = true;
		}
		return equals;
	}

	private String themeName;		// The theme name
	private Action themeAction;		// The action to be executed when a theme is selected
	private boolean isDefault;		// whether this is the default selected theme
}
