/*
 * Shows a boolean as a bold HTML label holding a resource word upper-cased for the user's locale,
 * black for true and red for false. The constructor stores the opposite state first, so its
 * setState call always sets the text and colour.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.text.MessageFormat;

import javax.swing.JLabel;

/**
 * Label showing a boolean state as yes/no or true/false.
 */

class YesNoLabel extends JLabel {
    boolean m_bState;
    boolean m_bUseTrue;
      
    public YesNoLabel(boolean isTrue, boolean useTrue) {
    	super("");
        m_bState = !isTrue;
        m_bUseTrue = useTrue;
        setState(isTrue);
    }
    
    /**
     * These words are looked up once, when the class loads.
     */
    private static final String YES_WORD = ResourceManager.getString(RegexTesterWidget.class, "YES").toUpperCase(LocaleManager.getUserLocale());
    private static final String NO_WORD = ResourceManager.getString(RegexTesterWidget.class, "NO").toUpperCase(LocaleManager.getUserLocale());
    private static final String TRUE_WORD = ResourceManager.getString(RegexTesterWidget.class, "TRUE").toUpperCase(LocaleManager.getUserLocale());
    private static final String FALSE_WORD = ResourceManager.getString(RegexTesterWidget.class, "FALSE").toUpperCase(LocaleManager.getUserLocale());
    
    private static final String YES_NO_FORMAT = "<html><b>{0}</b></html>";
    
    public void setState(boolean isTrue) {
        // Calls with an unchanged value do nothing.
        if (isTrue != m_bState) {
            // With useTrue false and isTrue false, NO_WORD is shown; with useTrue true, TRUE_WORD
            // or FALSE_WORD is used instead.
            setText(MessageFormat.format(YES_NO_FORMAT, new Object[] {m_bUseTrue ? (isTrue ? TRUE_WORD : FALSE_WORD)
                : (isTrue ? YES_WORD : NO_WORD) }));

            setForeground(isTrue ? Color.BLACK : Color.RED);
            m_bState = isTrue;
        }
    }
    
}
