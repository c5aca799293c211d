/*
 * Server stand-in: what the service editor (SVC-01 ... SVC-04) asks beyond the store's models and
 * associations. The type hierarchy's default relationship type of each propagation policy, which a
 * CI added to a service is linked by, from the data file's
 * <propagation-default propagation="AGGREGATE" relationship-type="100" association="0x4"/> elements
 * (propagation: a PolicyTypeData.PROPAGATION_TYPE name; association: the relation the relationship
 * type's links are stored as).
 */
package standin.server;

import com.ca.sam.common.policy.PolicyTypeData;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMRelationshipType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class ServiceEditor
{
    /** propagation policy (ordinal) to its default relationship type */
    final Map<Integer, Integer> propagationDefaults = new HashMap<>();

    void load(Element root, List<USMRelationshipType> relationshipTypes)
    {
        for (Object o : root.getChildren("propagation-default"))
        {
            Element e = (Element)o;
            int type = Integer.decode(e.getAttributeValue("relationship-type"));
            propagationDefaults.put(PolicyTypeData.PROPAGATION_TYPE.valueOf(e.getAttributeValue("propagation")).ordinal(), type);
            for (USMRelationshipType r : relationshipTypes)
                if (r.getId() == type)
                    r.setSsaAssoc(Integer.decode(e.getAttributeValue("association")));
        }
    }
}
