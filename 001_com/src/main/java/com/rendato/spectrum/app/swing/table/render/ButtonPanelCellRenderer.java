/*
 * Builds a panel of buttons from a configured list of ContextAction class names, each with an
 * optional required privilege. setButtons creates the actions reflectively and records one
 * privilege entry per added button. getFieldCellRendererComponent then looks up the user security
 * manager, enables each button only if the user holds its privilege for the row's security string,
 * and passes the render context to the enabled actions. Table rendering returns null.
 */
package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.context.ContextAction;
import com.rendato.spectrum.app.swing.widget.FieldCellRenderer;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.security.UserSecurityManager;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

public class ButtonPanelCellRenderer extends JPanel implements FieldCellRenderer {

    private static final long serialVersionUID = 1L;

    protected String toolTipTextStr;

    protected JButton[] buttons;
    /**
     * Holds one entry per button added by setButtons, in add order; a null entry means the button
     * is never privilege-checked.
     */
    private List<AttributeTableLinkCellRenderer.Privilege> privList;
    private UserSecurityManager userSec;

    public ButtonPanelCellRenderer() {
        super();
        this.privList = new ArrayList<AttributeTableLinkCellRenderer.Privilege>();
        // Buttons are laid out left-aligned with 10-pixel gaps in both directions.
        setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
    }

    /**
     * The format is "className[;scope@name]" separated by commas. A class that cannot be loaded,
     * instantiated with a public no-argument constructor, or cast to ContextAction is reported and
     * skipped, adding neither a button nor a privilege entry.
     */
    public void setButtons(String btns) {
        if (btns != null && btns.length() > 0)
        {
            String[] btnArray = btns.split(",");
            for(int i=0; i< btnArray.length; i++){
                String[] btnPieces = btnArray[i].split(";");
                try {
                    Class clazz = Class.forName(btnPieces[0].trim());
                    ContextAction action = (ContextAction) clazz.newInstance();
                    JButton btn = new JButton(action);
                    this.add(btn);
                    if (btnPieces.length >= 2)
                    {
                        String[] priv = btnPieces[1].split("@");
                        // Only a "scope@name" with exactly one '@' becomes a privilege; anything
                        // else records null so the entry still lines up with its button.
                        if (priv.length == 2)
                        {
                            privList.add(new AttributeTableLinkCellRenderer.Privilege(priv[0], priv[1]));
                        }
                        else
                            privList.add(null);
                    }
                    else
                        privList.add(null);
                    
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public String getButtons() {
        return "";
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
                // Lookup failures are swallowed, leaving userSec null so that every button stays
                // enabled; the lookup is retried on the next render.
                userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global", context);
            }
            catch (Throwable e) {
            }
        }
        return userSec;
    }

    public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus,
            int row, int column) {
        return null; // We don't render these into tables.
    }

    public Component getFieldCellRendererComponent(FieldComponent fc, RenderContext context, Object value,
            boolean isSelected, boolean hasFocus) {
        // context is dereferenced here, so a null context throws NullPointerException.
        getUserSecMgr(context.getApplicationContext());
        
        String secString = (String) context.getAttrValue(AttributeID.SECURITY_STRING);
        if (secString == null)
            secString = "";
        // i indexes both the panel's components and privList, so each button must sit at the same
        // position as its privilege entry.
        for (int i = 0; i < this.getComponentCount(); i++) {
            Component c = this.getComponent(i);
            if (c instanceof JButton) {
                JButton b = (JButton) c;
                Action action = b.getAction();
                if (action instanceof ContextAction) {
                    boolean show = true;
                    
                    AttributeTableLinkCellRenderer.Privilege p = null;
                    // Without a security manager, or for a null entry, the button is enabled.
                    if (this.userSec != null && (p = privList.get(i)) != null)
                    {
                        show = this.userSec.hasPrivilege(p.scope, p.name, secString);
                    }
                    
                    // Only enabled actions receive the new context; a disabled button keeps
                    // whatever context it was last given.
                    if (show) {
                        b.setEnabled(true);
                        ((ContextAction) action).setContext(context);
                    }
                    else
                        b.setEnabled(false);
                }
            }
        }
        return this;
    }

}
