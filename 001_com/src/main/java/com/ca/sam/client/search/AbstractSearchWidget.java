package com.ca.sam.client.search;

import com.rendato.spectrum.app.swing.panel.WindowPanel;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.topo.client.search.JSearchResultsPanel;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.client.service.TabLookup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Base for search panels: subclasses build the navigation and contents tab panes in
 * initializePanes and run the search in triggerSearch.
 */
public abstract class AbstractSearchWidget extends JPanel {

	private static final long serialVersionUID = 3200L;

	protected static final float INITSIZE = 0.8F;

	/**
	 * Get a reasonable maximized size for the Search Prompt to be displayed on.
	 *
	 * @param parent
	 *            the containing component which is used to determine the right size.
	 * @return the preferred size for the parent component.
	 */
	public static Dimension getPreferredSize(Component parent) {
		// This static overload takes a Component argument, so it does not override
		// JComponent.getPreferredSize(). Example: a 1000x700 parent gives 800x560, with fractions
		// truncated.
		Dimension size = parent.getSize();
		if (null == size) {
			// Fallback is half the screen, so 1920x1080 gives 960x540.
			size = Toolkit.getDefaultToolkit().getScreenSize();
			size = new Dimension(size.width / 2, size.height / 2);
		} else {
			size = new Dimension((int) (INITSIZE * size.width), (int) (INITSIZE * size.height));
		}

		return size;
	}

	/**
	 * Get the tab lookup from the first enclosing ServiceMainFrame of the given component.
	 *
	 * @param c
	 *            the component from which the parents should be searched for the TabLookup.
	 * @return the TabLookup found via upwards search, or null if none was found.
	 */
	protected static TabLookup findTabLookup(Component c) {
		if (c == null) {
			return null;
		}

		Component p = c;

		// Walks up the parent chain and stops at the nearest ServiceMainFrame. Returns null if
		// there is none or c is null.
		while (p != null) {
			if (p instanceof ServiceMainFrame) {
				return ((ServiceMainFrame) p).getTabLookup();
			}
			p = p.getParent();
		}
		return null;
	}

	protected ApplicationContext appContext;

	protected RenderContext rndContext;

	protected WindowPanel navigationWindow;

	protected TabbedPane navigationPanel;

	protected WindowPanel contentsWindow;

	protected TabbedPane contentsPanel;

	// active Domain ID
	public long domainID;

	/**
	 * Initialize the Search/Prompt Widget.
	 *
	 * @param ctx
	 *            the application context with additional General Registry, etc. parameters.
	 * @param locale
	 *            the locale on which the search should be based. This is not always the locale of the GUI.
	 * @param renderContext
	 *            the initial render context
	 * @throws Exception
	 *             if the widget cannot be initialized
	 */
	public AbstractSearchWidget(ApplicationContext ctx, Locale locale, RenderContext renderContext) throws Exception {
		super();

		appContext = ctx;
		rndContext = renderContext;

		// 0 until a subclass or caller sets the active domain.
		domainID = 0;
	}

	/**
	 * Set the context for this tab
	 *
	 * @param ctx
	 *            ApplicationContext associated with the top level window
	 */
	public void setContext(ApplicationContext ctx) {
		appContext = ctx;
	}

	/**
	 * Set the current render context
	 *
	 * @param renderContext
	 *            RenderContext data that is rendered in this component
	 */
	public void setRenderContext(RenderContext renderContext) {
		// A search runs only when the context actually changes, and the first non-null context
		// always triggers one. Passing null clears the context without searching.
		if (null == rndContext || false == rndContext.equals(renderContext)) {
			rndContext = renderContext;
			triggerSearchFromCurrentContext();
		}
	}

	/**
	 * Initialize the Search Pane. Needs to be overwritten by sub-classes. This produces the different initial tabs and the panels itself.
	 */
	public abstract void initializePanes();

	/**
	 * Trigger the search on the event dispatch thread if a render context is set.
	 */
	public void triggerSearchFromCurrentContext() {
		if (null != rndContext) {
			// Deferred to the event dispatch thread. Exceptions are logged here because the caller
			// has already returned.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						triggerSearch();
					} catch (Exception ex) {
						ErrorLog.logException("triggerSearch: ", ex, false);
					}
				}
			});
		}
	}

	public abstract void triggerSearch() throws Exception;

	public void setTabLookup(Component c) {
		TabLookup tabLookup = findTabLookup(c);

		// contentsPanel must already be built by initializePanes. A null lookup is still passed on
		// to every results tab.
		JTabbedPane contTabPane = contentsPanel.getTabbedPane();
		int tabCount = contTabPane.getTabCount();
		Component comp;
		for (int i = 0; i < tabCount; i++) {
			comp = contTabPane.getComponentAt(i);

			if (comp instanceof JSearchResultsPanel) {
				((JSearchResultsPanel) comp).setTabLookup(tabLookup);
			}
		}
	}

	/**
	 * Set the message string to be shown in the status panel with default color.
	 * 
	 * @param text
	 *            message to be published
	 */
	public void setStatusMessage(String text) {
		try {
			// Exceptions thrown by subclass overrides are swallowed, so a status update never
			// fails the caller.
			setStatusText(text);
		} catch (Exception ex) {
			// ignore exception
		}
	}

	/**
	 * Set the message string to be shown in the status panel.
	 * 
	 * @param text
	 *            message to be published
	 */
	protected void setStatusText(String text) {
		// this method has no implementation on purpose
		// subclasses may override it.
	}

	public boolean exit() {
		appContext = null;

		// Each content panel is cast to TabbedPane. Fields are nulled, so a second call skips the
		// dispose steps.
		if (navigationWindow != null) {
			((TabbedPane) navigationWindow.getContentPanel()).dispose();
			navigationWindow.setContentPanel(null);
			navigationWindow = null;
		}

		if (contentsWindow != null) {
			((TabbedPane) contentsWindow.getContentPanel()).dispose();
			contentsWindow.setContentPanel(null);
			contentsWindow = null;
		}

		return true;
	}

}
