package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.util.ObjectRowList;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for defining service status items.
 */
public class ServiceStatusItem extends ObjectRowList {

    private static final long serialVersionUID = 1L;

    /* Landscape Service. */
    public static final String LANDSCAPE_SERVICE = (new ClientApplicationContext()).getParameter("com.ca.oneclick.domain.serviceName.landscape", "application"); //$NON-NLS-1$

    /* Web Services. */
    public static final String WEB_SERVICE = "com.rendato.spectrum.app.client.jnlp.Web"; //$NON-NLS-1$

    private ArrayList logItems = null;
    private Integer serviceState;
    private Integer previousServiceState;
    private String serviceStateLabel;
    private String previousServiceStateLabel;
    private String machineName;
    private String hostName;
    private String serviceName;
    private Long domainID;
    private String serverVersion = "";

    /**
     * The states are 0 down, 1 secondary, 2 up and 3 unknown.
     */
    public static Integer UP_STATUS = new Integer(2);
    public static Integer DOWN_STATUS = new Integer(0);
    public static Integer SECONDARY_STATUS = new Integer(1);
    public static Integer UNKNOWN_STATUS = new Integer(3);
    
    /**
     * Creates a new instance of ServiceStatusItem.
     * 
     * @param srvc The name of the service
     */
    public ServiceStatusItem(String srvc, long machineID) {
        serviceName = srvc;
        setMachineID(machineID);
    }

    /**
     * Creates a new instance of ServiceStatusItem.
     * 
     * @param machine The name of the machine
     * @param srvc The name of the service
     * @param connected The initial connection state
     */
    public ServiceStatusItem(String machine, String srvc, long machineID,
        boolean primary, boolean connected) {
        serviceName = srvc;
        setMachineID(machineID);
        setMachineName(machine);
        // Only this constructor creates the log list. With the two-argument constructor it stays
        // null.
        logItems = new ArrayList();

        setServiceState(primary, connected);
    }

    /** Sets the service state label, remembering the previous one. */
    public void setServiceStateLabel(String s) {
        // As with the state, an unchanged label keeps the previous label intact. A null current
        // label always counts as a change.
        if ((null == serviceStateLabel)
            || (false == serviceStateLabel.equals(s))) {
            previousServiceStateLabel = serviceStateLabel;
            serviceStateLabel = s;
        }
    }

    public String getServiceStateLabel() {
        return serviceStateLabel;
    }

    public String getPreviousServiceStateLabel() {
        return previousServiceStateLabel;
    }

    /**
     * Sets the service state. Meaning of the arguments:
     * <ul> <li>connected = false --> Down</li> <li>connected = true and primary
     * = true --> Up (Primary server)</li> <li>connected = true and primary =
     * false -> Up (Secondary server)</li> </ul>
     *
     * @param primary True when the service is/should be the primary server
     * @param connected True when the service is connected
     */
    public void setServiceState(boolean primary, boolean connected) {
        Integer state = null;
        if (!connected) {
            state = DOWN_STATUS;
        } else if (!primary) {
            state = SECONDARY_STATUS;
        } else {
            state = UP_STATUS;
        }
        setServiceState(state);
    }


    public void setServiceState(Integer state) {
        // States are compared by int value, not identity. An unchanged value leaves
        // previousServiceState alone, so it always holds the last different state. A null
        // serviceState counts as a change.
        if ((null == serviceState) || (serviceState.intValue()
            != state.intValue())) {
            previousServiceState = serviceState;
            serviceState = state;
        }
    }
    
    /**
     * Sets the service state (if a previous one exists) and the service
     * state label back to their previous values.
     */
    void resetToPreviousState() {
        // The state is restored only when there is a previous one, but the label is restored even
        // when the previous label is null.
        if (previousServiceState != null) {
            serviceState = previousServiceState;
        }
        serviceStateLabel = previousServiceStateLabel;
    }

    public Integer getServiceState() {
        return serviceState;
    }
    
    public Integer getPreviousServiceState() {
        return previousServiceState;
    }

    /** Sets the connected flag */
    public void setConnected(boolean newConnected) {
        // True always maps to UP_STATUS, never to SECONDARY_STATUS, so this marks the service as
        // primary.
        setServiceState(newConnected ? UP_STATUS : DOWN_STATUS);
    };

    /** Gets the connected flag */
    public boolean isConnected() {
        if (null == serviceState) {
            return false;
        }
        // A secondary server counts as connected. A null state counts as not connected.
        return (serviceState.intValue() != DOWN_STATUS.intValue() && 
                 serviceState.intValue() != UNKNOWN_STATUS.intValue());
    };

    /** Returns true if it's the primary server */
    public boolean isPrimary() {
        if (null == serviceState) {
            return false;
        }
        // Any state other than SECONDARY_STATUS counts as primary, including DOWN_STATUS and
        // UNKNOWN_STATUS. Only a null state gives false.
        return (serviceState.intValue() != SECONDARY_STATUS.intValue());
    };

    /** Sets the unknown flag */
    public void setUnknown(boolean newUnknown) {
        if (newUnknown) {
            setServiceState(UNKNOWN_STATUS);
            // Clearing the label also moves the current label into previousServiceStateLabel.
            setServiceStateLabel(null);
        } else if (isUnknown()) {
            resetToPreviousState();
        }
    };

    /** Gets the unknown flag */
    public boolean isUnknown() {
        // A service with no state yet is reported as unknown.
        if (null == serviceState) {
            return true;
        }
        return serviceState.intValue() == UNKNOWN_STATUS.intValue();
    };
    
    /** Sets the machine name */
    public void setMachineName(String newName) {
        hostName = newName;
        if (newName == null) {
            // A null name is replaced by the localized text under this class name plus ".UNKNOWN".
            // The host name and the machine name are always set to the same value.
            hostName = ResourceManager.getString(
                ServiceStatusItem.class.getName() + ".UNKNOWN", 
                    LocaleManager.getApplicationLocale());
        }
        machineName = hostName;
    }

    /** Gets the machine name */
    public String getMachineName() {
        return machineName;
    }
    
    /** Gets the host name */
    public String getHostName() {
        return hostName;
    }
    

    /** Sets the service name */
    public void setServiceName(String newName) {
        serviceName = newName;
    }

    /** Gets the service name */
    public String getServiceName() {
        return serviceName;
    }

    /** Gets the log */
    public List getLogList() {
        return logItems;
    }

    public void addLogItem(ServiceLogItem log) {
        logItems.add(log);
    }

    /**
     * Gets the machine domain ID for which this service is running.
     * @return The machine domain ID
     */
    public Long getMachineID() {
        return domainID;
    }

    /**
     * Sets the machine domain ID for which this service is running. Also
     * updates the Row Identifier
     */
    public void setMachineID(long machineID) {
        domainID = new Long(machineID);
        // The row identifier is built from the current service name, so both constructors assign
        // serviceName before calling this. For example, service "Web" with ID 5 gives "Web5".
        rowIdentifier = serviceName + domainID;
    }
    
    public String getServerVersion() {
        return serverVersion;
    }
    
    public void setServerVersion(String s) {
        this.serverVersion = s;
    }


    @Override
    public String toString() {
        Long machineID = getMachineID();
        StringBuffer buffer =
            new StringBuffer(
                "SERVICESTATUSITEM Machine: 0x"
                    + Long.toHexString(machineID.longValue())
                    + "@"
                    + machineName);
        buffer.append(", Service Type: ");
        buffer.append(getServiceName());
        buffer.append(", Service State: ");
        buffer.append(serviceState);
        buffer.append(", Row Identifier: ");
        buffer.append(getRowIdentifier());
        return buffer.toString();
    }
}
