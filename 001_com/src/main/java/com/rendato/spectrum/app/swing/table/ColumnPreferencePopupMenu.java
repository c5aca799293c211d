/*
 * Builds a dialog in which the user picks which table columns are visible, up to three sort
 * columns with directions, and a font, and then writes those choices into a ManagedTableModel when
 * OK is pressed. The constructor reads the column list and the default column and sort preferences
 * from the column model's table config. It builds one check box per privileged column and adds a
 * Columns, Sort and Font tab for each section that is not locked. Reset buttons restore the table
 * config's defaults. The shared CheckBoxListener carries a preference name, "Default" or "Custom",
 * that OK uses to choose how columns are applied and then stores on the model. Callers read
 * wasCancelled and getSelectedFont once the dialog is gone.
 */
package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.swing.JCommonTabbedPane;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JFontChooserPanel;
import com.rendato.spectrum.app.swing.widget.JPreferenceScrollPane;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.TableColumnPreference;
import com.rendato.spectrum.app.util.table.TableSortPreference;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The dialog itself listens to every button, while column check boxes report to cbListener so that
 * a click only marks the preference as custom.
 */
public class ColumnPreferencePopupMenu extends DDialog implements
        ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Minimum preferred height of the first visible tab, as a fraction of screen height; on a
     * 1000-pixel screen a shorter tab is raised to 200 pixels.
     */
    private static final float MIN_HEIGHT_PCT = 0.2f;

    private JButton okButton = null;

    private JButton cancelButton = null;

    private JButton defaultButton = null;

    private JButton resetColumnsBtn = null;

    private JButton resetSortBtn = null;

    private JButton resetFontBtn = null;

    private JButton selectAllBtn = null;

    private JButton deSelectAllBtn = null;

    /**
     * Replaced in the constructor by a pane with its tabs on top.
     */
    private JTabbedPane tabbedPane = new JCommonTabbedPane();

    private JFontChooserPanel fontPanel;

    /**
     * Font restored by the font reset and by Reset All, and used on OK in place of a null chooser
     * selection.
     */
    private Font defaultFont;

    /**
     * Stays null until OK succeeds with the font unlocked, so after Cancel or with a locked font
     * getSelectedFont returns null.
     */
    private Font selectedFont;

    private SortPreferencePanel sortPanel;

    /**
     * A locked section gets no tab; when columns are locked, OK also skips its one-visible-column
     * check and resetColumns does nothing.
     */
    private boolean columnsLocked;

    private boolean sortLocked;

    private boolean fontLocked;

    /**
     * Set only by the Cancel button.
     */
    private boolean cancelled = false;

    /**
     * One ColumnCheckBox per privileged column, in column-list order; each box's columnIndex
     * points back into columnList, whose indices skip over unprivileged columns.
     */
    private List checkBoxArrayList = null;

    /**
     * ColumnConfig entries for every configured column, including those the user has no privilege
     * for.
     */
    private List columnList = null;

    /**
     * Supplies the current visible columns and sort when the dialog is built and receives the
     * changes on OK.
     */
    private ManagedTableModel manTableModel = null;

    private TableColumnPreference defColumnPref;

    private TableSortPreference defSortPref;

    /**
     * One instance is shared by all check boxes; its preferenceName decides whether setColumns
     * restores defaults or shows and hides columns, and is the name stored on the model.
     */
    private CheckBoxListener cbListener = new CheckBoxListener();

    static {
        // Registers this package's bundle so that the getString lookups keyed by this class can
        // resolve.
        ResourceManager.addResourceBundle("com.rendato.spectrum.app.swing.table.package");
    }

    /**
     * The locks are fixed for the dialog's lifetime; the sort and font panels are built even when
     * locked, because resetSort and the OK handler still reach them.
     */
    public ColumnPreferencePopupMenu(Component parent,
            AttributeColumnModel acm, ManagedTableModel mtm,
            Font currentFont, Font defaultFont, boolean columnsLocked,
            boolean sortLocked, boolean fontLocked) {
        super(JOptionPane.getFrameForComponent(parent),
                ResourceManager.getString(ColumnPreferencePopupMenu.class, "ColumnPreferences", null),
                true);
        this.defaultFont = defaultFont;
        this.columnsLocked = columnsLocked;
        this.sortLocked = sortLocked;
        this.fontLocked = fontLocked;

        // All three values come from the same table config, so the check boxes, the column reset
        // and the sort reset share one column naming.
        this.columnList = acm.getTableConfig().getColumnList();
        this.defColumnPref = acm.getTableConfig()
                .getDefaultColumnPreference();
        this.defSortPref = acm.getTableConfig().getDefaultSortPreference();

        this.manTableModel = mtm;

        SortPreferencePanel.SortColumn currentPrimSort = null, currentSecondSort = null;

        String primSortName = null, secondSortName = null, tertSortName = null;
        
        // Reads up to three current sort column names; a level the model does not sort on keeps a
        // null name, so no SortColumn matches it below and that level starts empty.
        int sortSize = this.manTableModel.getSortSize();
        if (sortSize > 0) {
            primSortName = this.manTableModel.getSortColumnName(0);
            
            if (sortSize > 1) {
                secondSortName = this.manTableModel
                        .getSortColumnName(1);
                
                if (sortSize > 2) {
                    tertSortName = this.manTableModel
                            .getSortColumnName(2);
                }
            }
        }

        SortPreferencePanel.SortColumn initTertSort = null;
        this.tabbedPane = new JCommonTabbedPane(JTabbedPane.TOP);
        int i;

        JPanel wirePanel = new JPanel();
        wirePanel.setLayout(new BoxLayout(wirePanel, BoxLayout.Y_AXIS));

        ColumnCheckBox cb;
        JComponent comp;

        // Receives a SortColumn only for privileged columns, so unprivileged columns cannot be
        // chosen as sort keys.
        ArrayList sortColumns = new ArrayList(this.columnList
                .size() + 1);
        this.checkBoxArrayList = new ArrayList(this.columnList
                .size());
        ColumnConfig column;

        for (i = 0; i < this.columnList.size(); i++) {
            column = (ColumnConfig) this.columnList.get(i);
            // Columns the user is not privileged for get neither a check box nor a sort choice.
            if (column.isUserPrivilegedFor()) {
                String localName = ResourceManager.getString(column.getName(), null);
                cb = null;
                comp = null;
                boolean isSelected = false;
                // A box starts checked when the model currently shows a column of that name.
                if (this.manTableModel.findColumn(column.getName()) >= 0)
                    isSelected = true;
    
                SortPreferencePanel.SortColumn newSortCol = null;
    
                // add column header strings
                Icon icon = null;
                // The identity test takes the icon branch only when the lookup returned the same
                // String instance as the column name and ImageMap holds an icon for that name; the
                // icon's tooltip text then labels both the row and the sort choice.
                if (localName == column.getName()
                        && (icon = ImageMap.getImage(column.getName())) != null) {
                    String label = ImageMap.getToolTipText(icon);
                    comp = new JPanel();
                    ((JPanel) comp).setLayout(new BoxLayout(comp,
                            BoxLayout.X_AXIS));
                    cb = new ColumnCheckBox(isSelected, i);
                    comp.add(cb);
                    comp.add(new JLabel(label, icon, JLabel.LEFT));
                    newSortCol = new SortPreferencePanel.SortColumn(column.getName(),
                            label);
                    sortColumns.add(newSortCol);
                } else {
                    comp = new JPanel();
                    ((JPanel) comp).setLayout(new BoxLayout(comp,
                            BoxLayout.X_AXIS));
                    cb = new ColumnCheckBox(isSelected, i);
                    comp.add(cb);
                    comp.add(new JLabel(localName));
                    newSortCol = new SortPreferencePanel.SortColumn(column.getName(),
                            localName);
                    sortColumns.add(newSortCol);
                }
                // check primary, secondary, tertiary sort
                if (column.getName().equals(primSortName)) {
                    currentPrimSort = newSortCol;
                } else if (column.getName().equals(secondSortName)) {
                    currentSecondSort = newSortCol;
                } else if (column.getName().equals(tertSortName)) {
                    initTertSort = newSortCol;
                }
                // Focus and border painting are turned off on each box, and each row is
                // left-aligned in the vertical panel.
                if (cb != null && comp != null) {
                    cb.setFocusPainted(false);
                    cb.setBorderPainted(false);
                    this.checkBoxArrayList.add(cb);
                    comp.setAlignmentX(JComponent.LEFT_ALIGNMENT);
                    wirePanel.add(comp);
                    // Toggling a box by click fires an ActionEvent that sets the shared name to
                    // "Custom".
                    cb.addActionListener(this.cbListener);
                }
            }
        }

        Dimension ps = null;
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        // With columns locked, the boxes are still built and kept in checkBoxArrayList, mirroring
        // the model's visible columns, but no tab shows them.
        if (!columnsLocked) {
            JPreferenceScrollPane jcp = new JPreferenceScrollPane(
                    wirePanel);

            ps = jcp.getPreferredSize();
            // Clamps the list's preferred height between 20% and 50% of the screen; on a
            // 1080-pixel screen that is 216 to 540 pixels, so a 900-pixel list is cut to 540 and
            // scrolls.
            if (ps.height > (int) ((float) screen.height * 0.5)) {
                jcp.setPreferredSize(new Dimension(ps.width,
                        (int) ((float) screen.height * 0.5)));
            } else if (ps.height < (int) ((float) screen.height * MIN_HEIGHT_PCT)) {
                jcp.setPreferredSize(new Dimension(ps.width,
                        (int) ((float) screen.height * MIN_HEIGHT_PCT)));
            }

            this.resetColumnsBtn = new JButton(StandardLabels.RESET);
            resetColumnsBtn.setMnemonic(StandardLabels.RESET_HOTKEY);
            resetColumnsBtn.setToolTipText(ResourceManager.getString(ColumnPreferencePopupMenu.class,
                    "resetColTT"));
            this.resetColumnsBtn.addActionListener(this);

            this.selectAllBtn = new JButton(StandardLabels.SELECTALL);
            selectAllBtn.setMnemonic(StandardLabels.SELECTALL_HOTKEY);
            selectAllBtn.setToolTipText(ResourceManager.getString(ColumnPreferencePopupMenu.class,
                    "selectAllTT"));
            this.selectAllBtn.addActionListener(this);

            this.deSelectAllBtn = new JButton(StandardLabels.DESELECTALL);
            deSelectAllBtn.setMnemonic(StandardLabels.DESELECTALL_HOTKEY);
            deSelectAllBtn.setToolTipText(ResourceManager.getString(ColumnPreferencePopupMenu.class,
                    "deselectAllTT"));
            this.deSelectAllBtn.addActionListener(this);

            // All three column buttons share the reset row under the list.
            ArrayList btnList = new ArrayList(3);
            btnList.add(this.resetColumnsBtn);
            btnList.add(this.selectAllBtn);
            btnList.add(this.deSelectAllBtn);

            tabbedPane.addTab(ResourceManager.getString(
                    ColumnPreferencePopupMenu.class, "columns", null),
                    createTabPanel(jcp, btnList, null));
        }

        // A level with no current column defaults to DESCENDING; the secondary level is enabled
        // only when the model has more than one column, and the tertiary level only when it has
        // more than two.
        this.sortPanel = new SortPreferencePanel(sortColumns,
                currentPrimSort,
                (currentPrimSort != null && this.manTableModel
                        .getIsAscending(0)) ? SortPreferencePanel.ASCENDING
                        : SortPreferencePanel.DESCENDING,
                currentSecondSort,
                (currentSecondSort != null && this.manTableModel
                        .getIsAscending(1)) ? SortPreferencePanel.ASCENDING
                        : SortPreferencePanel.DESCENDING,
                this.manTableModel.getColumnCount() > 1,
                initTertSort,
                (initTertSort != null && this.manTableModel
                        .getIsAscending(2)) ? SortPreferencePanel.ASCENDING
                        : SortPreferencePanel.DESCENDING,
                this.manTableModel.getColumnCount() > 2);

        if (!sortLocked) {
            // The minimum height is applied only when the sort tab is the first tab, because
            // columns are locked.
            if (columnsLocked) {
                ps = sortPanel.getPreferredSize();
                if (ps.height < (int) ((float) screen.height * MIN_HEIGHT_PCT)) {
                    sortPanel.setPreferredSize(new Dimension(ps.width,
                            (int) ((float) screen.height * MIN_HEIGHT_PCT)));
                }
            }

            this.resetSortBtn = new JButton(StandardLabels.RESET);
            this.resetSortBtn.setMnemonic(StandardLabels.RESET_HOTKEY);
            this.resetSortBtn.setToolTipText(ResourceManager.getString(ColumnPreferencePopupMenu.class,
                    "resetSortTT", null));
            this.resetSortBtn.addActionListener(this);

            // Use a flag to enable and disable the sort tab based on the
            // limitation of sorted columns
            String sortTabName = ResourceManager.getString(
                    ColumnPreferencePopupMenu.class, "sort", null);
            this.tabbedPane.addTab(sortTabName, createTabPanel(sortPanel,
                    resetSortBtn, null));
            // A sort limit of zero keeps the sort tab present but disabled.
            if (defSortPref.getSortLimit() == 0) {
                this.tabbedPane.setEnabledAt(this.tabbedPane
                        .indexOfTab(sortTabName), false);
            }
        }

        // Built even when the font is locked, since it is created before the lock test; OK reads
        // it only when the font is unlocked.
        this.fontPanel = new JFontChooserPanel(currentFont);

        if (!fontLocked) {
            // The minimum height is applied only when the font tab is the only tab.
            if (columnsLocked && sortLocked) {
                ps = fontPanel.getPreferredSize();
                if (ps.height < (int) ((float) screen.height * MIN_HEIGHT_PCT)) {
                    fontPanel.setPreferredSize(new Dimension(ps.width,
                            (int) ((float) screen.height * MIN_HEIGHT_PCT)));
                }
            }

            this.resetFontBtn = new JButton(StandardLabels.RESET);
            resetFontBtn.setMnemonic(StandardLabels.RESET_HOTKEY);
            resetFontBtn.setToolTipText(ResourceManager.getString(ColumnPreferencePopupMenu.class,
                    "resetFontTT", null));
            this.resetFontBtn.addActionListener(this);

            // The tab title comes from JFontChooserPanel's bundle, not this class's bundle.
            tabbedPane.addTab(ResourceManager.getString(
                    JFontChooserPanel.class, "font", null),
                    createTabPanel(fontPanel, resetFontBtn, null));
        }

        this.okButton = new JButton(StandardLabels.OK);
        okButton.setMnemonic(StandardLabels.OK_HOTKEY);
        this.okButton.addActionListener(this);

        this.cancelButton = new JButton(StandardLabels.CANCEL);
        cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
        this.cancelButton.addActionListener(this);

        // Reset All sits in the footer whatever the locks are; resetColumns and resetSort honour
        // the locks themselves.
        this.defaultButton = new JButton(StandardLabels.RESET_ALL);
        defaultButton.setMnemonic(StandardLabels.RESET_ALL_HOTKEY);
        defaultButton.setToolTipText(ResourceManager.getString(
                ColumnPreferencePopupMenu.class, "resetAllTT", null));

        this.defaultButton.addActionListener(this);

        JPanel panel_for_buttons = new JPanel();
        panel_for_buttons
                .setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
        panel_for_buttons.setBorder(BorderFactory.createEmptyBorder(10,
                10, 10, 10));
        panel_for_buttons.add(this.okButton);
        panel_for_buttons.add(this.cancelButton);
        panel_for_buttons.add(this.defaultButton);

        JPanel source_pane = new JPanel();
        source_pane.setLayout(new BorderLayout());
        source_pane
                .setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        source_pane.add(this.tabbedPane, BorderLayout.CENTER);
        source_pane.add(panel_for_buttons, BorderLayout.SOUTH);

        this.getContentPane().add(source_pane);
        // Packing happens after all tabs exist so the size fits the largest tab, and the dialog is
        // then centred on the parent's frame.
        this.pack();
        this.setLocationRelativeTo(JOptionPane.getFrameForComponent(parent));

    }

    /**
     * Wraps a single reset button in a one-element list for the general layout method.
     */
    private Component createTabPanel(Component main_panel, JButton reset_btn, JCheckBox lock_cbox) {
        return createTabPanel(main_panel, Collections.singletonList(reset_btn), lock_cbox);
    }
    
    /**
     * Puts the main component in a padded vertical box at the centre and the buttons in a
     * left-aligned row at the bottom; a non-null lock_cbox adds a right-aligned area beside that
     * row, but every call in this class passes null.
     */
    private Component createTabPanel(Component main_panel, List btn_list, JCheckBox lock_cbox) {
        JPanel tab_panel = new JPanel(new BorderLayout());
        tab_panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel reset_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        for (int i = 0; i < btn_list.size(); i++) {
            reset_panel.add((Component) btn_list.get(i));
        }
        JPanel btn_panel = reset_panel;

        if (lock_cbox != null) {
            JPanel lock_panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
            lock_panel.add(lock_cbox);
            btn_panel = new JPanel();
            btn_panel.setLayout(new BoxLayout(btn_panel, BoxLayout.X_AXIS));

            btn_panel.add(reset_panel);
            btn_panel.add(lock_panel);
        }

        Box box = Box.createVerticalBox();
        box.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        box.add(main_panel);

        tab_panel.add(box, BorderLayout.CENTER);
        tab_panel.add(btn_panel, BorderLayout.SOUTH);

        return tab_panel;
    }

    /**
     * Checks exactly the boxes whose column names appear in the default column preference; the
     * columnsLocked test in the loop condition makes this a no-op when locked. setSelected fires
     * no ActionEvent, so the shared preference name is left unchanged.
     */
    private void resetColumns() {
        for (int i = 0; !columnsLocked && i < this.checkBoxArrayList.size(); i++) {
            ColumnCheckBox cb = (ColumnCheckBox) this.checkBoxArrayList.get(i);
            String colName = ((ColumnConfig) this.columnList
                    .get(cb.columnIndex)).getName();

            if (this.defColumnPref.findColumn(colName) >= 0) {
                cb.setSelected(true);
            } else {
                cb.setSelected(false);
            }

        }
    }

    /**
     * Writes the default sort of two or three levels into the panel and clears the unused levels;
     * any other non-zero size takes the last branch and sets only the primary level. When sort is
     * locked, or there is no default or it is empty, all three levels are cleared.
     */
    private void resetSort() {
        if (!this.sortLocked && this.defSortPref != null 
                && this.defSortPref.getSortSize() != 0) {
            if (this.defSortPref.getSortSize() == 3) {
                sortPanel.selectPrimSort(this.defSortPref
                        .getSortColumnName(0), this.defSortPref
                        .getIsAscending(0));
                sortPanel.selectSecondSort(this.defSortPref
                        .getSortColumnName(1), this.defSortPref
                        .getIsAscending(1));
                sortPanel.selectTertSort(this.defSortPref
                        .getSortColumnName(2), this.defSortPref
                        .getIsAscending(2));
            } else if (this.defSortPref.getSortSize() == 2) {
                sortPanel.selectPrimSort(this.defSortPref
                        .getSortColumnName(0), this.defSortPref
                        .getIsAscending(0));
                sortPanel.selectSecondSort(this.defSortPref
                        .getSortColumnName(1), this.defSortPref
                        .getIsAscending(1));
                sortPanel.selectTertSort(null, true);
            } else { // only 1
                sortPanel.selectPrimSort(this.defSortPref
                        .getSortColumnName(0), this.defSortPref
                        .getIsAscending(0));
                sortPanel.selectSecondSort(null, true);
                sortPanel.selectTertSort(null, true);
            }
        } else {
            sortPanel.selectPrimSort(null, true);
            sortPanel.selectSecondSort(null, true);
            sortPanel.selectTertSort(null, true);
        }
    }

    /**
     * Meaningful only after a successful OK with the font unlocked; otherwise null.
     */
    public Font getSelectedFont() {
        return selectedFont;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    /**
     * Dispatches on the source's identity; the reset and select buttons of a locked section stay
     * null, so their branches are never reached.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.cancelButton) {
            this.cancelled = true;
            // Listeners are removed from the three footer buttons before disposal so that no later
            // event reaches the disposed dialog.
            this.okButton.removeActionListener(this);
            this.defaultButton.removeActionListener(this);
            this.cancelButton.removeActionListener(this);
            Disposer.dispose(this);
        } else if (e.getSource() == this.defaultButton) {
            // Order matters: columns are reset, then the name becomes "Default", then the sort is
            // reset. On OK, setSortColumns may still switch the name to "Custom" if the chosen
            // sort differs from the default.
            resetColumns();
            this.cbListener.preferenceName = "Default";
            resetSort();
            if (!this.fontLocked) {
                this.fontPanel.setSelectedFont(this.defaultFont);
            }
        } else if (e.getSource() == this.resetColumnsBtn) {
            resetColumns();
        } else if (e.getSource() == this.resetSortBtn) {
            resetSort();
        } else if (e.getSource() == this.resetFontBtn) {
            // This button exists only when the font is unlocked, so fontPanel is shown here.
            this.fontPanel.setSelectedFont(this.defaultFont);
        } else if (e.getSource() == this.selectAllBtn) {
            // The name becomes "Custom" only if at least one box actually changes; if every box is
            // already checked, the name stays as it was.
            for (int i = 0; i < this.checkBoxArrayList.size(); i++) {
                JCheckBox cb = (JCheckBox) this.checkBoxArrayList.get(i);
                // Like a click on the box, a change makes the preference "Custom".
                if (!cb.isSelected()) {
                    this.cbListener.preferenceName = "Custom";
                }
                cb.setSelected(true);
            }
        } else if (e.getSource() == this.deSelectAllBtn) {
            for (int i = 0; i < this.checkBoxArrayList.size(); i++) {
                JCheckBox cb = (JCheckBox) this.checkBoxArrayList.get(i);
                // Like a click on the box, a change makes the preference "Custom".
                if (cb.isSelected()) {
                    this.cbListener.preferenceName = "Custom";
                }
                cb.setSelected(false);
            }
        } else if (e.getSource() == this.okButton) {
            // Starting at true when columns are locked skips the scan, since those boxes are not
            // editable.
            boolean foundTrue = this.columnsLocked;
            for (int i = 0; i < this.checkBoxArrayList.size() && !foundTrue; i++) {
                JCheckBox cb = (JCheckBox) this.checkBoxArrayList.get(i);
                if (cb.isSelected()) {
                    foundTrue = true;
                }

            }

            // At least one visible column is required; otherwise an error is shown and the dialog
            // stays open.
            if (foundTrue) {
                if (!this.fontLocked) {
                    // A null chooser selection falls back to the default font.
                    this.selectedFont = this.fontPanel.getSelectedFont();
                    if (this.selectedFont == null) {
                        this.selectedFont = this.defaultFont;
                    }
                }

                // The sort is applied before the columns because setSortColumns may change the
                // name to "Custom", and setColumns reads that name to choose between restoring
                // defaults and showing or hiding columns.
                this.manTableModel.preparePreferencesForChange();
                if (!this.sortLocked)
                    setSortColumns();
                setColumns();
                // Stores whichever of "Default" or "Custom" the shared listener holds after both
                // steps.
                this.manTableModel
                        .setCurrentPreference(this.cbListener.preferenceName);

                this.okButton.removeActionListener(this);
                this.defaultButton.removeActionListener(this);
                this.cancelButton.removeActionListener(this);

                Disposer.dispose(this);
            } else {
                String title = StandardLabels.ERROR;
                String text = ResourceManager.getString(
                        ColumnPreferencePopupMenu.class, "Message", null);
                WindowUtils.showMessageDialog(this, text, title,
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * The identity test works because preferenceName is only ever assigned interned literals in
     * this class. "Default" resets every listed column's width to undefined and then installs the
     * default column order, or, when locked, re-sets the model's own list. Otherwise, with columns
     * unlocked, the boxes are compared against the model: if the model shows A and B, and A is
     * unchecked while C is checked, then C is added and A is removed.
     */
    private void setColumns() {
        if (cbListener.preferenceName == "Default") {
            for (int i = 0; i < this.checkBoxArrayList.size(); i++) {
                ColumnCheckBox cb = (ColumnCheckBox) this.checkBoxArrayList
                        .get(i);
                String colName = ((ColumnConfig) this.columnList
                        .get(cb.columnIndex)).getName();
                this.manTableModel.setColumnWidthPreference(colName,
                        ColumnConfig.UNDEFINED_COLUMN_WIDTH);
            }

            if (!this.columnsLocked) {
                ArrayList colNameList = new ArrayList();
                for (int i = 0; i < this.defColumnPref
                        .getColumnCount(); i++) {
                    colNameList.add(this.defColumnPref.getColumnName(i));
                }

                this.manTableModel.setColumnList(colNameList);
            } else {
                this.manTableModel.setColumnList(this.manTableModel
                        .getColumnNameList());
            }

        } else {
            if (!this.columnsLocked) {
                ArrayList addColumnList = new ArrayList();
                ArrayList remColumnList = new ArrayList();

                // Get all added and removed columns

                for (int i = 0; i < this.checkBoxArrayList.size(); i++) {
                    ColumnCheckBox cb = (ColumnCheckBox) this.checkBoxArrayList
                            .get(i);
                    String colName = ((ColumnConfig) this.columnList
                            .get(cb.columnIndex)).getName();
                    if (cb.isSelected()
                            && this.manTableModel
                                    .findColumn(colName) < 0) {
                        addColumnList.add(colName);
                    }
                    if (!cb.isSelected()
                            && this.manTableModel
                                    .findColumn(colName) >= 0) {
                        remColumnList.add(colName);
                    }
                }
                this.manTableModel.showHideColumns(addColumnList,
                        remColumnList);

            }
        }

    }

    /**
     * Reads the three levels and their directions from the panel, drops any level whose column is
     * not checked, and applies the deepest run of levels that starts at the primary. If the
     * primary is dropped while the secondary survives, the final branch clears all sorting. After
     * applying, it compares the result with the default sort and switches the name to "Custom" on
     * any mismatch; it never sets "Default".
     */
    private void setSortColumns() {

        SortPreferencePanel.SortColumn prim = this.sortPanel
                .getPrimSortColumn();
        SortPreferencePanel.SortColumn second = this.sortPanel
                .getSecondSortColumn();
        SortPreferencePanel.SortColumn tert = this.sortPanel
                .getTertSortColumn();

        SortPreferencePanel.Direction primDir = this.sortPanel
                .getPrimDir();
        SortPreferencePanel.Direction secondDir = this.sortPanel
                .getSecondDir();
        SortPreferencePanel.Direction tertDir = this.sortPanel
                .getTertDir();

        // Unchecked sort columns are removed here, so the sort never names a column the table will
        // not show.
        if (prim != SortPreferencePanel.SORT_NONE
                && !isColumnSelected(prim.columnName))
            prim = SortPreferencePanel.SORT_NONE;
        if (second != SortPreferencePanel.SORT_NONE
                && !isColumnSelected(second.columnName))
            second = SortPreferencePanel.SORT_NONE;
        if (tert != SortPreferencePanel.SORT_NONE
                && !isColumnSelected(tert.columnName))
            tert = SortPreferencePanel.SORT_NONE;

        // Example: a default of X ascending, Y descending, with the panel set to X ascending, Y
        // ascending, Z ascending, applies all three and marks the preference "Custom" because the
        // size is not 3.
        if (prim != SortPreferencePanel.SORT_NONE
                && second != SortPreferencePanel.SORT_NONE
                && tert != SortPreferencePanel.SORT_NONE) {
            this.manTableModel.setSortColumns(prim.columnName,
                    primDir.ascending, second.columnName,
                    secondDir.ascending, tert.columnName,
                    tertDir.ascending);

            if (this.defSortPref == null
                    || this.defSortPref.getSortSize() != 3
                    || !this.defSortPref.equalsSortColumn(0,
                            prim.columnName, primDir.ascending)
                    || !this.defSortPref.equalsSortColumn(1,
                            second.columnName, secondDir.ascending)
                    || !this.defSortPref.equalsSortColumn(2,
                            tert.columnName, tertDir.ascending))
                this.cbListener.preferenceName = "Custom";
        } else if (prim != SortPreferencePanel.SORT_NONE
                && second != SortPreferencePanel.SORT_NONE) {
            this.manTableModel.setSortColumns(prim.columnName,
                    primDir.ascending, second.columnName,
                    secondDir.ascending, null, false);

            if (this.defSortPref == null
                    || this.defSortPref.getSortSize() != 2
                    || !this.defSortPref.equalsSortColumn(0,
                            prim.columnName, primDir.ascending)
                    || !this.defSortPref.equalsSortColumn(1,
                            second.columnName, secondDir.ascending))
                this.cbListener.preferenceName = "Custom";
        } else if (prim != SortPreferencePanel.SORT_NONE) {
            this.manTableModel.setSortColumns(prim.columnName,
                    primDir.ascending, null, false, null, false);
            if (this.defSortPref == null
                    || this.defSortPref.getSortSize() != 1
                    || !this.defSortPref.equalsSortColumn(0,
                            prim.columnName, primDir.ascending))
                this.cbListener.preferenceName = "Custom";
        } else {
            // With no levels left the model is unsorted, and the name becomes "Custom" unless the
            // default is also empty.
            this.manTableModel.setSortColumns(null, false, null,
                    false, null, false);
            if (this.defSortPref == null
                    || this.defSortPref.getSortSize() > 0)
                this.cbListener.preferenceName = "Custom";
        }
    }

    /**
     * Looks up the check box by column name; a name with no box, such as an unprivileged column,
     * counts as unselected.
     */
    private boolean isColumnSelected(String name) {
        for (int i = 0; i < this.checkBoxArrayList.size(); i++) {
            ColumnCheckBox cb = (ColumnCheckBox) this.checkBoxArrayList
                    .get(i);
            String colName = ((ColumnConfig) this.columnList
                    .get(cb.columnIndex)).getName();
            if (name.equals(colName)) {
                return cb.isSelected();
            }
        }
        return false;
    }

    // Marks the preference as custom whenever a column check box is toggled.
    private static class CheckBoxListener implements ActionListener {
        /**
         * Starts as "Custom", so unless Reset All runs, OK stores "Custom" and setColumns shows
         * and hides columns.
         */
        String preferenceName = "Custom";

        public void actionPerformed(ActionEvent e) {
            this.preferenceName = "Custom";
        }
    }

    /**
     * Carries no text, since the row's JLabel shows the name. columnIndex indexes columnList, not
     * checkBoxArrayList.
     */
    private static class ColumnCheckBox extends JCheckBox {
        private static final long serialVersionUID = 1L;
        int columnIndex;

        ColumnCheckBox(boolean isSelected, int columnIndex) {
            super("", isSelected);
            this.columnIndex = columnIndex;
        }
    }
}
