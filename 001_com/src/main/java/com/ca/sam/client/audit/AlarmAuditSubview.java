/*
 * Supplies the alarm-specific pieces the base audit subview needs: the audit internal ID comes
 * from the item's ALARM_ID attribute, and the type filter holds a single type, 0.
 */
package com.ca.sam.client.audit;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates the alarm audit log view.
 */
public class AlarmAuditSubview 
	extends AbstractAuditSubview 
{
    private static final long serialVersionUID = 3200L;
    
    @Override
    protected Long getAuditInternalID(
			ApplicationContext  appContext,
			Model itemModel
)
	{
		Object alarmID = itemModel.getValueByAttrID( AlarmAttrID.ALARM_ID );
		// An absent or non-Long alarm ID returns null, so setupView in the base class skips the
		// search and returns false.
		return alarmID instanceof Long ? (Long)alarmID : null;
	}

    @Override
    protected List<Integer> createTypeFilterList(Model alarmModel) {
		// Build the audit list
		List<Integer> types = new ArrayList<Integer>();
		types.add( Integer.valueOf(0) );
		return types;
	}

}
