package com.rendato.spectrum.app.swing.util;

/** Interface for components that can be shown or hidden with setVisible and refreshed on demand. */

public interface OnDemandComponent {
    /**
     * Shows or hides the component.
     */
    public void setVisible(boolean visible);

    /**
     * Refreshes the component.
     */
    public void refresh();
}
