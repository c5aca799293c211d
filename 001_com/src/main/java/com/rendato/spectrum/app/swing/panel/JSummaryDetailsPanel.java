package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.layout.TableLayoutConstraints;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.util.DefaultHyperlinkListener;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.OnDemandComponent;
import com.rendato.spectrum.app.swing.widget.JHTMLPane;
import com.rendato.spectrum.app.swing.window.RegisteredView;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.spectrum.app.swing.window.menu.StandardSpectrumApplicationMenu;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Entries stack vertically, each showing a title with an expand button and either a summary or a
 * details component, plus an optional toolbar. nameList order matches layout order.
 */
public class JSummaryDetailsPanel extends JPanel implements Disposable, ActionListener, MouseListener, WindowListener {
    
	private static final long serialVersionUID = 1L;
	
	// the border for the button which shows the image
	private static final Border buttonBorder = BorderFactory.createEmptyBorder(7, 1, 4, 4);

	// the images displayed when collapsed or expanded
	public static final Icon DETAILS_ICON = UIManager.getIcon("Tree.expandedIcon");
	public static final Icon SUMMARY_ICON = UIManager.getIcon("Tree.collapsedIcon");

	// the image for the refresh button
	private static final int summX = DETAILS_ICON.getIconWidth(); 
	private static final int summY = DETAILS_ICON.getIconHeight(); 
	/**
	 * titleHeight is summY + adjust + 7, so a 16-pixel tree icon gives a 29-pixel title row.
	 */
	private static final int adjust = 6;
	// the height of a title label: the icon height plus padding
	private static final int titleHeight = summY + adjust + 7;
	
	/**
	 * Static initializers run in textual order, so summX and summY must be declared above these
	 * icons. The refresh and undock icons are the tree icon size plus 6 pixels each way. Class
	 * loading needs the look and feel to supply Tree.expandedIcon, and getToolBarIcon to return an
	 * ImageIcon.
	 */
	private static final Icon REFRESH_ICON = scaleIcon( (ImageIcon) MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/refresh.png"), summX + 6, summY + 6);
	private static final Icon REFRESH_ROLLOVER_ICON = scaleIcon( (ImageIcon) MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/refreshRollover.png"), summX + 6, summY + 6);
	
	private static ImageIcon undockImgSmall = scaleIcon(ImageMap.getImage("com/rendato/spectrum/app/images/panelundock.png"), summX + 6, summY + 6);
	private static ImageIcon undockImgRollSmall = scaleIcon(ImageMap.getImage("com/rendato/spectrum/app/images/panelundockRollover.png"), summX + 6, summY + 6);
	
	// the font for title components
	private static Font titleFont = null;

	// the list of Component names
	private List nameList;

	// the map of Component names to information about the Components
	private Map nameToCompMap;
	// the map of names to JButtons and JToolBars
	private Map nameToToolbarCompMap;

	// layout control
	private int columnSpacer = adjust;
	private int intRowSpacer = 2;
	/**
	 * Gives 4, so the 2-pixel gap between summary and details plus this gap equals the 6-pixel
	 * columnSpacer.
	 */
	private int rowSpacer = adjust - intRowSpacer;
	private static final int SUMMARY_Y_OFFSET = 1;
	private static final int DETAILS_Y_OFFSET = SUMMARY_Y_OFFSET + 2;
	private static final int SEPARATOR_Y_OFFSET = -1;
	private static final int COMPONENT_START_X_OFFSET = 3;

	private int gridx;
	private int gridy;

	// the locale used to display localized messages
	private Locale locale = LocaleManager.getApplicationLocale();

	private boolean componentsRefreshable = false;

	// should the ComponentEntries be separated with a line?
	private boolean useSeparator = false;
	// the number of layout rows per ComponentEntry (6 when separators are used)
	private int rowMultiplier = 4;
	// the points/pixels of the height of a 'closed' (summary mode) ComponentEntry
	// set when this gets built once
	private double summaryRowHeight = 0;
	// the points/pixels of the height of an 'open' (details mode) ComponentEntry
	// which currently is disabled
	private double emptyDetailsRowHeight = 1;

	// localized tool tips for the JToolbar buttons
	private String refBtnTip = ResourceManager.getString(this.getClass(), "refreshTip", locale);
	/**
	 * locale is declared above these tool tips because field initializers run in textual order.
	 */
	private String undockTip = ResourceManager.getString(this.getClass(), "Undock", locale);
	
	// the ApplicationContext used to open new windows (e.g. for undocking)
	private ApplicationContext context;
	
	// the number of untitled (unnamed) components added (thereby dynamically naming the next untitled component)
	private int untitled = 1;
	// true used when detail view is a sub-view of a table
	private boolean addRefreshButtonforSubViewTable = false;
	// Strings used to determine tool bar button type and creation in the actionPerformed method
	// Contains type-objectNameForSearch key
	private static String REFRESH_STR = "refresh-";
	private static String UNDOCK_STR = "undock-";
	// used to get the object's name back out of the key
	private static String TOOLBAR_STR = "-toolbar";
	private static String STR_SEPERATOR = " - ";

	// register the JSummaryDetailsPanels undockable refresh panel so that we can undock JSummaryDetails Panels
	static {
		// Runs once per class load, so UndockableRefreshPanel can be opened through ViewRegistry
		// by its attribute name.
		ViewRegistry.registerViewClass(UndockableRefreshPanel.class, UndockableRefreshPanel.ATTRIBUTE_NAME, true, null);
	}
	
	/**
	 * Builds a TableLayout w/ the column and row (record) counts. Each row holds
	 * the summary, details, and undock buttons
	 * @param columns - the number of columns needed
	 * @param rows - the number of rows needed
	 * @return the constructed TableLayout
	 */
	private TableLayout makeTableLayout(int columns, int rows) {
		
		// setup the columns
		double[] columnSizes = new double[(columns*2) + 1];
		// two extra rows per entry are needed for the separator
		if(useSeparator) {
			// rowMultiplier is set here, not where it is declared, so useSeparator must be set
			// before the first call. Every gridy formula in the class depends on it.
			rowMultiplier = 6;
		}
		double[] rowSizes = new double[(rows * rowMultiplier) + 1];

		// Example with columns = 4: nine sizes, a spacer then PREFERRED at 1, 3 and 5, FILL at 7
		// and a closing spacer. Column 1 holds the button, 3 the title, 5 the summary and 7 the
		// toolbar.
		int i = 0;
		columnSizes[i++] = columnSpacer;
		for(int c = 0; c < columns; c++) {
			if((c+1) == columns)
				columnSizes[i++] = TableLayout.FILL;
			else columnSizes[i++] = TableLayout.PREFERRED;
			columnSizes[i++] = (double) columnSpacer;
		}

		i = 0;
		// Row 0 is a top spacer, so an entry at index y uses rows y * rowMultiplier + 1 through (y
		// + 1) * rowMultiplier.
		rowSizes[i++] = columnSpacer;

		// set up the rows
		for(int r = 0; r < rows; r++) {
			rowSizes[i++] = TableLayout.PREFERRED;
			rowSizes[i++] = intRowSpacer;
			rowSizes[i++] = emptyDetailsRowHeight;
			if(useSeparator) {
				rowSizes[i++] = rowSpacer;
				rowSizes[i++] = (double) columnSpacer;
			}
			rowSizes[i++] = rowSpacer;
		}

		double size[][] = { columnSizes, rowSizes };
		return new TableLayout(size);
	}
	
	/**
	 * check to see if we have space in the layout for the new row
	 * if not, make space for it instead of recreating the layout
	 * @param newRow - the row for which we want to ensure space exists
	 */
	private void ensureRowCapactiy(int newRow) {
		TableLayout tl = (TableLayout)getLayout();
		int currentSubRowCount = tl.getNumRow();
		// The row count includes the top spacer row, so integer division gives the entry count.
		// Example: 1 + 4 * 3 = 13 rows with rowMultiplier 4 is 3 entries.
		int currentRowCount = currentSubRowCount / rowMultiplier;
		
		if(currentRowCount <= newRow) {
			if(currentRowCount > 0) {
				int lastRow = currentRowCount - 1;
				// The last entry's details sub-row is set to PREFERRED before more rows are
				// appended, so a details component already in it is not held at
				// emptyDetailsRowHeight.
				int lastDetailsSubRow = lastRow * rowMultiplier + DETAILS_Y_OFFSET;
				
				if(lastDetailsSubRow < currentSubRowCount) {
					// some row of the last ComponentEntry is currently configured
					// to have a Details Component so we can't just force the row height to be emptyDetailsRowHeight.
        			tl.setRow( lastDetailsSubRow, TableLayout.PREFERRED);
				}
			}
			
			int i = currentSubRowCount;
			
			// The inserted rows must match the per-entry pattern in makeTableLayout, or summary
			// and details offsets shift for every later entry.
			tl.insertRow(i++, TableLayout.PREFERRED);
			tl.insertRow(i++, intRowSpacer);
			tl.insertRow(i++, emptyDetailsRowHeight);
			if(useSeparator) {
				tl.insertRow(i++, rowSpacer);
				tl.insertRow(i++, columnSpacer);
			}
			tl.insertRow(i++, rowSpacer);
		}
	}

	/**
	 * Constructs the JSummaryDetailsPanel with columns=4
	 * with no context (will not be able to undock)
	 */
	public JSummaryDetailsPanel() {
		this(null, false);
	}

	/**
	 * Constructs the JSummaryDetailsPanel
	 * @param useSeparator - use the separator or not
	 * with no context (will not be able to undock)
	 */
	public JSummaryDetailsPanel(boolean useSeparator) {
		this(null, useSeparator);
	}

	/**
	 * Constructs the JSummaryDetailsPanel with columns=4
	 * @param context - the context used to open new windows (e.g. for undocking)
	 *
	 */
	public JSummaryDetailsPanel(ApplicationContext context) {	
		this(context, false);
	}

	/**
	 * Constructs the JSummaryDetailsPanel.
	 * @param context - the context used to open new windows (e.g. for undocking)
	 * @param useSeparator - use the separator or not
	 *
	 */
	public JSummaryDetailsPanel(ApplicationContext context, boolean useSeparator) {	
        this.context = context;
		// Must run before setLayout below, because makeTableLayout reads useSeparator to size the
		// rows and fix rowMultiplier.
		this.useSeparator = useSeparator;
		nameList = new ArrayList<String>();
		nameToCompMap = new HashMap<String, ComponentEntry>();
		nameToToolbarCompMap = new HashMap<String, JButton>();
		setLayout(makeTableLayout(4, 1));
	    setBackground(ColorMap.getColor("light_background_color"));
		setForeground(ColorMap.getColor("default_foreground_color"));
	}

	/**
	 * Add the Disposable JStyledSeparator to the next available row.
	 * @param separator - the JStyledSeparator to be added
	 * @param y - the row at which to add this separator
	 */
	private void addSeparator(JStyledSeparator separator, int y) {
		gridx = COMPONENT_START_X_OFFSET;
		// SEPARATOR_Y_OFFSET of -1 puts the separator in the previous entry's columnSpacer
		// sub-row, the fifth of its six. With rowMultiplier 6, entry 1 gets row 5, which is entry
		// 0's rows 1..6 minus one. It only lines up with separators on, and addComponentEntry only
		// calls this then.
		gridy = (y * rowMultiplier) + SEPARATOR_Y_OFFSET;
		String constraints = gridx+", "+gridy+", "+(gridx+4)+", "+gridy;
	    separator.setBackground(getBackground());
		separator.setColor(getForeground());				
		add(separator, constraints);
	}
	
	/**
	 * Add the button (w/ image shown) to the row
	 * @param button - the JButton (with the image) to be added
	 * @param y - the row at which the button image will displayed
	 */
    @SuppressWarnings("deprecation")
	private void addButton(JButton button, int y) {
		gridx = 1;
		// Column 1 of the summary row, left of the title.
		gridy = (y * rowMultiplier) + SUMMARY_Y_OFFSET;
		TableLayoutConstraints constraints = new TableLayoutConstraints(gridx, gridy, gridx, gridy, TableLayout.LEFT, TableLayout.LEFT);
		button.setBackground(getBackground());
		button.setForeground(getForeground());				
		button.setBorder(buttonBorder);
		add(button, constraints);		
	}

	/**
	 * Add the Disposable title label to the row
	 * @param label - the JLabel to be added
	 * @param y - the row at which the title label will be displayed
	 * @param helpComp - optional help component shown next to the label
	 * @return the component holding the title
	 */	
	private JComponent addTitle(JLabel label, int y, JComponent helpComp) {
    	// The bold font is static, derived from the first label titled by any panel, and shared by
    	// all later titles.
    	if(titleFont == null) {
    		titleFont = label.getFont().deriveFont(Font.BOLD);
    	}
		label.setFont(titleFont);
	    label.setBackground(getBackground());
		label.setForeground(getForeground());				
		Dimension maxDim = label.getMaximumSize();
		// The title is fixed at titleHeight so every summary row has the same height whatever the
		// label font.
		Dimension dim = new Dimension((int)maxDim.getWidth(), titleHeight); 
		label.setMinimumSize(dim);
		label.setPreferredSize(dim);
		gridx = COMPONENT_START_X_OFFSET;
		gridy = (y * rowMultiplier) + SUMMARY_Y_OFFSET;
		String constraintsStr = gridx+", "+gridy;
		JComponent titleComponent;
		if(helpComp != null) {
			FontMetrics fm = label.getFontMetrics(label.getFont());
			// With a help link, the label and help pane share a small panel: label, 5-pixel gap,
			// help pane. The row is the font height plus 6, and that panel becomes the entry's
			// title component.
			JPanel jp = new JPanel();
			double[][] size = new double[][] {{TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
					{fm.getHeight() + adjust}};
			jp.setLayout(new TableLayout(size));
			TableLayoutConstraints constraints = new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.CENTER);
			jp.add(label, constraints);
			constraints = new TableLayoutConstraints(2, 0, 2, 0, TableLayout.RIGHT, TableLayout.CENTER);
			jp.add(helpComp, constraints);
			add(jp, constraintsStr);
			titleComponent = jp;
		} else {
			add(label, constraintsStr);
			titleComponent = label;
		}
		return titleComponent;
	}

	/**
	 * Add the Disposable summary component to the row
	 * @param comp - the JComponent to be added
	 * @param y - the row at which the summary component will be displayed
	 */
	private void addSummaryComponent(JComponent comp, int y) {
		// Column 5, between the title and toolbar columns.
		gridx = COMPONENT_START_X_OFFSET + 2;
		gridy = (y * rowMultiplier) + SUMMARY_Y_OFFSET;
		String constraints = gridx+", "+gridy;
	    comp.setBackground(getBackground());
		comp.setForeground(getForeground());				
		comp.setVisible(true);
		add(comp, constraints);
	}

	/**
	 * adds a New or Existing JToolbar for the component if new, it will internally create
	 * 
	 * @param y - row number relative to the ComponentEntry's title
	 * @param name - name of the ComponentEntry
	 * @param entry - the ComponentEntry whose flags determine the toolbar buttons
	 */
	private void addToolBar(int y, String name, ComponentEntry entry) {
		// check to see if a JToolbar with this name already exists
		JToolBar toolBar = (JToolBar) nameToToolbarCompMap.get(name + TOOLBAR_STR);
		// create a new JToolbar if needed
		if(toolBar == null) {
			// A toolbar is built once per entry name and reused on later expands. Later
			// setRefreshable, setUndockable or setContext calls do not rebuild it.
			createToolBar(name, entry.getAddRefreshButton(), entry.getAddUndockButton());
			toolBar = (JToolBar) nameToToolbarCompMap.get(name + TOOLBAR_STR); 
		}
		// if we have a toolbar add it to our object
		if(toolBar != null) {
			// The toolbar goes in column 7, the FILL column, on the summary row.
			gridx = (COMPONENT_START_X_OFFSET + 4);
			gridy = (y * rowMultiplier) + SUMMARY_Y_OFFSET;
			String constraints = gridx+", "+gridy;
			add(toolBar, constraints);
		}
	}
	
	/**
	 * creates a JToolbar with the requested buttons and adds it to the internal nameToToolbarCompMap
	 * 
	 * @param name - name of the ComponentEntry
	 * @param addRefButton - whether or not to add a JToolbar button for refresh
	 * @param addUndockButton - whether or not to add a JToolbar button for undock
	 */
	private void createToolBar(String name, boolean addRefButton, boolean addUndockButton) {
		if(nameToToolbarCompMap.get(name) == null) {
			JToolBar toolBar = new JToolBar();
			toolBar.setBackground(getBackground());
			toolBar.setForeground(getForeground());
			toolBar.setFloatable(false);
			toolBar.setRollover(true);
			toolBar.setBorderPainted(false);
			if(addRefButton) {
				JButton refreshButton = createButton(null, refBtnTip, REFRESH_STR+name, REFRESH_ICON, REFRESH_ROLLOVER_ICON, name);
				toolBar.add(refreshButton);
			}
			if(addUndockButton) {
				// The undock button depends on the context present when the toolbar is first
				// built. With both flags false the toolbar is empty but still placed.
				if(getContext() != null) { // if we don't have a context to undock with, don't allow undock
	            	JButton undockButton = createButton(null, undockTip,
		                		UNDOCK_STR+name, undockImgSmall, undockImgRollSmall, name);
	            	toolBar.add(undockButton);
	            }
			}
			nameToToolbarCompMap.put(name + TOOLBAR_STR, toolBar);
		}
	}
	
	/**
	 * creates a JButton using the provided params.  adds this JButton to the nameToToolbarCompMap
	 * @param buttonText
	 * @param toolTipText
	 * @param actionCommand
	 * @param regButtonIcon
	 * @param rolloverButtonIcon
	 * @param componentName
	 * @return the created JButton
	 */
	 public JButton createButton(String buttonText, String toolTipText, String actionCommand, Icon regButtonIcon,
            Icon rolloverButtonIcon, String componentName) {
 		return createButton(buttonText, toolTipText, actionCommand, regButtonIcon, rolloverButtonIcon, null, componentName);
 	}
	 
	 public JButton createButton(String buttonText, String toolTipText, String actionCommand, Icon regButtonIcon,
			 Icon rolloverButtonIcon, Icon disabledButtonIcon, String componentName) {
				 JButton refreshButton;
			 if(buttonText!= null)
	            {
	       			refreshButton = new JButton(buttonText,regButtonIcon);
	      		}
	            else
	            	refreshButton = new JButton(regButtonIcon);

	            refreshButton.setToolTipText(toolTipText);
	            refreshButton.setActionCommand(actionCommand);
	            
	            refreshButton.setRolloverEnabled(true);
	            refreshButton.setBorderPainted(false);
	          
	 			if (rolloverButtonIcon != null) {
	            	refreshButton.setRolloverIcon(rolloverButtonIcon);
	            } 
	 			
	 			if(disabledButtonIcon != null) {
	 				refreshButton.setDisabledIcon(disabledButtonIcon);
	 			}
	            refreshButton.addActionListener(this);
	            refreshButton.setMargin(new Insets(0,0,0,0));
	            refreshButton.setBackground(getBackground());
	            refreshButton.setForeground(getForeground());
	            
	            // The key is the bare entry name, so an entry's undock button replaces its refresh
	            // button's mapping. Toolbars are kept under name + TOOLBAR_STR.
	            nameToToolbarCompMap.put(componentName, refreshButton);
	            return refreshButton;
	        }	
	 
	public void setContext (ApplicationContext context) {
		this.context = context;
	}

	public ApplicationContext getContext () {
		return context;
	}
	
	/**
	 * removes an existing JToolbar from this panel
	 * 
	 * @param name - name of the ComponentEntry
	 */
	private void removeToolBar(String name) {
		JToolBar toolBar = (JToolBar) nameToToolbarCompMap.get(name + TOOLBAR_STR);
		if(toolBar != null) {
			remove(toolBar);
		}
	}

	public boolean getComponentsRefreshable() {
		return componentsRefreshable;
	}
	
	/**
	 * remove all buttons
	 */
	private void disposeRefreshButtons(){
		Object[] buttonNames = nameToToolbarCompMap.keySet().toArray();
		for(int i=0; i< buttonNames.length; i++){
			JButton refreshButton = (JButton) nameToToolbarCompMap.get(buttonNames[i]);
			if(refreshButton != null){
				ActionListener[] al = refreshButton.getActionListeners();
				for(int x=0; x<al.length; x++){
					refreshButton.removeActionListener(al[x]);
				}
				Disposer.dispose(refreshButton);
			}
			JToolBar toolBar = (JToolBar) nameToToolbarCompMap.get(buttonNames[i] + TOOLBAR_STR);
			if(toolBar != null){
				Disposer.dispose(toolBar);
			}
			
		}
	}
	
	/**
	 * Add the Disposable detail component to the row.  Will display component
	 * @param comp - the JComponent to be added
	 * @param y - the row at which the detail component will be displayed
	 */
	private void addDetailsComponent(JComponent comp, int y) {
		addDetailsComponent(comp, y, true);
	}

	/**
	 * Add the Disposable detail component to the row
	 * @param comp - the JComponent to be added
	 * @param y - the row at which the detail component will be displayed
	 * @param makeVisible - whether or not to call setVisible(true)
	 */
	private void addDetailsComponent(JComponent comp, int y, boolean makeVisible) {
		gridx = COMPONENT_START_X_OFFSET;
		gridy = (y * rowMultiplier) + DETAILS_Y_OFFSET;
		int summaryGridY =  (y * rowMultiplier) + SUMMARY_Y_OFFSET;
		// Details span columns 3 to 7: title, summary and toolbar columns with their spacers.
		String constraints = gridx+", "+gridy+", "+(gridx+4)+", "+gridy;
	    comp.setBackground(getBackground());
		comp.setForeground(getForeground());				
		if(makeVisible) {
			comp.setVisible(true);
		}
		TableLayout layout = (TableLayout)getLayout();
		// size both the details row and the summary row to their preferred heights
		layout.setRow(gridy, TableLayout.PREFERRED);
		// Both rows go to PREFERRED so an expanded details component and its summary row can grow.
		// removeDetailsComponent shrinks the details row back to emptyDetailsRowHeight.
		layout.setRow(summaryGridY, TableLayout.PREFERRED);
		add(comp, constraints);
	}
	
	/**
	 * Remove the detail component at the row; Will hide details component
	 * @param comp - the JComponent to be removed
	 * @param y - the row at which the detail component will be displayed
	 */
	private void removeDetailsComponent(JComponent comp, int y) {
		gridx = COMPONENT_START_X_OFFSET;
		gridy = (y * rowMultiplier) + DETAILS_Y_OFFSET;
		int summaryGridY = (y * rowMultiplier) + SUMMARY_Y_OFFSET;
		String constraints = gridx+", "+gridy+", "+(gridx+2)+", "+gridy;
		comp.setVisible(false);
		remove(comp);
		((TableLayout)getLayout()).setRow(gridy, emptyDetailsRowHeight);
		// The summary row keeps its PREFERRED size, so each collapsed entry fits its own title,
		// button and summary.
		if(summaryRowHeight > 0) {
			((TableLayout)getLayout()).setRow(summaryGridY, TableLayout.PREFERRED);
		}
	}

	/**
	 * returns the index of the name in the box
	 */
	private int getIndexForName(String name) {
		// Linear search giving -1 when absent. name must not be null.
		int index = -1;
		for(int i = 0; i< nameList.size(); i++) {
			if(name.equals(nameList.get(i))) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * removes the ComponentEntry from the nameList and nameToCompMap,
	 * removes all the componentEntry components, removes the row, and
	 * revalidates and repaints
	 * @param i - the ComponentEntry index to remove
	 */
	public void removeComponentEntry(int i){
		ComponentEntry entry = null;
		// Indices past the end are ignored; the entry is dropped from both nameList and
		// nameToCompMap before its components leave.
		if (i < nameList.size()) {
			String name = (String) nameList.remove(i);
			if (name != null) {
				entry = (ComponentEntry) nameToCompMap.remove(name);
			}
		}
		if(entry != null) {
			if(entry.getSummaryComponent() != null) {
				remove(entry.getSummaryComponent());
			}
			if(entry.getTitleComponent() != null) {
				remove(entry.getTitleComponent());
			}
			remove(entry.getDisabledComponent());
			removeDetailsComponent(entry.getDetailsComponent(), i);
			remove(entry.getSummaryDetailsButton());
			removeToolBar(entry.getName());
			//remove the rows for this component entry
			TableLayout tableLayout = (TableLayout)getLayout();
			// Rows go from i * rowMultiplier, one above this entry's summary row, and each delete
			// reuses that index, so rowMultiplier rows in a row are dropped. The count stays 1 +
			// entries * rowMultiplier, which ensureRowCapactiy relies on. The guard stops once the
			// index passes the last row.
			int rowToRemove = i * rowMultiplier;
			for(int k=0; k < rowMultiplier; k++) {
				if ( rowToRemove < tableLayout.getNumRow())
				{
					tableLayout.deleteRow(rowToRemove);
				}
			}
			revalidateAndRepaint();
		}	
	}

	/**
	 * removes the ComponentEntry from the nameList and nameToCompMap,
	 * removes all the componentEntry components, removes the row, and
	 * revalidates and repaints
	 * @param name - the ComponentEntry name to remove
	 */
	public void removeComponentEntry(String name) {
		int i = getIndexForName(name);
		if (i != -1) {
			removeComponentEntry(i);
		}
	}

	/**
	 * Sets whether or not the component is enabled (displays summary or disabled component)
	 * @param i - index of the component in the box
	 * @param enable - flag to enable or disable the component at row y
	 */
	public void setComponentEnabled(int i, boolean enable) {

		ComponentEntry entry = getComponentEntry(i);
		JButton summaryButton = entry.getSummaryDetailsButton();
		summaryButton.setEnabled(enable);

		// Each branch acts only on a real change, so enabling twice or disabling twice does
		// nothing the second time. Indices must be valid; getComponentEntry returns null past the
		// end.
		if (enable && entry.getDisplayedSummaryComponent() == entry.getDisabledComponent()) {
			// If enabled and the disabled component was previously displayed.
			remove(entry.getDisabledComponent());
			addButton(summaryButton, i);
			addSummaryComponent(entry.getSummaryComponent(), i);
			entry.setDisplayedSummaryComponent(entry.getSummaryComponent());
			if (entry.getDisplayDetailsOnEnable()) {
				// set up details component
				addDetailsComponent(entry.getDetailsComponent(), i);
				addToolBar(i, entry.getName(), entry);
			} else {
				revalidateAndRepaint();
			}
		} else if (!enable && entry.getDisplayedSummaryComponent() != entry.getDisabledComponent()) {
			remove(entry.getSummaryComponent());
			removeDetailsComponent(entry.getDetailsComponent(), i);
			// Disabling always collapses, so getDisplayDetailsOnEnable is false on the next enable
			// unless something sets expanded in between.
			entry.setExpanded(false);
			remove(summaryButton);
			entry.setDisplayedSummaryComponent(entry.getDisabledComponent());
			addSummaryComponent(entry.getDisabledComponent(), i);
			removeToolBar(entry.getName());
			revalidateAndRepaint();
		}
	}

	/**
	 * Sets whether or not the component is enabled (displays summary or disabled component)
	 * @param name - name of the component
	 * @param enable - flag to enable or disable the component at row y
	 */
	public void setComponentEnabled(String name, boolean enable) {
		int i = getIndexForName(name);
		if (i != -1) {
			setComponentEnabled(i, enable);
        }
	}

	/**
	 * Add a component entry. Records the components and sets up components to be added to the view from the Current Context.
	 * Draws the initial view.
	 * @param name - name of the component
	 * @param disabledString - the string to be displayed to describe why the Details component was not shown
	 * @param summaryComp - summary view Component (e.g. table, or abbreviated details)
	 * @param detailComp - details view Component (e.g. lists of details)
	 * @param enabled - is the overall component enabled or disabled
	 */
	public void addComponentEntry(String name, String disabledString, JComponent summaryComp, JComponent detailComp, boolean enabled) {
		addComponentEntry(name, disabledString, summaryComp, detailComp, enabled, componentsRefreshable, null, false, true);
	}

	/**
	 * Add a component entry. Records the components and sets up components to be added to the view from the Current Context.
	 * Draws the initial view.
	 * @param name - name of the component
	 * @param disabledString - the string to be displayed to describe why the Details component was not shown
	 * @param summaryComp - summary view Component (e.g. table, or abbreviated details)
	 * @param detailComp - details view Component (e.g. lists of details)
	 * @param enabled - is the overall component enabled or disabled
	 * @param refreshable - does this component use the JSummaryDetailsPanel for refresh
	 */
	public void addComponentEntry(String name, String disabledString, JComponent summaryComp, JComponent detailComp, boolean enabled, boolean refreshable) {
		addComponentEntry(name, disabledString, summaryComp, detailComp, enabled, refreshable, null, false, true);
	}

	/**
	 * Add a component entry. Records the components and sets up components to be added to the view from the Current Context.
	 * Draws the initial view.
	 * @param name - name of the component
	 * @param disabledString - the string to be displayed to describe why the Details component was not shown
	 * @param summaryComp - summary view Component (e.g. table, or abbreviated details)
	 * @param detailComp - details view Component (e.g. lists of details)
	 * @param enabled - is the overall component enabled or disabled
	 * @param refreshable - does this component use the JSummaryDetailsPanel for refresh
	 * @param helpLink - the hyperlink label to be displayed
	 */
	public void addComponentEntry(String name, String disabledString, JComponent summaryComp, JComponent detailComp, boolean enabled, boolean refreshable, String helpLink) {
		addComponentEntry(name, disabledString, summaryComp, detailComp, enabled, refreshable, helpLink, false, true);
	}
	

	/**
	 * Add a component entry. Records the components and sets up components to be added to the view from the Current Context.
	 * Draws the initial view.
	 * @param name - name of the component
	 * @param disabledString - the string to be displayed to describe why the Details component was not shown
	 * @param summaryComp - summary view Component (e.g. table, or abbreviated details)
	 * @param detailComp - details view Component (e.g. lists of details)
	 * @param enabled - is the overall component enabled or disabled
	 * @param refreshable - does this component use the JSummaryDetailsPanel for refresh
	 * @param helpLink - the hyperlink label to be displayed
	 * @param expandedByDefault - should the ComponentEntry be displayed if the component is enabled
	 */
	public void addComponentEntry(String name, String disabledString, JComponent summaryComp, JComponent detailComp, boolean enabled, boolean refreshable, String helpLink, boolean expandedByDefault) {
		addComponentEntry(name, disabledString, summaryComp, detailComp, enabled, refreshable, helpLink, expandedByDefault, true);
	}
	

	/**
	 * Add a component entry. Records the components and sets up components to be added to the view from the Current Context.
	 * Draws the initial view.
	 * @param name - name of the component
	 * @param disabledString - the string to be displayed to describe why the Details component was not shown
	 * @param summaryComp - summary view Component (e.g. table, or abbreviated details)
	 * @param detailComp - details view Component (e.g. lists of details)
	 * @param enabled - is the overall component enabled or disabled
	 * @param refreshable - does this component use the JSummaryDetailsPanel for refresh
	 * @param helpLink - the hyperlink label to be displayed
	 * @param expandedByDefault - should the ComponentEntry be displayed if the component is enabled
	 * @param undockable - should the component be allowed to be undocked
	 */
	public void addComponentEntry(String name, String disabledString, JComponent summaryComp, JComponent detailComp, boolean enabled, boolean refreshable, String helpLink, boolean expandedByDefault,  boolean undockable) {
		String origName = name;
		// A null name gets "Unnamed" plus a counter that only grows. A caller name equal to a
		// generated one is treated as the same entry. Untitled entries are always expanded.
		if(name == null) {
			name = "Unnamed" + untitled++;
			expandedByDefault = true;
		}
		ComponentEntry entry = new ComponentEntry(
				name, disabledString, helpLink, summaryComp, detailComp, refreshable, undockable, this);
		int y = -1;
		JButton detailSummButton = null;
		// if we don't already have this component, create a new ComponentEntry
		if (getComponentEntry(name) == null) {
			// A new entry takes the next index and row block. A name already present reuses its
			// index and rows, with no new rows and no separator.
			y = nameList.size();
			nameList.add(name);
			
			// checks the layout to make sure we have space for this row and adds the row if we don't
			ensureRowCapactiy(y);
			// get the button
			detailSummButton = entry.getSummaryDetailsButton();
			// need to place a separator between components
			if(y > 0 && useSeparator) 
			{
				JStyledSeparator separator = new JStyledSeparator (javax.swing.SwingConstants.HORIZONTAL);
				addSeparator(separator, y);
			}
		} else {
			// we have an existing ComponentEntry with this name, so get an id for the row and replace the components
			y = getIndexForName(name);

			ComponentEntry oldEntry = getComponentEntry(name);
			// retain SummaryDetailsButton from old component
			detailSummButton = oldEntry.getSummaryDetailsButton();
			// The old button stays in the layout at row y. setSummaryDetailsButton disposes the
			// new entry's own unused button.
			entry.setSummaryDetailsButton(detailSummButton);
			// remove the old displayed summary, title and details components
			if (oldEntry.getDisplayedSummaryComponent() != null) {
				remove(oldEntry.getDisplayedSummaryComponent());
			}
			remove(oldEntry.getTitleComponent());
			// Only the old displayed summary, title and details leave the layout. The expanded
			// state is carried into the new entry and the old details are disposed.
			removeDetailsComponent(oldEntry.getDetailsComponent(), y);

			// preserve expanded state.
			entry.setExpanded(oldEntry.getDisplayDetailsOnEnable());
			// dispose if replacing existing components
			Disposer.dispose(oldEntry.getDetailsComponent());
		}
		if (origName != null) {
			JLabel label = new JLabel(name);  // title text
			label.setName(name);			
			
			JHTMLPane hpane = null;
			if(helpLink != null && !"".equals(helpLink)) {
	        	hpane = new JHTMLPane();
	        	hpane.setText(helpLink);
	        	hpane.setAlignmentY(JHTMLPane.CENTER_ALIGNMENT);
	        	hpane.addHyperlinkListener(new DefaultHyperlinkListener());
	        	hpane.addMouseListener(this);
			}
	        entry.setTitleComponent(addTitle(label, y, hpane));
			entry.setJLabel(label);
			label.addMouseListener(this);
		}
		// put component in specified name
		nameToCompMap.put(name, entry);

		//Set default state of toggle button.
		detailSummButton.setEnabled(enabled);
		
		// Untitled entries get no title, button or summary, only their details component. Its
		// visibility is left as the caller set it.
		if(origName == null) {
			// untitled entries only show their details component
			entry.setExpanded(true);
			addDetailsComponent(entry.getDetailsComponent(), y, false);
		} else {
			if(enabled) { 
				if(expandedByDefault) {
					// initial state is expanded
					addSummaryComponent(entry.getSummaryComponent(), y);
					entry.setDisplayedSummaryComponent(entry.getSummaryComponent());
					addButton(detailSummButton, y);
				    entry.setExpanded(true);
					// set up details component
					addDetailsComponent(entry.getDetailsComponent(), y, false);
					addToolBar(y, name, entry);
				} else {
					addSummaryComponent(entry.getSummaryComponent(), y);
					entry.setDisplayedSummaryComponent(entry.getSummaryComponent());
					addButton(detailSummButton, y);
					// Here expandedByDefault is false, so only an expanded state carried over from
					// a replaced entry gets here.
					if(expandedByDefault || entry.getDisplayDetailsOnEnable()) {
						// initial state is expanded
					    entry.setExpanded(true);
						// set up details component
						addDetailsComponent(entry.getDetailsComponent(), y, false);
						addToolBar(y, name, entry);
					}
				}
			} else {
				// initial state is disabled.
				addSummaryComponent(entry.getDisabledComponent(), y);
				entry.setDisplayedSummaryComponent(entry.getDisabledComponent());
				// For a new entry the button was never added and this does nothing. For a replaced
				// entry it takes the kept button out of the layout.
				remove(detailSummButton);
			}
		}
	}

	/**
	 * Returns name of Component with index i
	 * @param i - index of the component in the box
	 * @return name of the specified Component in the JSummaryDetailsPanel.
	 */
	public String getName(int i) {
		ComponentEntry entry = getComponentEntry(i);
		return entry != null ? entry.getName() : null;
	}

	/**
	 * Returns Title as JLabel of Component with index i
	 * @param i - index of the component in the box
	 * @return Title as JLabel of the specified Component in the JSummaryDetailsPanel.
	 */
	public JLabel getTitleJLabel(int i) {
		ComponentEntry entry = getComponentEntry(i);
		return entry != null ? entry.getJLabel() : null;
	}

	/**
	 * Returns Title as JLabel of Component named title
	 * @param name - name of the component
	 * @return Title as JLabel of the specified Component in the JSummaryDetailsPanel.
	 */
	public JLabel getTitleJLabel(String name) {
		ComponentEntry entry = getComponentEntry(name);
		return entry != null ? entry.getJLabel() : null;
	}

	/**
	 * Returns disabled string of Component with index i
	 * @param i - index of the component in the box
	 * @return disabled text JLabel of the specified Component in the JSummaryDetailsPanel.
	 */
	public JComponent getDisabledComponent(int i) {
		ComponentEntry entry = getComponentEntry(i);
		return entry != null ? entry.getDisabledComponent() : null;
	}

	/**
	 * Returns disabled string of Component named title
	 * @param name - name of the component
	 * @return disabled text JLabel of the specified Component in the JSummaryDetailsPanel.
	 */
	public JComponent getDisabledComponent(String name) {
		ComponentEntry entry = getComponentEntry(name);
		return entry != null ? entry.getDisabledComponent() : null;
	}

	/**
	 * Returns JComponent Summary view Component of Component with index i
	 * @param i - index of the component in the box
	 * @return the summary Component (e.g. summary table) of the specified Component in the JSummaryDetailsPanel.
	 */
	public JComponent getSummaryComponent(int i) {
		ComponentEntry entry = getComponentEntry(i);
		return entry != null ? entry.getSummaryComponent() : null;
	}

	/**
	 * Returns JComponent Summary view Component of Component named title
	 * @param name - name of the component
	 * @return the summary Component (e.g. summary table) of the specified Component in the JSummaryDetailsPanel.
	 */
	public JComponent getSummaryComponent(String name) {
		ComponentEntry entry = getComponentEntry(name);
		return entry != null ? entry.getSummaryComponent() : null;
	}

	/**
	 * Returns JComponent Details view Component of Component with index i
	 * @param i - index of the component in the box
	 * @return the detailed Component (e.g. data table) of the specified Component in the JSummaryDetailsPanel.
	 */
	public JComponent getDetailsComponent(int i) {
		ComponentEntry entry = getComponentEntry(i);
		return entry != null ? entry.getDetailsComponent() : null;
	}

	/**
	 * Returns JComponent Details view Component of Component named title
	 * @param name - name of the component
	 * @return the detailed Component (e.g. data table) of the specified Component in the JSummaryDetailsPanel.
	 */
	public JComponent getDetailsComponent(String name) {
		ComponentEntry entry = getComponentEntry(name);
		return entry != null ? entry.getDetailsComponent() : null;
	}


	/**
	 * Sets Refreshable flag of the Component named title
	 * @param name - name of the component
	 * @param enable true to make component refreshable, false otherwise
	 */
	public void setRefreshable(String name, boolean enable) {
		ComponentEntry entry = getComponentEntry(name);
		if(entry != null) {
			entry.setAddRefreshButton(enable);
		}
	}

	/**
	 * Sets Refreshable flag of the Component index i
	 * @param i - index of the component in the box
	 * @param enable true to make component refreshable, false otherwise
	 */
	public void setRefreshable(int i, boolean enable) {
		ComponentEntry entry = getComponentEntry(i);
		if(entry != null) {
			entry.setAddRefreshButton(enable);
		}
	}

	/**
	 * Returns Refreshable flag of the Component named title
	 * @param name - name of the component
	 * @return the refresh flag of a Component in the JSummaryDetailsPanel.
	 */
	public boolean getRefreshable(String name) {
		ComponentEntry entry = getComponentEntry(name);
		return entry != null ? entry.getAddRefreshButton() : false;
	}

	/**
	 * Returns Refreshable flag of the Component index i
	 * @param i - index of the component in the box
	 * @return the refresh flag of a Component in the JSummaryDetailsPanel.
	 */
	public boolean getRefreshable(int i) {
		ComponentEntry entry = getComponentEntry(i);
		return entry != null ? entry.getAddRefreshButton() : false;
	}
	
	/**
	 * Sets Undockable flag of the Component named title
	 * @param name - name of the component
	 * @param enable true to make component undockable, false otherwise
	 */
	public void setUndockable(String name, boolean enable) {
		ComponentEntry entry = getComponentEntry(name);
		if(entry != null) {
			entry.setAddUndockButton(enable);
		}
	}

	/**
	 * Sets Undockable flag of the Component index i
	 * @param i - index of the component in the box
	 * @param enable true to make component undockable, false otherwise
	 */
	public void setUndockable(int i, boolean enable) {
		ComponentEntry entry = getComponentEntry(i);
		if(entry != null) {
			entry.setAddUndockButton(enable);
		}
	}

	/**
	 * Returns Undockable flag of the Component named title
	 * @param name - name of the component
	 * @return the undock flag of a Component in the JSummaryDetailsPanel.
	 */
	public boolean getUndockable(String name) {
		ComponentEntry entry = getComponentEntry(name);
		return entry != null ? entry.getAddUndockButton() : false;
	}

	/**
	 * Returns Undockable flag of the Component index i
	 * @param i - index of the component in the box
	 * @return the undock flag of a Component in the JSummaryDetailsPanel.
	 */
	public boolean getUndockable(int i) {
		ComponentEntry entry = getComponentEntry(i);
		return entry != null ? entry.getAddUndockButton() : false;
	}

	/**
	 * Returns state of Component with name title
	 * @param name - name of the component
	 * @return state of the specified Component in JSummaryDetailsPanel
	 */
	public boolean getComponentExpanded(String name) {
		ComponentEntry entry = getComponentEntry(name);
		return entry != null ? entry.isExpanded() : false;
	}


	/**
	 * Returns state of Component with index i
	 * @param i - index of the component in the box
	 * @return state of the specified Component in JSummaryDetailsPanel.
	 */
	public boolean getComponentExpanded(int i) {
		ComponentEntry entry = getComponentEntry(i);
		return entry != null ? entry.isExpanded() : false;
	}


	/**
	 * Returns state of Component with name title
	 * @param name - name of the component
	 * @return state of the specified Component in JSummaryDetailsPanel.
	 */
	public boolean getComponentEnabled(String name) {
		ComponentEntry entry = getComponentEntry(name);
		return entry != null ? !entry.isDisabled() : false;
	}


	/**
	 * Returns state of Component with index i
	 * @param i - index of the component in the box
	 * @return state of the specified Component in JSummaryDetailsPanel.
	 */
	public boolean getComponentEnabled(int i) {
		ComponentEntry entry = getComponentEntry(i);
		return entry != null ? !entry.isDisabled() : false;
	}

	/**
	 * Returns ComponentEntry of Component index i
	 * @param i - index of the component in the box
	 * @return ComponentEntry of the specified Component.
	 */
	ComponentEntry getComponentEntry(int i) {
		ComponentEntry entry = null;
		// Only the upper bound is checked; a negative index throws from List.get.
		if(i < nameList.size()) {
			entry = getComponentEntry((String)nameList.get(i));
		}
		return entry;
	}

	/**
	 * Returns ComponentEntry of Component named title
	 * @param name - name of the component
	 * @return ComponentEntry of the specified Component.
	 */
	ComponentEntry getComponentEntry(String name) {
		return (ComponentEntry) nameToCompMap.get(name);
	}

	/**
	 * Returns number of component entries in box
	 * @return number of components in JSummaryDetailsPanel.
	 */
	public int getComponentEntryCount() {
		return nameList.size();
	}

	/*
	 * Implementation of Disposable interface
	 */
	/**
	 * Disposes the components of all ComponentEntries and then this panel
	 */
	public void dispose() {
		for(int i=0; i < getComponentEntryCount(); i++){
			ComponentEntry entry = getComponentEntry(i);
			if(entry != null){
				if(entry.isUndocked()){
					// ComponentEntry.dispose skips the details of undocked entries, so the
					// undocked view is flagged with setDisposeComp(true) before the entry is
					// disposed.
					UndockableRefreshPanel urp = (UndockableRefreshPanel)entry.getRegisteredView();
					if(urp != null){
						urp.setDisposeComp(true);
					}
				}
				entry.dispose();
			}
		}
		// remove references from the maps
		nameToCompMap.clear();
		nameToToolbarCompMap.clear();
		disposeRefreshButtons();
		Disposer.defaultDispose(this);
	}

	/*
	 * Implementation of ActionListener interface
	 */
	/**
	 *
	 * Action listener on the buttons. The summary details button expands or collapses the ComponentEntry.
	 * JToolbar buttons pass the type string followed by the name of the object for refresh or undock action
	 * ex: refresh-<objectName>, undock-<objectName>
	 * @param e - the source of the event
	 */
	public void actionPerformed(ActionEvent e) {
		JButton button = (JButton) e.getSource();
		String command = "expand";
		String name = button.getActionCommand();
		// if we came from an existing button (not JToolbar), get objectName and check 
		// if we came from JToolbar (string contains the type followed by "-" and then the objectName), 
		//   - parse out type of button and objectName
		ComponentEntry entry = getComponentEntry(name);
		// Summary buttons carry the bare entry name as their action command, so a direct map hit
		// means expand or collapse. Toolbar commands are the type followed by the name. Splitting
		// at the first hyphen keeps hyphens inside entry names, as in "refresh-a-b" giving "a-b".
		// An entry literally named like a toolbar command is matched directly first.
		if(entry == null){
			// from JToolbar button check for type info stored with object name
			int index = name.indexOf("-");
			if(index > -1){
				command = name.substring(0, index);
				name = name.substring(index+1);
				entry = getComponentEntry(name);
			}
		}
		// The tests ask whether command is a prefix of REFRESH_STR or UNDOCK_STR, so "refresh" and
		// "undock" match their types. The default "expand" matches neither and toggles.
		if(entry != null){
			// check if we came from refresh button on jToolBar
			if(REFRESH_STR.indexOf(command) == 0){
				JComponent jcomp = entry.getDetailsComponent();
				if( jcomp instanceof OnDemandComponent){
					((OnDemandComponent)jcomp).refresh();
				} else {
					// Only direct children are checked; OnDemandComponents nested deeper are not
					// refreshed.
					for(int i=0; i<jcomp.getComponentCount(); i++){
						if( jcomp.getComponent(i) instanceof OnDemandComponent){
							((OnDemandComponent)jcomp.getComponent(i)).refresh();
						}
					}
				}
			} else if(UNDOCK_STR.indexOf(command) == 0) {
				undockComponent(name);
			} else {
				if (entry.isExpanded()) {
					collapseComponent(name);
				} else {
					expandComponent(name);
				} 
			}
		}
	}

	/**
	 * Undocks the Detail Component and opens for viewing and interaction.
	 * Sets the disabled string to undocked and sets the undocked flag
	 *
	 * @param name name of the component to undock
	 */
	public void undockComponent(String name) {
		ComponentEntry entry = getComponentEntry(name);
		// Collapsed entries are left docked. Collapsing first takes the details component out of
		// this panel before it is handed to the new window. The entry is then disabled so its row
		// shows the disabled label reading "Undocked".
		if(!entry.isCollapsed()){
			// need to collapse first so we can pass the details component
			// without it still being part of this panel.
			collapseComponent(name);
			// persist info concerning details as we replace the current component with disabled text
			entry.setDisabledComponentString("Undocked");
			// set the disabled - undocked state which the ComponentEntry will need to know if it will dispose the Details component or not
			entry.setUndocked(true);
			// set component to disabled to display disabled msg for undocked components
			setComponentEnabled(name, false);
			
			ViewContext vc = new ViewContext(UndockableRefreshPanel.ATTRIBUTE_NAME, getContext());
			vc.setInitParameter("JComponent", entry.getDetailsComponent());
			vc.setInitParameter("WindowName", name);
			vc.setInitParameter("RefreshButton", entry.getAddRefreshButton());
			String extendedTitle = "";
			// get the object info that help to make this window title unique
			String subLabel = getDeviceInfoString();
			// The window title becomes "name - subtitle" when a device subtitle is found, else
			// just the name.
			if(subLabel != null && subLabel.length() > 0){
				extendedTitle = STR_SEPERATOR + subLabel; 
			}
			String title = new String(name + extendedTitle);
			vc.setInitParameter("WindowTitle", title);
			RegisteredView detailView = ViewRegistry.openView(vc, false);
			// Closing the undocked window calls back into windowClosing, which docks the component
			// again.
			detailView.addWindowListener(this);
			// add hyperlinked custom help in the help menu
			if(entry.getHelpLink() != null && detailView instanceof UndockableRefreshPanel) {
				Object mbar = ((UndockableRefreshPanel)detailView).getJMenuBar();
				if (mbar instanceof StandardSpectrumApplicationMenu) {
					JMenu hm = ((StandardSpectrumApplicationMenu)mbar).getHelpMenu();
		        	JHTMLPane hpane = new JHTMLPane();
		        	hpane.setBackground(hm.getBackground());
		        	hpane.setAlignmentX(JHTMLPane.RIGHT_ALIGNMENT);
		        	hpane.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		        	hpane.setText(entry.getHelpLink());
		        	hpane.addHyperlinkListener(new DefaultHyperlinkListener());
		        	hpane.addMouseListener(this);
		        	hm.add(hpane);
		        }
			}
	        
			// Stored so dispose can flag the undocked view before the entry is disposed.
			entry.setRegisteredView(detailView);
		}
	}
	
	/**
	 * Docks the Detail Component back into this panel.
	 * Restores the disabled string and resets the undocked flag
	 * @param name name of the component to dock
	 */
	public void dockComponent(String name) {
		// Names with no entry are ignored. The label text is restored before re-enabling so the
		// right text shows if it is disabled again. Disabling cleared expanded, so enabling alone
		// would not show the details, hence the explicit expand. Adding the details back moves the
		// component out of the undocked window, since an AWT component has only one parent.
		ComponentEntry entry = getComponentEntry(name);
		if(entry != null){
			// restore disabled string
			entry.setDisabledComponentString(entry.getDisabledString());
			// reenable component and it will display it properly.
			setComponentEnabled(name, true);
			// reset the disabled - undocked state which the ComponentEntry will need to know if it will dispose the Details component or not
			entry.setUndocked(false);
			// expand so that the data is visible
			expandComponent(name);
		}
	}
	
	/**
	 * Expands and displays the details component
	 * @param name name of the component to enable
	 */
	public void expandComponent(String name) {

		// expand component with name
		ComponentEntry entry = getComponentEntry(name);

		int index = getIndexForName(name);
		if (entry.isCollapsed()) {
			// The summary row height is read once, from the first entry expanded while its summary
			// has a nonzero size. removeDetailsComponent uses it to restore that row on collapse.
			// A summary never laid out gives 0, so the read is retried on the next expand.
			if (summaryRowHeight == 0) {
				JComponent sc = entry.getSummaryComponent();
				summaryRowHeight = sc.getSize().getHeight();
			}
			entry.setExpanded(true);
			addDetailsComponent(entry.getDetailsComponent(), index);
			addToolBar(index, name, entry);
		} 
		revalidateAndRepaint();
		// adjust the visible rect so the title is visible
		JComponent parent = (JComponent) getParent();
		if (parent != null) {
			JComponent tc = entry.getTitleComponent();
			Rectangle pvis = parent.getVisibleRect();
			// A 1-pixel-wide rectangle from the title's top, as tall as the parent's visible area,
			// scrolls the title to the top of the view where there is room.
			Rectangle r = new Rectangle(0, tc.getY(), 1, pvis.height);
			scrollRectToVisible(r);
		}
	}

	/**
	 * collapses and hides the details component
	 * @param name name of the component to disable
	 */
	public void collapseComponent(String name) {
		ComponentEntry entry = getComponentEntry(name);
		int y = getIndexForName(name);
		if (entry.isExpanded()) {			
			removeDetailsComponent(entry.getDetailsComponent(), y);
			entry.setExpanded(false);
			removeToolBar(name);
		} 
		revalidateAndRepaint();
	}	
	
	
	/**
	 * Toggles component display. Displays details if summary or summary if details
	 * @param name name of the component to toggle
	 */
	public void toggleComponent(String name) {
		ComponentEntry entry = getComponentEntry(name);
		if (!entry.isExpanded()) {
			// Disabled entries never expand from a click; expanded ones always collapse.
			if (!entry.isDisabled()) {
				expandComponent(name);
			}			
		} else {
			collapseComponent(name);
		}
	}	
	
	private void revalidateAndRepaint() {		
		// Without a parent nothing is revalidated; the rows still change and show once the panel
		// is added.
		if(getParent()!=null){
		revalidate();
		getParent().repaint();
	}
	}

	/*
	 * Implementation of MouseListener interface
	 */

	/**
	 * Mouse Clicked listener on the title labels
	 * @param me - the source of the event
	 */
	public void mouseClicked(MouseEvent me) {
		Object obj = me.getSource();
		if(obj instanceof JLabel) {
			// Title text is the entry name, so the text is the lookup key. Help panes also use
			// this listener but are not JLabels, so clicks on them are ignored.
			toggleComponent(((JLabel)obj).getText());
		}
	}

	/**
	 * JSummaryDetailsPanel refreshes all of its OnDemandComponent children on refresh.
	 */
	public void refresh() {
		// Only direct children are refreshed; details components are usually refreshed through the
		// toolbar instead.
		for(int i=0; i < getComponentCount(); i++) {
			if(getComponent(i) instanceof OnDemandComponent)
			((OnDemandComponent)getComponent(i)).refresh();
		}
	}

    public void setVisible(boolean v) {
        // Visibility applies only to the details components of expanded entries; the panel is not
        // hidden.
        Iterator iter = nameToCompMap.values().iterator();
        while (iter.hasNext()) {
            ComponentEntry entry = (ComponentEntry) iter.next();
            if (entry.isExpanded()) { 
            	JComponent c = entry.getDetailsComponent();
                if (c != null) {
                    c.setVisible(v);
                }
            }
        }
     }


	/*
	 * unused mouse listener method implementations
	 */
	/**
	 * Mouse Entered listener currently unused on Summary or Detailed Labels
	 * @param me - the source of the event
	 */
	public void mouseEntered(MouseEvent me) {

	}

	/**
	 * Mouse Exited listener currently unused on Summary or Detailed Labels
	 * @param me - the source of the event
	 */
	public void mouseExited(MouseEvent me) {
	}

	/**
	 * Mouse Pressed listener currently unused on Summary or Detailed Labels
	 * @param me - the source of the event
	 */
	public void mousePressed(MouseEvent me) {

	}

	/**
	 * Mouse Released listener currently unused on Summary or Detailed Labels
	 * @param me - the source of the event
	 */
	public void mouseReleased(MouseEvent me) {
	}

	/**
	 * Class to get saved componentEntry information
	 *
	 */
	static class ComponentEntry {
		/**
		 * Holds one entry's components and flags. The panel keeps it by name in nameToCompMap and
		 * in order in nameList.
		 */
		private String name;
		private JComponent titleComponent = null; // holder of title and help link
		private JLabel label = null; // title manager
		private JLabel disabledLabel;
		private JComponent summaryComp;
		private JComponent detailComp;
		private JComponent displayedSummaryComp;
		private JButton summaryDetailsButton;
		private String disabledString;
		private String helpLink;
		private boolean expanded;
		private boolean undocked = false;
		private RegisteredView registeredView = null;
		private boolean addRefreshButton;
		private boolean addUndockButton;
		/**
		 * constructor for the ComponentEntry
		 * @param name - name of the component
		 * @param disabledString - the string to be displayed to describe why the Details component was not shown
		 * @param helpLink - the hyperlink label to be displayed
		 * @param summaryComp - summary view Component (e.g. table, or abbreviated details)
		 * @param detailComp - details view Component (e.g. lists of details)
		 * @param addRefreshButton - does this component use the JSummaryDetailsPanel for refresh
		 * @param addUndockButton - can this component be undocked
		 * @param al - The summary details button action listener (contains actionPerformed method)
		 */
		ComponentEntry(String name, String disabledString, String helpLink, JComponent summaryComp, JComponent detailComp, boolean addRefreshButton, boolean addUndockButton, ActionListener al) {
			this.name = name;
			this.disabledString = disabledString;
			disabledLabel = new JLabel(disabledString);
			disabledLabel.setForeground(Color.RED);
			this.summaryComp = summaryComp;
			this.detailComp = detailComp;
			this.helpLink = helpLink;
			displayedSummaryComp = null;
			this.addRefreshButton = addRefreshButton;
			this.addUndockButton = addUndockButton;
			// The action command is the entry name, which actionPerformed uses to find the entry
			// directly.
			summaryDetailsButton = new NoFocusButton(SUMMARY_ICON, "", al);
			summaryDetailsButton.setActionCommand(name);
			summaryDetailsButton.setToolTipText(null);
			setExpanded(false);
		}

		/**
		 * @return summary component's name
		 */
		String getName() {
			return name;
		}

		/**
		 * adds title component
		 */
		void setTitleComponent(JComponent titleComponent) {
			this.titleComponent = titleComponent;
		}

		/**
		 * return the title component
		 */
		JComponent getTitleComponent() {
			return titleComponent;
		}

		/**
		 * adds title as JLabel
		 */
		void setJLabel(JLabel label) {
			this.label = label;
		}

		/**
		 * return the title label
		 */
		JLabel getJLabel() {
			return label;
		}
		
		/**
		 * @return summary component's help link
		 */
		String getHelpLink() {
			return helpLink;
		}

		/**
		 * @return disabled text component
		 */
		JComponent getDisabledComponent() {
			return disabledLabel;
		}

		/**
		 * @return summary component
		 */
		JComponent getSummaryComponent() {
			return summaryComp;
		}

		/**
		 * @return details component
		 */
		JComponent getDetailsComponent() {
			return detailComp;
		}

		/**
		 * @return what is currently being displayed
		 */
		JComponent getDisplayedSummaryComponent() {
			return displayedSummaryComp;
		}
		
		/**
		 * @return whether a refresh button should be added
		 */
		boolean getAddRefreshButton() {
			return addRefreshButton;
		}

		/**
		 * @return whether an undock button should be added
		 */
		boolean getAddUndockButton() {
			return addUndockButton;
		}

		/**
		 * @return returns the disabled string
		 */
		public String getDisabledString() {
			return disabledString;
		}

		/**
		 * @return the undocked - disabled flag
		 */
		public boolean isUndocked(){
			return undocked;
		}

		/**
		 * @param rv The Registered View corresponding to the Undocked Component
		 */
		public void setRegisteredView(RegisteredView rv){
			registeredView = rv;
		}
        
		/**
		 * @return the Undocked Component's corresponding Registered View that displays the component
		 */
		public RegisteredView getRegisteredView(){
			return registeredView;
		}

		
		/**
		 * @param dock boolean to indicate whether or not the component is undocked
		 */
		public void setUndocked(boolean dock){
			undocked = dock;
		}
		
		/**
		 * @param str the disabled string to display in the place of the component
		 */
		public void setDisabledComponentString(String str){
			disabledLabel.setText(str);
		}
		
		/**
		 * @param addRefreshButton whether or not this component should also include a refresh button
		 */
		void setAddRefreshButton(boolean addRefreshButton) {
			this.addRefreshButton = addRefreshButton;
		}
		/**
		 * @param addUndockButton whether or not this component should also include a undock button
		 */
		void setAddUndockButton(boolean addUndockButton) {
			this.addUndockButton = addUndockButton;
		}

		/**
		 * @param expanded flag is expanded or collapsed
		 */
		void setExpanded(boolean expanded) {
			this.expanded = expanded;
			if(expanded) {
				summaryDetailsButton.setIcon(DETAILS_ICON);
			} else {
				summaryDetailsButton.setIcon(SUMMARY_ICON);
			}
		}

		/**
		 * @return expanded flag
		 */
		boolean isExpanded() {
			return expanded;
		}

		/**
		 * @return expanded flag - used to check for the collapsed state of the component
		 */
		boolean isCollapsed() {
			return !expanded;
		}

		/**
		 * @return displayed component - used to check if displayed component is the disabled label
		 */
		boolean isDisabled() {
			// Identity test against the disabled label; a null displayed component counts as
			// enabled.
			return (displayedSummaryComp == disabledLabel);
		}

		/**
		 * @param displayedSummaryComp component that is displayed
		 */
		void setDisplayedSummaryComponent(JComponent displayedSummaryComp) {
			this.displayedSummaryComp = displayedSummaryComp;
		}

		/**
		 * @return whether the details should be shown when the component is enabled
		 */
		boolean getDisplayDetailsOnEnable() {
			// This is the same flag as isExpanded; setComponentEnabled reads it as whether to
			// reopen details.
			return expanded;
		}

		/**
		 * @return returns the summary details button
		 */
		public JButton getSummaryDetailsButton() {
			return summaryDetailsButton;
		}

		/**
		 * @param summaryDetailsButton sets the summaryDetailsButton and disposes of the previous one
		 */
		public void setSummaryDetailsButton(JButton summaryDetailsButton) {
			// The old button is disposed before the replacement is stored; passing the current
			// button would dispose it.
			if (this.summaryDetailsButton != null) {
				Disposer.dispose(this.summaryDetailsButton);
			}
			this.summaryDetailsButton = summaryDetailsButton;
		}

		/**
		 * removes listeners and has components dispose of themselves
		 */
		public void dispose() {
			Disposer.dispose(summaryDetailsButton);
			Disposer.dispose(summaryComp);
			// if component has been undocked it is no longer in our panel.
			// therefore no need to dispose
			if (isCollapsed() && !undocked) {
				// Details are disposed only when collapsed and docked; an undocked component
				// belongs to its window.
				Disposer.dispose(detailComp);
			}
		}
	}

	/**
	 * Class to make button buttons have no focus (to avoid dotted line)
	 */
	private static class NoFocusButton extends JButton {

		private static final long serialVersionUID = 1L;

		/**
		 * @param image icon to use for this button
		 * @param tip tool tip to use for this button
		 * @param listener action listener to add, if not null
		 */
		public NoFocusButton(Icon image, String tip, ActionListener listener) {
			setIcon(image);
			setToolTipText(tip);
			setContentAreaFilled(false);
			setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			if (listener != null) {
				addActionListener(listener);
			}
			setFocusPainted(false);
			setMargin(new Insets(0, 0, 0, 0));
		}

		/**
		 * @return false, this button never takes the focus
		 */
		public boolean isFocusable() {
			// Never taking focus and ignoring requestFocus keeps clicks from moving focus or
			// drawing a focus outline.
			return false;
		}

		/**
		 * just here to make sure focus hasn't been caught
		 */
		public void requestFocus() {
			;
		}

		/**
		 * @return true, this button is always opaque
		 */
		public boolean isOpaque() {
			// Reported opaque although setContentAreaFilled(false) is used, so Swing does not
			// paint the parent behind it.
			return true;
		}
	}

	public static ImageIcon scaleIcon(ImageIcon icon, int width, int height) {
		// The icon must not be null. A new ImageIcon is always returned and the source is left
		// unchanged.
		Image i = icon.getImage();
		Image shrinkyDink = i.getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH);
		return new ImageIcon(shrinkyDink);
	}

	public void windowClosing(WindowEvent e) {
		// Depends on the undocked view's name being the entry name. Both closing and closed dock;
		// a second call finds the entry enabled and expanded, so it does nothing more.
		UndockableRefreshPanel up = (UndockableRefreshPanel)e.getSource();
		dockComponent(up.getName());
	}
	
	public void windowClosed(WindowEvent e) {
		windowClosing(e);
	}

	/* Implementation for window listener interface.
	 * We are listening for windows that are closing because they represent undocked windows.
	 */
	public void windowOpened(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}

	/**
	 * tries to trace back from this JSummaryDetailsPanel component to the parent component that
	 * determines which device is being monitored.  Retrieves the DeviceName label to use in the
	 * undocked window to help it be somewhat unique.
	 * @return the device info string, or null if none was found
	 */
	private String getDeviceInfoString(){
		Container aComp = this;
		String subtitle = null;
		while(aComp != null && 
				!(aComp instanceof com.rendato.spectrum.app.swing.tab.TabbedPane) &&
				!(aComp instanceof UndockableRefreshPanel) ) {
			aComp = aComp.getParent();
		}
		if(aComp instanceof com.rendato.spectrum.app.swing.tab.TabbedPane){
			subtitle = ((com.rendato.spectrum.app.swing.tab.TabbedPane)aComp).getCurrentContext().toString();
		} else if (aComp instanceof UndockableRefreshPanel){
			String frameTitle = ((UndockableRefreshPanel)aComp).getTitle();
			if(frameTitle != null){
				// A panel inside an undocked window reuses the text after the first separator. "A
				// - B - C" gives "B - C".
				int strIndex = frameTitle.indexOf(STR_SEPERATOR);
				if(strIndex > -1 ){
					subtitle = frameTitle.substring(strIndex+STR_SEPERATOR.length(), frameTitle.length());
				}
			}
		}
		return subtitle;
	}

	/**
	 * @return true if the add refresh button for sub-view table is set, otherwise false
	 */
	public boolean getAddRefreshButtonforSubViewTable(){
		return addRefreshButtonforSubViewTable;
	}

	/**
	 * set the add refresh button for sub-view table
	 */
	public void setAddRefreshButtonforSubViewTable(){
		addRefreshButtonforSubViewTable = true;
	}

	// lets the panel stretch to any width while keeping its preferred height
	public Dimension getMaximumSize() {
	    // Preferred height with unbounded width lets a parent stretch the panel sideways but not
	    // vertically.
	    Dimension maxSize = getPreferredSize();
	    maxSize.width = Integer.MAX_VALUE;
	    return maxSize;
	}
}
