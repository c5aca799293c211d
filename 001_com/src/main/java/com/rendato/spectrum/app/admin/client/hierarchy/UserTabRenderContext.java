package com.rendato.spectrum.app.admin.client.hierarchy;

import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.topo.client.render.ModelContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;
import com.rendato.util.resource.ResourceManager;

/**
 * <b>UserTabRenderContext<br>
 * </b>
 * <p>
 * <i>public class UserTabRenderContext extends TabRenderContext implements ModelContext</i>
 */

public class UserTabRenderContext extends TabRenderContext implements ModelContext {
    /**
     * Node whose data node answers getAttrValue; null means there is no context.
     */
    private TreeTableNode currentTreeNode;

    /**
     * Constructs and initializes a new instance.
     * 
     * @param context -
     *            The context.
     */
    public UserTabRenderContext(ApplicationContext context) {
        super(context);
    }

    /**
     * Constructs and initializes a new instance.
     */
    public UserTabRenderContext(UserTabRenderContext other) {
        // Only the tree node is copied; setContext rebuilds validity and stringRep from it.
        super(other.getApplicationContext());

        setContext(other.currentTreeNode);
    }

    /**
     * This method will return the data value associated with the desired attribute ID for the model of the context. The
     * calling application is responsible for casting the value to the proper type. This method really shouldn't return
     * null unless there is no model of context or if the attribute ID is not valid for the type of model in the
     * context.
     * 
     * @param attrID
     *            The desired attribute ID.
     * @return The data value cast as an Object or null if no context or the attribute ID is not valid.
     */
    public Object getAttrValue(final int attrID) {
        Object value = null;
        AttributeTreeNode atn = null;

        if (currentTreeNode != null) {
            if ((atn = currentTreeNode.getDataNode()) != null) {

                // These two attribute IDs are answered with the node's model handle.
                if ((attrID == AttributeID.SELECTED_MH) || (attrID == AttributeID.MODEL_ID)) {
                    // For these two IDs the data node must be a UserTreeNode, or the cast fails.
                    value = (((UserTreeNode) atn).getMH());
                    if (value instanceof CsModelHandle == false)
                        value = null;
                } else
                    value = atn.getValueByAttrID(attrID);
            }
        }
        return (value);
    }

    /**
     * Set the context.
     * 
     * @param newContext -
     *            The tree node associated with this context.
     */
    public void setContext(final TreeTableNode newContext) {
        currentTreeNode = newContext;

        // Validity is only ever set to true here; a null node just empties the string
        // representation.
        if (currentTreeNode != null) {
            setValid(true);
            stringRep = getModelString();
        } else
            stringRep = "";
    }

    /**
     * Returns the TreeTableNode of the context.
     * 
     * @return The currentTreeTableNode associated with this context.
     */
    public TreeTableNode getContext() {
        return (currentTreeNode);
    }

    /**
     * The model string for this type of context includes the name of the model and the type of the model.
     * 
     * @return The developer-friendly string representation of the current context or the empty string if none or the
     *         model is not found.
     */
    public String getModelString() {
        String returnString = null;

        // Get the model name and the model type from the TreeTableNode.

        String modelName = (String) getAttrValue(AttributeID.MODEL_NAME);
        String modelType = (String) getAttrValue(AttributeID.MTYPE_NAME);
        // The lookup runs even when modelType is null; in that case the check below ignores its
        // result.
        String strClassName = ResourceManager.getString("com.ca.sam.common." + modelType);

        // If the model type is not null and the model type class
        // name is not null and at least 1 character in length, create
        // the return string. Otherwise, the return string is
        // just the model name.

        if ((modelType == null) || (strClassName == null) || (strClassName.length() < 1))
            returnString = modelName;
        else
            returnString = ResourceManager.formatString(TabRenderContext.class.getName() + ".ModelOfType",
                    new Object[] { modelName, strClassName }, null);

        // Null when there is no context and no class name resolves, because modelName is then null
        // too.
        return (returnString);

    } // end getModelString()

}
