/*
 * Table panel that listens to its own row selection and, once a selection change settles,
 * deselects every selected row that the MaintenanceModeList model reports as not selectable, so
 * only editable rows stay selected.
 */
package com.ca.sam.client.util;

import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.table.TableListSelectionModel;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// Table panel that removes non-selectable rows from the selection
class JTablePanelWithVeto extends JTablePanel implements ListSelectionListener
{
	private static final long serialVersionUID = 1L;

	MaintenanceModeList m_dataModel;

	public JTablePanelWithVeto (MaintenanceModeList dataModel, TableConfig tableConfig, ApplicationContext context)
	{
		super(dataModel, tableConfig, context, null, false);

		ListSelectionModel selModel = table.getSelectionModel();
		selModel.addListSelectionListener (this);

		m_dataModel = dataModel;
	}
	
	@Override
	public void dispose()
	{
		try
		{
			// Any exception while detaching is swallowed so that disposal still clears the model
			// reference.
			this.getTable().getSelectionModel().removeListSelectionListener(this);
		}
		catch (Exception e)
		{

		}
		m_dataModel = null;

	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Waiting until adjusting ends keeps the selection from being trimmed at every step of a
		// drag.
		if (false == e.getValueIsAdjusting())
		{
			ListSelectionModel selModel = (TableListSelectionModel)e.getSource();
			for (int iRowIndex = selModel.getMinSelectionIndex(); iRowIndex <= selModel.getMaxSelectionIndex(); ++iRowIndex)
			{
				if (selModel.isSelectedIndex(iRowIndex))
				{
					Object rowID = getVisibleRowIDByIndex (iRowIndex);
					if (false == m_dataModel.isSelectableRow(rowID))
					{
						// Each removal changes the selection, so the settled selection holds only
						// rows whose EDITABLE flag is true.
						table.removeRowSelectionInterval(iRowIndex, iRowIndex);
					}
				}
			}
		}
	}

}
