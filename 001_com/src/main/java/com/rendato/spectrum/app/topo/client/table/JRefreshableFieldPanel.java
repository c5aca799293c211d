package com.rendato.spectrum.app.topo.client.table;

import com.rendato.spectrum.app.swing.panel.JFieldPanel;
import com.rendato.spectrum.app.swing.util.OnDemandComponent;
import com.rendato.spectrum.app.topo.client.details.ModelRefreshListener;
import com.rendato.spectrum.app.topo.client.details.ModelRefresher;
import com.rendato.spectrum.app.topo.client.details.RefreshableModelReader;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.config.FieldGroupConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.AttributeObjectListRenderContext;
import com.rendato.spectrum.app.util.render.ModelRenderContext;
import com.rendato.spectrum.global.CsObjectID;

import java.awt.Dimension;
import java.util.List;
import java.util.Locale;

import javax.swing.SwingUtilities;

/**
 * Displays information about a component.
 * Only actually read the component when refresh is called.
 */
public class JRefreshableFieldPanel extends JFieldPanel implements OnDemandComponent,
        ModelRefreshListener
{
    private static final long serialVersionUID = 1L;
    protected List attributes;
    protected RefreshableModelReader modelRefresher;
    protected AttributeObjectListRenderContext aolRenderContext;
    protected ModelRenderContext modelRenderContext = null;
    protected Model model = null;
    protected FieldGroupConfig fieldGroupConfig = null;


    public JRefreshableFieldPanel(ApplicationContext context,
                                  FieldGroupConfig fieldGroupConfig,
                                  Locale locale,
                                  Model model)
    {
        this( context, fieldGroupConfig, locale, model, null );
    }


    /**
     * Create a panel that shows a table with some component attributes.
     * @param context the application context.
     * @param locale the locale for the context for which to evaluate the attributes.
     * @param model the model of the component for which to display information.
     */
    public JRefreshableFieldPanel( ApplicationContext context,
                                   FieldGroupConfig fieldGroupConfig,
                                   Locale locale,
                                   Model model,
                                   AttributeObjectListRenderContext render_context)
    {
        // Create the panel
        super(context, null, locale);
        attributes = (fieldGroupConfig == null) ? null : fieldGroupConfig.getAttributeList();
        // This is called from the constructor, so an override runs before any subclass field
        // initializers, and before fieldGroupConfig and aolRenderContext are set here.
        this.modelRefresher = createModelRefresher(context);
        this.fieldGroupConfig = fieldGroupConfig;
        this.aolRenderContext = render_context;
        if ( this.aolRenderContext == null )
        {
            this.aolRenderContext = new AttributeObjectListRenderContext( context );
        }

        this.model = model;

        //rebuild model - this is only necessary for old-config panels
        AttributeColumnMap acm = this.model.getAttrColumnMap();
        // Without a column map, one is built from the configured attributes in list order.
        if (acm == null) {
            acm = new AttributeColumnMap();
            if (attributes != null)
                acm.addAll(attributes);
        }
        this.model.setAttrColumnMap(acm);

        //rebuild model render context
        this.modelRenderContext = new ModelRenderContext( context );
        // Conditions are evaluated against the request's "SelectedModel" when one is present, and
        // otherwise against the displayed model itself.
        Model conditionModel = (Model)context.getObject("SelectedModel",
                                                        "request");
        if (conditionModel == null) {
            //Use the target itself
            conditionModel = this.model;
        }
        modelRenderContext.setModel(conditionModel);

        // Set the field group configuration in the field panel
        if ( fieldGroupConfig != null )
        {
           super.setFieldGroupConfig( fieldGroupConfig, this.modelRenderContext );
        }
    }


    /**
     * Create the model refresher.
     * To be overridden in subclasses.
     */
    protected RefreshableModelReader createModelRefresher(ApplicationContext context)
    {
        return new ModelRefresher(context, this);
    }


    public void refresh()
    {
        // Without a model, refresh does nothing.
        if ( this.model != null )
            modelRefresher.refresh(this.model);
    }


    /**
     * Set the (new) model handle, refreshing data from it.
     */
    public void setMH(CsModelHandle mh) {
        if ( this.model != null )
        {
           // The same Model object is reused. Only its row identifier changes before it is
           // re-read.
           this.model.setRowIdentifier( mh );
           refresh();
        }
    }


    public CsModelHandle getMH()
    {
        return (this.model == null) ? null : this.model.getMH();
    }
    public void updateModel( Model mod )
    {

        // The render context is updated on the calling thread and only the redraw is deferred. A
        // later call made before the Runnable runs makes both Runnables render the latest list.
        this.aolRenderContext.setAttributeObjectList( mod );

        SwingUtilities.invokeLater( new Runnable()
            {
              public void run()
              {
                  update( aolRenderContext );
              }
          });

    }


    public void setVisible( boolean visible )
    {
        // This does not call the superclass. Showing triggers a re-read, and hiding has no effect.
        if ( visible )
        {
            refresh();
        }
    }


    public boolean areYouInterested(CsModelHandle mh, Integer attr)
    {
        boolean ret = false;
        if ( this.model != null )
        {
           // Interest is limited to attributes present in the model's column map.
           AttributeColumnMap acm = this.model.getAttrColumnMap();
           if ( acm != null && acm.getByAttrID(attr) != null ) {
            ret = true;
           }
        }
        return ret;
    }


    /**
     * Disposes of the panel and its model refresher.
     */
    public void dispose()
    {
        super.dispose();
        modelRefresher.dispose();
    }


    /**
     * Stores the changed attribute value in the model and updates the view.
     */
    public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue)
    {
        if ( this.model != null )
        {
            // Performs a changed of a value in the model.
            this.model.setAt( this.model.getAttrColumnMap().getColumnIndex( attrID ), newValue );

            // Announce it to extended classes (e.g. to update the actual UI)
            updateModel( this.model );
        }
    }


    /**
     * Changes of several attributes at once are ignored.
     */
    public void attributesChanged(CsModelHandle mh, int[] attrIDs, Object[] prevValues, Object[] newValues)
    {
        // Noop
    }


    /*
     * (non-Javadoc)
     * @see com.rendato.spectrum.app.topo.client.details.ModelRefreshListener#refreshCompleted(com.rendato.spectrum.app.util.common.Model)
     */
    public void refreshCompleted( Model model )
    {
        // The model passed in is rendered, and it is not stored into this.model.
        updateModel( model );
    }


    public void throttledReadFinished(CsObjectID last_oid) {
    }


    public void endReached() {
    }


    public Dimension getMaximumSize()
    {
        // Retrieve the preferred size and force its width.
        Dimension maxSize = getPreferredSize();
        // The width is unbounded while the height stays at the preferred value. For example,
        // preferred 300x120 gives a maximum of Integer.MAX_VALUE x 120, so layouts can stretch it
        // horizontally only.
        maxSize.width = Integer.MAX_VALUE;

        return maxSize;
    }
}
