package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.net.IPAddress;
import com.rendato.util.net.InternetAddress;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A single text input field for IP address values.
 */
public class JIPTextField
    extends JInputTextField
    implements KeyListener, ActionListener, Disposable
{
    private static final long serialVersionUID = 1L;

    public static final char WILDCARD_CHAR = '*';
    public static final char V4_DELIMETER = '.';
    public static final char V6_DELIMETER = ':';
    public static final String V4_REGEX = "[\\d\\.\\*]*";
    public static final String IP_REGEX = "[\\p{XDigit}:\\.\\*]*";
    
    private class IPAddressDocumentFilter extends DocumentFilter {
        public IPAddressDocumentFilter()
        {
        }
        public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
            throws BadLocationException
        {
            // Spaces are stripped before checking, so pasted text with spaces can still be
            // accepted.
            text = text.replace(" ", "");
            if (checkInput(text, offset, 0)) {
                super.insertString(fb, offset, text, attr);
            }
        }
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attr)
            throws BadLocationException
        {
            text = text.replace(" ", "");
            if (checkInput(text, offset, length)) {
                super.replace(fb, offset, length, text, attr);
            }
        }
        private boolean checkInput(String text, int offset, int length) {
            // The whole resulting text is checked, not just the inserted part, and a rejected edit
            // is dropped without notice.
            String s = JIPTextField.this.getText().substring(0, offset) + 
                text + JIPTextField.this.getText().substring(offset + length);
            // IPv4 mode allows digits, '.' and '*'; IPv6 mode also allows hex digits and ':'.
            boolean result = (allowIPv6) ? s.matches(IP_REGEX) : s.matches(V4_REGEX);
            int wildIndex = s.indexOf(WILDCARD_CHAR);
            if (result && wildIndex >= 0) {
                // At most one '*', and only when wildcards are on: "10.*.1.*" is rejected.
                result = allowWildcard && wildIndex == s.lastIndexOf(WILDCARD_CHAR);
            }
            // reject text that mixes the '.' and ':' delimiters
            if (result) {
                // Rejects text containing both delimiters, such as "10.1:2".
                result = s.indexOf(V4_DELIMETER) < 0 || s.indexOf(V6_DELIMETER) < 0;
            }
            return result;
        }

    }

    public enum IPVersion {
        IP_VERSION4,
        IP_VERSION6,
        IP_INVALID;
    };

    private JTextComponentPopupMenu textEditPopup = null;
    private boolean allowWildcard = false;
    private boolean validateOnEnter = false;
    /**
     * IPv6 characters are accepted unless setAllowIPv6(false) is called.
     */
    private boolean allowIPv6 = true;
    
    /**
     * Constructor specifies the validation criteria. By default textfield will not accept a wildcard.
     */
    public JIPTextField()
    {
        this(false);
    }

    /**
     * Constructor specifies the validation criteria.
     * @param allowWildcard A true value means input field can contain a wildcard.
     */
    public JIPTextField(boolean allowWildcard)
    {
        super();
        this.allowWildcard = allowWildcard;

        IPAddressDocumentFilter ipAddressFilter = new IPAddressDocumentFilter();
        ((AbstractDocument) inputField.getDocument()).setDocumentFilter(ipAddressFilter);

        //Create a popup menu to cut/paste and select all text
        textEditPopup = new JTextComponentPopupMenu(inputField);
        inputField.addMouseListener(textEditPopup);
        addKeyListener(this);
        inputField.addActionListener(this);
    }

    public void setName(String name)
    {
        inputField.setName(name+"_JIPTextField");
    }

    public void setValidateOnEnter(boolean v)
    {
    	validateOnEnter = v;
    }
    
    public void setAllowIPv6(boolean allowV6)
    {
        allowIPv6 = allowV6;
    }
    
    /**
     * Provide an Add button to notify.
     *
     * @param addButton  The add button
     *
     */
    public void setAssociatedAddButton( JButton addButton )
    {
      	// Hand the add button to the popup menu
    	textEditPopup.setAssociatedAddButton(addButton);
    }

    /**
     * Returns true when the input field contains valid text.
     *
     * @return A true value if the input field contains a valid value.
     */
    public boolean isInputValid()
    {
        // Valid only when the text parses as an address of version 4 or 6.
        return( IPVersion.IP_INVALID != getIPType(getText()) );
    }

    public boolean isEmpty()
    {
        return( getText()==null || getText().length()==0 );
    }

    public IPVersion getIPType()
    {
        return( getIPType(getText()) );
    }

    /**
     * Returns null when the text does not parse.
     */
    public byte[] getAddress()
    {
        byte[] address = null;
        try {
            IPAddress ip = new IPAddress( this.getText() );
            address = ip.getAddress();
        }
        catch ( Throwable t ){
            address = null;
        }
        return address;
    }

    /**
     * Returns null when the text does not parse.
     */
    public byte[] getPackedAddress()
    {
        byte[] address = null;
        try {
            InternetAddress ip = new InternetAddress( this.getText() );
            address = ip.pack();
        }
        catch ( Throwable t ){
            address = null;
        }
        return address;
    }

    public void setText( IPAddress addr )
    {
    	setText(addr.toString());
    }

    /**
     * Return the value of the textfield as an InternetAddress object.
     *
     * @return The value as an InternetAddress
     */
    public IPAddress getIPAddress()
    {
        IPAddress addr = null;
        try {
            // Parse failures leave addr null, so callers get null for empty or malformed text.
            addr = new InternetAddress( this.getText() );
        }
        catch ( Throwable e ) {
        }

        return addr;
    }

    /**
     * Set the field to accept (or not) wildcard input.
     *
     * @param allow A true value means wildcard inputs are allowed.
     */
    public void setAllowWildcard( boolean allow )
    {
        this.allowWildcard = allow;
    }

    /**
     * Return the number of occurances of the wildcard string in the current textfield value.
     *
     * @return an int representing the number of occurances of the '*' string.
     */
    public int getWildcardCount()
    {
        int count = 0;

        String text = getText();
        if ( null != text && text.length() > 0 )
        {
            String WILDCARD_STR =  String.valueOf(WILDCARD_CHAR);
            int index = 0;
            // Counts every '*', e.g. "1.*.*" gives 2, even though the document filter keeps input
            // to at most one.
            while(index>=0 && index<text.length()) {
                index = text.indexOf(WILDCARD_STR, index);
                if ( index>=0 ) {
                    count++;
                    index++;
                }
            }
        }
        return count;
    }

    /**
     * Ignore this event.
     */
    public void keyPressed(KeyEvent e)
    {
    }

    /**
     * Ignore this event.
     */
    public void keyTyped(KeyEvent e)
    {
    }

    /**
     * Listen for ENTER events to validate the textfield.
     *
     * @param e    The event
     */
    public void keyReleased(KeyEvent e)
    {
        // Enter validates and shows the error dialog only when validateOnEnter is set.
        if ((KeyEvent.VK_ENTER == e.getKeyCode()) && validateOnEnter)
        {
            validateInput();
        }
    }

    /**
     * Listen For ACTION events to allow handling of the ENTER key by a higher
     * level object.
     *
     * @param e    The event
     */
    public void actionPerformed(ActionEvent e)
    {
        //Notify all registered listeners that we want to process the event
        Object[] listeners = listenerList.getListenerList();
        ActionEvent newEvent = new ActionEvent(this, e.getID(), e.getActionCommand(),
                                               e.getWhen(), e.getModifiers());

        // Walks the (class, listener) pairs from the end, re-sourcing the event to this field.
        for (int i=listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ActionListener.class)
                ((ActionListener)listeners[i+1]).actionPerformed(newEvent);
        }
    }
    
    /**
     * Perform validation of input. If the input is invalid it will display a message 
     * dialog box indicating the problem.
     * 
     * @return true if valid, false otherwise
     */
    public boolean validateInput()
    {
        boolean isValid = isInputValid();
        if (!isValid)
        {
            String message = ResourceManager.getString(JIPTextField.class, "badAddress");
            WindowUtils.showMessageDialog( this, message, StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE );
        }
        return isValid;
    }

    public static boolean isIPValid( String text )
    {
        return( IPVersion.IP_INVALID != getIPType(text) );
    }

    public static IPVersion getIPType( String text )
    {
        int v = 0;
        IPVersion version = IPVersion.IP_INVALID;

        try {
            IPAddress ip = new IPAddress( text );
            v = ip.getVersion();
            // A parsed version other than 4 or 6 is reported as invalid.
            if ( 4 == v )
            {
                version = IPVersion.IP_VERSION4;
            }
            else if ( 6 == v )
            {
                version = IPVersion.IP_VERSION6;
            }
        }
        catch ( Throwable t ){
            version = IPVersion.IP_INVALID;
        }
        return version;
    }

    public void dispose()
    {
        inputField.removeMouseListener(textEditPopup);
        inputField.removeActionListener(this);
        removeKeyListener(this);
        textEditPopup = null;
        Disposer.defaultDispose(this);
    }
}
