/*
 * Placeholder tokens, each the constant's own name wrapped in percent signs, e.g. LHS holds %LHS%
 * and RULE_NO holds %RULE_NO%. Each constant stores its token once in the constructor, and
 * getToken returns it.
 */
package com.ca.ssa.servicediscovery.client;

public enum DumperFragment {
    RULE_NO("%RULE_NO%"),
    NAME("%NAME%"),
    GROUPNAME("%GROUPNAME%"),
    SEMANTIC("%SEMANTIC%"), SEMANTICVALUE("%SEMANTICVALUE%"),
    SCOPE("%SCOPE%"),
    TRIPLE_KEYS("%TRIPLE_KEYS%"),
    CRITERION1("%CRITERION1%"), CRITERION0("%CRITERION0%"), NOT_EMPTY_CONDITION_PATTERN("%NOT_EMPTY_CONDITION_PATTERN%"), CONDITION("%CONDITION%"),
    CLASSNAME0("%CLASSNAME0%"), CLASSNAME1("%CLASSNAME1%"),
    CLASSNAME0WITHSUFFIX("%CLASSNAME0WITHSUFFIX%"), CLASSNAME1WITHSUFFIX("%CLASSNAME1WITHSUFFIX%"),
    BASED_ON_SEMANTICS("%BASED_ON_SEMANTICS%"),
    LHS("%LHS%"), RHS("%RHS%"),
    VALUE("%VALUE%"),
    INDENT("%INDENT%"),
    REVERSED("%REVERSED%")

    ;

    private final String token;

    private DumperFragment(final String pToken) {
        token = pToken;
    }

    public String getToken() {
        return token;
    }
}
