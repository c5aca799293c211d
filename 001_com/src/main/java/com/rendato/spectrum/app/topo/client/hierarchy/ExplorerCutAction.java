/*
 * Runs the inherited remove, then makes whatever that remove left in the inherited removed list
 * the new global paste list and broadcasts a PasteBufferSetMessage so other windows see the buffer
 * change.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.util.PasteBufferSetMessage;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.KeyStroke;

/**
 * ExplorerCutAction class.
 */
public class ExplorerCutAction extends ExplorerRemoveAction {

	private static final long serialVersionUID = 1L;

	private PasteBufferSetMessage message = new PasteBufferSetMessage();

	/**
	 * ExplorerCutAction constructor.
	 * 
	 * @param appContext
	 *            application context
	 */
	public ExplorerCutAction(ApplicationContext appContext) {
		super(appContext);

		putValue(NAME, StandardLabels.CUT);
		putValue(SMALL_ICON, StandardLabels.CUT_ICON);
		putValue("RolloverIcon", StandardLabels.CUT_ROLLOVER_ICON); //$NON-NLS-1$
		putValue("DisabledIcon", StandardLabels.CUT_DISABLED_ICON); //$NON-NLS-1$
		// Shift+Delete, which keeps it distinct from the plain Delete key used for deleting.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK));
		putValue(LONG_DESCRIPTION, StandardLabels.CUT_TOOLTIP);
	}

	/**
	 * Perform the cut operation
	 * 
	 * @param evt
	 *            ActionEvent.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// The superclass does the removal first; only afterwards is removed read, so the paste
		// list holds exactly what that removal produced.
		super.actionPerformed(evt);

		if ((removed != null) && (removed.size() > 0)) {
			appContext.setObject("com.rendato.topo.globalPasteList", "global", //$NON-NLS-1$ //$NON-NLS-2$
					new ArrayList(removed));
			// The paste list gets its own copy before this clear, so clearing does not empty the
			// buffer.
			removed.clear(); // don't hold on to references

			message.setData("com.rendato.topo.globalPasteList"); //$NON-NLS-1$
			WindowBus.broadcast(null, message);
		}

	}

}
