package com.rendato.spectrum.app.topo.client.hierarchy.render;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

/**
 * Hierarchy icon that is described as a rounded rectangle.
 * 
 */
public class RoundedRectangleHierarchyIcon extends BaseHierarchyIcon {
	
	/**
	 * Default Construtor that sets the maximum dimension to 16
	 */
	public RoundedRectangleHierarchyIcon() {
		this(16);
	}
	
	/**
	 * Constructor that takes the maximum dimension expected.
	 * 
	 * @param maxHeightOrWidth the maximum dimension expected
	 */
	public RoundedRectangleHierarchyIcon(int maxHeightOrWidth) {
		// The superclass gets the full size and three quarters of it, truncated; 16 gives 16 and
		// 12, 10 gives 10 and 7.
		super(maxHeightOrWidth, (int)(maxHeightOrWidth * 0.75));
	}
	
    /**
	 * 
	 * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
	        
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	    
		g.setColor(getIconColor());
		
		// Arc width and height of 7 round the corners. Antialiasing stays on for the fill and the
		// border and is switched off again after painting.
		g.fillRoundRect(x, y, width, height,7,7);
	    
		// draw a border around the bitmap if the showRollupCondition() is true.
		if(showRollupCondition()){
	        Graphics2D g2d = (Graphics2D) g;
	        // The previous stroke is restored so later painting on the same Graphics does not use
	        // the border stroke.
	        Stroke oldStoke = g2d.getStroke();
	        g2d.setStroke(borderStroke);
	        g2d.setColor(getBorderColor());
	        g2d.drawRoundRect(x, y, this.width,this.height,7,7);
	        g2d.setStroke(oldStoke);
	        
		}
		
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
}
