package com.rendato.spectrum.app.topo.common.typehierarchy;

import com.rendato.util.log.ErrorLog;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Mappings between legacy SSA and USM class and property names.
 *
 * ID_             hard coded legacy class ids
 * SSA_CLASS_NAMES SSA, USM class name equivalence mappings
 */
public class LegacyClassMap
{
    /**
     * Constants exist only for rows marked "Y" in SSA_CLASS_NAMES; secondary ids such as 2, 10-15,
     * 19, 25, 27, 28 and 33 have rows but no constant.
     */
    public static final int ID_DATABASE =  0;
    public static final int ID_APPLICATION_SERVER =  1;
    public static final int ID_NETWORK =  3;
    public static final int ID_DATABASE_INSTANCE =  4;
    public static final int ID_SERVICE =  5;
    public static final int ID_APPLICATION =  6;
    public static final int ID_MAILSERVER =  7;

    public static final int ID_DAEMON =  8;
    public static final int ID_OPERATING_SYSTEM =  9;
    public static final int ID_APPLICATION_SYSTEM = 16;
    public static final int ID_ROUTER = 17;
    public static final int ID_SWITCH = 18;
    public static final int ID_GROUP = 20;
    public static final int ID_COMPUTER_SYSTEM = 21;
    public static final int ID_PROCESSOR = 22;
    public static final int ID_PRINTER = 23;
    public static final int ID_MEMORY = 24;
    public static final int ID_FILE = 26;
    public static final int ID_PORT = 29;
    public static final int ID_INTERFACE_CARD = 30;
    public static final int ID_GENERIC_IP_DEVICE = 31;
    public static final int ID_GENERIC_IT_RESOURCE = 32;
    public static final int ID_TABLESPACE = 34;
    public static final int ID_IT_ACTIVITY = 35;
    public static final int ID_IT_ACTIVITY_TEMPLATE = 36;
    public static final int ID_IT_ACTIVITY_PROFILE = 37;

    /**
     * SSA/USM mapping rows:
     * old SSA ID, Name, mapped USM Name, ISMAPPED, SIGNIF
     *
     */
    public static final String[] SSA_CLASS_NAMES =
    {
        "0",  "SA_Database",              "Database",              "Y", "7",
        "1",  "SA_Application_Server",    "ApplicationServer",     "Y", "7",
        "2",  "SA_WebServer",             "ApplicationServer",     "N", "8",
        "3",  "SA_Network",               "Network",               "Y", "10",
        "4",  "SA_Database_Server",       "DatabaseInstance",      "Y", "8",
        "5",  "SA_Service",               "Service",               "Y", "10",
        "6",  "SA_Application",           "Application",           "Y", "4",
        "7",  "SA_MailServer",            "MailServer",            "Y", "5",
        "8",  "SA_Daemon",                "BackgroundProcess",     "Y", "5",
        "9",  "SA_OS",                    "OperatingSystem",       "Y", "10",
        "10", "SA_OS_Server",             "OperatingSystem",       "N", "10",
        "11", "SA_OS_PDA",                "OperatingSystem",       "N", "4",
        "12", "SA_OS_CellPhone",          "OperatingSystem",       "N", "4",
        "13", "SA_Network_Wireless",      "Network",               "N", "6",
        "14", "SA_Daemon_OSProcess",      "BackgroundProcess",     "N", "4",
        "15", "SA_Daemon_UserProcess",    "BackgroundProcess",     "N", "3",
        "16", "SA_Application_System",    "ApplicationSystem",     "Y", "7",
        "17", "SA_Router",                "Router",                "Y", "9",
        "18", "SA_Switch",                "Switch",                "Y", "9",
        "19", "SA_Hub",                   "GenericIPDevice",       "N", "5",
        "20", "SA_Group",                 "Group",                 "Y", "8",
        "21", "SA_Server",                "ComputerSystem",        "Y", "5",
        "22", "SA_CPU",                   "Processor",             "Y", "4",
        "23", "SA_Printer",               "Printer",               "Y", "1",
        "24", "SA_Memory",                "Memory",                "Y", "3",
        "25", "SA_CellPhone",             "ComputerSystem",        "N", "4",
        "26", "SA_FileSystem",            "File",                  "Y", "5",
        "27", "SA_Bridge",                "Router",                "N", "7",
        "28", "SA_PDA",                   "ComputerSystem",        "N", "5",
        "29", "SA_Port",                  "Port",                  "Y", "2",
        "30", "SA_NIC",                   "InterfaceCard",         "Y", "7",
        "31", "SA_GenericIPDevice",       "GenericIPDevice",       "Y", "3",
        "32", "SA_GenericITResource",     "Entity",                "Y", "4",
        "33", "SA_Unclassified",          "Entity",                "N", "3",
        "34", "SA_Tablespace",            "Tablespace",            "Y", "7",
        "35", "SA_ITActivity",            "ITActivity",            "Y", "5",
        "36", "SA_ITActivityTemplate",    "ITActivityTemplate",    "Y", "5",
        "37", "SA_ITActivityProfile",     "ITActivityProfile",     "Y", "5",
    };

    // and notice SA_Unclassified to Entity

    /**
     * SSA/USM property name pairs
     */
    public static final String[] SSA_PROP_NAMES =
    {
        "CIDescription",    "Description",
        "CIReverseURL",     "UrlParams",
        "IPAddress",        "PrimaryIPV4Address",
        "saInstanceLabel",  "Label",
        "CIReverseMap",     "MdrElementID",
        "MACAddress",       "PrimaryMacAddress",
        "sysName",          "SysName",
        "resourceID",       "InstanceName",
    };
    // end defined constants

    /**
     * Top-level legacy class ids.
     */
    private static final HashSet<Integer>    s_topLevelClassIDs = new HashSet<Integer>();
    /**
     * SSA legacy unqualified class name to Class int at runtime
     */
    private static final Hashtable<String,Integer> s_ssaNameToID= new Hashtable<String,Integer>();
    /**
     * USM legacy unqualified class name to Class int at runtime
     */
    private static final Hashtable<String,Integer> s_usmNameToID= new Hashtable<String,Integer>();
    /**
     * Mapped USM class name to SSA class name subset
     */
    private static final Hashtable<String,String>  s_usmToSSA   = new Hashtable<String,String>();
    /**
     * Mapped SSA class name to USM class name subset
     */
    private static final Hashtable<String,String>  s_ssaToUSM   = new Hashtable<String,String>();
    /**
     * SSA class names not marked as the main mapping of their USM class
     */
    private static final HashSet<String>     s_ssaRetired       = new HashSet<String>();
    /**
     * Default significance per legacy class id.
     */
    private static final Hashtable<Integer,Integer> s_ssaDefSigs = new Hashtable<Integer,Integer>();
    /**
     * Mapped USM property name to SSA property name
     */
    private static final Hashtable<String,String>  s_p_usmToSSA   = new Hashtable<String,String>();
    /**
     * Mapped SSA property name to USM property name
     */
    private static final Hashtable<String,String>  s_p_ssaToUSM   = new Hashtable<String,String>();

    /**
     * Builds every lookup map once, at class load, from the flat tables. Each class row is five
     * strings, so the table length must stay a multiple of five; a short last row throws an index
     * exception that is caught and logged for that row.
     */
    static
    {
        final int iTokClassID   = 0;
        final int iTokSSAName   = 1;
        final int iTokUSMName   = 2;
        final int iTokMainMap   = 3;
        final int iTokDefSign   = 4;
        final int numTokens     = 5;
        // iRow always points at the first token of a row.
        for(int iRow=0;iRow < SSA_CLASS_NAMES.length;iRow+=numTokens)
        {
            try
            {
                final String id = SSA_CLASS_NAMES[iRow+iTokClassID];
                final String ssa = SSA_CLASS_NAMES[iRow+iTokSSAName];
                final String usm = SSA_CLASS_NAMES[iRow+iTokUSMName];
                final String map = SSA_CLASS_NAMES[iRow+iTokMainMap];
                final String sig = SSA_CLASS_NAMES[iRow+iTokDefSign];
                // Both id and significance are parsed before any map is written, so a non-numeric
                // value in either skips the whole row.
                Integer classID = Integer.parseInt(id);
                s_ssaDefSigs.put(Integer.valueOf(id), Integer.valueOf(sig));
                s_ssaNameToID.put(ssa, classID);
                // "?" as the USM name leaves the SSA name with an id but no USM mapping.
                if(!"?".equals(usm))
                {
                    if("Y".equals(map))// only the main mapping is registered for the USM name
                    {
                        // Several SSA names map to one USM name, e.g. four to OperatingSystem.
                        // Only the "Y" row sets the USM name's id and reverse mapping, so the
                        // reverse lookup has one answer; if two rows for one USM name were "Y",
                        // the later row would win.
                        s_usmNameToID.put(usm, classID);
                        s_usmToSSA.put(usm, ssa);
                    }
                    else
                        s_ssaRetired.add(ssa);
                    // The forward mapping is kept for every row, retired ones included, e.g.
                    // SA_OS_PDA gives OperatingSystem.
                    s_ssaToUSM.put(ssa, usm);
                }
            }
            catch(Exception ex){ErrorLog.logException("While parsing default class mappings: ", ex, true);}
        }
        // default top-level classes
        s_topLevelClassIDs.add(ID_IT_ACTIVITY_TEMPLATE);
        s_topLevelClassIDs.add(ID_APPLICATION_SERVER);
        s_topLevelClassIDs.add(ID_COMPUTER_SYSTEM);
        s_topLevelClassIDs.add(ID_DATABASE_INSTANCE);
        s_topLevelClassIDs.add(ID_GENERIC_IP_DEVICE);
        s_topLevelClassIDs.add(ID_MAILSERVER);
        s_topLevelClassIDs.add(ID_NETWORK);
        s_topLevelClassIDs.add(ID_ROUTER);
        s_topLevelClassIDs.add(ID_SERVICE);
        s_topLevelClassIDs.add(ID_SWITCH);

        /**
         * Parse and cache the property name mappings in both directions.
         */
        final int iTokSSAPropName   =  0;
        final int iTokUSMPropName   =  1;
        final int numTokens2        =  2;
        // Rows are pairs, SSA name then USM name. A name repeated on one side overwrites the
        // earlier pair in that direction only.
        for(int iRow=0;iRow < SSA_PROP_NAMES.length;iRow+=numTokens2)
        {
            try
            {
                final String ssa = SSA_PROP_NAMES[iRow+iTokSSAPropName];
                final String usm = SSA_PROP_NAMES[iRow+iTokUSMPropName];
                s_p_ssaToUSM.put(ssa, usm);
                s_p_usmToSSA.put(usm, ssa);
            }
            catch(Exception ex){ErrorLog.logException("While parsing default property mappings: ", ex, true);}
        }
    }

    /**
     * Legacy classes mapped from indicated storage or none.
     */
    public static enum LEGACY
    {
        SSA, USM, NONE
    }

    /**
     * SSA names are checked first, so a name in both tables reports SSA.
     */
    public static LEGACY getLegacy(String className)
    {
        if(s_ssaNameToID.containsKey(className))
            return LEGACY.SSA;
        if(s_usmNameToID.containsKey(className))
            return LEGACY.USM;
        return LEGACY.NONE;
    }

    /**
     * Return the integer ID for the legacy class name.
     *
     * @param className SSA or USM class name
     *
     * @return int ID or -1 if the name is not mapped.
     */
    public static int getLegacyClassID(String className)
    {
        // An unmapped name gives -1; a null name throws, since Hashtable rejects null keys.
        Integer id = s_ssaNameToID.get(className);
        if(null == id)
            id = s_usmNameToID.get(className);
        return null == id ? -1 : id.intValue();
    }

    /**
     * Is the ID one of the legacy class ids.
     *
     * @param iID Integer, possible ID
     */
    public static boolean isLegacyID(int iID)
    {
        // Hashtable.contains checks values, not keys, so this is true for any id in the first
        // column of SSA_CLASS_NAMES, secondary rows such as 10 included.
        return s_ssaNameToID.contains(iID);
    }

    /**
     * Is the class name an SSA name or a mapped USM name.
     *
     * @param className SSA or USM class name
     *
     * @return boolean true if mapped.
     */
    public static boolean isLegacyMappedName(String className)
    {
        // Retired SSA names also count as mapped, as every SSA row is in s_ssaNameToID.
        Integer id = s_ssaNameToID.get(className);
        if(null == id)
            id = s_usmNameToID.get(className);
        if(null==id)
            return false;
        return true;
    }

    /**
     * Is the class name a phased out legacy class name.
     *
     * @param className SSA class name
     *
     * @return boolean true if retired.
     */
    public static boolean isLegacyRetiredName(String className)
    {
        // True for SSA names whose row is marked "N", e.g. SA_Hub; USM names are never retired.
        return s_ssaRetired.contains(className);
    }

    /**
     * Returns the USM class name mapped from an SSA class name.
     */
    public static String getMappedUSMName(String ssaName)
    {
        return s_ssaToUSM.get(ssaName);
    }

    /**
     * Gives only the main SSA name, e.g. OperatingSystem gives SA_OS, never SA_OS_Server; null if
     * unmapped.
     */
    public static String getMappedSSAName(String usmName)
    {
        return s_usmToSSA.get(usmName);
    }

    /**
     * Return Integer enumeration of the top-level legacy class ids.
     */
    public static Iterator<Integer> getTopLevelClassIDs()
    {
        // Order follows the HashSet, not insertion; the iterator's remove would change the shared
        // set.
        return s_topLevelClassIDs.iterator();
    }

    /**
     * Is the class id one of the top-level legacy class ids.
     */
    public static boolean isTopLevelClassID(int iClassID)
    {
        return s_topLevelClassIDs.contains(iClassID);
    }

    public static int getDefaultSignificance(int iClassID)
    {
        Integer sig = s_ssaDefSigs.get(iClassID);
        // Ids without a row fall back to significance 5.
        return null == sig ? 5 : sig.intValue();
    }

    /**
     * Property upgrade mapping. Call with the name of an un-qualified legacy property
     * to get the mapped USM property name.
     * @param ssa un-qualified SSA property name
     * @return mapped USM property name or null
     */
    public static String getMappedUSMPropName(String ssa)
    {
        return s_p_ssaToUSM.get(ssa);
    }

    /**
     * Call with the name of an un-qualified USM property
     * to get the mapped legacy property name.
     *
     * @param usm un-qualified USM property name
     * @return mapped SSA legacy property name or null
     */
    public static String getMappedSSAPropName(String usm)
    {
        return s_p_usmToSSA.get(usm);
    }

    /**
     * Class is a collection of Static Utilities
     */
    private LegacyClassMap(){}
}
