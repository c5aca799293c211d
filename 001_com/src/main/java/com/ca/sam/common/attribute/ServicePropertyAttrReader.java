/*
 * Reads one numbered entry out of a model's service-properties attribute and keeps it up to date.
 * getValue asks the model repository for the SERVICE_PROPERTIES attribute of each handle and
 * registers this object as the listener. getProperty then picks the ServiceProperties entry whose
 * service CI id equals the model's handle and returns element propertyID of its properties array.
 * When the repository reports a change, attributeChanged works out the entry again and pushes it
 * back under the attribute id saved by the last getValue call.
 */
package com.ca.sam.common.attribute;

import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.topo.web.repository.ModelRepository;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeReader;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.ServiceProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class ServicePropertyAttrReader implements AttributeReader, ModelListener {
    /**
     * Starts at -1, meaning unset; getValue only treats 0 to 10 as valid indexes into the
     * properties array.
     */
    private int propertyID = -1;
    private int attrID;
    private ModelRepository modelRep;

    public void setPropertyID(String id) {
        try {
            // If parsing throws, the error is logged and the previous propertyID is kept.
            propertyID = Attribute.parseAttrID(id);
        } catch (Throwable t) {
            ErrorLog.logExceptionWithStack(t);
        }
    }

    public Object[] getValue(int attributeID, CsModelHandle[] mhList, boolean watch, ApplicationContext ctx) {
        // an invalid property id yields empty values
        if (propertyID < 0 || propertyID >= 11) {
            // Gives one null per handle, so the caller still gets an array as long as mhList.
            return new Object[mhList.length];
        }
        // Saved so that attributeChanged can publish updates under the id the caller asked for.
        attrID = attributeID;
        if (modelRep == null) {
            try {
                // Looked up once and cached; stopWatching and attributeChanged use this field, so
                // they depend on getValue having run first.
                modelRep = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", ctx);
            } catch (ContextException ce) {
                ErrorLog.logExceptionWithStack(ce);
                // Unlike the invalid-id case, this returns a zero-length array rather than one
                // slot per handle.
                return new Object[0];
            }
        }
        Model[] models = modelRep.getModels(Arrays.asList(mhList), new int[] {AttributeID.SERVICE_PROPERTIES}, this);
        Object[] values = new Object[models.length];
        int i = 0;
        for (Model m : models) {
            values[i++] = getProperty(m.getAt(0), m.getMH());
        }
        modelRep.enableListener(this);
        return values;
    }

    private Object getProperty(Object v, CsModelHandle mh) {
        Object value = null;
        if (v != null) {
            // The attribute value must be a Collection of ServiceProperties or the cast fails; if
            // no entry's CI id matches the handle, the result stays null.
            ArrayList<ServiceProperties> spl = new ArrayList<>((Collection<? extends ServiceProperties>) v);
            for (ServiceProperties sp : spl) {
                // only match on the listed MH
                if (sp.getServiceCIID()==mh.getModelHandle()) {
                    // For example, propertyID 3 yields the fourth element of that entry's
                    // properties array.
                    value = sp.getProperties()[propertyID];
                    break;
                }
            }
        }
        return value;
    }

    public void stopWatching(int attributeID, CsModelHandle mh) {
        modelRep.stopListening(mh, this);
    }

    public void attributeChanged(CsModelHandle mh, int attributeID, Object oldValue, Object newValue) {
        // Works out the property again from the new list, so listeners only see the selected
        // entry, never the whole collection.
        modelRep.updateAttribute(mh, attrID, getProperty(newValue, mh));
    }

    public boolean areYouInterested(CsModelHandle mh, Integer attributeID) {
        return (attributeID == AttributeID.SERVICE_PROPERTIES);
    }
}
