/*
 * Menu action that opens the auditor window and, when it holds a search context, launches a named
 * search in it. Context menus call setContext with the current selection. Unless the action was
 * built in context, setContext builds an audit search context from the selected item and enables
 * the action only for a suitable item. actionPerformed then restores or raises the
 * AuditorMainFrame and runs the search. Labels, tooltips and the hot key come from resources keyed
 * on whether the action is in context.
 */
package com.ca.sam.client.audit;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.spectrum.app.topo.client.search.SearchTabRenderContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class LaunchAuditAction extends AbstractAction implements
        CustomizableMenuAction, ContextMenuAction {
    private static final long serialVersionUID = 3200L;
    private int accChar;
    
    String searchName;
    Integer attrID;
    SearchTabRenderContext renderContext;
    /**
     * When true, the render context given to the constructor is kept, and setContext changes
     * neither it nor the enabled state.
     */
    boolean inContext;
    AuditUtil.VIEW_TYPE viewType;


    /**
     * Basic constructor for ContextActions...
     * 
     */
    public LaunchAuditAction(String searchName, Integer attrID, SearchTabRenderContext renderContext, boolean inContext, AuditUtil.VIEW_TYPE viewType) {
        this.searchName = searchName;
        this.attrID = attrID;
        this.renderContext = renderContext;
        this.inContext = inContext;
        this.viewType = viewType;

        // inContext picks the key pair: launchAudit/launchAuditTT when true,
        // launchAuditor/launchAuditorTT when false.
        putValue(Action.NAME, ResourceManager.getString(getClass(), inContext ? "launchAudit" : "launchAuditor")); //$NON-NLS-1$
        putValue(Action.SHORT_DESCRIPTION, ResourceManager.getString(getClass(), inContext ? "launchAuditTT" : "launchAuditorTT")); //$NON-NLS-1$
        putValue(Action.LONG_DESCRIPTION, ResourceManager.getString(getClass(), inContext ? "launchAuditTT" : "launchAuditorTT")); //$NON-NLS-1$

        accChar = ResourceManager.getHotKey(getClass(), inContext ? "launchAudit" : "launchAuditor"); //$NON-NLS-1$

        // The accelerator is Ctrl plus the hot key read from the same resource key as the name.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(accChar,
                KeyEvent.CTRL_MASK));
        
        putValue(Action.SMALL_ICON, MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/audit.png"));
        putValue("RolloverIcon", MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/auditRollover.png"));
        putValue("DisabledIcon", MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/auditDisabled.png"));
    }

    /**
     * Default constructor, also used by {@link #clone()}.
     * 
     */
    public LaunchAuditAction() {
        this(null, null, null, false, AuditUtil.VIEW_TYPE.FULL_VIEW);
    }

    public int getAccChar() {
        return accChar;
    }

    public void actionPerformed(ActionEvent e) {
        ClientApplicationContext appContext = new ClientApplicationContext(
                "audit");
        // The event source must be a Component; the wait cursor is set on its enclosing window.
        Component parent = (Component) e.getSource();
        parent = WindowUtils.windowForComponent(parent);
        parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            AuditorMainFrame amf = AuditorMainFrame.getInstance(parent,
                    appContext, LocaleManager.getApplicationLocale(), false,
                    null);
            // A minimized frame is restored; otherwise the frame is brought to the front.
            if (Frame.ICONIFIED == amf.getState()) {
                amf.setState(Frame.NORMAL);
            } else {
                amf.toFront();
            }
            // Without a render context only the window is shown, and no search is launched.
            if (null != renderContext) {
                amf.launchSearch(searchName, renderContext);
            }
        } catch (Exception ex) {
            ErrorLog.logExceptionWithStack(ex);
        }
        // This line is reached after any Exception, since those are caught above, so the wait
        // cursor is cleared in that case too.
        parent.setCursor(Cursor.getDefaultCursor());
    }


    public void setContext(RenderContext context) {
        if ( inContext ) return;
        CsModelHandle itemMH = null;
        boolean bEnabled = false;
        try {
            // attribute 73555 holds the audit model handle
            itemMH = (CsModelHandle) context.getAttrValue(AttributeID.MODEL_OBJECT);
            // The action is enabled only for a non-null handle whose model type ID is 0. The
            // search context is built with types 2 and 1, the same filter CIAuditSubview uses.
            if (null != itemMH && 0 == itemMH.getMTypeID()) {
                renderContext = AuditUtil.createAuditSearchContext(context.getApplicationContext(), itemMH, viewType, 
                        Integer.valueOf(2), Integer.valueOf(1));                
                bEnabled = true;
            }
        } catch (Exception ex) {
            // Any failure, such as the attribute not being a CsModelHandle, falls through with the
            // action disabled.
            itemMH = null;
        }
        setEnabled(bEnabled);
    }

    public Object clone() {
        // A clone is a fresh default action, not a copy: the search name, attribute and context
        // are null, inContext is false and the view type is FULL_VIEW.
        return new LaunchAuditAction();
    }

    public List<Integer> getAttrList() {
        return Collections.singletonList(AttributeID.MODEL_OBJECT);
    }

    public boolean supportsMultipleContexts() {
        return false;
    }

}
