/*
 * Inserts preset text at the caret of a text field when chosen from a menu. The constructor can
 * split that text at a marker into a part placed before the caret and a part placed after it.
 */
package com.ca.sam.client.event.console;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTextField;

public class MenuAction extends AbstractAction {
	
	static final long serialVersionUID = 1L;

	String val1;
	String val2;
	
	JTextField menuField;

    public MenuAction() {
    	this (null, "", "", "", "");
    }

    public MenuAction(Component comp, String label, String locate) {
    	this (comp, label, label, locate, label);
    }

    public MenuAction(Component comp, String label, String value, String locate) {
    	this (comp, label, value, locate, label);
    }

    public MenuAction(Component comp, String label, String value, String locate, String tooltip) {
		if (value != null) {
			val1 = value;
		} else {
			val1 = label;
		}

		// Splits at the first occurrence of locate: value f(|) with locate | gives val1 f( and
		// val2 ), while |x gives an empty val1 and val2 x. An empty remainder becomes null.
		if (locate != null) {
			int idx = val1.indexOf(locate);
			
			if (idx > -1) {
				int len = locate.length();
				val2 = val1.substring(idx + len);
				if (val2.length() == 0) {
					val2 = null;
				}
				
				if (idx > 0) {
					val1 = val1.substring(0, idx);
				} else {
					val1 = "";
				}
			} else {
				val2 = null;
			}
		} else {
			val2 = null;
		}
        
		menuField = (JTextField) comp;

        putValue(Action.NAME, label);
        putValue(Action.LONG_DESCRIPTION, tooltip);
        putValue(Action.SHORT_DESCRIPTION, tooltip);
    }

    public void actionPerformed(ActionEvent ev) {

    	int pos = menuField.getCaretPosition();
    	String text = menuField.getText();
    	int len = text.length();
    	
    	String before = null;
    	String after = null;
    	
    	if (pos < len) {
    		before = text.substring(0, pos);
    		after = text.substring(pos);
    	} else {
    		before = text;
    	}
    	
    	// With text abc, caret 1, val1 X and val2 Y, the result is aX  Ybc: the caret lands at 2
    	// and the two spaces between the parts are selected. With no val2 or an empty val1,
    	// nothing is selected.
    	text = before + val1;
     	pos = text.length(); 
      
		if (val2 != null) {
			if (val1.length() > 0) {
				text = text + "  ";
				len = 2;
			} else {
				len = 0;
			}
			text = text + val2;
		} else {
			len = 0;
		}
		
		if (after != null) {
			text = text + after;
		}
    	
    	menuField.setText(text);
    	menuField.setCaretPosition(pos);
    	
    	if (len > 0) {
    		menuField.setSelectionStart(pos);
    		menuField.setSelectionEnd(pos + len);
    	}
    }
}
