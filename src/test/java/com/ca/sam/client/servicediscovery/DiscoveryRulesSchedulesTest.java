/*
 * Builds the global discovery schedule panel for landscape 0x10000000000000 on the event thread.
 * It then associates one schedule model with the panel and waits until the only table row shows
 * that schedule's name. The column header is expected to be the resource key text itself.
 */
package com.ca.sam.client.servicediscovery;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The global discovery schedules panel lists its schedules. */
class DiscoveryRulesSchedulesTest extends DiscoveryRulesEditorBase {

    @Test
    void globalDiscoverySchedulesListTheirNames() throws Exception {
        ApplicationContext sam = context.getSubAppContext("sam");
        GlobalSDSchedulePanel panel = onEdt(() -> new GlobalSDSchedulePanel(sam, 0x10000000000000L));
        javax.swing.JTable table = onEdt(() -> all(panel, javax.swing.JTable.class).get(0));
        assertEquals("com.ca.sam.client.servicediscovery.column.Schedule", onEdt(() -> table.getColumnName(0)));
        panel.associateSchedule(new java.util.ArrayList<CsModelHandle>(List.of(new CsModelHandle(0x100000000000d1L))));
        // Rows arrive after associateSchedule returns, so the check polls; on timeout the message
        // lists the table's cells.
        waitFor(() -> table.getRowCount() == 1 && "Discovery Hours".equals(table.getValueAt(0, 0)),
                () -> "rows " + onEdt(() -> cells(table)));
    }
}
