/*
 * Exercises ClientDrlRulesFactory on XML built by relationship and rules. It parses into
 * ClientDrlRules, writes the rules back and reparses them to an equal object, and accepts a
 * missing condition. It also checks ValidationVisitor's message for an empty comparison value,
 * parse failures, and TopologyInspector finding a cycle. DumperVisitorTest reuses the two static
 * builders.
 */
package com.ca.ssa.servicediscovery.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.ca.ssa.servicediscovery.client.topology.TopologyInspector;
import com.ca.ssa.servicediscovery.client.topology.TopologyIssue;

class ClientDrlRulesTest {

    /**
     * Builds one enabled relationship whose source is filtered by a has-prefix comparison on name
     * and whose condition matches source ip to target ip. A null value leaves out the <value>
     * element, which the parser refuses.
     */
    static String relationship(String semantic, String source, String target, String value) {
        return "<relationship enabled=\"true\"><semantic>" + semantic + "</semantic>"
                + "<source><className>" + source + "</className><andExpr><comparison><name>name</name>"
                + "<operator>has-prefix</operator>" + (value == null ? "" : "<value>" + value + "</value>")
                + "</comparison></andExpr></source>"
                + "<target><className>" + target + "</className></target>"
                + "<andExpr><condition><sourceAttribute>ip</sourceAttribute><operator>equals</operator>"
                + "<targetAttribute>ip</targetAttribute></condition></andExpr></relationship>";
    }

    /**
     * Joins the relationships in the order given inside one <relationships> element.
     */
    static String rules(String... relationships) {
        return "<clientDrlRules><relationships>" + String.join("", relationships) + "</relationships></clientDrlRules>";
    }

    @Test
    void parsesWritesAndParsesAgain() throws Exception {
        ClientDrlRules rules = ClientDrlRulesFactory.parseString(rules(relationship("DependsOn", "Host", "Database", "web")));
        Relationship rel = rules.getRelationship().get(0);
        // The cast holds because the builder puts exactly one comparison into the source's
        // andExpr.
        Comparison comparison = (Comparison) rel.getSource().getLogicalOperator().getCriteria().get(0);
        assertEquals("web", comparison.getValue());
        assertEquals("Database", rel.getTarget().getClassName());

        String xml = ClientDrlRulesFactory.asString(rules);
        assertTrue(xml.contains("<comparison>"), xml);
        // The written XML must parse back into rules that isEqualWith finds equal to the first.
        assertTrue(ClientDrlRulesFactory.parseString(xml).isEqualWith(rules));

        // the condition is optional, for automatic and generic relationships alike
        String noCondition = relationship("DependsOn", "Host", "Database", "web")
                .replaceAll("<andExpr><condition>.*</relationship>", "</relationship>");
        // The greedy regex cuts from the condition's andExpr to the end and closes the
        // relationship again, so the parsed condition is null.
        assertEquals(null, ClientDrlRulesFactory.parseString(rules(noCondition)).getRelationship().get(0).getCondition());
        // The same relationship renamed to genericRelationship; the test only needs the parse not
        // to throw.
        ClientDrlRulesFactory.parseString("<clientDrlRules><genericRelationships>"
                + noCondition.replace("relationship", "genericRelationship") + "</genericRelationships></clientDrlRules>");
    }

    @Test
    void emptyComparisonValueIsReported() throws Exception {
        ClientDrlRules rules = ClientDrlRulesFactory.parseString(rules(relationship("DependsOn", "Host", "Database", "web")));
        ((Comparison) rules.getRelationship().get(0).getSource().getLogicalOperator().getCriteria().get(0)).setValue(null);
        ValidationVisitor visitor = new ValidationVisitor(false, new TypeValidatorEmptyImpl());
        rules.accept(visitor);
        // The message numbers the relationship from 1 (the first one is "No. 1") and names the
        // source class.
        assertEquals(List.of("Relationship No. 1: class Host: Comparison Value is null or empty"), visitor.getAllErrors());

        // A comparison without a value fails at parse time, and so does the document that stops
        // after <relationships>.
        assertThrows(ParsingException.class,
                () -> ClientDrlRulesFactory.parseString(rules(relationship("DependsOn", "Host", "Database", null))));
        assertThrows(ParsingException.class, () -> ClientDrlRulesFactory.parseString("<clientDrlRules><relationships>"));
    }

    @Test
    void cycleIsFound() throws Exception {
        // A single Host to Database dependency has no cycle and yields no issues at all.
        ClientDrlRules acyclic = ClientDrlRulesFactory.parseString(rules(relationship("DependsOn", "Host", "Database", "a")));
        assertTrue(TopologyInspector.INSTANCE.inspectPolicies(acyclic).isEmpty());

        // Adding Database back to Host closes a loop of two classes.
        ClientDrlRules cyclic = ClientDrlRulesFactory.parseString(rules(relationship("DependsOn", "Host", "Database", "a"),
                relationship("DependsOn", "Database", "Host", "b")));
        List<TopologyIssue> issues = TopologyInspector.INSTANCE.inspectPolicies(cyclic);
        assertFalse(issues.isEmpty());
        // Other issue types may be present, but at least one must be CYCLE; the list is printed if
        // none is.
        assertTrue(issues.stream().anyMatch(i -> i.getType() == TopologyIssue.IssueType.CYCLE), issues.toString());
    }
}
