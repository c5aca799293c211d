/*
 * Builds "launch" menu items from the connector URLs attribute of the render context, one item per
 * non-empty URL, each opening that URL through LaunchBrowserAction. getAttrList declares that
 * attribute so it is present in the context.
 */
package com.ca.sam.client.alarm;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.menu.LaunchBrowserAction;
import com.rendato.spectrum.app.swing.window.menu.DynamicMenu;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.ConnectorLaunchURL;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class LaunchInContextDynamicMenu implements DynamicMenu {
    @Override
    public List<JComponent> createMenuItems(RenderContext context) {
        // Stays null when the attribute is missing or empty; it is non-null but can be empty if
        // every URL is empty.
        List<JComponent> itemList = null;

        Collection<ConnectorLaunchURL> urlList = (Collection<ConnectorLaunchURL>) context
                .getAttrValue(AlarmAttrID.CONNECTOR_URLS);

        if (urlList != null && urlList.size() > 0) {
            itemList = new ArrayList<JComponent>();
            for (ConnectorLaunchURL clu : urlList) {
                String url = clu.url;
                // Entries with an empty URL get no item.
                if (url.length() > 0) {
                    LaunchBrowserAction action = new LaunchBrowserAction(url);
                    // Menu text is the localized launch string, a space and the connector label.
                    action.putValue(Action.NAME, ResourceManager.getString("com.ca.sam.client.Launch") + " "
                            + clu.label);
                    // The raw URL is kept as the long description.
                    action.putValue(Action.LONG_DESCRIPTION, url);
                    itemList.add(new JMenuItem(action));
                }
            }
        }

        return itemList;
    }

    @Override
    public List<Integer> getAttrList() {
        // The single attribute createMenuItems reads.
        return Collections.singletonList(new Integer(AlarmAttrID.CONNECTOR_URLS));
    }
}
