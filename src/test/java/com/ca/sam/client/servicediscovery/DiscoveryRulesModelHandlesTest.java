/*
 * Runs the model-handle fetch task directly, with no UI, for three MDR keys in two landscapes, and
 * captures what its callback receives in a CompletableFuture. In the first landscape two of the
 * three keys resolve, and the handles must arrive in the order asserted. In the second landscape
 * none resolve, and the callback must still be called, with an empty list.
 */
package com.ca.sam.client.servicediscovery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.sam.common.catalyst.MdrID;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Model handles fetched by MDR key. */
class DiscoveryRulesModelHandlesTest extends DiscoveryRulesEditorBase {

    @Test
    void modelHandlesAreFetchedByMdrKey() throws Exception {
        java.util.concurrent.CompletableFuture<List<CsModelHandle>> found = new java.util.concurrent.CompletableFuture<List<CsModelHandle>>();
        List<MdrID> keys = List.of(new MdrID("Oracle", "db1", "orders"), new MdrID("Apache", "web1", "shop"),
                                   new MdrID("Oracle", "db1", "invoices"));
        new ModelHandleFetchTask(0x10000000000000L, keys, (handles, ids, cbRef) -> found.complete(handles), "ref").performTask();
        // The 20-second get turns a callback that never fires into a failure instead of a hung
        // test.
        assertEquals(List.of(new CsModelHandle(0x10000000000002L), new CsModelHandle(0x10000000000003L)),
                     found.get(20, java.util.concurrent.TimeUnit.SECONDS));
        // another landscape holds none of them
        java.util.concurrent.CompletableFuture<List<CsModelHandle>> none = new java.util.concurrent.CompletableFuture<List<CsModelHandle>>();
        new ModelHandleFetchTask(0x20000000000000L, keys, (handles, ids, cbRef) -> none.complete(handles), "ref").performTask();
        assertEquals(List.of(), none.get(20, java.util.concurrent.TimeUnit.SECONDS));
    }
}
