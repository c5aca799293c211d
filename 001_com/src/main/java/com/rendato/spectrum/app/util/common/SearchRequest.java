/*
 * Wraps a copied search configuration with a request id, an optional search expression and a
 * duplicate-exclusion flag.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.common.search.SearchExpression;

import java.io.Serializable;

/**
 * Request to do a search.
 * 
 */
public class SearchRequest
        extends SearchConfigBase
        implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * The 1.1 initialiser is always overwritten, because the only constructor assigns id.
     */
    private double id = 1.1;
    /**
     * Null and false until the setters are called.
     */
    SearchExpression expression;
    boolean excludeDups;

    public SearchRequest(SearchConfigBase config, double id)
    {
        super(config);
        this.id = id;
    }

    public double getId()
    {
        return id;
    }

    public SearchExpression getExpression()
    {
        return expression;
    }

    public void setExpression(SearchExpression expression)
    {
        this.expression = expression;
    }

    public boolean isExcludeDups()
    {
        return excludeDups;
    }

    public void setExcludeDups(boolean excludeDups)
    {
        this.excludeDups = excludeDups;
    }

    public String toString()
    {
        // The base report ends with a newline, so the closing dashed rule starts on its own line.
        return "------------------------------\n" + "SearchRequest@" + id + ":\n" + super.toString()
               + "------------------------------";
    }

}
