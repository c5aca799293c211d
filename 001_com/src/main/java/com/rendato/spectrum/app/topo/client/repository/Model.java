package com.rendato.spectrum.app.topo.client.repository;

import com.rendato.spectrum.app.topo.common.repository.AbstractModel;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.List;

/**
 * Client-side model kept package-private to the repository. The attribute storage comes from
 * AbstractModel.
 */
class Model extends AbstractModel {

    /**
     * Serialization version identifier
     */
    private static final long serialVersionUID = 1L;

    Model(CsModelHandle modelHandle) {
        super(modelHandle);
    }

    /**
     * Add a listener for an attribute of this instance.
     * 
     * @param attrID
     *            The attr that is to be listened for.
     * @param l
     *            The listener that will be called for each event generated.
     * @return True if added.
     */
    boolean addAttrListener(Integer attrID, ModelListener l) {
        // Returns whatever addAttribute reports about adding the listener for this attribute.
        return addAttribute(attrID, l);
    }

    /**
     * Return the model contents as a string for debugging
     * 
     * @param attrColumnMap
     *            The attributes to be returned as a string
     * @param sortedMap
     *            The attributes pre-sorted by tabs
     * @return The model contents as a string
     */
    @Override
    public String toString(AttributeColumnMap attrColumnMap,
            AttributeColumnMap sortedMap) {
        // Begins with the superclass text, then lists each attribute inside braces, in the order
        // getSortedAttrList gives.
        StringBuffer buf = new StringBuffer(super.toString(attrColumnMap,
                sortedMap));
        List sorted = getSortedAttrList(attrColumnMap);
        buf.append("    Attrs:\n");
        buf.append("    {\n");
        for (int i = 0; i < sorted.size(); i++) {
            Integer attrID = (Integer) sorted.get(i);
            toStringAttr(buf, attrID, attrColumnMap);
        }
        buf.append("    }\n");
        return buf.toString();
    }
}
