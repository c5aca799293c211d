package com.rendato.spectrum.app.client.util;

public interface ContextSocketListener
{
    /**
     * Called when context should be changed to what's described by the passes in context object.
     * @param context The new context.  This will be the object that was originally passed in to the
     * ContextSocket.passContext method.
     */
    public void contextChangeRequested(Object context);
}
