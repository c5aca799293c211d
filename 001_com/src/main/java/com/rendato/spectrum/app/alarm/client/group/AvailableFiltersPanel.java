package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.alarm.client.preferences.AlarmFilterPreference;
import com.rendato.spectrum.app.alarm.client.preferences.JAlarmFilterEditor;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.util.preferences.PreferenceEvent;
import com.rendato.spectrum.app.util.preferences.PreferenceListener;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * An UI panel to display a list of available alarm filters.<br>
 * This panel implements {@link java.awt.event.ActionListener ActionListener},
 * therefore any object which contains an object of this type should call the
 * {@link #dispose dispose} method when it is done with it to break any
 * reference cycle which may be created between objects.
 * 
 */
class AvailableFiltersPanel
    extends JPanel
    implements ActionListener,
               PreferenceListener,
               Disposable {
    private static final long serialVersionUID = 1L;
    private DefaultComboBoxModel filterCBModel;
    private JComboBox filterCB;
    private PreferenceManager prefManager;
    /**
     * True while this panel changes the combo or the filter preference. Combo events and
     * preference callbacks fired meanwhile return at once.
     */
    private boolean settingFilter = false;
    private JAlarmListPanel alarmPanel;
    private AlarmFilterPreference filterPref;
    private AlarmFilterPreference.ComplexFilter currentComplexFilter;

    /**
     * The constructor.
     * 
     * @param prefManager
     * @param alarmPanel
     * @param filterPref
     */
    AvailableFiltersPanel(PreferenceManager prefManager,
                          JAlarmListPanel alarmPanel,
                          AlarmFilterPreference filterPref) {
        this.prefManager = prefManager;
        this.filterPref = filterPref;
        // In initFilterCB this filter's name is cleared when the current name is not among the
        // saved filters.
        currentComplexFilter = filterPref.getComplexFilter();
        // Create the layout.
        this.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 0));
        JLabel filterLabel =
            new JLabel(ResourceManager.getString(JAlarmFilterEditor.class,
                                                 "filterLabel",
                                                 null));
        this.add(filterLabel);
        filterCBModel = new DefaultComboBoxModel();
        filterCB = new JComboBox(filterCBModel);
        this.add(filterCB);
        // Fill the filters.
        initFilterCB();
        // Registered after the first fill, so filling the combo does not reach actionPerformed.
        filterCB.addActionListener(this);
        prefManager.addPreferenceListener("alarm-manager",
                                          "named-alarm-filters",
                                          this);
        // Assigned last, so the initFilterCB call in the constructor sees null and skips the
        // alarmFilterChanged notification.
        this.alarmPanel = alarmPanel;
    }

    /**
     * The blank entry is added at the top, and selected, only when saved filters exist and it is
     * not already present. With no saved filters the combo stays empty.
     */
    private void addEmptyFilter() {
        if (filterCBModel.getSize() > 0
            && filterCBModel.getIndexOf(JAlarmFilterEditor.EMPTY_FILTER) < 0) {
            filterCBModel.insertElementAt(JAlarmFilterEditor.EMPTY_FILTER, 0);
            filterCBModel.setSelectedItem(JAlarmFilterEditor.EMPTY_FILTER);

            if (filterCBModel.getSize() == 1) {
                Dimension ps = filterCB.getPreferredSize();
                filterCB.setPreferredSize(new Dimension(60, ps.height));
            }
        }
    }

    private void initFilterCB() {
        if (settingFilter) {
            // Guard against reentrancy.
            return;
        }

        settingFilter = true;
        // Cleared so the preferred size is recomputed from the new contents. An empty combo gets a
        // fixed width of 60 at the end.
        filterCB.setPreferredSize(null);
        filterCBModel.removeAllElements();
        AlarmFilterPreference namedFilters =
            (AlarmFilterPreference) prefManager.getXmlValueObject("alarm-manager",
                                                                  "named-alarm-filters",
                                                                  null);

        if (namedFilters != null) {
            List complexFilterList = namedFilters.getAllFilters();

            for (int i = 0; i < complexFilterList.size(); i++) {
                AlarmFilterPreference.ComplexFilter filter =
                    (AlarmFilterPreference.ComplexFilter) complexFilterList.get(i);

                // For a usable filter we must have a non-null name.
                if (filter.getName() != null) {
                    filterCBModel.addElement(new JAlarmFilterEditor.FilterElement(filter.getName()));
                }
            }
        }

        String filterName = filterPref.getCurrentFilterName();

        if (filterName != null) {
            JAlarmFilterEditor.FilterElement fe =
                new JAlarmFilterEditor.FilterElement(filterName);
            // getIndexOf matches by equals, here on a freshly built element carrying the same
            // name.
            int index = filterCBModel.getIndexOf(fe);

            if (index >= 0) {
                filterCBModel.setSelectedItem(fe);
            } else {
                currentComplexFilter.name = null; // Indicates not a saved
                                                  // filter.
                filterPref.setCurrentFilter(currentComplexFilter);

                if (alarmPanel != null) {
                    alarmPanel.alarmFilterChanged(filterPref);
                }

                if (filterCBModel.getSize() > 0) {
                    // Insert the empty name to indicate unsaved filter.
                    addEmptyFilter();
                }
            }
        } else {
            // Insert the empty name to indicate unsaved filter.
            addEmptyFilter();
        }

        if (filterCBModel.getSize() == 0) {
            Dimension ps = filterCB.getPreferredSize();
            filterCB.setPreferredSize(new Dimension(60, ps.height));
        }

        settingFilter = false;
    }

    /**
     * This method is called to set the current filter for the {@link #filterCB
     * filterCB} combobox. The selected filter in this combobox must be the same
     * as {@link #alarmPanel alarmPanel}'s current filter.
     * 
     * @param filterPref
     *            The current filter of {@link #alarmPanel alarmPanel}.
     */
    public void setCurrentFilter(AlarmFilterPreference filterPref) {
        if (settingFilter) {
            // Guard against reentrancy.
            return;
        }

        this.filterPref = filterPref;
        settingFilter = true;
        String filterName = filterPref.getCurrentFilterName();

        if (filterName != null) {
            JAlarmFilterEditor.FilterElement fe =
                new JAlarmFilterEditor.FilterElement(filterName);
            int index = filterCBModel.getIndexOf(fe);

            if (index >= 0) {
                filterCBModel.setSelectedItem(fe);
                // The blank entry stays only while the current filter is not a saved one.
                filterCBModel.removeElement(JAlarmFilterEditor.EMPTY_FILTER);
            } else {
                addEmptyFilter();
            }
        } else {
            addEmptyFilter();
        }

        currentComplexFilter = filterPref.getComplexFilter();
        settingFilter = false;
    }

    /**
     * This callback is invoked when {@link #filterCB filterCB} has its current
     * filter changed by the user.
     * 
     * @param e
     *            An action event - ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (settingFilter) {
            // Guard against reentrancy.
            return;
        }

        JAlarmFilterEditor.FilterElement fe =
            (JAlarmFilterEditor.FilterElement) filterCBModel.getSelectedItem();

        // Identity test against the shared blank entry. Choosing it changes nothing.
        if (fe == JAlarmFilterEditor.EMPTY_FILTER) {
            return;
        }

        settingFilter = true;
        filterPref.setCurrentFilterName(fe.name);
        currentComplexFilter = filterPref.getComplexFilter();

        if (alarmPanel.isMainPanel()) {
            // If this is the main panel then change current filter and
            // save it user preference. Other panels do not save the
            // current filter in their preference files.
            filterPref = (AlarmFilterPreference) filterPref.clone();
            currentComplexFilter = filterPref.getComplexFilter();
            prefManager.setXmlValueObject("alarm-manager",
                                          "alarm-filter",
                                          filterPref);
            // Preferences are written on the global thread pool so the event thread does not wait
            // for the save.
            ThreadPool.addToGlobalQueue(new ThreadTask() {
                public void performTask() {
                    prefManager.saveUserPreferences("alarm-manager");
                }

                public String getName() {
                    return "AvailableFiltersPanel.actionPerformed"; //$NON-NLS-1$
                }
            });
        } else {
            alarmPanel.alarmFilterChanged(filterPref);
        }

        // Remove the empty name to indicate a saved filter.
        filterCBModel.removeElement(JAlarmFilterEditor.EMPTY_FILTER);
        settingFilter = false;
    }

    /**
     * Preference listener view for valueChanged events.<br>
     * This method will be called when a preference value changes.
     * 
     * @param e
     *            This object is an object that represents the given preference
     *            that changed.
     */
    public void valueChanged(PreferenceEvent e) {
        // Only changes to the named filter list rebuild the combo.
        if ("named-alarm-filters".equals(e.getPreferenceName())) {
            initFilterCB();
        }
    }

    /**
     * Clear any references that may cause a dependency loop with cleanup
     * preventing gc'ing of this object so when this object is ready for gc the
     * listener reference will not keep this object alive.
     * <p>
     * This method should be called when this object is no longer needed so it
     * can clean up any cross-object references.
     * </p>
     * 
     * @see com.rendato.spectrum.app.swing.util.Disposable#dispose()
     */
    public void dispose() {
        alarmPanel = null;
        // Must use the same category and name as the registration in the constructor, or the
        // manager keeps a reference to this panel.
        prefManager.removePreferenceListener("alarm-manager",
                                             "named-alarm-filters",
                                             this);
        Disposer.defaultDispose(this);
    }
}
