package com.ca.sam.common.escalation;

/**
 * base bean: holds one help desk configuration XML with its help desk type and configuration type.
 *
 */
public class HelpDeskConfiguration { 
    long hdConfigID;
    /**
     * Plain ints with no range check on set.
     */
    int hdType;
    int configType;
    /**
     * Holds the configuration XML as one string; nothing here parses or validates it.
     */
    String configXML;
           
    //Getters and Setters
    /**
     * Get the hdConfigID.
     * @return hdConfigID 
     */
    public long getHdConfigID() {
        return hdConfigID;
    }
    public void setHdConfigID(long id) {
        this.hdConfigID = id;
    }

    /**
     * Get the hdType.
     * @return hdType int
     */
    public int getHdType() {
        return hdType;
    }
    public void setHdType(int hdtype) {
        this.hdType = hdtype;
    }
    
    /**
     * Get the type of configuration i.e. General , Create Ticket, Update Ticket, Announcements.
     * @return configType int
     * 
     */
    public int getConfigType() {
        return configType;
    }
    public void setConfigType(int confType) {
        this.configType = confType;
    }
    
    /**
     * Get the configuration XML.
     * @return configXML String
     * 
     */
    public String getConfigXML() {
        return configXML;
    }
    public void setConfigXML(String confXML) {
        this.configXML = confXML;
    }
    
    /** 
     * @return string form of this configuration
     */
    @Override
    public String toString() {
        // Starts like Object.toString with the identity hash, then lists the fields. The whole XML
        // is included, so the output can be long.
        return getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(this)) + ":{ hdConfigID=" + hdConfigID 
        + ", HDType=" + hdType + ", ConfigType=" + configType  + ", ConfigXML=" + configXML
        + "}";
    }
}
