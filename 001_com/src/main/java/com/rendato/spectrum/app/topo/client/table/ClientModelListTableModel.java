/*
 * Shows network models as Swing table rows, one row per CsModelHandle and one column per attribute
 * ID, with cell values taken from a shared model repository that is looked up through the context
 * factory. Reads run off the Swing thread: readAttributes hands work to the global thread pool,
 * and doReadAttributes pulls values in throttled chunks, writing each chunk into the rows and
 * posting a table-changed event to the Swing thread. When watchModels is set, the table registers
 * itself as a ModelListener, and the repository pushes single attribute changes to
 * attributeChanged. A volatile reuse counter is bumped by readAttributes, removeAllRows and
 * dispose, so a read that is still running stops once the table has moved on. Rows the user may
 * not see are dropped both on read and on change, and pseudo attribute columns are filled from a
 * local map instead of the repository.
 */
package com.rendato.spectrum.app.topo.client.table;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.jnlp.ServiceStateTableModel;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.repository.ThrottledReadContext;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AbstractAttributeConfig;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.AbstractModelListTableModel;
import com.rendato.spectrum.app.util.table.TableRowIDChanger;
import com.rendato.util.ArrayUtils;
import com.rendato.util.ObjRowList;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

public class ClientModelListTableModel extends AbstractModelListTableModel implements ModelListener,
                                                                                      TableRowIDChanger
{
    private static final long serialVersionUID = 1L;

    public static String DEBUG_MODULE_NAME = "ClientTableModel";

    protected ModelRepository modelRepository = null;
    protected ServiceStateTableModel serviceStateTable = null;
    /**
     * When true, reads pass this table to the repository as listener so later changes are pushed
     * to attributeChanged; writes in commitNewValueAt pass this table as callback only when it is
     * false.
     */
    protected boolean watchModels = false;
    /**
     * Holds the list object given to the constructor, not a copy; updateAttributes always adds
     * these IDs back and removeAttributes skips them, so their columns stay for the life of the
     * table.
     */
    protected List staticAttrIDList;
    /**
     * Stays true until a background read in addAttributes has included the static IDs; if
     * addAttributes runs while the table has no rows, it stays true.
     */
    protected boolean staticAttrIDsNotRead = false;
    private UserSecurityManager userSec;
    /**
     * Set when a read is asked for while the table is locked; applyCachedUpdates runs the deferred
     * read once and clears it.
     */
    private boolean cachedReadAttrs = false;
    // Incremented whenever a read in progress should be abandoned, e.g. when
    // the table is reused with new data. A reading thread keeps going only
    // while the counter still has the value it saw when it started.
    private volatile int reuseCounter = 1;
    /**
     * Set by refresh and used up by the next updateModels(List), which forces that read and then
     * clears the flag.
     */
    private boolean isRefreshing = false;

    public ClientModelListTableModel(List attrIDList, ClientAttributeConfig attrConfig, int initialCapacity,
                                     boolean watchModels)
        throws ContextException
    {
        super(attrIDList, new AttributeColumnMap(attrConfig), initialCapacity);
        this.watchModels = watchModels;

        staticAttrIDList = attrIDList;
        if ((staticAttrIDList != null) && (staticAttrIDList.size() > 0)) {
            staticAttrIDsNotRead = true; // Need to read these static attrs at least once.
        }

        // The debug log joins attribute names with commas, for example "A, B, C"; this is done
        // only when max debug is on and the list is not empty.
        if (maxDebugOn() && attrIDList != null && !attrIDList.isEmpty()) {
            StringBuffer buf = new StringBuffer();
            Iterator iter = attrIDList.iterator();
            buf.append(Attribute.toString(((Integer) iter.next()).intValue()));
            while (iter.hasNext()) {
                buf.append(", " + Attribute.toString(((Integer) iter.next()).intValue()));
            }
            log("CMLTM.constructor attr list:\n" + buf);
        }

        setDebugModelName(DEBUG_MODULE_NAME);
        // The repository, the service state table and the security manager are all looked up in
        // the "global" scope; a ContextException from any lookup leaves the constructor.
        ApplicationContext context = new ClientApplicationContext();
        modelRepository = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository",
                                                                            "global", context);
        serviceStateTable = (ServiceStateTableModel) ContextFactory.getContextObject("ServiceStateTableModel", "global",
                                                                                     context);
        userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global",
                                                                        context);

        setEditableAttrIDs(null);
    }

    @Override
    public void addAttributes(List newAttrIDList) {
        addAttributes(newAttrIDList, watchModels);
    }

    /**
     * Adds columns for the IDs the column map does not hold yet, and keeps only those IDs in
     * tempList so that only new columns are read. For example, with columns {1, 2} and a new list
     * [2, 3], tempList is [3]; if the static IDs are still unread, the task reads [3] plus the
     * static list. If the table has no rows, nothing is read.
     */
    public void addAttributes(List newAttrIDList, boolean watch) {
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

        super.addAttributes(newAttrIDList);

        // From here on newAttrIDList holds only the IDs that were new to the column map.
        newAttrIDList = tempList;
        if (getRowCount() > 0)
        {
            final List finalAttrIDList = new ArrayList(newAttrIDList);
            if (staticAttrIDsNotRead) {
                staticAttrIDsNotRead = false;
                finalAttrIDList.addAll(staticAttrIDList);
            }

            // When no column is new and the static IDs were already read, no task is queued.
            if (finalAttrIDList.size() > 0) {
                ThreadPool.addToGlobalQueue(new ThreadTask() {
                    @Override
                    public void performTask() {
                        try {
                            // getModelList is called on the pool thread when the task runs, so it
                            // reads the rows present at that time; any error is printed and not
                            // passed on.
                            doReadAttributes(finalAttrIDList, getModelList(), false);
                            notifyListeners();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public String getName() {
                        return "ClientModelListTableModel.addAttributes";
                    }
                });
            }
        }
    }

    protected boolean isStaticAttrIDsNotRead() {
        return staticAttrIDsNotRead;
    }

    protected void setStaticAttrIDsNotRead(boolean staticAttrIDsNotRead) {
        this.staticAttrIDsNotRead = staticAttrIDsNotRead;
    }

    /**
     * Removes columns only: no read and no table event happen here. An ID that is in the static
     * list is skipped, so its column can never be removed.
     */
    @Override
    public void removeAttributes(List remAttrIDList) {
        if (remAttrIDList != null && remAttrIDList.size() > 0) {
            Iterator iter = remAttrIDList.iterator();
            while (iter.hasNext()) {
                Number attr_object = (Number) iter.next();
                // Can't remove the static attribute that was set in the
                // constructor or the second time the tab is opened,
                // this attribute will be missing.
                if ((staticAttrIDList != null) && (staticAttrIDList.contains(attr_object))) {
                    continue;
                }

                int attrID = attr_object.intValue();
                if (attrColumnMap.remove(attrID) && maxDebugOn()) {
                    log("Removed attribute: " + Attribute.toString(attrID));
                }
            }

            // attrIDList is rebuilt from the column map only when the given list is non-empty.
            attrIDList = attrColumnMap.getAttributeList();
        }
    }

    @Override
    public void updateAttributes(List newAttrIDList) {
        // The column map is rebuilt from the new list, keeping the old attribute config, and the
        // static IDs are then added again.
        attrColumnMap = new AttributeColumnMap(newAttrIDList, attrColumnMap.getAttrConfig());
        if (staticAttrIDList != null) {
            attrColumnMap.addAll(staticAttrIDList);
        }
        attrIDList = attrColumnMap.getAttributeList();
        // Queues this table object itself on the global pool.
        ThreadPool.addToGlobalQueue(this);
    }

    @Override
    public void update(boolean forceUpdate) {
        readAttributes(forceUpdate);
    }

    /**
     * Values at position j of each model belong to attrList[j], and the column map gives the cell
     * column for each one. A null value leaves the cell as it was. Cells are written on the
     * calling thread, while row removals are posted to the Swing thread. A row that can't be found
     * by its identifier is skipped.
     */
    private void updateModels(Model[] modelArray, int[] attrList) {
        if (modelArray != null && modelArray.length > 0) {
            // Rows the user may not see (security label without privilege,
            // or restricted models) are removed; the others get the new values.
            int secIndex = ArrayUtils.indexOf(attrList, AttributeID.SECURITY_STRING);
            int raIndex = ArrayUtils.indexOf(attrList, AttributeID.USER_RESTRICTED_ACCESS);

            final List removedRows = new ArrayList();

            for (int i = 0; i < modelArray.length; i++) {
                String secString = (String) modelArray[i].getAt(secIndex);
                Boolean userRest = (Boolean) modelArray[i].getAt(raIndex);

                // A row is removed when its restricted flag is true, or when it has a security
                // string the user has no "topo"/"model" privilege for; a null security string
                // skips the privilege check.
                if ((userRest != null && userRest.booleanValue())
                        || (secString != null && !userSec.hasPrivilege("topo", "model", secString))) {
                    removedRows.add(modelArray[i].getRowIdentifier());
                } else {
                    int rowIndex = getRowById(modelArray[i].getRowIdentifier());
                    ObjRowList row = getRowAt(rowIndex);
                    if (row != null) {
                        for (int j = 0; j < attrList.length; j++) {
                            int id = attrList[j];
                            Object v = modelArray[i].getAt(j);
                            if (v != null) {
                                row.setAt(attrColumnMap.getColumnIndex(attrList[j]), v);
                            }
                        }
                    }
                }
            } // end for

            if (!removedRows.isEmpty()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        removeRowsAndFire(removedRows);
                    }
                });
            }
        }
    }

    /**
     * Splits the requested IDs into pseudo and repository attributes. For example, with [10, 20,
     * 99] and pseudo list [99], the pseudo read gets [99] and the repository read gets [10, 20].
     * Pseudo values are written in one pass, then repository values come in chunks.
     */
    private void doReadAttributes(List inAttrIDList, List modelList, boolean forceUpdate) {
        List attrIDList = new ArrayList(inAttrIDList);

        // First let's read the pseudo attributes
        if (pseudoAttrIDList != null) {
            attrIDList.removeAll(pseudoAttrIDList);

            ArrayList pseudoAttrIDListToRead = new ArrayList(inAttrIDList);
            pseudoAttrIDListToRead.retainAll(pseudoAttrIDList);
            readPseudoAttributes(pseudoAttrIDListToRead, modelList);
        }

        if (attrIDList != null && attrIDList.size() > 0) {

            int[] attrList = ArrayUtils.asIntArray(attrIDList);
            // The listener is passed only when watching, so an unwatched table gets no pushed
            // changes.
            ModelListener l = watchModels ? (ModelListener) this : null;
            // Snapshot of the counter; any later readAttributes, removeAllRows or dispose changes
            // it, and the loop below stops before the next chunk.
            int currentCounter = reuseCounter;
            // If reuse counter changes then the user of this table has changed
            // their mind and the current information is no longer desired.

            // Get our data in throttled chunks
            ThrottledReadContext c = modelRepository.throttledSyncRead(modelList, attrList, l, forceUpdate);
            // Each chunk is written into the rows and announced before the done check, so even a
            // single-chunk read fires once.
            while (currentCounter == reuseCounter) {

                updateModels(c.getModels(), c.getAttrIDList());
                notifyListeners();

                if (c.done()) {
                    break;
                }

                // Get the next set...
                c = modelRepository.throttledSyncRead(c);
            }
            // Now that we finished reading the data, re-enable the listener.
            modelRepository.enableListener(this);
        }
        return;
    }

    /**
     * Does nothing unless the table has both columns and rows; otherwise it reads every current
     * column for the given models.
     */
    protected void doReadAttributes(List modelList, boolean forceUpdate) {
        if ((attrColumnMap != null) && (attrColumnMap.size() > 0) && (getRowCount() > 0)) {
            List attrIDList = attrColumnMap.getAttributeList();
            doReadAttributes(attrIDList, modelList, forceUpdate);
        }
    }

    protected void doReadAttributes() {
        doReadAttributes(false);
    }

    @Override
    protected void doReadAttributes(final boolean forceUpdate) {
        doReadAttributes(getModelList(), forceUpdate);
    }

    /**
     * Uses the current rows to unregister, so it must run before the rows are removed, which is
     * why dispose and removeAllRows call it before the superclass method.
     */
    private void stopListening() {
        if (watchModels) {
            List<CsModelHandle> list = getModelList();
            if (list.size() > 0) {
                modelRepository.stopListening(list, this);
            }
        }
        // Bumping the counter makes any read loop still running stop before its next chunk.
        reuseCounter++;
    }

    @Override
    public void dispose() {
        stopListening();
        super.dispose();
    }

    @Override
    public void removeAllRows() {
        stopListening();
        super.removeAllRows();
    }

    @Override
    public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
        if (attrID == AttributeID.SECURITY_STRING
                && !userSec.hasPrivilege("topo", "model", (String) newValue)) {
            removeRowAndFire(mh);
        } else if (attrID == AttributeID.USER_RESTRICTED_ACCESS && (newValue != null && (Boolean) newValue)) {
            removeRowAndFire(mh);
        } else {
            changeAttrAndFire(mh, attrID, newValue);
        }
    }

    @Override
    public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
        // The security string is always of interest, even when it is not a column, so a loss of
        // privilege still removes the row; the restricted flag counts only if it is in attrIDList.
        return attrIDList.contains(attrID) || attrID.intValue() == AttributeID.SECURITY_STRING;
    }

    @Override
    protected void notifyListeners() {
        SwingUtilities.invokeLater(new NotifyTask());
    }

    //    Returns the list of <CsModelHandle>'s in this model.

    public List<CsModelHandle> getModelList() {
        ArrayList<CsModelHandle> list = new ArrayList<CsModelHandle>();
        int numRows = getRowCount();
        for (int i = 0; i < numRows; i++) {
            list.add((CsModelHandle) getRowAt(i).getRowIdentifier());
        }
        return list;
    }

    public void addModel(CsModelHandle modelHandle) {
        ArrayList<CsModelHandle> list = new ArrayList<CsModelHandle>();
        list.add(modelHandle);
        addModels(list);
    }

    /**
     * Each handle is wrapped in a Model bound to the current column map; the cells stay empty
     * until a read fills them.
     */
    public void addModels(List<CsModelHandle> modelList) {
        Iterator iter = modelList.iterator();
        ArrayList list = new ArrayList(modelList.size());
        while (iter.hasNext()) {
            list.add(new Model((CsModelHandle) iter.next(), attrColumnMap));
        }

        addRowsAndFire(list);
    }

    @Override
    protected void applyCachedUpdates() {
        super.applyCachedUpdates();
        if (cachedReadAttrs) {
            cachedReadAttrs = false;
            readAttributes();
        }
    }

    /**
     * Gives the pool task below a way to reach the superclass read.
     */
    private void readAttributesSuper(boolean forceUpdate) {
        super.readAttributes(forceUpdate);
    }

    @Override
    public void readAttributes() {
        readAttributes(false);
    }

    @Override
    public void readAttributes(final boolean forceUpdate) {

        reuseCounter++;

        if (isLocked()) {
            cachedReadAttrs = true;
            return;
        }

        if (SwingUtilities.isEventDispatchThread()) {
            ThreadPool.addToGlobalQueue(new ThreadTask() {
                @Override
                public void performTask() {
                    readAttributesSuper(forceUpdate);
                }

                @Override
                public String getName() {
                    return "ClientModelListTableModel.readAttributes";
                }
            });
        } else {
            readAttributesSuper(forceUpdate);
        }

    }

    /**
     * update(true) forces this read; the flag stays set until updateModels(List) runs, and in a
     * subclass whose update starts a search that happens when the results arrive.
     */
    public void refresh()
    {
        // Mark the next read of the models as a forced update
        isRefreshing = true;
        update(true);
    }

    //    Sets the new list of <CsModelHandle>'s for this model.

    public void updateModels(List<CsModelHandle> modelList) {
        setModelList(modelList);
        readAttributes(isRefreshing);
        isRefreshing = false;
    }

    public void removeModel(CsModelHandle modelHandle) {
        ArrayList list = new ArrayList();
        list.add(modelHandle);
        removeModels(list);
    }

    /**
     * Rows are removed and the event fired before the handles are unregistered, and only a
     * watching table unregisters them.
     */
    public void removeModels(List<CsModelHandle> modelList) {
        removeRowsAndFire(modelList);
        if (watchModels) {
            modelRepository.stopListening(modelList, (ModelListener) this);
        }
    }

    public CsModelHandle getModelHandleAt(int rowIndex) {
        return (CsModelHandle) getRowAt(rowIndex).getRowIdentifier();
    }

    public Model getModelAt(int rowIndex) {
        return (Model) getRowAt(rowIndex);
    }

    class NotifyTask implements Runnable
    {
        @Override
        public void run() {
            fireTableDataChanged();
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        AttributeColumn column = attrColumnMap.get(columnIndex);
        String secString = (String) getValueByAttrID(rowIndex, AttributeID.SECURITY_STRING);
        return super.isCellEditable(rowIndex, columnIndex)
                && modelRepository.isWritable(column.getAttrID(), secString);
    }

    @Override
    protected void commitNewValueAt(Object newValue, Object oldValue, ObjRowList row, int attrID) {
        if ((newValue != null) && !AbstractAttributeConfig.isPseudoID(attrID)) {
            modelRepository.writeModel((CsModelHandle) row.getRowIdentifier(), attrID, newValue, (!watchModels ? this
                    : null));
        }

    }

    /**
     * Removes rows whose handles are not in the new list and adds handles that are new, keeping
     * rows that are in both. For example, with rows {A, B, C} and a new list [B, D], A and C are
     * removed and D is added. If the new list repeats a handle already in the table, the second
     * occurrence is passed to addModels.
     */
    public void setModelList(List new_mh_list) {
        if (isLocked()) {
            fireTableDataChanged();
        }

        // Remove the models that are no longer in the list and add the new ones.
        Set old_mh_set = new HashSet(getModelList());
        List add_mh_list = null;

        for (int i = 0; i < new_mh_list.size(); i++) {
            Object mh = new_mh_list.get(i);
            if (!old_mh_set.remove(mh)) {
                if (add_mh_list == null) {
                    // The number of entries left in the new list is an upper bound on how many can
                    // still be added.
                    add_mh_list = new ArrayList(new_mh_list.size() - i);
                }
                add_mh_list.add(mh);
            }
        }

        if (old_mh_set.size() > 0) {
            removeModels(new ArrayList(old_mh_set));
        }

        if (add_mh_list != null) {
            addModels(add_mh_list);
        }
    }

    // Pseudo attributes: column data that comes from another source instead of the model repository.
    // Map of map - map1 key is pseudo attrId, map2 key is the modelHandle and map2 value is pseudo attr value for the model
    private Map pseudoAttrMap = null;
    /**
     * Becomes non-null when the first pseudo column gets data, and entries are never taken out;
     * doReadAttributes splits the pseudo IDs off only while it is non-null.
     */
    private List pseudoAttrIDList = null;

    /**
     * Pairs handles with values by index; if the two sizes differ, it logs and stores nothing.
     * Values are only stored: cells change at the next read. For example, with handles [A, B] and
     * values ["x", "y"], the map for this ID gets A to "x" and B to "y". A later call overwrites
     * the value for the same handle.
     */
    public void addPseudoAttrColumnData(List modelList, int pseudoAttrID, List pseudoAttrValList) {
        if (modelList.size() != pseudoAttrValList.size()) {
            log("addPseudoAttrColumnData:  Wrong argument");
            return;
        }

        // first check if pseudoAttrID is part of pseudoAttrIDList, if not, add it
        if (pseudoAttrIDList == null) {
            pseudoAttrIDList = new ArrayList();
        }

        Integer pseudoAttrIdentifier = new Integer(pseudoAttrID);
        if (pseudoAttrIDList.contains(pseudoAttrIdentifier) == false) {
            pseudoAttrIDList.add(pseudoAttrIdentifier);
        }

        if (pseudoAttrMap == null) {
            pseudoAttrMap = new HashMap();
        }

        Map pseudoAttrColumnDataMap = (Map) (pseudoAttrMap.get(pseudoAttrIdentifier));

        if (pseudoAttrColumnDataMap == null) {
            pseudoAttrColumnDataMap = new HashMap();
            pseudoAttrMap.put(pseudoAttrIdentifier, pseudoAttrColumnDataMap);
        }

        for (int i = 0; i < modelList.size(); i++) {
            CsModelHandle rowIdentifier = (CsModelHandle) (modelList.get(i));
            pseudoAttrColumnDataMap.put(rowIdentifier, pseudoAttrValList.get(i));
        }
    }

    /**
     * Runs only when pseudoAttrIDList is non-null, which means addPseudoAttrColumnData has already
     * created pseudoAttrMap. Unlike updateModels, a handle with no stored value gets a null cell,
     * because HashMap.get returns null for a missing key.
     */
    private void readPseudoAttributes(List attrIDList, List modelList) {
        for (int i = 0; i < attrIDList.size(); i++) {
            Integer pseudoAttrIdentifier = (Integer) (attrIDList.get(i));
            Map pseudoAttrColumnDataMap = (Map) (pseudoAttrMap.get(pseudoAttrIdentifier));

            Iterator iter = modelList.iterator();
            while (iter.hasNext()) {
                CsModelHandle rowIdentifier = (CsModelHandle) (iter.next());
                int rowIndex = getRowById(rowIdentifier);
                ObjRowList row = getRowAt(rowIndex);
                if (row != null) {
                    row.setAt(attrColumnMap.getColumnIndex(pseudoAttrIdentifier), pseudoAttrColumnDataMap
                            .get(rowIdentifier));
                }
            }
        }
    }

    @Override
    public void changeRowIdentifier(Object oldId, Object newId) {
        int index = getRowById(oldId);
        ObjRowList row = getRowAt(index);
        if (row != null && row.getRowIdentifier().equals(oldId)) {
            Object value = rowMap.remove(oldId);
            if (value != null) {
                List l = Arrays.asList(new Object[] { oldId });
                modelRepository.stopListening(l, this);

                row.setRowIdentifier(newId);
                rowMap.put(newId, value);
            }
            doReadAttributes(false);
        }
    }

}
