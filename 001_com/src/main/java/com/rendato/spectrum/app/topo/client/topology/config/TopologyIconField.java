/*
 * Holds one label and value pair for display; the constructor turns null into an empty string, so
 * neither getter returns null.
 */
package com.rendato.spectrum.app.topo.client.topology.config;

public class TopologyIconField {
    private String fieldLabel = "";
    private String fieldValue = "";

    public TopologyIconField(String fieldLabel, String fieldValue) {
        this.fieldLabel = fieldLabel;
        this.fieldValue = fieldValue;
        if (fieldLabel == null) this.fieldLabel = "";
        if (fieldValue == null) this.fieldValue = "";
    }

    public String getFieldLabel() {
        return fieldLabel;
    }

    public String getFieldValue() {
        return fieldValue;
    }
}
