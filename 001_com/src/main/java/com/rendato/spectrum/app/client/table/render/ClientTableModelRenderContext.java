/*
 * Extends the table render context with a name-to-object attribute map, filled by addAttribute and
 * read by getAttribute, and supplies a client application context and the application-wide locale
 * from LocaleManager.
 */
package com.rendato.spectrum.app.client.table.render;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.resource.LocaleManager;

import java.util.HashMap;
import java.util.Locale;

public class ClientTableModelRenderContext extends TableModelRenderContext
{

    protected HashMap attributeMap;

    public ClientTableModelRenderContext()
    {
        super();
        attributeMap = new HashMap();
    }

    public ClientTableModelRenderContext(AttributeTableModel aModel)
    {
        super(aModel);
        attributeMap = new HashMap();
    }
    
    /**
     * Returns null for a name that was never added; adding the same name again replaces its
     * earlier value, as HashMap does.
     */
    public Object getAttribute (String inName)
    {
        return attributeMap.get(inName);
    }
    
    public void addAttribute (String inName, Object inNewValue)
    {
        attributeMap.put (inName, inNewValue);
    }
    
    public ApplicationContext createApplicationContext()
    {
        return new ClientApplicationContext();
    }

    public Locale getLocale()
    {
        return LocaleManager.getApplicationLocale();
    }


}
