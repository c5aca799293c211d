package com.rendato.spectrum.app.swing.panel;

import java.awt.AWTException;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A Transparent panel which takes a screen capture of the panel beneath
 * it.
 */
public class TransparentPanel extends JPanel
{
    /**
     * Set only when the Robot can be created; captureNow uses it for the screen grab.
     */
    private static final long serialVersionUID = 1L;

    private Robot             robot;

    private JFrame            frame;

    private BufferedImage     baseImage;

    private Rectangle         baseRect;

    public TransparentPanel(JFrame frame)
    {
        this.frame = frame;
        setOpaque(false);
        try
        {
            robot = new Robot();
        }
        catch (AWTException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Captures the screen under the frame only when its bounds changed since the last capture.
     * baseRect starts null, so the first call always captures when a Robot is available.
     */
    public void captureNow()
    {
        if (robot == null)
            return;
        Rectangle currentRect = frame.getBounds();
        if (!currentRect.equals(baseRect))
        {
            // The frame is hidden so the capture shows what lies beneath it, not the frame itself.
            frame.setVisible(false);
            Thread.yield();
            baseImage = robot.createScreenCapture(currentRect);
            frame.setVisible(true);
            baseRect = currentRect;
        }
        return;
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponents(g);
        if (baseImage != null)
            g.drawImage(baseImage, 0, 0, null);
        return;
    }
}
