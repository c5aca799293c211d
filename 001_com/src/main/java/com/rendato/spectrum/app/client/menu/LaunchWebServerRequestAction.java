package com.rendato.spectrum.app.client.menu;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.MutableInt;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.URL;

import org.omg.CORBA.StringHolder;

/**
 * Issues a request to the web server. Responds when the request returns.
 */
public class LaunchWebServerRequestAction extends AbstractLaunchAction {

    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a launch action.
     */
    public LaunchWebServerRequestAction() {
        super("url", false);
    }

    private LaunchWebServerRequestAction(LaunchWebServerRequestAction other) {
        super(other);
    }

    public void actionPerformed(final ActionEvent ev) {
        if (command != null) {
            // The request runs on the global thread pool so the menu's event thread is not held
            // while waiting for the server.
            ThreadPool.addToGlobalQueue(new ThreadTask() {
                
                public void performTask() {

                    Component parent = WindowUtils.windowForComponent((Component)ev.getSource());
                    try {
                        // command is a path relative to the web server base URL, not a full URL.
                        URL url = new URL(HttpMethod.getURLBase() + command);
                        MutableInt status = new MutableInt(0);
                        StringHolder statusText = new StringHolder();
                        HttpUtils.transmitHttpRequest(url, status, statusText);
                        // Any status other than 200, including other 2xx codes, is reported as an
                        // error with the server's status text.
                        if (status.intValue() != 200) {
                            // Dialogs use the outer action's command, since this code runs inside
                            // the anonymous task.
                            showErrorDialog(parent, LaunchWebServerRequestAction.this.command,
                                    "Returned HTTP Status " + status.intValue() + " - " + statusText.value);
                        }
                    } catch (Throwable e) {
                        showErrorDialog(parent, LaunchWebServerRequestAction.this.command, e.toString());
                    }
                }

                public String getName() {
                    return "LaunchWebServerRequestAction.actionPerformed";
                }
            });
        }
    }

    /**
     * Returns the <action-type> value that identifies an instance of this menu
     * action type.
     * 
     * @return the <action-type> value that identifies an instance of this menu
     *         action type.
     */
    protected String getName() {
        return "launch-web-server-request";
    }

    /**
     * Clones this object.
     * 
     * @return a deep copy of this object.
     */
    public Object clone() {
        return new LaunchWebServerRequestAction(this);
    }

}
