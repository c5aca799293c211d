/*
 * Base class for sub-panels that report changes to registered TabPanelListener objects and can be
 * re-created by reflection. addTabPanelListener skips a listener already in listenerList, and each
 * fire method copies the list to an array and walks it from last to first, so changes to the list
 * during a callback do not disturb the loop. Context changes sent to a TabbedPane listener are
 * delivered only when that pane's selected tab has this panel's id, while other listener types
 * always receive them. A selection request made before any listener exists is kept in
 * needSelection until shouldSelect() consumes it. clone() needs a public (ApplicationContext,
 * String) constructor on the runtime class.
 */
package com.rendato.spectrum.app.swing.tab;

import com.rendato.spectrum.app.swing.context.ContextPane;
import com.rendato.spectrum.app.swing.context.ContextPaneListener;
import com.rendato.spectrum.app.swing.panel.JDefaultSubApplicationPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.window.bus.WindowContextChangedMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowContextComponent;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.resource.LocaleManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The TabPanel class is the base class for application sub-Panels.
 */

public abstract class TabPanel extends JDefaultSubApplicationPanel implements ContextObject{
   private static final long serialVersionUID = 1L;
   /**
    * Shared zero-length array given to toArray, so each fire method gets a fresh
    * TabPanelListener[] sized to the current list.
    */
   static private TabPanelListener[] EMPTY_LIST = new TabPanelListener[0] ;
   public static final int CLICK_DELAY = 500 ;
   public static final int DEFAULT_CONTEXT_DELAY = 1000 ;
   public static final String ATTRIBUTE_SCOPE = "session";
   protected static String CLEAR_STRING = "" ;

   /**
    * Set by selectThisTab when no listener is registered, and read and reset by shouldSelect.
    */
   private boolean needSelection = false ;
   protected boolean isEnabled = true;
   /**
    * True only on instances made by clone(); subclasses read it through isCloned().
    */
   private boolean cloned = false ;
   protected TabRenderContext renderContext = null ;
   protected ApplicationContext context ;

   protected String id ;
   protected Locale locale ;

   protected String tagName ;

   protected ArrayList listenerList = new ArrayList();
   private int contextDelay = DEFAULT_CONTEXT_DELAY ;

   /**
    * One message object per panel, created with a null argument and reused by every
    * changeWindowContext call.
    */
   protected WindowContextChangedMessage changedMessage = new WindowContextChangedMessage(null);

   public TabPanel(ApplicationContext context, String id){
      super();
      // Stacks children vertically; a subclass may replace the layout, as JTextAreaTabPanel does
      // with a BorderLayout.
      setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
      this.context = context ;
      this.id = id ;
      locale = LocaleManager.getApplicationLocale();
   }

   public void start(ApplicationContext context){
   }

   public boolean isStarted(){
      return true;
   }

   public void stop(){
   }


   /**
    * Calls the (ApplicationContext, String) constructor of the runtime class with this panel's
    * context and id, copies tagName and needSelection, marks the copy as cloned and starts it;
    * listeners, renderContext, isEnabled and contextDelay are not copied. If the lookup or
    * construction throws, the trace is printed and this panel itself is returned; if only start()
    * throws, the new instance is still returned.
    */
   public Object clone(){
      TabPanel clone = this ;
      try{
         Class factoryClass = getClass() ;
         Class[] argClassList = {ApplicationContext.class, String.class};
         Constructor factoryConstructor = factoryClass.getConstructor(argClassList);
         Object[] argList = {context, id} ;
         clone = (TabPanel)factoryConstructor.newInstance(argList);
         clone.setTagName(tagName) ;
         clone.needSelection = needSelection ;
         clone.cloned = true ;
         clone.start(context) ;
      }
      catch (Throwable e){
         e.printStackTrace();
      } 
      return clone ;
   }

   public String getTagName(){
      return tagName ;
   }

   void setTagName(String tagName){
      this.tagName = tagName ;
   }

   /**
    * A panel counts as in use while it has a Swing parent container.
    */
   public boolean isInUse() {
      return getParent() != null ;
   }

   abstract public void update(TabRenderContext renderContext) ;

   /**
    * Ignores its argument and returns the flag last set by fireTabEnabledStateChange, which starts
    * as true.
    */
   public boolean getEnabledState(TabRenderContext renderContext){
      return isEnabled ;
   }

   abstract public void clear() ;

   public TabRenderContext getContext(){
      return renderContext ;
   }

   public int getContextDelay(){
      return contextDelay ;
   }

   public void setContextDelay(int d){
      contextDelay = d ;
   }

   /**
    * Read-and-clear: after selectThisTab() runs with no listeners, the first call returns true and
    * every later call returns false until the next such request.
    */
   boolean shouldSelect(){
      boolean s = needSelection ;
      needSelection = false ;
      return s ;
   }

   protected boolean isCloned(){
      return cloned ;
   }

   //
   //--- Event round trip mechanics
   //
   // On Panel to Parent notification:
   //
   protected void fireTabPanelChange(TabRenderContext renderContext){
      // Same delivery as fireTabPanelChangeAndSelectTab, with no tab to select.
      fireTabPanelChangeAndSelectTab(renderContext, null) ;
   }

   protected void fireTabPanelChangeAndSelectTab(
      TabRenderContext renderContext, String tabToSelect){
      TabPanelListener[] listeners =
         (TabPanelListener[])listenerList.toArray(EMPTY_LIST) ;
      // Walks from the newest listener to the oldest.
      for (int i = listeners.length-1; i >= 0; i--) {
         if (listeners[i] instanceof TabbedPane){
            // If this is a TabbedPane, only send the event when this panel is its selected tab
            TabPanel currentTabPanel = ((TabbedPane)listeners[i]).getSelectedTabPanel();
            // Matches by id, not identity, so a clone that carries the same id also counts as the
            // selected tab.
            if(currentTabPanel != null && currentTabPanel.id.equals(id)){

               listeners[i].tabContextChanged(renderContext, null, tabToSelect) ;
            }
         }else{
            listeners[i].tabContextChanged(renderContext, null, tabToSelect) ;
         }
      }
   }



   /**
    * Same TabbedPane filter as above, but passes a new context name and no tab to select.
    */
   protected void fireTabPanelChange(TabRenderContext renderContext, String newContextName ){
      TabPanelListener[] listeners =
         (TabPanelListener[])listenerList.toArray(EMPTY_LIST) ;
      for (int i = listeners.length-1; i >= 0; i--) {
         if (listeners[i] instanceof TabbedPane){
            // If this is a TabbedPane, only send the event when this panel is its selected tab
            TabPanel currentTabPanel = ((TabbedPane)listeners[i]).getSelectedTabPanel();
            if(currentTabPanel != null && currentTabPanel.id.equals(id)){
               listeners[i].tabContextChanged(renderContext, newContextName, null) ;
            }
         }else{
            listeners[i].tabContextChanged(renderContext, newContextName, null) ;
         }
      }
   }


   protected void fireTabPanelTitleChange(String title){
      TabPanelListener[] listeners =
         (TabPanelListener[])listenerList.toArray(EMPTY_LIST) ;
      // Title changes go to every listener, TabbedPane included, with no selected-tab check.
      for (int i = listeners.length-1; i >= 0; i--) {
         listeners[i].panelTitleChanged(title) ;
      }
   }

   protected void fireCurrentContextUpdated() {
      TabPanelListener[] listeners = (TabPanelListener[]) listenerList.toArray(EMPTY_LIST);
      for (int i = listeners.length - 1; i >= 0; i--) {
         listeners[i].currentContextUpdated();
      }
   }


   // Asks the listeners to select this tab; without listeners the
   // request is remembered until shouldSelect() is called.
   protected void selectThisTab(){
      TabPanelListener[] listeners =
         (TabPanelListener[])listenerList.toArray(EMPTY_LIST) ;
      if (listeners.length > 0){
         for (int i = listeners.length-1; i >= 0; i--) {
            // Each listener is given this panel's tagName, not its id.
            listeners[i].selectTab(tagName) ;
         }
      }
      else{
         needSelection = true ;
      }
   }

   protected void fireTabEnabledStateChange(boolean enabled){
      // The flag is stored before notifying, so a listener that calls getEnabledState during the
      // callback sees the new value.
      isEnabled = enabled;
      TabPanelListener[] listeners = (TabPanelListener[]) listenerList.toArray(EMPTY_LIST);
      for (int i = listeners.length - 1; i >= 0; i--) {
         listeners[i].setTabEnabledState(tagName, enabled);
      }
   }

   public String getDependentCurrentTabName(){
      String tabName = null;
      TabPanelListener[] listeners = (TabPanelListener[]) listenerList.toArray(EMPTY_LIST);
      // Searches ContextPane listeners from newest to oldest, and within each one its own
      // listeners that are also ContextPanes, returning the first non-null current tab name, or
      // null if none gives one.
      for (int i = listeners.length - 1; tabName == null && i >= 0; i--) {
         if (listeners[i] instanceof ContextPane) {
            ContextPaneListener[] cpl = ((ContextPane) listeners[i]).getContextPaneListeners();
            for (int j = cpl.length - 1; tabName == null && j >= 0; j--) {
               if (cpl[j] instanceof ContextPane) {
                  tabName = ((ContextPane) cpl[j]).getCurrentTabPanelName();
               }
            }
         }
      }
      return tabName;

   }

//---
   // Window Bus port
   //
   protected void changeWindowContext(WindowContextComponent comp, RenderContext rContext){
      changedMessage.changeWindowContext(this, comp, rContext);
   }


   public void addTabPanelListener(TabPanelListener l){
      // contains uses equals, so a listener equal to one already registered is not added again.
      if (!listenerList.contains(l)){
         listenerList.add(l);
      }
   }
   public void removeTabPanelListener(TabPanelListener l){
      // Removing a listener that is not registered leaves the list unchanged.
      listenerList.remove(l) ;
   }

   public String toString(){
      return this.getClass().getName();
   }
}
