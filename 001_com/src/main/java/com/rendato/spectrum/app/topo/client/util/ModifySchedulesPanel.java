/*
 * Swing panel that lists available schedules on the left and, on the right, the schedules
 * associated with every handle in the context list, turning moves between the lists into
 * association changes. setMHList clears both lists and the schedule maps, derives domain IDs, then
 * initPanel() fetches schedule models and associations on the global thread pool and hands them to
 * the event thread, where initPanel(models, assocsList) counts associations per schedule and fills
 * the right list. After loading, the panel listens to the right list model: with
 * autoAssociateSchedules on, added or removed intervals are batched by 200 ms one-shot timers and
 * written as associations. Otherwise addRemoveSchedulesAssocs applies the whole right list at
 * once, using initialAssociatedSchedules as the starting set. An optional always-active check box
 * hides the lists, and applying then sends only the 24x7 schedule.
 */
package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.JFilterList;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ScheduleDefs;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Panel to assign schedules to model handles
 */
public class ModifySchedulesPanel extends AbstractSchedulesPanel implements ItemListener, ListDataListener {

	private static final long serialVersionUID = 1L;
	/**
	 * One column and three rows for TableLayout; buildPanel puts the check box in cell 0,0 and the
	 * lists in 0,2, so row 1 holds no component.
	 */
	private static final double SIZES[][] = { { -1.0 }, { -2.0, 5.0, -1.0 } };
	
	private ScheduleLeftRightList itemList; // left/right schedule associations lists
	private JCheckBox activeCheckBox;		// always active schedule association check box
	
	// schedules associated with the model handles
	private DefaultListModel currentSchedulesLM; 
	/**
	 * Mirrors currentSchedulesLM index for index; addCurrentSchedule, removeCurrentSchedule and
	 * the interval listeners each update both so positions stay aligned.
	 */
	private List<ScheduleItem> currentSchedulesList = new ArrayList<ScheduleItem>();
	
	/**
	 * Its size is the count a schedule's assocCount must reach before initPanel or
	 * associationAdded puts that schedule on the right list.
	 */
	private ArrayList<CsModelHandle> contextMHList = new ArrayList<CsModelHandle>(); // model handle this panel is associated with
	
	/**
	 * Schedules found associated with all context handles at load time or at the last apply;
	 * passed as the starting set when applying, and read by has24x7Schedule.
	 */
	private Set<ScheduleItem> initialAssociatedSchedules = new HashSet<ScheduleItem>(); // initial associated schedules
	private boolean set24x7ByDefault;										// option always active set by default
	private boolean autoAssociateSchedules = true; 	// automatically associate schedules

	// load all the associated schedules and count the associations
	// of the schedules shown on the right list.
	private boolean loadRightList = true;
	private boolean rightListTitle = true; 	// Use "CurrentSchedules" or "Selected"  as
											//right list title in model handle assoc.
	// whether this panel is used by the maintenance dialog
	private boolean isMaintenanceDialog = false;
	/**
	 * Items queued by intervalAdded; a non-null addScheduleTimer means a batch is already waiting
	 * to fire.
	 */
	private List<ScheduleItem> addScheduleList = new ArrayList<ScheduleItem>();
	private Timer addScheduleTimer; 	// refresh timer list for adding schedules
	private List<ScheduleItem> remScheduleList = new ArrayList<ScheduleItem>();
	private Timer remScheduleTimer;		// refresh timer list for removing schedules
	/**
	 * Associations reported before their schedule had a ScheduleItem; scheduleAdded replays them.
	 */
	private List<Association> pendingAssocs = new ArrayList<Association>();

	private StatusPresenter statusPresenter = null;

	/**
	 * Set only by the dialog constructors; scheduleCreated calls setApplyBtn on it only when
	 * isMaintenanceDialog is true.
	 */
	ModifySchedulesDialog modifyDialog;
	/**
	 * Builds with no context handles and with auto-association on.
	 */
	public ModifySchedulesPanel(ApplicationContext appContext, int relationID, String privAppScope, 
			String privName, int scheduleType) {
		this(appContext, relationID, (List<CsModelHandle>)null, true, false, false, privAppScope, privName, 
				scheduleType);
	}
	
	/**
	 * Delegates to the domain-ID constructor with auto-association off; that constructor stores
	 * domainId before setMHList(null) runs, so schedules for that domain still load.
	 */
	public ModifySchedulesPanel(ApplicationContext appContext, int relationID, long domainId, 
			String privAppScope, String privName, int scheduleType) {
		this(appContext, relationID, (List<CsModelHandle>)null, false, false, false, privAppScope, privName, 
				scheduleType, domainId);
	}
	
	
	public ModifySchedulesPanel(ApplicationContext appContext, int relationID, CsModelHandle mh, 
			boolean autoAssociateSchedules, String privAppScope, String privName, int scheduleType) {
		this(appContext, relationID, Collections.singletonList(mh), autoAssociateSchedules, false, false, privAppScope, 
				privName, scheduleType);
	}
	
	public ModifySchedulesPanel(ApplicationContext appContext, int relationID, CsModelHandle mh, 
			boolean autoAssociateSchedules, boolean allow24x7Schedule, boolean set24x7ByDefault, 
			String privAppScope, String privName, int scheduleType) {
		this(appContext, relationID, mh != null ? Collections.singletonList(mh) : null, 
				autoAssociateSchedules, allow24x7Schedule, set24x7ByDefault, privAppScope, 
				privName, scheduleType);
	}
	
	public ModifySchedulesPanel(ApplicationContext appContext, int relationID, List<CsModelHandle> mhList, 
			boolean autoAssociateSchedules, String privAppScope, String privName, int scheduleType) {
		this(appContext, relationID, mhList, autoAssociateSchedules, false, false, privAppScope, privName, 
				scheduleType);
	}

	/**
	 * Every constructor ends up in buildPanel, which ends in setMHList and so starts the
	 * background load.
	 */
	public ModifySchedulesPanel(ApplicationContext appContext, int relationID, List<CsModelHandle> mhList, 
			boolean autoAssociateSchedules, boolean allow24x7Schedule, boolean set24x7ByDefault, 
			String privAppScope, String privName, int scheduleType) {

			super(appContext, relationID, privAppScope, privName, scheduleType, allow24x7Schedule);
			buildPanel(appContext, relationID, mhList, autoAssociateSchedules, allow24x7Schedule, 
					   set24x7ByDefault, privAppScope, privName, scheduleType);	
		
	}
	/*
	 * Constructor added for Schedule --> Model Handle Association
	 */
	public ModifySchedulesPanel(ApplicationContext appContext, int relationID, List<CsModelHandle> mhList, 
			boolean autoAssociateSchedules, boolean allow24x7Schedule, boolean set24x7ByDefault, 
			String privAppScope, String privName, int scheduleType, boolean rightListTitle, ModifySchedulesDialog dialog, boolean isMaintenance) {

		// The three fields are stored before buildPanel because buildPanel passes rightListTitle,
		// isMaintenanceDialog and modifyDialog to the new ScheduleLeftRightList.
		super(appContext, relationID, privAppScope, privName, scheduleType, allow24x7Schedule);
		this.rightListTitle = rightListTitle;
		this.modifyDialog = dialog;
		this.isMaintenanceDialog = isMaintenance;
		buildPanel(appContext, relationID, mhList, autoAssociateSchedules, allow24x7Schedule, 
				   set24x7ByDefault, privAppScope, privName, scheduleType);	
		
	}	

	/*
	 * Optionally loads the associated schedules and counts the associations
	 * of the schedules on the right list
	 */
	public ModifySchedulesPanel(ApplicationContext appContext, int relationID, List<CsModelHandle> mhList, 			
			boolean autoAssociateSchedules, String privAppScope, String privName, int scheduleType, 
			boolean loadRightList, boolean rightListTitle, ModifySchedulesDialog dialog, boolean isMaintenance) {
		
		this(appContext, relationID, mhList, autoAssociateSchedules,  
				false, false, privAppScope, privName, scheduleType,
				rightListTitle, dialog, isMaintenance);		
		// Assigned after this(...) has already started loading; it is read only when loaded data
		// reaches initPanel(models, assocsList) and in addRemoveSchedulesAssocs.
		this.loadRightList = loadRightList;								   
	}


	public ModifySchedulesPanel(ApplicationContext appContext, int relationID, List<CsModelHandle> mhList, 
			boolean autoAssociateSchedules, boolean allow24x7Schedule, boolean set24x7ByDefault, 
			String privAppScope, String privName, int scheduleType, long domainId) {

			super(appContext, relationID, privAppScope, privName, scheduleType, allow24x7Schedule);

			// Must be set before buildPanel: setMHList(null) keeps existing domainIDs and loads
			// only when the array is non-empty.
			domainIDs = new long[1];
			domainIDs[0] = domainId;
			
			buildPanel(appContext, relationID, mhList, autoAssociateSchedules, allow24x7Schedule, 
					   set24x7ByDefault, privAppScope, privName, scheduleType);	
		
	}	
	private void buildPanel(ApplicationContext appContext, int relationID, List<CsModelHandle> mhList, 
			boolean autoAssociateSchedules, boolean allow24x7Schedule, boolean set24x7ByDefault, 
			String privAppScope, String privName, int scheduleType) {
	
		this.autoAssociateSchedules = autoAssociateSchedules;
		this.set24x7ByDefault = set24x7ByDefault;
		this.allow24x7Schedule = allow24x7Schedule;
		
		setLayout(new TableLayout(SIZES));

		currentSchedulesLM = new DefaultListModel();
		itemList = new ScheduleLeftRightList(
			ResourceManager.getString(AbstractSchedulesPanel.class, "avail"),
			availableSchedules,
			ResourceManager.getString(ModifySchedulesPanel.class, rightListTitle ? "current" : "selected"), 
			currentSchedulesLM, isMaintenanceDialog, modifyDialog);
		
		// Requires the left list of ScheduleLeftRightList to be a JFilterList, otherwise the cast
		// throws; the create button is placed after a 5 pixel strut in the filter row.
		JPanel filterPanel = ((JFilterList)itemList.getLeftJList()).getFilterComponent();
		filterPanel.add( Box.createHorizontalStrut(5) );
		filterPanel.add(createButton);
		
		
		// 15 rows by 35 'M' widths; see setPreferredListSize for the arithmetic.
		setPreferredListSize(15, 35);

		// if a check box is set to always active
		if (allow24x7Schedule) {
		  // add always active 24x7 check box
		  activeCheckBox = new JCheckBox(ResourceManager.getString(ModifySchedulesPanel.class, "alwaysActive"));
		  // Starts disabled; initPanel(models, assocsList) enables it and sets its state from the
		  // loaded associations.
		  activeCheckBox.setSelected(set24x7ByDefault);
		  activeCheckBox.setEnabled(false);
		  // Registered after setSelected, so the default state does not fire itemStateChanged and
		  // trigger an apply.
		  activeCheckBox.addItemListener(this);

		  add(activeCheckBox, "0,0");
		  add(itemList, "0,2");
		} else add(itemList, "0,2");		

		// Called last because it clears itemList and currentSchedulesLM, which must already exist.
		setMHList(mhList);

	}
	
	public void dispose() {
		
		super.dispose();
		// After dispose currentSchedulesLM is null, and getCurrentSchedules then returns null.
		if (activeCheckBox != null) {
			// Remove the listener and reclaim memory allocated for the 'activeCheckBox'.
			activeCheckBox.removeItemListener(this);
			activeCheckBox = null;
		}
		
		if (currentSchedulesLM != null) {
			currentSchedulesLM.removeListDataListener(this);
			currentSchedulesLM = null;
		}
	}

	/**
	 * Sizes the scroll area from the left list's font; with a 16 pixel line height and a 10 pixel
	 * 'M', 15 rows by 35 columns gives 350 by 240.
	 */
	public void setPreferredListSize (int numRows, int numCols) {
		
		JList list = itemList.getLeftJList();
		FontMetrics fm = list.getFontMetrics(list.getFont());
		int cellHeight = fm.getHeight();
		int height = cellHeight * numRows;
		int width = fm.charWidth ('M') * numCols;
		itemList.setPreferredScrollerSize (new Dimension(width, height));

	}

	public void removeAllSchedules() {
		// Moving items left fires intervalRemoved, so with auto-association on the removals are
		// batched and written.
		itemList.moveAllLeft();
	}
	
	public void clearAllSchedules() {
		itemList.moveAllLeft();
		// Also empties the starting set, so the next apply compares the right list against no
		// prior associations.
		if (initialAssociatedSchedules != null) initialAssociatedSchedules.clear();
	}
	
	private void addCurrentSchedule(ScheduleItem item) {
		
		// If it is not is a always active schedule 
		if (!item.is24x7) {
			
			boolean old = autoAssociateSchedules;
			// Auto-association is switched off while inserting so intervalAdded neither mirrors
			// nor queues the item; this method mirrors it itself at the index returned by
			// addToListModel, and a negative index means nothing was inserted.
			autoAssociateSchedules = false;
			
			int index = addToListModel(item, currentSchedulesLM);
			if (index >= 0)
				currentSchedulesList.add(index, item);
			
			autoAssociateSchedules = old;
			removeAvailableSchedule(item);
		}
	}
	
	
	private void removeCurrentSchedule(ScheduleItem item) {
		
		// Check whether the item is present in the list.
		int index = currentSchedulesLM.indexOf(item);
		// Same suppression as addCurrentSchedule; the size check keeps a shorter mirror list from
		// throwing.
		if (index >= 0) {
			
			// Don't try to associate schedules autmatically
			boolean old = autoAssociateSchedules;
			autoAssociateSchedules = false;			
			currentSchedulesLM.remove(index);

			if( index < currentSchedulesList.size())
				currentSchedulesList.remove(index);		
			
			autoAssociateSchedules = old;
		}
	}
	

	private void initPanel(Model[] models, List<Association[]> assocsList) {
		
		// addSchedules runs first so scheduleMHMap can resolve the right-hand handles counted
		// below.
		addSchedules(models);
		createButton.setEnabled(isEnabled());
		for (int i = 0; assocsList != null && i < assocsList.size(); i++) {
			Association[] assocs = assocsList.get(i);
			if (loadRightList) {
				for (int j = 0; j < assocs.length; j++) {
					ScheduleItem item = scheduleMHMap.get(assocs[j].getRightMH());
					if (item != null) {
						// Each association whose right handle maps to a schedule adds one; with
						// loadRightList false nothing is counted and no loaded schedule reaches
						// the right list.
						item.assocCount.setValue(item.assocCount.intValue() + 1);					
					}
				}
			

			}
		}
		
		if (contextMHList.size() > 0) {		
			Iterator iter = scheduleNameMap.values().iterator();
			while (iter.hasNext()) {
				ScheduleItem item = (ScheduleItem) iter.next();
				// Example with 3 context handles: a schedule counted 3 times goes right and into
				// the starting set; one counted once stays left and shows the someSchedule status
				// when a presenter is set. A 24x7 schedule still enters the starting set though
				// addCurrentSchedule skips it.
				if (item.assocCount.intValue() == contextMHList.size()) {
					addCurrentSchedule(item);
					initialAssociatedSchedules.add(item);
				} else if (item.assocCount.intValue() > 0 && statusPresenter != null)
					statusPresenter.showStatusLabel(
						ResourceManager.getString(ModifySchedulesPanel.class, "someSchedule")
					);
			}
			
		}
		

		if(activeCheckBox != null){

			activeCheckBox.setEnabled(isEnabled());
			// Ticks the box and hides the lists when has24x7Schedule finds one, else unticks and
			// shows them.
			if (has24x7Schedule()) {
				activeCheckBox.setSelected(true);
				itemList.setVisible(false);
			} else {
				  // If 'Always Active' was not selected, then we set it to false
				  activeCheckBox.setSelected(false);
				  itemList.setVisible(true);
			}
		}
		
		enableListeners();
		// The listener is added last so the initial fill never reaches intervalAdded, and only if
		// absent so a repeated load through setAssociationList does not register it twice.
		boolean add = true;
		ListDataListener[] l = currentSchedulesLM.getListDataListeners();
		for (int i = 0; i < l.length; i++) {
			if (l[i] == this) {
				add = false;
				break;
			}
		}
		if (add)
			currentSchedulesLM.addListDataListener(this);
		
	}
	
	private void initPanel() {
			
		// Repository calls run on the global thread pool; results go back to the event thread with
		// invokeLater, and are dropped if the superclass's stopped flag is set by then.
		ThreadPool.addToGlobalQueue(
			new ThreadTask() {
				public void performTask() {
					
					// get the list of schedule models ( Model Handles )
					List<CsModelHandle> mhList = 
						modelRepository.getModelsOfType(268435456, ModifySchedulesPanel.this, false);
					
					// Get the models associated with the schedules in the MH list
					final Model[] models = modelRepository.getModels(mhList, ScheduleDefs.ALL_ATTRS);
					
					List<Association[]> assocsList = null;
					// With no context handles no associations are fetched, and an empty list is
					// used instead.
					if (contextMHList.size() > 0) {
						List<Association[]> tmpAssocsList = relationRepository.getAssociations(
							relationID, contextMHList, Side.LEFT_SIDE, ModifySchedulesPanel.this);
						assocsList = tmpAssocsList;
					}
					else
						assocsList = new ArrayList<Association[]>();

					// A final copy is needed for capture by the anonymous Runnable.
					final List<Association[]> finalAssocsList = assocsList; 
					SwingUtilities.invokeLater(
								new Runnable() {
									public void run() {
										// Check if the panel is stopped
										if (!stopped) {												
											initPanel(models, finalAssocsList);
										}
									}
								}
							);
						}
					
						public String getName() {
							return "ModifySchedulesPanel.initPanel";
					}
				}
			);
	}
	
	private boolean has24x7Schedule() {
		
		// True if any starting-set schedule is 24x7; with set24x7ByDefault also true when the
		// starting set is empty. Example: default on and nothing associated gives true; default on
		// with one ordinary schedule associated gives false.
		boolean has24x7 = false;
		Iterator iter = initialAssociatedSchedules.iterator();
		while (iter.hasNext() && !has24x7) {
			ScheduleItem item = (ScheduleItem)iter.next();
			has24x7 = item.is24x7;
		}
		
		if( set24x7ByDefault && !has24x7 && initialAssociatedSchedules.size() == 0)
			has24x7 = true;
		
		return has24x7;
	}

	public void setEnabled(boolean enabled) { 
	
		super.setEnabled(enabled);
		if (enabled) {
			// Let's make sure we have some context mh to enable the buttons
			boolean modelContextExists = contextMHList.size() > 0;
			if(activeCheckBox != null) {
				activeCheckBox.setEnabled(true);
			}		
			createButton.setEnabled(modelContextExists);
			itemList.setEnabled(modelContextExists);
		} else {
			if(activeCheckBox != null) {
			activeCheckBox.setEnabled(false);
			}		
			createButton.setEnabled(false);
			itemList.setEnabled(false);
		}
	}
	/**
	 * Like setEnabled, but enables the button and lists even without context handles.
	 */
	public void enableOrDisable(boolean enabled) { 
		
		super.setEnabled(enabled);
		if (enabled) {		
			if (activeCheckBox != null) {
				activeCheckBox.setEnabled(true);
			}		
			createButton.setEnabled(enabled);
			itemList.setEnabled(enabled);
		} else {
			if(activeCheckBox != null) {
			activeCheckBox.setEnabled(false);
			}		
			createButton.setEnabled(false);
			itemList.setEnabled(false);
		}
	}
	public void setMH(CsModelHandle mh) {
		// Compares by reference, so an equal but distinct handle object still triggers a full
		// reload.
		if (contextMHList.size() != 1 || (contextMHList.size() == 1 && contextMHList.get(0) != mh))
			setMHList(Collections.singletonList(mh));
	}
	
	public void setMHList(List<CsModelHandle> mhList) {
	
		// Listeners are detached first so repository or list events cannot change state while
		// everything is cleared and reloaded.
		currentSchedulesLM.removeListDataListener(this);
		modelRepository.stopListening(this);
		relationRepository.stopListening(this);
		// A null list keeps domainIDs from the domain constructor; a non-null list replaces them
		// with one ID per kept handle.
		if (mhList != null)
			domainIDs = null;
								
		contextMHList.clear();
		initialAssociatedSchedules.clear();

		((DefaultListModel)itemList.getLeftJList().getModel()).removeAllElements();
		((DefaultListModel)itemList.getRightJList().getModel()).removeAllElements();
		createButton.setEnabled(false);
		if (activeCheckBox != null) {
			activeCheckBox.setEnabled(false);
		}		
		scheduleNameMap.clear();
		scheduleMHMap.clear();
						
		if (mhList != null) {

			for (int i = 0; i < mhList.size(); i++) {
				CsModelHandle mh = mhList.get(i);
				// Null and NULL_MODEL_HANDLE entries are dropped; [h1, null, NULL_MODEL_HANDLE]
				// leaves contextMHList [h1] and one domain ID.
				if (mh != null && 
					!mh.equals(CsModelHandle.NULL_MODEL_HANDLE)) {
					contextMHList.add(mh);
				}
			}
			domainIDs = new long[contextMHList.size()];	
			for (int i = 0; i < contextMHList.size(); i++) {
				CsModelHandle mh =  contextMHList.get(i);				
				domainIDs[i] = mh.getModelDomainID();
			}
			// Runs for any non-null list, even one left empty by filtering; a null list loads only
			// with existing domain IDs.
			initPanel();
		} else if (domainIDs != null && domainIDs.length > 0)
			initPanel();
	}
	
	
	/*
	 * The internal data structures use a list of model handles instead of a
	 * single mh, so multiple mh's are supported while the single method call
	 * is kept.
	 */
	public void updateMH(CsModelHandle mh) {
		updateMHList(Collections.singletonList(mh));
	}	
	
	/**
	 * Replaces the context without clearing lists or reloading, and without the null filtering
	 * done in setMHList.
	 */
	public void updateMHList(List<CsModelHandle> mhList) {
		contextMHList.clear();
		if (mhList != null)
			contextMHList.addAll(mhList);
	}		
	
	public void setAssociationList(final CsModelHandle modelHandle, final List<Association[]> assocsList) {		
		updateMH(modelHandle);
		// Stays disabled until initPanel(models, assocsList) sets it from isEnabled; the
		// associations come from the caller rather than from relationRepository.
		createButton.setEnabled(false);
		ThreadPool.addToGlobalQueue(
			new ThreadTask() {
				public void performTask() {
					
					// get the list of schedule models ( Model Handles )
					List<CsModelHandle> mhList = 
						modelRepository.getModelsOfType(268435456, ModifySchedulesPanel.this, false);
					
					// Get the models associated with the schedules in the MH list
					final Model[] models = modelRepository.getModels(mhList, ScheduleDefs.ALL_ATTRS);
					
					if (modelHandle != null) {
						domainIDs = new long[1];
						domainIDs[0] = modelHandle.getModelDomainID();
					}
					SwingUtilities.invokeLater(
						new Runnable() {
							public void run() {
								initPanel(models, assocsList);
								// With auto-association off the starting set is emptied after
								// loading, so the next apply starts from no prior associations.
								if (!autoAssociateSchedules)
									initialAssociatedSchedules.clear();
							}
						}
					);
				}
				
				public String getName() {
					return "ModifySchedulesPanel.updateMHList";
				}
			}
		);		
				
	}
	
	public int getRelationID() { return relationID; }

	public boolean addRemoveSchedulesAssocs(boolean isMaintenanceDialog) { 
		// Stored in the field, so it also affects later calls to the no-argument version.
		this.isMaintenanceDialog = isMaintenanceDialog;
		return addRemoveSchedulesAssocs();
	}
	
	/* 
	 * Associate or de-associate the schedule list from the model handles depending
	 * whether the item has been added or removed form the schedule list
	 */
	public boolean addRemoveSchedulesAssocs() { 

		//If modelhandlelist is empty then return
		if(contextMHList.size() == 0)
			return false;

		// Target schedule handles: the first mhMap handle of each right-list item, in list order.
		List<CsModelHandle> modelList = new ArrayList<CsModelHandle>();
		
		// When ticked, the target holds only the handle of the first is24x7 schedule met while
		// iterating scheduleMHMap.
		if (activeCheckBox != null && activeCheckBox.isSelected()) {				
			
			CsModelHandle activeMH = null;
			Iterator<Map.Entry<CsModelHandle, ScheduleItem>> iter = scheduleMHMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<CsModelHandle, ScheduleItem> e = iter.next();
				ScheduleItem item = e.getValue();
				CsModelHandle mh = e.getKey();
				if (item.is24x7) {
					activeMH = mh;
					break;
				}
			}
			modelList.add(activeMH);							
		} else {
			for (int i = 0; i < currentSchedulesLM.getSize(); i++) {
				ScheduleItem item = (ScheduleItem)currentSchedulesLM.get(i);
				modelList.add(item.mhMap.values().iterator().next());
			}
		}
		boolean successValue = false;
		// The maintenance dialog goes through addRemoveSchedulesAssocCommon with true, the other
		// paths through the three-argument addRemoveSchedulesAssocs; both receive the current
		// starting set.
		if(isMaintenanceDialog)
			 successValue = addRemoveSchedulesAssocCommon(contextMHList, modelList, 
					initialAssociatedSchedules, true);
		else	
			 successValue = addRemoveSchedulesAssocs(contextMHList, modelList, 
					initialAssociatedSchedules);

		
		// Rebuilt from the target whatever the result; right list {A,B} with starting set {B,C}
		// leaves {A,B}. With loadRightList false it stays empty.
		if(initialAssociatedSchedules != null)
			initialAssociatedSchedules.clear();
		else initialAssociatedSchedules = new HashSet<ScheduleItem>();
		
		// Make sure that all the newly associated schedules are registered as currentAssociated schedules
		for (int i = 0; i < modelList.size(); i++)
		{
			if(loadRightList)
				initialAssociatedSchedules.add(scheduleMHMap.get(modelList.get(i)));	
		}

		return successValue;
	}
	
	/*
	 * Returns the schedules associated with the corr. model handles
	 */
	public Set<ScheduleItem> getAssociatedSchedules(List<CsModelHandle> mhList){
		
		Set<ScheduleItem> tempItems = new HashSet<ScheduleItem>();		
		// Queries synchronously on the calling thread; a right-hand handle with no schedule in
		// scheduleMHMap adds null to the set.
		List<Association[]> assocsList = relationRepository.getAssociations(
				relationID, mhList, Side.LEFT_SIDE, this);
		
		for (int i = 0; assocsList != null && i < assocsList.size(); i++) {
			Association[] assocs = assocsList.get(i);
			for (int j = 0; j < assocs.length; j++) {
				ScheduleItem item = scheduleMHMap.get(assocs[j].getRightMH());
				tempItems.add(item);
			}
		}	
		
		return tempItems;
	}
	
	
	/*
	 * Overrides the ModelHandle --> schedules association
	 */
	public boolean overrideSchedulesAssoc(List<CsModelHandle> mhList){
		
		// Applies the current right list to the given handles, using their present associations as
		// the starting set, regardless of contextMHList.
		List<CsModelHandle> scheduleMHList = new ArrayList<CsModelHandle>();
		for (int i = 0; i < currentSchedulesLM.getSize(); i++) {
			ScheduleItem item = (ScheduleItem)currentSchedulesLM.get(i);
			scheduleMHList.add(item.mhMap.values().iterator().next());
		}		
		
		boolean result = addRemoveSchedulesAssocCommon(mhList, scheduleMHList, 
				getAssociatedSchedules(mhList), true);

		return result;
	}
	
	private boolean associateSchedulesToModels(List<ScheduleItem> items) {
		
		// Passes null as the starting set, so only additions are requested.
		List<CsModelHandle> scheduleMHList = new ArrayList<CsModelHandle>();
		for (int i = 0; i < items.size(); i++)
			scheduleMHList.add(items.get(i).mhMap.values().iterator().next());
		
		return addRemoveSchedulesAssocs(contextMHList, scheduleMHList, null);
		
	}
	
	private boolean removeSchedulesFromModels(List<ScheduleItem> items) {
		
		// Passes an empty target with the given items as the starting set.
		return addRemoveSchedulesAssocs(contextMHList, new ArrayList<CsModelHandle>(), items);
	}
	
	private boolean associateScheduleToModels(ScheduleItem item) {		
		return associateSchedulesToModels(Collections.singletonList(item));
	}
	
	protected void scheduleCreated(ScheduleItem item) {

		// Only schedules not already on the right; with auto-association the schedule is shown
		// only if associating succeeded, and addCurrentSchedule's suppression keeps intervalAdded
		// from associating it again.
		if (currentSchedulesLM.indexOf(item) < 0) {
		    if (autoAssociateSchedules) {
				if (associateScheduleToModels(item))
					addCurrentSchedule(item);
			} else addCurrentSchedule(item);	
		    if(isMaintenanceDialog) {
		    	modifyDialog.setApplyBtn();		    		
		    }
		}			
						
	}
	
	public void contentsChanged(ListDataEvent e) {}
	
	public void intervalAdded(ListDataEvent e) {

		if (autoAssociateSchedules) {

			// Mirrors each inserted item at its index and queues it.
			for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
				ScheduleItem item = (ScheduleItem)currentSchedulesLM.get(i);
				currentSchedulesList.add(i, item);
				addScheduleList.add(item);
			}
			// Interval add events arriving in quick succession are collected
			// and handled together after a 200 ms delay.
			if (addScheduleTimer == null) {
				// Only the first event starts a timer, so later events join its batch; moves at 0,
				// 50 and 150 ms give one call at 200 ms with all three. Swing timers fire on the
				// event thread.
				addScheduleTimer = new Timer(200, new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							associateSchedulesToModels(addScheduleList);
							// The timer is nulled and the queue cleared after the call, so the
							// next event opens a new batch.
							addScheduleTimer = null;
							addScheduleList.clear();
					    }
					});
			    addScheduleTimer.setRepeats(false);
			    addScheduleTimer.start();
			}
		}		
	}
	
	public void intervalRemoved(ListDataEvent e) {
		if (autoAssociateSchedules) {
			// Interval 2..4 removes index 2 three times from the mirror.
			for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
				// each removal shifts the rest of the interval down to index0
				ScheduleItem item = currentSchedulesList.remove(e.getIndex0());
				remScheduleList.add(item);
			}
			// Interval remove events arriving in quick succession are collected
			// and handled together after a 200 ms delay.
			if (remScheduleTimer == null) {
				// Same batching as intervalAdded, writing removals instead.
				remScheduleTimer = new Timer(200, new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							removeSchedulesFromModels(remScheduleList);							
							remScheduleTimer = null;
							remScheduleList.clear();
						}
		
					});
			    remScheduleTimer.setRepeats(false);
			    remScheduleTimer.start();
			}
		}					
	}

	/**
	* Updates the effects of Always Active check box
	*/
	public void itemStateChanged(ItemEvent item_event){

		// Ticking hides the lists; with auto-association the change is applied at once, sending
		// only the 24x7 schedule when ticked and the right list when unticked.
		if (item_event.getStateChange() == ItemEvent.SELECTED) itemList.setVisible(false);
		else itemList.setVisible(true);

		if (autoAssociateSchedules) {
			addRemoveSchedulesAssocs();
		}

	}

	protected void scheduleRemoved(ScheduleItem item) {
		
		// A deleted schedule leaves the right list and the starting set.
		removeCurrentSchedule(item);
		initialAssociatedSchedules.remove(item);
		
	}

	protected void scheduleAdded(ScheduleItem item) {

		// Iterates a copy because associationAdded can append to pendingAssocs while replaying.
		Iterator iter = new ArrayList<Association>(pendingAssocs).iterator();
		while (iter.hasNext()) {
			Association assoc = (Association)iter.next();
			int size = pendingAssocs.size();
			associationAdded(assoc);
			// If the replay re-queued the association, the duplicate it appended at index size is
			// removed.
			if (pendingAssocs.size() > size)
				pendingAssocs.remove(size);
			// Once the schedule just added is on the right list, the replayed association leaves
			// the queue.
			if (currentSchedulesLM.indexOf(item) >= 0)
				pendingAssocs.remove(assoc);
		}

	}

	public void associationAdded(Association assoc) {
		
		ScheduleItem item = scheduleMHMap.get(assoc.getRightMH());
		// Schedules already on the right are ignored; a count equal to the context size moves the
		// schedule right and into the starting set.
		if (item != null && currentSchedulesLM.indexOf(item) < 0) {
			item.assocCount.setValue(item.assocCount.intValue() + 1);
			if (item.assocCount.intValue() == contextMHList.size()) {
				addCurrentSchedule(item);
				initialAssociatedSchedules.add(item);
			}
		} else if (item == null)
			pendingAssocs.add(assoc);
	}

	protected void associatedScheduleRemoved(ScheduleItem item, CsModelHandle mh) {
		
		// Losing one association means the schedule is no longer on every context handle, so it
		// moves back to the available list.
		item.assocCount.setValue(item.assocCount.intValue() - 1);
		removeCurrentSchedule(item);
		initialAssociatedSchedules.remove(item);
		addAvailableSchedule(item);
	}

	protected void setStatusPresenter(StatusPresenter status_presenter) {
		statusPresenter = status_presenter;
	}
	
	public CsModelHandle[] getCurrentSchedules() {
		List<CsModelHandle> mhs = new ArrayList<CsModelHandle>();
		if (currentSchedulesLM != null) {
			CsModelHandle[] mh = new CsModelHandle[currentSchedulesLM.getSize()];
			for (int i = 0; i < currentSchedulesLM.getSize(); i++) {
				ScheduleItem item = (ScheduleItem)currentSchedulesLM.get(i);
				// Takes the first mhMap handle of each right-list schedule, in list order.
				mh[i] = item.mhMap.values().iterator().next();
			}
			return mh;
		} else {
			return null;
		}
	}
	
	public List<ScheduleItem> getCurrentSchedulesList(){
		// Returns the mirror list itself, not a copy.
		return currentSchedulesList;
	}
	
}
