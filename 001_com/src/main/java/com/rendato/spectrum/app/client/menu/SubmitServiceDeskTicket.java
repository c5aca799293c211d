/*
 * Sends a single request to the web server, made of the base URL followed by the rendered command,
 * on a new thread, and reports the outcome. When exit status display is on, a results dialog shows
 * either the returned status text as an error or a completed result reading "Successfully created"
 * followed by that text. Exceptions are shown in an error dialog naming the command.
 */
package com.rendato.spectrum.app.client.menu;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.common.LaunchResults;
import com.rendato.util.MutableInt;
import com.rendato.util.net.http.HttpMethod;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.URL;

import org.omg.CORBA.StringHolder;

/**
 * Submits a service desk ticket request to the web server.
 */
public class SubmitServiceDeskTicket extends AbstractLaunchAction {

    private static final long serialVersionUID = 1L;

    private static final int NUM_CHARS_IN_SUBMISSION = 84;
    
    /**
     * Instantiates a launch action.
     */
    public SubmitServiceDeskTicket() {
        super("url", false);
    }

    private SubmitServiceDeskTicket(SubmitServiceDeskTicket other) {
        super(other);
    }

    public void actionPerformed(final ActionEvent ev) {
        if (command != null) {
            ResultsDialog rd = null;
            if (displayExitStatus) {
                rd = createResultsDialog(WindowUtils.windowForComponent((Component)ev.getSource()), NUM_CHARS_IN_SUBMISSION);
            }
            final ResultsDialog d = rd;
            
            Thread t = new Thread() {
                public void run() {
                    
                    Component parent = WindowUtils.windowForComponent((Component)ev.getSource());
                    try {
                        // command is appended to HttpMethod.getURLBase() unchanged, so it must
                        // already be a path and query relative to that base.
                        URL url = new URL(HttpMethod.getURLBase() + command);
                        MutableInt status = new MutableInt(0);
                        StringHolder statusText = new StringHolder();
                        HttpUtils.transmitHttpRequest(url, status, statusText);
                        
                        LaunchResults r = null;
                        // Without a dialog, the HTTP status is never examined, so only an
                        // exception gives visible feedback. For example, a 500 reply produces no
                        // message.
                        if (d != null) { 
                            if (status.intValue() != 200) {
                                processResults(null, statusText.value, d);
                            } else {
                                // A 200 reply becomes a finished LaunchResults, so the dialog
                                // treats the submission as a completed process. The status text is
                                // shown after "Successfully created ".
                                r = new LaunchResults(0, null, null, null);
                                r.processComplete = true;
                                d.update(r,"Successfully created " + statusText.value);
                            }
                        }
                    } catch (Throwable e) {
                        // The failure is recorded both as a stack trace and in an error dialog.
                        // The dialog names the command, not the full URL built from it.
                        e.printStackTrace();
                        showErrorDialog(parent, SubmitServiceDeskTicket.this.command, e.toString());
                    }
                }
            };
            t.start();
        }
    }
    
    /**
     * Returns the <action-type> value that identifies an instance of this
     * menu action type.
     * 
     * @return the <action-type> value that identifies an instance of this
     *         menu action type.
     */
    protected String getName() {
        return "submit-service-desk-ticket";
    }

    /**
     * Clones this object.
     * 
     * @return a deep copy of this object.
     */
    public Object clone() {
        return new SubmitServiceDeskTicket(this);
    }
}
