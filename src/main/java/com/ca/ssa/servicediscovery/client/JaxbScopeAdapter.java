/*
 * Lets JAXB write a Scope or StaticScope through ScopeSerialization and rebuild the matching Scope
 * type when reading.
 */
package com.ca.ssa.servicediscovery.client;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/** Adapter for marshalling/unmarshalling implementation-specific scope definitions to/from XML. */
public class JaxbScopeAdapter extends XmlAdapter<ScopeSerialization, Scope> {

    @Override
    public ScopeSerialization marshal(Scope v) throws Exception {
        return new ScopeSerialization(v);
    }

    @Override
    public Scope unmarshal(ScopeSerialization v) throws Exception {
        // A null holder yields a null scope.
        if (v != null) {
            return v.getScope();
        } else {
            return null;
        }
    }
}
