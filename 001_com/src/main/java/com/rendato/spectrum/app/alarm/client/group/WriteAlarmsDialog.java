/*
 * Modal dialog for writing one value to the selected alarms. Its input widget offers annotation,
 * assigned and ticket ID, limited to the attributes the table model grants privilege for. OK reads
 * the typed value and queues a WriteAlarmActionTask on the global thread pool, then closes the
 * dialog. With one alarm selected, the input starts from that alarm's current values. With
 * several, a Load Values button opens SelectAlarmDialog, and the alarm chosen there becomes the
 * source the input reloads from.
 */
package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.alarm.client.AbstractClientAlarmTableModel;
import com.rendato.spectrum.app.alarm.common.AlarmAnnotation;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.JFilterList;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AttributeValueInputWidget;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.ArrayUtils;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/** 
 * This class provides a mechanism for sending writes to a set of alarms on the 
 * server.
 */
public class WriteAlarmsDialog extends DDialog implements ActionListener
{
   private static final long serialVersionUID = 1L;

    /**
     * Candidate attributes only: the constructor keeps the ones for which catm.hasPriviledge is
     * true.
     */
    public static final int [] WRITABLE_ATTRIDS = 
                                          new int[] {AlarmAttrID.ANNOTATION,
                                                     AlarmAttrID.ASSIGNED,
                                                     AlarmAttrID.TICKET_ID};

    private static final int BORDER = 10;

    // -2.0 is the preferred size in the table layout
    private static final double[][] SIZES = {{BORDER,-2.0,BORDER},
                                             {BORDER,-2.0,BORDER,
                                                     -2.0,BORDER,
                                                     }};
    private Component parent;
    
    private JButton okBtn;
    private JButton cancelBtn;
    private JButton loadValuesBtn;
    private AttributeValueInputWidget input;
    private AbstractClientAlarmTableModel catm;
    private List selectedIDs;

    private Serializable loadValueID;
    private AttributeConfig attrConfig;
    
    public WriteAlarmsDialog( Component parent, ApplicationContext context,
                              AbstractClientAlarmTableModel catm,
                              List selectedIDs )
    {
        super(
            JOptionPane.getFrameForComponent(parent),
            ResourceManager.getString("com.rendato.spectrum.app.alarm.client.group.write"),
            true );

        this.parent = parent;
        
        this.catm = catm;
        this.selectedIDs = selectedIDs;
        // With several alarms selected, loadValueID stays null until one is picked in
        // SelectAlarmDialog.
        if (selectedIDs.size() == 1) this.loadValueID = (Serializable)selectedIDs.get(0);
        
        // Any failure to look up the attribute configuration is swallowed, which leaves attrConfig
        // null.
        try {
            attrConfig = (AttributeConfig)ContextFactory.getContextObject(
                                    "com.rendato.util.attribute.attrConfig", "application", context);
        } catch ( Throwable e ) { }
        
        getContentPane().setLayout(new TableLayout(SIZES));

        // input
        input = new AttributeValueInputWidget( context, false ) {
   
            private static final long serialVersionUID = 1L;

            // When the widget asks for a null value, the current value is read from the row of the
            // load alarm instead. Annotations are excluded so a comment always starts empty.
            @Override
            public void setWidgetsForValidAttr(int attrID, Object value)
            {
                if ( value == null && loadValueID != null
                     && attrID != AlarmAttrID.ANNOTATION ) // exclude comments
                {
                    value = WriteAlarmsDialog.this.catm.getValueByAttrID(
                                                  catm.getRowById(loadValueID), attrID);
                }
                super.setWidgetsForValidAttr(attrID, value);
            }
        };
        // Without any privilege the input gets an empty attribute list, and OK then reports that
        // no attribute is selected.
        List<Integer> attrList = new ArrayList<Integer>();
        for (int i = 0; i < WRITABLE_ATTRIDS.length; i++) {
            if ( catm.hasPriviledge(WRITABLE_ATTRIDS[i]) ) {
                attrList.add(Integer.valueOf(WRITABLE_ATTRIDS[i]));
            }
        }
        input.addAttrIDs(ArrayUtils.asIntArray(attrList));
        getContentPane().add(input, "1,1");
        
        // buttons
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 
                                                    BORDER, BORDER));
        okBtn = new JButton(StandardLabels.OK);
        okBtn.addActionListener(this);
        btnPanel.add(okBtn);
        
        cancelBtn = new JButton(StandardLabels.CANCEL);
        cancelBtn.addActionListener(this);
        btnPanel.add(cancelBtn);
        
        if (selectedIDs.size() > 1) //not needed with one selected
        {
            loadValuesBtn = new JButton(ResourceManager.getString(WriteAlarmsDialog.class,"loadValues"));
            loadValuesBtn.setToolTipText(ResourceManager.getString(WriteAlarmsDialog.class,
                                                                   "loadValuesToolTip"));
            loadValuesBtn.addActionListener(this);
            btnPanel.add(loadValuesBtn);
        }
        getContentPane().add(btnPanel, "1,3");

        pack();
        setResizable(false);
        setLocationRelativeTo(JOptionPane.getFrameForComponent(parent));
        
        // default button -- Use root pane
        getRootPane().setDefaultButton(okBtn);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == okBtn) {
            int attrID = input.getAttrID();
            // Attribute ID 0 means nothing is selected, which shows the "noAttr" message and keeps
            // the dialog open.
            if (attrID != 0) {
                // An IllegalArgumentException from reading the value is ignored, so nothing is
                // queued and the dialog stays open for correction.
                try {
                    // Annotations are read as plain text and wrapped in an AlarmAnnotation. Every
                    // other attribute is converted to the class that attrConfig reports for it.
                    Class clazz = 
                       attrID == AlarmAttrID.ANNOTATION ? String.class :
                           attrConfig.getAttributeClass(attrID);
                    Object value = input.getValueObject(clazz);
                    // need to create an AlarmAnnotation if this is a comment
                    if ( attrID == AlarmAttrID.ANNOTATION )
                    {
                        value = new AlarmAnnotation( value.toString() );
                    }
                    // A null task makes the task's constructor pick the task name from the
                    // attribute and value.
                    WriteAlarmActionTask action = new WriteAlarmActionTask(catm, parent,
                        		null, selectedIDs, attrID, value);
                    // The write runs on the pool after the dialog has been disposed, so its result
                    // and errors are reported by the task, not by this dialog.
                    ThreadPool.addToGlobalQueue( action );
                    Disposer.dispose( this );
                } catch(IllegalArgumentException ex) {
                }
            }
            else {
                WindowUtils.showMessageDialog( this, 
                                               ResourceManager.getString(
                                                   WriteAlarmsDialog.class, "noAttr"), 
                                               getTitle(),
                                               JOptionPane.INFORMATION_MESSAGE);
            }
        }
        else if (e.getSource() == cancelBtn) {
            Disposer.dispose(this);
        }
        else if (e.getSource() == loadValuesBtn) {
            // if more than one alarm is selected, ask which one to load
            // from <show dialog>
            if (selectedIDs.size() > 1)
            {
                // The constructor displays the list itself. getSelectedAlarmID is null on cancel,
                // which also clears loadValueID and skips the reload below.
                SelectAlarmDialog selectModelDialog =
                                      new SelectAlarmDialog(this, selectedIDs);
                loadValueID = selectModelDialog.getSelectedAlarmID();
            }
            // trigger the attrib setting again
            if (loadValueID != null) input.setAttrValue(input.getAttrID(), null);
        }
    }

    /** 
     * Returns the display name for a list item, formatted from the
     * alarm's model name and model type name.
     * @return String display name
     */ 
    private String getAlarmDisplayName(Serializable alarmID)
    {
        // Looks up the model name and model type name in the alarm's row and formats them with the
        // "alarmDisplayName" resource.
        String displayName = null;
        int alarmRow = catm.getRowById(alarmID);
        
        String alarmModelName = 
            (String)catm.getValueByAttrID(alarmRow,
                                          AttributeID.MODEL_NAME);
        String alarmMtypeName = 
                     (String)catm.getValueByAttrID(alarmRow,
                                                   AttributeID.MTYPE_NAME);
                     displayName = 
                         ResourceManager.formatString(
                                              WriteAlarmsDialog.class,
                                              "alarmDisplayName",
                                              new String [] {alarmModelName,
                                                             alarmMtypeName});
        return displayName;
    }

    /**
     * Inner class to store an alarm ID and its display name.
     */
    private class AlarmItem 
    {
        Serializable alarmID;
        String displayName;

        AlarmItem(Serializable alarmID) 
        { 
            this.alarmID = alarmID;
            this.displayName = getAlarmDisplayName(alarmID);
        }

        public Serializable getAlarmID()
        {
            return alarmID;
        }
        
        @Override
        public String toString()
        {
            return this.displayName;
        }
    }
    
    
    /**
     * Class to bring up a dialog to select an alarm from a list.
     * This is used to select an alarm from which the user wants to
     * load values.
     */
    private class SelectAlarmDialog extends DDialog implements ActionListener
    {
        private static final long serialVersionUID = 1L;
        
        // -1.0 fills the remaining space, -2.0 is the preferred size
        private final double[][] sizes =
            {{BORDER,-1.0, BORDER},
            {BORDER,-1.0, BORDER, -2.0,BORDER, -2.0,BORDER}};
        private DefaultListModel alarmList;
        private JButton okBtn;
        private JButton cancelBtn;
        private JFilterList alarmDisplayList;

        Serializable selectedAlarmID = null;

        public SelectAlarmDialog(Component parent, List<Serializable> selectedIDs) 
        {
            super(
                JOptionPane.getFrameForComponent(parent),
                ResourceManager.getString(
                    WriteAlarmsDialog.class, "selectAlarmTitle"),
                true );
     
            // alarm list setup
            alarmList = new DefaultListModel();
            // One item per selected alarm ID, in selection order.
            for (int i=0; i < selectedIDs.size(); i++) {
                AlarmItem alarmItem = new AlarmItem(selectedIDs.get(i));
                alarmList.addElement(alarmItem);
            }
            getContentPane().setLayout(new TableLayout(sizes));
                
            alarmDisplayList = new JFilterList(alarmList);
            alarmDisplayList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The first alarm starts selected, so pressing OK at once picks it.
            alarmDisplayList.setSelectedIndex(0);
            // list actions are handled like the Ok Btn
            alarmDisplayList.addActionListener(this);
            JScrollPane alarmScrollPane = new JScrollPane(alarmDisplayList);
 
            // buttons
            JPanel btnPanel = new JPanel(
                                 new FlowLayout(FlowLayout.RIGHT, BORDER, BORDER));
            okBtn = new JButton(StandardLabels.OK);
            okBtn.addActionListener(this);
            btnPanel.add(okBtn);
            
            cancelBtn = new JButton(StandardLabels.CANCEL);
            cancelBtn.addActionListener(this);
            btnPanel.add(cancelBtn);
            
            getContentPane().add(alarmScrollPane, "1, 1");
            getContentPane().add(alarmDisplayList.getFilterComponent(), "1, 3");
            getContentPane().add(btnPanel, "1, 5");

            pack();
            // set a fixed size after packing
            setSize(ComponentUtils.getDimension(0.25, 0.4));
                
            setLocationRelativeTo(JOptionPane.getFrameForComponent(parent));

            setVisible( true );

            setDisposeOnClose( true );
        }

        public Serializable getSelectedAlarmID()
        {
            return selectedAlarmID;
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // If no item is selected, the dialog stays open and selectedAlarmID keeps its previous
            // value.
            if (e.getSource() == okBtn || e.getSource() == alarmDisplayList) {
                // user selected the alarm
                // get the selected alarm id  from the alarm list
                AlarmItem item = (AlarmItem)alarmDisplayList.getSelectedValue();
                if (item == null) return;
                selectedAlarmID = item.getAlarmID();
                
                // close the dialog
                Disposer.dispose(this);
            }
            else if (e.getSource() == cancelBtn) {
                // User Cancelled, set to nulls (initial value) and dispose
                selectedAlarmID = null;
                Disposer.dispose( this );
            }
        }
    }
}
