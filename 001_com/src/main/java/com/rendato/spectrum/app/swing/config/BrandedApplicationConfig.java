package com.rendato.spectrum.app.swing.config;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.config.DefaultBrandedApplicationConfig;
import com.rendato.util.BrowserLauncher;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Base class for applications that contain brandable elements.
 */
public class BrandedApplicationConfig extends DefaultBrandedApplicationConfig
{
    /**
     * Hide the constructor for this class.
     */
    private BrandedApplicationConfig()
    {
    }

    /**
     * Creates the button used when clicking on the branded logo. This will get the appropriate
     * image if specified, the tooltip to show when hovering over the button and creates an
     * ActionListener if the 'url' field was specified.
     *
     * @param logo The logo icon used to create the button.
     * @param toolTip The tool tip text for the logo button.
     * @param url The url to launch when the logo is clicked.
     * @return The button used for the logo.
     */
    public static JButton getBrandedButton(Icon logo, String toolTip, String url)
    {
        JButton button = null;
        // When the branded image is configured, it takes over completely: the logo, toolTip and
        // url arguments are all ignored, and the tool tip and link come from the branded fields.
        if(buttonImage != null)
        {
            button = new JButton(ImageMap.getImage(buttonImage));
            if(buttonToolTip != null)
            {
                button.setToolTipText(buttonToolTip);
            }
            // A null or empty branded URL adds no listener, so clicking the button does nothing.
            if(buttonURL != null && buttonURL.length() > 0)
            {
                button.addActionListener(createClickAction(buttonURL));
            }
        }
        else
        {
            button = new JButton(logo);
            if(toolTip != null)
            {
                button.setToolTipText(toolTip);
            }
            if(url != null && url.length() > 0)
            {
                button.addActionListener(createClickAction(url));
            }
        }
        return button;
    }

    /**
     * Creates the ActionListener used when clicking on the branded logo.
     *
     * @param url The url to launch when the logo is clicked.
     * @return The ActionListener for the logo button.
     */
    private static ActionListener createClickAction(final String url)
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    if(url.startsWith("http") || url.startsWith("HTTP"))
                    {
                        BrowserLauncher.openURL(url);
                    }
                    else
                    {
                        BrowserLauncher.openURL("http://" + url);
                    }
                }
                catch(IOException ex)
                {
                    // A launch failure only shows an error dialog, placed over the frame of the
                    // clicked button. The cast assumes the event source is a Component.
                    WindowUtils.showMessageDialog(
                        JOptionPane.getFrameForComponent((Component) e.getSource()),
                            ResourceManager.formatString("com.rendato.spectrum.app.swing." +
                                "util.ComponentHyperlinkHandler.urlErr",
                                new Object[] { url, ex.toString() }), StandardLabels.ERROR,
                            JOptionPane.ERROR_MESSAGE);

                }
            }
        };
    }
}
