/*
 * Starts the console client. main reads -logCapture, -contextPort and -context, and either hands
 * the context to a running instance over a socket and exits, or constructs ConsoleApp. The
 * constructor starts the service status listener, opens one view per -app argument or else a
 * three-panel console view, reopens cloned views saved in user preferences, and registers an exit
 * listener that saves them again. With a context port, each context received later is queued onto
 * the Swing event thread as a SwingContextChange, which raises the matching views, broadcasts each
 * name=value pair and may open a view. ClonedViewPref carries cloned views between the preference
 * store and the view registry.
 */
package com.rendato.spectrum.app.console.client;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.debug.ConsoleLogBuffer;
import com.rendato.spectrum.app.client.jnlp.ClientAppBase;
import com.rendato.spectrum.app.client.jnlp.PersistingClonedViewMessage;
import com.rendato.spectrum.app.client.jnlp.RestoredClonedViewMessage;
import com.rendato.spectrum.app.client.util.ContextSocket;
import com.rendato.spectrum.app.client.util.ContextSocketListener;
import com.rendato.spectrum.app.swing.window.ExitListener;
import com.rendato.spectrum.app.swing.window.PersistableView;
import com.rendato.spectrum.app.swing.window.RegisteredView;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.ChangeContextMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.xml.XmlValueObject;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.Element;

/**
 * Builds and runs the Spectrum Console
 */

public class ConsoleApp extends ClientAppBase
{
    private static final long serialVersionUID = 1L;
    /**
     * Holds the context of each view the constructor opened. SwingContextChange reads this same
     * list later, so it is only useful once the constructor has filled it.
     */
    private List<com.rendato.spectrum.app.swing.window.ViewContext> viewContextList;

    static {
        // Runs when the class loads, before main, so main's -logCapture and Scroll Lock checks
        // start from capture switched off.
        ConsoleLogBuffer buffer = ConsoleLogBuffer.getBuffer();
        // log capture is disabled by default
        buffer.setEnabled(false);
    }

    /**
     * Can return early in two ways: on a fatal error it first blocks on this object's monitor
     * until notified, and when a view fails to open without a fatal error it exits all views and
     * returns without closing the splash or restoring cloned views.
     */
    public ConsoleApp(String[] argList)
        throws Exception
    {
        super(argList, "console");
        viewContextList = new ArrayList<com.rendato.spectrum.app.swing.window.ViewContext>();

        splashDialog.setStatusMessage(ResourceManager.getString(ConsoleApp.class.getName() + ".CreatingConsole"));
        
        // A failure to construct or start the status listener is only printed, so startup goes on
        // without it.
        try {
        	ContextFactory.constructContextObject("ServiceStatusListener", "application", appContext);
        	ContextFactory.startContextObject("ServiceStatusListener", "application", appContext);
        } catch (Exception e) {
        	e.printStackTrace();
        }            

        // On a fatal error no view is opened; this thread waits on its own monitor until another
        // thread calls notify on it.
        if (hasFatalError()) {
            synchronized (this) {
                wait();
            }
            return;
        }

        // Bind default manual

        setDefaultManual("5130", "OC_Interface");

        // We have two possibilities of what view to show.
        // 1. The -app switch
        // 2. A new three-panel console view
        splashDialog.setStatusMessage(ResourceManager.getString(ConsoleApp.class.getName() + ".CreatingView"));

        // Set by the first -app view that opens. That view becomes the default view, and later
        // -app views open without replacing it.
        boolean launchedView = false;
        // Not reset for each argument: a later -app value without '@' reuses the sub-app left by
        // an earlier argument, unless that sub-app does not exist.
        String subApp = "console";

        // 1. The -app switch.

        for (int i = 0; i < argList.length; i++) {
        	// Example: "x-app=Foo@sub?y" gives viewName "Foo" and subApp "sub". The +5 skips
        	// "-app" and one separator character, and "-app" may start anywhere in the
        	// argument, including its first character. An argument with no view name after the
        	// separator, such as a bare "-app", is skipped.
        	int indexOfView = argList[i].indexOf("-app");
            if (indexOfView >= 0 && argList[i].length() > indexOfView + 5) {
                String viewName = argList[i].substring(indexOfView + 5);
                // Only an '@' after the first character splits: "@sub" stays whole as the view
                // name, and the current sub-app is kept.
                int index = viewName.indexOf('@');
                if (index > 0) {
                    subApp = viewName.substring(index + 1);
                    viewName = viewName.substring(0, index);
                    // A '?' at position 0 is not cut, so "Foo@?x" leaves the sub-app as "?x",
                    // which then falls back to "console" if no such sub-app exists.
                    int pos = subApp.indexOf('?');
                    if (pos > 0) {
                        subApp = subApp.substring(0, pos);
                    }
                }
                
                // The named sub-app's context is used when the sub-app exists. Otherwise both the
                // name and the context fall back to "console".
                if (!appContext.subAppExists(subApp)) {
                    subApp = "console";
                }
                ApplicationContext appCon = appContext.getSubAppContext(subApp);
                ViewContext viewContext = new ViewContext(viewName, appCon);
                viewContextList.add(viewContext);
                RegisteredView newView = null;

                newView = ViewRegistry.openView(viewContext);

                // A null view with the fatal-error flag set does not stop the loop; that null is
                // then passed on as the default view if it came first.
                if (newView == null && !hasFatalError()) {
                    ViewRegistry.exitAllViews(null, false);
                    return;
                }

                if (!launchedView) {
                    launchedView = true;
                    setDefaultView(newView);
                }
            }
        }

        // 2. a new console view.

        if (!launchedView) {
            // Reading ATTRIBUTE_NAME triggers ConsoleView's static initializer, which sets the
            // name and registers the two-panel view classes. The root application context is used
            // here, not a sub-app context.
            ViewContext viewContext = new ViewContext(ConsoleView.ATTRIBUTE_NAME, appContext);
            viewContextList.add(viewContext);
            splashDialog.setStatusMessage(ResourceManager.getString(ConsoleApp.class.getName() + ".OpeningView"));

            RegisteredView operatorView = ViewRegistry.openView(viewContext);            

            if (operatorView == null && !hasFatalError()) {
                ViewRegistry.exitAllViews(null, false);
                return;
            }
            
            setDefaultView(operatorView);
        }
        
        splashDialog.dispose();

        // open saved cloned views
    	PreferenceManager prefManager = null;
    	try
    	{
    		// If the manager itself can't be obtained, prefManager stays null and the exit
    		// listener saves nothing. A failure after this line still leaves saving enabled.
    		prefManager = (PreferenceManager)ContextFactory.getContextObject("com.rendato.PreferenceManager", "global", appContext);
    		// Saved views are stored per sub-app under "cloned-views". A null result means nothing
    		// was saved, and no view is restored.
    		ClonedViewPref cvf = (ClonedViewPref)prefManager.getXmlValueObject(appContext.getSubAppName(), "cloned-views", null);
    		if( cvf != null )
    			cvf.openViews(appContext);
    	}
    	catch(Throwable e ){ e.printStackTrace(); }

		try
		{
    		// The returned object is not kept, and any failure is printed and ignored.
    		ContextFactory.getContextObject("com.ca.sam.common.CallTimer","global", appContext);
    	}
    	catch( Throwable e ) { e.printStackTrace(); }
        
        // persist cloned views on exit
        final PreferenceManager finalPrefManager = prefManager;
        // On exit it stores a new ClonedViewPref, whose toXml lists the persistable views
        // registered when it is called, and then saves that sub-app's preferences.
        ViewRegistry.addExitListener(
        	new ExitListener()
        	{
        		public void exiting()
        		{
        			if( finalPrefManager != null )
        			{
        				finalPrefManager.setXmlValueObject(appContext.getSubAppName(), "cloned-views", new ClonedViewPref());
        				finalPrefManager.saveUserPreferences(appContext.getSubAppName());
        			}
        		}
        	}
        );
        
    }

	/**
	 * Optional startup parameters
	 * -logCapture false/true
	 * -contextPort port
	 */
	public static void main(String[] argList)
	{
		// Every exception in startup ends in the final catch, which only prints it.
		try {
			// Check if user asked to enable/disable logCap manually...
			String[] logCapParam = com.rendato.spectrum.app.client.jnlp.ClientAppBase.getCommandLineParams(argList,"-logCapture");
			// Boolean.valueOf is true only for "true" in any letter case, so any other text, a
			// typo included, switches capture off.
			if( logCapParam.length > 0 )
			{
				try {
                    ConsoleLogBuffer.getBuffer().setEnabled(Boolean.valueOf(logCapParam[0]));
				} catch (Throwable th) {
					System.err.println("Invalid logCapture: "+logCapParam[0]);
				}
			}
			
			// ...else, if logCap wasn't enabled manually, check if user pressed SCROLL LOCK
            if( false == ConsoleLogBuffer.getBuffer().isEnabled() )
            {
            	try {
					// Checked whenever capture is still off, so "-logCapture false" with Scroll
					// Lock on still ends with capture enabled. The empty catch covers platforms
					// where getLockingKeyState throws UnsupportedOperationException.
					if( Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_SCROLL_LOCK) )
					{
                        ConsoleLogBuffer.getBuffer().setEnabled(true);
					}
				}
            	catch (Exception e) {}
            }
			
            System.out.println("Log capture "+(ConsoleLogBuffer.getBuffer().isEnabled()?"ENABLED":"DISABLED"));			
			
			boolean launchApp = true;
			
			// Extract command line params
			int contextPort = -1;
			// A non-numeric port prints an error and leaves contextPort at -1. That turns off both
			// passing the context to another instance and listening for one.
			String[] portParam = com.rendato.spectrum.app.client.jnlp.ClientAppBase.getCommandLineParams(argList,"-contextPort");
			if( portParam.length > 0 )
			{
				try {
					contextPort = Integer.parseInt(portParam[0]);
				}
				catch( Throwable e )
				{
					System.err.println("Invalid contextPort: "+portParam[0]);
				}
			}
			
			String[] params = com.rendato.spectrum.app.client.jnlp.ClientAppBase.getCommandLineParams(argList,"-context");
			
			// is there an instance of Spectrum running...
			if( params.length > 0 &&
				contextPort > 0 &&
				ContextSocket.passContext(contextPort,params)
			  )
				launchApp = false;
			
			// The process exits with status 1 only when it had a -context value and a port and
			// passContext returned true. In every other case it starts its own console.
			if( launchApp )
			{
				final ConsoleApp application = new ConsoleApp(argList);
				
				// The listener is set up only when a port was given and startup ended without a
				// fatal error.
				if( contextPort > 0 && !ClientAppBase.hasFatalError() )
				{
					// listen for context passed by new instances...
					ContextSocket cs = new ContextSocket(contextPort);
					ContextSocketListener l =
						new ContextSocketListener()
						{
							@Override
							public void contextChangeRequested( Object context )
							{
								// invokeLater runs the change on the Swing event thread, whatever
								// thread calls the listener. viewContextList is read from the
								// application at the moment of each call.
								SwingUtilities.invokeLater(new SwingContextChange(context, application.viewContextList));
							}
						};
					
					// apply the context given on our own command line
					if( params.length > 0 )
						l.contextChangeRequested(params);
					
	    			cs.addListener(l);
	    		}
			}
			else
				System.exit(1);
		}
		catch( Exception except )
		{
			System.err.println("Main Exception: "+except);
			except.printStackTrace(System.err);
		}
	}
	
	/**
	 * Simple runnable that handles a context change in a thread-safe manner...
	 */
	private static class SwingContextChange implements Runnable
	{
		/**
		 * Only a String[] of entries is acted on; with any other object, run skips the
		 * raise-and-broadcast step, so it can open nothing.
		 */
		private Object context;
		/**
		 * This is the application's own list, not a copy, so views opened by the constructor are
		 * visible here.
		 */
		private List<?> viewContextList;
		
		// params can be null
		SwingContextChange( Object context, List<?> viewContextList )
		{
			this.context = context;
			this.viewContextList = viewContextList;
		}
		
		// determine if any context is handled
		private boolean handled( List<?> retList )
		{
			// True when at least one receiver answered Boolean.TRUE; a null or empty list counts
			// as unhandled. Example: [FALSE, TRUE] gives true, and [FALSE] gives false.
			boolean result = retList != null && retList.size() > 0;
			
			if( result )
			{
				result = false;
				
				for( int i = 0; i < retList.size(); i++ )
				{
					Boolean b = (Boolean)retList.get(i);
					
					if( b )
					{
						result = true;
						break;
					}
				}
			}
			
			return result;
		}
		
		/**
		 * The parameter loop runs once for each listed view that is still registered, so each pair
		 * is processed once per such view. Views that were closed are skipped.
		 */
		public void run()
		{
			RegisteredView view = null;
			String viewName = null;
			
			for (int k = 0; k < viewContextList.size(); k++) {
	            ViewContext viewContext = (ViewContext) viewContextList.get(k);
	            
	            if( context instanceof String[] && (view = ViewRegistry.findView(viewContext)) != null ) {
	            	Window parent = view.getParentWindow();
	            	
					// make sure we are infront, if we are minimized, deminimize us
		            JFrame topLevel = null;
					// The parent may be the frame itself or a component inside one;
					// getAncestorOfClass finds the enclosing JFrame, or null if there is none.
					if( parent instanceof JFrame )
						topLevel = (JFrame)parent;
					else
						topLevel = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class,parent);
					
					// The window is restored from minimized before toFront, so it actually becomes
					// visible in front.
					if( topLevel != null && topLevel.getState() == Frame.ICONIFIED )
						topLevel.setState(Frame.NORMAL);
					
					parent.toFront();
					String[] params = (String[])context;
	                // One message object is reused for every pair in the context.
	                ChangeContextMessage msg = new ChangeContextMessage();
	                for( int i = 0; i < params.length; i++ )
	                {
	                	// Splits at the first '=': "a=b=c" gives name "a" and value "b=c". An
	                	// entry with no '=' shows the invalid-parameter dialog.
	                	int index = params[i].indexOf('=');
	                	if( index >= 0 )
	                	{
	                		String name = params[i].substring(0,index);
	                		String value = params[i].substring(index+1);
	                		
	        				msg.setContext(name,value);
	        				
	        				List<Object> retList;
	        				
	        				// A name that isLaunchNew accepts counts as handled without a
	        				// broadcast.
	        				if( ContextSocket.isLaunchNew(name) )
	        				{
	        					retList = new ArrayList<Object>(1);
	        					retList.add(Boolean.TRUE);
	        				}
	        				else
	        					retList = WindowBus.broadcast((Component)null,msg);
	        				ViewRegistry.focusMainWindow();
	        				// -app never shows the invalid-parameter dialog. Its value is kept, so
	        				// the last -app wins, and that view is opened after the loop.
	        				if ("-app".equals(name)) {
	        					viewName = value;
	        				} else if( !handled(retList) ) {
	        					WindowUtils.showMessageDialog(parent,ResourceManager.formatString(ConsoleApp.class, "invParam", new Object[]{name}),"",JOptionPane.OK_OPTION);
	        				}
	                	}
	                	else
	                		WindowUtils.showMessageDialog(parent,ResourceManager.formatString(ConsoleApp.class, "invParam", new Object[]{params[i]}),"",JOptionPane.OK_OPTION);
	                }
	            }
			}
			
			if (viewName != null) {
    			// The sub-app is taken as given after '@', with no '?' cut. Example: "Foo@sub"
    			// opens view "Foo" in a new context for "sub", and "Foo" alone uses "console".
    			int index = viewName.indexOf('@');

    			// Assume default subapp if none has been given
    			String subApp = "console";
    			
    			if (index > 0) {
                    subApp = viewName.substring(index + 1);
                    viewName = viewName.substring(0, index);
	            }

    			ViewContext vc = new ViewContext(viewName, new ClientApplicationContext(subApp));
    			// A view name that openView rejects with IllegalArgumentException is ignored, and
    			// no dialog is shown.
    			try {
    				ViewRegistry.openView(vc);
    			} catch (IllegalArgumentException e) {
    				// Ignore
    			}
			}
		}
	}

    /**
     * fromXml keeps the loaded element for openViews, while toXml builds fresh XML from the
     * registry's current persistable views.
     */
    public static class ClonedViewPref implements XmlValueObject
	{
        /**
         * Set only by fromXml; openViews needs fromXml to have run first.
         */
        private Element fromElement;
		
		public void fromXml( Element element )
		{ fromElement = element; }

		/**
		 * Each view is written into a <view> element with its class name. Only views whose toXml
		 * returns true are added and announced with a PersistingClonedViewMessage; the rest are
		 * left out.
		 */
		public Element toXml()
		{
            // create an xml 'root' container with list of persistable views...
            List<?> viewList = ViewRegistry.getPersistableViewList();
            Element root = new Element("root");
            for (int i=0; i<viewList.size(); ++i)
            {
            	PersistableView v = (com.rendato.spectrum.app.swing.window.PersistableView)viewList.get(i);
            	Element view = new Element("view");
            	view.setAttribute("class",v.getClass().getName());
                if( v.toXml(view) )
                {
                	root.addContent(view);
                	PersistingClonedViewMessage msg =
                		new PersistingClonedViewMessage(view);
                	WindowBus.broadcast((Component)v,msg);
                }
            }
            return root;
		}
		
        /**
         * Each child is rebuilt from its class name, restored from its element and announced on
         * the bus. The first failure propagates to the caller, which prints it, so the views after
         * it are not reopened.
         */
        void openViews( ApplicationContext appContext )
        	throws Throwable
        {
        	List<?> children = fromElement.getChildren();
        	for( int i = 0; i < children.size(); i++ )
        	{
        		Element view = (Element)children.get(i);
        		// The stored class must have an accessible no-argument constructor for newInstance
        		// to succeed.
        		Class<?> clazz = Class.forName(view.getAttributeValue("class"));
        		PersistableView v = (PersistableView)clazz.newInstance();
                v.fromXml(appContext,view);
                RestoredClonedViewMessage msg =
                	new RestoredClonedViewMessage(view);
                WindowBus.broadcast((Component)v,msg);
        	}
        }
	}
}
