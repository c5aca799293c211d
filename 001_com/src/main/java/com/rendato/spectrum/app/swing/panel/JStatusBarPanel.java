/*
 * Builds a horizontal status bar with a brand button, a status text field above a line that shows
 * the current user and, when allowed, a change-password link, and a toolbar with a message button
 * and a server-connection button. The constructor looks up the user security manager, the server
 * status frame, the message frame and the service status listener in the application context, then
 * registers this panel with that listener. Other code changes button icons and tooltips through
 * the setStatus and message-icon methods. Clicking a button brings the matching frame to the
 * front. The password link opens a modal dialog that posts the change on a pool thread and reports
 * the result on the event thread.
 */
package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.client.jnlp.ServiceStatusListener;
import com.rendato.spectrum.app.swing.config.BrandedApplicationConfig;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.widget.JNonEditableTextField;
import com.rendato.spectrum.app.swing.widget.JPasswordFields;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.global.VersionResource;
import com.rendato.util.net.http.HttpConnection;
import com.rendato.util.net.http.HttpConnectionManager;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.net.http.HttpRecoverableException;
import com.rendato.util.net.http.PostMethod;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class JStatusBarPanel
extends JPanel
implements ActionListener, UserPrivilegeListener, Disposable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Context key and scope of the server status frame; the constructor looks it up with the same
	 * literal values.
	 */
	public final static String SERVER_STATUS_ATTR_NAME = "ServerStatusDialog";
	public final static String SERVER_STATUS_ATTR_SCOPE = "application";

	/**
	 * Context key and scope of the message frame, as used by the constructor's lookup.
	 */
	public final static String MESSAGE_DIALOG_ATTR_NAME = "clientMessageDialog";
	public final static String MESSAGE_DIALOG_ATTR_SCOPE = "application";

	/**
	 * Modal dialog for old, new and confirmed passwords. Pressing OK, or firing an action from the
	 * fields, submits only when the fields verify; the dialog then closes at once while the
	 * request runs in the background.
	 */
	private static class PasswordDialog extends DDialog implements ActionListener
	{
		private static final long serialVersionUID = 1L;

		private static final int BORDER = 10;
		JButton okBtn, cancelBtn;
		JPasswordFields pwFields;

		PasswordDialog(Component parent)
		{
			super(JOptionPane.getFrameForComponent(parent),
				ResourceManager.getString(packageName + "ChangePW"), true);
			// Three columns and four rows: 10-pixel margins around the fields cell "1,1", and a
			// gap row before the buttons cell "1,3". No bottom margin row is needed because the
			// FlowLayout button panel adds its own 10-pixel gaps.
			double[][] SIZES = { { BORDER, -2.0, BORDER },
					{ BORDER, -2.0, BORDER, -2.0 } };

			getContentPane().setLayout(new TableLayout(SIZES));

			pwFields = new JPasswordFields(null, false, true);
			// With this registered, an action fired by the fields submits the same way as the OK
			// button.
			pwFields.addActionListener(this);
			getContentPane().add(pwFields, "1,1");
			JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, BORDER));
			okBtn = new JButton(StandardLabels.OK);
			okBtn.addActionListener(this);
			btnPanel.add(okBtn);
			cancelBtn = new JButton(StandardLabels.CANCEL);
			cancelBtn.addActionListener(this);
			btnPanel.add(cancelBtn);
			getContentPane().add(btnPanel, "1,3");
			pack();
			setLocationRelativeTo(JOptionPane.getFrameForComponent(parent));
			// Makes Enter anywhere in the dialog trigger OK.
			getRootPane().setDefaultButton(okBtn);
		}

		/**
		 * Reads the three values on the event thread before the hand-off, because the task runs on
		 * a pool thread. The result is shown against the dialog's parent, since the dialog itself
		 * is disposed right after this returns.
		 */
		private void updatePW()
		{
			final String oldPW = pwFields.getOldPassword();
			final String newPW = pwFields.getNewPassword();
			final String confirmPW = pwFields.getConfirmPassword();
			final Component parent = getParent();

			ThreadPool.addToGlobalQueue(new ThreadTask()
			{
				public void performTask()
				{
					String error = null;
                    try
                    {
                        // The path is resolved against HttpMethod's base URL for the connection
                        // and is also given to the PostMethod.
                        String path = "common/do/changePassword";
                        URL url = new URL(HttpMethod.getURLBase(), path);
                        HttpConnection connection = HttpConnectionManager.getNewConnection(url);

                        PostMethod postMethod = new PostMethod(path);
                        postMethod.addParameter("action", "oneclick");
                        postMethod.addParameter("oldPassword", oldPW);
                        postMethod.addParameter("newPassword", newPW);
                        postMethod.addParameter("confirmPassword", confirmPW);

                        int statusCode = postMethod.execute(connection);
                        // Any status other than 200 is a failure, and its status text, URL-decoded
                        // as UTF-8, becomes the message shown.
                        if (statusCode != HttpURLConnection.HTTP_OK) {
                            error = URLDecoder.decode(postMethod.getStatusText(), "UTF-8");
                        }
                    }
                    catch (Throwable e) {
                        // Every failure becomes a user message. A refused connection gets the
                        // localized "not available" text, other IO or recoverable errors show
                        // their own message when they have one, and anything else is wrapped in
                        // the unknown-error text.
                        if (e instanceof IOException || e instanceof HttpRecoverableException) {
                            error = (e instanceof ConnectException)
                                    ? ResourceManager.getString("com.rendato.spectrum.app.client.util.HttpUtils.notAvail")
                                    : e.getMessage();
                        }
                        if (error == null) {
                            error = ResourceManager.formatString
                                    ("com.rendato.spectrum.app.client.util.HttpUtils.UnkErr", new Object[] { e.toString() });
                   }
                    }
                
					// The outcome is copied to a final local so the anonymous Runnable can read
					// it. The Runnable goes through invokeLater so that the message dialog is
					// built on the event thread.
					final String finalErr = error;
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							if (finalErr == null)
							{
								WindowUtils.showMessageDialog(parent,
									ResourceManager.getString(packageName
									+ "PWChangeSuccess"), ResourceManager.getString(packageName
									+ "ChangePW"), JOptionPane.INFORMATION_MESSAGE);
							} else
							{
								WindowUtils.showMessageDialog(parent, finalErr,
									StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
							}
						}
					});
				}

				// Name this task reports to the thread pool.
				public String getName()
				{
					return "JStatusBarPanel.passwordDialog";
				}
			});
		}

		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == okBtn || e.getSource() == pwFields)
			{
				// If verification fails, the dialog stays open so the user can correct the
				// entries.
				if (pwFields.verify())
				{
					updatePW();
					// Closes without waiting for the server; success or failure appears later as a
					// separate message dialog.
					Disposer.dispose(this);
				}
			} else if (e.getSource() == cancelBtn)
			{
				Disposer.dispose(this);
			}
		}
	}

	/**
	 * Opens the password dialog only on ACTIVATED events, so hovering over the link does nothing.
	 * The link exists only when setCurrentUserLabel added it.
	 */
	private class PWHyperlinkHandler implements HyperlinkListener
	{
		public void hyperlinkUpdate(HyperlinkEvent e)
		{
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			{
				PasswordDialog d = new PasswordDialog(JStatusBarPanel.this);
				// The dialog is modal, so this call blocks until it closes.
				d.setVisible(true);
			}
		}
	}

	/**
	 * Lets the server status frame receive the allowed types and machine name on every
	 * server-button click.
	 */
	public interface Filterable
	{
		public void createFilter(List allowedTypes, String machine);
	}

	/**
	 * Listener this panel adds itself to in the constructor and removes itself from in dispose.
	 */
	private ServiceStatusListener serviceListener = null;

	private JToolBarButton serverButton = null;
	private JToolBarButton messageButton = null;
	private JButton brandButton = null;
	/**
	 * Frames taken from the application context. This panel shows and restores them but does not
	 * create them.
	 */
	private JFrame serverStatusDialog = null;
	private JFrame messageTableDialog = null;
	private JPanel statusPanel = null;
	private JPanel lowerStatusPanel = null;
	private JRootPane rootPane = null;
	/**
	 * Stays false until the first server-button click centres the status frame. After that the
	 * frame keeps whatever position it has.
	 */
	private boolean firstTime = false;
	private JNonEditableTextField statusText = null;
	private JHTMLLabel currentUserLabel;
	private UserSecurityManager userSec;
	private String userName;
	/**
	 * Title given to the status frame when it is shown. dispose hides the frame only if its title
	 * still ends with this value.
	 */
	private String subtitle = null;
	/**
	 * Stored only for the getters and for passing to a Filterable status frame.
	 */
	private List allowedTypes = null;
	private String machine = null;

	private static final Icon MESSAGE_ICON = MenuConfigFactory
			.getToolBarIcon("com/rendato/spectrum/app/images/message_idle.png");
	private static final Icon NEW_MESSAGE_ICON = MenuConfigFactory
			.getToolBarIcon("com/rendato/spectrum/app/images/message_new.png");
	private static final Icon rendatoLogo = MenuConfigFactory
			.getToolBarIcon("com/rendato/spectrum/app/images/Rendato_logo.png");
	private static final Icon connectionOK = MenuConfigFactory
			.getToolBarIcon("com/rendato/spectrum/app/images/serverIconGreenPipe.png");
	private static final Icon connectionDown = MenuConfigFactory
			.getToolBarIcon("com/rendato/spectrum/app/images/serverIconRedPipe.png");
	/**
	 * The switched and minor states use the same image.
	 */
	private static final Icon connectionSwitched = MenuConfigFactory
			.getToolBarIcon("com/rendato/spectrum/app/images/serverIconYellowPipe.png");
	private static final Icon connectionMinor = MenuConfigFactory
			.getToolBarIcon("com/rendato/spectrum/app/images/serverIconYellowPipe.png");
	private static final Icon connectionMajor = MenuConfigFactory
			.getToolBarIcon("com/rendato/spectrum/app/images/serverIconOrangePipe.png");

	/**
	 * Prefix of every resource key this class looks up, for example packageName + "ChangePW".
	 */
	private static String packageName = "com.rendato.spectrum.app.swing.panel.";
	/**
	 * Plain 10-point font shared by the status text and the user label; the family name is passed
	 * exactly as written.
	 */
	private static Font lowerStatusTextFont = new java.awt.Font("LOWER_STATUS_FONT",
			java.awt.Font.PLAIN, 10);

	/**
	 * Creates the status bar without a root pane.
	 */
	public JStatusBarPanel(ApplicationContext appContext)
	{
		this(appContext, null);
	}

	/**
	 * rootPane may be null, in which case setRedBorder and setNormalBorder do nothing.
	 */
	public JStatusBarPanel(ApplicationContext appContext, JRootPane rootPane)
	{
		// Initialise internal fields
		this.rootPane = rootPane;

		// Initialise this
		setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.X_AXIS));

		// If this fails, userSec stays null and setCurrentUserLabel always shows the
		// change-password link. On success, the listener covers only common/change-password, so
		// privilegeChanged rebuilds the label when that privilege changes.
		try
		{
			userSec = (UserSecurityManager) ContextFactory.getContextObject(
				"com.rendato.UserSecurityManager", "global", appContext);
			userSec.addPrivilegeListener(this, "common", "change-password");
		} catch (Exception e)
		{}

		// 5-by-5 spacers between toolbar buttons, and a zero-width, 5-pixel-high spacer above the
		// brand button.
		Dimension filler = new Dimension(5, 5);
		Dimension fillerHeight = new Dimension(0, 5);

		// create panel holding the brand toolbar
		JPanel brandToolBarPanel = new JPanel();
		brandToolBarPanel.setLayout(new javax.swing.BoxLayout(brandToolBarPanel,
				javax.swing.BoxLayout.Y_AXIS));
		// create toolbar holding the brand button
		JToolBar brandToolBar = new javax.swing.JToolBar();
		brandToolBar.add(new Box.Filler(fillerHeight, fillerHeight, fillerHeight));
		brandToolBar.setFloatable(false);
		String toolTip = VersionResource.getCompanyName();
		String url = VersionResource.getCompanyURL();
		// The brand button uses the logo, the company name as its tooltip and the company URL.
		brandButton = BrandedApplicationConfig.getBrandedButton(rendatoLogo, toolTip, url);
		brandToolBar.add(brandButton);
		brandToolBarPanel.add(brandToolBar);
		brandToolBarPanel.setAlignmentY(0.5f);
		add(brandToolBarPanel);

		// create text panel
		statusPanel = new JPanel();
		statusPanel.setLayout(new javax.swing.BoxLayout(statusPanel,
				javax.swing.BoxLayout.X_AXIS));
		statusText = new JNonEditableTextField();
		statusText.setFont(lowerStatusTextFont);
		lowerStatusPanel = new JPanel();
		lowerStatusPanel.setLayout(new javax.swing.BoxLayout(lowerStatusPanel,
				javax.swing.BoxLayout.X_AXIS));
		lowerStatusPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		// The user name must be read before setCurrentUserLabel embeds it in the label text.
		userName = appContext.getParameter("user.name", "global");
		currentUserLabel = new JHTMLLabel();
		currentUserLabel.addHyperlinkListener(new PWHyperlinkHandler());
		currentUserLabel.setFont(lowerStatusTextFont);
		// Both the label and userSec must already be set before this call.
		setCurrentUserLabel();

		lowerStatusPanel.add(currentUserLabel);
		lowerStatusPanel.add(currentUserLabel);
		statusPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		statusPanel.add(Box.createVerticalGlue());
		statusPanel.add(statusText);
		statusPanel.setAlignmentY(0.5f);

		JPanel upperAndLowerStatusPanel = new JPanel();
		upperAndLowerStatusPanel.setLayout(new javax.swing.BoxLayout(
			upperAndLowerStatusPanel, javax.swing.BoxLayout.Y_AXIS));
		upperAndLowerStatusPanel.add(Box.createVerticalGlue());
		upperAndLowerStatusPanel.setAlignmentY(0.5f);
		upperAndLowerStatusPanel.add(statusPanel);
		upperAndLowerStatusPanel.add(lowerStatusPanel);
		add(upperAndLowerStatusPanel);

		// All three lookups share one try block, so a failure stops the remaining lookups and
		// leaves their fields null after printing the trace.
		try
		{
			this.serverStatusDialog = (JFrame) ContextFactory.getContextObject("ServerStatusDialog", "application", appContext);
			this.messageTableDialog = (JFrame) ContextFactory.getContextObject(MESSAGE_DIALOG_ATTR_NAME, MESSAGE_DIALOG_ATTR_SCOPE, appContext);
			this.serviceListener = (ServiceStatusListener) ContextFactory.getContextObject("ServiceStatusListener", "application", appContext);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// create toolbar used to contain server status button
		JPanel serverStatusPanel = new JPanel();
		JToolBar serverStatusToolBar = new javax.swing.JToolBar();
		serverStatusPanel.setLayout(new javax.swing.BoxLayout(serverStatusPanel,
				javax.swing.BoxLayout.Y_AXIS));
		serverStatusToolBar.setFloatable(false);
		serverStatusToolBar.add(new Box.Filler(filler, filler, filler));

		// The message button starts with the idle icon and the "no new messages" tooltip.
		messageButton = new JToolBarButton("", MESSAGE_ICON);
		messageButton.addActionListener(this);
		messageButton.setToolTipText(ResourceManager.getString(packageName
				+ "NoNewMessages", LocaleManager.getApplicationLocale()));
		serverStatusToolBar.add(messageButton);
		serverStatusToolBar.add(new Box.Filler(filler, filler, filler));

		// This text is never changed later; the status setters change only the icon and tooltip.
		serverButton = new JToolBarButton(ResourceManager.getString(packageName
				+ "ConnectionOK", LocaleManager.getApplicationLocale()),
				connectionOK);
		serverButton.setToolTipText(ResourceManager.getString(packageName
				+ "ConnectionOK", LocaleManager.getApplicationLocale()));
		serverStatusToolBar.add(serverButton);
		serverButton.addActionListener(this);
		serverStatusToolBar.add(new Box.Filler(filler, filler, filler));
		serverStatusPanel.add(serverStatusToolBar);
		serverStatusPanel.setAlignmentY(0.5f);
		// Registration happens after both buttons exist, because the status and message-icon
		// methods dereference them.
		serviceListener.addPanel(this);
		add(serverStatusPanel);
	}

	/**
	 * Builds HTML from the formatted CurrentUser text, filled with the user name and the web host.
	 * It appends a change-password link when userSec is null or grants the privilege. The empty
	 * href is never followed; PWHyperlinkHandler acts on the click instead.
	 */
	private void setCurrentUserLabel()
	{
		String hostname = HttpConnectionManager.getWebHostName();
		String userText = "<html>"
				+ ResourceManager.formatString(packageName + "CurrentUser",
					new Object[]
					{ userName, hostname });
		if (userSec == null
				|| userSec.hasPrivilege("common", "change-password"))
		{
			userText += "&nbsp;&nbsp;<a href=''>"
					+ ResourceManager.getString(packageName + "ChangePW")
					+ "</a>";
		}
		userText += "</html>";
		currentUserLabel.setText(userText);
	}

	/**
	 * Ignores which privilege changed and rebuilds the whole label.
	 */
	public void privilegeChanged(String group, String privilege)
	{
		setCurrentUserLabel();
	}

	/**
	 * Unregisters from the security manager, if present, and from the service listener, then runs
	 * the default disposal. Finally it hides the shared status frame, but only if this panel has a
	 * subtitle and the frame's title ends with it.
	 */
	public void dispose()
	{
		if (userSec != null)
		{
			userSec.removePrivilegeListener(this);
		}
		serviceListener.removePanel(this);
		Disposer.defaultDispose(this);
		if (subtitle != null && serverStatusDialog.getTitle().endsWith(subtitle))
		{
			serverStatusDialog.setVisible(false);
		}
	}

	public void setStatusText(String newText)
	{
		this.statusText.setText(newText);
	}

	public void setCurrentUser(String newUser)
	{
		userName = newUser;
		setCurrentUserLabel();
	}

	/**
	 * Each status setter swaps only the server button's icon and tooltip.
	 */
	public void setStatusOK()
	{
		this.serverButton.setIcon(connectionOK);
		this.serverButton.setToolTipText(ResourceManager.getString(packageName
				+ "ConnectionOK", LocaleManager.getApplicationLocale()));
	}

	public void setStatusDown()
	{
		this.serverButton.setIcon(connectionDown);
		this.serverButton.setToolTipText(ResourceManager.getString(packageName
				+ "ConnectionNotUsable", LocaleManager.getApplicationLocale()));
	}

	/**
	 * Switched and minor look identical: same icon and same ConnectionWarning tooltip.
	 */
	public void setStatusSwitched()
	{
		this.serverButton.setIcon(connectionSwitched);
		this.serverButton.setToolTipText(ResourceManager.getString(packageName
				+ "ConnectionWarning", LocaleManager.getApplicationLocale()));
	}

	public void setStatusMinor()
	{
		this.serverButton.setIcon(connectionMinor);
		this.serverButton.setToolTipText(ResourceManager.getString(packageName
				+ "ConnectionWarning", LocaleManager.getApplicationLocale()));
	}

	public void setStatusMajor()
	{
		this.serverButton.setIcon(connectionMajor);
		this.serverButton.setToolTipText(ResourceManager.getString(packageName
				+ "ConnectionMajor", LocaleManager.getApplicationLocale()));
	}

	/**
	 * Draws a 3-pixel red border around the root pane; does nothing without a root pane.
	 */
	public void setRedBorder()
	{
		if (rootPane != null)
		{
			rootPane.setBorder(BorderFactory.createMatteBorder(3, 3, 3, 3,
					java.awt.Color.red));
		}
	}

	public void setNormalBorder()
	{
		if (rootPane != null)
		{
			rootPane.setBorder(BorderFactory.createEmptyBorder());
		}
	}

	public void setAllowedTypes(List types)
	{
		this.allowedTypes = types;
	}

	public List getAllowedTypes()
	{
		return this.allowedTypes;
	}

	public void setMachineName(String name)
	{
		this.machine = name;
	}

	public String getMachineName()
	{
		return this.machine;
	}

	public void setSubtitle(String sub)
	{
		this.subtitle = sub;
	}

	/**
	 * The server button brings up the status frame and the message button brings up the message
	 * frame. Either frame is restored from the minimised state.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (serverButton == e.getSource())
		{
			if (!firstTime)
			{
				firstTime = true;
				Dimension dim = getToolkit().getScreenSize();
				// Centres the frame on screen. For example, a 1920x1080 screen and an 800x600
				// frame give location (560, 240).
				Rectangle abounds = serverStatusDialog.getBounds();
				serverStatusDialog.setLocation((dim.width - abounds.width) / 2,
						(dim.height - abounds.height) / 2);
			}
			// The filter is rebuilt from this panel's types and machine name on every click, not
			// just the first.
			if (serverStatusDialog instanceof Filterable)
			{
				((Filterable) serverStatusDialog).createFilter(
						this.allowedTypes, this.machine);
			}
			if (subtitle != null)
			{
				serverStatusDialog.setTitle(subtitle);
			}
			serverStatusDialog.setVisible(true);
			serverStatusDialog.requestFocus();

			int state = serverStatusDialog.getExtendedState();
			// Clears only the ICONIFIED bit and keeps the other state bits. For example, a state
			// of 7 (ICONIFIED plus MAXIMIZED_BOTH) becomes 6, so a maximised frame comes back
			// maximised.
			if ((state & Frame.ICONIFIED) > 0)
			{
				state &= ~Frame.ICONIFIED;
				serverStatusDialog.setExtendedState(state);
			}
		} else if (messageButton == e.getSource())
		{
			messageTableDialog.setVisible(true);
			// Resets the icon only; the tooltip stays as it was until setNormalMessageIcon runs.
			messageButton.setIcon(MESSAGE_ICON);
			int state = messageTableDialog.getExtendedState();
			if ((state & Frame.ICONIFIED) > 0)
			{
				state &= ~Frame.ICONIFIED;
				messageTableDialog.setExtendedState(state);
			}
		}
	}

	public void setNewMessageIcon()
	{
		// Switches to the new-message icon only while the message frame exists and is hidden;
		// otherwise the call does nothing.
		if (messageTableDialog != null && !messageTableDialog.isVisible())
		{
			messageButton.setIcon(NEW_MESSAGE_ICON);
			messageButton.setToolTipText(ResourceManager.getString(packageName
				+ "NewMessages", LocaleManager.getApplicationLocale()));
		}
	}

	public void setNormalMessageIcon()
	{
		messageButton.setIcon(MESSAGE_ICON);
		messageButton.setToolTipText(ResourceManager.getString(packageName
			+ "NoNewMessages", LocaleManager.getApplicationLocale()));
	}

	/**
	 * Added listeners run in addition to this panel's own handler; null is ignored.
	 */
	public void addListenerToMessageButton(ActionListener al)
	{
		if (al != null)
		{
			messageButton.addActionListener(al);
		}
	}
}
