/*
 * Keeps application preferences in memory as a two-level map from application tag to preference
 * tag to a setting record, and converts settings to and from JDOM elements. A subclass supplies
 * getPreferences, which start runs after marking the manager started, and addPreferences turns
 * each child of an application element into a setting. Typed getters fall back to a caller default
 * when the app, the setting or a value of the matching class is missing. Typed setters create or
 * update a setting and notify the listeners registered on that setting. Lock state is kept per
 * setting, together with the level and owner that set it.
 */
package com.rendato.spectrum.app.util.preferences;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.xml.XmlValueHelper;
import com.rendato.spectrum.app.util.xml.XmlValueObject;
import com.rendato.util.IdentityReferenceMap;
import com.rendato.util.ValueHelper;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * Shared state is preferenceMap plus the manager's own preference level, which lockPreference
 * compares against; no method here synchronizes on the manager itself, only the listener methods
 * of each setting synchronize on that setting.
 */
public abstract class AbstractPreferenceManager 
    implements PreferenceManager, ContextObject
{
    /** Module name to use for debug logging. */
    public static final String DEBUG_MODULE_NAME = "PreferenceManager";

    protected static final String[] EMPTY_STRING_ARRAY = {};

    /**
     * Class to capture preference data.
     */
    protected class PreferenceSetting
    {
        public String tag;
        // fully qualified Java class name for the Object type of the value (ie. "java.lang.String")
        public String type;
        public Object value;
        /**
         * Separates array elements in the text form of an array value; it is written back to XML
         * only when it differs from the default.
         */
        public char   delimiter = ValueHelper.DEFAULT_DELIM_CHAR;
        public boolean locked = false;
        /**
         * Records the level that locked the setting; unlockPreference succeeds only when it is
         * given this same level, and it is reset to UNDEFINED on unlock.
         */
        public PreferenceLevel lockLevel = PreferenceLevel.UNDEFINED;
        /**
         * Kept non-null: the XML constructor and lockPreference both turn a missing owner into an
         * empty string.
         */
        public String lockOwner = "";
        public String editor; // editor for this preference
        /**
         * Created on the first addPreferenceListener call, so it stays null for a setting that
         * never had a listener; it maps each listener to itself.
         */
        public IdentityReferenceMap listeners;
        public String label;
        public String desc;
        public String group;
        /**
         * Names of other preferences in the same application, filled from the comma-separated
         * "dependentPrefs" attribute; stays null when that attribute is absent or empty.
         */
        public List dependentPrefs = null;

        /**
         * PreferenceSetting Constructor. 
         */
        public PreferenceSetting()
        {
        }

        /**
         * PreferenceSetting Constructor. 
         * @param tag
         * @param type
         * @param value
         */
        public PreferenceSetting(String tag, String type, Object value)
        {
            this.tag   = tag;
            this.type  = type;
            this.value = value;
        }

        /**
         * PreferenceSetting Constructor. 
         * @param element
         */
        public PreferenceSetting(Element element)
        {
            // The element name becomes the preference tag, so an element like <fontSize
            // type="..."> gives the tag "fontSize".
            this.tag                     = element.getName();
            this.type                    = element.getAttributeValue("type");
            String delimStr              = element.getAttributeValue("delim");
            
            // Only a one-character "delim" attribute is used; a missing, empty or longer attribute
            // leaves the default delimiter in place.
            if (delimStr != null && delimStr.length() == 1) 
            {
                this.delimiter       = delimStr.charAt(0);
            }
            // Boolean.valueOf returns false for a null or non-"true" string, so a missing "locked"
            // attribute means unlocked.
            this.locked         = Boolean.valueOf(element.getAttributeValue("locked")).booleanValue();
            this.lockLevel      = PreferenceLevel.evaluate(element.getAttributeValue("lock-level"));
            this.lockOwner      = element.getAttributeValue("lock-owner");

            if (this.lockOwner == null)
            {
                this.lockOwner = "";
            }
            this.editor         = element.getAttributeValue("editor");
            this.label          = element.getAttributeValue("label");
            this.desc           = element.getAttributeValue("desc");
            this.group          = element.getAttributeValue("group");

            // Tokens are split on commas without trimming, so "a, b" yields "a" and " b" as
            // separate names.
            String dependPrefs  = element.getAttributeValue("dependentPrefs");
            if (dependPrefs != null && dependPrefs.length() > 0)
            {
                dependentPrefs  = new ArrayList();
        
                StringTokenizer st = new StringTokenizer(dependPrefs, ",");
                while (st.hasMoreTokens())
                    dependentPrefs.add(st.nextToken());
            }

            List valueElements = element.getChildren();
            if (debugOn())
                log("PreferenceSetting.constructor:\n" + "tag = " + this.tag + 
                    ", type = " + this.type + 
                    ", locked = " + this.locked + 
                    ", delim = " + this.delimiter + 
                    ", num children = " + valueElements.size());
            // Child elements mean a structured value: only the first child is parsed, and only
            // when the declared type is an XML value object type; otherwise value stays null.
            if (valueElements.size() > 0)
            {
                if (XmlValueHelper.isXmlValueObjectType(this.type))
                    this.value = XmlValueHelper.parseValueXML((Element)valueElements.get(0), this.type);
            }
            else
            {
                // Without child elements the trimmed text is parsed according to the declared
                // type, using the delimiter for array values.
                try
                {
                    this.value = ValueHelper.parseValueText(element.getTextTrim(), this.type, this.delimiter);
                }
                catch(IllegalArgumentException e)
                {
                    // A parse failure is logged and value stays null, which makes addPreferences
                    // drop the setting.
                    ErrorLog.log("PreferenceManager: illegal type for for preference " + element.getName() + ": " + this.type);
                }
            }
        }

        

        /**
         * Convert this setting to Xml.
         * 
         * @return Element
         */
        public Element toXml()
        {
            // Writes the inverse of the XML constructor: the tag as element name, the type
            // attribute and only the attributes that carry information.
            Element el              = new Element(tag);
            el.setAttribute("type", type);
            
            if (this.delimiter != ValueHelper.DEFAULT_DELIM_CHAR)
                el.setAttribute("delim", (new Character(this.delimiter)).toString());
            
                // Lock attributes are written only for a locked setting, so an unlocked one
                // round-trips through the default unlocked state.
                if (this.locked)
                {
                    el.setAttribute("locked", Boolean.toString(this.locked));
                    el.setAttribute("lock-owner", this.lockOwner);
                    el.setAttribute("lock-level", this.lockLevel.toString());
                }
                if (editor != null)
                    el.setAttribute("editor", editor);
                if (label != null)
                    el.setAttribute("label", label);
                if (group != null)
                    el.setAttribute("group", group);
                if (desc != null)
                    el.setAttribute("desc", desc);
                // Joins the dependent names with commas, the same separator the constructor splits
                // on; e.g. ["a","b"] becomes "a,b".
                if (dependentPrefs != null && dependentPrefs.size() > 0)
                {
                    StringBuffer deps = new StringBuffer();
                    for (int i = 0; i < dependentPrefs.size(); i++)
                    {
                        if (i > 0)
                            deps.append(',');
                        deps.append(dependentPrefs.get(i));
                    }
                    el.setAttribute("dependentPrefs", deps.toString());
                }

                // A null value produces an element with attributes only and no content.
                if (this.value != null)
                {
                    // XmlValueObject values become a child element, which the constructor reads
                    // back as the first child.
                    if (xmlValueObjectClass.isAssignableFrom(value.getClass()))
                    {
                        Element elem = ((XmlValueObject)this.value).toXml();
                        if (elem != null)
                            el.addContent(elem);
                    }
                    else if (this.type.endsWith("[]"))
                    {
                        Object[] a    = (Object[])this.value;
                        StringBuffer buf    = new StringBuffer();
                        if (a.length > 0)
                        {
                            buf.append(a[0].toString());
                        }
                        for (int i = 1; i < a.length; i++)
                        {
                            buf.append(this.delimiter);
                            buf.append(a[i].toString());
                        }
                        el.setText(buf.toString());
                    }
                    else
                    {
                        el.setText(this.value.toString());
                    }
                }
    
            return(el);
        }

        /**
         * Add a preference listener. 
         * 
         * @param l PreferenceListener
         */
        public synchronized void addPreferenceListener(PreferenceListener l)
        {
            // Initial size and growth settings for the map are kept small since a setting usually
            // has few listeners.
            if (this.listeners == null)
                this.listeners = new IdentityReferenceMap(2,2);
            // Using the listener as both key and value means adding the same listener twice keeps
            // one entry.
            this.listeners.put(l,l);
        }

        /**
         * Remove a preference listener. 
         * 
         * @param l PreferenceListener
         */
        public synchronized void removePreferenceListener(PreferenceListener l)
        {
            if (this.listeners != null)
                this.listeners.remove(l);
        }

        /**
         * Get all preference listener. 
         * 
         * @return Object Array of Preference Listeners
         */
        public synchronized Object[] getPreferenceListeners()
        {
            Object[] listenerArray = null;
            if (this.listeners != null)
                listenerArray = this.listeners.values().toArray();
            return(listenerArray);
        }

        @Override
        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            buf.append("\nname        = " + tag + 
                       "\nvalue       = ");
            // Array values are listed one element per line, indented under the first.
            if (this.type.endsWith("[]"))
            {
            	Object[] a = (Object[])this.value;
            	if (a.length > 0) 
                {
                    buf.append("value[0] = " + a[0].toString());
        	        for (int i = 1; i < a.length; i++) 
                        buf.append("\n              value[" + i + "] = " + a[i].toString());
                }
            }
            else
                buf.append(this.value);
            
            buf.append("\ntype        = " + type + 
                       "\ndelimiter   = " + delimiter + 
                       "\nlocked      = " + locked + 
                       "\nlock-owner  = " + lockOwner +
                       "\neditor      = " + editor);

            buf.append("\nListeners:" + "\n");
            // Listeners are printed by class name and identity hash, not by their own toString.
            Object[] l = getPreferenceListeners();
        
            for (int i = 0; l != null && i < l.length; i++)
                buf.append("  " + l[i].getClass().getName() + 
                           "@" + System.identityHashCode(l[i]) + "\n");
    
            return(buf.toString());
        }
    };

    /**
     * Class object used in isAssignableFrom checks to tell XmlValueObject values apart from other
     * values.
     */
    protected Class xmlValueObjectClass = null;
    /**
     * Application tag to (preference tag to setting); each inner map holds the settings of one
     * application.
     */
    protected Map<String, Map<String, PreferenceSetting>> preferenceMap = new HashMap<String, Map<String, PreferenceSetting>>();
    protected String userName;
    /**
     * Defaults to USER; lockPreference only locks when called with this same level.
     */
    protected PreferenceLevel preferenceLevel = PreferenceLevel.USER;
    /**
     * Set by start before the subclass loads preferences, so isStarted reports true even during
     * loading.
     */
    protected boolean started = false;

    /**
     * AbstractPreferenceManager Constructor.
     */
    protected AbstractPreferenceManager()
    {
        try
        {
            // Any failure to load the class is logged and the field stays null.
            xmlValueObjectClass = Class.forName("com.rendato.spectrum.app.util.xml.XmlValueObject");
        }
        catch(Throwable e)
        {
            ErrorLog.logException("", e, true);
        }
    }

    /**
     * Initialize the Preference Manager.
     * 
     * @return boolean
     */
    protected abstract boolean getPreferences();

    /**
     * Start the Preference Manager. 
     */
    public void start(ApplicationContext context)
    {
        if (debugOn()) log("In start");

        this.started = true;
        
        // Loading is delegated to the subclass; its boolean result is not checked here.
        getPreferences();

        if (debugOn()) log("start complete: " + this.toString());
    }

    /**
     * Has the Preference Manager been started.
     */
    public boolean isStarted()
    {
        return started;
    }

    /**
     * Stop the Preference Manager. 
     */
    public void stop()
    {
    }

    /**
     * Add the preferences into the Preference Manager. 
     * @param app
     */
    protected void addPreferences(Element app)
    {
        // The element name is the application tag, and each child element is one preference.
        String appName = app.getName();

        if (debugOn())
            log("Adding preferences for app: " + appName);

        // Settings are merged into an existing application map, so a preference loaded again
        // replaces the earlier setting with the same tag and the others stay.
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appName);
        if (appPrefMap == null)
        {
            appPrefMap = new HashMap<String, PreferenceSetting>();
        }
        List appPrefs = app.getChildren();
        for (int j = 0; j < appPrefs.size(); j++)
        {
            Element pref = (Element)appPrefs.get(j);
            if (debugOn()) log("  adding preference " + pref.getName());
            try
            {
                // The setting parses itself from the element; a null value means parsing failed or
                // produced nothing, and such a setting is not stored.
                PreferenceSetting setting = new PreferenceSetting(pref);

                if (setting.value != null)
                    appPrefMap.put(pref.getName(), setting);
            }
            catch(IllegalArgumentException e)
            {
                // ignored
            }
            catch (Throwable e)
            {
                ErrorLog.logException("PreferenceManager: error parsing preference: " + pref.getName() + ": ", e, true);
            }
        }
        // Putting the map back registers a newly created one; for an existing map it is the same
        // object again.
        preferenceMap.put(appName, appPrefMap);
    }

    /**
     * Convert a single preference to Xml. 
     * 
     * @param appName
     * @param prefName
     * @return Element - xml representation of the preference
     */
    protected Element convertToXml(String appName, String prefName)
    {
        // Builds preferences/appName/prefName so a single setting has the same nesting as a full
        // document; returns null when the app or preference is unknown or the app has no settings.
        Element element = null, prefElement, appElement;

        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appName);
        if (appPrefMap != null && appPrefMap.size() > 0)
        {
            PreferenceSetting pref = appPrefMap.get(prefName);
            if (pref != null)
            {
                prefElement = pref.toXml();
                appElement = new Element(appName);
                appElement.addContent(prefElement);
                element = new Element("preferences");
                element.addContent(appElement);
            }
        }

        return(element);
    }
    
    /**
     * Convert the Preference Manager to Xml. 
     * 
     * @param appName
     * @return Element - xml representation of the Preference Manager
     */
    protected Element convertToXml(String appName)
    {
        Element element = null;

        // The name "preferences" requests the whole tree: each application is converted by a
        // recursive call with its own tag and wrapped in one root.
        if (appName.equals("preferences"))
        {
            element = new Element("preferences");
            for (String app : preferenceMap.keySet())
            {
                Element appElement = convertToXml(app);
                // An application with no settings converts to null and is left out of the root.
                if (appElement != null)
                    element.addContent(appElement);
            }
        }
        else
        {
            Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appName);
            if (appPrefMap != null && appPrefMap.size() > 0)
            {
                element = new Element(appName);
                for (PreferenceSetting s : appPrefMap.values())
                {
                    element.addContent(s.toXml());
                }
            }
        }
    
        return(element);
    }

    /**
     * Get or Create a Preference Map for an application. 
     * @param appTag
     * @return Map<String, PreferenceSetting>
     */
    protected Map<String, PreferenceSetting> getOrCreateAppPrefMap(String appTag)
    {
        // Unlike plain lookups, this registers an empty map for an unknown application tag, which
        // the setters and the listener methods rely on.
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        if (appPrefMap == null)
        {
            appPrefMap = new HashMap<String, PreferenceSetting>();
            preferenceMap.put(appTag, appPrefMap);
        }
    
        return appPrefMap;
    }
    
    /**
     * @param appTag
     * @param preferenceTag
     * @return PreferenceSetting
     */
    protected PreferenceSetting getPreferenceSetting(String appTag, String preferenceTag)
    {
        // Returns null when either the application or the preference is unknown.
        PreferenceSetting pref = null;
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        if (appPrefMap != null)
            pref = appPrefMap.get(preferenceTag);

        return pref;
    }

    /**
     * Notify all Preference Listeners that a Preference has Changed. 
     * 
     * @param appTag
     * @param pref
     */
    protected void firePreferenceChanged(String appTag, PreferenceSetting pref)
    {
        // Listeners are notified on the calling thread, in reverse order of the snapshot array.
        Object[] listeners = pref.getPreferenceListeners();
        if (listeners != null)
        {
            // One event is created lazily on the first non-null listener and shared by all
            // listeners, so none is built when every entry is null.
            PreferenceEvent event = null;
            for (int i = listeners.length - 1; i >= 0; --i)
            {
                if (listeners[i] != null)
                {
                    if (event == null)
                        event = new PreferenceEvent(this, appTag, pref.tag);
                    ((PreferenceListener)listeners[i]).valueChanged(event);
                }
            }
        }
    }

    /**
     * Get the PreferenceValue String.
     * 
     * @param appTag
     * @param preferenceTag
     * @return String - preferenceValue
     */
    public String preferenceValueToString(String appTag, String preferenceTag)
    {
        String value = null;

        // Uses the value's own toString, so an array value gives the array's default text rather
        // than its elements; null when the app, setting or value is missing.
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        if (appPrefMap != null && appPrefMap.size() > 0)
        {
            PreferenceSetting pref = appPrefMap.get(preferenceTag);
            if (pref != null && pref.value != null)
                value = pref.value.toString();
        }

        return(value);
    }

    /**
     * Get an Array of all Preferences.
     * 
     * @return Preference[] - array of preferences
     */
    public Preference[] getAllPreferences()
    {
        // Flattens the two-level map into one list, pairing each setting's tag and value with its
        // application tag.
        List<Preference> list = new ArrayList<Preference>();
        
        for (Map.Entry<String, Map<String, PreferenceSetting>> e : preferenceMap.entrySet())
        {
            String appName = e.getKey();
            for (PreferenceSetting s : e.getValue().values())
            {
                list.add(new Preference(appName, s.tag, s.value));
            }
        }
        
        Preference[] prefs = new Preference[list.size()];
        
        return list.toArray(prefs);
    }

    /**
     * Get the Preference Level. 
     * 
     * @return PreferenceLevel
     */
    public PreferenceLevel getPreferenceLevel()
    {
        return preferenceLevel;
    }
    
    /**
     * Get the User to apply preferences to the Preference Manager
     * 
     * @return String - user Name
     */
    public String getUserOrGroupName()
    {
        return userName;
    }

    public boolean getBoolean(String appTag, String preferenceTag, boolean defaultValue)
    {
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        PreferenceSetting pref = null;
        if (appPrefMap != null && appPrefMap.size() > 0)
            pref = appPrefMap.get(preferenceTag);
        // The value must be a Boolean instance; a setting stored under another type yields
        // defaultValue rather than a conversion.
        return (pref != null && pref.value instanceof Boolean) ? ((Boolean)pref.value).booleanValue() : defaultValue;
    }

    /**
     * Returns true and notifies only when the setting is created or its Boolean value actually
     * changes; a setting of another type is left alone and false is returned.
     */
    public boolean setBoolean(String appTag, String preferenceTag, boolean value)
    {
        boolean status = false;
        
        Map<String, PreferenceSetting> appPrefMap = getOrCreateAppPrefMap(appTag);
        
        Boolean boolObj = value ? Boolean.TRUE : Boolean.FALSE;
        PreferenceSetting pref = appPrefMap.get(preferenceTag);
        // E.g. a stored TRUE set to true returns false with no event; set to false it is replaced
        // and listeners are told.
        if (pref != null && pref.value instanceof Boolean && !pref.value.equals(boolObj))
        {
            pref.value = boolObj;
            status = true;
        }
        else if (pref == null)
        {
            pref = new PreferenceSetting(preferenceTag, Boolean.class.getName(), boolObj);
            appPrefMap.put(preferenceTag, pref);
            status = true;
        }

        if (status)
            firePreferenceChanged(appTag, pref);
        
        return status;
    }

    /**
     * Requires a Double instance; e.g. a stored Float 1.5 returns defaultValue, not 1.5.
     */
    public double getDouble(String appTag, String preferenceTag, double defaultValue)
    {
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        PreferenceSetting pref = null;
        if (appPrefMap != null && appPrefMap.size() > 0)
            pref = appPrefMap.get(preferenceTag);
        return (pref != null && pref.value instanceof Double) ?  ((Double)pref.value).doubleValue() : defaultValue;
    }

    /**
     * Same rules as setBoolean: changes only when the setting is absent or already holds a
     * different Double.
     */
    public boolean setDouble(String appTag, String preferenceTag, double value)
    {
        boolean status = false;
    
        Map<String, PreferenceSetting> appPrefMap = getOrCreateAppPrefMap(appTag);
        
        Double valueObj = new Double(value);
        PreferenceSetting pref = appPrefMap.get(preferenceTag);
        // Double.equals compares bit patterns, so 0.0 and -0.0 count as different and NaN equals
        // NaN.
        if (pref != null && pref.value instanceof Double && !pref.value.equals(valueObj))
        {
            pref.value = valueObj;
            status = true;
        }
        else if (pref == null)
        {
            pref = new PreferenceSetting(preferenceTag, Double.class.getName(), valueObj);
            appPrefMap.put(preferenceTag, pref);
            status = true;
        }

        if (status)
            firePreferenceChanged(appTag, pref);
        
        return status;
    }

    /**
     * Requires a Float instance; any other stored class returns defaultValue.
     */
    public float getFloat(String appTag, String preferenceTag, float defaultValue)
    {
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        PreferenceSetting pref = null;
        if (appPrefMap != null && appPrefMap.size() > 0)
            pref = appPrefMap.get(preferenceTag);
        return (pref != null && pref.value instanceof Float) ?  ((Float)pref.value).floatValue() : defaultValue;
    }

    /**
     * Updates an existing Float only when the new value differs, or creates a Float setting;
     * returns whether listeners were notified.
     */
    public boolean setFloat(String appTag, String preferenceTag, float value)
    {
        boolean status = false;
    
        Map<String, PreferenceSetting> appPrefMap = getOrCreateAppPrefMap(appTag);
        
        Float valueObj = new Float(value);
        PreferenceSetting pref = appPrefMap.get(preferenceTag);
        if (pref != null && pref.value instanceof Float && !pref.value.equals(valueObj))
        {
            pref.value = valueObj;
            status = true;
        }
        else if (pref == null)
        {
            pref = new PreferenceSetting(preferenceTag, Float.class.getName(), valueObj);
            appPrefMap.put(preferenceTag, pref);
            status = true;
        }

        if (status)
            firePreferenceChanged(appTag, pref);
        
        return status;
    }

    /**
     * Requires an Integer instance; e.g. a stored Long 5 returns defaultValue rather than 5.
     */
    public int getInteger(String appTag, String preferenceTag, int defaultValue)
    {
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        PreferenceSetting pref = null;
        if (appPrefMap != null && appPrefMap.size() > 0)
            pref = appPrefMap.get(preferenceTag);
        return (pref != null && pref.value instanceof Integer) ?  ((Integer)pref.value).intValue() : defaultValue;
    }

    /**
     * E.g. a stored Integer 5 set to 5 returns false with no event, set to 7 returns true and
     * notifies; a stored Long is not touched.
     */
    public boolean setInteger(String appTag, String preferenceTag, int value)
    {
        boolean status = false;

        Map<String, PreferenceSetting> appPrefMap = getOrCreateAppPrefMap(appTag);

        Integer valueObj = new Integer(value);
        PreferenceSetting pref = appPrefMap.get(preferenceTag);
        if (pref != null && pref.value instanceof Integer && !pref.value.equals(valueObj))
        {
            pref.value = valueObj;
            status = true;
        }
        else if (pref == null)
        {
            pref = new PreferenceSetting(preferenceTag, Integer.class.getName(), valueObj);
            appPrefMap.put(preferenceTag, pref);
            status = true;
        }

        if (status)
            firePreferenceChanged(appTag, pref);
        
        return status;
    }

    /**
     * Requires a Long instance; an Integer value stored under the same tag returns defaultValue.
     */
    public long getLong(String appTag, String preferenceTag, long defaultValue)
    {
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        PreferenceSetting pref = null;
        if (appPrefMap != null && appPrefMap.size() > 0)
            pref = appPrefMap.get(preferenceTag);
        return (pref != null && pref.value instanceof Long) ?  ((Long)pref.value).longValue() : defaultValue;
    }

    /**
     * Updates an existing Long only when the value differs, or creates a Long setting; returns
     * whether listeners were notified.
     */
    public boolean setLong(String appTag, String preferenceTag, long value)
    {
        boolean status = false;

        Map<String, PreferenceSetting> appPrefMap = getOrCreateAppPrefMap(appTag);

        Long valueObj = new Long(value);
        PreferenceSetting pref = appPrefMap.get(preferenceTag);
        if (pref != null && pref.value instanceof Long && !pref.value.equals(valueObj))
        {
            pref.value = valueObj;
            status = true;
        }
        else if (pref == null)
        {
            pref = new PreferenceSetting(preferenceTag, Long.class.getName(), valueObj);
            appPrefMap.put(preferenceTag, pref);
            status = true;
        }

        if (status)
            firePreferenceChanged(appTag, pref);
        
        return status;
    }

    /**
     * Requires a Short instance; other numeric classes return defaultValue.
     */
    public short getShort(String appTag, String preferenceTag, short defaultValue)
    {
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        PreferenceSetting pref = null;
        if (appPrefMap != null && appPrefMap.size() > 0)
            pref = appPrefMap.get(preferenceTag);
        return (pref != null && pref.value instanceof Short) ?  ((Short)pref.value).shortValue() : defaultValue;
    }

    /**
     * Updates an existing Short only when the value differs, or creates a Short setting; returns
     * whether listeners were notified.
     */
    public boolean setShort(String appTag, String preferenceTag, short value)
    {
        boolean status = false;

        Map<String, PreferenceSetting> appPrefMap = getOrCreateAppPrefMap(appTag);

        Short valueObj = new Short(value);
        PreferenceSetting pref = appPrefMap.get(preferenceTag);
        if (pref != null && pref.value instanceof Short && !pref.value.equals(valueObj))
        {
            pref.value = valueObj;
            status = true;
        }
        else if (pref == null)
        {
            pref = new PreferenceSetting(preferenceTag, Short.class.getName(), valueObj);
            appPrefMap.put(preferenceTag, pref);
            status = true;
        }

        if (status)
            firePreferenceChanged(appTag, pref);
        
        return status;
    }

    /**
     * A null stored value is not a String instance, so it also yields defaultValue.
     */
    public String getString(String appTag, String preferenceTag, String defaultValue)
    {
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        PreferenceSetting pref = null;
        if (appPrefMap != null && appPrefMap.size() > 0)
            pref = appPrefMap.get(preferenceTag);
        return (pref != null && pref.value instanceof String) ?  ((String)pref.value) : defaultValue;
    }

    /**
     * A null value is stored as given, both on update and on creation, after which getString
     * returns the caller's default.
     */
    public boolean setString(String appTag, String preferenceTag, String value)
    {
        boolean status = false;
        Map<String, PreferenceSetting> appPrefMap = getOrCreateAppPrefMap(appTag);
        PreferenceSetting pref = appPrefMap.get(preferenceTag);
        if (pref != null && pref.value instanceof String && !pref.value.equals(value))
        {
            pref.value = value;
            status = true;
        }
        else if (pref == null)
        {
            pref = new PreferenceSetting(preferenceTag, String.class.getName(), value);
            appPrefMap.put(preferenceTag, pref);
            status = true;
        }

        if (status)
            firePreferenceChanged(appTag, pref);
        
        return status;
    }

    /**
     * Accepts any value whose class implements XmlValueObject.
     */
    public XmlValueObject getXmlValueObject(String appTag, String preferenceTag, XmlValueObject defaultValue)
    {
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        PreferenceSetting pref = null;
        if (appPrefMap != null && appPrefMap.size() > 0)
            pref = appPrefMap.get(preferenceTag);
        return (pref != null && pref.value != null && xmlValueObjectClass.isAssignableFrom(pref.value.getClass())) ?  ((XmlValueObject)pref.value) : defaultValue;
    }

    /**
     * A null value is refused with false before any application map is created.
     */
    public boolean setXmlValueObject(String appTag, String preferenceTag, XmlValueObject value)
    {
        if (value == null) return false;
        
        boolean status = false;

        Map<String, PreferenceSetting> appPrefMap = getOrCreateAppPrefMap(appTag);
        
        PreferenceSetting pref = appPrefMap.get(preferenceTag);
        // Any XmlValueObject may replace any other, even of a different concrete class, when
        // equals reports them different.
        if (pref != null && pref.value != null && xmlValueObjectClass.isAssignableFrom(pref.value.getClass()) && !pref.value.equals(value))
        {
            pref.value = value;
            status = true;
        }
        else if (pref == null)
        {
            // The new setting's type is the value's concrete class name, which the XML constructor
            // later uses to parse the child element.
            pref = new PreferenceSetting(preferenceTag, value.getClass().getName(), value);
            appPrefMap.put(preferenceTag, pref);
            status = true;
        }
        
        if (status)
            firePreferenceChanged(appTag, pref);
        
        return status;
    }

    /**
     * Returns the stored value whatever its class, and null when the setting exists with a null
     * value; the default is used only when the setting is missing.
     */
    public Object getArrayObject(String appTag, String preferenceTag, Object defaultValue)
    {
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        PreferenceSetting pref = null;
        if (appPrefMap != null && appPrefMap.size() > 0)
            pref = appPrefMap.get(preferenceTag);
        return (pref == null) ? defaultValue : pref.value;
    }

    /**
     * A null array is refused before any application map is created.
     */
    public boolean setArrayObject(String appTag, String preferenceTag, Object[] value)
    {
        if (value == null) return false;
        boolean status = false;

        Map<String, PreferenceSetting> appPrefMap = getOrCreateAppPrefMap(appTag);

        PreferenceSetting pref = appPrefMap.get(preferenceTag);
        // An existing setting whose type is not an array type is left unchanged and false is
        // returned.
        if (pref != null && pref.type.endsWith("[]"))
        {
            String className = value.getClass().getComponentType().getName();
            // An existing array setting is replaced only when the new array's component class name
            // equals the stored type without its "[]". For example, a String[] gives
            // "java.lang.String", which matches the stored type "java.lang.String[]" (or
            // "java.lang.String []"). No equality check is made, so a matching call always notifies
            // listeners, even for an identical array.
            if (className.equals(pref.type.substring(0, pref.type.length() - 2).trim()))
            {
                pref.value = value;
                status = true;
            }
        }
        else if (pref == null)
        {
            // The new setting's type is the component class name plus "[]", e.g.
            // "java.lang.String[]" for a String array.
            pref = new PreferenceSetting(preferenceTag, value.getClass().getComponentType().getName() + "[]", value);
            appPrefMap.put(preferenceTag, pref);
            status = true;
        }
    
        if (status)
            firePreferenceChanged(appTag, pref);
        
        return status;
    }

    /**
     * Returns the editor attribute loaded from XML, or null when the setting or attribute is
     * missing.
     */
    public String getEditor(String appTag, String preferenceTag)
    {
        String editor = null;
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        if (appPrefMap != null && appPrefMap.size() > 0)
        {
            PreferenceSetting pref = appPrefMap.get(preferenceTag);
            if (pref != null)
                editor = pref.editor;
        }
        return editor;
    }

    /**
     * Untyped lookup: the default is used only when the setting is missing, so a stored null comes
     * back as null.
     */
    public Object getValue(String appTag, String preferenceTag, Object defaultValue)
    {
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        PreferenceSetting pref = null;
        if (appPrefMap != null && appPrefMap.size() > 0)
            pref = appPrefMap.get(preferenceTag);
        return (pref == null) ? defaultValue : pref.value;
    }
    
    /**
     * Never creates a setting and never checks the type: it only replaces the value of an existing
     * setting, notifying when the old value was null or differs.
     */
    public void setValue(String appTag, String preferenceTag, Object value)
    {
        if (value == null) return;
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        if (appPrefMap != null && appPrefMap.size() > 0)
        {
            PreferenceSetting pref = appPrefMap.get(preferenceTag);
            if (pref != null && (pref.value == null || !pref.value.equals(value)))
            {
                pref.value = value;
                firePreferenceChanged(appTag, pref);
            }
        }
    }
    
    /**
     * Returns false when no such setting exists, and the listener is then not kept for a later
     * setting; an unknown app tag still gets an empty map registered.
     */
    public boolean addPreferenceListener(String appTag, String preferenceTag, PreferenceListener l)
    {
        boolean found = false;
        Map<String, PreferenceSetting> appPrefMap = getOrCreateAppPrefMap(appTag);
        PreferenceSetting pref = appPrefMap.get(preferenceTag);
        if (pref != null)
        {
            found = true;
            pref.addPreferenceListener(l);
        }
        
        return found;
    }

    /**
     * Returns true whenever the setting exists, whether or not the listener was registered on it.
     */
    public boolean removePreferenceListener(String appTag, String preferenceTag, PreferenceListener l)
    {
        boolean found = false;
        Map<String, PreferenceSetting> appPrefMap = getOrCreateAppPrefMap(appTag);
        PreferenceSetting pref = appPrefMap.get(preferenceTag);
        if (pref != null)
        {
            found = true;
            pref.removePreferenceListener(l);
        }
        
        return found;
    }

    /**
     * Returns null when the setting or its dependent list is missing; otherwise one Preference per
     * dependent name in the same application.
     */
    public List getDependentPrefs(String appTag, String preferenceTag)
    {
        List prefList = null;
        
        PreferenceSetting pref = getPreferenceSetting(appTag, preferenceTag);
        if (pref != null && pref.dependentPrefs != null) 
        {
            prefList = new ArrayList();
            for (int i = 0; i < pref.dependentPrefs.size(); i++) 
            {
                String name = (String)pref.dependentPrefs.get(i);
                PreferenceSetting s = getPreferenceSetting(appTag, name);
                // A dependent name with no setting still gets an entry, with a null value.
                Preference p = new Preference(appTag, name, null);
                prefList.add(p);

                if (s != null) 
                {
                    p.setValue(s.value);
                }
            }
        }
        return prefList;
    }

    /**
     * False for an unknown application or preference as well as for an unlocked one.
     */
    public boolean isLocked(String appTag, String preferenceTag)
    {
        boolean isLocked = false;
        
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        if (appPrefMap != null && appPrefMap.size() > 0)
        {
            PreferenceSetting pref = appPrefMap.get(preferenceTag);
            if (pref != null && pref.locked)
                isLocked = true;
        }
        return isLocked;
    }

    /**
     * Null when the setting is missing or unlocked; an empty string when it is locked with no
     * owner.
     */
    public String getLockOwner(String appTag, String preferenceTag)
    {
        String owner = null;
        
        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        if (appPrefMap != null && appPrefMap.size() > 0)
        {
            PreferenceSetting pref = appPrefMap.get(preferenceTag);
            if (pref != null && pref.locked)
                owner = pref.lockOwner;
        }
        return owner;
    }

    /**
     * Locks only an existing, unlocked setting and only when level is the manager's own level;
     * e.g. at USER level a call with any other level returns false.
     */
    public boolean lockPreference(String appTag, String preferenceTag, PreferenceLevel level, String lockOwner)
    {
        if (level == null) return false;
        
        if (lockOwner == null) lockOwner = "";
        boolean status = false;

        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        if (appPrefMap != null && appPrefMap.size() > 0)
        {
            PreferenceSetting pref = appPrefMap.get(preferenceTag);
            // Levels are compared by reference with ==, not by equals.
            if (pref != null && !pref.locked && level == this.preferenceLevel)
            {
                status = true;
                pref.locked    = true;
                pref.lockLevel = level;
                pref.lockOwner = lockOwner;
            }
        }
        return status;
    }

    /**
     * Succeeds only with the same level that was recorded at lock time; the owner is left in place
     * after unlocking but getLockOwner no longer reports it.
     */
    public boolean unlockPreference(String appTag, String preferenceTag, PreferenceLevel level)
    {
        if (level == null) return false;

        boolean status = false;

        Map<String, PreferenceSetting> appPrefMap = preferenceMap.get(appTag);
        if (appPrefMap != null && appPrefMap.size() > 0)
        {
            PreferenceSetting pref = appPrefMap.get(preferenceTag);
            if (pref != null && pref.locked && pref.lockLevel == level)
            {
                status = true;
                pref.locked    = false;
                pref.lockLevel = PreferenceLevel.UNDEFINED;
            }
        }
        return status;
    }

    /**
     * Shortcut methods for logging debug messages.
     * @param text String
     */
    public static void log(String text)
    {
        DebugLog.log(DEBUG_MODULE_NAME, text);
    }

    /**
     * True if debug logging is on.
     * 
     * @return boolean
     */
    public static boolean debugOn()
    {
        // Needs one of the DebugLog level flags and debugging enabled for this module name.
        return (((DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) && DebugLog.debugOn(DEBUG_MODULE_NAME)));
    }

    @Override
    public String toString()
    {
        // Prints each application between start and end markers, with each setting in its own
        // multi-line format.
        StringBuffer buf = new StringBuffer();
        buf.append("\n////////////// Preference Manager Content Start ////////////////\n");
        
        for (Map.Entry<String, Map<String, PreferenceSetting>> e : preferenceMap.entrySet())
        {
            String appName = e.getKey();
            buf.append("\n////////////////////////////////////// " + appName + " start\n");
            
            for (PreferenceSetting s : e.getValue().values())
            {
                 buf.append(s + "\n");
            }
            
            buf.append("\n////////////////////////////////////// " + appName + " end\n");
        }

        buf.append("\n////////////// Preference Manager Content End //////////////////\n");
     
        return(buf.toString());
    }
}
