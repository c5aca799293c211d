/*
 * Adds the objects selected in a render context to a Favorites folder the user picks. setContext
 * must run first: it rebuilds objList from each sub-context and disables the action when nothing
 * qualifies. actionPerformed then asks for a target folder with SelectFavoritesFolderDialog and
 * passes the list to the hierarchy tree model's addToFavorites. The list is the only state the two
 * calls share, and clone returns a new instance with an empty list rather than a copy.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.topo.common.collections.CustomCollection;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class AddToFavoritesAction extends AbstractAction implements CustomizableMenuAction, ContextMenuAction
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Holds the items gathered by setContext: folder objects, collection names for
     * global-collection models, or model objects. It is cleared at the start of each setContext
     * call.
     */
    private List objList;
    
    public AddToFavoritesAction()
    {
        super();
        objList = new ArrayList();
        putValue(LONG_DESCRIPTION, ResourceManager.getString(AddToFavoritesAction.class, "tooltip", null));
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // Nothing was collected by setContext, so no dialog is shown and nothing is added.
        if (objList == null || objList.size() == 0) 
        {
            return;
        }
        
        ClientApplicationContext appContext = new ClientApplicationContext();
        Component parent = WindowUtils.windowForComponent((Component) e.getSource());

        SelectFavoritesFolderDialog d = new SelectFavoritesFolderDialog(parent, appContext);
        d.setVisible(true);

        // A null result means no folder was chosen, and nothing is added.
        FolderHierarchyTreeNode parentNode = d.getSelectedFolderNode();
        
        if (parentNode != null)
        {
            try
            {
                // Any failure here, including one from addToFavorites, is printed and shown in an
                // error dialog over the window of the event source.
                HierarchyTreeModel treeModel = (HierarchyTreeModel)ContextFactory.getContextObject("com.rendato.topo.HierarchyTreeModel", "global", appContext);                
                treeModel.addToFavorites(parentNode, objList); 
            }
            catch (Throwable ex)
            {
                ex.printStackTrace();
                WindowUtils.showMessageDialog(parent, ex.toString(), null, JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    public void setContext(RenderContext context) 
    {
        objList.clear();
        HierarchyTreeModel treeModel = null;
        ClientAttributeConfig clientAttrConfig = null;
        
        try
        {
            // If either lookup throws, the exception is discarded and the value stays null. A null
            // tree model disables the action just below.
            clientAttrConfig = (ClientAttributeConfig) ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", "application", context.getApplicationContext());
            treeModel = (HierarchyTreeModel)context.getApplicationContext().getCachedContextObject("com.rendato.topo.HierarchyTreeModel", "global");
        }
        catch (Throwable e)
        {
            // eat it
        }
        
        if (treeModel == null)
        {
            setEnabled(false);
            return;
        }
        
        for (int i = 0; i < context.getContextCount(); i++) 
        {
            RenderContext subContext = context.getSubContext(i);
            
            Object o = subContext.getAttrValue(AttributeID.FOLDER_OBJECT);
            // Folder objects take precedence; the model-object branch is tried only when a
            // sub-context has no folder object.
            if (o != null)
            {
                // Skip the top level folders and folder nodes themselves
                if ((o == treeModel.getGlobalCollectionFolder().getUserObject()) || 
                    (o == treeModel.getFavoritesFolder().getUserObject()) || 
                    (FolderHierarchyTreeNode.getUserObjectClass().isAssignableFrom(o.getClass())))
                {
                    continue;
                }
                objList.add(o);
            } else if((o = subContext.getAttrValue(AttributeID.MODEL_OBJECT)) != null) { 
            	Integer mt = (Integer)subContext.getAttrValue(AttributeID.MTYPE_HANDLE);
            	if(mt != null) {
            		int thisMtype = mt.intValue(); 
            		// Global-collection models are stored by name rather than as the model object,
            		// and only when a name attribute is present.
            		if(CustomCollection.GLOBAL_COLLECTION_MTYPE == thisMtype) {
            			Object name = subContext.getAttrValue(AttributeID.MODEL_NAME);
            			if(name != null) {
                			objList.add(name);
            			}
            		} else {
                        // Model types for which isDerivedFrom(66704, type) returns true are left
                        // out of the list.
                        boolean notFromCs = !clientAttrConfig.isDerivedFrom(66704,thisMtype);
                        if(notFromCs) {
                            objList.add(o);
                        }
            		}
            	}
            }
        }
        
        // When every sub-context was skipped, the action is disabled; this matches the early
        // return in actionPerformed.
        if (objList.size() == 0)
        {
            setEnabled(false);
        } else {
        	putValue(LONG_DESCRIPTION, ResourceManager.getString(AddToFavoritesAction.class, "tooltip", null));
        }
    }

    public List getAttrList()
    {
        return null;
    }
    
    /**
     * The copy starts with an empty list and gets its items from its own setContext call.
     */
    public Object clone()
    {
        return new AddToFavoritesAction();
    }

    /**
     * setContext walks every sub-context, so a selection of several objects is accepted.
     */
    public boolean supportsMultipleContexts()
    {
        return true;
    }
}
