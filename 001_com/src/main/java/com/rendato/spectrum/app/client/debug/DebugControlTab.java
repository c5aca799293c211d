/*
 * Builds a debug-control panel with one On/Off radio pair per debug module, listed in order of the
 * modules' descriptions, and a row of global level buttons with Apply, All On and All Off beneath
 * it. Five parallel lists hold the rows, so index i in every list describes row i. The On, Off and
 * level buttons only change what is on screen. DebugLog is updated only when Apply runs, which
 * copies each row's On selection and then the chosen level. dispose detaches the listeners from
 * the three action buttons.
 */
package com.rendato.spectrum.app.client.debug;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.layout.TableLayoutConstraints;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.log.DebugLog;
import com.rendato.util.resource.ResourceManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class DebugControlTab extends JPanel implements ActionListener, Disposable {

	private static final long serialVersionUID = 1L;
	
	private static final Dimension FILLER_SIZE = new Dimension(10, 10);

    /**
     * These lists run in parallel, with index i meaning row i in sorted order, so every list must
     * be filled in the same row order.
     */
    private List buttonGroupList;
    private List onButtonModelList;
    private List offButtonModelList;
    private List sortedDisplayNameList;
    /**
     * Holds the module name for each sorted row. While the constructor runs, "" marks a row that
     * has not been claimed yet.
     */
    private List debugModuleNameList;

    private JButton apply = new JButton(StandardLabels.APPLY);

    private JButton allOn = new JButton(ResourceManager.getMenuString("com.rendato.spectrum.app.client.debug.AllOn"));
    private JButton allOff = new JButton(ResourceManager.getMenuString("com.rendato.spectrum.app.client.debug.AllOff"));

    private String ON = ResourceManager.getMenuString("com.rendato.spectrum.app.client.debug.On");
    private String OFF = ResourceManager.getMenuString("com.rendato.spectrum.app.client.debug.Off");
    private String MINIMAL = ResourceManager.getMenuString("com.rendato.spectrum.app.client.debug.Minimal");
    private String MODERATE = ResourceManager.getMenuString("com.rendato.spectrum.app.client.debug.Moderate");
    private String MAXIMUM = ResourceManager.getMenuString("com.rendato.spectrum.app.client.debug.Maximum");

    /**
     * Shows the level last read from or applied to DebugLog, not the pending radio choice.
     */
    private JLabel currentLevel;

    private JRadioButton offButton;
    private JRadioButton minButton;
    private JRadioButton modButton;
    private JRadioButton maxButton;

    public DebugControlTab(ApplicationContext context) {
        super();

        // The outer grid places the module scroll pane in the filled cell at column 1 and row 1,
        // and the level panel in row 3.
        setLayout(makeTableLayout());

        DebugLog.DebuggableModule[] mods = DebugLog.getModules();

        // intitialize the internal lists
        sortedDisplayNameList = new ArrayList(mods.length);
        debugModuleNameList = new ArrayList(mods.length);
        buttonGroupList = new ArrayList(mods.length);
        offButtonModelList = new ArrayList(mods.length);
        onButtonModelList = new ArrayList(mods.length);

        // prepare the table layout for the debugger data - 5 columns to space
        // out the buttons
        // and the descriptive text

        double[] columnSizes = { 10, -2, 10, -1, 10 };

        // create a scroll pane for the data
        // set the number of rows equal to the number of elements
        double[] rowSizes = new double[mods.length];
        // Adds a "" placeholder for every row so the next loop can set entries by sorted index.
        for (int i = 0; i < mods.length; i++) {
            String displayName = mods[i].getDesc();
            sortedDisplayNameList.add(displayName);
            debugModuleNameList.add("");
            rowSizes[i] = -2;
        }
        double[][] size = { columnSizes, rowSizes };
        JPanel buttonPanel = new JPanel(new TableLayout(size));

        Collections.sort(sortedDisplayNameList);
        // Example: the descriptions Net, Auth and Net sort to Auth, Net, Net. The first Net module
        // takes index 1, and the second finds index 1 taken and steps to 2.
        for (int i = 0; i < mods.length; i++) {
            String moduleName = mods[i].getName();
            String displayName = mods[i].getDesc();
            int moduleIndex = sortedDisplayNameList.indexOf(displayName);
            // Equal descriptions sort next to each other, so step to the first row of the run that
            // is still unfilled.
            while (!"".equals(debugModuleNameList.get(moduleIndex))) {
                moduleIndex++;
            }
            debugModuleNameList.set(moduleIndex, moduleName);
        }

        // Every row's On and Off buttons share one ButtonGroup. Their models are stored at the
        // row's index so apply, allOn and allOff can reach them without touching the components.
        for (int i = 0; i < sortedDisplayNameList.size(); i++) {
            String displayName = (String) sortedDisplayNameList.get(i);
            String moduleName = (String) debugModuleNameList.get(i);
            Box buttonBox = new Box(BoxLayout.X_AXIS);
            ButtonGroup group = new ButtonGroup();
            // The starting selection mirrors the module's current state in DebugLog, so a new tab
            // shows the live settings.
            boolean on = DebugLog.debugOn(moduleName);
            JRadioButton onButton = new JRadioButton(ON, on);
            group.add(onButton);
            buttonBox.add(onButton);
            onButtonModelList.add(onButton.getModel());
            JRadioButton offButton = new JRadioButton(OFF, !on);
            group.add(offButton);
            buttonBox.add(offButton);
            offButtonModelList.add(offButton.getModel());
            buttonGroupList.add(group);
            // The constraint string is column, row: the button pair goes in column 1 of row i and
            // the label in column 3.
            buttonPanel.add(buttonBox, "1, " + i);
            JLabel name = new JLabel(displayName);
            buttonPanel.add(name, "3, " + i);
        }

        ComponentUtils.setComponentsColors(buttonPanel,ColorMap.getColor("light_background_color"), ColorMap.getColor("default_foreground_color"));
        
        TableLayoutConstraints constraints = new TableLayoutConstraints(1,1,2,1, 1,1);
        this.add(new JScrollPane(buttonPanel), constraints);

        // create the debug level selection and the apply, all on and all off
        // buttons below the scrollpane
        JPanel debugLevelPanel = new JPanel();
        debugLevelPanel
                .setLayout(new BoxLayout(debugLevelPanel, BoxLayout.X_AXIS));
        debugLevelPanel
                .add(new JLabel(ResourceManager.getString("com.rendato.spectrum.app.client.debug.CurrentLevel",null)));

        ButtonGroup group = new ButtonGroup();
        // Levels 0, 1 and 2 get their own label, and any other value, including 3, shows as
        // Maximum.
        int level = DebugLog.getDebugLevel();
        if (level == 0) {
            currentLevel = new JLabel(OFF);
        } else if (level == 1) {
            currentLevel = new JLabel(MINIMAL);
        } else if (level == 2) {
            currentLevel = new JLabel(MODERATE);
        } else {
            currentLevel = new JLabel(MAXIMUM);
        }
        debugLevelPanel.add(currentLevel);
        debugLevelPanel.add(new Box.Filler(FILLER_SIZE, FILLER_SIZE, FILLER_SIZE));

        // Each level button starts selected only on an exact match. For a level outside 0 to 3,
        // none of them starts selected.
        offButton = new JRadioButton(OFF, level == 0);
        offButton.setMnemonic(ResourceManager.getHotKey("com.rendato.spectrum.app.client.debug.Off"));
        group.add(offButton);
        debugLevelPanel.add(offButton);

        minButton = new JRadioButton(MINIMAL, level == 1);
        minButton.setMnemonic(ResourceManager.getHotKey("com.rendato.spectrum.app.client.debug.Minimal"));
        group.add(minButton);
        debugLevelPanel.add(minButton);

        modButton = new JRadioButton(MODERATE, level == 2);
        modButton.setMnemonic(ResourceManager.getHotKey("com.rendato.spectrum.app.client.debug.Moderate"));
        group.add(modButton);
        debugLevelPanel.add(modButton);

        maxButton = new JRadioButton(MAXIMUM, level == 3);
        maxButton.setMnemonic(ResourceManager.getHotKey("com.rendato.spectrum.app.client.debug.Maximum"));
        group.add(maxButton);
        debugLevelPanel.add(maxButton);

        debugLevelPanel.add(new Box.Filler(FILLER_SIZE, FILLER_SIZE, FILLER_SIZE));

        debugLevelPanel.add(apply);
        apply.setMnemonic(StandardLabels.APPLY_HOTKEY);
        // All three action buttons report to this panel, and actionPerformed tells them apart by
        // source.
        apply.addActionListener(this);

        debugLevelPanel.add(new Box.Filler(FILLER_SIZE, FILLER_SIZE, FILLER_SIZE));

        debugLevelPanel.add(allOn);
        allOn.setMnemonic(ResourceManager.getHotKey("com.rendato.spectrum.app.client.debug.AllOn"));
        allOn.addActionListener(this);

        debugLevelPanel.add(new Box.Filler(FILLER_SIZE, FILLER_SIZE, FILLER_SIZE));

        debugLevelPanel.add(allOff);
        allOff.setMnemonic(ResourceManager.getHotKey("com.rendato.spectrum.app.client.debug.AllOff"));
        allOff.addActionListener(this);

        constraints = new TableLayoutConstraints(2,3,2,3, 3,1);
        this.add(debugLevelPanel,constraints);
    }

    /**
     * Gives a 5-pixel border all round. Column 1 and row 1 take the leftover space, column 2 and
     * row 3 take their preferred size, and a 10-pixel row separates row 1 from row 3.
     */
    private TableLayout makeTableLayout() {
        double border = 5;
        double separator = 10;
        double max = -1;
        double min = -2;
        double[][] size = { { border, max, min, border }, // Columns
                { border, max, separator, min, border } }; // Rows

        TableLayout tableLayout = new TableLayout(size);

        return tableLayout;
    }

    /**
     * Matches the source by identity against the three buttons, and any other source is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        Object button = e.getSource();
        if (button == apply) {
            apply();
        } else if (button == allOn) {
            allOn();
        } else if (button == allOff) {
            allOff();
        }
    }

    /**
     * Writes every row's On state to DebugLog under that row's module name, then sets the level
     * and its label from the level buttons.
     */
    private void apply() {
        for (int i = 0; i < onButtonModelList.size(); i++) {
            ButtonModel onModel = (ButtonModel) onButtonModelList.get(i);
            String moduleName = (String) debugModuleNameList.get(i);
            DebugLog.setModuleState(moduleName, onModel.isSelected());
        }

        if (offButton.isSelected()) {
            currentLevel.setText(OFF);
            DebugLog.setDebugLevel(0);
        } else if (minButton.isSelected()) {
            currentLevel.setText(MINIMAL);
            DebugLog.setDebugLevel(1);
        } else if (modButton.isSelected()) {
            currentLevel.setText(MODERATE);
            DebugLog.setDebugLevel(2);
        } else {
            currentLevel.setText(MAXIMUM);
            DebugLog.setDebugLevel(3);
        }
    }

    /**
     * Selecting each On model makes its ButtonGroup clear the paired Off button. DebugLog is left
     * alone until Apply.
     */
    private void allOn() {
        for (int i = 0; i < onButtonModelList.size(); i++) {
            ButtonModel onModel = (ButtonModel) onButtonModelList.get(i);
            onModel.setSelected(true);
        }
    }

    /**
     * Mirrors allOn for the Off models, and it also changes only the screen until Apply.
     */
    private void allOff() {
        for (int i = 0; i < offButtonModelList.size(); i++) {
            ButtonModel offModel = (ButtonModel) offButtonModelList.get(i);
            offModel.setSelected(true);
        }
    }

    /**
     * Nulling each button after its listener is removed makes a second call skip these steps.
     * Events that arrive later no longer match any button in actionPerformed.
     */
    public void dispose() {

        if (apply != null) {
            apply.removeActionListener(this);
            apply = null;
        }
        if (allOn != null) {
            allOn.removeActionListener(this);
            allOn = null;
        }
        if (allOff != null) {
            allOff.removeActionListener(this);
            allOff = null;
        }
        Disposer.defaultDispose(this);
    }
}
