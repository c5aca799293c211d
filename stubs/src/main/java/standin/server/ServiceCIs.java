/*
 * Server stand-in: the import of the services a connector offers (its CIs of the class Service,
 * ConfigurationItems): topo/doAction's import action (738197505) makes each a service model of the
 * connector's landscape, unless the landscape has a service of its name.
 */
package standin.server;

import com.ca.sam.common.CIData;
import com.ca.sam.common.ConnectorConfig;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.ModelActionRequest;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.common.ModelActionResultsList;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ServiceCIs
{
    static final Set<String> REQUESTS = Set.of("doAction");
    private static final int SERVICE = 0x10001;

    /** The import action (ConnectorConfig.IMPORT_SERVICES_ACTION) on the connectors, parameter 1 the services. */
    @SuppressWarnings("unchecked")
    private static ModelActionResultsList doAction(Store store, ModelActionRequest request)
    {
        ModelActionResultsList results = new ModelActionResultsList();
        if (request.getActionID() != ConnectorConfig.IMPORT_SERVICES_ACTION)
        {
            results.errorMsg = "Action " + request.getActionID() + " is not supported by the server stand-in";
            return results;
        }
        long domainID = request.getMHList().get(0).getModelDomainID();
        for (CIData ci : (List<CIData>)request.getParams().get(0).getValue())
        {
            ModelActionResults result = new ModelActionResults();
            if (store.getModelsOfType(domainID, SERVICE).stream().anyMatch(mh -> ci.name.equals(store.getValue(mh, AttributeID.MODEL_NAME))))
                result.errorMsg = "The landscape already has a service " + ci.name;
            else
                result.setMH(store.createModel(SERVICE, domainID, List.of(new Attribute<Object>(AttributeID.MODEL_NAME, ci.name), new Attribute<Object>(AttributeID.MODEL_CLASS, 5))));
            results.add(result);
        }
        return results;
    }

    static void answer(Store store, String op, HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        StandInServlet.reply(resp, doAction(store, (ModelActionRequest)StandInServlet.readBody(req)));
    }
}
