/*
 * Swing action that puts a fixed string, given at construction, on the system clipboard each time
 * it fires.
 */
package com.rendato.spectrum.app.client.debug;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/*
 * Action class to copy a string into the clipboard
 */
class CopyResourceToClipboardAction extends AbstractAction
{
	/**
	 * Text copied on every firing; set only in the constructor.
	 */
	private String m_strValue;

	public CopyResourceToClipboardAction(String strValue)
	{
		m_strValue = strValue;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		StringSelection stringSelection = new StringSelection(m_strValue);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The same selection serves as both the contents and the clipboard owner.
		clipboard.setContents(stringSelection, stringSelection);
	}
}
