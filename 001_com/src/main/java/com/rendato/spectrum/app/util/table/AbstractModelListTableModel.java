package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.util.thread.ThreadTask;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Attribute table model of a list of models whose attribute values are read from elsewhere.
 * Attribute changes that arrive while the model is locked are kept and applied on unlock. Run as
 * a ThreadTask or Runnable, it reads the attributes.
 */
public abstract class AbstractModelListTableModel extends AbstractAttributeTableModel implements ThreadTask,
        Runnable {
    private static final long serialVersionUID = 1L;

    /**
     * Attribute changes that arrived while the model was locked.
     */
    private List<RowAttribute> cachedChanges = new ArrayList<RowAttribute>();

    protected AbstractModelListTableModel(List newAttrIDList, AttributeColumnMap newAttrColumnMap, int initialCapacity) {
        super(null);
        attrColumnMap = newAttrColumnMap;
        rowList = new ArrayList(Math.max(initialCapacity, 0));
        if (newAttrIDList != null) {
            for (int i = 0; i < newAttrIDList.size(); i++) {
                int attrID = ((Number) newAttrIDList.get(i)).intValue();
                if (getColumnIndexByAttrID(attrID) < 0) {
                    attrIDList.add(Integer.valueOf(attrID));
                }
                attrColumnMap.add(attrID);
            }
        }
    }

    /**
     * Reads the values of the attributes of the rows' models.
     */
    protected abstract void doReadAttributes(boolean forceUpdate);

    public void readAttributes() {
        readAttributes(false);
    }

    public void readAttributes(boolean forceUpdate) {
        doReadAttributes(forceUpdate);
        notifyListeners();
    }

    public void update(boolean forceUpdate) {
        readAttributes(forceUpdate);
    }

    /**
     * Makes the attributes the columns and reads them.
     */
    public void updateAttributes(List newAttrIDList) {
        attrColumnMap = new AttributeColumnMap(newAttrIDList, attrColumnMap.getAttrConfig());
        attrIDList = new ArrayList(attrColumnMap.getAttributeList());
        fireTableModelEvent(new javax.swing.event.TableModelEvent(this, javax.swing.event.TableModelEvent.HEADER_ROW));
        readAttributes();
    }

    /**
     * Tells the listeners the values changed.
     */
    protected void notifyListeners() {
        fireTableDataChanged();
    }

    /**
     * Stores a new attribute value of the row's model and tells the listeners, on the event
     * thread; while locked the change is kept until unlock.
     */
    public void changeAttrAndFire(Object rowIdentifier, int attrID, Object newValue) {
        final RowAttribute change = new RowAttribute(rowIdentifier, new Attribute(attrID, newValue));
        synchronized (cachedChanges) {
            if (isLocked()) {
                cachedChanges.add(change);
                return;
            }
        }
        if (SwingUtilities.isEventDispatchThread()) {
            changeRowAndFire(change);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    changeRowAndFire(change);
                }
            });
        }
    }

    /**
     * Applies the changes kept while locked.
     */
    protected void applyCachedUpdates() {
        List<RowAttribute> changes;
        synchronized (cachedChanges) {
            changes = new ArrayList<RowAttribute>(cachedChanges);
            cachedChanges.clear();
        }
        if (!changes.isEmpty()) {
            changeRowsAndFire(changes);
        }
    }

    @Override
    public void unlock() {
        super.unlock();
        if (!isLocked()) {
            applyCachedUpdates();
        }
    }

    @Override
    public void performTask() {
        readAttributes(false);
    }

    @Override
    public void run() {
        performTask();
    }

    @Override
    public String getName() {
        return getClass().getName();
    }
}
