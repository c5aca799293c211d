package com.rendato.spectrum.app.swing.util;

import com.rendato.util.IdentitySet;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *	IconThemeManager for managing the retrieval of themes,
 *	notification of theme selections/changes to classes that implements
 *	the IconThemeListener interface.  Will tell all of the classes that
 *	listens to this application that a theme has been added or selected.
 */
public class IconThemeManager {

	/**
	 * Instances are only created through getThemeManager().
	 */
	private IconThemeManager()
	{
		// prevent construction
	}

	/**
	 *	Register to this manager to obtain theme information.
	 *	@param l	The listener to be registered.
	 */
	public void registerIconThemeListener(IconThemeListener l)
	{
		synchronized(listenerSet)
		{
			// A new listener is immediately sent iconThemeAdded for every known theme, in the
			// order they were added, so late registrants see the full list.
			listenerSet.add(l);
		}

		synchronized(themeList)
		{
			for(int i = 0; i < themeList.size(); i++)
			{
				l.iconThemeAdded((IconTheme)themeList.get(i));
			}
		}
	}

	/**
	 *	UnRegister to this manager from obtaining theme
 	 *	information.
	 *	@param l	The listener to be unregistered.
	 */
	public boolean unregisterIconThemeListener(IconThemeListener l)
	{
		boolean removed = false;
		synchronized(listenerSet)
		{
			// Returns whether the listener was registered.
			removed = listenerSet.remove(l);
		}
		return removed;
	}

	/**
	 *	Add a theme information that will be saved in a list.
	 *	Will tell each listeners that a theme is newly added.
	 *	@param theme	The new theme being added to the theme list.
	 */
	public void addIconTheme(IconTheme theme)
	{
		boolean themeAdded = false;
		synchronized(themeList)
		{
			// A theme whose name matches an existing one, ignoring case, is not added and triggers
			// no notification.
			if(!themeList.contains(theme))
			{
				themeAdded = true;
				themeList.add(theme);
			}
		}
		// Listeners are called after the themeList lock is released, but while listenerSet is
		// held.
		if(themeAdded)
		{
		 synchronized(listenerSet)
		  {
			  Iterator iter = listenerSet.iterator();
			  while(iter.hasNext())
			  {
				com.rendato.spectrum.app.swing.util.IconThemeListener l = (com.rendato.spectrum.app.swing.util.IconThemeListener)iter.next();
				l.iconThemeAdded(theme);
			  }
		  }
	    }
	}

	/**
	 *	Tell anyone that a current theme has been selected.
	 *	@param name	The name of the new theme selected.
	 */
	public void setSelected(java.lang.String name)
	{
		// The match here is exact and case-sensitive, unlike IconTheme.equals. Listeners are
		// notified even when no theme matches.
		for (int i = 0; i < themeList.size(); i++)
		{
			IconTheme theme = (IconTheme)themeList.get(i);
			String themeName = theme.getThemeName();
			if (themeName.equals(name))
			{
				theme.setSelected(true);
			}
			else
			{
				theme.setSelected(false);
			}
		}
		synchronized(listenerSet)
		{
			Iterator iter = listenerSet.iterator();
			while(iter.hasNext())
			{
				com.rendato.spectrum.app.swing.util.IconThemeListener l = (com.rendato.spectrum.app.swing.util.IconThemeListener)iter.next();
				l.iconThemeSelected(name);
			}
		}
	}

	/**
	 *	Retrieve the singleton of IconThemeManager.
	 *	@return	The singleton icon theme manager.
	 */
	public static IconThemeManager getThemeManager()
	{
		if(themeManager == null)
		{
			// Created lazily on first use.
			themeManager = new IconThemeManager();
		}
		return themeManager;
	}

	private IdentitySet listenerSet = new IdentitySet();	//The IdentitySet that contains the registered listeners
	/**
	 * The theme list is static while the listener set belongs to the instance.
	 */
	private static ArrayList themeList = new ArrayList();	//The ArrayList that contains all the themes available
	private static IconThemeManager themeManager;	//The only IconThemeManager instance
}
