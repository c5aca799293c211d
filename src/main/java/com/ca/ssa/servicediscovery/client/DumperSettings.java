package com.ca.ssa.servicediscovery.client;

/**
 * Interface which help customize translation from policy data structure to drools format.
 */
public abstract class DumperSettings {

    /**
     * drools header.
     * If null no header is added
     * @return header of file
     */
    public abstract String getHeader();

    /**
     * Template for dynamic service group.
     * Parameters: {GROUP_NAME}, {CRITERION0}, {CLASS_NAME0}.
     * If null no dynamic service group is added
     * @return template for dynamic service group
     */
    public abstract String getDynamicGroupPattern();

    /**
     * Template for binary Relationship.
     * Parameters: {SEMANTIC}, {CLASS_NAME0},
     * {CRITERION0}, {CLASS_NAME0}, {CRITERION1}
     * If null no relationship is added
     * @return template for Relationship
     */
    public abstract String getRelationshipPattern();

    /**
     * Template for Generic Relationships.
     * Parameters: {SEMANTIC}, {CLASS_NAME0},
     * {CRITERION0}, {CLASS_NAME0}, {CRITERION1}
     * If null no generic relationship rule is added
     * @return template for generic Relationship
     */
    public abstract String getGenericRelationshipPattern();

    /**
     * Template for Operator.
     * Parameters: {LHS} and {RHS}
     * @param droolOperator general droll operator
     * @return operator pattern
     */
    public abstract String getOperatorPattern(final DroolOperator droolOperator);

    /**
     * Delimiters for OrExpr.
     * If null only delimiter between parts of expression
     * @return delimiters for OrExpr
     */
    public abstract LogicalDelimiter getOrDelimiter();

    /**
     * Delimiters for AndExpr.
     * If null only delimiter between parts of expression
     * @return delimiters for AndExpr
     */
    public abstract LogicalDelimiter getAndDelimiter();

    /**
     * Suffix used for class name with criteria.
     * @return suffix used for class name with criteria
     */
    public abstract String getClassNameWithCriteriaSuffix();

    /**
     * Characters used to shift indentation of LHS.
     * @return Characters used to shift indentation of LHS
     */
    public abstract String getIndetationShift();

    /**
     * I18n method for entity class name from policy.
     * @param origClassName original class name
     * @return i18n class name
     */
    public abstract String i18nUsmType(final String origClassName);

    /**
     * I18n method for class property.
     * @param className name of the class
     * @param attribute attribute name
     * @return i18n property
     */
    public abstract String i18nUsmTypeProperty(final String className, final String attribute);

    /**
     * I18n method for property value.
     * Use instead of i18nUsmTypeProperty for semantic in binary relationship
     * @param className name of the class
     * @param attribute attribute name
     * @param value original attribute value
     * @return i18n property value
     */
    public abstract String i18nUsmPropertyValue(final String className, final String attribute, final String value);

    /**
     * Pattern used comparison.
     * Uses {VALUE} and replaces it with i18n class name and attribute.
     * @return comparison property pattern
     */
    public abstract String getComaparisonPropertyPattern();

    /**
     * Pattern used comparison.
     * Uses {VALUE} and replaces it with i18n value.
     * @return comparison value pattern
     */
    public abstract String getComaparisonValuePattern();

    /**
     * Pattern used for automatic relationship source property.
     * Uses {VALUE} and replaces it with i18n class name and attribute.
     * @return source property Pattern
     */
    public abstract String getSourcePropertyPattern();

    /**
     * Pattern used for automatic relationship target property.
     * Uses {VALUE} and replaces it with i18n class name and attribute.
     * @return target property Pattern
     */
    public abstract String getTargetPropertyPattern();

    /**
     * i18n string for rule scope.
     * @param inScope scope from policy
     * @return i18n scope string
     */
    public String i18nScopeOption(final ScopeOption inScope) {
        // Default text is the enum name. A null scope throws NullPointerException.
        return inScope.toString();
    }

    /**
     * Translation of a triple key.
     * @param tk triple key id
     * @return i18n string for triple key
     */
    public String tripleKeyTranslation(final String tk) {
        // Identity by default, so service names reach the scope text untranslated.
        return tk;
    }

    /**
     * Returns pattern which is used to encode static scope.
     * Should have one parameter %TRIPLE_KEYS% which is translation of list of strings.
     * @return triple key list pattern
     */
    public String getStaticScopePattern() {
        // Only used when a static scope lists at least one service; an empty list is rendered with
        // i18nScopeOption(STATIC) instead.
        return "Static: %TRIPLE_KEYS%";
    }

    /**
     * @return logical delimiter for triple key list
     */
    public LogicalDelimiter getTripleKeyDelimiter() {
        // A new delimiter instance is made on every call. Keys "a" and "b" render as "(a, b)".
        return new LogicalDelimiter() {
            @Override
            public String getStart() {
                return "(";
            }

            @Override
            public String getEnd() {
                return ")";
            }

            @Override
            public String getDelimiter() {
                return ", ";
            }
        };
    }

    /**
     * Override this method to create pattern for condition operator with parameters corresponding to type of value.
     * The pattern should contain two {@code %LHS%} and {@code %RHS%} patters.
     * @param droolOperator general droll operator
     * @param sourceClassName source class name
     * @param sourceAttribute source attribute of property
     * @param targetClassName target class name
     * @param targetAttribute target attribute of property
     * @return property pattern. Returns {@code getOperatorPattern(droolOperator)} if override is not provided.
     */
    public String getOperatorPattern(final DroolOperator droolOperator, final String sourceClassName,
            final String sourceAttribute, final String targetClassName, final String targetAttribute) {
        // The default ignores class and attribute, so every condition with the same operator
        // shares one pattern.
        return getOperatorPattern(droolOperator);
    }

    /**
     * Override this method to create pattern for comparison operator with parameters corresponding to type of value.
     * The pattern should contain two {@code %LHS%} and {@code %RHS%} patters.
     * @param droolOperator general droll operator
     * @param className class name for left side
     * @param attribute attribute of property
     * @param value value of right side
     * @return property pattern. Returns {@code getOperatorPattern(droolOperator)} if override is not provided.
     */
    public String getOperatorPattern(final DroolOperator droolOperator, final String className,
            final String attribute, final String value) {
        // The default ignores class, attribute and value, so every comparison with the same
        // operator shares one pattern.
        return getOperatorPattern(droolOperator);
    }

    /**
     * Escapes a name used in the output. Returns the name unchanged unless overridden.
     * @param name name from policy
     * @return escaped name
     */
    public String escapeName(final String name) {
        // Applied to the GROUPNAME and NAME fragments.
        return name;
    }

    /**
     * Translation of the "isReversed" flag of UnscopedRelationship.
     * @param isReversed original value "isReversed" from UnscopedRelationship
     * @return translated value; {@code null} as default
     */
    public String getReversed(final boolean isReversed) {
        // Null leaves the REVERSED token unreplaced in the unscoped template, because the replacer
        // skips null values.
        return null;
    }

    /**
     * Should skip disabled rules.
     * @return {@code true} if rule is skipped. false as default
     */
    public boolean skipDisabledRules() {
        // With false, disabled rules are emitted like enabled ones.
        return false;
    }

    /**
     * Pattern used when a rule has a non empty condition.
     * @return not empty condition pattern. {@code %CONDITION%} as default
     */
    public String getNotEmptyConditionPattern() {
        // Substituted for NOT_EMPTY_CONDITION_PATTERN. Unscoped rules use it only when a condition
        // exists and substitute "" otherwise.
        return "%CONDITION%";
    }

    /**
     * @return Text used when relationship is from and to the same entity.
     */
    public abstract String getSameRelationshipSemantic();

    /**
     * Pattern used for UnscopedRelationship.
     * Pattern should contains tokens following tokens: {SEMANTIC} {CLASS_NAME0} {CRITERION0} {CLASS_NAME0}
     * {CRITERION1} {NOT_EMPTY_CONDITION_PATTERN} {CONDITION} {BASED_ON_SEMANTICS} {RULE_NO}.
     * @return UnscopedRelationship pattern
     */
    public abstract String getUnscopedPattern();

    /**
     * Pattern used for BasedOnSemantics list.
     * Used for UnscopedRelationship.
     * @return BasedOnSemantics list pattern
     */
    public abstract LogicalDelimiter getBasedOnSemanticDelimiter();

    /**
     * Logical delimiter is used for complex expression concatenation.
     *
     */
    public interface LogicalDelimiter {

        /**
         * @return text added to the beginning of an expression otherwise only delimiter is added
         */
        String getStart();

        /**
         * @return text added to the end of an expression otherwise only delimiter is added
         */
        String getEnd();

        /**
         * @return delimiter text added between parts of big expression. If null delimiter is empty
         */
        String getDelimiter();
    }
}
