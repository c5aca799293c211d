package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.config.SwingTemplateConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import javax.swing.Icon;

/**
 * This is a display field that can be configured via JTemplateConfiguration.
 *
 */
public interface TemplateConfigurableField extends ColorConfigurableField
{   
    /**
     * Sets this configurable field with its configuration information.
     * @param fieldConfig SwingTemplateConfig for this field.
     * @param appContext ApplicationContext for fetching actual icons to lookup
     * icons for this field.
     */
    public void setFieldConfig(SwingTemplateConfig fieldConfig, ApplicationContext appContext);
    
    /**
     * Returns this configurable field with its configuration information.
     * @return SwingTemplateConfig for this field.
     */
    public SwingTemplateConfig getFieldConfig();
    
    /**
     * Set the text.
     *
     * @param s String
     */
    public void setText(String s);

    /**
     * Get the text.
     *
     * @return String
     */
    public String getText();

    /**
     * Set the Icon.
     *
     * @param i <b>Icon</b>
     */
    public void setIcon(Icon i);

    /**
     * Get the Icon.
     *
     * @return <b>Icon</b>
     */
    public Icon getIcon();
}
