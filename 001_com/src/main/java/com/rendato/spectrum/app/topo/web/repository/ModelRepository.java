package com.rendato.spectrum.app.topo.web.repository;

import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's model repository (context id "com.rendato.topo.ModelRepository" in global scope):
 * the attribute values of the models, by model handle, and the listeners watching them. A listener
 * handed to getModels is told of changes only once enableListener is called for it, so it never
 * hears of a change before it has the values it asked for.
 */
public class ModelRepository implements ContextObject {

    private final Map<CsModelHandle, Map<Integer, Object>> values = new HashMap<CsModelHandle, Map<Integer, Object>>();
    /** model handle to listeners registered by getModels and not yet enabled */
    private final Map<CsModelHandle, Set<ModelListener>> pending = new HashMap<CsModelHandle, Set<ModelListener>>();
    /** model handle to listeners told of changes */
    private final Map<CsModelHandle, Set<ModelListener>> watching = new HashMap<CsModelHandle, Set<ModelListener>>();
    private boolean started;

    public ModelRepository(ApplicationContext context, String id) throws ContextException {
    }

    /**
     * One model per handle, in order, holding the values of attrIDs in that order (null for a value
     * not known). A non-null listener is registered for each model, to be enabled later.
     */
    public Model[] getModels(List<CsModelHandle> mhList, int[] attrIDs, ModelListener listener) {
        Model[] models = new Model[mhList.size()];
        synchronized (values) {
            for (int i = 0; i < models.length; i++) {
                CsModelHandle mh = mhList.get(i);
                Map<Integer, Object> attrs = values.get(mh);
                models[i] = new Model(mh);
                for (int attrID : attrIDs) {
                    models[i].append(attrs == null ? null : attrs.get(attrID));
                }
                if (listener != null) {
                    listeners(pending, mh).add(listener);
                }
            }
        }
        return models;
    }

    /**
     * The listener is told, from now on, of changes to the models it got through getModels.
     */
    public void enableListener(ModelListener listener) {
        synchronized (values) {
            for (Map.Entry<CsModelHandle, Set<ModelListener>> e : pending.entrySet()) {
                if (e.getValue().remove(listener)) {
                    listeners(watching, e.getKey()).add(listener);
                }
            }
        }
    }

    public void stopListening(CsModelHandle mh, ModelListener listener) {
        synchronized (values) {
            listeners(pending, mh).remove(listener);
            listeners(watching, mh).remove(listener);
        }
    }

    /**
     * Sets the value and tells each enabled listener of the model that is interested in the
     * attribute, outside the repository's lock.
     */
    public void updateAttribute(CsModelHandle mh, int attrID, Object value) {
        Object oldValue;
        List<ModelListener> toTell = new ArrayList<ModelListener>();
        synchronized (values) {
            Map<Integer, Object> attrs = values.get(mh);
            if (attrs == null) {
                attrs = new HashMap<Integer, Object>();
                values.put(mh, attrs);
            }
            oldValue = attrs.put(attrID, value);
            toTell.addAll(listeners(watching, mh));
        }
        for (ModelListener l : toTell) {
            if (l.areYouInterested(mh, attrID)) {
                l.attributeChanged(mh, attrID, oldValue, value);
            }
        }
    }

    private static Set<ModelListener> listeners(Map<CsModelHandle, Set<ModelListener>> map, CsModelHandle mh) {
        Set<ModelListener> set = map.get(mh);
        if (set == null) {
            set = new LinkedHashSet<ModelListener>();
            map.put(mh, set);
        }
        return set;
    }

    public void start(ApplicationContext context) throws ContextException {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
    }
}
