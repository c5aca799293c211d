/*
 * Shows the application's context objects in a Swing panel. Each object found in global,
 * application or sub-application scope appears as a row in a sortable table, and the string form
 * of selected objects appears in a text area that can be cleared or saved to a file. The
 * constructor builds the table from the embedded TABLE_XML and the layout, then fills the table
 * through resetObjectList. actionPerformed sends refresh, display, export and clear events to the
 * matching helper. Each row keeps the object name, scope and sub-application name so that
 * displaySelected can fetch the object again from the right context.
 */
package com.rendato.spectrum.app.client.debug;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.layout.TableLayoutConstraints;
import com.rendato.spectrum.app.swing.panel.JSearchableTextArea;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JSaveAsFileChooser;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableSpecification;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * Display information about context objects
 */
public class ContextDebugTab extends JPanel implements ActionListener, Disposable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Gap placed between neighbouring buttons in the button bar.
	 */
	private static final Dimension FILLER_SIZE = new Dimension(10, 10);

	// table attributes
	private static final int CONTEXT_NAME = 75632656;
	private static final int CONTEXT_SCOPE = 75632657;
	private static final int DISPLAY_NAME = 75632658;
	/**
	 * Rows hold all four attribute IDs, but TABLE_XML shows only DISPLAY_NAME and CONTEXT_SCOPE as
	 * columns; CONTEXT_NAME and SUB_APP_NAME stay hidden so that displaySelected can look each
	 * object up again.
	 */
	private static final int SUB_APP_NAME = 75632659;

	/**
	 * Holds one row per context object; resetObjectList rebuilds it and displaySelected reads it
	 * through the table.
	 */
	private DefaultAttributeTableModel tableModel;
	private JSearchableTextArea textAreaPanel;


	private JButton clearButton;
	private JButton exportButton;
	private JButton printButton;
	private JButton refreshButton;


	private JTablePanel tablePanel;

	private ApplicationContext context;

	/**
	 * Built once by setupChooser and reused by every export.
	 */
	private JSaveAsFileChooser chooser = null;

	/* Title of the error dialog */
	private String error = ResourceManager.getString(TableExportButton.class, "error", null);

	/**
	 * Create the ContextDebugTab
	 */
	public ContextDebugTab(ApplicationContext context)
	{
		super();

		// The TableLayout must be installed before the add calls below, which pass
		// TableLayoutConstraints.
		TableLayout tl = makeTableLayout();
		setLayout(tl);
		setupChooser();
		this.context = context;

		try {
			SAXBuilder saxBuilder = new SAXBuilder();
			saxBuilder.setValidation(false);
			// TABLE_XML is a static constant, so it is already set when the constructor parses it
			// here; validation is off.
			Document doc = saxBuilder.build(new InputSource(new StringReader(TABLE_XML)));
			Element root = doc.getRootElement();
			TableSpecification spec = new TableSpecification();
			RefConfigFactory rfc = (RefConfigFactory) ContextFactory.constructContextObject(
				"com.rendato.util.config.refConfigFactory",
				"sub-application", context);
			// The column and sort settings from the XML go into spec; the RefConfigFactory comes
			// from this context's sub-application scope.
			spec.updateFromXML(root,
				new ClientManagedTableModelRenderContext().getEvaluationContext().getParseContext(), rfc, null);
			TableConfig tc = new TableConfig(spec, context);
			// The order must match the order in which addContextObj appends values: object name,
			// scope, display name, sub-app name.
			List<Integer> attrList = new ArrayList<Integer>();
			attrList.add(new Integer(CONTEXT_NAME));
			attrList.add(new Integer(CONTEXT_SCOPE));
			attrList.add(new Integer(DISPLAY_NAME));
			attrList.add(new Integer(SUB_APP_NAME));
			tableModel = new DefaultAttributeTableModel(context, attrList, new ArrayList());
			tablePanel = new JTablePanel(tableModel, tc, context);
			((JAttributeTable) tablePanel.getTable()).addActionListener(this);
			tablePanel.addToolbar(BorderLayout.SOUTH);

			// A throwaway text field supplies the default text-field background for the filter
			// panel's text fields and is disposed right after.
			JTextField tf = new JTextField();
			JTableSearchPanel fp = tablePanel.getFilterPanel();
			for (int i = 0; i < fp.getComponentCount(); i++) {
				Component c = fp.getComponent(i);
				if (c instanceof JTextField) {
					((JTextField) c).setBackground(tf.getBackground());
				}
			}
			Disposer.dispose(tf);

		} catch (Throwable e) {
			// Any setup failure is only printed, and construction goes on.
			e.printStackTrace();
		}

		resetObjectList();

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		JPanel leftBox = new JPanel();
		leftBox.setLayout(new BoxLayout(leftBox, BoxLayout.Y_AXIS));
		leftBox.add(tablePanel);
		splitPane.setLeftComponent(leftBox);
		// A 10-pixel border in the panel's own background colour gives a margin around the split
		// pane.
		splitPane.setBorder(BorderFactory.createLineBorder(getBackground(), 10));

		textAreaPanel = new JSearchableTextArea(context);
		splitPane.setRightComponent(textAreaPanel);

		splitPane.setPreferredSize(new Dimension(900, 600));
		splitPane.setDividerLocation(350);
		// The split pane goes in the stretching row (index 1); the button bar below goes in the
		// preferred-height row (index 3), after the separator row.
		TableLayoutConstraints constraints = new TableLayoutConstraints(1, 1, 2, 1, 1, 1);
		add(splitPane, constraints);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

		refreshButton = new JButton(StandardLabels.REFRESH);
		refreshButton.addActionListener(this);
		refreshButton.setMnemonic(StandardLabels.REFRESH_HOTKEY);
		buttonPanel.add(refreshButton);
		buttonPanel.add(new Box.Filler(FILLER_SIZE, FILLER_SIZE, FILLER_SIZE));

		// The label and the mnemonic both come from the same resource key.
		printButton = new JButton(ResourceManager.getMenuString("com.rendato.spectrum.app.client.debug.DisplaySelected"));
		printButton.addActionListener(this);
		printButton.setMnemonic(ResourceManager.getHotKey("com.rendato.spectrum.app.client.debug.DisplaySelected"));
		buttonPanel.add(printButton);
		buttonPanel.add(new Box.Filler(FILLER_SIZE, FILLER_SIZE, FILLER_SIZE));

		exportButton = new JButton(StandardLabels.EXPORT);
		exportButton.addActionListener(this);
		exportButton.setMnemonic(StandardLabels.EXPORT_HOTKEY);
		buttonPanel.add(exportButton);
		buttonPanel.add(new Box.Filler(FILLER_SIZE, FILLER_SIZE, FILLER_SIZE));

		clearButton = new JButton(StandardLabels.CLEAR);
		clearButton.addActionListener(this);
		clearButton.setMnemonic(StandardLabels.CLEAR_HOTKEY);
		buttonPanel.add(clearButton);

		constraints = new TableLayoutConstraints(2, 3, 2, 3, 3, 1);
		add(buttonPanel, constraints);
	}

	private TableLayout makeTableLayout()
	{
		final double border = 5;
		final double separator = 10;
		// -1.0 fills the remaining space, -2.0 uses the preferred size
		double size[][] =
		{{
			border, -1.0, -2.0, border
		},
		{
			border, -1.0, separator, -2.0, border
		}};
		return new TableLayout(size);
	}

	private void setupChooser()
	{
		// The guard keeps the same chooser, and its title, on repeated calls.
		if (chooser == null) {
			chooser = JSaveAsFileChooser.createChooser();
			chooser.setDialogTitle(ResourceManager.getString(
					"com.rendato.spectrum.app.client.debug.SaveDebugOutput", null));
		}
	}

	/**
	 * Get the contextObj and create an ObjectRowList from it. The table's
	 * display name is the concatenation of 'name', then '@', then the
	 * subAppName in the case of a subAppObj. Add it to orlList.
	 *
	 * @param context
	 *            the context in which to get the obj
	 * @param objName
	 *            the name of the contextObj
	 * @param scope
	 *            the scope of the contextObj
	 * @param orlList
	 *            the list of ORLs
	 */
	private void addContextObj(ApplicationContext context, String objName,
		String scope, List<ObjRowList> orlList)
	{
		try {
			Object contextObj = ContextFactory.getContextObject(objName, scope,
					context);

			// Example: object "x" in sub-app "s" gets the key "x@s"; global and application
			// objects keep just "x".
			String key = objName;

			if (scope == "sub-application")
				key = key + "@" + context.getSubAppName();

			ObjectRowList orl = new ObjectRowList(key);

			orl.append(objName);
			orl.append(scope);

			String name = contextObj.getClass().getName();
			// replaceFirst takes a regex, so the dots match any character. For example,
			// com.rendato.spectrum.app.client.Foo becomes client.Foo.
			name = name.replaceFirst("com.rendato.spectrum.app.", "");
			if (scope == "sub-application")
				name = name + "@" + context.getSubAppName();

			// Example: class com.rendato.spectrum.app.client.Foo with objName "obj@2" in sub-app
			// "s" becomes "client.Foo@s@2".
			int index = objName.indexOf('@');
			if (index >= 0)
				name = name + objName.substring(index);

			orl.append(name);
			// For global and application rows this is the top context's own sub-app name.
			orl.append(context.getSubAppName());

			orlList.add(orl);

		} catch (Exception e) {
			// A failed lookup drops only this row; the other objects are still added.
			e.printStackTrace();
		}
	}

	/**
	 * scan the context for objects and add the list to the tableModel.
	 */
	private void resetObjectList()
	{
		// Clearing first stops a refresh from duplicating rows.
		tableModel.removeAllRows();

		List<ObjRowList> orlList = new ArrayList<ObjRowList>();

		// Global and application names come from the top context; sub-application names are
		// gathered below from each sub-app's own context.
		String[] scopes = new String[] {"global", "application"};

		for (int i = 0; i < scopes.length; i++) {
			String[] objNames = context.getContextObjectNames(scopes[i]);
			for (int j = 0; j < objNames.length; j++) {
				addContextObj(context, objNames[j], scopes[i], orlList);
			}
		}

		String[] saNames = context.getSubAppNames();
		for (int i = 0; i < saNames.length; i++) {
			ApplicationContext sc = context.getSubAppContext(saNames[i]);
			String[] objNames = sc.getContextObjectNames("sub-application");
			for (int j = 0; j < objNames.length; j++) {
				addContextObj(sc, objNames[j], "sub-application", orlList);
			}
		}
		// All rows are added in one batch with a single change event.
		tableModel.addRowsAndFire(orlList);
	}

	/**
	 * catch all the events
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object button = e.getSource();

		// The source is matched by object identity against each button and the table.
		if (button == refreshButton) {
			resetObjectList();
		} else if ((button == printButton) || (button == tablePanel.getTable())) {
			displaySelected();
		} else if (button == exportButton) {
			// Export saves the text area's current contents, not the table.
			int returnValue = chooser.showSaveDialog(this);
			if (returnValue == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				String contents = textAreaPanel.getText();
				if (contents != null)
					createFile(file, contents);
			}
		} else if (button == clearButton) {
			// Clears only the text area; the table rows stay.
			textAreaPanel.setText("");
		}
	}

	/**
	 * Print out selected objects
	 */
	private void displaySelected()
	{
		int[] rows = tablePanel.getTable().getSelectedRows();

		StringBuffer sb = new StringBuffer();
		AttributeTableModel atm = ((AttributeTableModel) tablePanel.getTable()
				.getModel());

		// With no selection the loop does nothing, and the text area is set to empty.
		for (int i = 0; (rows != null) && (i < rows.length); i++) {
			String contextName = (String) atm.getValueByAttrID(rows[i], CONTEXT_NAME);
			String scope = (String) atm.getValueByAttrID(rows[i], CONTEXT_SCOPE);
			String displayName = (String) atm.getValueByAttrID(rows[i], DISPLAY_NAME);
			try {
				// The header is appended before the lookup, so a failed row still shows its
				// header, raises a dialog, and the loop goes on.
				sb.append("==== ").append(displayName).append(" ====\n\n");
				ApplicationContext ac = context;
				// Sub-application rows are looked up in their own sub-app context, found by the
				// stored SUB_APP_NAME.
				if (scope == "sub-application") {
					String san = (String) atm.getValueByAttrID(rows[i],
							SUB_APP_NAME);
					ac = context.getSubAppContext(san);
				}
				Object contextObj = ContextFactory.getContextObject(contextName,
						scope, ac);
				// StringBuffer.append(Object) uses the object's toString, or "null".
				sb.append(contextObj).append("\n\n");
			} catch (Exception ex) {
				errorDialog(ex);
			}
		}

		// Replaces any earlier text rather than adding to it.
		textAreaPanel.setText(sb.toString());
	}

	private void createFile(File file, String contents)
	{
		try {
			// FileWriter overwrites an existing file and uses the platform default charset.
			FileWriter out = new FileWriter(file);
			try {
				out.write(contents);
				out.flush();
			} finally {
				// Closing in finally releases the file even when the write throws.
				out.close();
			}
		} catch (IOException ioe) {
			errorDialog(ioe);
		}
	}

	private void errorDialog(Exception e)
	{
		// The dialog title is the "error" string taken from TableExportButton's resources.
		WindowUtils.showMessageDialog(this, e, error, JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void dispose()
	{
		// Each reference is cleared after its listener is removed, so a second dispose call skips
		// these steps.
		if (tablePanel != null && tablePanel.getTable() != null) {
			((JAttributeTable)tablePanel.getTable()).removeActionListener(this);
			tablePanel = null;
		}
		if (refreshButton != null) {
			refreshButton.removeActionListener(this);
			refreshButton = null;
		}
		if (printButton != null) {
			printButton.removeActionListener(this);
			printButton = null;
		}
		if (exportButton != null) {
			exportButton.removeActionListener(this);
			exportButton = null;
		}
		if (clearButton != null) {
			clearButton.removeActionListener(this);
			clearButton = null;
		}
		
		// Once the listeners are detached, the shared Disposer handles the panel itself.
		Disposer.defaultDispose(this);
	}

	/**
	 * Defines two visible columns, Name (200 wide) and Scope, with a default ascending sort on
	 * Name; the attribute IDs are joined into the text as decimal numbers.
	 */
	private static final String TABLE_XML =
		"<table id=\"table-ContextDebugTab\">" +
		"  <orientation>vertical</orientation>" +
		"  <swing-row-template>" +
		"    <enumerated-color idref=\"alternatingrow-color-config\"/>" +
		"  </swing-row-template>" +
		"  <swing-table-template>" +
		"    <show-vertical-lines>true</show-vertical-lines>" +
		"    <show-horizontal-lines>false</show-horizontal-lines>" +
		"  </swing-table-template>" +
		"  <swing-header-row-template>" +
		"    <static-color idref=\"row-header-color-config\"/>" +
		"  </swing-header-row-template>" +
		"  <column-list>" +
		"    <column>" +
		"      <name>Name</name>" +
		"      <content><attribute>" + DISPLAY_NAME + "</attribute></content>" +
		"      <default-width>200</default-width>" +
		"    </column>" +
		"    <column>" +
		"      <name>Scope</name>" +
		"      <content><attribute>" + CONTEXT_SCOPE + "</attribute></content>" +
		"    </column>" +
		"  </column-list>" +
		"  <default-sort>" +
		"    <sort-column-list>" +
		"      <sort-column>" +
		"        <name>Name</name>" +
		"        <direction>ascending</direction>" +
		"      </sort-column>" +
		"    </sort-column-list>" +
		"  </default-sort>" +
		"</table>";
}
