package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.MutableInt;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.type.TypeException;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
*  Class which manages a filtered table model.
*/
public class FilterTableManager extends SourceTableModel implements TableModelEventHelperListener
{
    private static final long serialVersionUID = 1L;

    /**
    *  The filtered list of rows this table is listening to in the input table model
    */
    protected ArrayList<MutableInt> rowList;

    /**
    *  The context for the filter expression, a shared instance that is capable of retrieving values from
    *  the source table model and is passed into the filter object.
    */
    protected TableModelEvaluationContext sourceContext;

    /**
     *  Input preference values.  These can be replaced by calling tablePreferenceChanged().
     */
    private TableFilterPreference filterPreference;

    /**
    *  Filtered table last modified time
    */
    private long lastModified;

    /**
    *  Is a batched update in progress?
    */
    private boolean inBatch;

    /**
    *  Should a full refresh be performed at the end of the batch?
    */
    private boolean fireBatchUpdate;

    /**
    *  Number of source events that have been batched so far in this update.
    */
    private int batchCount;

    /**
    *  The previous row index, for keeping track of contiguous ranges.
    */
    private int batchPreviousRow;

    /**
    *  The row index to start in when sending the current update to the listener.
    */
    private int batchStartRow;

    /**
    *  The index into the source changedObjectList of the current row being updated.
    */
    private int batchChangedObjectListIndex;

    /**
    *  The index into the source changedObjectList of the first row being updated for the current
    *  range being batched.
    */
    private int batchStartChangedObjectListIndex;


    private boolean inBatchUpdate = false;

    /**
    *  Counters for this table
    */
    private ArrayList<FilterCounter> counterList;

    /**
    * A single-element array for generic use, speeds up adding a single row which is quite common.
    * The table model event will normally use the passed in changedObjectList rather than this list.
    */
    private Object[] singleObjList = new Object[1];

    
    /**
    * Creates a new FilterTableManager to handle the specified untyped source table model.
    *
    */
    public FilterTableManager( AttributeTableModel newSourceTableModel, TableModelRenderContext newRenderContext )
    {
        super( newSourceTableModel, newRenderContext );
        counterList = new ArrayList<FilterCounter>();
        inBatch = false;
        batchPreviousRow = -1;

        // Create a context to use for filter evaluation
        sourceContext = new TableModelEvaluationContext( sourceTableModel );

        // Instantiate the filter preference
        filterPreference = new TableFilterPreference();
        
        // Initialize the filtered rows
        newSourceTableModel.lock();

        try
        {
            if ( newSourceTableModel.getRowCount() > 0 )
            {
                rowList = new ArrayList<MutableInt>(newSourceTableModel.getRowCount());
                for( int i = 0; i < newSourceTableModel.getRowCount(); i++ )
                    rowList.add( new MutableInt( i ) );
            }
            else
            {
                // Empty table model
                rowList = new ArrayList<MutableInt>();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            newSourceTableModel.unlock();
        }
    }


    /**
    * Initialize the filteredTableManager component.  Should be called after construction.
    */
    public void init()
    {
        // Initialize the filtered rows
        initTableRows();
    }


    /**
    *  Resets the column list of the filter preference.
    */
    public void resetColumnList( Map<String,Integer> newColumnNameMap ){
        if (filterPreference != null){
            filterPreference.resetColumnList( newColumnNameMap );
        }
    }


    /**
    *  Returns the time this filtered table was last modified.
    */
    public long getLastModified()
    {
        return lastModified;
    }


    /**
    *  Updates last modification time.
    */
    protected void updateLastModified()
    {
        lastModified = System.currentTimeMillis();
    }


    public TableFilterPreference getFilterPreference()
    {
        return filterPreference;
    }


    /**
    *  Get the number of filtered rows in this table
    */
    public final int getFilteredRowCount()
    {
        return rowList != null ? rowList.size() : 0;
    }

    public int getRowCount()
    {
        return rowList != null ? rowList.size() : 0;
    }

    /**
    *  Get the row index in the source table model for the specified row.
    */
    public final int getFilteredSourceRowIndex( int rowIndex )
    {
        // Negative indexes map to -1. An index at or past the row count fails in ArrayList.get.
        if( rowIndex < 0 )
			return -1;

        return rowList != null ? rowList.get( rowIndex ).intValue() : -1;
    }

    /**
    *  Get the row index in the source table model for the specified row.
    */
    public int getSourceRowIndex( int rowIndex )
    {
        return getFilteredSourceRowIndex( rowIndex );
    }



    /**
    *  Is filtering enabled?
    */
    public boolean isFilteringEnabled()
    {
        return filterPreference != null ? filterPreference.isFilteringEnabled() : false;
    }


    /**
    *  Get the current filter for this table model.
    */
    public ExpressionNode getFilter()
    {
        return filterPreference != null ? filterPreference.getFilter() : null;
    }


    /**
    *  Set the current filter for this table model.
    */
    public void setFilter( ExpressionNode newFilter )
    {
        // Locked so the filter change and the rebuild are applied together; failures are printed
        // and the lock is always released.
        lock();

        try
        {
            if( filterPreference != null ) {
				filterPreference.setFilter( newFilter );
			}
            
            initTableRows();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            unlock();
        }
    }


    /**
    *  Set the current filter for this table model without invoking initTableRows().  This can be used
    *  when anticipating another change that will initialize the table rows.
    */
    public void setFilterNoInit( ExpressionNode newFilter )
    {
        if( filterPreference != null ) {
			filterPreference.setFilter( newFilter );
		}
    }

    
    /**
    *  Sets the simple filter by name and contained value. Empty string signifies that
    *  no value is in the filter box.
    *  Care is taken not to wipe out a user-entered filter if the column name and contained values
    *  have not changed.
    */
    public void setSimpleFilter( String columnName, String containedValue )
        throws TypeException
    {
    	int columnIndex =  findColumn( columnName );
    	
    	// Do not overwrite a user-entered filter if the simple filter has not changed
    	if ( columnIndex != getSimpleFilterColumnIndex() || !containedValue.equals( getSimpleFilterValue() ) ) {
    		lock();
    		try
    		{
    			filterPreference.setSimpleFilter( columnName, columnIndex, containedValue,
    											  createSimpleFilter( columnName, columnIndex, containedValue ));
    			initTableRows();
    		}
    		catch( Exception e )
    		{
    			e.printStackTrace();
    		}
    		finally {
    			unlock();
    		}
    	}
    }

    
    /**
    *  Creates a string search filter for this table manager's type.  The base class implementation
    *  returns null, and should be overridden by subclasses to create a proper filter.
    */
    public ExpressionNode createSimpleFilter( String columnName, int columnIndex, String containedValue )
        throws TypeException
    {
    	return null;
    }

    
    /**
    *  Returns if this filter is a simple filter that was created by the simple filter dialog box or 
    *  Java code rather than an actual filter.
    */
    public boolean isFilterSimple()
    {
    	// With no preference the filter counts as simple.
    	return filterPreference != null ? filterPreference.isFilterSimple() : true;
    }
    
    
    /**
    *  Returns the simple filter column or -1 if isFilterSimple() returns false.
    *  Column indices will refer to the indices of the column in the filtered table.
    */
    public int getSimpleFilterColumnIndex()
    {
    	return filterPreference != null ? filterPreference.getSimpleFilterColumnIndex() : -1;    	
    }
    
    
    /**
    *  Returns the simple filter column name or null if isFilterSimple() returns false.
    */
    public String getSimpleFilterColumnName()
    {
    	return filterPreference != null ? filterPreference.getSimpleFilterColumnName() : null;    	
    }
    
    
    /**
    *  Returns the simple filter contained value or null if isFilterSimple() returns false.
    */
    public String getSimpleFilterValue()
    {
    	return filterPreference != null ? filterPreference.getSimpleFilterValue() : null;    	
    }
    
    

    protected void initTableRows()
    {
        initTableRowsWithoutNotify();
        updateLastModified();

        // Notify listeners that the change has occurred
        TableModelEventHelper.fireTableDataChanged( this );
    }


    protected void initTableRowsWithoutNotify()
    {
        // Initialize the filtered rows
        int sourceRowCount = getSourceRowCount();
        // A new list replaces the old one rather than clearing it. The shared sourceContext is
        // left on the last evaluated row.
        rowList = new ArrayList<MutableInt>();
        int sourceRowIndex;

        for( sourceRowIndex = 0; sourceRowIndex < sourceRowCount; sourceRowIndex++ )
        {
            sourceContext.setRowIndex( sourceRowIndex );
            if( applyFilterToContext( sourceContext ) ) {
				rowList.add( new MutableInt( sourceRowIndex ) );
			}
        }
    }


    /**
    *  Applies the current filter to the table at the context's specified row or column.
    *
    */
    protected boolean applyFilterToContext( TableModelEvaluationContext context )
    {
        boolean passesFilter = false;

        if( isFilteringEnabled() ) // Optimize for the common case when filtering is disabled
        {
            try
            {
            	// A null or non-Boolean result throws here and is caught below. Any evaluation
            	// failure is logged and the row fails the filter.
            	Boolean result = (Boolean)getFilter().evaluate( context );
                if( result ) {
					passesFilter = true;
				}
            }
            catch( Exception except )
            {
                ErrorLog.logException( FilterTableManager.class, "EVALUATION_ERROR", new Object[]{new Integer( context.getRowIndex()), new Integer( context.getColumnIndex())}, except, true );
            }
        }
        else
        {
			// With filtering disabled every row passes without evaluating the expression.
			passesFilter = true;
		}

        return passesFilter;
    }

    public void dump()
    {
        int rowIndex;
        int columnIndex;

        for( rowIndex = 0; rowIndex < getRowCount(); rowIndex++ )
        {
            System.err.print( rowIndex + ": " );
            for( columnIndex = 0; columnIndex < getColumnCount(); columnIndex++ )
                System.err.print( getValueAt( rowIndex, columnIndex ) + ", " );
            System.err.println( "" );
        }
    }


    /**
    *  Returns the index of the specified source row in the current table model.  Note that the
    *  source row filter must have been evaluated for this row prior to calling this method or
    *  it will return -1 if not visible.
    *  Override this method if you wish to cache the source row to row index mapping for performance improvements.  If you
    *  do this, be sure to override the add, remove, update and dataChanged methods.
    */
    protected int getFilteredRowIndexFromSource( int sourceRowIndex )
    {
        return findRowIndexFromSource( sourceRowIndex, false );
    }


    /**
    *  Returns the index of the specified source row in the current table model.  Note that the
    *  source row filter must have been evaluated for this row prior to calling this method or
    *  it will return -1 if not visible.
    */
    protected int getRowIndexFromSource( int sourceRowIndex )
    {
        return getFilteredRowIndexFromSource( sourceRowIndex );
    }


    /**
    *  Returns the visible row index for the specified filtered row index.  The default implementation
    *  returns the filtered row index unchanged.
    */
    protected int getRowIndexFromFiltered( int filteredRowIndex ) {
		return filteredRowIndex;
	}


    protected void beginBatch( int firstRowIndex, int lastRowIndex )
    {
        batchStartRow = firstRowIndex;
        batchPreviousRow = -1;
        batchStartChangedObjectListIndex = 0;
        // Starts at -1 so that the first batchRow call moves it to 0, the position of the first
        // row's object.
        batchChangedObjectListIndex = -1;
        batchCount = 0;
        fireBatchUpdate = false;

        // A single-row update fires directly from batchRow; only ranges of more than one row are
        // collected. The changed object list passed to batchRow must be in the same order as the
        // rows fed to it.
        if( firstRowIndex != lastRowIndex ) // Enable batching if there is more than one row to update
		{
			inBatch = true;
		}
        else
		{
			inBatch = false;
		}
    }


	/**
	*  Returns true if this is OK to batch updates, and false if a full update 
	*  should be fired once the batchCount has exceeded 1.
	*/
    protected boolean okToBatchUpdates( int batchCount )
    {
        return true;
    }


    protected void batchRow( int filteredRowIndex, int eventType, Object[] changedObjectList )
    {
        if( inBatch )
		{
			if( batchStartRow == -1 ) {
				batchStartRow = filteredRowIndex;
			}

            // A gap in filtered indexes closes the current contiguous range. At this point
            // batchChangedObjectListIndex still points at the previous row, so the slice covers
            // only that range. For example, rows 4, 5, 9 fire rows 4-5 with objects 0-1 here, then
            // endBatch fires row 9 with object 2.
            if( batchPreviousRow != -1 && filteredRowIndex != batchPreviousRow + 1 )
            {
                // End the previous range
                fireBatchUpdate = !okToBatchUpdates( batchCount );
                if( !fireBatchUpdate )
				{
					// Send an event for the previous set of updates
					TableModelEventHelper.fireTableEvent( this, batchStartRow, batchPreviousRow, TableModelEvent.ALL_COLUMNS, eventType, getVisibleChangedObjectList( changedObjectList, batchStartChangedObjectListIndex, batchChangedObjectListIndex ) );
				}

                batchCount++;

                // Start the next range
                batchStartRow = filteredRowIndex;
                batchChangedObjectListIndex++;
                batchStartChangedObjectListIndex = batchChangedObjectListIndex;
            }
            else
			{
				batchChangedObjectListIndex++;
			}

            batchPreviousRow = filteredRowIndex;
        }
        else if( filteredRowIndex != -1 )
		{
			// We're not in a batch, just update this one row
            updateLastModified();
            batchChangedObjectListIndex++;
            TableModelEventHelper.fireTableEvent( this, filteredRowIndex, filteredRowIndex, TableModelEvent.ALL_COLUMNS, eventType, getVisibleChangedObjectList( changedObjectList, batchStartChangedObjectListIndex, batchChangedObjectListIndex ) );
        }
    }


    protected void endBatch( int eventType, Object[] changedObjectList )
    {
        // Fires only if at least one row was batched. inBatch is always cleared, even when nothing
        // fires.
        if( inBatch && batchStartRow != -1 )
        {
            batchCount++;

            updateLastModified();

            // Notify listeners that the change has occurred
            if( fireBatchUpdate ) {
				TableModelEventHelper.fireTableDataChanged( this );
			}
            else
				TableModelEventHelper.fireTableEvent( this, batchStartRow, batchPreviousRow, TableModelEvent.ALL_COLUMNS, eventType, getVisibleChangedObjectList( changedObjectList, batchStartChangedObjectListIndex, batchChangedObjectListIndex ) );
        }

        inBatch = false;
    }


    // Remove rows not in the range firstIndex..lastIndex from changedObjectList
    private Object[] getVisibleChangedObjectList( Object[] changedObjectList, int firstIndex, int lastIndex )
    {
        Object[] visibleChangedObjectList = changedObjectList;

        // Null, empty or inverted ranges return the original array unchanged. For example,
        // firstIndex 2 and lastIndex 4 give a new 3-element array holding elements 2, 3 and 4.
        if( changedObjectList != null && changedObjectList.length > 0 && firstIndex <= lastIndex )
        {
            int rowCount = lastIndex - firstIndex + 1;

            // For the single element case -- common code optimization -- reuse the previously
            // allocated singleObjList[] array rather than allocating a new one.
            if( rowCount == 1 ) {
				visibleChangedObjectList = singleObjList;
			}
            else {
				visibleChangedObjectList = new Object[rowCount];
			}

            for( int index = 0; index < rowCount; index++ ) {
				visibleChangedObjectList[index] = changedObjectList[index + firstIndex];
			}
        }

        return visibleChangedObjectList;
    }


    // Hooks for subclasses around source row inserts and deletes:
    //
    // beginSourceRowAdjustment() is called before the source row mapping is changed and rows are
    // added or removed.  The 'eventType' parameter is the table event type.
    //
    // addSourceRow(), resetSourceRow() and removeSourceRow() are then called to add, update and
    // remove the rows.  They do not raise update events.
    //
    // endSourceRowAdjustment() is called after the add/delete operations are completed.
    //
    protected void beginSourceRowAdjustment( int eventType, int firstSourceRowIndex, int lastSourceRowIndex ) {}

    
    protected void endSourceRowAdjustment( int firstRowIndex, int eventType ) {}

    
    // Add the row to the flat list and update the counters. Returns the index of the new row added.
    protected int addSourceRow( int sourceRowIndex )
    {
        MutableInt sourceRowInteger = new MutableInt( sourceRowIndex );
        int rowIndex = getNewRowIndex( sourceRowInteger );
        
        // Add the index in the new location
        rowList.add( rowIndex, sourceRowInteger );

		// Counters see every row added through this method, including batched inserts.
		incrementCounters( sourceRowIndex );

        return rowIndex;
    }


    protected void addRow( int sourceRowIndex )
    {
        if( rowList == null )
        {
            return;
        }

        // Insert an index into rowList
        int rowIndex = addSourceRow( sourceRowIndex );
        // Counters are already incremented inside addSourceRow.
        int visibleRowIndex = getAffectedVisibleRowIndex( rowIndex );

        // Fire a notification
        singleObjList[0] = null;
        Object atm = sourceTableModel;
        while( atm != null )
        {
            if( atm instanceof AbstractAttributeTableModel )
            {
                singleObjList[0] = ( ( AbstractAttributeTableModel )atm ).getRowAt( sourceRowIndex	);
                break;
            }

            if( atm instanceof SourceTableModel ) {
				atm = ( ( SourceTableModel )atm ).getSourceTableModel();
                    }
            else {
				atm = null;
			}
        }

        TableModelEventHelper.fireTableEvent( this, visibleRowIndex, visibleRowIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT, singleObjList );
    }

    
    /** Returns an index value appropriate for this source row integer.
     * 
     *  This implementation uses a binary search to find that index.  The returned value is not 
     *  guaranteed to be a valid index within rowList,  it might be "rowList.size()".
     * 
     *  Subclasses may use a more preferred method for finding the index, such as a map lookup on the 
     *  uniqueSourceRowIndex.
     * 
     * @param sourceRowInteger the source row index of the new row
     * @return the new row index location for the new row, which may be rowList.size().
     */
    protected int getNewRowIndex( MutableInt sourceRowInteger )
    {
        return findRowIndexFromSource( sourceRowInteger.intValue(), true );
    }
    
    /**
    *  Returns the filtered row index of the specified source row in the current table model.
    *  If there is no row that matches the source row in this table then return -1 if returnClosest is
    *  false and return the insertion point which is greater than -1 if returnClosest is true.
    */
    private int findRowIndexFromSource( int sourceRowIndex, boolean returnClosest )
    {
        if( rowList == null ){
			return -1;
		}

        // Quickly locate the index in the filtered source output that refers to this index
        int first = 0;
        int last = rowList.size() - 1;
        if( last >= 0 )
        {
            int middle;
            int direction;
            MutableInt rowIndexObj;

            while( first <= last )
            {
                middle = ( last + first ) / 2;
                rowIndexObj = rowList.get( middle );

                // Compare the source row indexes
                direction = ( sourceRowIndex - rowIndexObj.intValue());
                if( direction < 0 ) {
					last = middle - 1;
				}
                else if( direction > 0 ) {
					first = middle + 1;
				}
                else
                {
                    // Found an exact match
                    first = middle;
                    break;
                }
            }
        }

        // On a miss the loop ends with first > last, and first is then the insertion point that
        // keeps rowList sorted. For example, in [2, 5, 9] source row 6 gives 2. An empty list
        // gives 0, or -1 when returnClosest is false. An exact match leaves first <= last.
        return ( !returnClosest && first > last ) ? -1 : first;
    }


    protected void resetSourceRow( int rowIndex, int newSourceRowIndex )
    {
    	if( rowList != null )
    	{
    		MutableInt sourceRowIndex = rowList.get( rowIndex );
    		sourceRowIndex.setValue( newSourceRowIndex );
    	}
    }


    // Remove the row from the flat list. Don't notify listeners.
    protected void removeSourceRow( int rowIndex )
    {
        rowList.remove( rowIndex );
    }


    /**
    *  Remove the row from the flat row list and dispatch an update to the listeners.
    */
    protected void removeRow( int rowIndex, int sourceRowIndex )
    {
        if( rowList != null )
        {
            // The visible index is computed before removal, while the row is still in the mapping.
            int visibleRowIndex = getAffectedVisibleRowIndex( rowIndex );
            removeSourceRow( rowIndex );

            // Fire a notification
            singleObjList[0] = sourceTableModel.getIdByRowIndex( sourceRowIndex );
            TableModelEventHelper.fireTableEvent( this, visibleRowIndex, visibleRowIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE, singleObjList );
        }
    }


    protected void updateCell( int rowIndex, int columnIndex, Object[] changedObjectList )
    {
		// The base class treats every row as visible; the cell event uses the index from
		// getRowIndexFromFiltered.
		if( isRowVisible( rowIndex ) )
		{
			int visibleRowIndex = getRowIndexFromFiltered( rowIndex );
            updateLastModified();
			TableModelEventHelper.fireTableCellUpdated( this, visibleRowIndex, columnIndex, changedObjectList );
		}
    }


    // Returns whether the filtered row is visible; subclasses may override
    protected boolean isRowVisible( int rowIndex )
    {
        return true;
    }


    /**
    *  Optimization -- override the implementation of doesRowAffectVisibleRows to return false for performance improvement.
    *  When this delegate method returns false, the current page adjustment will not happen and performance should be improved.
    */
    protected boolean doesRowAffectVisibleRows( int rowIndex )
    {
        return true;
    }


    /**
    *  Returns the actual row index in the current table model which is affected.
    *  Subclasses that do some kind of paging should override this method to return the current page index.
    */
    public int getAffectedVisibleRowIndex( int filteredRowIndex )
    {
        return filteredRowIndex;
    }


    public int getCurrentPageRowIndex( int rowIndex )
    {
        return rowIndex;
    }



    // ************ TableModelEventHelperListener Implementation *****************


    public void tableChanged( TableModelEvent event )
    {
        TableModelEventHelper.tableChanged( event, this, ( ( TableModel )event.getSource()).getRowCount());
    }


    public void tableCellUpdated( int sourceRowIndex, int sourceColumnIndex, Object[] changedObjectList )
    {
        int mappedColumnIndex;
        int rowIndex;

        mappedColumnIndex = getColumnIndexFromSource( sourceColumnIndex );
        // Only source columns mapped into this table are considered. The filter is re-evaluated
        // for the row: a row that starts passing is added, one that stays visible gets a cell
        // event, and one that stops passing is removed.
        if( mappedColumnIndex != -1 && sourceContext != null )
        {
            rowIndex = getFilteredRowIndexFromSource( sourceRowIndex );
            sourceContext.setRowIndex( sourceRowIndex );
            sourceContext.setColumnIndex( sourceColumnIndex );

            if( applyFilterToContext( sourceContext ) )
            {
                if( rowIndex == -1 ) {
					addRow( sourceRowIndex );
				}
                else {
					updateCell( rowIndex, mappedColumnIndex, changedObjectList );
				}
            }
            else if( rowIndex != -1 ) {
				removeRow( rowIndex, sourceRowIndex );
			}
        }
    }


    public void tableDataChanged()
    {
        initTableRows();
    }


    /**
     * Binary-inserts rowToInsert into the first size entries of rows and moves objList in step, so
     * the two arrays stay parallel and sorted by row. Both arrays must have room for size + 1
     * entries. An equal value is placed before the existing one.
     */
    private void insert( int[] rows, int size, int rowToInsert, Object[] objList, Object objToInsert )
    {
        // Binary search for the sorted insertion point in rows
        int first = 0;
        int last = size - 1;
        int middle;
        int direction;
        int rowIndexObj;

        while( first <= last )
        {
            middle = ( last + first ) / 2;
            rowIndexObj = rows[middle];

            // Use the supplied row integer to compare the row objects
            direction = ( rowToInsert - rowIndexObj );
            if( direction < 0 ) {
				last = middle - 1;
			}
            else if( direction > 0 ) {
				first = middle + 1;
			}
            else
            {
                // Found an exact match
                first = middle;
                break;
            }
        }

        // Add the index in the new location
        System.arraycopy( rows, first, rows, first + 1, size - first );
        rows[first] = rowToInsert;

        // Add the obj in the correct location
        System.arraycopy( objList, first, objList, first + 1, size - first );
        objList[first] = objToInsert;
    }


    protected void adjustSourceRowsOnInsert( int firstSourceRowIndex, int lastSourceRowIndex )
    {
    	int adjustment = lastSourceRowIndex - firstSourceRowIndex + 1;

        for( int rowIndex = 0; rowIndex < rowList.size(); rowIndex++ )
    	{
    		int sourceRowIndex = getFilteredSourceRowIndex( rowIndex );
    		if( sourceRowIndex >= firstSourceRowIndex ) {
				resetSourceRow( rowIndex, sourceRowIndex + adjustment );
			}
    	}
    }


    public void tableRowsInserted( int firstSourceRowIndex, int lastSourceRowIndex, Object[] changedObjectList )
    {
        if( rowList == null || sourceContext == null ) {
			return;
		}

        beginSourceRowAdjustment( TableModelEvent.INSERT, firstSourceRowIndex, lastSourceRowIndex );
        // Existing entries at or above the insert point are shifted first, so new source indexes
        // cannot collide with old ones. For example, inserting 3..4 shifts by 2, so 3 becomes 5
        // and 7 becomes 9. The shift is uniform, so rowList stays sorted.
        adjustSourceRowsOnInsert( firstSourceRowIndex, lastSourceRowIndex );

        int firstRowIndex = Integer.MAX_VALUE;
        int newRowCount;
        int newRowCountIndex;
        int rowIndex;
        int sourceRowIndex;

        // Worst case, allocate a source row array the size of the event
        int insertedRowCount = lastSourceRowIndex - firstSourceRowIndex + 1;
        int[] newSourceRows = new int[insertedRowCount];
        newRowCount = 0;

        for( sourceRowIndex = firstSourceRowIndex; sourceRowIndex <= lastSourceRowIndex; sourceRowIndex++ )
        {
            sourceContext.setRowIndex( sourceRowIndex );
            if( applyFilterToContext( sourceContext ) )
            {
                rowIndex = addSourceRow( sourceRowIndex );
                if( rowIndex < firstRowIndex ) {
					firstRowIndex = rowIndex;
				}

                newSourceRows[newRowCount] = sourceRowIndex;
                newRowCount++;
            }
        }

        // Receives -1 when no inserted row passed the filter.
        endSourceRowAdjustment( firstRowIndex != Integer.MAX_VALUE ? firstRowIndex : -1, TableModelEvent.INSERT );

        if( newRowCount == 0 ) {
			return;
		}

        // Now that all of the new source rows have been added, gather the index values
        int[] newRows = new int[newRowCount];
        Object[] newChangedObjectList = new Object[newRowCount];

        // Positions are read only after every add, since an add at or before an earlier row's
        // position moves that row down by one. changedObjectList is indexed relative to
        // firstSourceRowIndex, so it must hold at least lastSourceRowIndex - firstSourceRowIndex +
        // 1 entries.
        for( newRowCountIndex = 0; newRowCountIndex < newRowCount; newRowCountIndex++ )
        {
            rowIndex = getFilteredRowIndexFromSource( newSourceRows[newRowCountIndex] );
            insert( newRows, newRowCountIndex,
                    rowIndex,
                    newChangedObjectList,
                    changedObjectList != null ? changedObjectList[newSourceRows[newRowCountIndex] - firstSourceRowIndex] : null );
        }

        if( newRowCount > 0 )
        {
			// Update the batch
            beginBatch( newRows[0], newRows[newRowCount - 1] );

            for( newRowCountIndex = 0; newRowCountIndex < newRowCount; newRowCountIndex++ )
            {
                rowIndex = newRows[newRowCountIndex];
                batchRow( rowIndex, TableModelEvent.INSERT, newChangedObjectList );
            }
        }

        // Update the last modified timestamp
        endBatch( TableModelEvent.INSERT, newChangedObjectList );
    }


    public void tableRowsUpdated( int firstSourceRowIndex, int lastSourceRowIndex, Object[] changedObjectList )
    {
        if( sourceContext == null ) {
			return;
		}

        // Skip while a batch update or a pending full refresh will rebuild the rows anyway
        if( inBatchUpdate || tableDataChangedRunnable != null ) {
			return;
		}

        int updatedRowCount = lastSourceRowIndex - firstSourceRowIndex + 1;
        int[] updatedRowList = new int[updatedRowCount];
        Object[] updatedChangedObjectList = new Object[updatedRowCount];
        updatedRowCount = 0;
        boolean rowAddedOrRemoved = false;

        // Calculate the list of rows to add and update with the specified smallest to largest index order
        // for inserting into the updated view
        for( int sourceRowIndex = firstSourceRowIndex; sourceRowIndex <= lastSourceRowIndex; sourceRowIndex++ )
        {
            int rowIndex = getFilteredRowIndexFromSource( sourceRowIndex );
            sourceContext.setRowIndex( sourceRowIndex );

            if( applyFilterToContext( sourceContext ) )
            {
                if( rowIndex == -1 ) {
					rowAddedOrRemoved = true;
                		break;
                }
                insert( updatedRowList, updatedRowCount,
                        rowIndex,
                        updatedChangedObjectList,
                        changedObjectList != null ? changedObjectList[sourceRowIndex - firstSourceRowIndex] : null );

                updatedRowCount++;
            }
            else if( rowIndex != -1 )
            {
                rowAddedOrRemoved = true;
                break;
            }
        }

        // Once any row enters or leaves the filter, incremental events are abandoned. One full
        // rebuild is queued on the event thread instead. While tableDataChangedRunnable is
        // non-null, further update events return early above. The job clears the field before
        // rebuilding, so updates arriving after the rebuild are handled normally.
        if( rowAddedOrRemoved )
        {
            inBatchUpdate = false;
            Runnable job = tableDataChangedRunnable = new Runnable()
                            {
                                public void run()
                                {
                                    tableDataChangedRunnable = null;
                                    initTableRows();
                                }
                            };
            SwingUtilities.invokeLater( job );
        }
        else if( updatedRowCount > 0 )
        {
	         // Update the batch
            beginBatch( updatedRowList[0], updatedRowList[updatedRowCount - 1] );

            for( int updatedIndex = 0; updatedIndex < updatedRowCount; updatedIndex++ ) {
				batchRow( updatedRowList[updatedIndex], TableModelEvent.UPDATE, updatedChangedObjectList );
			}
            // Update the last modified timestamp
            endBatch( TableModelEvent.UPDATE, updatedChangedObjectList );
        }
    }


    // Called when the underlying delegate sends a delete event
    public void tableRowsDeleted( int firstSourceRowIndex, int lastSourceRowIndex, Object[] changedObjectList )
    {
        // Skipped events, including their remapping, are covered by the full rebuild in
        // endBatchUpdate.
        if( inBatchUpdate ) {
			return;
		}

        int deletedRowCount = lastSourceRowIndex - firstSourceRowIndex + 1;
        int[] deletedRowList = new int[deletedRowCount];
        Object[] deletedChangedObjectList = new Object[deletedRowCount];
        int deletedRowIndex = 0;
        int rowIndex;
        int sourceRowIndex;

        // Calculate the list of rows to remove from the delegate and remove it from the local store
        for( sourceRowIndex = firstSourceRowIndex; sourceRowIndex <= lastSourceRowIndex; sourceRowIndex++ )
        {
            // Lookup the source row index for this deleted row in the current view and determine if it is present.
            rowIndex = getFilteredRowIndexFromSource( sourceRowIndex );
            if( rowIndex != -1 )
            {
                insert( deletedRowList, deletedRowIndex,
                        rowIndex,
                        deletedChangedObjectList,
                        changedObjectList != null ? changedObjectList[sourceRowIndex - firstSourceRowIndex] : null );
                deletedRowIndex++;
            }
        }

        beginSourceRowAdjustment( TableModelEvent.DELETE, firstSourceRowIndex, lastSourceRowIndex );

        // Rebuild the row mapping without the deleted rows
        for( rowIndex = 0; rowIndex < rowList.size(); rowIndex++ )
        {
            sourceRowIndex = getFilteredSourceRowIndex( rowIndex );
            // Entries inside the deleted range are removed and the index is stepped back so the
            // entry that slid into this slot is checked too. Entries above the range move down by
            // the full range size; for example, deleting source rows 3..5 turns source row 8 into
            // 5. At this point deletedRowCount is still the range size, not the visible count.
            if( sourceRowIndex >= firstSourceRowIndex && sourceRowIndex <= lastSourceRowIndex )
            {
                removeSourceRow( rowIndex );
                rowIndex--;
            }
            else if( sourceRowIndex > lastSourceRowIndex ) { // Subtract deleted rows since above current row
				resetSourceRow( rowIndex, sourceRowIndex - deletedRowCount );
			}
            else
			{
				resetSourceRow( rowIndex, sourceRowIndex );
			}
        }

        // Called only when the event range is non-empty.
        if(	deletedRowList.length > 0 ) {
			endSourceRowAdjustment( deletedRowList[0], TableModelEvent.DELETE );
		}

        // From here deletedRowCount holds only the rows that were visible, which is what the batch
        // below reports.
        deletedRowCount = deletedRowIndex;
        if( deletedRowCount > 0 )
        {
			// Update the batch
            beginBatch( deletedRowList[0], deletedRowList[deletedRowCount - 1] );

            for(deletedRowIndex = 0; deletedRowIndex < deletedRowCount; deletedRowIndex++ ) {
				batchRow( deletedRowList[deletedRowIndex], TableModelEvent.DELETE, deletedChangedObjectList );
            }
            // Update the last modified timestamp
            endBatch( TableModelEvent.DELETE, deletedChangedObjectList );
        }
    }


    public void tableStructureChanged()
    {
        // Same rebuild as initTableRows, but listeners receive a structure change instead of a
        // data change.
        initTableRowsWithoutNotify();
        updateLastModified();

        // Notify listeners that the change has occurred
        TableModelEventHelper.fireTableStructureChanged( this );
    }


    public void beginBatchUpdate( int batchCount, int rowCount, int eventType )
    {
        int sourceRowCount = getSourceRowCount();

        if( eventType == TableModelEvent.DELETE )
        {
            // Switch to a single full refresh when the batch touches a large share of the rows.
            if( getRowCount() * batchCount > 2000000 || ( sourceRowCount > 10000 && rowCount > sourceRowCount / 3 ) ) {
				inBatchUpdate = true;
                }
        }
        else if( eventType == TableModelEvent.UPDATE )
        {
            if( sourceRowCount > 10000 && rowCount > sourceRowCount / 3 ) {
				inBatchUpdate = true;
			}
        }
    }


    public void endBatchUpdate()
    {
        if( inBatchUpdate ) {
			// The rebuild covers every event skipped while the flag was set.
			initTableRows();
		}

        inBatchUpdate = false;
    }


    // Use new preference object to recalculate the filter
    public void tablePreferenceChanged( TablePreference newPreference )
    {
        // The new preference replaces the old one by reference, and the rows are rebuilt against
        // it under the lock.
        lock();

        try
        {
            filterPreference = newPreference.getFilterPreference();
            initTableRows();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            unlock();
        }
    }


    public boolean anyNewRowCounts()
    {
        return anyNewRowCounts( true );
    }


    public boolean anyNewRowCounts( boolean clearCount )
    {
        FilterCounter counter;
        boolean returnFlag = false;

        // The loop does not stop at the first hit, so getCount(clearCount) is called on every
        // counter.
        for( int counterIndex = 0; counterIndex < counterList.size(); counterIndex++ )
        {
            counter = counterList.get( counterIndex );
            if( counter != null && counter.getCount( clearCount ) > 0 ) {
				returnFlag = true;
                }
        }

        return returnFlag;
    }


    public void incrementCounters( int sourceRowIndex )
    {
        FilterCounter counter;

        for( int counterIndex = 0; counterIndex < counterList.size(); counterIndex++ )
        {
            counter = counterList.get( counterIndex );
            if( counter != null ) {
				counter.addRow( sourceRowIndex );
			}
        }
    }


    public int getNewRowCount( int counterID )
    {
        return getNewRowCount( counterID, true );
    }


    public int getNewRowCount( int counterID, boolean clearCount )
    {
        // An ID past the end of the list fails in ArrayList.get before the null check.
        FilterCounter counter = counterList.get( counterID );
        if( counter == null ) {
			throw new IllegalArgumentException( Integer.toString( counterID ));
		}

        return counter.getCount( clearCount );
    }


    public ExpressionNode getRowCountFilter( int counterID )
    {
        FilterCounter counter = counterList.get( counterID );
        if( counter == null ) {
			throw new IllegalArgumentException( Integer.toString( counterID ));
		}

        return counter.getFilter();
    }


    public int addNewRowCount( ExpressionNode newCounterFilter )
    {
        int newCounterID;

        // Reuses the first empty slot, so counter IDs stay stable. For example, [A, null, C] gives
        // the new counter ID 1.
        for( newCounterID = 0; newCounterID < counterList.size() && counterList.get( newCounterID ) != null; newCounterID++ ) {
			;
		}

        if( newCounterID < counterList.size() ) {
			counterList.set( newCounterID, new FilterCounter( newCounterFilter, sourceContext ) );
        }
        else {
			counterList.add( new FilterCounter( newCounterFilter, sourceContext ) );
		}

        return newCounterID;
    }


    public void removeNewRowCount( int counterID )
    {
        // Slots are set to null rather than removed so that other counters keep their IDs.
        // Removing an already empty slot throws IllegalArgumentException; an ID past the end fails
        // in ArrayList.set.
        if( counterList.set(counterID, null ) == null ) {
			throw new IllegalArgumentException( Integer.toString( counterID ));
		}

        // Optimize to remove references from the end of the list each time one is removed
        for( int counterIndex = counterList.size() - 1; counterIndex >= 0 && counterList.get( counterIndex	) == null; counterIndex-- ) {
			counterList.remove( counterIndex );
		}
    }


    public void setSourceTableModel( AttributeTableModel sourceTableModel )
    {
    	// The evaluation context is pointed at the new model before the superclass switches, so
    	// both read from the same model afterwards.
    	sourceContext.setTableModel( sourceTableModel );
    	super.setSourceTableModel( sourceTableModel );
    }


    protected Runnable tableDataChangedRunnable;


    protected void log( Object o )
    {
        DebugLog.log( o.toString() );
    }
}
