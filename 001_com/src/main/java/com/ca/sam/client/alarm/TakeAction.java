/*
 * Menu action that sends the selected alarm IDs with the common/takeAction?actionId=N request
 * through HttpUtils and shows the per-alarm results in a message list dialog on the Swing thread.
 * setContext must run first, because it stores the ID lists; actionPerformed does nothing without
 * an alarm. The action is the escalation policy's default when the takeAction-noShowDialog
 * preference is false and a default exists, or else comes from an ActionSelectionDialog. A
 * GlobalDefaults helpdesk setting of 0 runs takeAction on a thread-pool task; any other value
 * hands this action to the dialog or runs takeActionClone behind a progress dialog.
 */
package com.ca.sam.client.alarm;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.alarm.common.AlarmOperationResult;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.MutableInt;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.escalation.ActionSelectionDialog;
import com.ca.sam.client.escalation.EscalationPolicyManager;
import com.ca.sam.common.GlobalDefaults;
import com.ca.sam.common.escalation.EscalationAction;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class TakeAction extends AbstractAction implements CustomizableMenuAction, ContextMenuAction {

    private static final long serialVersionUID = 1L;
    private Object alarmID;
    private Object ticketID;
    /**
     * Filled by setContext; only alarmIDs is sent with the request, and the other two lists supply
     * their element 0.
     */
    private ArrayList alarmIDs = null;
    private ArrayList ticketIDs = null;
    private ArrayList domainIDs = null;
    ClientApplicationContext appContext;
    /**
     * Set from the default action or the dialog just before a request; takeAction reads this
     * field.
     */
    long actionId = 0;
    EscalationAction.ActionType aType = EscalationAction.ActionType.NOTIFY;
    long currentDomainID = 0;
    private PreferenceManager prefManager;
    private final static String TAKE_ACTION_DIALOG_TAG = "takeAction-noShowDialog";
    private EscalationPolicyManager policyMgr;
    /**
     * request, rsp, ids and status are shared with the background task in takeActionClone; status
     * is passed to HttpUtils.getObject and later read by HttpUtils.getErrorText for the failure
     * text.
     */
    private String request = null;
    private Object[] rsp;
    private Object ids;
    private MutableInt status;
    ActionSelectionDialog dialog;
    /**
     * Single-entry message list shown when the reply is not an AlarmOperationResult array.
     */
    private Object[] errorText ={ResourceManager.getString(TakeAction.class, "error")};
    public TakeAction() {
        appContext = new ClientApplicationContext("sam");
        putValue("LongDescription", ResourceManager.getString(TakeAction.class, "tooltip"));

        // A failed lookup is only logged and leaves the manager null; a null prefManager makes
        // actionPerformed take the dialog path.
        try {
            prefManager = (PreferenceManager) ContextFactory.getContextObject("com.rendato.PreferenceManager", "global",
                    appContext);

            policyMgr = (EscalationPolicyManager) ContextFactory.getContextObject(
                    "com.ca.sam.client.escalation.EscalationPolicyManager", "global", appContext);
        } catch (Throwable e) {
            ErrorLog.logException("TakeAction: error instantiating policy or pref managers", e, true);
        }

    }

    /**
     * Menu and action names get a trailing ellipsis, also copied to ShortDescription: "Take
     * Action" becomes "Take Action...", while a name already ending in ... is kept.
     */
    public void putValue(String key, Object newValue) {
        if ("MenuName".equals(key) || "Name".equals(key)) {
            String name = (String) newValue;
            if (!name.endsWith("...")) {
                newValue = name + "...";
            }

            super.putValue("ShortDescription", newValue);
        }

        super.putValue(key, newValue);

    }

    /**
     * Take the action specified by actionId, and show the results
     * @param actionId the action to take
     */
    public void takeActionClone(Component parent, long actionId) {

        // Blocks the calling thread: show() returns only after the pool task has filled rsp and
        // stopped the dialog, and the results are then shown on the Swing thread.
        this.actionId = actionId;

           try {
                ids = makeAlarmIDList(alarmIDs);
                status = new MutableInt(0);
                request = "common/takeAction?actionId=" + actionId;
                final ProgressDialog progressDialog = new ProgressDialog(parent, ResourceManager.getString(TakeAction.class,
                    "progress"));
                ThreadPool.addToGlobalQueue(new ThreadTask() {

                    public void performTask() {

                        try {
                            // Any failure replaces the reply with FALSE and the error text for
                            // status.
                            rsp = (Object[]) HttpUtils.getObject(request, ids, status, true);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            rsp = new Object[] { Boolean.FALSE, HttpUtils.getErrorText(status) };
                        }
                        // Stopped after rsp is set, so the code after show() sees the reply.
                        progressDialog.stop();
                    }

                    public String getName() {
                        return null;
                    }
                });

                progressDialog.show();

                // only reached when progress dialog gets stopped
                if (rsp == null)
                    rsp = new Object[] { Boolean.FALSE, HttpUtils.getErrorText(status) };

            }

        catch (Throwable e) {
            // Failures while building the ID list or the dialog give the same FALSE-plus-text
            // pair.
            rsp = new Object[] { Boolean.FALSE, HttpUtils.getExceptionText(e) };
        }

        SwingUtilities.invokeLater(new Runnable() {            
            public void run() { 

                AlarmOperationResult[] aor = null;
                try
                {
                  // The FALSE-plus-text fallback is a plain Object[], so this cast throws and the
                  // catch shows errorText instead.
                  aor = (AlarmOperationResult[]) rsp;
                  ActionUtils.showMessageListDialog(aor, (String) getValue("MenuName"), "",
                      1, null);
                  // Disposes the ActionSelectionDialog stored by actionPerformed.
                  dialog.dispose();
                }
                catch (ClassCastException cs)
                {
                    cs.printStackTrace();
                    ActionUtils.showMessageListDialog(errorText, (String) getValue("MenuName"), "",
                                                                      1, null);
                    dialog.dispose();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
            }
        });
    }

     /**
      * Runs the request on the caller's thread, which is a thread-pool task; the local rsp, not
      * the field, holds the reply.
      */
     private void takeAction(Component parent) {

        Object[] rsp = null;

        try {
            ids = makeAlarmIDList(alarmIDs);
            status = new MutableInt(0);
            request = "common/takeAction?actionId=" +  actionId;
            rsp = (Object[]) HttpUtils.getObject(request, ids, status, true);

            if (rsp == null)
                rsp = new Object[] { Boolean.FALSE, HttpUtils.getErrorText(status) };

        }

        catch (Throwable e) {
            rsp = new Object[] { Boolean.FALSE, HttpUtils.getExceptionText(e) };
        }

        // As in takeActionClone, the FALSE-and-text fallback shows the generic error text.
        final Object[] aor = rsp instanceof AlarmOperationResult[] ? rsp : errorText;

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {

                ActionUtils.showMessageListDialog(aor, (String) getValue("MenuName"), "",
                        1, null);

            }
        });

    }


    public void actionPerformed(ActionEvent e) {
       
        // No alarm in the context: nothing to send.
        if (alarmID == null)
            return;

        final Component parent = WindowUtils.windowForComponent((Component) e.getSource());
        // True unless the stored preference is false; also true when prefManager failed to load.
        boolean bShow = prefManager != null ? prefManager.getBoolean("alarm-manager", TAKE_ACTION_DIALOG_TAG, true)
                : true;

        EscalationAction action = policyMgr.getDefaultAction();
       
        GlobalDefaults gd = null;
        gd = GlobalDefaults.Context.getHandler();    
        
        // Stays 1 when GlobalDefaults has no handler or the value cannot be read or parsed, which
        // selects the non-zero path.
        int helpdeskProgrssIndicator = 1;
        
        if(null != gd)
        {
          try
          {
            String helpdeskProgrssIndicatorValue = gd.getConfigValue(currentDomainID, GlobalDefaults.ConfigType.helpdeskSetting);
            helpdeskProgrssIndicator = Integer.valueOf(helpdeskProgrssIndicatorValue);
          }
          catch(Exception ae)
          {
            ae.printStackTrace();
          }        
        }
               
        if (helpdeskProgrssIndicator == 0)
        {
          // The dialog is skipped only when the preference is false and a default action exists.
          if ((bShow == false) && (action != null))
          {
              actionId = action.getActionID();
              aType = action.getActionType();
          }
          else
          {
              dialog = new ActionSelectionDialog(parent, appContext, currentDomainID, null, prefManager,
                      ticketID.toString(), alarmID.toString());
              // Document-modal, so setVisible blocks until the dialog closes; a cancel returns
              // before any request.
              dialog.setModalityType( Dialog.ModalityType.DOCUMENT_MODAL);
              dialog.setVisible(true);
              if (dialog.cancelled())
                 return;
              actionId = dialog.getSelectedActionId();
              aType = dialog.getActionType();
          }

          // The request runs off the Swing thread, and results come back through invokeLater.
          ThreadPool.addToGlobalQueue(new ThreadTask() {
              public void performTask() {
                 takeAction(parent);
              }

              public String getName() {
                  return "TakeAction";
              }
          });
       
        }
        else 
        {
          // This instance goes to the dialog as its last argument; nothing follows here once the
          // dialog closes.
          if (bShow == true || action == null)
          {
            dialog = new ActionSelectionDialog(parent, appContext, currentDomainID, null, prefManager,
                ticketID.toString(), alarmID.toString(), this);
            dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
            dialog.setVisible(true);           
          }
          else
          {
            actionId = action.getActionID();
            aType = action.getActionType();           
             // Runs takeActionClone with the default action's ID on a pool thread.
             ThreadPool.addToGlobalQueue(new ThreadTask() {
                 public void performTask() {
                    takeActionClone(parent,actionId);
                 }

                 public String getName() {
                     return "TakeAction";
                 }
             });
          }
        }
    }

    /**
     * Reads element 0 of each list (null for a context without alarms, such as a model's; the empty
     * ticket ID when there is no ticket). The full alarmIDs list is kept for the request.
     */
    public void setContext(RenderContext context) {

        alarmIDs = (ArrayList) context.getContextListAttrValues(AlarmAttrID.ALARM_ID);
        ticketIDs = (ArrayList) context.getContextListAttrValues(AlarmAttrID.TICKET_ID);
        domainIDs = (ArrayList) context.getContextListAttrValues(AttributeID.DOMAIN_ID);

        Object[] selectedalarmID = makeAlarmIDList(alarmIDs);
        alarmID = selectedalarmID.length > 0 ? selectedalarmID[0] : null;

        Object[] selectedTicketID = makeAlarmIDList(ticketIDs);
        ticketID = selectedTicketID.length > 0 ? selectedTicketID[0] : "";

        Object[] selectedDomainID = makeAlarmIDList(domainIDs);
        // Domain list entries are cast to Long; the domain is 0 when the list is empty.
        currentDomainID = selectedDomainID.length > 0 ? (Long) selectedDomainID[0] : 0L;

        // all selected alarms should have the same DomainID. If there is
        // only one selected, check the context attr for the update value
        if (alarmID != null) {
            Number domainID = (Number) context.getAttrValue(AttributeID.DOMAIN_ID);
            if (domainID != null)
                currentDomainID = domainID.longValue();
        }

    }

    /**
     * Copies the list, in order, into a Serializable array, casting each element.
     */
    private Serializable[] makeAlarmIDList(List list) {
        Serializable[] alarmIDList = new Serializable[list.size()];
        for (int i = 0; i < list.size(); i++) {
            alarmIDList[i] = (Serializable) list.get(i);

        }
        return alarmIDList;
    }
    
    /**
     * A fresh instance with its own context and manager lookups; no selection state is copied.
     */
    public Object clone() {
        return new TakeAction();
    }

    /*
     * This action works on multiple selected objects. If this Action is placed anywhere where it might receive a context
     * menu for multiple objects, this must be true.
     * 
     * @see com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction#supportsMultipleContexts()
     */
    public boolean supportsMultipleContexts() {
        return true;
    }

    public List<Integer> getAttrList() {
        return null;
    }

}
