package com.rendato.spectrum.app.util.render;

/**
 * A render exception.
 */
public class RenderException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * The default exception message.
     */
    protected static final String DEFAULT_MESSAGE = "Render error";

    /**
     * The message associated with the exception.
     */
    protected String message;

    /**
     * The render context which caused or where this exception occurred.
     */
    protected RenderContext context;

    /**
     * A nested exception that is considered the cause for this exception.
     */
    protected Throwable nestedException;


    /**
     * Constructor
     * @param newMessage The exception message.
     * @param newContext The context that threw the exception.
     * @param newNestedException The cause if available.
     */
    public RenderException(String newMessage, RenderContext newContext, Throwable newNestedException)
    {
        // The nested exception is kept in its own field rather than passed to Exception as the
        // cause, so getCause() stays null and standard stack traces do not show it.
        message = newMessage;
        context = newContext;
        nestedException = newNestedException;
    }


    /**
     * The render exception message.
     * @return The exception message.
     */
    public String getMessage()
    {
        // This returns the stored field, since Throwable's own message is never set.
        return message;
    }


    /**
     * The context that threw the exception.
     * @return The context that threw the exception.
     */
    public RenderContext getRenderContext()
    {
        return context;
    }


    /**
     * Gets the nested exception.
     * @return The nested exception
     */
    public Throwable getNestedException()
    {
        return nestedException;
    }


    /**
     * Returns the exception description.
     * @return The exception description.
     */
    public String toString()
    {
        // With no context or nested exception, the text ends in "Context: null" or "Detail: null".
        return message + ". Context: " + context + ". Detail: " + nestedException;
    }
}
