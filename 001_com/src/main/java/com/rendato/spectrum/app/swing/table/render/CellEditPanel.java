package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.util.log.DebugLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * CellEditPanel will take a renderer component and setup the necessary pieces to 
 * display it withe a "Set" (or "Edit") url / hyperlink.  
 *  
 */
public class CellEditPanel extends JPanel implements Disposable {

    /**
     * Clicking the hyperlink is what starts editing; isPointInEditComponent decides whether a
     * point lies on it.
     */
    private static final long serialVersionUID = 2500L;

    /**
     * The name of the tag the set hyperlink belongs to
     */
    public static final String SET_TAG = "com.rendato.spectrum.app.swing.table.render.set";

    /**
     * Defines the standard hyperlink for the set link
     */
    private static String SET_HYPERLINK_NORMAL = "<html>&nbsp;&nbsp;<a href='startEditing'><font color=" + "\""
            + JHTMLLabel.COLOR_LINK_NORMAL + "\">" + ResourceManager.getString(SET_TAG, null) + "</font></a></html>";
    private JHTMLLabel editLabel;

    /**
     * This is the rectangle we determine to be the edit rectangle which will
     * allow the users to enter edit mode. It is updated to the bounds of the
     * edit label in <code>doLayout</code>.
     */
    private Rectangle editRect;    
    private boolean rightJustifyEditComponent = true;
    /**
     * Tooltip registration happens at most once per panel, for the first renderer passed with
     * registerTT set.
     */
    private boolean registeredTT;
    
    /**
     * Create the CellEditPanel with the standard edit hyperlink to be rendered
     */
    public CellEditPanel() {
        this(null);
    }
    /**
     * Create the CellEditPanel with a customized hyperlink
     * @param editLink the hyperlink to be rendered for edit
     */
    public CellEditPanel(String editLink) {
        editLabel = new JHTMLLabel(true, false);
        editRect = new Rectangle(0, 0, 0, 0);
        setHyperlink(editLink);
    }

    /**
     * Set the hyperlink for editing this cell
     * @param editLink is formatted text + optional HTML formatting with an 'a' tag
     */
    public void setHyperlink(String editLink) {
        // Null restores the default set link.
        editLabel.setText(editLink == null ? SET_HYPERLINK_NORMAL : editLink);
    }
    
    

    /**
     * Set the hyperlink for editing this cell
     * @param renderer cell renderer component which is displayed on the left
     *                 side of the panel which is used to determine the overall preferred size
     * @param isSelected cell isSelected state (for hyperlink color setting)
     */
    public void setRendererComponent(Component renderer, boolean isSelected) {
    	setRendererComponent(renderer, false, isSelected);
    }
    
    public void setRendererComponent(Component renderer) {
    	setRendererComponent(renderer, false, false);
    }
    
    /**
     * When registerTT is true the renderer must be a JComponent.
     */
    public void setRendererComponent(Component renderer, boolean registerTT, boolean isSelected) {
    	if( !registeredTT && registerTT )
    	{
		    registeredTT = true;
		    
		    // register the tool tip
	        ToolTipManager.sharedInstance().registerComponent((JComponent)renderer);
    	}
        
    	
        String strLink = editLabel.getText();
        editLabel.setOpaque(false);
        editLabel.setForeground(renderer.getForeground());
        editLabel.setFont(renderer.getFont());
        if (null != strLink)
        {
            if (isSelected)
            {
                // Swaps the link color so links keep the color meant for the cell's selection
                // state; the change stays in the label text until swapped back.
                if (-1 != strLink.indexOf(JHTMLLabel.COLOR_LINK_NORMAL))
                {
                    editLabel.setText(strLink.replaceAll(JHTMLLabel.COLOR_LINK_NORMAL, JHTMLLabel.COLOR_LINK_SELECT));
                }
            }
            else
            {
                if (-1 != strLink.indexOf(JHTMLLabel.COLOR_LINK_SELECT))
                {
                    editLabel.setText(strLink.replaceAll(JHTMLLabel.COLOR_LINK_SELECT, JHTMLLabel.COLOR_LINK_NORMAL));
                }
            }
        }
        
        setBackground( renderer.getBackground() );
        setForeground( renderer.getForeground() );
        
        // The renderer must stay at index 0 and the label at index 1. getPreferredSize,
        // getToolTipText and getStartEditComponent rely on these positions.
        removeAll();
        add(renderer, 0);
        add(editLabel, 1);
    }
    
    /**
     * Lays out at once through doLayout.
     */
    public void validate()
    {
        doLayout();
    }
    
    public Dimension getPreferredSize()
    {
        int width = 0, height = 0;
        if (getComponentCount() > 0)
        {
            Dimension rd = getComponent(0).getPreferredSize();
            Dimension ed = getComponent(1).getPreferredSize();
            
            // E.g. renderer 80x16 and label 30x18 give 110x18.
            width = rd.width + ed.width;
            height = (ed.height >= rd.height) ? ed.height : rd.height;
        }
        
        // The Chinese locale gets two extra pixels of height
        if( LocaleManager.getUserLocale().getLanguage().equals(Locale.CHINESE.getLanguage())  )
        {
            if(DebugLog.DEBUG_MAX)
                DebugLog.log("Adjusting CellEditPanel height for chinese locale");
            // needs to be adjusted by two pixels
            return new Dimension(width, height+2);
        }
        
    	// With no children this is 0x0.
    	return new Dimension(width, height);
    }
    
    /**
     * The panel never reports a minimum smaller than its preferred size.
     */
    public Dimension getMinimumSize()
    {
    	return getPreferredSize();
    }
    
    public void doLayout()
    {
        if (getComponentCount() > 0)
        {
            Rectangle bounds = getBounds();
            Component renderer = getComponent(0);
            Dimension rd = renderer.getPreferredSize();
            Dimension ed = editLabel.getPreferredSize();
            
            int rWidth = rd.width;
            
            // When both do not fit, the label keeps its full width at the right edge and the
            // renderer shrinks. E.g. width 100, renderer 80, label 30 puts the label at x=70 and
            // the renderer at 70 wide.
            if (rWidth + ed.width > bounds.width)
            {
                // re-adjust the widths
                editLabel.setBounds(bounds.width - ed.width, 0, ed.width, bounds.height);
                renderer.setBounds(0, 0, bounds.width - ed.width, bounds.height);
            }
            else
            {
            	
            	// right justify... otherwise the link goes right next to the data
            	if( rightJustifyEditComponent )
            	{
                    editLabel.setBounds(bounds.width - ed.width, 0, ed.width, bounds.height);
                }
                else
                {
                    // The label starts right after the renderer's preferred width, e.g. x=40 for a
                    // 40-pixel renderer.
                    editLabel.setBounds(rWidth, 0, ed.width, bounds.height);
                }
            	
                renderer.setBounds(0, 0, rWidth, bounds.height);
            }
            
            // editRect follows the label only after a layout; hit tests before that use the old
            // bounds.
            editRect.setLocation(editLabel.getX(), editLabel.getY());
            editRect.setSize(editLabel.getWidth(), editLabel.getHeight());
        }
    }
    
    public void setRightJustifyEditComponent(boolean value)
    {
    	rightJustifyEditComponent = value;
    }
    
    

    /**
     * Requires a JComponent child at index 0.
     */
    public String getToolTipText(MouseEvent event)
    {
    	// use the tool tip of the component
    	return ((JComponent)getComponent(0)).getToolTipText(event);
    }
    
    
    /**
     * A hit needs the point inside the label and on an element with an anchor, so gaps between
     * links do not count. The caller's point is changed when it lies inside the label.
     */
    public boolean isPointInEditComponent(Point p)
    {
        boolean result = false;
        if (editRect.contains(p)) {
            // Translate point to coordinate system of the editLabel
            
            
            p.translate(-editLabel.getX(), -editLabel.getY());        
            
            // But now we have to see if we are on a hyperlink.
            Element elem = editLabel.getElementAtPoint(p);
            if (elem != null) {
                AttributeSet a = elem.getAttributes();
                if( a.getAttribute(HTML.Tag.A) != null ) {
                	result = true;
                }
            }
        }
        return result;
    }

    /**
     * The editComponent is considered to be the component after the first JComponent.
     * @return component used to start editing.
     */
    public Component getStartEditComponent()
    {
        // Null until setRendererComponent has added the label.
        return (getComponentCount() > 1) ? getComponent(1) : null;
    }

    /**
     * @see Disposable#dispose()
     */
    public void dispose() {
        // Unregisters the renderer's tooltip before the shared dispose.
        if( getComponentCount() > 0 )
        {
        	ToolTipManager.sharedInstance().unregisterComponent((JComponent) getComponent(0));
        }
        	
        Disposer.defaultDispose(this);
    }

}
