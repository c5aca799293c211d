/*
 * Server stand-in: com.rendato.AlarmIDClientDataModel, the poll feed of the console's
 * ClientAlarmIDListDataModel (the root-cause, symptom and impact tabs): the alarms whose ids the
 * client asks for, with the attributes it asks for, then their clears and attribute writes.
 */
package standin.server;

import com.rendato.spectrum.app.alarm.common.ClientAlarmIDListConfiguration;
import com.rendato.spectrum.app.alarm.common.ClientAlarmIDListUpdate;
import com.rendato.spectrum.app.topo.common.repository.ClientModelUpdate;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.util.LinkedHashSet;
import java.util.Set;

class AlarmIDListFeed extends Feed.Alarms
{
    private final Set<Integer> attrIDs = new LinkedHashSet<>();
    private final Set<String> alarmIDs = new LinkedHashSet<>();
    /** whether the client is still to be told the columns the alarms are written with */
    private boolean columnsChanged = true;

    AlarmIDListFeed(ClientConfiguration c, ApplicationContext ac, Store s, String u)
    {
        super(c, ac, s, u);
        ask((ClientAlarmIDListConfiguration)c);
    }

    /** Keeps the ids and attributes the configuration adds or removes. */
    private synchronized void ask(ClientAlarmIDListConfiguration c)
    {
        boolean remove = c.getRequest() == ClientAlarmIDListConfiguration.REM_REQUESTED_IDS
            || c.getRequest() == ClientAlarmIDListConfiguration.REM_REQUESTED_ATTRS;
        for (Object id : c.getRequestedAlarmIDs())
            if (remove)
                alarmIDs.remove(String.valueOf(id));
            else
                alarmIDs.add(String.valueOf(id));
        for (Object id : c.getRequestedAttrIDs())
            if (remove)
                attrIDs.remove(((Number)id).intValue());
            else if (attrIDs.add(((Number)id).intValue()))
                columnsChanged = true;
    }

    /** The asked-for alarms the store holds. */
    @Override
    void snapshot(ClientDataUpdate update)
    {
        ClientAlarmIDListUpdate u = prepare(update);
        for (Store.StoredAlarm a : store.getAlarms())
            if (asked(a.id))
                u.addNewAlarm(alarm(a.id));
    }

    @Override
    void request(ClientConfiguration config, ClientDataUpdate update)
    {
        ClientAlarmIDListConfiguration c = (ClientAlarmIDListConfiguration)config;
        ask(c);
        if (c.getRequest() == ClientAlarmIDListConfiguration.ADD_REQUESTED_IDS)
            for (Store.StoredAlarm a : store.getAlarms())
                if (c.getRequestedAlarmIDs().contains(Long.decode(a.id)))
                    prepare(update).addNewAlarm(alarm(a.id));
        if (c.getRequest() == ClientAlarmIDListConfiguration.ADD_REQUESTED_ATTRS)
            // the alarms again, with the added columns
            snapshot(update);
    }

    @Override
    void changed(StoreChange change, ClientDataUpdate update)
    {
        if (change.alarmID == null || !asked(change.alarmID))
            return;
        if (change.kind == StoreChange.Kind.ALARM_CLEARED)
            prepare(update).addRemovedAlarm(Long.decode(change.alarmID));
        else if (change.kind == StoreChange.Kind.ALARM_WRITTEN)
            prepare(update).addChangedAttr(new RowAttribute<Long>(Long.decode(change.alarmID), new Attribute<Object>(change.attrID, change.value)));
        else if (change.kind == StoreChange.Kind.ALARM_RAISED)
            prepare(update).addNewAlarm(alarm(change.alarmID));
    }

    private synchronized boolean asked(String alarmID)
    {
        return alarmIDs.contains(alarmID);
    }

    /** Sets the columns the update is written with (told to the client when they changed) and the translator that reads the values. */
    private synchronized ClientAlarmIDListUpdate prepare(ClientDataUpdate update)
    {
        ClientAlarmIDListUpdate u = (ClientAlarmIDListUpdate)update;
        AttributeColumnMap columns = new AttributeColumnMap(ClientModelUpdate.staticAttrConfig);
        for (int id : attrIDs)
            columns.add(id);
        u.setAttrColumnMap(columns);
        if (columnsChanged)
        {
            u.setClientAttrColumnMap(new AttributeColumnMap(columns));
            columnsChanged = false;
        }
        u.setObjTranslator(this::value);
        return u;
    }
}
