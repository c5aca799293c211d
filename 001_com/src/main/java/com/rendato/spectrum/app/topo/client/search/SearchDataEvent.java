/*
 * Declares a read-only view of a search data event, exposing whether it is a result or a table,
 * its table model or model handle list, an ID and a title.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.topo.client.table.ClientSearchTableModel;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.List;

/**
 * The search data event.
 */
public interface SearchDataEvent
{
    boolean isResult();

    boolean isTable();

    ClientSearchTableModel getTable();

    /**
     * @return Returns the search result.
     */
    List<CsModelHandle> getModelList();

    double getID();

    String getResultTitle();
}
