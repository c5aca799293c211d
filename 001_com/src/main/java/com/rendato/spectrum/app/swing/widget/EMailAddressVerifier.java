/*
 * Checks that a text field holds one or more e-mail addresses, separated by semicolons or commas,
 * each matching a domain-name form or a numeric-host form. verify reads the text, applies the
 * empty-text rule or isValidMail, and on rejection shows an error dialog. The verifying flag lets
 * a nested verify call during that dialog pass. shouldYieldFocus always returns true, so a
 * rejected field still gives up focus.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.resource.ResourceManager;

import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * This class verifies the properness of an email id typed by the user.
 * A basic test for the pattern match is done.
 */

public class EMailAddressVerifier extends InputVerifier {

    /**
     * Defaults to no title and accepting empty text.
     */
    public EMailAddressVerifier()
    {
        this(null, true);
    }

    public EMailAddressVerifier(String fieldTitle, boolean allowEmptyString)
    {
        super();
        this.fieldTitle = fieldTitle;
        this.allowEmptyString = allowEmptyString;
    }

    @Override
    public boolean shouldYieldFocus(JComponent input)
    {
        return true;
    }

    @Override
    public boolean verify(JComponent input)
    {
        // True only while the error dialog is open; a verify call made meanwhile returns true at
        // once instead of opening a second dialog.
        if (verifying) {
            return true;
        }
        boolean result = false;
        // Components other than JTextField fail without any dialog.
        if (input instanceof JTextField){
            JTextField tf = (JTextField) input;
            String text = tf.getText();
            // Only truly empty text takes this branch; whitespace-only text goes to the pattern
            // check and fails.
            if(text.length() == 0)
            {
                // check if we allow an empty string
                result = allowEmptyString;
            }
            else
            {
                try
                {
                    result = isValidMail(text);
                }
                catch(Exception e){
                    result = false;
                }
            }
            if(!result)
            {
                verifying = true;
                WindowUtils.showMessageDialog(tf,
                                        EMAIL_ADDR_ERROR_MESSAGE,
                                        EMAIL_ADDR_ERROR_TITLE,
                                        JOptionPane.ERROR_MESSAGE);
                verifying = false;
            }
        }
        return result;
    }

     protected boolean isValidMail(String input) throws Exception
    {
        boolean addrOK = true;
        String[] addrs = input.split("[;,,]");
        for (int i=0; i<addrs.length && addrOK; i++) {
            String addr = addrs[i].trim();

            addrOK = Pattern.matches(EMAIL_ADDR_PATTERN1, addr);
        if (!addrOK)
               addrOK = Pattern.matches(EMAIL_ADDR_PATTERN2, addr);
        }
        return addrOK;
    }

    protected String fieldTitle;
    protected boolean allowEmptyString = false;
    protected boolean verifying = false;

    private static final String EMAIL_ADDR_PATTERN1 = "\\b[a-zA-Z0-9]*[\\w\\.-]*?@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*?[a-zA-Z]\\b";
    private static final String EMAIL_ADDR_PATTERN2 = "\\b[a-zA-Z0-9]*[\\w\\.-]*?@[\\d][\\d]*?[\\d]*?\\.[\\d]*?[\\d]*?[\\d]*?\\.[\\d][\\d]*?\\.[\\d][\\d]*?\\b";
    private static final String EMAIL_ADDR_ERROR_MESSAGE = ResourceManager.getString("com.rendato.spectrum.app.swing.widget.EMailAddressVerifier.invalid");
    private static final String EMAIL_ADDR_ERROR_TITLE = ResourceManager.getString("com.rendato.spectrum.app.swing.widget.EMailAddressVerifier.title");

} // EMailAddressVerifier
