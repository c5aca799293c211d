package com.rendato.spectrum.app.topo.common.hierarchy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rendato.spectrum.app.util.common.CsModelHandle;

import org.junit.jupiter.api.Test;

/**
 * A hierarchy update collecting new nodes, in the map mode that merges repeated adds.
 */
class ClientHierarchyUpdateTest {

    @Test
    void newModelSizeCountsTheNodesAddedInMapMode() {
        ClientHierarchyUpdate update = new ClientHierarchyUpdate();
        update.enableMapForAdds();
        update.addNewModel(new HierarchyNode(new CsModelHandle(0x10000000000001L), null));
        update.addNewModel(new HierarchyNode(new CsModelHandle(0x10000000000002L), null));

        assertEquals(2, update.getNewModelSize());
    }
}
