/*
 * Swing action that copies a string, fixed at construction, onto the system clipboard when
 * performed.
 */
package com.ca.sam.client.detail;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CopyStringToClipboardAction extends AbstractAction {
	private String m_strValue;
	
	public CopyStringToClipboardAction(String value) {
		m_strValue = value;
	}
	
	public void actionPerformed(ActionEvent evt) {
		StringSelection stringSelection = new StringSelection(m_strValue);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The selection is also passed as the clipboard owner.
		clipboard.setContents(stringSelection, stringSelection);
	}
}
