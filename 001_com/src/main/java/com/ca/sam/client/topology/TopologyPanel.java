package com.ca.sam.client.topology;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.ca.sam.client.service.TabLookup;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.model.TemplateManager;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.JPanel;

/**
 * This panel puts the topology toolbar and chart together.
 *
 * To initialize, call createTopologyPanel(long, TabLookup, Locale, Role, ApplicationContext). 
 * This initializes everything except the model. To load a model, call
 * loadModel(CsModelHandle, boolean). When it is called with null, the default
 * new service template is loaded.
 */
public class TopologyPanel extends JPanel {
	static final long serialVersionUID = 1L;

	protected boolean m_bTemplateMode; // editing template or not.
	protected TopoChart m_topoChart;
	protected TopologyToolbar m_topoToolbar;
	
	/**
	 * If the topo licensing is not available, then quietly return null.
	 * If the tab lookup is not null, then put the topology chart on it.
	 */
	public static TopologyPanel createTopologyPanel(
		long domainID,
		TabLookup tabLookup, 
		Locale locale, 
		TopoChart.Role role, 
		ApplicationContext appContext) {

		// Without topology licensing no panel is built, and callers get null, the same as when
		// init fails.
		if (false == TopoChart.checkTSLicensing()) {
			return null;
		}
		
		TopologyPanel topoPanel = new TopologyPanel();
		boolean bRes = topoPanel.init(domainID, tabLookup, locale, role, appContext);
		// The chart is published under TopoChart.OBJECT_NAME only when init succeeded, so the
		// lookup never holds the chart of a panel that is returned as null.
		if (bRes && null != tabLookup) {
			tabLookup.put(TopoChart.OBJECT_NAME, topoPanel.m_topoChart);
		}
		return bRes ? topoPanel : null;
	}
	
	/**
	 * Constructors is private. Use createTopologyPanel to make one.
	 */
	private TopologyPanel() {
	}
	
	/**
	 * Closes the chart and disposes the toolbar.
	 */
	public void dispose() {
		// Each part is closed and its field nulled, so a second call skips the chart and toolbar
		// steps.
		if (null != m_topoChart) {
			m_topoChart.setVisible( false );
			remove( m_topoChart );
			m_topoChart.close();
			m_topoChart = null;
		}
		
		if ( null != m_topoToolbar ) {
			m_topoToolbar.dispose();
			m_topoToolbar = null;
		}
		this.removeAll();
	}

	private boolean init(
		long domainID,
		TabLookup tabLookup, 
		Locale locale, 
		TopoChart.Role role, 
		ApplicationContext appContext) {

		// In template mode loadModel leaves the chart as it is.
		m_bTemplateMode = TopoChart.Role.EDITOR_TEMPLATE == role;
		
		m_topoChart = new TopoChart( tabLookup, role, appContext );
		m_topoChart.initGraphGUI( domainID, null );
		m_topoChart.setVisible( true );
		m_topoToolbar = new TopologyToolbar( m_topoChart );
		m_topoToolbar.init( locale );
		
		setLayout( new BorderLayout() );
		this.add( m_topoToolbar, BorderLayout.NORTH );
		this.add( m_topoChart, BorderLayout.CENTER );
		this.validate();
		
		// editors start in edit mode
		if ( TopoChart.Role.EDITOR_SERVICE == role
		  || TopoChart.Role.EDITOR_TEMPLATE == role) {
			// Editor roles are switched into edit mode before setChart binds the toolbar to the
			// chart.
			m_topoChart.performAction( "action.mode.edit" );
		}
		m_topoToolbar.setChart( m_topoChart );
						
		return true;
	}
	
	/**
	 * Given handle of service to load, put the corresponding model on the chart.
	 */
	public boolean loadModel( CsModelHandle serviceMH, boolean bEditMode ) {
		boolean bRes = true;
		if ( !m_bTemplateMode ) {
			boolean bHandleIsTemplate = false;
			if (null == serviceMH ) {
				serviceMH = TemplateManager.getDefaultNewServiceMH();
			}
			// This is an identity comparison. Only the handle object returned by
			// getDefaultNewServiceMH loads as a template; an equal handle from elsewhere loads as
			// an ordinary service.
			if ( serviceMH == TemplateManager.getDefaultNewServiceMH() ) {
				bHandleIsTemplate = true;
			}
			bRes = m_topoChart.loadChart(  serviceMH.toString(), bHandleIsTemplate, false );
		}
		// In template mode this is always true, and nothing is loaded.
		return bRes;
	}
}
