package com.rendato.spectrum.app.util.table.config;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.TableModelParseContext;

/**
 * Chooses the table config for the contents of a container model. Implementations are named in
 * a contents registry entry and made through their public no-argument constructor.
 */
public interface TableConfigFinder {
    /**
     * @param containerMH the model whose contents the table lists
     * @param context the application context to build the config in
     * @param imposedSubAppName the sub-application the config's references are relative to, or
     *            null
     * @param parseContext the parse context for the config's expressions
     * @return the table config for the container's contents
     */
    public TableConfig getTableConfig(CsModelHandle containerMH, ApplicationContext context, String imposedSubAppName,
            TableModelParseContext parseContext);
}
