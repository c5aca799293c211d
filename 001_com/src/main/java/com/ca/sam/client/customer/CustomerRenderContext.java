/*
 * Holds the selected customer tree node as a tab render context and answers attribute queries
 * against it. setContext records the path, takes its last component as the current node, marks the
 * context valid, and sets the context list and the string form; a null path empties all of these.
 * getAttrValue reads the model handle, the model type and a fixed model class from the node, and
 * passes every other attribute ID to the node itself. getModelString joins the model name with a
 * type name looked up in resources.
 */
package com.ca.sam.client.customer;

import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.topo.client.render.ModelContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;

import javax.swing.tree.TreePath;

/**
 * Render context class for sharing the info around the
 * application and it's external components.
 **/
@SuppressWarnings("deprecation")
public class CustomerRenderContext extends TabRenderContext implements ModelContext {

    private CsModelHandle deviceMH;
    private AttributeTreeNode containerNode;
    private AttributeTreeNode currentTreeNode;
    /**
     * Path last given to setContext; the copy constructor rebuilds its state from this path.
     */
    private TreePath currentTreePath;
    private Object alarmTable;

    /**
     * @return The currently selected tree node
     */
    public AttributeTreeNode getCurrentTreeNode() {
        return currentTreeNode;
    }

    /**
     * @param currentTreeNode New selected tree node
     */
    public void setCurrentTreeNode(AttributeTreeNode currentTreeNode) {
        this.currentTreeNode = currentTreeNode;
    }

    public CustomerRenderContext(ApplicationContext context) {
        super(context);
    }

    /**
     * Copies only the application context and the selected path; setContext(TreePath) resets
     * deviceMH and containerNode to null in the copy.
     */
    public CustomerRenderContext(CustomerRenderContext other) {
        super(other.getApplicationContext());
        setContext(other.currentTreePath);
    }

    /**
     * Queries the current node, so every attribute is null when no path is selected.
     */
    public Object getAttrValue(int attrID) {
        return getAttrValue(currentTreeNode, attrID);
    }

    /**
     * Returns the attribute value given the treeNode as the context
     */
    public Object getAttrValue(Object currentContext, int attrID) {
        // A non-null currentContext must be an AttributeTreeNode, and for the handle-based IDs
        // also a ModelTreeNode, or the cast throws ClassCastException.
        Object value = null;
        AttributeTreeNode atn = null;
        if (currentContext != null) {
            atn = (AttributeTreeNode)currentContext;
            if (attrID == AttributeID.SELECTED_MH || attrID == AttributeID.MODEL_ID) {
                // the node's model handle
                value = ((ModelTreeNode)atn).getMH();
                // A handle that is not a CsModelHandle is reported as null.
                if (value instanceof CsModelHandle) {
                    value = (CsModelHandle)value;
                }
                else {
                    value = null;
                }
            }
            else if (attrID == AttributeID.MTYPE_HANDLE) {
                // model type ID from the node's model handle
                value = ((ModelTreeNode)atn).getMH();
                if (value instanceof CsModelHandle) {
                    // Returns the model type ID of the handle; any other handle kind falls through
                    // to null.
                    return ((CsModelHandle)value).getMTypeID();
                }
                value = null;
            }
            else if (attrID == AttributeID.MODEL_CLASS) {
                // root node and child nodes report different fixed values
                if (atn.getParent() == null) {
                    // A node with no parent reports 65534 and every other node reports 939524096,
                    // whatever its attributes.
                    return Integer.valueOf(65534);
                }
                return Integer.valueOf(939524096);
            }
            else {
                value = atn.getValueByAttrID(attrID);
            }
        }
        return value;
    }

    /**
     * @param newContext New selected path
     */
    public void setContext(TreePath newContext) {
        this.setContext(newContext, null, (CsModelHandle)null);
    }

    /**
     * @param newContext New selected path
     */
    public void setContext(TreePath newContext, AttributeTreeNode containerNode, CsModelHandle deviceMH) {
        // Each call replaces deviceMH and containerNode with its arguments and drops alarmTable.
        this.deviceMH = deviceMH;
        this.containerNode = containerNode;
        this.alarmTable = null;

        ArrayList newContextList = new ArrayList();
        currentTreeNode = null;
        currentTreePath = newContext;
        // check for a selected path
        if (currentTreePath != null) {
            currentTreeNode = (AttributeTreeNode)currentTreePath.getLastPathComponent();
            newContextList.add(currentTreeNode);
            // A selected path makes the context valid and uses the node's toString as its text
            // form.
            setValid(true);
            stringRep = currentTreeNode.toString();
            if(currentTreeNode instanceof CustomerTreeNode) {
                CustomerTreeNode currentTreeNode = (CustomerTreeNode)this.currentTreeNode;
                
            }
        }
        else {
            setValid(false);
            stringRep = "";
        }
        // The context list holds exactly the current node, or nothing when the path is null.
        setContextList(newContextList);
    }

    public AttributeTreeNode getContext() {
        return currentTreeNode;
    }

    public String getModelString() {
        String returnString = null;
        String modelName = (String) getAttrValue(AttributeID.MODEL_NAME);
        String modelType = (String) getAttrValue(AttributeID.MTYPE_NAME);
        // The type name is used only when it is non-null and its resource string is non-empty. In
        // that case the ModelOfType format combines the model name with that string; otherwise the
        // bare model name, possibly null, is returned.
        String strClassName = ResourceManager.getString("com.ca.sam.common." + modelType);
        if (modelType != null && strClassName != null && strClassName.length() >= 1) {
            returnString = ResourceManager.formatString(TabRenderContext.class.getName() + ".ModelOfType",
                                                                      new Object[] {modelName, strClassName},
                                                                      null);
        }
        else {
            returnString = modelName;
        }
        return returnString;
    }
}
