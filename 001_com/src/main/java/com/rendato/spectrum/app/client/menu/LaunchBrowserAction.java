/*
 * Opens the configured URL in a browser on a pool thread after substituting single-sign-on
 * placeholders. {ssoToken} receives a token fetched from a server endpoint or, failing that, from
 * SSOToken, and {ssoUser} receives the URL-encoded user.name global parameter. Failures go through
 * showErrorDialog, which moves the dialog onto the event dispatch thread.
 */
package com.rendato.spectrum.app.client.menu;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.BrowserLauncher;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.sso.SSOToken;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.URLEncoder;
import java.util.Locale;

public class LaunchBrowserAction extends AbstractLaunchAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Placeholders are stored lowercase and matched against a lowercased copy of the URL, so
	 * {SSOUser} also matches; only the first occurrence of each is replaced.
	 */
	public static final String SSO_USER = "{ssoUser}".toLowerCase(Locale.ENGLISH);
	public static final String SSO_TOKEN = "{ssoToken}".toLowerCase(Locale.ENGLISH);

	public LaunchBrowserAction()
	{
		super("url", false);
	}

	/*
	** Optional constructor that presets the URL.
	** Otherwise, the URL is set by setContext.
	*/
	public LaunchBrowserAction(String url)
	{
		this();
		// Presetting command lets the action run without setContext; the copy constructor does not
		// carry it over.
		command = url;
	}
	
	/*
	** Private constructor to be used by clone method
	*/
	private LaunchBrowserAction(LaunchBrowserAction other)
	{
		super(other);
	}
	
	/*
	** Opens the URL in a browser, filling in SSO placeholders
	*/
	public void actionPerformed(ActionEvent ev)
	{
		if (command != null)
		{
			final Component fparent =
				WindowUtils.windowForComponent((Component)ev.getSource());
			final String fcommand = command;
			// Runs off the event thread because fetching the token is an HTTP request.
			ThreadPool.addToGlobalQueue(new ThreadTask()
			{
				public void performTask()
				{
					try
					{
						String theCommand = fcommand;
						if (theCommand.indexOf('{') >= 0)
						{
							int idx = theCommand.toLowerCase(Locale.ENGLISH).indexOf(SSO_TOKEN);
							if (idx >= 0)
							{
								String token = getToken().trim();
								// The token is trimmed but not URL-encoded, while the user name
								// below is encoded as UTF-8, so the user "a b" becomes a+b.
								theCommand = theCommand.substring(0, idx) + token + theCommand.substring(idx + SSO_TOKEN.length());
							}
							// Searched after the token substitution, in the already changed
							// string, so the index matches the current text.
							idx = theCommand.toLowerCase(Locale.ENGLISH).indexOf(SSO_USER);
							if (idx >= 0)
							{
								String user = DefaultApplicationContext.getGlobalParameter("user.name");
								theCommand = theCommand.substring(0, idx) + URLEncoder.encode(user, "UTF-8") + theCommand.substring(idx + SSO_USER.length());
							}
						}
						if (DebugLog.DEBUG_MAX)
							ErrorLog.log("LaunchBrowserAction url = " + fcommand);
						BrowserLauncher.openURL(theCommand);
					}
					catch(Throwable e)
					{
						showErrorDialog(fparent, fcommand,
							e.toString());
					}
				}
				public String getName()
				{
					return "LaunchBrowserAction";
				}
			});
		}
	}

	private String getToken()
	{
		String token = null;

		try
		{
			// An exception or an empty reply falls back to SSOToken.getToken.
			token = HttpUtils.getHTML("common/sso/tokengenerator", null);
		}
		catch (Throwable e)
		{
			e.printStackTrace(System.out);
		}

		if (token == null || token.isEmpty())
		{
			token = SSOToken.getToken();
		}

		return token;
	}

	/*
	** Implementation of abstract super
	*/
	protected String getName()
	{
		return "launch-browser";
	}

	/*
	** Override of super
	*/
	public Object clone()
	{
		return new LaunchBrowserAction(this);
	}
}
