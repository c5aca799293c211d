package com.rendato.spectrum.app.swing.window.menu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * A {@link JMenuBar} variant that contains an embedded {@link JToolBar} which
 * always follows any {@link JMenu}s added to the menu bar.
 *
 **/

public class JMenuAndToolBar extends JMenuBar 
{
	private static final long serialVersionUID = 1L;
	private JToolBar toolBar;
	private Box.Filler separator;
	private Component glue;

	/**
	 * Constructs an instance.
	 **/

	public JMenuAndToolBar ()
	{
		// Replaces the default border and layout so children run left to right under BoxLayout,
		// which honours the fixed-size filler and the glue.
		super.setBorder(BorderFactory.createEmptyBorder());
		super.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));

		// Minimum, preferred and maximum are all 50x5, so the filler always keeps a 50-pixel gap
		// between the last menu and the toolbar.
		Dimension	f = new Dimension(50,5);

		separator = new Box.Filler(f,f,f);
		super.add(separator);

		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBorderPainted(false);

		// The glue follows the toolbar and soaks up spare width, keeping menus and toolbar packed
		// to the left.
		glue = Box.createHorizontalGlue();

		super.add(toolBar);
		super.add(glue);
	}

	/**
	 * Sets whether the toolbar is visible.
	 * @param visible Determines the visibility of the toolbar.
	 **/

	public void setToolBarVisible (boolean visible)
	{
		// Re-adding appends separator, toolbar and glue in this order; getToolBarIndex relies on
		// the separator directly preceding the toolbar.
		if (visible && toolBar.getParent() == null) {			
			super.add(separator);
			super.add(toolBar);
			super.add(glue);
		} else if (!visible && toolBar.getParent() != null) {
			super.remove(separator);
			super.remove(toolBar);
			super.remove(glue);
		}
	}

	/**
	 * Determines the visibility state of the toolbar.
	 **/

	public boolean getToolBarVisible ()
	{
		return (toolBar.getParent() != null);
	}

	/**
	 * Returns the JToolBar.
	 **/

	public JToolBar getToolBar ()
	{
		return toolBar;		
	}

	// index of the toolbar (or of its leading separator), -1 when hidden
	private int getToolBarIndex()
	{
		int index = -1;

		if(getToolBarVisible()) {
			// Starts one before the end because the glue is always added after the toolbar.
			for(int i=getComponentCount()-2; i>=0; i--) {
				if(getComponent(i) == toolBar) {
					index = i;

					if(i > 0) {
						if(getComponent(i-1) == separator)
							index--;
					}
					break;
				}
			}
		}
		return index;
	}

	private ArrayList menuList = null;
	protected ArrayList getMenuList()
	{
		if(menuList == null) {
			menuList = new ArrayList();
		}
		return menuList;
	}
	
	/*
	 * Menus are always placed before the toolbar, so the menu location
	 * is calculated with respect to the toolbar.
	 */
	protected void addImpl(Component comp, Object constraints, int index)
	{
		if(comp instanceof JMenu) {

			// Menus go just before the separator. While the toolbar is hidden getToolBarIndex is
			// -1, so any index, explicit or not, becomes -1 and the menu is appended.
			if(index == -1) {
				index = getToolBarIndex();
			} else if(index > getToolBarIndex()) {
				index = getToolBarIndex();
			}

			// Counts the menus left of the insertion slot so getMenu(i) follows on-screen order
			// while the toolbar is shown.
			int mi = 0;
			for(int i=0; i<(index == -1 ? getComponentCount() : index); i++) {
				if(getComponent(i) instanceof JMenu)
					mi++;
			}
			getMenuList().add(mi,comp);
		}
		super.addImpl(comp,constraints,index);
	}

	public void remove(int index)
	{
		Component comp = getComponent(index);
		if (comp instanceof JMenu)
			getMenuList().remove(comp);
		super.remove(index);
	}

	public void removeAll()
	{
		getMenuList().clear();
		// Also removes the separator, toolbar and glue, so getToolBarVisible is false until
		// setToolBarVisible(true).
		super.removeAll();
	}

	/**
	 * The index counts only JMenus, so the separator, toolbar and glue never shift it.
	 */
	public JMenu getMenu(int index)
	{
		return (JMenu)getMenuList().get(index);
	}

	public int getMenuCount()
	{
		return getMenuList().size();
	}

	public static class ToolBarSeparator extends JToolBar.Separator {
		private static final long serialVersionUID = 1L;

		/**
		 * The default separator size.
		 */
		private static Dimension DEFAULT_DIMENSION = new Dimension(6, 25);

		/**
		 * Creates a new ToolBar vertical separator with the default size.
		 */
		public ToolBarSeparator() {
			this(DEFAULT_DIMENSION);
		}

		/**
		 * Creates a ToolBar vertical separator with the given size.
		 * 
		 * @param size  The size.
		 */
		public ToolBarSeparator(Dimension size) {
			super(size);
			setOrientation(VERTICAL);
		}

		/**
		 * Paints the separator as a shadow/highlight line pair along its
		 * orientation.
		 * 
		 * @param g  The graphics.
		 */
		public void paint(Graphics g) {
			Color temp = g.getColor();
			UIDefaults table = UIManager.getLookAndFeelDefaults();
			Color shadow = table.getColor("ToolBar.shadow");
			Color highlight = table.getColor("ToolBar.highlight");

			// With the default 6x25 size the vertical pair is drawn at x=2 and x=3, from y=2 to
			// y=23.
			Dimension size = getSize();

			if (getOrientation() == HORIZONTAL) {
				// draw two horizontal lines through the middle
				int y = size.height / 2 - 1;
				g.setColor(shadow);
				g.drawLine(2, y, size.width - 2, y);
				g.setColor(highlight);
				g.drawLine(2, y + 1, size.width - 2, y + 1);

			} else {
				// draw two vertical lines through the middle
				int x = size.width / 2 - 1;
				g.setColor(shadow);
				g.drawLine(x, 2, x, size.height - 2);
				g.setColor(highlight);
				g.drawLine(x + 1, 2, x + 1, size.height - 2);

			}
			// Restores the caller's colour so later painting with this Graphics is unaffected.
			g.setColor(temp);
		}
	}
}
