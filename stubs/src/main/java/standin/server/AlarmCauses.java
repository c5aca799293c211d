/*
 * Server stand-in: root-cause analysis of alarms (the root-cause and symptom tabs): an alarm's
 * root-cause alarms (attribute 0x4820900) and symptom alarms (0x482090b), read from the data file's
 * alarm-cause elements; a model's condition (0x1000a), the highest severity of its alarms; and an
 * alarm's filter model (0x12a56), the model the trees count it under: its alarmed model.
 */
package standin.server;

import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.Element;

class AlarmCauses
{
    static final int ROOT_CAUSES = 0x4820900;
    static final int SYMPTOMS = 0x482090b;
    static final int CONDITION = 0x1000a;
    static final int SEVERITY = 0x11f56;
    static final int FILTER_MH = 0x12a56;

    private AlarmCauses()
    {
    }

    /**
     * &lt;alarm-cause symptom="2" cause="1"/&gt;: the cause joins the root causes of the symptom, the
     * symptom the symptoms of the cause (alarm ids as Longs, as the client keys alarms, in Vectors, as
     * Alarm keeps its lists).
     */
    static void read(Element root, Map<String, Store.StoredAlarm> alarms)
    {
        for (Object o : root.getChildren("alarm-cause"))
        {
            Element e = (Element)o;
            add(alarms.get(e.getAttributeValue("symptom")), ROOT_CAUSES, e.getAttributeValue("cause"));
            add(alarms.get(e.getAttributeValue("cause")), SYMPTOMS, e.getAttributeValue("symptom"));
        }
    }

    @SuppressWarnings("unchecked")
    private static void add(Store.StoredAlarm alarm, int attrID, String id)
    {
        ((List<Long>)alarm.attrs.computeIfAbsent(attrID, k -> new Vector<Long>())).add(Long.decode(id));
    }

    /** The highest severity of the model's alarms; 0 (normal) when it has none. */
    static int condition(Store store, CsModelHandle mh)
    {
        int condition = 0;
        for (Store.StoredAlarm a : store.getAlarms())
            if (a.mh.equals(mh) && a.attrs.get(SEVERITY) instanceof Number)
                condition = Math.max(condition, ((Number)a.attrs.get(SEVERITY)).intValue());
        return condition;
    }
}
