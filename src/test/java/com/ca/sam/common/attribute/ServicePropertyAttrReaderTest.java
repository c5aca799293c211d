/*
 * Checks that ServicePropertyAttrReader takes one property out of the list stored in a service's
 * SERVICE_PROPERTIES attribute. It picks the entry whose id equals the service's own model handle
 * and returns the slot named by its property ID. The reader finds the repository through the
 * supplied context, so updates made to this repository can be seen republished under IMPACT_ATTR
 * until stopWatching is called.
 */
package com.ca.sam.common.attribute;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.rendato.spectrum.app.topo.web.repository.ModelRepository;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.ca.sam.common.ServiceProperties;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The service-property reader on the server's model repository.
 */
class ServicePropertyAttrReaderTest {

    private static final int SERVICE_PROPERTIES = 65550;
    private static final int IMPACT_ATTR = 0x7f0001;

    private final CsModelHandle service = new CsModelHandle(0x100042L);
    private final ModelRepository repository;
    private final ApplicationContext context;

    ServicePropertyAttrReaderTest() throws Exception {
        repository = new ModelRepository(null, "com.rendato.topo.ModelRepository");
        // The reader looks the repository up by this id, so the override hands it the repository
        // built just above; any other id falls through to the default lookup.
        context = new DefaultApplicationContext() {
            public ContextObject getCachedContextObject(String id, String scope) {
                return "com.rendato.topo.ModelRepository".equals(id) ? repository : super.getCachedContextObject(id, scope);
            }
        };
    }

    private ServiceProperties impact(long ciid, int impact) {
        ServiceProperties p = new ServiceProperties(ciid);
        p.setImpact(impact);
        return p;
    }

    private Object republished() {
        // Reads the service's IMPACT_ATTR value directly from the repository: [0] is the single
        // requested model and getAt(0) its single requested attribute.
        return repository.getModels(Collections.singletonList(service), new int[] { IMPACT_ATTR }, null)[0].getAt(0);
    }

    @Test
    void readsTheServicesSlotAndRepublishesItUntilWatchingStops() {
        // The list holds an unrelated id 0x5 with impact 10 ahead of the service's own entry with
        // 70, so reading 70 shows the reader matches by id instead of taking the first entry.
        repository.updateAttribute(service, SERVICE_PROPERTIES,
                Arrays.asList(impact(0x5L, 10), impact(service.getModelHandle(), 70)));
        ServicePropertyAttrReader reader = new ServicePropertyAttrReader();
        reader.setPropertyID(String.valueOf(ServiceProperties.IMPACT));

        // The republish checks below depend on this read being made with true as the third
        // argument.
        Object[] values = reader.getValue(IMPACT_ATTR, new CsModelHandle[] { service }, true, context);
        assertEquals(70, ((Number) values[0]).intValue());

        repository.updateAttribute(service, SERVICE_PROPERTIES, Collections.singletonList(impact(service.getModelHandle(), 90)));
        assertEquals(90, ((Number) republished()).intValue());

        // After stopWatching, setting the impact to 20 must leave the republished value at 90.
        reader.stopWatching(IMPACT_ATTR, service);
        repository.updateAttribute(service, SERVICE_PROPERTIES, Collections.singletonList(impact(service.getModelHandle(), 20)));
        assertEquals(90, ((Number) republished()).intValue());
    }

    @Test
    void aServiceMissingFromThePropertiesOrASlotOutOfRangeGivesNull() {
        // Only id 0x5 is listed, so no entry belongs to the service and the read gives null.
        repository.updateAttribute(service, SERVICE_PROPERTIES, Collections.singletonList(impact(0x5L, 10)));
        ServicePropertyAttrReader reader = new ServicePropertyAttrReader();
        reader.setPropertyID("0");
        assertNull(reader.getValue(IMPACT_ATTR, new CsModelHandle[] { service }, true, context)[0]);

        reader.setPropertyID("11");
        // One null comes back for each handle passed, even when the same handle appears twice.
        assertArrayEquals(new Object[2], reader.getValue(IMPACT_ATTR, new CsModelHandle[] { service, service }, false, context));
    }
}
