/*
 * Tab render context that keeps ContextPaneListener objects in registration order and, through
 * fireValidContext, passes itself to each one's setValidContext.
 */
package com.rendato.spectrum.app.swing.tab.render;

import com.rendato.spectrum.app.swing.context.ContextPaneListener;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.xml.XmlValueObject;

import java.util.ArrayList;
import java.util.List;

public abstract class PersistableTabRenderContext extends TabRenderContext implements XmlValueObject {
   protected List contextPaneListenerList = new ArrayList();
   protected PersistableTabRenderContext(ApplicationContext context){
      super(context);
   }

   public void addContextPaneListener(ContextPaneListener l){
      // There is no duplicate check, so a listener added twice is notified twice per
      // fireValidContext call.
      contextPaneListenerList.add(l);
   }

   public void removeContextPaneListener(ContextPaneListener l){
      contextPaneListenerList.remove(l);
   }

   protected void clearContextPaneListeners(){
      contextPaneListenerList.clear();
   }
   protected void fireValidContext(){
      for (int i= 0; i < contextPaneListenerList.size(); i++) {
         ContextPaneListener l = (ContextPaneListener)contextPaneListenerList.get(i);
         l.setValidContext(this);
      }
   }

}
