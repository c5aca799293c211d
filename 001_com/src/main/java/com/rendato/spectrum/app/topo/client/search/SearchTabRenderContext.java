package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.util.context.ApplicationContext;

/**
 * RenderContext used by the SearchTab when evaluating attributes of
 * SearchGroups
 *  
 */
public class SearchTabRenderContext extends TabRenderContext
{
    /**
     * SearchTreeNode that is used to obtain attribute values
     */
    private SearchTreeNode currentTreeNode;

    /**
     * 
     * @param context
     *            ApplicationContext that will be used during the
     *            creation of this render context
     */
    public SearchTabRenderContext(ApplicationContext context)
    {
        super(context);
    }

    /**
     * Constructor makes a copy of a SearchTabRenderContext for use when
     * determining attribute values for TreeTables.
     * 
     * @param other
     *            SearchTabRenderContext that will be used for creating
     *            the new RenderContext.
     */
    public SearchTabRenderContext(SearchTabRenderContext other)
    {
        // Only the application context and the current tree node are carried over to the copy.
        super(other.getApplicationContext());
        setContext(other.currentTreeNode);
    }

    /**
     * Return the value for a specified AttributeID when evaluating
     * attributes of Groups. Attribute values come from calling the
     * SearchTreeNode's getValueByAttrID.
     */
    public Object getAttrValue(int attrID)
    {
        Object value = null;

        if (currentTreeNode != null)
        {
            // With no node set, every attribute value is null.
            value = currentTreeNode.getValueByAttrID(attrID);
        }

        return value;
    }

    /**
     * Change the SearchTreeNode context of this RenderContext
     * 
     * @param newContext
     *            SearchTreeNode that will become the current context.
     *            This object will be used for obtaining values when an
     *            attribute request is made to the RenderContext.
     */
    public void setContext(SearchTreeNode newContext)
    {
        currentTreeNode = newContext;
        if (currentTreeNode != null)
        {
            // Only a non-null node marks the context valid. Setting null clears the string form
            // but leaves the valid flag as it was.
            this.setValid(true);
            stringRep = currentTreeNode.toString();
        }
        else
        {
            stringRep = "";
        }
    }

    /**
     * getContext returns the current SearchTreeNode for this
     * SearchTabRenderContext. If no SearchTreeNode has been set for this
     * instance, then null is returned.
     * 
     * @return the SearchTreeNode used by this SearchTabRenderContext.
     */
    public SearchTreeNode getContext()
    {
        return currentTreeNode;
    }

}
