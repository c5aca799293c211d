package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.util.config.ConfigFileParser;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.log.ErrorLog;

import java.util.Iterator;

import org.jdom.Element;

/**
 * Checks parameters of the application's XML configuration files.
 */
public class ConfigParamRenderer extends DefaultRenderer
{
    /**
     * True when the configuration file of the application has an element named paramName whose
     * text is "true" or "yes" (any case). A file that cannot be read, or a missing element, counts
     * as not set.
     */
    public static boolean checkParamStatus(String fileName, String appName, String paramName)
    {
        boolean set = false;
        try
        {
            ClientApplicationContext context = new ClientApplicationContext();
            ConfigFileParser parser = (ConfigFileParser) ContextFactory.getContextObject(
                "com.rendato.spectrum.app.util.config.configFileParser", "global", context);
            Element root = (parser != null) ? parser.parseRootElement(fileName, appName, context, false) : null;
            Element param = (root != null) ? findElement(root, paramName) : null;
            if (param != null)
            {
                String text = param.getTextTrim();
                set = "true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text);
            }
        }
        catch (Exception e)
        {
            ErrorLog.logException("ConfigParamRenderer: cannot read " + paramName + " from " + fileName, e, false);
        }
        return set;
    }

    private static Element findElement(Element element, String name)
    {
        if (name.equals(element.getName()))
            return element;
        for (Iterator iter = element.getChildren().iterator(); iter.hasNext();)
        {
            Element found = findElement((Element) iter.next(), name);
            if (found != null)
                return found;
        }
        return null;
    }
}
