package com.rendato.spectrum.app.swing.widget;

import com.rendato.util.resource.LocaleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Convenience base class for making toolbars
 */
public abstract class AbstractToolBar extends JToolBar implements ActionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Fixed 5 by 5 filler used by addSeparator().
	 */
	private static final Dimension SPACE_SIZE = new Dimension(5, 5);

    /**
     * Forwards key presses from extra components to keyPressed() so their accelerators and
     * mnemonics reach the toolbar buttons.
     */
    private class AccKeyListener extends KeyAdapter
    {
		public void keyPressed(KeyEvent e)
		{
			AbstractToolBar.this.keyPressed(e);
		}
    }

    private AccKeyListener keyListener = null;
    /**
     * When true, getMinimumSize() reports a width of 0.
     */
    protected boolean overrideMinSize = true; 
    
    /**
     * Constructor 
     */
    public AbstractToolBar()
    {
    	setFloatable(false);
    	setRollover(true);
    	setMargin(new Insets(2, 0, 0, 0));
    }
    
    /**
     * Adds a button to the toolbar
     * @param textTag the text displayed on the button by default (it shrinks the container if the size is too small)
     * @param icon the icon to use by default
     * @param iconRollover the icon to use when the button is rolled over
     * @param iconDisabled the icon to use when the button is disabled
     * @param toolTipTag the tag to use for the tooltip
     * @param actionCommand the action command
     * @param accelerator the accelerator keystroke for the button
     * @param mnemonic the mnemonic
     * @return returns the button created and added to the toolbar
     */    
    public JToolBarButton addButton(String textTag, Icon icon, Icon iconRollover,
    		Icon iconDisabled, String toolTipTag, String actionCommand, KeyStroke accelerator, int mnemonic)
    {
		JToolBarButton button = new JToolBarButton(textTag, icon, iconRollover, 
				iconDisabled, toolTipTag, LocaleManager.getApplicationLocale());

		button.setAccelerator(accelerator);
		button.setMnemonic(mnemonic);

		Action action = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent ev) {
					AbstractToolBar.this.actionPerformed(ev);
				}
			};
			// New buttons start disabled; setEnabled(actionCommand, true) makes them usable.
			action.setEnabled(false);
			action.putValue(Action.ACTION_COMMAND_KEY, actionCommand);
			action.putValue(Action.ACCELERATOR_KEY, accelerator);
			action.putValue(Action.SMALL_ICON, button.getIcon());
			action.putValue("RolloverIcon", button.getRolloverIcon());  // no Action key constant exists for this
			action.putValue("DisabledIcon", button.getDisabledIcon());
			action.putValue(Action.LONG_DESCRIPTION, button.getToolTipText());
			action.putValue(Action.SHORT_DESCRIPTION, button.getToolTipText());

			button.setAction(action);
			add(button);
			// Set after setAction() because the action has no name, and setAction() resets the
			// text from it.
			button.setText(button.getMenuText());
			return button;
    }

    /**
     * Adds a tool bar separator
     */
    public void addSeparator()
    {
    	add(new Box.Filler(SPACE_SIZE, SPACE_SIZE, SPACE_SIZE));
    }
    
    /**
     * Adds a tool bar separator with the given size
     * @param size the size
     */
    public void addSeparator(Dimension size)
    {
    	add(new Box.Filler(size, size, size));
    }
    
    /**
     * Adds a real tool bar divider (as opposed to an "empty" separator)
     */
    public void addDivider()
    {
    	add(new ToolBarSeparator());
    }
    
    /**
     * Adds a real tool bar divider  (as opposed to an "empty" separator) with the given size
     * @param size the size
     */
    public void addDivider(Dimension size)
    {
    	add(new ToolBarSeparator(size));
    }

    /**
     * Called when a key is pressed
     * @param e the key event
     */
    protected void keyPressed(KeyEvent e)
    {
    	// Only the first matching button is clicked; a mnemonic matches only with Alt down and is
    	// compared against the key code.
    	for (int i=0; i<getComponentCount(); i++) {
    		Component c = getComponent(i);
    		if (c instanceof JToolBarButton) {
        		JToolBarButton tbb = (JToolBarButton) c;
        		if ((tbb.testAccelerator(e)) ||
        			(e.isAltDown() && (tbb.getMnemonic() == e.getKeyCode()))) {
        			tbb.doClick();   // No need to check for enabled state - the doClick takes care of it
        			break;
        		}
    		}        		
    	}
    }
    
    /**
     * Adds an additional component to the toolbar that can contain accelerators or mnemonics (but should not normally
     * be focusable - as it can steal focus from the applicable window items)
     * 
     * @param comp
     */
    public void addFocusableComponent(JComponent comp)
    {
    	if (comp == null)
    		return;
    	// One listener is shared by all added components and is never added twice to the same
    	// component.
    	if (keyListener != null) {
    		boolean add = true;
    		
    		KeyListener l[] = comp.getKeyListeners();
    		for (int i=0; (l != null) && (i<l.length); i++) {
    			if (l[i] == keyListener) {
    				add = false;
    				break;
    			}    	
    		}
    		
            if (add)
                comp.addKeyListener(keyListener);
            return;
        }    
    	// The shared listener is created on the first call, so this component cannot already have
    	// it.
    	keyListener = new AccKeyListener();
		comp.addKeyListener(keyListener);
    }     
    
    /**
     * Gets the toolbar button with the given action command (and implicitly accelerator)
     * @param actionCommand the action command
     * @return the button 
     */
    public JToolBarButton getButton(String actionCommand)
    {
    	JToolBarButton retButton = null;
    	for (int i=0; i<getComponentCount(); i++) {
    		Component c = getComponent(i);
    		if (c instanceof JToolBarButton) {
        		JToolBarButton tbb = (JToolBarButton) c;
        		// Commands are compared by reference, so callers must pass the same String object
        		// used when the button was added, not an equal copy.
        		if (tbb.getActionCommand() == actionCommand) {
        			retButton = tbb;
        			break;
        		}
    		}
    	}
    	return retButton;
    }

    /**
     * Gets the drop down toolbar button with the given action command
     * @param actionCommand the action command
     * @return the button 
     */
    public JDropDownToolBarButton getDropDownButton(String actionCommand)
    {
    	JDropDownToolBarButton retButton = null;
    	for (int i=0; i<getComponentCount(); i++) {
    		Component c = getComponent(i);
    		if (c instanceof JDropDownToolBarButton) {
        		JDropDownToolBarButton tbb = (JDropDownToolBarButton) c;
        		// Compared by reference, as in getButton().
        		if (tbb.getActionCommand() == actionCommand) {
        			retButton = tbb;
        			break;
        		}
    		}
    	}
    	return retButton;
    }
    
    public Dimension getMinimumSize()
    {
    	Dimension d = super.getMinimumSize();
    	if (overrideMinSize)
    		d.width = 0;
    	return d;
    }
    
    /**
     * Sets the toobar button enabled state for the button with the given action command
     * @param actionCommand the action command
     * @param enabled the enabled state
     */
    public void setEnabled(String actionCommand, boolean enabled)
    {
    	JToolBarButton button = getButton(actionCommand);
    	if (button != null) {
    		// When a button has an Action its enabled state follows that Action, so the Action is
    		// changed instead of the button.
    		if (button.getAction() != null)
    			button.getAction().setEnabled(enabled);
    		else
    			button.setEnabled(enabled);
    	} else {
    		// Drop-down buttons are searched only when no plain toolbar button has the command.
    		JDropDownToolBarButton dropDownButton = getDropDownButton(actionCommand);
    		if (dropDownButton != null)
    			dropDownButton.setEnabled(enabled);
    	}
    }

    /**
     * Sets the toolbar button visible button with the given action command
     * @param actionCommand the action command
     * @param visible is it visible
     */
    public void setVisible(String actionCommand, boolean visible)
    {
    	JToolBarButton button = getButton(actionCommand);
    	if (button != null) {
			// setVisible() is called only when the state actually changes.
			if (visible && !button.isVisible()) 
				button.setVisible(visible);
			else if (!visible && button.isVisible())
				button.setVisible(visible);
    	} else {
    		JDropDownToolBarButton dropDownButton = getDropDownButton(actionCommand);
    		if (dropDownButton != null)
    			dropDownButton.setVisible(visible);
    	}
    }    
 
    /**
     * Adds an item or items to a popup menu based on what's on the toolbar
     * @param popup the menu to which the buttons should be added
     */
    public void addToPopupMenu(JPopupMenu popup)
    {
		boolean first = true;
    	for (int i=0; i<getComponentCount(); i++) {
    		Component c = getComponentAtIndex(i);
    		if (c instanceof JToolBarButton) {
        		JToolBarButton b = (JToolBarButton) c;

                if(b.getAction() != null && b.isVisible() && b.showInPopup())
                {
                    // One separator goes before the first added item, and only when the popup
                    // already has items; it is skipped if no button qualifies.
                    if (first && (popup.getComponentCount() > 0)) {
                        first = false;
                        popup.addSeparator();
                    }
                    // The menu item shares the button's Action, so its enabled state and command
                    // stay in sync with the toolbar.
                    JMenuItem mi = new JMenuItem(b.getAction());
                    mi.setToolTipText("");   // Setting this to null makes it the long description - so this overrides it
                    mi.setText(b.getMenuText());
                    popup.add(mi);     
                }
    		}
    	}    	
    }
 
    /**
     *This is a re-implementation of  JToolBar.Separator. The only difference is the painting of the shadow and highlight colors,
     * which are taken from the look and feel defaults.
     */
    public static class ToolBarSeparator extends JToolBar.Separator {

        private static final long serialVersionUID = 1L;
        /**
         * Default divider size is 6 wide by 25 high.
         */
        private static Dimension DEFAULT_DIMENSION = new Dimension(6, 25);

        public ToolBarSeparator() {
            this(DEFAULT_DIMENSION);
        }

        public ToolBarSeparator(Dimension d) {
          super(d);
          // Vertical orientation, so the divider is drawn as an upright line between horizontal
          // toolbar items.
          setOrientation(JToolBar.VERTICAL);
        }

        @Override
        public void paint(Graphics g) {
          Color temp = g.getColor();

          UIDefaults table = UIManager.getLookAndFeelDefaults();
          Color shadow = table.getColor("ToolBar.shadow");
          Color highlight = table.getColor("ToolBar.highlight");
          Dimension size = getSize();

          if (getOrientation() == JToolBar.HORIZONTAL) {
            // Draws a two-pixel etched line: shadow, then highlight one pixel further, inset 2
            // pixels at each end; a height of 6 puts the lines at y = 2 and 3.
            int y = size.height / 2 - 1;
            g.setColor(shadow);
            g.drawLine(2, y, size.width - 2, y);
            g.setColor(highlight);
            g.drawLine(2, y + 1, size.width - 2, y + 1);
          } else {
            int x = size.width / 2 - 1;
            g.setColor(shadow);
            g.drawLine(x, 2, x, size.height - 2);
            g.setColor(highlight);
            g.drawLine(x + 1, 2, x + 1, size.height - 2);
          }

          // Restores the caller's color, since the Graphics is shared with later painting.
          g.setColor(temp);
        }

      }
}
