package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.awt.Color;

import javax.swing.BorderFactory;

/**
 * ServiceStatusTabPanel is the base class for tab panel which can dynamically
 * update the border color based on the status of a particular type of service
 * for the model.
 */
public abstract class ServiceStatusTabPanel extends TabPanel implements 
                                                      ServiceStatusChangedListener {

    /**
     * Version 1 of the serialized form.
     */
    private static final long serialVersionUID = 1L;

    // the model is currently contact lost (orange)
    protected static final int CONTACT_LOST = 0;
    // the model has no special status (no border)
    protected static final int CONTACT_ESTABLISHED = 1;
    // the model is currently contact unknown
    protected static final int CONTACT_INIT = 2;
    // the model is currently in maintenance (brown)
    protected static final int IN_MAINTENANCE = 3;

    private static final Color RED_COLOR = ColorMap.RED_CONDITION;
    private static final Color BROWN_COLOR = ColorMap.BROWN_CONDITION;
    private static final Color ORANGE_COLOR = ColorMap.getColor("light_orange_cond_background");
    private static final Color YELLOW_COLOR = ColorMap.YELLOW_CONDITION;

    // the type of service to monitor
    private String serviceType;
    // the model status; default to CONTACT_ESTABLISHED
    private int modelStatus = CONTACT_ESTABLISHED;
    // the domainID of the model whose service we monitor
    private long domainID = 0L;

    /**
     * Constructor
     *
     * @param applicationContext The application's context
     * @param tabName The tab name
     * @param serviceName The name of service for which status is monitored
     */
    public ServiceStatusTabPanel(ApplicationContext applicationContext,
                                  String tabName,
                                  String serviceName) {
        super(applicationContext, tabName);
        this.serviceType = serviceName;
        // listen for service status changes on the window bus, so that
        // we can update the border color
        WindowBus bus = WindowBus.getBus(null);
        bus.registerMessageListener(this);
    }

    // set the border color according to the given color param.
    private void setBorder (Color color) {
        // Draws a 3-pixel band of the given color on all four sides.
        setBorder(BorderFactory.createMatteBorder(3, 3, 3, 3, color));
    }

    // set border to be empty border
    private void setNormalBorderInt () {
        setBorder(BorderFactory.createEmptyBorder ());
    }

    // set border according to status value
    private void setStatusBorder (Integer status) {
        // Precedence: service down (red), then maintenance (brown), then contact lost (orange),
        // then secondary (yellow), else no border. A null status skips both service checks, so
        // only the model status can color the border.
        if (null != status &&
             status.intValue() == ServiceStatusItem.DOWN_STATUS.intValue()) {
            setBorder (RED_COLOR);
        } else if (modelStatus == IN_MAINTENANCE) {
            setBorder (BROWN_COLOR);
        } else if (modelStatus == CONTACT_LOST) {
            setBorder (ORANGE_COLOR);
        } else if (null != status &&
                    status.intValue() ==
                    ServiceStatusItem.SECONDARY_STATUS.intValue()){
            setBorder(YELLOW_COLOR);
        }else{
            setNormalBorderInt ();
        }
    }

    /**
     * set the border to be empty
     */
    public void setNormalBorder() {
        // A domainID of 0 means no model is monitored; serviceStatusChanged ignores all events
        // while it stays 0.
        domainID = 0L;
        modelStatus = CONTACT_ESTABLISHED;
        setNormalBorderInt();
    }

    /**
     * update the border color based on the status of the service represented
     * by the domain id
     * @param domainID the id of the domain
     */
    public void setStatusBorder (long domainID) {
        setStatusBorder(domainID, modelStatus);
    }

    /**
     * update the border color based on the model status
     *
     * @param modelStatus The status for the loaded model
     */
    public void setStatusBorder (int modelStatus) {
        setStatusBorder(domainID, modelStatus);
    }

    /**
     * update the border color based on the model status and domain id
     *
     * @param domainID The domain id of the model whose service status to monitor
     * @param modelStatus The status of the model
     */
    public void setStatusBorder (long domainID, int modelStatus) {
        // Nothing is redone when both values are unchanged, so the service status is not fetched
        // again; later changes arrive through serviceStatusChanged.
        if (domainID == this.domainID && modelStatus == this.modelStatus)
            return;

        this.modelStatus = modelStatus;
        this.domainID = domainID;
        Integer  status = ServiceStatusListener.getServiceStatus(serviceType, domainID);
        setStatusBorder(status);
    }

    /**
     * set border color based on contact status and 
     * the managed Boolean value.
     * 
     * @param contactState The contact status
     * @param isManaged The managed status
     */
    public void setStatusBorder (Object contactState, Object isManaged) {
        // Unmanaged wins over contact lost. A non-Boolean isManaged or a non-Number contactState
        // counts as established. The current domainID is kept.
        int modelStatus = CONTACT_ESTABLISHED;
        if (isManaged instanceof Boolean && !((Boolean)isManaged).booleanValue()) {
            modelStatus = IN_MAINTENANCE;
        } else if (contactState instanceof Number &&
                    ((Number)contactState).intValue() == 0) {
            modelStatus = CONTACT_LOST;
        }
        setStatusBorder (domainID, modelStatus);
    }

    /**
     * the global service status listener
     * update the border when the monitored service status changes
     */
    public void serviceStatusChanged (String serviceName,
                                       long domainID,
                                       String domainName,
                                       Integer status) {
        // The field is read once so all three checks use the same value. serviceName must not be
        // null.
        long thisDomainID = this.domainID;
        if (thisDomainID != 0 &&
                serviceName.equals(serviceType) &&
                thisDomainID == domainID) {
            setStatusBorder(status);
        }
    }
}
