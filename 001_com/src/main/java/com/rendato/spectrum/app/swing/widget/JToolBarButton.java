package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.util.resource.ResourceManager;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * This button has a picture and a text field.
 * Additionally, it has a global setting for the text style that
 * all toolbar buttons use.
 *
 */
public class JToolBarButton extends JCommonButton {
    private static final long serialVersionUID = 1L;
    public static final String ACTION_TOOLBAR_BUTTON = "action_tb_button";
    public static final String ACTION_TOOLBAR_BUTTON_POS = "action_tb_button_pos";
    public static final String ACTION_TOOLBAR_SEPARATOR = "action_tb_separator";

    /**
     * Weak references keep this static list from holding discarded buttons in memory; setTextStyle
     * prunes cleared entries, and every access locks the list.
     */
    private static List<Reference<JToolBarButton>> referenceList = new ArrayList<Reference<JToolBarButton>>();

    //by default the text is hidden when the button has an icon.
    private static boolean displayText = false;
    //all the buttons in this instance of this program should
    //use the same layout.
    private static int verticalTextPosition = SwingConstants.CENTER,
            horizontalTextPosition = SwingConstants.RIGHT;
    
    private boolean showInPopups = true;

    //button text of this button...
    private String holdText;
    //actual accelerator used, on the PC usually something like CTRL-N, ALT-F, etc.
    private javax.swing.KeyStroke accelerator;

    public static boolean isTextDisplayed(){
        return displayText;
    }
    public static int getCurrentVerticalTextPosition(){
        return verticalTextPosition;
    }
    public static int getCurrentHorizontalTextPosition(){
        return horizontalTextPosition;
    }

    /**
     * Does nothing unless at least one setting differs; otherwise the new style is stored globally
     * and pushed to every live button.
     */
    public static void setTextStyle(boolean visible, int vertPos, int horPos) {
        if (displayText != visible ||
            vertPos     != verticalTextPosition ||
            horPos      != horizontalTextPosition) {

            displayText = visible;
            verticalTextPosition = vertPos;
            horizontalTextPosition = horPos;

            // if anything changed, then cycle through the references of all our toolbar
            // buttons and change their styles.
            synchronized (referenceList) {
                // The index advances only for live buttons, because remove(i) shifts the next
                // entry into slot i.
                for (int i = 0; i < referenceList.size();) {
                    JToolBarButton tbb = referenceList.get(i).get();
                    if (tbb != null) {
                        tbb.setVerticalTextPosition(vertPos);
                        tbb.setHorizontalTextPosition(horPos);
                        // Re-applying the stored text lets setText hide or show it under the new
                        // displayText; a button whose holdText is null keeps its current text.
                        tbb.setText(tbb.holdText);
                        i++;
                    }
                    else
                        referenceList.remove(i);
                }
            }
        }
    }
    
    // keeps the mnemonic for this button (if set)
    private int mnemonic = KeyEvent.VK_UNDEFINED;

    /** 
     * The only obligatory parameter is the picture to be shown.
     * The important parameter of the "button type" should be established
     * previous to creation (see setTextStyle(...)).
     */
    public JToolBarButton(String text, Icon icon) {
        // The icon must be set before setText, because setText hides the text whenever an icon is
        // present and text display is off.
        super(icon);
        setText(text);
        setName(text);
        setVerticalTextPosition(verticalTextPosition);
        setHorizontalTextPosition(horizontalTextPosition);
        synchronized (referenceList) {
            referenceList.add(new WeakReference<JToolBarButton>(this));
        }
        resetPreferredSize();
    }

    /** 
     * Also sets the rollover and disabled icons.
     */
    public JToolBarButton(String text, Icon icon, Icon iconRollover, Icon iconDisabled) {
        this(text, icon);
        setRolloverIcon(iconRollover);
        setDisabledIcon(iconDisabled);
    }

    public boolean showInPopup() {
        return showInPopups;
    }
    
    /**
     * Set whether the tool button should appear in button popup menu.
     */
    public boolean showInPopup(boolean newVal) {
        showInPopups = newVal;
        return newVal;
    }

    /** 
     * Show in tooltip the text in parameter toolTip.
     */
    public JToolBarButton(String text, Icon icon, Icon iconRollover, Icon iconDisabled, String toolTip) {
        this(text, icon, iconRollover, iconDisabled);
        setToolTipText(toolTip);
    }

    /** Constructor that looks up the text and tooltip by resource tag and locale. */
    public JToolBarButton(String textTag, Icon icon, Icon iconRollover, Icon iconDisabled,
                          String toolTipTag, Locale locale) {
        this(ResourceManager.getString(textTag, locale),
             icon, iconRollover, iconDisabled, ResourceManager.getString(toolTipTag, locale));
    }

    /**
     * Construct the entire JToolBarButton from the Action.
     */
    public JToolBarButton(javax.swing.Action action) {
        // setAction applies the action's name through the overridden setText, so the icon is set
        // first to let that call hide the text.
        setIcon((Icon)action.getValue(javax.swing.Action.SMALL_ICON));
        setAction(action);

        Icon iconRollover = (Icon)action.getValue("RolloverIcon");
        Icon iconDisabled = (Icon)action.getValue("DisabledIcon");

        setRolloverIcon(iconRollover);
        setDisabledIcon(iconDisabled);

        //set the accelerator key.
        setAccelerator((KeyStroke)action.getValue(javax.swing.Action.ACCELERATOR_KEY));
                          
        setVerticalTextPosition(verticalTextPosition);
        setHorizontalTextPosition(horizontalTextPosition);
        synchronized (referenceList) {
            referenceList.add(new WeakReference<JToolBarButton>(this));
        }
        resetPreferredSize();
        // Falls back to getText() when no text ever reached setText, for example when the action
        // has no name.
        setName(holdText != null ? holdText : getText());
    }

    /**
     * Overrides JButton's setText(String s) method.
     */
    public void setText(String text) {
        // A null text is ignored, so the previous text and holdText stay as they were.
        if (text == null)
            return;
        holdText = text;
        if (!displayText && getIcon() != null) {
            super.setText("");
            resetPreferredSize();
        }
        else {
            super.setText(text);
            resetPreferredSize();
        }
    }

    /**
     * Get the MenuText.
     */
    public String getMenuText() {

	return holdText;
    }
    /**
     * Used by set text, reset the preferred size as well.
     */
    protected void resetPreferredSize() {
        // Sizes from the global vertical position, not this button's own. Example with a 16x16
        // icon: the base is 30x24. With a 40px text and a 15px font height, CENTER gives 70x24;
        // any other position gives max(30, 54) = 54 wide and 24 + 15 = 39 high.
        int width = 0;
        int height = 0;
        if (getIcon() != null) {
            width  = getIcon().getIconWidth() + 14;
            height = getIcon().getIconHeight() + 8;
        }
        if (getText() != null) {
            FontMetrics fm = getFontMetrics(getFont());
            if (verticalTextPosition == SwingConstants.CENTER) {
                width += fm.stringWidth(getText());
                height = Math.max(height, fm.getHeight());
            }
            else {
                // 14 is the width padding
                int strWidth = fm.stringWidth(getText()) + 14;
                width = Math.max(width, strWidth);
                height += fm.getHeight();
            }
        }
        Dimension newD = new Dimension(width, height);
        setPreferredSize(newD);
        // The minimum size equals the preferred size, so layouts that honour it never shrink the
        // button.
        setMinimumSize(newD);
    }

    /**
     * Setting the global accelerator key for this button (for example in menuitems).
     */
    public void setAccelerator(javax.swing.KeyStroke accelerator) {

        this.accelerator = accelerator;
    }

    /**
     * getting the global accelerator key for this button (for example in menuitems).
     */
    public javax.swing.KeyStroke getAccelerator() {
        return accelerator;
    }

    /**
     * Tests whether the key event matches this button's accelerator.
     */
    public boolean testAccelerator(java.awt.event.KeyEvent e) {
        // The key codes must match, and either the accelerator has no modifiers (any modifiers are
        // then accepted) or it shares at least one modifier bit with the event; a CTRL accelerator
        // therefore also matches CTRL+SHIFT.
        return (accelerator != null &&
                (accelerator.getModifiers() == 0 ||
                 (accelerator.getModifiers() & e.getModifiers()) > 0) &&
                (accelerator.getKeyCode() == e.getKeyCode()));
    }

    /**
     * Get mnemonic for this button
     */
    public int getMnemonic() {
     return mnemonic;
    }

    /**
     * Set mnemonic for this button
     */
    public void setMnemonic(int mnemonic) {
     // Replaces AbstractButton.setMnemonic without calling it, so the value is only stored here
     // and returned by getMnemonic.
     this.mnemonic = mnemonic;
    }
    
	/**
	 * If the action's enabled state differs, it is updated on the action;
	 * otherwise the button itself is updated.
	 */
	@Override
    public void setEnabled(boolean enabled) {
		Action action = getAction();
		// With an action attached, the change goes through the action. The action's property
		// change then calls back into this method, where the states agree and the button itself is
		// updated.
		if (action != null && action.isEnabled() != enabled) {
			action.setEnabled(enabled);
		} else {
			super.setEnabled(enabled);
		}
	}
}
