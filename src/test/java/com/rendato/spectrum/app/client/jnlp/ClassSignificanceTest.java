package com.rendato.spectrum.app.client.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.rendato.spectrum.app.topo.client.typehierarchy.TypeHierarchyRepositoryClient;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Class significance through the console's type-hierarchy repository (registered in
 * config) against the stand-in: the server takes two classes' new significance and the client
 * keeps it; a change naming a class the server lacks is refused by the server and changes nothing.
 */
@Timeout(240)
class ClassSignificanceTest {

    private static final long LOCAL = 0x10000000000000L;

    @Test
    void classSignificanceIsUpdated() throws Exception {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin")) {
            TypeHierarchyRepositoryClient types = (TypeHierarchyRepositoryClient) ContextFactory.getContextObject(
                "com.rendato.topo.TypeHierarchyRepository", "global", console.context);

            HashMap<Number, Number> change = new HashMap<Number, Number>(Map.of(3, 8, 5, 2));
            ModelActionResults<?> result = types.updateClassSignificance(LOCAL, change, "en");
            assertNull(result.errorMsg, "update: " + result);
            assertEquals(8, types.getType(3).getSignificance());
            assertEquals(2, types.getType(5).getSignificance());

            HashMap<Number, Number> unknown = new HashMap<Number, Number>(Map.of(3, 9, 99, 1));
            result = types.updateClassSignificance(LOCAL, unknown, "en");
            assertNotNull(result.errorMsg, "a class the server lacks");
            assertEquals(8, types.getType(3).getSignificance());
        }
    }
}
