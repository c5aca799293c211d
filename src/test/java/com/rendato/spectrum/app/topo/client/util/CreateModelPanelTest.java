package com.rendato.spectrum.app.topo.client.util;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;
import com.rendato.spectrum.app.topo.client.landscape.LandscapeUtils;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ContextFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A model made from the create-model panel against the server stand-in, after the console's start.
 */
@Timeout(120)
class CreateModelPanelTest {

    private static ConsoleUnderTest console;

    @BeforeAll
    static void start() throws Exception {
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        // as ConsoleApp does after the base start: the landscapes' connection status
        ContextFactory.constructContextObject("ServiceStatusListener", "application", console.context);
        ContextFactory.startContextObject("ServiceStatusListener", "application", console.context);
    }

    @AfterAll
    static void stop() throws Exception {
        if (console != null) {
            console.close();
        }
    }

    /** A panel given the landscape's name makes the model in that landscape. */
    @Test
    void panelKeyedByLandscapeNameCreatesInThatLandscape() throws Exception {
        waitFor(() -> LandscapeUtils.getLandscapeID("Local") != 0, () -> "landscapes: " + LandscapeUtils.getAllLandscapeNames());
        CreateModelPanel panel = new CreateModelPanel(console.context, "Local", Integer.valueOf(5));

        ModelActionResults results = panel.doCreateSync();

        assertNull(results.errorMsg);
        assertEquals(LandscapeUtils.getLandscapeID("Local"), results.getMH().getModelDomainID());
    }
}
