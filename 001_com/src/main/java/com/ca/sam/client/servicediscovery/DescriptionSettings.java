/*
 * Supplies the localized pattern strings and delimiters that the dumper visitor inherited from
 * DumperSettings uses to render a rule as text. Most patterns come from this class's resource
 * bundle, with tokens such as %SEMANTIC% or %INDENT% left in the text, not filled here, and with
 * TAB constants giving the indentation depth. Type names, property names and enum values are
 * translated through the default TypeRepository taken in the constructor. Each operator is mapped
 * to a phrase key, with a prefix added for ignore-case variants.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.topo.common.typehierarchy.EnumType;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.AttributeFilterDefs;
import com.rendato.util.resource.ResourceManager;
import com.ca.ssa.servicediscovery.client.DroolOperator;
import com.ca.ssa.servicediscovery.client.DumperSettings;
import com.ca.ssa.servicediscovery.client.ScopeOption;

public class DescriptionSettings extends DumperSettings implements
        AttributeFilterDefs {
    /**
     * Quote characters are read once, when the class loads; PQC wraps property names and VQC wraps
     * compared values.
     */
    public static String PQC = ResourceManager
            .getString("com.ca.sam.common.quote_char_property");
    public static String VQC = ResourceManager
            .getString("com.ca.sam.common.quote_char_value");

    /**
     * Set in the constructor; the property and value lookups below depend on it.
     */
    private TypeRepository typeRepo = null;

    /**
     * Indentation depths of 4, 8 and 12 spaces for the nesting levels of the rendered text.
     */
    public final static String TAB_1 = "    ";
    public final static String TAB_2 = "        ";
    public final static String TAB_3 = "            ";

    public DescriptionSettings() {
        typeRepo = TypeRepository.Context.getDefaultRepository();
    }

    /**
     * A null type renders as "???"; any other is passed to RuleTreeRenderer.
     */
    public String i18nUsmType(String usmType) {
        return null == usmType ? "???" : RuleTreeRenderer
                .localizeTypeName(usmType);
    }

    /**
     * Falls back to the raw property name when the type is null or unknown or the property is not
     * found; the false argument is passed through to findPropertyInfo unchanged.
     */
    public String i18nUsmTypeProperty(String usmType, String propertyName) {
        String strValue = propertyName;
        if (null != usmType) {
            USMType type = typeRepo.getType(usmType);
            if (null != type) {
                PropertyInfo info = type.findPropertyInfo(propertyName, false);
                if (null != info) {
                    strValue = ResourceManager.getString(info.getI18nKeySSA());
                }
            }
        }
        return strValue;
    }

    /**
     * Only enum-typed properties, those with an enum id of zero or more, are translated; otherwise
     * the raw value is returned. The key is the enum's i18n root followed directly by the value,
     * so a root "r." and a value "v" look up "r.v".
     */
    public String i18nUsmPropertyValue(String usmType, String propertyName,
            String value) {
        String strValue = value;
        if (null != usmType) {
            USMType type = typeRepo.getType(usmType);
            if (null != type) {
                PropertyInfo info = type
                        .findPropertyInfo(propertyName, false);
                if (null != info) {
                    int iEnumID = info.getEnumTypeId();
                    if (0 <= iEnumID) {
                        EnumType enumType = typeRepo.getEnumType(iEnumID);
                        // The internal same-as-origin semantic is rendered with the
                        // same_as_dscvred text from UnmanagedRelationshipEditOrigSemantic's bundle
                        // instead of an enum key.
                        if ("RelationshipSemanticEnum".equals(enumType.getName())
                                && "SOI_SD_INTERNAL_SAME_AS_ORIGIN"
                                        .equals(value)) {
                            strValue = ResourceManager
                                    .getString(UnmanagedRelationshipEditOrigSemantic.class,
                                            "same_as_dscvred");
                        } else {
                            String i18nRoot = enumType.getI18nKeySSA();
                            strValue = ResourceManager
                                    .getString(i18nRoot + value);
                        }
                    }
                }
            }
        }
        return strValue;
    }

    /**
     * Pattern arguments in order: group name token, TAB_1, semantic token, and the indented source
     * class with its criterion.
     */
    public String getDynamicGroupPattern() {
        return ResourceManager.formatString(DescriptionSettings.class,
                "dyn_grp_pattern", new Object[] {"%GROUPNAME%", TAB_1, "%SEMANTIC%",
                TAB_1 + "%CLASSNAME0WITHSUFFIX%%CRITERION0%"});
    }

    /**
     * Arguments: semantic, indented source and target class lines, condition token, and the scope
     * token wrapped in parentheses on their own lines at TAB_1.
     */
    public String getRelationshipPattern() {
        return ResourceManager.formatString(DescriptionSettings.class,
                "relation_pattern", new Object[] {"%SEMANTIC%", TAB_1
                        + "%CLASSNAME0WITHSUFFIX%%CRITERION0%", TAB_1
                        + "%CLASSNAME1WITHSUFFIX%%CRITERION1%", "%CONDITION%",
                TAB_1 + "(\n%SCOPE%\n" + TAB_1 + ")"});
    }

    /**
     * Same arguments as getRelationshipPattern, but filled into the generic_relation_pattern
     * resource.
     */
    public String getGenericRelationshipPattern() {
        return ResourceManager.formatString(DescriptionSettings.class,
                "generic_relation_pattern", new Object[] {"%SEMANTIC%", TAB_1
                        + "%CLASSNAME0WITHSUFFIX%%CRITERION0%", TAB_1
                        + "%CLASSNAME1WITHSUFFIX%%CRITERION1%", "%CONDITION%",
                TAB_1 + "(\n%SCOPE%\n" + TAB_1 + ")"});
    }

    /**
     * AND groups open and close with a parenthesis at TAB_1 plus %INDENT%, each on its own line;
     * members are joined by a space and the localized AND word.
     */
    @Override
    public LogicalDelimiter getAndDelimiter() {
        return new LogicalDelimiter() {
            @Override
            public String getStart() {
                return TAB_1 + "%INDENT%(\n";
            }

            @Override
            public String getEnd() {
                return "\n" + TAB_1 + "%INDENT%)";
            }

            @Override
            public String getDelimiter() {
                return " "
                        + ResourceManager.getString(DescriptionSettings.class,
                                "and_op_delimiter");
            }
        };
    }

    /**
     * Same layout as the AND delimiter, joined by the localized OR word instead.
     */
    @Override
    public LogicalDelimiter getOrDelimiter() {
        return new LogicalDelimiter() {
            @Override
            public String getStart() {
                return TAB_1 + "%INDENT%(\n";
            }

            @Override
            public String getEnd() {
                return "\n" + TAB_1 + "%INDENT%)";
            }

            @Override
            public String getDelimiter() {
                return " "
                        + ResourceManager.getString(DescriptionSettings.class,
                                "or_op_delimiter");
            }
        };
    }

    public String getHeader() {
        return "";
    }

    /**
     * Source properties render as the quoted "%CLASSNAME0%.%VALUE%"; the target pattern uses
     * CLASSNAME1, and the comparison property has no class prefix.
     */
    @Override
    public String getSourcePropertyPattern() {
        return PQC + "%CLASSNAME0%.%VALUE%" + PQC;
    }

    @Override
    public String getTargetPropertyPattern() {
        return PQC + "%CLASSNAME1%.%VALUE%" + PQC;
    }

    @Override
    public String getComaparisonPropertyPattern() {
        return PQC + "%VALUE%" + PQC;
    }

    @Override
    public String getComaparisonValuePattern() {
        return VQC + "%VALUE%" + VQC;
    }

    /**
     * The leading space keeps the with-properties phrase apart from the class name it follows.
     */
    @Override
    public String getClassNameWithCriteriaSuffix() {
        return " "
                + ResourceManager.getString(DescriptionSettings.class,
                        "with_props_phrase");
    }

    @Override
    public String getIndetationShift() {
        return TAB_1;
    }

    /**
     * While true, the reversed operators (is-prefix-of, is-substring-of, is-suffix-of and their
     * negations) get their own phrases with the left side first; when false they reuse the forward
     * phrase with the sides swapped.
     */
    private static boolean s_bReversedOps = true;

    /**
     * Matches on the operator's toString; each -ignore-case form shares its base form's phrase
     * key, and getRhsLhsPhrase adds the ignore-case wording. For "has-prefix-ignore-case" the
     * starts_with phrase gets the ignore_case_phrase text. Any operator not listed is returned as
     * its raw text.
     */
    @Override
    public String getOperatorPattern(DroolOperator droolOperator) {
        String operator = droolOperator.toString();

        if (operator.equals("equals")
                || operator.equals("equals-ignore-case"))
            return getRhsLhsPhrase(operator, true, "equals");
        if (operator.equals("does-not-equal")
                || operator
                        .equals("does-not-equal-ignore-case"))
            return getRhsLhsPhrase(operator, true, "equals_not");

        if (operator.equals("has-prefix")
                || operator.equals("has-prefix-ignore-case"))
            return getRhsLhsPhrase(operator, true, "starts_with");
        if (operator.equals("does-not-have-prefix")
                || operator
                        .equals("does-not-have-prefix-ignore-case"))
            return getRhsLhsPhrase(operator, true, "starts_with_not");
        if (operator.equals("is-prefix-of")
                || operator.equals("is-prefix-of-ignore-case"))
            return s_bReversedOps ? getRhsLhsPhrase(operator, true,
                    "is_prefix_of", false) : getRhsLhsPhrase(operator, true,
                    "starts_with", true);
        if (operator.equals("is-not-prefix-of")
                || operator
                        .equals("is-not-prefix-of-ignore-case"))
            return s_bReversedOps ? getRhsLhsPhrase(operator, true,
                    "is_prefix_of_not", false) : getRhsLhsPhrase(operator,
                    true, "starts_with_not", true);

        if (operator.equals("has-substring")
                || operator.equals("has-substring-ignore-case"))
            return getRhsLhsPhrase(operator, true, "contains");
        if (operator.equals("does-not-have-substring")
                || operator
                        .equals("does-not-have-substring-ignore-case"))
            return getRhsLhsPhrase(operator, true, "contains_not");
        if (operator.equals("is-substring-of")
                || operator.equals("is-substring-of-ignore-case"))
            return s_bReversedOps ? getRhsLhsPhrase(operator, true,
                    "is_substring_of", false) : getRhsLhsPhrase(operator, true,
                    "contains", true);
        if (operator.equals("is-not-substring-of")
                || operator
                        .equals("is-not-substring-of-ignore-case"))
            return s_bReversedOps ? getRhsLhsPhrase(operator, true,
                    "is_substring_of_not", false) : getRhsLhsPhrase(operator,
                    true, "contains_not", true);

        if (operator.equals("has-suffix")
                || operator.equals("has-suffix-ignore-case"))
            return getRhsLhsPhrase(operator, true, "ends_with");
        if (operator.equals("does-not-have-suffix")
                || operator
                        .equals("does-not-have-suffix-ignore-case"))
            return getRhsLhsPhrase(operator, true, "ends_with_not");
        if (operator.equals("is-suffix-of")
                || operator.equals("is-suffix-of-ignore-case"))
            return s_bReversedOps ? getRhsLhsPhrase(operator, true,
                    "is_suffix_of", false) : getRhsLhsPhrase(operator, true,
                    "ends_with", true);
        if (operator.equals("is-not-suffix-of")
                || operator
                        .equals("is-not-suffix-of-ignore-case"))
            return s_bReversedOps ? getRhsLhsPhrase(operator, true,
                    "is_suffix_of_not", false) : getRhsLhsPhrase(operator,
                    true, "ends_with_not", true);

        if (operator.equals("matches")
                || operator.equals("matches-ignore-case"))
            return getRhsLhsPhrase(operator, true, "matches");
        if (operator.equals("does-not-match")
                || operator
                        .equals("does-not-match-ignore-case"))
            return getRhsLhsPhrase(operator, true, "matches_not");

        if (operator.equals("greater-than"))
            return getRhsLhsPhrase(operator, true, "greater_than");
        if (operator.equals("greater-than-or-equals"))
            return getRhsLhsPhrase(operator, true, "greater_than_or_equals");
        if (operator.equals("less-than"))
            return getRhsLhsPhrase(operator, true, "less_than");
        if (operator.equals("less-than-or-equals"))
            return getRhsLhsPhrase(operator, true, "less_than_or_equals");
        // The null checks are unary, so the right-side slot of the phrase is left empty.
        if (operator.equals("is-null"))
            return getRhsLhsPhrase(operator, false, "is_null");
        if (operator.equals("is-not-null"))
            return getRhsLhsPhrase(operator, false, "is_null_not");

        if (operator.equals("is-set-and-equals")
                || operator
                        .equals("is-set-and-equals-ignore-case"))
            return getRhsLhsPhrase(operator, true, "is_set_and_equals");

        return operator;
    }

    private String getRhsLhsPhrase(String operator, boolean bBinary,
            String phraseTag) {
        return getRhsLhsPhrase(operator, bBinary, phraseTag, false);
    }

    /**
     * Arguments: {0} is TAB_1, %INDENT% and the first side; {1} is the ignore-case phrase with a
     * trailing space, or empty; {2} is the second side, or empty for unary operators. With
     * bSwitchSides true, "is-prefix-of" fills starts_with as "%RHS%" first and "%LHS%" second.
     */
    private String getRhsLhsPhrase(String operator, boolean bBinary,
            String phraseTag, boolean bSwitchSides) {
        String strIgnoreCasePhrase = (operator
                .endsWith("-ignore-case") ? ResourceManager
                .getString(DescriptionSettings.class, "ignore_case_phrase")
                + " "
                : "");
        return ResourceManager.formatString(DescriptionSettings.class,
                phraseTag, new Object[] {TAB_1 + "%INDENT%"
                        + (bSwitchSides ? "%RHS%" : "%LHS%"),
                strIgnoreCasePhrase, bBinary ? (bSwitchSides ? "%LHS%" : "%RHS%") : ""});
    }

    /**
     * Wraps a triple key in brackets, so "abc" becomes "[abc]"; DescriptionSettingsEx overrides
     * this to return the key unchanged.
     */
    public String tripleKeyTranslation(String tk) {
        return String.format("[%s]", tk);
    }

    /**
     * Looks up the text in RelationshipEditScope's bundle using the enum constant's name as the
     * key, indented to TAB_2.
     */
    @Override
    public String i18nScopeOption(ScopeOption option) {
        return TAB_2
                + ResourceManager.getString(RelationshipEditScope.class,
                        option.name());
    }

    /**
     * Passes an empty argument, so this pattern carries no triple-key token; DescriptionSettingsEx
     * passes %TRIPLE_KEYS% instead.
     */
    @Override
    public String getStaticScopePattern() {
        return TAB_2
                + ResourceManager.formatString(DescriptionSettings.class,
                        "static_scope_list", new Object[] {""});
    }

    /**
     * Puts each triple key on its own line at TAB_3, inside parentheses at TAB_2.
     */
    @Override
    public LogicalDelimiter getTripleKeyDelimiter() {
        return new LogicalDelimiter() {
            @Override
            public String getStart() {
                return "\n" + TAB_2 + "(\n" + TAB_3;
            }

            @Override
            public String getEnd() {
                return "\n" + TAB_2 + ")";
            }

            @Override
            public String getDelimiter() {
                return "\n" + TAB_3;
            }
        };
    }

    @Override
    public String getSameRelationshipSemantic() {
        return ResourceManager.getString(DescriptionSettings.class,
                "same_as_origin");
    }

    /**
     * Adds a trailing space after the reversed word, or returns empty, so the word sits directly
     * before the next token in the pattern.
     */
    @Override
    public String getReversed(boolean isReversed) {
        return isReversed ? ResourceManager.getString(
                DescriptionSettings.class, "reversed")
                + " " : "";
    }

    /**
     * Eight arguments in order: name, reversed marker, semantic, source line, target line,
     * not-empty condition, the scope block and the based-on-semantics block, each of the last two
     * wrapped in parentheses at TAB_1.
     */
    @Override
    public String getUnscopedPattern() {

        return ResourceManager.formatString(DescriptionSettings.class,
                "unscoped_pattern", new Object[] {"%NAME%",
                "%REVERSED%",
                TAB_1 + "%SEMANTIC%", TAB_1
                        + "%CLASSNAME0WITHSUFFIX%%CRITERION0%", TAB_1
                        + "%CLASSNAME1WITHSUFFIX%%CRITERION1%",
                "%NOT_EMPTY_CONDITION_PATTERN%",
                TAB_1 + "(\n%SCOPE%\n" + TAB_1 + ")", TAB_1
                        + "(%BASED_ON_SEMANTICS%\n" + TAB_1 + ")"});
    }

    /**
     * Wraps only the condition token, so it fills %NOT_EMPTY_CONDITION_PATTERN% in the unscoped
     * pattern.
     */
    @Override
    public String getNotEmptyConditionPattern() {
        return ResourceManager.formatString(DescriptionSettings.class,
                "not_empty_condition_pattern", new Object[] {"%CONDITION%"});
    }

    /**
     * Each semantic starts on a new line at TAB_2; the start and end pieces add TAB_1 around the
     * list.
     */
    @Override
    public LogicalDelimiter getBasedOnSemanticDelimiter() {
        return new LogicalDelimiter() {
            @Override
            public String getStart() {
                return TAB_1 + "\n" + TAB_2;
            }

            @Override
            public String getEnd() {
                return TAB_1;
            }

            @Override
            public String getDelimiter() {
                return "\n" + TAB_2;
            }
        };
    };
}
