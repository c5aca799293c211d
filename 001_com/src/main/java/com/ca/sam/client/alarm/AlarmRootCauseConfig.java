package com.ca.sam.client.alarm;

import com.rendato.spectrum.app.alarm.client.group.AlarmContext;
import com.rendato.spectrum.app.swing.window.bus.GetAttributeListListener;
import com.rendato.spectrum.app.util.render.RenderContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies attribute IDs to pass on to the window, only for alarm contexts.
 */
public class AlarmRootCauseConfig implements GetAttributeListListener {
    @Override
    public List<Integer> getAttrList(RenderContext context) {
        List<Integer> attrList = null;

        if (context instanceof AlarmContext) {
            attrList = new ArrayList<Integer>();
            // Add attributes to pass on to the window
            attrList.add(new Integer(75630848));
            attrList.add(new Integer(75630859));
            attrList.add(new Integer(76802));
            attrList.add(new Integer(76803));
            attrList.add(new Integer(76805));
            attrList.add(new Integer(76804));
            attrList.add(new Integer(73557));
            attrList.add(new Integer(76137));
        }

        // Any other context gets null rather than an empty list.
        return attrList;
    }
}
