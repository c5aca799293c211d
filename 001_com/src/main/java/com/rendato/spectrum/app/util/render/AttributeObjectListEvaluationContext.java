package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.attribute.AttributeObjectList;
import com.rendato.util.expression.parse.ParseContext;

/**
 * An evaluation context that supplies attribute values from an
 * AttributeObjectList data model.
 */
public class AttributeObjectListEvaluationContext extends RendererEvaluationContext
{
    /**
     * Data model for this cell.
     */
    protected AttributeObjectList dataModel;
 
    /**
     * Attribute id for the render context
     */
    protected int attributeID;


    /**
     * Creates an empty render context. 
     *
     */
    AttributeObjectListEvaluationContext() 
    {
        // Constructors are package-private, so only classes in this package can create this
        // context.
        this(null);
    }
    
    
    /**
     * Creates an empty render context. 
     *
     * @param data the data model
     */
    AttributeObjectListEvaluationContext(AttributeObjectList data) 
    {
        // -1 marks that no single attribute is set; content() then looks up attribute -1.
        this(data, -1);
    }
    
    /**
     * Creates an empty render context. 
     *
     * @param data the data model
     * @param attrID the attribute ID of this context
     */
    AttributeObjectListEvaluationContext(AttributeObjectList data, int attrID) 
    {
        dataModel = data;
        attributeID = attrID;
    }
    

    /**
     * Returns a parse context for this evaluation context.
     * 
     * @return a parse context for this evaluation context.
     */
    public ParseContext getParseContext()
    {
        // Builds a new parse context on every call.
        return new AttributeObjectListParseContext();
    }
    
    /**
     * Sets the data model for this cell.
     *
     * @param data new data model for this cell.
     */
    public void setAttributeObjectList(AttributeObjectList data) 
    {
        dataModel = data;
    }

    /**
     * Returns the associated data model object.
     *
     * @return the data model for this cell.
     */
    public AttributeObjectList getAttributeObjectList() 
    {
        return dataModel;
    }

    /** 
     * Set attribute id for this render context
     *
     * @param attrID attribute id.
     */
    public void setAttrID (int attrID)
    {
        attributeID = attrID;
    }
    
    /**
     * Returns the attribute id.
     *
     * @return the attribute id.
     */
    public int getAttrID()
    {
        return attributeID;
    }
    
    /**
     * Returns the value of the specified attribute from the data model.
     *
     * @param attrID the attribute whose value is to be returned.
     *
     * @return value of the attribute, or null if no value exists.
     */
    public Object getAttrValue(int attrID) 
    {
        Object value = null;
        if(dataModel != null)
        {
            // Without a data model every attribute reads as null.
            value = dataModel.getValueByAttrID(attrID);
        }
        return value;
    }

    /**
     * Sets the value of the specified attribute of the root context.
     * 
     * @param newValue new cell value.
     * @param attrID the attribute whose value is to be set.
     */
    public void setAttrValue(Object newValue, int attrID)
    {
        // Without a data model the write is dropped silently.
        if(dataModel != null) dataModel.setValueByAttrID(attrID, newValue);
    }

    /**
     * Restricted to single-attribute rendering within context using
     * attribute id, currently -1 if un-initialized
     *
     * @return the value associated with a single-attribute is one is
     * available
     */
    public Object content()
    {
        // Uses the stored attribute ID, which is -1 until setAttrID is called.
        return getAttrValue(attributeID);
    }

    /**
     * Restricted to single-attribute rendering within context using
     * attribute id, currently -1 if un-initialized
     *
     * @return the attribute ID associated with a single-attribute is one is
     * available
     */
    public int attributeID()
    {
        return attributeID;
    }
    
    /**
     * Returns true iff attribute is available to be set.
     *
     * @param attrID the attribute being queried.
     * @return true iff the attribute is available to be set.
     */
    public boolean isEditable(int attrID)
    {
        // Without a data model nothing is editable.
        return dataModel != null ? dataModel.isEditable(attrID) : false;
    }

    
}
