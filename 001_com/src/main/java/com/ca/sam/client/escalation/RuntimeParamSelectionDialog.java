/*
 * Shows the available runtime tokens in a table and returns the rows the user picks to a
 * RuntimeParamSelectionListener, together with the text component the dialog was opened for. The
 * nested RuntimeParamsTablePanel builds the table from the given RuntimeParams list. It stores
 * each token object in a column of its own next to its name and property classes. It enables the
 * dialog's OK button whenever at least one row is selected. On OK the dialog reads the token
 * objects back from that column for each selected row, calls the listener and disposes itself;
 * Cancel only disposes.
 */
package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.escalation.RuntimeParams;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * 
 * 
 * RuntimeParamSelectionDialog lets the user select runtime tokens from a table
 * 
 * 
 */

public class RuntimeParamSelectionDialog extends DDialog implements ActionListener
{

	private static final long serialVersionUID = 1L;

	private static final int BORDER = 10;

	/**
	 * Column 1 holds everything: row 1 is the table's scroll pane and row 3 the button row, with
	 * BORDER-sized gaps around and between them.
	 */
	private static final double[][] SIZES =
	{
			{ BORDER, -1.0, BORDER },
			{ BORDER, -1.0,
			BORDER, -2.0,
			BORDER } };

	/**
	 * Public so the nested table panel can enable or disable it from its selection listener.
	 */
	public JButton okBtn;

	private JButton cancelBtn;

	/**
	 * Attribute id of the column that holds each row's RuntimeParams object, which actionPerformed
	 * reads back on OK.
	 */
	private static final int RUNTIME_PARAMS_ATTRID = 1;

	private RuntimeParamsTablePanel selectionPanel;

	/**
	 * Receives the chosen tokens on OK; the constructor also casts it to Component to position the
	 * dialog, so it must be one.
	 */
	private RuntimeParamSelectionListener parent;

	/**
	 * Handed back unchanged to the listener so it knows which text component the chosen tokens
	 * belong to.
	 */
	private JTextComponent tc;

	/**
	 * Owns the token table and its model; the parent reference is used only to reach okBtn.
	 */
	public static class RuntimeParamsTablePanel extends JPanel implements ListSelectionListener
	{
		private DefaultAttributeTableModel paramsTableModel;

		private JTablePanel paramsTablePanel;

		private ApplicationContext context = new ClientApplicationContext("sam");

		private RuntimeParamSelectionDialog parent;

		public RuntimeParamsTablePanel(List<RuntimeParams> params, RuntimeParamSelectionDialog parent)
		{
			super();
			this.parent = parent;
			// The table and model must exist before setFields fills them.
			initializePropertiesTable();
			setFields(params);
		}

		private void initializePropertiesTable()
		{
			TableConfig tableConfig = null;
			try
			{
				TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
				ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
				TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject(
						"com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
				// Any failure while loading the table configuration is logged, and tableConfig
				// then stays null when it is passed to JTablePanel.
				tableConfig = tableConfigFactory.newInstance("table-runtime-params-config", pc, context, null);
			}
			catch (Throwable e)
			{
				ErrorLog.logExceptionWithStack(e);
			}
			// 143361 is the token name attribute, 143362 the property classes attribute
			List<Integer> attrIDList = new ArrayList<Integer>();
			attrIDList.add(new Integer(AttributeID.RUNTIME_PARAM_NAME));
			attrIDList.add(new Integer(AttributeID.RUNTIME_PARAM_CLASSES));
			// The third column uses RUNTIME_PARAMS_ATTRID so each row carries its RuntimeParams
			// object.
			attrIDList.add(new Integer(RUNTIME_PARAMS_ATTRID));
			paramsTableModel = new DefaultAttributeTableModel(attrIDList, new ArrayList());
			paramsTablePanel = new JTablePanel(paramsTableModel, tableConfig, context);
			paramsTablePanel.setPrintableName(getString("AvailableRuntimeTokens"));
			paramsTablePanel.autoSetColors(false);
			paramsTablePanel.setBorder(BorderFactory.createTitledBorder(getString("AvailableRuntimeTokens")));
			JAttributeTable table = (JAttributeTable) paramsTablePanel.getTable();
			table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			JToolBar toolBar = paramsTablePanel.getToolBar();
			PrintButton pb = new PrintButton(this, (PrintableComponent) table);
			pb.setBorderPainted(false);
			toolBar.add(pb, 0);
			TableExportButton exportButton = new TableExportButton(table);
			toolBar.add(exportButton, 1);
			// The panel listens to its own table's selection model, which valueChanged checks
			// against the event source.
			table.getSelectionModel().addListSelectionListener(this);
			ComponentUtils.setPreferredSize(paramsTablePanel.getScrollPane(), table, 25, 100);
			add(paramsTablePanel);
		}

		/**
		 * Clears the model first, so a null list leaves the table empty; null entries are skipped,
		 * so there can be fewer rows than params.size().
		 */
		public void setFields(List<RuntimeParams> params)
		{
			paramsTableModel.removeAllRows();
			if (params == null)
			{
				return;
			}
			ArrayList<ParamDefnRow> newRows = new ArrayList<ParamDefnRow>(params.size());
			for (int i = 0; i < params.size(); i++)
			{
				RuntimeParams rp = params.get(i);
				if (rp == null)
				{
					continue;
				}
				ParamDefnRow newRow = new ParamDefnRow(rp);
				AttributeColumnMap acm = paramsTableModel.getAttrColumnMap();
				// The name column shows rp.toString(), while the token object itself goes into the
				// RUNTIME_PARAMS_ATTRID column for retrieval on OK.
				newRow.setAt(acm.getColumnIndex(AttributeID.RUNTIME_PARAM_NAME), rp.toString());
				newRow.setAt(acm.getColumnIndex(AttributeID.RUNTIME_PARAM_CLASSES), rp.getClassesOfPropNameString());
				newRow.setAt(acm.getColumnIndex(RUNTIME_PARAMS_ATTRID), rp);
				newRows.add(newRow);
			}
			paramsTableModel.addRowsAndFire(newRows);
		}

		private static String getString(String tag)
		{
			return ResourceManager.getString(EscalationPoliciesDialog.class, tag);
		}

		public void valueChanged(ListSelectionEvent e)
		{
			// Ignores events while the selection is still adjusting, so the button state is set
			// once per completed change.
			if (!e.getValueIsAdjusting() && e.getSource() == paramsTablePanel.getTable().getSelectionModel())
			{
				int rc = paramsTablePanel.getTable().getSelectedRowCount();
				// okBtn is created only after this panel, so it can still be null when an early
				// selection event arrives.
				if (this.parent.okBtn != null)
				{
					this.parent.okBtn.setEnabled(rc >= 1);
				}
			}
		}

		/**
		 * @return the paramsTableModel
		 */
		public DefaultAttributeTableModel getParamsTableModel()
		{
			return paramsTableModel;
		}

		/**
		 * @param paramsTableModel
		 *            the paramsTableModel to set
		 */
		public void setParamsTableModel(DefaultAttributeTableModel paramsTableModel)
		{
			this.paramsTableModel = paramsTableModel;
		}

		/**
		 * @return the paramsTablePanel
		 */
		public JTablePanel getParamsTablePanel()
		{
			return paramsTablePanel;
		}

		/**
		 * @param paramsTablePanel
		 *            the paramsTablePanel to set
		 */
		public void setParamsTablePanel(JTablePanel paramsTablePanel)
		{
			this.paramsTablePanel = paramsTablePanel;
		}

	}

	/**
	 * Builds the table from params and places it above a right-aligned OK/Cancel row, then sizes
	 * the dialog to fit; OK starts enabled only if the table already has a selection.
	 */
	public RuntimeParamSelectionDialog(Component parentComponent, RuntimeParamSelectionListener parent,
			List<RuntimeParams> params, JTextComponent tc)
	{
		super(parentComponent, ResourceManager.getString(EscalationPoliciesDialog.class, "SelectRuntimeToken"), true);
		this.parent = parent;
		this.tc = tc;
		getContentPane().setLayout(new TableLayout(SIZES));
		selectionPanel = new RuntimeParamsTablePanel(params, this);
		JScrollPane jcp = new JScrollPane(selectionPanel);
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		okBtn = new JButton(StandardLabels.OK);
		okBtn.setMnemonic(StandardLabels.OK_HOTKEY);
		okBtn.addActionListener(this);
		okBtn.setEnabled(selectionPanel.getParamsTablePanel().getTable().getSelectedRowCount() > 0);
		cancelBtn = new JButton(StandardLabels.CANCEL);
		cancelBtn.setMnemonic(StandardLabels.CANCEL_HOTKEY);
		cancelBtn.addActionListener(this);
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);
		this.getContentPane().add(jcp, "1,1");
		this.getContentPane().add(btnPanel, "1,3");
		this.pack();
		// Center the dialog on the listener's frame
		setLocationRelativeTo(JOptionPane.getFrameForComponent((Component) parent));
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okBtn)
		{
			// With nothing selected, OK just closes the dialog without calling the listener.
			int[] rows = selectionPanel.paramsTablePanel.getTable().getSelectedRows();
			if (rows == null || rows.length == 0)
			{
				Disposer.dispose((DDialog) this);
				return;
			}
			ManagedTableModel mtm = selectionPanel.paramsTablePanel.getManagedTableModel();
			List<RuntimeParams> selected = new ArrayList<RuntimeParams>();
			for (int i = 0; i < rows.length; i++)
			{
				// Each selected row's token object is read from the RUNTIME_PARAMS_ATTRID column,
				// in the order getSelectedRows returns the rows.
				selected.add((RuntimeParams) mtm.getValueByAttrID(rows[i], RUNTIME_PARAMS_ATTRID));
			}
			parent.setSelectedRuntimeParams(selected, tc);
			Disposer.dispose((DDialog) this);
		}
		else if (e.getSource() == cancelBtn)
		{
			Disposer.dispose((DDialog) this);
		}
	}

	/**
	 * Disposes the root pane through Disposer before the window itself is released.
	 */
	public void dispose()
	{
		Disposer.dispose(getRootPane());
		super.dispose();
	}
}
