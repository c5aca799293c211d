/*
 * Fills a table of models from a search instead of reading the repository by itself: the search
 * manager runs the search and calls back through SearchListener. update starts a search the first
 * time, storing its ID, and after that only asks the manager to update it. searchDataUpdated takes
 * the models from the result table and syncs the rows through updateModels. Both constructors pass
 * false for watchModels, the no-argument readAttributes does nothing, and addAttributes adds
 * columns without starting a read.
 */
package com.rendato.spectrum.app.topo.client.table;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.topo.client.search.AbstractClientSearchManager;
import com.rendato.spectrum.app.topo.client.search.ClientSearchManager;
import com.rendato.spectrum.app.topo.client.search.PromptSearchDataEvent;
import com.rendato.spectrum.app.topo.client.search.SearchConfig;
import com.rendato.spectrum.app.topo.client.search.SearchDataEvent;
import com.rendato.spectrum.app.topo.client.search.SearchListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.context.ContextException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ClientSearchTableModel extends ClientModelListTableModel implements SearchListener
{
    private static final long serialVersionUID = 1L;

    private AbstractClientSearchManager searchMan = null;
    /**
     * Negative means no search exists yet; the first constructor gives an ID, so update goes
     * straight to updateSearch.
     */
    private double searchID = -1;
    /**
     * Once set, by updateAttributes or addAttributes, doInitialRead does nothing.
     */
    private boolean initialAttrsRead = false;
    private SearchConfig searchConfig;

    public ClientSearchTableModel(List attrIDList, ClientAttributeConfig attrConfig, int initialCapacity,
                                  double searchID, AbstractClientSearchManager searchMan)
        throws ContextException
    {
        super(attrIDList, attrConfig, initialCapacity, false);
        this.searchMan = searchMan;
        this.searchID = searchID;
    }

    public ClientSearchTableModel(SearchConfig searchConfig, ClientAttributeConfig attrConfig,
                                  ClientSearchManager searchMan)
        throws ContextException
    {
        // Starts with no columns and so with no static attribute IDs.
        super(Collections.EMPTY_LIST, attrConfig, 0, false);
        this.searchMan = searchMan;
        this.searchConfig = searchConfig;
    }

    public void doInitialRead() {
        if (!initialAttrsRead) {
            updateAttributes();
        }
    }

    public void updateAttributes() {
        initialAttrsRead = true;
        searchMan.enqueue(this);
    }

    @Override
    public void update(boolean forceUpdate) {
        if (searchID < 0) {
            // The ID that is returned makes every later update go to updateSearch.
            searchID = searchMan.initiateSearchNoRead(searchConfig, this, null);
        } else {
            searchMan.updateSearch(this, this);
        }
    }

    public double getSearchID() {
        return searchID;
    }

    @Override
    public void promptForInput(PromptSearchDataEvent event) {
        // We are not expecting input
    }

    @Override
    public void searchDataUpdated(SearchDataEvent event) {
        // Only the result table's handles are used; updateModels then calls the one-argument
        // readAttributes, which is not disabled here, so that read does run.
        ClientModelListTableModel searchResultsTM = (ClientModelListTableModel) event.getTable();

        updateModels(searchResultsTM.getModelList());
    }

    @Override
    public void dataError(String errorStatus) {
    }

    // Disabled methods
    @Override
    public void readAttributes() {
        // Do not read the attributes - let the searchMan read them in
    }

    @Override
    public void addAttributes(List newAttrIDList) {
        initialAttrsRead = true;
        addAttrs(newAttrIDList, watchModels);
    }

    /**
     * Adds columns and rebuilds attrIDList, but unlike the base class it queues no read, so new
     * columns stay empty until the next search update.
     */
    private void addAttrs(List newAttrIDList, boolean watch) {
        watchModels = watch;

        List tempList = new ArrayList();

        if (newAttrIDList != null && newAttrIDList.size() > 0) {
            Iterator iter = newAttrIDList.iterator();
            while (iter.hasNext()) {
                Number nAttrID = (Number) iter.next();
                int attrID = nAttrID.intValue();
                AttributeColumn attrColumn = attrColumnMap.getByAttrID(attrID);
                if (attrColumn == null) {
                    attrColumnMap.add(new AttributeColumn(attrID));
                    tempList.add(nAttrID); // new
                }
            }
        }

        if (newAttrIDList != null && newAttrIDList.size() > 0) {
            Iterator iter = newAttrIDList.iterator();
            while (iter.hasNext()) {
                int attrID = ((Number) iter.next()).intValue();
                AttributeColumn attrColumn = attrColumnMap.getByAttrID(attrID);
                if (attrColumn == null) {
                    if (maxDebugOn()) {
                        log("Adding attribute: " + Attribute.toString(attrID));
                    }
                    attrColumnMap.add(new AttributeColumn(attrID));
                }
            }

            attrIDList = attrColumnMap.getAttributeList();
        }

        newAttrIDList = tempList;
        if (getRowCount() > 0)
        {
            final List finalAttrIDList = new ArrayList(newAttrIDList);
            if (staticAttrIDsNotRead) {
                staticAttrIDsNotRead = false;
                finalAttrIDList.addAll(staticAttrIDList);
            }
        }
    }

    @Override
    public void searchDataUpdated(SearchDataEvent event, boolean maxReached) {
        searchDataUpdated(event);
    }
}
