package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.util.table.AbstractAttributeTableModel;

import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.border.Border;

/**
 * Abstract class defining the search results toolbar displayed in the search
 * results dialog.
 *
 */
public abstract class AbstractCustomSearchResultsToolBar extends
		AbstractToolBar implements Disposable {
	private static final long serialVersionUID = 1L;

	/**
	 * This is the context the tab is rendered under, and may be of any type.
	 */
	protected TabRenderContext renderContext = null;

	/**
	 * Constructor - Create a toolbar to use with the CustomSearchResultsDialog.
	 * Toolbar will have a lowered bevel border and a horizontal glue
	 * at the end.
	 * @param context the context from the toolbar's creator
	 */
	public AbstractCustomSearchResultsToolBar(TabRenderContext context) {
		renderContext = context;

		// set up border
		Border lowerBorder  = BorderFactory.createLoweredBevelBorder();
		Border emptyBorder  = BorderFactory.createEmptyBorder(2, 2, 0, 0);
		Border compoundBorder = BorderFactory.createCompoundBorder(lowerBorder,
		                                                           emptyBorder);
		// The bevel is the outer border; the empty border adds 2 pixels of padding inside it on
		// the top and left only, since createEmptyBorder takes top, left, bottom, right.
		setBorder(compoundBorder);
		
		// add glue
		add(Box.createHorizontalGlue());
	}

	/**
	 * Set the context to be used by the tool bar.
	 * <p>
	 * Also tells tool bar about changes made to the user attribute table.
	 *
	 * @param context the new context
	 * @param tableModel the model of the table whose headers we will display
	 */
	public abstract void setContext(TabRenderContext context,
									AbstractAttributeTableModel tableModel);

	/**
	 * Adds the <code>comp</code> to toolbar in front of glue at end of toolbar.
	 * @param comp the component to be added.
	 */
	public Component add(Component comp) {
		// get number of components before comp is added
		int compCount = getComponentCount();

		// The glue added by the constructor also passes through this method and lands at index 0.
		// Every later component is inserted just before the last component, so the glue stays at
		// the end and keeps the buttons packed to the left.
		if (compCount > 0) {
			// put the new component in front of the last component,
			// which should be glue to push everything to the left
			add(comp, compCount - 1);
		}
		else {
			// default, put component at front
			add(comp, 0);
		}

		// return the component added
		return comp;
	}

	/**
	 * Get the attribute list of this toolbar.
	 * @return the attribute list; null by default
	 */
	public List getAttrList() {
		// Subclasses override this to supply their attributes, so callers must handle a null
		// result.
		return null;
	}
}
