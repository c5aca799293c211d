/*
 * Server stand-in: the launch URLs of an alarm (attribute 0x4820903), the web UIs of the connector
 * that raised it, which the alarm menu offers to open. Read from the alarm element's launch children.
 */
package standin.server;

import com.ca.sam.common.ConnectorLaunchURL;

import java.util.Map;
import java.util.Vector;

import org.jdom.Element;

class AlarmLaunchURLs
{
    static final int LAUNCH_URLS = 0x4820903;

    private AlarmLaunchURLs()
    {
    }

    /** Puts the alarm's launch elements (label, url) as its launch URLs, when it has any. */
    static void read(Element alarm, Map<Integer, Object> attrs)
    {
        Vector<ConnectorLaunchURL> urls = new Vector<>();
        for (Object o : alarm.getChildren("launch"))
        {
            ConnectorLaunchURL url = new ConnectorLaunchURL();
            url.label = ((Element)o).getAttributeValue("label");
            url.url = ((Element)o).getAttributeValue("url");
            urls.add(url);
        }
        if (!urls.isEmpty())
            attrs.put(LAUNCH_URLS, urls);
    }
}
