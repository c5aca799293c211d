/*
 * Builds a Swing panel that assigns escalation policies to one model type: a table of global
 * policies with create, edit and delete toolbar buttons, a radio pair choosing whether global
 * policies apply, and a left-right list moving non-global policies between available and current.
 * The constructor builds the widgets, then getAllPolicies loads policies and associations on a
 * pool thread and hands them to addPolicies on the Swing thread. addPolicies also records
 * origAssocPolicies and origApplyGlobal as the baseline. isChanged compares the widgets with that
 * baseline, and save writes the differences through policyMgr and then resets the baseline. Edit
 * and delete run their server calls on the thread pool behind a ProgressDialog and update the
 * models from invokeLater.
 */
package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.JFilterList;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.common.escalation.EscalationPolicy;
import com.ca.sam.common.escalation.ServicePolicyAssociation;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>Description: This class is used to create a panel with multiple lists available and currents service policies
 *				   and a list for global escalation policies table. </p>
 */


public class PolicyAssignmentPanel extends JPanel implements ActionListener, ListSelectionListener
{

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is shared by every instance; it is derived once from the first label's font
	 * and reused afterwards.
	 */
	private static  Font boldFont = null;
    /**
     * Pixel size used for the padding rows and columns in SIZES and for the bottom inset of the
     * table panel border.
     */
    private static final int BORDER=10;
    
    /**
     * Column 1, between two BORDER columns, holds all content. Rows 1, 3, 5, 7 and 9 hold the
     * global label, the radio panel, the global table, the type label and the left-right list. The
     * even rows are spacers of 0, BORDER, 5, 15, BORDER and BORDER pixels.
     */
    private static final double[][] SIZES = {
        { BORDER, -1.0, BORDER },
        { 0, -2.0, BORDER, -2.0, 5, -2.0, 15, -2.0, BORDER, -1.0, BORDER}
    };

    /**
     * Three columns with a 5-pixel gap in column 1; the two radio buttons go in columns 0 and 2 of
     * the single row.
     */
    private static final double[][] GLOBAL_RB_SIZES = {
        { -2.0, 5, -2.0 },
        { -2.0 }
    };
    
   
    /**
     * Looked up through ContextFactory in the constructor. If the lookup throws, it stays null and
     * no data is loaded.
     */
    private EscalationPolicyManager policyMgr;
    
    private JLeftRightList policyList;
    
    /**
     * Right-hand model: the policies currently associated with the type.
     */
    private DefaultListModel currentPoliciesLM;
    /**
     * Left-hand model: non-global policies that are not associated.
     */
    private DefaultListModel availPoliciesLM;
    private JFilterList currentList;
    private JFilterList availList;
    
    /**
     * Buttons for the non-global lists. Create and edit sit in the current list's filter bar, and
     * delete sits in the available list's filter bar.
     */
    private JButton createBtn;
    private JButton editBtn;
    private JButton deleteBtn;
    
    /**
     * Toolbar buttons acting on the global policy table.
     */
    private JButton createPolicyBtn;
    private JButton editPolicyBtn;
    private JButton deletePolicyBtn;
    
    private DefaultAttributeTableModel policyTableModel;
    private JTablePanel policyTablePanel;
    /**
     * Baseline of the apply-global choice. It is set from policyMgr.getGlobalFlag in addPolicies
     * and again after save, and isChanged and save compare against it.
     */
    private boolean origApplyGlobal = true;
    private JRadioButton applyGlobalRB;
    private JRadioButton donotApplyGlobalRB;
    
    /**
     * Attribute ID of the table column that stores each row's EscalationPolicy object.
     * getSelectedPolicyFromTable and deleteSelectedPolicy read it back from there.
     */
    private static final int ESC_POLICY_ATTRID = 1;
    
    /**
     * Baseline associations keyed by getUniqueID. save consumes it by removing every policy still
     * present, so whatever remains is the set of removed associations; it is then rebuilt.
     */
    private Map<String, EscalationPolicy> origAssocPolicies = new HashMap<String, EscalationPolicy>();
    
    /**
     * May be null. In that case getAllPolicies loads no associations and uses domain 0, and save
     * adopts the handle passed to it.
     */
    private CsModelHandle typeMH;
    private String paTypeString;
    private int modelClass;
    
    public PolicyAssignmentPanel(ApplicationContext context, int modelClass, CsModelHandle typeMH)
    {
        this.typeMH = typeMH;
        this.modelClass = modelClass;
       
        // The same constant also makes getAllPolicies request associations with flag 1 instead of
        // 0.
        if(this.modelClass == 872415232)
        	paTypeString = getString("Queue");
        else
        	paTypeString = getString("Service");
        
        currentPoliciesLM = new SortedListModel();
        availPoliciesLM = new SortedListModel();
        availList = new JFilterList(availPoliciesLM); 
        currentList = new JFilterList(currentPoliciesLM);
        
        // Setup the left right list which is used with multi-select.
        policyList = new JLeftRightList(getString("availPolicies"), availList,
                getString("currentPolicies"), currentList);
			
		// Keeps the library's preferred scroller width but sets the height to ten rows of the left
		// list's font; for example, a 15-pixel font height gives 150 pixels.
		Dimension ps = policyList.getPreferredScrollerSize();
		
		FontMetrics fm = policyList.getLeftJList().getFontMetrics(policyList.getLeftJList().getFont());

		Dimension d = new Dimension(ps.width, fm.getHeight() * 10);

		policyList.setPreferredScrollerSize(d);
        
        createBtn = new JButton(StandardLabels.NEW + "...");
        createBtn.setToolTipText(getString("createTT", paTypeString));
        createBtn.addActionListener(this);
 
        // A 5-pixel strut separates each added button from the filter field and from the other
        // button.
        currentList.getFilterComponent().add(Box.createHorizontalStrut(5));
        currentList.getFilterComponent().add(createBtn);

        editBtn = new JButton(StandardLabels.EDIT + "...");
        editBtn.setToolTipText(getString("editTT"));
        editBtn.addActionListener(this);

        currentList.getFilterComponent().add(Box.createHorizontalStrut(5));
        currentList.getFilterComponent().add(editBtn);
        // Stays disabled until valueChanged sees exactly one entry selected in the current list.
        editBtn.setEnabled(false);
        currentList.addListSelectionListener(this);

        deleteBtn = new JButton(StandardLabels.DELETE); 
        deleteBtn.setToolTipText(getString("deleteTT"));
        deleteBtn.addActionListener(this);
  
        availList.getFilterComponent().add(Box.createHorizontalStrut(5));
        availList.getFilterComponent().add(deleteBtn);
        // Delete is enabled only for a single selection in the available list, through
        // valueChanged.
        deleteBtn.setEnabled(false);
        availList.addListSelectionListener(this);
        
        setLayout(new TableLayout(SIZES));
        
        JLabel globalLbl = new JLabel(getString("GlobalEscPolicies"));
        
		// Lazy initialisation; later panels reuse the bold font from the first one.
		if ( boldFont == null )
			boldFont = globalLbl.getFont().deriveFont( Font.BOLD );
        
        globalLbl.setFont(boldFont);
        
        add(globalLbl, "1,1");
		
		// Add the radio buttons first.
        JPanel globalRBPanel = new JPanel();
        
        globalRBPanel.setLayout( new TableLayout(GLOBAL_RB_SIZES) );
        
        applyGlobalRB = new JRadioButton(getString("ApplyGlobal", paTypeString)); 
        applyGlobalRB.addActionListener(this);
        globalRBPanel.add(applyGlobalRB, "0,0");

        donotApplyGlobalRB = new JRadioButton(getString("DONotApplyGlobal", paTypeString));
        donotApplyGlobalRB.addActionListener(this);
        globalRBPanel.add(donotApplyGlobalRB, "2,0");
        
        ButtonGroup policyTypeGroup = new ButtonGroup();
        policyTypeGroup.add(applyGlobalRB);
        policyTypeGroup.add(donotApplyGlobalRB);
       
        add(globalRBPanel, "1,3");
        
        // This client context, not the constructor's context, is what the global table panel and
        // its table config factory receive.
        ClientApplicationContext appContext = new ClientApplicationContext("sam");
        // add the global policy table panel
        createPolicyPanel(appContext, this);
        
        JLabel serviceLbl = new JLabel(getString("ServiceEscPolicies", paTypeString));
        
		if ( boldFont == null )
			boldFont = serviceLbl.getFont().deriveFont( Font.BOLD );
        
        serviceLbl.setFont(boldFont);
        
        add(serviceLbl, "1,7");
		add(policyList, "1,9");
  
        // The loading call sits inside the same try block, so it runs only after the manager
        // lookup succeeds. Any failure is logged, and the lists and table stay empty.
        try
        {
            policyMgr = (EscalationPolicyManager)ContextFactory.getContextObject("com.ca.sam." +
                "client.escalation.EscalationPolicyManager", "global", context);
 
            getAllPolicies();
           
        }
        catch(Throwable e)            
        {
            ErrorLog.logExceptionWithStack(e);
        }
        
    }

    /*
     * this method will get all policies and policy associations in a background thread and
     * then fills the lists and the table on the GUI thread.
     */
    private  void getAllPolicies ()
    {
    	// The manager calls run on a global pool thread; Swing models are touched only inside
    	// invokeLater.
    	ThreadPool.addToGlobalQueue ( new ThreadTask()
		{
			@Override
			public void performTask()
			{
		
				// When typeMH is null, the domain stays 0 and policyAssocs stays null, so
				// addPolicies treats every policy as unassociated.
				long domainID = 0;
		    	
		    	List<ServicePolicyAssociation> policyAssocs = null;
		    	if (typeMH != null)
		    	{
		    		domainID = typeMH.getModelDomainID();
		    		
		    		// Same type test as in the constructor: flag 1 for that model class, 0
		    		// otherwise.
		    		if ( modelClass == 872415232)
			    		policyAssocs = policyMgr.getAssociationsByModelType(typeMH, 1);
			    	else
			    		policyAssocs = policyMgr.getAssociationsByModelType(typeMH, 0);
		    	}
		    	
		    	// The final copies let the anonymous Runnable capture the results.
		    	final List<EscalationPolicy> f_policyList = policyMgr.getAllPolicies(domainID);
			    final List<ServicePolicyAssociation> f_policyAssocs = policyAssocs;

				SwingUtilities.invokeLater
		        ( 
		            new Runnable()
		            {
		                public void run()
		                {
		        	    	addPolicies(f_policyList, f_policyAssocs);  
	
		                }
		            }
		        );
	
			}
			// Name given to the pool task.
			public String getName()
			{
				return "PolicyAssignmentPanel";
			}
		});	

    }
    
   
    /**
     * Returns true as soon as the radio choice differs from the baseline. Otherwise each current
     * policy is removed from a copy of the baseline, and a policy missing from the copy means one
     * was added. Anything left in the copy afterwards means one was removed. For example, baseline
     * {A,B} with current [A,C] fails on C, and current [A] leaves {B}. The copy keeps
     * origAssocPolicies intact, and a policy listed twice also counts as a change.
     */
    public boolean isChanged()
    {
    	boolean changed = (applyGlobalRB.isSelected() != origApplyGlobal);
    	
    	if(!changed)
    	{
    		Map<String,EscalationPolicy> copyOrigAssocPolicies = new HashMap<String,EscalationPolicy>(origAssocPolicies);
        	
    		EscalationPolicy p;
        	for(int i=0; i<currentPoliciesLM.getSize(); i++)
        	{
        		p = (EscalationPolicy)currentPoliciesLM.elementAt(i);
        		if( copyOrigAssocPolicies.remove(p.getUniqueID()) == null)
        		{
        			// new policy found
        			changed = true;
        			break;
        		}
        	}
        	
        	if( !changed && copyOrigAssocPolicies.size() > 0 )
        	{
        		// some removed
        		changed = true;
        	}	
    	}
    	
    	return changed;
    }
    
	/**
	 * Runs on the Swing thread and fills the two list models and the table from the loaded data,
	 * then records the baseline.
	 */
	private void addPolicies( List<EscalationPolicy> allPolicies, List<ServicePolicyAssociation> policyAssocs)
	{
		List<ObjectRowList> rowList = new ArrayList<ObjectRowList>();
		
		// With no associations, non-global policies go to the available list and global ones
		// become table rows.
		if( policyAssocs == null || policyAssocs.size() == 0)
		{
			for(EscalationPolicy p : allPolicies)
			{
				if( !p.getGlobal() )
				{
					availPoliciesLM.addElement(p);
				}
				else
				{
					rowList.add(makePolicyORL(p));
				}
				
			}
		}
		else
		{
			// Policies are indexed by a handle built from their escalation ID. Each association's
			// getRightMH removes its policy from the map and places it in the current list and the
			// baseline. Associations whose policy is not in the map are skipped.
			Map<CsModelHandle,EscalationPolicy> map = new HashMap<CsModelHandle,EscalationPolicy>();
			for(EscalationPolicy p:allPolicies)
			{
				map.put(new CsModelHandle(p.getEscalationID()), p);
			}
			for(ServicePolicyAssociation a : policyAssocs)
			{
				EscalationPolicy p = map.remove(a.getRightMH());
				if( p != null )
				{
					origAssocPolicies.put(p.getUniqueID(), p);
					currentPoliciesLM.addElement(p);
				}
			}
			// Only unassociated policies remain here. An associated global policy therefore shows
			// in the current list rather than in the table.
			for(EscalationPolicy p : map.values())
			{
				
				if( !p.getGlobal() )
				{
					// put non-global policies in available list
					availPoliciesLM.addElement(p);
				}
				else
				{
					rowList.add(makePolicyORL(p));
				}
			}
		}
		// All global rows are added in one call.
		policyTableModel.addRowsAndFire(rowList);
		
		// The radio buttons are set from the stored flag so that isChanged starts out false.
		origApplyGlobal = policyMgr.getGlobalFlag(typeMH);
	
	   	if( origApplyGlobal ) 
	   	{
	   		applyGlobalRB.setSelected(true); 
	   	}
	   	else 
	   	{
	   		donotApplyGlobalRB.setSelected(true);
	   	}
		
	}
	
	/**
	 * Builds a table row keyed by the policy's unique ID, which is the key that removeRowAndFire
	 * later uses. Columns are located through the model's attribute column map, and the enabled
	 * and global flags are shown as localized strings.
	 */
	private ObjectRowList makePolicyORL( EscalationPolicy p )
	{
	    AttributeColumnMap acm = policyTableModel.getAttrColumnMap();
	    
	    ObjectRowList row = new ObjectRowList(p.getUniqueID());
	    row.setAt(acm.getColumnIndex(AttributeID.MODEL_NAME), p.getName());
	    row.setAt(acm.getColumnIndex(AttributeID.MODEL_DESCRIPTION), p.getDescription());
	    
	    if (p.getEnabled())
	    	row.setAt(acm.getColumnIndex(AttributeID.ESC_POLICY_ENABLED), 
	    			ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.Enabled"));
	    else
	    	row.setAt(acm.getColumnIndex(AttributeID.ESC_POLICY_ENABLED), 
	    			ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.Disabled"));
	    
	    if (p.getGlobal() )
	    	row.setAt(acm.getColumnIndex(AttributeID.ESC_IS_GLOBAL), 
	    			ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.PolicyTypeShort.Global"));
	    else
	    	row.setAt(acm.getColumnIndex(AttributeID.ESC_IS_GLOBAL), 
	    			ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.PolicyTypeShort.ServiceLevel"));
	    
		row.setAt(acm.getColumnIndex(AttributeID.CREATED_TIME), p.getCreatedTime());
		row.setAt(acm.getColumnIndex(AttributeID.CREATED_BY), p.getCreatedBy());
		// Stores the policy object itself so a selected row can be mapped back to it.
		row.setAt(acm.getColumnIndex(ESC_POLICY_ATTRID), p);
		
		return row;
	}
	
	/**
	 * Opens the editor in the chosen domain. Where the result lands depends on the returned
	 * policy's getGlobal, not on the button pressed. A new non-global policy goes straight into
	 * the current list and is absent from origAssocPolicies, so save will create its association.
	 * A null result leaves everything unchanged.
	 */
	private void createPolicy(boolean global)
	{
		long domainID = ServiceMainFrame.selectDomain(this);
		EscalationPolicyEditorDialog d;
		
		if(global)
			d = new EscalationPolicyEditorDialog(domainID, this, true);
		else
			d = new EscalationPolicyEditorDialog(domainID, this, false);
		
        d.setVisible(true);
        EscalationPolicy newPolicy = d.getEscalationPolicy();

        if( newPolicy != null)
        {
        	if(newPolicy.getGlobal())
        		policyTableModel.addRowAndFire(makePolicyORL(newPolicy));
        	else
        		currentPoliciesLM.addElement(newPolicy);
        }		
	}
	
	/**
	 * Uses the first selected row and returns null when nothing is selected.
	 */
	private EscalationPolicy getSelectedPolicyFromTable()
	{
		EscalationPolicy p = null;
		
		int row = policyTablePanel.getTable().getSelectedRow();
	    if (row >= 0)
	    {
	    	ManagedTableModel mtm = policyTablePanel.getManagedTableModel();
	    	p = (EscalationPolicy)mtm.getValueByAttrID(row, ESC_POLICY_ATTRID);
	    }
	    
	    return p;	
	}
	
	/**
	 * Takes the selection from the table or the current list, re-reads the policy by escalation ID
	 * on a pool thread, then opens the editor on the Swing thread. No selection returns before any
	 * dialog appears.
	 */
	private void editPolicy(boolean global)
	{
		long domainID = ServiceMainFrame.selectDomain(this);
		
		// Final so the background task and the Runnable can use it.
		final EscalationPolicy selected;
		if(global)
			selected = getSelectedPolicyFromTable();
		else
			selected = (EscalationPolicy)currentList.getSelectedValue();
	
		if (selected == null)
		{
		    return;
		}
		
		final ProgressDialog pd = new ProgressDialog(this, StandardLabels.EDIT);
		ThreadPool.addToGlobalQueue ( new ThreadTask()
		{
			@Override
			public void performTask()
			{
				final EscalationPolicy policy = policyMgr.getPolicy(selected.getEscalationID());
							
				pd.stop();
				
				SwingUtilities.invokeLater
		        ( 
		            new Runnable()
		            {
		                public void run()
		                {
		                	// A fetched policy with a null name is reported as an error naming the
		                	// selected policy, and no editor is opened.
		                	if ( policy.getName() == null )
		        			{
		        			    WindowUtils.showMessageDialog(PolicyAssignmentPanel.this,
		        			            ResourceManager.formatString(EscalationPoliciesDialog.class,
		        			            "policyErr", new Object[] {selected.getName()}),
		        			            StandardLabels.EDIT, JOptionPane.ERROR_MESSAGE);
		        			}
		        			else
		        			{
		        				EscalationPolicyEditorDialog d = new EscalationPolicyEditorDialog(domainID, PolicyAssignmentPanel.this, policy);
		        		        d.setVisible(true);
		        		        
		        		        EscalationPolicy newPolicy = d.getEscalationPolicy();
		        		        
		        		        if( newPolicy != null)
		        		        {
		        		        	// The old entry is replaced in the list or table matching the
		        		        	// edited policy's global flag; table rows are removed by the
		        		        	// old unique ID.
		        		        	if( !newPolicy.getGlobal() )
		        		        	{
		        		        		currentPoliciesLM.removeElement(selected);
			        		        	currentPoliciesLM.addElement(newPolicy);
		        		        	}
		        		        	else
		        		        	{
		        		        		policyTableModel.removeRowAndFire(selected.getUniqueID());
		        		        		policyTableModel.addRowAndFire(makePolicyORL(newPolicy));
		        		        	}
		        		        }
		        		        
		        			}
		                	
		                }
		            }
		        );
			}
			public String getName()
			{
				return "PolicyAssignmentPanel";
			}
		});
		// Shown after the task is queued; the task calls stop once the fetch returns.
		pd.show();
	}
		
	/**
	 * Deletes the selected global table rows, or the single selected available-list policy, after
	 * confirmDelete approves the list of names. The server deletions run on a pool thread.
	 */
	private void deleteSelectedPolicy(boolean global)
	{
		int[] rows = policyTablePanel.getTable().getSelectedRows();
	    // The arrays are sized from the table selection. The one-element holder lets the anonymous
	    // classes see the value assigned in the non-global branch.
	    final EscalationPolicy[] selectedList = new EscalationPolicy[rows.length];
	    final EscalationPolicy[] selectedItem = new EscalationPolicy[1];
	    final boolean globalPol = global;
	    List<String> names = new ArrayList<String>();
	     
	    if (global)
	    {
	    	ManagedTableModel mtm = policyTablePanel.getManagedTableModel();
		    
	    	// An empty table selection returns before any prompt.
	    	if (rows == null || rows.length == 0)
			{
			    return;
			}
	    	
	    	for (int i = 0; i < rows.length; i++)
		    {
	    		selectedList[i] = (EscalationPolicy)mtm.getValueByAttrID(rows[i], ESC_POLICY_ATTRID);
	    		names.add(selectedList[i].getName());
		    }
			
		}
		else
		{
			selectedItem[0] = (EscalationPolicy)availList.getSelectedValue();
			names.add(selectedItem[0].getName());
		}
		// Declining the confirmation stops here, before any deletion.
		if (!ActionUtils.confirmDelete(this, names)) return;
		
		final ProgressDialog pd = new ProgressDialog(this, StandardLabels.DELETE);
		ThreadPool.addToGlobalQueue ( new ThreadTask()
		{
			@Override
			public void performTask()
			{
				List<String> errList = new ArrayList<String>();
				List<String> deletedList = new ArrayList<String>(); 
				
				if(globalPol)
				{
					for (EscalationPolicy p : selectedList)
			    	{ 
						// deletePolicy returns an error string on failure and null on success.
						// Only successful IDs go into deletedList, and failures are gathered for
						// one message.
						String error = policyMgr.deletePolicy(p);
			
						if(error != null)
			    			errList.add(error);
						else
							deletedList.add(p.getUniqueID());
					}
				}
				else
				{
					String error = policyMgr.deletePolicy(selectedItem[0]);
			
					if(error != null)
		    			errList.add(error);
					else
						deletedList.add(selectedItem[0].getUniqueID());
					
				}
				
		    	
		    			    	
				pd.stop();
				
				SwingUtilities.invokeLater
		        ( 
		            new Runnable()
		            {
		                public void run()
		                {
		                	// Only the rows that were deleted successfully are removed from the
		                	// table.
		                	if(globalPol)
		                		policyTableModel.removeRowsAndFire(deletedList);
		                	else
		                		availPoliciesLM.removeElement(selectedItem[0]);
		                	
		                	if (errList.size() > 0)
					    	{
					    		ActionUtils.showMessageListDialog(errList.toArray(),
					    		    StandardLabels.DELETE, ResourceManager.getString(EscalationPoliciesDialog.class,
			            				"polDelErr"), JOptionPane.ERROR_MESSAGE, PolicyAssignmentPanel.this);
					    		
					    	}
			        		
		                	
		                }
		            }
		        );
			}
			public String getName()
			{
				return "PolicyAssignmentPanel";
			}
		});
		pd.show();
		
	}

	/**
	 * Builds the global policy table from the table-policy-config definition and places it in
	 * layout cell 1,5. If config creation throws, the error is logged and the table panel is
	 * created with a null config.
	 */
	private void createPolicyPanel(ApplicationContext context, JPanel scrollablePanel)
	{
		TableConfig tableConfig = null;

		try
        {
        	TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
			ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
			
		   	TableConfigFactory tableConfigFactory =
        	    (TableConfigFactory)ContextFactory.getContextObject("com.rendato.util." +
        	        "table.config.tableConfigFactory", "sub-application", context);

        	tableConfig = tableConfigFactory.newInstance("table-policy-config", pc,
        	    context, null);
        }
        catch(Throwable e)
        {
            ErrorLog.logExceptionWithStack(e);
        }
        
        // Columns are name, description, created time, created by, and the policy-object column.
        List<Integer> attrIDList = new ArrayList<Integer>();
        attrIDList.add(new Integer(AttributeID.MODEL_NAME));
        attrIDList.add(new Integer(AttributeID.MODEL_DESCRIPTION));
        attrIDList.add(new Integer(AttributeID.CREATED_TIME));
        attrIDList.add(new Integer(AttributeID.CREATED_BY));
        attrIDList.add(new Integer(ESC_POLICY_ATTRID));

        // Starts with no rows; addPolicies fills it.
        policyTableModel = new DefaultAttributeTableModel(attrIDList, new ArrayList());


        // Create JTablePanel
        policyTablePanel = new JTablePanel(policyTableModel,
        		tableConfig, context);
 
        policyTablePanel.setPrintableName(getString("policies"));

        policyTablePanel.autoSetColors(false);
		policyTablePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, BORDER, 5));

		JAttributeTable table = (JAttributeTable)policyTablePanel.getTable();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// The table selection drives enabling of the edit and delete toolbar buttons in
		// valueChanged.
		table.getSelectionModel().addListSelectionListener(this);
		ComponentUtils.setPreferredSize(policyTablePanel.getScrollPane(), table, 7, 75);
		// Create toolbar buttons
        JToolBar toolBar = policyTablePanel.getToolBar();

        createPolicyBtn = new JButton();
        createPolicyBtn.setIcon(StandardLabels.CREATE_ICON);
        createPolicyBtn.setRolloverIcon(StandardLabels.CREATE_ROLLOVER_ICON);
        createPolicyBtn.setDisabledIcon(StandardLabels.CREATE_DISABLED_ICON);
        createPolicyBtn.setToolTipText(getString("newPolicyTT"));
        createPolicyBtn.addActionListener(this);
        // Explicit indices 0 to 4 place these controls at the front of the toolbar.
        toolBar.add(createPolicyBtn, 0);

        editPolicyBtn = new JButton();
        editPolicyBtn.setIcon(StandardLabels.EDIT_ICON);
        editPolicyBtn.setRolloverIcon(StandardLabels.EDIT_ROLLOVER_ICON);
        editPolicyBtn.setDisabledIcon(StandardLabels.EDIT_DISABLED_ICON);
        editPolicyBtn.setToolTipText(getString("editTT"));
        editPolicyBtn.setEnabled(false);
        editPolicyBtn.addActionListener(this);
        toolBar.add(editPolicyBtn, 1);

        deletePolicyBtn = new JButton();
        deletePolicyBtn.setIcon(StandardLabels.DELETE_ICON);
        deletePolicyBtn.setRolloverIcon(StandardLabels.DELETE_ROLLOVER_ICON);
        deletePolicyBtn.setDisabledIcon(StandardLabels.DELETE_DISABLED_ICON);
        deletePolicyBtn.setToolTipText(getString("deleteTT"));
        deletePolicyBtn.setEnabled(false);
        deletePolicyBtn.addActionListener(this);
        toolBar.add(deletePolicyBtn, 2);

        PrintButton pb = new PrintButton(this, (PrintableComponent)table);
		pb.setBorderPainted(false);
		toolBar.add(pb, 3);
		
		TableExportButton exportButton = new TableExportButton(table);
		toolBar.add(exportButton, 4);

        scrollablePanel.add(policyTablePanel, "1,5");
		
	}
	
	/** ActionListener.actionPerformed **/
    public void actionPerformed(ActionEvent e)
    {
    	// Dispatches on the source. The list-side buttons pass false and the toolbar buttons pass
    	// true. The radio buttons match no branch; their state is read only by applyGlobal,
    	// isChanged and save.
    	if (e.getSource() == createBtn)
    	{
    		createPolicy(false);
    		return;
        }
        
        if (e.getSource() == editBtn)
        {
        	editPolicy(false);
        	return;
        }
        
        if (e.getSource() == deleteBtn)
        {
        	deleteSelectedPolicy(false);
        	return;
        }
        
        if (e.getSource() == createPolicyBtn)
    	{
    		createPolicy(true);
    		return;
        }
        
        if (e.getSource() == editPolicyBtn)
        {
        	editPolicy(true);
        	return;
        }
        
        if (e.getSource() == deletePolicyBtn)
        {
        	deleteSelectedPolicy(true);
        	return;
        }
    }
    
    public void valueChanged(ListSelectionEvent e)
    {
    	// Adjusting events are ignored so that buttons update once per completed selection.
    	if (!e.getValueIsAdjusting())
		{
    		if (e.getSource() instanceof JList)
    		{
    			JList list = (JList) e.getSource();
			    
		 		if (policyList.getRightJList().equals(list))
		 		{
		 			// Enabled only for exactly one selected entry; for example, indices 2 to 4
		 			// give min 2 and max 4, so the button is disabled.
		 			editBtn.setEnabled(list.getMinSelectionIndex() >= 0 && 
		 			    list.getMinSelectionIndex() == list.getMaxSelectionIndex());
		 		}
		 		else if (policyList.getLeftJList().equals(list))
		 		{
		 			deleteBtn.setEnabled(list.getMinSelectionIndex() >= 0 && 
		 			    list.getMinSelectionIndex() == list.getMaxSelectionIndex());
		 		}
    		}
    		else if (e.getSource() == policyTablePanel.getTable().getSelectionModel())
    		{
    			// Edit needs exactly one row, while delete accepts one or more.
    			int rc = policyTablePanel.getTable().getSelectedRowCount();
    			editPolicyBtn.setEnabled(rc == 1);
    			deletePolicyBtn.setEnabled(rc > 0);
    		}
    	}
    }
    
    /**
     * Reports the current radio choice, not the saved one.
     */
    public boolean applyGlobal()
    {
    	return applyGlobalRB.isSelected();
    }
    
    /**
     * Copies every element of the current list, in model order, into a new list.
     */
    public List<EscalationPolicy> getSelectedNonGlobalPolicies()
    {
    	List<EscalationPolicy> policyList = new ArrayList<EscalationPolicy>();
    	
    	EscalationPolicy p;
    	for(int i=0; i<currentPoliciesLM.getSize(); i++)
    	{
    		p = (EscalationPolicy)currentPoliciesLM.elementAt(i);
    		
    		policyList.add(p);
    	}
    	
    	return policyList;
    }
    
    /**
     * Writes the differences from the baseline, collecting every error, and returns false after
     * showing them. For example, baseline {A,B} with current [A,C] and an unchanged radio creates
     * C's association and deletes B's.
     */
    public boolean save(CsModelHandle newTypeMH)
    {
    	if( typeMH == null )
    		typeMH = newTypeMH;
    	
    	List<String> errorList = new ArrayList<String>();
    	    	
    	List<CsModelHandle> newAssocMHList = new ArrayList<CsModelHandle>();
    	List<CsModelHandle> updateAssocMHList = new ArrayList<CsModelHandle>();
    	
    	// Requires typeMH to be non-null by this point, either from the constructor or from
    	// newTypeMH.
    	long domainID = typeMH.getModelDomainID();
    	boolean applyGlobal = applyGlobalRB.isSelected();
    	
    	EscalationPolicy p;
    	for(int i=0; i<currentPoliciesLM.getSize(); i++)
    	{
    		p = (EscalationPolicy)currentPoliciesLM.elementAt(i);
    		
    		// A policy missing from the baseline is new. Removing the ones that match leaves only
    		// removed associations in origAssocPolicies.
    		if( origAssocPolicies.remove(p.getUniqueID()) == null)
    		{
    			CsModelHandle policyMH = new CsModelHandle(p.getEscalationID());
    			
    			// A policy from another domain is first created in this type's domain with its
    			// modified fields cleared. The handle is then re-read from the same object; if
    			// creation fails, the policy is not associated and the error is kept.
    			if(policyMH.getModelDomainID() != domainID)
    			{
    				// need to clone
    				p.setModifiedTime(null);
    				p.setModifiedBy(null);
    				
    				String error = policyMgr.createPolicy(p,domainID);
    				if(error == null)
    				{
    					// get the new policy handle
    					policyMH = new CsModelHandle(p.getEscalationID());
    				}
    				else
    				{
    					policyMH = null;
    					errorList.add(error);
    				}
    			}
    			
    			if(policyMH != null)
    				newAssocMHList.add(policyMH);
    		}
    		else if(applyGlobal != origApplyGlobal)
    		{
    			updateAssocMHList.add(new CsModelHandle(p.getEscalationID()));
    		}
    		
    	}
    	
    	// save/update all associations
    	if(newAssocMHList.size() > 0)
    	{
    		errorList.addAll(policyMgr.createPolicyAssociations(typeMH, newAssocMHList, applyGlobal));
    	}
    	
    	if(origAssocPolicies.size() > 0)
    	{
    		List<CsModelHandle> remAssocMHList = new ArrayList<CsModelHandle>();

    		for(EscalationPolicy delPol : origAssocPolicies.values())
    		{
    			remAssocMHList.add(new CsModelHandle(delPol.getEscalationID()));
    		}

    		errorList.addAll(policyMgr.deletePolicyAssociations(typeMH, remAssocMHList));
    	}
    	if(updateAssocMHList.size() > 0)
    	{
    		errorList.addAll(policyMgr.writePolicyAssociations(typeMH, updateAssocMHList, applyGlobal));
    	}
    	
    	errorList.addAll(policyMgr.createOrUpdateGlobalAssociation(typeMH, applyGlobal));
    	
    	// update "original" fields
    	origApplyGlobal = applyGlobal;
    	origAssocPolicies.clear();
    	for(int i=0; i<currentPoliciesLM.getSize(); i++)
    	{
    		p = (EscalationPolicy)currentPoliciesLM.elementAt(i);
    		origAssocPolicies.put(p.getUniqueID(), p);
    	}
    	
    	if ( errorList.size() > 0 )
		{
		    ActionUtils.showMessageListDialog(errorList.toArray(), StandardLabels.SAVE,
		        getString("err"), JOptionPane.ERROR_MESSAGE, this);
		    
		    return false;
		}
		else
		{
			return true;
		}
    	
    }
    /**
     * Looks up resources keyed on this class.
     */
    private static String getString( String tag )
    {
        return ResourceManager.getString(PolicyAssignmentPanel.class, tag);
    }

    /**
     * Formats a resource with a single argument, such as the type label.
     */
    private static String getString( String tag, String param )
    {
        return ResourceManager.formatString(PolicyAssignmentPanel.class, tag, new Object[] {param});
    }
}
