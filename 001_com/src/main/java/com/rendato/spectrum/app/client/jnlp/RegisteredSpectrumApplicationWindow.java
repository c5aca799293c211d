package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.client.debug.DebuggerConsole;
import com.rendato.spectrum.app.client.preferences.ClientPreferenceManager;
import com.rendato.spectrum.app.client.preferences.PreferenceDialog;
import com.rendato.spectrum.app.swing.panel.JStatusBarPanel;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.window.DefaultRegisteredView;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.WindowInitializedListener;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.GetWindowContextComponentListener;
import com.rendato.spectrum.app.swing.window.bus.ResetWindowContextListener;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.swing.window.bus.WindowContextChangedListener;
import com.rendato.spectrum.app.swing.window.bus.WindowContextComponent;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuItem;
import com.rendato.spectrum.app.swing.window.menu.JMenuAndToolBar;
import com.rendato.spectrum.app.swing.window.menu.MenuChangeListener;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.spectrum.app.swing.window.menu.StandardSpectrumApplicationMenu;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.global.VersionResource;
import com.rendato.util.BrowserLauncher;
import com.rendato.util.ReferenceMap;
import com.rendato.util.log.DebugLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Spectrum main window.
 */
public class RegisteredSpectrumApplicationWindow
    extends DefaultRegisteredView
    implements WindowContextChangedListener,
               GetWindowContextComponentListener,
               ResetWindowContextListener,
               ItemListener,
               ChangeListener,
               MenuChangeListener {
    private static final long serialVersionUID = 1L;
 
    /**
     * The system property which disables the status bar in the main window for the Spectrum app.
     */
    private static final String DIS_STATUS_BAR_PROP = "spectrum-disable-status-bar";
    
    /**
     * The system property which disables the Memory Console.
     */
    private static final String DIS_MEM_CONSOLE_PROP = "spectrum-disable-memory-console";
    
    /**
     * The system property which disables the Debugger Console menu item.
     */
    private static final String DIS_DBG_CONSOLE_PROP = "spectrum-disable-debug-console";
    
    /**
     * Preference keys, stored under the application context's sub-application name by
     * savePreference and read back in setViewContext.
     */
    private static final String STATUS_BAR_PREF = "show-status-bar";
            
    private static final String TOOL_BAR_PREF = "show-tool-bar";

    /**
     * Shared by all windows; only mainWindow loads or saves them. Other windows build their View
     * check boxes and status bar and tool bar from whatever values the statics hold at that
     * moment.
     */
    private static boolean showStatusBar = true;
    
    private static boolean showToolBar = true;

    /**
     * Set to the first instance constructed and never cleared here; each "this == mainWindow" test
     * decides whether a window reads and persists the shared preferences.
     */
    private static RegisteredSpectrumApplicationWindow mainWindow;
    
    private JToolBar toolBar;
    private Container contentPane;
    private JPanel sourcePane;
 
    private JCheckBoxMenuItem toolBarMenu;
    private JCheckBoxMenuItem statusBarMenu;
    
    /**
     * Pairs a component's render context with a time stamp. The stamp is taken when the component
     * loses context focus, and it is refreshed when a reset gives the focus back, so a larger
     * stamp means it held focus more recently.
     */
    private static class WindowContextData {
        RenderContext context;
        long timeStamp;
        public WindowContextData(RenderContext context, long timeStamp) {
            this.context = context;
            this.timeStamp = timeStamp;
        }
    }
    
    /**
     * Guards the one-time part of setViewContext, so repeated calls do not add duplicate menu
     * items, bus registrations or status bars.
     */
    private boolean firstTime = true;
    
    /**
     * Obtained in initCustomizableMenus. checkMenuPrivilege uses it to collapse separators, and
     * disableView looks it up again if it is still null.
     */
    private MenuConfigFactory menuFactory;
    
    /**
     * Both listeners stay null when their lookup in setContentPane throws; disableView checks for
     * that before removing the status bar panel.
     */
    private ServiceStatusListener serviceListener;
    
    private ClientMessageUpdateListener messageListener;
    
    /**
     * Static initializer 
     */
    static {
        // register the menu config factory as a contextual object.
        //
        ContextFactory.registerContextObject("com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory",
                                           MenuConfigFactory.class);

        // Registers the view class under the same name that handleDebugConsole passes to
        // ViewRegistry.openView.
        ViewRegistry.registerViewClass(DebuggerConsole.class,
                                     "com.rendato.spectrum.console.DebuggerConsole",
                                     false,
                                     null);
    }
    
    protected ViewContext prefViewContext;
    
    /**
     * Stores the time when the current context component gained context focus.
     */
    protected long currentContextTimeStamp = 0;
    
    /**
     * Render context of the component with current focus
     */
    protected RenderContext currentContext;
    
    /**
     * Context component with current focus
     */
    protected WeakReference<WindowContextComponent> currentContextComponent = new WeakReference<WindowContextComponent>(null);

    /**
     * Default context used to reset the window context component.
     */
    protected RenderContext defaultContext;
    
    /**
     * Default context component.
     */
    protected WeakReference<WindowContextComponent> defaultContextComponent = new WeakReference<WindowContextComponent>(null);
    
    /**
     * Saves the previous context component and render context to support context reset
     * operations.
     */
    protected ReferenceMap<WindowContextComponent, WindowContextData> previousContextMap
            = new ReferenceMap<WindowContextComponent, WindowContextData>(2, 0);
    
    /**
     * The package name.
     */
    private static String packageName = "com.rendato.spectrum.app.client.jnlp.";
    
    /**
     * The Memory Console window.
     */
    private ConsoleMemoryDialog memoryInfoDialog = null;
    
    /**
     * Default constructor.
     */
    public RegisteredSpectrumApplicationWindow() {
        // Passing null is safe: the other constructor turns a null name into an empty string.
        this(null, LocaleManager.getApplicationLocale());
    }
    
    /**
     * Creates a window with the specified application name and locale.
     */
    public RegisteredSpectrumApplicationWindow(String appName, Locale locale) {
        super(appName != null ? appName : "", locale);
        
        // Only the first window becomes mainWindow; later windows never read or write the shared
        // bar preferences.
        if (mainWindow == null) {
            mainWindow = this;
        }
    }
    
    /**
     * Checks menu/toolbar items and sets the visibility of items based on the user's
     * privileges
     * 
     * @param menu The menu that should be checked, the item could be on a submenu of this menu
     * @param menuName The menu name to check privilege on.
     * @param itemName The menu item name to check privilege on.
     * @param hasPrivilege true/false.
     * @return true if the item is found, false otherwise
     */
    private boolean checkMenuPrivilege(JMenu menu, String menuName, String itemName, boolean hasPrivilege) {
        // Searches the menu depth-first and stops at the first matching item. The loop test on
        // result also ends the scan once a submenu reports a match.
        boolean result = false;
        for (int j = 0; !result && j < menu.getItemCount(); j++) {
            JMenuItem item = menu.getItem(j);
            if (item != null) {
                if (item instanceof JMenu) {
                    // In a submenu the menuName test is made against the submenu's own text, not
                    // the top-level menu's text.
                    result = checkMenuPrivilege((JMenu)item, menuName, itemName, hasPrivilege);
                } else {
                    Action action = item.getAction();
                    // The && operators bind tighter than ||, so an item matches when its parent
                    // menu text equals menuName and either its text starts with itemName, or its
                    // action's "MenuName" value is a prefix of itemName. For example, a MenuName
                    // of "Open" matches the itemName "Open File".
                    if (menu.getText().equals(menuName) &&
                        (item.getText().startsWith(itemName) ||
                         (action != null) && (action.getValue("MenuName") != null) &&
                         itemName.startsWith((String)action.getValue("MenuName")))) {
                        item.setVisible(hasPrivilege);
                        if (action != null) {
                            // this action is also used to create the corresponding toolbar button,
                            // adjust the toolbar if necessary
                            JToolBar tb = getToolBar();
                            // Only the first tool bar button sharing the same Action instance is
                            // changed, because of the break below.
                            for (int k = 0; k < tb.getComponentCount(); k++) {
                                Component c = tb.getComponentAtIndex(k);
                                if (c instanceof JButton) {
                                    JButton b = (JButton)c;
                                    if (b.getAction() == action) {
                                        b.setVisible(hasPrivilege);
                                        break;
                                    }
                                }
                            }
                        }
                        result = true;
                        // The item's visibility has just changed, so the factory is asked to tidy
                        // the separators of the menu that holds it.
                        menuFactory.collapseSeparators(menu);
                    }
                }
            }
        }
        return result;
    }

    /**
     * This is invoked to change the visibility of a specific menu item on the main menu bar
     * 
     * @param menuName The menu name to check privilege on.
     * @param itemName The menu item name to check privilege on.
     * @param hasPrivilege true/false.
     */
    public void itemPrivilegeChanged(String menuName,
                                     String itemName,
                                     boolean hasPrivilege) {
        JMenuBar mb = getJMenuBar();
        // Menus are tried left to right, and the scan stops at the first menu where
        // checkMenuPrivilege reports a change.
        for (int i = 0; i < mb.getMenuCount(); i++) {
            JMenu menu = mb.getMenu(i);
            if (checkMenuPrivilege(menu, menuName, itemName, hasPrivilege)) {
                break;
            }
        }
    }
    
    /**
     * Initializes customizable menus from the current menu factory.
     */
    protected void initCustomizableMenus() {
        try {
            ApplicationContext appContext = getApplicationContext();
            // Uses the name registered in the static initializer. Any failure is printed and
            // leaves menuFactory null, so no custom menus are added.
            menuFactory = (MenuConfigFactory)ContextFactory.getContextObject("com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory",
                    "global",
                    appContext);
            JMenuBar mb = getJMenuBar();
            // Inserts the factory's menus at the index of the current last menu. With five menus
            // they go in at index 4, ahead of the final menu.
            menuFactory.addMenus(mb, mb.getMenuCount() - 1);
            // Makes this window a listener for menu changes; disableView removes it again.
            menuFactory.addMenuChangeListener(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    protected void initOnlineHelpMenus() {
    
        ApplicationContext appContext = getApplicationContext();
        UserSecurityManager userSec = null;
        try {
            // If the lookup throws, userSec stays null and the online bookshelf item below is
            // added but disabled.
            userSec = (UserSecurityManager)ContextFactory.getContextObject(
                        "com.rendato.UserSecurityManager", "global", appContext);
        } catch (Exception ex) {
            DebugLog.log(null, "User Security Manager is not available.");

        }

        StandardSpectrumApplicationMenu menuBar = (StandardSpectrumApplicationMenu) getJMenuBar();
        JMenu helpMenu = menuBar.getHelpMenu();
        JMenuItem supportMenu = new JMenuItem(StandardLabels.CONTACT_SUPPORT);
        supportMenu.setMnemonic(StandardLabels.CONTACT_SUPPORT_HOTKEY);
        supportMenu.getAccessibleContext().setAccessibleDescription(
                                            ResourceManager.getString(RegisteredSpectrumApplicationWindow.class,"supportHelp"));
        // Choosing this item opens the support address built in SupportActionListener.
        supportMenu.addActionListener(new SupportActionListener());
        helpMenu.add(supportMenu);

        JMenuItem itemOnlineBooks = new JMenuItem(ResourceManager.getMenuString(
                                                        RegisteredSpectrumApplicationWindow.class, "books.online"));
        itemOnlineBooks.setMnemonic(ResourceManager.getHotKey(
                                        RegisteredSpectrumApplicationWindow.class, "books.online"));
        itemOnlineBooks.getAccessibleContext().setAccessibleDescription(
                                               ResourceManager.getString(RegisteredSpectrumApplicationWindow.class,
                                               "books.onlineTT"));
        itemOnlineBooks.addActionListener(new BookshelfHelpAction("HID_SOI_HOME"));
        // Enabled only when the security manager exists and grants the "view-online-bookshelf"
        // privilege under "sam".
        itemOnlineBooks.setEnabled(null != userSec && userSec.hasPrivilege("sam", "view-online-bookshelf"));
        helpMenu.add(itemOnlineBooks);
    }

    /**
     * Sets the view context.
     * 
     * @param viewContext The view context.
     */
    public void setViewContext(ViewContext viewContext) {
        super.setViewContext(viewContext);
        
        ApplicationContext appContext = getApplicationContext();
        
        // Only the exact value "T" disables the status bar; any other value, or no property,
        // leaves it on.
        boolean disableStatusBar = "T".equals(System.getProperty(DIS_STATUS_BAR_PROP));
        
        // Only the main window loads the shared flags. Because this runs on every call, each new
        // view context reloads them. A lookup failure is printed and keeps the current values.
        if (this == mainWindow) {
            // Read the preferences
            try {
                PreferenceManager prefManager = (PreferenceManager)ContextFactory.getContextObject(
                                              "com.rendato.PreferenceManager", "global", appContext);
                
                // Both preferences default to true when the user has never saved them.
                showStatusBar = prefManager.getBoolean(appContext.getSubAppName(), STATUS_BAR_PREF, true);
                showToolBar = prefManager.getBoolean(appContext.getSubAppName(), TOOL_BAR_PREF, true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
        if (firstTime) {
            
            // Create the status bar w/services panels
            if( !disableStatusBar ) {
                // The status bar is created only here. When it is disabled none is created here,
                // and every use of statusBar in this class first checks for null.
                statusBar = new JStatusBarPanel(appContext, getRootPane());
                statusBar.setSubtitle(getTitle());
            }               
            WindowBus bus = WindowBus.getBus(this);
            // Registers this window for context messages on its own bus; close unregisters it.
            bus.registerMessageListener(this);
            
            // Status bar menu item
            //
            StandardSpectrumApplicationMenu menuBar = (StandardSpectrumApplicationMenu)getJMenuBar();
            JMenu viewMenu = menuBar.getViewMenu();
            if (!disableStatusBar) {
                // Adds a separator only when the View menu already has items, so the menu never
                // starts with one.
                if (viewMenu.getItemCount() > 0) {
                    viewMenu.addSeparator();
                }
                // The check box starts from showStatusBar. The item listener is added after the
                // state is set, so no initial event fires and itemStateChanged sees only user
                // toggles.
                statusBarMenu = new JCheckBoxMenuItem(ResourceManager.getMenuString(packageName + "RegisteredSpectrumApplicationWindow.StatusBar"),
                                                      showStatusBar);
                statusBarMenu.addItemListener(this); // listen for status bar item changes.
                statusBarMenu.setMnemonic(ResourceManager.getHotKey(packageName + "RegisteredSpectrumApplicationWindow.StatusBar"));
                statusBarMenu.getAccessibleContext().setAccessibleDescription(ResourceManager.getString(
                                                                    packageName + "RegisteredSpectrumApplicationWindow.StatusBarTT", locale));
                viewMenu.add(statusBarMenu);
            }
            
            // Show/Hide Toolbars menu
            //
            JMenu showHideToolbarsMenu = menuBar.getShowHideToolbarsMenu();
              
            // Toolbar menu item
            //
            toolBarMenu = new JCheckBoxMenuItem(ResourceManager.getMenuString(packageName + "RegisteredSpectrumApplicationWindow.ToolBar"),
                                                showToolBar);
            // Toggling this item shows or hides the tool bar through itemStateChanged.
            toolBarMenu.addItemListener(this); // listen for menu item changes.
            toolBarMenu.setMnemonic(ResourceManager.getHotKey(packageName + "RegisteredSpectrumApplicationWindow.ToolBar"));
            toolBarMenu.getAccessibleContext().setAccessibleDescription(ResourceManager.getString(
                                                        packageName + "RegisteredSpectrumApplicationWindow.ToolBarTT", locale));
            showHideToolbarsMenu.add(toolBarMenu);
            
            // Create the customizable and online help menus.
            initCustomizableMenus();
            initOnlineHelpMenus();
                      
            try {    
                // Create the Memory Console
                boolean disableMemConsole = "T".equals(System.getProperty(DIS_MEM_CONSOLE_PROP));
                if ( !disableMemConsole ) {
                    // If the console is disabled or the lookup fails, memoryInfoDialog stays null
                    // and handleMemoryInfo does nothing.
                    memoryInfoDialog = (ConsoleMemoryDialog)ContextFactory.getContextObject("ConsoleMemoryDialog",
                        "application",
                        getApplicationContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Cleared only after all the setup above has run; a lookup failure inside the try
            // blocks does not stop it from being cleared.
            firstTime = false;
        }
    }
    
    /**
     * Sets the content pane.
     */
    public void setContentPane(Container contentPane) {
        // The caller's pane is kept, and getContentPane returns it rather than the wrapper, so
        // child traversal and callers see the inner pane and not the status bar.
        this.contentPane = contentPane;
        // The wrapper holds the content in the center and the status bar in the south slot, which
        // itemStateChanged later empties and fills.
        sourcePane = new JPanel();
        sourcePane.setLayout(new BorderLayout());
        sourcePane.add(contentPane, BorderLayout.CENTER);
        // The status bar is added only if it exists (it is created in setViewContext) and the
        // shared flag says to show it.
        if (showStatusBar && statusBar != null) {
            sourcePane.add(statusBar, BorderLayout.SOUTH);
        }
        super.setContentPane(sourcePane);
        
        // add the statusbar panel to the info listeners.
        if (statusBar != null) {
            ApplicationContext appContext = getApplicationContext();
            
            // Lookup failures are ignored, which can leave a listener null. disableView then skips
            // removing the panel from that listener.
            try {
                // Service Status message updates.
                serviceListener = (ServiceStatusListener)ContextFactory.getContextObject("ServiceStatusListener",
                                                                                        "application",
                                                                                        appContext);
                serviceListener.addPanel(statusBar);
            } catch (Exception e) {
            }
            
            try {
                // new server messages currently in the Message Center.
                messageListener = (ClientMessageUpdateListener)ContextFactory.getContextObject("ClientNewServerMessagesListener",
                                                                                        "application",
                                                                                        appContext);
                // Same registration for counts of new server messages; disableView removes the
                // panel from both listeners.
                messageListener.addPanel(statusBar);
            } catch (Exception e) {
            }
        }
        
        StandardSpectrumApplicationMenu menuBar = (StandardSpectrumApplicationMenu)getJMenuBar();
        // The tool bar belongs to the menu bar; this window only fills it and keeps a reference
        // for getToolBar and close.
        toolBar = menuBar.getToolBar();

        // Notify children that they have been added to a window
        //
        WindowUtils.traverseChildren(getContentPane(), new WindowUtils.Traverser() {
            public void processComponent(Component c) {
                if (c instanceof WindowInitializedListener) {
                    ((WindowInitializedListener)c).windowInitialized(RegisteredSpectrumApplicationWindow.this);
                }
            }
        },
        false);

        // initialize the toolbar
        //
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        // Builds the tool bar from the menus only two levels deep: top-level menu items and the
        // items of their direct submenus. Items nested deeper get no button and no change
        // listener.
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenu menu = menuBar.getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                JMenuItem item = menu.getItem(j);
                if (item instanceof JMenu) {
                    JMenu childMenu = (JMenu)item;
                    // this is a submenu
                    for (int k = 0; k < childMenu.getItemCount(); k++) {
                        JMenuItem gcItem = childMenu.getItem(k);
                        setupToolBarButton(toolBar, gcItem);
                    }
                }
                else {
                    setupToolBarButton(toolBar, item);
                }
            }
        }
        // The tool bar is shown only if the preference allows it and at least one button was
        // added.
        menuBar.setToolBarVisible(showToolBar && (toolBar.getComponentCount()>0));
    }
    
    /**
     * Notifies the view of a title change.
     */
    public void setTitle(String title) {
        // Keeps the status bar subtitle in sync with the window title, as setViewContext does when
        // the bar is created.
        super.setTitle(title);
        if (statusBar != null) {
            statusBar.setSubtitle(title);
        }
    }
    
    /**
     * An item gets a button only if its action has an "action_tb_button" value or a small icon. A
     * ready-made component stored under "action_tb_button" is reused; otherwise a new
     * JToolBarButton wraps the action.
     */
    private void setupToolBarButton(JToolBar toolBar, JMenuItem item) {
        Action action = null;
        Component b = null;
        Integer pos = null;
        Boolean separator = null;
        if (item != null) {
            if ((action = item.getAction()) != null) {
                if ((action.getValue("action_tb_button") != null)
                    || (action.getValue(Action.SMALL_ICON) != null )){
                    pos = (Integer) action.getValue("action_tb_button_pos");
                    separator = (Boolean) action.getValue("action_tb_separator");
                    if ((b = (Component)action.getValue("action_tb_button")) == null) {
                        b = new JToolBarButton(action);
                        // A ContextMenuItem is told about the button only when the button is newly
                        // created here.
                        if (item instanceof ContextMenuItem) {
                            ((ContextMenuItem)item).setToolBarButton((JToolBarButton)b);
                        }
                    }
                }
            }
            
            if (b != null) {
                if (pos != null){
                    // With a position, the button is inserted at that index and the optional
                    // separator right after it. For example, pos 3 puts the button at index 3 and
                    // the separator at index 4.
                    toolBar.add(b, pos.intValue());
                    if (separator != null && separator.booleanValue ()) {
                       JSeparator sep = new JMenuAndToolBar.ToolBarSeparator ();
                       toolBar.add (sep, pos.intValue() + 1);
                    }
                } else {
                    // Without a position, the button and then the separator are appended at the
                    // end.
                    toolBar.add(b);
                    if (separator != null && separator.booleanValue ()) {
                        JSeparator sep = new JMenuAndToolBar.ToolBarSeparator ();
                        toolBar.add (sep);
                    }                   
                }
            }
            
            if (b != null) {
                // The button starts with the same visibility as its menu item, so items hidden for
                // lack of privilege also hide their button.
                b.setVisible(item.isVisible());
            }
            
            // Every non-null item gets the change listener, even one without a button, so
            // stateChanged can show its description in the status bar while it is armed.
            item.addChangeListener(this);
        }
    }

    /**
     * Returns the content pane.
     */
    public Container getContentPane() {
        return contentPane;
    }
    
    /**
     * Disables the view that all objects contained by this view can be
     * garbage collected.
     */
    protected void disableView() {
        // remove status bar from the service and message listeners.
        //
        if (statusBar != null) {
            // Either listener may be null if its lookup failed in setContentPane.
            if (serviceListener != null) {
                serviceListener.removePanel(statusBar);
            }
            if (messageListener != null) {
                messageListener.removePanel(statusBar);
            }
        }
        try {
            // If initCustomizableMenus never stored the factory, it is looked up again so the
            // listener can still be removed; all errors are ignored.
            if (menuFactory == null) {
                menuFactory = (MenuConfigFactory)ContextFactory.getContextObject("com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory",
                    "global",
                    this.getApplicationContext());
            }
            if (menuFactory != null) {
                menuFactory.removeMenuChangeListener(this);
            }
        } catch (Throwable e) {
            // ignored
        }
    }

    /**
     * This method cleans up all references.
     */
    public boolean close() {
        // The superclass close runs first, then this window's registrations are undone.
        super.close();
        
        disableView();
        
        // Remove the bus listener
        WindowBus bus = WindowBus.getBus(this);
        // Matches the registration made in the first call to setViewContext.
        bus.unregisterMessageListener(this);
        Disposer.dispose(toolBar);
        // Dropping these references lets the window's panes and menu items be collected;
        // getContentPane returns null from now on.
        contentPane = null;
        sourcePane = null;
        toolBarMenu = null;
        statusBarMenu = null;
        return true;
    }
    
    /**
     * Returns the tool bar.
     */
    public JToolBar getToolBar() {
        return toolBar;
    }
    
    // Passes the new context to the context-aware items of the menu and its submenus
    //
    private void windowContextChanged(RenderContext context, JMenu menu) {
        // A ContextMenuItem always receives the new context, even a null one. An ordinary item
        // whose action is a ContextMenuAction gets the context, or is disabled when the context is
        // null. Submenus are handled recursively.
        for (int j = 0; j < menu.getItemCount(); j++) {
            JMenuItem item = menu.getItem(j);
            if (item instanceof ContextMenuItem) {
                ((ContextMenuItem)item).setContext(context);
            }
            else if (item instanceof JMenu) {
                windowContextChanged(context, (JMenu)item);
            } else if (item != null) {
                Action action = item.getAction();
                if (action instanceof ContextMenuAction) {
                    if (context != null) {
                        ((ContextMenuAction)action).setContext(context);
                    } else {
                        action.setEnabled(false);
                    }
                }
            }
        }
    }
    
    /**
     * Invoked when the window context changes.
     */
    public void windowContextChanged(RenderContext context, WindowContextComponent contextComponent) {
        // A normal focus change, not a reset.
        windowContextChanged(context, contextComponent, false);
    }
    
    /**
     * Invoked when the window context changes or is reset.
     */
    private void windowContextChanged(RenderContext context, WindowContextComponent contextComponent, boolean reset) {
        // Every menu is updated before the focus bookkeeping, whether or not the component
        // changed.
        JMenuBar menuBar = getJMenuBar();
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            windowContextChanged(context, menuBar.getMenu(i));
        }
        
        // The same stamp is used for the component losing focus and, on a reset, for the one
        // regaining it.
        currentContextTimeStamp = System.currentTimeMillis();
        if (!reset) {
            WindowContextComponent current = currentContextComponent.get();
            // If the same component reports again, only the menus and currentContext change; no
            // focus events fire.
            if (current != contextComponent) {
                if (current != null) {
                    // The outgoing component is saved with the context it held, so
                    // resetWindowContext can restore it.
                    previousContextMap.put(current, new WindowContextData(currentContext, currentContextTimeStamp));
                    current.lostContextFocus();
                }
                currentContextComponent = new WeakReference<WindowContextComponent>(contextComponent);
                if (contextComponent != null) {
                    contextComponent.gainedContextFocus();
                }
            }
        } else {
            // On a reset the switch always happens, even to the same component, which then gets
            // lostContextFocus followed by gainedContextFocus. The outgoing component is not saved
            // to the map.
            WindowContextComponent current = currentContextComponent.get();
            if (current != null) {
                current.lostContextFocus();
            }
            currentContextComponent = new WeakReference<WindowContextComponent>(contextComponent);
            if (contextComponent != null) {
                WindowContextData d = previousContextMap.get(contextComponent);
                if (d != null) {
                    // Refreshing the restored component's stamp makes it the newest entry for
                    // later resets.
                    d.timeStamp = currentContextTimeStamp;
                }
                contextComponent.gainedContextFocus();
            }
        }
        // Always updated last, so while the focus events fire, currentContext still holds the
        // previous context.
        currentContext = context;
    }
    
    /** 
     * Set the default or base context of this component.
     */
    public void resetWindowContext(List<Component> componentList) {
        // The default component and context are the fallback when no saved entry lies inside the
        // given components.
        WindowContextComponent previousComp = defaultContextComponent.get();
        RenderContext previousContext = defaultContext;
        Iterator<Map.Entry<WindowContextComponent, WindowContextData>> iter = previousContextMap.entrySet().iterator();
        // Starting at -1 lets any saved entry with a non-negative stamp win the first comparison.
        long lastTimeStamp = -1;
        while (iter.hasNext()) {
            Map.Entry<WindowContextComponent, WindowContextData> e = iter.next();
            WindowContextComponent wc = e.getKey();
            // Only entries that are AWT components can be matched, because containment is tested
            // with SwingUtilities.isDescendingFrom, which also counts the component itself.
            if (wc instanceof Component) {
                Component contextComp = (Component)wc;
                for (int i = 0; i < componentList.size(); i++) {
                    Component c = componentList.get(i);
                    if (SwingUtilities.isDescendingFrom(contextComp, c)) {
                        WindowContextData d = e.getValue();
                        // Keeps the newest matching entry. For example, if A was saved at 100 and
                        // B at 250 and both are inside the list, B and its context are restored.
                        if (d.timeStamp > lastTimeStamp) {
                            previousComp = wc;
                            previousContext = d.context;
                            lastTimeStamp = d.timeStamp;
                        }
                    }
                }
            }
        }
        
        // The reset path switches focus even when the chosen component already holds it.
        windowContextChanged(previousContext, previousComp, true);
    }
    
    /**
     * Gets the current context that has the focus by this main window.
     */
    public WindowContextComponent getWindowContextComponent() {
        // Returns null once the weakly referenced component has been collected.
        return currentContextComponent != null ? currentContextComponent.get() : null;
    }
    
    public RenderContext getCurrentContext() {
        return currentContext;
    }
    
    /**
     * Saves a boolean user preference.
     * 
     * @param pref The preference key.
     * @param value The preference value
     */
    private void savePreference(String pref, boolean value) {
        // Writes the value under the sub-application name, then saves asynchronously; any failure
        // is only printed.
        try {
            PreferenceManager prefManager = (PreferenceManager)ContextFactory.getContextObject("com.rendato.PreferenceManager", 
                                                                            "global", 
                                                                            viewContext.getApplicationContext());
            prefManager.setBoolean(viewContext.getApplicationContext().getSubAppName(), pref, value);
            prefManager.saveUserPreferencesAsync(viewContext.getApplicationContext().getSubAppName(), pref);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged(ItemEvent e) {
        // Only the two View check boxes register this listener, so the source is always one of
        // them.
        JMenuItem source = (JMenuItem)e.getItemSelectable();
        if (toolBarMenu == source) { 
            StandardSpectrumApplicationMenu menuBar = (StandardSpectrumApplicationMenu)getJMenuBar();
            // Only the main window persists the change; other windows just show or hide their own
            // bar.
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                // hide
                if (this == mainWindow) {
                    showToolBar = false;
                    savePreference(TOOL_BAR_PREF, showToolBar);
                }
                menuBar.setToolBarVisible(false);
                // validate re-lays out the window after the tool bar changes visibility.
                validate();
            } else {
                // show
                if (this == mainWindow) {
                    showToolBar = true;
                    savePreference(TOOL_BAR_PREF, showToolBar);
                }
                menuBar.setToolBarVisible(true);
                validate();
            }   
            
        } else if (statusBarMenu == source) {
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                // hide
                if (this == mainWindow) {
                    showStatusBar = false;
                    savePreference(STATUS_BAR_PREF, showStatusBar);
                }
                // Removes the status bar from the wrapper's south slot; the show branch puts it
                // back there.
                sourcePane.remove(statusBar);
                validate();
            } else {
                // show
                if (this == mainWindow) {
                    showStatusBar = true;
                    savePreference(STATUS_BAR_PREF, showStatusBar);
                }
                sourcePane.add(statusBar, BorderLayout.SOUTH);
                validate();
            }            
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {
        // Fires for any model change of an item set up in setupToolBarButton, including arming as
        // the pointer or keyboard moves over it.
        Object source = e.getSource();
        // These are currently only intended for menu items
        if (source instanceof JMenuItem) {
            JMenuItem mi = (JMenuItem)source;
            // An armed item shows its action's long description in the status bar and switches to
            // a "RolloverIcon" if the action has one.
            if (mi.isArmed()) {
                Action action = mi.getAction();
                
                if (action != null) {
                    // update statusbar
                    if (statusBar != null) {
                        statusBar.setStatusText((String)action.getValue(Action.LONG_DESCRIPTION));
                    }
                    
                    // update icon
                    Icon roIcon = (Icon)action.getValue("RolloverIcon");
                    if (roIcon != null) {
                        mi.setIcon(roIcon);
                    }
                } else {
                    if (statusBar != null) {
                        // Items without an action fall back to their accessible description.
                        statusBar.setStatusText(mi.getAccessibleContext().getAccessibleDescription());
                    }
                }
            } else {
                if (statusBar != null) {
                    // When the item is no longer armed, the status text is cleared and the
                    // action's small icon, if any, is restored.
                    statusBar.setStatusText("");
                }
                
                Action action = mi.getAction();
                if (action != null) {
                    // reset icon
                    Icon dIcon = (Icon)action.getValue(Action.SMALL_ICON);
                    if (dIcon != null) {
                        mi.setIcon(dIcon);
                    }
                }
            }
        }
    }

    /**
     * Returns true to indicate that this view supports user preferences.
     * 
     * @return true
     */
    public boolean supportsPreferences(){
        return true;
    }
    
    /**
     * Displays the preference dialog window.
     */
    public void handlePreferences() {
        // All view cursors show busy while the dialog is built and shown, and return to normal
        // once setVisible returns.
        ViewRegistry.setAllCursorsToBusy();
        
        PreferenceDialog d = new PreferenceDialog (this, getApplicationContext());
        d.setVisible (true);
        
        ViewRegistry.setAllCursorsToNormal();
    }
    
    /**
     * Returns whether the memory menu is enabled.
     * 
     * @return true unless the Memory Console is disabled
     */
    public boolean supportsMemoryMenu(){
        // The memory menu is offered unless the property is exactly "T", the same test
        // setViewContext uses before creating the console.
        boolean dis = "T".equals(System.getProperty(DIS_MEM_CONSOLE_PROP));
        return !dis;
    }

    /**
     * Shows the Memory Console.
     */
    public void handleMemoryInfo() {
        // Does nothing when the console was disabled or its lookup failed.
        if ( memoryInfoDialog != null ) {
            // if the dialog is iconified, restore it to its normal state.
            int state = memoryInfoDialog.getExtendedState();
            // Clears only the iconified bit and keeps the other state bits. For example,
            // ICONIFIED|MAXIMIZED_BOTH (1|6 = 7) becomes 6, so the window returns maximized.
            if ( (state & Frame.ICONIFIED) > 0 ) {
                state = state & ~Frame.ICONIFIED;
                memoryInfoDialog.setExtendedState (state);
            }
            
            // now show the window
            memoryInfoDialog.setVisible(true);
        }
    }
    
    /**
     * The debug menu is offered unless the property is exactly "T".
     */
    public boolean supportsDebugMenu(){
        boolean dis = "T".equals(System.getProperty(DIS_DBG_CONSOLE_PROP));
        return !dis;
    }

    /**
     * Opens the Debugger Console.
     */
    public void handleDebugConsole() {
        try {
            // The preference manager is cast to ClientPreferenceManager. A failed lookup or cast
            // is caught and printed, and no console opens.
            ClientPreferenceManager prefManager = (ClientPreferenceManager)ContextFactory.getContextObject("com.rendato.PreferenceManager", 
                                                                                        "global", 
                                                                                        this.getApplicationContext());
            // Uses the view name registered in the static initializer and passes the preference
            // manager as an init parameter keyed by its class.
            ViewContext viewContext = new ViewContext("com.rendato.spectrum.console.DebuggerConsole", this.getApplicationContext());
            viewContext.setInitParameter(ClientPreferenceManager.class, prefManager);
            ViewRegistry.openView(viewContext);
        } catch(Exception e) {
            e.printStackTrace();
        }

    }
    
    private class SupportActionListener implements ActionListener {
        /**
         * Creates a new SupportActionListener instance.
         *
         */
        public SupportActionListener() {
        }

        public void actionPerformed(ActionEvent e) {
            // Builds the address as protocol + "://" + URL from VersionResource.
            String command = VersionResource.getSupportProtocol() + "://" + VersionResource.getSupportURL();
            try {
                BrowserLauncher.openURL(command);
            } catch (Throwable ex) {
                // On any failure to open the browser, an error dialog shows the address and the
                // exception text.
                WindowUtils.showMessageDialog(RegisteredSpectrumApplicationWindow.this,
                                              ResourceManager.formatString("com.rendato.spectrum.app.swing.util.ComponentHyperlinkHandler.urlErr",
                                                                           new Object[]{command, ex.toString()}),
                                                                           StandardLabels.ERROR, 
                                                                           JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
