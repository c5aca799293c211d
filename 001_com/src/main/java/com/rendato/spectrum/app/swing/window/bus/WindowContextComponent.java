package com.rendato.spectrum.app.swing.window.bus;

/**
 * A Window Context Component is one that can choose to listen to the window 
 * context messages sent by the framework.
 * 
 */
public interface WindowContextComponent {  
    
    /**
     * Lets the implementer know that the user 
     * has just removed the focus away from this window in deference to another.
     * 
     */
    public void lostContextFocus();    
    
    /**
     * Whenever "this" component gets focus (either through normal user interaction
     *  with SA, or through programmatic calls to "requestFocus").
     * 
     */
    public void gainedContextFocus();
}
