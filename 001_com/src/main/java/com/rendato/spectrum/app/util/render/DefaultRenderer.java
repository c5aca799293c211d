package com.rendato.spectrum.app.util.render;

import java.util.List;

/**
* The default cell renderer for any cell in the table.  This renderer
* returns each data value unchanged.
**/
public class DefaultRenderer implements Renderer 
{

    /**
     * Returns the source object for the table cell.
     * 
     * @param source data value for the cell.
     * @param context the rendering context for this cell.
     *
     * @return the unchanged data value.
     */
    public Object render(Object source, RenderContext context) throws RenderException
    {
        // The value is returned unchanged.
        return source;
    }

    /**
     * Returns false; cells are not editable by default.
     *
     * @return false.
     */
    public boolean isEditable(RenderContext context)
    {
        return false;
    }
    
    /**
     * Sets value for the row context
     * 
     * @param newValue new value of the cell.
     * @param context the rendering context for the cell.
     *
     * @return attribute value for the cell.
     */
    public Object setValue(Object newValue, RenderContext context)
        throws RenderException
    {
    	// The value is not stored anywhere; subclasses must override this to persist edits.
    	return newValue;
    }

    /**
     * Return the type of data if evaluated.
     *
     * @param context the rendering context for this cell.
     *
     * @return the class of this data type.
     */
    public Class getRenderedClass(RenderContext context)
    {
    	return Object.class;
    }
    
    /**
     * Return a list of attributes accessed directly or indirectly. The RenderContext
     * should always be evaluated against the "current" values of the reference attributes.
     * 
     * @return a list of all attributes referenced by this renderer.
     */
    public List<Integer> getRefAttrList()  throws RenderException
    {
        // Null means no list; callers must handle it.
        return null;
    }

    /**
     * Return a list of attributes needed directly to render this cell. The RenderContext
     * should always be evaluated against the "current" values of the reference attributes.
     * 
     * @return a list of all attributes referenced by this renderer
     */
    public List<Integer> getDirectRefAttrList() throws RenderException
    {
        // Delegates, so a subclass that overrides only getRefAttrList changes this result too.
        return getRefAttrList();
    }
    
    /**
     * Returns the value of the cell suitable for the cell editor.
     * 
     * @param source data value for the table cell.
     * @param context the rendering context for this cell.
     *
     * @return the data value for the cell.
     */
    public Object getEditableValue(Object source, RenderContext context)
        throws RenderException
    {
        // Returns the source unchanged, whether or not the cell is editable.
        return source;
    }
}
