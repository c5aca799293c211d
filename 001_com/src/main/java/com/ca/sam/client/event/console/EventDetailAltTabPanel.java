/*
 * Fills the inherited details table with one row for each entry in an event's raw attribute map,
 * showing a localized name and the value as text. A null event just empties the table.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.event.EventRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Detail tab panel showing the raw attributes of an event
 *
 *
 */
@SuppressWarnings("unchecked")
public class EventDetailAltTabPanel extends AbstractEventDetailTabPanel
{            
    
    public EventDetailAltTabPanel(ApplicationContext appContext,String compID) {
        super(appContext,compID);
        detailsView.setPrintableName("com.ca.sam.client.event.console.EventDetailAltTab");
    }

    /**
     * Clears the old rows first, so a null event leaves the table blank. Rows follow the raw map's
     * key iteration order and are identified by the property key. Every value must be non-null
     * because its toString is taken. The new rows are added in one batch, and then the view is
     * repainted.
     */
    public void updateEventDetails(EventRecord event){                
    
        detailsViewTableModel.removeAllRows();
        if(event != null){
            AttributeColumnMap acm = detailsViewTableModel.getAttrColumnMap();
            List<ObjRowList> addRowList = new ArrayList<ObjRowList>();
        
            HashMap<String,Object> eventMap = event.getRawMap();            

            Set<String> eventKeys = eventMap.keySet(); 
            for(String propKey : eventKeys ){
                Object propValue = eventMap.get(propKey);  
                ObjRowList orl = new ObjectRowList(propKey);
                // column 1 holds the name, column 2 the value
                orl.setAt(acm.getColumnIndex(1),ResourceManager.getString(propKey));
                orl.setAt(acm.getColumnIndex(2),propValue.toString());
                addRowList.add(orl);
            }                
            detailsViewTableModel.addRowsAndFire(addRowList);
        }
        
        detailsView.repaint();
       
    }
    
    private void dummyRawRecord(){
         EventRecord er = new EventRecord();
         er.putRaw("Key","value");
         er.putRaw("Key2","value two");
         updateEventDetails(er);
    }
   
}
