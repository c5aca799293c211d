/*
 * Provides an abstract table panel whose rows come from a subclass through updateTable, and
 * refresh calls updateTable before the parent's refresh. Each constructor calls the parent
 * constructor, sets the print name, resets the table with the model, sizes the view and adds the
 * toolbar. The first constructor builds an empty client table model itself from the application's
 * attribute config. The toolbar holds an optional print button, an export button, a separator and
 * the filter field. dispose releases the export button before the parent's dispose.
 */
package com.rendato.spectrum.app.topo.client.table;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collections;

import javax.swing.JToolBar;

public abstract class CustomModelTablePanel extends JModelTablePanel
    implements Disposable
{
    private static final long    serialVersionUID = 1L;
    private static final int TOOL_BAR_HEIGHT = 20;
    /**
     * Kept so that dispose can release it; it stays null until addToolbar builds the toolbar.
     */
    private TableExportButton exportButton = null;

    public CustomModelTablePanel(TableConfig tableConfig, 
        ApplicationContext context, Model selectedModel) {
        super(null, tableConfig, context, selectedModel);
        setPrintableName(ResourceManager.getString(JRefreshableTablePanel.class, "defaultPrintName"));
        try {
            // If getting the config or building the model throws, the stack trace is printed and
            // resetTable below runs with whatever modelListTM holds after the parent constructor.
            ClientAttributeConfig clientAttrConfig = (ClientAttributeConfig) ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", "application",
                new ClientApplicationContext());
            // no rows should be set into the new table model.
            modelListTM = new ClientModelListTableModel(Collections.EMPTY_LIST, clientAttrConfig, 0x000000a, true);
        } catch(Exception e) {
            e.printStackTrace();
        }
        resetTable(tableConfig, modelListTM);
        setViewableSize();
        addToolbar();
    }

    public CustomModelTablePanel(ClientModelListTableModel modelListTM,TableConfig tableConfig,ApplicationContext context,Model selectedModel)
    {
        super(modelListTM, tableConfig, context, selectedModel);
        setPrintableName(ResourceManager.getString(JRefreshableTablePanel.class, "defaultPrintName"));
        resetTable(tableConfig, modelListTM);
        setViewableSize();
        addToolbar();
    }

    /**
     * Updates the table data, then refreshes the panel.
     */
    @Override
    public void refresh() {
        // updateTable runs before super.refresh, so the parent's refresh sees the table after the
        // subclass has updated it.
        updateTable();
        super.refresh();
    }
    
    /**
     * Re-implemented from parent to include a print button in the toolbar.    
     */
    @Override
	public JToolBar addToolbar() {
		// Because of this guard, later calls return the existing toolbar and never add a second
		// one to the panel.
		if ( toolbar == null )
		{
			// The separator is 5 pixels wide and TOOL_BAR_HEIGHT, which is 20, pixels high.
			Dimension sepDim = new Dimension( 5, TOOL_BAR_HEIGHT );
			
			// toolbar is null on entry, so this code relies on initToolBar to create it before the
			// adds below.
			initToolBar();
			// The cast requires the table to implement PrintableComponent. The print button is
			// added only when the table has a print name.
			PrintableComponent pc = (PrintableComponent)getTable();
			if ( pc.getPrintableName() != null )
				toolbar.add( new PrintButton(getTable(), pc, true) );

			exportButton = new TableExportButton( getTable(), true );
			toolbar.add( exportButton );

			toolbar.addSeparator(sepDim);
						
			initFilterFieldAndAdd();

			ComponentUtils.setComponentsColors(toolbar, getBackground(), getForeground());

			add( toolbar, BorderLayout.NORTH );
		}
		
		return toolbar;
	}

    @Override
	public void dispose() {
		// exportButton is null when addToolbar never built the toolbar.
		if (exportButton != null) {
			exportButton.dispose();
		}
	
		super.dispose();
	}
	/***
	 * Updates the table content; called on each refresh.
	 */
    public abstract void updateTable();
}
