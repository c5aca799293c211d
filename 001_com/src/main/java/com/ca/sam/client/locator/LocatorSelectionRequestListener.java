package com.ca.sam.client.locator;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.ObjRowList;

import java.util.List;

/**
 * Listener for events when a locator selection is requested.
 * 
 */

public interface LocatorSelectionRequestListener
{ 
    /**
     * Returns the current selections for the given inclusion and attribute IDs; LocatorDialog
     * takes the result as its selection list.
     */
    public List<ObjRowList<CsModelHandle>> getLocatorSelections(LocatorSelectionRequestMessage.INCLUSION inclusion,
        List<Integer> attrList); 
}
