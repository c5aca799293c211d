/*
 * Collects the string constants for the attribute filter's XML form: element and attribute names
 * for filter nodes and the operator names, which AttributeFilterAttrNode writes as element names.
 * A small nested helper tells which operators take no value.
 */
package com.rendato.spectrum.app.util.attribute;

public interface AttributeFilterDefs
{
	/**
	 * Element names for conditions on a model's domain, type, class, name or membership in a list.
	 */
	public static final String MODEL_DOMAIN_XML_TAG = "model-domain";
	public static final String MODEL_TYPE_XML_TAG = "model-type";
	public static final String MODEL_CLASS_XML_TAG = "model-class";
	/**
	 * The USM constants build on one prefix: the prefix plus "*", and that string followed by "M"
	 * or "V".
	 */
	public static final String MODEL_CLASS_USM_PREFIX = "USM:";
	public static final String MODEL_CLASS_USM_ALL = MODEL_CLASS_USM_PREFIX + "*";
	public static final String MODEL_CLASS_USM_ALL_MODELED = MODEL_CLASS_USM_ALL + "M";
	public static final String MODEL_CLASS_USM_ALL_VIEWED = MODEL_CLASS_USM_ALL + "V";
	public static final String MODEL_NAME_XML_TAG = "model-name";
	public static final String MODEL_LIST_XML_TAG = "model-list";
	/**
	 * Element names for a single IP address, a range and a list.
	 */
	public static final String IP_ADDRESS_XML_TAG = "ip-address";
	public static final String IP_ADDRESS_RANGE_XML_TAG = "ip-address-range";
	public static final String IP_ADDRESS_LIST_XML_TAG = "ip-address-list";
	/**
	 * Element names for attribute lists, presence of an attribute, relation checks and
	 * expressions.
	 */
	public static final String ATTRIBUTE_LIST_XML_TAG = "attribute-list";
	public static final String HAS_ATTRIBUTE_XML_TAG = "has-attribute";
	public static final String CAN_BE_RELATED_XML_TAG = "can-be-related";
	public static final String EXPRESSION_XML_TAG = "expression";
	/**
	 * The attribute element carries the ID in its id attribute and the compared text in a value
	 * child, as read by AttributeFilterAttrNode.fromXML.
	 */
	public static final String ATTRIBUTE_XML_TAG = "attribute";
	public static final String ID_XML_TAG = "id";
	public static final String VALUE_XML_TAG = "value";
	/**
	 * Names for inclusiveness of the low and high bounds.
	 */
	public static final String LOW_INCLUSIVE_XML_TAG = "low-inclusive";
	public static final String HIGH_INCLUSIVE_XML_TAG = "high-inclusive";

	/**
	 * Each ignore-case operator below is its base operator name with this suffix appended, for
	 * example "equals" becomes "equals-ignore-case".
	 */
	public static final String OP_IGNORE_CASE_SUFFIX = "-ignore-case";	
	/**
	 * Names of the logical operators that combine filter nodes.
	 */
	public static final String OP_AND = "and";
	public static final String OP_OR = "or";
	public static final String OP_NOT = "not";
	
	/**
	 * Comparison operator names; AttributeFilterAttrNode uses one of these as the name of the
	 * enclosing XML element.
	 */
	public static final String OP_EQUALS = "equals";
	public static final String OP_GREATER_THAN = "greater-than";
	public static final String OP_GREATER_THAN_OR_EQUALS = "greater-than-or-equals";
	public static final String OP_LESS_THAN = "less-than";
	public static final String OP_LESS_THAN_OR_EQUALS = "less-than-or-equals";
	public static final String OP_NOT_EQUALS = "does-not-equal";
	public static final String OP_EQUALS_IGNORE_CASE = "equals-ignore-case";
	public static final String OP_NOT_EQUALS_IGNORE_CASE = "does-not-equal-ignore-case";
	public static final String OP_HAS_PREFIX = "has-prefix";
	public static final String OP_HAS_PREFIX_IGNORE_CASE = "has-prefix-ignore-case";
	public static final String OP_NOT_HAS_PREFIX = "does-not-have-prefix";
	public static final String OP_NOT_HAS_PREFIX_IGNORE_CASE = "does-not-have-prefix-ignore-case";
	public static final String OP_HAS_SUBSTRING = "has-substring";
	public static final String OP_HAS_SUBSTRING_IGNORE_CASE = "has-substring-ignore-case";
	public static final String OP_NOT_HAS_SUBSTRING = "does-not-have-substring";
	public static final String OP_NOT_HAS_SUBSTRING_IGNORE_CASE = "does-not-have-substring-ignore-case";
	public static final String OP_HAS_SUFFIX = "has-suffix";
	public static final String OP_HAS_SUFFIX_IGNORE_CASE = "has-suffix-ignore-case";
	public static final String OP_NOT_HAS_SUFFIX = "does-not-have-suffix";
	public static final String OP_NOT_HAS_SUFFIX_IGNORE_CASE = "does-not-have-suffix-ignore-case";
	/**
	 * Names for derivation checks, negated by a "not-" prefix.
	 */
	public static final String OP_IS_DERIVED_FROM = "is-derived-from";
	public static final String OP_NOT_IS_DERIVED_FROM = "not-is-derived-from";
	/**
	 * The two null tests take no comparison value.
	 */
	public static final String OP_IS_NULL = "is-null";
	public static final String OP_NOT_IS_NULL = "is-not-null";
	
	/**
	 * Regular expression, set-and-equals and match operators, each with an ignore-case form.
	 */
	public static final String OP_REGULAR_EXPRESSION = "regular-expression";
	public static final String OP_REGULAR_EXPRESSION_IGNORE_CASE = "regular-expression-ignore-case";
	public static final String OP_IS_SET_AND_EQUALS = "is-set-and-equals";
	public static final String OP_IS_SET_AND_EQUALS_IGNORE_CASE = "is-set-and-equals-ignore-case";
	public static final String OP_MATCHES_REGEX = "matches";
	public static final String OP_MATCHES_REGEX_IGNORE_CASE = "matches-ignore-case";
	public static final String OP_NOT_MATCHES_REGEX = "does-not-match";
	public static final String OP_NOT_MATCHES_REGEX_IGNORE_CASE = "does-not-match-ignore-case";
	/**
	 * The "is-...-of" operators and their negations, each with an ignore-case form.
	 */
	public static final String OP_IS_PREFIX_OF = "is-prefix-of";
	public static final String OP_IS_PREFIX_OF_IGNORE_CASE = "is-prefix-of-ignore-case";
	public static final String OP_NOT_IS_PREFIX_OF = "is-not-prefix-of";
	public static final String OP_NOT_IS_PREFIX_OF_IGNORE_CASE = "is-not-prefix-of-ignore-case";
	public static final String OP_IS_SUBSTRING_OF = "is-substring-of";
	public static final String OP_IS_SUBSTRING_OF_IGNORE_CASE = "is-substring-of-ignore-case";
	public static final String OP_NOT_IS_SUBSTRING_OF = "is-not-substring-of";
	public static final String OP_NOT_IS_SUBSTRING_OF_IGNORE_CASE = "is-not-substring-of-ignore-case";
	public static final String OP_IS_SUFFIX_OF = "is-suffix-of";
	public static final String OP_IS_SUFFIX_OF_IGNORE_CASE = "is-suffix-of-ignore-case";
	public static final String OP_NOT_IS_SUFFIX_OF = "is-not-suffix-of";
	public static final String OP_NOT_IS_SUFFIX_OF_IGNORE_CASE = "is-not-suffix-of-ignore-case";
	
	/**
	 * Tags naming a configuration parameter set, its file, application and parameter.
	 */
	public static final String CONFIG_PARAM_SET_XML_TAG = "config-param-set";
	public static final String CONFIG_FILE_NAME_TAG = "config-file-name";
	public static final String APP_NAME_TAG = "app-name";
	public static final String PARAM_NAME_TAG = "param-name-tag";
	/**
	 * Tag and attribute names for a privilege check with its name, scope and access.
	 */
	public static final String HAS_PRIVILEGE_XML_TAG = "has-privilege";
	public static final String PRIVILEGE_NAME = "name";
	public static final String PRIVILEGE_SCOPE = "scope";
	public static final String ANY_ACCESS = "any-access";
	public static final String ACCESS = "access";
	
	public static class Operator {
		/**
		 * Returns true only for the is-null and is-not-null names; calling equals on the constant
		 * makes a null op return false.
		 */
		public static boolean isUnaryOperatorSig(String op) {
			return OP_IS_NULL.equals(op) 
				|| OP_NOT_IS_NULL.equals(op)
				;
		}		
	}
}
