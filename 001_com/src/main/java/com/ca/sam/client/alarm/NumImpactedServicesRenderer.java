/*
 * Renders as an Integer how many entries of the alarm's PRIORITY_LIST have a priority other than
 * ServicePriority.NONE, or returns ServicePriority.NONE itself when the list is absent.
 * getRefAttrList names PRIORITY_LIST as the attribute the value depends on.
 */
package com.ca.sam.client.alarm;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.util.render.DefaultRenderer;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.ca.sam.common.ServicePriority;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NumImpactedServicesRenderer  extends DefaultRenderer{
    @SuppressWarnings("unchecked")
    public Object render(Object source, RenderContext context) throws RenderException {
        Object value = ServicePriority.NONE;
        Collection<ServicePriority> plist = (Collection) context.getAttrValue(AlarmAttrID.PRIORITY_LIST);
        if (plist != null){
            int i = 0;
            for (ServicePriority p : plist){
                // Example: a list with one NONE entry and two other priorities renders 2.
                if (p.getPriority() != ServicePriority.NONE.intValue())
                    i++;
            }
            value = new Integer(i);
        }
        return value;
    }

    public Class getRenderedClass(RenderContext renderContext) {
        return Integer.class;
    }

    @Override
    public List<Integer> getRefAttrList() throws RenderException {
        return Collections.singletonList(new Integer(AlarmAttrID.PRIORITY_LIST));
    }


}
