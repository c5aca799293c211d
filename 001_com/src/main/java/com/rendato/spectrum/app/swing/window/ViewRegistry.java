/*
 * Keeps a process-wide registry that maps view names to view classes and tracks the open instances
 * of each, as lists keyed by that name. Callers register classes, either directly or from a
 * semicolon-delimited string. They then open views by a ViewContext whose registry name selects
 * the class, and openView checks authorization, reuses or creates an instance, and attaches one
 * shared closing listener. The window close button therefore routes through closeView. Closing the
 * first window opened counts as leaving the application: every open view is asked to exit, exit
 * listeners are notified and the JVM stops. The open-view map is locked on itself only while a
 * list is fetched or created, and each list is a Vector.
 */
package com.rendato.spectrum.app.swing.window;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.config.AuthConstraint;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.global.VersionResource;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ViewRegistry
{
    public static String DEBUG_MODULE_NAME = "ViewRegistry";

    /**
     * Registers the debug module when the class loads, so that debugOn and log can address it by
     * DEBUG_MODULE_NAME.
     */
    static
    {
        DebugLog.addModule(DEBUG_MODULE_NAME, "VIEW_REGISTRY", "View Registry",
                           false);
    }

    public static Cursor BUSY_CURSOR = new Cursor(Cursor.WAIT_CURSOR);
    public static Cursor NORMAL_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);


    /**
     * A single listener instance is attached to every view this class opens, so every close
     * request reaches closeView.
     */
    protected static ViewClosingListener exitListener =
            new ViewClosingListener();

    /**
     * Registered view hash table.
     */
    protected static Map registeredViewClasses = new Hashtable();

    /**
     * Current views that are open.
     */
    protected static Map currentViews = new HashMap();

    /**
     * Number of open views.
     */
    private static int openViewCount = 0;

    /**
     * Set by the three-argument openView to the first opened view that is a Window, and never
     * reset there. closeView treats it as the application window, and message dialogs fall back to
     * it as their parent.
     */
    private static Window mainWindow;

    /**
     * Listeners are notified in the order they were added, just before the JVM exits.
     */
    private static ArrayList exitListenerList = new ArrayList();

    /**
     * Filled during exitAllViews with each exiting view that is a PersistableView, and cleared
     * again if any view vetoes the exit.
     */
    private static ArrayList persistableViewList = new ArrayList();

    public static void addExitListener(ExitListener l)
    {
        exitListenerList.add(l);
    }

    public static void removeExitListener(ExitListener l)
    {
        exitListenerList.remove(l);
    }


    /**
     * Registers views using a semi-colon delimited list of parameters.
     * Each parameter has the form:
     * <PACKAGE>.<CLASS NAME> @ <viewRegistryName> [ @ true | false ]
     */
    public static void
    registerViews(String viewRegistries)
    {
        // A null string registers nothing, and each entry is handled on its own, so one bad entry
        // does not stop the rest.
        if (viewRegistries != null)
        {
            StringTokenizer st = new StringTokenizer(viewRegistries, ";");
            while (st.hasMoreTokens())
            {
                String className = null;
                try
                {
                    Class clazz = null;
                    String viewName = null;
                    boolean createNewView = true;
                    AuthConstraint authConstraint = null;
                    // For example, "pkg.SomeView @ detail @ false" yields class pkg.SomeView, name
                    // "detail" and createNewView false. With the third field left out,
                    // createNewView stays true, and any value other than "true" (in any case)
                    // makes it false.
                    String reg = st.nextToken().trim();
                    StringTokenizer entryST =
                            new StringTokenizer(reg, "@");
                    if (entryST.hasMoreTokens())
                    {
                        className = entryST.nextToken().trim();
                        clazz = Class.forName(className);
                        className = null;
                        if (entryST.hasMoreTokens())
                        {
                            viewName = entryST.nextToken().trim();
                            if (entryST.hasMoreTokens())
                            {
                                String newWindowStr = entryST.nextToken().trim();
                                createNewView =
                                        "true".equalsIgnoreCase(newWindowStr);
                            }
                        }
                    }

                    // An entry without a view name is skipped. Entries from this string carry no
                    // authorization constraint, so isUserAuthorizedFor lets every user open them.
                    if (clazz != null && viewName != null)
                        ViewRegistry.registerViewClass(clazz,
                                                       viewName,
                                                       createNewView,
                                                       authConstraint);
                } catch (Throwable e)
                {
                    // Any failure for an entry, such as a class that cannot be found or one that
                    // is not a RegisteredView, is printed and the loop moves on to the next entry.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Registers an class with the view registry.  This class should be an instance of
     * a RegisteredView.
     *
     * @param viewClass                  Class to register.  Instances of this class should implement
     *                                   the RegisteredView.class interface.
     * @param registryName               Name by which the viewClass will be registered.
     * @param createNewViewForDiffContext If true, each open view instance can only be used
     *                                   for one viewContext.  A findView will only return open
     *                                   views for the requested viewContext.
     * @param authConstraint             Authorization constraint to apply to the viewClass.
     */
    public static void registerViewClass(Class viewClass,
                                         String registryName,
                                         boolean createNewViewForDiffContext,
                                         AuthConstraint authConstraint) throws IllegalArgumentException
    {
        // The first registration of a name wins, and later ones for the same name are ignored. A
        // mismatch is logged only when debugging is on and the class differs.
        ViewRegistration existingRegistry =
                (ViewRegistration) registeredViewClasses.get(registryName);
        if (existingRegistry == null)
        {
            // The constructor throws IllegalArgumentException when viewClass does not implement
            // RegisteredView, and in that case nothing is stored.
            ViewRegistration viewRegistration =
                    new ViewRegistration(viewClass,
                                         registryName,
                                         createNewViewForDiffContext,
                                         authConstraint);
            registeredViewClasses.put(registryName, viewRegistration);
        } else
        {
            if (debugOn() &&
                    (existingRegistry.getViewClass() != viewClass))
            {
                log("ViewRegistry.registerViewClass ERROR: Trying to register class: " + viewClass +
                    " for existing registry: " + existingRegistry);
            }
        }
    }

    /**
     * Forces no new window, and turns an IllegalArgumentException into a null return.
     */
    public static RegisteredView openView(ViewContext viewContext)
    {
        RegisteredView rv = null;
        try
        {
            rv = openView(viewContext, false);
        } catch (IllegalArgumentException e)
        {
            rv = null;
        }
        return rv;
    }

    /**
     * Registers a view that the caller has already built. Unlike the other openView, it does no
     * authorization check, does not set mainWindow, and calls display on the current thread.
     */
    public static void openView(ViewContext viewContext,
                                RegisteredView newView)
    {
        List viewList;
        synchronized (currentViews)
        {
            // The list is fetched or created under the map lock, so two threads cannot each put a
            // separate list for the same name.
            viewList = (List) currentViews.get(viewContext.getViewRegistryName());
            if (viewList == null)
            {
                viewList = new Vector();
                currentViews.put(viewContext.getViewRegistryName(), viewList);
            }
        }
        newView.setViewContext(viewContext);
        viewList.add(newView);
        ViewRegistry.openViewCount++;
        newView.addWindowListener(exitListener);
        // The frame does nothing on its own when closed, so the shared listener can route the
        // close through closeView, where the view may refuse.
        newView.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        newView.display();
    }

    /**
     * @param viewContext
     * @param forceNewView True to force a new window, if creation of new views is supported.
     */
    public static RegisteredView openView(ViewContext viewContext,
                                          boolean forceNewView)
    {
        RegisteredView foundView = null;
        ViewRegistration viewRegistration =
                (ViewRegistration) registeredViewClasses.get(viewContext.getViewRegistryName());
        if (viewRegistration != null)
        {
            if (viewRegistration.isUserAuthorizedFor(viewContext.getApplicationContext()))
            {
                boolean addNewWindowListener = false;

                // When forceNewView is false, an existing view is reused where the registration
                // allows it. Otherwise, or when none fits, a new instance is created.
                if (!forceNewView)
                    foundView = findExistingView(viewContext, viewRegistration, true);

                if (foundView == null)
                {
                    foundView = createNewView(viewContext, viewRegistration);
                    addNewWindowListener = true;
                }

                if (foundView != null)
                {
                    // The first Window opened through this method becomes the main window, and
                    // closing it later exits the whole application.
                    if (foundView instanceof Window && mainWindow == null)
                        mainWindow = (Window) foundView;

                    // Only a freshly created view gets the listener; a reused view already had it
                    // attached when it was created here.
                    if (addNewWindowListener)
                    {
                        foundView.addWindowListener(exitListener);
                        foundView.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                    }

                    // display runs on the Swing event thread, either directly or queued through
                    // invokeLater when called from another thread. A queued display means the view
                    // is returned before it is shown.
                    if(SwingUtilities.isEventDispatchThread())
                    {
                        foundView.display();
                    }
                    else
                    {
                        final RegisteredView view = foundView;
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                view.display();
                            }
                        });
                    }
                }
            } else
            {
                if (ViewRegistry.debugOn())
                    ViewRegistry.log("ViewRegisty.openView: User is not " +
                                     "authorized for: " + viewRegistration);
            }
        } else
        {
            if (ViewRegistry.debugOn())
                ViewRegistry.log("ViewRegisty.openView: Unable to find view " +
                                 "registry for: " + viewContext);
        }

        // Returns null when the name is not registered, the user is not authorized, or creation
        // failed.
        return foundView;
    }

    private static RegisteredView findExistingView(ViewContext viewContext,
                                                   ViewRegistration viewRegistration,
                                                   boolean initialize)
    {
        RegisteredView foundView = null;

        List viewList;
        synchronized (currentViews)
        {
            viewList = (List) currentViews.get(viewContext.getViewRegistryName());
        }
        if (viewList != null && viewList.size() > 0)
        {
            // With createNewViewForDiffContext true, only a view whose context equals the
            // requested one is returned. Otherwise the first open view serves every context.
            if (viewRegistration.getCreateNewViewForDiffContext())
            {
                for (int i = 0; i < viewList.size(); i++)
                {
                    RegisteredView next = (RegisteredView) viewList.get(i);
                    ViewContext vc = next.getViewContext();
                    if (viewContext.equals(vc))
                    {
                        foundView = next;
                        break;
                    }
                }
            } else
            {
                foundView = (RegisteredView) viewList.get(0);
                // When initialize is true, the shared view is retargeted to the new context. If it
                // rejects that context with IllegalArgumentException, null is returned so that
                // openView creates a new instance instead.
                if (initialize)
                {
                    try
                    {
                        foundView.setViewContext(viewContext);
                    } catch (IllegalArgumentException e)
                    {
                        foundView = null;
                    }
                }
            }
        }
        return foundView;
    }

    /**
     * Looks up an open view without retargeting it (initialize is false), so a shared view keeps
     * its current context. Returns null if the name is not registered or no view matches.
     */
    public static RegisteredView findView(ViewContext viewContext)
    {
        RegisteredView foundView = null;
        ViewRegistration viewRegistration =
                (ViewRegistration) registeredViewClasses.get(viewContext.getViewRegistryName());
        if (viewRegistration != null)
        {
            foundView = findExistingView(viewContext, viewRegistration, false);
        }
        return foundView;
    }

    private static RegisteredView createNewView(ViewContext viewContext,
                                                ViewRegistration viewRegistration)
    {
        RegisteredView newView = null;
        List viewList;
        synchronized (currentViews)
        {
            viewList = (List) currentViews.get(viewContext.getViewRegistryName());
            if (viewList == null)
            {
                viewList = new Vector();
                currentViews.put(viewContext.getViewRegistryName(), viewList);
            }
        }

        try
        {
            // Calls the no-argument constructor by reflection. The cast holds because
            // ViewRegistration accepts only RegisteredView classes.
            newView = (RegisteredView) viewRegistration.getViewClass().newInstance();
            // The context is set before the view is added, so a view that rejects it with
            // IllegalArgumentException is neither listed nor counted.
            newView.setViewContext(viewContext);
            viewList.add(newView);
            ViewRegistry.openViewCount++;
        }
        catch (IllegalArgumentException e)
        {
            newView = null;
        }
        catch (InstantiationException e)
        {
            newView = null;
            // Instantiation and access failures are logged with the class and registry name, and
            // null is returned.
            ErrorLog.logException(ViewRegistry.class,
                                  "INSTANTIATION_EXCEPTION",
                                  new Object[]{viewRegistration.getViewClass(),
                                               viewContext.getViewRegistryName()},
                                  e,
                                  true);
        }
        catch (IllegalAccessException e)
        {
            newView = null;
            ErrorLog.logException(ViewRegistry.class,
                                  "ILLEGAL_ACCESS_EXCEPTION",
                                  new Object[]{viewRegistration.getViewClass(),
                                               viewContext.getViewRegistryName()},
                                  e,
                                  true);
        }

        return newView;
    }

    /**
     * Closes with the exit prompt enabled, in case the view is the main window.
     */
    public static void closeView(RegisteredView viewToClose)
    {
        closeView(viewToClose, true);
    }

    public static void closeView(RegisteredView viewToClose,
                                 boolean promptForExit)
    {
        boolean viewFound = false;
        List viewList;
        synchronized (currentViews)
        {
            // The view is found through its own registry name, and matched in the list by equals.
            viewList = (List) currentViews.get(viewToClose.getViewRegistryName());
        }
        if (viewList != null)
        {
            for (int i = 0; i < viewList.size(); i++)
            {
                RegisteredView next = (RegisteredView) viewList.get(i);
                if (next.equals(viewToClose))
                {
                    viewFound = true;
                    // Closing the main window becomes an application exit, which goes through
                    // every open view and may prompt the user.
                    if(viewToClose == mainWindow)
                    {
                        ViewRegistry.exitAllViews(viewToClose, promptForExit);
                        break;
                    }
                    else if (viewToClose.close())
                    {
                        ViewRegistry.openViewCount--;
                        viewList.remove(i);
                        i--;
                    }
                    break;
                }
            }
        }

        // A view that is not tracked here is still asked to close, and the result is ignored.
        if (!viewFound)
            viewToClose.close();
    }

    /**
     * Returns the live list, not a copy. It holds entries only after exitAllViews has passed over
     * persistable views.
     */
    public static List<RegisteredView> getPersistableViewList()
    {
        return persistableViewList;
    }

    public static void exitAllViews(RegisteredView requestingView)
    {
        exitAllViews(requestingView, true);
    }

    public static void exitAllViews(RegisteredView requestingView,
                                    boolean promptForExit)
    {
        boolean exit = true;

        // With promptForExit true, the exit goes ahead only if the user chooses OK in
        // promptUserForExit.
        if (!promptForExit || promptUserForExit(requestingView))
        {
            Object[] mapEntries;
            Map.Entry entry;

            synchronized (currentViews)
            {
                // The entries are copied under the lock, but the view lists themselves are walked
                // and changed without it.
                mapEntries = currentViews.entrySet().toArray();
            }

            for (int k = 0; k < mapEntries.length; k++)
            {
                entry = (Map.Entry) mapEntries[k];
                List viewList = (List) entry.getValue();
                // Once any view's exit returns false, the exit flag stops this loop and every
                // later one. Views that already exited stay removed, and the application keeps
                // running.
                for (int i = 0; exit && i < viewList.size(); i++)
                {
                    RegisteredView next = (RegisteredView) viewList.get(i);
                    exit = next.exit();
                    if (exit)
                    {
                        viewList.remove(i);
                        i--;

                        if (next instanceof PersistableView)
                            persistableViewList.add(next);
                    }
                }
            }

            // exit is reached only when every view agreed. Otherwise the persistable views
            // gathered so far are dropped.
            if (exit)
            {
                exit();
            }
            else
            {
                persistableViewList.clear();
            }
        }
    }

    /**
     * Each listener runs in turn, and a failure in one is printed without stopping the rest.
     * Global context objects are then stopped and System.exit(0) ends the JVM, so this method
     * never returns.
     */
    private static void exit()
    {
        ExitListener l;
        for (int i = 0; i < exitListenerList.size(); i++)
        {
            l = (ExitListener) exitListenerList.get(i);
            try
            {
                l.exiting();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }

        ContextFactory.stopGlobalContextObjects();
        System.exit(0);
    }

    public static boolean promptUserForExit(RegisteredView requestingView)
    {
        Locale locale = LocaleManager.getApplicationLocale();
        String ok = StandardLabels.OK;
        String cancel = StandardLabels.CANCEL;

        String exit = ResourceManager.getString("com.rendato.spectrum.app.swing.window.Exit", locale);
        String productSuite = VersionResource.getProductFullName();

        // The title joins the product name and the localized Exit label, and the prompt text takes
        // the product name as its argument.
        String promptTitle = productSuite + ": " + exit;
        String prompt = ResourceManager.formatString("com.rendato.spectrum.app.swing.window.ExitPrompt",
                                                     new Object[]{productSuite},
                                                     locale);

        // OK is placed at index 0 and is the default button.
        Object options[] = {ok, cancel};

        int n = WindowUtils.showOptionDialog(
                (Component) requestingView,
                prompt, // Message
                promptTitle, // Title
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null, //do not use a custom Icon
                options, //the titles of buttons
                options[0]); //default button title

        // showOptionDialog returns the index of the chosen option, so OK gives 0, which equals
        // YES_OPTION. Cancel gives 1 and closing the dialog gives -1, and both return false.
        return n == JOptionPane.YES_OPTION;
    }


    public static void setAllCursorsToBusy()
    {
        setAllCursorsTo(ViewRegistry.BUSY_CURSOR);
    }

    public static void setAllCursorsToNormal()
    {
        setAllCursorsTo(ViewRegistry.NORMAL_CURSOR);
    }

    /**
     * Sets the cursor on every open view in every registered list, using a snapshot of the map
     * entries taken under the lock.
     */
    private static void setAllCursorsTo(Cursor newCursor)
    {
        Object[] mapEntries;
        Map.Entry entry;

        synchronized (currentViews)
        {
            mapEntries = currentViews.entrySet().toArray();
        }

        for (int k = 0; k < mapEntries.length; k++)
        {
            entry = (Map.Entry) mapEntries[k];
            List viewList = (List) entry.getValue();
            for (int i = 0; i < viewList.size(); i++)
            {
                RegisteredView next = (RegisteredView) viewList.get(i);
                next.setCursor(newCursor);
            }
        }
    }


    public static Window getMainWindow()
    {
        return mainWindow;
    }

    /**
     * mainWindow is set only by the three-argument openView, so that must have opened a Window
     * before this is called.
     */
    public static void focusMainWindow()
    {
        if(mainWindow instanceof Frame)
        {
            Frame f = (Frame) mainWindow;
            // Clears only the ICONIFIED bit and keeps the other state bits. For example, ICONIFIED
            // plus MAXIMIZED_BOTH (1 | 6 = 7) becomes 6, so a minimized maximized frame comes back
            // maximized.
            f.setExtendedState(f.getExtendedState() & ~Frame.ICONIFIED);
        }
        mainWindow.toFront();
    }

    public static final void log(String message)
    {
        DebugLog.log(DEBUG_MODULE_NAME, message);
    }

    public static final boolean debugOn()
    {
        // Logging needs both the DebugLog.DEBUG_MIN flag and this module's own setting to be on.
        return DebugLog.DEBUG_MIN && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    /**
     * Event listener for clean up.
     */
    static class ViewClosingListener extends WindowAdapter
    {
        public void windowClosing(WindowEvent event)
        {
            // The cast holds because ViewRegistry attaches this listener only to RegisteredView
            // instances. Closing through closeView enables the exit prompt.
            RegisteredView closingView = (RegisteredView) event.getSource();
            ViewRegistry.closeView(closingView);
        }
    }


    /**
     * Internal class to store view registration information.
     */
    static class ViewRegistration
    {
        private String registryName;
        private boolean createNewViewForDiffContext;
        private AuthConstraint authConstraint;
        private Class viewClass;

        public ViewRegistration(Class viewClass,
                                String registryName,
                                boolean createNewViewForDiffContext,
                                AuthConstraint authConstraint)
                throws IllegalArgumentException
        {
            setViewClass(viewClass);
            this.registryName = registryName;
            this.createNewViewForDiffContext = createNewViewForDiffContext;
            this.authConstraint = authConstraint;
        }

        public Class getViewClass()
        {
            return this.viewClass;
        }

        public void setViewClass(Class viewClass) throws IllegalArgumentException
        {
            // Rejects any class that is not a RegisteredView, so createNewView can cast each new
            // instance safely.
            if (RegisteredView.class.isAssignableFrom(viewClass))
            {
                this.viewClass = viewClass;
            } else
            {
                throw new IllegalArgumentException("Unable to cast class: \"" + viewClass + "\" to a RegisteredView.class ");
            }
        }

        public String getViewRegistryName()
        {
            return registryName;
        }

        public void setViewRegistryName(String registryName)
        {
            this.registryName = registryName;
        }

        public boolean getCreateNewViewForDiffContext()
        {
            return createNewViewForDiffContext;
        }

        public void setCreateNewViewForDiffContext(boolean createNewViewForDiffContext)
        {
            this.createNewViewForDiffContext = createNewViewForDiffContext;
        }

        public AuthConstraint getAuthConstraint()
        {
            return authConstraint;
        }

        public void setAuthConstraint(AuthConstraint authConstraint)
        {
            this.authConstraint = authConstraint;
        }

        /**
         * With no constraint set, every user is authorized. Otherwise the constraint decides for
         * the given application context.
         */
        public boolean isUserAuthorizedFor(ApplicationContext context)
        {
            boolean authorized = true;
            if (authConstraint != null)
            {
                authorized = authConstraint.isUserAuthorizedFor(context);
            }
            return authorized;
        }

        /**
         * Produces the multi-line text that appears in the registry's debug log messages.
         */
        public String toString()
        {
            StringBuffer sb = new StringBuffer(getClass().getName() + " for view: \""
                    + registryName + "\"\n");
            sb.append("  => viewClass: " + viewClass + "\n");
            sb.append("  => createNewViewForDiffContext: " + createNewViewForDiffContext + "\n");
            sb.append("  => authConstraint: " + authConstraint);
            return sb.toString();
        }
    }

}
