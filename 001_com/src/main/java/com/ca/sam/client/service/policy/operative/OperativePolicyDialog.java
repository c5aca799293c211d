/*
 * Modal dialog for editing operative propagation thresholds on a list of topology relationships.
 * createDialog picks a domain and fetches that domain's default operative policy map, and only
 * then builds the dialog. The constructor fills a RelationPolicyList model from the edit list and
 * defaults, and initGUI then lays out a table over that model plus reset buttons, a
 * delete-equivalent checkbox and OK/Cancel. Button presses route through actionPerformed by action
 * command: the reset buttons rewrite the model's thresholds, the checkbox sets m_bDeleteEquiv, and
 * OK or Cancel go to exitDialog. exitDialog commits the model to the topology data model only on
 * OK, then disposes the table and model and closes.
 */
package com.ca.sam.client.service.policy.operative;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.DropShadowBorder;
import com.rendato.spectrum.app.swing.widget.JCellTextField;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.client.service.lookup.PolicyMapLookup;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.ca.sam.common.policy.PolicyTypeData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class OperativePolicyDialog extends DDialog implements ActionListener
{
	private static final long serialVersionUID = 2500L;
	//prefix for this dialog's resource keys
	protected static final String pkgName = OperativePolicyDialog.class.getName() + ".";

    /**
     * Each constant's name() is set as the action command of one control, and actionPerformed
     * compares the command string against these names, so both sides follow a rename together.
     */
    private enum btnActions
    {
        DEFAULT,
        INITIAL,
        DEL_EQ,
        OK,
        CANCEL
    }

	/**
	 * Table model with one row per policy; it receives reset and commit calls and is set to null
	 * by clear.
	 */
	RelationPolicyList m_listModel;
	/**
	 * Table view over m_listModel, built in initGUI; on OK its JTable is checked for an edit still
	 * in progress.
	 */
	JTablePanel m_policyTable;
	Dimension m_dimPreferred;


    /**
     * Returns null in three cases: the user picks no domain (-1), no default policy map exists, or
     * construction fails. The constructor shows its own warning for an init error; any other
     * construction failure is shown here.
     */
    public static OperativePolicyDialog createDialog(Component owner, ApplicationContext appContext, List<RelationshipPolicyContext> editList, TopoDataModel dataModel)
    {
        OperativePolicyDialog newDlg = null;
        // -1 means no domain was picked; the dialog is then not created and no message is shown.
        long domainID = ServiceMainFrame.selectDomain(owner);
        if( -1L == domainID )
            return null;

        // A null map ends creation silently with a null result.
        Map<Integer, PolicyTypeData> dpdMap = PolicyMapLookup.getDefaultPolicyDataMap(domainID, PolicyTypeData.PROPAGATION_TYPE.OPERATIVE);
        if (null!=dpdMap)
        {
            try
            {
                // The constructor signals an init error by throwing a bare Exception with no
                // message after showing its own warning; an IllegalStateException from initGUI, or
                // any other exception, is shown here as an error dialog.
                newDlg = new OperativePolicyDialog(owner, appContext, editList, dataModel, dpdMap);
            }
            catch (Exception e)
            {
                //init error (bare Exception) already displayed by the constructor
                if( e.getClass() != Exception.class || e.getMessage() != null )
                    WindowUtils.showMessageDialog(owner, e.toString(), ResourceManager.getString(pkgName + "title"), JOptionPane.ERROR_MESSAGE);
            }
        }
        return newDlg;
    }

    /**
     * Passed to commitChanges to decide whether policies whose threshold equals the default are
     * marked deleted; starts true, seeds the checkbox and follows it through DEL_EQ actions.
     */
    boolean m_bDeleteEquiv = true;

    private OperativePolicyDialog(Component owner, ApplicationContext appContext, List<RelationshipPolicyContext> editList, TopoDataModel dataModel, Map<Integer, PolicyTypeData> defaultMap)
        throws Exception
    {
        super( owner,
                ResourceManager.getString(pkgName + "title"), true);

	    // The model must be filled before the editable attribute is set and before initGUI builds
	    // the table over it.
	    m_listModel = new RelationPolicyList( appContext, editList, dataModel, defaultMap );
        // init returns a non-empty message for the first edge whose default policy cannot be made;
        // the warning is shown here, and the bare Exception tells createDialog not to show it
        // again.
        String strInitError = m_listModel.init( editList, defaultMap );
        if( strInitError.length() > 0 )
        {
            WindowUtils.showMessageDialog(owner, strInitError, ResourceManager.getString(pkgName + "title"), JOptionPane.WARNING_MESSAGE);
            throw new Exception(); //drop thru and end dlg creation
        }
        // Only the threshold attribute is listed as editable.
        m_listModel.setEditableAttrIDs(new int[]{AttributeID.TOPO_EDGE_PROP_THRESH});

        initGUI(appContext);

	    //centre on parent
	    setLocationRelativeTo(owner);
    }

	protected void initGUI(ApplicationContext appContext)
	{
	    // getPreferredSize and getMinimumSize both return this value, so it fixes the starting
	    // size at 550 by 400 and, through the resize listener below, the smallest size the dialog
	    // can take.
	    m_dimPreferred = new Dimension(550, 400);

        // Each control gets its label, mnemonic and tooltip from resource keys built on the given
        // root, and gets the dialog as its listener.
        final AbstractButton btnOK = buttonInit( new JCommonButton(),   pkgName + "btnOK",      btnActions.OK.name(),           this);
        final AbstractButton btnCancel = buttonInit( new JCommonButton(), pkgName + "btnCancel",  btnActions.CANCEL.name(),       this);

        final AbstractButton chkDelEq = buttonInit( new JCheckBox(),    pkgName + "chkDelEq",   btnActions.DEL_EQ.name(),       this);

        final AbstractButton btnDefault = buttonInit( new JCommonButton(),         pkgName + "btnDefault",     btnActions.DEFAULT.name(),      this);
        final AbstractButton btnInitial = buttonInit( new JCommonButton(),      pkgName + "btnInitial",          btnActions.INITIAL.name(),   this);
        final JLabel lblReset = new JCommonLabel(ResourceManager.getString(pkgName + "lblReset"));

        //other initializers
        chkDelEq.setSelected(m_bDeleteEquiv);

        try
        {
            // The table config named table-operative-rel-edit-config is resolved with the parse
            // context of a new client render context and the sam sub-application context.
            ClientManagedTableModelRenderContext managedRenderContext = new ClientManagedTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();

            TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject( "com.rendato.util.table.config.tableConfigFactory", "sub-application", appContext);
            ApplicationContext subAppContext = appContext.getSubAppContext( "sam" );
            TableConfig tableConfig = tableConfigFactory.newInstance("table-operative-rel-edit-config", pc, subAppContext);
            m_policyTable = new JTablePanel( m_listModel, tableConfig, appContext);
            m_policyTable.setBorder(new DropShadowBorder(Color.BLACK,
                    0, // topMargin,
                    3, // rightMargin,
                    0.5f, // opacity,  // 0 (transparent) to 1 (opaque)
                    8, // shadowSize,
                    true, // drawTopEdge,
                    true, // drawLeftEdge,
                    true, // drawBottomEdge,
                    true)); // drawRightEdge
        }
        catch (Exception e)
        {
            // The wrap keeps initGUI free of checked exceptions; because it is not a bare
            // Exception, createDialog shows its text as an error message.
            throw new IllegalStateException(e);
        }


        // Vertical box with a lowered etched border; nothing is added to it here, and it takes its
        // own row in the layout between the reset row and the bottom row.
        final Box scopeBox = Box.createVerticalBox();
        scopeBox.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        TitledBorder title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
           " " + ResourceManager.getString(pkgName + "reset_box") + " ");
        Box resetBox = Box.createVerticalBox();
        resetBox.setBorder(new CompoundBorder(title, new EmptyBorder(5,5,5,5) ));

        GroupLayout resetLayout = new GroupLayout(resetBox);
        resetLayout.setAutoCreateContainerGaps(true);
        resetLayout.setAutoCreateGaps(true);
	    resetLayout.setHorizontalGroup(resetLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
	            .addComponent(btnDefault)
	            .addComponent(btnInitial)
	    );
	    resetLayout.setVerticalGroup(resetLayout.createSequentialGroup()
	            .addComponent(btnDefault)
	            .addComponent(btnInitial)
	    );

	    // The content pane's layout places, top to bottom: the table, a right-aligned row with the
	    // reset label and buttons, scopeBox, and a row with the checkbox on the left and OK/Cancel
	    // pushed right by a stretching gap.
	    GroupLayout dialogLayout = new GroupLayout(getContentPane());
        setLayout(dialogLayout);
	    dialogLayout.setAutoCreateContainerGaps(true);
	    dialogLayout.setAutoCreateGaps(true);

	    dialogLayout.setHorizontalGroup(dialogLayout.createParallelGroup()
            .addComponent(m_policyTable, 0, 0, Integer.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.LEADING, dialogLayout.createSequentialGroup()
                    .addGap(0, 0, Integer.MAX_VALUE)
                    .addComponent(lblReset)
                    .addComponent(btnInitial)
                    .addComponent(btnDefault)
            )
            .addComponent(scopeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
            .addGroup(dialogLayout.createSequentialGroup()
                    .addComponent(chkDelEq)
                    .addGap(0, 0, Integer.MAX_VALUE)
                    .addComponent(btnOK)
                    .addComponent(btnCancel)
            )
	    );

	    // The table has a minimum height of 100 and a preferred height of 200, and it takes any
	    // extra height; the other rows keep their natural heights.
	    dialogLayout.setVerticalGroup(dialogLayout.createSequentialGroup()
            .addComponent(m_policyTable, 100, 200, Integer.MAX_VALUE)
            .addGroup(dialogLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblReset)
                    .addComponent(btnDefault)
                    .addComponent(btnInitial)
            )
            .addComponent(scopeBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
            .addGroup(dialogLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(chkDelEq)
                    .addGroup(dialogLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(btnOK)
                            .addComponent(btnCancel)
                    )
            )
	    );
	    // Uses the overridden getPreferredSize, so this is 550 by 400 whatever the content itself
	    // would need.
	    setSize(getPreferredSize());

        doLayout();

        //keep the dialog from shrinking below its minimum size
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e)
            {
                // Because getMinimumSize returns m_dimPreferred, a resize below 550 by 400 in
                // either dimension is raised back up; for example, a drag to 400 by 500 becomes
                // 550 by 500.
                setSize( Math.max(getMinimumSize().width, getWidth())
                        ,Math.max(getMinimumSize().height, getHeight())
                        );
            }
        });

        // pack validates and sizes the window, and the following setSize restates the fixed
        // preferred size.
        this.pack();
        this.setSize(getPreferredSize());
	}


    /**
     * Reads strResKeyRoot plus _lbl for the text and plus _tip for the tooltip, with the mnemonic
     * looked up from the root itself; for example, root pkgName+btnOK reads pkgName+btnOK_lbl.
     * Returns the same button so it can be declared inline.
     */
    private AbstractButton buttonInit(AbstractButton btn, String strResKeyRoot, String strAction, ActionListener listener)
    {
        btn.setText(ResourceManager.getString( strResKeyRoot + "_lbl" ) );
        btn.setMnemonic( ResourceManager.getHotKey( strResKeyRoot ) );
        btn.setToolTipText(ResourceManager.getString( strResKeyRoot + "_tip" ) );
        btn.setActionCommand(strAction);
        btn.addActionListener(listener);
        return btn;
    }


    /**
     * A fixed size from initGUI rather than one computed from the layout; getMinimumSize returns
     * the same object, which drives the resize clamp.
     */
    public Dimension getPreferredSize()
	{
		return( m_dimPreferred );
	}
	public Dimension getMinimumSize()
	{
		return( getPreferredSize() );
	}
	/**
	 * Dispatches on the action command set by buttonInit; commands matching no constant are
	 * ignored.
	 */
	public void actionPerformed(ActionEvent event)
	{
        String strCmd = event.getActionCommand();
        if( btnActions.DEFAULT.name().equals( strCmd ))
	    {
            // Resets change only the THRESH values in the table model; nothing reaches the
            // topology data until OK commits.
            m_listModel.resetThresholds(RelationPolicyList.RESET_TYPE.DEFAULT);
	    }
        else if( btnActions.INITIAL.name().equals( strCmd ))
	    {
            m_listModel.resetThresholds(RelationPolicyList.RESET_TYPE.INITIAL);
	    }
        else if( btnActions.DEL_EQ.name().equals( strCmd ))
	    {
            // Reads the checkbox's new state from the event source, so the flag follows every
            // toggle.
            m_bDeleteEquiv = ((JCheckBox)event.getSource()).isSelected();
	    }
        else if( btnActions.CANCEL.name().equals( strCmd ))
	    {
            exitDialog(false);
	    }
        else if( btnActions.OK.name().equals( strCmd ))
	    {
            exitDialog(true);
	    }
	}

    /**
     * Removes all child components, disposes the table panel and model, and nulls both fields;
     * both must be non-null when this is called.
     */
    public void clear()
    {
        removeAll();

        m_policyTable.dispose();
        m_policyTable = null;

        m_listModel.dispose();
        m_listModel = null;

        return;
    }

    /**
     * On OK, a cell still being edited has not yet been written to the model, so the user is asked
     * whether to apply it.
     */
    protected void exitDialog( boolean bSave )
    {
        if(bSave)
        {
            JTable table = m_policyTable.getTable();
            if( table.isEditing() )
            {
                // Answering No skips the pending edit but still commits the other values;
                // answering Yes when the editor is not a JCellTextField also commits without
                // writing the pending value.
                int iOption = WindowUtils.showConfirmDialog( this, ResourceManager.getString(pkgName + "editReminder"), StandardLabels.CONFIRM, JOptionPane.YES_NO_OPTION);
                if( iOption == JOptionPane.YES_OPTION )
                {
                    Component comp = table.getEditorComponent();
                    if( comp instanceof JCellTextField )
                    {
                        JCellTextField tf = (JCellTextField)comp;
                        InputVerifier iv = tf.getInputVerifier();
                        // An invalid entry returns before commit, clear and close, keeping the
                        // dialog and its data as they are for correction.
                        if( false == iv.verify( tf ))
                        {
                            tf.requestFocusInWindow();
                            return; //leaves dialog open, and tf has focus
                        }
                        // Writes the text into the edited cell of the model, where commitChanges
                        // later parses it as an integer.
                        table.setValueAt(tf.getText(), table.getEditingRow(), table.getEditingColumn() );
                    }
                
                }
            }
    		// Commit happens only on OK; Cancel goes straight to clear and close, which discards
    		// edits and resets.
    		m_listModel.commitChanges( m_bDeleteEquiv );
        }

		// Runs on both paths after any commit, because clear nulls m_listModel and m_policyTable.
		clear();

        closeDialog();
    }
}
