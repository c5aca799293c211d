package com.rendato.spectrum.app.swing.window.menu;

import com.rendato.spectrum.app.util.render.RenderContext;

import java.util.List;

import javax.swing.JComponent;

/**
 * Interface used to create dynamic menus from <code>CustomizableMenuAction</code>
 *  <code>RegisteredObject</code>s, ie. a menu whose items are dependent on the
 *  <code>RenderContext</code> of the <code>CustomRenderManager</code>
 */
public interface DynamicMenu {

	/**
	 * Returns a collection of the menu items to include in the menu.
	 * @return  List of <code>JComponent</code>s for the menu
	 */
	public List<JComponent> createMenuItems(RenderContext context);
	
	/**
	 * Gets a list of attributes needed by the actions.  The value can be null.
	 * @return   A list of rs IDs.
	 */
	public List<Integer> getAttrList();
}
