/*
 * View that builds its own menu bar: the base is told not to construct the UI, and when
 * constructUI is true a ModelerApplicationMenu is created from this view and set as the JMenuBar.
 * That menu queries this view's supports methods while this constructor is still running.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.swing.window.DefaultRegisteredView;

import java.util.Locale;

/**
 * This an application subclass of DefaultRegisteredView.
 * <p>
 *
 */
public class ModelerRegisteredView extends DefaultRegisteredView {
    private static final long serialVersionUID = 1L;

    protected ModelerApplicationMenu appMenu = null;

    public ModelerRegisteredView(String windowTitle, Locale locale, boolean constructUI)
    {
        super(windowTitle, locale, false); // don't construct UI yet
        

        if (constructUI) {
            appMenu = new ModelerApplicationMenu(this);
            setJMenuBar(appMenu);
        }
    }
    
}
