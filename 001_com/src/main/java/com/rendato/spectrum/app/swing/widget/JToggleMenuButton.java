package com.rendato.spectrum.app.swing.widget;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A toggle button that pops up a menu when pressed. Selecting a menu item
 * records its action command as the selected item and notifies the
 * selection listeners.
 */
public class JToggleMenuButton extends JToggleButton implements ActionListener,
                                                                PopupMenuListener {
    private static final long serialVersionUID = 1L;
    /**
     * Listeners are compared by identity, so adding the same instance twice has no effect.
     */
    protected ArrayList selectionListeners = new ArrayList();
    protected Object lock = new Object();
    protected String selectedItem;
    private JPopupMenu popupMenu;

    /**
     * Constructor for the button. Sets the icon, adds listeners and creates
     * the popup menu.
     * 
     * @param icon The icon used on this button.
     */
    public JToggleMenuButton(Icon icon) {
        super();

        setIcon(icon);
        addActionListener(this);
        popupMenu = new JPopupMenu();
        // The return value is discarded.
        popupMenu.getBackground();
        popupMenu.addPopupMenuListener(this);        
        // The button is set as invoker so the popup is tied to it before show is first called.
        popupMenu.setInvoker(this);
        popupMenu.pack();
    }

    /**
     * Add a new JMenuItem to the menu of choices.
     * 
     * @param menuItem The new menu item.
     */
    protected void add(JMenuItem menuItem) {
        menuItem.addActionListener(this);
        popupMenu.add(menuItem);
    }
    
    /**
     * @return Returns the selectedItem.
     */
    public String getSelectedItem() {
        return selectedItem;
    }
    
    /**
     * Add a selection listener to the list
     * @param listener the listener to be added to 
     * selectionListeners list
     */
    public void addSelectionListener(ActionListener listener) {
        // Registration is serialized on lock, but notifyListeners reads the list without it.
        synchronized(lock) {
            int index = getListenerIndex(listener);
            if (index >= 0) {
                // the listener already exists in the list
                return;
            }
            selectionListeners.add(listener);
        }
    }
    
    /**
     * Remove a selection listener from the list
     * @param listener the listener to be removed from 
     * selectionListeners list
     */
    public void removeSelectionListener(ActionListener listener) {
        synchronized(lock) {
            // find out the listener index in the list,
            // remove it from the list
            if (selectionListeners.size() > 0) {
                int index = getListenerIndex(listener);
                if (index >= 0) {
                    selectionListeners.remove(index);
                }
            }
        }
    }
    
    /**
     * Find the ActionListener index from the list
     * @param listener the listener to find its index
     * from selection listeners list
     * @return the listener index in selectionListeners list , 
     * return -1 if listener doesn't exist in the list
     */
    private int getListenerIndex(ActionListener listener) {
        int index = -1;
        for (int i = 0; i < selectionListeners.size(); i++) {
            ActionListener l = (ActionListener) selectionListeners.get(i);
            if (l == listener) {
                index = i;
                break;
            }
        }
        
        return index;
    }
    
    /**
     * Notify all selectionListeners that an item is selected.
     */
    private void notifyListeners(JMenuItem menuItem) {
        
        ActionEvent ae = new ActionEvent(this, 0, menuItem.getActionCommand());
        // Listeners run in registration order, each receiving the item's action command with event
        // id 0.
        for (int i = 0; i < selectionListeners.size(); i++) {
            ((ActionListener)selectionListeners.get(i)).actionPerformed(ae);
        }
    }
    
    /**{@inheritDoc}*/
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        // Menu items reach this branch only if this button is registered as their ActionListener,
        // which add() does.
        if (obj instanceof JMenuItem) {
            popupMenu.setVisible(false);
            JMenuItem currentMenuItem = (JMenuItem) obj;
            selectedItem = currentMenuItem.getActionCommand();
            notifyListeners(currentMenuItem);
        }
        else {
            // this button is the source
            if (!popupMenu.isVisible()) {
                //Show the popup menu.
                Rectangle b = getBounds();
                // The popup opens directly below the button, using only its height as the offset.
                popupMenu.show(this, 0, (int)b.getHeight());
            }
        }
        
    }

    /**{@inheritDoc}*/
    public void popupMenuCanceled(PopupMenuEvent e) {
        // The button is un-toggled whenever the menu closes or is cancelled, so its selected state
        // follows the popup.
        setSelected(false);
    }

    /**{@inheritDoc}*/
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        setSelected(false);
    }

    /**{@inheritDoc}*/
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        //intentionally unimplemented
    }

}
