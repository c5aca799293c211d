/*
 * Server stand-in: topo/updateClassSignificance, the significance of the type hierarchy's classes
 * kept in the store's classes (the type hierarchy feed sends them to each new client). A class the
 * store lacks is refused, and nothing is changed.
 */
package standin.server;

import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.common.ModelActionResults;

import java.util.HashMap;
import java.util.Map;

final class ClassSignificance
{
    private ClassSignificance()
    {
    }

    /** Sets each class's significance: class id to significance. */
    static ModelActionResults<?> update(Store store, Map<?, ?> changes)
    {
        ModelActionResults<?> results = ModelActionResults.makeGenericMAR();
        synchronized (store)
        {
            Map<Integer, USMType> classes = new HashMap<>();
            for (USMType type : store.getClasses())
                classes.put(type.getTypeID(), type);
            for (Object id : changes.keySet())
                if (!classes.containsKey(((Number)id).intValue()))
                {
                    results.errorMsg = "No class " + id;
                    return results;
                }
            for (Map.Entry<?, ?> e : changes.entrySet())
                classes.get(((Number)e.getKey()).intValue()).setSignificance(((Number)e.getValue()).intValue());
        }
        return results;
    }
}
