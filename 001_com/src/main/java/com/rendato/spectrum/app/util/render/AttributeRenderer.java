package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.attribute.AttributeID;

import java.util.ArrayList;
import java.util.List;

/**
* Renderes a cell based upon the context and a attribute id.
**/
public class AttributeRenderer extends DefaultRenderer
{

    /**
     * Attribute ID to look up fromthe evaluation context's original data model
     */
    int attributeID;

    /**
     * Creates an Attribute renderer 
     */
    public AttributeRenderer(int newAttributeID) 
    {
        // The ID is stored as given, without any range check.
        attributeID = newAttributeID;
    }
    
    /**
     * Returns the attribute id for this attribute renderer.
     * @return The attribute ID for this column.
     */
    public int getAttributeID()
    {
        return attributeID;
    }
    
    /**
     * Renders the attribute value.
     * 
     * @param source data value for the table cell.
     * @param context the rendering context for this cell.
     *
     * @return string representation of the data value.
     */
    public Object render(Object source, RenderContext context) 
    {   
        // NOTE: We can expect the source data value to be the value of the attribute for
        // the current row, but we will retrieve it using the context anyway just to be safe.
        Object renderedObject = context.getEvaluationContext().getAttrValue(attributeID);
        
        // The source argument is ignored. The value comes from the evaluation context and may be
        // null.
        return renderedObject;
    }
    
    /**
     * Returns true if this is an editable cell.
     *
     * @return true if the attribute is editable.
     */
    public boolean isEditable(RenderContext context)
    {
        // We first check if the "originalValue" (aka RowData) exists, we want a way to bypass editing on a row,
        // cause trying to edit a read-only row causes that row to read-only, even if the data being rendered is
        // not editable.
        final int originalValueRequestorAttributeID = AttributeID.ENTERPRISE_CI;
        
        // When attribute 69679 reads as Boolean.TRUE, the cell is read-only whatever the
        // editability of attributeID.
        Object val = context.getEvaluationContext().getAttrValue(originalValueRequestorAttributeID);
        
        // Null, FALSE and non-Boolean values fall through to the normal editability check.
        if(null != val && val instanceof Boolean && ((Boolean)val).booleanValue())
        {
            return false;
        }
    	
        return context.getEvaluationContext().isEditable(attributeID);
    }

    /**
     * Returns the value for the data object suitable for use in the
     * cell editor.
     * 
     * @param source data value for the table cell.
     * @param context the rendering context for this cell.
     *
     * @return the data value.
     */
    public Object getEditableValue(Object source, RenderContext context)
        throws RenderException
    {
        Object editableValue = null;
        if(isEditable(context))
        {
            // Returns null for non-editable cells even when a value exists; source is ignored.
            editableValue = context.getEvaluationContext().getAttrValue(attributeID);
        }
        return editableValue;
    }

    /**
     * Sets the attribute value of the row context.
     * 
     * @param newValue new value of the attribute.
     * @param context the rendering context for the cell.
     *
     * @return attribute value for the context.
     */
    public Object setValue(Object newValue, RenderContext context)
    {
        // Writes go straight to the evaluation context without consulting isEditable; callers
        // decide whether editing is allowed.
        context.getEvaluationContext().setAttrValue(newValue, attributeID);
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
    	return context.getEvaluationContext().getAttrClass(attributeID);
    }

    /**
     * Return a list of attributes accessed directly or indirectly.
     * 
     * @return a list of all attributes referenced by this renderer
     */
    public List<Integer> getRefAttrList() 
    {
       List<Integer> refAttrList = getDirectRefAttrList();
       // isEditable also reads attribute 69679, so it is listed here with the rendered attribute.
       // The direct list leaves it out. A fresh list is returned each time, so appending is safe.
       refAttrList.add(new Integer(AttributeID.ENTERPRISE_CI));
       return refAttrList;
    }

    /**
     * Return a list of attributes accessed directly.
     * 
     * @return a list of all attributes referenced by this renderer
     */
    public List<Integer> getDirectRefAttrList() 
    {
        List<Integer> refAttrList = new ArrayList<Integer>();
        
        // A new list is built per call, so callers, including getRefAttrList, may modify it.
        refAttrList.add(new Integer(this.attributeID));
        
        return refAttrList;
    }
}
