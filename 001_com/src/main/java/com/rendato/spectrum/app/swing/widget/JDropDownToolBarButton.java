package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonCheckBoxMenuItem;
import com.rendato.spectrum.app.swing.JCommonRadioButtonMenuItem;
import com.rendato.spectrum.app.swing.JPopupMenuDropShadow;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.MenuElement;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A button with a tool tip and a drop-down menu for a tool bar. Once created,
 * menu items can be added with addMenu or with one of the addMenuItem methods.
 * Listen for the results of a selection by implementing the
 * DropDownToolBarActionListener and calling addDropDownToolBarActionListener
 * on the button.
 * 
 */

public class JDropDownToolBarButton extends AbstractToolBar implements ActionListener, ChangeListener, Disposable {
    private static final long serialVersionUID = 1L;
    private static final Insets NO_INSETS = new Insets(0,0,0,0);
    private static Icon DOWN_ICON = ImageMap.getImage("com/rendato/spectrum/app/images/down.png");
    private static Icon DOWN_ICON_DISABLED = ImageMap.getImage("com/rendato/spectrum/app/images/downDisabled.png");
    /**
     * Column sizes for the action and drop-down cells, then the single row size, in the form
     * TableLayout takes; the cells "0,0" and "1,0" used below index into this.
     */
    private static final double SIZES[][] = {{ -2.0, -1.0 },{ -2.0 }};
    private JPopupMenu popupMenu;
    protected JButton dropDownButton;
    protected JToolBarButton actionButton;
    protected Action action;
    private String name;
    private Icon image;
    private Icon imageRollover;
    private Icon imageDisabled;
    protected String tooltip;
    private boolean useDropDownButton;
    
    /**
     * Creates the button for the given action, without a separate drop-down
     * button.
     * @param action action of the button
     */
    public JDropDownToolBarButton(Action action) {
        this(action, false);
    }
    
    public JDropDownToolBarButton(Action action, boolean useDropDownButton) {
    	this.action = action;
    	this.useDropDownButton = useDropDownButton;
    	// Set before setupPopupMenu, which builds the child buttons.
    	overrideMinSize = false;
    	setupPopupMenu(useDropDownButton);
    }
    
    /**
     * 
     * @param name Name of the action button.
     * @param image Image of the action button.
     * @param imageRollover Rollover version of the image.
     * @param imageDisabled Disabled image.
     * @param tooltip Displayed for the buttons.
     * @param useDropDownButton Set to true if the drop down should have a
     * combo button.
     */
    public JDropDownToolBarButton(String name, Icon image, Icon imageRollover, Icon imageDisabled, String tooltip, boolean useDropDownButton) {
        overrideMinSize = false;
        this.name = name;
        this.image = image;
        this.imageRollover = imageRollover;
        this.imageDisabled = imageDisabled;
        this.tooltip = tooltip;
        this.useDropDownButton = useDropDownButton;
        setToolTipText(tooltip);
        setupPopupMenu(useDropDownButton);
    }
    
    /**
     * Constructor used to clone an instance of this class
     * @param other 
     */
    protected JDropDownToolBarButton(JDropDownToolBarButton other) {
    	this.useDropDownButton = other.useDropDownButton;
    	this.action = other.action;
    	this.name = other.name;
    	this. image = other.image;
    	this.imageRollover = other.imageRollover;
    	this.imageDisabled = other.imageDisabled;
    	this.tooltip = other.tooltip;
    	this.overrideMinSize = other.overrideMinSize;
        // Neither button exists yet, so only this toolbar's own tip is set here.
        setToolTipText(tooltip);
        this.popupMenu = new JPopupMenuDropShadow();
        
        // Only each item's text and name are copied, as plain JMenuItems wired to this button;
        // actions, commands, icons and submenu children are not. Separators are copied as
        // separators.
        for(int i = 0; i < other.popupMenu.getComponentCount(); i++)
        {
        	if (other.popupMenu.getComponent(i) instanceof JPopupMenu.Separator)
        	{
        		popupMenu.addSeparator();
        		continue;
        	}
        	JMenuItem o = (JMenuItem) other.popupMenu.getComponent(i);
	        
	        JMenuItem mi = new JMenuItem(o.getText());
            mi.setName(o.getName());
            mi.addActionListener(this);
            popupMenu.add(mi);
            
        }
        
        // Must follow the field copies above, since setupButtons reads action, name, images,
        // tooltip and the new popupMenu.
        setupButtons(useDropDownButton);
        // These delegate to actionButton, so they only take effect after setupButtons has created
        // it.
        setActionCommand(other.getActionCommand());  
        setEnabled(other.isEnabled());
    }
    
    private void setupPopupMenu(boolean useDropDownButton) {
        popupMenu = new JPopupMenuDropShadow();
        setupButtons(useDropDownButton);
    }

    private void setupButtons(boolean useDropDownButton) {
        setFloatable(false);
        setBorderPainted(false);
    
        // Setup the TableLayout
        setLayout(new TableLayout(SIZES));
   
        // Create or use the action button
        if (action != null) {
            // A non-null action takes precedence over the name, image and tooltip fields.
            actionButton = new JToolBarButton(action);
        } else {
            actionButton = new JToolBarButton(name, image, imageRollover, imageDisabled, tooltip);
        }
        actionButton.addActionListener(this);
        // Measured before adding; sizes the drop-down button and the maximum size below.
        Dimension actionButtonDim = actionButton.getPreferredSize();
        add(actionButton, "0,0");
    
        // Create the "down" button
        if (useDropDownButton) {
            dropDownButton = new JCommonButton(DOWN_ICON);
            dropDownButton.setDisabledIcon(DOWN_ICON_DISABLED);
            dropDownButton.addActionListener(this);
            
            // Listen to rollover changes of both buttons, in lockstep.
            dropDownButton.getModel().addChangeListener(this);
            actionButton.getModel().addChangeListener(this);
            
            // Force the size of the "down" button.
            int dropDownButtonWidth = DOWN_ICON.getIconWidth() + 8;
            int dropDownButtonHeight = (int) actionButtonDim.getHeight();
            dropDownButton.setPreferredSize(new Dimension(dropDownButtonWidth, dropDownButtonHeight));
    
            // Add down button into the UI.
            add(dropDownButton, "1,0");
    
            // Limit the maximum size of the dual button.
            Dimension maxD = new Dimension((int) (actionButtonDim.getWidth() + dropDownButtonWidth + 6), (int) actionButtonDim.getHeight() + 22);
            setMaximumSize(maxD);
    
            // Set the invoker for the popup which is the down (or drop) button.
            popupMenu.setInvoker(dropDownButton);
        }
    
        else {
                // The actionButton is the invoker of the popup menu.
                popupMenu.setInvoker(actionButton);
    
                // Limit the maximum size of the button.
                Dimension maxD = new Dimension((int) (actionButtonDim.getWidth() + 6), (int) actionButtonDim.getHeight() + 22);
                setMaximumSize(maxD);
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The buttons are null until setupButtons runs, hence the checks.
        super.setEnabled(enabled);

        if (dropDownButton != null) {
            dropDownButton.setEnabled(enabled);
        }

        if (actionButton != null) {
            actionButton.setEnabled(enabled);
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#getToolTipText()
     */
    @Override
    public String getToolTipText() {
        if(actionButton != null)
            return actionButton.getToolTipText();
        else
            return super.getToolTipText();
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#setToolTipText(java.lang.String)
     */
    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);

        if (dropDownButton != null) {
            dropDownButton.setToolTipText(text);
        }

        if (actionButton != null) {
            actionButton.setToolTipText(text);
        }

    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#getInsets()
     */
    @Override
    public Insets getInsets() {
        // One shared mutable Insets instance is returned to every caller, so callers must not
        // modify it.
        return NO_INSETS;
    }

    public void setActionCommand(String actionCommand) {
        if (actionButton != null) {
            actionButton.setActionCommand(actionCommand);
        }
    }

    public String getActionCommand() {
        String actionCommand = null;

        if (actionButton != null) {
            actionCommand = actionButton.getActionCommand();
        } 

        return actionCommand;
    }

    public ButtonModel getModel() 
    {
        ButtonModel m = null;

        if(actionButton != null) 
        {
            return actionButton.getModel();
        }
        return m;
    }

    public void doClick() {
        if(actionButton != null) {
            actionButton.doClick();
        }
    }

    public void doClick(int pressTime) {
        // Requires actionButton, which every constructor creates through setupButtons.
        actionButton.doClick(pressTime);
    }

    public void setRolloverEnabled(boolean b) {
        // Has effect only in the dual-button form; with a single button the call does nothing.
        if (actionButton != null && dropDownButton != null) {
            actionButton.setRolloverEnabled(b);
            dropDownButton.setRolloverEnabled(b);
        }
    }

    public void dispose() {
        // The popup is disposed before this component.
        Disposer.dispose(popupMenu);
        Disposer.defaultDispose(this);
    }
    
    /**
     * Add a menu item that has only a label.
     * 
     * @param label The label displayed for the menu item that is added.
     */
    public void addMenuItem(String label) {
        JMenuItem item = new JMenuItem(label);
        // The name is what the copy constructor carries over alongside the text.
        item.setName(label);
        item.addActionListener(this);
        popupMenu.add(item);
    }
  
    /**
     * Add a menu item with a label and actionCommand.
     * 
     * @param label The label display for the menu item that is added.
     * @param actionCommand The actionCommand set for the menu item that is
     * added.
     */
    public void addMenuItem(String label, String actionCommand) {
        JMenuItem item = new JMenuItem(label);
        item.setName(label);
        item.addActionListener(this);
        item.setActionCommand(actionCommand);
        popupMenu.add(item);
    }
  
    /**
     * Add an Action as a menu item.
     * 
     * @param act The action to be added as a menu item.
     */
    public void addMenuItem(Action act) {
        addMenuItem(act, true);
    }
  
    /**
     * Wrapper for the JPopupMenu method
     * 
     * @param act
     * @param bResetIcon
     */
    public JMenuItem addMenuItem(Action act, boolean bResetIcon) {
        // JMenuItem(Action) makes the action handle selection and this button is not added as a
        // listener, so Action-based items (here, radio and check box) never fire a
        // DropDownToolBarActionEvent.
        JMenuItem item = new JMenuItem(act);
        Object name_value = act.getValue("Name");
        if (name_value instanceof String)
            item.setName((String) name_value);
        if (bResetIcon)
            item.setIcon(null);
        return (popupMenu.add(item));
    }
  
    /**
     * Creates a JRadioButtonMenuItem from the given Action.
     *
     * @param act
     */
    public JRadioButtonMenuItem addRadioItem(Action act) {
        return addRadioItem(act, true);
    }
    
    /**
     * Creates a JRadioButtonMenuItem from the given Action.
     *
     * @param act
     * @param bResetIcon
     */
    public JRadioButtonMenuItem addRadioItem(Action act, boolean bResetIcon) {
        JRadioButtonMenuItem item = new JCommonRadioButtonMenuItem(act);
        Object name_value = act.getValue("Name");
        if (name_value instanceof String)
            item.setName((String) name_value);
        if (bResetIcon)
            item.setIcon(null);
        popupMenu.add(item);
        return item;
    }
    
    /**
     * Creates a JCheckBoxMenuItem from the given Action.
     *
     * @param act
     * @param bResetIcon
     */
    public JCheckBoxMenuItem addCheckboxMenuItem(Action act, boolean bResetIcon) {
        JCheckBoxMenuItem item = new JCommonCheckBoxMenuItem(act);
        Object name_value = act.getValue("Name");
        if (name_value instanceof String)
            item.setName((String) name_value);
        if (bResetIcon)
            item.setIcon(null);
        popupMenu.add(item);
        return item;
    }

    /**
     * Add a Separator to the list of menu items.
     */
    public void addSeparatorItem() {
        popupMenu.addSeparator();
    }

    /**
     * Add the given menu as an item in the menu list.
     */
    public void addMenu(JMenu menu) {
        // Only items already in the menu get this listener; items added to it later do not fire
        // events.
        menu.addActionListener(this);
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            if (item.getName() == null)
                item.setName(item.getText());
            item.addActionListener(this);
        }
        popupMenu.add(menu);
    }
    
    /**
     * Inserts a JMenuItem at the index position passed to it.
     */
    public void addMenuItemAtIndex(String label, int index) {
        // Unlike addMenuItem(String), no name is set.
        JMenuItem mi = new JMenuItem(label);
        mi.addActionListener(this);
        popupMenu.insert(mi, index);
    }  
  
    /**
     * Removes a JMenuItem from the JPopupMenu based on its label.
     */
    public void removeMenuItem(String menu_label) {
        if (menu_label != null)
        {
            // Matches on item text and removes only the first match; the cached count is safe
            // because the loop returns right after removing. Components that are not JMenuItems
            // are skipped. This listener stays attached to the removed item.
            int item_count = popupMenu.getComponentCount();
            for (int i = 0; i < item_count; i++) {
                if (!(popupMenu.getComponent(i) instanceof JMenuItem))
                    continue;
                JMenuItem menu_item = (JMenuItem) popupMenu.getComponent(i);
                if (menu_item.getText().equals(menu_label))
                {
                    popupMenu.remove(menu_item);
                    return;
                }
            }
        }
    }
  
    /**
     * Removes a JMenuItem from the JPopupMenu based on its index.
     */
    public void removeMenuItemAtIndex(int index) {
        // The item is read before removal so its listener can be detached; a separator gives null
        // and is removed all the same. An out-of-range index throws.
        JMenuItem item = getMenuItemAtIndex(index);
        popupMenu.remove(index);
        if (item != null)
            item.removeActionListener(this);
    }
    
    /**
    * Returns the component at the specified index of the popup menu if it is
    * a <code>JMenuItem</code>, or <code>null</code> otherwise.
    *
    * @return A JMenuItem object at this index, or null otherwise
    * @exception ArrayIndexOutOfBoundsException if <code>index</code>
    *            is an invalid index
    */
    public JMenuItem getMenuItemAtIndex(int index) {
        Object item = popupMenu.getComponent(index);
        // Separators and other non-menu components give null.
        return item instanceof JMenuItem ? (JMenuItem)item : null;
    }
  
    public MenuElement[] getMenuSubElements() {
        return popupMenu.getSubElements();
    }
  
    /**
     *Gets the number of menu elements in the JPopupMenu.
     *     
     * @return    numItems         The number of existing menu elements in the JPopupMenu.
     */
    public int getMenuItemCount() {
        int numItems = 0;
        // Counts menu elements only, so separators are not included; the result may be smaller
        // than the component count that the index-based methods use.
        MenuElement[] menuElements = popupMenu.getSubElements();
        numItems = menuElements.length;
        return numItems;
    }
    
    /**
     * Clear existing menu items from the popupMenu.
     */
    public void clearMenu() {
        popupMenu.removeAll();
    }

    protected void showPopupMenu() {
        // Always opens below the action button, even when the drop-down button is the invoker.
        popupMenu.show(actionButton, 0, (int)(actionButton.getSize().getHeight()));
    }

    public void actionPerformed(ActionEvent ev) {
        Object source = ev.getSource();
        // The drop-down button always opens the popup; the action button opens it only in
        // single-button form. In dual form, action-button clicks reach no branch here and are left
        // to the button's own action. A selected JMenu is also a JMenuItem, so it fires too.
        if (source == dropDownButton || (useDropDownButton == false && source == actionButton)) { // Show popup
            showPopupMenu();
        } 
        else if (source instanceof JMenuItem) { // Notify listeners of the selection
            fireActionPerformed(source);
        }
    }

    //-----------------------------------------------------------------------------
    // Event listeners
    //-----------------------------------------------------------------------------

    /**
     * Add a DropDown Tool Bar action listener to the button.
     */
    public void addDropDownToolBarActionListener(DropDownToolBarActionListener l) {
        listenerList.add(DropDownToolBarActionListener.class, l);
    }

    /**
     * Remove a DropDown Tool Bar action listener from the button.
     */
    public void removeDropDownToolBarActionListener(DropDownToolBarActionListener l) {
        listenerList.remove(DropDownToolBarActionListener.class, l);
    }

    //-----------------------------------------------------------------------------
    // Protected Methods
    //-----------------------------------------------------------------------------

    /**
     * Helper method to notify the listeners of the item the user selected 
     * from the drop-down menu.  
     * 
     * @param sel_item the selected menu item
     */
    protected void fireActionPerformed(Object sel_item)
    {
        // listenerList holds [class, listener] pairs, so the loop steps by two from the last pair.
        Object[] listeners = listenerList.getListenerList();
        DropDownToolBarActionEvent e = null;
        // Notify the listeners last to first, creating the event on first use.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==DropDownToolBarActionListener.class) {
                if (e == null) {
                    e = new DropDownToolBarActionEvent(this, sel_item);
                }
                ((DropDownToolBarActionListener)listeners[i+1]).actionPerformed(e);
            }
        }
    }

    //-----------------------------------------------------------------------------
    // Helper Classes
    //-----------------------------------------------------------------------------

    /**
     * DropDownToolBarActionEvent is a specific version of an event that has been
     * tailored for selections made from a dropdown toolbar menu.
     * 
     * This event is passed to any listener for the DropDownToolBarActionListener.
     * 
     */
    public class DropDownToolBarActionEvent extends EventObject {
        private static final long serialVersionUID = 1L;
        private Object menuSelection;

        DropDownToolBarActionEvent(JDropDownToolBarButton source, Object sel_item) {
            super(source);
            menuSelection = sel_item;
        }

        /**
         * Returns a JMenuItem or a JMenu that was selected from the 
         * menu drop down. 
         */
        public Object getSelectedMenu() {
            // Always the JMenuItem source passed to fireActionPerformed, which may be a JMenu.
            return menuSelection;
        }
    }

    /**
     * 
     * The DropDownToolBarActionListener should be implemented by listeners of
     * the menu drop down events.
     * 
     */
    public interface DropDownToolBarActionListener extends EventListener {
        public void actionPerformed(DropDownToolBarActionEvent ev);
    }


    /* (non-Javadoc)
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {
        ButtonModel fromModel = null;
        ButtonModel toModel = null;
        
        // Only registered in the dual-button form, so both buttons exist here. The inequality
        // check ends the echo: setting toModel fires a change back, which finds both equal and
        // stops.
        if (e.getSource() == actionButton.getModel()) {
            fromModel = actionButton.getModel();
            toModel = dropDownButton.getModel();
        }
        
        else {
            fromModel = dropDownButton.getModel();            
            toModel = actionButton.getModel();
        }
        
        if (fromModel.isRollover() != toModel.isRollover()) {
            toModel.setRollover(fromModel.isRollover());
        }
    }
    
}
