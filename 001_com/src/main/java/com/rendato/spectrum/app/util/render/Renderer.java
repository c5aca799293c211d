package com.rendato.spectrum.app.util.render;

import java.util.List;

/**
 * The base renderer interface.
 */
public interface Renderer
{

    /**
     * Returns the value object.
     * 
     * @param source The source object for potential rendering.
     * @param context The render context used.
     * @exception RenderException The exception is thrown when problems occur.
     */
    public Object render(Object source, RenderContext context)
        throws RenderException;


    /**
     * Determines if the attribute value represented by this renderer is editable.
     * 
     * @param context The render context used.
     * @return True if editable otherwise false.
     */
    public boolean isEditable(RenderContext context);


    /**
     * Provides a callback to the renderer to get the "unrendered" value.
     * 
     * @param newValue The new value (rendered) in the UI.
     * @param context The render context used.
     * @return The unrendered value.
     * @exception RenderException The exception is thrown when problems occur.
     */
    public Object setValue(Object newValue, RenderContext context)
        throws RenderException;


    /**
     * Returns the class type of unrendered datatype.
     * 
     * @param context The render context used.
     * @return the java class.
     */
    public Class getRenderedClass(RenderContext context);


    /**
     * Returns the list of attribute ids required by the renderer to render the attribute value.
     * 
     * @return the attribute ID list.
     * @exception RenderException The exception is thrown when problems occur.
     */
    public List<Integer> getRefAttrList()
        throws RenderException;


    /**
     * Returns the list of attribute ids whose attribute values are directly accessed by this renderer. This is a subset of the attribute ids
     * returned by {@link Renderer#getRefAttrList}.
     * 
     * @return the attribute ID list
     * @exception RenderException The exception is thrown when problems occur.
     */
    public List<Integer> getDirectRefAttrList()
        throws RenderException;


    /**
     * Returns the value immediately furthest toward the source of the mapping.
     * 
     * @param context The render context used.
     * @param source The source of the mapping to get the data from.
     * @return The source at the edge of this chain.
     * @exception RenderException The exception is thrown when problems occur.
     */
    public Object getEditableValue(Object source, RenderContext context)
        throws RenderException;

}
