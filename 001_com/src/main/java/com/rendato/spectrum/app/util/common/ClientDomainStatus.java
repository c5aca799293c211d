package com.rendato.spectrum.app.util.common;

import com.rendato.util.resource.ResourceManager;

import java.io.Serializable;
import java.util.Locale;

/**
 * This class represents the connection status between the FrontEnd's VMB server and a remote 
 * callhome domain.
 */
public class ClientDomainStatus implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Constants representing the possible status values of a callhome domain connection.
     */
    public static final int CONNECTION_OK   = 1;
    public static final int CONNECTION_DOWN = 2;

    /**
     * isConnected is true only for CONNECTION_OK. toString prints any value other than the two
     * constants as CONNECTION_INCOMPLETE.
     */
    private int connectionStatus;
    private boolean primary;
    private String statusMessage;
    private String domainName;
    private long domainID;
    private String serviceNameTag;
    private String serverVersion;

    public ClientDomainStatus(String domainName, long domainID, String serviceNameTag, 
                                    String statusMessage, boolean primary, int connectionStatus,
                                    String serverVersion)
    {
        this.domainName = domainName;
        this.domainID = domainID;
        this.serviceNameTag = serviceNameTag;
        this.statusMessage = statusMessage;
        this.primary = primary;
        this.connectionStatus = connectionStatus;
        this.serverVersion = serverVersion;
    }

    /**
     * Boolean function indicating the current connection status with the
     * callhome domain server.
     * @returns boolean True if the connection is up, false otherwise.
     */
    public boolean isConnected()
    {
        return connectionStatus == CONNECTION_OK;
    }

    /**
     * Returns whether this domain is marked as primary.
     */
    public boolean isPrimary()
    {
        return primary;
    }

    /**
     * Returns a (localized) String indicating the current connection status with the
     * callhome domain server.
     * @returns String A status message in the form of a human-readable string.
     */
    public String getStatusMessage()
    {
        return statusMessage;
    }

    public String getServiceNameTag()
    {
        return serviceNameTag;
    }

    /**
     * Returns a copy of this status with the message converted to the given locale.
     */
    ClientDomainStatus localizeMessage(Locale locale)
    {
        // This object keeps its message, so every other holder of it sees no change.
        return new ClientDomainStatus(domainName, domainID, serviceNameTag,
                ResourceManager.getString(statusMessage, locale), primary, connectionStatus, serverVersion);
    }

    /**
     * Returns the name of the domain.
     */
    public String getDomainName()
    {
        return this.domainName;
    }

    /**
     * Returns the ID of the domain.
     */
    public long getDomainID()
    {
        return this.domainID;
    }

    /**
     * Returns the server version running on the callhome Domain.
     */
    public String getServerVersion()
    {
        return this.serverVersion;
    }

    /**
     * Required to override this since we are overriding equals().
     */
    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal objects hash alike; serviceNameTag must be
        // non-null. The high and low halves of domainID are ORed: 0x100000002 gives 1 | 2 = 3.
        return serviceNameTag.hashCode() + ((int)(domainID >> 32) | (int)domainID);
    }

    /**
     * Overrides the object equality method to provide domain specific equality.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Identity is the domain ID plus the service name tag only. Name, status, primary flag and
        // version are ignored, so two snapshots of one domain with different status are equal.
        return ( (obj instanceof ClientDomainStatus) && 
                       ( (domainID == ((ClientDomainStatus)obj).domainID) && 
                         (serviceNameTag.equals(((ClientDomainStatus)obj).serviceNameTag)) ) );
    }

    /**
     * Overrides the toString method for debugging purposes.
     */
    @Override
    public String toString()
    {
        return "DOMAIN: 0x" + Long.toHexString(domainID) + "@" + domainName + 
                    ", STATUS: " + statusMessage +
                    ", CONNECTION: " + 
                    (connectionStatus == CONNECTION_OK ? "CONNECTION_OK" : 
		             (connectionStatus == CONNECTION_DOWN ? "CONNECTION_DOWN" 
                                                          : "CONNECTION_INCOMPLETE")) + 
                    ", STATUS: " + statusMessage + 
                    ", PRIMARY: " + primary +  
                    ", SERVICE NAME TAG: " + serviceNameTag + 
                    ", SERVER VERSION: " + serverVersion;
    }

}
