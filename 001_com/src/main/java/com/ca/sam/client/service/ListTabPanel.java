/*
 * Tab panel that passes its application context and id to TabPanel, ignores every update and clear
 * call, and holds no state of its own.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.util.context.ApplicationContext;

public class ListTabPanel extends TabPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Construct a new list tab panel.
	 */
	public ListTabPanel(ApplicationContext context, String myID) {
		super(context, myID);
	}

	public void update(TabRenderContext tabRenderContext) {
	}

	public void clear() {
	}
}
