package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.client.config.RemoteConfigFileParser;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.sound.AudioPlayer;
import com.rendato.spectrum.app.sound.HttpAudioInputStreamRetriever;
import com.rendato.spectrum.app.swing.config.BrandedApplicationConfig;
import com.rendato.spectrum.app.swing.config.DefaultUIConfig;
import com.rendato.spectrum.app.swing.config.JarConfigFileParser;
import com.rendato.spectrum.app.swing.image.HttpImageRetriever;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.window.LocalePrompt;
import com.rendato.spectrum.app.swing.window.LoginPrompt;
import com.rendato.spectrum.app.swing.window.RegisteredView;
import com.rendato.spectrum.app.swing.window.SplashDialog;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.common.Compressor;
import com.rendato.spectrum.app.util.common.LocaleInfo;
import com.rendato.spectrum.app.util.config.ApplicationConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceEvent;
import com.rendato.spectrum.app.util.preferences.PreferenceListener;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.global.VersionResource;
import com.rendato.util.MutableInt;
import com.rendato.util.expression.parse.DefaultParseContext;
import com.rendato.util.expression.parse.ExpressionParser;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.net.http.Authenticator;
import com.rendato.util.net.http.GetMethod;
import com.rendato.util.net.http.Header;
import com.rendato.util.net.http.HttpConnectionManager;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.sso.SSOToken;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.common.FeatureControl;
import com.ca.sam.common.GenericRequest;
import com.ca.sam.common.servicediscovery.SDDebug;
import com.ca.sam.common.util.CommonUtil;
import com.ca.sam.common.util.GetL10nBundlesRequest;
import com.ca.sam.common.util.GetL10nBundlesResponse;
import com.ca.sam.common.util.GetL10nLocalesRequest;
import com.ca.sam.common.util.GetL10nLocalesResponse;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.jdom.Element;

/**
 * Base class for applet and application launchers.
 */
public abstract class ClientAppBase extends JApplet implements PreferenceListener {

	private static final long serialVersionUID = 1L;

	private static final String TOOLTIP_PREF = "tooltip-delay";

	private static final String LOCALE_PREF = "locale";

	private static final String LAF_PREF = "look-and-feel";

	private static final String TIMEZONE_PREF = "time-zone";

	private static final String LOGIN_INFO_FILENAME = ".oneclick";

	private static final String PROXY = "Proxy";

	private static ImageIcon appImage;

	private static String manualContext = null;

	private static String manualTopic = null;

    private static boolean hasFatalError = false;

	public enum LOCALE_OPTION {
		DASHBD(false),
		CLIENT(false),
		CHOICE(false),
		FORCED(false),
        CUSTOM(false),
		DEBUG(true),
		ALLLOC(true);
		
		private boolean hidden = false;
		
		/**
		 * Null or unknown option names map to DASHBD instead of throwing.
		 */
		public static LOCALE_OPTION fromString(String option) {
			LOCALE_OPTION opt = DASHBD;
			try {
				opt = valueOf(option);
			} catch (Exception e) { }
			return opt;
		}
		
		LOCALE_OPTION(boolean userHidden) {
			this.hidden = userHidden;
		}
		
		/**
		 * Only DEBUG and ALLLOC are marked hidden.
		 */
		public boolean isHidden() {
			return hidden;
		}
	}
	
	public static final Locale SYSTEM_LOCALE = LocaleManager
			.getApplicationLocale();

	public static final TimeZone SYSTEM_TIMEZONE = TimeZone.getDefault();

	/**
	 * The client resource parameter name.
	 */
	private static final String RESOURCE_PARAMETER = "resources";

	private static Thread mainThread;

	/**
	 * Splash dialog to be instantiated in the very first moments after start-up
	 * to cover the application initialization.
	 */
	protected static volatile SplashDialog splashDialog = null;

	/**
	 * Single sign on debug name.
	 */
	private static final String SSO_DEBUG_NAME = "SSOConsoleDebug";

	/**
	 * The remote base URL.
	 */
	protected static URL codeBase;
	/**
	 * URL that points to general non-standard images
	 */
	protected static URL customImgCodeBase;

	/**
	 * User name.
	 */
	protected static String userName;

	/**
	 * The application name.
	 */
	protected String appName;

	/**
	 * The application context.
	 */
	protected DefaultApplicationContext appContext;

	static {
		DebugLog.addModule(SSO_DEBUG_NAME, SSO_DEBUG_NAME, "Single Sign-On", false);
		// The catalyst module is registered only if absent, so an existing registration keeps its
		// state.
		if (false == DebugLog.isRegisteredModule("com.rendato.spectrum.app.topo.common.catalyst")) {
			DebugLog.addModule("com.rendato.spectrum.app.topo.common.catalyst", "CATALYST",
					"Catalyst Integration", false);
		}
		ResourceManager.addResourceBundle("com.rendato.spectrum.app.client.jnlp.package");
	}

	/**
	 * Returns the command line parameter argument values for the specified
	 * parameter.
	 * 
	 * @param args
	 *            The command line arguments.
	 * @param paramName
	 *            The parameter name.
	 * @return An array of values. The array will be empty if the parameter was
	 *         not specified.
	 */
	protected static String[] getCommandLineParams(String[] args,
                                                   String paramName) {

		ArrayList<String> pl = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals(paramName)) {
				// Values are the arguments after the parameter name, up to the next argument that
				// starts with "-". A value that itself starts with "-" ends the list. For example,
				// {"-user", "bob", "-port", "80"} gives {"bob"} for "-user".
				for (int j = i + 1; j < args.length && !args[j].startsWith("-"); j++) {
					pl.add(args[j]);
				}
			} else {
				// see if the values are encoded in the same argument,
				// separated from the parameter name by a space
				int index = args[i].indexOf(paramName + " ");
				if (index >= 0) {
					StringTokenizer st = new StringTokenizer(args[i]
							.substring(index + paramName.length()));
					while (st.hasMoreTokens()) {
						pl.add(st.nextToken());
					}
				}
			}
		}
		// Values from repeated occurrences accumulate in order. The result is never null; it is
		// empty when the parameter is absent.
		return pl.toArray(new String[0]);
	}

	/**
	 * Parses the command line parameters and sets the debug state accordingly.
	 * 
	 * @param args
	 *            The command line parameters.
	 */
	private void parseDebug(String[] args) {
		// default to not add any new module
		DebugLog.setModuleState("allmodules", false);
		// debug
		String[] dl = getCommandLineParams(args, "-debug");
		int level = 0;
		if (dl.length > 0) {
			int i = 0;
			// "level=" is honoured only as the first value. max, mod and min map to 3, 2 and 1;
			// any other word leaves the level at 0.
			if (dl[0].startsWith("level=")) {
				i++;
				int index = dl[0].indexOf('=');
				String levelStr = dl[0].substring(index + 1);
				if (levelStr.equalsIgnoreCase("max")) {
					level = 3;
				} else if (levelStr.equalsIgnoreCase("mod")) {
					level = 2;
				} else if (levelStr.equalsIgnoreCase("min")) {
					level = 1;
				}
			}
			for (; i < dl.length; i++) {
				String reg = dl[i];
				int index = reg.indexOf('=');
				// Entries without '=' are ignored. Only the exact value "on" enables a module;
				// anything else adds it switched off.
				if (index >= 0) {
					String modName = reg.substring(0, index).trim();
					boolean on = false;
					String onStr = reg.substring(index + 1).trim();
					on = "on".equals(onStr);
					// check for abbreviated mod name
					String debugModNames[] = modName.split("~");
					// The entry format is name~abbreviation~description. For example, "net~N=on"
					// adds module "net" with abbreviation "N", an empty description, and debugging
					// on.
					String strMod = debugModNames[0];
					String strAbbr = (debugModNames.length < 2) ? "" : debugModNames[1];
					String strName = (debugModNames.length < 3) ? "" : debugModNames[2];
					// add new module (or replace existing module state)
					DebugLog.addModule(strMod, strAbbr, strName, on);
					// Naming an enabled module without an explicit level raises the level to max
					// (3).
					if (on && level == 0) {
						// if there is a module to debug, and the level wasn't
						// set, set the level to max
						level = 3;
					}
				}
			}
		}
		DebugLog.setDebugLevel(level);
	}

	/**
	 * Constructs a <code>ClientAppBase</code>.
	 * 
	 * @param args
	 *            The command line arguments.
	 * @param appName
	 *            The application name.
	 */
	protected ClientAppBase(String[] args, String appName) {
		this.appName = appName;

		// flag the console as running
		DefaultApplicationContext.setGlobalParameter(
				"com.rendato.common.console.flag", String.valueOf(true));

		// store main thread for fatal error handling
		mainThread = Thread.currentThread();

		// Set the Look and Feel to something appropriate for the platform
		try {
			// This gives a default look and feel. setLookAndFeel later replaces it only if the
			// preference names a class that loads.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			System.out
					.println(ResourceManager.formatString(
							ClientAppBase.class, "ErrorSettingLookNFeel",
							new String[] { e.toString() }));
		}

		// set up url resource loading for image loading
		try {
			BasicService bs = (BasicService) ServiceManager
					.lookup("javax.jnlp.BasicService");
			// The codebase comes from the JNLP BasicService. Outside Web Start the lookup throws,
			// and the -host and -port arguments are used instead.
			codeBase = bs.getCodeBase();
			if (codeBase != null) {
				int port = codeBase.getPort();

				String protocol = codeBase.getProtocol().startsWith("https") ? "https://"
						: "http://";
				StringBuffer customPathBuffer = new StringBuffer(protocol);
				customPathBuffer.append(codeBase.getHost());

				if (port != -1) {
					customPathBuffer.append(":");
					customPathBuffer.append(Integer.toString(port));
				}

				customPathBuffer
						.append("/customimages/");

				customImgCodeBase = new URL(customPathBuffer.toString());
			}
		} catch (Throwable e) {
			Throwable ex = e;

			String[] hl = getCommandLineParams(args, "-host");
			String[] pl = getCommandLineParams(args, "-port");
			if (hl.length > 0 && pl.length > 0) {
				// fall back to the host and port given on the command line
				try {
					String host = hl[0];
					int port = Integer.parseInt(pl[0]);
					// The fallback is always plain http with the fixed path /sam/.
					codeBase = new URL("http://" + host + ":" + port + "/sam/");
					customImgCodeBase = new URL("http://" + host + ":" + port
							+ "/customimages/"); 
				} catch (Throwable e1) {
					ex = e1;
				}
			}

			// Without a codebase the application cannot reach the server. fatalError shows the
			// message and exits, because this still runs on the main thread.
			if (codeBase == null) {
				fatalError(ResourceManager
						.formatString(ClientAppBase.class,
								"CouldnotObtainCodebase",
								new String[] { ex.toString() }));
			}
		}
		// Debug modules are set up before the SSO logging below checks DebugLog.debugOn.
		parseDebug(args);

		String[] compress = getCommandLineParams(args, "-compress");
		if (compress != null && compress.length > 0) {
			Compressor.setCompressionLevel(compress[0]);
		}

		// The SSO parameter names carry no leading "-". A URL parameter name is what turns SSO on;
		// the cookie name and token only configure it.
		String[] ssoUrlParam = getCommandLineParams(args, "ssoUrlParam");
		if (ssoUrlParam != null && ssoUrlParam.length > 0) {
			SSOToken.setParameterName(ssoUrlParam[0]);
			SSOToken.setEnabled(true);
		}

		String[] ssoCookieName = getCommandLineParams(args, "ssoCookieName");
		if (ssoCookieName != null && ssoCookieName.length > 0) {
			SSOToken.setTokenName(ssoCookieName[0]);
		}

		String[] ssoTokenValue = getCommandLineParams(args, "ssoToken");
		if (ssoTokenValue != null && ssoTokenValue.length > 0) {
			SSOToken.writeToken(ssoTokenValue[0]);
		}

		if (DebugLog.DEBUG_MAX && DebugLog.debugOn(SSO_DEBUG_NAME)) {
			if (SSOToken.getEnabled()) {
				DebugLog.log(SSO_DEBUG_NAME, "Single Sign-On is enabled");
				DebugLog.log(SSO_DEBUG_NAME, "SSO URL Parameter Name="
						+ SSOToken.getParameterName());
				DebugLog.log(SSO_DEBUG_NAME, "SSO Cookie Name="
						+ SSOToken.getTokenName());
				DebugLog.log(SSO_DEBUG_NAME, "SSO token present="
						+ (SSOToken.getToken() != null));
			} else {
				DebugLog.log(SSO_DEBUG_NAME,
						"Single Sign-On has not been enabled");
			}
		}

		// turn on any service discovery debugging
		SDDebug.debugOn();

		// add a remote image retriever
		ImageMap.addRetriever(new HttpImageRetriever(codeBase.getProtocol(),
                                                     codeBase.getHost(),
                                                     codeBase.getPort(),
                                                     codeBase.getPath(),
                                                     customImgCodeBase.getPath()));
		// add a remote audio retriever
		AudioPlayer.addRetriever(new HttpAudioInputStreamRetriever(codeBase
				.getProtocol(), codeBase.getHost(), codeBase.getPort(),
				codeBase.getPath()));

		// The authentication request below uses a relative query, so the URL base has to be set
		// before authenticateUser runs.
		HttpMethod.setURLBase(codeBase);

		// authenticate the user
		authenticateUser(args);

		// Locale negotiation talks to the server, so it happens after authentication.
		if (FeatureControl.CUSTOM_LOCALES.isActive()) {
			handleLocaleOptions(args);
		}
		// set up view registrations
		ViewRegistry.registerViewClass(ConsoleView.class,
				ConsoleView.ATTRIBUTE_NAME, false, null);

		ResourceManager
				.addResourceBundle("com.rendato.spectrum.app.console.client.package"); 

		// register indicator context objects
		ServerStatusDialog.registerContextObject();
		ServiceStatusListener.registerContextObject();
		// register static memory dialog
		ConsoleMemoryDialog.registerContextObject();
		// register client messages dialog
		ClientMessagesDialog.registerContextObject();

		// This creates appContext and may exit the program if the server reported an
		// initialization error. Nothing above this call may use appContext.
		setClientAppContext(args);

		// add user name to application context (needed initially by the
		// preferences manager)
		appContext
				.setParameter(
						"user.name",
						"request", userName);
		// The user name is known only after authenticateUser, and the server's Authorization
		// header may have replaced it there.
		appContext.setParameter("user.name",
					"global", userName);
		
		// initialize the compression utility
		Compressor.init(appContext);

		// prepare any sub-app config preload instructions
		HashMap<String, List<String>> preLoadConfigMap = new HashMap<String, List<String>>();

		String[] subAppNames = appContext.getSubAppNames();
		for (int i = 0; i < subAppNames.length; i++) {
			ApplicationContext subAppContext = appContext
					.getSubAppContext(subAppNames[i]);
			if (subAppContext != null) {
				// collect the configs to preload
				List<String> preLoadConfigList = new ArrayList<String>();

				// The sub-application's own config XML is preloaded first, then the
				// semicolon-separated preload list.
				String subAppConfigName = subAppContext.getParameter(
						"app-config-xml",
						"sub-application");
				if (subAppConfigName != null) {
					preLoadConfigList.add(subAppConfigName);
				}

				String preLoadConfigs = subAppContext
						.getParameter(
								"com.rendato.spectrum.client.preload.config",
								"sub-application");
				if (preLoadConfigs != null) {
					StringTokenizer st = new StringTokenizer(preLoadConfigs,
							";");
					while (st.hasMoreTokens()) {
						String name = st.nextToken().trim();
						preLoadConfigList.add(name);
					}
				}

				String contextRegs = subAppContext.getParameter(
						"com.rendato.spectrum.client.context.registrations",
						"sub-application");
				ContextFactory.registerContextObjects(contextRegs);

				String resources = subAppContext.getParameter(
						"com.rendato.spectrum.client.resources",
						"sub-application");
				if (resources != null) {
					StringTokenizer st = new StringTokenizer(resources, ";");
					while (st.hasMoreTokens()) {
						String bundleName = st.nextToken().trim();
						ResourceManager.addResourceBundle(bundleName);
					}
				}

				String expImports = subAppContext.getParameter(
						"com.rendato.spectrum.expression.imports",
						"sub-application");
				if (expImports != null) {
					// All these lists are semicolon separated, and each token is trimmed before
					// use.
					StringTokenizer st = new StringTokenizer(expImports, ";");
					while (st.hasMoreTokens()) {
						String className = st.nextToken().trim();
						ExpressionParser.addImport(className);
					}
				}
				String viewRegistries = subAppContext.getParameter(
						"com.rendato.spectrum.client.view.registrations",
						"sub-application");
				ViewRegistry.registerViews(viewRegistries);

				// Do bus registrations for static message listeners
				String busRegs = subAppContext.getParameter(
						"com.rendato.spectrum.client.bus.registrations",
						"sub-application");
				if (busRegs != null) {
					WindowBus bus = WindowBus.getBus(null);
					StringTokenizer st = new StringTokenizer(busRegs, ";");
					while (st.hasMoreTokens()) {
						String className = st.nextToken().trim();
						try {
							// Each class needs a public no-argument constructor and must implement
							// EventListener. A class that fails is reported and skipped; the
							// others are still registered.
							Class<?> c = Class.forName(className);
							bus.registerStaticMessageListener((EventListener) c
									.newInstance());
						} catch (Throwable e) {
							System.err.println("Error adding bus registration: "
									+ e);
						}
					}
				}
				// Only sub-applications with at least one config are given to the preloader.
				if (preLoadConfigList.size() > 0) {
					preLoadConfigMap.put(subAppNames[i], preLoadConfigList);
				}
			}
		}

		// preload application config xml
		try {
			RemoteConfigFileParser configParser = (RemoteConfigFileParser) ContextFactory
					.constructContextObject(
							"com.rendato.spectrum.app.util.config.configFileParser",
							"global", appContext);
			configParser.preLoadConfigs(preLoadConfigMap);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// get application resources from the applicationConfig for each
		// sub-application
		for (int i = 0; i < subAppNames.length; i++) {
			ApplicationContext subAppContext = appContext
					.getSubAppContext(subAppNames[i]);
			if (subAppContext != null) {
				try {
					ApplicationConfig appConfig = (ApplicationConfig) ContextFactory
							.getContextObject(
									"com.rendato.util.config.applicationConfig",
									"sub-application",
									subAppContext);

					Iterator iter = appConfig
							.getElementIterator("resources");
					while (iter != null && iter.hasNext()) {
						Element el = (Element) iter.next();
						String resources = el.getTextNormalize();
						if (resources != null) {
							StringTokenizer st = new StringTokenizer(resources,
									";");
							while (st.hasMoreTokens()) {
								String bundleName = st.nextToken().trim();
								ResourceManager.addResourceBundle(bundleName);
							}
						}
					}
				} catch (Throwable e) {
				}
			}
		}
		// fall back to English if the locale is not supported
		verifyAndForceSupportedLocale();

		// add a listener for the locale and tooltip preferences
		PreferenceManager prefManager = null;
		try {
			prefManager = (PreferenceManager) ContextFactory.getContextObject(
					"com.rendato.PreferenceManager",
					"global", appContext);
		} catch (Throwable e) {
			DebugLog.log("Failed to obtain reference to PreferenceManager."); 
		}

		// config based branding
		BrandedApplicationConfig.init(appContext);

		if (prefManager != null) {
			String localeStr = prefManager.getString("common",
					ClientAppBase.LOCALE_PREF, "");
			Locale locale = decodeLocale(localeStr);
			// An empty or missing preference decodes to null and leaves the current default locale
			// in place.
			if (locale != null) {
				Locale.setDefault(locale);
			}
			// fall back to English if the locale is not supported
			verifyAndForceSupportedLocale();
			prefManager.addPreferenceListener("common",
					ClientAppBase.LOCALE_PREF, this);
			
			String lookAndFeelStr = prefManager.getString("common",
                                                          ClientAppBase.LAF_PREF, "");
            
			String timeZonePref = prefManager.getString("common",
					ClientAppBase.TIMEZONE_PREF, "");
			
			// An empty or unknown class name makes UIManager throw. The exception is swallowed and
			// the current look and feel is kept.
			setLookAndFeel(lookAndFeelStr);

			if (timeZonePref.length() > 0) {
				// TimeZone.getTimeZone returns GMT, not null, for an unrecognized ID.
				TimeZone tz = TimeZone.getTimeZone(timeZonePref);
				if (tz != null) {
					TimeZone.setDefault(tz);
				}
			}
			prefManager.addPreferenceListener("common",
					ClientAppBase.TIMEZONE_PREF, this);
		}

		// get the image name
		String image_name = VersionResource.getProductSuiteAppImageLocation();
		if (image_name != null && image_name.length() > 0) {
			// After construction appImage is never null; if no image is found it is an empty icon.
			appImage = ImageMap.getImage(image_name);
		}

		// fall back to an empty icon
		if (appImage == null)
			appImage = new ImageIcon();

		// set up the default color mapping
		ColorMap.setupDefaultColors(appContext);

		try {
			// load the default UI configuration
			RefConfigFactory refConfigFactory = (RefConfigFactory) ContextFactory
					.constructContextObject("com.rendato.util.config.refConfigFactory",
							"sub-application", appContext);

			String defaultsXMLFileName = VersionResource.getUIDefaultsFileName();

			JarConfigFileParser jarConfigFileParser = (JarConfigFileParser) ContextFactory
					.getContextObject(JarConfigFileParser.ATTRIBUTE_NAME,
							"global", appContext);

			// parse the top-level config element
			if (defaultsXMLFileName == null 
					|| defaultsXMLFileName.length() == 0) {
				// This built-in defaults file is used when the version resource names none.
				defaultsXMLFileName = "com/rendato/spectrum/app/client/jnlp/operator-console-defaults.xml"; 
			}
			
			Element element = jarConfigFileParser.parseRootElement(
					defaultsXMLFileName, null, appContext, false);

			// get a ref to the defaults config
			DefaultUIConfig uiConfig = (DefaultUIConfig) refConfigFactory
					.getConfigObject(element, new DefaultParseContext(),
							DefaultUIConfig.class, null);

			// The attribute configuration is preloaded on the global thread pool. Failures there
			// are only printed.
			ThreadPool.addToGlobalQueue(new ThreadTask() {
				@Override
				public void performTask() {
					try {
						// preload the attribute configuration
						ClientAttributeConfig attrConfig = (ClientAttributeConfig) ContextFactory
								.getContextObject("com.rendato.util.attribute.attrConfig",
										"application",
										appContext);
						attrConfig.preload();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public String getName() {
					return "ClientAppBase";
				}
			});
		} catch (Exception e) { 
			System.out.println(ResourceManager
					.formatString(ClientAppBase.class,
							"ErrorSettingDefaultProperties", new String[] { e
									.toString() }));
		}

		// Get http port number if empty, set default domain
		int httpPort = codeBase.getPort();

		if (httpPort < 0) {
			httpPort = codeBase.getProtocol().startsWith("https") ? 443 : 80;
		}

		int toolTipDelay = 10;
		if (prefManager != null) {
			toolTipDelay = prefManager.getInteger("common",
					ClientAppBase.TOOLTIP_PREF, toolTipDelay);
			prefManager.addPreferenceListener("common",
					ClientAppBase.TOOLTIP_PREF, this);
		}

		// The preference is in seconds, and the default of 10 gives a 10000 ms dismiss delay.
		// Values above 2147483 overflow int.
		ToolTipManager.sharedInstance().setDismissDelay((toolTipDelay * 1000));
	}

	private void handleLocaleOptions(String args[]) {
		String[] locOpt = getCommandLineParams(args, "-localeOption"); 
		
		// Without -localeOption nothing changes.
		if (null == locOpt 
				|| locOpt.length < 1 ) {
			return;
		}

		// An unknown or malformed option falls back to DASHBD. CLIENT keeps the client locale, and
		// DEBUG and ALLLOC change nothing here.
		LOCALE_OPTION localeOption = LOCALE_OPTION.fromString(locOpt[0]);
		if (LOCALE_OPTION.CLIENT == localeOption) {
			return;
		}
		
		// This list is read for every option but used only by CUSTOM, DASHBD and FORCED.
		List<LocaleInfo> localeInfos = getLocaleList(args);
		
		switch (localeOption) {
			case CHOICE:
				// let the user choose from the locales offered by the server
				try {
					// get a list of locales to pass along as a request
					GenericRequest req = new GenericRequest("dynamicJNLP/getL10nLocales", 0L,
							new GetL10nLocalesRequest(LocaleManager.getApplicationLocale()));
					// prepare to read the status
					MutableInt status = new MutableInt(0);
					// get the object
					GetL10nLocalesResponse res = (GetL10nLocalesResponse)
							HttpUtils.getObject(req, status, true);
					// examine for a non-null response to build the list of locales
					if (null != res 
							&& status.intValue() == 200 ) {
						List<LocaleInfo> localeList = res.getLocaleList();
						// create the selector based on responses
						if (null != localeList) {
							System.out.println(localeList);
							// An off-screen frame gives the prompt a parent window. A cancelled
							// choice ends the program.
							JFrame hidden = new JFrame(ResourceManager.getString(ClientAppBase.class, "Locale"));
							hidden.setBounds(-1000, -1000, 0, 0);
							hidden.setVisible(true);
							LocalePrompt localePrompt = new LocalePrompt(
									JOptionPane.getFrameForComponent(hidden),
									localeList,
									LocaleManager.getApplicationLocale());
							LocaleInfo localeChoice = localePrompt.getChosenLocale();
							hidden.dispose();
							if (null == localeChoice) {
								System.exit(0); // user cancelled
							}
							// In this branch the locale is forced before the bundles are fetched.
							// If the bundle request fails, the locale stays forced without an
							// override bundle.
							LocaleManager.forceLocale(localeChoice.getLocale());
							// do a full bundle get if choice was not BuiltIn
							if (false == localeChoice.isBuiltIn()) {
								GetL10nBundlesRequest bundleReq = 
										new GetL10nBundlesRequest(localeChoice);
								GenericRequest genReq = 
										new GenericRequest("dynamicJNLP/getL10nBundles", 0L, bundleReq);
								GetL10nBundlesResponse bundleRes =
										(GetL10nBundlesResponse) HttpUtils.getObject(genReq,
																					 status,
																					 true);
								// attempt to add resource manager override bundle
								// with requested locale
								if (null != bundleRes 
										&& status.intValue() == 200) {
									// try to get the provided bundle
									Properties bundle = 
											bundleRes.getResponseBundle(localeChoice);
									if (null != bundle) {
										// set our forced locale and add the resource
										LocaleManager.setOverrideLocale(localeChoice.getLocale());
										// this is our bundle, add it
										ResourceManager.addOverridePropertiesBundle(localeChoice.getLocale(),
																					bundle);
									}
								}
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			case CUSTOM:
			case DASHBD:
			case FORCED:
				// Only the first listed locale is used. Built-in locales skip the bundle request,
				// and the locale is forced even when the request fails.
				if (null != localeInfos
						&& localeInfos.size() > 0) {
					// use the first entry
					LocaleInfo info = localeInfos.get(0);
					// attempt to get the l10n bundles
					if (false == info.isBuiltIn()) {
						try {
							GenericRequest req = new GenericRequest("dynamicJNLP/getL10nBundles",
																	0L,
																	new GetL10nBundlesRequest(info));
							MutableInt status = new MutableInt(0);
							GetL10nBundlesResponse res = (GetL10nBundlesResponse)
									HttpUtils.getObject(req, status, true);
							// The override is applied only with HTTP 200, a response status of OK,
							// and a non-null bundle.
							if (null != res 
									&& status.intValue() == 200
									&& GetL10nBundlesResponse.STATUS.OK == res.getResponseStatus(info)) {
								Properties bundle = res.getResponseBundle(info);
								if (null != bundle) {
									// try to set the properties bundle as override
									LocaleManager.setOverrideLocale(info.getLocale());
									// this is our bundle, add it
									ResourceManager.addOverridePropertiesBundle(info.getLocale(),
																				bundle);
								}
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					// set the locale
					LocaleManager.forceLocale(info.getLocale());

				}
				break;
			default:
				break;
		}
	}
	
	private List<LocaleInfo> getLocaleList(String args[]) {
		List<LocaleInfo> locales = new ArrayList<LocaleInfo>();
		String[] locList = getCommandLineParams(args, "-localeList");
		if (null != locList) {
			if (locList.length > 0) {
				// Only the first value after -localeList is read. Spaces are removed and commas
				// separate entries, so "a, b" gives two entries. Unparseable entries are printed
				// and dropped.
				String[] locVals = locList[0].trim().replaceAll(" ","").split(",");
				for (String val : locVals) {
					LocaleInfo info = LocaleInfo.fromString(val);
					if (null != info) {
						locales.add(info);
					} else {
						System.out.println("Cannot parse locale value: '"+val+"'");
					}
				}
			}
		}
		return locales;
	}

	/**
	 * Set up the client application context.
	 * 
	 * @param args
	 *            The arguments.
	 */
	private void setClientAppContext(String[] args) {

		// The splash is shown before the context is built, to cover its loading time.
		splashDialog = new SplashDialog(true, null);
		splashDialog.setVisible(true);

		// Look for specified splash timeout seconds to override the default
		// splash close timer start...
		for (String arg : args) {
			// The prefix match ignores case, and only the first matching argument is used. The
			// value after '=' is in seconds; for example, -splash=5 gives 5000 ms. A missing or
			// bad number is logged and the default timer is kept.
			if (arg.toUpperCase(Locale.ENGLISH).startsWith("-SPLASH")) {
				try {
					String strTimeout = arg.substring(1 + arg.indexOf("="));
					long lTimeout = Long.parseLong(strTimeout.trim());
					splashDialog.setCloseSplashTimer((lTimeout * 1000));
					DebugLog.log("SplashTimeout=" + lTimeout);
				} catch (Exception ex) {
					ErrorLog.log("Cannot parse splash timeout value.  Value=" + arg);
				}

				break;
			}
		}

		appContext = new ClientApplicationContext(appName);

		String errMsg = appContext.getParameter("ErrorMsg"
				, "application");
		
		// A missing ErrorMsg means initialization succeeded.
		if (null == errMsg) return;

		// the server reported an initialization error: show it and exit
		final MutableInt waitLonger = new MutableInt(0);
		try {
			splashDialog.setVisible(false);
			splashDialog.dispose();
			// Clearing the splash makes fatalErrorInt choose another parent. fatalErrorInt is
			// called directly here, so the fatal-error flag is not set.
			splashDialog = null;
			SwingUtilities.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					fatalErrorInt(ResourceManager.formatString(SplashDialog.class.getName()
															   + ".InitErrorFormat",
													new Object[] { errMsg }), true);
				}
			});

		} catch (Throwable e1) {
		}
		// waitLonger is never changed, so the program exits here if fatalErrorInt returns.
		if (0 == waitLonger.intValue()) {
			System.exit(0);
		}
		return;

	}

	/**
	 * Verify selected locale is one that is supported. 
	 * If not replace user locale with English.
	 */
	private void verifyAndForceSupportedLocale() {
		String iStr = "I";
		// Lower-casing "I" under the user locale must give "i". Locales where it does not, such as
		// Turkish with its dotless i, are replaced by English for both the JVM default and
		// LocaleManager.
		if (!iStr.toLowerCase(LocaleManager.getUserLocale()).equals("i")) {
			// locales with a non-standard lower case 'I' are not supported,
			// so force English
			Locale.setDefault(Locale.ENGLISH);
			LocaleManager.forceLocale(Locale.ENGLISH);
		}
	}

	/**
	 * Sets the look and feel for the current user.
	 */
	protected void setLookAndFeel(String lafClass) {

		try {			
			UIManager.setLookAndFeel(lafClass);
		} catch (Exception e) {

		}

		// use basic UI delegates and tree icons under GTK
		LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
		String currentLookAndFeel = lookAndFeel.getName();
		// Under GTK, basic UI delegates and tree icons are used in place of the look and feel's
		// own.
		if (currentLookAndFeel.indexOf("GTK") != -1) {
			UIManager.put("ToolBarUI", "javax.swing.plaf.basic.BasicToolBarUI");
			UIManager.put("ButtonUI", "javax.swing.plaf.basic.BasicButtonUI");
			UIManager.put("ToggleButtonUI",
					"javax.swing.plaf.basic.BasicToggleButtonUI");
			UIManager.put("ComboBoxUI",
					"javax.swing.plaf.basic.BasicComboBoxUI");
			UIManager.put("TabbedPaneUI",
					"javax.swing.plaf.basic.BasicTabbedPaneUI");
			UIManager.put("LabelUI", "javax.swing.plaf.basic.BasicLabelUI");
			ImageIcon expandedTreeImage = ImageMap
					.getImage("com/rendato/spectrum/app/images/nodeExpanded.png");
			ImageIcon collapsedTreeImage = ImageMap
					.getImage("com/rendato/spectrum/app/images/nodeCollapsed.png");
			UIManager.put("Tree.collapsedIcon", collapsedTreeImage);
			UIManager.put("Tree.expandedIcon", expandedTreeImage);
		}
	}

	/**
	 * Encodes a Locale into a language preference for use by the locale
	 * preference object.
	 * 
	 * @param locale
	 *            The Locale to encode.
	 * @return The encoded locale.
	 * @see #decodeLocale(String)
	 */
	public static String encodeLocale(Locale locale) {
		String localeStr = locale.getLanguage();
		String country = locale.getCountry();
		String variant = locale.getVariant();
		// A variant is written only when a country is present. For example, Locale("pt", "BR")
		// becomes "pt-BR".
		if (country != null && country.length() > 0) {
			localeStr += '-';
			localeStr += country;
			if (variant != null && variant.length() > 0) {
				localeStr += '-';
				localeStr += variant;
			}
		}
		return localeStr;
	}

	/**
	 * Converts a language preference into a Locale.
	 * 
	 * @param localeStr
	 *            The language preference.
	 * @return The decoded Locale.
	 * @see #encodeLocale(Locale)
	 */
	public static Locale decodeLocale(String localeStr) {
		Locale locale = null;
		// Null or empty input gives null. Everything after the second hyphen becomes the variant,
		// so "a-B-c-d" has the variant "c-d".
		if (localeStr != null && localeStr.length() > 0) {
			String language = localeStr;
			String country;
			String variant;
			int index = localeStr.indexOf('-');
			if (index >= 0) {
				language = localeStr.substring(0, index);
				country = localeStr.substring(index + 1);
				index = country.indexOf('-');
				if (index >= 0) {
					variant = country.substring(index + 1);
					country = country.substring(0, index);
					locale = new Locale(language, country, variant);
				} else {
					locale = new Locale(language, country);
				}
			} else {
				locale = new Locale(language);
			}
		}
		return locale;
	}

	/**
	 * Handles the event fired by a preference change.
	 * 
	 * @param e
	 *            The preference change event.
	 */
	@Override
	public void valueChanged(PreferenceEvent e) {
		PreferenceManager prefManager = e
				.getSource();
		if (ClientAppBase.TOOLTIP_PREF.equals(e.getPreferenceName())) {
			int toolTipDelay = prefManager.getInteger("common",
					ClientAppBase.TOOLTIP_PREF, 10);
			ToolTipManager.sharedInstance().setDismissDelay(
					(toolTipDelay * 1000));
		} else if (ClientAppBase.LOCALE_PREF.equals(e.getPreferenceName())) {
			String localeStr = prefManager.getString("common",
					ClientAppBase.LOCALE_PREF, "");
			Locale locale = decodeLocale(localeStr);
			if (locale == null) {
				// An empty preference reverts to the locale captured at class load.
				locale = ClientAppBase.SYSTEM_LOCALE;
			}
			Locale.setDefault(locale);
			// fall back to English if the locale is not supported
			verifyAndForceSupportedLocale();
		} else if (ClientAppBase.TIMEZONE_PREF.equals(e.getPreferenceName())) {
			String timeZonePref = prefManager.getString("common",
					ClientAppBase.TIMEZONE_PREF, "");
			if (timeZonePref.length() > 0) {
				TimeZone tz = TimeZone.getTimeZone(timeZonePref);
				if (tz != null) {
					TimeZone.setDefault(tz);
				}
			} else {
				// An empty preference reverts to the time zone captured at class load, before any
				// preference was applied.
				TimeZone.setDefault(ClientAppBase.SYSTEM_TIMEZONE);
			}
		}
	}

	/**
	 * HttpAuthenticator prompts for web server and proxy credentials.
	 */
	private class HttpAuthenticator extends Authenticator {
		private Component component;

		private boolean firstTime = true;

		private boolean proxyFirstTime = true;

		private boolean gettingMessage = false;
		
		private String proxyUsername = null;
		
		private String proxyPassword = null;
		
		private boolean saveProxy = false;
		
		private String appUsername = null;
		
		private String appPassword = null;
		
		private boolean saveApp = false;
		
		private boolean selectSave = false;

		HttpAuthenticator(Component component) {
			this.component = component;
		}

		protected void setViewComponent(Component component) {
			this.component = component;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			String message = null;
			boolean loadLoginInfo = false;
			// Saved login info is offered only on the first server prompt and the first proxy
			// prompt. Later prompts start empty and show a reason message instead.
			if (firstTime) {
				if (isProxyAuth()) {
					if (proxyFirstTime) {
						proxyFirstTime = false;
						loadLoginInfo = true;
					}
					message = ResourceManager
							.formatString(ClientAppBase.class,
									"proxyAuth",
									new Object[] {
											HttpConnectionManager.getProxyHost(),
											getRequestingRealm() });
				} else {
					loadLoginInfo = true;
					firstTime = false;
				}
			} else {
				// getUserUnauthorizedMsg makes its own HTTP request, and that request can call
				// back into this authenticator. While the message is being fetched, a nested
				// challenge gets null instead of a second login prompt.
				if (gettingMessage) {
					return null;
				}
				if (isProxyAuth()) {
					// A proxy challenge after the server login resets firstTime. The next server
					// challenge is then handled as a first prompt again, with no message.
					firstTime = true;
					message = ResourceManager.formatString(ClientAppBase.class,
							"proxyAuth",
							new Object[] {
									HttpConnectionManager.getProxyHost(),
									getRequestingRealm() });
				} else {
					gettingMessage = true;
					message = ClientAppBase.getUserUnauthorizedMsg();
					gettingMessage = false;
				}
			}
			String host = isProxyAuth() ?
					HttpConnectionManager.getProxyHost()
					: codeBase.getHost();
			String title = ResourceManager.formatString(ClientAppBase.class,
					"ConnectToWebServer",
					new String[] { host });
			// The type decides which saved login entry is loaded: the proxy entry or the
			// application entry.
			String type = isProxyAuth() ? PROXY: appName;
			LoginPrompt login = new LoginPrompt(
					JOptionPane.getFrameForComponent(this.component),
					title,
					userName, message, LOGIN_INFO_FILENAME,
					type, loadLoginInfo, selectSave);
			// The shared static user name is overwritten by both proxy and server logins. A null
			// name means the user cancelled, and the program ends.
			userName = login.getUserName();
			if (userName == null) {
				System.exit(0);
			}
			// Credentials are only kept here; authenticateUser writes them to the login file after
			// a 200 response.
			if (isProxyAuth()) {
				proxyUsername = login.getUserName();
				proxyPassword = new String(login.getPassword());
				saveProxy = login.isSaveSelected();
				
			} else {
				appUsername = login.getUserName();
				appPassword = new String(login.getPassword());
				saveApp = login.isSaveSelected();
				
			}
			// The last save-checkbox state becomes the default for the next prompt, whichever kind
			// it is.
			selectSave = login.isSaveSelected();
			return new PasswordAuthentication(userName, login
					.getPassword());
		}
	}

	/**
	 * Authenticator that supplies the password given on the command line.
	 */
	private class StaticHttpAuthenticator extends Authenticator {
		private String password;

		StaticHttpAuthenticator(String password) {
			this.password = password;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			// The static userName is read at each challenge, so it reflects any name set since
			// construction.
			return new PasswordAuthentication(userName, password
					.toCharArray());
		}
	}

	/**
	 * The HTTP authenticator.
	 */
	private HttpAuthenticator httpAuth = null;

	/**
	 * Sets the default view for the authenticator to be used during
	 * authentication.
	 * 
	 * @param view
	 *            The default view component.
	 */
	protected void setDefaultView(RegisteredView view) {
		// This has no effect when credentials came from the command line, because httpAuth is then
		// null.
		if (httpAuth != null) {
			httpAuth.setViewComponent((Component) view);
		}
	}

    
	/**
	 * Get the icon to display in the title bar on all dialogs and windows.
	 * 
	 * @return icon to use in the title bar
	 */
	public static ImageIcon getAppImage() {
		return appImage;
	}

	/**
	 * Set the default manual context and help topic.
	 * 
	 * @param context
	 *            The default context.
	 * @param topic
	 *            The default topic.
	 */
	public void setDefaultManual(String context, String topic) {
		manualContext = context;
		manualTopic = topic;
	}

	/**
	 * Return the default manual context string.
	 * 
	 * @return The context string.
	 */
	public static String getDefaultManualContext() {
		return manualContext;
	}

	/**
	 * Return the default manual topic string.
	 * 
	 * @return The topic string.
	 */
	public static String getDefaultManualTopic() {
		return manualTopic;
	}

	/**
	 * Authenticates the user.
	 * 
	 * @param args
	 *            The command line arguments.
	 */
	private void authenticateUser(String args[]) {
		JFrame hidden = null;
		String[] user = getCommandLineParams(args, "-user");
		String[] pw = getCommandLineParams(args, "-password");
		// Both -user and -password are needed to skip the login prompt.
		if (user.length > 0 && pw.length > 0) {
			// we'll define a static authentication
			userName = user[0];
			Authenticator.setDefault(new StaticHttpAuthenticator(pw[0]));
		} else {
			// we will find the username and password during authentication
			hidden = new JFrame(ResourceManager.getString(ClientAppBase.class, "Login"));
			// An off-screen frame serves as the parent for the login dialogs.
			hidden.setBounds(-1000, -1000, 0, 0);
			hidden.setVisible(true);
			httpAuth = new HttpAuthenticator(hidden);
			Authenticator.setDefault(httpAuth);
		}
		// perform a very simple get method to initiate an authorization check
		try {
			String query = "index.jsp?client=t&authUser=x"; 
			GetMethod getMethod = new GetMethod(query);
			
			// If we have an SSO token, generate a cookie request header to get an authenticated response
			if ( SSOToken.getEnabled() ) {
				String ssoToken = SSOToken.getToken();
				Header ssoHeader = null;
				if ( ssoToken != null ) {
					// The token is sent as a "name=token" cookie, so the first request can already
					// be authenticated.
					ssoHeader = new Header( "Cookie", SSOToken.getTokenName() + "=" + ssoToken);
					getMethod.setRequestHeader( ssoHeader );
				}					
				if (DebugLog.DEBUG_MAX && DebugLog.debugOn(SSO_DEBUG_NAME)) {
					if (ssoHeader != null) {
						DebugLog.log(SSO_DEBUG_NAME, "Created Request Header for initial request: Cookie "
								+ SSOToken.getTokenName());
					} else {
						DebugLog.log(SSO_DEBUG_NAME, "Could not find a SSO token, not creating Request Header");
					}
				}				
			}
			int statusCode = getMethod.execute();
			// The hidden frame is disposed on every path, including the exception handlers.
			if (hidden != null) {
				hidden.dispose();
			}
			if (statusCode != 200) {
				// 401, 407 and 404 each get their own message. Every non-200 status is fatal.
				if (statusCode == 401) {
					ClientAppBase.userUnauthorized();
				} else if (statusCode == 407) {
					ClientAppBase.fatalError(ResourceManager
							.formatString(ClientAppBase.class,
									"proxyAuthFailed",
									new Object[] {
											HttpConnectionManager.getProxyHost() }));
				} else if (statusCode == 404) {
					ClientAppBase.fatalError(ResourceManager
							.formatString(ClientAppBase.class,
									"ResourceNotFound", new Object[] {
											HttpConnectionManager
													.getWebHostName() }));
				} else {
					ClientAppBase.fatalError(ResourceManager
							.formatString(ClientAppBase.class,
									"ErrorAccessingResource", new Object[] {
											HttpConnectionManager
													.getWebHostName(),
											getMethod.getStatusText() }));
				}
			} else {
				// A name returned by the server is applied before anything is saved. Credentials
				// are saved only after a 200 response.
				processAuthorizationResponse(getMethod);
				if (httpAuth != null 
						&& httpAuth.saveProxy) {
					LoginPrompt.saveInformation(LOGIN_INFO_FILENAME,  
							PROXY, 
							httpAuth.proxyUsername,
							httpAuth.proxyPassword); 
				}
				if (httpAuth != null 
						&& httpAuth.saveApp) {
					LoginPrompt.saveInformation(LOGIN_INFO_FILENAME, 
							appName, 
							httpAuth.appUsername,
							httpAuth.appPassword); 
				}
			}
		} catch (IOException e) {
			if (hidden != null) {
				hidden.dispose();
			}
			ClientAppBase
					.fatalError(ResourceManager.formatString(
							ClientAppBase.class, "CouldnotConnect",
							new String[] { HttpConnectionManager
									.getWebHostName() }));
		} catch (Throwable e) {
			e.printStackTrace();
			if (hidden != null) {
				hidden.dispose();
			}
			ClientAppBase
					.fatalError(ResourceManager.formatString(
							ClientAppBase.class, "UnexpectedError",
							new String[] { HttpConnectionManager
									.getWebHostName(), e.toString() }));
		}
	}

    /**
	 * Has a fatal error condition. The application cannot continue. 
	 * Its like a "Shutdown in progress" flag.
	 * 
	 * @return True if the system has a fatal error condition.
	 */
	public static boolean hasFatalError() {
		return hasFatalError;
	}
	
    /**
     * Displays the passed up error message and disables all operator actions.
     * 
     * @param message -
     *            The error message.
     */
    public static void fatalError(final String message) {
        fatalError(message, true, true);
     }
    
    /**
	 * Displays the passed up error message and disables all operator actions.
	 * 
	 * @param message -
	 *            The error message.
	 * @param bExit -
	 *            exit the program.
     * @param bSetError -
     *            control setting warning flag
	 */
	public static void fatalError(final String message, final boolean bExit, final boolean bSetError) {
        // Only the first fatal error that sets the flag is shown. If bSetError is false, the flag
        // stays clear, so a later error can still be shown.
        if (hasFatalError) return;
        hasFatalError = bSetError;
        
		// show directly on the event thread or main thread, otherwise
		// hand over to the event thread
		if (SwingUtilities.isEventDispatchThread() 
		 || Thread.currentThread() == mainThread) {
			fatalErrorInt(message, bExit);
		} else {
			// From any other thread the dialog is queued on the event thread and this call returns
			// at once, without waiting for the dialog or the exit.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					fatalErrorInt(message, bExit);
				}
			});
		}
	}

	private static void fatalErrorInt(String message, boolean bExit) {
		Component parentFrame = null;
		JFrame hiddenFrame = null;
		Window mainWindow = ViewRegistry.getMainWindow();
        // The dialog parent is, in order of preference: a visible splash (hidden first so it
        // cannot cover the dialog), the main window, or an off-screen frame.
        if (splashDialog != null && splashDialog.isVisible()) {
            parentFrame = splashDialog;
            splashDialog.setVisible(false);
        } else if (mainWindow != null) {
            parentFrame = mainWindow;
        } else {
            hiddenFrame = new JFrame(ResourceManager
                    .getString(ClientAppBase.class, "FatalError")); 
            hiddenFrame.setBounds(-1000, -1000, 0, 0);
            hiddenFrame.setVisible(true);
            parentFrame = hiddenFrame;
        }
		
		// The message is always shown as HTML; text that does not already start with the tag is
		// wrapped.
		if (!message.startsWith("<html>")) { 
			message = "<html>" + message + "</html>"; 
		}
		JHTMLLabel label = new JHTMLLabel(message);
		
		int maxWidth = ComponentUtils.getWidth(.33);
		Dimension d = label.getPreferredSize();
		// if message is too wide make it at most the specified width percentage
		if (d.width > maxWidth) {
			label.setPreferredSize(maxWidth);
		}
		JOptionPane messagePane = new JOptionPane( label, JOptionPane.ERROR_MESSAGE);  
		JDialog messageDialog = messagePane.createDialog( parentFrame,
				ResourceManager.getString(ClientAppBase.class, "FatalError"));
			messageDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			Rectangle abounds = messageDialog.getBounds();
			// The dialog is centred on the screen. For example, a 1920x1080 screen and a 400x200
			// dialog give the location (760, 440).
			messageDialog.setLocation((dim.width - abounds.width) / 2, 
					  				  (dim.height - abounds.height) / 2);
		// The dialog is application modal, so this call blocks until the user dismisses it.
		messageDialog.setVisible(true);
		
		if (hiddenFrame != null) {
			hiddenFrame.setVisible(false);
		}

		if (bExit) {
			// Global context objects are stopped before the JVM exits.
			ContextFactory.stopGlobalContextObjects();
			System.exit(0);
		}
	}

	/**
	 * Returns the codebase URL for this application.
	 */
	@Override
	public URL getCodeBase() {
		return codeBase;
	}

	/**
	 * Returns the logged in user name.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Returns the application context for this application.
	 */
	public ApplicationContext getAppContext() {
		return appContext;
	}

	/**
	 * Displays the user unauthorized message and disables all operator actions.
	 */
	public static void userUnauthorized() {
		ClientAppBase.fatalError(ClientAppBase.getUserUnauthorizedMsg());
	}

	/**
	 * Returns the user unauthorized message.
	 * 
	 * @return The user unauthorized message.
	 */
	public static String getUserUnauthorizedMsg() {
		String message = null;
		try {
			// The server page is asked for a user-specific message. If that fails or returns
			// nothing, a local message naming the host is used.
			message = HttpUtils.getHTML("console/client-error.jsp?user="
					+ URLEncoder.encode(String.valueOf(userName), "UTF-8"), null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (message == null) {
			message = ResourceManager.formatString(ClientAppBase.class,
					"AuthorizationFailure",
					new Object[] { codeBase.getHost() });
		} else {
			message = message.trim();
		}
		return message;
	}

	/**
	 * Processes the authorization response header returned from the server.
	 * 
	 * @param getMethod
	 *            The get method used to make the HTTP request.
	 */
	private static void processAuthorizationResponse(HttpMethod getMethod) {
		Header authorizationResponse = getMethod
				.getResponseHeader("Authorization");
		if (authorizationResponse != null) {
			String authUserName = Authenticator.processAuthorizationHeader(authorizationResponse);
			// if the server returns an authenticated username, it takes
			// precedence over the current one
			if (CommonUtil.isUsefulString(authUserName)) {
				if (null == userName 
					 && DebugLog.DEBUG_MAX && DebugLog.debugOn(SSO_DEBUG_NAME)) {
					DebugLog.log(SSO_DEBUG_NAME, "Setting username to "+authUserName+
							" from authorization header");
				}
				// The server's authenticated name always wins over the name typed or given on the
				// command line.
				if (false == authUserName.equals(userName)) {
				   ErrorLog.log("Forcing username from: '"+userName+
							"' to authorized: '"+authUserName+"'");
					userName = authUserName;
				}
			}
		}
	}

}
