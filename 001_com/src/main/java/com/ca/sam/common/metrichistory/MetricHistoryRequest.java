/*
 * Carries a query for the history of one metric for the item identified by ciId over the
 * start-to-end period; the metric is RISK, QUALITY or HEALTH. All four fields are set once in the
 * constructor and read through getters.
 */
package com.ca.sam.common.metrichistory;

import java.io.Serializable;
import java.util.Calendar;

public final class MetricHistoryRequest implements Serializable {

	private static final long serialVersionUID = 350L;

	public static final String DEFAULT_SERVLET = "topo/getMetricHistory";

	public enum Metric {
		RISK,QUALITY,HEALTH
	};

	private final Calendar startDate;
	private final Calendar endDate;
	private final Metric metric;
	private final long ciId;

	public MetricHistoryRequest(Calendar start, Calendar end, Metric metric, long ciId) {
		this.startDate = start;
		this.endDate = end;
		this.metric = metric;
		this.ciId = ciId;
	}
	
	/**
	 * Prints one field per line; the Calendars use Calendar.toString, which dumps all their fields
	 * rather than a short date.
	 */
	public String toString(){
		StringBuilder buf = new StringBuilder();
		String NL = "\n";
		buf.append("[ ");
		buf.append(this.getClass().getSimpleName() + " :" + NL);
		buf.append("start = " + this.startDate + NL);
		buf.append("end = " + this.endDate + NL);
		buf.append("metric = " + this.metric + NL);
		buf.append("CIId = " + this.ciId + NL);
		buf.append(" ]");
		return buf.toString();
	}

	public Calendar getStartDate() {
		return startDate;
	}

	public Calendar getEndDate() {
		return endDate;
	}

	public Metric getMetric() {
		return metric;
	}

	public long getCiId() {
		return ciId;
	}
}
