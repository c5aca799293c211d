/*
 * Provides the debugger window as a tabbed frame. On the first setViewContext call it creates the
 * Debug Control, Context Debug, Console Log and, when custom locales are active, Resource List
 * tabs. Later calls keep the tabs and only reset the title, repack the window and bring it to the
 * front. The static block registers the package's resource bundle before any of the labels are
 * looked up.
 */
package com.rendato.spectrum.app.client.debug;

import com.rendato.spectrum.app.client.jnlp.RegisteredSpectrumApplicationWindow;
import com.rendato.spectrum.app.swing.window.RegisteredView;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.FeatureControl;

import javax.swing.JTabbedPane;

public class DebuggerConsole extends RegisteredSpectrumApplicationWindow implements RegisteredView {

	private static final long serialVersionUID = 1L;

	public static final String VIEW_NAME = "com.rendato.spectrum.console.DebuggerConsole";
    private JTabbedPane tabbedPane;

    static {
        // Runs when the class loads, so the tab and title strings resolve before setViewContext
        // asks for them.
        ResourceManager.addResourceBundle("com.rendato.spectrum.app.client.debug.package");
    }

    public DebuggerConsole() {
        super();
    }
    
    public void setViewContext(ViewContext viewContext) {
    	
    	// The superclass context is set first because the tabs are built from
    	// getApplicationContext.
    	super.setViewContext(viewContext);

        // The tabs are built only once, so repeated calls reuse the same tab instances.
        if (tabbedPane == null) {
            tabbedPane = new JTabbedPane();

            tabbedPane.addTab(ResourceManager
                    .getString("com.rendato.spectrum.app.client.debug.DebugControl",null),
                    (new DebugControlTab(getApplicationContext())));

            tabbedPane
                    .addTab(ResourceManager
                            .getString("com.rendato.spectrum.app.client.debug.ContextDebug",null),
                            (new ContextDebugTab(getApplicationContext())));

            // The Resource List tab exists only when this feature is active at the time the tabs
            // are first built.
            if (FeatureControl.CUSTOM_LOCALES.isActive()) {
                tabbedPane
                        .addTab(ResourceManager
                                .getString("com.rendato.spectrum.app.client.debug.ResourceList",null),
                                (new ResourceListTab(getApplicationContext())));
            }

            tabbedPane.addTab(ResourceManager
                    .getString("com.rendato.spectrum.app.client.debug.ConsoleLog",null),
                    (new ConsoleOutputTab(getApplicationContext())));

            setContentPane(tabbedPane);
        }

        setTitle(ResourceManager
                .getString("com.rendato.spectrum.app.swing.window.menu.DebugConsole",null));

        // The title, pack and toFront run on every call, which raises an already open window
        // again.
        this.pack();
        toFront();
    }
}
