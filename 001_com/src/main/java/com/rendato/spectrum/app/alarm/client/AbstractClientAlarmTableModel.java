package com.rendato.spectrum.app.alarm.client;

import com.rendato.spectrum.app.alarm.client.group.WriteAlarmActionTask;
import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.alarm.common.Privileges;
import com.rendato.spectrum.app.client.table.ClientBackEndTableModel;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.LongPool;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.ObjRowList;
import com.rendato.util.thread.ThreadPool;
import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.common.GlobalDefaults;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Alarm table model. This model may be used to display the current set
 * of alarms in the system.
 */
public abstract class AbstractClientAlarmTableModel
        extends ClientBackEndTableModel implements UserPrivilegeListener
{	
	private static final long serialVersionUID = 1L;
    protected UserSecurityManager userSec;

    /** The pool of domain ids for the domain attribute. */
	protected LongPool domainIDPool = new LongPool(50);
    /**
     * Read once in the constructor; later changes to the setting are not picked up.
     */
    private Boolean delayedClear = false;

    /**
     * Creates a new alarm table model.
     *
     * @param context the creating application context
     * @param id the object id/name of the backing model
     * @throws ContextException if a global security manager could not
     *             be obtained.
     */
    public AbstractClientAlarmTableModel(ApplicationContext context, String id)
            throws ContextException
    {     
        super(context, id);

        // Replace clear intention attr with clear status
        // (75630850, 75630853: clear intention attrs; 76045: clear status attr)
        Iterator iter = attrIDList.iterator();
        // Only the first clear-intention attribute found is replaced, because the loop breaks
        // after it. The status attribute is added only if it is not already mapped, which avoids a
        // duplicate column.
        while (iter.hasNext())
        {
            Number aid = (Number)iter.next();
            if (aid.intValue() == AlarmAttrID.PRIORITY_LIST
                ||  aid.intValue() == AlarmAttrID.PRIORITY_VALUE)
            {
                iter.remove();
                attrColumnMap.remove(aid.intValue());
                // Add new clear status attr if not there.
                if(attrColumnMap.getByAttrID(AlarmAttrID.PRIORITY)
                    == null)
                {
                    attrIDList.add(new Integer(AlarmAttrID.PRIORITY));
                    attrColumnMap.add(AlarmAttrID.PRIORITY);
                }
                break;
            }
        }

		
        // collect the UserSecurityManager for later use querying the privileges.
        userSec = (UserSecurityManager)ContextFactory.getContextObject(
                    "com.rendato.UserSecurityManager", "global", context);

        // add listener for base alarm privileges.
        userSec.addPrivilegeListener(this, "alarm-manager", "alarm-ack");
        userSec.addPrivilegeListener(this, "alarm-manager", "alarm-clear");
        userSec.addPrivilegeListener(this, "alarm-manager", "alarm-ticket");
        userSec.addPrivilegeListener(this, "alarm-manager", "alarm-mail");
       
        // The delayed-clear setting is read for the domain selected in the main window when the
        // model is created.
        GlobalDefaults gd = GlobalDefaults.Context.getHandler(context);
        delayedClear = gd.getConfigValueAsBoolean(ServiceMainFrame
				.selectDomain(ViewRegistry.getMainWindow()),
				GlobalDefaults.AlertClearedSetting.PendingEnabled);
    }
    
    public void stop()
    {
    	super.stop();
    	// Unregisters this model so privilege changes no longer fire table events after it stops.
    	userSec.removePrivilegeListener(this);
    }

    /**
     * Disposes this component.
     */
    public void dispose()
    {
        stop();
    }

    public Object getValueByAttrID(int rowIndex, int attrID)
    {
        Object value = null;

        // Special handling of domainID (76204) and modelID (76202), the integer
        // domain id is returned through a pool of Long objects to minimize
        // the create/delete of integer values.
        if (attrID == AttributeID.DOMAIN_ID)
        {
            // Get the mh (73555) for this alarm, if it exisits, then lookup the domain
            // id in the local pool.
            CsModelHandle mh = (CsModelHandle)super.getValueByAttrID(rowIndex,
                    AttributeID.MODEL_OBJECT);
            if (mh != null)
            {
                // Equal domain IDs share one pooled Long instead of allocating a new one per cell.
                value = domainIDPool.getLong(mh.getModelDomainID());
            }
        }
        else if (attrID == AttributeID.MODEL_ID)
        {
            // Get the mh for this alarm, if it exisits, then return its model id.
            CsModelHandle mh = (CsModelHandle)super.getValueByAttrID(rowIndex,
                    AttributeID.MODEL_OBJECT);
            if (mh != null)
            {
                // note: creates new model id objects for display
                value = new Long(mh.getModelID());
            }
        }
        else
        {
            // Return client alarm status pseudo-attrs info from model attrs.
            if (attrID == AlarmAttrID.PRIORITY_LIST
                || attrID == AlarmAttrID.PRIORITY_VALUE)
            {
                // Mirrors the constructor's column swap. Callers asking for either clear-intention
                // ID get the clear status value.
                attrID = AlarmAttrID.PRIORITY;
            }

            value = super.getValueByAttrID(rowIndex, attrID);
        }

        return value;
    }

    public void setEditableAttrIDs(int attrIDs[])
    {
        super.setEditableAttrIDs(attrIDs);

        // add listeners all the attributes and read their privileges.
        for (int i = 0; ((attrIDs != null) && (i < attrIDs.length)); i++)
        {
            // Attributes with no mapped privilege or scope get no listener.
            String priv = Privileges.getPrivByAttrID(attrIDs[i]);
            String privScope = Privileges.getPrivScope(priv, userSec);
            if (priv != null && privScope != null)
            {
                userSec.addPrivilegeListener(this, privScope, priv);
            }
        }
    }

    protected boolean canWriteAttr(int rowIndex,int attrID)
    {
        // Check the write privilege against the security string (65545)
        // of the current alarm.
        String secString = (String)getValueByAttrID(rowIndex, AttributeID.SECURITY_STRING);

        return Privileges.hasPrivilege(attrID, secString,userSec);
    }

    /** Checks wheter the specified unmanaged alarm is writable or not. */
    protected boolean canWriteAttr(int rowIndex, int attrID, boolean unmanaged)
    {
        String secString = (String)getValueByAttrID(rowIndex, AttributeID.SECURITY_STRING);

        if (unmanaged)
        {
            // For unmanaged alarms the alarm's own security string is dropped, so only the user's
            // general privilege is checked.
            secString = null;
        }

        return Privileges.hasPrivilege(attrID,secString,userSec);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
    	// Do unmanaged alarm editing checks for attr edits
    	AttributeColumn column = attrColumnMap.get(columnIndex);
        
        // 76697: unmanaged attribute
        int unManagedcolumnIndex = attrColumnMap.getColumnIndex(AlarmAttrID.UNMANAGED_FLAG);
        // The unmanaged attribute must be mapped and hold a non-null Boolean for every row, or
        // unboxing below throws.
        Boolean unmanaged = (Boolean) getValueAt(rowIndex, unManagedcolumnIndex);
        boolean result = false;
        
        if (super.isCellEditable(rowIndex,columnIndex)
            && canWriteAttr(rowIndex, column.getAttrID(), unmanaged.booleanValue()))
        {
            result = true;
        }
        else
        {
            result = false;
        }

        return(result);
    }

    protected void commitNewValueAt(Object newValue, Object oldValue,
                ObjRowList row, int attrID)
    {
        // A null new value is never written.
        if (newValue == null)
        {
            return;
        }

        // write the new value to alarm.
        ThreadPool.addToGlobalQueue(new WriteAlarmActionTask(this, null, null,
                    Collections.singletonList(row.getRowIdentifier()),
                    attrID, newValue));
    }

    public void privilegeChanged(String group, String privilege)
    {
		// Any privilege change repaints the whole table, because editability and actions depend on
		// the privileges.
		if (minDebugOn())
		{
			log("In ClientAlarmTableModel.privilegeChanged: " + privilege);
		}

        // Refresh display so new privilege states are displayed
        fireTableDataChanged();
    }

    /**
     * Returns true if the alarm with the specified ID is clearable.
     * If the alarm model is not in this table model, then false is 
     * returned.
     *
     * @param id the alarm ID to check (use Alarm.getAlarmID()).
     */
    public boolean isClearable(Serializable id)
    {
        int rowIndex = getRowById(id);
        if (rowIndex >= 0)
        {
            String secString = (String)getValueByAttrID(rowIndex, AttributeID.SECURITY_STRING);
            // An alarm with no security string counts as clearable without a privilege check.
            return ((secString == null)
                || userSec.hasPrivilege("alarm-manager", "alarm-clear",secString));
        }

        return(false);
    }

    /**
     * Gets if the current user has the specified privilege in the
     * "alarm-manager" scope.
     *
     * @param priv the name of the privilege to check (ex.alarm-ack)
     * @return true if has privilege.
     */
    public boolean hasPriviledge(String priv)
    {
        // Checked in the alarm-manager scope only, without any alarm's security string.
        return userSec.hasPrivilege("alarm-manager", priv);
    }

    /**
     * Checks to see if the specified alarm attribute is writable.
     * Pass in the attribute ID and get back a boolean.
     * @param attrID -- the attribute ID for which to check whether we can write it or not.
     * @return security privilege
     */
    public boolean hasPriviledge(int attrID)
    {
        // Checked with a null security string, so the answer is not tied to any particular alarm.
        return Privileges.hasPrivilege(attrID, null, userSec);
    }

    /**
     * Returns the alarm message for the alarm with the given ID.
     */
    public String getAlarmMessage(Serializable id)
    {
        String message = null;
        int row = getRowById(id);
        // getRowById gives a negative index for unknown IDs; then null is returned.
        if (row >= 0)
        {
            Alarm alarm = getAlarmAt(row);
            message = alarm.getMessage(this.attrColumnMap, null);
        }

        return message;
    }

    /**
     * Returns the short alarm message for the alarm with the given ID.
     */

    public String getShortAlarmMessage(Serializable id)
    {
        String message = null;
        int row = getRowById(id);
        if(row >= 0)
        {
            Alarm alarm = getAlarmAt(row);
            message = alarm.getShortMessage(this.attrColumnMap, null);
        }

        return message;
    }

    public Serializable getAlarmIDAt(int row)
    {
        // Get the alarm at the specified row and if it is not null, return
        // the ID, otherwise return null.
        Alarm alarm = getAlarmAt(row);

        // Returns null when there is no alarm at the row.
        return ((alarm != null)? alarm.getAlarmID() : null);
    }

    public Object getAlarmTicketIdUrl(Serializable id)
    {
        Object ticketUrl = null;

        int row = getRowById(id);
        if(row >= 0)
        {
            Alarm alarm = getAlarmAt(row);
            // 75630852: alarm ticket id pseudo-attr
            ticketUrl = alarm.getValueByAttrID(AlarmAttrID.TICKET_ID_URL);
        }


        return ticketUrl;
    }



    /**
     * Removes the alarms with the specified IDs from this model.
     *
     * @param alarmIDs the list of alarm IDs (use Alarm.getAlarmID()).
     */
    public void removeAlarms(List alarmIDs)
    {
        // Removes the rows and fires table events in one call.
        super.removeRowsAndFire(alarmIDs);
    }

    /**
     * Gets the alarm at the specified row.
     * @see #getRowAt
     */
    public Alarm getAlarmAt(int row)
    {
        return (Alarm)getRowAt(row);
    }

    /**
     * Get if its a delayed cleared flow.
     *
     * @return boolean, true if it is a delayed clear
     */
    public boolean getDelayedClearedFlag()
    {
        // Reflects the delayed-clear setting as read at construction.
        return delayedClear;
    }
    
}
