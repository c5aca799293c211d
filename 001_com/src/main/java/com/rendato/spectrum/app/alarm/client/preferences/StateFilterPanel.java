/*
 * Lets the user edit the acknowledgement, service-or-CI and maintenance settings of an alarm
 * filter node through Swing controls. The constructor builds the controls, initialize copies the
 * node's values into them, and applyChanges writes the control values back to the same node. The
 * acknowledged state is stored as 0, 1 or 2, and each value maps to one radio button. With a null
 * preference, initialize only adds an error label and applyChanges changes nothing.
 */
package com.rendato.spectrum.app.alarm.client.preferences;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** This class implements the Preference Panel for editing
 *  the state settings of the alarm filter.
 * */
public class StateFilterPanel extends JPanel implements PreferenceSubGroupEditor {
    /**
     * These three buttons share one ButtonGroup, so at most one is selected; they stand for
     * acknowledged states 0, 1 and 2 in that order.
     */
    private JRadioButton ackAll;
    private JRadioButton acknowledgedOnly;
    private JRadioButton notAcknowledged;
    
    /**
     * serviceOrCICB mirrors the node's service-only-or-all-CI flag, and maintenanceCB mirrors its
     * maintenance state.
     */
    private JCheckBox serviceOrCICB;
    private JCheckBox maintenanceCB;
    private static final long serialVersionUID = 1L;
    // Resource manager is used to get messages for i18n support
    static {
        // The package bundle is registered when the class loads, which is before any constructor
        // looks up labels in it.
        ResourceManager.addResourceBundle("com.rendato.spectrum.app.alarm.client.preferences.package");
    }

    public StateFilterPanel() {
        // A GridLayout with a nonzero row count works out its own columns: the two boxes give (2 +
        // 2 - 1) / 2 = 1 column, so they stack vertically, and the error label from initialize
        // makes three components and two columns.
        super(new GridLayout(2, 2));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(createAckControls());
        add(createServiceOrCIControls());
    }

    public String getPreferenceGroupName() {

        String name = ResourceManager.getString(StateFilterPanel.class,
                "StateFilterPanelName", null);

        return name;
    }

    /**
     * A non-null pref of any other type throws ClassCastException at the cast. A null pref leaves
     * every control unset and appends a formatted error message below the boxes, with
     * "alarm-filter" and "alarm-manager" as its arguments.
     */
    public void initialize(Object pref, ApplicationContext context) {
        SimpleAlarmFilterLogicalNode filterNode = (SimpleAlarmFilterLogicalNode)pref;
        if (filterNode != null) {
            initializeAckControls(filterNode);
            initializeServiceOrCIControls(filterNode);
            initializeMaintenanceControls(filterNode);
        } else {
            String errorMessage = ResourceManager.formatString(AlarmFilterPreference.class.getName()
                    + ".preferror", new String[] { "alarm-filter", "alarm-manager" }, LocaleManager
                    .getApplicationLocale());
            add(new JLabel(errorMessage));
        }
    }

    /**
     * Writes back only when the node is non-null, and returns true either way. If no radio button
     * is selected, for example because initialize never ran, state 2 is written.
     */
    public boolean applyChanges(Object pref, ApplicationContext context) {
        SimpleAlarmFilterLogicalNode filterNode = (SimpleAlarmFilterLogicalNode)pref;

        if (filterNode != null) {
            if (ackAll.isSelected()) {
                filterNode.setAcknowledgedState(0);
            } else if (acknowledgedOnly.isSelected()) {
                filterNode.setAcknowledgedState(1);
            } else {
                filterNode.setAcknowledgedState(2);
            }
            
            filterNode.setServiceOnlyOrAllCIFilter(serviceOrCICB.isSelected());
            filterNode.setMaintenanceState(maintenanceCB.isSelected());
        }

        return true;
    }

    /**
     * Disabling a JPanel does not disable its children, so each control is switched here as well.
     * The controls must already exist, which the constructor ensures.
     */
    public void setEnabled(boolean isEnabled) {
        ackAll.setEnabled(isEnabled);
        acknowledgedOnly.setEnabled(isEnabled);
        notAcknowledged.setEnabled(isEnabled);

        serviceOrCICB.setEnabled(isEnabled);
        maintenanceCB.setEnabled(isEnabled);
        
        super.setEnabled(isEnabled);

    }

    /**
     * Returns a titled vertical box with one radio button for each acknowledged state, each with
     * its own tooltip.
     */
    private Component createAckControls() {
        Box ackBox = Box.createVerticalBox();
        ackBox.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString(
                StateFilterPanel.class, "acknowledgedstate", null)));

        ackAll = new JRadioButton(ResourceManager.getString(StateFilterPanel.class, "ackany", null));
        ackAll.setToolTipText(ResourceManager.getString(StateFilterPanel.class, "ackany_tooltip",
                null));

        acknowledgedOnly = new JRadioButton(ResourceManager.getString(StateFilterPanel.class,
                "ackonly", null));
        acknowledgedOnly.setToolTipText(ResourceManager.getString(StateFilterPanel.class,
                "ackonly_tooltip", null));

        notAcknowledged = new JRadioButton(ResourceManager
                .getString(StateFilterPanel.class, "notacked", null));
        notAcknowledged.setToolTipText(ResourceManager.getString(StateFilterPanel.class,
                "notacked_tooltip", null));

        ButtonGroup ackGroup = new ButtonGroup();
        ackGroup.add(ackAll);
        ackGroup.add(acknowledgedOnly);
        ackGroup.add(notAcknowledged);

        // The buttons are shown in the order acknowledged, not acknowledged, any, which is state
        // order 1, 2, 0 rather than numeric order.
        ackBox.add(acknowledgedOnly);
        ackBox.add(notAcknowledged);
        ackBox.add(ackAll);

        return ackBox;
    }

    /**
     * Any state other than 0 or 1 selects notAcknowledged. A stored 5, for example, is shown as
     * not acknowledged and saved back as 2 by applyChanges.
     */
    private void initializeAckControls(SimpleAlarmFilterLogicalNode filterNode) {
        int currentState = filterNode.getAcknowledgedState();
        if (currentState == 0) {
            ackAll.setSelected(true);
        } else if (currentState == 1) {
            acknowledgedOnly.setSelected(true);
        } else { // Not Acknowledged only
            notAcknowledged.setSelected(true);
        }
    }
    
    /**
     * Unlike the acknowledgement controls, these check boxes have no tooltips and use the
     * two-argument getString lookup.
     */
    private Component createServiceOrCIControls() {
        Box box = Box.createVerticalBox();
        box.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString(
                StateFilterPanel.class, "serviceOrCITitle")));
        serviceOrCICB= new JCheckBox(ResourceManager.getString(StateFilterPanel.class, "serviceOrCI"));
        box.add(serviceOrCICB);
         
        maintenanceCB= new JCheckBox(ResourceManager.getString(StateFilterPanel.class, "maintenance"));
        box.add(maintenanceCB);
        
        return box;
    }

    private void initializeServiceOrCIControls(SimpleAlarmFilterLogicalNode filterNode) {
        boolean filter = filterNode.getServiceOnlyOrAllCIFilter();
        serviceOrCICB.setSelected(filter);
    }

    private void initializeMaintenanceControls(SimpleAlarmFilterLogicalNode filterNode) {
        boolean filter = filterNode.getMaintenanceState();
        maintenanceCB.setSelected(filter);
    }
}
