/*
 * Menu bar and toolbar for a ModelerRegisteredView, whose contents follow what the view says it
 * supports. The constructor asks the view's supports methods which File items, the View menu and
 * the Help menu to add, registers itself as listener on the plain items, and gives Print its own
 * Action. actionPerformed routes each click to the matching handle method on the view by comparing
 * the event source with the stored item fields. addToPopupMenu and getPrintMenuItem give popups a
 * print entry tied to one component, and dispose drops every reference, so it must be the last
 * call.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DefaultRegisteredView;
import com.rendato.spectrum.app.swing.window.menu.JMenuAndToolBar;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Menu bar for a ModelerRegisteredView.
 */

public class ModelerApplicationMenu extends JMenuAndToolBar implements ActionListener, Disposable {

    private static final long serialVersionUID = 1L;
    protected static final String OBJECT_NAME = ModelerApplicationMenu.class.getSimpleName();

    /**
     * The view supplies the supports flags and receives every handle call; it is null after
     * dispose.
     */
    protected ModelerRegisteredView myView;

    // menus
    protected JMenu file, view, help;
    /**
     * Items stay null when the view does not support them, and actionPerformed relies on identity
     * with these fields.
     */
    protected JMenuItem newMenu, openMenu, saveMenu, saveAsMenu, pageSetupMenu, printPreviewMenu,
           closeMenu, aboutMenu;

    public ModelerApplicationMenu(ModelerRegisteredView myView) {
        super();
        this.myView = myView;

        // File Menu.
        file = new JMenu(StandardLabels.FILE);
        file.setMnemonic(StandardLabels.FILE_HOTKEY);
        this.add(file);

        // New and Open are added only as a pair, each with a Ctrl accelerator.
        if (myView.supportsOpenAndCreate()) {
            newMenu = new JMenuItem(StandardLabels.NEW);
            newMenu.setAccelerator(KeyStroke.getKeyStroke(StandardLabels.NEW_HOTKEY,
                                                                    Event.CTRL_MASK));
            newMenu.addActionListener(this);
            newMenu.setMnemonic(StandardLabels.NEW_HOTKEY);
            newMenu.setEnabled(true);
            file.add(newMenu);

            openMenu = new JMenuItem(StandardLabels.OPEN);
            openMenu.setAccelerator(KeyStroke.getKeyStroke(StandardLabels.OPEN_HOTKEY,
                                                                      Event.CTRL_MASK));
            openMenu.setMnemonic(StandardLabels.OPEN_HOTKEY);
            openMenu.addActionListener(this);
            openMenu.setEnabled(true);
            file.add(openMenu);
        }

        // Close has no accelerator, and its click reaches checkAndExit only when the view is a
        // ServiceMainFrame.
        if (myView.supportsClose()) {
            closeMenu = new JMenuItem(StandardLabels.CLOSE);
            closeMenu.getAccessibleContext().setAccessibleDescription(
                    ResourceManager.getString("com.rendato.spectrum.app.swing.window.menu.CloseTT", (Locale) null));
            closeMenu.setMnemonic(StandardLabels.CLOSE_HOTKEY);
            closeMenu.addActionListener(this);
            file.add(closeMenu);

            file.addSeparator();
        }

        // When supportsSaving is true, both Save and Save As are added and supportsSave and
        // supportsSaveAs are not consulted; otherwise each item is added on its own flag.
        if (myView.supportsSaving()) {
            saveMenu = new JMenuItem(StandardLabels.SAVE);
            saveMenu.setAccelerator(KeyStroke.getKeyStroke(StandardLabels.SAVE_HOTKEY,
                                                                     Event.CTRL_MASK));
          saveMenu.setMnemonic(StandardLabels.SAVE_HOTKEY);
            saveMenu.addActionListener(this);
            saveMenu.setEnabled(myView.supportsSaving());
            file.add(saveMenu);

          saveAsMenu = new JMenuItem(StandardLabels.SAVEAS);
            saveAsMenu.setMnemonic(StandardLabels.SAVEAS_HOTKEY);
          saveAsMenu.addActionListener(this);
          saveAsMenu.setEnabled(true);
          file.add(saveAsMenu);

            file.addSeparator();
        }else{
            // A separator follows only if Save or Save As was added, so none is added when neither
            // item is.
            boolean add_sep = false;
            if (myView.supportsSave()) {
            	saveMenu = new JMenuItem(StandardLabels.SAVE);
                saveMenu.setAccelerator(KeyStroke.getKeyStroke(StandardLabels.SAVE_HOTKEY,
                                                                         Event.CTRL_MASK));
              saveMenu.setMnemonic(StandardLabels.SAVE_HOTKEY);
                saveMenu.addActionListener(this);
                saveMenu.setEnabled(true);
                file.add(saveMenu);
                add_sep = true;
            }
            if (myView.supportsSaveAs()) {
              saveAsMenu = new JMenuItem(StandardLabels.SAVEAS);
                saveAsMenu.setMnemonic(StandardLabels.SAVEAS_HOTKEY);
              saveAsMenu.addActionListener(this);
              saveAsMenu.setEnabled(true);
              file.add(saveAsMenu);
                add_sep = true;
            }
            if( add_sep)
                file.addSeparator();
        }

        if (myView.supportsPrinting()){
            // Print uses an Action rather than this listener, so actionPerformed never sees it;
            // the action calls handlePrint on the view directly.
            Action action = new AbstractAction() {
                
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
                    ModelerApplicationMenu.this.myView.handlePrint();
                }
            };
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(StandardLabels.PRINT_HOTKEY, Event.CTRL_MASK));
            String name = StandardLabels.PRINT + "...";
            action.putValue(Action.NAME, name );
            action.putValue(Action.LONG_DESCRIPTION, ResourceManager.getString("com.rendato.spectrum.app.swing.window.menu.PrintTT", (Locale) null));
            action.putValue(Action.SHORT_DESCRIPTION, StandardLabels.PRINT);
            // The small, rollover and disabled icons are loaded from resource paths for toolbar
            // use.
            action.putValue(Action.SMALL_ICON,
                            MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/printer.png"));
            action.putValue("RolloverIcon",
                            MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/printerRollover.png"));
            action.putValue("DisabledIcon", MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/printerDisabled.png"));
            action.setEnabled(true);
            JMenuItem pm = new JMenuItem(action);
            pm.setMnemonic(StandardLabels.PRINT_HOTKEY);
            file.add(pm);
        }

        // View Menu
        view = new JMenu(StandardLabels.VIEW);

        if (myView.supportsViewMenu()){
            view.setMnemonic(StandardLabels.VIEW_HOTKEY);
        this.add(view);
        }

        // help
        help = new JMenu(StandardLabels.HELP);
        // The About item is always created, but it gets a listener, a mnemonic and a place in Help
        // only when supportsHelpMenu is true.
        aboutMenu = new JMenuItem(ResourceManager.getMenuString(
                "com.rendato.spectrum.app.swing.window.menu.About", null));

        if( myView.supportsHelpMenu())
        {
        help.setMnemonic(StandardLabels.HELP_HOTKEY);
        this.add(help);

        aboutMenu.getAccessibleContext().setAccessibleDescription(
                ResourceManager.getString("com.rendato.spectrum.app.swing.window.menu.AboutTT", (Locale) null));
        aboutMenu.setMnemonic(ResourceManager.getHotKey(
                "com.rendato.spectrum.app.swing.window.menu.About.hotkey", (Locale) null));
        aboutMenu.addActionListener(this);
        help.add(aboutMenu);
        }
    }

    public JMenu getHelpMenu() {
        return help;
    }

    public JMenu getViewMenu() {
        return view;
    }

    public JMenu getFileMenu() {
        return file;
    }

    /**
     * Compares the source against each stored item in turn, and fields left null never match; the
     * cast requires every source to be a JMenuItem.
     */
    public void actionPerformed(ActionEvent e) {
        JMenuItem source = (javax.swing.JMenuItem)(e.getSource());

        if (source == newMenu)
           myView.handleNew();
        else if (source == openMenu)
            myView.handleOpen();
        else if (source == saveMenu)
            myView.handleSave();
        else if (source == saveAsMenu)
            myView.handleSaveAs();
        else if (source == pageSetupMenu)
            myView.handlePageSetup();
        else if (source == printPreviewMenu)
            myView.handlePrintPreview();
        else if (source == aboutMenu)
            myView.handleAbout();
        else if (source == closeMenu && myView instanceof ServiceMainFrame)
            ((ServiceMainFrame)myView).checkAndExit();

    }

    /**
     * The separator is added only when the popup already has entries, so an empty popup starts
     * with Print.
     */
    public void addToPopupMenu(JPopupMenu popup, Component c){
        if (myView.supportsPrinting()){
            if( popup.getComponentCount() > 0)
                popup.addSeparator();
            popup.add(getPrintMenuItem(myView, c));
        }
    }

    /**
     * Returns an enabled item bound to c only when c is a PrintableComponent; any other component
     * gets a disabled "Print..." placeholder.
     */
    public static JMenuItem getPrintMenuItem(final DefaultRegisteredView view, Component c){
        JMenuItem printItem = null;
        if( c instanceof PrintableComponent){
            final PrintableComponent pc = (PrintableComponent)c;
            Action action = new AbstractAction() {
                
            	private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
                    // Prints only this one component through the view, unlike the menu bar action,
                    // which calls handlePrint with no argument.
                    view.handlePrint(pc);
                }
            };
            String name = StandardLabels.PRINT + "...";
            action.putValue(Action.NAME, name);
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(StandardLabels.PRINT_HOTKEY, Event.CTRL_MASK));
            // The mnemonic is set on the action itself, as VK_I, and no disabled icon is given.
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_I));
            action.putValue(Action.LONG_DESCRIPTION,  ResourceManager.getString("com.rendato.spectrum.app.swing.window.menu.PrintTT", (Locale) null)  );
            action.putValue(Action.SMALL_ICON,
                            MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/printer.png"));
            action.putValue("RolloverIcon",
                            MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/printerRollover.png"));
            action.setEnabled(true);

            printItem = new JMenuItem(action);
        }else{
            printItem = new JMenuItem(StandardLabels.PRINT + "...");
            printItem.setEnabled(false);
        }
        return printItem;
    }

// ============ Disposable Implementation ===================
    public void dispose() {
        // The default disposal runs first, while the fields are still set; clearing them
        // afterwards lets the view and items be collected, and any later actionPerformed or
        // addToPopupMenu call would find myView null.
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
        view = null;
        help = null;
        aboutMenu = null;
    }

}
