package com.ca.sam.client.alarm;

import com.rendato.spectrum.app.alarm.client.ClientAlarmIDListDataModel;
import com.rendato.spectrum.app.alarm.client.ClientAlarmIDListListener;
import com.rendato.spectrum.app.alarm.client.ClientAlarmTableModel;
import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.TableModelEventHelper;
import com.rendato.spectrum.app.util.table.TableModelEventHelperListener;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * This tab panel extends the AbstractRootCauseTabPanel to provide a means for
 * filtering the alarms contained within the parent alarm table model to match
 * the currently selected model in the main topology view.
 *
 */
public class ModelRootCauseTabPanel extends AbstractRootCauseTabPanel implements TableModelListener,
		TableModelEventHelperListener, ClientAlarmIDListListener, ModelListener {

	private static final long serialVersionUID = 1L;

	private ClientAlarmTableModel alarmModel;

	private ModelRepository modelRep;

	private Number currentCondition;

	private boolean rootCausesCleared;

	/**
	 * Maps a parent alarm ID to its own copy of root-cause alarm IDs; the table shows the union of
	 * these sets.
	 */
	private Map<Object, Vector<Object>> alarmRCMap;

	public ModelRootCauseTabPanel(ApplicationContext context, String id) throws ContextException {
		super(context, id);
		alarmRCMap = new HashMap<Object, Vector<Object>>();
		// Acquire a client side alarm table model for manipulating the filter
		// and retrieving alarm IDs and attributes.
		alarmModel = (ClientAlarmTableModel) ContextFactory.constructContextObject(
				"com.rendato.alarm.ClientAlarmTableModel", "global", context);
		// Retrieve the alarm ID data model for populating this panels table
		// model with alarm IDs.
		alarmRetriever = (ClientAlarmIDListDataModel) ContextFactory.getContextObject(
				"com.rendato.alarm.ClientAlarmIDListDataModel", "global", context);
		// Initialize the model repository
		modelRep = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global",
				context);
	}

	/**
	 * The model lookup runs on the global thread pool, and panel setup is posted back to the Swing
	 * event thread. A null handle empties the table but keeps currentMH; the same handle then
	 * rebuilds it.
	 */
	public void update(final TabRenderContext tabRenderContext) {
		CsModelHandle newMH = (CsModelHandle) tabRenderContext.getAttrValue(AttributeID.SELECTED_MH);
		if (newMH != null) {
			// Only process if the model has changed.
			if (currentMH == null || !newMH.equals(currentMH) || rootCausesCleared) {
				rootCausesCleared = false;
				if (currentMH != null) {
					modelRep.stopListening(currentMH, this);
				}
				currentMH = newMH;
				context.setObject("alarm.CONTAINER_SERVICE_ID", "session", currentMH);
				// Reset search criteria.
				toolBar.clearSearchInput();

				//Get the current condition and set up for a UI update.
				ThreadPool.addToGlobalQueue(new ThreadTask() {
					public void performTask() {
						// Get the model attributes
						Model m = modelRep.getModel(newMH, new int[] { AttributeID.CONDITION }, ModelRootCauseTabPanel.this);
						// Only attribute 65546 is requested, so index 0 holds its value. That
						// value becomes the severity that parent alarms must match.
						final Number condition = (Number) m.getAt(0);
						// Post new runnable to Swing Event Dispatch Thread for UI updates
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// Double-check we're still interested in the model before initializing.
								if (currentMH != null && currentMH.equals(newMH)) {
									currentCondition = condition;
									initPanel();
									modelRep.enableListener(ModelRootCauseTabPanel.this);
								} else {
									// The selection moved on while the lookup ran, so listening
									// for this handle is stopped instead of enabled.
									modelRep.stopListening(newMH, ModelRootCauseTabPanel.this);
								}
							}
						});
					}

					public String getName() {
						return "ModelRootCauseTabPanel";
					}

				});
			}
		} else {
			tableModel.clear();
			// Reset search criteria.
			toolBar.clearSearchInput();
			rootCausesCleared = true;
		}

		// Update status bar title.
		long currentDomainID = 0;
		if (currentMH != null) {
			currentDomainID = currentMH.getModelDomainID();
		}
		setStatusBorder(currentDomainID);
	}

	private void initPanel() {
		alarmRCMap.clear();
		alarmModel.addTableModelListener(this);
		// Remove old filter and set a new one.
		String xmlFilter = "<equals><attribute id=\"" + Attribute.toString(AttributeID.MODEL_OBJECT) + "\"><value>"
				+ currentMH.getModelHandle() + "</value></attribute></equals>";
		alarmModel.setClientFilter(this, xmlFilter);
		retrieveAlarms();
	}

	private void retrieveAlarms() {
		Vector rcAlarmIDs;
		// Run through the contents of the parent table model,
		// adding attributes to this alarm set which may cause changes
		// within this panels contents.
		if (currentCondition != null && currentCondition.intValue() > 0) {
			rcAlarmIDs = new Vector();

			for (int i = 0; i < alarmModel.getRowCount(); i++) {
				rcAlarmIDs = checkAlarmAndAddRootCauses(i, rcAlarmIDs);
			}

			// Load filter and show table.
			tableModel.addAlarmIDList(new ArrayList<>(rcAlarmIDs));
		}
	}

	/**
	 * Returns the accumulator and creates it only when a matching alarm has root causes, so
	 * callers may pass null. Alarms with no connector ID (null or 0) and a null or empty 76137
	 * value keep their raw root-cause list. All other alarms have their list passed through
	 * getBaseRootCauseAlarms.
	 */
	private Vector checkAlarmAndAddRootCauses(int rowIndex, Vector rcAlarmIDs) {
		CsModelHandle mh = (CsModelHandle) alarmModel.getValueByAttrID(rowIndex, AttributeID.MODEL_OBJECT);
		Number severity = (Number) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.SEVERITY);
		boolean isSoiServiceAlert = false;
		Number connectorID = (Number) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.CONNECTOR_ID);
		String mdr = (String) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.EVENT_SOURCE_ID);
		if (((connectorID == null) || (connectorID.intValue() == 0)) && ((mdr == null) || (mdr.equals("")))) {
			isSoiServiceAlert = true;
		}

		// Compare object handle against the current ID (if one is assigned) and
		// the severity against the current defined condition.
		if (currentMH == null) {
			return rcAlarmIDs;
		}
		if (currentMH.equals(mh) && severity.equals(currentCondition)) {
			// The required condition has been identified. Now obtain the root
			// causes for the alarm.
			Collection rc = getRCListForAlarmModel(alarmModel, rowIndex);
			if (!isSoiServiceAlert) {
				rc = getBaseRootCauseAlarms(rc);
			}

			// Add the root cause set within the alarm list.
			// Also map the root cause set against the alarm it represents for
			// later reference.
			if (rc != null) {
				if (rcAlarmIDs == null) {
					rcAlarmIDs = new Vector();
				}
				rcAlarmIDs.addAll(rc);
				// A copy is stored so this entry stays independent of the shared accumulator.
				alarmRCMap.put(alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.ALARM_ID), new Vector(rc));
			}
		}
		return rcAlarmIDs;
	}

	/**
	 * Edits the given set in place. IDs still named by any remaining parent alarm are dropped from
	 * it, so shared root causes stay in the table. Callers must remove the deleted alarm's entry
	 * first. Example: parents P1 {R1, R2} and P2 {R2}; deleting P1 leaves only R1 for removal.
	 */
	private void checkForRemoval(Vector rcSetToRemove) {
		if (rcSetToRemove == null || rcSetToRemove.size() == 0) {
			return;
		}
		// Run through the rcAlarmMap and gather the complete set of unique root
		// cause alarm IDs
		// representing the current set of parent alarms.
		Set<Object> rcSet = new HashSet<Object>();
		Iterator iter = alarmRCMap.values().iterator();
		while (iter.hasNext()) {
			rcSet.addAll((Vector) iter.next());
		}
		// Check the removal list for alarms in the map and remove them from
		// that
		// list so they do not get removed from the root cause table.
		for (Iterator i = rcSetToRemove.iterator(); i.hasNext();) {
			Object id = i.next();
			if (rcSet.contains(id)) {
				i.remove();
			}
		}
	}

	// TableModelEventHelper related methods. Distributes table changes out to
	// individual methods.
	public void tableChanged(TableModelEvent event) {
		TableModelEventHelper.tableChanged(event, this, ((TableModel) event.getSource()).getRowCount());
	}

	public void tableCellUpdated(int rowIndex, int columnIndex, Object[] changedObjectList) {
		boolean needUpdate = false;
		// Stops at the first change that matters and rebuilds the whole table. A 76805 change
		// counts only on rows of the current model; a 75630848 change counts on any row.
		for (int i = 0; i < changedObjectList.length; i++, rowIndex++) {
			if (changedObjectList[i] instanceof RowAttribute) {
				RowAttribute ra = (RowAttribute) changedObjectList[i];
				// Get the MH of the row.
				CsModelHandle mh = (CsModelHandle) alarmModel.getValueByAttrID(rowIndex, AttributeID.MODEL_OBJECT);
				// Get the attribute.
				int attrID = ra.getAttribute().getAttrID();

				// Check for attribute changes for rows associated with
				// the current model.
				if (((currentMH.equals(mh) && attrID == AlarmAttrID.MDR_ROOTCAUSE_LIST) || (attrID == AlarmAttrID.ROOT_CAUSE_LIST))) {
					needUpdate = true;
					break;
				}
			}

		}
		// We only care about the row/column in changedObjectList.
		if (needUpdate) {
			tableRowsUpdated(rowIndex, rowIndex, changedObjectList);

		}
	}

	/**
	 * Row indices are not used; any update rebuilds everything.
	 */
	public void tableRowsUpdated(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
		// Clear any existing rows and retrieve them again.
		tableModel.clear();
		alarmRCMap.clear();
		retrieveAlarms();
	}

	public void tableRowsInserted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
		// Compare object instance against the current ID (if one is assigned)
		// and then obtain the root cause list for those matching then add to
		// this alarm list before displaying.
		Vector rcAlarmIDs = null;
		for (int i = firstRowIndex; i <= lastRowIndex; i++) {
			rcAlarmIDs = checkAlarmAndAddRootCauses(i, rcAlarmIDs);
		}
		// Null means no inserted row matched, so the table is left untouched.
		if (rcAlarmIDs != null) {
			tableModel.addAlarmIDList(new ArrayList<>(rcAlarmIDs));
		}
	}

	public void tableRowsDeleted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
		// Work through the list of alarms being removed from the main table.
		// Get those that are a child of the current parent and remove their
		// corresponding root cause alarms from the root cause table.
		AttributeColumnMap acm = alarmModel.getAttrColumnMap();
		for (int i = 0; changedObjectList != null && i < changedObjectList.length; i++) {
			Alarm alarm = (Alarm) changedObjectList[i];
			// Get the MH and severity of the alarm.
			CsModelHandle mh = (CsModelHandle) alarm.getValueByAttrID(AttributeID.MODEL_OBJECT, acm);
			Number severity = (Number) alarm.getValueByAttrID(AlarmAttrID.SEVERITY, acm);

			// Compare object instance against the current ID and check for severity.
			if (currentMH.equals(mh) && severity.equals(currentCondition)) {
				// Get the root cause set from the rcAlarmMap (by ALARMID).
				Object alarmID = alarm.getAlarmID();
				// The entry is removed before checkForRemoval so this alarm's own set cannot
				// shield itself.
				Vector<Object> rcSet = alarmRCMap.remove(alarmID);
				// Remove the root cause set from the root cause table.
				if (rcSet != null) {
					checkForRemoval(rcSet);
					// The set is empty when every root cause is still shared by another parent.
					if (rcSet.size() > 0) {
						tableModel.removeAlarmIDList(new ArrayList<Serializable>((Collection) rcSet));
					}
				}
			}
		}
	}

	public void tableDataChanged() {
		// Clear the table and retrieve the alarms again.
		tableModel.clear();
		alarmRCMap.clear();
		retrieveAlarms();
	}

	public void tableStructureChanged() {
		// Clear the table and retrieve the alarms again.
		tableModel.clear();
		alarmRCMap.clear();
		retrieveAlarms();
	}

	/**
	 * A new 65546 value on the current model becomes the match condition, and the table is rebuilt
	 * against it.
	 */
	public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
		// The severity of the current model has been updated so reset the table
		// model contents.
		if (attrID == AttributeID.CONDITION && currentMH != null && currentMH.equals(mh)) {
			currentCondition = (Number) newValue;
			tableDataChanged();
		}
	}

	public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
		// This is only interested in severity updates.
		return attrID.intValue() == AttributeID.CONDITION;
	}

	/**
	 * Listening is stopped before currentMH is cleared, because the handle is needed to stop it.
	 */
	public void clear() {
		super.clear();
		// Remove model updates from the ModelRepository.
		if (currentMH != null) {
			modelRep.stopListening(currentMH, this);
		}
		currentMH = null;
		alarmRCMap.clear();
		alarmModel.removeTableModelListener(this);
		alarmModel.removeClientFilter(this);
	}

	public void dispose() {
		super.dispose();
	}

	public void attributeColumnMapUpdate(AttributeColumnMap newMap) {
		// Nothing to do here.
	}

	/**
	 * Any alarm add, remove or update rebuilds the whole table, and interest is reported for every
	 * alarm.
	 */
	public void alarmAdded(Alarm a) {
		tableDataChanged();
	}

	public void alarmRemoved(Alarm a) {
		tableDataChanged();
	}

	public void alarmUpdated(Alarm a) {
		tableDataChanged();
	}

	public boolean areYouInterested(Serializable alarmID, CsModelHandle filterMH) {
		return true;
	}

}
