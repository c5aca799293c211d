/*
 * A JTree that draws its cells with HTMLTreeCellRenderer, routes mouse clicks and motion to a
 * FieldHyperlinkHandler, and answers point-based queries for the cell renderer, the renderer
 * component, the cell bounds and the render context. All four constructors pass through init,
 * which creates the single TreeRenderContext that getRenderContextAtPoint fills in and returns.
 * Each call to getRenderContextAtPoint overwrites the row held in that shared context. Cells are
 * never editable, and tooltips are JMaxWidthToolTip instances built with the configured character
 * limit.
 */
package com.rendato.spectrum.app.swing.tree;

import com.rendato.spectrum.app.swing.tooltip.JMaxWidthToolTip;
import com.rendato.spectrum.app.swing.util.FieldHyperlinkHandler;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.render.AbstractRenderContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class JHTMLTree extends JTree implements FieldComponent {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Attribute ID that TreeRenderContext answers with the row stored by the latest
	 * getRenderContextAtPoint call.
	 */
	public static final int ROW_ATTRID = 76202;
	
	private TreeRenderContext renderContext;
	/**
	 * Stays 0 until setMaxToolTipLineChars is called, and is read each time a tooltip is created.
	 */
	private int maxTTLineChars;

	/**
	 * Exposes only the row attribute; getAttrValue returns null for every other ID.
	 */
	private static class TreeRenderContext extends AbstractRenderContext {
		Integer row;
		TreeRenderContext(ApplicationContext context) {
			super(context);
		}

		/* (non-Javadoc)
		 * @see com.rendato.spectrum.app.util.render.AbstractRenderContext#createDefaultEvaluationContext()
		 */
		@Override
		protected RendererEvaluationContext createDefaultEvaluationContext() {			
			return new RendererEvaluationContext();
		}
		
		/* (non-Javadoc)
		 * @see com.rendato.spectrum.app.util.render.AbstractRenderContext#getAttrValue(int)
		 */
		@Override
		public Object getAttrValue(int attrID) {
			// For example, after a query that resolves to row 3, ROW_ATTRID yields Integer 3;
			// before any query the field is still null.
			if (attrID == ROW_ATTRID) {
				return row;
			}
			return null;
		}
	}

	public JHTMLTree(Object[] value, ApplicationContext context) {
		super(value);
		init(context);
	}

	public JHTMLTree(TreeModel newModel, ApplicationContext context) {
		super(newModel);
		init(context);

	}

	public JHTMLTree(TreeNode root, ApplicationContext context) {
		super(root);
		init(context);

	}

	public JHTMLTree(TreeNode root, boolean asksAllowsChildren, ApplicationContext context) {
		super(root, asksAllowsChildren);
		init(context);
	}

	private void init(ApplicationContext context) {
		// A null context is replaced here, so the render context always gets a context to work
		// with.
		if (context == null) {
			context = new DefaultApplicationContext();
		}
		renderContext = new TreeRenderContext(context);

		this.setCellRenderer(new HTMLTreeCellRenderer());
		// One handler instance is registered for both click and motion events, so both kinds of
		// event go to the same object.
		FieldHyperlinkHandler hyperlinkHandler = new FieldHyperlinkHandler();
		this.addMouseListener(hyperlinkHandler);
		this.addMouseMotionListener(hyperlinkHandler);
	}

	public void setMaxToolTipLineChars(int maxLineChars) {
		maxTTLineChars = maxLineChars;
	}
	
	/**
	 * Swing asks for a new tooltip each time one is shown, so a changed limit takes effect on the
	 * next tooltip.
	 */
	public JToolTip createToolTip() {
		return new JMaxWidthToolTip(maxTTLineChars);
	}

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.widget.FieldComponent#getCellRendererAtPoint(java.awt.Point)
	 */
	public Object getCellRendererAtPoint(Point p) {
		// The point is ignored because one renderer draws every cell.
		return getCellRenderer();
	}
	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.widget.FieldComponent#getCellRendererComponentAtPoint(java.awt.Point)
	 */
	public Component getCellRendererComponentAtPoint(Point p) {
	    TreePath leadPath = getLeadSelectionPath();
        // The lead row counts only while the tree has focus; otherwise -1 matches no row, and the
        // renderer's focus flag is false.
        int leadIndex = (hasFocus() && (leadPath != null)
                         ? getUI().getRowForPath(this, leadPath)
                         : -1);

		// getClosestPathForLocation snaps to the nearest row even in empty space, so the contains
		// test below rejects such points. For example, a point below the last row resolves to that
		// row but lies outside its bounds, so null is returned.
		TreePath path = getUI().getClosestPathForLocation(this, p.x, p.y);
		Rectangle bounds = null;
		int row = -1;
		Component c = null;
		if (path != null &&  (bounds = getUI().getPathBounds(this, path)) != null &&
			bounds.contains(p) && (row = getUI().getRowForPath(this, path)) >= 0) {
			c = getCellRenderer().getTreeCellRendererComponent(
					this,
					path.getLastPathComponent(),
					isRowSelected(row),
					isExpanded(row),
					getModel().isLeaf(path.getLastPathComponent()),
					row,
	                leadIndex == row);
			// Sizing and validating the component makes its layout match the painted cell at the
			// row's position.
			c.setBounds(getUI().getPathBounds(this, path));
			c.validate();
		}
		
		return c;
	}

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.widget.FieldComponent#getCellRectAtPoint(java.awt.Point)
	 */
	public Rectangle getCellRectAtPoint(Point p) {
		// There is no contains check here, so a point in empty space returns the bounds of the
		// nearest row.
		TreePath path = getUI().getClosestPathForLocation(this, p.x, p.y);
		return (path != null ? getUI().getPathBounds(this, path) : null);
	}

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.widget.FieldComponent#getRenderContextAtPoint(java.awt.Point)
	 */
	public RenderContext getRenderContextAtPoint(Point p) {
		TreePath path = getUI().getClosestPathForLocation(this, p.x, p.y);
		// When no path is found, for example in an empty tree, the row becomes 0. The same context
		// object is returned every time.
		renderContext.row = new Integer(path != null ? getUI().getRowForPath(this, path) : 0);
		return renderContext;
	}
	
	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.widget.FieldComponent#isCellEditable(com.rendato.spectrum.app.util.render.RenderContext)
	 */
	public boolean isCellEditable(RenderContext Context) {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.widget.FieldComponent#getEditableValue(com.rendato.spectrum.app.util.render.RenderContext)
	 */
	public Object getEditableValue(RenderContext renderContext) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.widget.FieldComponent#getEditableAttrID(com.rendato.spectrum.app.util.render.RenderContext)
	 */
	public int getEditableAttrID(RenderContext renderContext) {
		return 0;
	}
	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.widget.FieldComponent#getSelectionForeground()
	 */
	public Color getSelectionForeground() {
		// If the renderer is not a DefaultTreeCellRenderer, the tree's own foreground is used
		// instead.
		return (getCellRenderer() instanceof DefaultTreeCellRenderer ? ((DefaultTreeCellRenderer)getCellRenderer()).getTextSelectionColor() : getForeground());
	}
	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.widget.FieldComponent#getSelectionBackground()
	 */
	public Color getSelectionBackground() {
		return (getCellRenderer() instanceof DefaultTreeCellRenderer ? ((DefaultTreeCellRenderer)getCellRenderer()).getBackgroundSelectionColor() : getBackground());
	}
	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.widget.FieldComponent#isCellViewable(com.rendato.spectrum.app.util.render.RenderContext)
	 */
	public boolean isCellViewable(RenderContext renderContext) {
		return true;
	}	
}
