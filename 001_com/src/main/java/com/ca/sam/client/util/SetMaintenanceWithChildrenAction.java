/*
 * Provides a context-menu action that sets the selected models to Maintenance through a dialog
 * instead of directly. setContext stores the render context and the container tree path and
 * decides whether the action is enabled. actionPerformed builds a SetModeProcessor from the stored
 * context and hands it to a SetModeDialog, where the change is applied when the user presses
 * Apply. Enabling needs a tree path on the context, every selected model passing the restriction
 * and privilege checks, no Enterprise CI flag on the top-level context, and at least one model in
 * Maintenance or Operational state.
 */
package com.ca.sam.client.util;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

/**
 * SetMaintenanceWithChildrenAction implements to set the selected node and it's ay depth of level to Maintenance mode
 */
public class SetMaintenanceWithChildrenAction extends AbstractAction
        implements CustomizableMenuAction, ContextMenuAction {

    private static final long serialVersionUID = 3000L;

    public static final String ACTION_COMMAND = "maintenanceModeSet";

    protected ModelRepository m_modelRepo = null;

    SetModeProcessor m_listModel;

    /**
     * Set from CONTAINER_TREE_PATH on each non-null setContext call; when it is null the action
     * stays disabled.
     */
    public TreePath contextTree = null;
    /**
     * Static, so every instance returns this same list from getAttrList, and a change made through
     * one is seen by all.
     */
    private static List<Integer> s_attrList = new ArrayList<Integer>();


    static {
        s_attrList.add(AttributeID.MODEL_NAME);
        s_attrList.add(AttributeID.OFFLINE);
        s_attrList.add(AttributeID.ENTERPRISE_CI);
    }

    RenderContext m_renderContext;

    public SetMaintenanceWithChildrenAction() {
        // Starts disabled until setContext has checked a selection.
        this.setEnabled(false);
        putValue(javax.swing.Action.ACTION_COMMAND_KEY, ACTION_COMMAND);
        putValue(javax.swing.Action.SMALL_ICON, StandardLabels.INFO_ICON);
        // Resource keys are built from the runtime class name, so a subclass looks up its name and
        // tooltip under its own class name.
        putValue(javax.swing.Action.NAME, ResourceManager.getString(
                this.getClass().getName() + ".action", null));
        putValue(javax.swing.Action.LONG_DESCRIPTION, ResourceManager.getString(
                this.getClass().getName() + ".tooltip", null));
        putValue("RolloverIcon", StandardLabels.INFO_ROLLOVER_ICON);
        putValue("DisabledIcon", StandardLabels.INFO_DISABLED_ICON);
        this.setEnabled(false);
    }

    /**
     * The event source must be a Component, because it is cast to find the parent window. The
     * dialog receives the MAINTENANCE ordinal as its mode and m_renderContext's application
     * context, so setContext must have run first.
     */
    public void actionPerformed(ActionEvent e) {
        java.awt.Component parent = WindowUtils.windowForComponent((Component) e.getSource());
        // A new processor is made per click, so nothing from an earlier dialog is reused.
        m_listModel = new SetModeProcessor(m_renderContext);
        SetModeDialog smd = new SetModeDialog(parent, ResourceManager.getString(SetMaintenanceWithChildrenAction
                .class, "title"),
                m_listModel,
                AdminStatusType.MAINTENANCE.ordinal(), m_renderContext.getApplicationContext(),
                ResourceManager.getString(SetMaintenanceWithChildrenAction
                        .class, "message"));
        smd.setVisible(true);
    }

    /**
     * Returns a fresh, disabled action without the stored context or tree path, so setContext must
     * be called on the clone.
     */
    public Object clone()
    {
        return new SetMaintenanceWithChildrenAction();
    }

    public List<Integer> getAttrList() {
        return s_attrList;
    }

    public boolean supportsMultipleContexts() {
        return true;
    }


    /**
     * Applies the same access and Enterprise CI checks as SetMaintenanceModeAction, but only when
     * the context carries a container tree path. It also requires only a Maintenance or
     * Operational model, not an Operational one.
     */
    public void setContext(RenderContext renderContext) {
        boolean bEnabled = false;
        if (null != renderContext) {
            m_renderContext = renderContext;
            // Read before any check: without a tree path the whole check block is skipped and the
            // action ends disabled.
            contextTree = (TreePath) renderContext.getAttrValue(AttributeID.CONTAINER_TREE_PATH);
            if (null != contextTree) {
                try {
                    // Is user super or topo admin
                    UserSecurityManager userSec = (UserSecurityManager) ContextFactory.getContextObject(
                            "com.rendato.UserSecurityManager",
                            "global", renderContext.getApplicationContext());

                    int iListSize = renderContext.getContextCount();
                    bEnabled = iListSize > 0;
                    int iSub = 0;
                    String secString = null;
                    Boolean userRestricted = null;
                    // Stops at the first model that is user-restricted or for whose
                    // SECURITY_STRING the user lacks the topo/model privilege.
                    while (bEnabled && (iSub < renderContext.getContextCount())) {
                        RenderContext subRC = renderContext.getSubContext(iSub);
                        secString = (String) subRC.getAttrValue(AttributeID.SECURITY_STRING);
                        userRestricted = (Boolean) subRC.getAttrValue(AttributeID.USER_RESTRICTED_ACCESS);
                        Integer mode = (Integer) subRC.getAttrValue(AttributeID.OFFLINE);
                        bEnabled = bEnabled &&
                                ((null == userRestricted) || (userRestricted == false)) &&
                                ((userSec.hasPrivilege("topo", "model", secString)));
                        iSub++;
                    }
                    // Not supported in smartCI mode
                    if (bEnabled) {
                        // Taken from the top-level context only. A null flag leaves the action
                        // enabled; an explicit TRUE disables it.
                        Boolean entCI = (Boolean) renderContext.getAttrValue(AttributeID.ENTERPRISE_CI);
                        if (null != entCI) {
                            if (true == entCI) {
                                bEnabled = false;
                            }

                        }
                    }

                } catch (Throwable ex) {
                    // Any exception during the checks, such as a failed cast of an attribute
                    // value, leaves the action disabled.
                    bEnabled = false; //Disable by default on error!
                }
                // A selection made only of Maintenance models still enables this action. Example:
                // OFFLINE values null, MAINTENANCE set hasValidItem to true; values null, null
                // leave it false and disable the action.
                if (bEnabled) {
                    //Only Enable if atleast one maintenance or operational node is selected
                    boolean hasValidItem = false;
                    int iListSize = renderContext.getContextCount();
                    for (int iSub = 0; iSub < iListSize; iSub++) {
                        RenderContext subRC = renderContext.getSubContext(iSub);
                        Integer offline = (Integer) subRC.getAttrValue(AttributeID.OFFLINE);
                        if (null != offline &&
                                (offline == AdminStatusType.MAINTENANCE.ordinal() ||
                                        offline == AdminStatusType.OPERATIONAL.ordinal())) {
                            hasValidItem = true; // Atleast one item is in Operational or Maintenance mode
                            break;
                        }

                    }
                    bEnabled = hasValidItem;
                }
            } else {
                // bEnabled is still false here, and the call after this block sets the same value
                // again.
                this.setEnabled(bEnabled);

            }
        }
        // Reached for every input, including a null context, which disables the action.
        this.setEnabled(bEnabled);
    }

}
