package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;

import java.util.List;
import java.util.Locale;

/**
 * A rendering context.
 */
public interface RenderContext extends Cloneable
{
    /**
     * Returns a specified render attribute
     * @param name The attribute name to retrieve.
     * @return The render attribute.
     */
    public Object getAttribute(String name);


    /**
     * Returns an attribute value
     * @param attrID The attribute ID of the value to retrieve.
     * @return The attribute value.
     */
    public Object getAttrValue(int attrID);


    /**
     * Sets an attribute value. This allows the render context to modify an attributes value.
     * @param value The new attribute value.
     * @param attrID The attribute ID of the value to set.
     */
    public void setAttrValue(Object value, int attrID);


    /**
     * Determines if an attribute value is editable.
     * @param attrID The attribute ID of the value to check.
     * @return True if the value is editable otherwise false.
     */
    public boolean isEditable(int attrID);


    /**
     * Returns the parent context count.
     * @return The parent context count.
     */
    public int getContextCount();


    /**
     * Returns a context object
     * @param context_type The type of context object to
     * retrieve.
     * @param context_class The context class of the object
     * to retrieve.
     * @return The context object requested.
     * @exception com.rendato.spectrum.app.util.context.ContextException The exception is thrown when problems occur.
     */
    public ContextObject getContextObject(String context_type, String context_class)
        throws  ContextException;


    /**
     * Returns a context list attribute.
     * @param attrId The context list attribute ID to retrieve.
     * @return The context list attribute.
     */
    public List getContextListAttrValues(final int attrId);


    /**
     * Get a sub render context.
     * @param idx The index of the sub render context to retrieve.
     * @return The sub render context.
     */
    public RenderContext getSubContext(int idx);


    /**
     * Returns a localized string. using a string tag get the localized message in the specified locale
     * @param stringTag The string tag to lookup
     * @return The string localized in the current resource bundle.
     */
    public String getMessage(final String stringTag);


    /**
     * Returns the current locale
     * @return the current locale
     */
    public Locale getLocale();


    /**
     * Get the source render context specified in the render context descriptor.
     * @return The source render context or null if one was not specified.
     */
    public RenderContext getSourceRenderContext();


    /**
     * Set the source render context.
     * @param rc The source render context.
     */
    public void setSourceRenderContext(RenderContext rc);


    /**
     * Get the renderer evaluation context.
     * @return The renderer evaluation context.
     */
    public RendererEvaluationContext getEvaluationContext();


    /**
     * Get application context.
     * @return The application context.
     */
    public ApplicationContext getApplicationContext();


    /**
     * Checks the render context for validity.
     * @return true when valid
     */
    public boolean isValid();


    /**
     * Clones the render context.
     * @return The clone.
     */
    public Object clone();
}
