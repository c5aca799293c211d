/*
 * Base for small status icons in the hierarchy tree, filled with a color chosen from a condition
 * value and optionally outlined in a second, rollup color. Subclasses draw the shape in paintIcon
 * and use showRollupCondition to decide whether to draw the outline. getIconComponent sets the
 * fill from the CONDITION attribute of a render context and returns the same instance, so one icon
 * object serves many cells and shows the colors of its latest call.
 */
package com.rendato.spectrum.app.topo.client.hierarchy.render;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.image.DynamicIcon;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;

public abstract class BaseHierarchyIcon implements DynamicIcon, Icon
{
    /**
     * Shared by all instances and holds only CONDITION, the one attribute getIconComponent reads;
     * getAttributeSet returns this set itself.
     */
    protected static Set attrSet = new HashSet();
    static
    {
        attrSet.add(new Integer (AttributeID.CONDITION));
    }

    /**
     * Subclasses scale this by 0.75, so the default icon is 12 by 12 pixels.
     */
    protected static final int DEFAULT_MAX_WIDTH_OR_HEIGHT=16;

    protected static final BasicStroke borderStroke;
    static
    {
        borderStroke = new BasicStroke(2f);
    }

    protected int width, height;

    /**
     * Until setBorderColorByCondition is called the border is black, which is neither green nor
     * the green fill, so showRollupCondition is true and a black outline is drawn.
     */
    protected Color iconColor = ColorMap.GREEN_CONDITION;
    protected Color borderColor = Color.black;


    protected BaseHierarchyIcon(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public void setIconColor(Color color)
    {
        iconColor = color;
    }

    /**
     * 0 maps to green, 2 to yellow, 3 to orange, 4 and 5 to red, and 6 to gray; any other value,
     * including 1 or a negative number, maps to INITIAL_CONDITION.
     */
    public void setIconColorByCondition(int condition)
    {
        switch(condition)
        {
            case 0:
                iconColor = ColorMap.GREEN_CONDITION;
                break;
            case 2:
                iconColor = ColorMap.YELLOW_CONDITION;
                break;
            case 3:
                iconColor = ColorMap.ORANGE_CONDITION;
                break;
            case 4:
                iconColor = ColorMap.RED_CONDITION;
                break;
            case 5:
                iconColor = ColorMap.RED_CONDITION;
                break;
            case 6:
                iconColor = ColorMap.GRAY_CONDITION;
                break;
            default:
                iconColor = ColorMap.INITIAL_CONDITION;
        }
    }

    public Color getIconColor()
    {
        return iconColor;
    }

    /**
     * Uses the same table as the fill, applied to the outline color.
     */
    public void setBorderColorByCondition(int rollupCondition)
    {
        switch(rollupCondition)
        {
            case 0:
                borderColor = ColorMap.GREEN_CONDITION;
                break;
            case 2:
                borderColor = ColorMap.YELLOW_CONDITION;
                break;
            case 3:
                borderColor = ColorMap.ORANGE_CONDITION;
                break;
            case 4:
                borderColor = ColorMap.RED_CONDITION;
                break;
            case 5:
                borderColor = ColorMap.RED_CONDITION;
                break;
            case 6:
                borderColor = ColorMap.GRAY_CONDITION;
                break;
            default:
                borderColor = ColorMap.INITIAL_CONDITION;
        }
    }

    public Color getBorderColor()
    {
        return borderColor;
    }

    public abstract void paintIcon(Component c, Graphics g, int x, int y);

    public int getIconWidth()
    {
        return width;
    }

    public int getIconHeight()
    {
        return height;
    }

    /**
     * Colors are compared by reference, so they match only when both are the same ColorMap
     * constant. For example, a red fill with a yellow border draws the outline, while a red fill
     * with a red border, or any green border, does not.
     */
    protected boolean showRollupCondition()
    {
        boolean showRollup = false;

        if(getBorderColor() != ColorMap.GREEN_CONDITION &&
            getIconColor() != getBorderColor())
        {
            showRollup = true;
        }

        return showRollup;
    }

    /**
     * Only the fill color is updated. A null attribute resets the fill to the default, since this
     * icon itself is returned and would otherwise carry the color over to the next cell.
     */
    public Icon getIconComponent(RenderContext renderContext)
    {        
        int rollupStatus;        
        // The attribute value must be an Integer or null; any other type throws
        // ClassCastException.
        Integer cond = (Integer)renderContext.getAttrValue(AttributeID.CONDITION);
        if (cond != null)
        {
            rollupStatus = cond.intValue();
            setIconColorByCondition(rollupStatus);
        }
        else
        {
            iconColor = ColorMap.GREEN_CONDITION;
        }
        
        return this;        
    }

    public Set getAttributeSet()
    {
        return attrSet;
    }
}
