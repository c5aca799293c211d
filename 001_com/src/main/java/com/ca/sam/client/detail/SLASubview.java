/*
 * Shows, in a details panel, a searchable, printable and exportable table of the SLOs associated
 * with one model. setupView stores that model's handle as the only context handle, reads its
 * associations from the relation repository, then builds the toolbar and the table. The rows stay
 * empty until the panel is first shown or refresh is called; both paths run getSLAInfo, which
 * queues a pool task that hands the work straight back to the Swing event thread to re-read the
 * associations, rebuild the rows and enable repository listening. Attribute-change callbacks
 * rebuild the rows again, and dispose stops listening and clears the view handle so that loads
 * already queued do nothing.
 */
package com.ca.sam.client.detail;

import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.topo.client.details.DynamicViewExtension;
import com.rendato.spectrum.app.topo.client.lock.ModelLocker;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ScheduleDefs;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.DateTimeUtils;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.service.SLABean;
import com.ca.sam.client.service.SLABean.SLO_ATTRS;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.swing.SwingUtilities;

/**
 * UI to show SLAs in a SLOGroup
 */
public class SLASubview extends JSummaryDetailsPanel implements
	DynamicViewExtension, ModelListener, ModelLocker {
	
	private static final long serialVersionUID = 1L;
	
	private ModelRepository modelRep;
	
	/**
	 * Filtered handles whose SLO associations are queried; setupView fills it with the single
	 * viewed model, so it normally holds at most one entry.
	 */
	private ArrayList<CsModelHandle> contextMHList = new ArrayList<CsModelHandle>();
	
	protected RelationRepository relationRepository;
	
	/**
	 * Result of the association lookup; populateTable reads only its first element, which it casts
	 * to an Association array.
	 */
	private List assocsList = null;
	/**
	 * Makes setVisible trigger the load only on the first time the panel is shown; later loads
	 * come from refresh.
	 */
	private boolean firstTime = true;
	
    private JTablePanel tablePanel;

    private DefaultAttributeTableModel tableModel;

    /**
     * Handle of the model being viewed; set to null by dispose, which makes getSLAInfo and any
     * queued event-thread load do nothing.
     */
    private CsModelHandle viewMH;
    //Toolbar object.
    private AbstractToolBar toolBar;
		
    /**
     * Create a new instance of the panel.
     */
    public SLASubview() {
    	setLayout(new BorderLayout(5, 5));
    }
    
    /* (non-Javadoc)
	 * @see com.rendato.spectrum.app.topo.client.details.DynamicViewExtension#getAttributeList()
	 */
	public List<Integer> getAttributeList() {
        // Empty because the rows are fetched through the model repository in populateTable, so the
        // host needs to supply no model attributes.
        ArrayList<Integer> list = new ArrayList<Integer>();
        //don't need any model data supplied to this class
		return list;
	}

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.topo.client.details.DynamicViewExtension#setupView(com.rendato.spectrum.app.util.context.ApplicationContext, com.rendato.spectrum.app.util.common.Model)
	 */
	public boolean setupView(ApplicationContext appContext, Model model) {
		  try {
			  // Both repositories are looked up in the global scope of the given application
			  // context.
			  modelRep = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", appContext);
			  //assign viewMH
			  viewMH =  model.getMH();
			  //get relation repository
			  relationRepository = (RelationRepository) ContextFactory.getContextObject ("com.rendato.topo.RelationRepository", "global", appContext); 
		    		// The viewed model becomes the only context handle; setMHList drops it if it
		    		// is null or the null model handle.
		    		List<CsModelHandle> mhList = new ArrayList<CsModelHandle>(1);
		    		mhList.add(viewMH);
		    		setMHList(mhList);

		    	//get assoc list
		        if (contextMHList.size() > 0) {
		            // Associations are looked up with the context handles on the left side, so
		            // each association's right handle is an SLO model, as populateTable expects.
		            assocsList = relationRepository.getAssociations(Association.CI_SLO_REL_ID, contextMHList, Side.LEFT_SIDE, null);
		        } else {
		            assocsList = new ArrayList();
		        }
		        
		  } catch (Throwable e) {
			  //log exception
			  ErrorLog.logExceptionWithStack(e);
		  }
		  
	      // The toolbar must exist before createTable, which adds the print, export and search
	      // controls to it; both run even when the lookup above threw.
	      createToolbar();
		  
	      // The table config is resolved in the "sam" sub-application context, not the context
	      // passed in.
	      createTable(appContext.getSubAppContext("sam"));
	
		 // Always reports success; failures above are only logged.
		 return true;
	}

    
    /**
     * Sets the model handles whose SLA associations are shown.
     * 
     * @param mhList
     *            the list of model handle objects to query
     */
    public void setMHList(List mhList) {
    	// The list is cleared first, so each call replaces the previous handles instead of adding
    	// to them.
    	contextMHList.clear();

        if (mhList != null) {
            for (int i = 0; i < mhList.size(); i++) {
                CsModelHandle mh = (CsModelHandle) mhList.get(i);
                // Null entries and the null model handle are skipped; for example, [a, null,
                // NULL_MODEL_HANDLE, b] leaves [a, b].
                if (mh != null && !mh.equals(CsModelHandle.NULL_MODEL_HANDLE)) {
                    contextMHList.add(mh);
                }
            }
        }
    }
    
    /* (non-Javadoc)
	 * @see com.rendato.spectrum.app.topo.client.details.DynamicViewExtension#displayRefreshButton()
	 */
	public boolean displayRefreshButton() {
		return true;
	}

    /**
     * Create the toolbar for this panel.
     */
    private void createToolbar() {
    	// The toolbar only hosts the controls added by createTable; its own action handler does
    	// nothing.
    	toolBar = new AbstractToolBar() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
			}
    	};
    	toolBar.setBorderPainted(false);
    	this.add(toolBar, BorderLayout.NORTH);    	
    }

    /**
     * Create the table.
     * 
     * @param appContext
     */
    private void createTable(ApplicationContext appContext) {
        try {
            // create table model
        	TableModelRenderContext renderContext = new ClientTableModelRenderContext();
            ParseContext pc = renderContext.getEvaluationContext().getParseContext(); // table model's parse context
            // create table config
            TableConfigFactory tblConfigFactory = (TableConfigFactory) ContextFactory
                    .getContextObject( "com.rendato.util.table.config.tableConfigFactory", "sub-application", appContext );
            // The parse context comes from the same render context, so the config is set up for
            // this table model's expression evaluation.
            TableConfig tableConfig = tblConfigFactory.newInstance( "SLA-table-config", pc, appContext );

            // The seven SLO columns; populateTable writes each value by looking up that
            // attribute's column index rather than by position.
            List<Integer> columns = new ArrayList<Integer>(); 
            columns.add(new Integer(AttributeID.SLO_NAME));
            columns.add(new Integer(AttributeID.SLO_DESCRIPTION));
            columns.add(new Integer(AttributeID.SLO_ACTIVE));
            columns.add(new Integer(AttributeID.SLO_ENABLED));
            columns.add(new Integer(AttributeID.SLO_MET));
            columns.add(new Integer(AttributeID.SLO_UPDATE_TIME));
            columns.add(new Integer(AttributeID.SLO_FAILURE_TIME));
            
            // Starts with no rows; populateTable fills it later.
            tableModel = new DefaultAttributeTableModel (columns, new ArrayList());


            // create table panel
            tablePanel = new JTablePanel( tableModel, tableConfig, appContext );

            JAttributeTable table = (JAttributeTable) tablePanel.getTable();

            tablePanel.setPrintableName(ResourceManager.getString("com.ca.sam.client.detail.SLATitle"));
            // Printing uses the inner attribute table, with the printable name set on the panel
            // above.
            PrintButton pb = new PrintButton(this, (PrintableComponent)table);
            pb.setBackground(getBackground());
            pb.setForeground(getForeground());
            pb.setBorderPainted(false);
            toolBar.add(pb);
        	
        	TableExportButton exportButton = new TableExportButton(table);
        	toolBar.add(exportButton);

        	toolBar.addSeparator(new Dimension(5, 20));
        	
        	// The search panel filters through the table's own managed model, so searches apply to
        	// whatever rows populateTable has loaded.
        	JTableSearchPanel searchPanel = new JTableSearchPanel((ManagedTableModel)table.getModel());
        	searchPanel.setMaximumSize(new Dimension(200, 20));
        	searchPanel.setMinimumSize(new Dimension(30, 20));
        	searchPanel.setPreferredSize(new Dimension(100, 20));
        	toolBar.add(searchPanel);
        	
        	// Applies the panel's colours to every control on the toolbar, including the export
        	// button and search panel.
        	ComponentUtils.setComponentsColors(toolBar, getBackground(), getForeground());

            // position table into tab
            add(tablePanel, BorderLayout.CENTER);            
        } catch ( Throwable t ) {
            // Any failure is logged and the panel is left without a table in its centre.
            ErrorLog.logException( "", t, true );
        }

    }
    
    private void populateTable()
    {
    	// Clearing the flag here lets the next refresh or getSLAInfo call start a new load.
    	retrieving = false;
    	//let's clean up the table
    	tableModel.removeAllRows();

    	List rowList = new ArrayList();
    	// Only the first element is used, which matches the single context handle; an empty list
    	// yields no rows.
    	Association[] as=assocsList.isEmpty() ? new Association[0] : (Association[])assocsList.get(0);

        for (int i = 0; i < as.length; i++) {
        	// Each association's right handle is read with the SLO attribute set, and this panel
        	// is passed as the listener.
        	Model m = modelRep.getModel(as[i].getRightMH(),SLABean.SLO_ATTRS, this);
        	if (m == null) {
        		continue;
        	}
        	SLABean slaBean = new SLABean();
        	if(m!=null){
	            slaBean.setName((String)m.getAt(SLO_ATTRS.SLO_NAME.ordinal()));
	            slaBean.setDescription((String)m.getAt(SLO_ATTRS.SLO_DESCRIPTION.ordinal()));
	            // The enabled flag is true only when the stored value is 0.
	            slaBean.setEnabled(((Integer)m.getAt(SLO_ATTRS.SLO_ENABLED.ordinal())).intValue() == 0 );
	            slaBean.setValidationThreshold((Float)m.getAt(SLO_ATTRS.SLO_VIOLATION_THRESH.ordinal()));
	            slaBean.setValidationThreshType((Integer)m.getAt(SLO_ATTRS.SLO_VIOLATION_TYPE.ordinal()));
	            slaBean.setOutageType((Integer)m.getAt(SLO_ATTRS.SLO_OBJECTIVE_TYPE.ordinal()));
	            slaBean.setOutageValue((Integer)m.getAt(SLO_ATTRS.SLO_OUTAGE_TYPE.ordinal()));
	            slaBean.setAlarmThreshold((Float)m.getAt(SLO_ATTRS.SLO_ALARM_THRESH.ordinal()));
        	}
            // These reads sit outside the null check; handles with no model are skipped above, so
            // a model is always present here.
            int met = ((Integer)m.getAt(SLO_ATTRS.SLO_MET.ordinal())).intValue();
            int active = ((Integer)m.getAt(SLO_ATTRS.SLO_ACTIVE.ordinal())).intValue();            
            long updateTime = ((Long)m.getAt(SLO_ATTRS.SLO_UPDATE_TIME.ordinal())).longValue();
            long failureTime = ((Long)m.getAt(SLO_ATTRS.SLO_FAILURE_TIME.ordinal())).longValue();
                        
            //translate the data to string for display
            //convert from java time to calendar year and time.
            //GMT -> Local time zone.
            Calendar calGMT = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            // Both calendars stand for the same instant; the local calendar uses the default time
            // zone, so the formatted text shows local time.
            calGMT.clear();
            calGMT.setTimeInMillis(updateTime);
            Calendar calLocal = new GregorianCalendar();
            calLocal.clear();
            calLocal.setTime(calGMT.getTime());
            String updateTimeStr = DateTimeUtils.formatDateTime( calLocal.getTime(), 1, 1 );
            //failure time
            calGMT.clear();
            // The same calendar pair is reused for the failure time after clearing.
            calGMT.setTimeInMillis(failureTime);
            calLocal.clear();
            calLocal.setTime(calGMT.getTime());
            String failuerTimeStr = DateTimeUtils.formatDateTime( calLocal.getTime(), 1, 1 );
            
            //populate the table
            AttributeColumnMap acm = tableModel.getAttrColumnMap();
            // The row key is the index into the association array, so SLOs skipped for having no
            // model leave gaps in the keys.
            ObjectRowList row = new ObjectRowList(new Integer(i));
            row.setAt(acm.getColumnIndex(AttributeID.SLO_NAME), slaBean.getName());
            row.setAt(acm.getColumnIndex(AttributeID.SLO_DESCRIPTION), slaBean.getDescription());
            //sla enabled by user
            if(!slaBean.isEnabled())
            	row.setAt(acm.getColumnIndex(AttributeID.SLO_ENABLED), ResourceManager.getString("com.ca.sam.client.service.SLATabPanel.StateDisabled"));
            else//enabled or active:
            {
                // Disabled takes precedence; only enabled SLOs are shown as active or inactive,
                // depending on the schedule's active value.
                if ( ScheduleDefs.SLO_ACTIVE.isActive( active ) ){
                	row.setAt(acm.getColumnIndex(AttributeID.SLO_ENABLED), ResourceManager.getString("com.ca.sam.client.service.SLATabPanel.StateActive"));
                }
                else
                	row.setAt(acm.getColumnIndex(AttributeID.SLO_ENABLED), ResourceManager.getString("com.ca.sam.client.service.SLATabPanel.StateInactive"));
            }
                       
            //sla met: if the SLA has never been updated, its met state is unknown
            if(updateTime != 0){
            	// For example, an updateTime of 0 puts the unknown met value and an empty update
            	// time in the row, while any non-zero time shows the stored met value and its
            	// formatted local time.
            	row.setAt(acm.getColumnIndex(AttributeID.SLO_MET), new Integer(met) );
            	row.setAt(acm.getColumnIndex(AttributeID.SLO_UPDATE_TIME), updateTimeStr);
            }
            else//updateTime is 0 
            {
            	row.setAt(acm.getColumnIndex(AttributeID.SLO_MET), ScheduleDefs.SLO_MET.UNKNOWN_ENUM );
            	// A failure time of 0 is likewise shown as an empty string below.
            	row.setAt(acm.getColumnIndex(AttributeID.SLO_UPDATE_TIME), "" ); 
            }
            //failure time
            if(failureTime != 0)
            	row.setAt(acm.getColumnIndex(AttributeID.SLO_FAILURE_TIME), failuerTimeStr);
            else
            	row.setAt(acm.getColumnIndex(AttributeID.SLO_FAILURE_TIME), "" );
            
            rowList.add(row);
        }
        // All rows are added in one call after the loop, so the table is refreshed once per
        // rebuild.
        tableModel.addRowsAndFire(rowList);        
    }

    
    /**
     * Guards against starting a second load while one is queued; populateTable resets it.
     */
    boolean retrieving = false;
    /**
     * kicks off a task to retrieve the SLA associations and fill the table
     */
    private void getSLAInfo() {
        // Nothing happens after dispose, because it sets viewMH to null.
        if ( !retrieving && viewMH != null) {
            retrieving = true; // this variable is reset when the table is populated

            // The handle is captured so that the queued work can detect that the panel was
            // disposed before it ran.
            final CsModelHandle fviewMH = viewMH;
            ThreadPool.addToGlobalQueue( new ThreadTask() {
                public String getName() {
                    return "SLASubview.getSLAInfo";
                }

                public void performTask() {
                    // The pool task only hands off: the association lookup and table rebuild both
                    // run on the Swing event thread, where the table model is updated.
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            // Skips the work if viewMH was cleared or replaced between queuing and
                            // running.
                            if ( viewMH != null && viewMH.equals( fviewMH ) ) {
                                                    		
                                //get slo info from slo group mh
                        	    if (contextMHList.size() > 0) {
                        	        assocsList = relationRepository.getAssociations(Association.CI_SLO_REL_ID, contextMHList, Side.LEFT_SIDE, null);
                        	    } else {
                        	        assocsList = new ArrayList();
                        	    }
                        	                                    	
                            	//populate table
                            	populateTable();
                            	//start listener
                            	modelRep.enableListener(SLASubview.this);
                            }
                        }
                    } );
                }
            } );
        }
    }


    /**
     * The first time the panel is shown, it starts the load; hiding and showing it again does not
     * reload.
     */
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);

        if (firstTime && aFlag) {
        	firstTime = false;
        	getSLAInfo();
        }
    }

    /**
     * Each refresh starts a new load unless one is already pending.
     */
    public void refresh() {
        getSLAInfo();
    }

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.topo.common.repository.ModelListener#attributeChanged(com.rendato.spectrum.app.util.common.CsModelHandle, int, java.lang.Object, java.lang.Object)
	 */
	public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
		//repopulate
		populateTable();
	}

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.topo.common.repository.ModelListener#areYouInterested(com.rendato.spectrum.app.util.common.CsModelHandle, java.lang.Integer)
	 */
	public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
		// Only SCHEDULE_DESCRIPTION changes reach attributeChanged, which then rebuilds all rows
		// rather than updating one cell.
		if (attrID.intValue() != AttributeID.SCHEDULE_DESCRIPTION) {
			return false;
		}
		return true;
	}
	

	
	/**
	 * 
	 * remove this Listener.
	 */
	public void dispose() {
		// Listening is stopped for the viewed handle only.
		if ( modelRep != null && viewMH != null ) {
					modelRep.stopListening( viewMH, this );
		}		
		// Clearing the handle makes getSLAInfo and any event-thread load that is still queued skip
		// their work.
		viewMH = null;
		super.dispose();
	}

	/**
	 * Losing the model lock needs no action here, because the panel only reads models.
	 */
	public void modelLockLost(CsModelHandle modelHandle, String message) {
	}
}
