/*
 * Server stand-in: one change of the stand-in's store (or, as SNAPSHOT, the whole store for a new
 * client), as the back-end data model hands it to each front-end data model of the poll feed.
 * The client's feed (its ServerClientConfiguration) picks what that client is told.
 */
package standin.server;

import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.web.model.ServerDataUpdate;

import java.util.List;
import java.util.Map;

class StoreChange extends ServerDataUpdate
{
    enum Kind
    {
        SNAPSHOT, MODEL_CREATED, MODEL_WRITTEN, MODEL_DESTROYED, ASSOC_ADDED, ASSOC_REMOVED, ASSOC_UPDATED,
        CLIENT_MESSAGE,
        LOCK_LOST, ALARM_CLEARED, ALARM_WRITTEN, REQUEST, SECURITY, ALARM_RAISED
    }

    final Kind kind;
    CsModelHandle mh;
    int type;
    /** attribute id to value: the written values, or all values of a new model */
    Map<Integer, Object> attrs;
    List<Association> associations;
    String user;
    String alarmID;
    int attrID;
    Object value;
    /** the client's request, for REQUEST */
    ClientConfiguration config;
    /** the store, for SNAPSHOT */
    Store store;

    private StoreChange(Kind kind)
    {
        this.kind = kind;
    }

    static StoreChange snapshot(Store store)
    {
        StoreChange c = new StoreChange(Kind.SNAPSHOT);
        c.store = store;
        return c;
    }

    /** A request of one client, answered into that client's pending update only. */
    static StoreChange request(ClientConfiguration config)
    {
        StoreChange c = new StoreChange(Kind.REQUEST);
        c.config = config;
        return c;
    }

    static StoreChange modelCreated(CsModelHandle mh, int type, Map<Integer, Object> attrs)
    {
        StoreChange c = new StoreChange(Kind.MODEL_CREATED);
        c.mh = mh;
        c.type = type;
        c.attrs = attrs;
        return c;
    }

    static StoreChange modelWritten(CsModelHandle mh, Map<Integer, Object> attrs)
    {
        StoreChange c = new StoreChange(Kind.MODEL_WRITTEN);
        c.mh = mh;
        c.attrs = attrs;
        return c;
    }

    static StoreChange modelDestroyed(CsModelHandle mh, int type)
    {
        StoreChange c = new StoreChange(Kind.MODEL_DESTROYED);
        c.mh = mh;
        c.type = type;
        return c;
    }

    static StoreChange associations(Kind kind, List<Association> list)
    {
        StoreChange c = new StoreChange(kind);
        c.associations = list;
        return c;
    }

    static StoreChange lockLost(CsModelHandle mh, String user)
    {
        StoreChange c = new StoreChange(Kind.LOCK_LOST);
        c.mh = mh;
        c.user = user;
        return c;
    }

    static StoreChange alarmCleared(String id)
    {
        StoreChange c = new StoreChange(Kind.ALARM_CLEARED);
        c.alarmID = id;
        return c;
    }

    static StoreChange alarmRaised(String id)
    {
        StoreChange c = new StoreChange(Kind.ALARM_RAISED);
        c.alarmID = id;
        return c;
    }

    static StoreChange alarmWritten(String id, int attrID, Object value)
    {
        StoreChange c = new StoreChange(Kind.ALARM_WRITTEN);
        c.alarmID = id;
        c.attrID = attrID;
        c.value = value;
        return c;
    }

    /** Users, groups, their privileges, licence sets or attributes changed. */
    static StoreChange security()
    {
        return new StoreChange(Kind.SECURITY);
    }

    static StoreChange clientMessage(Object message)
    {
        StoreChange c = new StoreChange(Kind.CLIENT_MESSAGE);
        c.value = message;
        return c;
    }

    @Override
    public void consolidate(ClientDataUpdate clientUpdate)
    {
        ((Feed)serverConfig).consolidate(this, clientUpdate);
    }
}
