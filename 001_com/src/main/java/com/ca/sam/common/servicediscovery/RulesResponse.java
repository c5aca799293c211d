/*
 * Mutable serializable holder for a rules reply: version metadata, the rules as an XML string and
 * as a ClientDrlRules object, each set through its own setter and null until set.
 */
package com.ca.sam.common.servicediscovery;

import com.ca.ssa.servicediscovery.client.ClientDrlRules;

import java.io.Serializable;

public class RulesResponse implements Serializable {

    private static final long serialVersionUID = 260L;

    private RulesVersionInfo versionInfo;

    private String rulesXML;

    private ClientDrlRules rulesDRL;

    public RulesVersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(RulesVersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public String getRulesXML() {
        return rulesXML;
    }

    public void setRulesXML(String rulesXML) {
        this.rulesXML = rulesXML;
    }

    public ClientDrlRules getRulesDRL() {
        return rulesDRL;
    }

    public void setRulesDRL(ClientDrlRules rulesDRL) {
        this.rulesDRL = rulesDRL;
    }

    @Override
    public String toString() {

        StringBuilder buf = new StringBuilder();
        // Each field goes on its own line, and string concatenation prints any unset field as
        // "null" instead of failing.
        String NL = "\n";

        buf.append("[ ");
        buf.append(this.getClass().getSimpleName() + " :" + NL);
        buf.append("versionInfo=" + versionInfo + NL);
        buf.append("rulesXML=" + rulesXML + NL);
        buf.append("rulesDRL=" + rulesDRL + NL);
        buf.append(" ]");
        return buf.toString();
    }
}
