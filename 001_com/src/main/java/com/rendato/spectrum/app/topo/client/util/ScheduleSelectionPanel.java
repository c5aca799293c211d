/*
 * Shows a Select button and a label naming the schedule chosen for a context model. setModel loads
 * all schedules and the model's existing associations on a pool thread. It then fills the maps and
 * shows the first associated schedule on the Swing thread. The loadGeneration counter discards
 * results from loads that a later setModel has superseded. Select opens ScheduleSelectionDialog
 * and keeps the choice locally, and createAssociation later applies it by comparing it with
 * associatedSchedules. Association events keep that list and the label up to date.
 */
package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.client.util.ScheduleAPI;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ScheduleDefs;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * TABLE-STYLE UI:
 * +--------------------------------------------+
 * | [select button] |  [Selected schedule name] |
 * +--------------------------------------------+
 */
public class ScheduleSelectionPanel extends AbstractSchedulesPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Columns are the button at preferred width, a 10-pixel gap and the label filling the rest;
     * there is a single preferred-height row.
     */
    private static final double[][] SIZES = new double[][] { { 0, -2, 10, -1, 0 }, // columns
            { 0, -2, 0 } // rows
    };

    public static final String NOT_SCHEDULED=
            ResourceManager.getString(ScheduleSelectionPanel.class, "none");
    
    protected JButton scheduleBtn;
    protected JLabel  scheduleLabel;

    protected CsModelHandle contextModelHandle;
    /**
     * Handles of the schedules now linked to the context model. Only the first one is shown, but
     * all of them form the initial set in createAssociation.
     */
    protected List<CsModelHandle> associatedSchedules = new ArrayList<CsModelHandle>();
    protected CsModelHandle selectedScheduleMH;
    protected long domainID=0;
    /**
     * Raised by each setModel. A background result carries the value from its start and is applied
     * only while that value is still current.
     */
    private int loadGeneration = 0;

    protected boolean noneOptionAvailable=true;
    protected boolean autoAssociateSchedules=false;
    
    /**
     * Default constructor
     * 
     * @param applicationContext
     *            application context
     * @param relationID
     *            relationship id
     * @param scheduleType
     *            schedule type to use when associating items with schedules
     * @param privAppScope
     *            privileged application scope
     * @param privName
     *            privileged feature/function name
     */
    public ScheduleSelectionPanel(ApplicationContext applicationContext, int relationID, int scheduleType, String privAppScope, String privName) {
        // Defaults: no 24x7 schedule, no None option and no association from inside the dialog.
        this(applicationContext, relationID, scheduleType, false, false, false, privAppScope, privName);
    }

    public ScheduleSelectionPanel(ApplicationContext applicationContext, int relationID, int scheduleType, boolean allow24x7Schedule,
            boolean noneOptionAvailable, boolean autoAssociateSchedules, String privAppScope, String privName) {
        super(applicationContext, relationID, privAppScope, privName, scheduleType, allow24x7Schedule);

        this.noneOptionAvailable = noneOptionAvailable;
        this.autoAssociateSchedules = autoAssociateSchedules;
        
         /******************************************************************
         * LAYOUT
         ******************************************************************/
        setLayout(new TableLayout(SIZES));
               
        // Create button for selecting schedule to associate to the model.
        scheduleBtn = new JButton(ResourceManager.getString(ScheduleSelectionPanel.class, "select") + "...");
        scheduleBtn.addActionListener(this);
        // Stays disabled until initPanel runs after the first load, so the dialog never opens
        // before the schedule maps are filled.
        scheduleBtn.setEnabled(false);
        add(scheduleBtn,"1,1");

        // Label displaying schedule name
        scheduleLabel = new JHTMLLabel(NOT_SCHEDULED);
        add(scheduleLabel,"3,1");

        // Register label with tooltip manager
        ToolTipManager.sharedInstance().registerComponent(scheduleLabel);
    }

    @Override
    public void dispose() {
        ToolTipManager.sharedInstance().unregisterComponent(scheduleLabel);
        contextModelHandle = null;
        super.dispose();
    }
    
    public boolean isScheduleChosen(){
        return (selectedScheduleMH != null);
    }

    public void noneOptionAvailable(boolean none_option_available){
        noneOptionAvailable = none_option_available;
    }
    
    public int getRelationID(){
        return relationID;
    }
            
    public CsModelHandle getSelectedModelHandle(){        
        return selectedScheduleMH;
    }
    
    public String getSelectedName(){
        return (selectedScheduleMH != null ? scheduleLabel.getText() : null);
    }
    
    public void setModel(final CsModelHandle context_model_handle, long domain_id){
        domainID = domain_id;
        domainIDs = new long[] { domainID };
        
        // If the context model handle is the same then there is noting to do
        if(context_model_handle == null || contextModelHandle == null || !contextModelHandle.equals(context_model_handle)){
            contextModelHandle = context_model_handle;
            
            // Clear previous items
            selectedScheduleMH = null;
            associatedSchedules.clear();
            // Stops association events for the old model; initPanel turns listening back on once
            // the new load is applied.
            relationRepository.stopListening(this);
            
            // A handle whose isNull() is true counts as no context, so schedules are loaded but no
            // associations are looked up.
            if(contextModelHandle != null && contextModelHandle.isNull()) {
                // Null out context model handle if dummy object
                contextModelHandle = null;
            }
            
            scheduleBtn.setEnabled(false);
            
            // Initialze schedule mapping on a background thread.
            final CsModelHandle finalContextMH = contextModelHandle; 
            // Example: setModel(A) takes ID 1 and setModel(B) takes ID 2. If A's results arrive
            // later, 1 no longer equals 2 and they are dropped.
            final int loadID = ++loadGeneration;
            ThreadPool.addToGlobalQueue(new ThreadTask() {
                @Override
                public void performTask() {
                    //  Populate the schedules list asynchronously and then set the selected value in the UI thread
                    // 268435456 is the schedule model type
                    List schedMHList = modelRepository.getModelsOfType(268435456, ScheduleSelectionPanel.this, false);
                    Model[] models = modelRepository.getModels(schedMHList, ScheduleDefs.ALL_ATTRS);
                    
                    // Now initialize the association to the schedule if any
                    Association[] assocs = null;
                    if(finalContextMH != null) {
                        assocs = relationRepository.getAssociations(relationID, finalContextMH, Side.LEFT_SIDE, ScheduleSelectionPanel.this);
                    }
                    final List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
                    // Each association's right-hand handle is a linked schedule; with no context,
                    // or a null result, the list stays empty.
                    for (int i = 0; assocs != null && i < assocs.length; i++) {
                        mhList.add(assocs[i].getRightMH());
                    }
                    // get schedule model for the first association
                    Model model = mhList.size() > 0 ? modelRepository.getModel(mhList.get(0), ScheduleDefs.ALL_ATTRS, null) : null;

                    final Model finalModel = model;
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Results are applied only when this is still the latest load
                            // started by setModel.
                            if(loadID == loadGeneration) {
                                addSchedules(models);
                                initPanel(mhList, finalModel);
                            }
                        }
                    });
                }
                @Override
                public String getName() {
                    return "ScheduleSelectionPanel.setModel";
                }
            });
        }
    }
    
    private void initPanel(List<CsModelHandle> mhList, Model model){
        // The button follows the panel's enabled state rather than being switched on
        // unconditionally.
        scheduleBtn.setEnabled(isEnabled());
        
        associatedSchedules.addAll(mhList);
        if(model != null) {
            // Init panel from current associated schedule
            updateSchedulePanel(model);
        } else if(autoSelect24x7 && selectedScheduleMH == null) {
            autoSelect24x7Schedule();
        }
       
        relationRepository.enableListener(this);
    }

    protected void updateSchedulePanel(Model model){
        // A null model resets both the label and the handle, so isScheduleChosen then returns
        // false.
        if(model != null){
            String name = ScheduleAPI.generateScheduleName(model);
            // attribute 13 holds the schedule description
            String desc = (String)model.getAt(13);
            ScheduleItem item = new ScheduleItem(name, desc);
            
            scheduleLabel.setText(item.toString());
            selectedScheduleMH = model.getMH();
        } else {
            scheduleLabel.setText(NOT_SCHEDULED);
            selectedScheduleMH = null;
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == scheduleBtn){
            // With auto-association, the dialog gets the relation and context and links the
            // schedule itself. Otherwise relation 0 and a null handle make it a plain picker, and
            // createAssociation here applies the choice.
            int relID = autoAssociateSchedules ? relationID : 0;
            CsModelHandle mh = autoAssociateSchedules ? contextModelHandle : null;
            ScheduleSelectionDialog d = new ScheduleSelectionDialog(this, applicationContext, relID, mh, scheduleType,
                    allow24x7Schedule, noneOptionAvailable, privAppScope, privName, selectedScheduleMH, domainIDs[0]);
            d.getScheduleList().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Blocks here because the dialog is modal; the results below are read after it has
            // closed.
            d.setVisible(true);
    
    		// Did the user cancel?
    		if (!d.cancelled()) {		
    		    selectedScheduleMH = d.getSelectedScheduleMH();
    		    String name = d.getSelectedScheduleName();
    		    // Choosing None gives a null name, which is shown as NOT_SCHEDULED; the handle is
    		    // null as well.
    		    scheduleLabel.setText(name != null ? name : NOT_SCHEDULED);
    
    		    // Also, add the selected schedule in the list if it does not already
    		    // exist since it may be a new schedule that was just created in the Schedule dialog
    		    addScheduleMapping(selectedScheduleMH, name, "", false, false);
    		}
        }
    }
    
    public long getDomainID(){
        return domainID;
    }
    
    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        // Overridden so that enabling or disabling the panel also reaches the button, which the
        // panel would not pass on itself.
        scheduleBtn.setEnabled(enabled);
    }
    
    /**
     * Kept so that a later initPanel, after setModel, also picks the 24x7 schedule when nothing is
     * associated.
     */
    private boolean autoSelect24x7= false;
    
    public void autoSelect24x7Schedule(){
        autoSelect24x7 = true;
        // Takes the first 24x7 item in the map's iteration order and stops there; if none exists,
        // label and handle are left unchanged.
        for (Iterator<ScheduleItem> iter=scheduleNameMap.values().iterator(); iter.hasNext();) {
            ScheduleItem item = iter.next();
            if(item.is24x7){
                scheduleLabel.setText(item.toString());
                selectedScheduleMH = item.mhMap.values().iterator().next();
                break;
            }
        }
    }

    /**
     * The handle is set at once, but the label updates only after the background load. The update
     * is skipped if setModel has run or the context has changed since the call. A null load result
     * clears the selection again.
     */
    public void setSelected(final CsModelHandle scheduleMH) {
        this.selectedScheduleMH = scheduleMH;
        // Load the schedule model on a background thread.
        final CsModelHandle finalContextMH = contextModelHandle; 
        // Records the current generation without raising it, so only a later setModel can make
        // this result stale.
        final int loadID = loadGeneration;
        ThreadPool.addToGlobalQueue(new ThreadTask() {
        @Override
            public void performTask() {
                Model model = modelRepository.getModel(scheduleMH, ScheduleDefs.ALL_ATTRS, null);   
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Example: the call was made while context A was current. If setModel(B)
                        // has run since, the generation differs and the result is skipped. With no
                        // context at call time, only the generation is checked.
                        if(loadID == loadGeneration && (finalContextMH == null || (contextModelHandle != null && finalContextMH.equals(contextModelHandle)))) {
                            updateSchedulePanel(model);
                        }
                    }
                });
            }
            @Override
            public String getName() {
                return "ScheduleSelectionPanel.setSelected";
            }
        });
    }
    
    public boolean createAssociation(CsModelHandle model_handle){
        boolean result=true;
        // Replaces the stored context with the given handle before applying the selection.
        contextModelHandle = model_handle;
        CsModelHandle selectedMH = getSelectedModelHandle();
        // No work and a true result when there is no context, or when nothing is selected and None
        // is not offered.
        if(contextModelHandle != null && 
                (selectedMH != null || noneOptionAvailable)){
            // Determine the list of initially associated schedules
            List<ScheduleItem> initialAssociatedSchedules = new ArrayList<ScheduleItem>();
            for (int i=0; i<associatedSchedules.size(); i++){
                initialAssociatedSchedules.add(scheduleMHMap.get(associatedSchedules.get(i)));
            }
            
            // The wanted set is the single selected handle, or an empty list when nothing is
            // selected. Compared with the current associations, this adds the new link and removes
            // the others.
            result = addRemoveSchedulesAssocs(Collections.singletonList(contextModelHandle),
                    (selectedMH != null ? Collections.singletonList(selectedMH) : new ArrayList<CsModelHandle>()), 
                    initialAssociatedSchedules);                    
        }
        return result;
    }
    
    @Override
    public void associationAdded(Association assoc) {
        associatedSchedules.add(assoc.getRightMH());
        // Only the first association drives the label; later ones are just recorded in the list.
        if(associatedSchedules.size() == 1) {
            setSelected(assoc.getRightMH());
        }
    }
    
    @Override
    public void associationRemoved(Association assoc) {
        super.associationRemoved(assoc);
        associatedSchedules.remove(assoc.getRightMH());
        // The label and handle are cleared once no associated schedule remains.
        if(associatedSchedules.size() == 0) {
            updateSchedulePanel(null);
        }
    }

}
