package com.rendato.spectrum.app.swing.window.bus;

import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.EventListener;
import java.util.List;

import javax.swing.SwingUtilities;

public class WindowContextChangedMessage implements WindowMessage {

    private RenderContext context;
    /**
     * Null until setContextComponent or changeWindowContext sets it.
     */
    private WindowContextComponent contextComponent;
    /**
     * Constructor.
     * @param context The context to broadcast.
     */
    public WindowContextChangedMessage(RenderContext context) {
        this.context = context;
    }
    
    /**
     * Method to set the <code>context</code> before calling one of the broadcast
     *  methods in  <code>WindowBus</code>.
     * @param context The object to change context for.
     */
    public void setContext(RenderContext context) {
        this.context = context;
    }
    
    public void setContextComponent(WindowContextComponent contextComponent) {
        this.contextComponent = contextComponent;
    }

    /**
     * Broadcasts on parentComp's bus only if keyboard focus lies inside parentComp, or else if the
     * bus's reported context component does. Otherwise nothing is sent and the fields stay
     * unchanged.
     */
    public void changeWindowContext(Component parentComp, WindowContextComponent comp, RenderContext rContext) {
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        
        boolean result = false;
        
        if(focusOwner != null) {
            result = SwingUtilities.isDescendingFrom(focusOwner, parentComp);
        }
        
        // This is the fallback when the focus owner is null or outside. Only the first answer from
        // the bus is used.
        if(!result) {
            GetWindowContextComponentMessage gwccMessage = new GetWindowContextComponentMessage();
            List list = WindowBus.broadcast(parentComp, gwccMessage);
            
            // The answer is tested only if it is also a Component.
            if(list != null && list.size() > 0 && list.get(0) instanceof Component) {
                result = SwingUtilities.isDescendingFrom((Component)list.get(0),parentComp);
            }
        }

        if(result) {
            // The fields are set before the broadcast because fireMessage reads them from this
            // instance.
            setContext(rContext);
            setContextComponent(comp);
            WindowBus.broadcast(parentComp, this);
        }
    }

    /**
     * If <code>layoutManager</code> is a <code>WindowContextChangedListener</code>, then its
     *  windowContextChanged method is invoked, passing it the current context and context component.
     * @param layoutManager  Listener which is to receive the message.
     * @return  Always null.
     */
    public Object fireMessage(EventListener layoutManager) {
        if(layoutManager instanceof WindowContextChangedListener) {
            ((WindowContextChangedListener)layoutManager).
                windowContextChanged(this.context, this.contextComponent);
        }
        return null;
    }
}
