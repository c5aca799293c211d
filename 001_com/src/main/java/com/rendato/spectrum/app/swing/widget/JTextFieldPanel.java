package com.rendato.spectrum.app.swing.widget;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * JTextFieldPanel is an abstract class to use in place of JTextField when you 
 * need to embed a JTextField in a JPanel. 
 */
public abstract class JTextFieldPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	
    //hook to the system clipboard.		
	protected Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	
    //abstract methods we need to implement as needed.
	public abstract String getText ();
	public abstract void setText (String text);
	public abstract void selectAll();
	
	public abstract void setCaretPosition(int pos);
	public abstract void addKeyListener (KeyListener listener);
	
	public void setEnabled (boolean enabled) {
		super.setEnabled(enabled);  
	}
	
	/**
	 * Listeners go into JComponent's listenerList; nothing in this class fires them.
	 */
	public synchronized void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);

    } 

    public synchronized void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }
    
    /**
     * Formatted cut of the text from the field.
     */
    protected void formattedCut () {
        // The copy must come first, or the cleared text would be what reaches the clipboard. The
        // whole field is cut, not only the selection.
        this.formattedCopy();
        this.setText("");
        
    }

    /**
     * Formatted copy of the text to the clipboard.
     */
    protected void formattedCopy () {
        // The entire text is copied regardless of selection, and the selection object is also its
        // own clipboard owner.
        StringSelection data = new StringSelection(this.getText());
        clipboard.setContents(data, data);
    }
    
    /**
     * Formatted paste of the text from the clipboard.
     */
    protected void formattedPaste () {
        Transferable data = clipboard.getContents(clipboard);
        if (data != null) {
            try {
                // The pasted string replaces the whole text rather than being inserted at the
                // caret. Non-string content or any failure leaves the text unchanged.
                String text = (String)(data.getTransferData(DataFlavor.stringFlavor));
                this.setText(text);
            }
            catch (Exception e) {
                //do nothing.
            }
        }
    }
    
    /**
     * Formatted clear of the text from the field.
     */
    protected void formattedClear () {
        setText("");
    }
    
    /*
     * Internal Combined Text Field.
     */
    protected class CombinedJTextField extends JTextField {
	    private static final long serialVersionUID = 1L;

		public CombinedJTextField (int col) {
            super(col);
        }
        
        /**
         * Overrides the javax.swing.text.JTextComponent.cut() method to 
         * provide custom cut method.
         */
        public void cut() {
            // Routing through the panel gives callers of cut, copy and paste on the field the same
            // whole-field behavior as the panel.
            formattedCut();
        }
        
        /**
         * Overrides the javax.swing.text.JTextComponent.copy() method to 
         * provide custom copy method.
         */
        public void copy() {
            formattedCopy();
        }
        
        public void paste() {
            formattedPaste();
        }  
    }
}
