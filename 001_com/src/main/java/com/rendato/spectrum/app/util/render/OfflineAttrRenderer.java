package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;

import java.util.ArrayList;
import java.util.Map;

/**
 * A renderer that extends EnumeratedUnsortedAttrRenderer, to a get a list of the offline status
 * choices for administrative purpose. This list should not contain the choice OPERATIONAL.
 */
public class OfflineAttrRenderer extends EnumeratedUnsortedAttrRenderer {

    public OfflineAttrRenderer() {
        super();
    }

    @Override
    public Object getEditableValue(Object source, RenderContext context) throws RenderException {
        Map<Integer, String> enumMap = getMappings(context);
        // Null or empty mappings make the editable value null. Otherwise only labels of managed
        // statuses are offered, in the map's key iteration order.
        if ((enumMap == null) || (enumMap.size() <= 0)) {
            source = null;
        } else {
            ArrayList<String> labels = new ArrayList<String>(2);
            for (Integer offlineCode : enumMap.keySet()) {
                AdminStatusType ast = AdminStatusType.fromOrdinal(offlineCode);
                if (AdminStatusType.isManagedStatus(ast)) {
                    labels.add(enumMap.get(offlineCode));
                }
            }
            source = labels;
        }
        return source;
    }

}
