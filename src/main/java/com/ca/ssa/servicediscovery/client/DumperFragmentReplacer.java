package com.ca.ssa.servicediscovery.client;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represent helper used to replace variables in template.
 *
 */
public final class DumperFragmentReplacer {

    /**
     * Settings supply the i18n translations and name escaping applied to values before they are
     * stored.
     */
    private final DumperSettings settings;
    private String pattern;
    /**
     * Values are only collected here and substituted in getResult. Setting the same fragment again
     * overwrites the earlier value.
     */
    private final Map<DumperFragment, String> fragments;

    /**
     * Initializes new instance of DumperFragmentReplacer.
     * @param inSettings setting with i18n methods
     * @param inPattern template
     */
    public DumperFragmentReplacer(final DumperSettings inSettings, final String inPattern) {
        fragments = new HashMap<DumperFragment, String>();
        settings = inSettings;
        pattern = inPattern;
    }

    /**
     * Method replace one variables in template.
     * @param fragment id of fragment to be replaced
     * @param value value to which replace
     * @return the instance of this class
     * @throws RuntimeException when is not able to process supplied value. Do not use
     * {@code CLASSNAME0},{@code CLASSNAME0WITHSUFFIX}, {@code CLASSNAME1} and {@code CLASSNAME1WITHSUFFIX}
     * fragments. {@code SEMANTICVALUE} cannot be replaced directly; use {@code SEMANTIC} fragment instead.
     */
    public DumperFragmentReplacer replace(final DumperFragment fragment, final String value) {
        switch (fragment) {
            case SEMANTIC: {
                // SEMANTIC stores the translated text and also keeps the raw value under
                // SEMANTICVALUE, so one template can use both.
                replaceInternal(fragment, settings.i18nUsmPropertyValue("BinaryRelationship", "Semantic", value));
                replaceInternal(DumperFragment.SEMANTICVALUE, value);
                break;
            }
            case GROUPNAME: // fall through
            case NAME:
                // Group names and names pass through escapeName; every other plain fragment is
                // stored as given.
                replaceInternal(fragment, settings.escapeName(value));
                break;
            case SEMANTICVALUE:
                throw new RuntimeException("SEMANTICVALUE fragment cannot be replace directly. Use fragment"
                        + " SEMANTIC instead.");
            // Class name fragments need the criterion to decide the suffix, so they are only
            // accepted by replaceClassWithCriterion.
            case CLASSNAME0: // fall through
            case CLASSNAME0WITHSUFFIX: // fall through
            case CLASSNAME1: // fall through
            case CLASSNAME1WITHSUFFIX:
                throw new RuntimeException("Use replaceClassWithCriterion() method to replace this fragment "
                        + fragment.name());
            default:
                replaceInternal(fragment, value);
        }
        return this;
    }

    /**
     * Method replace a class name and criterion fragment.
     * @param fragment id of fragment to be replace
     * @param origClassName name of class
     * @param criterion string with criterion
     * @return the instance of this class
     */
    public DumperFragmentReplacer replaceClassWithCriterion(final DumperFragment fragment, final String origClassName,
            final String criterion) {
        DumperFragment criterionFragment;
        DumperFragment classNameFragment;
        DumperFragment classNameWithSuffixFragment;
        switch (fragment) {
            case CLASSNAME0: {
                criterionFragment = DumperFragment.CRITERION0;
                classNameFragment = DumperFragment.CLASSNAME0;
                classNameWithSuffixFragment = DumperFragment.CLASSNAME0WITHSUFFIX;
                break;
            }
            case CLASSNAME1: {
                criterionFragment = DumperFragment.CRITERION1;
                classNameFragment = DumperFragment.CLASSNAME1;
                classNameWithSuffixFragment = DumperFragment.CLASSNAME1WITHSUFFIX;
                break;
            }
            default: {
                throw new RuntimeException("a CLASSNAME fragment expected");
            }
        }
        // The criterion is stored as given. The class name goes through i18nUsmType, and the
        // suffix variant gets the settings suffix only when the criterion is non-null and
        // non-empty. For example, type "T", suffix "_c" and criterion "x > 1" give "T" and "T_c";
        // an empty criterion gives "T" for both.
        replaceInternal(criterionFragment, criterion);
        String className = settings.i18nUsmType(origClassName);
        replaceInternal(classNameFragment, className);
        if (criterion != null && !criterion.isEmpty()) {
            className += settings.getClassNameWithCriteriaSuffix();
        }
        replaceInternal(classNameWithSuffixFragment, className);
        return this;
    }

    private void replaceInternal(final DumperFragment fragment, final String value) {
        // A null value is stored as well and makes getResult leave that token untouched.
        fragments.put(fragment, value);
    }

    /**
     * Method replaces all variables.
     * @return replaced template
     */
    public String getResult() {
        String result = pattern;
        // Substitution follows the DumperFragment declaration order, not the order of replace
        // calls. A stored value that contains a token of a later fragment is therefore replaced
        // again.
        for (final DumperFragment fragment : DumperFragment.values()) {
            if (fragments.containsKey(fragment)) {
                result = replaceVariable(result, fragment.getToken(), fragments.get(fragment));
            }
        }
        return result;
    }

    private static String replaceVariable(final String pattern, final String variableName,
            final String variableValue) {
        // A null template produces an empty result, and every later fragment then works on "".
        if (pattern == null) {
            return "";
        }
        // A null value leaves the token in the output.
        if (variableValue == null) {
            return pattern;
        }
        // Literal, non-regex replacement of every occurrence.
        return pattern.replace(variableName, variableValue);
    }
}
