/*
 * Provides a context-menu action that sets the selected models to Maintenance in one step, with no
 * dialog. The menu framework calls setContext with the current selection. That call stores the
 * context and decides whether the action is enabled. actionPerformed later builds a
 * SetModeProcessor from the stored context and commits the change. The action is enabled only if
 * every selected model passes the user-restriction and topo/model privilege checks, the top-level
 * context is not flagged Enterprise CI, and at least one selected model is currently Operational.
 */
package com.ca.sam.client.util;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * SetMaintenanceModeAction implements button to set entire model to Maintenance mode
 */
public class SetMaintenanceModeAction extends AbstractAction
        implements CustomizableMenuAction, ContextMenuAction {

    private static final long serialVersionUID = 3000L;

    public static final String ACTION_COMMAND = "maintenanceModeSet";

    protected ModelRepository m_modelRepo = null;

    /**
     * Rebuilt from the stored render context on every actionPerformed, so it carries no state from
     * one invocation to the next.
     */
    SetModeProcessor m_listModel;

    /**
     * Attributes reported through getAttrList. The list is static, so every instance returns the
     * same object and a change made through one is seen by all.
     */
    private static List<Integer> s_attrList = new ArrayList<Integer>();


    static {
        s_attrList.add(AttributeID.MODEL_NAME);
        s_attrList.add(AttributeID.OFFLINE);
        s_attrList.add(AttributeID.ENTERPRISE_CI);
    }

    RenderContext m_renderContext;

    public SetMaintenanceModeAction() {
        // Starts disabled, so the menu item cannot fire before setContext has checked a selection.
        this.setEnabled(false);
        putValue(javax.swing.Action.ACTION_COMMAND_KEY, ACTION_COMMAND);
        putValue(javax.swing.Action.SMALL_ICON, StandardLabels.INFO_ICON);
        putValue(javax.swing.Action.NAME, ResourceManager.getString(
                "com.ca.sam.client.util.MaintenanceModeSetAction.maintAction", null));
        putValue(javax.swing.Action.LONG_DESCRIPTION, ResourceManager.getString(
                "com.ca.sam.client.util.MaintenanceModeSetAction.maintAction.tooltip", null));
        putValue("RolloverIcon", StandardLabels.INFO_ROLLOVER_ICON);
        putValue("DisabledIcon", StandardLabels.INFO_DISABLED_ICON);
        this.setEnabled(false);
    }

    /**
     * Relies on setContext having stored m_renderContext; with no earlier call, null is passed to
     * SetModeProcessor. OFFLINE_MODE_SET is the only editable attribute, and the committed value
     * is the ordinal of AdminStatusType.MAINTENANCE.
     */
    public void actionPerformed(ActionEvent e) {
        m_listModel = new SetModeProcessor(m_renderContext);
        m_listModel.setEditableAttrIDs(new int[]{AttributeID.OFFLINE_MODE_SET});
        m_listModel.commitChanges(AdminStatusType.MAINTENANCE.ordinal());
    }

    /**
     * Returns a fresh, disabled action rather than a copy, so the stored render context is not
     * carried over and setContext must be called on the clone.
     */
    public Object clone()
    {
        return new SetMaintenanceModeAction();
    }

    public List<Integer> getAttrList() {
        return s_attrList;
    }

    public boolean supportsMultipleContexts() {
        return true;
    }


    /**
     * Computes bEnabled in stages and applies it once at the end. Stage one is the per-model
     * access checks, stage two the Enterprise CI flag, stage three the OFFLINE states. Any stage
     * can turn it off, and none turns it back on.
     */
    public void setContext(RenderContext renderContext) {
        boolean bEnabled = false;
        int production = 0;
        // A null context leaves bEnabled false and keeps whatever m_renderContext was stored
        // before.
        if (null != renderContext) {
            m_renderContext = renderContext;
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
                // Stops at the first sub-context that fails. A model passes only if
                // USER_RESTRICTED_ACCESS is null or false and the user holds the topo/model
                // privilege for its SECURITY_STRING.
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
                    // Read from the top-level context, not from each sub-context. Only an explicit
                    // TRUE disables the action; a null flag leaves it enabled.
                    Boolean entCI = (Boolean) renderContext.getAttrValue(AttributeID.ENTERPRISE_CI);
                    if (null != entCI) {
                        if (true == entCI) {
                            bEnabled = false;
                        }

                    }
                }

            } catch (Throwable ex) {
                // Any failure during the checks, such as a failed cast of an attribute value or an
                // exception from the security lookup, leaves the action disabled.
                bEnabled = false; //Disable by default on error!
            }
            if (bEnabled) {
                boolean hasValidItem = false;
                int iListSize = renderContext.getContextCount();
                // Example: OFFLINE values MAINTENANCE, MAINTENANCE pass this loop, but the
                // Operational count below stays 0, so the action is disabled. MAINTENANCE,
                // OPERATIONAL gives a count of 1, so it stays enabled. A null OFFLINE matches
                // neither state.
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

                //Only Enable if atleast one operational mode element exists
                if (bEnabled) {
                    for (int iSub = 0; iSub < iListSize; iSub++) {
                        RenderContext subRC = renderContext.getSubContext(iSub);
                        Integer offline = (Integer) subRC.getAttrValue(AttributeID.OFFLINE);
                        if (null != offline && offline == AdminStatusType.OPERATIONAL.ordinal()) {
                            production++;
                        }

                    }
                    if(production == 0){
                    	bEnabled = false;
                    }
                }
            }
        }
        // Reached on every path, so a null or rejected context explicitly disables the action.
        this.setEnabled(bEnabled);
    }
}
