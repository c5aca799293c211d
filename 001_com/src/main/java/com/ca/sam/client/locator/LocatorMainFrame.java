/*
 * Holds a single non-modal window around the locator widget, created on the first request and
 * reused after that. getInstance builds the frame, which shows itself. When a frame already
 * exists, getInstance instead updates the widget's application context and tab lookup component.
 * Closing, by Cancel or by the window's close button, asks the widget to exit. Only if the widget
 * agrees is the frame disposed and the shared instance cleared, so the next getInstance builds a
 * new frame.
 */
package com.ca.sam.client.locator;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DefaultRegisteredView;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Single frame for locating CIs.
 * This wrapper shows the Locator Widget in a non-modal window.
 * 
 */
public final class LocatorMainFrame extends DefaultRegisteredView
{
	private static final long serialVersionUID = 260L;

	private LocatorWidget locatorPanel;
	private JButton cancelButton;
	private JCommonLabel statusLabel;

	private static LocatorMainFrame instance = null;

	public static LocatorMainFrame getInstance(Component parent, ApplicationContext ctx, 
		Locale loc, boolean createMenu, RenderContext renderContext) throws Exception
	{
		// On reuse, createMenu, loc and renderContext are ignored; only the context and the
		// parent's tab lookup are refreshed.
		if(null == instance)
		{
			synchronized(LocatorMainFrame.class)
			{
				instance = new LocatorMainFrame(parent, ctx, loc, createMenu, renderContext);
			}
		}
		else
		{
			instance.setContext(ctx);
			instance.setTabLookup(parent);
		}

		return instance;
	}
	
	/**
	 * Private, so frames come only from getInstance; the frame becomes visible as the last step of
	 * construction.
	 */
	private LocatorMainFrame(Component parent, ApplicationContext ctx, Locale loc, 
		boolean createMenu, RenderContext renderContext) throws Exception
	{
		super(ResourceManager.getString(LocatorMainFrame.class, "Title"),
			loc, createMenu);
	
		createUI(parent, ctx, loc, createMenu, renderContext);
		// The tab lookup is set after createUI because it is passed to locatorPanel, which
		// createUI creates.
		setTabLookup(parent);
		
		setLocationRelativeTo(parent);
		setVisible(true);
	}
	

	private void createUI(Component parent, ApplicationContext appContext, Locale loc, 
		boolean createMenu, RenderContext renderContext) throws Exception
	{
		// The widget gets a null inclusion here, unlike in LocatorDialog. Status text goes to
		// statusLabel, which createBottomPanel assigns later.
		locatorPanel = new LocatorWidget(appContext, loc, renderContext, null)
		{
			public void setStatusText(String text)
			{
				statusLabel.setText(text);
			}
		};

		locatorPanel.setPreferredSize(LocatorWidget.getPreferredSize(parent));

		JPanel mainPanel = new JCommonPanel(new BorderLayout());
		mainPanel.add(locatorPanel, BorderLayout.CENTER);
		mainPanel.add(createBottomPanel(), BorderLayout.SOUTH);

		setContentPane(mainPanel);
		locatorPanel.setVisible(true);
		pack();
		locatorPanel.initializePanes();
	}

	private JPanel createBottomPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());

        cancelButton = new JCommonButton(StandardLabels.CANCEL);
        cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
        cancelButton.addActionListener
        (
        	new ActionListener()
        	{
        		public void actionPerformed(ActionEvent e)
        		{
                    exit();
        		}
        	}

        );

		statusLabel = new JCommonLabel(); 
    	Box buttonBox = new Box(BoxLayout.X_AXIS);
		
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(cancelButton);
		panel.add(statusLabel, BorderLayout.WEST);
		panel.add(buttonBox, BorderLayout.EAST);

		Insets insets = UIManager.getInsets
		(
			"ApplicationPaneDivider.insets"
		);

		if(null != insets)
		{
			panel.setBorder
			(
				BorderFactory.createEmptyBorder
				(
					insets.top, insets.left, 
					insets.bottom, insets.right
				)
			);
		}
		else
		{
			panel.setBorder
			(
				BorderFactory.createEmptyBorder(3,5,5,10)
			);
		}

		// The frame never closes by itself; windowClosing calls exit, so a refused exit keeps the
		// window open.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener
		(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent event)
				{
					exit();
				}
			}
		);

		return panel;
	}

	private void setContext(ApplicationContext ctx)
	{
		locatorPanel.setContext(ctx);

	}

	private void setTabLookup(Component parent)
	{
		locatorPanel.setTabLookup(parent);

	}

	/**
	 * True from construction until a successful exit clears the shared instance.
	 */
	public static boolean isAvailable()
	{ return instance != null; }

	public boolean exit()
	{
		// The widget decides whether the locator may close. On false nothing is disposed and the
		// instance stays registered.
		boolean bRes = locatorPanel.exit();
		if(bRes)
		{
			dispose();
			instance = null;
		}
		return bRes;
	}
}
