package com.rendato.spectrum.app.topo.client.details;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.topo.client.details.config.ViewConfig;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.config.AttributeListConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.expression.parse.ParseContext;

import java.util.List;

/**
 * Subclass of InfoViewDataModel that uses the CsModelHandle to create a
 * view of the model that is suited for displaying in the details area.
 */
public class ClientModelInfoViewDataModel extends AbstractInfoViewDataModel
{
    private static final String NO_VIEWCONFIG_EXCEPTION = "com.rendato.spectrum.app.topo.client.details.NO_VIEWCONFIG_EXCEPTION";
    private static final String NO_SUBAPP_NAME_EXCEPTION = "com.rendato.spectrum.app.topo.client.details.NO_SUBAPP_NAME_EXCEPTION";
    private static final String NO_MH_EXCEPTION = "com.rendato.spectrum.app.topo.client.details.NO_MH_EXCEPTION";
    private static final String ATTRIBUTE_PREFIX = "com.rendato.topo.ClientModelInfoViewDataModel";
    private static final String SEPARATOR = "@";

    /**
     * Added to the header attribute list by getAttributeList.
     */
    private static final Integer IS_MANAGED_ATTR = new Integer(AttributeID.IS_MANAGED);
    private String viewConfigName;

    /**
     * Static utility function that is useful for other classes that have to deal
     * with generating the string needed to look up the ClientModelInfoViewDataModel
     * @param viewConfigName name of the view configuration.
     * @param imposedSubAppName imposed sub application name.
     * @param mh model handle of the model.
     * @return the context name.
     */
    public static String generateContextName(String viewConfigName, String imposedSubAppName, CsModelHandle mh)
    {
        // Builds prefix@viewConfig@imposedSubApp@mhURL, which the constructor splits back apart on
        // the first three "@". Neither name may contain "@". A null imposedSubAppName becomes the
        // text "null".
        return ATTRIBUTE_PREFIX + SEPARATOR + viewConfigName + SEPARATOR + imposedSubAppName + SEPARATOR +
            mh.toURLString();
    }

    /**
     * Constructor that should only be called by the ContextFactory.
     * @param context the application context.
     * @param id - String that is a combination of the ViewConfig name, the imposed sub application name and the MH URL String
     * @throws com.rendato.spectrum.app.util.context.ContextException
     */
    public ClientModelInfoViewDataModel(ApplicationContext context, String id) throws ContextException
    {
        super(context, id);

        int first_sep_index, second_sep_index, third_sep_index;

        /*
         * Find the index's of all of the separator strings first.
         */
        first_sep_index = id.indexOf(SEPARATOR);
        // indexOf returns -1 when there is no match. When first_sep_index is -1, this search
        // starts at 0.
        second_sep_index = id.indexOf(SEPARATOR, first_sep_index + 1);
        third_sep_index = id.indexOf(SEPARATOR, second_sep_index + 1);

        viewConfigName = null;

        /*
         * Parse the possible pieces from the string and make sure that they
         * can be resolved to valid values.  If they can't, throw a
         * ContextException.
         */
        if((first_sep_index >= 0) && (first_sep_index != second_sep_index) &&
            (first_sep_index < (id.length() - 1)))
        {
            viewConfigName = id.substring(first_sep_index + 1, second_sep_index);
            if((second_sep_index >= 0) && (second_sep_index != third_sep_index) &&
                (second_sep_index < (id.length() - 1)))
            {
                // An empty segment, as in "p@v@@mh", gives an empty imposed sub-app name, not
                // null.
                String imposedSubAppName = id.substring(second_sep_index + 1, third_sep_index);
                setImposedSubAppName(imposedSubAppName);
                if((third_sep_index >= 0) && (third_sep_index < (id.length() - 1)))
                {
                    // Everything after the third separator is the handle, so the handle text may
                    // itself contain "@".
                    CsModelHandle mh = CsModelHandle.fromURLString(id.substring(third_sep_index + 1));
                    setMH(mh);
                    if(debugOn())
                    {
                        //Only needed for the debug statement.
                        String subAppName = context.getParameter("app-config-xml",
                            "sub-application");
                        log("Constructed ClientModelInfoViewDataModel for model: " + getMH() +
                            " with view config: \"" + viewConfigName + "\" for sub application: \"" +
                            subAppName + "\" and imposed sub application: \"" +
                            getImposedSubAppName() + "\"");
                    }
                }
                else
                {
                    throw new ContextException(NO_MH_EXCEPTION, id, "global",
                        this.getClass().getName());
                }
            }
            else
            {
                //The sub application name is required.
                throw new ContextException(NO_SUBAPP_NAME_EXCEPTION, id, "global",
                    this.getClass().getName());
            }
        }
        else
        {
            throw new ContextException(NO_VIEWCONFIG_EXCEPTION, id, "global",
                this.getClass().getName());
        }
    }

    /**
     * The start method is invoked to get the object to begin searching for and reading
     * data for the models in the sub views.
     * @param context the application context.
     * @throws com.rendato.spectrum.app.util.context.ContextException
     */
    public void start(ApplicationContext context) throws ContextException
    {
        super.start(context);

        // Parse context taken from a default managed table render context.
        ClientManagedTableModelRenderContext managedRenderContext =
            new ClientManagedTableModelRenderContext();
        ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
        RefConfigFactory refConfigFactory = (RefConfigFactory)ContextFactory.constructContextObject(
            "com.rendato.util.config.refConfigFactory", "sub-application", context);

        try
        {
            ViewConfig viewConfig = (ViewConfig)refConfigFactory.getReferencedObject(viewConfigName,
                pc, ViewConfig.class, getImposedSubAppName());
            setViewConfig(viewConfig);
        }
        catch(ConfigException e)
        {
            // Wraps the ConfigException. The id is rebuilt from the parsed parts with
            // generateContextName.
            throw new ContextException("com.rendato.spectrum.app.topo.client.details.CONFIG_NOTFOUND_EXCEPTION",
                generateContextName(viewConfigName, getImposedSubAppName(),
                getMH()), "global", this.getClass().getName(), e);
        }

        /*
         * Launch a search/read session after we have the view configuration, which
         * will be needed to determine which models we want to look from and which
         * of their attributes we want to get.
         */
        launchNextRelatedModelSearch();

        setLastAccessTime();
    }

    /**
     * Performs a refresh on all objects.
     */
    public void refresh()
    {
        // refresh() is ignored in every state except FULLY_CREATED, so a call during a search or
        // another refresh does nothing.
        if(getState() == FULLY_CREATED)
        {
            setState(REFRESHING);
            // Old sub views and the view config are cleared before the new search is launched.
            removeAllSubViews();
            resetViewConfig();

            /*
             * Launch a search/read session after we have the view configuration, which
             * will be needed to determine which models we want to look from and which
             * of their attributes we want to get.
             */
            launchNextRelatedModelSearch();

            setLastAccessTime();
        }
    }

    /**
     * We override this method to make sure that the IS_MANAGED_ATTR is
     * in the header attribute list.
     * @param config the attribute list configuration.
     * @return the attribute list.
     */
    protected List getAttributeList(AttributeListConfig config)
    {
        List attrList = super.getAttributeList(config);
        // The comparison is by identity: only the exact header config object gets the extra
        // attribute. It is added to the list that the superclass returned.
        if(config == getHeaderConfig())
        {
            // The contains check prevents a duplicate entry. It matches any Integer of the same
            // value.
            if(!attrList.contains(IS_MANAGED_ATTR))
                attrList.add(IS_MANAGED_ATTR);
        }

        return attrList;
    }
}
