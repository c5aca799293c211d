package com.rendato.spectrum.app.util.common.search;

/**
 * Thrown when a search expression fails.
 */
public class SearchException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SearchException(String message)
    {
        super(message);
    }
}
