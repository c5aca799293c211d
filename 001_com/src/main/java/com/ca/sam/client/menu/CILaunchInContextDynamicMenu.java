/*
 * Builds context-menu items that open a browser on URLs for the selected model, grouped by
 * connector. createMenuItems reads the connector collection and the model handle from the render
 * context. It asks each connector's launch-URL entries to format a URL for that model, and wraps
 * each non-empty result in a JMenuItem backed by a LaunchBrowserAction. Separators divide the
 * items of one connector from those of the previous connector. getAttrList declares the
 * connector-list attribute that the menu asks the context for.
 */
package com.ca.sam.client.menu;

import com.rendato.spectrum.app.client.menu.LaunchBrowserAction;
import com.rendato.spectrum.app.swing.window.menu.DynamicMenu;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.log.DebugLog;
import com.ca.sam.common.ConnectorInfo;
import com.ca.sam.common.ConnectorLaunchURL;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CILaunchInContextDynamicMenu implements DynamicMenu
{
    /**
     * Debug module key, registered with DebugLog once when the class loads. Each log call below is
     * guarded by this key and by DEBUG_MIN.
     */
    public static String DEBUG_MODULE_NAME = "LICCONTEXTMENU";

    static
    {
        DebugLog.addModule(DEBUG_MODULE_NAME, "LICCONTEXTMENU", "LiC Context Menu", false);
    }

    /**
     * Returns null rather than an empty list when the context lacks connectors or a model handle,
     * or when no URL formats to a non-empty string, so callers must handle null.
     */
    public List<JComponent> createMenuItems(RenderContext context)
    {
        List<JComponent> itemList = null;

        Collection<ConnectorInfo> connList  = (Collection<ConnectorInfo>)context.getAttrValue(AttributeID.CONNECTOR_LIST);
        CsModelHandle mh = (CsModelHandle)context.getAttrValue(AttributeID.MODEL_OBJECT);

        // Both values are needed, because every URL is formatted from the model handle together
        // with its connector.
        if (connList != null && connList.size() > 0 && mh != null)
        {
            for(ConnectorInfo ci:connList)
            {
                if (DebugLog.DEBUG_MIN && DebugLog.debugOn(DEBUG_MODULE_NAME))
                {
                    DebugLog.log(ci.toString());
                }

                if ((ci.launchURLs != null) && (ci.launchURLs.length > 0))
                {
                    // Counts the items added so far for the current connector, so that a separator
                    // goes in only before that connector's first item.
                    int count = 0;

                    for(ConnectorLaunchURL clu:ci.launchURLs)
                    {
                        String url = clu.formatLaunchURL(mh,ci);

                        // Empty formatted URLs are skipped. A connector whose URLs all format
                        // empty adds no items and no separator.
                        if (url.length() > 0)
                        {
                            // separate each connector's group of items from the previous one
                            if (itemList == null)
                            {
                                // The first item overall creates the list, so no leading separator
                                // appears. For example, if connector A yields two URLs and
                                // connector B yields one, the list is A1, A2, separator, B1.
                                itemList = new ArrayList<JComponent>();
                            }
                            else if (count == 0)
                            {
                                itemList.add(new JPopupMenu.Separator());
                            }

                            count++;

                            LaunchBrowserAction action = new LaunchBrowserAction(url);
                            // The entry's label becomes the visible menu text, and the full URL
                            // serves as both the tooltip and the long description.
                            action.putValue(AbstractAction.NAME, clu.label);
                            action.putValue(Action.LONG_DESCRIPTION, url);
                            action.putValue(Action.SHORT_DESCRIPTION, url);

                            JMenuItem menuItem = new JMenuItem(action);
                            itemList.add(menuItem);
                        }

                    }

                }
                else
                {
                    if (DebugLog.DEBUG_MIN && DebugLog.debugOn(DEBUG_MODULE_NAME))
                    {
                        DebugLog.log("launchURL is empty for connector = " + ci.connectorID);
                    }
                }
            }

        }
        else
        {
            if (DebugLog.DEBUG_MIN && DebugLog.debugOn(DEBUG_MODULE_NAME))
            {
                DebugLog.log(DEBUG_MODULE_NAME,"connector list is empty");
            }
        }

        return itemList;
    }

    public List<Integer> getAttrList()
    {
        return Collections.singletonList(new Integer(AttributeID.CONNECTOR_LIST));
    }
}
