package com.rendato.spectrum.app.topo.client.config;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;

import java.util.EventListener;

/**
 * Message class used to notify subscribers of the current theme. The theme may
 * be null, in which case no listener is notified.
 */
public class IconThemeChangedMessage implements WindowMessage {
    private String themeName;
    
    public IconThemeChangedMessage(String themeName) {
        this.themeName = themeName;
    }
    
    /**
     * Sets themeName.
     * 
     * @param themeName
     *            The current theme name.
     */
    public void setThemeName(String themeName) {
        // Setting null suppresses every later notification from this message.
        this.themeName = themeName;
    }
    
    /**
     * Only IconThemeChangedListener instances are notified, and only for a non-null theme. There
     * is never a reply, so this always returns null.
     */
    public Object fireMessage(EventListener l){
        if ((l instanceof IconThemeChangedListener) && (themeName != null)) {
            ((IconThemeChangedListener)l).iconThemeChanged(themeName);
        }
        return null;
    }
}
