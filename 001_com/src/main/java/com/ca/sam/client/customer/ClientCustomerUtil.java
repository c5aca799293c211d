/*
 * Gives the client a lazily created, process-wide instance of the customer utility whose domain is
 * the first landscape ID that LandscapeUtils reports. Once the instance exists, the context passed
 * to later getInstance calls is ignored.
 */
package com.ca.sam.client.customer;

import com.rendato.spectrum.app.topo.client.landscape.LandscapeUtils;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.ca.sam.common.util.CustomerUtil;

public class ClientCustomerUtil extends CustomerUtil {
    private static ClientCustomerUtil instance = null;

    public static CustomerUtil getInstance(ApplicationContext context) {
        if (instance == null) {
            instance = new ClientCustomerUtil(context);
        }
        return instance;
    }

    private ClientCustomerUtil(ApplicationContext context) {
        super(context);
    }

    protected void init(ApplicationContext context) {
        long[] domainIDList = LandscapeUtils.getAllLandscapeIDs();
        // With no landscapes, or a null list, domainID keeps whatever value it already had.
        if (domainIDList != null && domainIDList.length > 0) {
            domainID = domainIDList[0];
        }
    }

}
