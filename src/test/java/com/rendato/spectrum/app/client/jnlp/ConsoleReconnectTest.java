package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.row;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;

import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.panel.JStatusBarPanel;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.catalina.LifecycleException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.server.StandInServer;

/**
 * The console's poll feed after the server stand-in goes away and comes back on the same
 * port with the same store: the status bar shows the connection down, then up again, and the
 * message feed registered before the restart delivers a message sent after it; so too after a
 * restart quick enough that no poll fails. A status listener first started while the stand-in
 * is away starts once it is back.
 */
@Timeout(240)
class ConsoleReconnectTest {

    @Test
    void pollingReconnectsAfterTheStandInRestarts() throws Exception {
        ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        StandInServer again = null;
        try {
            ConsoleView view = console.openConsole();
            JStatusBarPanel bar = onEdt(() -> search(view.getRootPane(), JStatusBarPanel.class));
            AbstractButton server = (AbstractButton) field(bar, "serverButton");
            String ok = ResourceManager.getString("com.rendato.spectrum.app.swing.panel.ConnectionOK");
            String down = ResourceManager.getString("com.rendato.spectrum.app.swing.panel.ConnectionNotUsable");

            // the sample's Console connector is offline, which the status reports: brought online first
            ModelRepository models = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", console.context);
            models.writeModel(new CsModelHandle(0x12c00000000031L), 0x30006, Integer.valueOf(3), (ModelListener) null);
            waitFor(() -> ok.equals(server.getToolTipText()), () -> "status before the stop: " + server.getToolTipText());
            int port = console.server.getPort();
            console.server.stop();
            waitFor(() -> down.equals(server.getToolTipText()), () -> "status while the stand-in is away: " + server.getToolTipText());
            again = new StandInServer(port, console.server.getStore());
            again.start();
            waitFor(() -> ok.equals(server.getToolTipText()), () -> "status after the restart: " + server.getToolTipText());
            console.server.getStore().sendClientMessage("admin", "Server restarted");
            SwingUtilities.invokeLater(((AbstractButton) field(bar, "messageButton"))::doClick);
            Window dialog = (Window) field(bar, "messageTableDialog");
            // the next poll after the reconnect brings it: allow a few poll intervals
            for (int i = 0; i < 20 && !onEdt(() -> search(dialog, JTable.class) != null
                    && row(search(dialog, JTable.class), "Server restarted") >= 0); i++) {
                Thread.sleep(1000);
            }
            waitFor(() -> search(dialog, JTable.class) != null && row(search(dialog, JTable.class), "Server restarted") >= 0,
                    () -> "messages: " + onEdt(() -> search(dialog, JTable.class) == null ? null : search(dialog, JTable.class).getRowCount()));

            // restarted again at once, between two polls (no poll fails): the new server does not
            // know the console's session, and the next message still comes
            again.stop();
            again = new StandInServer(port, console.server.getStore());
            again.start();
            console.server.getStore().sendClientMessage("admin", "Restarted again");
            for (int i = 0; i < 30 && !onEdt(() -> row(search(dialog, JTable.class), "Restarted again") >= 0); i++) {
                Thread.sleep(1000);
            }
            waitFor(() -> row(search(dialog, JTable.class), "Restarted again") >= 0,
                    () -> "messages: " + onEdt(() -> search(dialog, JTable.class).getRowCount()));

            // the status listener, as yet unstarted (its registrations gone), is first started while
            // the stand-in is away, which fails; looked up again once it is back, it starts, and the
            // status bar follows the connection again
            ServiceStatusListener status = (ServiceStatusListener) ContextFactory.getContextObject(
                    ServiceStatusListener.ATTRIBUTE_NAME, ServiceStatusListener.ATTRIBUTE_SCOPE, console.context);
            ClientUpdatePoller poller = (ClientUpdatePoller) ContextFactory.getContextObject(
                    "com.rendato.client.ClientUpdatePoller", "global", console.context);
            java.util.concurrent.atomic.AtomicBoolean connected = new java.util.concurrent.atomic.AtomicBoolean(true);
            poller.addConnectionListener((host, at, text, name, up) -> connected.set(up));
            status.stop();
            poller.removeDataListener(status, "com.rendato.DomainClientDataModel");
            poller.removeConnectionListener(status);
            again.stop();
            waitFor(() -> !connected.get(), () -> "the poller is still connected");
            ContextFactory.getContextObject(ServiceStatusListener.ATTRIBUTE_NAME, ServiceStatusListener.ATTRIBUTE_SCOPE, console.context);
            again = new StandInServer(port, console.server.getStore());
            again.start();
            waitFor(connected::get, () -> "the poller did not reconnect");
            ContextFactory.getContextObject(ServiceStatusListener.ATTRIBUTE_NAME, ServiceStatusListener.ATTRIBUTE_SCOPE, console.context);
            again.stop();
            try {
                waitFor(() -> down.equals(server.getToolTipText()), () -> "status while the stand-in is away: " + server.getToolTipText());
            } finally {
                again = new StandInServer(port, console.server.getStore());
                again.start();
            }
            waitFor(() -> ok.equals(server.getToolTipText()), () -> "status after the restart: " + server.getToolTipText());
        } finally {
            // the console stops while the restarted stand-in still answers: gone, it would be
            // reported in a modal message the console's poller waits on
            try {
                console.close();
            } catch (LifecycleException e) {
                // its first stand-in was stopped above
            }
            if (again != null) {
                again.stop();
            }
        }
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = JStatusBarPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
