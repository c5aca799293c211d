/*
 * Callback for a change in one model attribute, given old and new values.
 */
package com.rendato.spectrum.app.topo.common.repository;

import com.rendato.spectrum.app.util.common.CsModelHandle;

public interface AttributeListener {
    void attributeChanged(CsModelHandle mh, int attrID, Object oldValue, Object newValue);
}
