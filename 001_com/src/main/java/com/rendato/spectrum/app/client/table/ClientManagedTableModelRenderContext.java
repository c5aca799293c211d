/*
 * Render context for managed tables whose evaluation and parse contexts point to each other.
 * createEvaluationContext returns the client evaluation context, its getParseContext returns the
 * client parse context, and that parse context names and creates the client evaluation context.
 * Parsing and evaluation thus stay within this pair of client classes.
 */
package com.rendato.spectrum.app.client.table;

import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModelEvaluationContext;
import com.rendato.spectrum.app.util.table.ManagedTableModelParseContext;
import com.rendato.spectrum.app.util.table.TableModelEvaluationContext;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.parse.ParseContext;

public class ClientManagedTableModelRenderContext extends ClientTableModelRenderContext
{
    /**
     * The no-argument constructor serves creation by the parse context; the other binds the
     * evaluation context to a table manager.
     */
    private static class ClientManagedTableModelEvaluationContext
        extends ManagedTableModelEvaluationContext
    {
        public ClientManagedTableModelEvaluationContext()
        {
        }

        public ClientManagedTableModelEvaluationContext(ManagedTableModel newTableManager)
        {
            super(newTableManager);
        }

        /**
         * Returns a new parse context on each call, which leads back to this evaluation context
         * class.
         */
        public ParseContext getParseContext()
        {
            return new ClientManagedTableModelParseContext();
        }
    }

    private static class ClientManagedTableModelParseContext
        extends ManagedTableModelParseContext
    {
        public ClientManagedTableModelParseContext()
        {
        }

        /**
         * Tells the parser which evaluation context class expressions run against.
         */
        public Class getEvaluationContextClass()
        {
            return ClientManagedTableModelEvaluationContext.class;
        }

        public EvaluationContext getEvaluationContext()
        {
            return new ClientManagedTableModelEvaluationContext();
        }
    }

    public ClientManagedTableModelRenderContext()
    {
    }

    public ClientManagedTableModelRenderContext(ManagedTableModel newTableModel)
    {
        super(newTableModel);
    }

    public TableModelEvaluationContext createEvaluationContext()
    {
        return new ClientManagedTableModelEvaluationContext();
    }

    public TableModelEvaluationContext createEvaluationContext(AttributeTableModel newTableModel)
    {
        // The argument must be a ManagedTableModel, or the cast throws a ClassCastException.
        return new ClientManagedTableModelEvaluationContext((ManagedTableModel)newTableModel);
    }
}
