/*
 * Shows a modal dialog with a table of the items from the given render context, where only the
 * OFFLINE_MODE_SET column can be edited. The table panel is built from a
 * "maint-set-list-table-config" table configuration. The two reset buttons push an on or off state
 * into the list model for the selected rows. The checkboxes only record scope flags in fields.
 * Apply and OK hand those flags, plus the selected model handles when "selected only" is checked,
 * to the list model's commitChanges. OK and Close then dispose the table and model through clear
 * before closing, so nothing may touch them afterwards.
 */
package com.ca.sam.client.util;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonCheckBox;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.DropShadowBorder;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.ObjRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class MaintenanceModeSetDialog extends DDialog implements ActionListener
{
    private static final long	serialVersionUID = 1L;
    /**
     * Prefix for this dialog's resource keys: the class name plus a dot, so "title" becomes
     * "<class name>.title".
     */
    private static final String pkgName = MaintenanceModeSetDialog.class.getName() + ".";

    /**
     * Each constant's name() is used as a component's action command, and actionPerformed matches
     * on those strings, so renaming a constant changes the command it handles.
     */
    private enum btnActions 
    {	
    	ALL_ON,
    	ALL_OFF,
    	SET_SERVICES, 
    	SET_PARENT,
    	SET_KIDS,
    	SEL_ONLY,
        CANCEL,	
        APPLY,
        OK
    }

    /**
     * Set once in initGUI and returned by both getPreferredSize and getMinimumSize, so it is null
     * until initGUI runs.
     */
    Dimension				m_dimPreferred;
	/**
	 * Chooses the dialog height (400 instead of 300) and whether the parent, children and services
	 * checkboxes are laid out inside scopeBox.
	 */
	boolean					m_bAdvanced;
    MaintenanceModeList		m_listModel;
	JTablePanel				m_ciList;

	/**
	 * These scope flags mirror their checkboxes, which start unchecked. actionPerformed updates
	 * them and performMaintModeSet reads them.
	 */
	boolean m_bParent    	 = false;
	boolean m_bKids 		 = false;
	boolean m_bComprising	 = false;
	boolean m_bSelectedOnly  = false;
	
	/**
     * Constructor.
     *
     * @param owner 
     * 		      The owner of this dialog.
     * @param renderContext     
     * 		      Initial set of items to be managed by the edit dialog.
     * @param bAdvanced
     * 		      Expanded/Contracted flag
     */
    public MaintenanceModeSetDialog(Component owner, RenderContext renderContext, boolean bAdvanced)
    {
        // The true argument makes the dialog modal.
        super(owner, ResourceManager.getString(pkgName + "title"), true);

		m_bAdvanced = bAdvanced;
		// The model must exist before initGUI, because initGUI hands m_listModel to the table
		// panel.
		m_listModel = new MaintenanceModeList(renderContext);
		m_listModel.setEditableAttrIDs(new int[] {AttributeID.OFFLINE_MODE_SET});
		initGUI(renderContext.getApplicationContext());
    }

    /**
     * Initialize the user interface of the dialog (buttons, checkboxes, labels)
     * 
     * @param appContext
     * 		      Application context - needed to get services and to create table
     * 			  config factory.
     */
    protected void initGUI(ApplicationContext appContext)
    {
        JLabel			lblReset;
        JButton			btnAllON;
        JButton			btnAllOFF;
        JCheckBox		chkAllSvcs;
        JCheckBox		chkParent;
        JCheckBox		chkKids;
        JCheckBox		chkSelOnly;
        JButton			btnOK;
        JButton			btnCancel;
        JButton			btnApply;

		// For example, the advanced layout gives 500 by 400 and the simple one 500 by 300. Width
		// is always 500.
		m_dimPreferred = new Dimension(500, m_bAdvanced ? 400 : 300);

		lblReset	 = new JLabel(ResourceManager.getString(pkgName + "reset_box"));
		// The on and off button labels and hotkeys come from shared keys ending in ".1" and ".0",
		// not from this dialog's prefix.
		btnAllON	 = new JCommonButton(ResourceManager.getMenuString("com.ca.sam.common.Offline.1"));
		btnAllOFF	 = new JCommonButton(ResourceManager.getMenuString("com.ca.sam.common.Offline.0"));
		chkAllSvcs	 = new JCommonCheckBox(ResourceManager.getMenuString(pkgName+"chkAllSvc"));
		chkParent    = new JCommonCheckBox(ResourceManager.getMenuString(pkgName+"chkParent"));
		chkKids      = new JCommonCheckBox(ResourceManager.getMenuString(pkgName+"chkKids"));
		chkSelOnly	 = new JCommonCheckBox(ResourceManager.getMenuString(pkgName+"chkSelOnly"));
		btnOK		 = new JCommonButton(StandardLabels.OK);
		btnCancel	 = new JCommonButton(StandardLabels.CLOSE);
		btnApply	 = new JCommonButton(StandardLabels.APPLY);

		btnAllON.setMnemonic(ResourceManager.getHotKey("com.ca.sam.common.Offline.1"));
		btnAllON.setToolTipText(ResourceManager.getString(pkgName + "btnAllON.ttip"));
		btnAllON.setActionCommand(btnActions.ALL_ON.name());
		btnAllON.addActionListener(this);
		btnAllOFF.setMnemonic(ResourceManager.getHotKey("com.ca.sam.common.Offline.0"));
		btnAllOFF.setToolTipText(ResourceManager.getString(pkgName + "btnAllOFF.ttip"));
		btnAllOFF.setActionCommand(btnActions.ALL_OFF.name());
		btnAllOFF.addActionListener(this);
		chkAllSvcs.setMnemonic(ResourceManager.getHotKey(pkgName + "chkAllSvc"));
		chkAllSvcs.setToolTipText(ResourceManager.getString(pkgName + "chkAllSvc.ttip"));
		chkAllSvcs.setActionCommand(btnActions.SET_SERVICES.name());
		chkAllSvcs.addActionListener(this);
		chkParent.setMnemonic(ResourceManager.getHotKey(pkgName+"chkParent"));
		chkParent.setToolTipText(ResourceManager.getString(pkgName + "chkParent.ttip"));
		chkParent.setActionCommand(btnActions.SET_PARENT.name());
		chkParent.addActionListener(this);
		chkKids.setMnemonic(ResourceManager.getHotKey(pkgName+"chkKids"));
		chkKids.setToolTipText(ResourceManager.getString(pkgName + "chkKids.ttip"));
		chkKids.setActionCommand(btnActions.SET_KIDS.name());
		chkKids.addActionListener(this);
		chkSelOnly.setMnemonic(ResourceManager.getHotKey(pkgName+"chkSelOnly"));
		chkSelOnly.setToolTipText(ResourceManager.getString(pkgName + "chkSelOnly.ttip"));
		chkSelOnly.setActionCommand(btnActions.SEL_ONLY.name());
		chkSelOnly.addActionListener(this);
		btnOK.setMnemonic(StandardLabels.OK_HOTKEY);
		btnOK.setToolTipText(ResourceManager.getString(pkgName + "btnOK.ttip"));
		btnOK.setActionCommand(btnActions.OK.name());
		btnOK.addActionListener(this);
		btnCancel.setMnemonic(StandardLabels.CLOSE_HOTKEY);
		btnCancel.setToolTipText(ResourceManager.getString(pkgName + "btnCancel.ttip"));
		btnCancel.setActionCommand(btnActions.CANCEL.name());
		btnCancel.addActionListener(this);
		btnApply.setMnemonic(StandardLabels.APPLY_HOTKEY);
		btnApply.setToolTipText(ResourceManager.getString(pkgName + "btnApply.ttip"));
		btnApply.setActionCommand(btnActions.APPLY.name());
		btnApply.addActionListener(this);

		// Any failure while looking up the table config factory, the "sam" sub-application context
		// or the config is rethrown unchecked. The constructor then fails instead of leaving
		// m_ciList null.
		try
		{
			ClientManagedTableModelRenderContext	managedRenderContext = new ClientManagedTableModelRenderContext();
			ParseContext							pc = managedRenderContext.getEvaluationContext().getParseContext();
			TableConfigFactory						tableConfigFactory = (TableConfigFactory)ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory",
																															 "sub-application", appContext);
			ApplicationContext						subAppContext = appContext.getSubAppContext("sam");
            TableConfig 							tableConfig = tableConfigFactory.newInstance("maint-set-list-table-config", pc, subAppContext);

			// The table panel shows m_listModel with the looked-up column configuration. Its row
			// selection drives both the reset buttons and the "selected only" commit.
			m_ciList = new JTablePanelWithVeto(m_listModel, tableConfig, appContext);
			m_ciList.setBorder(new DropShadowBorder(Color.BLACK, 0, 3, 0.5f, 8, true, true, true, true));
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}

		TitledBorder		title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " " + ResourceManager.getString(pkgName + "apply_box") + " ");
		Box					scopeBox = Box.createVerticalBox();

		// In the simple mode scopeBox gets only an etched border. The three scope checkboxes are
		// added to a layout only in the advanced branch, so in simple mode their flags stay false.
		if (false == m_bAdvanced)
		{
			scopeBox.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		}
		else
		{

			scopeBox.setBorder(new CompoundBorder(title, new EmptyBorder(5, 5, 5, 5)));

			GroupLayout	scopeLayout = new GroupLayout(scopeBox);
			
			scopeLayout.setAutoCreateContainerGaps(true);
			scopeLayout.setAutoCreateGaps(true);
			// The checkboxes share one left-aligned column horizontally and are stacked parent,
			// children, services vertically.
			scopeLayout.setHorizontalGroup
			(
				scopeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						   .addComponent(chkParent)
						   .addComponent(chkKids)
						   .addComponent(chkAllSvcs)
			);
			scopeLayout.setVerticalGroup
			(
				scopeLayout.createSequentialGroup()
						   .addComponent(chkParent)
						   .addComponent(chkKids)
						   .addComponent(chkAllSvcs)
			);
			
		}

		title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " " + ResourceManager.getString(pkgName + "reset_box") + " ");

		Box	resetBox = Box.createVerticalBox();

		resetBox.setBorder(new CompoundBorder(title, new EmptyBorder(5, 5, 5, 5)));

		GroupLayout	resetLayout = new GroupLayout(resetBox);

		resetLayout.setAutoCreateContainerGaps(true);
		resetLayout.setAutoCreateGaps(true);
		resetLayout.setHorizontalGroup
		(
			resetLayout.createParallelGroup(Alignment.CENTER)
					   .addComponent(btnAllON)
					   .addComponent(btnAllOFF)
		);
		resetLayout.setVerticalGroup
		(
			resetLayout.createSequentialGroup()
					   .addComponent(btnAllON)
					   .addComponent(btnAllOFF)
		);

		// Horizontally, all four rows share the dialog width and the table stretches to fill it.
		// The leading gap pushes the reset label and buttons to the right edge. The bottom row
		// keeps the "selected only" checkbox on the left and OK, Close and Apply on the right.
		GroupLayout dialogLayout = new GroupLayout(getContentPane());

		setLayout(dialogLayout);
		dialogLayout.setAutoCreateContainerGaps(true);
		dialogLayout.setAutoCreateGaps(true);
		dialogLayout.setHorizontalGroup
		(
			dialogLayout.createParallelGroup()
						.addComponent(m_ciList, 0, 0, Integer.MAX_VALUE)
						.addGroup	 
						(
							Alignment.LEADING,
							dialogLayout.createSequentialGroup()
						    			.addGap(0, 0, Integer.MAX_VALUE)
                                        .addComponent(lblReset)
										.addComponent(btnAllON)
										.addComponent(btnAllOFF)
						)
						.addComponent(scopeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                        .addGroup	
						(
                            dialogLayout.createSequentialGroup()
                                        .addComponent(chkSelOnly)
										.addGap(0, 0, Integer.MAX_VALUE)
                                        .addComponent(btnOK)
                            			.addComponent(btnCancel)
                            			.addComponent(btnApply)
						)
		);
		// Vertically, the table takes at least 100 pixels, prefers 200 and absorbs any extra
		// height. The rows below it stay at their natural height, with each button row aligned on
		// its text baseline.
		dialogLayout.setVerticalGroup
		(
			dialogLayout.createSequentialGroup()
						.addComponent(m_ciList, 100, 200, Integer.MAX_VALUE)
						.addGroup	
						(
							dialogLayout.createParallelGroup(Alignment.BASELINE)
										.addComponent(lblReset)
										.addComponent(btnAllON)
										.addComponent(btnAllOFF)
                        )
						.addComponent(scopeBox)
                        .addGroup	
						(
                        	dialogLayout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(chkSelOnly)
                                        .addGroup
                            			(
                                            dialogLayout.createParallelGroup(Alignment.BASELINE)
                                            			.addComponent(btnOK)
                                            			.addComponent(btnCancel)
                                            			.addComponent(btnApply)
                            			)
                        )
		);

		// getPreferredSize is overridden, so this applies the fixed m_dimPreferred size, not a
		// size computed from the layout.
		setSize(getPreferredSize());
        doLayout();

        // keep the window at least its minimum size when resized.
        addComponentListener(new ComponentAdapter()
        {
            // The minimum size equals the fixed preferred size, so the user can enlarge the dialog
            // but any shrink below, say, 500 by 300 snaps back.
            public void componentResized(ComponentEvent e)
            {
                // set this window to be at least the size of its min dims.
                setSize(Math.max(getMinimumSize().width, getWidth()), 
                        Math.max(getMinimumSize().height, getHeight()));
            }
        });


        // pack makes the dialog displayable and lays it out. The setSize after it reapplies the
        // fixed size so the result does not depend on what pack chose.
        pack();
        setSize(getPreferredSize());
    }

	/**
	 * @return the fixed preferred size of the dialog
	 */
	public Dimension getPreferredSize()
	{
		// Returns the field itself, so a caller changing this Dimension changes the dialog's
		// preferred and minimum size.
		return m_dimPreferred;
	}

    /** 
     * @return minimum size of window - redefine this to set this window's min size.
     */
    public Dimension getMinimumSize()
    {
        // can't go smaller than the preferred size.
        return getPreferredSize();
    }


    /**
     * Handle commands coming from dialog buttons
     *
     * @param event 
     *        Dialog action event
     */
    public void actionPerformed(ActionEvent event)
    {
        String strCmd = event.getActionCommand();

        // Both reset buttons share one path, and the boolean passed is true only for ALL_ON. With
        // no rows selected, an empty list goes to setAllState.
        if (btnActions.ALL_ON.name().equals(strCmd) || btnActions.ALL_OFF.name().equals(strCmd))
        {
			int[]			selRows = m_ciList.getTable().getSelectedRows();
			List<Object>	rowIDs = new ArrayList<Object>(selRows.length);

			for (int rowIndex : selRows)
			{
				// The selected indexes are the table's visible row positions, so each is turned
				// into its row ID before being passed to the model.
				rowIDs.add(m_ciList.getVisibleRowIDByIndex(rowIndex));
			}
            m_listModel.setAllState(btnActions.ALL_ON.name().equals(strCmd), rowIDs);
        }
		else if (btnActions.SET_SERVICES.name().equals(strCmd))
		{
			// Only the checkboxes wired in initGUI carry the SET_* and SEL_ONLY commands, so the
			// event source can be cast to JCheckBox here.
			JCheckBox isChecked = (JCheckBox)event.getSource();			
			m_bComprising = isChecked.isSelected();
		}
		else if (btnActions.SET_PARENT.name().equals(strCmd))
		{
            JCheckBox isChecked = (JCheckBox)event.getSource();
			m_bParent = isChecked.isSelected();
		}
		else if (btnActions.SET_KIDS.name().equals(strCmd))
		{
            JCheckBox isChecked = (JCheckBox)event.getSource();
			m_bKids = isChecked.isSelected();
		}
		else if (btnActions.SEL_ONLY.name().equals(strCmd))
		{
            JCheckBox isChecked = (JCheckBox)event.getSource();
			m_bSelectedOnly = isChecked.isSelected();
		}
		else if (btnActions.CANCEL.name().equals(strCmd))
		{
			// Close commits nothing. It disposes the table and model, then closes the dialog.
			clear();
			closeDialog();
		}
		else if (btnActions.APPLY.name().equals(strCmd))
            performMaintModeSet(false);
        else if (btnActions.OK.name().equals(strCmd))
            performMaintModeSet(true);
    }

	/**
	 * Removes the child components, disposes the table panel and list model, and nulls both
	 * fields. Any later action or commit would then fail on null, so this must run only right
	 * before closing.
	 */
	public void clear()
    {
		removeAll();
		m_ciList.dispose();
		m_ciList = null;
		m_listModel.dispose();
		m_listModel = null;
	}

    /**
     * Call the methods to perform the Offline action.
     *
     * @param bClose  Close the dialog once the commit is complete.
     */
    protected void performMaintModeSet(boolean bClose)
    {
		// When "selected items only" is checked, the change applies only to
		// the selected items, not to the entire table.
		HashSet<CsModelHandle>	mhSet = null;

		// A null set means the commit covers the whole table. When "selected only" is checked, the
		// set holds each selected row's identifier. It collapses duplicates and is empty, not
		// null, when nothing is selected.
		if (m_bSelectedOnly)
		{
			List<ObjRowList>	selRows;

			mhSet = new HashSet<CsModelHandle>();
			selRows = m_ciList.getSelectedRowObjects();
			for (ObjRowList row : selRows)
			{
				mhSet.add((CsModelHandle)row.getRowIdentifier());
			}
		}
        // The scope flags are passed exactly as the checkboxes left them, so with all three
        // unchecked only the listed items themselves are committed.
        m_listModel.commitChanges(mhSet, m_bParent, m_bKids, m_bComprising);

		// Apply leaves the dialog and model open for more edits. OK commits first and then tears
		// them down.
		if (bClose)
		{
			clear();
			closeDialog();
		}
    }
}
