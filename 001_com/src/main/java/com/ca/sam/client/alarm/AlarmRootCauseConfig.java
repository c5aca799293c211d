/*
 * Lists the alarm attribute IDs to pass on to the window, eight of them, root cause, symptom,
 * connector and event source entries, but only for alarm render contexts.
 */
package com.ca.sam.client.alarm;

import com.rendato.spectrum.app.alarm.client.group.AlarmContext;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.swing.window.bus.GetAttributeListListener;
import com.rendato.spectrum.app.util.render.RenderContext;

import java.util.ArrayList;
import java.util.List;

public class AlarmRootCauseConfig implements GetAttributeListListener {
    @Override
    public List<Integer> getAttrList(RenderContext context) {
        // Stays null rather than empty for any context that is not an AlarmContext.
        List<Integer> attrList = null;

        if (context instanceof AlarmContext) {
            attrList = new ArrayList<Integer>();
            // Add attributes to pass on to the window
            attrList.add(new Integer(AlarmAttrID.ROOT_CAUSE_LIST));
            attrList.add(new Integer(AlarmAttrID.SYMPTOM_LIST));
            attrList.add(new Integer(AlarmAttrID.MDR_IS_ROOT_CAUSE));
            attrList.add(new Integer(AlarmAttrID.MDR_IS_SYMPTOM));
            attrList.add(new Integer(AlarmAttrID.MDR_ROOTCAUSE_LIST));
            attrList.add(new Integer(AlarmAttrID.MDR_SYMPTOM_LIST));
            attrList.add(new Integer(AlarmAttrID.CONNECTOR_ID));
            attrList.add(new Integer(AlarmAttrID.EVENT_SOURCE_ID));
        }

        return attrList;
    }
}
