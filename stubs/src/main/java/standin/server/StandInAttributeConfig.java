/*
 * Server stand-in: the attribute configuration the stand-in packs attribute values with when it
 * runs on its own (the model updates of the poll feed write their values through
 * ClientModelUpdate.staticAttrConfig). The stand-in's store defines no attribute, model type or
 * relation properties, so every lookup finds none.
 */
package standin.server;

import com.rendato.spectrum.app.util.attribute.AbstractAttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeProperties;
import com.rendato.spectrum.app.util.attribute.MtypeAttr;
import com.rendato.spectrum.app.util.attribute.MtypeProperties;
import com.rendato.spectrum.app.util.attribute.RelProperties;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class StandInAttributeConfig extends AbstractAttributeConfig
{
    private boolean started;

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
        return null;
    }

    protected Set getDerivedMtypesInt(int parentMtypeID)
    {
        return new HashSet<Object>();
    }

    protected MtypeProperties[] getInstantiableMtypesInt()
    {
        return EMPTY_PROPS;
    }

    protected Map getRelationRules(int relationID)
    {
        return new HashMap<Object, Object>();
    }

    protected RelProperties getRelPropertiesInt(int relationID)
    {
        return null;
    }

    protected MtypeProperties getMtypePropertiesInt(int mtypeID)
    {
        return null;
    }

    public Map<Number, String> getEnumsByAttrID(int attrID)
    {
        return null;
    }

    public MtypeAttr[] getMtypeAttrs(int mtypeID, long filterFlags)
    {
        return new MtypeAttr[0];
    }

    protected Map<Integer, Set<Integer>> readClassRelationshipMap()
    {
        return new HashMap<Integer, Set<Integer>>();
    }
}
