package com.rendato.spectrum.app.topo.client.details;

import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;

/**
 * The <code>ModelWrapper</code> is used for assign a model
 * its own ModelRepository, so that values are written and checked
 * through that repository.
 */
public class ModelWrapper extends Model
{

    private static final long serialVersionUID = 1L;
    private ModelRepository modelRep;

    /**
     * Wraps the given model in a new model which uses the given ModelRepository.
     * @param model the model being wrapped
     * @param modelRep the repository used by the wrapper
     */
    public ModelWrapper(Model model, ModelRepository modelRep)
    {
        // The row identifier must be a CsModelHandle. The wrapper starts with the wrapped model's
        // column map and then copies its values.
        super((CsModelHandle)model.getRowIdentifier(), model.getAttrColumnMap());
        this.modelRep = modelRep;
        addAll(model);
    }
    
    /**
     * Writes the value of the specified attribute through
     * the corresponding ModelRepository.
     *
     * @param attrID the specified attribute id.
     * @param value the new value.
     */
    public void setValueByAttrID(int attrID, Object value)
    {
        // The value goes to the repository and is not stored in this model by this method.
        modelRep.writeModel((CsModelHandle)getRowIdentifier(), attrID, value, null);
    }

    /**
     * Returns whether or not the attribute can be modified.
     *
     * @param attrID the specified attribute id.
     *
     * @return if the attribute is modifiable.
     */
    public boolean isEditable(int attrID)
    {
        // The value of attribute 65545 must be a String, or the cast fails.
        return modelRep.isWritable(attrID, (String)getValueByAttrID(AttributeID.SECURITY_STRING));
    }

    public ModelRepository getModelRepository()
    {
        return modelRep;
    }

}
