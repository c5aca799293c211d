/*
 * Walks a rule tree and collects validation messages instead of throwing. Each rule-level visit
 * (dynamic group, relationship, generic relationship, unscoped relationship) bumps that kind's
 * counter, records the policy type and clears the remembered class names; entity visits then fill
 * in source and target class names, which later Comparison and Condition visits check through the
 * TypeValidator. addErrorMsg prefixes every message with the current rule kind and its counter, so
 * messages depend on visits arriving in tree order. Results are read with getAllErrors after the
 * walk.
 */
package com.ca.ssa.servicediscovery.client;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class ValidationVisitor extends Visitor
{

    /**
     * Package prefixes tried in order when checking entity class names; a class is accepted if it
     * loads under either one.
     */
    public static final String[]  DEFAULT_USM_CORE_PACKAGES = new String[]{"com.ca.usm.sdo.core", "com.ca.usm.sdo.core2"};

    /**
     * Never cleared, so messages from every walk done with this instance accumulate here.
     */
    private List<String> allErrors = new LinkedList<String>();

    private CurrentXmlElementContext ctx = new CurrentXmlElementContext();

    private boolean validateUsmIdentifiers;

    /**
     * Called without a null check in Comparison and Condition visits, so it must be non-null;
     * TypeValidatorEmptyImpl accepts everything.
     */
    private TypeValidator typeValidator;

    /**
     * Mutable state shared between visits: per-kind rule counters that start at zero, the class of
     * the most recently visited entity, and the source and target classes of the current rule.
     */
    private static final class CurrentXmlElementContext {
        private int dynamicGroupCount;
        private int relationshipCount;
        private int genericRelationshipCount;
        private int unscopedRelCount;

        private String className;
        private String sourceClassName;
        private String targetClassName;

        /**
         * Messages added before any rule is visited are therefore labelled as dynamic group number
         * 0.
         */
        private DumperVisitor.PolicyType currentPolicyType = DumperVisitor.PolicyType.DYNAMIC_SERVICE;
    }


    public ValidationVisitor(final boolean inValidateUsmIdentifiers, final TypeValidator inTypeValidator) {
        validateUsmIdentifiers = inValidateUsmIdentifiers;
        typeValidator = inTypeValidator;
    }

    /**
     * Checks one attribute-to-value test against ctx.className, the class of the last entity
     * visited. Every check runs even after an earlier one failed, so one bad comparison can add
     * several messages.
     */
    @Override
    public void visit(final Comparison comparison) {

        if (isNullOrEmpty(comparison.getName()))
           addErrorMsg(String.format("class %s: Comparison Name is null or empty", ctx.className));

        if (!typeValidator.hasProperty(ctx.className, comparison.getName())) {
            addErrorMsg(String.format("Condition attribute '%s' is not a property of class '%s'", comparison.getName(), ctx.className));
        }

        // op stays null when the operator is blank or unknown; checkOperator has already reported
        // that, and the null op skips the regex and type checks below.
        boolean operatorCheck = checkOperator("Comparison", comparison.getOperator());
        DroolOperator op = operatorCheck ? DroolOperator.getDroolOperator(comparison.getOperator()) : null;

        // Regex operators, in both case-sensitive and case-insensitive forms, are rejected for
        // automatic and generic relationships but accepted for dynamic groups and unscoped
        // relationships.
        if (ctx.currentPolicyType == DumperVisitor.PolicyType.AUTOMATIC_RELATIONSHIP &&
            (op == DroolOperator.MATCHES || op == DroolOperator.DOES_NOT_MATCH ||
             op == DroolOperator.MATCHES_IGNORE_CASE || op == DroolOperator.DOES_NOT_MATCH_IGNORE_CASE)) {
            addErrorMsg("Regular Expression operator is not allowed for automatic relationships.");
        }

        if (ctx.currentPolicyType == DumperVisitor.PolicyType.GENERIC_RELATIONSHIP &&
                (op == DroolOperator.MATCHES || op == DroolOperator.DOES_NOT_MATCH ||
                        op == DroolOperator.MATCHES_IGNORE_CASE || op == DroolOperator.DOES_NOT_MATCH_IGNORE_CASE)) {
            addErrorMsg("Regular Expression operator is not allowed for generic relationships.");
        }

        // Only IS_NULL and IS_NOT_NULL may have no value; a null value is reported for any other
        // operator, including an unknown one, while an empty string passes this check.
        if (op != DroolOperator.IS_NOT_NULL && op != DroolOperator.IS_NULL && comparison.getValue() == null) {
            addErrorMsg(String.format("class %s: Comparison Value is null or empty", ctx.className));
        }

        if (op != null && !typeValidator.canCompare(ctx.className, comparison.getName(), op, comparison.getValue())) {
            addErrorMsg(String.format("Type mismatch while comparing attribute '%s.%s' with '%s' by operator '%s'",
                        ctx.className, comparison.getName(), comparison.getValue(), comparison.getOperator()));
        }

    }

    /**
     * Checks an attribute of the current rule's source class against one of its target class,
     * using class names captured by this rule's entity visits; if an entity was not visited yet,
     * the class name passed to the TypeValidator is null.
     */
    @Override
    public void visit(final Condition condition) {

        if (isNullOrEmpty(condition.getSourceAttribute())) {
            addErrorMsg("Condition SourceAttribute is null or empty");
        }

        if (!typeValidator.hasProperty(ctx.sourceClassName, condition.getSourceAttribute())) {
            addErrorMsg(String.format("Condition attribute '%s' is not a property of class '%s'",
                    condition.getSourceAttribute(), ctx.sourceClassName));
        }

        boolean operatorCheck = checkOperator("Condition", condition.getOperator());
        DroolOperator op = operatorCheck ? DroolOperator.getDroolOperator(condition.getOperator()) : null;

        if (ctx.currentPolicyType == DumperVisitor.PolicyType.AUTOMATIC_RELATIONSHIP &&
                (op == DroolOperator.MATCHES || op == DroolOperator.DOES_NOT_MATCH ||
                 op == DroolOperator.MATCHES_IGNORE_CASE || op == DroolOperator.DOES_NOT_MATCH_IGNORE_CASE)) {
            addErrorMsg("Regular Expression operator is not allowed for automatic relationships.");
        }

        if (ctx.currentPolicyType == DumperVisitor.PolicyType.GENERIC_RELATIONSHIP &&
                (op == DroolOperator.MATCHES || op == DroolOperator.DOES_NOT_MATCH ||
                        op == DroolOperator.MATCHES_IGNORE_CASE || op == DroolOperator.DOES_NOT_MATCH_IGNORE_CASE)) {
            addErrorMsg("Regular Expression operator is not allowed for generic relationships.");
        }

        if (isNullOrEmpty(condition.getTargetAttribute())) {
            addErrorMsg("Condition TargetAttribute is null or empty");
        }

        if (!typeValidator.hasProperty(ctx.targetClassName, condition.getTargetAttribute())) {
            addErrorMsg(String.format("Condition attribute '%s' is not a property of class '%s'",
                    condition.getTargetAttribute(), ctx.targetClassName));
        }

        if (op != null) {
            if (!typeValidator.canCompare(ctx.sourceClassName, condition.getSourceAttribute(), op, ctx.targetClassName, condition.getTargetAttribute())) {
                addErrorMsg(String.format("Type mismatch while comparing attribute '%s.%s' with '%s.%s' by operator '%s'",
                        ctx.sourceClassName, condition.getSourceAttribute(), ctx.targetClassName, condition.getTargetAttribute(), condition.getOperator()));
            }
        }

    }

    /**
     * Only the prefix call acts. A blank class name is reported and leaves ctx.className empty
     * without touching source or target. Otherwise a dynamic group makes every entity the target,
     * and other rules make the first entity the source and each later one the target, e.g.
     * entities X then Y give source X and target Y.
     */
    @Override
    public void visit(final Entity entity, final boolean prefix) {
        if (prefix) {
            if (isNullOrEmpty(entity.getClassName())) {
                addErrorMsg("Entity ClassName is null or empty");
                ctx.className = "";
            }
            else {
                ctx.className = entity.getClassName();
                if (ctx.currentPolicyType == DumperVisitor.PolicyType.DYNAMIC_SERVICE || ctx.sourceClassName != null) {
                    ctx.targetClassName = ctx.className;
                }
                else {
                    ctx.sourceClassName = ctx.className;
                }
                // Each core package is tried with Class.forName, which also initialises the class;
                // e.g. Host is looked up as com.ca.usm.sdo.core.Host, then
                // com.ca.usm.sdo.core2.Host.
                if (validateUsmIdentifiers) {
                    boolean found = false;
                    for (String packName : DEFAULT_USM_CORE_PACKAGES) {
                        try {
                            Class.forName(packName + "." + ctx.className);
                            found = true;
                            break;
                        } catch (ClassNotFoundException e) {
                            // try next package
                        }
                    }
                    if (!found) {
                        addErrorMsg(String.format("Entity ClassName '%s' is not valid.", ctx.className));
                    }
                }

            }

        }
    }

    /**
     * Resetting the class names keeps the previous rule's entities out of this rule's checks; the
     * other rule-level visits do the same.
     */
    @Override
    public void visit(final DynamicGroup group, final boolean prefix) {
        if (prefix) {

            ctx.dynamicGroupCount += 1;
            ctx.currentPolicyType = DumperVisitor.PolicyType.DYNAMIC_SERVICE;
            ctx.className = null;
            ctx.sourceClassName = null;
            ctx.targetClassName = null;

            if (isNullOrEmpty(group.getGroupName())) {
                addErrorMsg("DynamicGroup GroupName is null");
            }

            if (isNullOrEmpty(group.getSemantic())) {
                addErrorMsg("DynamicGroup Semantic is null");
            }

        }
    }

    @Override
    public void visit(final Relationship relationship, final boolean prefix) {
        if (prefix) {

            ctx.relationshipCount += 1;
            ctx.currentPolicyType = DumperVisitor.PolicyType.AUTOMATIC_RELATIONSHIP;
            ctx.className = null;
            ctx.sourceClassName = null;
            ctx.targetClassName = null;

            if (isNullOrEmpty(relationship.getSemantic())) {
                addErrorMsg("Relationship Semantic is null or empty");
            }

        }
    }

    @Override
    public void visit(final GenericRelationship relationship, final boolean prefix) {

        if (prefix) {

            ctx.genericRelationshipCount += 1;
            ctx.currentPolicyType = DumperVisitor.PolicyType.GENERIC_RELATIONSHIP;
            ctx.className = null;
            ctx.sourceClassName = null;
            ctx.targetClassName = null;

            if (isNullOrEmpty(relationship.getSemantic())) {
                addErrorMsg("GenericRelationship Semantic is null or empty");
            }

        }
    }

    /**
     * Besides the semantic, requires a non-empty basedOnSemantic set in which no entry is blank;
     * each blank entry adds its own message.
     */
    @Override
    public void visit(final UnscopedRelationship relationship, final boolean prefix) {
        if (prefix) {
            ctx.unscopedRelCount += 1;
            ctx.currentPolicyType = DumperVisitor.PolicyType.UNSCOPED_RELATIONSHIP;
            ctx.className = null;
            ctx.sourceClassName = null;
            ctx.targetClassName = null;

            if (isNullOrEmpty(relationship.getSemantic())) {
                addErrorMsg("Relationship Semantic is null or empty");
            }

            Set<String> basedOnSemantics = relationship.getBasedOnSemantic();
            if (basedOnSemantics == null || basedOnSemantics.isEmpty()) {
                addErrorMsg("Unscoped based on semantics is null or empty");
            } else {
                for (String semantic : basedOnSemantics) {
                    if (isNullOrEmpty(semantic)) {
                        addErrorMsg("One of based on semantics is null or empty");
                    }
                }
            }
        }
    }


    /**
     * Returns the live list, not a copy.
     */
    public List<String> getAllErrors() {
        return allErrors;
    }

    /**
     * Labels the message with the current rule kind and its number; e.g. a blank semantic in the
     * third relationship visited gives "Relationship No. 3: Relationship Semantic is null or
     * empty". A policy type outside the four handled cases drops the message.
     */
    public void addErrorMsg(String errMsg) {

        switch (ctx.currentPolicyType) {
            case AUTOMATIC_RELATIONSHIP:
                allErrors.add(String.format("Relationship No. %d: %s", ctx.relationshipCount, errMsg));
                break;
            case GENERIC_RELATIONSHIP:
                allErrors.add(String.format("GenericRelationship No. %d: %s", ctx.genericRelationshipCount, errMsg));
                break;
            case DYNAMIC_SERVICE:
                allErrors.add(String.format("Dynamic Group No. %d: %s", ctx.dynamicGroupCount, errMsg));
                break;
            case UNSCOPED_RELATIONSHIP:
                allErrors.add(String.format("UnscopedRel No. %d: %s", ctx.unscopedRelCount, errMsg));
                break;
            default:
                break;
        }
    }

    /**
     * Whitespace-only strings count as empty.
     */
    private boolean isNullOrEmpty(String value) {

        return (value == null || value.trim().isEmpty());
    }

    /**
     * Returns true only when the operator is non-blank and DroolOperator.getDroolOperator
     * recognises it, reporting the reason otherwise; element names the node kind in the message.
     */
    private boolean checkOperator(String element, String operator) {
        if (isNullOrEmpty(operator)) {
            addErrorMsg(element + " Operator is null or empty");
            return false;
        } else if (DroolOperator.getDroolOperator(operator) == null) {
            addErrorMsg(String.format("%s doesn't support operator '%s'", element, operator));
            return false;
        }
        return true;
    }

}
