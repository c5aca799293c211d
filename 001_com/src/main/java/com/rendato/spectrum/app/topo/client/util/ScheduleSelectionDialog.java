/*
 * Shows a modal dialog in which the user picks one schedule from a filterable list, creates a new
 * one, or picks the None entry. On OK, it links the chosen schedule to a model handle. The
 * constructor builds a ScheduleListPanel, lays out the list, filter field and buttons, and then
 * calls start(). start() loads the schedules on a pool thread and preselects the previous schedule
 * on the Swing thread. OK, or an action from the list, calls createAssociation(). Only if that
 * returns true are the handle, the name and cancelled=false recorded. The dialog closes either
 * way, so callers read the getters after setVisible returns.
 */
package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.JFilterList;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ScheduleDefs;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Schedule selection dialog
 */
public class ScheduleSelectionDialog extends DDialog implements ActionListener, ListSelectionListener {

    private static final long serialVersionUID = 1L;
    private static final int BORDER = 10;

    /**
     * TableLayout sizes: one fill column between two borders. Rows are a border, the list (-1
     * fills), a border, the filter field (-2 preferred), a border and the buttons (-2). These rows
     * are the cells "1,1", "1,3" and "1,5" used below.
     */
    private static final double[][] SIZES = new double[][]{{BORDER, -1, BORDER}, {BORDER, -1, BORDER, -2, BORDER, -2, BORDER}};

    private JButton okBtn;
    private JButton cancelBtn;
    private ScheduleListPanel selectionPanel;
    private CsModelHandle mh;
    /**
     * Set only when createAssociation succeeds on OK. It stays null on cancel, and is also null
     * when the None entry was chosen.
     */
    private CsModelHandle selectedScheduleMH;
    private String selectedScheduleName;

    public static class ScheduleListPanel extends AbstractSchedulesPanel {

        private static final long serialVersionUID = 1L;
        
        /**
         * Backed by the inherited availableSchedules model, so items added to that model appear in
         * this list.
         */
        JFilterList scheduleList;
        /**
         * When true, the list shows the None entry, and createAssociation may remove associations
         * with no schedule selected.
         */
        boolean noneOptionAvailable;
        /**
         * The schedule to preselect. It also serves as the single initial association when
         * createAssociation works out what to add and remove.
         */
        CsModelHandle prevSchedMH;

        public ScheduleListPanel(ApplicationContext appContext, int scheduleType, boolean allow24x7Schedule,
                boolean noneOptionAvailable, int relationID, String privAppScope, String privName, CsModelHandle prevSchedMH, long domainID){
             super(appContext, relationID, privAppScope, privName, scheduleType, allow24x7Schedule);
             display24x7Schedule = allow24x7Schedule;
             this.noneOptionAvailable = noneOptionAvailable;
             this.prevSchedMH = prevSchedMH;
             // Only one domain is searched, the one passed in (or taken from the model handle by
             // the dialog).
             domainIDs = new long[]{ domainID };
             
             // The filter list operates off the 'availableSchedules' list model
             scheduleList = new JFilterList(availableSchedules);   
             if (noneOptionAvailable){
                 // The None entry is added here, before the background load adds the real
                 // schedules to the same model.
                 availableSchedules.addElement(NONE_SCHEDULE);
             }
             
             // The create button works at once, even before the list has loaded.
             createButton.setEnabled(true);
        }
        
        public JFilterList getScheduleList(){
            return scheduleList;
        }
        
    	/**
    	 * Must run after the list exists. Repository calls run on a pool thread, and every list
    	 * change is posted back with invokeLater.
    	 */
    	public void start() {
            ThreadPool.addToGlobalQueue(new ThreadTask() {
                @Override
                public void performTask() {
                    //  Populate the schedules list asynchronously and then set the selected value in the UI thread
                    // 268435456 is the schedule model type
                    List mhList = modelRepository.getModelsOfType(268435456, ScheduleListPanel.this, false);
                    final Model[] models = modelRepository.getModels(mhList, ScheduleDefs.ALL_ATTRS);
                    
                    // Now in the UI thread add the schedules to the schedule list and set the selected value.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            addSchedules(models);
                            ScheduleItem item=null;
                            // With no previous schedule, None is preselected if offered, otherwise
                            // nothing. With one, its item is looked up in scheduleMHMap after
                            // addSchedules has filled that map.
                            if (prevSchedMH == null){
                                if (noneOptionAvailable){
                                    item = AbstractSchedulesPanel.NONE_SCHEDULE;
                                }
                            }
                            else{
                                item = scheduleMHMap.get(prevSchedMH);
                            }
                            if (item != null){
                                scheduleList.setSelectedValue(item, true);
                            }
                            else{
                            	 scheduleList.setSelectedIndex(-1);
                            }
                        }
                    });
                }
                @Override
                public String getName() {
                    return "ScheduleListPanel";
                }
            });
        }
        
        public CsModelHandle getSelectedModelHandle() {
            //  Get the selected model handle
            CsModelHandle selectedMH = null;
            ScheduleItem item = (ScheduleItem) scheduleList.getSelectedValue();
            // The None entry and an empty selection both give null; any other item yields the
            // first handle stored in its mhMap.
            if (item != null && item != NONE_SCHEDULE) {
                selectedMH = item.mhMap.values().iterator().next();
            }
            return selectedMH;
        }

        public String getSelectedName() {
            //  Get the selected schedule name
            ScheduleItem item = (ScheduleItem) scheduleList.getSelectedValue();
            return item != null && item != NONE_SCHEDULE ? item.toString() : null;
        }
        
        /**
         * Returns true without doing anything when mh is null, or when nothing real is selected
         * and None is not offered. Otherwise the wanted set is the selection, or an empty list
         * when None is chosen, and it is compared with the initial set. Example: previous A,
         * selected B gives wanted [B] and initial [A].
         */
        public boolean createAssociation(CsModelHandle mh) {
            boolean result = true;
            CsModelHandle selectedMH = getSelectedModelHandle();
            if (mh != null && (selectedMH != null || noneOptionAvailable)) {
                List<ScheduleItem> initialAssociatedSchedules = new ArrayList<ScheduleItem>();
                if (prevSchedMH != null) {
                    ScheduleItem item = scheduleMHMap.get(prevSchedMH);
                    if (item != null) {
                        initialAssociatedSchedules.add(item);
                    }
                }
                result = addRemoveSchedulesAssocs(Collections.singletonList(mh),
                        (selectedMH != null ? Collections.singletonList(selectedMH)
                                : new ArrayList<CsModelHandle>()), initialAssociatedSchedules);
            }
            return result;
        }
         
        /*
         * (non-Javadoc)
         * @see com.rendato.spectrum.app.topo.client.util.AbstractSchedulesPanel#scheduleCreated(com.rendato.spectrum.app.topo.client.util.AbstractSchedulesPanel.ScheduleItem)
         */
        @Override
        protected void scheduleCreated(ScheduleItem item) {
            // Add the just created schedule to the Available Schedules list and
                // select it.
                addToListModel(item, availableSchedules);
                // After the new item is added to the list model it is selected, which fires
                // valueChanged and enables OK.
                scheduleList.setSelectedValue(item, true);
        }
    }
    
    /**
     * Turns false only after a successful OK; Cancel, closing the window or a failed association
     * all leave it true.
     */
    private boolean cancelled = true;
    
    public ScheduleSelectionDialog(Component parent, ApplicationContext appContext, int scheduleType, boolean allow24x7Schedule,
            boolean noneOptionAvailable, CsModelHandle schedMHToSelect, long domainID) {
        // Relation ID 0 and a null model handle make createAssociation a no-op that returns true,
        // so this form only picks a schedule.
        this(parent, appContext, 0, null, scheduleType, allow24x7Schedule, noneOptionAvailable, null, null, schedMHToSelect, domainID);
    }
  
    public ScheduleSelectionDialog(Component parent, ApplicationContext appContext, int relationID, CsModelHandle mh, 
            int scheduleType, boolean allow24x7Schedule, boolean noneOptionAvailable, String privAppScope, String privName,
            CsModelHandle schedMHToSelect, long domainID) {
        // The dialog is modal, so setVisible(true) blocks the caller until it is disposed.
        super(JOptionPane.getFrameForComponent(parent), ResourceManager.getString(ScheduleSelectionDialog.class, "title"), true);
        
        this.mh = mh;
        // When a model handle is given, its own domain replaces the domainID argument.
        if (mh != null){ domainID = mh.getModelDomainID(); }
        
        getContentPane().setLayout(new TableLayout(SIZES));
       
        selectionPanel = new ScheduleListPanel(appContext, scheduleType, allow24x7Schedule, noneOptionAvailable,
                relationID, privAppScope, privName, schedMHToSelect, domainID); 
        
        JScrollPane jcp = new JScrollPane(selectionPanel.scheduleList);
        ComponentUtils.setPreferredSize(jcp, selectionPanel.scheduleList, 16, 40);
        
        // Initialize the buttons panel with OK and Cancel
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        okBtn = new JButton(StandardLabels.OK);
        okBtn.setMnemonic(StandardLabels.OK_HOTKEY);
        okBtn.addActionListener(this);
        // Stays disabled until valueChanged sees a non-empty selection.
        okBtn.setEnabled(false);
        cancelBtn = new JButton(StandardLabels.CANCEL);
        cancelBtn.setMnemonic(StandardLabels.CANCEL_HOTKEY);
        cancelBtn.addActionListener(this);           
        btnPanel.add(okBtn);
        btnPanel.add(cancelBtn);
        
        // Add create button
        btnPanel.add(selectionPanel.getCreateButton());
        
        getContentPane().add(jcp, "1,1");
        getContentPane().add(selectionPanel.scheduleList.getFilterComponent(), "1,3");
        getContentPane().add(btnPanel, "1,5");
            
        pack();
        setLocationRelativeTo(JOptionPane.getFrameForComponent(parent));
        
        selectionPanel.scheduleList.addListSelectionListener(this);
        selectionPanel.scheduleList.addActionListener(this);
        // Listeners are registered before start, so the preselection made after the load reaches
        // valueChanged and can enable OK.
        selectionPanel.start();
    }

    public void valueChanged(ListSelectionEvent e) {
        // Skips the events sent while a selection is still changing and reacts only to the final
        // one.
        if (e.getValueIsAdjusting()) {
            return;
        }
        JList theList = (JList) e.getSource();
        okBtn.setEnabled(!theList.isSelectionEmpty());
    }
    
    public void actionPerformed(ActionEvent e) {
        // An action fired by the list itself is handled exactly like pressing OK.
        if (e.getSource() == okBtn || e.getSource() == selectionPanel.scheduleList) {
            // When the association fails, nothing is recorded and cancelled stays true, but the
            // dialog still closes.
            if (selectionPanel.createAssociation(mh)) {
               selectedScheduleMH = selectionPanel.getSelectedModelHandle();
               selectedScheduleName = selectionPanel.getSelectedName();
               cancelled = false;
            } 
            Disposer.dispose(this);
        } else if (e.getSource() == cancelBtn) {
            Disposer.dispose(this);
        } 
    }
    
    public JFilterList getScheduleList(){
        return selectionPanel.getScheduleList();
    }
    
    public CsModelHandle getSelectedScheduleMH() {
        return selectedScheduleMH;
    }
    
    public String getSelectedScheduleName() {
        return selectedScheduleName;
    }

    public boolean cancelled() {
        return cancelled;
    }
    
    @Override
    public void dispose() {
        // Each removal is guarded, so dispose does not throw for a part that was never created.
        if (okBtn != null) {
            okBtn.removeActionListener(this);
        }
        if (cancelBtn != null) {
            cancelBtn.removeActionListener(this);
        }
        if (selectionPanel != null && selectionPanel.scheduleList != null) {
            selectionPanel.scheduleList.removeListSelectionListener(this);
            selectionPanel.scheduleList.removeActionListener(this);
            // The schedule panel is disposed together with the dialog, since the panel is used
            // only here.
            Disposer.dispose(selectionPanel);
        }
        Disposer.dispose(getRootPane());
        super.dispose();
    }
}
