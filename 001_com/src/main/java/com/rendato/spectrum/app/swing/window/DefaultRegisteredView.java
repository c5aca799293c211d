package com.rendato.spectrum.app.swing.window;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.panel.JStatusBarPanel;
import com.rendato.spectrum.app.swing.print.PrintDialog;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.window.menu.StandardSpectrumApplicationMenu;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.global.VersionResource;
import com.rendato.util.resource.LocaleManager;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.Window;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * DefaultRegisteredView provides a standard menu and associated functionality.
 * To customize menu items the subclass should override the boolean supports...()
 * methods where it returns false.  To customize functionality for menu items
 * not supported the supports...() should be overridden to return true and then
 * the handle...() method should also be overridden to provide the processing for
 * it.  Some menu items like New, Open, Save, etc. are automatically grayed out when
 * the supports... () returns false.  This avoids the scenario of a user selecting
 * the menu item, not getting any response, and thinking there is a problem.
 */
public class DefaultRegisteredView extends JFrame
		implements RegisteredView, ChangeListener {

	/** The serial version. */
	private static final long serialVersionUID = 1L;

	/** The application image icon. */
	private static ImageIcon appImage;

	/** The title of the window. */
	protected String windowTitle;

	/** The full screen device. */
	private GraphicsDevice fullScreenDevice;

	/** The locale. */
	protected Locale locale;

	/** The view context. */
	protected ViewContext viewContext;

	/** The status bar. */
	protected JStatusBarPanel statusBar;

	/**
	 * The launcher window that is used to open this window (could be null). Uses weak reference so
	 * that window can be opened by itself without requiring launcher window, if the launcher window
	 * is closed first, then this reference will be set to null. Window is weak referenced primarily
	 * so that it can be closed first so that it does not force the parent to remain open when it
	 * is too sticky.
	 */
	protected WeakReference launcherWindow;

	/**
	 * Use this tool to collect all Printable Components under the specified parent.
	 */
	private class PrintableTraverser extends ArrayList
			implements WindowUtils.Traverser {

		/** The serial version. */
		private static final long serialVersionUID = 1L;

		/**
		 * If the specified component in an implementation of Printable and has a name that makes it
		 * a logical printable component it will be put in the list.
		 * 
		 * @param c the component to process (could be PrintableComponent or something else)
		 */
		public void processComponent (Component c) {
			// Only PrintableComponents with a non-null printable name are collected; unnamed ones
			// are skipped.
			if (c instanceof PrintableComponent) {
				PrintableComponent pc = (PrintableComponent)c;
				if (pc.getPrintableName() != null) {
					add(c);
				}
			}
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param locale the locale
	 */
	public DefaultRegisteredView (Locale locale) {
		// A null title passes through setTitle, which then shows only the product name.
		this(null, locale, true);
	}

	/**
	 * Constructor.
	 * 
	 * @param windowTitle the window title
	 * @param locale the locale
	 */
	public DefaultRegisteredView (String windowTitle, Locale locale) {
		this(windowTitle, locale, true);
	}

	/**
	 * Constructor.
	 * @param title the window title
	 * @param locale the locale
	 * @param createMenu true to create a menu bar
	 */
	public DefaultRegisteredView (String title, Locale locale, boolean createMenu) {
		// super(title) stores the raw title; the setTitle call at the end adds the product suffix.
		super(title);
		windowTitle = title;
		this.locale = locale;

		// The context is supplied later through setViewContext. Until then getViewRegistryName and
		// getApplicationContext return null.
		viewContext = null;
		if (createMenu) {
			// The menu is given this view so it can consult the supports...() methods and call the
			// handle...() methods.
			setJMenuBar(new StandardSpectrumApplicationMenu(this));
		}

		// Set the application icon for this window.
		String loc = VersionResource.getProductSuiteAppImageLocation();
		if (loc != null) {
			// appImage is static, so every new view overwrites the icon that getAppImage returns,
			// with null if ImageMap finds nothing.
			appImage = ImageMap.getImage(loc);

			if (appImage != null) {
				setIconImage(appImage.getImage());
			}
		}
		// Called after super(title) so the final title carries the product suffix.
		setTitle(windowTitle);
	}

	/**
	 * Sets the title of the window
	 * 
	 * @param title the title of the window
	 */
	public void setTitle(String title) {
		title = (title != null ? title + " - " : "") + VersionResource.getProductFullName();
		super.setTitle(title);
	}

	/**
	 * Getter method.
	 * 
	 * @return ImageIcon
	 */
	public static ImageIcon getAppImage() {
		return appImage;
	}

	/**
	 * Getter method.
	 * 
	 * @return JStatusBarPanel
	 */
	public JStatusBarPanel getStatusBar() {
		return statusBar;
	}

	/**
	 * Returns the view registry name of the associated view context.
	 * 
	 * @return the view registry name or null if there is no view context
	 */
	public String getViewRegistryName () {
		return viewContext != null? viewContext.getViewRegistryName() : null;
	}

	/**
	 * Called by the <code>ViewContextCreator</code> to set the associated <code>ViewContext</code>.
	 * 
	 * @param viewContext the view context
	 */
	public void setViewContext (ViewContext viewContext) {
		this.viewContext = viewContext;
	}

	/**
	 * Returns the associated view context.
	 * 
	 * @return the view context (could be null)
	 */
	public ViewContext getViewContext () {
		return viewContext;
	}

	/**
	 * Called by the panel to get the associated application context that it is attached to.
	 * 
	 * @return the associated application context or null if there is not one associated
	 */
	public ApplicationContext getApplicationContext () {
		return viewContext != null? viewContext.getApplicationContext() : null;
	}

	/**
	 * Do the preprocessing and then show the view.
	 */
	public void display () {
		// The window is shown first, so clearing the iconified bit and calling toFront act on a
		// visible frame.
		super.setVisible(true);

		// Get rid of any iconify flags
		setExtendedState(getExtendedState() & ~Frame.ICONIFIED);

		/* Bring this window to the front of any other windows */
		toFront();

		// Each call notifies every WindowDisplayedListener in the content pane, after the window
		// is shown and raised.
		WindowUtils.traverseChildren(getContentPane(), new WindowUtils.Traverser () {
			public void processComponent (Component c) {
				if (c instanceof WindowDisplayedListener) {
					((WindowDisplayedListener)c).windowDisplayed(DefaultRegisteredView.this);
				}
			}
		}, false);
	}

	/**
	 * Do the preprocessing and then dispose the view.
	 * 
	 * @return true if the view was closed.
	 */
	public boolean close () {
		// The window is hidden at once, but disposal waits for a later event so the current
		// handler, such as a menu action, finishes first.
		setVisible(false);
		SwingUtilities.invokeLater(new Runnable () {
			public void run () {
				Disposer.dispose(DefaultRegisteredView.this);
			}
		});
		// Always reports success; a subclass that needs to veto closing must override this.
		return true;
	}

	/**
	 * Preprocessing to close the view.
	 * 
	 * @return true if the view was closed.
	 */
	public boolean exit () {
		/* If we can close this frame, continue. */
		return close();
	}

	/**
	 * Adds a menu item to a JMenu in a sorted fashion.
	 * 
	 * @param menu the menu to add to
	 * @param item the item to add
	 * @param startLoc the index from which the items are sorted
	 */
	protected void addMenuItem (JMenu menu, JMenuItem item,  int startLoc) {
		// When nothing sits past startLoc, the item is simply placed at startLoc.
		if (menu.getMenuComponentCount() == startLoc) {
			menu.add(item, startLoc);
		} else {
			String itemName = item.getText();
			boolean placed = false;

			// Inserts before the first item whose text compares equal or greater, using
			// case-sensitive String.compareTo. For example, "Beta" in [Alpha, Gamma] lands before
			// Gamma.
			for (int i = startLoc; i < menu.getMenuComponentCount(); i++) {
				// Every component from startLoc onward must be a JMenuItem, or this cast fails.
				JMenuItem existingItem = (JMenuItem)menu.getMenuComponent(i);
				String btnName = existingItem.getText();

				// Items with null text are never compared. A new item with null text therefore
				// always ends up last.
				if (btnName == null || itemName == null) continue;

				int result = itemName.compareTo(btnName);

				if (result <= 0) {
					menu.add(item, i);
					placed = true;
					break;
				}
			}
			if (!placed) {
				// Appended when it sorts after every existing item.
				menu.add(item, menu.getMenuComponentCount());
			}
		}
	}

	/**
	 * Returns the Window of this RegisteredView.  Usually this is the
	 * RegisteredView itself.
	 * 
	 * @return Window
	 */
	public Window getParentWindow() {
		return this;
	}

	/** Get the launcher window. */
	public Window getLauncherWindow() {
		// Null when no launcher was set or the launcher has been garbage collected.
		return launcherWindow != null ? (Window)launcherWindow.get() : null;
	}

	/**
	 * Returns true if the component that implements this supports printing
	 * file menu functionality. Defaults to returning true, unless overridden.
	 * <p>
	 * How to support:
	 * <ul>
	 * <li>Override this method to return true.
	 * <li>Override the following methods as needed:
	 * 		<br>handlePrintPreview, handlePageSetup
	 * <li>Setup Dialogs and interactions.
	 * </ul>
	 * @return boolean
	 */
	public boolean supportsPrinting() { return true; }
	public void handlePageSetup() { return; }
	public void handlePrintPreview() { return; }

	public void handlePrint() {
		// Null means print every named printable component found in the content pane.
		handlePrint(null);
	}

	public void handlePrint(PrintableComponent pc) {
		List<PrintableComponent> pcList = null;
		if (pc == null) {
			// No components specified, look for all in this hierarchy.
			PrintableTraverser t = new PrintableTraverser();
			// The traverser is itself the list, so afterwards it holds the collected components in
			// traversal order.
			WindowUtils.traverseChildren(getContentPane(), t, true);
			pcList = t;
		} else {
			// A single component is specified to send to PrintDialog.  We still need a list, so
			// will use a convenience method to make a list containing the singleton.
			pcList = Collections.singletonList(pc);
		}
		PrintDialog.showDialog(this, pcList);
	}

	/**
	 * Returns true if the component that implements this supports open
	 * and create file menu functionality. Defaults to returning false.
	 * <p>
	 * How to support:
	 * <ul>
	 * <li>Override this method to return true.
	 * <li>Override the following methods as needed:
	 * 		<br>handleOpen, handleNew
	 * <li>Setup Dialogs and interactions.
	 * </ul>
	 * @return boolean
	 */
	public boolean supportsOpenAndCreate () { return false; }
	public boolean supportsNewService  () { return true; }
	public void handleNew () { return; }
	public void handleOpen () { return; }


	/**
	 * Returns true if the component that implements this supports saving
	 * file menu functionality. Defaults to returning false.
	 * <p>
	 * How to support:
	 * <ul>
	 * <li>Override this method to return true and one of the
	 * 			supportSave/SaveAs methods below.
	 * <li>Override the following methods as needed:
	 * 		<br> handleSave, handleSaveAs
	 * <li>Setup Dialogs and interactions.
	 * </ul>
	 * @return boolean
	 */
	public boolean supportsSaving () { return false; }
	public boolean supportsSave   () { return false; }
	public boolean supportsSaveAs () { return false; }
	public void handleSave () { return; }
	public void handleSaveAs () { return; }

	/**
	 * Returns true if the component that implements this supports the
	 * full screen menu functionality, which is the case when a full
	 * screen graphics device is available.
	 * @return boolean true if handling
	 */
	public boolean supportsFullScreen () {
		return fullScreenDevice != null;
	}
	public void handleFullScreen () { return; }

	/**
	 * Returns true if the component that implements this supports the
	 * preferences menu functionality. Defaults to returning false but
	 * may be overridden depending on the application.
	 * <p>
	 * How to support:
	 * <ul>
	 * <li>Override this method to return true.
	 * <li>Override the following methods as needed:
	 * 		<br>handlePreferences - This method will need to bring up
	 * 			the appropriate Dialog and any information in it should
	 * 			be saved into the Application Home Folder as an .xml file
	 * 			using the Preferences utility.
	 * <li>Setup Dialogs and interactions.
	 * </ul>
	 * @return boolean
	 */

	public boolean supportsPreferences () { return false; }
	public void handlePreferences () {}

	/**
	 * Shows the About dialog centered on the screen.
	 */
	public void handleAbout() {
		// windowTitle is passed as the application name. The language follows the application
		// locale rather than this view's locale field.
		AboutDialog aboutDialog = AboutDialog.getInstance(this, windowTitle, LocaleManager.getApplicationLocale());
		aboutDialog.pack();
		// A null reference centres the dialog on the screen rather than over this frame.
		aboutDialog.setLocationRelativeTo(null);
		aboutDialog.setVisible(true);
        aboutDialog.toFront();
	}


	/**
	 * Returns true if the component that implements this supports
	 * switching icon themes. Defaults to returning true. Typically this
	 * should only be overridden by a RegisteredView subclass if, for
	 * some reason, the application will <b>not</b> ever use Spectrum
	 * platform icons.
	 * @return boolean
	 */
	public boolean supportsIconThemes () { return true; }

	/**
	 * Returns true if the component that implements this supports the
	 * Close Window menu functionality.  Defaults to returning true
	 * but should be overridden depending on your needs to view the
	 * contents of the exit menu item.
	 * <p>
	 * How to support:
	 * <ul>
	 * <li>Override this method to return false.
	 * <li>Setup Dialogs and interactions.
	 * </ul>
	 * @return boolean
	 */
	public boolean supportsClose() { return true; }

	/**
	 * Returns true if the component that implements this supports the
	 * show hide toolbar menu functionality.  Defaults to returning true
	 * but should be overridden depending on your needs to view the
	 * contents of the show/hide menu item.
	 * <p>
	 * How to support:
	 * <ul>
	 * <li>Override this method to return false.
	 * <li>Override the handleShowHide methods(s) in the menu class as needed.
	 * <li>Setup Dialogs and interactions.
	 * </ul>
	 * @return boolean
	 */
	public boolean supportsShowHideToolbars () { return true; }

	/**
	 * Returns true if the component that implements this supports the
	 * View menu.  Defaults to returning true but should be overridden
	 * depending on your needs to view the
	 * contents of the view menu.
	 * <p>
	 * How to support:
	 * <ul>
	 * <li>Override this method to return false.
	 * <li>Override the handleStopProcess method(s) in the menu class as needed.
	 * </ul>
	 * @return boolean
	 */
	public boolean supportsViewMenu () { return true; }

	/**
	 * Returns true if the component that implements this supports the
	 * Edit menu.  Defaults to returning true but should be overridden
	 * depending on your needs to view the
	 * contents of the edit menu.
	 * <p>
	 * How to support:
	 * <ul>
	 * <li>Override this method to return false.
	 * <li>Override the handleStopProcess method(s) in the menu class as needed.
	 * </ul>
	 * @return boolean
	 */
	public boolean supportsEditMenu () { return true; }

	/**
	 * Returns true if the component that implements this supports the
	 * Help menu.  Defaults to returning true but should be overridden
	 * depending on your needs to view the
	 * contents of the Help menu.
	 * <p>
	 * How to support:
	 * <ul>
	 * <li>Override this method to return false.
	 * <li>Override the handleStopProcess method(s) in the menu class as needed.
	 * </ul>
	 * @return boolean
	 */
	public boolean supportsHelpMenu () { return true; }

	/**
	 * Returns true if the component that implements this supports the
	 * Memory menu.  Defaults to returning false but should be overridden
	 * depending on your needs to view the
	 * contents of the Memory menu.
	 * <p>
	 * How to support:
	 * <ul>
	 * <li>Override this method to return true.
	 * <li>Override the handleStopProcess method(s) in the menu class as needed.
	 * </ul>
	 * @return boolean
	 */
	public boolean supportsMemoryMenu () { return false; }
	public void handleMemoryInfo () { return; }

	/**
	 * Returns true if the component that implements this supports the
	 * Debug menu.  Defaults to returning false but should be overridden
	 * depending on your needs to view the
	 * contents of the Debug menu.
	 * <p>
	 * How to support:
	 * <ul>
	 * <li>Override this method to return true.
	 * <li>Override the methods as needed.
	 * </ul>
	 * @return boolean true if handling
	 */
	public boolean supportsDebugMenu () { return false; }
	public void handleDebugConsole () { return; }



	//ChangeListener methods.
	public void stateChanged (ChangeEvent e) {
		Object source = e.getSource();

		if (source instanceof JMenuItem) {
			JMenuItem mi = (JMenuItem)source;
			Action action;

			// Armed means highlighted. The status text and rollover icon show while armed;
			// otherwise the status is cleared and the small icon restored.
			if (mi.isArmed()) {
				if ((action = mi.getAction()) != null) {
					if (statusBar != null) {
						statusBar.setStatusText((String)action.getValue(Action.LONG_DESCRIPTION));
					}

					// "RolloverIcon" is a key the actions set themselves, not one of the standard
					// Action constants.
					Icon roIcon = (Icon)action.getValue("RolloverIcon");

					if (roIcon != null) {
						mi.setIcon(roIcon);
					}
				} else if (statusBar != null) {
					// Items without an Action fall back to their accessible description.
					statusBar.setStatusText(mi.getAccessibleContext().getAccessibleDescription());
				}
			} else {
				if (statusBar != null) {
					statusBar.setStatusText("");
				}

				if ((action = mi.getAction()) != null) {
					Icon dIcon = (Icon)action.getValue(Action.SMALL_ICON);

					if (dIcon != null) {
						// Only restored when the action has a small icon; otherwise any rollover
						// icon stays on the item.
						mi.setIcon(dIcon);
					}
				}
			}
		}
	}
}
