/*
 * XML holder for a scope: an option attribute plus, for static scopes, a list of service elements.
 */
package com.ca.ssa.servicediscovery.client;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="scope")
@XmlAccessorType(XmlAccessType.FIELD)
class ScopeSerialization
{
    @XmlAttribute(name = "option", required = true)
    private ScopeOption option;
    
    @XmlElements(@XmlElement(name="service"))
    private List<String> services;

    public ScopeSerialization() {
        super();
    }
    
    public ScopeSerialization(Scope scope) {
        super();
        if (scope != null) {
            this.option = scope.getOption();
            if (scope instanceof StaticScope ) {
                // Holds the list returned by getServices, which is an empty list when the static
                // scope has none.
                this.services = ((StaticScope)scope).getServices();
            }
        }
    }

    Scope getScope() {
        Scope result = new Scope();
        // A missing option yields a default scope, whose option is SOURCE.
        if (this.option == null) {
            return result;
        }
        
        switch (this.option) {
        case STATIC:
            StaticScope s = new StaticScope();
            // A null services list is kept, and getServices then reports it as empty.
            s.setServices(this.services);
            result = s;
            break;
            
        // Non-static options stay on a plain Scope, since setOption rejects STATIC there.
        default:
            result.setOption(this.option);
            break;
        }
        
        return result;
    }
}
