/*
 * Audit subview for a configuration item, supplying the audit ID and the type filter that the base
 * subview uses.
 */
package com.ca.sam.client.audit;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Audit subview for a configuration item.
 * <p>
 */

public class CIAuditSubview extends AbstractAuditSubview {
    private static final long serialVersionUID = 3200L;
    
    
    /**
     * Returns the model handle stored under MODEL_OBJECT as a Long, or null when that value is
     * missing or is not a CsModelHandle.
     */
    protected Long getAuditInternalID(ApplicationContext context, Model model) {
        
        // attribute 73555 holds the audit model handle
        Object mh = model.getValueByAttrID(AttributeID.MODEL_OBJECT);
        return (mh instanceof CsModelHandle) ?
               Long.valueOf(((CsModelHandle) mh).getModelHandle()) :
               null;
    }


    /**
     * Returns a new list [2, 1] in that order, the same for every model. LaunchAuditAction passes
     * the same two type values.
     */
    protected List<Integer> createTypeFilterList(Model model) {
        List<Integer> types = new ArrayList<Integer>();
        types.add( Integer.valueOf( 2 ) );
        types.add( Integer.valueOf( 1 ) );
        return types;
    }
}
