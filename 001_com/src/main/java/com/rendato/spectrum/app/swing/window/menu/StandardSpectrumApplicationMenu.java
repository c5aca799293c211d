/*
 * Builds the standard File, View and Help menus for a DefaultRegisteredView on top of
 * JMenuAndToolBar, adding each item only when the view's matching supports*() flag is true. Most
 * items register this object as their ActionListener, and actionPerformed routes each click by
 * comparing the event source with the stored item fields, then calls the view's handle*() method
 * or ViewRegistry for close and exit. Print entries instead carry their own Action that calls the
 * view directly. The IconThemeListener methods keep themeButtonGroup and iconThemeMenu in step,
 * and dispose drops the stored references and unregisters this listener from IconThemeManager.
 */
package com.rendato.spectrum.app.swing.window.menu;

import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.IconTheme;
import com.rendato.spectrum.app.swing.util.IconThemeListener;
import com.rendato.spectrum.app.swing.util.IconThemeManager;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DefaultRegisteredView;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * StandardSpectrumApplicationMenu creates the standard application menu for a
 * DefaultRegisteredView. Subclasses can override the constructor in order to
 * replace or add menu items. The StandardSpectrumApplicationMenu object is
 * connected as an ActionListener directly to the menu items and forwards their
 * events to the corresponding handle*() methods of the view; close and exit
 * are passed to the ViewRegistry.
 * 
 */

public class StandardSpectrumApplicationMenu extends JMenuAndToolBar implements IconThemeListener, ActionListener, Disposable {
    private static final long serialVersionUID = 1L;
    // ===========================================================================
    // variable declarations
    // ===========================================================================
    protected DefaultRegisteredView myView;
    // File menu
    protected JMenu              file;
    /**
     * Each item field stays null when the view does not support that item, so the matching branch
     * in actionPerformed can never be taken for it.
     */
    protected JMenuItem          newMenu;
    protected JMenuItem          openMenu;
    protected JMenuItem          saveMenu;
    protected JMenuItem          saveAsMenu;
    protected JMenuItem          pageSetupMenu;
    protected JMenuItem          printPreviewMenu;
    protected JMenuItem          closeMenu;
    protected JMenuItem          exitMenu;
    // View menu
    protected JMenu              view;
    protected JMenuItem          preferencesMenu;
    protected JMenuItem          consoleMemoryMenu;
    protected JMenuItem          clientDebugMenu;
    protected JMenu              goToMenu;
    protected JMenu              showHideToolbarsMenu;
    protected JMenu              iconThemeMenu;
    /**
     * Created only on the first iconThemeAdded call; iconThemeSelected reads it, so that method
     * needs at least one theme to have been added first.
     */
    protected ButtonGroup        themeButtonGroup = null;
    protected JMenuItem          fullScreenMenu;
    // Help menu
    protected JMenu              help;
    protected JMenuItem          aboutMenu;

    // ===========================================================================
    // constructor
    // ===========================================================================
    
    public StandardSpectrumApplicationMenu(DefaultRegisteredView myView) {
		// The superclass constructor lays out the separator, embedded toolbar and glue, so each
		// this.add(menu) below passes through the overridden addImpl and is placed before the
		// toolbar, keeping File, View and Help in the order they are added.
		super();
		this.myView = myView;
		
        // ===========================================================================
        // create and connect the File Menu
        // ===========================================================================
        {
            // create the menu to start with
            file = new JMenu(StandardLabels.FILE);
            file.setMnemonic(StandardLabels.FILE_HOTKEY);
            
            // add the menu to the menu bar
            this.add(file);

            // add the "New" menu item
            if (myView.supportsOpenAndCreate()) {
                // New and Open are added together under one flag, each with a Ctrl accelerator
                // built from its hotkey constant.
                newMenu = new JMenuItem(StandardLabels.NEW);
                newMenu.setAccelerator(KeyStroke.getKeyStroke(StandardLabels.NEW_HOTKEY, ActionEvent.CTRL_MASK));
                newMenu.addActionListener(this);
                newMenu.setMnemonic(StandardLabels.NEW_HOTKEY);
                newMenu.setEnabled(true);
                file.add(newMenu);

                // add the "Open" menu item
                openMenu = new JMenuItem(StandardLabels.OPEN);
                openMenu.setAccelerator(KeyStroke.getKeyStroke(StandardLabels.OPEN_HOTKEY, ActionEvent.CTRL_MASK));
                openMenu.setMnemonic(StandardLabels.OPEN_HOTKEY);
                openMenu.addActionListener(this);
                openMenu.setEnabled(true);
                file.add(openMenu);
                
            }
            
            // add the "Close" menu item
            if (myView.supportsClose()) {
                // Close gets a mnemonic and an accessible description but no accelerator, and the
                // separator after it is added only when Close itself is.
                closeMenu = new JMenuItem(StandardLabels.CLOSE);
                closeMenu.getAccessibleContext().setAccessibleDescription(ResourceManager.getString("com.rendato.spectrum.app.swing.window.menu.CloseTT", null));
                closeMenu.setMnemonic(StandardLabels.CLOSE_HOTKEY);
                closeMenu.addActionListener(this);
                file.add(closeMenu);
                file.addSeparator();
            }
            
            // add the "Save" menu item
            if (myView.supportsSaving()) {
                // supportsSaving takes precedence over the separate supportsSave and
                // supportsSaveAs flags and adds both items; inside this branch the setEnabled
                // argument is always true.
                saveMenu = new JMenuItem(StandardLabels.SAVE);
                saveMenu.setAccelerator(KeyStroke.getKeyStroke(StandardLabels.SAVE_HOTKEY, ActionEvent.CTRL_MASK));
                saveMenu.setMnemonic(StandardLabels.SAVE_HOTKEY);
                saveMenu.addActionListener(this);
                saveMenu.setEnabled(myView.supportsSaving());
                file.add(saveMenu);
                
                // add the "Save As" menu item
                saveAsMenu = new JMenuItem(StandardLabels.SAVEAS);
                saveAsMenu.setMnemonic(StandardLabels.SAVEAS_HOTKEY);
                saveAsMenu.addActionListener(this);
                saveAsMenu.setEnabled(true);
                file.add(saveAsMenu);
                file.addSeparator();
            } else {
                // Tracks whether either item was added, so a single separator follows them; with
                // both flags false the File menu gets no separator here.
                boolean add_sep = false;
                if (myView.supportsSave()) {
                    saveMenu = new JMenuItem(StandardLabels.SAVE);
                    saveMenu.setAccelerator(KeyStroke.getKeyStroke(StandardLabels.SAVE_HOTKEY, ActionEvent.CTRL_MASK));
                    saveMenu.setMnemonic(StandardLabels.SAVE_HOTKEY);
                    saveMenu.addActionListener(this);
                    saveMenu.setEnabled(true);
                    file.add(saveMenu);
                    add_sep = true;
                }

                if (myView.supportsSaveAs()) {
                    // add the "Save As" menu item
                    saveAsMenu = new JMenuItem(StandardLabels.SAVEAS);
                    saveAsMenu.setMnemonic(StandardLabels.SAVEAS_HOTKEY);
                    saveAsMenu.addActionListener(this);
                    saveAsMenu.setEnabled(true);
                    file.add(saveAsMenu);
                    add_sep = true;
                }

                if (add_sep) {
                    file.addSeparator();
                }
            }

            // add the "Printing" menu item
            if (myView.supportsPrinting()) {
                // The print entry uses an Action whose actionPerformed calls handlePrint on the
                // view, so it never reaches this object's actionPerformed and no field keeps the
                // item.
                Action action = new AbstractAction(){
					private static final long serialVersionUID = 1L;

					public void actionPerformed(ActionEvent e) {
						StandardSpectrumApplicationMenu.this.myView.handlePrint();
                    }
                };
                action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(StandardLabels.PRINT_HOTKEY, ActionEvent.CTRL_MASK));
                String name = StandardLabels.PRINT + "..."; 
                action.putValue(Action.NAME, name);
                action.putValue(Action.LONG_DESCRIPTION, ResourceManager.getString("com.rendato.spectrum.app.swing.window.menu.PrintTT", null));
                action.putValue(Action.SHORT_DESCRIPTION, StandardLabels.PRINT);
                // The rollover and disabled icons are stored under plain string keys on the
                // Action; nothing in this class reads them back.
                action.putValue(Action.SMALL_ICON, MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/printer.png"));
                action.putValue("RolloverIcon", MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/printerRollover.png"));
                action.putValue("DisabledIcon", MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/printerDisabled.png"));
                action.setEnabled(true);
                
                // A JMenuItem built from an Action takes its text, accelerator, icon and enabled
                // state from that Action; only the mnemonic is set on the item itself.
                JMenuItem pm = new JMenuItem(action);
                pm.setMnemonic(StandardLabels.PRINT_HOTKEY);
                file.add(pm);
                file.addSeparator();
            }

            // add the "Exit" menu item
            exitMenu = new JMenuItem(StandardLabels.EXIT);
            // Exit is added for every view, whatever its flags, and always ends the File menu.
            exitMenu.getAccessibleContext().setAccessibleDescription(ResourceManager.getString("com.rendato.spectrum.app.swing.window.menu.ExitTT", null));
            exitMenu.addActionListener(this);
            exitMenu.setMnemonic(StandardLabels.EXIT_HOTKEY);
            file.add(exitMenu);

        }

        // ===========================================================================
        // creat and connect the View menu
        // ===========================================================================
        {
            // The View menu object is always created and filled with items, but it is attached to
            // the bar only when supportsViewMenu is true; getViewMenu returns it either way.
            view = new JMenu(StandardLabels.VIEW);
            if (myView.supportsViewMenu()) {
                view.setMnemonic(StandardLabels.VIEW_HOTKEY);
                this.add(view);
            }

            // add the Preferences menu item
            if(myView.supportsPreferences()) {
            	preferencesMenu = new JMenuItem(ResourceManager.getMenuString("com.rendato.spectrum.app.swing.window.menu.Preferences", null)+"...");
            	preferencesMenu.addActionListener(this);
            	preferencesMenu.setEnabled(true);
            	preferencesMenu.getAccessibleContext().setAccessibleDescription(ResourceManager.getString("com.rendato.spectrum.app.swing.window.menu.PreferencesTT", null));
            	preferencesMenu.setMnemonic(ResourceManager.getHotKey("com.rendato.spectrum.app.swing.window.menu.Preferences", null));
            	view.add(preferencesMenu);
            }
        	
            // add the show/hide ToolBars menu
            if(myView.supportsShowHideToolbars()) {
            	showHideToolbarsMenu = new JMenu(ResourceManager.getMenuString("com.rendato.spectrum.app.swing.window.menu.ToolBars", null));
            	showHideToolbarsMenu.getAccessibleContext().setAccessibleDescription(ResourceManager.getString("com.rendato.spectrum.app.swing.window.menu.ToolBarsTT", null));
            	showHideToolbarsMenu.setMnemonic(ResourceManager.getHotKey("com.rendato.spectrum.app.swing.window.menu.ToolBars", null));
            	showHideToolbarsMenu.setEnabled(true);
            	view.add(showHideToolbarsMenu);
            }
            
            // The Go To submenu is always created and added to the View menu, but starts hidden
            // and stays so until something calls setVisible(true) on it.
            goToMenu = new JMenu(ResourceManager.getMenuString("com.rendato.spectrum.app.swing.window.menu.goto", null)); 
            goToMenu.getAccessibleContext().setAccessibleDescription(ResourceManager.getString("com.rendato.spectrum.app.swing.window.menu.gotoTT", null));
            goToMenu.setVisible(false);
            goToMenu.setMnemonic(ResourceManager.getHotKey("com.rendato.spectrum.app.swing.window.menu.goto", null));
            view.add(goToMenu);
            
            // the Icon Themes menu is not created
            if(myView.supportsIconThemes()) {
            }
            
            // add the full screen menu item
            if(myView.supportsFullScreen()) {
            	fullScreenMenu = new JMenuItem(ResourceManager.getMenuString("com.rendato.spectrum.app.swing.window.menu.FullScreen", null));
            	// The full-screen accelerator is fixed to Alt+Enter rather than taken from
            	// resources, unlike the item's mnemonic.
            	fullScreenMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,ActionEvent.ALT_MASK));
            	fullScreenMenu.addActionListener(this);
            	fullScreenMenu.setMnemonic(ResourceManager.getHotKey("com.rendato.spectrum.app.swing.window.menu.FullScreen", null));
            	fullScreenMenu.setEnabled(true);
            	fullScreenMenu.getAccessibleContext().setAccessibleDescription(ResourceManager.getString("com.rendato.spectrum.app.swing.window.menu.FullScreenTT", null));
            	view.add(fullScreenMenu);
            }
        }
        // ===========================================================================
        // create and connect the Help Menu
        // ===========================================================================
        {
            // declare the menu to start with
            help = new JMenu(StandardLabels.HELP);
            // The About item is constructed even when the Help menu is not shown; in that case it
            // has no listener and sits in no menu.
            aboutMenu = new JMenuItem(ResourceManager.getMenuString("com.rendato.spectrum.app.swing.window.menu.About", null));
            
            // determine if the menu is included on this View
            if (myView.supportsHelpMenu()) {
                // create menu and add it to menu bar
                help.setMnemonic(StandardLabels.HELP_HOTKEY);
                this.add(help);

                // create the About menu item and assign its parameters
                aboutMenu.getAccessibleContext().setAccessibleDescription(ResourceManager.getString("com.rendato.spectrum.app.swing.window.menu.AboutTT", null));
                aboutMenu.setMnemonic(ResourceManager.getHotKey("com.rendato.spectrum.app.swing.window.menu.About", null));
                aboutMenu.addActionListener(this);
                help.add(aboutMenu);

                // create the memory menu item and assign its parameters
                if (myView.supportsMemoryMenu()) {
                    // The memory and debug items are checked only inside the Help branch, so when
                    // supportsHelpMenu is false they stay null whatever their own flags say.
                    consoleMemoryMenu = new JMenuItem(ResourceManager.getMenuString("com.rendato.spectrum.app.swing.window.menu.ConsoleMemory", null));
                    consoleMemoryMenu.addActionListener(this);
                    consoleMemoryMenu.setEnabled(true);
                    consoleMemoryMenu.getAccessibleContext().setAccessibleDescription(ResourceManager.getString("com.rendato.spectrum.app.swing.window.menu.ConsoleMemoryTT", null));
                    consoleMemoryMenu.setMnemonic(ResourceManager.getHotKey("com.rendato.spectrum.app.swing.window.menu.ConsoleMemory", null));
                    help.add(consoleMemoryMenu);
                }

                // create the debug menu item and assign its parameters
                if (myView.supportsDebugMenu()) {
                    clientDebugMenu = new JMenuItem(ResourceManager.getMenuString("com.rendato.spectrum.app.swing.window.menu.DebugConsole", null));
                    clientDebugMenu.addActionListener(this);
                    clientDebugMenu.setEnabled(true);
                    clientDebugMenu.getAccessibleContext().setAccessibleDescription(ResourceManager.getString("com.rendato.spectrum.app.swing.window.menu.DebugConsoleTT", null));
                    clientDebugMenu.setMnemonic(ResourceManager.getHotKey("com.rendato.spectrum.app.swing.window.menu.DebugConsole", null));
                    help.add(clientDebugMenu);
                }
            }
        }
    }

    // ===========================================================================
    // methods
    // ===========================================================================
    /**
     * Returns the "Help" menu.
     * 
     * @return the "Help" <code>JMenu</code> object.
     * 
     */
    public JMenu getHelpMenu() {
        return this.help;
    }

    /**
     * Returns the "View" menu.
     * 
     * @return the "View" <code>JMenu</code> object.
     * 
     */
    public JMenu getViewMenu() {
        return this.view;
    }
    
    /**
     * Returns the "Show/Hide ToolBars Menu" menu.
     * 
     * @return the "Show/Hide ToolBars Menu" <code>JMenu</code> object.
     * 
     */
    public JMenu getShowHideToolbarsMenu() {
        return this.showHideToolbarsMenu;
    }
    
    /**
     * Returns the "Go To" menu.
     * 
     * @return the "Go To" <code>JMenu</code> object.
     * 
     */
    public JMenu getGoToMenu() {
        return this.goToMenu;
    }

    /**
     * Returns the "Icon Theme" menu.
     * 
     * @return the "Icon Theme" <code>JMenu</code> object.
     * 
     */
    public JMenu getIconThemeMenu() {
        return this.iconThemeMenu;
    }

    /**
     * Returns the "File" menu.
     * 
     * @return the "File" <code>JMenu</code> object.
     * 
     **/
    public JMenu getFileMenu() {
        return this.file;
    }

    /**
     * Handles events for menu items by forwarding them to the view's
     * handle*() methods, or to the ViewRegistry for close and exit.
     * 
     * @param e
     *            Event that invoked actionPerformed. Can come from a menu item
     *            or some other object.
     * 
     */
    public void actionPerformed(ActionEvent e) {
        // The cast requires the event source to be a JMenuItem; matching is by reference, so the
        // order of the branches below does not change which handler runs.
        JMenuItem source = (JMenuItem) e.getSource();
        // File menu
        if (source == newMenu) {
            myView.handleNew();
        } else if (source == openMenu) {
            myView.handleOpen();
        } else if (source == saveMenu) {
            myView.handleSave();
        } else if (source == saveAsMenu) {
            myView.handleSaveAs();
        } else if (source == pageSetupMenu) {
            myView.handlePageSetup();
        } else if (source == printPreviewMenu) {
            myView.handlePrintPreview();
        // View menu
        } else if(source == fullScreenMenu) {
        	myView.handleFullScreen();
        } else if (source == preferencesMenu) {
            myView.handlePreferences();
        // Help menu
        } else if (source == consoleMemoryMenu) {
            myView.handleMemoryInfo();
        } else if (source == clientDebugMenu) {
            myView.handleDebugConsole();
        } else if (source == aboutMenu) {
            myView.handleAbout();
        } else if (source == closeMenu) {
            // Close and exit go to ViewRegistry with this view rather than to a handle*() method
            // on the view.
            ViewRegistry.closeView(myView); 
        } else if (source == exitMenu) {
            ViewRegistry.exitAllViews(myView);
        }
    }
    
    /**
     * Adds a print entry to a popup only for views that support printing, preceded by a separator
     * when the popup already has entries; an empty popup gets the print item alone.
     */
    public void addToPopupMenu(JPopupMenu popup, Component c) {
        if(myView.supportsPrinting()) {
            if(popup.getComponentCount() > 0) popup.addSeparator();
            popup.add(getPrintMenuItem(myView, c));
        }
    }
    /**
     * Creates and returns a print <code>JMenuItem</code> for a given
     * view; the item is disabled if the component is not printable.
     **/
    public static JMenuItem getPrintMenuItem(final DefaultRegisteredView view, Component c) {
        // Static so callers can build a print item for any view without a menu bar; the result
        // depends on whether the given component is a PrintableComponent.
        JMenuItem printItem = null;
        if(c instanceof PrintableComponent) {
        	final PrintableComponent pc = (PrintableComponent)c;
        	
            Action action = new AbstractAction(){
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
                    // Prints the specific component captured here rather than the whole view,
                    // unlike the File menu's print action.
                    view.handlePrint(pc);
                }
            };
            
            String name = StandardLabels.PRINT + "..."; 
            
            action.putValue(Action.NAME, name);
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(StandardLabels.PRINT_HOTKEY, ActionEvent.CTRL_MASK));
            // The mnemonic here is fixed to 'I', whereas the File menu's print item takes
            // PRINT_HOTKEY; no disabled icon is set on this Action.
            action.putValue(Action.MNEMONIC_KEY, new Integer('I'));
            action.putValue(Action.LONG_DESCRIPTION, ResourceManager.getString("com.rendato.spectrum.app.swing.window.menu.PrintTT", null));
            action.putValue(Action.SMALL_ICON, MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/printer.png"));
            action.putValue("RolloverIcon", MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/printerRollover.png"));
            action.setEnabled(true);
            printItem = new JMenuItem(action);
        } else {
            // For a component that is not printable the item is a plain disabled entry with the
            // same label and no listener.
            printItem = new JMenuItem(StandardLabels.PRINT + "...");
            printItem.setEnabled(false);
        }
        return printItem;
    }
    
	public void iconThemeAdded(IconTheme iconTheme) {
		// The radio item takes its text and behaviour from the theme's Action; selecting the
		// default theme's button lets the ButtonGroup clear any other selection once it is added.
		JRadioButtonMenuItem b = new JRadioButtonMenuItem(iconTheme.getThemeAction());		
		if(iconTheme.isDefaultTheme()) b.setSelected(true);
		// need to add this button to a group			
		if(themeButtonGroup == null) {
			themeButtonGroup = new ButtonGroup();			
		}
		themeButtonGroup.add(b);
		
		// Inserts the new item before the first existing entry whose text is greater than or equal
		// to the theme name, keeping the menu sorted; for example, with entries "Blue" and "Red",
		// adding "Green" compares positive against "Blue" and negative against "Red", so it lands
		// at index 1.
		if(iconThemeMenu.getMenuComponentCount() != 0) {
			// need to place in alphabetical order.
			String themeName = iconTheme.getThemeName();
			boolean placed = false;
			for(int i=0; i<iconThemeMenu.getMenuComponentCount(); i++) {
				// The cast assumes every entry in the theme menu is a radio item, which holds when
				// this method adds all of them.
				JRadioButtonMenuItem checkButton = (JRadioButtonMenuItem)iconThemeMenu.getMenuComponent(i);
				String buttonName = checkButton.getText();
				// Entries with no text, or a theme with no name, are skipped rather than compared,
				// so a null theme name always falls through to the end of the menu.
				if(buttonName == null || themeName == null) continue;
				
				// String.compareTo is case-sensitive, so uppercase names sort before lowercase
				// ones.
				int result = themeName.compareTo(buttonName);
				if(result <= 0) {
					// need to put in front of current theme
					iconThemeMenu.add(b,i);
					placed = true;
					break;
				}					
			}
			// When no existing entry sorts at or after the new name, the item is appended as the
			// last entry.
			if(!placed) {
				// need to put at end
				iconThemeMenu.add(b,iconThemeMenu.getMenuComponentCount());											
			}
		} else {
			// The first theme goes at index 0 with no comparison needed.
			iconThemeMenu.add(b,0);
		}
		// The theme menu is enabled as soon as it holds at least one theme.
		iconThemeMenu.setEnabled(true);
	}
	
	/**
	 * Method invoked when an icon theme is selected through another means.
	 * Implementation of the IconThemeListener interface method.
	 */	
	public void iconThemeSelected(String themeName) {
		// Finds the buttons whose text equals the given name exactly and selects them; the
		// ButtonGroup then clears the previous selection, and a name with no match leaves the
		// selection unchanged.
		Enumeration<AbstractButton> e = themeButtonGroup.getElements();
		for(;e.hasMoreElements();) {
			JRadioButtonMenuItem b = (JRadioButtonMenuItem)e.nextElement();
			String text = b.getText();
			if(text.equals(themeName)) {
				b.setSelected(true);
			}
		}	
	}
	
	public void dispose() {
		// Runs the shared Disposer routine on this bar first, then drops the view and item
		// references so they are no longer held through this object.
		Disposer.defaultDispose(this);

		myView = null;				
		file = null;
		newMenu = null;
		openMenu = null;
		saveMenu = null;
		saveAsMenu = null;
		pageSetupMenu = null;
		printPreviewMenu = null;
		closeMenu = null;
		exitMenu = null;
		view = null;	
		preferencesMenu = null;
		goToMenu = null;
		iconThemeMenu = null;
		fullScreenMenu = null;
		help = null;
		aboutMenu = null;
		themeButtonGroup = null;
		
		// Unregisters this listener from the shared IconThemeManager after the references have
		// been cleared.
		IconThemeManager.getThemeManager().unregisterIconThemeListener(this);	
	}
}
