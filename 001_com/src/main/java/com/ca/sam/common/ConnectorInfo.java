/*
 * Serializable bean carrying a connector's identity, its MDR, a status code and its launch URL
 * templates, plus the namespace ID and extra parameter string that ConnectorLaunchURL substitutes
 * into them.
 */
package com.ca.sam.common;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Bean class for providing essential information about connector.
 * 
 *
 */
public class ConnectorInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public ConnectorLaunchURL[] launchURLs;
    public int connectorID;
    public String extraURLParam;
    public String namespaceMapID;
    public String connectorName;
    public String connectorDesc;
    public String mdrName;
    public String mdrDesc;
    public int    status;

    /**
     * Arrays.toString prints a null launchURLs as "null".
     */
    public String toString() {
        return "Connector Name: " + connectorName + ", Connector Desc: " + connectorDesc + ", MDR Name: "
                + mdrName + ", MDR Desc: " + mdrDesc + ", Status: " + status + ", URLs: "
                + Arrays.toString(launchURLs);
    }

}
