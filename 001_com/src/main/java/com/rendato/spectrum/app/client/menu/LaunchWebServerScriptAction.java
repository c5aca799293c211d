/*
 * Runs a configured command on the server through the "common/launch" web request and reports the
 * results in an optional dialog. A click sends the command arguments from a task on the global
 * thread pool. If the reply names a process object, the same task keeps requesting
 * "common/launch?id=..." and passes each reply to processResults until the process completes or
 * reports an error. Stop and release requests for a process go to the same endpoint with "stop=t"
 * or "rel=t", either inline or on a pooled task.
 */
package com.rendato.spectrum.app.client.menu;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.common.LaunchResults;
import com.rendato.util.MutableInt;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Launch action for a server process.
 */
public class LaunchWebServerScriptAction extends AbstractLaunchAction {

    private static final long serialVersionUID = 1L;
    
    /**
     * Instantiates a launch action.
     */
    public LaunchWebServerScriptAction() {
        super("command", true);
    }

    private LaunchWebServerScriptAction(LaunchWebServerScriptAction other) {
        super(other);
    }

    /**
     * Polls for more output from a launched process. The URL is fixed from the first result's
     * processObj, while r is replaced by each reply. A null reply or any exception becomes a
     * LaunchResults holding only error text, which is shown and ends the loop.
     */
    private void getProcessOutput(LaunchResults r, ResultsDialog d) {
        String url = "common/launch?id=" + r.processObj;
        MutableInt status = new MutableInt(0);
        try {
            while (true) {
                r = (LaunchResults)HttpUtils.getObject(url, null, status);
                if (r == null) {
                    r = new LaunchResults();
                    r.error = HttpUtils.getErrorText(status);
                    processResults(r, null, d);
                    return;
                }
                
                processResults(r, null, d);
                
                // Each reply is passed to processResults before this check, so the final output or
                // error also reaches the dialog.
                if (r.processComplete || r.error != null) {
                    return; // we are all done
                }
            }
        } catch (Throwable e) {
            r = new LaunchResults();
            r.error = HttpUtils.getExceptionText(e);
            processResults(r, null, d);
        }
    }
    
    public void actionPerformed(final ActionEvent ev) {
        if (command != null) {
            ResultsDialog rd = null;
            // The dialog is built here, on the calling thread, and only when exit status or some
            // output is to be shown. Otherwise d is null and processResults gets no dialog.
            if (displayExitStatus || displayOutput != OutputType.NONE) {
                rd = createResultsDialog(WindowUtils.windowForComponent((Component)ev.getSource()));
            }
            final ResultsDialog d = rd;

            ThreadPool.addToGlobalQueue(new ThreadTask() {

                public void performTask() {

                    try {
                        MutableInt status = new MutableInt(0);
                        String url = "common/launch";
                        // Only one query is added, checked in this order. For example, STDOUT
                        // output with displayExitStatus also true gives "common/launch?stdout=t".
                        // "wait=t" is sent only when exit status is wanted but no output is.
                        if (displayOutput == OutputType.BOTH) {
                            url += "?stdout=t&stderr=t";
                        }
                        else if (displayOutput == OutputType.STDOUT) {
                            url += "?stdout=t";
                        }
                        else if (displayOutput == OutputType.STDERR) {
                            url += "?stderr=t";
                        }
                        else if (displayExitStatus) {
                            url += "?wait=t";
                        }
                        // commandArray is sent as the request payload. A null reply means the
                        // request failed, and its error text is taken from status.
                        LaunchResults r = (LaunchResults)HttpUtils.getObject(url, commandArray, status);
                        if (r != null) {
                            if (r.error != null) {
                                processResults(null, r.error, d);
                            } else {
                                processResults(r, null, d);
                                // A processObj in the first reply means more output can be
                                // fetched, so polling continues in this same task.
                                if (r.processObj != null) {
                                    getProcessOutput(r, d);
                                }
                            }
                        } else {
                            processResults(null, HttpUtils.getErrorText(status), d);
                        }
                    } catch (Throwable e) {
                        processResults(null, HttpUtils.getExceptionText(e), d);
                    }
                }

                public String getName() {
                    return "LaunchWebServerScriptAction.performTask";
                }
            });
        }
    }
    
    /**
     * With now true, the request runs on the calling thread and finishes before this method
     * returns; otherwise it is queued on the global pool. Failures are ignored either way, so
     * callers get no sign of whether the server stopped or released the process.
     */
    private void endProcess(final Object processObj, final String url, boolean now) {
        if (now) {
            try {
                HttpUtils.getObject(url, null);
            } catch (Throwable e1) {
                // ignore for now
            }
        }
        else {
            ThreadPool.addToGlobalQueue(new ThreadTask() {
                
                public void performTask() {
    
                    try {
                        HttpUtils.getObject(url, null);
                    } catch (Throwable e) {
                        // ignore for now
                    }
    
                }
    
                public String getName() {
                    return "LaunchWebServerScriptAction.endProcess";
                }
                
            });
        }
    }

    protected void terminateProcess(Object processObj, boolean now) {
        endProcess(processObj, "common/launch?id=" + processObj + "&stop=t", now);
    }

    protected void releaseProcess(Object processObj, boolean now) {
        endProcess(processObj, "common/launch?id=" + processObj + "&rel=t", now);
    }
    
    /**
     * Returns the <action-type> value that identifies an instance of this menu action type.
     * @return the <action-type> value that identifies an instance of this menu action type.
     */
    protected String getName() {
        return "launch-web-server-script";
    }
    
    /**
     * Clones this object.
     * @return a deep copy of this object.
     */
    public Object clone() {
        return new LaunchWebServerScriptAction(this);
    }
}
