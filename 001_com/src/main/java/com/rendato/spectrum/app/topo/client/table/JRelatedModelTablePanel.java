/*
 * Specializes CustomModelTablePanel for related models: both constructors hand everything to the
 * superclass, and the only behavior it changes is overriding updateTable with an empty body.
 */
package com.rendato.spectrum.app.topo.client.table;

import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;

/**
 * Model table panel for related models; updateTable does nothing.
 *
 */
public class JRelatedModelTablePanel extends CustomModelTablePanel
{
    private static final long serialVersionUID = 1L;

    public JRelatedModelTablePanel ( ClientModelListTableModel modelListTM, TableConfig alist, ApplicationContext context )
    {
        // Delegates with a null selected model, so callers without a current selection can use
        // this shorter form.
        this(modelListTM, alist, context, null);
    }

    public JRelatedModelTablePanel ( ClientModelListTableModel modelListTM, TableConfig alist, ApplicationContext context, Model selectedModel )
    {
        super ( modelListTM, alist, context, selectedModel );
    }

    /**
     * Overrides the superclass version with nothing, so table updates requested through this
     * method never reach the superclass.
     */
    public void updateTable ()
    {
    }

}
