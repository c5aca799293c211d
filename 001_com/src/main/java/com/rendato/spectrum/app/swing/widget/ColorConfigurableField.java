package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.config.CellColorConfig;

import java.awt.Color;
import java.awt.Font;

/**
 * This interface is used for components or associated objects that
 * allow their color settings to be configured or updated.
 */
public interface ColorConfigurableField {

    /**
     * This method sets the color configuration.
     *
     * @param config the color configuration.
     */
    public void setColorConfig(CellColorConfig config);

    /**
     * This method gets the color configuration.
     *
     * @return the color configuration.
     */
    public CellColorConfig getColorConfig();

    /**
     * This method sets the background color of this component.
     *
     * @param c the background color.
     */
    public void setBackground(Color c);

    /**
     * This method gets the background color of this component.
     *
     * @return the background color.
     */
    public Color getBackground();

    /**
     * This method sets the foreground color of this component.
     *
     * @param c the foreground color.
     */
    public void setForeground(Color c);

    /**
     * This method gets the foreground color of this component.
     *
     * @return the foreground color.
     */
    public Color getForeground();

    /**
     * This method sets the font of this component.
     *
     * @param f the font.
     */
    public void setFont(Font f);

    /**
     * This method gets the font of this component.
     *
     * @return the font.
     */
    public Font getFont();
}
