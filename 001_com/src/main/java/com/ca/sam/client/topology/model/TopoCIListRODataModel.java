/*
 * Mirrors the node attribute data of a TopoDataModel into a read-only attribute table, one row per
 * node keyed by its long model handle. startTracking loads every node's row from the model, then
 * registers this object as a listener; onTopoDataEvent then applies reloads, added and deleted
 * nodes, single attribute changes and persisted-handle swaps to the rows. stopTracking unregisters
 * and clears all rows, and must come before tracking a different model.
 */
package com.ca.sam.client.topology.model;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;

import java.util.ArrayList;
import java.util.List;

/**
 * Container used to encapsulate USM entity data in client topology sub-system. This implementation is used to
 * hold USM entity attribute data.
 */
public class TopoCIListRODataModel extends DefaultAttributeTableModel implements TopoDataEventListener
{
  private static final long serialVersionUID = 1L;

  // internal data used throughout usage lifecycle

   // am I "active" - can I be started / stopped?
  protected boolean m_bIsTracking = false;

  // Associated content source
  protected TopoDataModel m_topoDataModel;

  public TopoCIListRODataModel(
          List attrIDList,
          List dataList )
  {
    super( attrIDList, dataList );
  }

  public void startTracking( TopoDataModel topoDataModel )
  {
    // While tracking, a second start is ignored, even with another model, until stopTracking
    // resets the flag.
    if( false == m_bIsTracking )
    {
      m_topoDataModel = topoDataModel;
      // The table is filled before the listener is added, so incoming events always find the
      // initial rows in place.
      loadFromTopoModel( m_topoDataModel, true );
      m_topoDataModel.addTopoDataListener( this );
      m_bIsTracking = true;
    }
  }

  public void stopTracking()
  {
    // tear down event links
    if( null != m_topoDataModel )
    {
      m_topoDataModel.removeTopoDataListener( this );
      m_topoDataModel = null;
    }

    // tear down data model
    removeAllRows();

    m_bIsTracking = false;
  }

  @Override
  public void onTopoDataEvent( TopoDataEvent event )
  {
    Object source = event.getSource();
    if( source instanceof TopoDataModel )
    {
      TopoDataModel topoModel = (TopoDataModel) source;
      switch ( event.getEventID() )
      {
        case MODEL_LOADED:
        case MODEL_RESTARTED:
          loadFromTopoModel( topoModel, true );
          break;
        // Only the first entry of the update list is written, into the column mapped to the
        // event's property ID; nodes without a row and properties without a column (index below
        // zero) leave the table unchanged.
        case NODE_ATTRIBUTE_CHANGED:
        {
          Long nodeID = (Long)event.getObjectID();
          ObjRowList row = this.getRowObjectByID( nodeID );
          if( null != row )
          {
           int iCol = attrColumnMap.getColumnIndex( event.getPropID() );
           if( iCol < 0 )
              break;
           AttributeUpdateList aul = (AttributeUpdateList) event.getValue();
           row.setAt( iCol, aul.get( 0 ).m_newValue );
           fireTableCellUpdated( row.getRowIndex(), iCol );
          }
        }
          break;
        case NODES_ADDED:
        case NODES_ADDED_EDGES_TO_FOLLOW:
        {
          @SuppressWarnings( "unchecked" )
          List<CsModelHandle> mhList = (List<CsModelHandle>)event.getObjectID();
          for( CsModelHandle mh : mhList )
          {
            // Rows use the long from getModelHandle as their ID, the same key that NODES_DELETED
            // removes by.
            this.addNode( topoModel, mh.getModelHandle() );
          }
        }
          break;
        case NODES_DELETED:
        {
          @SuppressWarnings( "unchecked" )
          List<CsModelHandle> mhList = (List<CsModelHandle>)event.getObjectID();
          for( CsModelHandle mh : mhList )
          {
            this.removeRowAndFire( mh.getModelHandle() );
          }
        }
          break;
        case NODES_PERSISTED:
        {
          // nodes have been persisted - they are no longer temporary handles / objects!
          Object objUpdate = event.getValue();
          AttributeUpdateList auList = (AttributeUpdateList) objUpdate;
          for( AttributeUpdate update : auList )
          {
            // The row under the old temporary handle is dropped and the node is read again under
            // its new handle, so the row's ID becomes the persisted one.
            this.removeRowAndFire( update.getOldValue() );
            this.addNode( topoModel, (Long)update.getNewValue() );
          }
        }
          break;
        default:
          break;
      }
    }
  }

  protected void addNode( TopoDataModel dataModel, long nodeID )
  {
    ArrayList<ObjectRowList> newRows = new ArrayList<ObjectRowList>( 1 ); 
    ObjectRowList row = new ObjectRowList( Long.valueOf( nodeID ) ); 
    // A row is added only when the model reports it filled the row; otherwise nothing is added and
    // no event fires.
    if( dataModel.getNodeData( nodeID, this.attrColumnMap, row ) )
    {
      newRows.add( row );
      addRowsAndFire( newRows );
    }
  }

  protected void loadFromTopoModel( TopoDataModel dataModel, boolean bReload )
  {
    if( bReload )
      removeAllRows();

    // fetch the data one row at a time - simple
    ArrayList<ObjectRowList> newRows = new ArrayList<ObjectRowList>(); 
    for( NodeData nodeInfo : dataModel.nodeData() )
    {
      long nodeID = nodeInfo.getNodeID();
      ObjectRowList row = new ObjectRowList( Long.valueOf( nodeID ) ); 
      if( dataModel.getNodeData( nodeID, this.attrColumnMap, row ) )
        newRows.add( row );
    }
    // This is called even when no node produced a row.
    this.addRowsAndFire( newRows );
  }
}
