/*
 * ViewBus stores each listener under its registration ID and skips listeners whose ID is null.
 */
package com.rendato.spectrum.app.topo.client.details;

public interface ViewBusListener {
    public Object onBusMessage(ViewBusMessage msg);

    public String getBusRegistrationID();
}
