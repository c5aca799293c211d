package com.rendato.spectrum.app.swing.window;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.global.VersionResource;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;

/**
*   A fairly bare-bones implementation of a splash dialog without a scroll bar at a any level.
*/

public class SplashDialog extends JWindow
{
    private static final long serialVersionUID = 1L;

	/**
	 * Converts a close timer in milliseconds to the whole number of seconds after which the status
	 * text turns red, which is four fifths of the timer. For example, 60000 ms gives 60000 * 4 /
	 * 5000 = 48 seconds. Integer division truncates, so 1000 ms gives 0 and the status is red from
	 * the start.
	 */
	private static int calcTooManySeconds(long timerValueInMS) {
        return (int)(timerValueInMS * 4 / 5000);
    }
    private boolean showStatus = false;
    private String appName = null;
    private long timer = 60000;
    private int secPassedSoFar = 0;
    /**
     * Computed from the default timer when the object is built. setCloseSplashTimer recomputes it
     * so the two values stay in step.
     */
    private int secTooMany = calcTooManySeconds(timer);
    String lastStatus = "";
    Timer m_redisplayTimer = null;
    private Timer m_closeTimer = null;
    
    private SplashDialog theSplashDialog = this;
	/**
	 * True only while the wait-longer confirmation is open. dispose uses it to find and close that
	 * dialog.
	 */
	boolean m_bHasConfirm = false;
    /**
    *   Create a splash with or without status.
    *
	*	The image to be displayed is derived from VersionResource.
	*
    *   @param showStatus
    *           If set to true, indicates that the shell might take too long to come up fully and that
    *           after 60 seconds, a dialog box would prompt the user to continue to wait or not.
	*	@param locale
	*			The locale for localiztion of the GUI string contents.  If null, the default locale
	*			will be used.
    */
    public SplashDialog(boolean showStatus, Locale locale)
    {
        this(showStatus, (ImageIcon)null, locale);
    }
    /**
    *   Create a splash with or without status.
	*
	*	@param ShowStatus			If set to true, indicates that the shell might take too long to come up
	*								fully and that after 60 seconds, a dialog box would prompt the user to
	*								continue to wait or not.
	*	@param imageIcon			If non-null, will override the suite- or application-level icon.  Can be
	*								null to indicate defaults based on product suite and locale.
	*	@param locale				The locale for localiztion of the GUI string contents.  If null, the default locale
	*								will be used.
    */
    public SplashDialog(boolean ShowStatus, ImageIcon imageIcon, Locale locale)
    {
        this(VersionResource.getProductFullName(), ShowStatus, imageIcon, locale);
    }
    /**
    *   Create a splash with or without status.
	*
	*	@param ApplicationName		The name of the application.
	*	@param ShowStatus			If set to true, indicates that the shell might take too long to come up
	*								fully and that after 60 seconds, a dialog box would prompt the user to
	*								continue to wait or not.
	*	@param imageIcon			If non-null, will override the suite- or application-level icon.  Can be
	*								null to indicate defaults based on product suite andlocale.
	*	@param locale				The locale for localiztion of the GUI string contents.  If null, the default locale
	*								will be used.
    */
    public SplashDialog(String ApplicationName, boolean ShowStatus, ImageIcon imageIcon,
						Locale locale)
    {
        this.showStatus = ShowStatus;
        this.appName = ApplicationName;
		m_locale = locale;
		// The window icon comes from the suite app image. If the location or the image is missing,
		// the step is skipped.
		String imageLocation = VersionResource.getProductSuiteAppImageLocation();
		if (null != imageLocation)
		{
			ImageIcon appImageIcon = ImageMap.getImage(imageLocation);
			if (null != appImageIcon)
			{
				setIconImage(appImageIcon.getImage());
			}
		}

        JPanel pnlBackground = new JPanel(new BorderLayout());
        getContentPane().add(pnlBackground);

		// If imageIcon is null, get the icon for the suite instead.  If null, go with default here
		if (null == imageIcon)
		{
			imageLocation = VersionResource.getProductSuiteImageLocation();
			if (null != imageLocation)
			{
				imageIcon = ImageMap.getImage(imageLocation);
				if (null == imageIcon)
				{
					// just go with the default bundled image
					imageIcon = ImageMap.getImage("images/console_splash_sam.png");
				}
			}
		}
        imageLabel = new SplashImage(imageIcon);
        imageLabel.setVerticalTextPosition(JLabel.CENTER);
        imageLabel.setHorizontalTextPosition(JLabel.CENTER);

        
        Font font = new Font("Dialog", Font.PLAIN, 20);
        imageLabel.setFont(font);
        
        pnlBackground.add(imageLabel, BorderLayout.CENTER);

        if (ShowStatus)
        {
            JPanel pnlMsg = new JPanel() {
                public Insets getInsets() {
                    return new Insets(10,10,10,10);
                }
            };
            pnlMsg.setLayout(new BorderLayout());
            pnlMsg.setOpaque(true);
            pnlMsg.setBackground(new Color(16119285));
            pnlMsg.setBorder(new LineBorder(new Color(8158332)));

            
            // The message strip is as wide as the image and 40 pixels high. The same 40 is added
            // to minimumHeight below.
            if (imageLabel.getIcon() != null) {
                pnlMsg.setPreferredSize(new Dimension(imageLabel.getIcon().getIconWidth(), 40));
            } 

			String copyright = VersionResource.getCopyright();
			String allRightsReserved = ResourceManager.getString(
				"com.rendato.spectrum.app.swing.window.AllRightsReserved", m_locale);
			String copyrightString = copyright + " " + allRightsReserved;
            copyrightMessage = new JLabel(copyrightString);
            copyrightMessage.setFont(new Font("SanSerif", Font.PLAIN, 10));
            copyrightMessage.setAlignmentX(Component.LEFT_ALIGNMENT);
            copyrightMessage.setForeground(Color.black);
            statusMessage = new JLabel(ApplicationName + " "  +
                ResourceManager.getString(SplashDialog.class.getName() + ".Initializing", m_locale));
            statusMessage.setAlignmentX(Component.RIGHT_ALIGNMENT);
            statusMessage.setForeground(Color.black);
            statusMessage.setFont(new Font("SanSerif", Font.PLAIN, 10));


            Dimension copyrightDim = copyrightMessage.getPreferredSize();
            Dimension statusDim = statusMessage.getPreferredSize();

            //Get the width and height of the splash image
            int minimumWidth = (int)(copyrightDim.getWidth()+statusDim.getWidth() + 50);
            int iconHeight = 0;
			int iconWidth = 0;
			if (imageIcon != null) {
            	iconHeight = imageIcon.getIconHeight();
				iconWidth = imageIcon.getIconWidth();
            }

            int minimumHeight = iconHeight + 40;

            if (iconWidth < minimumWidth) {
                statusMessage.setAlignmentX(Component.LEFT_ALIGNMENT);
                pnlMsg.add(statusMessage, BorderLayout.SOUTH);
                pnlMsg.add(copyrightMessage, BorderLayout.NORTH);
                setMinimumSize(new Dimension( (int)(copyrightDim.getWidth() + 40),minimumHeight));
            } else {
                statusMessage.setAlignmentX(Component.RIGHT_ALIGNMENT);
                pnlMsg.add(statusMessage, BorderLayout.EAST);
                pnlMsg.add(copyrightMessage, BorderLayout.WEST);
                setMinimumSize(new Dimension( minimumWidth,minimumHeight));
            }
            pnlBackground.add(pnlMsg, BorderLayout.SOUTH);
        }
        // pack must run before centering, because getSize is only meaningful once the window is
        // laid out.
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(screenSize.width/2 - getSize().width/2,
        screenSize.height/2 - getSize().height/2);
    }
    //
    // Replaces the image shown in the splash
    //
    public void setSplashImage(ImageIcon imageIcon)
    {
        if (imageLabel != null) {
            imageLabel.setImageIcon(imageIcon);
        }

    }
    /** If the visibility setting is set to true, the seconds elapsed since the last
    *   status update will show up on the status message.
    */
    public void setVisible(boolean vis)
    {
        super.setVisible(vis);
        if (vis)
        {
            // Auto-close applies only without a status line, and a timer of 0 turns it off. A
            // close task is scheduled every time the splash is shown, replacing any earlier one.
            if (!showStatus && timer != 0) // If the showStatus does indicates that we do
                                            // *not* need to show anything else *and* timer calls for it:
            {
                if (null != m_closeTimer)
                {
                    m_closeTimer.cancel();
                }
                m_closeTimer = new Timer("Splash", true);
                m_closeTimer.schedule(new SplashDialogCloser(this), timer);
            }

            // Only one redisplay timer runs at a time. Without a status line, setupRedisplayTimer
            // creates none, so this field stays null.
            if (null == m_redisplayTimer)
            {
                setupRedisplayTimer();
            }
        }
        else
        {
            deleteRedisplayTimer();
        }
    }

    private void setupRedisplayTimer()
    {
        if (showStatus)
        {
            m_redisplayTimer = new Timer("Redisplay");
            // The task ticks once a second after a one-second delay. It runs on the Timer thread,
            // so the work is passed to the event thread, which owns the labels and the counter.
            m_redisplayTimer.schedule(new TimerTask()
            {
                public void run() {
                    SwingUtilities.invokeLater(new WaitLongerDecision());
                }
            }, 1000, 1000);
        }

    }
    /**
     * cancel stops later ticks, but a WaitLongerDecision already queued on the event thread can
     * still run.
     */
    private void deleteRedisplayTimer()
    {
        if (null != m_redisplayTimer)
        {
            m_redisplayTimer.purge();
            m_redisplayTimer.cancel();
            m_redisplayTimer = null;
        }
    }
    class WaitLongerDecision implements Runnable
    {
        /**
         * Runs on the event thread once per tick. Each tick counts one second. When the count
         * reaches the timer (60 ticks for 60000 ms), the splash hides and a modal confirmation
         * asks whether to keep waiting. Yes restarts the count and shows the splash again, which
         * also starts a new redisplay timer. No stops the global context objects and exits the
         * JVM.
         */
        public void run()
        {
            secPassedSoFar++;
            if (secPassedSoFar * 1000 < timer)
            {
                redisplayStatus();
            }
            else
            {
                deleteRedisplayTimer();
                if (null != theSplashDialog && theSplashDialog.isVisible())
                {
                    secPassedSoFar = 0;
                    theSplashDialog.setVisible(false);
                    // The flag is set only around the modal call, so a dispose during the wait can
                    // close the open dialog.
                    m_bHasConfirm = true;
                    boolean bWaitLonger = WindowUtils.showConfirmDialog(theSplashDialog, ResourceManager.getString(SplashDialog.class.getName() + ".LongWaitWaitLonger", m_locale), appName);
                    m_bHasConfirm = false;
                    if (null != theSplashDialog)
                    {
                        if (bWaitLonger)
                        {
                            secPassedSoFar = 0;
                            theSplashDialog.redisplayStatus();
                            theSplashDialog.setVisible(true);
                        }
                        else
                        {
                            ContextFactory.stopGlobalContextObjects();
                            System.exit(0);
                        }
                    }
                }
            }
        }
    }
    /**
     * Clears the self reference and the locale, stops the redisplay timer, and, while a
     * confirmation is open, closes it. The dialog is found among the owned windows by its title
     * equalling appName, and only the first match is closed. Any failure is logged and disposal
     * still completes.
     */
    public void dispose()
    {
        theSplashDialog = null;
		m_locale = null;
        if (null!=m_redisplayTimer)
                deleteRedisplayTimer();
        if (null != m_closeTimer)
        {
            m_closeTimer.cancel();
            m_closeTimer = null;
        }

        if (m_bHasConfirm)
        {
            try
            {
                Window wnd = WindowUtils.windowForComponent(this);
                Window ownedWindows[] = wnd.getOwnedWindows();
                int length = ownedWindows.length;
                for(int i=0; i<length; i++)
                {
                    Component comp = ownedWindows[i];
                    if (comp instanceof JDialog)
                    {
                        JDialog dialog = (JDialog)comp;
                        if (appName.equals(dialog.getTitle()))
                        {
                            dialog.setVisible(false);
                            dialog.dispose();
                            break;
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                ErrorLog.logException("", ex, true);
            }
        }
        super.dispose();
    }
    public long getCloseSplashTimer()
    {
        return timer;
    }
    /**
     * The timer also sets the long-wait threshold and the confirmation point. With a status line
     * and a value of 0, the first tick already fails the elapsed check and brings up the
     * confirmation.
     */
    public void setCloseSplashTimer(long newTimer)
    {
        timer = newTimer;
        secTooMany = calcTooManySeconds(timer);
    }
    public String getStatusMessage()
    {
        String status = "";
        if (statusMessage != null) {
            status = statusMessage.getText();
        }
        return status;
    }
    /**
     * The seconds shown count from the most recent status update.
     */
    public void setStatusMessage(String newStatus)
    {
        lastStatus = newStatus;
        secPassedSoFar = 0;
        redisplayStatus();
    }

    /**
     * The format receives appName, the last status and the elapsed seconds. The text is red once
     * the seconds reach secTooMany. Without a status label this does nothing.
     */
    private void redisplayStatus()
    {
        if (statusMessage != null) {
            String strMsg = ResourceManager.formatString(
                    SplashDialog.class.getName() + ".SplashMessageFormat",
                    new Object[] { appName, lastStatus, Integer.valueOf(secPassedSoFar) }, m_locale);
            statusMessage.setForeground( (secPassedSoFar < secTooMany) ? Color.BLACK : Color.RED);
            statusMessage.setText(strMsg);
        }
    }
    /**
     * Runs on the Timer thread and passes the splash to Disposer when the close delay expires.
     */
    class SplashDialogCloser extends TimerTask
    {
        //The kludgy way to tie this into the dialog's close operation
        private SplashDialog windowToClose = null;
        public SplashDialogCloser(SplashDialog window)
        {
            windowToClose = window;
        }
        public void run()
        {
            if (windowToClose != null)
                Disposer.dispose(windowToClose);
        }
    }
    class SplashImage extends JLabel {
        private static final long serialVersionUID = 1L;
        private ImageIcon splashImageIcon = null;
        public SplashImage(ImageIcon imageIcon)
        {
            super("");
            if (null!=imageIcon)
            {
                setImageIcon(imageIcon);
            }
            else
            {
                // Without an image, the label shows the brand name padded by a space on each side,
                // inside a raised bevel.
                setText(" " + VersionResource.getProductBrandName() + " ");
                setBorder(new BevelBorder(BevelBorder.RAISED));
            }
        }
        public void setImageIcon(ImageIcon imageIcon)
        {
            splashImageIcon = imageIcon;
            if (splashImageIcon != null) {
                setIcon(splashImageIcon);
            }
        }
        public void paintComponent(Graphics g) {
            super.paintComponent(g);

        }
    } 
	/**	The locale for localiztion of the GUI string contents.  */
	Locale m_locale;
    SplashImage imageLabel = null;
    private JLabel statusMessage = null;
    private JLabel copyrightMessage = null;
    
    /**
     * Registers the bundle at class load, before any constructor looks up its strings.
     */
    static
    {
        ResourceManager.addResourceBundle("com.rendato.spectrum.app.swing.window.package");
    }    
}
