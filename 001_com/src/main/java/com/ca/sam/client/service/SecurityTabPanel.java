/*
 * Builds a TabPanel from the given context and id; its clear and update overrides are empty, so
 * neither call changes the panel or reaches the superclass versions.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.util.context.ApplicationContext;

public class SecurityTabPanel extends TabPanel{

	private static final long serialVersionUID = 1L;

	public SecurityTabPanel(ApplicationContext context, String id) {
		super(context, id);
	}

	@Override
	public void clear() {
		
	}

	@Override
	public void update(TabRenderContext renderContext) {
		
	}

}
