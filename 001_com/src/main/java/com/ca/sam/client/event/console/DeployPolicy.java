/*
 * Deferred wizard result that turns the wizard settings into a deploy request and waits for the
 * answer. start reads the keys written by CreatePolicy, adds deploy_to, saveonly, undeploy_to and
 * disabled fields to the POLICY_RECORD map, puts it into the EventRequest and sends it to
 * "event/deployPolicy" with itself as result processor. It then polls every half second, advancing
 * the progress bar, until processEventResult, abort or an interrupt sets done, or about 120
 * seconds pass. The fields done, aborted, error and msg are shared between that loop and the
 * callback.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventContextMessage;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.client.event.EventResultProcessor;
import com.ca.sam.common.event.EventRequest;
import com.ca.sam.common.event.EventResult;
import com.ca.sam.common.event.EventUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.spi.wizard.DeferredWizardResult;
import org.netbeans.spi.wizard.ResultProgressHandle;

/**
 * {@link DeferredWizardResult} for saving and deploying a policy.
 * 
 */
public class DeployPolicy extends DeferredWizardResult implements EventResultProcessor {

    private static final long serialVersionUID = 1L;
    /**
     * Compared against a counter that rises once per two half-second sleeps, so the unit is about
     * one second.
     */
    private int DEPLOYWAIT = 120; // Max number of seconds to wait for deploy.
    Component parent;

    public DeployPolicy(Component parent) {
        this.parent = parent;
    }

    public DeployPolicy(Component parent, boolean canAbort) {
        super(canAbort);
        this.parent = parent;
    }

    public DeployPolicy(Component parent, boolean canAbort, boolean useBusy) {
        super(canAbort, useBusy);
        this.parent = parent;
    }
    /**
     * Volatile because the loop in start polls it while done(), possibly called from another
     * thread, sets it.
     */
    private volatile boolean done = false;
    private boolean aborted = false;

    public void abort() {
        // Setting both flags ends the loop and reports the action's "error" resource instead of
        // the server message.
        aborted = true;
        done = true;
    }

    public void done() {
        done = true;
    }
    /**
     * Maximum of the progress bar. The wait loop wraps its step back to 1 after reaching it.
     */
    private int limit = 10;
    private Map parms;
    private ResultProgressHandle progressBar;
    private String error = "";
    private String msg = "";

    public void start(Map settings, ResultProgressHandle progress) {

        boolean editFlag = false;
        this.parms = settings;
        progressBar = progress;
        EventRequest eventRequest = (EventRequest) settings.get("POLICY_FILTER");

        String edit = (String) settings.get("POLICY_EDIT");
        if ("true".equals(edit)) {
            editFlag = true;
        }

        String action = (String) settings.get("POLICY_ACTION");
        ArrayList<String> connectors = (ArrayList<String>) settings.get("POLICY_CONNECTORS");
        ArrayList<String> removeconns = (ArrayList<String>) settings.get("POLICY_REMOVE");
        ArrayList<String> disabledconns = (ArrayList<String>) settings.get("POLICY_DISABLED");

        // The action string, "save" or "deploy", doubles as the resource key for the progress
        // text.
        String actionMsg = getString(action);
        progressBar.setProgress(actionMsg, 1, limit);

        HashMap<String, String> policyFields = (HashMap<String, String>) settings.get("POLICY_RECORD");
        // Suppression is switched on for the first action whatever the chosen action is.
        policyFields.put("actionsuppression_1", "true");
        progressBar.setProgress(actionMsg, 3, limit);
        progressBar.setProgress(actionMsg, 5, limit);
        // Deploy joins the connectors with commas, so [a, b] gives "a,b". Save sends an empty
        // deploy_to and saveonly "true".
        if ("deploy".equals(action)) {
            StringBuffer buff = new StringBuffer();
            int conns = connectors.size();
            String conn;
            for (int j = 0; j < conns; j++) {
                if (buff.length() > 0) {
                    buff.append(",");
                }
                conn = connectors.get(j);
                buff.append(conn);
            }
            policyFields.put("deploy_to", buff.toString());
            policyFields.put("saveonly", "false");
            progressBar.setProgress(actionMsg, 5, limit);

        } else {
            policyFields.put("deploy_to", "");
            policyFields.put("saveonly", "true");
        }
        int cnt;
        String remove = "";
        String disabled = "";
        // undeploy_to and disabled are filled only when POLICY_EDIT is "true". Otherwise both are
        // sent as empty strings.
        if (editFlag) {
            cnt = removeconns.size();
            if (cnt > 0) {
                StringBuffer temp = new StringBuffer();
                String rConn;
                for (int k = 0; k < cnt; k++) {
                    if (temp.length() > 0) {
                        temp.append(",");
                    }
                    rConn = removeconns.get(k);
                    temp.append(rConn);
                }
                remove = temp.toString();

            }
            cnt = disabledconns.size();
            if (cnt > 0) {
                StringBuffer buff = new StringBuffer();
                String dConn;
                for (int l = 0; l < cnt; l++) {

                    if (buff.length() > 0) {
                        buff.append(",");
                    }
                    dConn = disabledconns.get(l);
                    buff.append(dConn);
                }
                disabled = buff.toString();

            }
        }
        policyFields.put("undeploy_to", remove);
        policyFields.put("disabled", disabled);
        progressBar.setProgress(actionMsg, 6, limit);

        eventRequest.putMap(policyFields);
        // Flags are reset before the request is sent, so a quick callback's done is not
        // overwritten afterwards.
        done = false;
        aborted = false;
        int i = 6;
        int seconds = 0;

        EventManagementUtil.getEventData(eventRequest, "event/deployPolicy", this);
        // Starting from step 6, steps run 7 to 10 and then 1 to 10 repeatedly. seconds rises on
        // each even step, so the loop stops about 121 seconds in if no result arrives.
        while (!done) {
            try {
                if ((i == limit)) {
                    i = 0;
                }
                Thread.sleep(500);
                i++;
                if (i % 2 == 0) {
                    seconds++;
                }
                if (seconds > DEPLOYWAIT) {
                    done = true;
                }
                progressBar.setProgress(actionMsg, i, limit);
            } catch (InterruptedException ex) {
                // An interrupt counts as an abort and ends the loop on this pass.
                aborted = true;
            }

            if (aborted) {
                done = true;
            }
        }

        // Timeout is checked first, then abort, then a server error. Only when none applies is the
        // result finished and an "EventTreeID" context message broadcast.
        if (seconds > DEPLOYWAIT) {
            progressBar.failed(getString("timeout"), false);
        } else if (aborted) {
            progressBar.failed(getString(action + "error"), false);
        } else if (error.length() > 0) {
            progressBar.failed(error + " - " + msg, false);
        } else {

            progressBar.finished(settings);
            EventContextMessage changedMessage = new EventContextMessage("EventTreeID", null);
            WindowBus.broadcast(null, changedMessage);
        }
    }

    @Override
    public void processEventResult(EventResult eventResult) {
        // On any code other than SUCCESS, error becomes the code's name and msg joins the
        // non-empty messages, for example "[ m1 ] [ m2 ] ". Both cases then call done().
        error = "";
        msg = "";
        if (eventResult.errorCode != EventUtil.ERROR_CODES.SUCCESS) {
            error = eventResult.errorCode.name();
            String[] msgs = EventManagementUtil.getMessages(eventResult);
            for (int i = 0; i < msgs.length; i++) {
                if (msgs[i] != null && msgs[i].length() > 0) {
                    msg = msg + "[ " + msgs[i] + " ] ";
                }
            }
        }
        done();
    }

    private static String getString(String tag) {
        return ResourceManager.getString(DeployPolicy.class, tag);
    }
}
