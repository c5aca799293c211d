/*
 * Maps the operator strings used in conditions to constants that carry a negated flag and an
 * ignore-case flag. toString returns the operator string, and getDroolOperator matches on it,
 * besides two aliases, "equal" and "non-equal". Condition reads the negated flag to decide whether
 * a criterion is reasonable.
 */
package com.ca.ssa.servicediscovery.client;

public enum DroolOperator {
    EQUALS("equals", false, false), DOES_NOT_EQUAL("does-not-equal", true, false),
    HAS_SUBSTRING("has-substring", false, false), DOES_NOT_HAVE_SUBSTRING("does-not-have-substring", true, false),
    HAS_PREFIX("has-prefix", false, false), DOES_NOT_HAVE_PREFIX("does-not-have-prefix", true, false),
    HAS_SUFFIX("has-suffix", false, false), DOES_NOT_HAVE_SUFFIX("does-not-have-suffix", true, false),

    // same rules as upper, but it ignores case sensitivity
    EQUALS_IGNORE_CASE("equals-ignore-case", false, true), DOES_NOT_EQUAL_IGNORE_CASE("does-not-equal-ignore-case", true, true),
    HAS_SUBSTRING_IGNORE_CASE("has-substring-ignore-case", false, true), DOES_NOT_HAVE_SUBSTRING_IGNORE_CASE("does-not-have-substring-ignore-case", true,
                                                                                                             true),
    HAS_PREFIX_IGNORE_CASE("has-prefix-ignore-case", false, true), DOES_NOT_HAVE_PREFIX_IGNORE_CASE("does-not-have-prefix-ignore-case", true,
                                                                                                     true),
    HAS_SUFFIX_IGNORE_CASE("has-suffix-ignore-case", false, true), DOES_NOT_HAVE_SUFFIX_IGNORE_CASE("does-not-have-suffix-ignore-case", true, true),

    // arithmetics
    LESS_THAN("less-than", true, false), LESS_OR_EQUAL_THAN("less-than-or-equals", true, false),
    /**
     * All four arithmetic comparisons carry negated = true, so a Condition that uses any of them
     * is judged not reasonable.
     */
    GREATER_THAN("greater-than", true, false), GREATER_OR_EQUAL_THAN("greater-than-or-equals", true, false),

    // empty strings
    IS_NULL("is-null", false, true), IS_NOT_NULL("is-not-null", true, true),

    // reversed operations
    IS_SUBSTRING_OF_IGNORE_CASE("is-substring-of-ignore-case", false, true),
    IS_NOT_SUBSTRING_OF_IGNORE_CASE("is-not-substring-of-ignore-case", true, true),
    IS_PREFIX_OF_IGNORE_CASE("is-prefix-of-ignore-case", false, true),
    IS_NOT_PREFIX_OF_IGNORE_CASE("is-not-prefix-of-ignore-case", true, true),
    IS_SUFFIX_OF_IGNORE_CASE("is-suffix-of-ignore-case", false, true),
    IS_NOT_SUFFIX_OF_IGNORE_CASE("is-not-suffix-of-ignore-case", true, true),

    IS_SUBSTRING_OF("is-substring-of", false, false), IS_NOT_SUBSTRING_OF("is-not-substring-of", true, false),
    IS_PREFIX_OF("is-prefix-of", false, false), IS_NOT_PREFIX_OF("is-not-prefix-of", true, false),
    IS_SUFFIX_OF("is-suffix-of", false, false), IS_NOT_SUFFIX_OF("is-not-suffix-of", true, false),

    // regex
    MATCHES("matches", false, false), DOES_NOT_MATCH("does-not-match", true, false),
    MATCHES_IGNORE_CASE("matches-ignore-case", false, true), DOES_NOT_MATCH_IGNORE_CASE("does-not-match-ignore-case", true, true),

    /**
     * These two constants have no negated counterpart.
     */
    SET_AND_EQUALS("is-set-and-equals", false, false),
    SET_AND_EQUALS_IGNORE_CASE("is-set-and-equals-ignore-case", false, true)

    ;

    private final String operator;
    /**
     * Set for every "does-not", "is-not" and "does-not-match" form and for the arithmetic
     * operators; it is the only input to Condition.isReasonableCriterion.
     */
    private final boolean negated;
    /**
     * Marks the case-insensitive variants; IS_NULL and IS_NOT_NULL also set it.
     */
    private final boolean ignoreCase;

    private DroolOperator(final String pOperator, final boolean pNegated, boolean pIgnoreCase) {
        operator = pOperator;
        negated = pNegated;
        ignoreCase = pIgnoreCase;
    }

    /**
     * The aliases are checked first, and then every constant is scanned. The match is exact and
     * case-sensitive, so "has-suffix" returns HAS_SUFFIX, while "Has-Suffix", a constant name such
     * as "HAS_SUFFIX", or null ends in an IllegalArgumentException.
     */
    public static DroolOperator getDroolOperator(final String pOperator) {
        if ("equal".equals(pOperator)) {
            return EQUALS;
        }
        if ("non-equal".equals(pOperator)) {
            return DOES_NOT_EQUAL;
        }
        for (final DroolOperator item : values()) {
            // The lookup compares against toString(), so any change to toString changes which
            // strings parse.
            if (item.toString().equals(pOperator)) {
                return item;
            }
        }
        throw new IllegalArgumentException(String.format("Undefined drool operator '%s'", pOperator));
    }

    public boolean isNegated() {
        return negated;
    }

    /**
     * Returns the operator string rather than the constant name; XML conditions and the lookup
     * both rely on this form.
     */
    @Override
    public String toString() {
        return operator;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }
}
