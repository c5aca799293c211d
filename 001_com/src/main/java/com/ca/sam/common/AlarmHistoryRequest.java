package com.ca.sam.common;

import java.io.Serializable;
import java.util.Date;

/**
 * An alarm history request object.
 */
public class AlarmHistoryRequest implements Serializable {

    /**
     * SUID - version 1
     */
    private static final long serialVersionUID = 1L;

    /**
     * Start time.
     */
    public Date startTime;

    /**
     * End time.
     */
    public Date endTime;

    /**
     * Past N hours.
     */
    public int lastNHours;

}
