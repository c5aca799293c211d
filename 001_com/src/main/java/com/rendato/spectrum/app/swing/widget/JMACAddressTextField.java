package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.util.net.MACAddress;

import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * GUI widget Used to enter and validate MAC addresses.
 */
public class JMACAddressTextField extends JTextFieldPanel implements
    ActionListener, Disposable {
    private static final long serialVersionUID = 1L;
    JTextFieldPanel.CombinedJTextField[] nodeTextField =
        new JTextFieldPanel.CombinedJTextField[6];

    private Component focusComponent = null;

    private Toolkit toolkit = null;
    private boolean focusTransferedBackward = false;

    private MACAddressNodeKeyListener nodeKeyListener;
    private MACAddressNodeFocusListener nodeFocusListener;
    private JTextComponentPopupMenu  textEditPopup = null;
    
    private static final String COLON_DELIM = ":";
    private static final String DOT_DELIM = ".";

    /**
     * Eleven columns in one row: six node fields alternating with five ':' labels, matching the
     * column index used by the constructor's add calls.
     */
    private static final double[][] SIZES =
        { { -1.0, -2.0, -1.0, -2.0, -1.0, -2.0, -1.0, -2.0, -1.0, -2.0, -1.0 },
            { -1.0 } };

    public JMACAddressTextField() {
	toolkit = getToolkit();

	setLayout(new TableLayout(SIZES));
	//copy the border from a JTextField
	JTextField field = new JTextField();
	setBorder(field.getBorder());
	addFocusListener(new MACAddressPanelFocusListener());
	nodeKeyListener = new MACAddressNodeKeyListener(this);
	nodeFocusListener = new MACAddressNodeFocusListener();

	Font dotFont = new Font("Dialog", Font.BOLD, 12);
	
    	//popup menu associated with this component.
    	textEditPopup = new JTextComponentPopupMenu(this, false);
	
	// Nodes land in the even columns 0-10 and labels in the odd columns between them.
	int index = 0;
	Border empty = BorderFactory.createEmptyBorder();
	for (int i = 0; i < 6; i++) {
	    nodeTextField[i] = new JTextFieldPanel.CombinedJTextField(2);
	    nodeTextField[i].addActionListener(this);
	    nodeTextField[i].addFocusListener(nodeFocusListener);
	    nodeTextField[i].addKeyListener(nodeKeyListener);
	    nodeTextField[i].setDocument(new MACAddressNodeDocument());
	    nodeTextField[i].setBorder(empty);
	    nodeTextField[i].setHorizontalAlignment(SwingConstants.CENTER);
	    nodeTextField[i].addMouseListener(textEditPopup);

	    add(nodeTextField[i], index + ", 0");
	    index++;
	    if (i < 5) {
		JLabel dot = new JLabel(":");
		dot.setFont(dotFont);
		dot.setOpaque(true);
		// Separator labels take the field background so the row reads as one text box.
		dot.setBackground(nodeTextField[i].getBackground());
		add(dot, index + ",0");
		index++;
	    }
	}
    }

    /**
     * True only when all six nodes are non-empty and parse as hex in 0-255.
     */
    public boolean isInputValid() {
	boolean valid = true;
	String node;
	int value;
	for (int i = 0; i < 6; i++) {
	    node = nodeTextField[i].getText();
	    if ((node == null) || (node.length() == 0)) {
		valid = false;
		break;
	    }
	    value = Integer.parseInt(node, 16);
	    if (value < 0 || value > 255) {
		valid = false;
		break;
	    }
	}
	return valid;
    }

    /**
     * Validates that the user has at least entered one character into the widget.
     * 
     * @return boolean Whether or not the MACAddressTextField is empty.
     */
    public boolean isEmpty() {
	boolean empty = true;
	String node;
	for (int i = 0; i < 6; i++) {
	    node = nodeTextField[i].getText();
	    if ((node != null) && (node.length() > 0)) {
		empty = false;
		break;
	    }
	}
	return empty;
    }

    @Override
    public String getText() {
        // Dot-separated, with nodes exactly as typed, and "" if any node is empty. For example,
        // nodes "0", "1b", "2", "3", "4", "5" give "0.1b.2.3.4.5".
        return getText(".",false);
    }

    /**
     * 
     * @return if returnZeroes is false then return "" when any node is empty, or the address. Otherwise return the formated address with missing node filled in with zeros.
     */
    private String getText(final String delim, boolean returnZeroes) {
        StringBuffer macAddress = new StringBuffer();
        String node;
        for (int i = 0; i < 6; i++) {
            node = nodeTextField[i].getText();
            if (node.length() == 0) {
        	if (! returnZeroes) {
        	    return "";
        	} else {
        	    node = "0";
        	}
            }
            macAddress.append(node);
            if (i < 5) {
        		macAddress.append(delim);
            }
		}
        return macAddress.toString();
    }

    /**
     * Perform a clipboard copy and format the text.
     * Replace missing text field with a zero. 
     */
    protected void formattedCopy() {
        // Empty nodes become "0": nodes "aa", "", "cc", "", "", "" copy as "aa:0:cc:0:0:0".
        final String text = getText(COLON_DELIM,true);
        final StringSelection data = new StringSelection(text);
        clipboard.setContents(data, data);
    }
    
    /**
     * Get the MACAddress based on the value in the widget.
     * @return the MACAddress or <code>null</code> if not valid.
     */
    public MACAddress getMACAddress() {
	MACAddress macAddress = null;
	// Any empty node gives "" here, so null is returned without building an address; a parse
	// failure is printed and also yields null.
	String text = getText(COLON_DELIM,false);
	if (text.length() > 0) {
	    try {
		macAddress = new MACAddress(text);
	    } catch (UnknownHostException e) {
		e.printStackTrace();
	    }
	}
	return macAddress;
    }

    /**
     * Before any node has had focus, this goes to the first node; from the last node it does
     * nothing, so focus does not move past it.
     */
    protected void incrementFocus() {
	if (focusComponent == null) {
	    nodeTextField[0].requestFocus();
	} else if (!focusComponent.equals(nodeTextField[5])) {
	    focusComponent.transferFocus();
	}
    }

    protected void decrementFocus() {
	if (focusComponent == null) {
	    nodeTextField[0].requestFocus();
	} else if (!focusComponent.equals(nodeTextField[0])) {
	    // Set before moving, so the previous node's focus handler puts the caret at the end of its
	    // text.
	    focusTransferedBackward = true;
	    focusComponent.transferFocusBackward();
	}
    }

    public void setText(String macString) {
        StringBuffer exp = new StringBuffer();
        exp.append("[");
        exp.append(JMACAddressTextField.COLON_DELIM);
        exp.append("|");
        exp.append(JMACAddressTextField.DOT_DELIM);
        exp.append("]");
        
	// Splits on ':' or '.'. Nodes beyond six are ignored and missing ones are cleared. Each node
	// passes through the node document, so non-hex characters are dropped. A null string throws
	// NullPointerException.
	String[] nodes = macString.split(exp.toString());
	for (int i = 0; i < 6; i++) {
	    if (nodes.length > i) {
		nodeTextField[i].setText(nodes[i]);
	    } else {
		nodeTextField[i].setText("");
	    }
	}
    }

    @Override
    public void selectAll() {
	for (int i = 0; i < 6; i++) {
	    nodeTextField[i].selectAll();
	}
    }

    @Override
    public void addKeyListener(KeyListener listener) {
	for (int i = 0; i < 6; i++) {
	    nodeTextField[i].addKeyListener(listener);
	}
    }

    @Override
    public void setCaretPosition(int pos) {
	// Only position 0 has an effect, and it applies to the first node; other positions are
	// ignored.
	if (pos == 0) {
	    nodeTextField[0].setCaretPosition(pos);
	}
    }

    @Override
    public void requestFocus() {
	nodeTextField[0].requestFocus();
    }

    @Override
    public void setEnabled(boolean enabled) {
	// Disabling also detaches the internal listeners, so disabled nodes neither forward events nor
	// move focus.
	for (int i = 0; i < nodeTextField.length; i++) {
	    nodeTextField[i].setEnabled(enabled);
	    if (enabled) {
		nodeTextField[i].removeActionListener(this);
		nodeTextField[i].removeFocusListener(nodeFocusListener);
		nodeTextField[i].removeKeyListener(nodeKeyListener);
		nodeTextField[i].addActionListener(this);
		nodeTextField[i].addFocusListener(nodeFocusListener);
		nodeTextField[i].addKeyListener(nodeKeyListener);
	    } else {
		nodeTextField[i].removeActionListener(this);
		nodeTextField[i].removeFocusListener(nodeFocusListener);
		nodeTextField[i].removeKeyListener(nodeKeyListener);
	    }
	}
    }

    public void setText(MACAddress macAddress) {
	if (macAddress != null) {
	    setText(macAddress.toString());
	}
    }

    /**
     * listenerList holds class/listener pairs. Walking from the end notifies the most recently
     * registered listener first, and each listener gets a copy with this panel as the source.
     */
    public void actionPerformed(ActionEvent e) {
	// recreate the event and pass it along to the listeners so they think we
	// generated the event.
	Object[] listeners = listenerList.getListenerList();
	ActionEvent newEvent =
	    new ActionEvent(this, e.getID(), e.getActionCommand(), e.getWhen(),
		e.getModifiers());
	for (int i = listeners.length - 2; i >= 0; i -= 2) {
	    if (listeners[i] == ActionListener.class) {
		((ActionListener) listeners[i + 1]).actionPerformed(newEvent);
	    }
	}
    }

    /**
     * @see com.rendato.spectrum.app.swing.util.Disposable#dispose()
     */
    public void dispose() {
	// Leaves every node null, so the widget cannot be used after disposal.
	for (int i = 0; i < nodeTextField.length; i++) {
	    nodeTextField[i].removeActionListener(this);
	    nodeTextField[i].removeFocusListener(nodeFocusListener);
	    nodeTextField[i].removeKeyListener(nodeKeyListener);
	    nodeTextField[i].removeMouseListener(textEditPopup);

	    Disposer.dispose(nodeTextField[i]);
	    nodeTextField[i] = null;
	}
	nodeFocusListener = null;
	nodeKeyListener = null;
	toolkit = null;
	focusComponent = null;
	textEditPopup = null;

	Disposer.defaultDispose(this);
    }

    protected class MACAddressPanelFocusListener implements FocusListener {

	/**
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent fe) {
	    nodeTextField[0].requestFocus();
	}

	/**
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent fe) {
	}

    }

    /**
     * Filters what a node accepts: hex characters only, at most two of them. Other characters beep
     * and are dropped. A character that would overflow the node is dropped and focus moves to the
     * next node.
     */
    protected class MACAddressNodeDocument extends PlainDocument {
        private static final long serialVersionUID = 1L;

        @Override
	public void insertString(int offs, String str, AttributeSet a)
		throws BadLocationException {
	    StringBuffer testStr = new StringBuffer(getText(0, getLength()));
	    int buf_off = offs;
	    String newStr;
	    char[] source = str.toCharArray();
	    char[] result = new char[source.length];
	    int j = 0;

	    for (int i = 0; i < result.length; i++) {
		if (!(Character.isDigit(source[i]) || isHexDigit(source[i]))) {
		    // not a 'number'
		    toolkit.beep();
		    continue;
		}
		// should be a number so append it to the string
		testStr.insert(buf_off, source[i]);

		newStr = testStr.toString();
		if (validateString(newStr)) {
		    result[j++] = source[i];
		} else {
		    // not valid so increement the focus to the next field and
		    // return this node is not valid
		    testStr.deleteCharAt(buf_off);
		    incrementFocus();
		}
		// When inserting at the end, a trial "0" is appended. If one more digit would not fit, the
		// node is full and focus advances; for example, after typing "a" then "b".
		if ((offs + str.length() == newStr.length())) {
		    testStr.append("0");
		    if (!validateString(testStr.toString())) {
			// not valid so increment the focus as if they just
			// typed a valid field + '.'
			incrementFocus();
		    }
		}
	    }

	    super.insertString(offs, new String(result, 0, j), a);
	}

	private boolean validateString(String str) {
	    boolean isValid = true;
	    int node = Integer.parseInt(str, 16);

	    // Only hex characters reach here, so the length limit is what rejects a third digit; "ff"
	    // (255) passes.
	    if ((str.length() > 2) || (node < 0) || (node > 255)) {
		// not a valid node
		isValid = false;
	    }
	    return isValid;
	}

	private boolean isHexDigit(char ch) {
	    // Lower-casing with a fixed English locale keeps the 'a'-'f' check independent of the
	    // default locale.
	    char charAsLowerCase =
		(new String(new char[] { ch }).toLowerCase(Locale.ENGLISH))
		    .charAt(0);
	    boolean retValue = false;
	    switch (charAsLowerCase) {
	    case 'a':
	    case 'b':
	    case 'c':
	    case 'd':
	    case 'e':
	    case 'f':
		retValue = true;
		break;
	    }
	    return retValue;
	}
    }

    protected class MACAddressNodeFocusListener implements FocusListener {
	/**
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent fe) {
	    // Remembered so incrementFocus and decrementFocus know which node to move from.
	    focusComponent = (Component) fe.getSource();
	    if (focusComponent instanceof JTextField) {
		JTextField tf = (JTextField) focusComponent;
		String text = tf.getText();
		if (focusTransferedBackward) {
		    tf.setCaretPosition(text.length());
		    focusTransferedBackward = false;
		}
	    }
	}

	/**
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent fe) {
	}
    }

    class MACAddressNodeKeyListener extends KeyAdapter {
	Component parent = null;

	public MACAddressNodeKeyListener(Component parent) {
	    this.parent = parent;
	}

	/**
	 * Every forwarded event reaches the panel's listeners as keyPressed, whatever its real type,
	 * with the panel as the source.
	 */
	private void fireEvent(KeyEvent ke) {
	    KeyListener[] listeners = parent.getKeyListeners();
	    if (listeners.length > 0) {
		ke.setSource(parent);
		for (int i = 0; i < listeners.length; i++) {
		    listeners[i].keyPressed(ke);
		}
	    }
	}

	@Override
	public void keyPressed(KeyEvent ke) {
	    // forward the event to the parent's key listeners.
	    fireEvent(ke);
	}

	/**
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent ke) {
	    JTextField tf = (JTextField) ke.getSource();
	    String text = tf.getText();
	    int caretPosition = tf.getCaretPosition();
	    char typedChar = ke.getKeyChar();

	    if (typedChar == KeyEvent.VK_BACK_SPACE) {
		// need to move back to the previous node if entering the first
		// character of this node.
		if ((caretPosition == 0) && (tf.getSelectionEnd() == 0)) {
		    decrementFocus();
		    ke.consume();
		}
	    } else if ((typedChar == ':') || (typedChar == '.')) {
		// do nothing if the text is null or empty.
		if ((text != null) && (text.length() > 0)) {
		    // move to the next field and consume this key event.
		    incrementFocus();
		    ke.consume();
		}
	    } else if ((typedChar == '0') && (caretPosition == 0)) {
		// need to move to next field if entering the first character of
		// this node.

		// need to take care of the case where they are entering the
		// first zero because we want to handle this node like all other
		// numbers!
		if (text.length() == 0) {
		    incrementFocus();
		} else if (tf.getSelectedText() == null) {
		    // there was already a zero in this field so we need
		    // to consume this key event so another zero is not
		    // added
		    ke.consume();
		}
	    } else if ((caretPosition == 1) && (Character.isDigit(typedChar))) {
		// need to clear the old zero
		if (text.equals("0")) {
		    // A decimal digit typed after a lone "0" replaces it: "0" then "7" leaves "7".
		    tf.setText("");
		    tf.setCaretPosition(0);
		}
	    }
	    fireEvent(ke);
	}

	/**
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent ke) {
	    fireEvent(ke);
	}
    }
}
