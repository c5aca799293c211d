/*
 * Carries one help desk's setup: its kind, the default and configured flags, the general
 * connection info, and three ticket property lists for create, update and announcement. The nested
 * enums map stored ordinals back to constants. dumpObject walks the connection statuses and each
 * list when the caller passes true, and hands that flag on to each list's own dumpObject.
 */
package com.ca.sam.common.escalation;

import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.io.Serializable;
import java.util.List;

/**
 * Help desk config object
 *
 */
public class HelpDeskConfig implements Serializable{
    private static final long serialVersionUID = 1L;


    public static final String CONFIGFILENAME = "svcdesk-config.xml";
   
    public static final String DEBUG_MODULE_NAME = "HelpDeskConfig";

    static { DebugLog.addModule(DEBUG_MODULE_NAME, "HELPDESKCONFIG", "Help Desk Config", false); }
    /**
     * Constant order defines the ordinal mapping: 0 is UNKNOWN_HD, 1 CA_SERVICE_DESK, up to 4 PAM.
     * Inserting or reordering constants changes which constant a stored number yields.
     */
    public enum HelpDeskType {
        UNKNOWN_HD,
        CA_SERVICE_DESK,
        BMC_REMEDY,
        UNIVERSAL_HD,
        PAM;  
        
        /**
         * Indexes values() by position. An ordinal outside 0 to 4, such as 5 or -1, throws inside
         * the try, is logged, and yields null, so callers must handle null.
         */
        public static HelpDeskType fromOrdinal(int ordinal) {
            HelpDeskType result = null;
            try {
                result = HelpDeskType.values()[ordinal];
            } 
            catch (Exception ex) {
                ErrorLog.log("ERROR in HelpDeskConfig.HelpDeskType.fromOrdinal: invalid ordinal: " + ordinal );
            }
            return result;
        }
        
        /**
         * Counts by iterating values(), giving the same number as values().length, which is 5
         * here.
         */
        public static int size() {
            int size = 0;
            for (HelpDeskType ot : HelpDeskType.values()) {
                ++size;
            }
            return size;
        }
    }
    
    /**
     * Ordinals run from 0, HD_UNKNOWN_CONFIG_TYPE, to 4, HD_UPDATE_TICKET_PROPERTIES. fromOrdinal
     * returns null with a logged error for out-of-range input, and size returns 5.
     */
    public enum ConfigType {
        HD_UNKNOWN_CONFIG_TYPE,
        HD_CREATE_TICKET_PROPERTIES,
        HD_ANNOUNCEMENT_PROPERTIES,
        HD_GENERAL_PROPERTIES,
        HD_UPDATE_TICKET_PROPERTIES;
        public static ConfigType fromOrdinal(int ordinal) {
            ConfigType result = null;
            try {
                result = ConfigType.values()[ordinal];
            }
            catch (Exception ex) {
                ErrorLog.log("ERROR in HelpDeskConfig.HelpDeskType.fromOrdinal: invalid ordinal: " + ordinal );
            }
            return result;
        }
        
        public static int size() {
            int size = 0;
            for (ConfigType ot : ConfigType.values()) {
                ++size;
            }
            return size;
        }
    }
        
    /**
     * Null until setHDType is called; no default kind is assigned.
     */
    private HelpDeskType HDType; 
    private boolean isDefaultType;  // false = not default type ; true = default type
    private boolean cfgdStatus; // false = not configured ; true = is configured
    /**
     * These fields are package-private, so classes in this package can set them without the
     * setters, and each may stay null. dumpObject skips a null ConnectionInfo silently and logs a
     * line for each null list.
     */
    ConnectionInfo generalCfgInfo;
    TicketPropertiesList tktPropertyList = null;
    TicketPropertiesList announcementPropertyList = null;
    TicketPropertiesList updateTktPropertyList = null;
    
    /**
     * @return the HDTypeEnum
     */
    public HelpDeskType getHDTypeEnum() {
        return HDType;
    }
    
    /**
     * @param hdtype the HDType to set
     */
    public void setHDType(HelpDeskType hdtype) {
        this.HDType = hdtype;
    }
    
    /**
     * @return the isDefaultType
     */
    public boolean getIsDefaultType() {
        return isDefaultType;
    }
    /**
     * @param defType the isDefaultType to set
     */
    public void setIsDefaultType(boolean defType) {
        this.isDefaultType = defType;
    }
 
    /**
     * @return the cfgdStatus
     */
    public boolean getCfgdStatus() {
        return cfgdStatus;
    }
    /**
     * @param cfgStat the cfgdStatus to set
     */
    public void setCfgdStatus(boolean cfgStat) {
        this.cfgdStatus = cfgStat;
    }
    /**
     * @return the generalCfgInfo
     */
    public ConnectionInfo getGeneralCfgInfo() {
        return generalCfgInfo;
    }
    /**
     * @param genCfgInfo the generalCfgInfo to set
     */
    public void setGeneralCfgInfo(ConnectionInfo genCfgInfo) {
        this.generalCfgInfo = genCfgInfo;
    }
    
    /**
     * @return the tktPropertyList
     */
    public TicketPropertiesList getTktPropertyList() {
        return tktPropertyList;
    }
    /**
     * @param tktPropList the tktPropertyList to set
     */
    public void setTktPropertyList(TicketPropertiesList tktPropList) {
        this.tktPropertyList = tktPropList;
    }
    /**
     * @return the updateTktPropertyList
     */
    public TicketPropertiesList getUpdateTktPropertyList() {
        return updateTktPropertyList;
    }
    /**
     * @param updateTktPropList the updateTktPropertyList to set
     */
    public void setUpdateTktPropertyList(TicketPropertiesList updateTktPropList) {
        this.updateTktPropertyList = updateTktPropList;
    }
    /**
     * @return the announcementPropertyList
     */
    public TicketPropertiesList getAnncouncementPropertyList() {
        return announcementPropertyList;
    }
    /**
     * @param annPropList the announcementPropertyList to set
     */
    public void setAnncouncementList(TicketPropertiesList annPropList) {
        this.announcementPropertyList = annPropList;
    }
    
    /**
     * Logs the contents of this configuration when isDebugOn is true.
     */
    public void dumpObject(boolean isDebugOn) {
        // Only the caller's flag decides whether anything is logged; this module's own debug state
        // is not checked here.
        if (isDebugOn) {
            debugLog("HelpDeskConfig(dumpObject): hdtype= " + this.HDType);
            ConnectionInfo cntInfo = getGeneralCfgInfo();
            if (cntInfo != null) {
                debugLog("HelpDeskConfig(dumpObject): CntInfo obj IS NOT NULL");
                // A null status list gets its own log line.
                List<String> tktstats = cntInfo.getTktStatuses();
                if (tktstats != null) {
                    for (String stat: tktstats) {
                        debugLog("HelpDeskConfig(dumpObject): tkt stat=" + stat);
                    }
                } else {
                    debugLog("HelpDeskConfig(dumpObject): tktstats IS NULL");
                }
            }
            
            if (tktPropertyList != null) {
                debugLog("HelpDeskConfig(dumpObject): Dumping Create TicketPropertiesList obj...");
                this.tktPropertyList.dumpObject(isDebugOn);
            } else {
                debugLog("HelpDeskConfig(dumpObject): Create TicketPropertiesList IS NULL");
            }
            
            if (updateTktPropertyList != null) {
                debugLog("HelpDeskConfig(dumpObject): Dumping Update TicketPropertiesList obj...");
                this.updateTktPropertyList.dumpObject(isDebugOn);
            } else {
                debugLog("HelpDeskConfig(dumpObject): Update TicketPropertiesList IS NULL");
            }
            if (announcementPropertyList != null) {
                debugLog("HelpDeskConfig(dumpObject): Dumping AnncouncementPropertyList obj...");
                this.announcementPropertyList.dumpObject(isDebugOn);
            } else {
                debugLog("HelpDeskConfig(dumpObject): Announcement TicketPropertiesList IS NULL");
            }
        }
    }
    
    
    //Debug Logs
    private boolean maxDebugOn() {
        // Needs DEBUG_MAX and the module enabled, whereas debugOn accepts any of the three levels.
        return  DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    private boolean debugOn() {
        return  (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    /**
     * Writes unconditionally, so callers must decide beforehand whether debugging is on.
     */
    private void debugLog(String debugInfo) {
        DebugLog.log(DEBUG_MODULE_NAME, debugInfo);
    }
    
    
}
