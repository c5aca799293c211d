package com.rendato.spectrum.app.alarm.client;

import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.AttributeTableModelEvent;
import com.rendato.util.ArrayUtils;
import com.rendato.util.ObjList;
import com.rendato.util.ObjRowList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;

/**
 * Table model showing a list of alarms identified by their alarm IDs.
 * Methods for this class can come in on any thread.
 * The underlying ClientAlarmIDListDataModel calls all of the listener methods
 * on the Swing AWT Event thread so this enforces all activity to occur
 * in one of two ways:
 *       All activity occurs on the client thread.
 *       All activity occurs on the AWT Event thread.
 */
public class ClientAlarmIDListTableModel extends AbstractClientAlarmTableModel
                                          implements ClientAlarmIDListListener,
                                                     Disposable {
  private static final long serialVersionUID = 1L;


  //  The data model is used to get the alarm information:
  protected ClientAlarmIDListDataModel alarmRetriever;

  //  The set of desired alarmIDs from this model is tracked.
  //  Only do the following activites by the Swing AWT Event thread:
  //  add alarmIDs, remove alarmIDs.
  protected Set<Serializable> alarmIDSet = new HashSet<Serializable>();

  private ApplicationContext context   = null;

  // By default, don't have anything editable:
  private boolean initializedEditableAttrIDs = false;

  /**
   * Static because it runs as an argument to super, before this object exists. The superclass is
   * therefore built with an empty static attribute list and no removable list in the request
   * scope.
   */
  private static ApplicationContext setupContext(ApplicationContext context) {
    //  Don't expose any data for this data model by default.
    context.setObject("ClientBackEndTableModel.staticAttrIDList", "request",
                      new ArrayList<Object>());
    //  Indicate that attributes can't be removed only via column selection:
    context.removeObject("ClientBackEndTableModel.removableAttrIDList", "request");
    return context;
  }

  /**
   *  Use the provided context to set up this model.
   */
  public ClientAlarmIDListTableModel(ApplicationContext context)
                                     throws ContextException {
    super(setupContext(context), "");
    this.context = context;
    setDebugModelName(ClientAlarmIDListDataModel.DEBUG_MODULE_NAME);

    Set<Integer> staticAttrSet = new HashSet<Integer>();
    staticAttrSet.add(AttributeID.SIGNIFICANT_MH);
    staticAttrSet.add(AlarmAttrID.ALARM_ID);

    //  Expose only two attributes for this data model by default.
    context.setObject("ClientBackEndTableModel.staticAttrIDList", "request",
                      new ArrayList<Integer>(staticAttrSet));

    this.alarmRetriever = (ClientAlarmIDListDataModel)
                          ContextFactory.constructContextObject
                         ("com.rendato.alarm.ClientAlarmIDListDataModel", "global",
                          context);
    this.attrColumnMap = alarmRetriever.getAttrColumnMap();
  }


  /** Only do this all once */
  public boolean isCellEditable (int rowIndex, int columnIndex) {
    if (! initializedEditableAttrIDs) {
      // The flag is set before the call, so setEditableAttrIDs runs at most once, even if it
      // throws.
      this.initializedEditableAttrIDs = true;
      setEditableAttrIDs(AlarmAttrID.getWritableAttrIDs());
    }
    return super.isCellEditable(rowIndex, columnIndex);
  } // END public boolean isCellEditable (int rowIndex, int columnIndex) {


  /**
   * Support for the selectable column action.
   */
  public void addAttributes (List newAttrIDList) {
    //  See if any of the attributes need to get added in order
    //  that the data is kept locally between this data model and
    //  the associated alarm retriever (AttributeDataModel)
    List<Integer> addAttrs = null;
    for (int i=0; i<newAttrIDList.size(); i++) {
      // Each entry must be an Integer. Anything else fails here with ClassCastException, and a
      // null entry with NullPointerException.
      int attrID = ((Integer)newAttrIDList.get(i)).intValue();
      // The substitute ID is used only for the column lookup below. The ID added to addAttrs is
      // still the one from the input list. So if 76045 already has a column, asking for either of
      // these two IDs adds nothing.
      if (attrID == AlarmAttrID.PRIORITY_LIST ||
          attrID == AlarmAttrID.PRIORITY_VALUE) {
        //  Due to special handling on these columns that
        //  are processed directly from this model, it may not be
        //  useful to reuse logic that is in the AttributeDataModel
        //  because the ClientAlarmIDListDataModel won't have enough
        //  flap count attributes and may attempt to get attributes
        //  it doesn't have.  So, just subsitute the local value
        //  for the value of interest.
        attrID = AlarmAttrID.PRIORITY;
      }
      if (attrColumnMap.getColumnIndex(attrID) == -1) {
        if (addAttrs == null) {
          addAttrs = new ArrayList<Integer>(newAttrIDList.size());
        }
        addAttrs.add((Integer)newAttrIDList.get(i));
      }
    }
    // add all not already displayed columns to one call
    if (addAttrs != null) {
      // this will add the new columns in the table in the order that the
      // user selected them.
      alarmRetriever.addAttributes(addAttrs);
    }
  } // End public void addAttributes (List attrIDList) {


  /**
   *  Add these alarmIDs to the list of alarms managed by
   *  this model.
   *  This method should be called from the Swing AWT Event thread.
   */
  public void addAlarmIDList(List<Serializable> alarmIDList) {
    if (minDebugOn()) {
      log("Adding alarm IDs: " + alarmIDList);
    }
    // A retriever that is not started is replaced by the one currently held in the context. If
    // that lookup throws, the old retriever is kept and the trace is printed.
    if (! alarmRetriever.isStarted()) {
      try {
        alarmRetriever = (ClientAlarmIDListDataModel)
                         ContextFactory.getContextObject
                         ("com.rendato.alarm.ClientAlarmIDListDataModel", "global",
                          context);
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
    // for each alarm ID, let's first check to see if it's already in
    // our map.  If not, let's add it.  This must be done on
    // the Swing AWT Event thread.
    List<Serializable> requestAlarmIDs = null;
    for (int i=0; i<alarmIDList.size(); i++) {
      Serializable alarmID = alarmIDList.get(i);
      // Set.add returns false for IDs already tracked or repeated in this list, so each ID is
      // requested once. IDs enter the set before retrieval. An ID whose alarm comes back null
      // therefore stays in the set, and areYouInterested still answers true for it.
      if (alarmIDSet.add(alarmID) ) {
        //  This alarm is not in our set, so add it.
        if (requestAlarmIDs == null) {
          requestAlarmIDs = new ArrayList<Serializable>(alarmIDList.size());
        }
        requestAlarmIDs.add(alarmID);
      }
    }
    if (requestAlarmIDs != null) {
      if (minDebugOn()) {
        log("Retrieving alarms: " +
            ArrayUtils.toString(requestAlarmIDs));
      }
      // With no rows yet, the column map is taken from the retriever before any rows arrive, so
      // new rows are read against its columns.
      if (getRowCount() == 0) {
        //  Initialize the attrColumnMap based on the alarmRetriever's
        //  attrColumnMap.
        attributeColumnMapUpdate(alarmRetriever.getAttrColumnMap());
      }

      //  Now see if the alarmRetriever has these alarms.
      //  This code actually adds new rows into the table.
      Alarm[] alarms = alarmRetriever.getAlarms(requestAlarmIDs, this);
      if (alarms != null) {
        if (maxDebugOn()) {
          log("GOT: " + alarms.length + " alarms:");
        }
        for (int i=0; i<alarms.length; i++) {
          if (alarms[i] != null) {
            if (maxDebugOn()) {
              log("     " + (i + 1) + ": " + alarms[i].getAlarmID());
            }
            RowWrapper row = new RowWrapper(alarms[i]);
            addRowAndFire(row);
          } else if (maxDebugOn()) {
            log("     " + (i + 1) + ": NULL");
          }
        }  //  END for (int i=0; i<alarms.length; i++) {
      } else if (maxDebugOn()) {
        log("DID NOT GET ANY ALARMS!!!");
      }
    } else if (maxDebugOn()) {
      log("Already have these alarms!!! ID Set Size: " + alarmIDSet.size() +
          " with row count: " + getRowCount());
    }
  } // END public void addAlarmIDList(List<Serializable> alarmIDList) {


  /**
   * Stop listening for updates on these alarmIDs.
   * This method should be called on the Swing AWT Event thread.
   */
  public void removeAlarmIDList(List<Serializable> alarmIDList) {
    if (minDebugOn()) {
      log("Removing alarm IDs: " + alarmIDList);
    }
    List<Serializable> webUnRegList = null;
    for (int i=0; i<alarmIDList.size(); i++) {
      Serializable alarmID = alarmIDList.get(i);
      // The ID leaves the set even when it has no row, but stopListening below is called only for
      // IDs that had a row.
      alarmIDSet.remove(alarmID);
      // the ClientBackEndCoordinationModel will set up filters so we only
      // receive the alarms we are interested in.  There is no need to do
      // a local filter.
      int rowIndex = getRowById(alarmID);
      if (rowIndex != -1) {
        removeRowAndFire(alarmID);
        if (webUnRegList == null) {
          webUnRegList = new ArrayList<Serializable>(alarmIDList.size());
        }
        webUnRegList.add(alarmID);
      }
    }  //  END for (int i=0; i<alarmIDList.size(); i++) {
    if (webUnRegList != null) {
      if (minDebugOn()) {
        log("Stop listening for alarms: " +
            ArrayUtils.toString(webUnRegList));
      }
      // stop listening for the values of these alarms
      alarmRetriever.stopListening(webUnRegList, this);
    }
  } // END public void removeAlarmIDList(List<Serializable> alarmIDList) {


  /**
   * Stop listening to all alarms and clear out all entries
   * This method does not extend AbstractCsModelUtilities.clear() since
   * that doesn't clear out the ClientBackEndCoordinationModel or
   * unregister this as the ClientAlarmIDListListener.
   * This method should be called on the Swing AWT Event thread.
   */
  public void clear() {
    if (minDebugOn()) {
      log("ClientAlarmIDListTableModel.clear ()");
    }
    List<Serializable> webUnRegList = null;
    // The IDs are copied out before the set is cleared, because this list is what gets handed to
    // stopListening.
    if (alarmIDSet.size() > 0) {
      webUnRegList = new ArrayList<Serializable> (alarmIDSet.size());
      Iterator<Serializable> alarmIDIter = alarmIDSet.iterator();
      while (alarmIDIter.hasNext()) {
        Serializable alarmID = alarmIDIter.next();
        webUnRegList.add(alarmID);
      }
      alarmIDSet.clear();
    }
    if (webUnRegList != null) {
      if (minDebugOn()) {
        log("Stop listening for alarms: " +
            ArrayUtils.toString(webUnRegList));
      }
      // stop listening for the values of these alarms
      // the model doing the call back has already be registered inside
      // the alarms client
      alarmRetriever.stopListening(webUnRegList, this);
    }
    // Runs even when the set was already empty, so rows are always dropped.
    removeAllRows();
  } // END public void clear () {


  /**
   * Stores the new value of an attribute in the row of the given alarm
   * and notifies the table listeners.
   * This method should be called on the Swing AWT Event thread.
   */
  public void attributeChanged(Serializable alarmID,
                               int attrID, Object newValue) {
    // Need to find the row that represents this alarm
    int index = getRowById (alarmID);
    // Updates for alarms with no row are dropped.
    if (index >= 0) {
      RowWrapper row = (RowWrapper) getRowAt(index);
      Alarm alarm = (Alarm)row.getObjRowList();
      if (alarm != null) {
        AttributeColumn column = attrColumnMap.getByAttrID(attrID);
        // An attribute not yet in the map is appended to it, and its new column index is used for
        // the store and the event.
        if (column == null) {
          // for now, let's just add this
          attrColumnMap.add(attrID);
          column = attrColumnMap.getByAttrID(attrID);
        }
        alarm.setAt (column.getColumnIndex(), newValue);
        fireTableCellUpdated(index, column.getColumnIndex(),
                             new RowAttribute(alarmID,
                                              new Attribute<Object>(attrID,
                                                                    newValue)));
      }
    }
  }


  /**
   *  Stop listening to all alarm from this table model.
   *  This method should be called on the Swing AWT Event thread.
   */
  public void dispose () {
    // super.dispose runs first; clear afterwards still uses alarmRetriever and removes all rows.
    super.dispose();
    clear();
  } // END public void dispose () {


  /**
   * Method from interface ClientAlarmIDListListener.
   * @see ClientAlarmIDListListener
   */
  public void alarmAdded(Alarm alarm) {
    if (maxDebugOn()) {
      log("Alarm added: " + alarm.getAlarmID());
    }
    RowWrapper row = new RowWrapper(alarm);
    addRowAndFire(row);
  }  //  END public void alarmAdded(Alarm alarm) {


  /**
   * Method from interface ClientAlarmIDListListener.
   * @see ClientAlarmIDListListener
   */
  public void alarmRemoved(Alarm alarm) {
    if (maxDebugOn()) {
      log("Alarm removed: " + alarm.getAlarmID());
    }
    // Only the row goes. The ID stays in alarmIDSet, so areYouInterested keeps returning true for
    // it.
    removeRowAndFire(alarm.getAlarmID());
  }  //  END public void alarmRemoved(Alarm alarm) {


  /**
   * Method from Interface ClientAlarmIDListListener
   * @see ClientAlarmIDListListener
   */
  public void alarmUpdated(Alarm alarm) {
    RowWrapper row = null;
    int index = getRowById(alarm.getAlarmID());
    if (index >= 0) {
      row = (RowWrapper) getRowAt(index);
      // The wrapper, and its row index, stays; only the wrapped alarm is swapped. Updates for
      // unknown IDs are ignored.
      row.setObjRowList(alarm);
      fireTableRowsUpdated(index, index);
    }
  }


  /**
   * Method from Interface ClientAlarmIDListListener
   * @see ClientAlarmIDListListener
   */
  public boolean areYouInterested( Serializable alarmID,
                                   CsModelHandle filterMH) {
    // The filter handle plays no part; interest rests only on alarmIDSet.
    return alarmIDSet.contains(alarmID);
  }


  /**
   * Implements the ClientAlarmIDListListener interface.
   * @see ClientAlarmIDListListener
   */
  public void attributeColumnMapUpdate(final AttributeColumnMap newMap) {
    // Check to see if we need to fire a table model event to the GUI
    // client
    if (attrColumnMap != newMap) {
      // check to see if we are the first listener on a table model
      // if so, then just set the map.
      // this is a race condition check so that columns are the right size
      // when they are first constructed
      TableModelListener[] listeners = null;
      if (SwingUtilities.isEventDispatchThread()) {
        attrColumnMap = newMap;
        AttributeTableModelEvent e =
            new AttributeTableModelEvent(this, -1);
        fireTableModelEvent(e);
      } else if ((listeners = getTableModelListeners()) != null &&
                 listeners.length > 0) {
        // Off the event thread with listeners attached, the map swap and the event are posted
        // together. Listeners never see the new map without its event, or the event without the
        // new map.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            attrColumnMap = newMap;
            AttributeTableModelEvent e =
              new AttributeTableModelEvent(ClientAlarmIDListTableModel.this,
                                           -1);
            fireTableModelEvent(e);
          }
        });
      } else {
        // With no listeners there is nobody to notify, so the map is set at once. The first
        // listener then finds columns already matching it.
        attrColumnMap = newMap;
      }
    } // END if (attrColumnMap != newMap) {
  } // END public void attributeColumnMapUpdate (AttributeColumnMap newMap) {



  //**************** RowWrapper Class ********************
  protected static class RowWrapper implements ObjRowList {
    /**
     * Reads and setAt pass through to the wrapped row, while size and identifier changes throw.
     * The row identifier therefore always comes from the wrapped row.
     */
    ObjRowList rowData;
    /**
     * Stays -1 until setRowIndex is called.
     */
    int   rowIndex = -1;

    RowWrapper (ObjRowList rowData) {
      this.rowData = rowData;
    }


   void setObjRowList(ObjRowList rowData) {
      this.rowData = rowData;
    }

    ObjRowList getObjRowList() {
      return rowData;
    }

    // From interface ObjList
    public void setSafeMode (boolean safe) {
      rowData.setSafeMode(safe);
    }
    public int size () {
      return rowData.size();
    }
    public void clear () {
      throw new UnsupportedOperationException
        ("ERROR: OnDemandAlarmTableModel.RowWrapper.clear ()" +
         " - unsupported");
    }
    public Object getAt (int index) {
      return rowData.getAt (index);
    }
    public void append (Object obj) {
      throw new UnsupportedOperationException
        ("ERROR: OnDemandAlarmTableModel.RowWrapper.append ()" +
         " - unsupported");
    }
    public void setAt (int index, Object obj) {
      rowData.setAt (index, obj);
    }
    public boolean addAll( ObjList other ) {
      throw new UnsupportedOperationException
        ( "ERROR: OnDemandAlarmTableModel.RowWrapper.addAll ()"
          + " - unsupported" );
    }
    public Object removeAt (int index) {
      throw new UnsupportedOperationException
        ("ERROR: OnDemandAlarmTableModel.RowWrapper.removeAt ()" +
         " - unsupported");
    }
    public Object getRowIdentifier() {
      return rowData.getRowIdentifier();
    }
    public void setRowIdentifier(Object rowIdentifier) {
      throw new UnsupportedOperationException
        ("ERROR: OnDemandAlarmTableModel.RowWrapper.setRowIdentifier ()" +
         " - unsupported");
    }
    public int getRowIndex() {
      return rowIndex;
    }
    public void setRowIndex(int rowIndex) {
      this.rowIndex = rowIndex;
    }
    public String toString (Object columnMapper) {
      StringBuffer buf = new StringBuffer(100);
      String className = rowData.getClass().getName ();
      // get the last part
      int dot = className.lastIndexOf('.');
      // For example, "a.b.Alarm" gives "Alarm"; a name without a dot is kept whole.
      if ( dot >= 0)
        className = className.substring(dot+1);
      // columnMapper must be an AttributeColumnMap or null; any other type throws
      // ClassCastException.
      AttributeColumnMap attrColumnMap = (AttributeColumnMap) columnMapper;
      buf.append ("RowWrapper: " + className + " " +
                  getRowIdentifier() +
                  " index " + getRowIndex() + "\n");
      AttributeColumn column = null;
      for (int i=0; i<size(); i++) {
        buf.append ("    ");
        // Columns past the end of the map, or all columns when the map is null, print the value
        // with no attribute name.
        if (attrColumnMap != null &&
            attrColumnMap.size() > i) {
          column = attrColumnMap.get(i);
          buf.append (Attribute.toString(column.getAttrID()))
            .append (" = ");
        }
        buf.append (getAt(i));
        buf.append ("\n");
      }
      return buf.toString ();
    }  //  END public String toString (Object columnMapper) {
  } // END protected static class RowWrapper implements ObjRowList {

}
