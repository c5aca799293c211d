package com.ca.sam.client.topology.model;

import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.util.ObjectRowList;
import com.ca.sam.client.topology.util.TopoAttrID;

import java.util.ArrayList;
import java.util.List;

/**
 * Container used to encapsulate USM entity data in client topology sub-system. This implementation is used to
 * hold USM edge / association attribute data.
 */
public class TopoAssocListRODataModel extends DefaultAttributeTableModel implements TopoDataEventListener
{
  private static final long serialVersionUID = 1L;

  // internal data used throughout usage lifecycle

   // am I "active" - can I be started / stopped?
  protected boolean m_bIsTracking = false;

  // Associated content source
  protected TopoDataModel m_topoDataModel;

  public TopoAssocListRODataModel(
          List attrIDList,
          List dataList )
  {
    super( attrIDList, dataList );
  }

  /**
   * Precondition: the model is non-null. Rows are loaded before the listener is registered. A
   * second call while tracking is ignored, even with a different model.
   */
  public void startTracking( TopoDataModel topoDataModel )
  {
    if( false == m_bIsTracking )
    {
      m_topoDataModel = topoDataModel;
      this.loadFromTopoModel( m_topoDataModel, true );
      m_topoDataModel.addTopoDataListener( this );
      m_bIsTracking = true;
    }
  }

  /**
   * Safe to call repeatedly. It clears all rows and allows startTracking to be called again.
   */
  public void stopTracking()
  {
    // tear down event links
    if( null != m_topoDataModel )
    {
      m_topoDataModel.removeTopoDataListener( this );
      m_topoDataModel = null;
    }

    // tear down data model
    super.removeAllRows();

    m_bIsTracking = false;
  }

  @Override
  public void onTopoDataEvent( TopoDataEvent event )
  {
    // Events from other sources are ignored.
    Object source = event.getSource();
    if( source instanceof TopoDataModel )
    {
      TopoDataModel topoModel = (TopoDataModel) source;
      switch ( event.getEventID() )
      {
        // Full reload: existing rows are dropped before reloading.
        case MODEL_LOADED:
        case MODEL_RESTARTED:
          this.loadFromTopoModel( topoModel, true );
          break;
        case EDGES_ADDED:
        {
          // For edge add/delete events the object ID carries a list of edge ID strings.
          @SuppressWarnings( "unchecked" )
          List<String> edgeIDList = (List<String>)event.getObjectID();
          for( String edgeID : edgeIDList )
          {
            this.addEdge( topoModel, edgeID );
          }
        }
          break;
        case EDGES_DELETED:
        {
          @SuppressWarnings( "unchecked" )
          List<String> edgeIDList = (List<String>)event.getObjectID();
          for( String edgeID : edgeIDList )
          {
            this.removeRowAndFire( edgeID );
          }
        }
          break;
        case EDGE_ATTRIBUTE_CHANGED:
        {
          Object objUpdate = event.getValue();
          switch ( event.getPropID() )
          {
            // For these two property IDs, each affected edge row is rebuilt by removing it and
            // adding it again. Other edge property changes are ignored.
            case TopoAttrID.TOPO_EDGE_SRC_TGT:
            case TopoAttrID.TOPO_EDGE_ASSOC_DATA:
              AttributeUpdateList auList = (AttributeUpdateList) objUpdate;
              for( AttributeUpdate update : auList )
              {
                String edgeID = (String)( update.getObjectID() );
                this.removeRowAndFire( edgeID );
                this.addEdge( topoModel, edgeID );
              }
              break;
            default:
              // ignore
              break;
          }
        }
          break;
        case EDGES_PERSISTED:
        {
          // edges have been persisted - 
          //   they are no longer "special" / "temporary" handles
          //   so they must be treated as new edges!
          Object objUpdate = event.getValue();
          // Old value is the temporary edge ID and new value the persisted one. The row is moved
          // from the first to the second.
          AttributeUpdateList auList = (AttributeUpdateList) objUpdate;
          for( AttributeUpdate update : auList )
          {
            this.removeRowAndFire( update.getOldValue() );
            this.addEdge( topoModel, (String)update.getNewValue() );
          }
        }
          break;
        default:
          break;
      }
    }
  }
  
  /**
   * Adds a row only if the data model returns data for the edge; otherwise nothing is added or
   * fired.
   */
  protected void addEdge( TopoDataModel dataModel, String edgeID )
  {
    ArrayList<ObjectRowList> newRows = new ArrayList<ObjectRowList>( 1 ); 
    ObjectRowList row = new ObjectRowList( edgeID ); 
    if( dataModel.getEdgeData( edgeID, this.attrColumnMap, row ) )
    {
      newRows.add( row );
      super.addRowsAndFire( newRows );
    }
  }

  /**
   * Rows are gathered first and fired as one batch; nothing is fired when no edge yields data.
   */
  protected void loadFromTopoModel( TopoDataModel dataModel, boolean bReload )
  {
    if( bReload )
      super.removeAllRows();

    // fetch the data one row at a time - simple
    ArrayList<ObjectRowList> newRows = new ArrayList<ObjectRowList>(); 

    //  get all edge association data contained in a topology model
    for( EdgeData edgeInfo : dataModel.edgeData() )
    {
      String edgeID = edgeInfo.getEdgeID();
      ObjectRowList row = new ObjectRowList( edgeID ); 
      if( dataModel.getEdgeData( edgeID, this.attrColumnMap, row ) )
        newRows.add( row );
    }

    // any data? then commit it to my model
    if( newRows.size() > 0 )
      super.addRowsAndFire( newRows );
  }
}
