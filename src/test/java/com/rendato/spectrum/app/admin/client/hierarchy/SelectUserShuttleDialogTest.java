/*
 * Checks that the user shuttle dialog, once closed with OK, ignores later renames of the models it
 * listed. The test builds the dialog on the event thread and waits until "Orders" is among its
 * available models. It then shows the dialog, presses OK and waits for it to close. Next it
 * renames "Orders" through the model repository and uses its own listener to learn when the rename
 * has been reported. Only after that does it check the dialog's name map.
 */
package com.rendato.spectrum.app.admin.client.hierarchy;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.click;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The shuttle of services against the server stand-in, after the console's start.
 */
@Timeout(120)
class SelectUserShuttleDialogTest {

    /**
     * Started once for the class against the sample data file and closed in stop; null if start
     * threw, hence the check there.
     */
    private static ConsoleUnderTest console;

    @BeforeAll
    static void start() throws Exception {
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
    }

    @AfterAll
    static void stop() throws Exception {
        if (console != null) {
            console.close();
        }
    }

    /** Once closed with OK, the dialog no longer follows a service's rename. */
    @Test
    void closedDialogStopsFollowingTheServices() throws Exception {
        SelectUserShuttleDialog dialog = onEdt(() -> new SelectUserShuttleDialog(null, console.context, true, null, 5));
        // The available list fills after construction, so the test polls until "Orders" appears;
        // the second lambda supplies the failure message.
        waitFor(() -> dialog.getAvailModelsLM().contains("Orders"), () -> "services: " + dialog.getAvailModelsLM());
        // Queued rather than awaited, so the test thread can go on to press OK while the dialog is
        // up.
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        click(dialog, StandardLabels.OK);
        waitFor(() -> !dialog.isShowing(), () -> "dialog still open");

        ModelRepository repository = (ModelRepository) ContextFactory.getContextObject(
                "com.rendato.topo.ModelRepository", "global", console.context);
        // The handle comes from the closed dialog's own map, so the renamed model is the one it
        // listed.
        CsModelHandle orders = dialog.getModelMap().get("Orders");
        BlockingQueue<Object> renames = new LinkedBlockingQueue<Object>();
        ModelListener watcher = new ModelListener() {
            public void attributeChanged(CsModelHandle mh, int attrID, Object oldValue, Object newValue) {
                renames.add(newValue);
            }

            public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
                return attrID.intValue() == AttributeID.MODEL_NAME;
            }
        };
        // The watcher is registered for the name attribute and enabled before the write, so it
        // cannot miss the rename it waits for.
        repository.getModel(orders, new int[] { AttributeID.MODEL_NAME }, watcher);
        repository.enableListener(watcher);
        repository.writeModel(orders, AttributeID.MODEL_NAME, "Orders Two", null);

        // poll returns null after 30 seconds, so a rename that is never reported fails here
        // instead of hanging.
        assertEquals("Orders Two", renames.poll(30, TimeUnit.SECONDS));
        Thread.sleep(500); // the listeners of one change are called together
        assertFalse(dialog.getModelMap().containsKey("Orders Two"), "names: " + dialog.getModelMap().keySet());
    }
}
