package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreePath;

/**
 * A drop-down tool bar button that maintains a history of actions performed and
 * displays this history in its drop down menu.
 */
public class JHistoryToolBarButton extends JDropDownToolBarButton implements ActionListener, ListDataListener, Disposable
{
    private static final long serialVersionUID = 1L;

    /**
     * The default maximum history size
     */
    public static final int DEFAULT_MAXIMUM_HISTORY = 50;

    /**
     * The default maximum menu size
     */
    public static final int DEFAULT_MAXIMUM_MENU = 10;

    /**
     * Used to maintain the history of values in a stack
     */
    private DefaultListModel history;

    /**
     * The maximum history size
     */
    private int maxHistorySize = DEFAULT_MAXIMUM_HISTORY;

    /**
     * The maximum menu size
     */
    private int maxMenuSize = DEFAULT_MAXIMUM_MENU;

    /**
     * Constructor: Use an action to define button behavior
     *
     * @param action The action to invoke when button is pressed
     */
    public JHistoryToolBarButton(Action action)
    {
        super(action, true);
        // The button stays disabled until the history gets its first entry, which intervalAdded
        // enables.
        setEnabled(false);
        history = new DefaultListModel();
        // The list listener keeps the menu, the enablement and the tooltip in step with the
        // history.
        history.addListDataListener(this);
    }

    /**
     * JHistoryToolBarButton button Constructor.  See the JToolBarButton Constructor for the parameter description.
     * 
     * @param nameTag
     * @param image
     * @param imageRollover
     * @param imageDisabled
     * @param locale
     * @param toolTipTag
     * @see JToolBarButton
     */
    public JHistoryToolBarButton(String nameTag,
                                 Icon image,
                                 Icon imageRollover,
                                 Icon imageDisabled,
                                 Locale locale,
                                 String toolTipTag)
    {
        super(nameTag, image, imageRollover, imageDisabled, toolTipTag, true);
        setEnabled(false);
        history = new DefaultListModel();
        history.addListDataListener(this);
    }

    /**
     * Copy constructor
     * 
     * @param other The other JHistoryToolBarButton to copy
     */
    private JHistoryToolBarButton(JHistoryToolBarButton other)
    {
        super(other);
        setEnabled(false);
        // The clone shares the model and adds itself as a listener, so both buttons' menus follow
        // every push and pop. dispose detaches only this button.
        history = other.history; //share the same history
        history.addListDataListener(this);
    }

    /**
     * Clone this object
     * 
     * @return A clone of this JHistoryToolBarButton
     */
    @Override
    public Object clone()
    {
        return new JHistoryToolBarButton(this);
    }

    /*
     * see @com.rendato.spectrum.app.swing.util.Disposable#dispose()
     */
    @Override
    public void dispose()
    {
        super.dispose();
        // Only this button's listener is removed; the history itself is kept.
        history.removeListDataListener(this);
        Disposer.defaultDispose(this);
    }

    /*
     * see @javax.swing.AbstractButton#setEnable(boolean enabled)
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        updateToolTipText();
    }


    /**
     * When disabled or empty, the current tooltip is left as is, not cleared. A non-null tooltip
     * is used as a pattern, with the top entry's text as its argument.
     */
    private void updateToolTipText()
    {
        // Only update the tool tip when the button is enabled and there is history to show
        String toolTipTag = null;
        if (null != actionButton
            && null != history)
        {
            if (actionButton.isEnabled()
                && ! history.isEmpty())
            {
                if (null != tooltip)
                {
                    // peek is safe here because the history was just checked as non-empty.
                    Object peekElem = peek();
                    if (null != peekElem)
                    {
                        toolTipTag = ResourceManager.formatString(tooltip,
                                                                  new String[] { peekElem.toString() },
                                                                  null);
                    }
                }
                else
                {
                    if (null != actionButton.getAction())
                    {
                        toolTipTag = (String) actionButton.getAction().getValue(Action.SHORT_DESCRIPTION);
                    }
                }
            }
        }
        if (null != toolTipTag)
        {
            setToolTipText(toolTipTag);
        }
    }

    /**
     * Get the menu text of the action button
     * @return The menu text of the action button.
     */
    public String getMenuText()
    {
        return actionButton.getMenuText();
    }

    /**
     * Performs the click as if it happens natively
     * 
     * @param pressTime the time to "hold down" the button, in milliseconds
     */
    public void doClick(int pressTime)
    {
        actionButton.doClick(pressTime);
    }

    /**
     * Sets the maximum number of entries to be used to populate the menu.
     * 
     * @param menuSize The maximum menu size
     */
    public void setMaxMenuSize(int menuSize)
    {
        // This is not applied to the current menu. Extra items are trimmed on the next addition.
        maxMenuSize = menuSize;
    }

    /**
     * Returns the maximum number of entries used to populate the menu.
     * 
     * @return The maximum menu size
     */
    public int getMaxMenuSize()
    {
        return maxMenuSize;
    }

    /**
     * Sets the maximum history size to save
     * 
     * @param historySize The maximum history size
     */
    public void setMaxHistorySize(int historySize)
    {
        // This takes effect on the next push. push relies on the value being at least 1.
        maxHistorySize = historySize;
    }

    /**
     * Returns the maximum history size
     * 
     * @return The maximum history size
     */
    public int getMaxHistorySize()
    {
        return maxHistorySize;
    }

    /**
     * @param ev
     */
    public void actionPerformed(ActionEvent ev)
    {
        int counter;
        // The main button pops only the top entry. The button is disabled when the history is
        // empty, and pop would throw then.
        if (ev.getSource() == actionButton)
        {
            Object[] objList = { pop() };
            fireActionPerformed(objList);
        }
        else if (ev.getSource() == dropDownButton)
        {
            // Shows popup menu with declared content
            showPopupMenu();
        }
        else if (ev.getSource() instanceof JMenuItem)
        {
            // Menu item calls back when it is chosen from the drop down menu
            int numItems = getMenuItemCount();
            // Menu index 0 is the newest entry. The item is located before any popping, because
            // each pop removes a menu item through intervalRemoved.
            for (counter = 0; counter < numItems; counter++)
            {
                if (getMenuItemAtIndex(counter) == ev.getSource())
                {
                    // This turns the index into a count. Choosing the item at index 2 pops 3
                    // entries, newest first. If the item is not found, every menu item's worth is
                    // popped.
                    counter++;
                    break;
                }
            }
            // Counter is now one larger than where the menu item was found
            Object[] objList = new Object[counter];
            int i;
            for (i = 0; i < counter; i++)
            {
                objList[i] = pop();
            }
            fireActionPerformed(objList);
            return;
        }
    }

    /**
     * @return true if and only if this stack contains no items; false otherwise.
     */
    public boolean empty()
    {
        return history.isEmpty();
    }

    /**
     * Pushes an item onto the top of this stack.
     * 
     * @param item the item to add to the stack
     */
    public void push(Object item)
    {
        // The oldest entry, at index 0, is dropped until there is room. The top of the stack is
        // the last element.
        while (history.size() >= maxHistorySize)
        {
            history.remove(0);
        }

        history.addElement(item);
    }

    /**
     * Removes the object at the top of this stack and returns that object as the value of this function
     * 
     * @return the object at the top of this stack
     */
    public Object pop()
    {
        // This throws if the history is empty.
        return history.remove(history.size() - 1);
    }

    /**
     * Looks at the object at the top of this stack without removing it from the stack.
     * 
     * @return the object at the top of this stack
     */
    public Object peek()
    {
        return history.getElementAt(history.size() - 1);
    }

    /**
     * 
     * Removes elements from history: back-order and/or partial descendants of a tree path.
     * 
     */
    public void prune(TreePath path)
    {
        // Back ordering, prune consecutive duplicates...
        if (null == path)
        {
            return ;
        }
            
        // The loop walks newest to oldest, so removals do not shift the indices still to be
        // visited.
        Object prevPath = null;
        for (int iElement = history.size() - 1; iElement >= 0; iElement--)
        {
            Object elem = history.get(iElement);
            if (null != elem)
            {
                // An entry equal to the last kept TreePath is a repeat left behind by earlier
                // removals, and it is dropped.
                if (elem.equals(prevPath))
                {
                    history.remove(iElement);
                }
                else if (elem instanceof TreePath)
                {
                    TreePath tpElem = (TreePath) elem;

                    // New parent remove all: sub-trees, beneath (@ index).
                    if (path.isDescendant(tpElem))
                    {
                        history.remove(iElement);
                    }
                    else
                    {
                        prevPath = elem; // Remember previous discriminating element

                    }
                }
            }// non-null element
        }// back ordered traversal
    }

    /**
     * Rename history: rename selected main menu item.
     * 
     */
    public void rename(TreePath path)
    {
        if  (null == path)
        {
            return;
        }
        // Only the entries currently shown in the menu, the newest getMenuItemCount() of them, are
        // scanned.
        for (int iElement = history.size() - getMenuItemCount(); iElement < history.size() ; iElement++)
        {
            Object elem = history.get(iElement);
            if (null != elem)
            {
                if (elem.equals(path))
                {
                    // With 5 entries, the newest one (index 4) maps to menu index 0.
                    int iMenuIndex = history.getSize() - iElement - 1;

                    JMenuItem menuItem = getMenuItemAtIndex(iMenuIndex);
                    menuItem.setText(path.toString());
                }
            }// non-null element
        }
    }


    /*
     * Button events need to screen actions based on this button or menu item.
     */
    public interface HistoryToolBarActionListener extends EventListener
    {
        public void actionPerformed(HistoryToolBarActionEvent event);
    }

    /**
     * Add an action listener to the button
     * 
     * @param l The listener to add
     */
    public void addHistoryToolBarActionListener(HistoryToolBarActionListener l)
    {
        listenerList.add(HistoryToolBarActionListener.class, l);
    }

    /**
     * Remove an action listener from the button
     * 
     * @param l The listener to remove
     */
    public void removeHistoryToolBarActionListener(HistoryToolBarActionListener l)
    {
        listenerList.remove(HistoryToolBarActionListener.class, l);
    }

    // Notify all listeners that have registered their interest for notification.
    // See methods: addHistoryToolBarActionListener(HistoryToolBarActionListener l).
    protected void fireActionPerformed(Object[] objList)
    {
        // The list holds pairs of (class, listener). One event is created lazily and shared by
        // every listener.
        Object[] listeners = listenerList.getListenerList();
        HistoryToolBarActionEvent e = null;

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == HistoryToolBarActionListener.class)
            {
                if (e == null)
                {
                    e = new HistoryToolBarActionEvent(this, objList);
                }
                ((HistoryToolBarActionListener) listeners[i + 1]).actionPerformed(e);
            }
        }
    }

    /**
     * This class defines the event that is passed with various actions.
     */
    public class HistoryToolBarActionEvent extends EventObject
    {
        private static final long serialVersionUID = 1L;

        private Object[] removedFromStack;

        /**
         * Constructor
         * 
         * @param source The button whose history stack produced this event
         * @param objList The list of object remove from the stack, the first index being the original objetc
         */
        HistoryToolBarActionEvent(JHistoryToolBarButton source, Object[] objList)
        {
            super(source);
            removedFromStack = objList;
        }

        /**
         * Get the objects that have been removed from the stack with this action
         * 
         * @return The array of objects
         */
        public Object[] getRemoveFromStack()
        {
            return removedFromStack;
        }
    }

    /**
     * Returns the ListModel for the top level history
     * 
     * @return listModel
     */
    public DefaultListModel getHistoryModel()
    {
        return this.history;
    }

    /**
     * toString
     * 
     * @return String
     */

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("History stack:\n");
        for (int i = 0; i < history.size(); i++)
        {
            sb.append(i + ": " + String.valueOf(history.get(i)) + "\n");
        }
        return sb.toString();
    }
    
    public void intervalAdded(ListDataEvent e)
    {
        if (!isEnabled())
        {
            setEnabled(true);
        }
        
        int numItems;
        
        //If we have to many menu items then remove them        
        numItems = getMenuItemCount();
        // This trims from the bottom, the oldest items, to make room. With maxMenuSize 10 and 10
        // items, index 9 is removed and the new item goes in at 0.
        for (; numItems >= maxMenuSize; numItems--)
        {
            removeMenuItemAtIndex(numItems - 1);
        }
        
        // This assumes the added entry is at the end, as push adds it, and ignores the event's
        // indices. A null entry gets an item with empty text, so the menu stays in step.
        Object newEntry = history.getElementAt(history.size() - 1);
        {
            String pathName = (null != newEntry) ? newEntry.toString() : "";
            addMenuItemAtIndex(pathName, 0);
            //Must do since toolTip text is cached
            updateToolTipText();
        }       
             
    }

    public void intervalRemoved(ListDataEvent e)
    {
        if (history.isEmpty())
        {
            setEnabled(false);
        }
        
        int numItems;
        int iMenuIndex = -1;
        
        numItems = getMenuItemCount();
        if (numItems > 0)
        {
            // The size is read after removal. Popping index 4 of 5 gives 4 − 4 = 0, the top item.
            // Trimming index 0 from 50 entries gives 49, which is beyond a 10-item menu, so the
            // menu is left alone.
            iMenuIndex = history.getSize() - e.getIndex0();
            if (iMenuIndex < numItems)
            {
                //Remove the older menu item
                removeMenuItemAtIndex(iMenuIndex);
                
                numItems = getMenuItemCount();
                // This refills the bottom with the next older entry. With 11 entries left and 9
                // items shown, entry 1 is appended.
                if (numItems < maxMenuSize 
                    && numItems < history.size())
                {
                    //Add this previous one to the menu (this is not the actual index just the index backwards)
                    Object otherItem = history.getElementAt(history.size() - (numItems + 1));
                    {
                        String pathName = (null != otherItem) ? otherItem.toString() : "";
                        addMenuItem(pathName);
                    }
                }
            }
        }    
                
        // The tooltip is refreshed only when the top entry was removed.
        if (0 == iMenuIndex)
        {
            //Must do since toolTip text is cached
            updateToolTipText();
        }        
    }

    /**
     * Replacing an entry in place does not refresh the menu; rename updates the item text.
     */
    public void contentsChanged(ListDataEvent e)
    {
    }
}
