/*
 * Describes one event-alert property (name, display name, allowed values, extension flag).
 * getString turns a raw value into display text, using the optional resource-key prefix set at
 * construction.
 */
package com.ca.sam.client.event;

import com.rendato.util.resource.ResourceManager;

import java.util.List;

public class EventAlertPropertyInfo
{
    public static final String DEFAULT = "";
    
    public String name;
    public String displayName;
    public String i18nPrefix;
    public List<String> values = null;
    public boolean isExtension = false;
    
    public EventAlertPropertyInfo()
    {
        this(null);
    }
    
    public EventAlertPropertyInfo(String root)
    {
        i18nPrefix = root;
    }
    
    public String getString(String value)
    {
        String retVal = null;
        
        if (i18nPrefix != null) {
            if (i18nPrefix.equals(DEFAULT)) {
                retVal = EventManagementUtil.getString(EventAlertPropertyInfo.class, value);
            }
            else {
                String tag = i18nPrefix + value;
                retVal = ResourceManager.getString(tag);
                // A lookup result equal to the key counts as a miss. For example, prefix "alert."
                // with value "High" tries "alert.High" and falls back to "High".
                if (retVal.equals(tag)) {
                    retVal = value;
                }
            }
        }
        else {
            retVal = value;
        }
        
        return retVal;
    }
}
