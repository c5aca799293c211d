/*
 * Serializable result holding the list of HistoricalMetricValue entries for a metric history
 * query; the list starts null and is filled in afterwards through setMetricValues.
 */
package com.ca.sam.common.metrichistory;

import java.io.Serializable;
import java.util.List;

public class MetricHistoryResponse implements Serializable {
	private static final long serialVersionUID = 350L;

	private List<HistoricalMetricValue> metricValues;

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		String NL = "\n";
		buf.append("[ ");
		buf.append(this.getClass().getSimpleName() + " :" + NL);
		// Needs setMetricValues to have been called with a list first, because size() is called on
		// it here.
		buf.append("#values = " + metricValues.size() + NL);
		buf.append(" ]");
		return buf.toString();
	}

	public List<HistoricalMetricValue> getMetricValues() {
		return metricValues;
	}

	public void setMetricValues(List<HistoricalMetricValue> metricValues) {
		this.metricValues = metricValues;
	}
}
