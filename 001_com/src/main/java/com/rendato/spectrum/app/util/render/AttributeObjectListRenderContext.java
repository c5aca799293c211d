package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.attribute.AttributeObjectList;
import com.rendato.spectrum.app.util.context.ApplicationContext;

/**
 * A render context whose data model is an AttributeObjectList.
 */
public class AttributeObjectListRenderContext extends AbstractRenderContext
{
    /**
     * Passes no evaluation context, so createDefaultEvaluationContext supplies one. Every cast in
     * this class requires evaluationContext to remain an AttributeObjectListEvaluationContext, or
     * a ClassCastException results.
     */
    public AttributeObjectListRenderContext(ApplicationContext appContext)
    {
        super(appContext);
    }

    /**
     * Create the default expression evaluation context for this render context.
     */
    protected RendererEvaluationContext createDefaultEvaluationContext()
    {
        // Called from the superclass constructor; it reads no fields of this class.
        return new AttributeObjectListEvaluationContext();
    }
    
    /**
     * Returns the value of the specified attribute.
     *
     * @param attrID the attribute whose value is to be returned.
     *
     * @return value of the attribute, or null if no value exists.
     */
    public Object getAttrValue(int attrID)
    {
        return ((AttributeObjectListEvaluationContext)evaluationContext).getAttrValue(attrID);
    }


    /**
     * Sets the AttributeObjectList establishing the data model for this context.
     *
     * @param data new data model for this cell.
     */
    public void setAttributeObjectList(AttributeObjectList data) 
    {
        ((AttributeObjectListEvaluationContext)evaluationContext).setAttributeObjectList(data);
    }

    /**
     * Returns the associated data model object.
     *
     * @return the data model for this context.
     */
    public AttributeObjectList getAttributeObjectList() 
    {
        return ((AttributeObjectListEvaluationContext)evaluationContext).getAttributeObjectList();
    }

    /** 
     * Set attribute id for this render context
     *
     * @param attrID attribute id.
     */
    public void setAttrID (int attrID)
    {
        ((AttributeObjectListEvaluationContext)evaluationContext).setAttrID(attrID);
    }

    public int getAttrID ()
    {
        return ((AttributeObjectListEvaluationContext)evaluationContext).getAttrID();
    }
    
    /**
     * Overrides the base flag. Validity depends only on the data model, so setValid has no effect
     * here. No data model means invalid.
     */
    public boolean isValid()
    {
        AttributeObjectList aol = ((AttributeObjectListEvaluationContext)evaluationContext).getAttributeObjectList();
        return ((aol == null) ? false : aol.isValid());
    }
    
    
}
