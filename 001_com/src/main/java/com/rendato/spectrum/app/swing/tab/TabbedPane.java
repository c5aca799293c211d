package com.rendato.spectrum.app.swing.tab;

import com.rendato.spectrum.app.swing.JCommonTabbedPane;
import com.rendato.spectrum.app.swing.context.ContextPane;
import com.rendato.spectrum.app.swing.context.ContextPaneListener;
import com.rendato.spectrum.app.swing.panel.AutoHideMessage;
import com.rendato.spectrum.app.swing.panel.ContentPanel;
import com.rendato.spectrum.app.swing.panel.PersistableContentPanel;
import com.rendato.spectrum.app.swing.panel.WindowPanel;
import com.rendato.spectrum.app.swing.panel.WindowPanelListener;
import com.rendato.spectrum.app.swing.tab.render.PersistableTabRenderContext;
import com.rendato.spectrum.app.swing.tab.render.TabPanelFactory;
import com.rendato.spectrum.app.swing.tab.render.TabPanelProperties;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.window.WindowInitializedListener;
import com.rendato.spectrum.app.swing.window.bus.GetWindowContextComponentMessage;
import com.rendato.spectrum.app.swing.window.bus.ResetWindowContextMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.log.DebugLog;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.jdom.Element;

public class TabbedPane extends PersistableContentPanel implements 
      ContextPane, ChangeListener, TabPanelListener, ContextPaneListener, 
      WindowInitializedListener, WindowPanelListener, UserPrivilegeListener,
      Disposable 
{
   
   private static final long serialVersionUID = 1L;
   
   private TabRenderContext currentContext = null;
   private ContextPane contextPane = null;
   private TabPanel selectedPanel = null;
   private JTabbedPane tabbedPane = null;
   private ApplicationContext appContext;
   
   private boolean restoredFromXML = false;
   
   private EventListenerList listenerList = new EventListenerList();

   private String tabbedPaneTag;
   private String tabbedPaneName;

   private String currentTabPanelName;
   private String contextTabPanelName;   
   private String previousTabTitle;
   private HashMap previousTabMap;

   private boolean tabsNeedUpdate = false;
   private boolean ignoreSelectionChange = false;
   
   private TabPanelFactory tabPanelFactory;

   private Timer contextFireTimer = null;
   private long lastFiredTime = System.currentTimeMillis();
   private UpdateContext contextFireListener = null;   
   
   private UserSecurityManager userSec;
   
   private HashMap lastFocusMap = new HashMap();
   
   private GetWindowContextComponentMessage gwccMessage = new GetWindowContextComponentMessage();
   private ResetWindowContextMessage resetMessage = new ResetWindowContextMessage();
   private List reusableCompList = new ArrayList();
   
   public static String DEBUG_MODULE_NAME = "TabbedPane";
   private List<String> previousHide = new ArrayList<String>();
   
   static 
   { 
      // Registers the factory class under the key the constructor looks it up by.
      ContextFactory.registerContextObject("com.rendato.util.config.TabPanelFactory", TabPanelFactory.class);
      
      // The debug module is registered with logging off.
      DebugLog.addModule(DEBUG_MODULE_NAME, "TABBEDPANE", "Tabbed Pane", false);
   }
   
   public TabbedPane(ApplicationContext context)
   {
      this(context, null, null, null, null, true);
   }
   
   public TabbedPane(ApplicationContext context,
                     WindowPanel tabWindow,
                     String name, 
                     boolean clone)
   {
      this(context, tabWindow, null, null, name, clone);
   }

   public TabbedPane(ApplicationContext context, 
                     WindowPanel tabWindow,
                     ContextPane contextPane, 
                     String name, 
                     boolean clone)
   {
      this(context, tabWindow, contextPane, null, name, clone);
   }

   public TabbedPane(ApplicationContext context,
                     WindowPanel tabWindow,
                     String contextTabPanelName,
                     String name,
                     boolean clone)
   {
      this(context, tabWindow, null, contextTabPanelName, name, clone);
   }
   
   protected TabbedPane(ApplicationContext context,
                     WindowPanel tabWindow,
                     ContextPane contextPane,
                     String contextTabPanelName,
                     String name, 
                     boolean clone) 
   {
      super(tabWindow);
      
      // Each pane works in its own sub app context, which holds the session-cached tab panels.
      appContext = context.getSubAppContext(context.getSubAppName());
      
      tabbedPaneTag = name;                  
      if (tabbedPaneTag != null) 
      { 
         tabbedPaneName = ResourceManager.getString(tabbedPaneTag, null);
      }
      
      this.contextPane = contextPane;
      
      try 
      {
         tabPanelFactory = (TabPanelFactory)ContextFactory.getContextObject("com.rendato.util.config.TabPanelFactory", "global", appContext);
         userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global", appContext);
      }
      catch (Exception e) 
      {
         // if we get an exception, certain functions won't be available                
         e.printStackTrace();
      }

      if (contextPane != null || contextTabPanelName != null) 
      {
         previousTabMap = new HashMap();
         if (contextPane != null)
         {
            // it's a child tab pane, set the current tab to the parent
            this.contextTabPanelName = contextPane.getCurrentTabPanelName();
         }
         else // we have to create the panel for the first time
         {
            this.contextTabPanelName = contextTabPanelName;
         }
      }
      
      if (tabbedPaneName != null) 
      { 
         // create the tabbed pane
         createTabbedPane(null);
      }
      // we only want to set the context pane AFTER the 
      // tabbedPane is created, otherwise it triggers a
      // contextChanged() call that requires the tabbedPane 
      // to be available
      setContextPane(contextPane);
   }

                 
   private TabbedPane(TabbedPane from)
   {
      super(from);
      
      if(debugOn())
      {
         log("cloning");
      }
      
      tabbedPaneName = from.tabbedPaneName;
      tabbedPaneTag = from.tabbedPaneTag;
      contextTabPanelName = from.contextTabPanelName; 
      contextPane = from.contextPane;
      selectedPanel = from.selectedPanel;
      appContext = from.appContext.getSubAppContext(from.appContext.getSubAppName());
      tabPanelFactory = from.tabPanelFactory;
      userSec = from.userSec;
     
      previousTabTitle = null;
      // The source's live selection is preferred. If the source has no tab pane yet, its
      // remembered title is used.
      if (from.tabbedPane != null)
      {
         int selectedIndex = from.tabbedPane.getSelectedIndex();
         if (selectedIndex >= 0)
            previousTabTitle = from.tabbedPane.getTitleAt(selectedIndex);   
      }
      else
         previousTabTitle = from.previousTabTitle;
      
      // The source context is passed so its cached panels are cloned into this pane's context.
      createTabbedPane(from.appContext);
      
      if (from.tabbedPane != null)
         tabbedPane.setPreferredSize(new Dimension(from.tabbedPane.getWidth(), from.tabbedPane.getHeight()));  
      
      currentContext = from.currentContext;
      
      // A valid context is applied now or deferred. A restored but invalid one is instead watched
      // until it becomes usable.
      if ((from.currentContext != null && from.currentContext.isValid())
            )
      { 
         setValidContext( from.currentContext );
      }
      else if(from.restoredFromXML && from.currentContext instanceof PersistableTabRenderContext)
      {
         ((PersistableTabRenderContext)from.currentContext).addContextPaneListener(this);
      }
   }
                  
   public void fromXml(Element element)
   {
      // Marks the pane as restored so a clone keeps listening to a context that is not valid yet.
      restoredFromXML = true;
      
      List children = element.getChildren();
      
      Class contextClass = null;
      
      try
      {
         for (int i = 0; i < children.size(); i++)
         {
            Element child = (Element) children.get(i);
            
            if("name".equals(child.getName()))
            {
               tabbedPaneTag = child.getTextNormalize();
               tabbedPaneName = ResourceManager.getString(tabbedPaneTag, null);
               continue;
            }
            
            if("class".equals(child.getName()))
            {
               contextClass = Class.forName(child.getTextNormalize());
               continue;
            }
            
            if("context".equals(child.getName()))
            {
               contextTabPanelName = child.getTextNormalize();
               continue;
            }
            
            if("sel".equals(child.getName()))
            {
               previousTabTitle = child.getTextNormalize();
               continue;
            }
            
            // Any child with an unrecognised name is parsed as the context, but only once a
            // "class" child has come before it. Each such child replaces the previous context, so
            // the last one wins. toXml writes "class" before the context element for this reason.
            if(contextClass != null)
            {
               Class [] argClassList =  { ApplicationContext.class };
               Constructor factoryConstructor = contextClass.getConstructor( argClassList );
               
               Object [] argList =  { appContext };
               
               PersistableTabRenderContext trc = (PersistableTabRenderContext) factoryConstructor.newInstance(argList );
               trc.fromXml(child);
               
               currentContext = trc;
            }
         }
      }
      catch(Throwable e)
      {
         // A failure stops the loop at the offending child. Values read before it are kept.
         e.printStackTrace();
      }
   } 
   
   public boolean isContextPersistable()
   {
      // Only a valid context of a persistable type is written out.
      return currentContext instanceof PersistableTabRenderContext && currentContext.isValid();
   }
   
   public Element toXml()
   {
      Element root = new Element("tab-pane");
            
      Element name = new Element("name");
      name.setText( tabbedPaneTag );
      root.addContent( name );      
     
      if (contextTabPanelName != null)
      {
         Element context = new Element("context");
         context.setText( contextTabPanelName );
         root.addContent( context );
      }
      
      Element contextElem = null;
            
      // "sel" and "class" are written only when a context element is produced. A pane without a
      // persistable context restores only its name and context panel name.
      if (isContextPersistable() && (contextElem = ((PersistableTabRenderContext)currentContext).toXml()) != null )
      {
         int selectedIndex = tabbedPane.getSelectedIndex();
         if (selectedIndex >= 0)
         {
            Element sel = new Element("sel");
            sel.setText( tabbedPane.getTitleAt(selectedIndex) );
            root.addContent( sel );
         }
         
         Element className = new Element("class");
         className.setText( currentContext.getClass().getName() );
         root.addContent( className );       
                  
         root.addContent( contextElem );                  
      }
      
      return root;            
   }
   
   
   private void setContextPane(ContextPane contextPane)
   {
      if (contextPane != null)
      {
         if (previousTabMap == null)
         {
            previousTabMap = new HashMap();
         }
         // Removing first keeps the listener from being registered twice when the same parent is
         // set again.
         contextPane.removeContextPaneListener(this);
         this.contextPane = contextPane;
         contextPane.addContextPaneListener(this);
         
         // Tab enabled states are re-evaluated against the new parent at once.
         checkTabs();
         
         if (currentContext != null && currentContext.isValid())
         {
            setWindowLabel(currentContext.toString());
         }         
      }
   }

   /**
    * Depth-first search for the first JTable or JList. Other leaf components never take focus
    * here.
    */
   private boolean requestFocusInWindow(Component c)
   {
      if ((c instanceof JTable || c instanceof JList))
      {
         return c.requestFocusInWindow();
      }
      else if(c instanceof Container)
      {
         Component[] children = ((Container)c).getComponents();
         for (int i = 0; i < children.length; i++)
         {
            if (requestFocusInWindow(children[i]))
            {
               return true;
            }
         }
      }
      return false;
   }
   
   private boolean requestTabFocus(Component c)
   {
      if(requestFocusInWindow(c))
      {
         return true;
      }
      // Falls back to the tab itself when it holds no table or list.
      return (c != null ? c.requestFocusInWindow() : false);
   }
   
   public boolean requestFocusInWindow()
   {
      boolean result = false;
      
      Component selectedTab = tabbedPane.getSelectedComponent();
      if (selectedTab != null)
      {
         result = requestTabFocus(selectedTab);
      }
      else 
      {
         result = super.requestFocusInWindow();
      }
      return result;
   }
   
   
   public void setParentContentPanel(ContentPanel parent) 
   {
      if (parent instanceof ContextPane)
      {
         setContextPane((ContextPane) parent);
      }
      
      // Reparenting cancels a pending deferred context update.
      if (contextFireTimer != null)
      {
         contextFireTimer.stop();
      }
   }
   
   public Object clone()
   {  
      return new TabbedPane(this);
   }
   
   public TabPanel getSelectedTabPanel() 
   {
      return (TabPanel) tabbedPane.getSelectedComponent();
   }
   
   public JTabbedPane getTabbedPane()
   {
      return tabbedPane;
   }
   
   private void createTabbedPane(ApplicationContext fromAppContext) 
   {
      // create an empty tabbed pane
      tabbedPane = new JCommonTabbedPane(SwingConstants.TOP);

      // add the initial panels and get the one selected
      addTabs(previousTabTitle, fromAppContext);
      
      // when it's first created the selected panel is going to be the first one
      selectedPanel = (TabPanel) tabbedPane.getSelectedComponent();
      
      // look for changes in selected tab
      tabbedPane.addChangeListener(this);
      
      tabbedPane.setOpaque(true);

      int selected = tabbedPane.getSelectedIndex();
      if (selected != -1) 
      {
         currentTabPanelName = tabbedPane.getTitleAt(selected);
         previousTabTitle = currentTabPanelName;
         if (previousTabMap != null) 
         {
            // previousTabMap remembers the last chosen tab per parent tab name. The key may be
            // null for a top-level pane, which HashMap accepts.
            previousTabMap.put(contextTabPanelName, currentTabPanelName);
         }
      }
      // add the component to the panel
      add(tabbedPane);
   }   
   
   private boolean validContext()
   {
     return (currentContext != null) && (currentContext.isValid());
   }
   
   private void addTabs(String previousTab) 
   {
       addTabs(previousTab, null);
   }
   private void addTabs(String previousTab, ApplicationContext fromAppContext) 
   {
      // get the list of tabs
      Collection tabList = tabPanelFactory.getTabList(tabbedPaneName);
      Iterator iter = tabList.iterator();

      // initialize the previous tab title
      String previousContextTabTitle = null;
      if (previousTabMap != null)
      {
         previousContextTabTitle = (String)previousTabMap.get(contextTabPanelName);
      }
            
      if(debugOn())
      {
         log("--addTabs: previousTab: " + previousTab + ", previousContextTabTitle: " + previousContextTabTitle);
      }
      
      // Suppresses stateChanged while tabs are added and selected programmatically.
      ignoreSelectionChange = true;      

      // keep track of the first index that matches the title
      int selectIndex = -1;
      
      // go through each entry in the tab list
      while (iter.hasNext()) 
      {
         // get the properties for this panel
         TabPanelProperties tabProp = (TabPanelProperties) iter.next();
         
         // get the tab title to see if this is the one that needs to be in front
         String tabTitle = tabProp.getName();
         
         String renderer = tabProp.getRenderer();
         String tabTip = tabProp.getTip();
         int contextDelay = tabProp.getContextDelay();
         
         // If has priv listener, add it so we can refresh when privs change.
         String privName = tabProp.getPrivName();
         // The privilege listener is registered before the filters below, so a tab that is hidden
         // now still triggers a rebuild when its privilege changes.
         String privScope = tabProp.getPrivScope();
         if (privName != null && privScope != null)
            userSec.addPrivilegeListener(this, privScope, privName);
         
         // does the panel belong to the current tab context
         if (!tabProp.hasContext(contextTabPanelName)) 
         {
            continue;
         }

         if (!tabProp.hasPriviledgeAtAll(userSec))
         {
            continue;
         }
         
         if (!tabProp.shouldDisplayTab())
         {
            continue;
         }

         try 
         {
            // create the panel to display
            TabPanel tabPanel = (TabPanel)appContext.
               getCachedContextObject(renderer, 
                                      "session");
            if (tabPanel == null)
            {
               // When cloning, a panel cached in the source context is cloned rather than shared,
               // so the two panes do not share one panel.
               if(fromAppContext != null)
               {
                  tabPanel = (TabPanel)fromAppContext.
                     getCachedContextObject(renderer, 
                                            "session");
                  if(tabPanel != null)
                  {
                     tabPanel = (TabPanel)tabPanel.clone();                        
                  }
               }
               
               if (tabPanel == null) 
               {
                  tabPanel = (TabPanel) ContextFactory.newContextObject(renderer, appContext);
               }
               
               appContext.setContextObject(renderer, 
                                           "session",
                                           tabPanel);
            }

            // set the tag name to return in action events
            tabPanel.setTagName(tabProp.getTagName());
            
            // set the context time delay
            tabPanel.setContextDelay(contextDelay);

            if (debugOn())
            {
               log("showing tab " + tabTitle);
               log("  using renderer " + renderer);
            }

            // add ourselves as a listener
            tabPanel.addTabPanelListener(this);

            // add the tab to the tabbed pane
            tabbedPane.addTab(tabTitle, null, tabPanel, tabTip);

            // enable/disable the tab based on valid context
            if (validContext() 
                  && (!tabProp.showTab(currentContext) 
                     || !tabProp.hasPriviledge(userSec, currentContext)
                     || !tabPanel.getEnabledState(currentContext)
                  )
               )
            {
               int tabIdx = tabbedPane.indexOfTab(tabTitle);
               if (tabIdx != -1)
               {
                  tabbedPane.setEnabledAt(tabIdx, false);
               }
               // Disabled tabs are added but are never considered for selection.
               continue;
            }

            // see if this is the one that needs to be selected
            if (tabPanel.shouldSelect() || 
                  (selectIndex == -1 &&
                        previousContextTabTitle != null && 
                        tabTitle.compareTo(previousContextTabTitle) == 0)) 
            {
               // save the actual index
               selectIndex = tabbedPane.indexOfTab(tabTitle);
               
               // set our previous title to be the selected index tab
               previousContextTabTitle = tabTitle;
               if (previousTabMap != null)
                  previousTabMap.put(contextTabPanelName, tabTitle);
            }
         } 
         catch (Exception x) 
         {
            x.printStackTrace();
         }
      }
      
      // was the last selected tab given
      if (selectIndex < 0 && previousTab != null) 
      {
         selectIndex = tabbedPane.indexOfTab(previousTab);
         
         // make sure it's enabled
         if (selectIndex >= 0 && !tabbedPane.isEnabledAt(selectIndex))
         {
            // select first guy, we need something selected
            selectIndex = 0;
         }
      } 
      else if (selectIndex < 0) 
      {
         selectIndex = 0;
         previousTabTitle = (tabbedPane.getTabCount() > 0 ? tabbedPane.getTitleAt(0) : null);
      }

      // Covers previousTab not being found, where indexOfTab returned -1.
      if (selectIndex < 0) 
      {
         selectIndex = 0;
      }

      if (tabbedPane.getTabCount() > 0) 
      {
         // make our selection and update
         tabbedPane.setSelectedIndex(selectIndex);
         // Called directly because stateChanged ignores the selection change while
         // ignoreSelectionChange is set.
         changeSelectedTab(selectIndex);
      }
      
      ignoreSelectionChange = false;
   }
   
   /**
    * Only toggles enabled state on existing tabs; tabs are never added or removed here. Selection
    * moves only when needed: to a re-enabled tab matching previousTabTitle, or off a tab that
    * became disabled.
    */
   private void checkTabs() 
   {
      if(debugOn())
      {
         log("checking tabs for disable/enable");
      }
      
      // get the list of tabs
      Collection tabList = tabPanelFactory.getTabList(tabbedPaneName);
      
      ignoreSelectionChange = true;
      
      // keep track of the selected index, default to the current one
      int selectIndex = tabbedPane.getSelectedIndex();
 
      // go through each entry in the tab list
      Iterator iter = tabList.iterator();
      while (iter.hasNext()) 
      {
         // get the properties for this panel
         TabPanelProperties tabProp = (TabPanelProperties) iter.next();

         // does the panel belong to the current tab context
         if (!tabProp.hasContext(contextTabPanelName))
         {
            continue;
         }
         
         // get the tab title to see if this is the one
         String tabTitle = tabProp.getName();

         // get the index
         int index = tabbedPane.indexOfTab(tabTitle);
         if (index == -1)
         {
            continue;
         }
         // should the tab be shown
         Component tab = tabbedPane.getComponentAt(index);
         boolean tabEnabledState = true;
         if (tab instanceof TabPanel) 
         {
            TabPanel tp = (TabPanel) tab;
            tabEnabledState = tp.getEnabledState(currentContext);
         }

         if (validContext()
               && tabProp.showTab(currentContext) 
               && tabProp.hasPriviledge(userSec, currentContext)
               && tabEnabledState
            )
         {
            // is it enabled
            if (!tabbedPane.isEnabledAt(index)) 
            {
               if(debugOn())
               {
                  log("enable tab " + tabTitle);
               }
               
               // enable the tab, we can't change it since it's the
               // only valid one
               tabbedPane.setEnabledAt(index, true);
               
               // is this the one that needs to be selected
               if (previousTabTitle != null && 
                     tabTitle.compareTo(previousTabTitle) == 0)
               {
                 selectIndex = index;
               }
            }
         } 
         else 
         {
            // is it enabled
            if (tabbedPane.isEnabledAt(index)) 
            {
               if(debugOn())
               {
                  log("disable tab " + tabTitle);
               }
               
               // disable it, we cannot change selection unless it's
               // the last valid one if it is a disabled tab
               tabbedPane.setEnabledAt(index, false);
            }
         }
      }
      
      // is the current selected but not enabled
      if (selectIndex >= 0 && !tabbedPane.isEnabledAt(selectIndex)) 
      {
         // reset it to the first one on
         selectIndex = -1;
         for (int i = 0; i < tabbedPane.getTabCount(); i++) 
         {
            // is this one enabled
            if (tabbedPane.isEnabledAt(i)) 
            {
               selectIndex = i;
               break;
            }
         }

         // default to the first one
         selectIndex = selectIndex >= 0 ? selectIndex : 0;
      } 
      else if (selectIndex < 0) 
      {
         selectIndex = 0;
      }

      // if we still have a valid index
      if (tabbedPane.getTabCount() > 0) 
      {
         // update the panel to set the title and valid state
         updatePanel();
         
         // make our selection and update
         if (selectIndex != tabbedPane.getSelectedIndex()) 
         {
            tabbedPane.setSelectedIndex(selectIndex);
            changeSelectedTab(selectIndex);
         } 
         
         // is the selected not enabled
         if (!tabbedPane.isEnabledAt(selectIndex)) 
         {
            // clear out the panel
            TabPanel tabPanel = (TabPanel) tabbedPane.getSelectedComponent();
            if (tabPanel != null) 
            {
               tabPanel.clear();
            }
         }
      }
      
      ignoreSelectionChange = false;
   }

   private void updateTabs(TabRenderContext renderContext) 
   {
      currentContext = renderContext;
      
      // The context is stored even when hidden. setVisible(true) rebuilds later if tabsNeedUpdate
      // is set.
      if (!isShowing() == true)
      {
         return;
      }
      
      if(debugOn())
      {
         log("updating tabs");
      }
      
      ignoreSelectionChange = true;
      
      // remove all the current tabs
      for (int i = tabbedPane.getTabCount() - 1; i >= 0; i--) 
      {
         Component tab = tabbedPane.getComponentAt(i);
         if (tab instanceof TabPanel) 
         {
            TabPanel tabPanel = (TabPanel) tab;
            tabPanel.removeTabPanelListener(this);
         }
         tabbedPane.removeTabAt(i);
      }

      // add the tabs with the current tab title to show
      addTabs(currentTabPanelName);
   }

   private void updatePanel() 
   {
      // make sure we are showing, have a selected panel, and the panel is enabled.
      if ( isShowing() == false
            || selectedPanel == null
            || tabbedPane.isEnabledAt(tabbedPane.getSelectedIndex()) == false )
      {
         return;
      }
      
      updateTitle();
      
      if (validContext()) 
      {
         if (debugOn())
         {
            log("calling update for " + selectedPanel.getTagName() + ", context: " + currentContext);
         }
         
         // tell the panel to update
         selectedPanel.update(currentContext);
      }
      else if(debugOn())
      {
         log("not updating " + selectedPanel.getTagName() + ", context invalid: " + currentContext);
      }
   }
   
   public void setVisible( boolean visible ) 
   {
      super.setVisible(visible);

      if (tabsNeedUpdate && visible == true)
      {
         updateTabs(currentContext);
         tabsNeedUpdate = false;
      }
   }

   private void cleanupTabs() 
   {
   	  cleanupTabs(false);
   }
   
   private void cleanupTabs(boolean removeMe) 
   {
      if (tabbedPane == null) 
         return;
        
      // get each tab from the tabbed pane
      for (int i = tabbedPane.getTabCount() - 1; i >= 0; i--) 
      {
         Component tab = tabbedPane.getComponentAt(i);
         if (tab instanceof TabPanel) 
         {
	         // clear out the tab
	         TabPanel tabPanel = (TabPanel) tab;
	         tabPanel.clear();
	         
	         // Listeners are detached only on dispose. A plain cleanup leaves the panels attached.
	         if (removeMe) tabPanel.removeTabPanelListener(this);
         }
      }
   }

   /**
    * Order matters: listeners are detached and the tab pane is dropped first. appContext is nulled
    * only at the end, because it is needed to find the cached session panels.
    */
   public void dispose()
   {
      if (currentContext instanceof PersistableTabRenderContext)
      {
         ((PersistableTabRenderContext)currentContext).removeContextPaneListener(this);
      }
      // A disposed pane has no tab pane or context left to rebuild from, so a later
      // setVisible(true) must not rebuild the tabs.
      tabsNeedUpdate = false;
      
      cleanupTabs(true);
      
      if(tabbedPane != null) 
         tabbedPane.removeChangeListener(this);
      
      // remove our priv listener.      
      userSec.removePrivilegeListener(this);   
      
      if (contextFireTimer != null)
      {
         contextFireTimer.stop();
         contextFireTimer = null;
      }
      
      if (contextPane != null)
      {
         contextPane.removeContextPaneListener(this);
      }
      
      contextFireListener = null;
      contextPane = null;
      selectedPanel = null;
      tabbedPane = null;
      
      lastFocusMap.clear();
      
      Collection tabList = tabPanelFactory.getTabList(tabbedPaneName);
      Iterator iter = tabList.iterator();
      while (iter.hasNext()) 
      {
         TabPanelProperties tabProp = (TabPanelProperties) iter.next();
         String renderer = tabProp.getRenderer();   
         TabPanel tabPanel = (TabPanel)appContext.
            getCachedContextObject(renderer, 
                                   "session");
         // A cached panel is disposed only if no other pane still uses it. Either way its cache
         // entry is removed only in that case.
         if (tabPanel != null && !tabPanel.isInUse()) 
         {
            appContext.removeObject(renderer, "session");    
            Disposer.dispose(tabPanel);
         }
      }

      Disposer.defaultDispose(this);      
      
      appContext = null;
   }
   
   public void windowInitialized(Window w) 
   {
   } // not interested.
   
   public void panelClosing(Container ancestor) 
   {
      dispose();
   }
   
   public void panelOpening(Container ancestor) 
   {
   } // do nothing.
   
   public void panelUndocking(java.awt.Container ancestor) 
   {
   }   // not interested.
   
   private boolean changeSelectedTab(int selectedIndex) 
   {
      boolean result = false;
      selectedPanel = null;
      
      // Every tag hidden by the previous selection is broadcast again with 0 before the new tab's
      // hide list is applied. Each recorded tag is therefore sent once with 1 and once with 0.
      for(int i = 0; i < previousHide.size(); i++)
      {
         try
         {
            WindowBus.broadcast(null, new AutoHideMessage(previousHide.get(i), tabbedPane, 0));
         }
         catch (Throwable e) {}
      }
      previousHide.clear();
      
      if (selectedIndex != -1) 
      {
         Component selectedTab = tabbedPane.getSelectedComponent();
         if (selectedTab instanceof TabPanel && tabbedPane.isEnabledAt(selectedIndex)) 
         {
            result = true;
                        
            // A pending deferred context is dropped so it cannot be applied after the tab switch.
            if(contextFireTimer != null)
            {
                contextFireTimer.stop();
            }

            selectedPanel = (TabPanel) selectedTab;
            
            currentTabPanelName = tabbedPane.getTitleAt(selectedIndex);
            
            TabRenderContext tabContext =  selectedPanel.getContext();
            
            if(debugOn())
            {
               log("changeSelectedTab: context " + tabContext);
            }
            
            String newContextName = (tabContext != null ? tabContext.getContextName() : null);           
            
            // A tab without its own context name reports its title. A named context is resolved
            // through ResourceManager.
            if (newContextName == null || newContextName.length() == 0)
            {
               newContextName = currentTabPanelName;
            }
            else
            {
               newContextName = ResourceManager.getString(newContextName, null);
            }
            
            ContextPaneListener[] listeners = 
               listenerList.
                  getListeners(ContextPaneListener.class);
            
            // Listeners are notified in reverse order of registration.
            for (int i = listeners.length - 1; i >= 0; i--) 
            {
               listeners[i].tabChanged(newContextName, tabContext);
            }
            
            // update the panel to reflect the new selection
            updatePanel();
         }
      }
      
      if (selectedPanel != null)
      {
         checkTabsForHideOnSelect(selectedPanel.getTagName());
      }
      
      // True only when the selected tab is an enabled TabPanel. Callers use this to decide whether
      // to remember the title.
      return result;
   }
   
   private void checkTabsForHideOnSelect(String tagName)
   {
      // get the list of tabs
      Collection tabList = tabPanelFactory.getTabList(tabbedPaneName);
      Iterator iter = tabList.iterator();
      TabPanelProperties tabProp = null;
      
      while(iter.hasNext())
      {
         TabPanelProperties tp = (TabPanelProperties) iter.next();
         if (tp.getTagName().equals(tagName))
         {
            // found our props.
            tabProp = tp;
            break;
         }      
      }
      
      // If props found, then hide any component with tag in the list.
      if (tabProp != null)
      {
         List<String> toHide = tabProp.getHideOnSelect();
         
         for(int i = 0; i < toHide.size(); i++)
         {
            try
            {
               // Each tag is recorded only after its broadcast succeeds. A failing broadcast is
               // skipped without stopping the others.
               String hide = toHide.get(i);
               WindowBus.broadcast(null, new AutoHideMessage(hide, tabbedPane, 1));
               previousHide.add(hide);
            }
            catch (Throwable e) {}
         }
      }
   }
   
   /**
    * Listeners that are components are child panes, so focus inside them counts as focus inside
    * this pane.
    */
   private boolean isDescendingFromChildPane(Component c)
   {
      boolean result = false;
      
      ContextPaneListener[] listeners = 
         listenerList.
            getListeners(ContextPaneListener.class);
      
      for (int i = listeners.length -1; i >= 0; i--)
      {
         if(listeners[i] instanceof Component && SwingUtilities.isDescendingFrom(c, (Component)listeners[i]))
         {
            result = true;
            break;
         }
      }
      return result;
   }
   
   private Component getContextComp(ContextPane cp)
   {  
      Component c = null;
      
      if (cp instanceof TabbedPane)
      {
         c = ((TabbedPane)cp).getSelectedTabPanel();
      }
      else if(cp instanceof Component)
      {
         c = (Component)cp;
      }
      
      return c;
   }
   
   public void stateChanged(ChangeEvent event) 
   {
      // Selection changes made inside addTabs and checkTabs are ignored here.
      if (event.getSource() == tabbedPane && !ignoreSelectionChange) 
      {
         if (debugOn())
         {
            log("--stateChanged: selected index " + tabbedPane.getSelectedIndex());
         }
         if (contextPane != null)
         {  
            Component currentComp = getCurrentWindowContextComp();
            // if the mouse/focus is on us let's reset the context ownership,
            // because another child might have it and a parent needs to get it
            // back (potential context chaining problem b/n views).
            if (currentComp != null
                  && (SwingUtilities.isDescendingFrom(currentComp, tabbedPane) || isDescendingFromChildPane(currentComp)))
            {
               // build component list
               reusableCompList.clear();
               Component c = getContextComp(contextPane);
               if (c != null)
               {
                  reusableCompList.add(c);  
                  
                  for(ContextPane parent=contextPane.getParentContextPane(); parent != null; parent = parent.getParentContextPane())
                  {
                     c = getContextComp(parent);
                     if (c != null)  
                     {  
                        reusableCompList.add(c);  
                     }
                  }
               }
               // reusableCompList is cleared and refilled on each change, and the message keeps a
               // reference to it.
               resetMessage.setComponentList(reusableCompList);
               WindowBus.broadcast(this, resetMessage);
            }
         }
         Component selectedTab = tabbedPane.getSelectedComponent();
         if (selectedTab != null)
         {
            // Focus moves to the new tab before listeners are told about the change.
            requestTabFocus(selectedTab);
         }
         // A context still pending (deferred) is applied first, so the tab chosen shows it.
         if (contextFireTimer != null && contextFireTimer.isRunning())
         {
            contextFireTimer.stop();
            contextFireListener.actionPerformed(null);
         }
         // The remembered title changes only when the new selection is an enabled TabPanel.
         if (changeSelectedTab(tabbedPane.getSelectedIndex())) 
         {
            previousTabTitle = currentTabPanelName;
            if (previousTabMap != null) 
            {
               previousTabMap.put(contextTabPanelName, currentTabPanelName);
            }
         }
      }
   }

   public void tabContextChanged(TabRenderContext renderContext,
                                 String newContextName, 
                                 String tabToSelect) 
   {
      if(debugOn())
      {
         log("--tab context change to " + renderContext);
      }
      
      ContextPaneListener[] listeners = 
         listenerList.
            getListeners(ContextPaneListener.class);
      
      for (int i = listeners.length - 1; i >= 0; i--) 
      {    
         // A non-null context name means the parent must switch its tab set. Otherwise only the
         // context changes, optionally with a tab to select.
         if (newContextName != null)
         {
            listeners[i].tabChanged( ResourceManager.getString(newContextName, null), renderContext);
         }
         else
         {
            listeners[i].contextChanged(renderContext, tabToSelect);
         }
      }
   }

   /**
    * Called from a tab panel when we want some listener higher up 
    * (i.e. the TabRenderFactory if this is a nested tabbed pane), to update
    * the disabled/enabled state of the tabs on the current context.
    */
   public void currentContextUpdated()
   {
      ContextPaneListener[] listeners = 
         listenerList.
            getListeners(ContextPaneListener.class);
                  
      for (int i = listeners.length - 1; i >= 0; i--) 
      {    
         listeners[i].updateCurrentContext();
      }
   }
   
   public void panelTitleChanged(String title) 
   {
      setWindowLabel(title);
   }

   private void updateTitle() 
   {
      if (currentContext != null) 
      {
         setWindowLabel(currentContext.toString());
      }
   }
   
   public void selectTab(String tabName) 
   {
      // get the list of tabs
      Collection tabList = tabPanelFactory.getTabList(tabbedPaneName);
      Iterator iter = tabList.iterator();
      
      // go through each entry in the tab list
      while (iter.hasNext()) 
      {
         // get the properties for this panel
         TabPanelProperties tabProp = (TabPanelProperties) iter.next();
         
         // get the tab title to see if this is the one
         if (tabProp.getTagName().equals(tabName)) 
         {
            // A disabled or absent tab is not selected. Its title is remembered instead, so a
            // later rebuild or re-enable can pick it.
            int index = tabbedPane.indexOfTab(tabProp.getName());
            if (index >= 0 && tabbedPane.isEnabledAt(index))
            {
               if (tabbedPane.getSelectedIndex() != index) 
               {
                  tabbedPane.setSelectedIndex(index);
               }
            }
            else
            {
               // we're not setting the actual selectedIndex, that's okay,
               // we'll have to be sure to update the previous title instead
               previousTabTitle = tabProp.getName();
               if (previousTabMap != null) 
               {
                  previousTabMap.put(contextTabPanelName, previousTabTitle);
               }
            }
            
            // we've found and set our tab, lets break out
            break;
         }
      }

   }
   
   public void setTabEnabledState(String tabName, boolean enabled) 
   {
      int index = tabbedPane.indexOfTab(tabName);
      if (index >= 0)
         tabbedPane.setEnabledAt(index, enabled);
   }
   
   public TabRenderContext getCurrentContext() 
   {
      return currentContext;
   }
   
   public void setValidContext(TabRenderContext renderContext)
   {
      if(renderContext == null) 
         return;
      
      // A copy is taken because the caller may change the context afterwards.
      TabRenderContext finalContext = 
                           (TabRenderContext) renderContext.clone();
      
      if (isShowing() == true) 
      {
         timerContextChanged(finalContext);
      }
      else 
      {
         // While hidden, the update is deferred 500 ms through the shared listener. The listener
         // is given the clone above.
         if (contextFireListener == null) 
         {
            contextFireListener = new UpdateContext(finalContext);
         }
         else 
         {
            contextFireListener.setTabRenderContext(finalContext);
         }

         // If a deferred update is already pending, only its context is replaced and its timer is
         // left running.
         if (contextFireTimer == null) 
         {
            // Runs once after 500 ms; actionPerformed clears the field so the next deferred change
            // starts a new timer.
            contextFireTimer = new Timer(500, contextFireListener);
            contextFireTimer.setRepeats(false);
            contextFireTimer.start();
         }
         else if (!contextFireTimer.isRunning())
         {
            contextFireTimer.setInitialDelay(500);
            contextFireTimer.start();
         }

      }      
   }
      
   public void contextChanged(TabRenderContext renderContext, String tabToSelect) 
   {     
      // check for null context from parent
      if (renderContext == null)
         return;
      
      // make sure we make a copy of the context, as the parent might change it.
      renderContext = (TabRenderContext)renderContext.clone();
      
      // if the context delay is specified, then set a timer, otherwise fire now
      int contextDelay = selectedPanel != null ? selectedPanel.getContextDelay() : 0;   
      // A requested tab skips the delay, because selectTab must run against the context that has
      // just been applied.
      if (contextDelay > 0 && tabToSelect == null) 
      {
         long currentTime = System.currentTimeMillis();
         long delay;
         
         // figure out the correct delay
         if ((currentTime - lastFiredTime) > contextDelay) delay = 500; 
         else delay = contextDelay - (currentTime - lastFiredTime);
         
         // create an update context listener
         if (contextFireListener == null)
            contextFireListener = new UpdateContext(renderContext);
         else
            contextFireListener.setTabRenderContext(renderContext);
         
         if (contextFireTimer == null)
         {
            // create a timer if needed
            contextFireTimer = new Timer((int)delay, contextFireListener);
            contextFireTimer.setRepeats(false);
            contextFireTimer.start();
         }
         else
         {
            // just reset the timer
            contextFireTimer.stop();
            contextFireTimer.setDelay((int)delay);
            contextFireTimer.start();
         }
      }
      else 
      {
         timerContextChanged(renderContext);
         // With a null tabToSelect this does nothing, since no tag name equals null.
         selectTab(tabToSelect);
      }      
   }
   
   public void changeContextNoDelay(TabRenderContext renderContext) 
   {
      if (renderContext != null) 
      {
         // make sure we make a copy of the context, as the parent 
         // might change it.
         renderContext = (TabRenderContext)renderContext.clone();
         // Unlike contextChanged, this neither waits nor selects a tab.
         timerContextChanged(renderContext);
      }
   }
   
   public void updateCurrentContext()
   {
      // get the list of tabs
      Collection tabList = tabPanelFactory.getTabList(tabbedPaneName);

      // go through each entry in the tab list
      Iterator iter = tabList.iterator();
      while (iter.hasNext()) 
      {
         // get the properties for this panel
         TabPanelProperties tabProp = (TabPanelProperties) iter.next();

         // does the panel belong to the current tab context
         if (!tabProp.hasContext(contextTabPanelName)) 
         {
            continue;
         }
         
         // get the tab title to see if this is the one
         String tabTitle = tabProp.getName();
         int index = tabbedPane.indexOfTab(tabTitle);
         if (index >= 0) 
         {
            // should the tab be shown
            Component tab = tabbedPane.getComponentAt(index);
            boolean tabEnabledState = true;
            if (tab instanceof TabPanel) 
            {
               TabPanel tp = (TabPanel) tab;
               tabEnabledState = tp.getEnabledState(currentContext);
            }
            boolean enable = tabProp.showTab(currentContext) && tabProp.hasPriviledge(userSec, currentContext) && tabEnabledState; 
            // Unlike checkTabs, this does not require a valid context and never changes the
            // selection.
            if (!tabbedPane.isEnabledAt(index) && enable) 
            {
               tabbedPane.setEnabledAt(index, true);
            }
            else if(tabbedPane.isEnabledAt(index) && !enable)
            {
               tabbedPane.setEnabledAt(index, false);
            }        
         }
      }

   }

   private void timerContextChanged(TabRenderContext renderContext) 
   {
      if(debugOn())
      {
         log("parent context change to " + renderContext);
      }
      // Panels are cleared before the context is swapped. Enabled states are rechecked only while
      // showing.
      cleanupTabs();
      currentContext = renderContext;
      updateTitle();
      if (isShowing()) 
      {
         checkTabs();
      }
   }
   
   private Component getCurrentWindowContextComp()
   {
      // Only the first answer is used, on the rule that one component owns the window context.
      List list = WindowBus.broadcast(this, gwccMessage);
      
      //we assume only one result as the current context should only be owned by one
      Component comp = null;
      if (list != null && list.size() > 0)
      {
         if (list.get(0) instanceof Component)
         {
            comp = (Component) list.get(0);
         }
      }
      return comp;
   }
   
   public void tabChanged( final String tabName, TabRenderContext renderContext ) 
   {
      if (debugOn())
      {
         log("parent tab change to " + tabName);
      }
      
      // first check if we own current focus, if so then remember what component in our
      // tabbedPane has focus so when we finish the results refresh we can
      // restore it.
      Component focusOwner = getCurrentWindowContextComp();
      // The focused component is remembered per old context tab name, so returning to that context
      // can restore focus.
      if (focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, tabbedPane.getSelectedComponent()))
      { 
         lastFocusMap.put(contextTabPanelName, tabbedPane.getSelectedComponent());
      }      
   
      contextTabPanelName = tabName;
   
      // we need to update now and when we are show if we aren't
      tabsNeedUpdate = true;
      
      // clean up and update the tabs
      cleanupTabs(); 
      updateTabs(renderContext != null ? (TabRenderContext)renderContext.clone() : null);
      
      final Component lastFocus = (Component)lastFocusMap.remove(contextTabPanelName);
   
      // restore focus if any.
      if (lastFocus == tabbedPane.getSelectedComponent())
      {
         SwingUtilities.invokeLater(
            new Runnable()
            {
               public void run()
               {
                  requestTabFocus(lastFocus);
               }
            }
         );
      }
   }
   
   public void addContextPaneListener(ContextPaneListener l) 
   {
      listenerList.add(ContextPaneListener.class, l);
   }

   public void removeContextPaneListener(ContextPaneListener l) 
   {
      listenerList.remove(ContextPaneListener.class, l);
   }

   public ContextPaneListener[] getContextPaneListeners() 
   {
      return
         listenerList.getListeners(ContextPaneListener.class);
   }

   public String getCurrentTabPanelName() 
   {
      return currentTabPanelName;
   }

   public ContextPane getParentContextPane() 
   {
      return contextPane;
   }
   
   class UpdateContext implements ActionListener 
   {
      private TabRenderContext savedTabRenderContext = null;

      public UpdateContext(TabRenderContext renderContext) 
      {
         savedTabRenderContext = renderContext;
      }

      public void actionPerformed(ActionEvent e) 
      {
         lastFiredTime = System.currentTimeMillis();
         // The timer is dropped so the next deferred change creates a new one. lastFiredTime feeds
         // the throttle arithmetic in contextChanged.
         contextFireTimer = null;
         timerContextChanged(savedTabRenderContext);
      }

      public void setTabRenderContext(TabRenderContext renderContext) 
      {
         savedTabRenderContext = renderContext;
      }
   }

   public void privilegeChanged(String group, String privilege)
   {
      if(debugOn())
      {
         log("privilegeChanged: " + group + ", " + privilege);
      }
      
      // Rebuilding with the same context tab name re-runs every privilege check in addTabs.
      tabChanged(contextTabPanelName, currentContext);
   }   
   
   private final boolean debugOn()
   {
      // The global flags are checked first, so the per-module lookup runs only when some debugging
      // is enabled.
      return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) && DebugLog.debugOn(DEBUG_MODULE_NAME);
   }
      
   private final void log(String text)
   {
      StringBuffer output = new StringBuffer(100);
      
      output.append(tabbedPaneName);
      output.append('@');
      // The identity hash tells apart panes with the same name, such as clones.
      output.append(System.identityHashCode(this));
      output.append(": ");
      output.append(text);
      
      DebugLog.log(DEBUG_MODULE_NAME, output.toString());
   }
}
