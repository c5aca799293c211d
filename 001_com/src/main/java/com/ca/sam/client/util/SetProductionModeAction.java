/*
 * Returns the selected items from maintenance to operational status straight from the menu, with
 * no dialog. setContext must run first: it stores the render context and enables the action only
 * when there is at least one item, every item passes the restricted-access and "topo"/"model"
 * privilege checks, the context is not flagged as an enterprise CI, and at least one item is in
 * maintenance. actionPerformed then builds a SetModeProcessor over the stored context and commits
 * OPERATIONAL to each row that the processor marked editable. getAttrList covers the attributes
 * that setContext and SetModeProcessor read from the contexts.
 */
package com.ca.sam.client.util;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
* SetProductionModeAction
* 
* Action for putting the selected CIs into production mode.
* 
* This is our menu button interceptor.
 */
public class SetProductionModeAction extends AbstractAction
                                     implements CustomizableMenuAction,
                                                ContextMenuAction
{
    private static final long serialVersionUID = 3000L;

    static final int SET_TO_PRODUCTION = 0;
    public static final String ACTION_COMMAND = "maintenanceModeSet";

     SetModeProcessor m_listModel;
    /**
     * Static, so every instance and every clone returns the same list from getAttrList.
     */
    private static List<Integer> s_attrList = new ArrayList<Integer>();
    /**
     * Stays null until setContext receives a non-null context; actionPerformed hands it to the
     * SetModeProcessor constructor, which dereferences it.
     */
    RenderContext m_renderContext;

    static
    {
        s_attrList.add(AttributeID.MODEL_NAME);
        s_attrList.add(AttributeID.OFFLINE);
        s_attrList.add(AttributeID.ENTERPRISE_CI);
        s_attrList.add(AttributeID.SECURITY_STRING);
        s_attrList.add(AttributeID.USER_RESTRICTED_ACCESS);

    }

    /**
    * Constructor
    */
    public SetProductionModeAction( )
    {
        setEnabled( false );
        putValue( ACTION_COMMAND_KEY, ACTION_COMMAND );
        putValue( SMALL_ICON, StandardLabels.INFO_ICON );
        // The label and tooltip come from resource keys named under MaintenanceModeSetAction, not
        // under this class.
        putValue( NAME, ResourceManager.getString("com.ca.sam.client.util.MaintenanceModeSetAction.prodAction",null) );
        putValue( LONG_DESCRIPTION, ResourceManager.getString("com.ca.sam.client.util.MaintenanceModeSetAction.prodAction.tooltip",null) );
        putValue( "RolloverIcon", StandardLabels.INFO_ROLLOVER_ICON );
        putValue( "DisabledIcon", StandardLabels.INFO_DISABLED_ICON );

        // Set button as disabled by default.
        setEnabled( false );
    }

    @Override
    public void actionPerformed(ActionEvent e) 
    {
        // Create the ListModel and begin listening on the SetModeProcessor Model.
        m_listModel  = new SetModeProcessor( m_renderContext );
        m_listModel.setEditableAttrIDs(new int [] { AttributeID.OFFLINE_MODE_SET });
            
        // Issues one write of the OPERATIONAL ordinal to the OFFLINE attribute per editable row; a
        // row is editable only if its status was MAINTENANCE or OPERATIONAL when the processor was
        // built. With items in maintenance, operational and some other status, two writes are made
        // and the third item is left alone.
        m_listModel.commitChanges( AdminStatusType.OPERATIONAL.ordinal() );
     }

    @Override
    public Object clone()
    {
        // The copy has no render context and starts disabled, so it needs its own setContext call.
        return( new SetProductionModeAction() );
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
    * Enables the action only for permitted items of which at least one is in maintenance.
    */
    @Override
    public void setContext( RenderContext renderContext )
    {

        boolean bEnabled = false;
        int maintenance = 0;
        if( renderContext != null )
        {
            m_renderContext = renderContext;
            try
            {
                UserSecurityManager userSec = (UserSecurityManager)
                    ContextFactory.getContextObject(
                        "com.rendato.UserSecurityManager",
                        "global",
                        renderContext.getApplicationContext());

                // Need "model" permission for topo
                int iListSize = renderContext.getContextCount();                

                // If any underlying context item is restricted, then false.
                bEnabled = ( iListSize > 0 );
                // Because bEnabled is part of the loop condition, the loop stops at the first item
                // that fails a check.
                for( int iSub = 0;
                         bEnabled && (iSub < renderContext.getContextCount());
                         iSub++ )
                {
                    RenderContext subRC = renderContext.getSubContext(iSub);
                    String secString = (String)subRC.getAttrValue(AttributeID.SECURITY_STRING);
                    Boolean userRestricted = (Boolean)subRC.getAttrValue(AttributeID.USER_RESTRICTED_ACCESS);
                    // A missing restriction flag counts as unrestricted, but the privilege check
                    // still applies to every item.
                    bEnabled = bEnabled &&
                               !( null != userRestricted && userRestricted.booleanValue() ) &&
                               userSec.hasPrivilege("topo", "model", secString);
                }
                              
                // Enterprise CIs may not have their maintenance mode changed.
                if(bEnabled)
                {
                    // The enterprise flag is read from the parent context, not from each
                    // sub-context.
                    Boolean entCI = (Boolean) renderContext.getAttrValue(AttributeID.ENTERPRISE_CI);
                    if(null != entCI && true == entCI.booleanValue())
                    {
                        bEnabled = false;
                    }
                }
                
             }
            catch( Throwable ex )
            {
                // Any failure, including the security manager lookup or a cast of an attribute
                // value, leaves the action disabled.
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
                    // Items with no OFFLINE value are skipped and neither enable nor disable the
                    // action.
                    if (null == offline)
                    {
                        //this can happen if multiple context items have been selected from the graph or tree
                        continue;
                    }
                            
                    // The first pass only asks whether any item is in maintenance or operational
                    // status.
                    if ( offline.intValue() == AdminStatusType.MAINTENANCE.ordinal() ||
                         offline.intValue() == AdminStatusType.OPERATIONAL.ordinal())
                    {
                        hasValidItem = true;
                        break;
                    }
                }
                // The second pass then requires at least one item in maintenance. Two operational
                // items give hasValidItem true but a count of zero, so the action stays disabled;
                // one item in maintenance plus one with no status enables it.
                bEnabled = hasValidItem;

                if(bEnabled)
                {
                    for( int iSub = 0;    iSub < iListSize;     iSub++ )
                    {
                        RenderContext subRC = renderContext.getSubContext(iSub);
                        Integer offline = (Integer)subRC.getAttrValue(AttributeID.OFFLINE);
                        if ( null != offline && offline.intValue() == AdminStatusType.MAINTENANCE.ordinal())
                        {
                            maintenance = maintenance + 1;
                        }
                    }
                    if(maintenance == 0)
                    {
                        bEnabled = false;
                    }
                }
            }
        }
        // A null context disables the action but keeps the previously stored render context.
        setEnabled( bEnabled );
    }
}
