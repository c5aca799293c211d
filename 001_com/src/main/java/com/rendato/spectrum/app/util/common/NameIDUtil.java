package com.rendato.spectrum.app.util.common;

/**
 * Context names of data models keyed by a name ID instead of a model handle. Such a name is the
 * data model name, the separator '@' and the name ID marked with "ID:", e.g. "AttributeScopeX@ID:abc".
 */
public class NameIDUtil
{
    private static final String NAME_ID_MARK = "@ID:";

    public static String toContextName(String prefix, String nameID)
    {
        return prefix + NAME_ID_MARK + nameID;
    }

    /**
     * Returns the name ID of a context name, or null when the name does not carry one (a model
     * handle name).
     */
    public static String getNameIDFromContextName(String contextName)
    {
        String nameID = null;
        int index = (contextName == null) ? -1 : contextName.lastIndexOf(NAME_ID_MARK);
        if (index >= 0)
        {
            nameID = contextName.substring(index + NAME_ID_MARK.length());
        }
        return nameID;
    }
}
