package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.type.BooleanType;
import com.rendato.util.expression.type.TypeException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Leaf expression node used to evaluate a list of attribute values against a
 * single attribute. Tests a set of values against the renderable for matching
 * values. It uses the renderer evaluation context to obtain the current value
 * of the specified attribute for the renderable. The comparison operator may be
 * specified to qualify the matches, such as "equals", "less-than", etc..
 */
public class AttributeListExpNode extends ExpressionNode implements AttributeFilterDefs {

	/**
	 * Set of matching values.
	 */
	protected HashSet valueSet = new HashSet();

	/**
	 * ID of attribute to be tested.
	 */
	protected int attrID;

	/**
	 * Attribute configuration, used for derived-from operations.
	 */
	protected AttributeConfig attrConfig;

	/**
	 * Value comparison operations. Default is "equals". Internally some
	 * operations are treated as variations of other operations, e.g.,
	 * "has-suffix-ignore-case" and "does-not-have-suffix-ignore-case" are
	 * treated the same way, but the latter also sets the not flag, which will
	 * invert the result. The operation as it was requested is kept in the
	 * actualCompOp field. It will be "equals" if the supplied compOp is null or
	 * not recognized.
	 */
	protected String compOp = "equals";
	/**
	 * actualCompOp keeps the operation as requested (e.g. "does-not-have-prefix") for toString,
	 * while compOp holds the internal base form that evaluate tests.
	 */
	protected String actualCompOp = compOp;
	/**
	 * Set only by the negated variants, and evaluate applies it only in the is-derived-from and
	 * string branches.
	 */
	protected boolean not = false;

	/**
	 * Constructors.
	 */
	public AttributeListExpNode(AttributeConfig attrConfig, int attrID, Class valueClass,
			String [] valueList) throws TypeException {
		this(attrConfig, attrID, valueClass, valueList, "equals");
	}

	public AttributeListExpNode(AttributeConfig attrConfig, int attrID, Class valueClass,
			String [] valueList, String compOp) throws TypeException {
		this.attrID = attrID;
		this.attrConfig = attrConfig;
		resultType = BooleanType.TYPE;
		// model handle attribute, values are given as numeric handles
		if (attrID == AttributeID.MODEL_OBJECT) {
			// For attribute 73555 the entries are decoded straight into CsModelHandle objects
			// below, so this valueClass is not used to parse them.
			valueClass = Long.class;
		}
		else if (valueClass == null) {
			// A null valueClass is looked up in attrConfig; if that also gives null, construction
			// fails with a TypeException.
			valueClass = attrConfig.getAttributeClass(attrID);
			if (valueClass == null) {
				throw new TypeException(
						"AttributeListExpNode: could not obtain class for attr ID " + Attribute.toString(attrID));
			}
		}
		// Any failure, including a null valueList or an entry that cannot be parsed, is rethrown
		// as a TypeException.
		try {
			for (int i = 0; i < valueList.length; i++) {
				Object value = null;
				if (attrID == AttributeID.MODEL_OBJECT) {
					// Long.decode accepts decimal, hex ("0x10" or "#10") and leading-zero octal,
					// so "0x10" yields handle 16.
					Long longValue = Long.decode(valueList[i]);
					value = new CsModelHandle(longValue.longValue());
				}
				else {
					value = attrConfig.parseAttrValue(attrID, valueList[i], valueClass);
				}
				// Duplicates collapse in the HashSet; matching relies on the value class's equals
				// and hashCode.
				valueSet.add(value);
			}
		}
		catch (Throwable e) {
			throw new TypeException("AttributeListExpNode: Error parsing value list: ", e);
		}
		// Runs after parsing; an unknown operation name never fails here, it falls back to equals.
		setComparisonOp(compOp);
	}

	/**
	 * These two constructors skip setComparisonOp and leave attrConfig null, so the node uses the
	 * default equals test unless setComparisonOp is called later.
	 */
	public AttributeListExpNode(int attrID, Collection filterCollection) {
		this.attrID = attrID;
		if (filterCollection != null) {
			valueSet.addAll(filterCollection);
		}
	}

	public AttributeListExpNode(int attrID, Object filterObject) {
		this.attrID = attrID;
		// A null object leaves the set empty, so equals then never matches.
		if (filterObject != null) {
			valueSet.add(filterObject);
		}
	}

	/**
	 * Returns the set of values used in the comparison.
	 *
	 * @return The set.
	 */
	public Set getValueSet() {
		// Returns the live set, so changes made by the caller affect later evaluations.
		return valueSet;
	}

	/**
	 * Returns the ID of the attribute to be tested.
	 *
	 * @return The attribute ID.
	 */
	public int getAttrID() {
		return attrID;
	}

	/**
	 * Sets the value comparison operation. Unrecognized or null operations
	 * fall back to "equals".
	 * Internally certain variations are equivalent so, for example,
	 * "has-prefix-ignore-case" and "does-not-have-prefix-ignore-case" are
	 * treated as the same basic operation with the latter setting the not flag.
	 */
	public void setComparisonOp(String compOp) {
		// Reset first so a reused node does not keep the not flag of an earlier operation.
		this.compOp = "equals";
		not = false;
		actualCompOp = compOp;
		// Every branch stores a string literal into compOp. evaluate compares it with ==, which
		// only works because literals are interned.
		if (compOp == null || "equals".equals(compOp)) {
			this.compOp = "equals";
			actualCompOp = "equals";
		}
		else if ("does-not-equal".equals(compOp)) {
			this.compOp = "does-not-equal";
		}
		else if ("greater-than".equals(compOp)) {
			this.compOp = "greater-than";
		}
		else if ("greater-than-or-equals".equals(compOp)) {
			this.compOp = "greater-than-or-equals";
		}
		else if ("less-than".equals(compOp)) {
			this.compOp = "less-than";
		}
		else if ("less-than-or-equals".equals(compOp)) {
			this.compOp = "less-than-or-equals";
		}
		else if ("equals-ignore-case".equals(compOp)) {
			this.compOp = "equals-ignore-case";
		}
		else if ("does-not-equal-ignore-case".equals(compOp)) {
			this.compOp = "equals-ignore-case"; // internally treated the same, with the "not" flag set
			not = true;
		}
		else if ("has-prefix".equals(compOp)) {
			this.compOp = "has-prefix";
		}
		else if ("does-not-have-prefix".equals(compOp)) {
			this.compOp = "has-prefix"; // internally treated the same, with the "not" flag set
			not = true;
		}
		else if ("has-prefix-ignore-case".equals(compOp)) {
			this.compOp = "has-prefix-ignore-case";
		}
		else if ("does-not-have-prefix-ignore-case".equals(compOp)) {
			this.compOp = "has-prefix-ignore-case"; // internally treated the same, with the "not" flag set
			not = true;
		}
		else if ("has-substring".equals(compOp)) {
			this.compOp = "has-substring";
		}
		else if ("does-not-have-substring".equals(compOp)) {
			this.compOp = "has-substring"; // internally treated the same, with the "not" flag set
			not = true;
		}
		else if ("has-substring-ignore-case".equals(compOp)) {
			this.compOp = "has-substring-ignore-case";
		}
		else if ("does-not-have-substring-ignore-case".equals(compOp)) {
			this.compOp = "has-substring-ignore-case"; // internally treated the same, with the "not" flag set
			not = true;
		}
		else if ("has-suffix".equals(compOp)) {
			this.compOp = "has-suffix";
		}
		else if ("does-not-have-suffix".equals(compOp)) {
			this.compOp = "has-suffix"; // internally treated the same, with the "not" flag set
			not = true;
		}
		else if ("has-suffix-ignore-case".equals(compOp)) {
			this.compOp = "has-suffix-ignore-case";
		}
		else if ("does-not-have-suffix-ignore-case".equals(compOp)) {
			this.compOp = "has-suffix-ignore-case"; // internally treated the same, with the "not" flag set
			not = true;
		}
		else if ("is-derived-from".equals(compOp)) {
			this.compOp = "is-derived-from";
		}
		else if ("not-is-derived-from".equals(compOp)) {
			this.compOp = "is-derived-from"; // internally treated the same, with the "not" flag set
			not = true;
		}
		else if ("regular-expression".equals(compOp)) {
			this.compOp = "regular-expression";
		}
		else if ("regular-expression-ignore-case".equals(compOp)) {
			this.compOp = "regular-expression-ignore-case";
		}
		else {
			// compOp is already "equals" from the reset above; actualCompOp is overwritten so
			// toString does not show the unknown name.
			actualCompOp = "equals";
		}
	}

	/**
	 * Returns the value comparison operation.
	 *
	 * @return The $compOp string, e.g. "equals", "greater-than", "less-than", etc.
	 */
	public String getComparisonOp() {
		return compOp;
	}

	/**
	 * Evaluates the node in the specified context. Iterates through the list of
	 * values and compares each to the attribute value for the renderable
	 * specified by the renderer context.
	 *
	 * @param context Evaluation context, must be a RendererEvaluationContext.
	 *
	 * @return A Boolean with true indicating at least one value was matched, and
	 *         false indicating no match was found or the comparison could not be
	 *         performed.
	 */
	public Object evaluate(EvaluationContext context) {
		boolean result = false;
		// The cast is outside the try, so a context of another type throws ClassCastException
		// instead of returning false.
		RendererEvaluationContext rendContext = (RendererEvaluationContext) context;
		Object value = null;
		try {
			if (attrID == AttributeID.MODEL_OBJECT) {
				value = rendContext.getAttrValue(attrID);
				if (value == null) {
					// build the handle from the domain and model IDs
					try {
						// If either value is missing or not a Number, the exception is swallowed
						// and value stays null.
						Number domainID = (Number) rendContext.getAttrValue(AttributeID.DOMAIN_ID);
						Number modelID = (Number) rendContext.getAttrValue(AttributeID.MODEL_ID);
						value = new CsModelHandle(domainID.longValue(), modelID.intValue());
					} catch (Throwable e) {}
				}
			}
			// Also reached for 73555 when the handle could not be built; the attribute is then
			// read a second time.
			if (value == null) {
				value = rendContext.getAttrValue(attrID);
			}
			// A null value yields false for every operation, including the negated ones.
			if (value != null) {
				if (compOp == "equals") {
					// With an empty set, equals is false and does-not-equal is true. An Integer
					// value never equals a Long entry.
					result = valueSet.contains(value);
				}
				else if (compOp == "does-not-equal") {
					result = !valueSet.contains(value);
				}
				else if (compOp == "greater-than" || compOp == "greater-than-or-equals" || compOp == "less-than" || compOp
						== "less-than-or-equals") {
					if (value instanceof Comparable) {
						Comparable compValue = (Comparable) value;
						for (Iterator iter = valueSet.iterator(); iter.hasNext();) {
							Comparable o = (Comparable) iter.next();
							// Matches if any entry passes: value 5 against {3, 10} with less-than
							// is true because 5 < 10. An entry of an incompatible type throws
							// ClassCastException, and the result is then false.
							int c = compValue.compareTo(o);
							if (c == 0 && (compOp == "greater-than-or-equals" || compOp == "less-than-or-equals")
									|| c < 0 && (compOp == "less-than" || compOp == "less-than-or-equals") || c > 0 && (compOp
									== "greater-than" || compOp == "greater-than-or-equals")) {
								result = true;
								break;
							}
						}
					}
				}
				else if (compOp == "is-derived-from") {
					// A non-numeric value gives false even for not-is-derived-from, because the
					// inversion happens inside this check.
					if (value instanceof Number) {
						Number numValue = (Number) value;
						for (Iterator iter = valueSet.iterator(); iter.hasNext();) {
							Number mtype = (Number) iter.next();
							// Each set entry is passed as the first argument and the attribute
							// value as the second.
							if (attrConfig.isDerivedFrom(mtype.intValue(), numValue.intValue())) {
								result = true;
								break;
							}
						}
						if (not) {
							result = !result;
						}
					}
				}
				else {
					// All remaining operations compare the text form of the value with the text
					// form of each entry.
					String compStr = value.toString();
					if (compOp == "has-prefix-ignore-case" || compOp
							== "has-substring-ignore-case" || compOp == "has-suffix-ignore-case") {
						// Locale.ENGLISH keeps lowercasing independent of the default locale, for
						// example the Turkish dotted and dotless i.
						compStr = compStr.toLowerCase(Locale.ENGLISH);
					}
					for (Iterator iter = valueSet.iterator(); iter.hasNext();) {
						String s = iter.next().toString();
						// equals-ignore-case uses equalsIgnoreCase directly; only the prefix,
						// substring and suffix variants use the lowered copies.
						if (compOp == "equals-ignore-case" && compStr.equalsIgnoreCase(s) || compOp == "has-prefix"
								&& compStr.startsWith(s) || compOp == "has-prefix-ignore-case" && compStr.startsWith(
								s.toLowerCase(Locale.ENGLISH)) || compOp == "has-substring" && compStr.indexOf(
								s) >= 0 || compOp == "has-substring-ignore-case" && compStr.indexOf(
								s.toLowerCase(Locale.ENGLISH)) >= 0 || compOp == "has-suffix" && compStr.endsWith(
								s) || compOp == "has-suffix-ignore-case" && compStr.endsWith(s.toLowerCase(Locale.ENGLISH))
								|| compOp == "regular-expression" && Pattern.compile(s).matcher(compStr).find()
								|| compOp == "regular-expression-ignore-case" && Pattern.compile(s,
								Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(compStr).find()) {
							result = true;
							break;
						}
					}
					// Negation comes after the loop, so does-not-have-prefix is true only when no
					// entry is a prefix. With an empty set it is true.
					if (not) {
						result = !result;
					}
				}
			}
		}
		catch (Throwable e) {
		}
		return result ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Depth first graph traversal.
	 *
	 * @param visitor Visitor to be notified at each node.
	 *
	 * @return True if visitor should continue, false when it should stop.
	 *
	 * @throws ExpressionException if an error occurs during the traversal, E.g.,
	 *           an error occurred during a visitor method.
	 */
	public boolean traverseDepthFirst(ExpressionVisitor visitor) throws ExpressionException {
		return visitor.visitNode(this);
	}

	/**
	 * Returns a string representation of the expression. E.g.,
	 * "SRE_TestAttribute has-substring (xxx,yyy,zzz)".
	 *
	 * @return The string.
	 */
	public String toString() {
		// Uses actualCompOp so negated operations print as requested. Values appear in HashSet
		// iteration order, not in input order.
		StringBuffer buf = new StringBuffer(Attribute.toString(attrID) + " " + actualCompOp + " (");
		int i = 0;
		for (Iterator iter = valueSet.iterator(); iter
				.hasNext();) {
			if (i++ > 0) {
				buf.append(',');
			}
			buf.append(iter.next());
		}
		buf.append(')');
		return buf.toString();
	}
}
