package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.alarm.client.group.AbstractAlarmGroupTreeNode;
import com.rendato.spectrum.app.alarm.client.group.NotificationAlarmGroupTreeNode;
import com.rendato.spectrum.app.client.jnlp.ServiceStateTableModel;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.swing.config.BrandedApplicationConfig;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.util.net.http.GetMethod;
import com.rendato.util.resource.ResourceManager;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A node at the top of the topology tree to identify the root of the topology model.
 * It also tracks the web server status and the status of the domain nodes below it.
 *
 * NAME - see property <b>"com.ca.oneclick.app.explorer.rootNode"</b>
 */
public class TopLevelHierarchyTreeNode extends NotificationAlarmGroupTreeNode 
  implements TableModelListener
  {
  /** A serial UID used to facilitate serialization and deserialization */
  private static final long serialVersionUID = 1L;
  
  /** The name of the property used for storing the name of the root node in the hierarchy */
  private static final String ROOT_NAME_PROP = "com.ca.oneclick.app.explorer.rootNode";
  
  /** a well known property for the name of this node; branding related. */
  public static String NAME =  BrandedApplicationConfig.getTreeRootName();
  
  /**
   * Name resolution order: the branded name first, then the root-node property, then this class's
   * NODE_NAME resource.
   */
  static
    {
    if ( TopLevelHierarchyTreeNode.NAME == null)
      {
      // not a branded build; use one of the older techniques
      TopLevelHierarchyTreeNode.NAME = ResourceManager.getString(ROOT_NAME_PROP); 

      // A result that starts with the property name is taken to mean the property has no entry.
      if(TopLevelHierarchyTreeNode.NAME.startsWith(ROOT_NAME_PROP))
        {
        TopLevelHierarchyTreeNode.NAME = ResourceManager.getString(TopLevelHierarchyTreeNode.class.getName()+".NODE_NAME");
        }
      }
    }

  /** the machine id of the web server, derived from its host name */
  private Long wsMachineID = null;
  

  /**
   * Construct the root node for the tree and hook up the table model to detect the server status.
   * @param alarmTM AttributeTableModel instance for top level hierarchy treenode 
   * @param stm the service state table model
   * @param attrColMap AttributeColumnMap instance for top level hierarchy node 
   * @param mappedTreeModel MappedTreeModel instance
   */
  public TopLevelHierarchyTreeNode(AttributeTableModel alarmTM, 
                                   ServiceStateTableModel stm, 
                                   AttributeColumnMap attrColMap,
                                   MappedTreeModel mappedTreeModel)
    {
    // The root uses the handle (0, 0).
    super(new CsModelHandle(0L, 0L), alarmTM, attrColMap, mappedTreeModel);
    String hostName = GetMethod.getURLBase().getHost();
    // The ID is the host name's hash code widened to Long, so the same host name always gives the
    // same ID.
    this.wsMachineID = new Long(hostName.hashCode());
    
    //  the name in the attrs is a place holder, the real one is the one associated with this class. 
    setAt(attrColumnMap.getColumnIndex(AttributeID.MODEL_NAME), NAME);
    // Without a service table, the web status is set to up and is never updated afterwards.
    if (stm != null)
      {
      stm.addTableModelListener(this);
      setServerStatusForNodes(stm);
      }
    else
      {
      this.webStatus = ServiceStatusItem.UP_STATUS;
      }
    }
  
  
  /**
   * Returns a copy of this node.
   * This constructor is intended for clone() to use.
   * @param node The node to copy.
   */
  protected TopLevelHierarchyTreeNode(TopLevelHierarchyTreeNode node)
    {
    super(node);
    // Copies the web server ID, which the superclass copy does not carry.
    this.wsMachineID = node.wsMachineID;
    }
  
  
  /**
   * {@inheritDoc}
   */
  public Object clone()
    {
    return new TopLevelHierarchyTreeNode(this);
    }
  
  
  /**
   * Gets the machine ID of the web server.
   * @return the machine id.
   */
  public Long getWebServerMachineID()
    {
    return wsMachineID;
    }
  
  
  /**
   * {@inheritDoc}
   */
  public String toString()
    {
    return getAt(attrColumnMap.getColumnIndex(AttributeID.MODEL_NAME)).toString();
    }
  
  
  /*
   * Updates the web and server statuses when the service state table changes.
   * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
   */
  public void tableChanged(TableModelEvent e)
    {
    TableModel tm = (TableModel)e.getSource();
    
    if (tm instanceof ServiceStateTableModel)
      {
      setServerStatusForNodes((ServiceStateTableModel)tm);
      }
    }

  
  /**
   * Retrieves ServiceStates for all the nodes in the model, and sets
   * the server statuses as applicable 
   * 
   * @param stm the service state table model
   */
  private void setServerStatusForNodes( ServiceStateTableModel stm)
    {
    //----------------------------------------------------------------------------
    // set the web server status -----------------------------------
    //----------------------------------------------------------------------------
    
    ServiceStatusItem rowItem =
      stm.getServiceByID(wsMachineID, "com.rendato.spectrum.app.client.jnlp.Web");
    
    // If no row exists for the web server, the web status is left as it was.
    if (rowItem != null)
      {
      boolean updateWebServerStatus = !this.webStatus.equals(rowItem.getServiceState());
      rowItem.getServiceState();
      
      // Tree listeners are notified only when the web status actually changes.
      if (updateWebServerStatus)
        {
        this.webStatus = rowItem.getServiceState();
        if (mappedTreeModel != null) mappedTreeModel.fireTreeNodeUpdate(this);
        }
      }
    
    //----------------------------------------------------------------------------
    // set each of the domain nodes' status  -------------------------------------
    //----------------------------------------------------------------------------
    
    for (int i = 0; i < getChildCount(); i++)
      {
      Object child = getChildAt(i);
      if (child instanceof DomainHierarchyTreeNode)
        {
        DomainHierarchyTreeNode dhttn = (DomainHierarchyTreeNode)child;
        // Each domain node's user object must be a Long machine ID, because of this cast.
        rowItem =
          stm.getServiceByID((Long)dhttn.getUserObject(), ServiceStatusItem.LANDSCAPE_SERVICE);
        if (rowItem != null)
          {
          String machineName = rowItem.getMachineName();
          // A null machine name keeps the node's current name.
          if (machineName != null)
            dhttn.setAt(attrColumnMap.getColumnIndex(AttributeID.MODEL_NAME), machineName);
          
          // Domain nodes with no landscape row keep their current status.
          dhttn.updateWebAndServerStatus(this.webStatus, rowItem.getServiceState());
          }  
        }
      else if (child instanceof AbstractAlarmGroupTreeNode)
        {
        ((AbstractAlarmGroupTreeNode)child).updateWebAndServerStatus(this.webStatus, ServiceStatusItem.UP_STATUS);
        }
      }
    }
  }
