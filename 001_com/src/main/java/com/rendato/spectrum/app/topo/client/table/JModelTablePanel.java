package com.rendato.spectrum.app.topo.client.table;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.client.table.ClientPreferenceTableManager;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.OnDemandComponent;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.SourceTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.global.CsULongList;
import com.rendato.util.thread.ThreadPool;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class JModelTablePanel extends JTablePanel implements Disposable, ListSelectionListener, OnDemandComponent,
                                                             TableModelListener 
{

    private static final long serialVersionUID = 1L;
    protected ClientModelListTableModel modelListTM;
    protected Model selectedModel = null;
    protected CsModelHandle modelHandleToSelect = null;
    private boolean visible;
    protected int prefNumVisRows = -1;

    public JModelTablePanel(TableConfig tableConfig, ApplicationContext context, ClientAttributeConfig attrConfig)
        throws ContextException {
        this(new ClientModelListTableModel(Collections.EMPTY_LIST, attrConfig, 20, false), tableConfig, context);
    }

    public JModelTablePanel(TableConfig tableConfig, ApplicationContext context, ClientAttributeConfig attrConfig, String printNameTag)
        throws ContextException {
        this(new ClientModelListTableModel(Collections.EMPTY_LIST, attrConfig, 20, false), tableConfig, context,printNameTag, null,false);
    }

    public JModelTablePanel(ClientModelListTableModel modelListTM, TableConfig tableConfig, ApplicationContext context) {
        this(modelListTM, tableConfig, context, null, null, false);
    }

    public JModelTablePanel(ClientModelListTableModel modelListTM, TableConfig tableConfig, ApplicationContext context,
                            Model model) {
        this(modelListTM, tableConfig, context, null, model, false);
    }

    public JModelTablePanel(ClientModelListTableModel modelListTM, TableConfig tableConfig, ApplicationContext context,
                            String printNameTag) {
        this(modelListTM, tableConfig, context, printNameTag, null, false);
    }

    public JModelTablePanel(ClientModelListTableModel modelListTM, TableConfig tableConfig, ApplicationContext context,
            String printNameTag, boolean enableBackEndFilter) {
        this(modelListTM, tableConfig, context, printNameTag, null, enableBackEndFilter);
    }
         
    public JModelTablePanel(ClientModelListTableModel modelListTM, TableConfig tableConfig, ApplicationContext context,
            String printNameTag, Model model) {
        this(modelListTM, tableConfig, context, printNameTag, model, false);
    }

    public JModelTablePanel(ClientModelListTableModel modelListTM, TableConfig tableConfig, ApplicationContext context,
            String printNameTag, Model model, boolean enableBackEndFilter) {
        super(modelListTM, tableConfig, context, printNameTag, enableBackEndFilter);
        this.modelListTM = modelListTM;
        visible = false;
        if (model != null) {
            // Keep the model handle of the model in case the model object gets
            // refreshed during the updates.
            modelHandleToSelect = model.getMH();
        }
        selectedModel = model;
        // Selection events let valueChanged drop the pending handle when the user picks another
        // model.
        table.getSelectionModel().addListSelectionListener(this);

        // This panel only listens to the managed table model once resetTable is called
        ClientPreferenceTableManager mtm = (ClientPreferenceTableManager) getManagedTableModel();
        // The cast requires the managed table model to be a ClientPreferenceTableManager.
        mtm.removeTableModelListener(this);
    }

    /**
     * Queues the table model on the global thread pool to read the attributes for the table
     */
    private void readAttributes() {
        // Send the read requests to any readable table managers
        ThreadPool.addToGlobalQueue(modelListTM);
    }

    /**
     * Gets the preferred number of visible rows. This is the number displayed with no vertical scrolling.
     */
    public int getPreferredNumberOfVisibleRows() {
        return prefNumVisRows;
    }

    /**
     * Sets the preferred number of visible rows. This is the number displayed with no vertical scrolling.
     */
    public void setPreferredNumberOfVisibleRows(int prefNumVisRows) {
        // The width is kept, and the height becomes rows times row height, e.g. 10 rows at 16 px
        // give 160 px. setModelList uses this count instead of the list size unless it is -1.
        this.prefNumVisRows = prefNumVisRows;
        Dimension d = table.getPreferredScrollableViewportSize();
        int maxHeight = prefNumVisRows * table.getRowHeight();
        table.setPreferredScrollableViewportSize(new Dimension((int) d.getWidth(), maxHeight));
    }

    /**
     * Gets the model list corresponding to the table
     */
    public List<CsModelHandle> getModelList() {
        return modelListTM.getModelList();
    }

    /**
     * Sets the model list corresponding to the table
     */
    public void setModelList(List<CsModelHandle> modelList) {
        // After dispose, modelListTM is null, so only revalidation and reselection run.
        if (modelListTM != null) {
            if (modelList != null) {
            	int rows;
                modelListTM.setModelList(modelList);
                if (table != null) {
                	Dimension d = table.getPreferredScrollableViewportSize();
                	// With no preferred row count (-1), the viewport is sized to the whole list.
                	// For example, 50 models at a 16 px row height ask for 800 px.
                	rows = prefNumVisRows == -1 ? modelList.size() : prefNumVisRows;
                	int maxHeight = rows*table.getRowHeight();
                	table.setPreferredScrollableViewportSize(new Dimension((int)d.getWidth(),maxHeight));
                }
            } else
                modelListTM.removeAllRows();
            // Attributes are queued for reading only while the flag says visible. setVisible(true)
            // refreshes the table model instead.
            if (isVisible())
                readAttributes();
        }
        if (table != null)
            table.revalidate();

        if (modelHandleToSelect != null)
            setSelectedModel(modelHandleToSelect);
    }

    /**
     * Any other table model type is ignored and nothing changes. The listener is removed from the
     * old managed model before the swap and added after it, so this panel is registered once, on
     * the current managed model only.
     */
    public void resetTable(TableConfig tableConfig, AttributeTableModel newDataTM) {
        if (newDataTM instanceof ClientModelListTableModel) {
            if (getManagedTableModel()!= null) {
                // remove tableChanged listeners added after JModelTablePanel constuction
                getManagedTableModel().removeTableModelListener(this);
            }
            modelListTM = (ClientModelListTableModel) newDataTM;
            super.resetTable(tableConfig, newDataTM);

            if (getManagedTableModel() != null) {
                // Add tableChanged listeners to manged table model to reselect on tablechanges
                getManagedTableModel().addTableModelListener(this);
            }
            if (modelHandleToSelect != null) {            
                setSelectedModel(modelHandleToSelect);
            }
        }
    }

    /**
     * Sets the model objects corresponding to the table
     */
    public void setModelULongList(CsULongList mhList) {
        // A null list stays null, and setModelList then clears all rows.
        List<CsModelHandle> modelList = null;
        if (mhList != null) {
            modelList = new ArrayList<CsModelHandle>((int) mhList.get_count());
            for (int i = 0; i < mhList.get_count(); i++) {
                long mh = mhList.get_by_index(i, null);
                // Handles are narrowed from long to int, so values beyond the int range wrap.
                modelList.add(new CsModelHandle((int) mh));
            }
        }
        setModelList(modelList);
    }

    /**
     * Adds a model to the table model list
     */
    public void addModel(CsModelHandle modelHandle) {
        modelListTM.addModel(modelHandle);

        if (modelHandleToSelect != null && modelHandleToSelect.equals(modelHandle)) {
            // The model to select has been added back in, retest the
            // table's active selection
            setSelectedModel(modelHandleToSelect);
        }

        if (isVisible())
            readAttributes();
        if (table != null)
            table.revalidate();
    }

    /**
     * Adds a list of models to the table model list
     */
    public void addModels(List<CsModelHandle> modelList) {
        modelListTM.addModels(modelList);
        if (modelHandleToSelect != null && modelList.contains(modelHandleToSelect)) {
            // The model to select has been added back in, retest the
            // table's active selection
            setSelectedModel(modelHandleToSelect);
        }

        if (isVisible())
            readAttributes();
        if (table != null)
            table.revalidate();
    }

    /**
     * Removes a model from the table model list
     */
    public void removeModel(CsModelHandle modelHandle) {
        modelListTM.removeModel(modelHandle);
    }

    /**
     * Removes a list of models from the table model list
     */
    public void removeModels(List<CsModelHandle> modelList) {
        modelListTM.removeModels(modelList);
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Visibility is tracked in this panel's own flag and super.setVisible is not called. isVisible
     * reports this flag.
     */
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            if (visible)
                refresh();
            else
                table.clearSelection();
        }
    }

    public void refresh() {
        if (modelListTM != null)
            modelListTM.refresh();
    }

    public AttributeTableModel getDataTableModel() {
        AttributeTableModel attrTableModel = super.getDataTableModel();
        if (attrTableModel instanceof SourceTableModel) { 
            // The cast throws ClassCastException if the wrapped source is not a
            // ClientModelListTableModel.
            attrTableModel = (ClientModelListTableModel) ((SourceTableModel) attrTableModel).getSourceTableModel();
        }
        return attrTableModel;
    }
    
    /**
     * Gets the selected models for this table
     */
    public List<Model> getSelectedModels() {
       return getSelectedData(false);
    }
    
    /**
     * Gets the model handles of the selected models for this table
     */    
    public List<CsModelHandle> getSelectedModelHandles() {
        return getSelectedData(true);
    }
    
    /**
     * Gets the selected data based on whether model handles are requested
     * 
     * @param modelHandlesOnly true if model handles are requested.
     * @return the list of selected data.
     */
    private List getSelectedData(boolean modelHandlesOnly) {
        List selectedModels = new ArrayList();
        ClientModelListTableModel tableModel = (ClientModelListTableModel)getDataTableModel();
        ClientPreferenceTableManager mtm = (ClientPreferenceTableManager) getManagedTableModel();
        int [] selectedRows = getTable().getSelectedRows();
        
        for(int i =0; i<selectedRows.length; i++) {
          int row = selectedRows[i];
      
          // The table may have been recently refreshed and the selected model index is no longer 
          // in range.
          if (row<mtm.getRowCount()) {
              CsModelHandle mh = (CsModelHandle) mtm.getIdByRowIndex(row);
              // Without a ClientModelListTableModel, handles are returned even when Model objects
              // were asked for, so getSelectedModels can then hold CsModelHandle entries.
              if (modelHandlesOnly || tableModel == null) {
                  selectedModels.add(mh);   
              } else {           
                  selectedModels.add(tableModel.getRowObjectByID(mh));
              }
          }
        }
        return selectedModels;
    }

    /**
     * The handle is remembered even when no row holds it yet. This lets setModelList, addModel,
     * addModels, resetTable and tableChanged retry the selection later.
     */
    public void setSelectedModel(CsModelHandle model_handle) {
        modelHandleToSelect = model_handle;
        if (model_handle != null) {
            int model_handle_row = getManagedTableModel().getRowById(model_handle);
            if (model_handle_row >= 0) {
                table.setRowSelectionInterval(model_handle_row, model_handle_row);
                // Scrolls so that the first cell of the selected row is visible.
                table.scrollRectToVisible(table.getCellRect(model_handle_row, 0, false));
            } else {
                table.clearSelection();
            }
        } else {
            table.clearSelection();
        }
    }

    /**
     * The pending handle is dropped only when a settled selection holds a different model.
     * Reselecting the same model, or clearing the selection so no row is selected, keeps it.
     */
    public void valueChanged(ListSelectionEvent list_selection_event) {
        if (!list_selection_event.getValueIsAdjusting() && 
            modelHandleToSelect != null && table.getSelectedRow() >= 0) {
            ClientPreferenceTableManager mtm = (ClientPreferenceTableManager) getManagedTableModel();
            CsModelHandle selectedMH = (CsModelHandle) mtm.getIdByRowIndex(table.getSelectedRow());
            if (selectedMH != null && !selectedMH.equals(modelHandleToSelect)) {
                // User selection via table has occurred and the selected model
                // has changed. Set the current setSelectedModel to be null.
                modelHandleToSelect = null;
            }
        }
    }

    /**
     * Reselection runs only when the selected row no longer holds the pending handle, so updates
     * that keep the selection do not scroll the table again.
     */
    public void tableChanged(TableModelEvent e) {
        if (modelHandleToSelect != null) {
            boolean reselect = true;
            int selectedRow = table.getSelectedRow();
            if (selectedRow >= 0) {
                ClientPreferenceTableManager mtm = (ClientPreferenceTableManager) getManagedTableModel();
                CsModelHandle selectedMH = (CsModelHandle) mtm.getIdByRowIndex(selectedRow);
                if (selectedMH != null && selectedMH.equals(modelHandleToSelect)) {
                    // Selection retained via table updates. No need to try
                    // reselection.
                    reselect = false;
                }
            }
            
            if (reselect) {
                // Selection lost via table updates - try to reselect the
                // selected model.
                setSelectedModel(modelHandleToSelect);
            }
        }
    }


    /**
     * The table model is disposed and nulled first, so later setModelList calls skip table model
     * work. Both listeners are removed before Disposer.defaultDispose runs.
     */
    public void dispose() {
        if (modelListTM != null) {
            modelListTM.dispose();
            modelListTM = null;
        }
        if (table != null) {
            table.getSelectionModel().removeListSelectionListener(this);

            ClientPreferenceTableManager mtm = (ClientPreferenceTableManager) getManagedTableModel();
            mtm.removeTableModelListener(this);
        }
        Disposer.defaultDispose(this);
    }
}
