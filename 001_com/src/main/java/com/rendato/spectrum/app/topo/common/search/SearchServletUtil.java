/*
 * Abstract base for helpers that answer search requests sent to a servlet. Subclasses implement
 * handleSearchRequests, and the class fixes a scope string, an attribute name equal to its own
 * class name, and a module name for debug output.
 */
package com.rendato.spectrum.app.topo.common.search;

import com.rendato.spectrum.app.util.context.ContextObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class provides method declarations for SearchServletUtils
 */
public abstract class SearchServletUtil implements ContextObject
{
    public static final String ATTRIBUTE_SCOPE = "global";
    public static final String ATTRIBUTE_NAME = SearchServletUtil.class.getName();

    /**
     * The implementation writes any result to the response itself, because the method returns
     * nothing.
     */
    public abstract void handleSearchRequests(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException;

    /**
     * module name for debug output
     */
     
    public static final String DEBUG_MODULE_NAME = "SearchServletUtil";
}
