/*
 * Collects a list of strings and validates each entry through passesTest before it is accepted,
 * using a JInputTextField as the entry box. The constructors only forward labels, tooltips,
 * initial items and the up/down-button flag to JAbstractInputList; showUpDownButtons defaults to
 * false. Four setters switch on optional checks (letters only, letter first, integer, forbidden
 * characters), and passesTest reads those flags whenever an entry is tested, so they take effect
 * on the next entry.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.util.resource.ResourceManager;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.event.ListSelectionListener;

/**
 * A facility class used to input a list of strings (alphanumeric characters)<br>.
 */

public class JInputList extends JAbstractInputList implements ListSelectionListener {

    private static final long serialVersionUID = 1L;
    /**
     * Characters rejected anywhere in an entry; null turns this check off.
     */
    private char[] notAllowedChars = null;
    /**
     * These three flags default to false, so by default only the duplicate and forbidden-character
     * checks apply.
     */
    private boolean alphasOnly = false;
    private boolean alphasOnlyOnFirst = false;
    private boolean integerOnly = false;

    public JInputList(JLabel inputLabel) {
        this(inputLabel, new Vector(), null, null, null);
    }

    public JInputList(String addTT, String removeTT, String modifyTT) {
        this(null, new Vector(), addTT, removeTT, modifyTT);
    }

    public JInputList(
        String addTT,
        String removeTT,
        String modifyTT,
        boolean showUpDownButtons) {
        this(null, new Vector(), addTT, removeTT, modifyTT, showUpDownButtons);
    }

    public JInputList(
        JLabel inputLabel,
        Vector items,
        String addTT,
        String removeTT,
        String modifyTT) {
        this(inputLabel, items, addTT, removeTT, modifyTT, false);
    }

    public JInputList(
        JLabel inputLabel,
        Vector items,
        String addTT,
        String removeTT,
        String modifyTT,
        boolean showUpDownButtons) {
        super(inputLabel, items, addTT, removeTT, modifyTT, showUpDownButtons);
    }

    public JInputList(
        String addTT,
        String removeTT,
        String modifyTT,
        String imprtTT,
        boolean showUpDownButtons) {
        super(null, new Vector(), addTT, removeTT, modifyTT, showUpDownButtons, imprtTT);
    }

    @Override
    protected JTextFieldPanel createInputField() {
        return new JInputTextField();
    }

    public void setAllowAlphasOnly(boolean b) {
        alphasOnly = b;
    }

    public void setAllowAlphasOnlyOnFirst(boolean b) {
        alphasOnlyOnFirst = b;
    }

    public void setCharsNotAllowed(char[] dontAllow) {
        notAllowedChars = dontAllow;
    }

    public void setIntegerOnly(boolean b) {
        integerOnly = b;
    }

    /**
     * Returns null when the text passes, otherwise a message. Every check runs and a later failure
     * overwrites an earlier message, so the last failing check wins: "ab1" already in the list
     * with alphasOnly set reports notAllAlphasErr, not alreadyExistsErr.
     */
    @Override
    protected String passesTest(String text) {
        String errMessage = null;

        //AlreadyExists?
        if (findElement(text) != -1) {
            errMessage = ResourceManager.getString(JInputList.class, "alreadyExistsErr", null);
        }
        if (alphasOnly && !doAlphaTest(text.toCharArray())) {
            errMessage = ResourceManager.getString(JInputList.class, "notAllAlphasErr", null);
        }
        // The null and empty guards mean an empty entry never fails this check.
        if (alphasOnlyOnFirst && text != null && text.length() > 0 && !doAlphaTest(new char[] { text.charAt(0) })) {
            errMessage = ResourceManager.getString(JInputList.class, "notAlphaOnFirst", null);
        }
        if (integerOnly) {
            try {
                // Integer.valueOf throws NumberFormatException for null, empty, non-numeric or
                // out-of-int-range text, so "12a" or "99999999999" both give notIntegerErr.
                Integer.valueOf(text);
            } catch (NumberFormatException ne) {
                errMessage = ResourceManager.getString(JInputList.class, "notIntegerErr", null);
            }
        }
        // Forbidden characters are checked in array order and the first one found ends the loop.
        // With {',', ' '} and "a b", the message is "A space " followed by the invalidChars text.
        if (notAllowedChars != null && text != null) {
            for (int i = 0; i < notAllowedChars.length; i++) {
                int index = text.indexOf(notAllowedChars[i]);
                if (index != -1) {
                    errMessage = (notAllowedChars[i] == ' ' ? "A space " : "'" + notAllowedChars[i] + "' ")
                                    + ResourceManager.getString(JInputList.class, "invalidChars", null);
                    break;
                }
            }
        }
        return errMessage;
    }

    /**
     * Accepts only ASCII A-Z and a-z, so 'é' or '1' fails; a null or empty array passes.
     */
    private boolean doAlphaTest(char[] charArr) {
        boolean passes = true;

        for (int i = 0; charArr != null && i < charArr.length; i++) {
            if (!((charArr[i] >= 'A' && charArr[i] <= 'Z') || (charArr[i] >= 'a' && charArr[i] <= 'z'))) {
                passes = false;
                break;
            }
        }
        return passes;
    }

}
