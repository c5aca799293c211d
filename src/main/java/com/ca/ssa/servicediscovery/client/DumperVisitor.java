/*
 * Turns a tree of policy rules into text, with DumperSettings supplying every template, delimiter
 * and translation. The tree calls each visit method with prefix true before a node's children and
 * false after them, so results pass between calls through fields. A rule's opening call resets the
 * per-rule lists. Each Entity records its class name and collected criterion. Comparisons and
 * conditions add strings to expressionParts, and And/Or nodes save the outer list on stack and
 * fold their children into one delimited string. The rule's closing call fills its template
 * through DumperFragmentReplacer and appends the text to builder, which getResult returns.
 */
package com.ca.ssa.servicediscovery.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This is base class for visitors which translate policy to any format.
 * Uses Visitor class to translate rules and DumperSettings as configuration to
 * apply any type of translation.
 *
 */
public class DumperVisitor extends Visitor {

    /**
     * Type of asserted policy.
     */
    public enum PolicyType {
        /**
         * DynamicGroup translation.
         */
        DYNAMIC_SERVICE,
        /**
         * Relationship translation.
         */
        AUTOMATIC_RELATIONSHIP,
        /**
         * Translation of unscoped relationship policy.
         */
        UNSCOPED_RELATIONSHIP,
        /**
         * Generic Relationship Translation.
         */
        GENERIC_RELATIONSHIP
    }
    private final DumperSettings setting;
    /**
     * Output built so far; replaced by a new builder, with the header, each time a ClientDrlRules
     * opening call is visited.
     */
    private StringBuilder builder;
    /**
     * Saved outer expressionParts lists for the And/Or nodes still open, newest at index 0; its
     * size is the nesting depth that indent() uses.
     */
    private List<List<String>> stack;
    /**
     * Strings collected for the node currently open; after an Entity closes, the same list
     * receives the rule-level condition, if any.
     */
    private List<String> expressionParts;
    /**
     * One criterion per closed Entity, in visit order, "" when the entity had no expression; index
     * 0 goes to CLASSNAME0 and index 1 to CLASSNAME1, matching classNames.
     */
    private List<String> criteria;
    private List<String> classNames;
    /**
     * Pre-incremented, so the first written rule gets 1; skipped rules take no number, and a new
     * ClientDrlRules visit does not reset it.
     */
    private int ruleNo = 0;
    private String currentClassName;
    private PolicyType currentPolicyType;
    /**
     * True while the open Entity is the source, false while it is the target, and null when no
     * entity is open.
     */
    private Boolean source;
    /**
     * Text for the SCOPE fragment, set by visit(Scope) and reset to null at each relationship's
     * opening call.
     */
    private String scope;
    private List<String> tripleKeys;
    /**
     * Set in each rule's opening call: false for dynamic groups, true for automatic and generic
     * relationships, and for unscoped relationships true only when the rule holds a condition
     * object.
     */
    private boolean hasCondition;
    /**
     * Initializes new instance of DumperVisitor.
     * @param settings set of settings for visitor.
     */
    public DumperVisitor(final DumperSettings settings) {
        super();
        this.setting = settings;
        // Creating builder here lets getResult return "" before any rule set has been visited.
        builder = new StringBuilder();
    }

    @Override
    public void visit(final ClientDrlRules rules, final boolean prefix) {
        if (prefix) {
            builder = new StringBuilder();
            // A null header means nothing is written before the first rule.
            if (setting.getHeader() != null) {
                builder.append(setting.getHeader());
            }
            source = null;
            currentPolicyType = null;
        }
    }

    @Override
    public void visit(final DynamicGroup group, final boolean prefix) {
        if (prefix) {
            currentPolicyType = PolicyType.DYNAMIC_SERVICE;
            // A dynamic group has a single target entity, so exactly one class name and one
            // criterion are expected at the closing call.
            criteria = new ArrayList<>(2);
            classNames = new ArrayList<>(2);
            source = null;
            hasCondition = false;
        } else {
            assert criteria.size() == 1;
            assert classNames.size() == 1;
            // A disabled rule is still written unless the settings ask to skip disabled rules.
            if (group.isEnabled() || !setting.skipDisabledRules()) {
                DumperFragmentReplacer replacer = new DumperFragmentReplacer(setting, setting.getDynamicGroupPattern());
                // The order of these calls does not change the output: the replacer stores values
                // in a map and applies them in DumperFragment declaration order. SEMANTIC also
                // fills SEMANTICVALUE with the raw, untranslated value.
                replacer.replace(DumperFragment.GROUPNAME, group.getGroupName())
                        .replace(DumperFragment.SEMANTIC, group.getSemantic())
                        .replaceClassWithCriterion(DumperFragment.CLASSNAME0, classNames.get(0), criteria.get(0))
                        .replace(DumperFragment.RULE_NO, Integer.toString(++ruleNo));
                builder.append(customReplace(replacer.getResult()));
            }
        }
    }

    /**
     * Override this if relationship is used in pattern by other pattern.
     * @return relationship pattern retrieved from settings
     */
    protected String getRelationshipPattern() {
        return setting.getRelationshipPattern();
    }

    @Override
    public void visit(final Relationship relationship, final boolean prefix) {
        if (prefix) {
            currentPolicyType = PolicyType.AUTOMATIC_RELATIONSHIP;
            // criteria and classNames are filled by the two Entity closing calls, the source first
            // and the target second.
            criteria = new LinkedList<>();
            classNames = new ArrayList<>(2);
            source = null;
            scope = null;
            hasCondition = true;
        } else {
            // Both entities must have closed, and exactly one rule-level condition string must
            // remain in expressionParts.
            assert criteria.size() == 2;
            assert classNames.size() == 2;
            assert expressionParts.size() == 1;
            if (relationship.isEnabled() || !setting.skipDisabledRules()) {
                DumperFragmentReplacer replacer = new DumperFragmentReplacer(setting, getRelationshipPattern());
                // If no Scope was visited, scope is null, and the replacer leaves the SCOPE token
                // unchanged for a null value.
                replacer.replace(DumperFragment.SEMANTIC, relationship.getSemantic())
                        .replace(DumperFragment.SCOPE, scope)
                        .replaceClassWithCriterion(DumperFragment.CLASSNAME1, classNames.get(1), criteria.get(1))
                        .replaceClassWithCriterion(DumperFragment.CLASSNAME0, classNames.get(0), criteria.get(0))
                        .replace(DumperFragment.NOT_EMPTY_CONDITION_PATTERN, setting.getNotEmptyConditionPattern())
                        .replace(DumperFragment.CONDITION, expressionParts.get(0))
                        .replace(DumperFragment.RULE_NO, Integer.toString(++ruleNo));
                builder.append(customReplace(replacer.getResult()));
            }
        }
    }

    /**
     * Override this if Generic Relationship is used in pattern by other pattern.
     * @return Generic relationship pattern retrieved from settings
     */
    protected String getGenericRelationshipPattern() {
        return setting.getGenericRelationshipPattern();
    }

    @Override
    public void visit(final GenericRelationship genericRelationship, final boolean prefix) {
        if (prefix) {
            currentPolicyType = PolicyType.GENERIC_RELATIONSHIP;
            criteria = new LinkedList<>();
            classNames = new ArrayList<>(2);
            source = null;
            scope = null;
            hasCondition = true;
        } else {
            assert criteria.size() == 2;
            assert classNames.size() == 2;
            assert expressionParts.size() == 1;
            if (genericRelationship.isEnabled() || !setting.skipDisabledRules()) {
                DumperFragmentReplacer replacer = new DumperFragmentReplacer(setting,
                        getGenericRelationshipPattern());
                // Same fragments as an automatic relationship; only the template differs.
                replacer.replace(DumperFragment.SEMANTIC, genericRelationship.getSemantic())
                        .replace(DumperFragment.SCOPE, scope)
                        .replaceClassWithCriterion(DumperFragment.CLASSNAME1, classNames.get(1), criteria.get(1))
                        .replaceClassWithCriterion(DumperFragment.CLASSNAME0, classNames.get(0), criteria.get(0))
                        .replace(DumperFragment.NOT_EMPTY_CONDITION_PATTERN, setting.getNotEmptyConditionPattern())
                        .replace(DumperFragment.CONDITION, expressionParts.get(0))
                        .replace(DumperFragment.RULE_NO, Integer.toString(++ruleNo));
                builder.append(customReplace(replacer.getResult()));
            }
        }
    }

    /**
     * Hook to allow custom string value replacement on final string value.
     * @param result result generated value
     * @return replaced value. Default behavior is to return {@code result}.
     */
    protected String customReplace(final String result) {
        return result;
    }

    @Override
    public void visit(final UnscopedRelationship relationship, final boolean prefix) {
        if (prefix) {
            currentPolicyType = PolicyType.UNSCOPED_RELATIONSHIP;
            criteria = new LinkedList<>();
            classNames = new ArrayList<>(2);
            source = null;
            scope = null;
            // hasCondition reflects whether the rule object holds a condition, whether or not any
            // text is later produced for it.
            hasCondition = relationship.getCondition() != null;
        } else {
            assert criteria.size() == 2;
            assert classNames.size() == 2;
            // The condition is optional here, so zero or one expression part may remain.
            assert expressionParts.size() <= 1;
            String semantic = relationship.getSemantic();
            // This marker for a relationship from an entity to itself is swapped for the settings'
            // text before templating.
            if ("SOI_SD_INTERNAL_SAME_AS_ORIGIN".equals(semantic)) {
                semantic = setting.getSameRelationshipSemantic();
            }
            String condition = "";
            String conditionPattern = "";
            // With no condition, both CONDITION and NOT_EMPTY_CONDITION_PATTERN become "", so the
            // template's condition wrapper drops out instead of leaving tokens behind.
            if (expressionParts.size() > 0) {
                condition = expressionParts.get(0);
                conditionPattern = setting.getNotEmptyConditionPattern();
            }
            if (relationship.isEnabled() || !setting.skipDisabledRules()) {
                DumperFragmentReplacer replacer = new DumperFragmentReplacer(setting, setting.getUnscopedPattern());
                // buildBasedOnSemantics and getReversed may return null; for a null value the
                // replacer leaves that token unchanged.
                replacer.replace(DumperFragment.SEMANTIC, semantic)
                        .replace(DumperFragment.SCOPE, scope)
                        .replaceClassWithCriterion(DumperFragment.CLASSNAME1, classNames.get(1), criteria.get(1))
                        .replaceClassWithCriterion(DumperFragment.CLASSNAME0, classNames.get(0), criteria.get(0))
                        .replace(DumperFragment.NOT_EMPTY_CONDITION_PATTERN, conditionPattern)
                        .replace(DumperFragment.CONDITION, condition)
                        .replace(DumperFragment.BASED_ON_SEMANTICS,
                                buildBasedOnSemantics(relationship.getBasedOnSemantic()))
                        .replace(DumperFragment.RULE_NO, Integer.toString(++ruleNo))
                        .replace(DumperFragment.NAME, relationship.getName())
                        .replace(DumperFragment.REVERSED, setting.getReversed(relationship.isReversed()));
                builder.append(customReplace(replacer.getResult()));
            }
        }
    }

    /**
     * Override this method in order of that hasCondition has different semantics than if there is any condition.
     * @return whether the currently visited rule has a condition, as set in the rule prefix
     */
    protected boolean getHasCondition() {
        return hasCondition;
    }

    private String buildBasedOnSemantics(final Set<String> basedOnSemantics) {
        // A null or empty set gives null. Otherwise the entries are joined with the based-on
        // delimiter, ends included, in the set's iteration order. With start "[", delimiter ","
        // and end "]", the entries a and b give "[a,b]".
        if (basedOnSemantics == null || basedOnSemantics.isEmpty()) {
            return null;
        } else {
            return complexExpression(basedOnSemantics, setting.getBasedOnSemanticDelimiter(), false);
        }
    }

    @Override
    public void visit(final Scope inScope) {
        // A static scope lists its services through the static scope pattern; any other option is
        // only translated by i18nScopeOption.
        if (inScope.getOption() == ScopeOption.STATIC) {
            scope = setting.getStaticScopePattern();
            List<String> tripleKeys = new LinkedList<>();
            List<String> serviceNames = ((StaticScope) inScope).getServices();
            // An empty service list falls back to the plain translated STATIC option rather than
            // an empty list.
            if (serviceNames.isEmpty()) {
                scope = setting.i18nScopeOption(ScopeOption.STATIC);
            } else {
                for (final String serviceName : serviceNames) {
                    tripleKeys.add(setting.tripleKeyTranslation(serviceName));
                }
                // Each name is translated, then joined with the triple-key delimiter. With the
                // default delimiter, services x and y give "(x, y)", which fills the TRIPLE_KEYS
                // fragment of the static scope pattern.
                DumperFragmentReplacer replacer = new DumperFragmentReplacer(setting, setting.getStaticScopePattern());
                scope = replacer.replace(DumperFragment.TRIPLE_KEYS,
                        complexExpression(tripleKeys, setting.getTripleKeyDelimiter(), false)).getResult();
            }
        } else {
            scope = setting.i18nScopeOption(inScope.getOption());
        }
    }

    @Override
    public void visit(final Condition cond) {
        // When the current rule type's template is null or blank, that rule yields no text. An
        // empty placeholder is added only to keep the part counts that the closing calls assert,
        // and no operator patterns are requested from the settings.
        if (hasEmptyPolicyPattern()) {
            expressionParts.add("");
            return;
        }
        // A condition links both entities, so it must be visited after both have closed: index 0
        // of classNames is the source class and index 1 the target class.
        String pattern = setting.getOperatorPattern(DroolOperator.getDroolOperator(cond.getOperator()),
                classNames.get(0), cond.getSourceAttribute(), classNames.get(1), cond.getTargetAttribute());
        String lhs = setting.getSourcePropertyPattern()
                .replace("%VALUE%", setting.i18nUsmTypeProperty(classNames.get(0), cond.getSourceAttribute()));
        String rhs = setting.getTargetPropertyPattern()
                .replace("%VALUE%", setting.i18nUsmTypeProperty(classNames.get(1), cond.getTargetAttribute()));
        // With operator pattern "%LHS% == %RHS%", lhs "s.a" and rhs "t.b", the added part is "s.a
        // == t.b".
        expressionParts.add(pattern.replace("%LHS%", lhs).replace("%RHS%", rhs));
    }

    @Override
    public void visit(final Entity entity, final boolean prefix) {
        if (prefix) {
            // In a relationship, the first Entity sees no class names yet and gets true; the
            // second sees one and gets false. A dynamic group's only entity is its target, so it
            // gets false.
            if (currentPolicyType == PolicyType.DYNAMIC_SERVICE) {
                source = false;
            } else {
                source = classNames.size() == 0;
            }
            // Each entity starts with a fresh stack and parts list, so its criterion holds only
            // its own expressions.
            stack = new LinkedList<>();
            expressionParts = new LinkedList<>();
            currentClassName = entity.getClassName();
        } else {
            classNames.add(entity.getClassName());
            // An entity with no expression adds "" so criteria indexes stay aligned with
            // classNames; otherwise all nested And/Or nodes must already have folded into one
            // string.
            if (expressionParts.size() == 0) {
                criteria.add("");
            } else {
                assert expressionParts.size() == 1;
                criteria.add(expressionParts.get(0));
            }
            // The list is cleared rather than replaced, so the same list then collects the
            // rule-level condition.
            expressionParts.clear();
            source = null;
        }
    }

    /**
     * Method to directly add to expressionParts.
     * @param value value which is added
     */
    protected final void addExpressionParts(final String value) {
        expressionParts.add(value);
    }

    /**
     * Method to directly append to the final result.
     * @param value value which is appended to final result
     */
    protected final void append(final String value) {
        builder.append(value);
    }

    @Override
    public void visit(final OrExpr expr, final boolean prefix) {
        boolean skipEnds = false;
        // When the only child is a LogicalOperator, this node leaves out its own start and end
        // texts, so one pair is not wrapped directly around another.
        if (expr.getCriteria() != null && expr.getCriteria().size() == 1
                && expr.getCriteria().get(0) instanceof LogicalOperator) {
            skipEnds = true;
        }
        visit(setting.getOrDelimiter(), prefix, skipEnds);
    }

    @Override
    public void visit(final AndExpr expr, final boolean prefix) {
        boolean skipEnds = false;
        // Same rule as for OrExpr, using the And delimiter.
        if (expr.getCriteria() != null && expr.getCriteria().size() == 1
                && expr.getCriteria().get(0) instanceof LogicalOperator) {
            skipEnds = true;
        }
        visit(setting.getAndDelimiter(), prefix, skipEnds);
    }

    /**
     * Type of policy gettter.
     * @return type of policy
     */
    protected final PolicyType getCurrentPolicyType() {
        return currentPolicyType;
    }

    /**
     * Indication if comparison or condition belong to source or target.
     * With {@code useOnlySourceTargetPropertyPattern} can one create different pattern for comparison.
     * @return {@code true} if condition source belongs to source, {@code false} if belongs to target,
     * {@code null} compare
     */
    protected final Boolean isSource() {
        return source;
    }

    /**
     * Returns method which decides which Property Pattern is used.
     * Override this method in order of that use sourcePropertyPattern or targetPropertyPattern for comparison operator.
     * @return true if use Source/Target property pattern
     */
    protected boolean useOnlySourceTargetPropertyPattern() {
        return false;
    }

    private String getPropertyPattern() {
        if (useOnlySourceTargetPropertyPattern()) {
            // isSource() is unboxed here, so this path relies on an enclosing Entity having set
            // source to true or false.
            if (isSource()) {
                return setting.getSourcePropertyPattern();
            } else {
                return setting.getTargetPropertyPattern();
            }
        }
        return setting.getComaparisonPropertyPattern();
    }

    private boolean hasEmptyPolicyPattern() {
        switch (currentPolicyType) {
        case AUTOMATIC_RELATIONSHIP:
            return isNullOrEmpty(setting.getRelationshipPattern());
        case GENERIC_RELATIONSHIP:
            return isNullOrEmpty(setting.getGenericRelationshipPattern());
        case DYNAMIC_SERVICE:
            return isNullOrEmpty(setting.getDynamicGroupPattern());
        case UNSCOPED_RELATIONSHIP:
            return isNullOrEmpty(setting.getUnscopedPattern());
        default:
            return false;

        }
    }

    private static boolean isNullOrEmpty(final String value) {
        // Whitespace-only counts as empty, so a template of spaces also suppresses the rule.
        return value == null || value.trim().isEmpty();
    }

    @Override
    public void visit(final Comparison expr) {
        if (hasEmptyPolicyPattern()) {
            expressionParts.add("");
            return;
        }
        // The operator pattern may depend on class, attribute and value; by default the settings
        // return getOperatorPattern(droolOperator).
        String pattern = setting.getOperatorPattern(DroolOperator.getDroolOperator(expr.getOperator()), currentClassName,
                expr.getName(), expr.getValue());
        String propertyPattern = getPropertyPattern();
        String lhs = propertyPattern.replace("%VALUE%", setting.i18nUsmTypeProperty(currentClassName, expr.getName()));
        String rhsValue = setting.i18nUsmPropertyValue(currentClassName, expr.getName(), expr.getValue());
        // String.replace throws on a null replacement, so a missing translation becomes "".
        if (rhsValue == null) {
            rhsValue = "";
        }
        String rhs = setting.getComaparisonValuePattern().replace("%VALUE%", rhsValue);
        expressionParts.add(pattern.replace("%LHS%", lhs).replace("%RHS%", rhs));
    }

    private String indent() {
        // The shift is repeated once per saved level: a two-space shift with two lists on stack
        // gives four spaces. A null or empty shift gives "".
        if (setting.getIndetationShift() == null || setting.getIndetationShift().isEmpty()) {
            return "";
        } else {
            String result = "";
            final int size = stack.size();
            for (int i = 0; i < size; i++) {
                result += setting.getIndetationShift();
            }
            return result;
        }
    }

    /**
     * Return translated pieces as result.
     * @return result string
     */
    public final String getResult() {
        return builder.toString();
    }

    /**
     * Should be called as first oprand of complex delimited sentence.
     * Last call should have {@code prefix} set to false.
     * @param delim DumperSettings.LogicalDelimiter to be applied
     * @param prefix type of call. Should be {@code true} as start of delimited sentence and should be
     * {@code false} at the end.
     * @param skipEnds if true then logical delimiters "start" and "end" items are skipped
     */
    protected final void visit(final DumperSettings.LogicalDelimiter delim, final boolean prefix,
            final boolean skipEnds) {
        if (prefix) {
            // The parent's list is saved, and this node's children are collected into a new one.
            stack.add(0, expressionParts);
            expressionParts = new LinkedList<>();
        } else {
            boolean isEmpty = expressionParts.size() == 0;
            // An And/Or whose children produced nothing adds nothing to its parent, so no bare
            // start and end texts are left.
            String result = isEmpty ? null : complexExpression(expressionParts, delim, skipEnds);
            expressionParts = stack.get(0);
            stack.remove(0);
            if (!isEmpty) {
                // %INDENT% inside the children was replaced in complexExpression at the inner
                // depth, before the pop. Any that remains, from the delimiter texts, is replaced
                // here at the parent's depth.
                expressionParts.add(result.replace("%INDENT%", indent()));
            }
        }
    }

    private String complexExpression(final Collection<String> parts, final DumperSettings.LogicalDelimiter delim,
            final boolean skipEnds) {
        StringBuilder sb = new StringBuilder();
        // Parts "a" and "b" with start "(", delimiter " or " and end ")" give "(a or b)"; with
        // skipEnds they give "a or b". A null delimiter object or a null piece adds nothing.
        if (!skipEnds && delim != null && delim.getStart() != null) {
            sb.append(delim.getStart());
        }
        boolean first = true;
        for (final String part : parts) {
            if (!first && delim != null && delim.getDelimiter() != null) {
                sb.append(delim.getDelimiter());
            }
            first = false;
            sb.append(part.replace("%INDENT%", indent()));
        }
        if (!skipEnds && delim != null && delim.getEnd() != null) {
            sb.append(delim.getEnd());
        }
        return sb.toString();
    }

}
