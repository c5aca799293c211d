/*
 * Builds a non-modal dialog for choosing one helpdesk type for the selected domain, showing and
 * editing its settings, and sending it back to the server. The constructor lays out the widgets,
 * then loadHDConfig fetches every config for the domain into hdList, and setFields fills the type
 * combo, builds hdMap and picks currentHD. setFieldsForCurrentHD copies currentHD into the General
 * tab widgets and the three property panels, and runs again whenever the type combo changes. On
 * Save or OK, updateGeneralConfigData copies the General tab back into currentHD's connection info
 * and checks it, then saveHDConfig posts currentHD. The widgets must exist before loading, because
 * the fill methods write into them.
 */
package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.JFilterList;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.client.util.CreateModelPanel;
import com.rendato.util.MutableInt;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.common.escalation.ConnectionInfo;
import com.ca.sam.common.escalation.EscalationAction;
import com.ca.sam.common.escalation.HelpDeskConfig;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * All buttons, checkboxes and the type combo register this dialog as their listener, so
 * actionPerformed tells events apart by comparing the event source to each field.
 */
public class HelpdeskConfigDialog extends DDialog implements ActionListener {
    /**
     * Registered with DebugLog in the static block below; debugOn, maxDebugOn and log all check or
     * write under this module name.
     */
    public static String DEBUG_MODULE_NAME = "HelpdeskConfig";

    static {
        DebugLog.addModule(DEBUG_MODULE_NAME, "HELPDESKCONFIG", "HelpdeskConfig", false);
    }

    private static final long serialVersionUID = 1L;
    private static final int BORDER = 10;

    /**
     * Static, so the bold font is derived once from the first name label's font and then shared by
     * every dialog instance.
     */
    private static Font boldFont = null;

    /**
     * Field initializers run after the superclass constructor but before the constructor body, so
     * domainID is already set when createDetailsPanel builds the property panels and when
     * loadHDConfig sends it.
     */
    private long domainID = ServiceMainFrame.selectDomain(this);
    /**
     * For each layout, the first array gives column sizes and the second gives row sizes;
     * components are placed with "column,row" strings. Here the scroll pane goes in cell 1,1 and
     * the button bar in cell 1,3.
     */
    private static final double[][] SIZES = new double[][]{{10.0, -1.0, 10.0}, {10.0, -1.0, 10.0, -2.0, 10.0}};
    /**
     * Rows 1, 3 and 5 hold the name bar, the tabbed pane and the required-field note.
     */
    private static final double[][] DETAILS_SIZES = new double[][]{{10.0, -1.0, 10.0}, {10.0, -2.0, 10.0, -1.0, 2.0, -2.0, 10.0}};
    /**
     * Columns 1, 3, 5 and 7 hold the type label, the type combo, the status caption and the status
     * value.
     */
    private static final double[][] NAME_SIZES = new double[][]{{10.0, -2.0, 10.0, -2.0, 10.0, -2.0, 10.0, -2.0, 10.0}, {-2.0}};
    private static final double[][] GENERAL_CONFIG_SIZES = new double[][]{{25.0, -2.0, 10.0}, {10.0, -2.0, 10.0, -2.0, 10.0, -2.0, 10.0, -2.0,
            10.0, -2.0, 10.0, -2.0, 10.0}};
    /**
     * Each General tab row uses this layout: column 1 holds a checkbox, 3 its label, 5 a caption,
     * 7 a field and 9 a help label. A row fills only the columns it needs.
     */
    private static final double[][] GENERAL_CONFIG_ROW_SIZES = new double[][]{{20.0, -2.0, 5.0, -2.0, 20.0, -2.0, 5.0, -2.0, 10.0, -2.0},
            {-2.0}};

    private JButton saveButton;
    private JButton okButton;
    private JButton cancelButton;
    private JPanel detailsPanel;
    private JComboBox typeCB;
    private JLabel statusLbl;
    private JTabbedPane configTabbedPane;
    private JCheckBox autoClearChB;
    private JLeftRightList ticketStatusList;
    private SortedListModel selectedTicketStatusLM;
    private SortedListModel availableTicketStatusLM;
    private JFilterList selectedTicketStatusList;
    private JFilterList availableTicketStatusList;
    private JCheckBox autoChangeChB;
    private JComboBox changeTicketStatusCB;
    private JCheckBox enablePollingChB;
    private JTextField pollIntervalTF;
    /**
     * Filled by loadHDConfig; stays null if the request fails or returns nothing, and setFields
     * then leaves the form empty.
     */
    private List<HelpDeskConfig> hdList;
    /**
     * The config shown in the form and the one that is saved. Edits on the General tab reach it
     * only when a save copies them in, so switching types throws away unsaved General tab edits.
     */
    private HelpDeskConfig currentHD;
    private HashMap<String, HelpDeskConfig> hdMap;// maps localized helpDesk name to helpDesk objects
    private HelpdeskConfigPropertiesPanel ticketPropListPanel;
    private HelpdeskConfigPropertiesPanel updateTktPropListPanel;
    private HelpdeskConfigPropertiesPanel announcementPropListPanel;

    public HelpdeskConfigDialog(Component parentComponent) {
        // The false argument makes the dialog non-modal.
        super(parentComponent, getString("title"), false);

        getContentPane().setLayout(new TableLayout(SIZES));

        createDetailsPanel();


        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        saveButton = new JButton(StandardLabels.SAVE);
        saveButton.setMnemonic(StandardLabels.SAVE_HOTKEY);
        saveButton.addActionListener(this);

        okButton = new JButton(StandardLabels.OK);
        okButton.setMnemonic(StandardLabels.OK_HOTKEY);
        okButton.addActionListener(this);

        cancelButton = new JButton(StandardLabels.CANCEL);
        cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
        cancelButton.addActionListener(this);

        btnPanel.add(saveButton);
        btnPanel.add(okButton);
        btnPanel.add(cancelButton);
        getContentPane().add(btnPanel, "1,3");

        // Packing happens before loading, so the size comes from the empty widgets; filled lists
        // and combos do not resize the dialog afterwards.
        pack();
        setSize(getPreferredSize());
        setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
        // The load runs synchronously on the calling thread, and setFields needs its result, so
        // the order of these two calls matters.
        loadHDConfig();
        setFields();

    }

    private void createDetailsPanel() {
        detailsPanel = new JPanel(new TableLayout(DETAILS_SIZES));
        JPanel namePanel = new JPanel(new TableLayout(NAME_SIZES));

        JLabel nameLbl = new JLabel(getString("HDType") + " *");
        // Only the first dialog created derives the bold font; later dialogs reuse it.
        if (boldFont == null) {
            boldFont = nameLbl.getFont().deriveFont(Font.BOLD);
        }
        nameLbl.setFont(boldFont);
        namePanel.add(nameLbl, "1,0");

        typeCB = new JComboBox();
        typeCB.addActionListener(this);
        namePanel.add(typeCB, "3,0");

        namePanel.add(new JLabel(getString("HDStatus")), "5,0");

        statusLbl = new JLabel(getString("HDStatusVal"));
        namePanel.add(statusLbl, "7,0");

        detailsPanel.add(namePanel, "1,1");


        configTabbedPane = new JTabbedPane();
        createConfigTabs();
        detailsPanel.add(configTabbedPane, "1,3");

        // The required-field note text is read from another class's resources, not from this
        // dialog's own resources.
        detailsPanel.add(new JLabel(ResourceManager.getString(CreateModelPanel.class, "requiredLabel")), "1,5");

        JScrollPane scrollPane = new JScrollPane(detailsPanel);
        getContentPane().add(scrollPane, "1,1");

    }

    /**
     * Tabs are added in a fixed order: 0 General, 1 Ticket, 2 Update ticket, 3 Announcement.
     * setFieldsForCurrentHD enables and disables them by these indexes.
     */
    private void createConfigTabs() {

        JScrollPane jcp = new JScrollPane(createGeneralConfigPanel());
        jcp.setBorder(BorderFactory.createEmptyBorder());
        configTabbedPane.addTab(getString("General"), jcp);

        jcp = new JScrollPane(createTicketConfigPanel());
        jcp.setBorder(BorderFactory.createEmptyBorder());
        configTabbedPane.addTab(getString("TicketConfig"), jcp);

        jcp = new JScrollPane(createUpdateTktConfigPanel());
        jcp.setBorder(BorderFactory.createEmptyBorder());
        configTabbedPane.addTab(getString("UpdateTktConfig"), jcp);

        jcp = new JScrollPane(createAnnouncementConfigPanel());
        jcp.setBorder(BorderFactory.createEmptyBorder());
        configTabbedPane.addTab(getString("AnnouncementConfig"), jcp);
    }

    private JPanel createGeneralConfigPanel() {
        JPanel generalPanel = new JPanel(new TableLayout(GENERAL_CONFIG_SIZES));

        JPanel confifgPanel = new JPanel(new TableLayout(GENERAL_CONFIG_ROW_SIZES));
        autoClearChB = new JCheckBox();
        autoClearChB.addActionListener(this);
        confifgPanel.add(autoClearChB, "1,0");

        confifgPanel.add(new JLabel(getString("AutoClearAlarm")), "3,0");
        generalPanel.add(confifgPanel, "1,1");

        confifgPanel = new JPanel(new TableLayout(GENERAL_CONFIG_ROW_SIZES));
        availableTicketStatusLM = new SortedListModel();
        selectedTicketStatusLM = new SortedListModel();
        availableTicketStatusList = new JFilterList(availableTicketStatusLM);
        selectedTicketStatusList = new JFilterList(selectedTicketStatusLM);
        // The left list holds statuses that can still be chosen, and the right list holds statuses
        // that are already selected. Both use sorted models.
        ticketStatusList = new JLeftRightList(getString("availTicketStatus"),
                availableTicketStatusList,
                getString("selectedTicketStatus"),
                selectedTicketStatusList);


        // Keeps the scroller width but sets its height to ten text lines; with a 16-pixel line
        // height that gives 160 pixels.
        Dimension ps = ticketStatusList.getPreferredScrollerSize();
        FontMetrics fm = ticketStatusList.getLeftJList().getFontMetrics(ticketStatusList.getLeftJList().getFont());
        Dimension d = new Dimension(ps.width, fm.getHeight() * 10);
        ticketStatusList.setPreferredScrollerSize(d);

        confifgPanel.add(ticketStatusList, "7,0");
        generalPanel.add(confifgPanel, "1,3");

        confifgPanel = new JPanel(new TableLayout(GENERAL_CONFIG_ROW_SIZES));
        autoChangeChB = new JCheckBox();
        autoChangeChB.addActionListener(this);
        confifgPanel.add(autoChangeChB, "1,0");

        confifgPanel.add(new JLabel(getString("AutoChangeTicket")), "3,0");
        generalPanel.add(confifgPanel, "1,5");

        confifgPanel = new JPanel(new TableLayout(GENERAL_CONFIG_ROW_SIZES));

        confifgPanel.add(new JLabel(getString("ChangeStatus")), "5,0");
        changeTicketStatusCB = new JComboBox();
        // The combo is editable, so a status that is not in the list can be typed in. It stays
        // disabled until the auto-change checkbox is ticked.
        changeTicketStatusCB.setEditable(true);
        changeTicketStatusCB.setEnabled(false);
        changeTicketStatusCB.addActionListener(this);
        confifgPanel.add(changeTicketStatusCB, "7,0");
        JHTMLLabel helpLabel2 = new JHTMLLabel(getString("ChangeStatus.helpLabel"));
        confifgPanel.add(helpLabel2, "9,0");
        generalPanel.add(confifgPanel, "1,7");

        confifgPanel = new JPanel(new TableLayout(GENERAL_CONFIG_ROW_SIZES));
        enablePollingChB = new JCheckBox();
        enablePollingChB.addActionListener(this);
        confifgPanel.add(enablePollingChB, "1,0");
        // The polling checkbox starts ticked and disabled. setFieldsForCurrentHD enables it only
        // for two helpdesk types.
        enablePollingChB.setSelected(true);
        enablePollingChB.setEnabled(false);
        confifgPanel.add(new JLabel(getString("EnablePolling")), "3,0");
        generalPanel.add(confifgPanel, "1,9");

        confifgPanel = new JPanel(new TableLayout(GENERAL_CONFIG_ROW_SIZES));
        confifgPanel.add(new JLabel(getString("PollInterval")), "5,0");
        pollIntervalTF = new JTextField(5);
        confifgPanel.add(pollIntervalTF, "7,0");
        generalPanel.add(confifgPanel, "1,11");

        return generalPanel;
    }

    private JPanel createTicketConfigPanel() {
        // Each property panel is built for one action type and gets its values later through
        // setFields.
        ticketPropListPanel = new HelpdeskConfigPropertiesPanel(domainID, EscalationAction.ActionType.CREATE_TICKET);
        return ticketPropListPanel;
    }

    private JPanel createAnnouncementConfigPanel() {
        announcementPropListPanel = new HelpdeskConfigPropertiesPanel(domainID, EscalationAction.ActionType.CREATE_ANNOUNCEMENT);
        return announcementPropListPanel;
    }

    private JPanel createUpdateTktConfigPanel() {
        updateTktPropListPanel = new HelpdeskConfigPropertiesPanel(domainID, EscalationAction.ActionType.UPDATE_TICKET);
        return updateTktPropListPanel;
    }

    /**
     * Fetches all helpdesk configs for the domain from the server. A null or empty result, or any
     * exception, is only logged and leaves hdList as it was.
     */
    private void loadHDConfig() {
        try {
            MutableInt status = new MutableInt(0);

            // The status holder receives the request's result code, but here it is not read
            // afterwards.
            hdList = (List) HttpUtils.getObject("common/getAllHDConfig", new Long(domainID), status, true);
            if (hdList == null || hdList.size() <= 0) {
                ErrorLog.log("HelpdeskConfigDialog:loadHDConfig: hdList is null or empty");
                return;
            }
            for (HelpDeskConfig aHD : hdList) {
                log("HD Type: " + aHD.getHDTypeEnum());
                // Dumps each config for debugging; the extra detail depends on whether maximum
                // debug level is on.
                aHD.dumpObject(maxDebugOn());
            }
        } catch (Throwable e) {
            ErrorLog.log("HelpdeskConfigDialog:Error on loadHDConfig: " + e);
        }
    }


    /**
     * Fills the type combo with localized type names and maps each name to its config. It returns
     * early without creating hdMap when no configs were loaded.
     */
    private void setFields() {
        if (hdList == null || hdList.size() <= 0) {
            return;
        }
        hdMap = new HashMap<String, HelpDeskConfig>();


        HelpDeskConfig configrdHD = null;
        HelpDeskConfig defaultHD = null;
        for (int i = 0; i < hdList.size(); i++) {
            HelpDeskConfig aHD = hdList.get(i);
            typeCB.addItem(getString(aHD.getHDTypeEnum().toString()));
            hdMap.put(getString(aHD.getHDTypeEnum().toString()), aHD);
            // Every configured entry overwrites configrdHD, so the last configured one wins; a
            // default is recorded only among entries that are not configured. For example, with A
            // plain, B configured and C default, B is chosen. With only C as default, C is chosen.
            // With neither, A is chosen.
            if (aHD.getCfgdStatus()) {
                configrdHD = aHD;
            } else if (aHD.getIsDefaultType()) {
                defaultHD = aHD;
            }
        }
        if (configrdHD != null) {
            currentHD = configrdHD;
        } else if (defaultHD != null) {
            currentHD = defaultHD;
        } else {
            currentHD = hdList.get(0);
        }
        typeCB.setSelectedItem(getString(currentHD.getHDTypeEnum().toString()));
        setFieldsForCurrentHD();


    }

    /**
     * Shows currentHD in the form: the status text, the ticket status lists, the change-status
     * combo, polling, the three property panels and which tabs are usable.
     */
    private void setFieldsForCurrentHD() {
        if (currentHD.getCfgdStatus()) {
            statusLbl.setText(getString("StatusConfigured"));
        } else if (currentHD.getIsDefaultType()) {
            statusLbl.setText(getString("StatusDefault"));
        } else {
            statusLbl.setText(getString("StatusNone"));
        }
        ConnectionInfo genConfig = currentHD.getGeneralCfgInfo();


        // The lists and combo are cleared first so that switching types does not mix in the
        // previous config's statuses.
        availableTicketStatusLM.removeAllElements();
        selectedTicketStatusLM.removeAllElements();
        changeTicketStatusCB.removeAllItems();

        java.util.List<String> statusChoices = genConfig != null ? genConfig.getTktStatuses() : null;
        java.util.List<String> selStatusChoices = genConfig != null ? genConfig.getSelectedTktStatuses() : null;
        if (statusChoices != null) {
            // An empty choice is appended and the array is sorted, so the blank sorts first. For
            // example, Open and Closed become "", Closed, Open.
            Object[] items = new Object[statusChoices.size() + 1];
            for (int i = 0; i < statusChoices.size(); i++) {
                items[i] = statusChoices.get(i);
                // A status goes to the available list only if it is not already selected.
                if (selStatusChoices == null || !selStatusChoices.contains(statusChoices.get(i))) {
                    availableTicketStatusLM.addElement(statusChoices.get(i));
                }
            }
            items[statusChoices.size()] = "";
            Arrays.sort(items);
            changeTicketStatusCB.setModel(new DefaultComboBoxModel(items));
        }
        // Selected statuses are added even when they are missing from the full status list.
        if (selStatusChoices != null) {
            for (int i = 0; i < selStatusChoices.size(); i++) {
                selectedTicketStatusLM.addElement(selStatusChoices.get(i));
            }
        }

        if (genConfig != null) {
            autoClearChB.setSelected(genConfig.getConnClearAlarmPref());
            if (autoClearChB.isSelected()) {
                ticketStatusList.setEnabled(true);
            } else {
                ticketStatusList.setEnabled(false);
            }

            autoChangeChB.setSelected(genConfig.getConnClearTroubleTicketPref());
            // The value is set on the editable combo, so a stored status that is not among the
            // choices still shows.
            changeTicketStatusCB.setSelectedItem(genConfig.getStatusChoiceClrAlrm());
            if (autoChangeChB.isSelected()) {
                changeTicketStatusCB.setEnabled(true);
            } else {
                changeTicketStatusCB.setEnabled(false);
            }
            enablePollingChB.setSelected(genConfig.getConnPollFlag());
            pollIntervalTF.setEnabled(genConfig.getConnPollFlag());
            pollIntervalTF.setText(genConfig.getConnPollInterval());
            // Only these two types allow the polling checkbox to be changed; for the others it
            // keeps the loaded flag but is locked.
            if ((currentHD.getHDTypeEnum() == HelpDeskConfig.HelpDeskType.UNIVERSAL_HD) || (currentHD.getHDTypeEnum() == HelpDeskConfig.HelpDeskType.CA_SERVICE_DESK)) {
                enablePollingChB.setEnabled(true);
            } else {
                enablePollingChB.setEnabled(false);
            }
        }
        ticketPropListPanel.setFields(currentHD.getTktPropertyList());
        announcementPropListPanel.setFields(currentHD.getAnncouncementPropertyList());
        updateTktPropListPanel.setFields(currentHD.getUpdateTktPropertyList());

        // For these two types only the ticket tab stays usable and is selected; for all other
        // types the General tab is selected and all tabs are enabled.
        if ((currentHD.getHDTypeEnum() == HelpDeskConfig.HelpDeskType.BMC_REMEDY) || (currentHD.getHDTypeEnum() == HelpDeskConfig.HelpDeskType.PAM)) {

            configTabbedPane.setSelectedIndex(1);
            configTabbedPane.setEnabledAt(0, false);
            configTabbedPane.setEnabledAt(2, false);
            configTabbedPane.setEnabledAt(3, false);
        } else {
            configTabbedPane.setSelectedIndex(0);
            configTabbedPane.setEnabledAt(0, true);
            configTabbedPane.setEnabledAt(2, true);
            configTabbedPane.setEnabledAt(3, true);
        }
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Save keeps the dialog open and always reports the result. OK closes only after a
        // successful save, and shows a message only on failure. Cancel closes only after the user
        // confirms.
        if (e.getSource() == saveButton) {
            saveHDConfig(true);
        } else if (e.getSource() == okButton) {
            if (saveHDConfig(false)) {
                closeDialog();
            }
        } else if (e.getSource() == cancelButton) {
            if (confirmHDConfig()) {
                closeDialog();
            }
        } else if (e.getSource() == autoClearChB) {
            if (autoClearChB.isSelected()) {
                ticketStatusList.setEnabled(true);
            } else {
                ticketStatusList.setEnabled(false);
            }

        } else if (e.getSource() == autoChangeChB) {
            if (autoChangeChB.isSelected()) {
                changeTicketStatusCB.setEnabled(true);
            } else {
                changeTicketStatusCB.setEnabled(false);
            }

        } else if (e.getSource() == enablePollingChB) {
            if (enablePollingChB.isSelected()) {
                pollIntervalTF.setEnabled(true);
            } else {
                pollIntervalTF.setEnabled(false);
            }

        } else if (e.getSource() == typeCB) {
            // The lookup can miss, for instance while setFields is still adding items before their
            // map entries exist; then currentHD keeps its old value, and the null check prevents a
            // refill when no config has been chosen yet.
            if (typeCB.getSelectedItem() != null) {
                currentHD = hdMap.get(typeCB.getSelectedItem());
            }
            if (currentHD != null) {
                setFieldsForCurrentHD();
            }
        }


    }

    /**
     * Looks up a localized string in this dialog's resources; the tag is used as given.
     */
    private static String getString(String tag) {
        return ResourceManager.getString(HelpdeskConfigDialog.class, tag);
    }

    /**
     * Writes the General tab state into currentHD's connection info and collects errors. Returns
     * true only if every check passes, and shows a single error dialog listing the problems
     * otherwise.
     */
    private boolean updateGeneralConfigData() {
        ConnectionInfo genConfig = currentHD.getGeneralCfgInfo();
        List<String> errorList = new ArrayList<String>();
        genConfig.setConnClearAlarmPref(autoClearChB.isSelected());
        // If auto-clear is on, at least one ticket status must be selected.
        if (autoClearChB.isSelected() && selectedTicketStatusLM.getSize() <= 0) {
            errorList.add(getString("TroubleTicketStatus.required"));
        }
        List<String> statusList = new ArrayList<String>();
        for (int i = 0; i < selectedTicketStatusLM.getSize(); i++) {
            statusList.add((String) selectedTicketStatusLM.getElementAt(i));
        }

        genConfig.setSelectedTktStatuses(statusList);
        genConfig.setConnClearTroubleTicketPref(autoChangeChB.isSelected());
        // If auto-change is on, a non-blank status is required; a value made only of spaces counts
        // as missing.
        if (autoChangeChB.isSelected() && ((String) changeTicketStatusCB.getSelectedItem() == null || ((String)
                changeTicketStatusCB.getSelectedItem()).trim().isEmpty())) {
            errorList.add(getString("ChangeStatus.required"));
        }
        genConfig.setStatusChoiceClrAlrm((String) changeTicketStatusCB.getSelectedItem());
        genConfig.setConnPollFlag(enablePollingChB.isSelected());
        try {
            // The interval must be a whole number of at least 60. For example, "120" passes, while
            // "30", "abc" or an empty field add an error. The error dialog is shown at once and
            // includes any errors gathered above.
            int i = Integer.parseInt(pollIntervalTF.getText());
            if (i < 60) {
                errorList.add(getString("InvalidPollInterval"));
                ActionUtils.showMessageListDialog(errorList.toArray(), StandardLabels.ERROR, getString("saveerr"),
                        JOptionPane.ERROR_MESSAGE, this);
                return false;
            }

        } catch (Exception ex) {
            errorList.add(getString("InvalidPollInterval"));
            ActionUtils.showMessageListDialog(errorList.toArray(), StandardLabels.ERROR, getString("saveerr"),
                    JOptionPane.ERROR_MESSAGE, this);
            return false;
        }

        // The other errors are reported only after the interval check passes.
        if (errorList.size() > 0) {
            ActionUtils.showMessageListDialog(errorList.toArray(), StandardLabels.ERROR, getString("saveerr"),
                    JOptionPane.ERROR_MESSAGE, this);
            return false;
        }

        // The poll interval text is stored only after every check succeeds; the other settings
        // were already written above.
        genConfig.setConnPollInterval(pollIntervalTF.getText());


        return true;
    }

    /**
     * Asks a yes/no question; returns true only when the user picks Yes, so closing the window or
     * choosing No both keep the dialog open.
     */
    private boolean confirmHDConfig() {
        int n = WindowUtils.showConfirmDialog(this, getString("HDConfigCancelConf"), StandardLabels.CONFIRM,
                JOptionPane.YES_NO_OPTION);
        if (n == JOptionPane.YES_OPTION) {

            return true;
        }
        return false;
    }

    /**
     * Returns whether the save succeeded. A validation failure returns false before any request is
     * sent. Otherwise the response is read as a two-element array of success flag and message.
     */
    private boolean saveHDConfig(boolean showConf) {
        final Component parent = this;
        Object[] rsp = null;
        try {

            MutableInt status = new MutableInt(0);
            String request = "common/saveHDConfig?domainID=" + domainID;
            if (maxDebugOn()) {
                log("SaveHDConfig: currentHD=" + currentHD);
            }
            if (!updateGeneralConfigData()) {
                return false;
            }
            // The whole currentHD object is sent to the server, including the General tab values
            // just copied in and whatever the property panels hold.
            rsp = (Object[]) HttpUtils.getObject(request, currentHD, status, true);

            // A null response is turned into a failure whose message comes from the request status
            // code.
            if (rsp == null) {
                rsp = new Object[]{false, HttpUtils.getErrorText(status)};
            }

        } catch (Throwable e) {
            rsp = new Object[]{false, HttpUtils.getExceptionText(e)};
        }
        final Boolean status = (Boolean) rsp[0];
        final String message = (String) rsp[1];

        // For OK, a successful save returns at once with no message, so the caller can close the
        // dialog.
        if (!showConf && status.booleanValue()) {
            return true;
        }

        // The result message is posted to run later on the event thread, after this handler
        // returns; on OK with a failure the dialog stays open behind it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                WindowUtils.showMessageDialog(parent, status.booleanValue() ?
                        getString("SaveHelpDeskConfigOK") : message, getString("SaveHelpDeskConfig"), status
                        .booleanValue() ? JOptionPane.INFORMATION_MESSAGE :
                        JOptionPane.ERROR_MESSAGE);
            }
        });
        return status.booleanValue();


    }

    /**
     * Closing the window asks for the same confirmation as Cancel.
     */
    @Override
    protected boolean okToClose() {
        return confirmHDConfig();
    }

    /**
     * True when any debug level is on globally and this module is enabled.
     */
    protected boolean debugOn() {
        return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX)
                && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    /**
     * True only at the maximum debug level for this module; it guards the verbose dumps and the
     * save logging.
     */
    private boolean maxDebugOn() {
        return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    /**
     * Prefixes each debug message with the module tag before logging it under this module.
     */
    private void log(String text) {
        DebugLog.log(DEBUG_MODULE_NAME, "(HELPDESKCONFIG) - " + text);
    }
}
