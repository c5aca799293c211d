/*
 * Hands a stored component list to each bus listener that implements ResetWindowContextListener.
 */
package com.rendato.spectrum.app.swing.window.bus;

import java.util.EventListener;
import java.util.List;

public class ResetWindowContextMessage implements WindowMessage {
    private List componentList;
    
    public void setComponentList(List componentList) {
        this.componentList = componentList;
    }
    public Object fireMessage(EventListener listener) {
        // Without a prior non-null setComponentList, delivery is skipped; the result is always
        // null, so broadcasts of this message return null.
        if(componentList != null && listener instanceof ResetWindowContextListener) {
            ((ResetWindowContextListener)listener).resetWindowContext(this.componentList);
        }
        return null;
    }
}
