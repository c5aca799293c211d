package com.rendato.spectrum.app.topo.client.config;

import java.util.EventListener;

/**
 * Listener to handle notification of when the icon theme is changed.
 */
public interface IconThemeChangedListener extends EventListener {
    /**
      * Notification of when the icon theme is changed.
      *
      * @param theme The new theme.
      */
    public void iconThemeChanged(String theme);
}
