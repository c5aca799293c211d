/*
 * Server stand-in: the attribute configuration the stand-in packs attribute values with when it
 * runs on its own (the model updates of the poll feed write their values through
 * ClientModelUpdate.staticAttrConfig), and the web application's attrConfig in application scope,
 * with which the feeds parse the clients' filters; answered from the definitions of the store, as
 * the common/attrConfig requests are. No attribute is pooled.
 */
package standin.server;

import com.rendato.spectrum.app.util.attribute.AbstractAttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeProperties;
import com.rendato.spectrum.app.util.attribute.MtypeAttr;
import com.rendato.spectrum.app.util.attribute.MtypeProperties;
import com.rendato.spectrum.app.util.attribute.RelProperties;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class StandInAttributeConfig extends AbstractAttributeConfig
{
    private final Store store;
    private boolean started;

    StandInAttributeConfig(Store store)
    {
        this.store = store;
    }

    public void start(ApplicationContext context)
    {
        started = true;
    }

    public boolean isStarted()
    {
        return started;
    }

    public void stop()
    {
        started = false;
    }

    protected AttributeProperties getAttributePropertiesInt(int attrID)
    {
        return store.getAttribute(attrID);
    }

    protected Set getDerivedMtypesInt(int parentMtypeID)
    {
        return new HashSet<Object>(Arrays.asList(CommonServlet.mtypes(store.getDerivedTypes(parentMtypeID))));
    }

    protected MtypeProperties[] getInstantiableMtypesInt()
    {
        return CommonServlet.mtypes(store.getInstantiableTypes());
    }

    protected Map getRelationRules(int relationID)
    {
        return store.getRelation(relationID) == null ? null : new HashMap<Object, Object>();
    }

    protected RelProperties getRelPropertiesInt(int relationID)
    {
        return store.getRelation(relationID) == null ? null : new RelProperties();
    }

    protected MtypeProperties getMtypePropertiesInt(int mtypeID)
    {
        Store.ModelType type = store.getModelType(mtypeID);
        return type == null ? null : CommonServlet.mtypes(Collections.singletonList(type))[0];
    }

    public Map<Number, String> getEnumsByAttrID(int attrID)
    {
        Map<Number, String> labels = CommonServlet.enumLabels(store, attrID);
        return labels.isEmpty() ? null : labels;
    }

    public MtypeAttr[] getMtypeAttrs(int mtypeID, long filterFlags)
    {
        return CommonServlet.mtypeAttrs(store.getModelType(mtypeID));
    }

    protected Map<Integer, Set<Integer>> readClassRelationshipMap()
    {
        return new HashMap<Integer, Set<Integer>>();
    }
}
