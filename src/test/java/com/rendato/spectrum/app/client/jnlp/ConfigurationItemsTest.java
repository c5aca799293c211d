/*
 * Starts a console on the sample data file and takes the model repository from its global context.
 * The test checks what that repository reports for the LOCAL landscape, then creates models from
 * it. The console is closed by the try block, after every call has run.
 */
package com.rendato.spectrum.app.client.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ca.sam.common.CIData;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The program's model repository reads the configuration items of the stand-in's sample
 * landscape (classes, top-level CIs, a device's components) and makes models of them; a CI of a
 * class the type hierarchy lacks is refused, and a CI made twice answers its model.
 */
@Timeout(240)
class ConfigurationItemsTest {

    /**
     * The landscape id used throughout; the explorer shows this landscape as "Local
     * (0x10000000000000)".
     */
    private static final long LOCAL = 0x10000000000000L;

    @Test
    void configurationItemsAreReadAndMadeIntoModels() throws Exception {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin")) {
            ModelRepository models = (ModelRepository) ContextFactory.getContextObject(
                "com.rendato.topo.ModelRepository", "global", console.context);
            // An empty second argument answers classes 3, 4 and 5; "2" narrows the answer to class
            // 3.
            assertEquals(Set.of(3, 4, 5), models.getAvailCls(LOCAL, ""));
            assertEquals(Set.of(3), models.getAvailCls(LOCAL, "2"));
            assertEquals(Set.of("Billing App", "Orders App"), names(models.getTopLevelCIs(LOCAL, "3", true, null)));
            // A null class gives the top-level CIs of every class: the class-3 pair and three
            // more.
            assertEquals(Set.of("Billing App", "Orders App", "Billing", "Email", "Payroll"), names(models.getTopLevelCIs(LOCAL, null, true, null)));
            // No top-level CI has class 4, so the empty array yields an empty set.
            assertEquals(Set.of(), names(models.getTopLevelCIs(LOCAL, "4", true, null)));
            CIData[] components = models.getComponentCIs(LOCAL, "app01.example.com", "app01.example.com", "");
            assertEquals(Set.of("Orders DB"), names(components));

            CIData unknown = new CIData();
            unknown.classID = 77;
            unknown.name = "Nothing";
            // Results come back in input order: index 0 for the Orders DB component, index 1 for
            // class 77.
            ModelActionResults<?> made = models.createCIs(LOCAL, new CIData[] { components[0], unknown }, null);
            ModelActionResults<?> ordersDB = (ModelActionResults<?>) made.get(0);
            assertNull(ordersDB.errorMsg, "Orders DB: " + made);
            assertEquals("No class 77 for Nothing", ((ModelActionResults<?>) made.get(1)).errorMsg);
            CsModelHandle mh = ordersDB.getMH();
            // The one attribute asked for is read back as the new model's name.
            assertEquals("Orders DB", models.getModel(mh, new int[] { 0x1006e }, null).getAt(0));
            // Creating the same component again makes no second model; the result carries the
            // handle made above.
            ModelActionResults<?> again = models.createCIs(LOCAL, components, null);
            assertNotNull(mh);
            assertEquals(mh, ((ModelActionResults<?>) again.get(0)).getMH());
        }
    }

    /**
     * A TreeSet makes the comparisons ignore order, and duplicate names collapse into one entry.
     */
    private static Set<String> names(CIData[] cis) {
        Set<String> names = new TreeSet<String>();
        Arrays.stream(cis).forEach(ci -> names.add(ci.name));
        return names;
    }
}
