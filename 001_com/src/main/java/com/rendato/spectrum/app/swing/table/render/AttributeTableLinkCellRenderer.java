/*
 * Renders a table or field cell as the data plus a row of HTML hyperlinks, hosted in a
 * CellEditPanel whose link area starts editing. setLinkInfo parses a comma-separated list of
 * "href;resourceKey[;scope@name]" entries into link markup and an optional parallel privilege
 * list, then builds a default link row once. At render time, when per-cell rules exist
 * (showLinkIfNull or privileges), setHyperlinks rebuilds the row, and showLink filters each link
 * by the null-value flags and by the user's privilege against the row's security string. The
 * security manager is fetched lazily from the ContextFactory and cached in userSec for later
 * calls.
 */
package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.widget.FieldCellEditRenderer;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

/**
 * This renderer will draw a row of hyper links and also allow access to the
 * StartEditComponent. Null values will not show hyperlinks unless the user
 * specifies the "showLinkIfNull" property to specifically tell it to display
 * (or not display)
 *
 */
public class AttributeTableLinkCellRenderer extends AttributeTableCellRenderer implements FieldCellEditRenderer {

    private static final long serialVersionUID = 1L;


    //This class holds information about required privileges for links to show
    public static class Privilege
    {
        public Privilege(String scope, String name)
        {
            this.scope = scope;
            this.name = name;
        }

        @Override
        public String toString()
        {
            return scope+"@"+name;
        }
        public String scope;
        public String name;
    }
    
    /**
     * Panel that wraps this renderer and the link label; it is reused for every cell rendered.
     */
    protected CellEditPanel editPanel;
    /**
     * Per-link flags, by position in linkList, deciding whether a link shows when the cell value
     * is null; null when never configured.
     */
    protected boolean[] showLinkIfNull;
    protected List<String> linkList;
    /**
     * Parallel to linkList by index and created only when some link names a privilege; null
     * entries mean that link is not checked.
     */
    private List<Privilege> privList;
    private UserSecurityManager userSec;

    public AttributeTableLinkCellRenderer() {
        this(false);
    }

    public AttributeTableLinkCellRenderer(boolean isSelectable) {
        super(isSelectable);
        editPanel = new CellEditPanel();
        linkList = new ArrayList<String>();
    }

    /**
     * Each call appends to linkList. For "view;lbl.view,del;lbl.del;admin@delete", linkList gets
     * two anchors, and privList is created at the second entry, padded with null at index 0, with
     * Privilege(admin, delete) at index 1. Entries with fewer than two ';' pieces are skipped, and
     * a privilege without exactly one '@' is ignored.
     */
    public void setLinkInfo(String links) {
        if (links != null && links.length() > 0)
        {
            String[] linkArray = links.split(",");
            for (int i = 0; i < linkArray.length; i++) {
                String[] linkPieces = linkArray[i].split(";");
                if (linkPieces.length >= 2)
                {
                    String href = linkPieces[0].trim();
                    String text = ResourceManager.getString(linkPieces[1].trim());
                    linkList.add("<a href='" + href + "'><font color=\"" + JHTMLLabel.COLOR_LINK_NORMAL + "\">" + text + "</font></a>");
                    
                    if (linkPieces.length >= 3)
                    {
                        String[] priv = linkPieces[2].split("@");
                        if (priv.length == 2)
                        {
                            if (privList == null)
                            {
                                // Created on the first privilege only, and padded with nulls up
                                // to the link's position in linkList; a null entry means that
                                // link is never privilege-checked.
                                privList = new ArrayList<Privilege>(linkArray.length);
                            }
                            while (privList.size() < linkList.size())
                                privList.add(null);
                            privList.set(linkList.size() - 1, new Privilege(priv[0], priv[1]));
                        }
                    }
                }
            }
    
            // With no value and no context, privileges are not checked here, but showLinkIfNull
            // flags already set do hide links in this default row.
            setHyperlinks(null, null);
        }
    }

    public String getLinkInfo() {
        return linkList.toString();
    }

    /**
     * Parses comma-separated booleans by position; any text other than "true" (case-insensitive)
     * becomes false, so "false,true" hides link 0 for null values and keeps link 1.
     */
    public void setShowLinkIfNull(String links) {
        if (links != null && links.length() > 0)
        {
            String[] showArray = links.split(",");
            showLinkIfNull = new boolean[showArray.length];
            for (int i = 0; i < showArray.length; i++) {
                showLinkIfNull[i] = Boolean.valueOf(showArray[i].trim());
            }
        }
    }

    public String getShowLinkIfNull() {
        return (showLinkIfNull != null ? Arrays.toString(showLinkIfNull) : "");
    }

    /**
     * A link is shown by default. Only a null value with a flag at that index can hide it, and
     * then a privilege check can hide it too. For example, with flags [false, true] and three
     * links, a null value hides link 0 and shows links 1 and 2.
     */
    private boolean showLink(Object value, int index, RenderContext context) {
        boolean result = true;
        if (value == null && showLinkIfNull != null && index < showLinkIfNull.length) {
            result = showLinkIfNull[index];
        }
        
        // if user has requested us to check priv, do it
        if (result && privList != null && context != null)
        {
            // The lookup result is cached in userSec; if it fails, userSec stays null, no
            // privilege is enforced, and the lookup is retried on the next call.
            getUserSecMgr(context.getApplicationContext());
            
            Privilege p = null;
            if (this.userSec != null && index < privList.size() && (p = privList.get(index)) != null)
            {
                // A row without a security string is checked against the empty string.
                String secString = (String) context.getAttrValue(AttributeID.SECURITY_STRING);
                if (secString == null)
                    secString = "";
                result = this.userSec.hasPrivilege(p.scope, p.name, secString);
            }
        }

        return result;
    }

    /**
     * Add the links to the edit panel
     */
    private void setHyperlinks(Object value, RenderContext context) {
        // With no configured links, the panel keeps its existing text, which is the standard set
        // link that CellEditPanel uses by default.
        if (this.linkList.size() > 0) {
            StringBuilder buf = new StringBuilder(100);
            buf.append("<html>");

            for(int i = 0; i < this.linkList.size(); i++){
                if (showLink(value, i, context))
                {
                    buf.append("&nbsp;&nbsp;");
                    buf.append(this.linkList.get(i));
                }
            }
            buf.append("</html>");
            editPanel.setHyperlink(buf.toString());
        }
    }

    /**
     * Get the UserSecurityManager for the context
     * @param context
     * @return UserSecurityManager
     */
    protected UserSecurityManager getUserSecMgr(ApplicationContext context)
    {
        if (userSec == null)
        {
            try {
                // Any failure from the lookup is swallowed so that rendering continues.
                userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global", context);
            }
            catch (Throwable e) {
            }
        }
        return userSec;
    }

    /**
     * Derived classes can override this if they want to programmatically
     * display links or not.
     * @param table
     * @param value
     * @param row
     * @param column
     * @return <code>true</code> if the link is to be displayed;
     *         <code>false</code> otherwise
     */
    protected boolean displayLink(JTable table, Object value, int row, int column) {
        return true;
    }
    
    /**
     * Derived classes can override this if they want to programmatically
     * display links or not.
     * @param fc
     * @param context
     * @return <code>true</code> if the link is to be displayed;
     *         <code>false</code> otherwise
     */
    protected boolean displayLink(FieldComponent fc, RenderContext context) {
        return true;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Component component = this;
        // A null value with no showLinkIfNull flags, or a subclass veto, returns the plain
        // renderer with no links or edit area.
        if ( (value != null || showLinkIfNull != null) && displayLink(table, value, row, column)) {
            // The link row is rebuilt per cell only when a per-cell rule exists; otherwise the row
            // built once in setLinkInfo is reused.
            if (showLinkIfNull != null || privList != null)
            {
                // The table's model must be an AttributeTableModel, or this cast throws
                // ClassCastException.
                AttributeTableModel atm = (AttributeTableModel) table.getModel();
                TableModelRenderContext renderContext = atm.getRenderContext();
                setHyperlinks(value, renderContext);
            }
            
            editPanel.setRendererComponent(this, isSelected);
            component = editPanel;
            // The bounds must be set before validate, because CellEditPanel.validate runs
            // doLayout, which places the link label from the panel's current bounds.
            component.setBounds(cellRect);
            component.validate();
        }
        return component;
    }

    public Component getFieldCellRendererComponent(FieldComponent fc, RenderContext context, Object value,
            boolean isSelected, boolean hasFocus) {
        super.getFieldCellRendererComponent(fc, context, value, isSelected, hasFocus);
        Component component = this;
        if ( (value != null || showLinkIfNull != null) && displayLink(fc, context)) {
            if (showLinkIfNull != null || privList != null)
            {
                setHyperlinks(value, context);
            }
            
            // In field form, the links sit directly after the data instead of at the right edge.
            editPanel.setRightJustifyEditComponent(false);
            editPanel.setRendererComponent(this);
            component = editPanel;
        }
        else
        {
            // Clearing the panel makes getStartEditComponent return null when no links are shown.
            editPanel.removeAll();
        }
        
        return component;
    }

    /**
     * When p falls inside the edit area, CellEditPanel shifts it in place into the label's
     * coordinates, so the caller's Point changes.
     */
    public boolean isPointInEditComponent(Point p) {
        return editPanel.isPointInEditComponent(p);
    }

    public Component getStartEditComponent() {
        return editPanel.getStartEditComponent();
    }


}
