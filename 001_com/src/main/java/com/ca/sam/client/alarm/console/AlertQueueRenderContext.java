/*
 * Supplies attribute values for the alert queue tree node that is currently selected, so that tab
 * renderers can read them through one context object. setContext takes a tree path and keeps its
 * last node as the current node. It marks the context valid or invalid, and it caches the node's
 * alarm table model when the node is an AlertQueueTreeNode. getAttrValue answers a few attribute
 * IDs itself and passes every other ID to the node. Those IDs are the model handle, the model
 * type, a class constant chosen by whether the node has a parent, and the cached alarm table.
 * getModelString builds a display label from the model name and a localized type name.
 */
package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.alarm.client.group.AbstractAlarmGroupTreeNode;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.topo.client.render.ModelContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * RenderContext for Alarm Tree Nodes.
 */
public class AlertQueueRenderContext extends TabRenderContext 
                                    implements ModelContext {

    private CsModelHandle deviceMH;
    private AttributeTreeNode containerNode;
    private AttributeTreeNode currentTreeNode;
    private TreePath currentTreePath;
    /**
     * Cleared on every setContext call and refilled only when the new node is an
     * AlertQueueTreeNode; returned for ALARM_TABLE.
     */
    private Object alarmTable;
    
    
    public AttributeTreeNode getCurrentTreeNode() {
        return currentTreeNode;
    }


    public void setCurrentTreeNode(AttributeTreeNode currentTreeNode) {
        this.currentTreeNode = currentTreeNode;
    }


    public AlertQueueRenderContext(ApplicationContext context) {
        super(context);
     }

     /**
      * Copies only the application context and tree path. setContext then recomputes the node,
      * validity and alarm table, and resets the device handle and container node to null rather
      * than taking them from the other context.
      */
     public AlertQueueRenderContext(AlertQueueRenderContext other) {
         super(other.getApplicationContext());
         setContext(other.currentTreePath);
     }

    
     @Override
     public Object getAttrValue(int attrID) {
         return getAttrValue(currentTreeNode, attrID);
     }

     
     /**
      * @see com.rendato.spectrum.app.swing.tab.render.TabRenderContext#getAttrValue(Object, int)
      */
     @Override
    public Object getAttrValue(Object currentContext, int attrID) {

         Object value = null;
         AttributeTreeNode atn = null;
         // A null context yields null for every attribute ID. A non-null context is cast to
         // AttributeTreeNode, and the handle and type cases below further cast it to
         // AbstractAlarmGroupTreeNode.
         if (currentContext != null) {
             atn = (AttributeTreeNode) currentContext;

             switch (attrID) {
             
             // model handle of the node
             case AttributeID.SELECTED_MH:
             // SELECTED_MH falls through to here, so both IDs return the node's handle, or null
             // when getMH gives anything other than a CsModelHandle.
             case AttributeID.MODEL_ID:
                 value = ((AbstractAlarmGroupTreeNode) atn).getMH();
                 if (value instanceof CsModelHandle) {
                     value = (CsModelHandle) value;
                     

                 } else {
                     value = null;
                 }
                 break;
 
   
 
            // node type: root of the queue tree or a queue item
            case AttributeID.MODEL_CLASS:
                // A node with no parent, the tree root, gets the first constant; every other node
                // gets the second.
                if (atn.getParent() == null) {
                    value = new Integer(65533);
                    break;
                }
                 
                value = new Integer(872415232);
               break;

            // model type of the node
            case AttributeID.MTYPE_HANDLE:

                 value = ((AbstractAlarmGroupTreeNode) atn).getMH();
                 if (value instanceof CsModelHandle) {
                     value = new Integer(((CsModelHandle) value).getMTypeID());
                 } else {
                     value = null;
                 }
                 break;
                 
            // alarm table model of the node
            case AttributeID.ALARM_TABLE: 
                {
                    value = alarmTable;
                    }
                 break; 
                 
             default:
                 value = atn.getValueByAttrID(attrID);
             }
         }
         return value;
     }

     public void setContext(TreePath newContext) {
         setContext(newContext, null, (CsModelHandle)null);
     }
     
     public void setContext(TreePath newContext, 
    		 				AttributeTreeNode containerNode, 
    		 				CsModelHandle deviceMH) {
         this.deviceMH = deviceMH;
         this.containerNode = containerNode;
         // Cleared first so that a path to a node that is not an AlertQueueTreeNode never keeps
         // the previous node's table.
         this.alarmTable = null;

         List newContextList = new ArrayList();
         currentTreeNode = null;
         currentTreePath = newContext;
         // For a null path the context list stays empty, the context is invalid and the string
         // form is empty.
         if (currentTreePath != null) {
             currentTreeNode = (AttributeTreeNode) currentTreePath.getLastPathComponent();
             newContextList.add(currentTreeNode);
             setValid(true);
             stringRep = currentTreeNode.toString();
             
             
             if (currentTreeNode instanceof AlertQueueTreeNode){
            	 AlertQueueTreeNode agtn = 
            		 (AlertQueueTreeNode)currentTreeNode;
                 this.alarmTable = agtn.getAlarmTableModel();
             }
            	 
         } else {
             setValid(false);
             stringRep = "";
         }
         setContextList(newContextList);
     }


     
     /**
      * Return the last context node set with setContext(TreePath newContext).
      * 
      * 
      * @return The last node of the path passed to
      *         setContext(TreePath newContext) or null if context is
      *         not valid or no setContext(TreePath newContext) has
      *         been called.
      */
    public AttributeTreeNode getContext() {
         return currentTreeNode;
     }
     
    @Override
    public String getModelString() {
        String returnString = null;

        // Both IDs go to the default branch of getAttrValue, so they come straight from the
        // current node and are cast to String.
        String modelName = (String) getAttrValue(AttributeID.MODEL_NAME);
        String modelType = (String) getAttrValue(AttributeID.MTYPE_NAME);

        String strClassName = ResourceManager.getString("com.ca.sam.common."
                + modelType);

        // For a type name X the resource key is com.ca.sam.common.X. Only when that resource
        // exists and is non-empty is the label formatted with ModelOfType from the model name and
        // the localized type; otherwise the bare model name is returned.
        if ((modelType != null) && (strClassName != null)
                && (strClassName.length() >= 1)) {
            returnString = ResourceManager.formatString(TabRenderContext.class
                    .getName()
                    + ".ModelOfType", new Object[] { modelName, strClassName },
                    null);
        } else
            returnString = modelName;

        return returnString;
    }

}
