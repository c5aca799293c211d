package com.rendato.util.log;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * DebugLog extends Log and implements a debug log facility that supports
 * 1) individual debug modules that can be enabled/disabled (allows selective debugging by functionality),
 * 2) per-module separate or custom output flags, and
 * 3) a global debug level: off(0), minimum(1), moderate(2) & max(3) (default is off).
 *
 * The output class may be selected with the system property 'com.rendato.debuglog.outputClass',
 * with 'com.rendato.debuglog.path' and 'com.rendato.debuglog.name' as its parameters.
 *
 */
public class DebugLog extends Log
{
    /**
     * A named module whose flags decide whether, and where, its debug output is written. The same
     * instances are held by moduleMap and returned by getModules, so a flag change is seen by
     * every holder.
     */
    public static class DebuggableModule
    {
        public static final String PREFIX_CUSTOM_ON = "cus_"; // prefix for a custom file
        public static final String PREFIX_SEPARATE_ON = "sep_"; // prefix for a separate debuglog by module
        String name;
        String abbrevName;
        String desc;
        boolean debugOn;
        boolean separateOn;
        boolean customOn;

        /**
         * separateOn and customOn start off; only setModuleState turns them on.
         */
        DebuggableModule( String moduleName, String moduleAbbrevName, String desc, boolean isDebugOn )
        {
            this.name = moduleName;
            this.abbrevName = moduleAbbrevName;
            this.desc = desc;
            this.debugOn = isDebugOn;
            this.separateOn = false; // off by default
            this.customOn = false; // off by default
        }

        public String getName()
        {
            return this.name;
        }

        public String getAbbrev()
        {
            return this.abbrevName;
        }

        public String getDesc()
        {
            return this.desc;
        }

        public boolean isDebugOn()
        {
            return this.debugOn;
        }

        public boolean isSeparateOn()
        {
            return this.separateOn;
        }

        public boolean isCustomOn()
        {
            return this.customOn;
        }

        // Modules are identified by their name
        @Override
        public int hashCode()
        {
            return name.hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            // Only the name is compared, matching hashCode; abbreviation, description and flags
            // are ignored.
            if (obj instanceof DebuggableModule)
            {
                DebuggableModule module = (DebuggableModule) obj;
                return name.equals(module.name);
            }
            return false;
        }

        @Override
        public String toString()
        {
            StringBuilder result = new StringBuilder(getClass().getSimpleName() + ": ");
            result.append("abbrevName=" + abbrevName);
            result.append(", name=" + name);
            result.append(", desc=" + desc);
            result.append(", debugOn=" + debugOn);
            result.append(", separateOn=" + separateOn);
            result.append(", customOn=" + customOn);
            return result.toString();
        }

    } // end DebuggableModule class definition

    // GLOBALS: Instantiate the debuglog singleton
    private static final DebugLog debugLog = new DebugLog();
    /**
     * LinkedHashMap keeps first-registration order, and getModules returns modules in that order.
     * Updates and getModules lock on this map; debugOn and isRegisteredModule read it without the
     * lock.
     */
    private static Map<String, DebuggableModule> moduleMap = new LinkedHashMap<String, DebuggableModule>();
    /**
     * Kept exclusive with the per-module flags: switching any single module on clears it, and
     * setAllOn clears every module's own flags.
     */
    private static boolean allOn = false;
    /**
     * Indexed by the DEBUG_*_VAL constants, so the order must match their values 0 to 3.
     */
    private static String levelNames[] = { "OFF", "MINIMUM", "MODERATE", "MAXIMUM" };
    // Debug levels, also used as indexes into levelNames
    public static final int DEBUG_OFF_VAL = 0;
    public static final int DEBUG_MIN_VAL = 1;
    public static final int DEBUG_MOD_VAL = 2;
    public static final int DEBUG_MAX_VAL = 3;
    // Level flags for modules to test to adjust their debugging verbosity
    public static boolean DEBUG_MIN = false;
    public static boolean DEBUG_MOD = false;
    public static boolean DEBUG_MAX = false;
    // Static named modules
    public static final String ALL_MODULES_NAME = "allmodules";

    /**
     * Singleton debugLog instantiation
     */
    private DebugLog()
    {
        // Runs during static initialization, before moduleMap and the level flags below are
        // assigned, so it must not use them.
        super("com.rendato.debuglog", ".", "debug.log");
        this.output.setLogThreadName( true );
    }

    /**
     * Set the global debug level and apply it to each existing module.
     *
     */
    public static void setDebugLevel(int newLevel)
    {
        // All three are cleared first so that lowering the level drops the higher flags.
        DEBUG_MAX = DEBUG_MOD = DEBUG_MIN = false;
        // Each level also enables the lower levels
        switch (newLevel)
        {
        // Cases fall through, so level 3 sets all three flags and level 2 sets MOD and MIN. 0 or
        // any unknown value leaves everything off.
        case DEBUG_MAX_VAL:
            DEBUG_MAX = true;
        case DEBUG_MOD_VAL:
            DEBUG_MOD = true;
        case DEBUG_MIN_VAL:
            DEBUG_MIN = true;
        break;
        }

        // Adjust existing modules for the global level
        DebuggableModule[] mods = DebugLog.getModules();
        for (DebuggableModule m : mods)
        {
            if (debugLog != null && debugLog.output != null)
            {
                // A module is enabled when its own flag or allOn is set; the level flags are
                // passed as they stand.
                debugLog.output.setLevel(formatLogModuleName(m.name), m.debugOn || DebugLog.allOn, DEBUG_MIN, DEBUG_MOD, DEBUG_MAX);
            }
        }
    }

    /**
     * getDebugLevel returns the current global debug level.
     */
    public static int getDebugLevel()
    {
        // Reports the highest flag set, so the result is always one of 0 to 3.
        return DEBUG_MAX ? DEBUG_MAX_VAL :
            DEBUG_MOD ? DEBUG_MOD_VAL :
                DEBUG_MIN ? DEBUG_MIN_VAL : DEBUG_OFF_VAL;
    }

    /**
     * toStringDebugLevel returns named debug level
     */
    public static String toStringDebugLevel(int lvl)
    {
        // Out-of-range levels are clamped, e.g. -1 gives "OFF" and 7 gives "MAXIMUM".
        return lvl < DEBUG_OFF_VAL ? levelNames[DEBUG_OFF_VAL] :
            lvl > DEBUG_MAX_VAL ? levelNames[DEBUG_MAX_VAL] : levelNames[lvl];
    }

    /**
     * Simple, global log facility with default module details.
     *
     * @deprecated Use log(module-name, text) instead.
     *
     * @param text
     *            the message to write to the log
     */
    @Deprecated
    public static void log(String text)
    {
        // A null module name reaches the output as a null abbreviation.
        log(null, text);
    }

    /**
     * 2 parameter version of log with a module name.
     *
     * @param customForDivision
     *            name of the module
     * @param text
     *            the message to write to the log
     */
    public static void log(String customForDivision, String text)
    {
        // A name that is neither registered nor a "log4j:" name is passed on as null.
        if (null != debugLog)
            debugLog.logEntry(formatLogModuleName(customForDivision), text, null);
    }

    /**
     * @param moduleName
     *            name of a registered module, or a name starting with "log4j:"
     * @return the abbreviated module name, the given name if it starts with "log4j:", or null
     */
    private static String formatLogModuleName(String moduleName)
    {
        String moduleAbbrevName = null;
        if (moduleName != null)
        {
            if (moduleName.length() > 0)
            {
                // Names with this prefix pass through unchanged and need no registration.
                if (moduleName.startsWith("log4j:"))
                    return moduleName;
                DebuggableModule module = moduleMap.get(moduleName);
                if (module != null)
                {
                    moduleAbbrevName = module.abbrevName;
                }
            }
        }
        return moduleAbbrevName;
    }

    /**
     * @return the log output object used for this class.
     *         (May be useful for calling the class output directly
     *          from other classes.)
     */
    public static LogOutput getLogOutput()
    {
        return debugLog.output;
    }

    /**
     * Close the log.
     */
    public static void close()
    {
        debugLog.output.close();
    }

    /**
     * Set the locale to be used for formatting date/time and numeric information
     * in the log.
     *
     * @param locale
     *            the locale to use
     */
    public static void setLocale(Locale locale)
    {
        debugLog.output.setLocale(locale);
    }

    // ALL MODULES CHANGES
    /**
     * updateAllOn method is called when a module is removed to set allOn based on
     * the debugOn state of the remaining modules.
     */
    private static void updateAllOn()
    {
        DebuggableModule[] mods = DebugLog.getModules();
        for (int i = 0; i < mods.length; i++)
        {
            if (mods[i].debugOn)
            {
                allOn = false;
            }
        }
    }

    /**
     * setAllOn sets all modules debugging ON or OFF.
     */
    private static void setAllOn(boolean onOff)
    {
        allOn = onOff;
        DebuggableModule[] mods = DebugLog.getModules();
        for (int i = 0; i < mods.length; i++)
        {
            // The per-module flags are cleared whether turning all on or off, so afterwards only
            // allOn decides whether a module logs.
            mods[i].debugOn = false;
            mods[i].customOn = false;
            mods[i].separateOn = false;
            if (debugLog != null && debugLog.output != null)
            {
                debugLog.output.setLevel(formatLogModuleName(mods[i].name), allOn, DEBUG_MIN, DEBUG_MOD, DEBUG_MAX);
            }
        }
    }

    /**
     * Is the static ALL_MODULES debugOn state set
     *
     * @return the state of all modules on
     *
     */
    public static boolean allModulesOn()
    {
        return allOn;
    }

    /**
     * Add a module to be debugged.
     *
     * @param name
     *            The name of the module, must be unique.
     * @param abbrevName
     *            The abbreviated/displayed name - (if null or empty) we will derive it from the description.
     * @param desc
     *            The description of the module, if null we'll default to empty.
     * @param debugOn
     *            True if the debugging should be initially enabled for the module
     */
    public static void addModule(String name, String abbrevName, String desc, boolean debugOn)
    {
        // This literal equals ALL_MODULES_NAME. The pseudo-module is never registered;
        // setModuleState and toggleModuleState handle it instead. name must not be null.
        if (name.equals("allmodules"))
            return;
        synchronized (moduleMap)
        {
            DebuggableModule module = moduleMap.get(name);
            if (module == null)
            {
                // A new module keeps the raw arguments; the defaults below fill only fields that
                // are still null or empty.
                module = new DebuggableModule(name, abbrevName, desc, debugOn);
                moduleMap.put(name, module);
            } // if didn't find module in map

            // Tweak defaults
            if (desc == null)
                desc = "";
            // The derived abbreviation is the first four characters of the description,
            // upper-cased, e.g. "network poller" gives "NETW". A description of four characters or
            // fewer is used whole.
            if ((abbrevName == null || abbrevName.length() == 0) && desc.length() > 0)
            {
                if (desc.length() < 5)
                    abbrevName = desc;
                else
                    abbrevName = desc.substring(0, 4);
                abbrevName = abbrevName.toUpperCase(Locale.ENGLISH);
            }
            // Set the info
            if (module.abbrevName == null || module.abbrevName.length() == 0)
                if (abbrevName != null)
                    module.abbrevName = abbrevName;
            // Re-adding an existing module never replaces a non-empty abbreviation or description.
            if (module.desc == null || module.desc.length() == 0)
                if (desc != null)
                    module.desc = desc;
            // Passing false never turns off a module that is already on.
            if (debugOn)
                module.debugOn = debugOn;

            // Vetted against allON
            if (module.debugOn)
                allOn = false;

            // Adjust debug level for this module
            if (debugLog != null && debugLog.output != null)
            {
                // Applied on every call, so re-adding a module also re-applies the current level
                // flags.
                debugLog.output.setLevel(formatLogModuleName(module.name), module.debugOn || allOn, DEBUG_MIN, DEBUG_MOD, DEBUG_MAX);
            } // Tweak debug level

        } // Synchronized on moduleMap
    } // addModule method

    /**
     * Remove a module and update allOn from the remaining modules.
     *
     * @param name
     *            The name of the module, must be unique.
     */
    public static void removeModule(String name)
    {
        synchronized (moduleMap)
        {
            // Removing an unknown name only recomputes allOn.
            moduleMap.remove(name);
            updateAllOn();
        }
    }

    /**
     * Set the state of a particular module.
     *
     * @param name
     *            The name of the module.
     * @param debugOn
     *            True if the debugging should be enabled for the module.
     */
    public static void setModuleState(String name, boolean debugOn)
    {
        // This form always turns the separate and custom outputs off.
        setModuleState(name, debugOn, false, false);
    }

    /**
     * Set the state of a particular module.
     *
     * @param name
     *            The name of the module.
     * @param debugOn
     *            True if the debugging should be enabled for the module.
     * @param separateOn
     *            True if the debug messages for this module should be sent to a separate log.
     * @param customOn
     *            True if the debug messages for this module should be sent to a custom log.
     */
    public static void setModuleState(String name, boolean debugOn, Boolean separateOn, Boolean customOn)
    {

        synchronized (moduleMap)
        {
            // check for ALL_MODULES_NAME and use OUR ALL_MODULES_ON as persistent state ...
            if (name.equals(ALL_MODULES_NAME))
            {
                // separateOn and customOn are ignored for the pseudo-module.
                setAllOn(debugOn);
            }
            else
            {
                DebuggableModule module = moduleMap.get(name);
                if (module != null)
                {
                    module.debugOn = debugOn;
                    // These are unboxed here, so separateOn and customOn must not be null when the
                    // module exists.
                    module.separateOn = separateOn;
                    module.customOn = customOn;
                    if ((debugLog != null) && (debugLog.output != null))
                    {
                        // Separate and custom output take effect only while the module's own
                        // debugOn is true; allOn alone does not enable them.
                        debugLog.output.setLevel(formatLogModuleName(name), module.abbrevName, (debugOn || allOn), DEBUG_MIN, DEBUG_MOD, DEBUG_MAX,
                                (debugOn && separateOn), (debugOn && customOn));
                    } // tweak level
                    // vet allOn with this specific module
                    if (debugOn)
                    {
                        allOn = false;
                    }
                } // if module != null
            } // else not ALL MODULES ...
        } // synchronized block
    }

    /**
     * Toggle the state of a particular module.
     *
     * @param name
     *            The name of the module.
     */
    public static void toggleModuleState(String name)
    {
        synchronized (moduleMap)
        {
            // If "allmodules",  use OUR ALL_MODULES_ON as persistent state ...
            if (name.equals(ALL_MODULES_NAME))
            {
                // setAllOn clears every module's own flag, so toggling the pseudo-module off turns
                // every module off.
                boolean onOff = !allOn;
                setAllOn(onOff);
            }
            else
            {
                DebuggableModule module = moduleMap.get(name);
                if (module != null)
                {
                    // Only debugOn flips; separateOn and customOn are left as they were.
                    module.debugOn = !module.debugOn;
                    if (debugLog != null && debugLog.output != null)
                    {
                        debugLog.output.setLevel(formatLogModuleName(name), (module.debugOn || allOn), DEBUG_MIN, DEBUG_MOD, DEBUG_MAX);
                    } // tweak level
                    // vet allOn with this specific module
                    if (module.debugOn)
                    {
                        allOn = false;
                    }
                } // if module != null
            } // else not ALL MODULES ...
        } // synchronized block
    } // toggle method

    /**
     * Quick internal check for an on/off state of a module.
     *
     * @param name
     *            of the requested module
     * @return True if that module should be logging.
     */
    public final static boolean debugOn(String name)
    {
        boolean isOn = false;
        // Read without the lock. An unregistered name is off even when allOn is set.
        DebuggableModule module = moduleMap.get(name);
        if (module != null)
            if (allOn || module.isDebugOn())
            {

                isOn = true;
            }
        return isOn;
    }

    /**
     * Get the list of currently tracked modules.
     *
     * @return an array of modules
     */
    public static DebuggableModule[] getModules()
    {
        DebuggableModule mods[] = null;
        synchronized (moduleMap)
        {
            // The array is a snapshot of the map, so callers can iterate over it while modules are
            // added or removed. It still holds the same module objects.
            mods = moduleMap.values().toArray(new DebuggableModule[0]);
        }
        return mods;
    }

    /**
     * Checks if the module has been registered
     *
     * @return true if the module has been registered
     */
    public static boolean isRegisteredModule(String strModuleName)
    {
        return null != moduleMap.get(strModuleName);
    }

    /**
     * debugDump method returns a listing of the registered modules.
     *
     */
    public static String debugDump()
    {
        return debugLog.toString();
    }

    @Override
    public String toString()
    {
        DebuggableModule[] registeredMods = getModules();
        // sort by abbreviated name
        Arrays.sort(registeredMods, new Comparator<DebuggableModule>()
        {
            @Override
            public int compare(DebuggableModule o1, DebuggableModule o2)
            {
                // A module without an abbreviation sorts as if its abbreviation were empty.
                String a1 = o1.abbrevName == null ? "" : o1.abbrevName;
                String a2 = o2.abbrevName == null ? "" : o2.abbrevName;
                return a1.compareTo(a2);
            }
        });
        String result = getClass().getName() + ": RegisteredModules[" + registeredMods.length + "]:\n";
        for (DebuggableModule debuggableModule : registeredMods)
        {
            result += debuggableModule.toString() + "\n";
        }

        return result;
    }
}
