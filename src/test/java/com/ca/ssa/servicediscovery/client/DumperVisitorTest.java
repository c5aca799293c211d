/*
 * Checks that DumperVisitor turns a parsed relationship into one line of text shaped by the
 * patterns of a DumperSettings subclass. PlainSettings passes class names, attributes and values
 * through unchanged and uses one plain delimiter, so the expected string follows directly from the
 * patterns it returns.
 */
package com.ca.ssa.servicediscovery.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DumperVisitorTest {

    /** Plain patterns in the shape DescriptionSettings gives them, without translations. */
    static class PlainSettings extends DumperSettings {
        /**
         * Serves and, or and based-on-semantic alike: each group is wrapped in parentheses and its
         * items are joined with " and ".
         */
        static final LogicalDelimiter AND = new LogicalDelimiter() {
            public String getStart() { return "("; }
            public String getEnd() { return ")"; }
            public String getDelimiter() { return " and "; }
        };
        public String getHeader() { return null; }
        public String getDynamicGroupPattern() { return null; }
        /**
         * In the test, %CLASSNAME0WITHSUFFIX% becomes "Host with ", %CRITERION0% becomes "(name
         * has-prefix 'web')", %SEMANTIC% becomes "DependsOn", %CLASSNAME1% becomes "Database" and
         * %CONDITION% becomes "(source.ip equals target.ip)".
         */
        public String getRelationshipPattern() { return "%CLASSNAME0WITHSUFFIX%%CRITERION0% %SEMANTIC% %CLASSNAME1% if %CONDITION%"; }
        public String getGenericRelationshipPattern() { return null; }
        /**
         * The operator's string form goes between the two sides, as in "name has-prefix 'web'".
         */
        public String getOperatorPattern(DroolOperator op) { return "%LHS% " + op + " %RHS%"; }
        public LogicalDelimiter getOrDelimiter() { return AND; }
        public LogicalDelimiter getAndDelimiter() { return AND; }
        public String getClassNameWithCriteriaSuffix() { return " with "; }
        public String getIndetationShift() { return ""; }
        public String i18nUsmType(String className) { return className; }
        public String i18nUsmTypeProperty(String className, String attribute) { return attribute; }
        public String i18nUsmPropertyValue(String className, String attribute, String value) { return value; }
        public String getComaparisonPropertyPattern() { return "%VALUE%"; }
        /**
         * Comparison values are quoted and property names left bare, which gives name and 'web'.
         */
        public String getComaparisonValuePattern() { return "'%VALUE%'"; }
        /**
         * Condition attributes are prefixed with their side, giving source.ip and target.ip.
         */
        public String getSourcePropertyPattern() { return "source.%VALUE%"; }
        public String getTargetPropertyPattern() { return "target.%VALUE%"; }
        public String getSameRelationshipSemantic() { return null; }
        public String getUnscopedPattern() { return null; }
        public LogicalDelimiter getBasedOnSemanticDelimiter() { return AND; }
    }

    @Test
    void describesARelationship() throws Exception {
        ClientDrlRules rules = ClientDrlRulesFactory.parseString(
                ClientDrlRulesTest.rules(ClientDrlRulesTest.relationship("DependsOn", "Host", "Database", "web")));
        DumperVisitor dumper = new DumperVisitor(new PlainSettings());
        rules.accept(dumper);
        assertEquals("Host with (name has-prefix 'web') DependsOn Database if (source.ip equals target.ip)", dumper.getResult());
    }
}
