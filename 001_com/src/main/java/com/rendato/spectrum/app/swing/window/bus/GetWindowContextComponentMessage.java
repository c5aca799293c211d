/*
 * Asks a listener implementing GetWindowContextComponentListener for its window context component;
 * other listeners yield null, which the bus drops from its results.
 */
package com.rendato.spectrum.app.swing.window.bus;

import java.util.EventListener;

public class GetWindowContextComponentMessage implements WindowMessage {

    public Object fireMessage(EventListener layoutManager) {
        if(layoutManager instanceof GetWindowContextComponentListener) {
            return ((GetWindowContextComponentListener)layoutManager).getWindowContextComponent();
        }
        return null;
    }
}
