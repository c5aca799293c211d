/*
 * Base table panel for the topology lists. The constructor stores the chart, turns off automatic
 * colors, adds a toolbar, and puts print and export buttons in front of the toolbar's items. Both
 * buttons set the printable name from the subclass's getPrintoutTitle just before running their
 * normal action, so the title is computed when the button is clicked.
 */
package com.ca.sam.client.topology.chart;

import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;

import java.awt.event.ActionEvent;

/**
 * AbstractTopoListPanel is the base class for CI and Edge list displays
 *
 */
public abstract class AbstractTopoListPanel extends JTablePanel {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Starts false; subclasses set it while handling a selection event so that a change they cause
	 * themselves is not handled again.
	 */
	boolean m_bIsProcessingEvent = false;
	
    protected static final String SUBAPPCONTEXT = "sam";
    
    protected TopoPopupMenu				m_popupMenu;
	protected TopoChart 		m_chart;
    
    protected AbstractTopoListPanel( AttributeTableModel dataModel, TableConfig tableConfig, 
    								ApplicationContext context, TopoChart chart ) {
        super(dataModel, tableConfig, context);
        
        m_chart = chart;
        
        // Set up the controls
        autoSetColors(false);
        addToolbar();
        PrintButton prnBtn = new PrintButton( this, table ) {
			public void actionPerformed(ActionEvent action_event) {
				AbstractTopoListPanel.this.setPrintableName( AbstractTopoListPanel.this.getPrintoutTitle() );
		        super.actionPerformed(action_event);
			}        	
        };
        TableExportButton expBtn = new TableExportButton( table ) {
			public void actionPerformed(ActionEvent action_event) {
				AbstractTopoListPanel.this.setPrintableName( AbstractTopoListPanel.this.getPrintoutTitle() );
		        super.actionPerformed(action_event);
			}        	
        };
        // Indexes 0 and 1 place print first and export second, ahead of any items already on the
        // toolbar.
        getToolBar().add(prnBtn, 0);
        getToolBar().add(expBtn, 1);        
    }
    
    /**
     * Returns string which identifies printed list 
     * @return Returns string which identifies printed list 
     */
    protected abstract String getPrintoutTitle();
}
