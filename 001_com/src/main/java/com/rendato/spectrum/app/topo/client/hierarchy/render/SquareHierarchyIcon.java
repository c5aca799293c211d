package com.rendato.spectrum.app.topo.client.hierarchy.render;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Hierarchy icon that is described as a Square.
 * 
 */
public class SquareHierarchyIcon extends BaseHierarchyIcon {
	
	/**
	 * Default Construtor that sets the maximum dimension to 16
	 */
	public SquareHierarchyIcon() {
		this(16);
	}
	
	/**
	 * Constructor that takes the maximum dimension expected.
	 * 
	 * @param maxHeightOrWidth the maximum dimension expected
	 */
	public SquareHierarchyIcon(int maxHeightOrWidth) {
		// also make the width the same as the height
		super((int)(maxHeightOrWidth * 0.75), (int)(maxHeightOrWidth * 0.75));
	}
	
    /**
	 * 
	 * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
	    
		g.setColor(getIconColor());
		
		// Same 7-pixel arcs as the rounded icon, but both sides are three quarters of the size
		// given (16 gives 12 by 12). The antialiasing hint is left as the caller set it.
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
	}
}
