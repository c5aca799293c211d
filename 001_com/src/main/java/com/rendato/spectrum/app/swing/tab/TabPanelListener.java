package com.rendato.spectrum.app.swing.tab;

import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;

/**
 * The TabPanelListener is an interface that is implemented by panels
 * that are notified by a TabPanel if events occur.
 */

public interface TabPanelListener extends java.util.EventListener{

   /**
    * TabPanel fills either newContextName or tabToSelect and leaves the other null. Both are null
    * from fireTabPanelChange(renderContext).
    */
   public void tabContextChanged(TabRenderContext context, String newContextName, String tabToSelect) ;
   public void panelTitleChanged(String title) ;
   public void selectTab(String tabName) ;
   public void setTabEnabledState(String tabName, boolean state) ;
   public void currentContextUpdated() ;
}
