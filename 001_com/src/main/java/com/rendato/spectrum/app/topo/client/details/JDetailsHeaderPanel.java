package com.rendato.spectrum.app.topo.client.details;

import com.rendato.spectrum.app.swing.panel.JFieldPanel;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.config.IconThemeChangedListener;
import com.rendato.spectrum.app.topo.client.details.config.ViewHeaderConfig;
import com.rendato.spectrum.app.topo.client.topology.JIconPanel;
import com.rendato.spectrum.app.util.attribute.AttributeObjectList;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.AttributeObjectListRenderContext;
import com.rendato.util.resource.LocaleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * Panel containing a JIconPanel and a JFieldPanel.
 * Whenever data model is updated, this panel will update both of its sub components.
 */
public class JDetailsHeaderPanel extends JPanel implements IconThemeChangedListener, Disposable
{
	private static final long serialVersionUID = 1L;
	/**
     * Widget to display icons, ie. presentation.
     */
    private JIconPanel iconPanel;

    /**
     * Widget used to display the header fields.
     */
    private JFieldPanel fieldPanel;

    protected ViewHeaderConfig headerConfig;
    protected ApplicationContext context;
    private AttributeObjectListRenderContext renderContext;

    /**
     * Constructor
     * @param context the application context given to the JFieldPanel
     * within the panel.
     */
    public JDetailsHeaderPanel(ApplicationContext context)
    {
        super();

        // adapting the header to the current theme
        ComponentUtils.setComponentsColors(this,
                "selected_background", "selected_foreground");

        this.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.context = context;
        renderContext = new AttributeObjectListRenderContext(context);

        // Both sub panels are created only by setViewHeaderConfig. Until it is called, updates and
        // clears do not touch them.
        iconPanel = null;

        fieldPanel = null;

        // The panel stays registered on the window bus until dispose() unregisters it.
        WindowBus bus = WindowBus.getBus(null);
        bus.registerMessageListener(this);
    }

    /**
     * Reupdate the fieldPanel. This method needs to be called
     * to update any information in a second thread is put
     * directly in the fieldPanel.
     */
    public void updateFieldPanel()
    {
        // Does nothing until setViewHeaderConfig has created the field panel.
        if (fieldPanel != null)
        {
            fieldPanel.update(renderContext);
        }
    }

    /**
     * Updates the icon and field panels with the given data model,
     * or clears them if the data model is null.
     * @param dataModel the data model to display.
     */
    public void updateDataModel(AttributeObjectList dataModel)
    {
        int width = 0;
        int height = 0;

        if (dataModel != null)
        {
            // The icon panel accepts only Model instances. Other AttributeObjectList data updates
            // only the fields.
            if ((iconPanel != null) && (dataModel instanceof Model))
            {
                iconPanel.setModel((Model)dataModel);
            }
            if (fieldPanel != null)
            {
                //If dataModel is not part of the current set of context
                //data, then this will not have any effect.  If
                //dataModel is part of the current set of context data
                //then this will cause the header to be redrawn.
                renderContext.setAttributeObjectList(dataModel);
                fieldPanel.update(renderContext);
            }
        }
        else
        {
            if (iconPanel != null)
            {
                iconPanel.clear();
            }
            if (fieldPanel != null)
            {
                fieldPanel.clear();
            }
        }

        revalidate();
        repaint();
    }

    /**
     * headerConfig must be non-null. The icon panel follows getShowIcon() on every call. The field
     * panel is rebuilt only when a different config object is passed.
     */
    public void setViewHeaderConfig(ViewHeaderConfig headerConfig)
    {
        if (headerConfig.getShowIcon() && iconPanel == null)
        {
            iconPanel = new JIconPanel(context);
            iconPanel.setBackground(getBackground());
            iconPanel.setForeground(getForeground());

            // Index 0 keeps the icon before the field panel in the left-aligned flow.
            add(iconPanel, 0);
        }
        else if (!headerConfig.getShowIcon())
        {
            if (iconPanel != null)
            {
                remove(iconPanel);
                Disposer.dispose(iconPanel);
            }
            iconPanel = null;
        }

        // Compared by identity, so a distinct but equal config still rebuilds the field panel.
        if (fieldPanel != null && this.headerConfig != headerConfig)
        {
            remove(fieldPanel);
            Disposer.dispose(fieldPanel);
            fieldPanel = null;
        }

        if (fieldPanel == null)
        {
            fieldPanel = new JFieldPanel(
                context, headerConfig, LocaleManager.getApplicationLocale());
            // Takes the colors of this panel, which the constructor set from the current theme.
            ComponentUtils.setComponentsColors(
                fieldPanel, getBackground(), getForeground());
            add(fieldPanel);

            fieldPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        }

        // Stored last so that the identity check above compares against the previous config.
        this.headerConfig = headerConfig;
    }

    /**
     * This method will clean up the details view header. It must be called
     * each time this panel is no longer used.
     */
    public void dispose()
    {
        Disposer.defaultDispose(this);

        // After this the panel no longer receives icon theme changes.
        WindowBus bus = WindowBus.getBus(null);
        bus.unregisterMessageListener(this);
    }

    /* (non-Javadoc)
     * @see com.rendato.spectrum.app.topo.client.config.IconThemeChangedListener#iconThemeChanged(java.lang.String)
     */
    public void iconThemeChanged(String themeName)
    {
        if (iconPanel != null)
        {
            iconPanel.refresh();
        }
        revalidate();
        repaint();
    }

    /**
     * Returns the maximum size for this panel. Overrides the super
     * class getMaximumSize call to modify the maximum width.
     * It takes the panel preferred size and sets the width to the maximum value,
     * keeping the preferred height (we do that to prevent the details panel to be
     * filled vertically if higher than the preferred height).
     * @return the panel maximum size.
     */
    public Dimension getMaximumSize()
    {
        Dimension maxSize = getPreferredSize();
        maxSize.width = Integer.MAX_VALUE;
        return maxSize;
    }
}
