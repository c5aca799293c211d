/*
 * Immutable record of one integer metric value and the start and end Calendars of the period it
 * covers. The Calendars are kept as the references passed in, and MetricHistoryResponse carries a
 * list of these records.
 */
package com.ca.sam.common.metrichistory;

import java.io.Serializable;
import java.util.Calendar;

public final class HistoricalMetricValue implements Serializable {
    /**
     * Deserializing data written with a different serialVersionUID fails, so keep this value
     * stable.
     */
    private static final long serialVersionUID = 350L;
    private final Calendar startDate;
    private final Calendar endDate;
    private final int value;

    public HistoricalMetricValue(Calendar startDate, Calendar endDate, int value) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.value = value;
    }

    public final Calendar getStartDate() {
        return startDate;
    }

    public final Calendar getEndDate() {
        return endDate;
    }

    public final int getValue() {
        return value;
    }
}
