package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;

import edu.umd.cs.findbugs.annotations.CleanupObligation;
import edu.umd.cs.findbugs.annotations.CreatesObligation;
import edu.umd.cs.findbugs.annotations.DischargesObligation;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * This class implements the AttributeTableModel interface using a source
 * AttributeTableModel object.
 */
@CleanupObligation
public class SourceTableModel extends AbstractTableModel implements
		AttributeTableModel, TableModelListenerEx {
	/**
	 * Generated serial UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The source AttributeTableModel.
	 */
	protected AttributeTableModel sourceTableModel;

	/**
	 * The table model render context.
	 */
	protected TableModelRenderContext renderContext;

	//
	// METHODS
	//
	/**
	 * Constructor for the source table model.
	 */
	protected SourceTableModel() {
	} // default constructor

	/**
	 * Constructor for the source table model.
	 * 
	 * @param newSourceTableModel
	 *            The source table model.
	 * @param newRenderContext
	 *            The table model render context.
	 */
	public SourceTableModel(AttributeTableModel newSourceTableModel,
			TableModelRenderContext newRenderContext) {
		// Set the source table model
		this.sourceTableModel = newSourceTableModel;
		// Registering as a listener is what lets tableChanged re-fire source events from this
		// model. dispose and setSourceTableModel remove this listener again.
		if (this.sourceTableModel != null) {
			this.sourceTableModel.addTableModelListener(this);
		}

		this.renderContext = newRenderContext;
		if (this.renderContext != null) {
			// The render context is bound to this model and chained to the source's render
			// context. It gets a null source context when there is no source.
			this.renderContext.setTableModel(this);
			this.renderContext
					.setSourceRenderContext(this.sourceTableModel != null ? this.sourceTableModel
							.getRenderContext()
							: null);
		}
	}

	/**
	 * Return the number of columns in this model.
	 * 
	 * @return The number of columns in this model.
	 */
	@Override
	public int getColumnCount() {
		// With no source (default constructor, null source, or after dispose) every accessor falls
		// back: 0 counts, Object.class, null or false.
		return (sourceTableModel != null) ? sourceTableModel.getColumnCount()
				: 0;
	}

	/**
	 * Return the class that contains the values of the given column.
	 * 
	 * @param columnIndex
	 *            The index of the appropiate model column.
	 * @return The class that contains the values of the given column.
	 */
	@Override
	public Class getColumnClass(int columnIndex) {
		// Column indexes always go through getSourceColumnIndex, so a subclass that reorders or
		// hides columns only overrides the mapping. Here it is the identity.
		return (sourceTableModel != null) ? sourceTableModel
				.getColumnClass(getSourceColumnIndex(columnIndex))
				: Object.class;
	}

	/**
	 * Return the name of the specified column.
	 * 
	 * @param columnIndex
	 *            The index of the appropriate column.
	 * @return The name of the specified column.
	 */
	@Override
	public String getColumnName(int columnIndex) {
		return (sourceTableModel != null) ? sourceTableModel
				.getColumnName(getSourceColumnIndex(columnIndex)) : null;
	}

	/**
	 * Returns the number of rows in the table model.
	 * 
	 * @return The number of rows in the table model.
	 */
	@Override
	public int getRowCount() {
		return (sourceTableModel != null) ? sourceTableModel.getRowCount() : 0;
	}

	/**
	 * Returns the datum at <code>[rowIndex, columnIndex]</code>.
	 * 
	 * @param rowIndex
	 *            The index of the appropriate row.
	 * @param columnIndex
	 *            The index of the appropriate column.
	 * @return The datum at <code>[rowIndex, columnIndex]</code>.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Both the row and the column are mapped before reaching the source.
		return (sourceTableModel != null) ? sourceTableModel.getValueAt(
				getSourceRowIndex(rowIndex), getSourceColumnIndex(columnIndex))
				: null;
	}

	/**
	 * Returns <code>true</code> if the cell at [<code>rowIndex</code>,
	 * <code>columnIndex</code>] is editable and <code>false</code>, otherwise.
	 * 
	 * @param rowIndex
	 *            The index of the appropriate row.
	 * @param columnIndex
	 *            The index of the appropriate column.
	 * @return <code>true</code> if the cell at [<code>rowIndex</code>,
	 *         <code>columnIndex</code>] is editable and <code>false</code>,
	 *         otherwise.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return (sourceTableModel != null) ? sourceTableModel.isCellEditable(
				getSourceRowIndex(rowIndex), getSourceColumnIndex(columnIndex))
				: false;
	}

	/**
	 * Sets the new value for the cell at [<code>rowIndex</code>,
	 * <code>columnIndex</code>.
	 * 
	 * @param newValue
	 *            The new value.
	 * @param rowIndex
	 *            The index of the appropriate row.
	 * @param columnIndex
	 *            The index of the appropriate column.
	 */
	@Override
	public void setValueAt(Object newValue, int rowIndex, int columnIndex) {
		if (sourceTableModel != null) {
			sourceTableModel.setValueAt(newValue,
					getSourceRowIndex(rowIndex),
					getSourceColumnIndex(columnIndex));
		}
	}

	/**
	 * Returns the class of the table cell values at the column for the given
	 * attribute.
	 * 
	 * @param attrID
	 *            The attribute ID.
	 * @return The class of the table cell values at the column for the given
	 *         attribute.
	 */
	@Override
	public Class getColumnClassByAttrID(int attrID) {
		return (sourceTableModel != null) ? sourceTableModel
				.getColumnClassByAttrID(attrID) : Object.class;
	}

	/**
	 * Returns the value of the given attribute (as an <code>Object</code>)
	 * represented by the model at the row.
	 * 
	 * @param rowIndex
	 *            The row index.
	 * @param attrID
	 *            The attribute ID.
	 * @return The value of the given attribute (as an <code>Object</code>)
	 *         represented by the model at the row.
	 */
	@Override
	public Object getValueByAttrID(int rowIndex, int attrID) {
		// Only the row is mapped; attribute IDs are passed to the source unchanged.
		return (sourceTableModel != null) ? sourceTableModel.getValueByAttrID(
				getSourceRowIndex(rowIndex), attrID) : null;
	}

	/**
	 * Sets the value for the table cell (at the row for the given attribute) to
	 * the given object.
	 * 
	 * @param newValue
	 *            The new value.
	 * @param rowIndex
	 *            The row index.
	 * @param attrID
	 *            The attribute ID.
	 */
	@Override
	public void setValueByAttrID(Object newValue, int rowIndex, int attrID) {
		if (sourceTableModel != null) {
			sourceTableModel.setValueByAttrID(newValue,
					getSourceRowIndex(rowIndex), attrID);
		}
	}

	/**
	 * @return a List of Integer attribute IDs
	 */
	@Override
	public List getAttributeList() {
		// Without a source, a new empty list is returned on every call.
		return sourceTableModel != null ? sourceTableModel.getAttributeList()
				: new ArrayList();
	}

	/**
	 * Get the render context.
	 * 
	 * @return The render context.
	 */
	@Override
	public TableModelRenderContext getRenderContext() {
		return renderContext;
	}

	/**
	 * Returns the last time that a table model update occurred. This value will
	 * change when the underlying table model data changes and can be compared
	 * with other values obtained with this method to determine if the data in
	 * the table model has been updated.
	 * 
	 * @return The last time that a table model update occurred.
	 */
	@Override
	public long getLastModified() {
		return (sourceTableModel != null) ? sourceTableModel.getLastModified()
				: 0L;
	}

	/**
	 * Lock the model so that it remains intact if there are no listeners.
	 */
	@Override
	@CreatesObligation
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("OBL_UNSATISFIED_OBLIGATION")
	public void lock() {
		// Locking is only forwarded, and no count is kept here. Each lock is an obligation that a
		// matching unlock discharges.
		if (sourceTableModel != null)
			sourceTableModel.lock();
	}

	/**
	 * Unlock the model so that it can be disposed if there are no listeners.
	 */
	@Override
	@DischargesObligation
	public void unlock() {
		if (sourceTableModel != null)
			sourceTableModel.unlock();
	}

	/**
	 * Get the number of rows in the source table model.
	 * 
	 * @return number of rows
	 */
	public int getSourceRowCount() {
		// Reads the source directly, so it stays the source count even where getRowCount is
		// overridden to report another number.
		return (sourceTableModel != null) ? sourceTableModel.getRowCount() : 0;
	}

	/**
	 * Get the source AttributeTableModel.
	 * 
	 * @return The source AttributeTableModel.
	 */
	public AttributeTableModel getSourceTableModel() {
		return sourceTableModel;
	}

	/**
	 * Get the source row index. This maps an internal row index in this table
	 * model to an index in the source table model.
	 * 
	 * @param rowIndex
	 *            The index refering to the model.
	 * @return The index refering to the source table model or -1 if the index
	 *         doesn't map to a model row.
	 */
	public int getSourceRowIndex(int rowIndex) {
		// Identity here, so this class never returns -1. Callers hand the result straight to the
		// source, so an override returning -1 passes -1 on.
		return rowIndex;
	}

	/**
	 * Get the source column index. This maps an internal column index in this
	 * table model to an index in the source table model.
	 * 
	 * @param columnIndex
	 *            Index refering to this model.
	 * @return The index refering to the source table model.
	 */
	protected int getSourceColumnIndex(int columnIndex) {
		return columnIndex;
	}

	/**
	 * Get the source column index for the given name. This maps a source column
	 * name to an internal column index in this table model.
	 * 
	 * @param columnName
	 *            The source column name.
	 * @return The column index in this model.
	 */
	protected int getSourceColumnIndex(String columnName) {
		// Returns a source-side index. It is -1 with no source, and -1 from findColumn when the
		// name is not found.
		return sourceTableModel != null ? sourceTableModel
				.findColumn(columnName) : -1;
	}

	/**
	 * Get the column index (in this TableModel) given the index of the column
	 * in the source table model.
	 * 
	 * @param sourceColumnIndex
	 *            The source column index.
	 * @return The column index in this model.
	 */
	protected int getColumnIndexFromSource(int sourceColumnIndex) {
		return sourceColumnIndex;
	}

	/**
	 * Get the row index (in this TableModel) given the row index in the source
	 * table model.
	 * 
	 * @param sourceRowIndex
	 *            The source row index.
	 * @return The row index in this model.
	 */
	protected int getRowIndexFromSource(int sourceRowIndex) {
		return sourceRowIndex;
	}

	/**
	 * Set the source AttributeTableModel.
	 * 
	 * @param sourceTableModel
	 *            The source AttributeTableModel.
	 */
	public void setSourceTableModel(AttributeTableModel sourceTableModel) {
		// The order matters. Lock the old source, then detach, rewire the render context, attach
		// the new source, and only then unlock and dispose the old one.
		AttributeTableModel oldSource = this.sourceTableModel;

		if (oldSource != null) {
			// lock it so it doesn't get thrown out while we change listeners
			oldSource.lock();
			// Remove ourself as listener
			oldSource.removeTableModelListener(this);
		}

		// The render context is re-chained to the new source's context before the switch, or to
		// null when the new source is null.
		if (renderContext != null) {
			renderContext.setSourceRenderContext(sourceTableModel != null ? sourceTableModel
					.getRenderContext()
					: null);

		}

		this.sourceTableModel = sourceTableModel;
		if (this.sourceTableModel != null) {
			this.sourceTableModel.addTableModelListener(this);
		}

		// unlock must come before dispose, because the lock is what keeps the old source intact
		// while it has no listeners.
		if (oldSource != null) {
			// remove our lock on the old model
			oldSource.unlock();
			// dispose it in case there are no more listeners
			oldSource.dispose();
		}

		// A HEADER_ROW event signals a structure change. It goes through tableChanged, so
		// listeners see this model as the source. No event is fired when the new source is null.
		if (this.sourceTableModel != null) {
			// Notify table model listeners that this table model has changed.
			tableChanged(new TableModelEvent(sourceTableModel,
					TableModelEvent.HEADER_ROW));
		}
	}

	/**
	 * Dispose the table model. This should only be called when this table model
	 * will no longer be used by anyone.
	 */
	@Override
	public void dispose() {
		// check to make sure no one is listening for our events
		if (listenerList.getListenerCount() == 0) {
			// Reached only when nobody listens to this model. With listeners present, dispose does
			// nothing and the source stays attached.
			if (sourceTableModel != null) {
				sourceTableModel.removeTableModelListener(this);
				sourceTableModel.dispose();
			}
			// The null source is what hasBeenDisposed reads, and it makes every accessor return
			// its fallback value.
			sourceTableModel = null;

			// The render context is not disposed, only detached.
			if (renderContext != null) {
				// The render context is detached from both the source and this model, but it is
				// not disposed.
				renderContext.setSourceRenderContext(null);
				renderContext.setTableModel(null);
			}
		}
	}

	/**
	 * Return true if dispose was ever called for the table model.
	 * 
	 * @return <code>true</code> if dispose was called
	 */
	public boolean hasBeenDisposed() {
		// Also true for a model built without a source, or after setSourceTableModel(null), even
		// if dispose was never called.
		return sourceTableModel == null;
	}

	/**
	 * Source table model listener.
	 * 
	 * @param e
	 *            The table model event.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		// Source events are re-created with this model as their source before being fired to this
		// model's listeners.
		fireTableChanged(TableModelEventHelper.createForwardEvent(e, this));
	}

	/**
	 * Get the row index for a row id
	 * 
	 * @param rowIdentifier
	 *            a row id in the model
	 * @return the row index
	 */
	@Override
	public int getRowById(Object rowIdentifier) {
		int retValue = -1;

		if (this.sourceTableModel != null) {
			int sourceRowIndex = this.sourceTableModel
					.getRowById(rowIdentifier);
			// A -1 "not found" from the source passes through the mapping. With the identity
			// mapping it comes back as -1.
			retValue = getRowIndexFromSource(sourceRowIndex);
		}

		return retValue;
	}

	/**
	 * Get the row id for a row index
	 * 
	 * @param rowIndex
	 *            row index of a row in the model
	 * @return the row identifier
	 */
	@Override
	public Object getIdByRowIndex(int rowIndex) {
		Object retValue = null;

		if (this.sourceTableModel != null) {
			int sourceRowIndex = getSourceRowIndex(rowIndex);
			retValue = this.sourceTableModel.getIdByRowIndex(sourceRowIndex);
		}

		return retValue;
	}

	/**
	 * Returns the editable datum at <code>[rowIndex, columnIndex]</code>.
	 * 
	 * @param rowIndex
	 *            The index of the appropriate row.
	 * @param columnIndex
	 *            The index of the appropriate column.
	 * @return The datum at <code>[rowIndex, columnIndex]</code>.
	 */
	@Override
	public Object getEditableValueAt(int rowIndex, int columnIndex) {
		return sourceTableModel != null ? sourceTableModel.getEditableValueAt(
				getSourceRowIndex(rowIndex), getSourceColumnIndex(columnIndex))
				: null;
	}

	/**
	 * Returns <code>true</code> if the cell at (<code>rowIndex</code>,
	 * <code>attrID</code>) is editable and <code>false</code> otherwise.
	 * 
	 * @param rowIndex
	 *            The index of the appropriate row.
	 * @param attrID
	 *            The appropriate attribute ID.
	 * @return <code>true</code> if the cell at (<code>rowIndex</code>,
	 *         <code>attrID</code>) is editable and <code>false</code>
	 *         otherwise.
	 */
	@Override
	public boolean isEditable(int rowIndex, int attrID) {
		return sourceTableModel != null ? sourceTableModel.isEditable(
				getSourceRowIndex(rowIndex), attrID) : false;
	}

	/**
	 * This method adds the given attributes to the model. The results of
	 * calling this model the method are model specific.
	 * 
	 * @param attrIDList
	 *            The list of attribute IDs to add.
	 * @see #getAttributeList()
	 * @see #removeAttributes
	 */
	@Override
	public void addAttributes(List attrIDList) {
		if (this.sourceTableModel != null) {
			this.sourceTableModel.addAttributes(attrIDList);
		}
	}

	/**
	 * This method removes the given attributes from the model. The results of
	 * calling this model the method are model specific.
	 * 
	 * @param attrIDList
	 *            The list of attribute IDs to remove.
	 * @see #getAttributeList()
	 * @see #addAttributes
	 */
	@Override
	public void removeAttributes(List attrIDList) {
		if (this.sourceTableModel != null) {
			this.sourceTableModel.removeAttributes(attrIDList);
		}
	}

	/**
	 * This method is called before a batch update has occurred for this model.
	 * This allows a listener to disable GUI elements while the update is in
	 * progress.
	 * 
	 * @param batchCount
	 *            The number of batches.
	 * @param rowCount
	 *            The row count.
	 * @param eventType
	 *            The event type.
	 */
	@Override
	public void beginBatchUpdate(int batchCount, int rowCount, int eventType) {
		// Batch notifications go to this model's listeners only; they are not forwarded to the
		// source.
		TableModelEventHelper.fireBeginBatchUpdate(this, batchCount, rowCount,
				eventType);
	}

	/**
	 * This method is called after a batch update has occurred for this model.
	 * This allows a listener to enable GUI elements that were disabled when a
	 * batch update started.
	 */
	@Override
	public void endBatchUpdate() {
		TableModelEventHelper.fireEndBatchUpdate(this);
	}

	/**
	 * Convert the table model to a String
	 * 
	 * @return a String for this table model
	 */
	@Override
	public String toString() {
		// Visits every cell through getValueAt, so the cost grows with rows times columns. The
		// 1000 is only the initial capacity.
		StringBuffer sb = new StringBuffer(1000);

		sb
				.append("------------------------------------------------------");
		sb.append("\n Table Type: " + getClass().getName() + "\n");
		sb
				.append("------------------------------------------------------");
		sb.append("\n");

		for (int r = 0; r < getRowCount(); r++) {
			sb.append("\nRow: ").append(r).append(" id = ").append(
					getIdByRowIndex(r)).append("\n");
			for (int c = 0; c < getColumnCount(); c++) {
				sb.append("    Column: ").append(c).append(" value = ").append(
						getValueAt(r, c)).append("\n");
			}
		}

		return sb.toString();
	}

	/**
	 * Convert the table model to a String
	 * 
	 * @param attrs
	 *            array of attrs to output
	 * @return a String for this table model
	 */
	public String toString(int[] attrs) {
		StringBuffer sb = new StringBuffer(1000);

		sb
				.append("------------------------------------------------------");
		sb.append("\n Table Type: " + getClass().getName() + "\n");
		sb
				.append("------------------------------------------------------");
		sb.append("\n");

		for (int r = 0; r < getRowCount(); r++) {
			sb.append("\nRow: ").append(r).append(" id = ").append(
					getIdByRowIndex(r));
			// attrs is read only inside the row loop, so with zero rows it is never touched.
			for (int a = 0; a < attrs.length; a++) {
				sb.append(" ").append(Attribute.toString(attrs[a])).append("=")
						.append(getValueByAttrID(r, attrs[a]));
			}
		}

		return sb.toString();
	}
} // class SourceTableModel
