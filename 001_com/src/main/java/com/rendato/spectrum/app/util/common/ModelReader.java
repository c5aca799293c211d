package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.context.ContextObject;

import java.util.List;

public interface ModelReader extends ContextObject {
    /**
     * Every implementation shares this same scope/name pair; changing either string changes it for
     * all readers at once.
     */
    String ATTRIBUTE_SCOPE = "global";
    String ATTRIBUTE_NAME = "com.rendato.topo.ModelRepository";

    /**
     * Returns an array of model objects for the given handles.
     *
     * @param handleList - List of session-independent model handles
     * @param attrIDList - attribute IDs to read
     * @return Model[] - array of Model objects
     */
    Model[] getModels(List<CsModelHandle> handleList, int attrIDList[]);

    /**
     * Returns the model read priv scope, for use by clients to check 
     * read privileges for a user.
     *
     * @return String priv scope
     */
    String getModelReadPrivScope();

    /**
     * Returns the model read priv name, for use by clients to check 
     * read privileges for a user.
     *
     * @return String priv name
     */
    String getModelReadPrivName();

}
