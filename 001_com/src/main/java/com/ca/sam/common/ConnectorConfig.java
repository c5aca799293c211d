/*
 * Serializable snapshot of a connector and its MDR, filled either through the public fields or in
 * one pass from a Model's attribute values. The status and importStatus fields carry the STATUS_*
 * and IMPORT_STATUS_* codes declared here, and toString renders the whole snapshot as one line of
 * text. Missing attribute values fall back to offline, idle or false, so the numeric and boolean
 * fields always hold a defined value.
 */
package com.ca.sam.common;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.Model;

import java.io.Serializable;

/**
 * Connector configuration relevant to supporting the connector.
 *
 */
public class ConnectorConfig implements Serializable {
	
	/**
	 * Fixed so that the serialized form stays readable as long as the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
    
    /**
     * Connector offline.
     */
    public static final int STATUS_OFFLINE = 0;

    /**
     * Connector has not responded to the handshake yet.
     */
    public static final int STATUS_HANDSHAKE = 1;

    /**
     * Connector not online yet and currently being initialized.
     */
    public static final int STATUS_INITIALIZING = 2;

    /**
     * Connector is online.
     */
    public static final int STATUS_ONLINE = 3;

    /**
     * Connector is closing.
     */
    public static final int STATUS_CLOSING = 4;

    /**
     * Connector went offline and is being retried.
     */
    public static final int STATUS_OFFLINE_RETRYING = 5;
    
    /** 
     * Connector has been removed.
     */
    public static final int STATUS_REMOVED = 6;

    /** 
     * MDR is not importing.
     */
    public static final int IMPORT_STATUS_IDLE = 0;

    /** 
     * MDR is importing.
     */
    public static final int IMPORT_STATUS_IMPORTING = 1;

    /** 
     * Import is waiting to start.
     */
    public static final int IMPORT_STATUS_WAITING = 2;

    public static final int IMPORT_SERVICES_ACTION = 738197505;
    
    
    /**
     * Model handle of the connector model, copied from the Model in the constructor; toString
     * prints it in hexadecimal.
     */
    public long connectorID;
    public String connectorName;
    public String connectorDesc;
    public String connectorStatusDesc;
    public String mdrName;
    public String mdrDesc;
    public int status;                              // connector status as a number, see constants 'STATUS_*'.
    public boolean automaticUpdateEnabled;
    public boolean automaticAddEnabled;
    public boolean automaticDeleteEnabled;
    public int importStatus;                        // See description of constants 'IMPORT_STATUS_*'.
    /**
     * True only when the model's IS_MDR attribute is present and true.
     */
    public boolean isMDR;
    
    /**
     * Leaves every field at its Java default of 0, null or false, so status starts as
     * STATUS_OFFLINE and importStatus as IMPORT_STATUS_IDLE.
     */
    public ConnectorConfig(){
    }

    /**
     * Reads each attribute by ID from the given model. String attributes are cast directly and may
     * stay null, while number and Boolean attributes are unboxed, with a default when absent.
     * Numbers are read through Number, so any numeric wrapper the model returns is accepted.
     */
    public ConnectorConfig(Model m) {
        connectorID = m.getMH().getModelHandle();
        connectorName = (String) m.getValueByAttrID(AttributeID.MODEL_NAME);   // attrLabel
        connectorDesc = (String) m.getValueByAttrID(AttributeID.MODEL_DESCRIPTION);  // attrDescription
        connectorStatusDesc = (String) m.getValueByAttrID(AttributeID.CONNECTOR_STATUS_DESC);  // attrStatusDescription
        mdrName = (String) m.getValueByAttrID(AttributeID.MDR_NAME);            // attrMdrName
        mdrDesc = (String) m.getValueByAttrID(AttributeID.MDR_DESC);     // attrMdrDescription
        Number i = (Number) m.getValueByAttrID(AttributeID.CONDITION);
        status = (i == null) ? STATUS_OFFLINE : i.intValue();  // attrStatus
        // A missing connector status attribute leaves status at STATUS_OFFLINE.
        i = (Number) m.getValueByAttrID(AttributeID.CONNECTOR_STATUS);
        status = (i == null) ? STATUS_OFFLINE : i.intValue();  // attrStatus
        Boolean b = (Boolean) m.getValueByAttrID(AttributeID.AUTO_UPDATE_ENABLED);  // attrAutomaticUpdates
        // An absent flag counts as disabled, here and for the add, delete and MDR flags below.
        automaticUpdateEnabled = (b == null) ? false : b.booleanValue();
        b = (Boolean) m.getValueByAttrID(AttributeID.AUTO_ADD_ENABLED);            // attrAutomaticAdd
        automaticAddEnabled = (b == null) ? false : b.booleanValue();
        b = (Boolean) m.getValueByAttrID(AttributeID.AUTO_DELETE_ENABLED);         // attrAutomaticDelete
        automaticDeleteEnabled = (b == null) ? false : b.booleanValue();
        b = (Boolean) m.getValueByAttrID(AttributeID.IS_MDR);
        isMDR = (b == null) ? false : b.booleanValue();
        
        i = (Number) m.getValueByAttrID(AttributeID.IMPORT_STATUS);
        // An absent import status means IMPORT_STATUS_IDLE.
        importStatus = (i == null) ? IMPORT_STATUS_IDLE : i.intValue();
    }

    /**
     * The ID is shown in hex, so connectorID 255 prints as "ID: 0xff"; isMDR is not included.
     */
    public String toString() {
        return "ID: 0x" + Long.toHexString(connectorID) + ", Connector Name: " + connectorName
                + ", Connector Desc: " + connectorDesc + ", MDR Name: " + mdrName + ", MDR Desc: "
                + mdrDesc + ", Status: " + status + ", Status Desc: " + connectorStatusDesc 
                + ", update: " + automaticUpdateEnabled + ", add: " + automaticAddEnabled + ", delete: "
                + automaticDeleteEnabled + ", Import Status: " + importStatus;
    }

}
