/*
 * Defines the console's three-panel view: navigation, contents and details tab panes, each built
 * with the pane before it, with contents and details cloneable. Loading the class registers two
 * nested two-panel views, a cloned one and an undocked one, under the names this view returns for
 * cloning and undocking. Each nested view attaches a navigation button controller when its content
 * pane is set and disposes of it on a successful close. The cloned view builds its controller from
 * its top panel's content; the undocked view uses the controller that its parent window answers on
 * the window bus.
 */
package com.rendato.spectrum.app.console.client;

import com.rendato.spectrum.app.client.jnlp.ThreePanelConsoleView;
import com.rendato.spectrum.app.client.jnlp.TwoPanelClonedView;
import com.rendato.spectrum.app.client.jnlp.UndockedView;
import com.rendato.spectrum.app.swing.context.ContextPaneListener;
import com.rendato.spectrum.app.swing.panel.ContentPanel;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.hierarchy.ClonedNavigationButtonController;
import com.rendato.spectrum.app.topo.client.hierarchy.NavigationButtonController;
import com.rendato.spectrum.app.topo.client.hierarchy.UndockedNavigationButtonController;
import com.rendato.spectrum.app.topo.client.util.GetNavigationControllerMessage;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Container;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 *  User interface panel for the Spectrum Console
 *
 */

public class ConsoleView extends ThreePanelConsoleView
{
	private static final long serialVersionUID = 1L;
	
    public static final String OBJECT_NAME = ConsoleView.class.getSimpleName();
    /**
     * Assigned in the static block rather than at its declaration, so its first read also runs
     * both view registrations.
     */
    public static String ATTRIBUTE_NAME;
	
	static
	{
		// The registered names equal the VIEW_NAME constants returned by getTwoPanelClonedViewName
		// and getTwoPanelUndockedViewName; if they differ, the registry has no class under those
		// names.
		ViewRegistry.registerViewClass(TwoPanelNavigationClonedView.class,"com.rendato.spectrum.app.TwoPanelNavigationClonedView",false,null);
		ViewRegistry.registerViewClass(TwoPanelNavigationUndockedView.class,"com.rendato.spectrum.app.TwoPanelNavigationUndockedView",false,null);
        ATTRIBUTE_NAME = "com.rendato.spectrum.console.ConsoleView";
		
	}
    private static String packageName = "com.rendato.spectrum.app.console.client.";
	public ConsoleView()
	{
		// The title comes from the packageName-prefixed "console" resource key.
		super(ResourceManager.getString(packageName+"console",null),"",new String[]{"Operator","Administrator"});
		
		contentsCloneable = true;
		detailsCloneable = true;
	}
	
	protected String getTwoPanelClonedViewName()
	{
		return TwoPanelNavigationClonedView.VIEW_NAME;
	}

	protected String getTwoPanelUndockedViewName()
	{
		return TwoPanelNavigationUndockedView.VIEW_NAME;
	}
	
	/**
	 * The panes are built in this order because contents is given the navigation pane and details
	 * is given the contents pane. The details title comes from a shared resource key with the
	 * view's locale.
	 */
	protected void addChildren( ApplicationContext appContext )
	{
        // create tabbed panes to use in corresponding containers
        
        // 1. navigation ...
        String navString = packageName+"Navigation";
        // 2. contents ...
        String contentsString = packageName+"Contents";
        // 3. details ... tabs are linked to other containers
        String detailsString = ResourceManager.getString("com.rendato.spectrum.app.client.jnlp.Details",locale);
        
        TabbedPane explorerPanel = new TabbedPane(appContext,navigationWindow,navString,false);
        navigationWindow.setContentPanel(explorerPanel);
        TabbedPane contentsPanel = new TabbedPane(appContext,contentsWindow,explorerPanel,contentsString,false);
        contentsWindow.setContentPanel(contentsPanel);
        TabbedPane detailsPanel = new TabbedPane(appContext,detailsWindow,contentsPanel,detailsString,false);
        detailsWindow.setContentPanel(detailsPanel);
        
        // One empty border instance is shared by all three panes, so none of them draws a frame.
        Border empty = BorderFactory.createEmptyBorder();
        explorerPanel.setBorder(empty);
        detailsPanel.setBorder(empty);
        contentsPanel.setBorder(empty);
	}

	public static class TwoPanelNavigationClonedView extends TwoPanelClonedView
	{
		private static final long serialVersionUID = 1L;
		
		public static final String VIEW_NAME = "com.rendato.spectrum.app.TwoPanelNavigationClonedView";

		public TwoPanelNavigationClonedView()
		{
		}
		
		/**
		 * Stays null when the top panel's content is not a ContextPaneListener.
		 */
		private ClonedNavigationButtonController navController;

		public void setContentPane( Container contentPane )
		{
			// The top panel's content is read before the call to super.setContentPane.
			ContentPanel topContent = topPanel.getContentPanel();
			if( topContent instanceof ContextPaneListener )
				navController = 
					new ClonedNavigationButtonController(
						viewContext.getApplicationContext(),
						(ContextPaneListener)topContent,
						topPanel,
						this
					);
			
			super.setContentPane(contentPane);
		}
		
		/**
		 * The controller is disposed only when super.close returns true, so a refused close keeps
		 * it. Clearing the field stops a second close from disposing of it twice.
		 */
		public boolean close()
		{
			boolean result = super.close();
			
			if( result )
			{
				if( navController != null )
				{
					navController.dispose();
					navController = null;
				}
			}
			
			return result;
		}
	}

	public static class TwoPanelNavigationUndockedView extends UndockedView
	{
		private static final long serialVersionUID = 1L;
		
		public static final String VIEW_NAME = "com.rendato.spectrum.app.TwoPanelNavigationUndockedView";

		public TwoPanelNavigationUndockedView()
		{
		}
		
		private UndockedNavigationButtonController navController;

		public void setContentPane( Container contentPane )
		{
			// The first answer from the bus is used as the parent controller. With no answer
			// navController stays null, and close then has nothing to dispose.
			List list = WindowBus.broadcast(getParentWindow(),new GetNavigationControllerMessage());
			if( list != null && list.size() > 0 )
			{
				NavigationButtonController parentController =
					(NavigationButtonController)list.get(0);
				
				navController = 
					new UndockedNavigationButtonController(
						parentController,
						this
					);
			}
			
			super.setContentPane(contentPane);
		}
		
		public boolean close()
		{
			boolean result = super.close();
			
			if( result )
			{
				if( navController != null )
				{
					navController.dispose();
					navController = null;
				}
			}
			
			return result;
		}
	}
	/**
	 * The main console view reports that it can't be closed.
	 */
	public boolean supportsClose()
	{
		return false;
	}
}
