package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.util.Iterator;

import org.jdom.Element;

/**
 * The OnlineHelpFactory class provides the menus by which online manuals
 * are available to be invoked. The specification of existing online manuals
 * is provided by the configuration file(s) of the Spectrum sub-applications.
 * <br> <p>
 * Each <em>online-manuals</em> entry is grouped into one of two menus:
 * entries whose <em>group</em> attribute is <em>primary</em> go to the
 * <em>primary</em> menu, which corresponds to the <em>primary</em> frame(s)
 * in a <em>split-screen</em> configuration; all other entries go to the
 * <em>secondary</em> menu, which corresponds to the <em>bottom</em> frame(s).
 * <p>
 * The factory class provides two instance methods which each return one of
 * these two main menus.
 */
public class OnlineHelpFactory
    extends AbstractConfigFactory
    implements ContextObject  
{
    /** name of the Spectrum-wide attribute that holds the context object */
    public static final String ATTRIBUTE_NAME = "com.rendato.util.config.onlineHelpFactory";
    public static final String ATTRIBUTE_SCOPE = "global";

    /** package name used to locate message resources */
    private static String packageName = "com.rendato.spectrum.app.util.config.";

    /** name of tags that define the set of online manuals */
    public static final String MANUALS_TAG = "online-manuals";
        
    /* name of attribute of 'online-manuals' tags indicating grouping */
    public static final String GROUPING_TAG = "group";

    /** internal flags that indicate active state of Object */
    private boolean started = false;
    
    /** application context whose sub-applications are searched */
    private ApplicationContext appContext;

    /** the <em>primary</em> and <em>secondary</em> menus */
    private OnlineHelpMenu primaryHelpMenu = null;
    private OnlineHelpMenu secondaryHelpMenu = null;

 
    //------------------------------------------------------------------
    //------------------------------------------------------------------
    
    
    /**
     * Construct a OnlineHelpFactory instance.
     *
     * @param context application context
     * @param id name of this factory
     */   
    public OnlineHelpFactory(ApplicationContext context, String id) 
    {
         // Both menus are created here with the same localized title, so the getters never return
         // null, even before start.
         super(context, id);

        // instantiate the primary and secondary menus
        primaryHelpMenu =  new OnlineHelpMenu(ResourceManager.getString(packageName + "OnlineHelpFactory.OnlineManuals", LocaleManager.getApplicationLocale()));
        secondaryHelpMenu = new OnlineHelpMenu(ResourceManager.getString(packageName + "OnlineHelpFactory.OnlineManuals", LocaleManager.getApplicationLocale()));
    }
    
    /**
     * ContextObject implementation: start the OnlineHelpFactory object.
     *
     * @param context ApplicationContext for this application.
     */
    public void start(ApplicationContext context)
        throws ContextException
    {
        // remember the context
        appContext = context;

        // Entries are collected before started is set, so started becomes true only after
        // collection returns normally.
        collectHelpTopics();

        started = true;
    }

    /**
     * ContextObject implementation: has this factory been started?
     */
    public boolean isStarted( )
    {
        return started;
    }

    /**
     * ContextObject implementation: stop the OnlineHelpFactory object.
     */
    public void stop( )
    {
        // The menus keep their entries after stop. A later start parses every entry again into the
        // same two menus.
        started = false;
    }

    //------------------------------------------------------------------

    /**
     * Retrieve the <em>primary</em> menu that corresponds 
     * to the <em>primary</em> frame(s) in a <em>split-screen</em> configuration
     *
     * @return the <em>primary</em> menu 
     */
    public OnlineHelpMenu getPrimaryHelpMenu()
    {
        return primaryHelpMenu;
    }

    //------------------------------------------------------------------
    
    /**
     * Retrieve the <em>secondary</em> menu that corresponds 
     * to the <em>bottom</em> frame(s) in a <em>split-screen</em> configuration
     *
     * @return the <em>secondary</em> menu 
     */
    public OnlineHelpMenu getSecondaryHelpMenu()
    {
        return secondaryHelpMenu;
    }
    
    //------------------------------------------------------------------
    
    /**
     * Collects the online manual entries of all configured sub-applications
     * into the primary and secondary menus.
     */
    public void collectHelpTopics()
    {
        // appContext is only set by start, so this method needs start to have run first.
        String subApplications[] = appContext.getSubAppNames();
        for (int i = 0; i < subApplications.length; i++)
        {
            ApplicationContext subAppContext = appContext.getSubAppContext(subApplications[i]);

            String subAppConfigName = subAppContext.getParameter("app-config-xml", "sub-application");

            // Sub-applications without an app-config-xml parameter contribute no entries.
            if (subAppConfigName != null)
            {
                ApplicationConfig subAppConf = null;

                // Attempt to get the ApplicationConfig context object from each
                // sub-application.
                try
                {
                    // Any Throwable from this lookup leaves subAppConf null, so that
                    // sub-application is skipped rather than ending the whole scan.
                    subAppConf = (ApplicationConfig) ContextFactory.getContextObject("com.rendato.util.config.applicationConfig",
                    												   "sub-application",
                                                                       subAppContext);

                }
                catch(Throwable t)
                {
                    // skip sub-applications without a configuration
                }
                Iterator helpIterator = subAppConf != null ? subAppConf.getElementIterator(MANUALS_TAG) : null;
                if ( helpIterator != null)
                {
	                while ( helpIterator.hasNext() )
					{
						Element entry = (Element) helpIterator.next();
						String grouping = entry.getAttributeValue(GROUPING_TAG);
						// The match is exact and case-sensitive. A missing group attribute or any
						// other value, such as "Primary", sends the entry to the secondary menu.
						if ((grouping != null) && grouping.equals("primary")) 
						{  
				            primaryHelpMenu.parseHelpEntry(entry);  
						}
				        else 
				        { 
				        	secondaryHelpMenu.parseHelpEntry(entry); 
				        }
					}
                }
            }
        }
    }
}
