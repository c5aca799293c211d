package com.ca.sam.client.util;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

/**
* SetProductionWithChildrenAction
* 
* Action for putting one ci and possibly its child ci into production mode.
* 
* It brings up a dialog listing the selected items.
 */
public class SetProductionWithChildrenAction extends AbstractAction
                                     implements CustomizableMenuAction,
                                                ContextMenuAction
{
    private static final long serialVersionUID = 3000L;

    static final int SET_TO_PRODUCTION = 0;
    public static final String ACTION_COMMAND = "maintenanceModeSet";

     SetModeProcessor m_listModel;
    /**
     * Refreshed by every non-null setContext. The action is enabled only when it is set.
     */
    public TreePath contextTree = null;
    private static List<Integer> s_attrList = new ArrayList<Integer>();
    RenderContext m_renderContext;

    static
    {
        s_attrList.add(AttributeID.MODEL_NAME);
        s_attrList.add(AttributeID.OFFLINE);
        s_attrList.add(AttributeID.ENTERPRISE_CI);

    }

    /**
    * Constructor
    */
    public SetProductionWithChildrenAction( )
    {
        setEnabled( false );
        putValue( ACTION_COMMAND_KEY, ACTION_COMMAND );
        putValue( SMALL_ICON, StandardLabels.INFO_ICON );
        // Label and tooltip keys are built from the class name plus ".action" and ".tooltip".
        putValue( NAME, ResourceManager.getString(getClass().getName() +".action",null) );
        putValue( LONG_DESCRIPTION, ResourceManager.getString( getClass().getName() + ".tooltip",null) );
        putValue( "RolloverIcon", StandardLabels.INFO_ROLLOVER_ICON );
        putValue( "DisabledIcon", StandardLabels.INFO_DISABLED_ICON );
        // Set button as disabled by default.
        setEnabled( false );
    }

    @Override
    public void actionPerformed(ActionEvent e) 
    {
        // The event source must be a Component.
        Component parent = WindowUtils.windowForComponent((Component)e.getSource());
            
        // Create the ListModel and begin listening on the Model
        m_listModel = new SetModeProcessor( m_renderContext );
        // Create the dialog, then paint.
        SetModeDialog smd = new SetModeDialog(
                parent, 
                ResourceManager.getString(SetProductionWithChildrenAction.class, "title"),
                m_listModel,
                AdminStatusType.OPERATIONAL.ordinal(),
                m_renderContext.getApplicationContext(),
                ResourceManager.getString(SetProductionWithChildrenAction.class, "message"));
        // The dialog gets the processor and OPERATIONAL as the mode to apply. This method writes
        // nothing itself.
        smd.setVisible(true);     // Shows the dialog

     }

    @Override
    public Object clone()
    {
        // A fresh, disabled instance; the context, tree path and processor are not copied.
        return( new SetProductionWithChildrenAction() );
    }

    @Override
    public List<Integer> getAttrList()
    {
        return( s_attrList );
    }

    @Override
    public boolean supportsMultipleContexts()
    {
        return( true );
    }

    /**
    * Enables the action only with a tree path and for permitted, valid items.
    */
    @Override
    public void setContext( RenderContext renderContext )
    {

        // Unlike SetProductionModeAction, no item has to be in MAINTENANCE, so a selection that is
        // all OPERATIONAL also enables it.
        boolean bEnabled = false;
        if( renderContext != null )
        {
            m_renderContext = renderContext;
            //get the cursor path and use it to see if thisshould be enabled
            contextTree = (TreePath)renderContext.getAttrValue(AttributeID.CONTAINER_TREE_PATH);
            if(contextTree != null)
            {
                try
                {
                    UserSecurityManager userSec = (UserSecurityManager)
                                        ContextFactory.getContextObject(
                                                "com.rendato.UserSecurityManager",
                                                "global",
                                                renderContext.getApplicationContext());
                        
                     // Disable the menu item if any of the context items do not have "model" permission for topo
                     int iListSize = renderContext.getContextCount();                
                     // If any underlying context item is restricted, then false.
                     bEnabled = ( iListSize > 0 );
                     // Stops at the first item that fails.
                     for( int iSub = 0;
                          bEnabled && (iSub < renderContext.getContextCount());
                          iSub++ )
                     {
                         RenderContext subRC = renderContext.getSubContext(iSub);
                         String secString = (String)subRC.getAttrValue(AttributeID.SECURITY_STRING);
                         Boolean userRestricted = (Boolean)subRC.getAttrValue(AttributeID.USER_RESTRICTED_ACCESS);
                         // A missing restriction flag counts as unrestricted.
                         bEnabled = bEnabled &&
                               !( null != userRestricted && userRestricted.booleanValue() ) &&
                               userSec.hasPrivilege("topo", "model", secString);
                     }
                        
                    // Enterprise CIs may not have their maintenance mode changed.
                    if(bEnabled)
                    {
                        // The enterprise flag is read from the outer context, not from each item.
                        Boolean entCI = (Boolean) renderContext.getAttrValue(AttributeID.ENTERPRISE_CI);
                        if(null != entCI && true == entCI.booleanValue())
                        {
                             bEnabled = false;
                         }
                    }
                 }
                 catch( Throwable ex )
                 {
                     // Any failure, including the security lookup, disables the action.
                     bEnabled = false;
                 }
            
                if( bEnabled )
                {
                    // Set the property attribute (using the context subitem) for the dropdown
                    // based on the maintenance item(s)
                    boolean hasValidItem = false;
                    int iListSize = renderContext.getContextCount();
                    for( int iSub = 0;    iSub < iListSize;     iSub++ )
                    {
                     RenderContext subRC = renderContext.getSubContext(iSub);
                        Integer offline = (Integer)subRC.getAttrValue(AttributeID.OFFLINE);
                        // Items without a status are skipped. One item in MAINTENANCE or
                        // OPERATIONAL is enough to enable the action.
                        if (null == offline)
                        {
                            //this can happen if multiple context items have been selected from the graph or tree
                            continue;
                         }
                            
                        if ( offline.intValue() == AdminStatusType.MAINTENANCE.ordinal() ||
                              offline.intValue() == AdminStatusType.OPERATIONAL.ordinal())
                        {
                         hasValidItem = true;
                         break;
                        }
                    }

                    bEnabled = hasValidItem;
                }
            }
            else
            {
             setEnabled(bEnabled);
            }    
        }
        setEnabled( bEnabled );
    }
}
