/*
 * Wizard page where the user picks the relationship's scope option; on leaving the page it stores
 * a new Scope under the "scope" key for the panel's finish step. Each radio button carries its
 * option's name as its action command. setInitialData uses that to select a button from the stored
 * scope, and getScopeOptionFromButtons uses it to map the selection back to an option.
 * setInitialData runs only once, on the first rendering of the page, and reads the edit action and
 * relationship placed in the wizard data. The class also holds helpers that locate services, list
 * their model handles with display names, and keep the remove and clear buttons in step with the
 * table.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonRadioButton;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.table.JModelTablePanel;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterEvaluationContext;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.DefaultRenderContext;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectList;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.locator.LocatorDialog;
import com.ca.sam.client.locator.LocatorSelectionRequestMessage;
import com.ca.ssa.servicediscovery.client.GenericRelationship;
import com.ca.ssa.servicediscovery.client.Scope;
import com.ca.ssa.servicediscovery.client.ScopeOption;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/*
 * This page of the relationship-wizard is dedicated to editing the scope without any
 * of the details which are edited on other pages.
 */
public class GenericRelationshipEditScope extends WizardPage
	implements GenericRelationshipWizardNames
{
	private static final long serialVersionUID = 0x140L;
	
	/**
	 * Gap used around and between the cells laid out by SIZES.
	 */
	private static final int BORDER = 10;
	// Negative entries are TableLayout size codes.
	private static final double[][] SIZES = new double[][] { {
															BORDER, -2.0, BORDER,
															-1.0,
															BORDER, -2.0, BORDER },
															
		 													{ BORDER, -2.0, BORDER,
															-2.0,
															BORDER, -1.0, BORDER }	
															};
    /**
     * Column positions of the instance ID and model class in each locator result row. They follow
     * the order in which startLocator builds attrIDs.
     */
    private static final int    INX_INSTANCE_ID  = 0;
    private static final int    INX_MODEL_CLASS  = 1;
    public static String getDescription()
	{
		return getString("descr");
	}
	
	protected static String getString(String tag)
	{
		return ResourceManager.getString(GenericRelationshipEditScope.class, tag);
	}
    
    /**
     * Stays true until the first renderingPage call. Later renderings therefore do not reload the
     * initial data and overwrite the user's choice.
     */
    private boolean bNeedInit;
    /**
     * Domain of the rule node being edited. It is set in setInitialData and limits both the
     * locator query and the service name lookup.
     */
    private long domainID;
	private ClientApplicationContext appContext;
	private ClientAttributeConfig attrConfig;
    
	private ButtonGroup bgScope;
	private JModelTablePanel serviceList;
    private JCommonButton btnLocate, btnRemove, btnClear;
	/**
	 * Display names keyed by model handle. loadMHList creates it when first needed, and
	 * removeHandles removes entries from it.
	 */
	private Map<CsModelHandle, String> serviceNameMap;

    public GenericRelationshipEditScope()
	{
    	super();

    	bNeedInit = true;
		// Any failure while building the context or the UI is printed and not rethrown, so the
		// constructor itself does not fail.
		try
		{
			appContext = new ClientApplicationContext("sam");
			attrConfig = (ClientAttributeConfig) ContextFactory.getContextObject(
					"com.rendato.util.attribute.attrConfig",
					"application", appContext);
			
			initUI();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
    protected void initUI()
    {
    	TableConfigFactory tcf;
        
        // Cell positions such as "1,1" name a column and a row of SIZES; index 0 in each direction
        // is the leading border.
        this.setLayout(new TableLayout(SIZES));

        bgScope = new ButtonGroup();
        // Only the SOURCE button is added here. The button's own constructor also adds it to the
        // group.
        this.add(new ScopeRadioButton(bgScope, ScopeOption.SOURCE), "1,1");

        try
		{
        	new ClientManagedTableModelRenderContext().getEvaluationContext().getParseContext();
			tcf = (TableConfigFactory) ContextFactory.getContextObject(
					"com.rendato.util.table.config.tableConfigFactory",
					"sub-application", appContext);
		}
		catch (Exception ex)
		{
			ErrorLog.logExceptionWithStack(ex);
		}
    }
	
	/**
	 * Wires the page's controls: each scope button forwards changes to the wizard, Locate opens
	 * the locator, Remove and Clear drop the selected or all handles, and changes to the table's
	 * selection or rows re-sync the buttons. It relies on the button and table fields, so they
	 * must be set before this is called.
	 */
	protected void installActions()
	{
		Enumeration<AbstractButton>	eBtns;

		eBtns = bgScope.getElements();
		while ( eBtns.hasMoreElements() )
		{
			AbstractButton btn = eBtns.nextElement();
			btn.addItemListener(new ScopeListener());
		}

	    btnLocate.addActionListener(new ActionListener()
	    {
			public void actionPerformed(ActionEvent e)
			{
				startLocator();
			}
	    	
	    });

	    btnRemove.addActionListener(new ActionListener()
	    {
			public void actionPerformed(ActionEvent e)
			{
				removeHandles(serviceList.getSelectedModelHandles());
			}
	    	
	    });

		serviceList.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				syncButtonState();
			}
		
		});

	    btnClear.addActionListener(new ActionListener()
	    {
			public void actionPerformed(ActionEvent e)
			{
				removeHandles(serviceList.getModelList());
			}
	    	
	    });

		serviceList.getTable().getModel().addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				syncButtonState();
			}
		
		});

	}
	
	/**
	 * Builds a filter and evaluation context limited to the current domain, then opens a locator
	 * dialog that asks for the instance ID and model class columns. After setVisible returns, it
	 * reads the dialog's selections and adds them to the scope.
	 */
	protected void startLocator()
	{
		AttributeFilterNode node;
		
		// Restrict the locator to objects of model class 5 (services).
		node = new AttributeFilterAttrNode
				(AttributeID.MODEL_CLASS, String.valueOf(5), "equals");

		AttributeFilterEvaluationContext evalCtx;
		DefaultRenderContext rndrCtx;
		
		evalCtx = new AttributeFilterEvaluationContext();
		rndrCtx = new DefaultRenderContext(evalCtx, appContext);
		
		AttributeColumnMap acm;
		
        acm = new AttributeColumnMap();
        acm.add(AttributeID.DOMAIN_ID);
		evalCtx.setAttrColumnMap(acm);
		
		// The domain value fills the object list that pairs with the DOMAIN_ID column just added
		// to the column map.
		ObjectList objList = new ObjectList();
		objList.append(domainID);
		evalCtx.setObjList(objList);
		
		List<AttributeFilterNode> afnList = new ArrayList<AttributeFilterNode>();
		afnList.add(node);
		evalCtx.setValue(afnList);

		Window ownerWindow = WindowUtils.windowForComponent(this);
		// Insertion order fixes the columns that are read back through INX_INSTANCE_ID and
		// INX_MODEL_CLASS.
		List<Integer> attrIDs = new ArrayList<Integer>(3);
		attrIDs.add(0, Integer.valueOf(AttributeID.INSTANCE_ID));
		attrIDs.add(1, Integer.valueOf(AttributeID.MODEL_CLASS));

		LocatorDialog locator = new LocatorDialog( ownerWindow,
		         appContext, LocaleManager.getApplicationLocale(),
		         true, rndrCtx, LocatorSelectionRequestMessage.INCLUSION.CI, attrIDs);
        locator.setVisible(true);

        List< ObjRowList<CsModelHandle> > selList;
        
        selList = locator.getLocatorSelections();
        // A null selection list means nothing to add, and the table is left as it was.
        if ( null != selList )
        {
        	addLocatorSelectionsToScope(selList);
        }
	}
	
	/**
	 * Keeps only rows of model class 5, looks up service information for their instance IDs, and
	 * loads the handles that have information. Each null lookup result is counted as rejected, and
	 * all rejections are reported in a single warning dialog.
	 */
	private void addLocatorSelectionsToScope(List< ObjRowList<CsModelHandle> > selRowList)
	{
		List<String> svcInstanceIDs;

		svcInstanceIDs = new ArrayList<String>();
		for ( ObjRowList<CsModelHandle> selRow : selRowList )
		{
			Integer modelClass;
			
			// The model class cell is cast to Integer; it comes from the MODEL_CLASS attribute
			// requested in startLocator.
			modelClass = (Integer) selRow.getAt(INX_MODEL_CLASS);
			if ( 5 != modelClass.intValue() )
			{
				ErrorLog.log("Cannot use a non-Service object in STATIC scope specification.  ModelClass="+modelClass);
				continue;
			}
			svcInstanceIDs.add((String) selRow.getAt(INX_INSTANCE_ID));
		}
		
	    List<SheetInfo_Service> sheetInfos;

	    // A null result skips both the loading and the warning.
	    sheetInfos = USMServiceNameLookup.getServiceInfos(domainID, svcInstanceIDs, this);
        if ( null != sheetInfos )
        {
        	List<CsModelHandle> mhList;
        	List<SheetInfo_Service> idList;
        	
            mhList = new ArrayList<CsModelHandle>();
            idList = new ArrayList<SheetInfo_Service>();
        	int iRejectCount;
        	
        	iRejectCount = 0;
        	for ( int index = 0 ; index < sheetInfos.size() ; index++ )
        	{
                SheetInfo_Service idInfo = sheetInfos.get(index);
                
                // A null entry means no reconciled information was found for that instance ID, so
                // it is counted and skipped.
                if ( null == idInfo )
                {
            		ErrorLog.log("Could not determine reconciled info for Service. InstanceID="+svcInstanceIDs.get(index));
        			iRejectCount++;
        			continue;
                }
    			
    			CsModelHandle serviceMH = selRowList.get(index).getRowIdentifier();
    			mhList.add(serviceMH);
    			idList.add(idInfo);
        	}

        	// The found rows are loaded even when some were rejected; the reject count only drives
        	// the warning below.
        	loadMHList(mhList, idList, 0 );
        	
            if ( iRejectCount > 0 )
            {
            	String strWhat;
            	
            	// With fewer than two selected rows, the single-item message is used. Otherwise
            	// the message is filled with the reject count and the number of service IDs, for
            	// example 1 and 3.
            	if ( selRowList.size() < 2 )
            	{
            		strWhat = ResourceManager.getString(GenericRelationshipEditScope.class, "not_added_one");
            	}
            	else
            	{
            		strWhat = ResourceManager.formatString(GenericRelationshipEditScope.class, "not_added_many",
            				new Object[] { iRejectCount, svcInstanceIDs.size() });
            	}
            	
            	WindowUtils.showMessageDialog(
            			this, 
            			ResourceManager.formatString(GenericRelationshipEditScope.class, "not_added", new Object[] { strWhat}),
            			ResourceManager.getString(EditorMainFrame.class, "Title"),
            			JOptionPane.WARNING_MESSAGE);

            }
        }
	}
	
	/**
	 * Removes the handles from the table and their names from the map, then notifies the wizard
	 * that user input changed.
	 */
	protected void removeHandles(List<CsModelHandle> mhList)
	{
		serviceList.removeModels(mhList);
		
        for ( CsModelHandle selMH : mhList )
        {
        	serviceNameMap.remove(selMH);
        }
        userInputReceived(this, null);
	}
	
    @Override
    protected void renderingPage()
    {
		if ( bNeedInit )
		{
			setInitialData();
	    	bNeedInit = false;
		}
    }
	
    /*
     * Selects the scope button matching the scope of the relationship stored
     * in the wizard data.  A missing or unsupported scope defaults to SOURCE.
     */
    protected void setInitialData()
    {
    	Map dataMap;
    	RuleEditAction	editAction;
    	Scope scope;
        
        dataMap = getWizardDataMap();

        editAction = (RuleEditAction) dataMap.get("edit_action");
        // The domain comes from the edit action's rule node. startLocator and the name lookup
        // depend on it, so they only have a domain once this first render has run.
        domainID = editAction.getRuleNode().getDomain();

        Object modObj;
        modObj = dataMap.get("gen_rel");
        
        scope = null;
        // The stored object may be a GenericRelationship or an UnscopedRelationship; anything else
        // leaves scope null.
        if ( modObj instanceof GenericRelationship )
        {
        	GenericRelationship rel;
        	
        	rel = (GenericRelationship) modObj;
            scope = rel.getScope();
        }
        else if ( modObj instanceof UnscopedRelationship )
        {
        	UnscopedRelationship unrel;
        	
        	unrel = (UnscopedRelationship) modObj;
        	scope = unrel.getScope();
        }
        
        Scope newScope;
        if ( null == scope )
        {
            newScope = new Scope();
            newScope.setOption(ScopeOption.SOURCE);	// Useful default for new relationships
        }
        else
        {
            if ( ScopeOption.SOURCE != scope.getOption()
            		&& ScopeOption.STATIC != scope.getOption() )
            {
                newScope = new Scope();
                newScope.setOption(ScopeOption.SOURCE);	// Ensure valid default for this page.
            }
            else
            {
                // Cloned so that this page works on its own Scope object rather than on the
                // relationship's.
                newScope = (Scope) scope.clone();
            }
        }
        
        ScopeOption option;
        
        option = newScope.getOption();
        
        Enumeration<AbstractButton>	eBtns;
        
        eBtns = bgScope.getElements();
        while ( eBtns.hasMoreElements() )
        {
        	AbstractButton btn;
        	
        	btn = eBtns.nextElement();
        	// A button is matched by its action command, which ScopeRadioButton sets to the
        	// option's enum name.
        	if ( btn.getActionCommand().equals(option.name()) )
        	{
        		bgScope.setSelected(btn.getModel(), true);
        		break;
        	}
        }
    }
    
    /**
     * Only when validation returns null is a fresh Scope with the selected option written under
     * "scope"; otherwise the user stays on the page. For example, with the SOURCE button selected,
     * a Scope with option SOURCE is stored and the wizard proceeds.
     */
    public WizardPanelNavResult allowNext
    		(String stepName, Map settings, Wizard wizard)
    {
        String strValMsg;
        ScopeOption selOption;
        
        strValMsg = validateContents(null, null);
        
        if ( null == strValMsg )
        {
            selOption = getScopeOptionFromButtons();

            Scope s = new Scope();
	        s.setOption(selOption);
            
	        putWizardData("scope", s);
        }
        
    	return (null == strValMsg)
    			? WizardPanelNavResult.PROCEED
    			: WizardPanelNavResult.REMAIN_ON_PAGE;
    }
    
    /**
     * Maps the group's selected button back to an option by comparing its action command with each
     * enum name.
     */
    protected ScopeOption getScopeOptionFromButtons()
    {
    	ButtonModel bm;
    	String action;
    	
        bm = bgScope.getSelection();
        action = (null == bm) ? null : bm.getActionCommand();
	    // An action command that names no ScopeOption, or no selected button, falls back to
	    // SOURCE.
	    for ( ScopeOption opt : ScopeOption.values() )
	    {
	    	if ( opt.name().equals(action) )
	    		return opt;
	    }

	    return ScopeOption.SOURCE;
    }
    
    /*
     * No validation message is produced; the page always allows advancing.
     */
    protected String validateContents(Component component, Object o)
    {
        ButtonModel bm;
        
        String strMsg;
        strMsg = null;

        bm = bgScope.getSelection();
        if ( null != bm )
        {
        	getScopeOptionFromButtons();
        }
    	
        return strMsg;
    }

	/**
	 * Adds handles to the service table and records their names. Without service infos, every
	 * handle in mhList is added as given. With them, null handles are skipped and each name comes
	 * from the info at the same index, so the two lists must line up.
	 */
	public void loadMHList( List<CsModelHandle> mhList, 
							List<SheetInfo_Service> serviceInfos,
							Object cbRef ) 
    {
		if ( null == serviceNameMap )
		{
			serviceNameMap = new HashMap<CsModelHandle, String>();
		}

		if ( null == serviceInfos )
		{
			if ( null != mhList )
            {
    			serviceList.addModels(mhList);
            }
		}
		else
		{
			if ( null != mhList )
            {
        		List<CsModelHandle> goodMHList;
        		
        		goodMHList = new ArrayList<CsModelHandle>();
        		for ( int i = 0 ; i < mhList.size() ; i++ )
        		{
        			CsModelHandle mh = mhList.get(i);
        			
        			if ( null != mh )
        			{
        				goodMHList.add(mh);
        	    		SheetInfo_Service info = serviceInfos.get(i);
        	            if ( null != info )
        	            {
            		        serviceNameMap.put(mh, info.name);
        	            }
        			}
        		}
        		serviceList.addModels(goodMHList);
        		// Clearing the selection leaves Remove disabled until the user selects a row
        		// again.
        		serviceList.getTable().getSelectionModel().clearSelection();
            }
		}

		// The table is re-enabled before the buttons are re-synced, because syncButtonState reads
		// its enabled state.
		userInputReceived(this, null);
		serviceList.setEnabled(true);
		serviceList.getTable().setEnabled(true);
		syncButtonState();
    }
    
    /**
     * Remove needs an enabled table with a selection; Clear needs an enabled table with at least
     * one row.
     */
    protected void syncButtonState()
    {
	    btnRemove.setEnabled(
	    		   serviceList.isEnabled()
	    		&& false == serviceList.getTable().getSelectionModel().isSelectionEmpty() );

	    btnClear.setEnabled(
	    		serviceList.isEnabled()
	    		&& serviceList.getTable().getModel().getRowCount() > 0 );
    }

    /**
     * Forwards every item change, selection and deselection alike, to the wizard as user input.
     */
    class ScopeListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
		{
			userInputReceived((Component) e.getSource(), e);
		}
    }
    
    /**
     * Forwards the event as ScopeListener does, then casts the event item to a ScopeRadioButton
     * and reads its selection state.
     */
    class StaticScopeListener extends ScopeListener
    {
    	public void itemStateChanged(ItemEvent e)
    	{
    		super.itemStateChanged(e);
    		
    		ScopeRadioButton src;
    		
    		src = (ScopeRadioButton) e.getItem();
    		
    		src.isSelected();
    	}
    }
    
    /**
     * Radio button whose label, action command, component name, tooltip and mnemonic are all keyed
     * by the option's enum name in this class's resources. It starts unselected and joins the
     * given group when it is constructed.
     */
    class ScopeRadioButton extends JCommonRadioButton
    {
        public ScopeRadioButton(ButtonGroup grp, ScopeOption opt)
		{
		    super(getString(opt.name()));
		    setActionCommand(opt.name());
		    setName(opt.name());
		    setSelected(false);
		    setToolTipText(getString(opt.name() + ".tooltip"));
		    setMnemonic(ResourceManager.getHotKey(GenericRelationshipEditScope.class, opt.name()));
		    grp.add(this);
		}

    }
}
