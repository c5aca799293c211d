package com.rendato.spectrum.app.alarm.client.preferences;

import com.rendato.spectrum.app.swing.JCommonTabbedPane;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AttributeFilterInputWidget;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.Preference;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Custom dialog for editing {@link AlarmFilterPreference alarm filter
 * preferences}. This extends {@code DDialog} and provides common
 * buttons and tooltip behavior. It builds up its own tabbed pane using
 * {@code PreferenceSubGroupEditor} implementations.
 */
public class JAlarmFilterEditor extends DDialog implements ActionListener {
    /** Updated for serialization. */
    private static final long serialVersionUID = 1L;

    /** Support class for combobox entries. */
    public static class FilterElement implements Comparable {
        /** Filter name. */
        public String name;

        /** Displayed value. */
        public String displayName;

        /**
         * Simple constructor.
         * <p>
         * @param name {@link ResourceManager resource} key string.
         */
        public FilterElement(String name) {
            setName(name);
        }

        /**
         * Mutator for name. Keeps displayed string in sync.
         * <p>
         * @param name -- filter name.
         */
        void setName(String name) {
            this.name = name;
            // The name is looked up as a resource key. Because hashCode follows displayName,
            // renaming an element with this method changes its hash.
            this.displayName = ResourceManager.getString(name);
        }

        @Override
        public int hashCode() {
            return displayName.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            // Equality, hashing and ordering all go by the resolved display text, not by the key.
            // Two keys that resolve to the same text count as one entry, and the duplicate check
            // when adding a filter relies on this.
            return (o instanceof FilterElement) ? displayName.equals(((FilterElement) o).displayName)
                    : false;
        }

        @Override
        public int compareTo(Object o) {
            // Any object that is not a FilterElement sorts before this one.
            return (o instanceof FilterElement) ? displayName.compareTo(((FilterElement) o).displayName)
                    : -1;
        }

        @Override
        public String toString() {
            return displayName;
        }
    }

    /** 
     * Placeholder entry selected when the current filter has no name.
     */
    public static final FilterElement EMPTY_FILTER = new FilterElement("");
    
    // Private constants.
    /** Row of the content pane holding the complex filter panel. */
    private static final int COMPLEX_ROW = 5;

    /** Border pixels. */
    private static final int BORDER = 10;

    /** Layout sizes. */
    private static final double[][] SIZES = { 
        { BORDER, -1.0, BORDER },
        { BORDER, -1.0, 5, -2.0, 1, -2.0, BORDER, -2.0, 13, -2.0, BORDER } };

    /** Tabbed pane of preference subgroups. */
    protected JTabbedPane tabbedPane = new JCommonTabbedPane();

    /** "Apply" button. */
    private JButton applyButton = null;

    /** "Cancel" button. */
    private JButton cancelButton = null;

    /** "OK" button. */
    private JButton okButton = null;

    /** "Show advanced" button. */
    private JButton advancedBtn;

    /** Clear all button. */
    private JButton clearAllBtn;

    /** Clear tabs button (resets current filter with empty node) */
    private JButton clearTabsBtn;

    /** Restores display to default filter values. */
    private JButton resetBtn;

    /** Combobox for selecting between multiple named filters. */
    private JComboBox filterCB;

    /** Button for adding the current filter to the list. */
    private JButton addFilterBtn;

    /** Model for named filter combobox. */
    private DefaultComboBoxModel filterCBModel;

    /** Button for deleting the current filter. */
    private JButton deleteFilterBtn;

    /** Button for editing the current filter name. */
    private JButton editFilterBtn;

    /** "Make Changes Permanent" check box. */
    private JCheckBox makePermanent = null;

    /** Preference manager to store or update preferences. */
    private PreferenceManager prefManager;

    /** true if editor is taking up more space. */
    private boolean isAdvanced = false;

    /** Panel for setting up complex filter. */
    private ComplexAlarmFilterPanel complexPanel;

    /** List of named complex filters. */
    private List complexFilterList = new ArrayList();

    /** Current complex filter being edited. */
    private AlarmFilterPreference.ComplexFilter currentComplexFilter;

    /** Resulting filter. */
    private AlarmFilterPreference resultingFilterPref;

    /** List of sub-preference tabs. */
    private List prefSubGroupList = new ArrayList();

    /** Application context. */
    private ApplicationContext context;

    /** true when filter is being added. */
    private boolean addingFilter = false;
    
    /** Alarm filter preference listener. */
    private AlarmFilterPrefListener prefListener;

    /** true if we are able to save preferences. */
    private boolean savePreferences = false;

    /** true if we are using the main alarm filter preference */
    private boolean usingMainFilterPref = false;
    
    /**
     * Simple constructor
     * <p>
     * @param parentComponent Parent component for this widget or {@code null}
     *        for no parent frame.
     * @param context Application context.
     * @param prefManager Preference manager with alarm filter defaults.
     * @param filterPref Alarm filter preferences.
     * @param prefListener Alarm filter preference listener for notification.
     * @param savePreferences When true, permanent option is provided.
     */
    public JAlarmFilterEditor(Component parentComponent, 
                              ApplicationContext context,
                              PreferenceManager prefManager, 
                              AlarmFilterPreference filterPref,
                              AlarmFilterPrefListener prefListener, 
                              boolean savePreferences) {
        super(parentComponent != null ? JOptionPane.getFrameForComponent(parentComponent)
             : null,
             ResourceManager.getString(JAlarmFilterEditor.class, "AlarmFilterTitle", null), 
             true);
        this.context = context;
        this.prefListener = prefListener;
        this.savePreferences = savePreferences;
        this.prefManager = prefManager;
        if(filterPref == null) {
            // Opening without a filter switches apply to writing the main preference instead of
            // only notifying the listener.
            filterPref = (AlarmFilterPreference)prefManager.getXmlValueObject("alarm-manager", "alarm-filter", null);
            usingMainFilterPref = true;
        }
        if(filterPref == null) {
            filterPref = new AlarmFilterPreference();
        }
        // This must run before the combo model is filled, because the model, buttons and complex
        // panel are created here.
        createPanel();
        AlarmFilterPreference namedFilters = (AlarmFilterPreference)prefManager.getXmlValueObject("alarm-manager", 
                "named-alarm-filters", 
                null);
        filterPref.setPreferenceManager(prefManager);

        String currentComplexFilterName = filterPref.getCurrentFilterName();
        complexFilterList = (namedFilters != null) ? namedFilters.getAllFilters() : new ArrayList();
        for (int i = 0; i < complexFilterList.size(); i++) {
            AlarmFilterPreference.ComplexFilter filter = (AlarmFilterPreference.ComplexFilter)complexFilterList.get(i);
            // Filters without a name are left out of the combo.
            if(filter.name != null) {
                // Check name for current one.
                FilterElement fe = new FilterElement(filter.name);
                filterCBModel.addElement(fe);
                if(currentComplexFilterName != null && currentComplexFilterName.equals(filter.name)) {
                    currentComplexFilter = filter;
                }
            }
        }
        // If no name match found, use a copy of the filter preference's filter.
        if (currentComplexFilter != null) {
            // A fresh element equals the model entry because equality goes by display text. If
            // names repeat in the list, the last match found above becomes current.
            filterCBModel.setSelectedItem(new FilterElement(currentComplexFilterName));
        } else {
            // Insert empty filter so current selection is valid.
            if (filterCBModel.getSize() > 0) {
                // The placeholder is inserted only when named filters exist. It marks that the
                // current filter is none of them.
                filterCBModel.insertElementAt(EMPTY_FILTER, 0);
                filterCBModel.setSelectedItem(EMPTY_FILTER);
            }
            // The editor works on the clone, not on the object held by the preference passed in.
            currentComplexFilter = (AlarmFilterPreference.ComplexFilter)filterPref.getComplexFilter().clone();
        }
        if (currentComplexFilter.size() > 1) {
            // Update list and set any effective conditional expressions.
            complexPanel.setSimpleFilterList(currentComplexFilter);
            addComplexPanel();
        } else {
            // This assumes the filter holds at least one node. More than one node opens the
            // complex panel instead.
            SimpleAlarmFilterLogicalNode node = (SimpleAlarmFilterLogicalNode)currentComplexFilter.get(0);
            initialize(node);
        }
        
        // The model holds only named filters and the placeholder, so a non-empty model means there
        // is something to edit or delete.
        if (filterCBModel.getSize() > 0) {
            deleteFilterBtn.setEnabled(true);
            editFilterBtn.setEnabled(true);
        }
        adjustFilterCBSize();   // resize combobox based on largest key.
        pack();
        setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
        setResizable(true);
        // The listener is added last because selecting an item on the model fires the combo's
        // action event, and the selections made above must not run the switch logic in
        // actionPerformed.
        filterCB.addActionListener(this);
    }


    /**
     * Adjusts the size of the combo box based on largest preference.
     */
    private void adjustFilterCBSize() {
        int max = 0;
        FilterElement maxFE = null;
        for (int i = 0; i < filterCBModel.getSize(); i++) {
            FilterElement fe = (FilterElement)filterCBModel.getElementAt(i);
            int len = fe.displayName.length();
            // Empty display texts are skipped. If every entry is empty, the combo keeps its
            // default sizing.
            if (len > 0 && len > max) {
                max = len;
                maxFE = fe;
            }
        }
        if (maxFE != null) {
            // Example: with entries "Critical" and "All", the prototype is built from "CriticalM".
            // The extra wide character leaves slack for the longest entry.
            filterCB.setPrototypeDisplayValue(new FilterElement(maxFE.displayName + "M"));
        }
    }


    /**
     * Executes work common to constructor methods.
     */
    private void createPanel() {
        getContentPane().setLayout(new TableLayout(SIZES));
        tabbedPane = new JCommonTabbedPane(JTabbedPane.TOP);
        // Adds all preference subgroups to tabbed pane.
        createSubPreferenceTabs();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension ps = tabbedPane.getPreferredSize();
        // Only the height is forced. For example, a 1080-pixel-high screen gives 486 pixels, while
        // the width stays the preferred width of the widest tab.
        tabbedPane.setPreferredSize(new Dimension(ps.width, (int) (screen.height * .45D)));
        getContentPane().add(tabbedPane, "1, 1");

        JPanel advBtnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        advancedBtn = new JButton(ResourceManager.getMenuString(AttributeFilterInputWidget.class, "showAdvanced"));
        advancedBtn.setToolTipText(ResourceManager.getString(AttributeFilterInputWidget.class, "advancedTip", null));
        advancedBtn.setMnemonic(ResourceManager.getHotKey(AttributeFilterInputWidget.class, "showAdvanced"));
        advancedBtn.addActionListener(this);
        advBtnPanel.add(advancedBtn);
        
        JPanel clearBtnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        clearTabsBtn = new JButton(ResourceManager.getMenuString(JAlarmFilterEditor.class, "clearTabs"));
        clearTabsBtn.setToolTipText(ResourceManager.getString(JAlarmFilterEditor.class, "clearTabsTT", null));
        clearTabsBtn.setMnemonic(ResourceManager.getHotKey(JAlarmFilterEditor.class, "clearTabs"));
        clearTabsBtn.addActionListener(this);
        clearBtnPanel.add(clearTabsBtn);
        
        clearAllBtn = new JButton(StandardLabels.CLEAR_ALL);
        clearAllBtn.setToolTipText(ResourceManager.getString(JAlarmFilterEditor.class, "clearAllTT", null));
        clearAllBtn.setMnemonic(StandardLabels.CLEAR_ALL_HOTKEY);
        clearAllBtn.addActionListener(this);
        clearBtnPanel.add(clearAllBtn);
 
        resetBtn = new JButton(StandardLabels.RESET);
        resetBtn.setToolTipText(ResourceManager.getString(JAlarmFilterEditor.class, "resetTT", null));
        resetBtn.setMnemonic(StandardLabels.RESET_HOTKEY);
        resetBtn.addActionListener(this);
        clearBtnPanel.add(resetBtn);
        
        JPanel middlePanel = new JPanel(new GridLayout(1, 2));
        middlePanel.add(advBtnPanel);
        middlePanel.add(clearBtnPanel);
        getContentPane().add(middlePanel, "1, 3");

        JPanel bottomPanel = new JPanel(new GridLayout(1, 2));
        makePermanent = new JCheckBox(StandardLabels.MAKE_CHANGES_PERM);
        // The check box is created and selected even when it is not shown. applySubPreferences
        // reads it, and savePreferences gates the actual save.
        makePermanent.setSelected(true);
        if (savePreferences) {
            bottomPanel.add(makePermanent);
        } else {
            // The empty panel keeps the grid's left cell filled, so the filter controls stay in
            // the right half.
            bottomPanel.add(new JPanel());
        }
        JPanel filterPanel = new JPanel(new TableLayout(new double[][] { { -2.0, -1.0, 3, -2.0, 3, -2.0, 3, -2.0 },
                { -2.0 } }));
        JLabel filterLabel = new JLabel(ResourceManager.getString(JAlarmFilterEditor.class, "filterLabel", null));
        filterPanel.add(filterLabel, "0,0");
        filterCBModel = new DefaultComboBoxModel();
        filterCB = new JComboBox(filterCBModel);
        filterCB.setToolTipText(ResourceManager.getString(JAlarmFilterEditor.class, "filterCBTT", null));
        filterPanel.add(filterCB, "1,0");
        Icon deleteBtnIcon = StandardLabels.DELETE_ROLLOVER_ICON;
        deleteFilterBtn = new JButton("", deleteBtnIcon);
        deleteFilterBtn.setEnabled(false);
        // Each icon button is 2 pixels larger than its icon in each direction. For example, a
        // 16x16 icon gives an 18x18 button.
        Dimension btnDim = new Dimension(deleteBtnIcon.getIconWidth() + 2, deleteBtnIcon.getIconHeight() + 2);
        deleteFilterBtn.setPreferredSize(btnDim);
        deleteFilterBtn.setDefaultCapable(false);
        deleteFilterBtn.setDisabledIcon(StandardLabels.DELETE_DISABLED_ICON);
        deleteFilterBtn.addActionListener(this);
        deleteFilterBtn.setToolTipText(ResourceManager.getString(JAlarmFilterEditor.class, "delFilterTT", null));
        filterPanel.add(deleteFilterBtn, "7,0");
        Icon editBtnIcon = StandardLabels.EDIT_ROLLOVER_ICON;
        editFilterBtn = new JButton("", editBtnIcon);
        editFilterBtn.setEnabled(false);
        btnDim = new Dimension(editBtnIcon.getIconWidth() + 2, editBtnIcon.getIconHeight() + 2);
        editFilterBtn.setPreferredSize(btnDim);
        editFilterBtn.setDefaultCapable(false);
        editFilterBtn.setDisabledIcon(StandardLabels.EDIT_DISABLED_ICON);
        editFilterBtn.addActionListener(this);
        editFilterBtn.setToolTipText(ResourceManager.getString(JAlarmFilterEditor.class, "editFilterTT", null));
        filterPanel.add(editFilterBtn, "5,0");
        addFilterBtn = new JButton(StandardLabels.ADD + "...");
        addFilterBtn.setToolTipText(ResourceManager.getString(JAlarmFilterEditor.class, "addFilterTT", null));
        addFilterBtn.addActionListener(this);
        // Match the add button height to the icon buttons.
        ps = addFilterBtn.getPreferredSize();
        // At this point btnDim holds the edit button's size, so the add button matches its height.
        addFilterBtn.setPreferredSize(new Dimension(ps.width, btnDim.height));
        addFilterBtn.setDefaultCapable(false);
        filterPanel.add(addFilterBtn, "3,0");
        bottomPanel.add(filterPanel);

        getContentPane().add(bottomPanel, "1,7");

        JPanel buttonPanel = createButtonPanel();
        getContentPane().add(buttonPanel, "1,9");
        
        // The complex panel is created but only placed into the layout by addComplexPanel.
        complexPanel = new ComplexAlarmFilterPanel(this);
    }


    /**
     * Creates button panel.
     * <p>
     * @return Returns "OK", "Cancel", and "Apply" panel.
     */
    private JPanel createButtonPanel() {
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, 0));
        okButton = new JButton(StandardLabels.OK);
        okButton.setMnemonic(StandardLabels.OK_HOTKEY);
        okButton.addActionListener(this);
        cancelButton = new JButton(StandardLabels.CANCEL);
        cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
        cancelButton.addActionListener(this);
        // The Apply button is always created, because actionPerformed compares event sources
        // against it. It is only shown when saving is allowed.
        applyButton = new JButton(StandardLabels.APPLY);
        applyButton.setMnemonic(StandardLabels.APPLY_HOTKEY);
        applyButton.addActionListener(this);

        btnPanel.add(okButton);
        btnPanel.add(cancelButton);
        if (savePreferences) {
            btnPanel.add(applyButton);
        }
        return btnPanel;
    }


    /**
     * Adds specified preference sub-group to list of tabs.
     * <p>
     * @param prefSubGroup Preference to sub-group editor associate with this
     *        dialog.
     */
    private void addPreferenceSubGroup(PreferenceSubGroupEditor prefSubGroup) {
        prefSubGroupList.add(prefSubGroup);
    }


    /**
     * Initializes preference editor with simple node.
     * <p>
     * @param pref Alarm filter preference to initialize panel with.
     */
    private void initialize(Object pref) {
        for (int i = 0; i < prefSubGroupList.size(); i++) {
            PreferenceSubGroupEditor prefGroup = (PreferenceSubGroupEditor)prefSubGroupList.get(i);
            prefGroup.initialize(pref, context);
        }
    }


    /**
     * Applies changes for preference sub groups.
     * <p>
     * @param pref Result preference.
     * @param filter The filter this pref corresponds to.
     * @return Returns {@code true} once state is valid.
     */
    private boolean applySubPreferences(Object pref, AlarmFilterPreference.ComplexFilter filter) {
        boolean result = true;

        // Every editor applies its part even after one fails, and the result is false if any of
        // them rejects.
        for (int i = 0; i < prefSubGroupList.size(); i++) {
            PreferenceSubGroupEditor prefGroup = (PreferenceSubGroupEditor)prefSubGroupList.get(i);
            if (!prefGroup.applyChanges(pref, context)) {
                result = false;
            }
        }
        return result;
    }


    /**
     * Adds all sub-group preference panels to tabbed pane.
     * <p>
     * Note: To add or remove preference dialogs from this
     * tabbed pane, this method and the appropriate
     * preference group classes must be modified.
     */
    private void createSubPreferenceTabs() {
        // Severity panel.
        SeverityFilterPanel severityPanel = new SeverityFilterPanel();
        // The order of registration sets the order in which the editors initialize and apply, and
        // the order of the tabs.
        addPreferenceSubGroup(severityPanel);
        JScrollPane jcp = new JScrollPane(severityPanel);
        jcp.setBorder(BorderFactory.createEmptyBorder());
        tabbedPane.addTab(severityPanel.getPreferenceGroupName(), jcp);

        // Impact panel.
        ImpactFilterPanel impactPanel = new ImpactFilterPanel();
        addPreferenceSubGroup(impactPanel);
        jcp = new JScrollPane(impactPanel);
        jcp.setBorder(BorderFactory.createEmptyBorder());
        tabbedPane.addTab(impactPanel.getPreferenceGroupName(), jcp);

        // Model family panel.
        ModelFamilyFilterPanel mfPanel = new ModelFamilyFilterPanel();
        addPreferenceSubGroup(mfPanel);
        jcp = new JScrollPane(mfPanel);
        jcp.setBorder(BorderFactory.createEmptyBorder());
        tabbedPane.addTab(mfPanel.getPreferenceGroupName(), jcp);

        // Model class.
        ModelClassFilterPanel mcPanel = new ModelClassFilterPanel();
        addPreferenceSubGroup(mcPanel);
        jcp = new JScrollPane(mcPanel);
        jcp.setBorder(BorderFactory.createEmptyBorder());
        tabbedPane.addTab(mcPanel.getPreferenceGroupName(), jcp);

        // State filter panel.
        StateFilterPanel statePanel = new StateFilterPanel();
        addPreferenceSubGroup(statePanel);
        jcp = new JScrollPane(statePanel);
        jcp.setBorder(BorderFactory.createEmptyBorder());
        tabbedPane.addTab(statePanel.getPreferenceGroupName(), jcp);

        // Attributes filter panel.
        AttributeFilterPanel attrPanel = new AttributeFilterPanel();
        attrPanel.setFilterEditorTypeFlag(1);
        addPreferenceSubGroup(attrPanel);
        jcp = new JScrollPane(attrPanel);
        jcp.setBorder(BorderFactory.createEmptyBorder());
        tabbedPane.addTab(attrPanel.getPreferenceGroupName(), jcp);
    }


    /**
     * Adds the complex panel to the main panel.
     */
    private void addComplexPanel() {
        // Repeated calls do nothing while the panel is already shown.
        if (!isAdvanced) {
            isAdvanced = true;
            ((TableLayout)getContentPane().getLayout()).setRow(COMPLEX_ROW, -2.0);
            getContentPane().add(complexPanel, "1, 5");
            advancedBtn.setText(ResourceManager.getString(AttributeFilterInputWidget.class,
                                                          "hideAdvanced", null));

            // While the constructor runs the dialog is not showing yet, and the constructor packs
            // it later.
            if (isShowing()) {
                pack();
                repaint();
            }
        }
    }


    /**
     * Removes the complex panel from the main panel.
     */
    private void removeComplexPanel() {
        if (isAdvanced) {
            isAdvanced = false;
            getContentPane().remove(complexPanel);
            ((TableLayout)getContentPane().getLayout()).setRow(COMPLEX_ROW, 1f);
            advancedBtn.setText(ResourceManager.getString(AttributeFilterInputWidget.class,
                                                          "showAdvanced", null));

            if (isShowing()) {
                pack();
                repaint();
            }
        }
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == applyButton) {
            // The result is ignored here. The dialog stays open, and a failed validation just
            // stores nothing.
            applySubPreferences();  
        } else if (e.getSource() == okButton) {
            // OK closes the dialog only when the apply succeeds.
            if(applySubPreferences()) Disposer.dispose(this);
        } else if (e.getSource() == cancelButton) {
            Disposer.dispose(this);
        } else if (e.getSource() == advancedBtn) {
            // Shows or hide complex filter panel.
            if (!isAdvanced) {
                addComplexPanel();
            } else {
                removeComplexPanel();
            }
        } else if (e.getSource() == clearAllBtn) {
            initialize(new SimpleAlarmFilterLogicalNode());
            // Clear all also empties the complex node list. Clear tabs, below, resets only the
            // tabs.
            complexPanel.setSimpleFilterList(Collections.EMPTY_LIST);
        } else if (e.getSource() == clearTabsBtn) {
            initialize(new SimpleAlarmFilterLogicalNode());
        } else if (e.getSource() == resetBtn) {
            Preference p = new Preference("alarm-manager", "alarm-filter");
            // If the defaults are not available or have no value, the display is left unchanged.
            // An empty default filter shows a blank node.
            if (prefManager.getDefaults(null, new Preference[] { p }) && p.getValue() != null) {
                AlarmFilterPreference.ComplexFilter filter = ((AlarmFilterPreference)p.getValue()).getComplexFilter();
                initialize((filter.size() > 0) ? filter.get(0) : new SimpleAlarmFilterLogicalNode());
                complexPanel.setSimpleFilterList(Collections.EMPTY_LIST);
            }
        } else if (e.getSource() == filterCB) {
            FilterElement fe = (FilterElement)filterCBModel.getSelectedItem();
            // Ignore selections made while a filter is being added.
            if (!addingFilter && fe != null && fe.name.length() > 0) {
                if (fe != EMPTY_FILTER) {
                    // Save current filter index changes.
                    checkIfModified();
                        
                    // Save current filter.
                    applyToFilter(currentComplexFilter);
                    
                    // Try to find filter options for selected name.
                    AlarmFilterPreference.ComplexFilter key = new AlarmFilterPreference.ComplexFilter();
                    key.name = fe.name;
                    // Only the name is set on the key, so the lookup depends on ComplexFilter
                    // equality. If no filter matches, the current filter and the screen stay as
                    // they are.
                    int index = complexFilterList.indexOf(key);  // use 'equals' method
                    if (index >= 0) {
                        currentComplexFilter = (AlarmFilterPreference.ComplexFilter)complexFilterList.get(index);
                        initializeCurrent();
                    }
                    // Once a real filter is chosen, the placeholder is dropped and cannot be
                    // reselected.
                    filterCBModel.removeElement(EMPTY_FILTER);
                }
            }
        } else if (e.getSource() == addFilterBtn) {
            String name = WindowUtils.showInputDialog(this,
                    ResourceManager.getString(JAlarmFilterEditor.class, "namePrompt"),
                    ResourceManager.getString(JAlarmFilterEditor.class, "namePrompt"),
                    JOptionPane.PLAIN_MESSAGE);
            if (name != null && name.length() > 0) {
                FilterElement fe = new FilterElement(name);
                // The duplicate check matches on display text, so a new key that resolves to an
                // existing entry's text is rejected.
                if (filterCBModel.getIndexOf(fe) < 0) {
                    boolean added = false;
                    // The current filter is the only one and has no name yet.
                    if (complexFilterList.size() == 1 && complexFilterList.get(0) == currentComplexFilter
                            && currentComplexFilter.name == null) {
                        // If the tabs do not validate, nothing is added or named and the combo
                        // stays unchanged.
                        if (applyToFilter(currentComplexFilter)) {
                            added = true;
                            currentComplexFilter.name = name;
                            filterCBModel.addElement(fe);
                        }
                    } else {
                        AlarmFilterPreference.ComplexFilter newFilter = new AlarmFilterPreference.ComplexFilter();
                        newFilter.name = name;
                        if (applyToFilter(newFilter)) {
                            added = true;
                            filterCBModel.addElement(fe);
                            currentComplexFilter = newFilter;
                            complexFilterList.add(newFilter);
                        }
                    }
                    if (added) {
                        // setSelectedItem fires actionPerformed synchronously. The flag makes that
                        // call skip the combo branch, which would otherwise apply the screen to
                        // currentComplexFilter again and look it up by name.
                        addingFilter = true;    // don't reapply current filter.
                        filterCB.setSelectedItem(fe);
                        addingFilter = false;
                        deleteFilterBtn.setEnabled(true);
                        editFilterBtn.setEnabled(true);
                        filterCBModel.removeElement(EMPTY_FILTER);
                        adjustFilterCBSize();
                    }
                } else {
                    WindowUtils.showMessageDialog(this,
                            ResourceManager.formatString(JAlarmFilterEditor.class,
                                    "exists", new Object[] { name }),
                            "", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        } else if (e.getSource() == deleteFilterBtn) {
            FilterElement fe = (FilterElement)filterCBModel.getSelectedItem();
            if (fe != null && fe.name.length() > 0) {
                if (confirmRemove(fe.displayName)) {
                    // The element is removed by display-text equality, and the list entry by a key
                    // that carries only the name.
                    filterCBModel.removeElement(fe);
                    AlarmFilterPreference.ComplexFilter key = new AlarmFilterPreference.ComplexFilter();
                    key.name = fe.name;
                    complexFilterList.remove(key);
                    if (complexFilterList.size() > 0) {
                        currentComplexFilter = (AlarmFilterPreference.ComplexFilter)complexFilterList.get(0);
                        initializeCurrent();
                        // Selecting on the model re-enters actionPerformed through the combo
                        // branch. That branch re-applies the just-initialized screen to the new
                        // current filter before looking it up.
                        filterCBModel.setSelectedItem(new FilterElement(currentComplexFilter.name));
                    } else {
                        // When the last filter is deleted, the tabs keep their contents. They
                        // become the unnamed current filter on the next apply.
                        deleteFilterBtn.setEnabled(false);
                        editFilterBtn.setEnabled(false);
                    }
                }
            }
        } else if (e.getSource() == editFilterBtn) {
            FilterElement fe = (FilterElement)filterCBModel.getSelectedItem();
            if (fe != null && fe.name.length() > 0 && fe != EMPTY_FILTER && currentComplexFilter != null) {
                String name = WindowUtils.showInputDialog(this,
                        ResourceManager.getString(JAlarmFilterEditor.class, "namePrompt"),
                        ResourceManager.getString(JAlarmFilterEditor.class, "namePrompt"),
                        JOptionPane.PLAIN_MESSAGE, null, null, fe.displayName);
                if (name != null && name.length() > 0) {
                    currentComplexFilter.name = name;
                    // The element is renamed in place. Reselecting it makes the combo redraw the
                    // new text.
                    fe.setName(name);
                    filterCB.setSelectedItem(fe);      // resets updated text!
                }
            }
        }
    }


    /**
     * Validates removal request.
     * <p>
     * @param name The name of the filter to delete
     * @return {@code true} if the user confirms removal.
     */
    private boolean confirmRemove(String name) {
        int r = WindowUtils.showConfirmDialog(this,
                ResourceManager.formatString(JAlarmFilterEditor.class, "confirmRemove",
                        new Object[] { name }, null),
                ResourceManager.getString(ActionUtils.class, "confirmRemoveTitle", null),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        return r == JOptionPane.YES_OPTION;
    }


    /**
     * Initializes from the current complex filter setting.
     */
    private void initializeCurrent() {
        // A single-node filter clears the complex list only while the panel is visible. The tabs
        // always show the first node.
        if (currentComplexFilter.size() > 1) {
            // Update list and set any effective conditional expressions.
            complexPanel.setSimpleFilterList(currentComplexFilter);
            addComplexPanel();
        } else {
            if (isAdvanced) {
                complexPanel.setSimpleFilterList(Collections.EMPTY_LIST);
            }
        }
        // Show the first node in the tabs.
        SimpleAlarmFilterLogicalNode node = (SimpleAlarmFilterLogicalNode)currentComplexFilter.get(0);
        initialize(node);
    }


    /**
     * Applies filter to the current setting.
     * <p>
     * @return Returns success indicator.
     */
    private boolean applyToFilter(AlarmFilterPreference.ComplexFilter filter) {
        boolean result = true;
        List filterList = null;
        // The whole complex list is used only while the panel is shown and holds nodes. Otherwise
        // the tabs are turned into one node. If the tabs fail validation, false is returned and
        // the filter is left untouched.
        if (isAdvanced && !complexPanel.empty()) {
            filterList = complexPanel.getSimpleFilterList();
        } else {
            SimpleAlarmFilterLogicalNode node = getSimpleFilterNode(filter);
            if (node != null) {
                filterList = new ArrayList(1);
                filterList.add(node);
            } else {
                result = false;
            }
        }
        // An empty result leaves the filter's existing nodes in place.
        if (filterList != null && filterList.size() > 0) {
            filter.clear();
            filter.addAll(filterList);
        }
        return result;
    }
  

    /**
     * Compares current filter with node shown in the on-screen display and
     * optionally applies changes.
     */
    private void checkIfModified() {
        SimpleAlarmFilterLogicalNode selected = null;
        SimpleAlarmFilterLogicalNode current = null;
        // Only a multi-node filter with a selected node can diverge from the tabs. If the tabs do
        // not validate, getSimpleFilterNode returns null and no prompt is shown.
        if (currentComplexFilter.size() > 1 && 
            (selected = complexPanel.getSelectedNode()) != null) {
            // Check current display for changes.
            if ((current = getSimpleFilterNode(null)) != null && !selected.equals(current)) {
                int r = WindowUtils.showConfirmDialog(this,
                        ResourceManager.getString(JAlarmFilterEditor.class, "confirmApply", null),
                        StandardLabels.CONFIRM, JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                // For a YES_NO dialog, YES_OPTION and OK_OPTION are the same constant, so choosing
                // Yes writes the tab contents into the selected node.
                if (r == JOptionPane.OK_OPTION) {
                    complexPanel.modifySelectedNode(current);
                }
            }
        }
    }


    /**
     * Applies current option settings.
     * <p>
     * @return Returns success indicator.
     */
    protected boolean applySubPreferences() {
        // Tab edits are merged into the selected node first, so the write below includes them. If
        // the current filter fails to validate, nothing is stored or sent.
        checkIfModified();
            
        // Save current filter.
        if(!applyToFilter(currentComplexFilter)) return false;
        NamedAlarmFiltersPreference namedFiltersPref = new NamedAlarmFiltersPreference();

        resultingFilterPref = new AlarmFilterPreference();
        resultingFilterPref.setPreferenceManager(prefManager);                
        // Save filter list only when named filters exist.
        if (filterCBModel.getSize() == 0) {
            // Save current as new main filter.
            if (complexFilterList.size() == 0) {
                complexFilterList.add(currentComplexFilter);
            }
            currentComplexFilter.name = null;
        } else {
            namedFiltersPref.setFilterList(complexFilterList);
        }
        resultingFilterPref.setCurrentFilter(currentComplexFilter);

        prefManager.setXmlValueObject("alarm-manager", 
                                      "named-alarm-filters", 
                                      namedFiltersPref);
        // The main "alarm-filter" preference is written only when the editor was opened without a
        // filter and saving is allowed. In every other case the listener, if present, receives the
        // result instead.
        if(usingMainFilterPref && savePreferences) {
            prefManager.setXmlValueObject("alarm-manager", 
                                      "alarm-filter", 
                                      resultingFilterPref);
        } else if (prefListener != null) {
            // Notify the listener that the preferences have been changed.
            prefListener.alarmFilterChanged(resultingFilterPref);
        }

        // Check for permanent option.
        if (makePermanent.isSelected() && savePreferences) {
            boolean saveStatus = prefManager.saveUserPreferences("alarm-manager");  
            // A failed permanent save only warns. The method still returns true, so OK closes the
            // dialog.
            if (!saveStatus) {
                String errorMessage = ResourceManager.getString(JAlarmFilterEditor.class, "SavePreferrenceFailure", null);
                displayWarningMessage(errorMessage);
            }
        }
        return true;
    }


    /**
     * Returns the last applied preference upon dialog disposal or
     * {@code null} if applied was not called prior to dialog disposal.
     * <p>
     * @return Resulting filter after applying changes.
     */
    public AlarmFilterPreference getResultingFilterPref() {
        // This stays null until an apply gets past validation of the current filter.
        return resultingFilterPref;
    }

    
    /**
     * Accessor for on-screen filter when there is only one filter configured.
     * <p>
     * @param filter Null if only the on-screen filter is desired. Otherwise a
     *        complex filter to which the selections will be applied.
     * @return filter Simple filter to display on-screen.
     */
    public SimpleAlarmFilterLogicalNode getSimpleFilterNode(AlarmFilterPreference.ComplexFilter filter) {
        SimpleAlarmFilterLogicalNode node = new SimpleAlarmFilterLogicalNode();
        // A fresh node is built on every call. The result is null when any tab rejects its input.
        return applySubPreferences(node, filter) ? node : null;
    }


    /**
     * Mutator for displayed filter.
     * <p>
     * @param node -- the node corresponding to the display.
     */
    public void setSimpleFilterNode(SimpleAlarmFilterLogicalNode node) {
        // Only the tabs change here. The current filter is updated on the next apply or switch.
        initialize(node);
    }


    /**
     * Displays a pop-up warning message to user.
     * <p>
     * @param warningMessage Resource key string or message to display to user.
     */
    private void displayWarningMessage(String warningMessage) {
        WindowUtils.showMessageDialog(this, warningMessage, StandardLabels.WARNING,JOptionPane.WARNING_MESSAGE);
    }
}
