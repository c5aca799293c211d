package com.rendato.tomcat.authenticator;

import com.rendato.spectrum.app.cac.CACCRLList;
import com.rendato.spectrum.app.cac.CACSystemConfig;
import com.rendato.spectrum.app.cac.CACUserCache;
import com.rendato.spectrum.app.sso.SSOAuthResult;
import com.rendato.spectrum.app.sso.SSOCookie;
import com.rendato.spectrum.app.sso.SSOImplementation;
import com.rendato.spectrum.app.sso.SSOLogFile;
import com.rendato.spectrum.app.sso.eem.EEMSSOContext;
import com.rendato.spectrum.app.web.servlet.container.SecuritySp;
import com.rendato.util.AESEncryption;
import com.rendato.util.cac.CACInfoContainer;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.sso.SSOInfoContainer;
import com.ca.sam.common.util.CommonUtil;
import com.ca.sam.web.util.SecurityFilter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.security.auth.x500.X500Principal;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.bind.DatatypeConverter;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.Realm;
import org.apache.catalina.Session;
import org.apache.catalina.authenticator.AuthenticatorBase;
import org.apache.catalina.authenticator.SavedRequest;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.util.ConcurrentDateFormat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * An Authenticator and Valve implementation of Single Sign On 
 * authentication.
 *
 */
public class ExternalSSOAuth extends AuthenticatorBase {

    private SSOImplementation ssoImplementation;

    /*  Tracks whether the eem-config file has already been read.
     */
    boolean isEEMConfigRead = false;

    private ExternalLockOutRealm lockoutRealm;

    private static final String DEFAULT_PASSWORD = "spectrum";

    /*  CAC Certificate Authentication System Global Variables  */

    private static KeyStore trustKeystore = null;

    private static Map<X500Principal, X509Certificate> intermediateCerts = null;

    /**
     * If using a non-username/password SSO mechanism but needing to get userId for backgrounded
     * jsp pages then we will store the username123:password123 here and map it with the username.
     * This way when a console poll request comes in, we can retrieve the username123:password123
     * from userData and pass along the auth header, thereby allowing the console page view to
     * update.
     */
    public static Map<String, String> userData = Collections.synchronizedMap(new HashMap<String, String>());
    

    public ExternalSSOAuth() {
        super();
        super.setChangeSessionIdOnAuthentication(false);
        this.lockoutRealm = new ExternalLockOutRealm();

        /*  Read the eem-config file if it has not been read before.
         */
        if (!isEEMConfigRead) {
            readEEMConfig();
        }
    }

    @Override
    protected String getAuthMethod() {
        return null;
    }

    /**
     * Start this component, allocating the resources that are necessary
     * to process requests.
     */
    public void startInternal()
        throws LifecycleException
    {
        // Handle SSO authentication
        try {
            ssoImplementation = SSOConnector.start(this.context.getServletContext());
            SSOLogFile.startLogging(ssoImplementation.getLogFile());
            SSOLogFile.setDebug(ssoImplementation.getDebug());
            initializeCAC(this.context.getServletContext());
        } catch (Throwable e) {
           e.printStackTrace();
           if (ssoImplementation == null) {
               throw new LifecycleException(e);
           }
        }
        super.startInternal();
        
    }
    
    /**
     * Stop this component, gracefully releasing resources that were
     * allocated.
     */
    public void stopInternal()
        throws LifecycleException {

        // Handle SSO authentication
        try {
            SSOConnector.stop();
            SSOLogFile.stopLogging();
        } catch (Exception e) {
           e.printStackTrace();
        }

        super.stopInternal();

    }

    public void invoke(Request request, Response response)
        throws IOException, ServletException {

    	SSOLogFile.logDebug("Security checking request " + request.getMethod() +
                " " + request.getRequestURI());

        if (cache) {
            Principal principal = request.getUserPrincipal();
            if (principal == null) {
                Session session = request.getSessionInternal(false);
                if (session != null) {
                    principal = session.getPrincipal();
                    if (principal != null) {
                    	SSOLogFile.logDebug("We have cached auth type " +
                                session.getAuthType() +
                            " for principal " + session.getPrincipal());
                        request.setAuthType(session.getAuthType());
                        request.setUserPrincipal(principal);
                    }
                }
            }
        }

        String contextPath = this.context.getPath();
        String requestURI = request.getDecodedRequestURI();

        // Special handling for form-based logins to deal with the case
        // where the login form (and therefore the "j_security_check" URI
        // to which it submits) might be outside the secured area
         if (requestURI.startsWith(contextPath) &&
           requestURI.endsWith(org.apache.catalina.authenticator.Constants.FORM_ACTION)) {
            if (!authenticate(request, response)) {
            	SSOLogFile.logDebug(" Failed authenticate() test ??" + requestURI );
                return;
            }
        }

        // Special handling for form-based logins to deal with
        // the case where a resource is protected for some HTTP
        // methods but not protected for GET and POST.
        Session session = request.getSessionInternal(false);
        if (session != null) {
            SavedRequest savedRequest =
                (SavedRequest) session.getNote(org.apache.catalina.authenticator.Constants.FORM_REQUEST_NOTE);
            if (savedRequest != null) {
                String decodedRequestURI = request.getDecodedRequestURI();
                if ((decodedRequestURI != null) &&
                        decodedRequestURI.equals(savedRequest.getDecodedRequestURI())) {
                    if (!authenticate(request, response)) {
                    	SSOLogFile.logDebug(" Failed authenticate() test");
                        return;
                    }
                }
            }
        }

        Realm realm = this.context.getRealm();
        // Is this request URI subject to a security constraint?
        SecurityConstraint constraints[] =
            realm.findSecurityConstraints(request, this.context);
        if (constraints == null && !this.context.getPreemptiveAuthentication()) {
        	SSOLogFile.logDebug(" Not subject to any constraint");
			
            HttpSession httpSession = request.getSession();
			EEMSSOContext eemContext = (EEMSSOContext)httpSession.getAttribute("eemcontext");
			boolean isAuthenticated = false;

			if ( eemContext != null) {

				String userName = eemContext.getIdentity();

				if ( userName != null
						&& !"".equalsIgnoreCase(userName)) {
					isAuthenticated = true;

				}
			}

			if(!isAuthenticated){
            getNext().invoke(request, response);
            return;
        }
        } else if (constraints != null && !this.context.getPreemptiveAuthentication() ){
        	
        	String loggedInUser = request.getRemoteUser();
        	String basicAuthHeaderBytes = userData.get(loggedInUser);
        	String header = request.getHeader("Cookie");
        	String eemToken = getTokenFromEEMSession(header);
        	boolean isConsolePollReq = false;
        	if(eemToken != null){
        		isConsolePollReq = true;
        	}
        	String CONSOLE_ACTION = "/index.jsp";
        	if (basicAuthHeaderBytes != null && !requestURI.contains("/debug") && !requestURI.contains("/ui") && !requestURI.contains(CONSOLE_ACTION) && !isConsolePollReq) {
            	
            	session = request.getSessionInternal(true);
        		byte[] credDecoded = DatatypeConverter.parseBase64Binary(basicAuthHeaderBytes);
        		
        	    String authorizationString = new String(credDecoded);
        	    String[] authorization = authorizationString.split(":", 2);
        	    
        	    String username = null;
        	    String password = null;
        	    
        	    if ( authorization != null ) {
        	        username = authorization[0];
        	        password = authorization[1];
        	        Principal o_Principal = realm.authenticate(username, password);
        	        
        	        request.setUserPrincipal(o_Principal);
        	        session.setNote("org.apache.catalina.authenticator.PRINCIPAL", o_Principal);
        	        session.setNote("org.apache.catalina.session.USERNAME", username);
        	        session.setNote("org.apache.catalina.session.PASSWORD", password);
        	        String jsessionid = null;
        	        if (header != null) {
        	            //see if we can tease apart the cookie to find the jsessionid to use
        	            StringTokenizer tokens = new StringTokenizer(header, ";");
        	            if (tokens != null) {
        	                while (tokens.hasMoreTokens()) {
        	                    String token = tokens.nextToken();
        	                    if (token.contains("JSESSIONID")) {
        	                        header = token;
        	                        break;
        	                    }
        	                }
        	            }
        	            int index = header.contains("JSESSIONID") ? header.indexOf("=") : -1;
        	            if (index != -1) {
        	                jsessionid = header.substring(index+1);
        	            } else {
        	                jsessionid = session.getId();
        	            }
        	        }
        	        request.setNote("org.apache.catalina.request.SSOID",
        	                jsessionid);
        	    }

        	    //see if user is in cache, if not, do authentication again
        	    boolean autheticated = this.checkForCachedAuthentication(request, response, true);
        	    
        	    if (autheticated && !requestURI.contains("/poll")) {
        	        getNext().invoke(request, response);
        	        return;
        	    }

        	}
        	
        } 

        /* If proxy caching is disabled, write the Pragma and Cache-Control
         * headers to the response using setHeader method; POST requests
         * are left alone.
         */
        if (constraints != null && disableProxyCaching && !("POST".equalsIgnoreCase(request.getMethod())))
        {
            if (securePagesWithPragma)
            {
                // Most of the browser supports it
                response.setHeader("Pragma", "No-cache");
                response.setHeader("Cache-Control", "no-cache");
            }
            else
            {
                response.setHeader("Cache-Control", "private");
            }
			
            String DATE_ONE = ConcurrentDateFormat.formatRfc1123(new Date(1));  
            response.setHeader("Expires", DATE_ONE); 
        }

        // Enforce any user data constraint for this security constraint
        if (constraints != null) {
        	SSOLogFile.logDebug(" Calling hasUserDataPermission()");
            if (!realm.hasUserDataPermission(request, response, constraints)) {
            	SSOLogFile.logDebug(" Failed hasUserDataPermission() test");
                return;
            }
        }

        // Since authenticate modifies the response on failure,
        // we have to check for allow-from-all first.
        boolean authRequired;
        if (constraints == null) {
            authRequired = false;
        } else {
            authRequired = true;
            for(int i=0; i < constraints.length && authRequired; i++) {
                if(!constraints[i].getAuthConstraint()) {
                    authRequired = false;
                } else if(!constraints[i].getAllRoles()) {
                    String roles[] = constraints[i].findAuthRoles();
                    if(roles == null || roles.length == 0) {
                        authRequired = false;
                    }
                }
            }
        }

        // With preemptive authentication, authenticate if an Authorization header is present.
        if ( !authRequired && this.context.getPreemptiveAuthentication()) {
            authRequired =
                request.getCoyoteRequest().getMimeHeaders().getValue("authorization") != null;
        }


        // If certificate based authentication is being used (e.g. SPNEGO,
        // CLIENT_CERT), then at this point we know that any required
        // authentication has succeeded. If preemptive authentication has been
        // configured then we need to initiate authentication if there is a
        // container managed security constraint to trigger it.
        if (!authRequired && context.getPreemptiveAuthentication() &&
                ("CLIENT_CERT".equals(getAuthMethod()) )) {
            X509Certificate[] certs = this.getRequestCertificates(request);
            authRequired = certs != null && certs.length > 0;
        }

        if (authRequired) {
        	SSOLogFile.logDebug(" Calling authenticate()");
            if (!authenticate(request, response)) {
            	SSOLogFile.logDebug(" Failed authenticate() test");
                return;
            }
        }

        if (constraints != null) {
        	SSOLogFile.logDebug(" Calling accessControl()");
            if (!realm.hasResourcePermission(request, response,
                                             constraints,
                                             this.context)) {
            	SSOLogFile.logDebug(" Failed accessControl() test");
                return;
            }
        }

        SSOLogFile.logDebug(" Successfully passed all security constraints");
        getNext().invoke(request, response);

    }

    /*
     * Extract SSODM token value from the eem session
     * */
    private String getTokenFromEEMSession(String cookieHeader) {
    	
    	if(ssoImplementation.getSSOCookieNameToMaintain() == null )
    		return null;
    	
    	String tokenParamName = ssoImplementation.getSSOCookieNameToMaintain() + "=";
    	String token = null;
    	
    	if (cookieHeader != null) {
            int cookieIndex = cookieHeader.indexOf(tokenParamName);
            if (cookieIndex >= 0) {
                int endCookieIndex = cookieHeader.indexOf(";", cookieIndex);
                if (endCookieIndex > 0) {
                    token = cookieHeader.substring(cookieIndex + tokenParamName.length(), endCookieIndex);
                } else {
                    token = cookieHeader.substring(
                        cookieIndex + tokenParamName.length());
                }
            }
        }
		return token;
	}
    
    //////////////////////////////////////////////////////////////

    /**
     * Authenticate the user making this request, based on the
     * specified login configuration.  Return <code>true</code> if any
     * specified constraint has been satisfied, or <code>false</code> if we
     * have created a response challenge already.
     *
     * @param request Request we are processing
     * @param response Response we are populating
     *
     * @exception IOException if an input/output error occurs
     */
    public boolean authenticate(Request request,
        HttpServletResponse response)
        throws IOException {
    	
        HttpServletRequest servletRequest = (HttpServletRequest) request;
        HttpServletResponse servletResponse = response;

        // have we authenticated?
        LoginConfig loginConfig = this.context.getLoginConfig();
        boolean authorized = false;
        boolean authenticated = false;
        String tokenToWrite = null;
        String realmName =  loginConfig.getRealmName();
        String username = null;
        String password = null;
        
        String requestMethod = servletRequest.getMethod();
        String requestURI = servletRequest.getRequestURI();
        String requestIP = servletRequest.getRemoteAddr();
        HttpSession session = servletRequest.getSession();
        
        HashMap<String,Object> resourceParams = new HashMap<String,Object> ();
        resourceParams.put("method", requestMethod);
        resourceParams.put("uri", requestURI);
        resourceParams.put("ip", requestIP);
        resourceParams.put("http_session", session);
        
        /*  CAC Authentication Integration Changes -- Start
         * 
         *  Uses the client certificate presented in the request 
         *  as a means to authenticate the user. 
         * */
        if(CACInfoContainer.getCACEnabled()) {  	
        	X509Certificate[] certs = (X509Certificate[]) servletRequest
    				.getAttribute("javax.servlet.request.X509Certificate");
    		boolean certValid = false;
    		String message = "Your certificate cannot be verified. Please contact your system administrator.";

    		if(certs == null) {

				if("https".equals(servletRequest.getScheme()))
					message = "This was an HTTPS request, but no client certificate is available";
				else
					message = "This was not an HTTPS request, so no client certificate is available";
				
				ErrorLog.log(message);
				redirectCACUnAuth(servletRequest, servletResponse, message);
				return false;
			}
    		
    		try {
				certValid = authenticateCAC(servletRequest, servletResponse, certs);		
				if (!certValid) {
					redirectCACUnAuth(servletRequest, servletResponse, message);
					return false;
				}
				
				/* If the certificate has been validated, compute EDIPI */
				if (DebugLog.DEBUG_MIN && DebugLog.debugOn("CACIntegration")) 
					DebugLog.log("CACIntegration", "Certificate Validation Succeeded for : " + certs[0].getSubjectX500Principal().getName().toString());
				
				/* Fetch the EDIPI field from the cert and store it in the 'username' variable */
				String certf = CACSystemConfig.getInstance(this.context.getServletContext()).getLdapCertEDIPIField();
				String regexrule = CACSystemConfig.getInstance(this.context.getServletContext()).getLdapEDIPIExtRule();
				String edipi = CACSystemConfig.extractEDIPIValue(certs[0], certf, regexrule);
				
				if (DebugLog.DEBUG_MAX && DebugLog.debugOn("CACIntegration")) 
					DebugLog.log("CACIntegration", "The EDIPI is: " + edipi);
				
				//Set username to EDIPI and password to default password - in EEM, 
				//the pw is not used!
				username = edipi;
				password = DEFAULT_PASSWORD;
			} 
    		catch (Exception e) 
    		{
    			ErrorLog.logException(message, e, true);
    			redirectCACUnAuth(servletRequest, servletResponse, message);
    			//authenticate CAC failed, return false
    			return false;
    		}
        }
        
        /*  CAC Authentication Integration Changes -- End */
        
        SSOAuthResult ssoAuthResult = null;

        //lets's  try to authenticate if previous cookies or SSO Token's are available
        String token = "";
        
        //Check if the proxy, data explorer or remote notification not passed SSO Token or not active login set then authenticate with request
        //with parameter or cookies 
       
        String urlToken = servletRequest.getParameter(ssoImplementation.getSSOCookieNameToMaintain());
        
        if (urlToken != null && urlToken.length()>0) {
            token = urlToken.trim();
        }
        
        //Check if we have ssotoken in http cookie, then extract it from the header and try to login
        //with sosession token
        
        if ("".equals(token) && (ssoAuthResult == null) ) {
            String tokenParamName = ssoImplementation.getSSOCookieNameToMaintain() + "=";
            String cookieHeader = servletRequest.getHeader("Cookie");
            if (cookieHeader != null) {
                int cookieIndex = cookieHeader.indexOf(tokenParamName);
                if (cookieIndex >= 0) {
                    int endCookieIndex = cookieHeader.indexOf(";", cookieIndex);
                    if (endCookieIndex > 0) {
                        token = cookieHeader.substring(cookieIndex + tokenParamName.length(), endCookieIndex);
                    } else {
                        token = cookieHeader.substring(
                            cookieIndex + tokenParamName.length());
                    }
                }
            }
        }

        if ("".equals(token) && (ssoAuthResult == null) && "EEMSESSION".equals(ssoImplementation.getSSOCookieNameToMaintain()) ) {

            /* the token may be passed as a parameter, first let's check
               for an 'SMSESSION' parameter for its ssotoken */
            String smSsessionParamName = "SMSESSION";

        	
            urlToken = servletRequest.getParameter(smSsessionParamName);
        	if(urlToken!=null && urlToken.length()>0){
        		token = urlToken.trim();
        		
        		if (token.startsWith("\"") && token.endsWith("\"")){
					token = token.substring(1,token.length()-1); //Trim the quotes
				}
        	}	
        }

        if ("".equals(token) && (ssoAuthResult == null) && "EEMSESSION".equals(ssoImplementation.getSSOCookieNameToMaintain()) ) {
            /* lets see if any smsession is in the cookie*/
            String tokenParamName = "SMSESSION=";


            String cookieHeader = servletRequest.getHeader("Cookie");
            if (cookieHeader != null) {
                int cookieIndex = cookieHeader.indexOf(tokenParamName);
                if (cookieIndex >= 0) {
                    int endCookieIndex = cookieHeader.indexOf(";", cookieIndex);
                    if (endCookieIndex > 0) {
                        token = cookieHeader.substring(cookieIndex + tokenParamName.length(), endCookieIndex);
                    } else {
                        token = cookieHeader.substring(
                            cookieIndex + tokenParamName.length());
                    }
                    if (token.startsWith("\"") && token.endsWith("\"")){
					token = token.substring(1,token.length()-1); //Trim the quotes
					}
					
				}
            
            }
            
        }    
        
        //if we have a token, then try with that
        if (!"".equals(token) &&  (ssoAuthResult == null) ) {
            ssoAuthResult = ssoImplementation.authenticateWithSession(token, resourceParams);   
        }
        
        //check if the sso token if valid or not
        if (ssoAuthResult != null && ssoAuthResult.hasSucceeded()) {
        	SSOLogFile.logDebug("ExternalSSOAuth::authenticate - successfully authenticated token with SSO server" + 
                 getLoginState(resourceParams, "", authenticated, authorized));
            tokenToWrite = ssoAuthResult.getToken();
            authenticated = true;

            //get the username using the sso token
            String usernameFromToken = ssoImplementation.getUsernameFromSSOToken(tokenToWrite, resourceParams);
            username = usernameFromToken;
            password = DEFAULT_PASSWORD;

            //if this is a tokenized login, set the authorization header in the response 
            // with the converted username/password.
            // This allows other protected resources that are automatically called on the users
            // behalf from the browser (like images, css and js) to be protected by the
            // authorization filter and looked up with the converted username/password.
            String bytes = new String(usernameFromToken+":"+password);
            String basicAuthHeaderBytes = 
            			(javax.xml.bind.DatatypeConverter.printBase64Binary(bytes.getBytes()));
            String basicAuthHeader = "Basic " + basicAuthHeaderBytes;
            servletResponse.addHeader("Authorization", basicAuthHeader);

        } else {
            // failed sso authentication
            if (ssoAuthResult!= null) {
            	SSOLogFile.logDebug("ExternalSSOAuth::authenticate - failed to authenticate user/pass with token " + ssoAuthResult.getDescription() + " " +
                    getLoginState(resourceParams, "", authenticated, authorized));
            }
        }
        
        if (!authenticated) {
            //If we got here, we may have a session token but it's invalid/expired, 
            //so let's instead check for userid/passwd auth 
            boolean authenticate = false;
            X509Certificate[] certChain = null;
            if(!CACInfoContainer.getCACEnabled()) {  	
	            String[] authorization = getAuthorization(servletRequest);
	            if (authorization != null && authorization.length > 1)
	            { 
            	
		            username = authorization[0];
		            password  = authorization[1];
		            if (password.length() > 16) 
		            {
		                AESEncryption encryption = new AESEncryption();
		                String decryptedPassword = encryption.decrypt(password);
		                if(decryptedPassword != null)
		                {
		                    password = new String(decryptedPassword);
		                }
		            }
		            certChain = (X509Certificate[]) request
		                .getAttribute("javax.servlet.request.X509Certificate");
		            authenticate = true;
	            }
            } else {
            	authenticate = true;
            }

            if (authenticate) {
                if (certChain != null) {
                	ssoAuthResult = ssoImplementation.authenticateWithCertificate(certChain, password, resourceParams);
                } else {
                	ssoAuthResult = null;
                    boolean locked = isUserLocked(username, password);
                    if(!locked) {
                        ssoAuthResult = ssoImplementation.authenticate(username, password, resourceParams);
                    } else {
                    	ssoAuthResult = null;
                    }
                }
                if (ssoAuthResult != null) {
                    if (ssoAuthResult.hasSucceeded()) {
                        lockoutRealm.unlock(username);
                        if (CommonUtil.isUsefulString(ssoAuthResult.getAuthenticatedUser()))
                            username = ssoAuthResult.getAuthenticatedUser();
                        tokenToWrite = ssoAuthResult.getToken();
                        authenticated = true;
                        

                    	SSOLogFile.logDebug("ExternalSSOAuth::authenticate - successfully authenticated user/pass with SSO Server " + 
                            getLoginState(resourceParams, username, authenticated, authorized));

                    	if (SSOInfoContainer.failoverEnabled() && SSOInfoContainer.failoverActive() ) {
                    		deactivateSpectrumFailover();
                    	}

                        // if authUser is set in url parameters to add to response header
                        // Let's put usename and default passwd in base64 form - not send password
                        if (CommonUtil.isUsefulString(request.getParameter("authUser"))) {
                            // set the auth header in the response with a converted username/password.
                            // This allows security authorization filter in the downstream filter chain
                            // to lookup the correct caller's information.
                            String bytes = new String(username+":"+DEFAULT_PASSWORD);
                            String basicAuthHeaderBytes =
                                        (javax.xml.bind.DatatypeConverter.printBase64Binary(bytes.getBytes()));
                            String basicAuthHeader = "Basic " + basicAuthHeaderBytes;
                            servletResponse.addHeader("Authorization", basicAuthHeader);
                        } 

                    } else {
                    	if (ssoAuthResult.connectedToServer()) {
                            // could not authenticate the user/pass
                            String message = "ExternalSSOAuth::authenticate - could not authenticate user/pass with SSO Server : " + ssoAuthResult.getDescription() + " "
                                + getLoginState(resourceParams, username, authenticated, authorized);
                            SSOLogFile.logDebug(message);
                            ErrorLog.log(message);

                            // Disable the spectrum failover if it is running
                            if (SSOInfoContainer.failoverEnabled() && SSOInfoContainer.failoverActive() ) {
                            	deactivateSpectrumFailover();
                            }

                        } else {//unable to connect to server
                            if (SSOInfoContainer.failoverEnabled()) {
                                // use the fail over login
                                if (!SSOInfoContainer.failoverActive()) {
                                    // Activate the spectrum failover
                                    SSOInfoContainer.setFailoverActive(true);
                                    ErrorLog.log("Could not contact the Single Sign-On authentication server. Activating SOI Authentication failover...");
                                }
                                // send the user and password to SPECTRUM to authorize and
                                // authenticate
                                authenticated = true;
                                SSOLogFile.logDebug("ExternalSSOAuth::authenticate - could not connect to the Single Sign-On authenticator.  Using failover to authenticate directly with SOI");
                            } else {
                                // no server contact and failover is not enabled
                                writeMessageToUser( username,
                                    "Could not connect with the Single Sign-On authentication server.  Please verify that it is running and that the connectivity parameters are appropriately configured in OneClick." );
                            }
                        }

                    }// if ssoAuthResult.hasSucceeded()

                } // if (ssoAuthResult != null) {
            }
        }
        // Handle SPECTRUM authorization

        if (authenticated) {
            Principal principal = null;
            Realm realm = this.context.getRealm();
            principal = realm.authenticate(username, password);
            if (principal != null) {
                authorized = true;
                writeCookie(servletResponse, ssoAuthResult.getCookies(), servletRequest);
                // Cache the authentication information
                register(request, response, principal, "BASIC", username, password);
                SSOLogFile.logDebug("ExternalSSOAuth::authenticate - SPECTRUM User Model was authorized successfully " + 
                        getLoginState(resourceParams, username, authenticated, authorized));
            } else {
                SSOLogFile.logDebug("ExternalSSOAuth::authenticate - could not authorize  request for resource " + 
                    getLoginState(resourceParams, username, authenticated, authorized));
                if (SSOInfoContainer.failoverActive()) {
                    // can not contact the auth server.  Failover to
                    // spectrum authentication
                    writeMessageToUser( username, "The Authentication Server cannot be contacted, but SPECTRUM Authentication Failover has been activated.  Please login using your SPECTRUM username/password.");
                }
            }
        }

        // re-initiate basic authentication and send back the Status Code to the Browser.
        if (!authorized) {
        /*	CAC Authentication Integration Changes -- Start */
        	if (CACInfoContainer.getCACEnabled()) {
        		String message = "Authorization failed. Please contact your system administrator.";
                redirectCACUnAuth(request, servletResponse, message);
        	}
        	else
        	{
	            request.setAttribute("SSORealm", realmName);
	            request.setAttribute("SSOUser", username);
	            if(ssoAuthResult != null) {
	                request.setAttribute("SSOReason", ssoAuthResult.getReason());
	            }
	
	            SecurityFilter.addSecurityHeaders(request, response);
	            response.sendError(401);
        	}
        } else { 
        	//add back to userData for subsequent console activities
            String bytes = new String(username+":"+password);
            String basicAuthHeaderBytes =
            	(javax.xml.bind.DatatypeConverter.printBase64Binary(bytes.getBytes()));
            userData.put(username, basicAuthHeaderBytes);
        }
        return (authorized);

    }

    /**
     * @param resourceParams
     * @param username
     * @param authenticated
     * @param authorized
     * @return text message used for logging.
     */
    private String getLoginState(HashMap<String, Object> resourceParams,
            String username, boolean authenticated, boolean authorized) {
        StringBuffer buf = new StringBuffer();

        if (resourceParams != null) {
            buf.append("[resource=\"");
            buf.append((String)resourceParams.get("method"));
            buf.append(" ");
            buf.append((String)resourceParams.get("uri"));
            buf.append("\"]");

            buf.append("[source ip=\"");
            buf.append((String)resourceParams.get("ip"));
            buf.append("\"]");
        }

        buf.append("[username=\"");
        buf.append(username);
        buf.append("\"]");

        buf.append("[authenticated=\"");
        buf.append(authenticated);
        buf.append("\"]");

        buf.append("[authorized=\"");
        buf.append(authorized);
        buf.append("\"]");

        return buf.toString();
    }

    /*
     *  Sets the HTTP response status to 401 and forwards the request
     *  to the CAC error page.*/
    private void redirectCACUnAuth(HttpServletRequest request, HttpServletResponse response, String message) {
    	response.setStatus(401);
    	SecurityFilter.addSecurityHeaders(request,response);
    	String[] authorization = getAuthorization(request);
        if (authorization != null)
        {
        	String username = authorization[0];
        	if (username != null) 
        	{
        		writeMessageToUser(username, message);
        	}
        }
    	try {
    		request.getRequestDispatcher("/WEB-INF/cac/cac401.jsp").forward(request, response);
    	}
    	catch (Exception e)
    	{
    		ErrorLog.logException(message, e, false);
    	}
    }

    private void writeCookie(HttpServletResponse httpResponse, List<SSOCookie> cookies, HttpServletRequest servletRequest) {
        Iterator<SSOCookie> itr = cookies.iterator();
        while (itr.hasNext()) {
            SSOCookie cookie = itr.next();
            Cookie smCookie = cookie.toCookie();
            //Set the secure flag so the browser does not transmit the cookie
            //to the server using an insecure channel (https only)
            if(servletRequest.isSecure()) {
                smCookie.setSecure(true);
            }
            httpResponse.addCookie(smCookie);
        }
    }

    /**
     * There seems to be a new connection.  Deactivate the SPECTRUM failover
     */
    private synchronized void deactivateSpectrumFailover() {
        // restart the SSO connector and clear the failover flag
        if (SSOInfoContainer.failoverActive()) {
            try {
                 SSOConnector.stop();
                 ssoImplementation = SSOConnector.start(this.context.getServletContext());
                 SSOInfoContainer.setFailoverActive(false);
                ErrorLog.log( "Connection with the Single Sign-On server has been reestablished, deactivating SPECTRUM authentication failover..." );
            } catch ( Exception e) {
                ErrorLog.log( "Error reestablishing connectivity with the Policy Server: " + e.getMessage() );
            }
        }
    }

    private boolean isUserLocked(String username, String password) {
        // check to see if user is locked
        lockoutRealm.authenticate(username, password);
        boolean locked =  lockoutRealm.isLocked(username);

        return locked;
    }

    private void writeMessageToUser(String username, String message) {
        try {
            Context ic = new InitialContext();
            Context enc = (Context) ic.lookup("java:comp/env");
            SecuritySp ssp = (SecuritySp) enc.lookup("bean/SecuritySp");
            ssp.putErrorMessage(username, message);
        } catch (Throwable e) {
            ErrorLog.logException("Error writing message to security provider:", e, true);
        }
    }

     private String[] getAuthorization(HttpServletRequest request) {

        String authorization =  request.getHeader("authorization");

        String[] credentials = null;

        if(authorization != null && authorization.toLowerCase().startsWith("basic")) {
          String base64Credentials = authorization.substring("Basic".length()).trim();
            byte[] credDecoded = DatatypeConverter.parseBase64Binary(base64Credentials);
            String authorizationString = new String(credDecoded);
            credentials = authorizationString.split(":", 2);
        }

        return credentials;

    }
     
     /*  Reads the eem-config.xml file and stores the user password failure count
      *  and lock out time
     */
     private void readEEMConfig() { 	
     	try {
     		String contextPath =  System.getProperty("catalina.home");
     		 ErrorLog.log("Loading the eem-config.xml file");
     		 String eemConfigFilePath = contextPath+"/webapps/sam/eem-config.xml";
     		 File file  = new File(eemConfigFilePath);
     		 SAXBuilder builder = new SAXBuilder();
     		 // do not resolve external entities
     		 builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
     		 builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
     		 Document doc = builder.build(file);
     		 Element root = doc.getRootElement();	
	   		 
     		 String failedAttempts = getChildText(root, "userPwFailureCount");  
     		 if (failedAttempts != null && !"0".equals(failedAttempts)) {
     			 try {
	     			 int failureCount = Integer.valueOf(failedAttempts);
	 				 if (failureCount == 1)
	 					 failureCount = 2;// to protect against onetry lockout of the user.
	 					 lockoutRealm.setFailureCount(failureCount);
	 				 DebugLog.log("User Lockout Attempts::" + failureCount);
     			 } catch (NumberFormatException nfe) {
     				 DebugLog.log("User Lockout Attempts value is wrong:" + failedAttempts + ". Default will be used.");
     			 }
     		 }
	   		 
     		 String lockTime = getChildText(root, "userLockoutTime");
     		 if (lockTime != null) {
    		 try {
	      		 int lockOutTime = Integer.valueOf(lockTime);
    			 // lock out time greater then equal to 5min ( i.e. 300sec )
    			 if (lockOutTime >= 300) { 
    				 lockoutRealm.setLockOutTime(lockOutTime);
    				 DebugLog.log("User Lockout Time::" + lockOutTime + "sec.");
    			 } else {
    				 DebugLog.log("User Lockout Time "+300+"sec.");
    			 }
    		 }  catch (NumberFormatException nfe) {
    	     		DebugLog.log("User Lockout Time value is wrong:" + lockTime + ". Default will be used.");
    	     }
    		}
    		 isEEMConfigRead = true;
    	} catch(Throwable e) {
    		ErrorLog.logException("", e, true);
    	}	
	}

	private String getChildText( Element root, String tag ) {
		String text = root.getChildTextNormalize(tag);

		if ( text == null || text.isEmpty() ) {
			text = null;
		}

		return text;
	}

	/**************** CAC Authentication Integration Changes -- Start ******************/
	 private void initializeCAC(ServletContext servletContext) {
			CACSystemConfig cacSystemConfig = CACSystemConfig.getInstance(servletContext); 
			CACInfoContainer.setCACEnabled(cacSystemConfig.getCACEnabled());
			/*
		     *  Caches the intermediate certificates specified in the soi truststore.
		     *  These will be used to reconstruct the full cert chain if it doesn't
		     *  come across during the initial SSL handshake.
		     */
		    if (CACInfoContainer.getCACEnabled()) {
				try {
				ErrorLog.log("Initializing CAC Authentication...");
				String specroot = System.getProperty("catalina.home");
				
				if (specroot == null) // fallback when catalina.home is not set
				{
					specroot = "C:/Program Files (x86)/CA/SOI/SamUI";
				}
				
				FileInputStream fis = new FileInputStream(specroot + "/conf/ssa.jks");
				try {
				trustKeystore = KeyStore.getInstance(KeyStore.getDefaultType());
				if (cacSystemConfig.getTrustKeystorePass() == null)
					trustKeystore.load(fis, "changeit".toCharArray());
				else
					trustKeystore.load(fis, cacSystemConfig.getTrustKeystorePass().toCharArray());
				} finally {
					fis.close();
				}
				
				intermediateCerts=new HashMap<X500Principal,X509Certificate>();
				Enumeration<String> trustAliases = trustKeystore.aliases();
				X509Certificate trustedCert = null;
				while (trustAliases.hasMoreElements()) 
				{ 
					trustedCert = (X509Certificate)trustKeystore.getCertificate(trustAliases.nextElement());
					if (!(trustedCert.getIssuerX500Principal().equals(trustedCert.getSubjectX500Principal())))
					{
						ErrorLog.log("Caching Intermediate Cert: " + trustedCert.getSubjectX500Principal().toString());
						intermediateCerts.put(trustedCert.getSubjectX500Principal(), trustedCert);
					}
				}
			}
		    catch (Exception e)
		    {
		    	ErrorLog.logException("Failed to load trusted certificates from keystore!", e,true);
		    }
		    
		    if ( DebugLog.DEBUG_MAX && DebugLog.debugOn("CACIntegration") )
		    {
		    	DebugLog.log("CACIntegration", "[CACAuth] cacEnabled is: " + cacSystemConfig.getCACEnabled());
				DebugLog.log("CACIntegration", "[CACAuth] crlEnabled is: " + cacSystemConfig.getCRLEnabled());
				DebugLog.log("CACIntegration", "[CACAuth] crlDP is: " + cacSystemConfig.getCRLDP());
				DebugLog.log("CACIntegration", "[CACAuth] crlURL is: " + cacSystemConfig.getCRLURL());
				DebugLog.log("CACIntegration", "[CACAuth] crlDir is: " + cacSystemConfig.getCRLDir());
				DebugLog.log("CACIntegration", "[CACAuth] crlPollInt is: " + cacSystemConfig.getCRLPollInt());
				DebugLog.log("CACIntegration", "[CACAuth] ocspEnabled is: " + cacSystemConfig.getOCSPEnabled());
				DebugLog.log("CACIntegration", "[CACAuth] ocspCertAlias is: " + cacSystemConfig.getOCSPCertAlias());
				DebugLog.log("CACIntegration", "[CACAuth] ocspAIA is: " + cacSystemConfig.getOCSPAIA());
				DebugLog.log("CACIntegration", "[CACAuth] ocspURL is: " + cacSystemConfig.getOCSPURL());
				
		    }
		    
		    if (cacSystemConfig.getCRLEnabled() && cacSystemConfig.getCRLDir() != "" )
		    {
		    	ErrorLog.log("PRE-LOADING CRLS...");
		    	CACCRLList.getInstance(cacSystemConfig);
		    	//Warn if no CRL was loaded, 
		    	//otherwise validation will fail for every cert
		    	if (CACCRLList.getCRLList().size() == 0)
		    	{
		    		ErrorLog.log("************* NO CRLS WERE LOADED *************");
		    		ErrorLog.log("***** SPECTRUM WILL NOT ACCEPT ANY USERS! *****");
		    	}
		    	
		    	CACUserCache.getInstance();
		    }
		    
			}
	}
	 
	 private boolean authenticateCAC(HttpServletRequest request, HttpServletResponse response, X509Certificate[] certs) 
				throws CRLException, KeyStoreException, 
				InvalidAlgorithmParameterException, CertPathValidatorException, 
				NoSuchAlgorithmException, CertificateException, IOException, URISyntaxException {
			CACSystemConfig cacSystemConfig = CACSystemConfig.getInstance(this.context.getServletContext()); 
			boolean cachedValidation = false;

			// Check if the certificate has been validated recently using CRL method:
			if (cacSystemConfig.getCRLEnabled() && cacSystemConfig.getCRLDir() != "")
			{
				CACUserCache.getInstance();
				HashMap<X509Certificate, ArrayList<X500Principal>> userCertCache = (HashMap) CACUserCache.getCertCache();
				if (certs.length != 0 && userCertCache.size() != 0 && userCertCache.containsKey(certs[0]))
					cachedValidation = true;
			}

			Vector <X509Certificate> certVector = new Vector<X509Certificate>();

			/* In certain cases, the entire certificate chain may not be sent along with the request
			 * for example, this is usually the case if the "Send cert then key" option is enabled on the PKI smartcard. 
			 * In this case, only 1 cert is received -
			 *  (and obviously this cert will always be the client cert). 
			 * To support this scenario - we are going to make use of certain certs cached in the soi
			 * truststore file.
			 */
			for (int i = 0; i < certs.length; i++)
			{
				/* the client cert, and every other cert that is not a self-signed (root) certificate;
				 * a self-signed client cert left out would leave an empty path, which validates */
				if (i == 0 || !(certs[i].getSubjectDN().toString().equals(certs[i].getIssuerDN().toString())))
				{
					if (DebugLog.DEBUG_MAX && DebugLog.debugOn("CACIntegration"))
					{
						DebugLog.log("CACIntegration", "Adding Client Certificate [" + i + "] to CertVector");
						DebugLog.log("CACIntegration", "DN = " + certs[i].getSubjectDN().toString());
					}
					certVector.add(certs[i]);
				}
			}
			if (!intermediateCerts.isEmpty())
			{
				while (intermediateCerts.containsKey(certVector.lastElement().getIssuerX500Principal()))
				{
					X509Certificate cachedIntermediate = intermediateCerts.get(certVector.lastElement().getIssuerX500Principal());
					if (DebugLog.DEBUG_MAX && DebugLog.debugOn("CACIntegration"))
						DebugLog.log("CACIntegration", "Adding Cached Intermediate Cert to CertVector: " + cachedIntermediate.getSubjectX500Principal().toString());
					certVector.add(cachedIntermediate);
				}
			}

			CertificateFactory cf = CertificateFactory.getInstance("X509");
			CertPath cp = cf.generateCertPath(certVector);
			PKIXParameters params = null;
			// Specify the truststore containing the trust anchor(s):
			params = new PKIXParameters(trustKeystore);

			X509CRL crl = null;

			URI ocspServer = null;
			Set<X509Certificate> ocspSet = null;
			X509Certificate ocspCert = null;
			CertStoreParameters ocspParams = null;
			CertStore ocspStore = null;

			if (cacSystemConfig.getOCSPEnabled())
			{
				if (cacSystemConfig.getOCSPAIA())
				{
					Security.setProperty("ocsp.enable", "true");
					System.setProperty("com.sun.security.enableAIAcaIssuers", "true");
				}
				else 
				{
					if (cacSystemConfig.getOCSPURL() == "")
					{
						throw new CertPathValidatorException("OCSP is enabled but no OCSP option is selected!");
					}
					else
					{
						ocspServer = new URI(cacSystemConfig.getOCSPURL());
						if (DebugLog.DEBUG_MOD && DebugLog.debugOn("CACIntegration"))
							DebugLog.log("CACIntegration", "Using the OCSP server at: " + cacSystemConfig.getOCSPURL());
					}
					ocspSet = new HashSet<X509Certificate>();
					try {
						if (cacSystemConfig.getOCSPCertAlias() == null)
							throw new Exception("OCSP Cert Alias is null!");
						ocspCert = (X509Certificate) trustKeystore.getCertificate(cacSystemConfig.getOCSPCertAlias());
					} catch (Exception e)
					{
						throw new CertPathValidatorException("Failed to load OCSP Server certificate from keystore!", e);
					}
					ocspSet.add(ocspCert);
					ocspParams = new CollectionCertStoreParameters(ocspSet);
					ocspStore = CertStore.getInstance("Collection",ocspParams);
					params.addCertStore(ocspStore);
					Security.setProperty("ocsp.enable", "true");
					Security.setProperty("ocsp.responderURL", cacSystemConfig.getOCSPURL());
					Security.setProperty("ocsp.responderCertSubjectName", ocspCert.getSubjectX500Principal().getName());
				}
			}
			if (cacSystemConfig.getCRLEnabled() && cacSystemConfig.getCRLDir() != "")
			{
				if (DebugLog.DEBUG_MOD && DebugLog.debugOn("CACIntegration"))
					DebugLog.log("CACIntegration", "Checking CRL expiration dates...");
				HashMap<X500Principal, Date> expList = (HashMap) CACCRLList.getExpList();
				for (X509Certificate currentCert : (List<X509Certificate>) (List) cp.getCertificates())
				{
					X500Principal currentIssuer = currentCert.getIssuerX500Principal();
					Date currentDate = new Date();
					if (DebugLog.DEBUG_MAX && DebugLog.debugOn("CACIntegration"))
					{
						DebugLog.log("CACIntegration", "Current Cert: " + currentCert.getSubjectX500Principal().toString());
						DebugLog.log("CACIntegration", "Current Issuer: " + currentIssuer.toString());
						DebugLog.log("CACIntegration", "Current Date: " + currentDate.toString());
					}
					if (expList.containsKey(currentIssuer))
					{
						if (DebugLog.DEBUG_MAX && DebugLog.debugOn("CACIntegration"))
							DebugLog.log("CACIntegration", "CRL Expiration Date: " + expList.get(currentIssuer).toString());
						if (currentDate.after(expList.get(currentIssuer)))
						{
							throw new CertPathValidatorException("CRL for Issuer " + currentIssuer.toString() + " has expired. Cannot Validate Certificate.");
						}
					}
					else
					{
						throw new CertPathValidatorException("No CRL loaded for Issuer " + currentIssuer.toString() + ". Cannot Validate Certificate.");
					}
				}
			}
			
			if (cacSystemConfig.getCRLEnabled() && !cachedValidation)
			{
				if (cacSystemConfig.getCRLDP()) {
					System.setProperty("com.sun.security.enableCRLDP", "true");		
				}
				else if (cacSystemConfig.getCRLURL() != "")
				{
					ErrorLog.log("Using CRL located at: " + cacSystemConfig.getCRLURL());
					URL crlURL = null;				
					URLConnection crlConnection = null;
					DataInputStream crlURLStream = null;
					String URLs[] = cacSystemConfig.getCRLURL().split( " " );

					for (int ii=0; ii < URLs.length; ii++)
					{
						try {
							crlURL = new URL (URLs[ii]);
						} catch (Exception e) {
							ErrorLog.log("authenticate - Bad CRL-URL>"+URLs[ii]+"<");
							continue;
						}

						try {
							crlConnection = crlURL.openConnection();
						} catch (Exception e) {
							ErrorLog.log("authenticate - Bad connect (CRL-URL)>" + URLs[ii] + "<");
							continue;
						}
						crlConnection.setDoInput(true);
						crlConnection.setUseCaches(false);
						if (crlConnection.getContentType().equals("application/pkix-crl"))
						{
							crlURLStream = new DataInputStream (crlConnection.getInputStream());
							try {
								crl = (X509CRL) cf.generateCRL (crlURLStream);
							} finally {
								crlURLStream.close();
							}
							ErrorLog.log("CRL Loaded. Issuer DN: " + crl.getIssuerDN().toString());
							params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters (Collections.singletonList(crl))));
						}	
					}
				}
				else if (cacSystemConfig.getCRLDir() == "")
				{
					throw new CertPathValidatorException("CRL is enabled but no CRL option is selected!");
				}
				else
				{
					CACCRLList.getInstance(cacSystemConfig);
					HashMap<X500Principal, X509CRL> theCRLs = (HashMap) CACCRLList.getCRLList();
					if (theCRLs.size() == 0)
						throw new CertPathValidatorException("No CRLs are loaded");
					for (X500Principal currentIssuer : theCRLs.keySet())
					{
						params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters (Collections.singletonList(theCRLs.get(currentIssuer)))));
						if (DebugLog.DEBUG_MAX && DebugLog.debugOn("CACIntegration"))
							DebugLog.log("CACIntegration", "CRL Loaded. Issuer DN: " + theCRLs.get(currentIssuer).getIssuerDN().toString());
					}

				}
			}
			/* If the certificate was cached, simply return authenticated, 
			 * otherwise perform the CRL & OCSP validation. */

			boolean certValid = false;

			if (cacSystemConfig.getCRLEnabled() && cachedValidation)
			{
				if (DebugLog.DEBUG_MOD && DebugLog.debugOn("CACIntegration"))
					DebugLog.log("CACIntegration", "Certificate has been cached, skipping validation...");
				certValid = true;
			}
			else
			{
				CertPathValidator cpv = CertPathValidator.getInstance("PKIX");
				PKIXCertPathValidatorResult cpv_result = (PKIXCertPathValidatorResult) cpv.validate(cp, params);
				X509Certificate trustedCert = cpv_result.getTrustAnchor().getTrustedCert();
				if (trustedCert == null)
					ErrorLog.log("Trusted Cert = NULL");
				else 
				{
					if (DebugLog.DEBUG_MAX && DebugLog.debugOn("CACIntegration"))
					DebugLog.log("CACIntegration", "Trusted CA DN = " + trustedCert.getSubjectDN());
					certValid = true;
					if (cacSystemConfig.getCRLEnabled())
					{
						CACUserCache ucache = CACUserCache.getInstance();
						ucache.addCert(certs[0], cp);
					}
				}
			}
			return certValid;

		}
		/*
	     *  CAC Authentication Integration Changes -- End
	     *  
	     */
		@Override
		protected boolean doAuthenticate(Request request,
				HttpServletResponse response) throws IOException {
			return authenticate(request,response);
		}

}
