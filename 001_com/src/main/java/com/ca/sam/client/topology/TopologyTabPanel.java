/*
 * A Spectrum tab that shows one service topology chart with its toolbar and keeps it in step with
 * the window bus. update receives the tab context, resolves the containing service and calls
 * changeChart, which swaps in another viewer chart through setChart when the service handle
 * differs. Chart node events come back through onTopoChartEvent and are published through
 * valueChanged as this tab's model context; non-cloned tabs also broadcast double-clicks and
 * service changes to the explorer. m_chart, m_currentServiceMH and m_chartSettings are shared
 * state that setChart sets together, while removeCurrentChart drops the chart but keeps its
 * settings. An unlicensed panel skips all setup and has no chart or toolbar.
 */
package com.ca.sam.client.topology;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.window.ExitListener;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.bus.ChangeContextListener;
import com.rendato.spectrum.app.swing.window.bus.ChangeContextMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.swing.window.bus.WindowContextComponent;
import com.rendato.spectrum.app.topo.client.landscape.LandscapeUtils;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.ca.sam.client.topology.chart.ChartSettings;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.chart.TopoChartEvent;
import com.ca.sam.client.topology.chart.TopoChartEventListener;
import com.ca.sam.common.topology.servlet.TopoUtilRequestHandler;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * This a tab on the Spectrum windows app.
 * 
 * It shows the topology chart of the service in the current context and publishes
 * the selected chart node as the model context of the tab.
 */
public class TopologyTabPanel extends ServiceStatusTabPanel implements TopoChartEventListener, ChangeContextListener, ExitListener, Cloneable, Disposable {
	private static final long serialVersionUID = 1L;

        /**
         * Attributes, with their value types, fetched for a model whenever it is published as the
         * tab context; valueChanged requests exactly these IDs.
         */
        public static AttributeColumnMap s_modelContextAttrMap = new AttributeColumnMap();
        
        /**
         * This attribute ids are for the entity right-clicked, and selected. They may or may not be the same.
         */
        static {
            s_modelContextAttrMap.add(AttributeID.MODEL_NAME, String.class);
            s_modelContextAttrMap.add(AttributeID.MTYPE_NAME, String.class);
            s_modelContextAttrMap.add(AttributeID.MODEL_CLASS, Integer.class);
            s_modelContextAttrMap.add(AttributeID.CONNECTOR_LIST, Collection.class);
            s_modelContextAttrMap.add(AttributeID.OFFLINE, Integer.class);
            s_modelContextAttrMap.add(AttributeID.ENTERPRISE_CI, Boolean.class);
            s_modelContextAttrMap.add(AttributeID.SECURITY_STRING, String.class);
            s_modelContextAttrMap.add(AttributeID.SIGNIFICANT_MH, CsModelHandle.class);
            s_modelContextAttrMap.add(AttributeID.NETWORK_ADDRESS, String.class);
        }
        
        /**
         * Constructs a new TopologyTabPanel.  
         * @param appContext
         * @param id
         */
        public TopologyTabPanel( ApplicationContext appContext, String id )
        {
        	// The early return for an unlicensed install leaves m_chart, m_toolbar and
        	// m_topoRenderContext null and registers no listeners, which is why clone tests
        	// m_chart first.
        	super( appContext, id, ServiceStatusItem.LANDSCAPE_SERVICE);
        	if (false == TopoChart.checkTSLicensing()) {
        		return;
        	}
            setLayout( new BorderLayout() );
            
            // Settings left here by clone are taken once and removed, so only the next panel built
            // inherits them; when there are none, null is passed on to the chart.
            m_chartSettings = (ChartSettings)context.getObject(CONTEXT_CHART_SETTINGS, "application");
            if (null != m_chartSettings) {
            	context.removeObject(CONTEXT_CHART_SETTINGS, "application");
            }
            
            // With no service yet, the chart is built for domain 0 and setChart loads it with an
            // empty handle string, leaving m_currentServiceMH null so the first changeChart call
            // always switches charts.
            TopoChart newChart = loadServiceChart( null, m_chartSettings );
            setChart( newChart, null, true, false );
            
            // --- Toolbar is connected with the panel.
            m_toolbar = new TopologyToolbar( m_chart );
            this.add( m_toolbar, BorderLayout.NORTH );
            m_toolbar.init( locale );
            
            // Use ModelTabRenderContext to keep track the last good context.
            m_topoRenderContext = new ModelTabRenderContext( appContext );
            // valueChanged publishes under this name. renderContext is pointed at the same object,
            // so valueChanged starts with no old context name to report.
            m_topoRenderContext.setContextName( TOPO_MODEL_CONTEXT );
            renderContext = m_topoRenderContext;
                        
            // This registration is paired with the unregister and removeExitListener calls in
            // dispose.
            WindowBus bus = WindowBus.getBus( null );
            bus.registerMessageListener( this );
            ViewRegistry.addExitListener( this );
        }
        
        /**
         * Does nothing.
         */
        protected void addToPopupMenu( JPopupMenu popup, List selected )
        {
        }
        
        /**
         * Select this tab for the topology context and pass the context on to the explorer.
         */
        @Override
        public Boolean changeContext( String toTab, Object contextToChange )
        {
            Boolean result = Boolean.FALSE;

            // Cloned tabs never take the context. Only a request addressed to "topology" selects
            // this tab, forwards the context to the explorer and returns TRUE.
            if ( !isCloned() ) {
                if ( "topology".equals( toTab ) ) 
                {
                    selectThisTab();
                    WindowBus.broadcast( null, new ChangeContextMessage( "explorer", contextToChange ) );
                    result = Boolean.TRUE;
                }
            }
            return result;
        }

        @Override
        public Object clone()
        {
        	// an unlicensed panel has no chart: its clone is as empty as it is
        	if (null == m_chart) return super.clone();
        	// save the chart settings before the panel is cloned
        	ChartSettings chartSettings = m_chart.exportSettings();
        	// The live chart's settings are parked in the application context under
        	// CONTEXT_CHART_SETTINGS, where the constructor reads and removes them.
        	context.setObject(CONTEXT_CHART_SETTINGS, "application", chartSettings);
            TopologyTabPanel newPanel = (TopologyTabPanel)super.clone();
            newPanel.allowEdit( false ); // for sure, even if there is already an instance running.
            return newPanel;
        }
        
        protected void allowEdit( boolean bAllow ) {
        	// Requires a chart; clone calls this only after checking m_chart.
        	m_chart.setAllowEdit( bAllow );
        	System.out.println( "TBI: setEditAllowed( boolean bAllowed ) " + bAllow );
        	
        }
        
        /** Do nothing */
        @Override
        public void clear() { }
        
        /** Release any resources stored by the tab panel. */
        @Override
        public void dispose()
        {
            // Teardown reverses construction: the toolbar goes first, then the bus listener, then
            // the chart, which is closed.
            if (null != m_toolbar) {
                m_toolbar.dispose();
                m_toolbar = null;
            }
            
            WindowBus bus = WindowBus.getBus( null );
            bus.unregisterMessageListener( this );

            // removeCurrentChart saves the closed chart's settings, which are dropped on the next
            // line since the panel is going away.
            removeCurrentChart( true );
            
            m_chartSettings = null;
            
            ViewRegistry.removeExitListener( this );
            Disposer.defaultDispose( this );
        }

        @Override
        public void exiting()
        {
        }

        // Creates a viewer chart for the domain of the given service.
        private TopoChart loadServiceChart( CsModelHandle serviceMH, ChartSettings chartSettings )
        {
            // Always builds a viewer chart with no tab lookup. A null service maps to domain ID 0;
            // any other service maps to its handle's model domain ID.
            TopoChart newChart = new TopoChart( null, TopoChart.Role.VIEWER, context );
            newChart.initGraphGUI( null == serviceMH ? 0 : serviceMH.getModelDomainID(), chartSettings );
            return newChart;
        }
       
        private void removeCurrentChart( boolean bClose )
        {
            // Does nothing when no chart is shown. With bClose false, the chart is only detached
            // and left open.
            if ( null != m_chart ) {
            	// keep the settings of the chart being removed
            	m_chartSettings = m_chart.exportSettings();
            	m_chart.removeTopoChartEventListener( this );
            	m_chart.setVisible( false );
                remove( m_chart );
                if ( bClose ) {
                	m_chart.close();
                }
                m_chart = null;
            } 
        }
        
        /**
         * If bCloseCurrent is false, then the old chart is removed but not closed.
         * @param newChart
         * @param newServiceMH
         * @param bLoad
         * @param bCloseCurrent
         */
        protected void setChart( TopoChart newChart, CsModelHandle newServiceMH, boolean bLoad, boolean bCloseCurrent )
        {
           // The old chart is removed before the new one is added to the center, so the panel
           // never holds two charts. newChart must not be null.
           removeCurrentChart( bCloseCurrent );
           
            // tab panel is layed out with topochart in center
            this.add( newChart, BorderLayout.CENTER );
            newChart.setVisible(true);
            m_chart = newChart;
            validate();
            if ( bLoad ) {
            	// Loads only when asked: a null handle loads the empty string, and any other
            	// handle loads its toString form.
            	m_chart.loadChart( null == newServiceMH ? "" : newServiceMH.toString() );
            }
            if ( null != m_toolbar ) {
            	m_toolbar.setChart( m_chart );
            }
            // The listener is attached after loading, and the settings and service handle are
            // taken last, so changeChart compares against this service from now on.
            m_chart.addTopoChartEventListener( this );         
            m_chartSettings = m_chart.exportSettings();
            m_currentServiceMH = newServiceMH;
        }
        
        @Override
        public void onTopoChartEvent( TopoChartEvent event )
        {
            if (TopoChartEvent.EventID.NODE_OPEN_REQ == event.getEventID()) {
                // The chart object ID of an open request is expected to be a Long model handle.
                long lModelHandle = (Long)event.getChartObjectID();
                // Handles OPEN if not cloned.
                // Open node in explorer, if double-click and valid CsModelHandle.
                if ( !isCloned() ) {
                    if ( 2 == event.getClickCount() ) {                             
                         // A double-click on a node with handle 5 sends handle 5 to the explorer.
                         // Handles of 0 or below are not sent, and single clicks are never sent.
                         if ( lModelHandle > 0 ) {
                        	CsModelHandle  selectedMH = new CsModelHandle( lModelHandle );
                        	WindowBus.broadcast( null, new ChangeContextMessage( "explorer", selectedMH ) );
                         }
                    } 
                }
                // selection is passed on to other tabs, also from a cloned tab.
                valueChanged( new CsModelHandle( lModelHandle ) );                     
            } else if ( TopoChartEvent.EventID.NODE_SELECTED == event.getEventID() ) {
                CsModelHandle mh = null;
                // The selection is read back from the chart. A handle of 0 or below means no node,
                // and valueChanged(null) then clears the tab context.
                long lModelHandle = m_chart.getSelNodeID();
                if ( lModelHandle > 0 ) {
                	mh = new CsModelHandle( lModelHandle );
                }
                valueChanged( mh );  
            }
        }
                
        @Override
        public void update( TabRenderContext newContext )
        {
        	// Identity check: the same context object that was last applied is ignored.
        	if ( newContext == m_previousContext ) {
        		return;
        	}
        	CsModelHandle selectedMH = (CsModelHandle)newContext.getAttrValue( AttributeID.SELECTED_MH );
        	CsModelHandle newServiceMH = (CsModelHandle)newContext.getAttrValue( AttributeID.CONTAINER_SERVICE );
        	
       		// A context without a containing service leaves the chart unchanged.
       		if ( null == newServiceMH ) {
        		return;
        	}
        	
        	// No service handle: for model class 0xFFFF look up the top level service
        	// of the only landscape.
        	if ( 0 == newServiceMH.getModelHandle() ) {
        		Integer modelClass = (Integer)newContext.getAttrValue( AttributeID.MODEL_CLASS );
        		// (int)0xFFFFL is 65535, compared against the model class attribute; for any other
        		// class, update goes on with service handle 0.
        		if ( null != modelClass && (int)0xFFFFL == modelClass.intValue() ) {
        			TopoUtilRequestHandler handler = new TopoUtilRequestHandler();
        			try {
        				long domainID = 0x0010000000000000L;
        				long[] domainIDList = LandscapeUtils.getAllLandscapeIDs();
        				// Gives up unless exactly one landscape exists; it also gives up if the
        				// handler reports failure or anything is thrown. The chart then stays as
        				// it is.
        				if (null == domainIDList || domainIDList.length < 1) {
        					return;
        				}
        				if (domainIDList.length != 1) {
        					return;
        				}
        				domainID = domainIDList[0];
        				newServiceMH = handler.getTopLevelServiceHandle(domainID);
        				if (false == handler.isOK()) {
        					return;
        				}
        			} catch(Throwable th) {
        				return;
        			}
        		}
        	}
        	
        	// A successful change records the context, both for the identity check above and as
        	// the fallback selection used below.
        	if ( changeChart( newServiceMH, selectedMH ) ) {
        		// making sure the selected node stayed selected
        		if ( null != m_chart && m_chart.isToggleOn("action.spot",false) ) {
        			valueChanged( selectedMH );
        		}
        		m_previousContext = newContext;
        	} else {
        		if (!isCloned() && null != m_previousContext) {
        			CsModelHandle prevMH = (CsModelHandle)m_previousContext.getAttrValue( AttributeID.SELECTED_MH );
        			// go back to the selection for the previous good service context
        			if ( null != prevMH ) {
        				WindowBus.broadcast( null, new ChangeContextMessage( "explorer", prevMH ) );
        			}
        		}
        	}
         }

        /**
         * Change chart.
         */
        public boolean changeChart( CsModelHandle newServiceMH, CsModelHandle selectedMH )
        {  
        	boolean bNewChart = false;
            // If new topology of interest is not loaded yet, 
        	if ( null == m_currentServiceMH || newServiceMH.getModelHandle() != m_currentServiceMH.getModelHandle() ) {
        		// A cached chart is reused without reloading. Otherwise a new viewer chart is
        		// built with the settings of the chart now shown, or with the last saved settings
        		// if no chart is shown.
        		TopoChart newChart = m_chartCache.get( newServiceMH );
        		bNewChart = null == newChart;
        		
        		if ( bNewChart ) {
        			if ( null != m_chart ) {
                		m_chartSettings = m_chart.exportSettings(); 
                	}
                	newChart = loadServiceChart( newServiceMH, m_chartSettings );
        		}
                // chart is put onto panel.
            	setChart( newChart, newServiceMH, bNewChart, true );
            	if ( !isCloned() ) {        	
            		// select the selected node, or else the service, in the explorer
                	CsModelHandle selThisMH = null == selectedMH ? newServiceMH : selectedMH;
                	WindowBus.broadcast( null, new ChangeContextMessage( "explorer", selThisMH ) );
            	} 
        	} 
            	
        	// With the spot toggle on, the selected node is highlighted, or -1 is passed when
        	// nothing is selected.
        	if ( null != m_chart && m_chart.isToggleOn("action.spot",false) ) {
        		m_chart.highlightSelectedNode( null == selectedMH ? -1 : selectedMH.getModelHandle(), true, true );
        	}
        	return true;

        }

        /**
         * Publish the given model as the context of this tab, or clear the context for null.
         */
        public void valueChanged( CsModelHandle mh )
        {
            if ( null != mh ) {
                // The old context name is reported only when renderContext had been switched away
                // from this tab's own context; otherwise null is passed.
                String new_context_name = renderContext != m_topoRenderContext ? m_topoRenderContext.getContextName() : null;
                renderContext = m_topoRenderContext;
                ArrayList<Model> model_context_list = new ArrayList<Model>();
                try {
                    // The repository is looked up on every call and asked for exactly the
                    // attribute IDs of s_modelContextAttrMap.
                    ModelRepository modelRepository = (ModelRepository)ContextFactory.getContextObject( "com.rendato.topo.ModelRepository",
                            "global", new ClientApplicationContext() );
                    int[] attrIDs = s_modelContextAttrMap.getAttrIDs();
                    Model serviceModel = modelRepository.getModel( mh, attrIDs, null );
                    serviceModel.setAttrColumnMap( s_modelContextAttrMap );
                    // A model whose error is not 0 is left out, so the published context is then
                    // an empty list rather than null.
                    if ( 0 == serviceModel.getError() ) {
                        model_context_list.add( serviceModel );
                    }
                    m_topoRenderContext.setContext( model_context_list );
                    fireTabPanelChange( m_topoRenderContext, new_context_name );
                } catch ( Exception e ) {
                    e.printStackTrace();
                    m_topoRenderContext.setContext( null );
                    fireTabPanelChange( m_topoRenderContext, new_context_name );
                }
                // Only the focused tab also broadcasts the changed message, carrying the render
                // context and no context component.
                if ( isFocusOwner() ) {
                    WindowContextComponent comp = null;
                    changedMessage.setContext( renderContext );
                    changedMessage.setContextComponent( comp );
                    WindowBus.broadcast( this, changedMessage );
                }
            } else if ( m_topoRenderContext != null ) {
                m_topoRenderContext.setContext( null );
                fireTabPanelChange( m_topoRenderContext, m_topoRenderContext.getContextName() );
            }
        }
        
        /**
         * The last context that update applied; it is compared by identity and read for its
         * selected handle when a later change fails.
         */
        private TabRenderContext  m_previousContext;
    	private ModelTabRenderContext m_topoRenderContext;
    	/**
    	 * Settings of the most recent chart, refreshed whenever a chart is set or removed, and
    	 * handed to charts built later.
    	 */
    	private ChartSettings 	m_chartSettings;
    	
    	/**
    	 * Key under which clone passes chart settings to the panel constructor through the
    	 * application context's "application" scope.
    	 */
    	private static final String CONTEXT_CHART_SETTINGS = TopologyTabPanel.class.getName() + ".chartsettings"; 

    	private TopologyToolbar	 m_toolbar;
        private TopoChart   m_chart;
        
        public String	TOPO_MODEL_CONTEXT = "com.ca.sam.client.topology.TopologyTabPanel";
    	
        // ServiceMH - TopoChart
        private final Hashtable<CsModelHandle, TopoChart> m_chartCache = new Hashtable<CsModelHandle, TopoChart>();
        /**
         * Handle of the service whose chart is shown; it stays null until changeChart loads a
         * service.
         */
        private CsModelHandle m_currentServiceMH = null;

}
