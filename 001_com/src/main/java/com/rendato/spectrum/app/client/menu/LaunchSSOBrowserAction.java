package com.rendato.spectrum.app.client.menu;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.AESEncryption;
import com.rendato.util.BrowserLauncher;
import com.rendato.util.log.DebugLog;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.sso.SSOToken;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.URLEncoder;

import org.jdom.Element;

/**
 * Launch action that opens a URL in the browser, going through the single
 * sign-on redirect when single sign-on is enabled.
 */
public class LaunchSSOBrowserAction extends AbstractLaunchAction {

    private static final long serialVersionUID = 1L;
    
    /**
     * Sub-application name recorded in fromXML and sent as the spectrumApp parameter; the copy
     * constructor carries it over.
     */
    private String createdForApp;
    
    /**
     * Instantiates a launch action.
     */
    public LaunchSSOBrowserAction() {
        super("url", false);
    }

    private LaunchSSOBrowserAction(LaunchSSOBrowserAction other) {
        super(other);
        createdForApp = other.createdForApp;
    }


    public void actionPerformed(final ActionEvent ev) {
        if (command != null) {
            Component parent = WindowUtils.windowForComponent((Component)ev.getSource());
            // the redirect URL carries the SSO token, so only the destination is logged
            String destURL = command;
            try {
                // With single sign-on enabled, command is replaced by the redirect URL before the
                // browser is opened, then set back to the destination for the next invocation.
                if(SSOToken.getEnabled()) {
                    getHttpPOSTCommand();
                }
                if(DebugLog.DEBUG_MAX)
                    DebugLog.log("LaunchSSOBrowserAction url = "+destURL);
                
                BrowserLauncher.openURL(this.command);
                
            } catch (Throwable e) {
                showErrorDialog(parent, this.command, e.toString());
            } finally {
                command = destURL;
            }
        }
    }
    
    private void getHttpPOSTCommand( ) {
    	try{
    		// Resulting form: base + "sso/redirect?destURL=<encrypted, URL-encoded
    		// destination>&<token parameter>=<token>&spectrumApp=<sub-app>"; the sub-app name is
    		// appended unencoded.
    		StringBuffer cmdBuffer = new StringBuffer(HttpMethod.getURLBase().toString());
    		cmdBuffer.append("sso/redirect?");
    		cmdBuffer.append("destURL=");
    		AESEncryption encryptor = new AESEncryption();
    		cmdBuffer.append(URLEncoder.encode(encryptor.encrypt(command), "UTF-8"));
    		cmdBuffer.append("&");
    		cmdBuffer.append(SSOToken.getParameterName());
    		cmdBuffer.append("=");
    		cmdBuffer.append(URLEncoder.encode(getToken(), "UTF-8"));
    		cmdBuffer.append("&");
    		cmdBuffer.append("spectrumApp=");
    		cmdBuffer.append(createdForApp);
    		command = cmdBuffer.toString();
    	}
    	catch(Exception e) {
    		// On any failure command is left unchanged, so the browser opens the plain
    		// destination.
    		e.printStackTrace();
    	}
    }
    
    private String getToken(){
    	String token = null;
    	try{
    		// The server-issued token is tried first; a failure, null or empty reply falls back to
    		// SSOToken.getToken().
    		token = HttpUtils.getHTML("common/sso/tokengenerator", null);
    	}
    	catch(Throwable e) {
    		e.printStackTrace();
    	}
    	if(token == null || token.isEmpty()) {
    		token = SSOToken.getToken();
    	}
    	return token;
    }

    /**
     * Returns the <action-type> value that identifies an instance of this menu action type.
     * @return the <action-type> value that identifies an instance of this menu action type.
     */
    protected String getName() {
        return "launch-sso-browser";
    }
    
    /**
     * Clones this object.
     * @return a deep copy of this object.
     */
    public Object clone() {
        return new LaunchSSOBrowserAction(this);
    }
    
    /**
     * Constructs the menu action from the given XML element, remembering the
     * sub-application it was created for.
     */
    public CustomizableMenuAction fromXML(Element elem,
                                          ApplicationContext context)
        throws Throwable {
            // Recorded before building from XML so the sub-application is known when the action
            // later runs.
            createdForApp = context.getSubAppName();
            return super.fromXML(elem, context);
    }
}
