/*
 * Two IP text fields sit side by side with a dash label between them, and together they enter one
 * address range as text. getText reads both fields, checks them and builds the range string. It
 * also sets the valid flag that isInputValid returns, so isInputValid only means something after a
 * call to getText. setText does the reverse: it splits a "low - high" string back into the two
 * fields. Focus that lands on the panel moves to the low field, and focus on an empty high field
 * fills it from the low field. A key listener on both fields turns the high field on or off,
 * depending on whether the low field holds '*' or ':'.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.util.net.IPAddress;
import com.rendato.util.net.IPRange;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public class JIPRangeTextField extends JTextFieldPanel implements ActionListener, Disposable
{

    private static final long serialVersionUID = 1L;
    /**
     * Index 0 holds the low address and index 1 the high address; dispose sets both entries to
     * null.
     */
    JIPTextField[] nodeTextField = new JIPTextField[2];
    public final static String SEPARATOR = "-";
    private IPPanelKeyListener panelKeyListener;
    private IPPanelFocusListener focusListener;
    private IPHighFocusListener focusHighListener; 
    private static final int VERTICAL_GAP = 5;
    private boolean valid           = false;
    /**
     * When true, getText accepts an empty high field and returns a bare address when low equals
     * high.
     */
    private boolean allowSingleIP = false;
    private boolean allowWildcard = false;

    /**
     * In the TableLayout sizes, -1.0 fills the space left over and -2.0 uses the preferred size.
     * The IP fields go in columns 0 and 4, the dash in column 2, and the odd columns are gaps.
     */
    private static final double INPUT_SIZES[][] = {
            // columns
        { 
            -1.0,                      // 0:IP field (fill)
            VERTICAL_GAP,              // 1:Spacer
            -2.0,                      // 2:Separator label (preferred)
            VERTICAL_GAP,              // 3:Spacer
            -1.0                       // 4:IP field (fill)
        },
            // rows
        {
            -2.0                       // preferred
        }
    };
    public JIPRangeTextField()
    {
    	//Wildcards are off until enabled
    	this.allowWildcard = false;
        setLayout(new TableLayout(INPUT_SIZES));        
        focusListener = new IPPanelFocusListener();
        this.addFocusListener(focusListener);
        // index moves by two for each component, so the low field lands at "0, 0", the dash at "2,
        // 0" and the high field at "4, 0".
        int index = 0;
        for(int i=0; i<2; i++)
        {
            nodeTextField[i] = new JIPTextField();
            nodeTextField[i].addActionListener(this);
            add (nodeTextField[i], index + ", 0");
            index = index+2;
            if(i < 1)
            {
                JLabel dash = new JLabel(SEPARATOR);
                add(dash,  index + ", 0");
                index = index+2;
            }
        }
        focusHighListener = new IPHighFocusListener();
        nodeTextField[1].addFocusListener(focusHighListener);
        // addKeyListener is overridden below, so this listener is attached to both child fields,
        // not to the panel.
        panelKeyListener = new IPPanelKeyListener(this);
        addKeyListener(panelKeyListener);
    }

    public void setEnabled(boolean enabled)
    {
        for(int i=0; i<nodeTextField.length; i++)
        {
            nodeTextField[i].setEnabled(enabled);
        }
    }
    
    public void setName(String name)
    {
        super.setName(name+"_JIPRangeTextField");
        // nodeTextField stays null until the field initializers run, so a call made while the
        // superclass constructor runs would skip the children.
        if(nodeTextField != null)
        {
            for(int i=0; i<nodeTextField.length; i++)
            {
                nodeTextField[i].setName(name+"_IP_"+i);
            }
        }
    }
    
    public void setAllowSingleIP(boolean allowed)
    {
        allowSingleIP = allowed;
    }

    public void setAllowWildcard(boolean allowed)
    {
        allowWildcard = allowed;
        // Only the low field takes wildcards, and getText looks for '*' only in the low field.
        nodeTextField[0].setAllowWildcard(allowWildcard);
    }

    public void setMyToolTipText(String lowIPTip, String highIPTip)
    {
        nodeTextField[0].setToolTipText(lowIPTip);
        nodeTextField[1].setToolTipText(highIPTip);
    }

    public void setAssociatedAddButton(JButton addButton)
    {
        for(int i=0; i<nodeTextField.length; i++)
            nodeTextField[i].setAssociatedAddButton(addButton);
    }

    public String getText()
    {
        String retval = "";
        try
        {
            String loIPStr = nodeTextField[0].getText();
            if(loIPStr.indexOf('*') != -1) {
                //special handling for wildcard
                //Valid wildcard usage: 192.168.1.*
                new IPAddress(loIPStr.replaceFirst("\\*", "255"));
                retval = loIPStr;
            } else {

                IPAddress loIP = new IPAddress(loIPStr);
                IPAddress hiIP = null;
                if(allowSingleIP && (nodeTextField[1] == null || nodeTextField[1].getText() == null
                        || nodeTextField[1].getText().length() == 0))
                {
                    hiIP = loIP;
                }
                else {
                    hiIP = new IPAddress(nodeTextField[1].getText());
                }

                IPRange range = new IPRange(loIP, hiIP);
                if(allowSingleIP && loIP.equals(hiIP)) {
                    retval = loIP.toString();
                } else {
                    retval = range.toString();
                }
            }

                
                // getText also sets the flag read by isInputValid, so isInputValid only reflects the
                // most recent getText call; on failure it returns "".
                valid = true;
        }
        catch(Throwable e)
        {
            // Any parse failure leaves retval as the empty string and marks the input invalid.
            valid = false;
        }
        return retval;
    }

    public boolean isInputValid()
    {
        return(valid);
    }

    public void dispose()
    {
        // This runs before the loop below sets the array entries to null. After dispose, calls
        // such as setEnabled or getText would dereference null fields.
        nodeTextField[1].removeFocusListener(focusHighListener);
        for(int i =0; i<2; i++)
        {
            if(nodeTextField[i] != null)
            {
                nodeTextField[i].removeActionListener(this);
                Disposer.dispose(nodeTextField[i]);
                nodeTextField[i] = null;
            }
        }
        removeFocusListener(focusListener);
        removeKeyListener(panelKeyListener);
        focusListener = null;
        panelKeyListener = null;
        Disposer.defaultDispose(this);
    }

    public void setText(String ipString)
    {
        String[] nodes = ipString.split("\\-");
        nodeTextField[0].setText("");
        // The high field is turned back on before it is cleared, so a disabled state left by an
        // earlier wildcard or IPv6 entry does not carry over.
        if(!nodeTextField[1].isEnabled())
        {
            nodeTextField[1].setEnabled(true);
        }
        nodeTextField[1].setText("");
        if(nodes.length >= 1) {
            nodeTextField[0].setText(nodes[0].trim());
            if((allowWildcard && nodes[0].indexOf('*') != -1) || nodes[0].indexOf(':') != -1) {
                //disable high IP
                nodeTextField[1].setEnabled(false);
            } else if(nodes.length >= 2) {
                nodeTextField[1].setText(nodes[1].trim());
            }
        }
        nodeTextField[0].requestFocus();
    }

    /**
     * Select all of the text in this field.
     */
    public void selectAll() {
        nodeTextField[0].selectAll();
    }

    /**
     * Add a listener for key-stroke events
     *
     * @param listener  The interested party.
     */
    public void addKeyListener(KeyListener listener) {
        for(int i =0; i<2; i++)
        {
            nodeTextField[i].addKeyListener(listener);
        }
    }

    public void setCaretPosition(int pos)
    {
        // Only position 0 is applied, and only to the low field; other positions are ignored.
        if(pos == 0)
        {
            nodeTextField[0].setCaretPosition(pos);
        }
    }
    public void requestFocus()
    {
        nodeTextField[0].requestFocus();
    }
   /**
     * Listens for ActionListener events from the child TextFields.
     *
     * @param e    The action event to process.
     */
    public void actionPerformed(ActionEvent e) {
        //Notify all registered listeners that we want to process the event
        Object[] listeners = listenerList.getListenerList();
        // The event is re-sent with this panel as its source. The listener list holds pairs of
        // class and listener, so the loop steps by two from the end, and later-added listeners
        // hear first.
        ActionEvent newEvent = new ActionEvent(this, e.getID(), e.getActionCommand(),
                e.getWhen(), e.getModifiers());

        for (int i=listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ActionListener.class)
                ((ActionListener)listeners[i+1]).actionPerformed(newEvent);
        }
    }

   protected class IPPanelFocusListener implements FocusListener
   {
       public void focusGained(FocusEvent fe)
       {
           // Focus given to the panel goes straight to the low field.
           nodeTextField[0].requestFocus();
       }
       public void focusLost(FocusEvent fe){}
   }
   protected class IPHighFocusListener implements FocusListener
   {
       public void focusGained(FocusEvent fe)
       {
           //if ip.ip.ip.ip and high ip empty provide ip.ip.ip.255
           String result = nodeTextField[1].getText();
           // The high field is filled only while it is empty, so an address the user typed is
           // never overwritten.
           if(result == null || result.length() == 0)
           {
               String newtext = nodeTextField[0].getText();
               if (newtext != null && newtext.length() > 0)
               {
                   String[] nodes = newtext.split("\\.");
                   String newStr = "";
                   if (nodes.length == 4) {
                       for (int i = 0; i < 3; i++) {
                           newStr =  newStr + nodes[i] + ".";
                       }
                       newStr += "255";

                   } else {
                       newStr = newtext;
                   }
                   nodeTextField[1].setText(newStr);
                   // The filled text is selected, so typing replaces it.
                   nodeTextField[1].selectAll();
               }
           }
           
       }
       public void focusLost(FocusEvent fe){}
   }

    class IPPanelKeyListener extends KeyAdapter
    {
        Component parent = null;

        public IPPanelKeyListener(Component parent) {
            this.parent = parent;
        }

        private void fireEvent(KeyEvent ke) {
            // Pressed, typed and released events are all passed on as keyPressed, with this panel
            // set as their source.
            KeyListener[] listeners = parent.getKeyListeners();
            if (listeners.length > 0) {
                ke.setSource(parent);
                for (int i=0; i<listeners.length; i++)
                    listeners[i].keyPressed(ke);
            }
            if(nodeTextField[0].hasFocus())
            {
                String text = nodeTextField[0].getText();
                boolean hasSpecialChar = text.indexOf('*') >= 0 || text.indexOf(':') >= 0;
                // While the low field has focus, the high field follows its text. It is turned on
                // when neither '*' nor ':' is present, and cleared and turned off when one of them
                // is typed.
                if(!nodeTextField[1].isEnabled() && !hasSpecialChar)
                {
                    nodeTextField[1].setEnabled(true);
                }
                else if(nodeTextField[1].isEnabled() && hasSpecialChar)
                {
                    nodeTextField[1].setText("");
                    nodeTextField[1].setEnabled(false);
                }
            }
        }
        public void keyPressed(KeyEvent ke){
            fireEvent(ke);
        }
        public void keyTyped(KeyEvent ke){
            fireEvent(ke);
        }
        public void keyReleased(KeyEvent ke){
            fireEvent(ke);
        }
    }

}
