package com.ca.sam.client.alarm;

import com.rendato.spectrum.app.alarm.client.ClientAlarmAPI;
import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.alarm.common.ExtendedServicePriority;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.table.TableModelEventHelper;
import com.rendato.spectrum.app.util.table.TableModelEventHelperListener;
import com.ca.sam.common.ServicePriority;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Shows, per service model, the highest priority that alarms on the selected model give it.
 * alarmImpactMap holds each matching alarm's priority list keyed by alarm ID, and the table rows
 * are derived from the union of those lists.
 */
public class ModelImpactTabPanel extends AbstractImpactTabPanel implements TableModelListener,
		TableModelEventHelperListener {

	private static final long serialVersionUID = 1L;

	private CsModelHandle currentMH;

	private Map<Object, List<ServicePriority>> alarmImpactMap;

	public ModelImpactTabPanel(ApplicationContext context, String id) throws ContextException {
		super(context, id);
		alarmImpactMap = new HashMap<Object, List<ServicePriority>>();
	}

	/**
	 * A null handle leaves the current model and the table as they are; only the status border is
	 * refreshed. When no model has ever been chosen, domain ID 0 is passed.
	 */
	public void update(TabRenderContext tabRenderContext) {
		CsModelHandle newMH = (CsModelHandle) tabRenderContext.getAttrValue(AttributeID.SELECTED_MH);

		// Only process if the model has changed.
		if (newMH != null && (currentMH == null || !newMH.equals(currentMH))) {
			currentMH = newMH;
			initPanel();
		}

		// Update status bar title.
		long currentDomainID = 0;
		if (currentMH != null) {
			currentDomainID = currentMH.getModelDomainID();
		}
		setStatusBorder(currentDomainID);
	}

	/**
	 * The cache is cleared before the new filter is set, so priorities from the previous model
	 * cannot count toward the new model's rows. The filter is registered against this panel.
	 */
	private void initPanel() {
		alarmImpactMap.clear();
		alarmModel.addTableModelListener(this);
		// Remove old filter and set a new one.
		String xmlFilter = "<equals><attribute id=\"" + Attribute.toString(AttributeID.MODEL_OBJECT) + "\"><value>"
				+ currentMH.getModelHandle() + "</value></attribute></equals>";
		alarmModel.setClientFilter(this, xmlFilter);
		retrieveAlarms();
	}

	private void retrieveAlarms() {
		List<ServicePriority> impactList = new ArrayList<ServicePriority>();
		for (int i = 0; i < alarmModel.getRowCount(); i++) {
			checkAlarmAndAddImpacts(i, impactList);
		}
		addImpactedModels(impactList);
	}

	/**
	 * Only alarms whose 73555 value equals the current handle contribute. If the extended-priority
	 * lookup fails with any Throwable, the standard list is used instead, so the alarm is not
	 * dropped.
	 */
	private void checkAlarmAndAddImpacts(int rowIndex, List<ServicePriority> totalImpactList) {
		CsModelHandle mh = (CsModelHandle) alarmModel.getValueByAttrID(rowIndex, AttributeID.MODEL_OBJECT);
		if (currentMH.equals(mh)) {
			// Get the priorities of the alarm.
			Collection<ServicePriority> pl = (Collection<ServicePriority>) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.PRIORITY);

			// Get the alarm ID and look for extended priorities with it.
			Serializable alarmID = alarmModel.getAlarmIDAt(rowIndex);
			List<ExtendedServicePriority> extendedPriorities = null;
			try {
				extendedPriorities = ClientAlarmAPI.getExtendedPriority(alarmID);
			} catch (Throwable e) {
				extendedPriorities = null;
				e.printStackTrace();
			}
			// If extended priorities are found, use them in place of the standard ones.
			if (extendedPriorities != null && extendedPriorities.size() != 0) {
				pl = convertExtendedPriorities(extendedPriorities);
			}
			if (pl != null) {
				// The cached list is a separate copy, so later edits to it leave the caller's
				// accumulated list untouched. The key read from attribute 73628 must match
				// getRowIdentifier and getAlarmID, or the update and delete lookups will not find
				// it.
				List<ServicePriority> impactList = new ArrayList<ServicePriority>(pl);
				totalImpactList.addAll(impactList);
				alarmImpactMap.put(alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.ALARM_ID), impactList);
			}
		}
	}

	/**
	 * Example: alarm A gives service S priority 3 and alarm B gives S priority 5. When A's list is
	 * removed, S stays with priority 5 and its row is updated. A service that no cached alarm
	 * still names has its row removed and stops being listened to. The caller must drop or replace
	 * the alarm's entry in alarmImpactMap first; otherwise the alarm's own priorities count as
	 * remaining.
	 */
	private void removeImpactedModels(List<ServicePriority> impactList) {
		if (impactList == null || impactList.size() == 0) {
			return;
		}
		// Iterate through the priorities of the impacted models,
		// taking only the highest priority (relative to the impact).
		// Add them to a map for later retrieval based on their MH.
		Map<CsModelHandle, Integer> impactMap = new HashMap<CsModelHandle, Integer>();
		for (List<ServicePriority> list : alarmImpactMap.values()) {
			for (ServicePriority p : list) {
				CsModelHandle mh = new CsModelHandle(p.getServiceCIID());
				Integer impact = impactMap.get(mh);
				if (impact == null) {
					impactMap.put(mh, p.getPriority());
				} else if (p.getPriority() > impact) {
					// Keep the higher priority.
					impactMap.put(mh, p.getPriority());
				}
			}
		}
		// Work through the original list passed in (of models to be removed from the table)
		// For each, get the remaining priority.
		// Add them to separate ones for removal or updating.
		List<CsModelHandle> rowsToRemove = new ArrayList<CsModelHandle>();
		List<RowAttribute> rowsToChange = new ArrayList<RowAttribute>();
		for (ServicePriority p : impactList) {
			CsModelHandle mh = new CsModelHandle(p.getServiceCIID());
			Integer remainingImpact = impactMap.get(mh);
			if (remainingImpact == null) {
				rowsToRemove.add(mh);
			} else {
				rowsToChange.add(new RowAttribute(mh, new Attribute<Integer>(AlarmAttrID.PRIORITY, remainingImpact)));
			}
		}
		// Updates are sent before removals, and listening stops only for the removed handles.
		tableModel.changeRowsAndFire(rowsToChange);
		tableModel.removeRowsAndFire(rowsToRemove);
		modelRep.stopListening(rowsToRemove, this);
	}

	// TableModelEventHelper related methods. Distributes table changes out to individual methods.
	public void tableChanged(TableModelEvent event) {
		TableModelEventHelper.tableChanged(event, this, ((TableModel) event.getSource()).getRowCount());
	}

	public void tableCellUpdated(int rowIndex, int columnIndex, Object[] changedObjectList) {
		// We only care about the row/column in changedObjectList.
		tableRowsUpdated(rowIndex, rowIndex, changedObjectList);
	}

	public void tableRowsUpdated(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
		// changedObjectList entries line up with rows starting at firstRowIndex.
		for (int i = 0, rowIndex = firstRowIndex; i < changedObjectList.length; i++, rowIndex++) {
			if (changedObjectList[i] instanceof RowAttribute) {
				RowAttribute ra = (RowAttribute) changedObjectList[i];
				// Get the MH of the alarm.
				CsModelHandle mh = (CsModelHandle) alarmModel.getValueByAttrID(rowIndex, AttributeID.MODEL_OBJECT);
				// Get the attribute.
				int attrID = ra.getAttribute().getAttrID();

				// Compare MH against the current MH and check for priority changes.
				if (attrID == AlarmAttrID.PRIORITY && currentMH.equals(mh)) {
					// This priority changed. Diff the new priorities against the cached list.
					// Begin by getting this alarm based on its ALARMID.
					Object alarmID = ra.getRowIdentifier();
					List<ServicePriority> currentImpact = alarmImpactMap.get(alarmID);
					List<ServicePriority> newImpact = new ArrayList<ServicePriority>((Collection<ServicePriority>) ra
							.getAttribute().getValue());
					if (currentImpact == null) {
						// This is the first time for this alarm. Add impact for new priorities.
						alarmImpactMap.put(alarmID, newImpact);
						addImpactedModels(newImpact);
					} else {
						// Drop cached entries still present in the new list so only removed priorities lose their impact.
						for (ServicePriority p : newImpact) {
							for (Iterator<ServicePriority> iter = currentImpact.iterator(); iter.hasNext();) {
								ServicePriority cp = iter.next();
								if (cp.equals(p)) {
									iter.remove();
								}
							}
						}
					
						// This alarm has been seen before. Remove impact for old ones and
						// add impact for new ones
						alarmImpactMap.put(alarmID, newImpact);
						// The new list is already cached, so removeImpactedModels counts it as
						// remaining. Example: old [S1:3, S2:4] and new [S2:4, S3:2] leave
						// currentImpact as [S1:3], so only S1 can lose its row.
						removeImpactedModels(currentImpact);
						addImpactedModels(newImpact);
					}
				}
			}
		}

	}

	public void tableRowsInserted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
		List<ServicePriority> impactList = new ArrayList<ServicePriority>();
		for (int i = firstRowIndex; i <= lastRowIndex; i++) {
			checkAlarmAndAddImpacts(i, impactList);
		}
		addImpactedModels(impactList);
	}

	public void tableRowsDeleted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
		// Work through the list of alarms being removed from the main table.
		// Get those that are a child of the current parent and remove their
		// corresponding impact from the impact table.
		AttributeColumnMap acm = alarmModel.getAttrColumnMap();
		for (int i = 0; changedObjectList != null && i < changedObjectList.length; i++) {
			Alarm alarm = (Alarm) changedObjectList[i];
			// Get the MH of the alarm.
			CsModelHandle mh = (CsModelHandle) alarm.getValueByAttrID(AttributeID.MODEL_OBJECT, acm);

			// Compare MH against the current MH and check for removal of the impact.
			if (currentMH.equals(mh)) {
				// Get the impact list from the impact map (by ALARMID).
				Object alarmID = alarm.getAlarmID();
				// The entry is removed before recomputing so this alarm's priorities do not count
				// as remaining. A missing entry gives null, which removeImpactedModels ignores.
				List<ServicePriority> impactList = alarmImpactMap.remove(alarmID);
				// Remove these impacts from the table.
				removeImpactedModels(impactList);
			}
		}
	}

	/**
	 * Both the rows and the cache are emptied, so the rebuild starts from the alarm table alone.
	 */
	public void tableDataChanged() {
		tableModel.removeAllRows();
		alarmImpactMap.clear();
		retrieveAlarms();
	}

	public void tableStructureChanged() {
		// Do nothing for this.
	}

	public void clear() {
		super.clear();
		currentMH = null;
		alarmImpactMap.clear();
		alarmModel.removeTableModelListener(this);
		alarmModel.removeClientFilter(this);
	}

	public void dispose() {
		super.dispose();
	}

	@SuppressWarnings("unchecked")
	private Collection<ServicePriority> convertExtendedPriorities(List<ExtendedServicePriority> extendedPriorities) {
		Collection<ServicePriority> priorities = new Vector();
		for (ExtendedServicePriority esp : extendedPriorities) {
			ServicePriority sp = new ServicePriority(esp.getServiceCIID(), esp.getPriority());
			priorities.add(sp);
		}
		return priorities;
	}

}
