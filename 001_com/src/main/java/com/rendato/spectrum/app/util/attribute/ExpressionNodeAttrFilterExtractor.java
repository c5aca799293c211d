/*
 * Walks a tree of AttributeFilterNode objects taken from a parser's root and builds one equivalent
 * boolean ExpressionNode. The private extract method dispatches on node type to per-type builders.
 * Logical nodes first merge like attribute comparisons into list nodes, then recurse back into
 * extract for each child. Comparisons end in generateAttrExpNode, which picks the expression form
 * for the named operation. One AttributeFilterExpParseContext and one AttributeConfig, both set up
 * by the constructor, are shared by every node built during the walk. Nodes with non-positive IDs
 * or unparsable values produce no expression, and callers may replace that with a true node.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RendererParseContext;
import com.rendato.util.expression.BooleanNotNode;
import com.rendato.util.expression.CastNode;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ObjectNode;
import com.rendato.util.expression.TrueExpressionNode;
import com.rendato.util.expression.TypeNode;
import com.rendato.util.expression.parse.DefaultParsePosition;
import com.rendato.util.expression.parse.ExpressionParser;
import com.rendato.util.expression.type.TypeException;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the filter held by an AttributeFilterParser, made of
 * AttributeFilterNode nodes, into an ExpressionNode for executing the filter.
 */
public class ExpressionNodeAttrFilterExtractor implements AttributeFilterDefs {
	/**
	 * Source of the root filter node read by the public extract methods.
	 */
	protected AttributeFilterParser parser;

	/**
	 * Passed unchanged to each privilege expression node.
	 */
	protected ApplicationContext context;

	/**
	 * Builds comparison, logical and attribute nodes; one instance serves every node produced by
	 * this extractor.
	 */
	protected AttributeFilterExpParseContext parseContext;

	/**
	 * Parses attribute values and is handed to list, relation, config-parameter and derived-from
	 * expression nodes.
	 */
	protected AttributeConfig attrConfig;

	/**
	 * Creates a new extractor for generating an boolean expression node which is
	 * equivalent to the filter represented by parser.
	 * 
	 * @param parser The AttributeFilterParser to extract.
	 * @param context The application context associated with this expression.
	 * @throws ContextException If there is a problem creating the extractor.
	 */
	public ExpressionNodeAttrFilterExtractor(
		AttributeFilterParser parser,
		ApplicationContext context
	)
		throws ContextException
	{
		this.parser = parser;
		this.context = context;
		parseContext = new AttributeFilterExpParseContext();
		// The lookup runs once per extractor at application scope in the given context, and its
		// result is cast to AttributeConfig.
		attrConfig =
			(AttributeConfig) ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", 
															  "application",
															  context);
	}

	public ExpressionNode extract() throws TypeException {
		// An empty filter yields null here, since no true node is substituted.
		return extract(parser.getRootNode(), false);
	}

	public ExpressionNode extract(boolean returnTrueNodeIfEmpty) throws TypeException {
		// With true, a root that produces no expression becomes a TrueExpressionNode.
		return extract(parser.getRootNode(), returnTrueNodeIfEmpty);
	}

	/**
	 * Wrapper function for calling a extract() for a particular node type.
	 * @param node The filter node to extract.
	 * @param returnTrueNodeIfEmpty Whether to return a true node instead of null.
	 * @return The expression node that represents node.
	 */
	private ExpressionNode extract(
		AttributeFilterNode node,
		boolean returnTrueNodeIfEmpty
	)
		throws TypeException
	{
		// A null node returns null even when returnTrueNodeIfEmpty is set, because this check
		// comes before the true-node substitution.
		if (node == null) {
			return null;
		}
		ExpressionNode expNode = null;
		if (node instanceof AttributeFilterLogicalNode) {
			expNode = extractLogicalNode((AttributeFilterLogicalNode) node);
		} else if (node instanceof AttributeFilterAttrNode) {
			expNode = extractAttrNode((AttributeFilterAttrNode) node);
		} else if (node instanceof AttributeFilterRangeNode) {
			expNode = extractRangeNode((AttributeFilterRangeNode) node);
		} else if (node instanceof AttributeFilterListNode) {
			AttributeFilterListNode listNode = (AttributeFilterListNode) node;
			// List nodes, including those made by collapseLikeNodes, map directly to an
			// AttributeListExpNode that carries their comparison name.
			expNode = 
				new AttributeListExpNode(
					attrConfig,
			    	listNode.getAttrID(),
					listNode.getValueClass(),
					listNode.getValueList(),
					listNode.getComparisonOp()
				);
		} else if (node instanceof AttributeFilterHasAttrNode) {
			expNode = extractHasAttrNode((AttributeFilterHasAttrNode) node);
		} else if (node instanceof CanBeRelatedNode) {
			expNode = extractCanBeRelatedNode((CanBeRelatedNode) node);
		} else if (node instanceof ConfigParamSetNode) {
			expNode = extractConfigParamSetNode((ConfigParamSetNode) node);
		} else if (node instanceof HasPrivilegeNode) {
			expNode = extractHasPrivilegeExpNode((HasPrivilegeNode) node);
		} else if (node instanceof AttributeFilterExpNode) {
			// A node that already holds an expression is returned as is, without conversion.
			expNode = ((AttributeFilterExpNode) node).getExpressionNode();
		} else {
			//Should never get here.
			throw new IllegalArgumentException(
				"Invalid AttributeFilterNode: " + node.getClass()
			);
		}
		// Type builders return null when their input is unusable, such as a non-positive ID or an
		// unparsable value. With the flag set, such a node becomes a true node, so it drops out of
		// an and, while under an or it makes the whole or true.
		if (returnTrueNodeIfEmpty) {
			if (expNode == null) {
				expNode = new TrueExpressionNode();
			}
		}
		return expNode;
	}

	private Object getAttributeValue(int attrID, String value) {
		try {
			// A parse failure is logged and turned into null, so the caller skips building a
			// comparison for that value instead of propagating the exception.
			return attrConfig.parseAttrValue(attrID, value);
		} catch (Exception e) {
			ErrorLog.logException(
				"ExpressionNodeAttrFilterExtractor: an exception occurred " +
					"parsing value for attribute " + Attribute.toString(attrID),
				e,
				true
			);
			return null;
		}
	}

	/**
	 * Generates an expression node from a range node.
	 * 
	 * @param rangeNode
	 * @return The expression node that represents rangeNode.
	 */
	private ExpressionNode extractRangeNode(AttributeFilterRangeNode rangeNode)
		throws TypeException
	{
		ExpressionNode expNode = null;
		int attrID = rangeNode.getAttrID();
		String lowValueStr = rangeNode.getLowValue();
		String highValueStr = rangeNode.getHighValue();

		// At least one bound must be present and the ID positive. A missing bound string is still
		// passed to the parser, and a null result from it leaves that side unbounded.
		if (attrID > 0 && (lowValueStr != null || highValueStr != null)) {
			Object lowValue = getAttributeValue(attrID, lowValueStr);
			Object highValue = getAttributeValue(attrID, highValueStr);
			if (lowValue != null && highValue != null) {
				// Both bounds give attr >= low and attr <= high joined by and; for an integer
				// attribute with low "10" and high "20" the node accepts 10 through 20 inclusive.
				ExpressionNode lowExpNode =
					generateAttrExpNode(
						attrID,
						lowValue,
						"greater-than-or-equals"
		    		);
				ExpressionNode highExpNode =
					generateAttrExpNode(
						attrID,
						highValue,
						"less-than-or-equals"
					);
				expNode =
					parseContext.generateConditionAndNode(
						lowExpNode,
						highExpNode
					);
			} else if (lowValue != null) {
				expNode =
					generateAttrExpNode(
						attrID,
						lowValue,
						"greater-than-or-equals"
					);
			} else if (highValue != null) {
				expNode =
					generateAttrExpNode(
						attrID,
						highValue,
						"less-than-or-equals"
					);
			}
		}
		return expNode;
	}

	/**
	 * Generates an expression node from an attribute node.
	 * 
	 * @param attrNode
	 * @return The expression node that represents attrNode.
	 */
	private ExpressionNode extractAttrNode(AttributeFilterAttrNode attrNode)
		throws TypeException
	{
		ExpressionNode expNode = null;
		int attrID = attrNode.getAttrID();
		String value = attrNode.getValue();
		String compOp = attrNode.getComparisonOp();
		// No comparison is built for a non-positive ID, a missing value or a value the attribute
		// config cannot parse.
		if (attrID > 0 && value != null) {
			Object valueObj = getAttributeValue(attrID, value);
			if (valueObj != null) {
				expNode = generateAttrExpNode(attrID, valueObj, compOp);
			}
		}
		return expNode;
	}

	private ExpressionNode extractCanBeRelatedNode(CanBeRelatedNode node) {
		ExpressionNode expNode = null;
		int relationID = node.getRelationID();
		// Only a positive relation ID produces a node; the second ID is passed on without checks.
		if (relationID > 0) {
			expNode =
				new CanBeRelatedExpNode(
					attrConfig,
			    	relationID,
					node.getMTypeID()
				);
		}
		return expNode;
	}

	private ExpressionNode extractConfigParamSetNode(ConfigParamSetNode node) {
		ExpressionNode expNode = null;
		expNode = new ConfigParamSetExpNode(
			attrConfig,
    		node.getFileName(),
			node.getAppName(),
			node.getParamName()
		);
		return expNode;
	}

	private ExpressionNode extractHasPrivilegeExpNode(HasPrivilegeNode node) {
	    // The whole node is handed over along with the application context; no fields are read
	    // here.
	    return new HasPrivilegeExpNode(context, node);
	}

	/**
	 * Generates an expression that tests whether the attribute has a
	 * non-null value.
	 * @param attrNode
	 * @return The expression node that represents attrNode.
	 */
	private ExpressionNode extractHasAttrNode(AttributeFilterHasAttrNode attrNode)
		throws TypeException
	{
		ExpressionNode expNode = null;
		int attrID = attrNode.getAttrID();
		if (attrID > 0) {
            // The test is written as expression text and parsed, using a fresh
            // RendererParseContext rather than parseContext; the text is attr(N)!=null, where N is
            // what Attribute.toString gives for the ID.
            RendererParseContext pc = new RendererParseContext();
			expNode = 
				ExpressionParser.parse(
					"attr(" + Attribute.toString(attrID) + ")!=null",
					pc
				);
		}
		return expNode;
	}

	private void collapseLikeNodes(
		List origList,
		List newList,
		String logicalOp
	) {
		// Collects the values of one group and is cleared and reused for each group.
		ArrayList temp = new ArrayList(origList.size());
		// Matching nodes are removed from this copy as they are merged, so the caller's list stays
		// unchanged and merged nodes are not visited again by the outer loop.
		origList = new ArrayList(origList);	// make temp copy
		for (int i = 0; i < origList.size(); i++) {
			AttributeFilterNode node = (AttributeFilterNode) origList.get(i);
			AttributeFilterNode newNode = node;
			AttributeFilterAttrNode anode = null;
			boolean collapse = false;

			if (node instanceof AttributeFilterAttrNode) {
				anode = (AttributeFilterAttrNode) node;
				String compOp = anode.getComparisonOp();
				// Negated comparisons merge under and, other attribute comparisons merge under or,
				// so a run of negated tests joined by and, or of positive tests joined by or, can
				// become one list node.
				if (	"does-not-equal".equals(compOp) ||
							"does-not-equal-ignore-case".equals(compOp) ||
							"does-not-have-prefix".equals(compOp) ||
							"does-not-have-prefix-ignore-case".equals(compOp) ||
							"does-not-have-substring".equals(compOp) ||
							"does-not-have-substring-ignore-case".equals(compOp) ||
							"does-not-have-suffix".equals(compOp) ||
							"does-not-have-suffix-ignore-case".equals(compOp) ||
							"not-is-derived-from".equals(compOp)
				) {
					if ("and".equals(logicalOp)) collapse = true;
				} else {
					if ("or".equals(logicalOp)) collapse = true;
				}
			}
			if (collapse) {
				temp.clear();
				temp.add(anode.getValue());
				// Only later nodes with the same attribute ID and the same comparison join the
				// group; j is decremented after each removal because the next element shifts into
				// the removed index.
				for (int j = i + 1; j < origList.size(); j++) {
					Object o = origList.get(j);
					if (o instanceof AttributeFilterAttrNode) {
						AttributeFilterAttrNode an = (AttributeFilterAttrNode)o;
						if (an.getAttrID() == anode.getAttrID() &&
								an.getComparisonOp().equals(anode.getComparisonOp())) {
							temp.add(an.getValue());
							origList.remove(j);
							j--;
						}
					}
				}
				// A group of one keeps the original node, while two or more become a list node
				// with a null value class and the shared comparison, placed where the first member
				// stood. For example, under or, non-negated nodes on IDs 5, 7, 5 with values a, c,
				// b give a list node for 5 holding a and b, then the node for 7.
				if (temp.size() > 1) {
					String[] valueList = new String[temp.size()];
					for (int j = 0; j < temp.size(); j++) {
						valueList[j] = (String) temp.get(j);
					}
					AttributeFilterListNode listNode = new AttributeFilterListNode(anode.getAttrID(), null, valueList);
					listNode.setComparisonOp(anode.getComparisonOp());
					newNode = listNode;
				}
			}
			newList.add(newNode);
		}
	}

	/**
	 * Generates an expression node from a logical node.
	 * 
	 * @param logicalNode
	 * @return The expression node that represents logicalNode.
	 */
	private ExpressionNode extractLogicalNode(
		AttributeFilterLogicalNode logicalNode
	)
		throws TypeException
	{
		List origFilterNodeList = logicalNode.getFilterNodeList();
		String logicalOp = logicalNode.getLogicalOp();
		ExpressionNode expNode = null;
		// A logical node with no children produces null.
		if (origFilterNodeList.size() > 0) {
			// Only the first child is used for not, and an empty child becomes a true node, so the
			// negation is never built around null.
			if (logicalOp.equals("not")) {
				AttributeFilterNode node =
					(AttributeFilterNode) origFilterNodeList.get(0);
				expNode = new BooleanNotNode(extract(node, true));
			} else {
				// Collapse AttributeFilterAttrNode nodes with the same
				// attribute and comparison into list nodes.
				List filterNodeList = new ArrayList(origFilterNodeList.size());
				collapseLikeNodes(origFilterNodeList, filterNodeList, logicalOp);
				for (int i = 0; i < filterNodeList.size(); i++) {
					AttributeFilterNode node =
						(AttributeFilterNode) filterNodeList.get(i);
					//An empty sub-expression is extracted as a true node.
					ExpressionNode subNode = extract(node, true);
					// Sub-expressions are folded left to right, so three children a, b, c give (a
					// op b) op c.
					if (subNode != null) {
						if (expNode == null) {
							expNode = subNode;
						} else {
							if (logicalOp.equals("and")) {
								expNode =
									parseContext.generateConditionAndNode(
										expNode,
										subNode
									);
							} else if (logicalOp.equals("or")) {
								expNode =
									parseContext.generateConditionOrNode(
										expNode,
										subNode
									);
							}
						}
					}
				}
			}
		}
		return expNode;
	}

	/**
	 * Generates an expression node to represent a comparison between
	 * a mobject's attribute and an attribute value.
	 *
	 * @param attrID
	 * @param value
	 * @param operation The name of the comparison operation.
	 * @return The expression node that represents the comparison.
	 */
	private ExpressionNode generateAttrExpNode(
		int attrID,
		Object value,
		String operation
	)
		throws TypeException
	{
		ExpressionNode retNode = null;
		// String-matching operations map to the parse context's generators. Most negated forms
		// wrap the positive generator in a BooleanNotNode, while does-not-equal-ignore-case has
		// its own generator.
		if ("equals-ignore-case".equals(operation)) {
			retNode = parseContext.generateEqualsIgnoreCaseNode(attrID, value);
		} else if (
			"does-not-equal-ignore-case".equals(
				operation
			)
		) {
			retNode =
				parseContext.generateNotEqualsIgnoreCaseNode(attrID, value);
		} else if ("has-prefix".equals(operation)) {
			retNode = parseContext.generateHasPrefixNode(attrID, value);
		} else if (
			"does-not-have-prefix".equals(operation)
		) {
			retNode =
				new BooleanNotNode(
					parseContext.generateHasPrefixNode(attrID, value)
				);
		} else if (
			"has-prefix-ignore-case".equals(
				operation
			)
		) {
			retNode =
				parseContext.generateHasPrefixIgnoreCaseNode(attrID, value);
		} else if (
			"does-not-have-prefix-ignore-case".equals(
				operation
			)
		) {
			retNode =
				new BooleanNotNode(
					parseContext.generateHasPrefixIgnoreCaseNode(attrID, value)
				);
		} else if (
			"has-substring".equals(operation)
		) {
			retNode = parseContext.generateHasSubstringNode(attrID, value);
		} else if (
			"does-not-have-substring".equals(
				operation
			)
		) {
			retNode =
				new BooleanNotNode(
					parseContext.generateHasSubstringNode(attrID, value)
				);
		} else if (
			"has-substring-ignore-case".equals(
				operation
			)
		) {
			retNode =
				parseContext.generateHasSubstringIgnoreCaseNode(attrID, value);
		} else if (
			"does-not-have-substring-ignore-case".equals(
				operation
			)
		) {
			retNode =
				new BooleanNotNode(
					parseContext.generateHasSubstringIgnoreCaseNode(
						attrID,
		        		value
					)
				);
		} else if (
			"has-suffix".equals(operation)
		) {
			retNode = parseContext.generateHasSuffixNode(attrID, value);
		} else if (
			"does-not-have-suffix".equals(
				operation
			)
		) {
			retNode =
				new BooleanNotNode(
					parseContext.generateHasSuffixNode(attrID, value)
				);
		} else if (
			"has-suffix-ignore-case".equals(
				operation
			)
		) {
			retNode =
				parseContext.generateHasSuffixIgnoreCaseNode(attrID, value);
		} else if (
			"does-not-have-suffix-ignore-case".equals(
				operation
			)
		) {
			retNode =
				new BooleanNotNode(
					parseContext.generateHasSuffixIgnoreCaseNode(attrID, value)
				);
		} else if (
			"is-derived-from".equals(operation)
		) {
			// Derivation tests are built directly with the attribute config instead of through the
			// parse context.
			retNode =
				new IsDerivedFromExpNode(
					attrConfig,
			    	attrID, 
					value
				);
		} else if (
			"not-is-derived-from".equals(operation)
		) {
			retNode =
				new BooleanNotNode(
					new IsDerivedFromExpNode(
						attrConfig,
				    	attrID,
						value
					)
				);
		} else if ("regular-expression".equals(operation)) {
			retNode = parseContext.generateRegularExpressionNode(attrID, value);
		} else if (
			"regular-expression-ignore-case".equals(operation)
		) {
			retNode =
				parseContext.generateRegularExpressionIgnoreCaseNode(
					attrID,
			    	value
				);
		} else {
			// Token types of the binary comparison operators.
			int tokenType =
				"greater-than".equals(operation)
					? 8
					: "greater-than-or-equals".equals(
						operation
					)
					? 9
					: "less-than".equals(operation)
					? 6
					: "less-than-or-equals".equals(
							operation
						)
					? 7
					: "does-not-equal".equals(
								operation
							)
						? 11
						: 10;
			try {
				ExpressionNode valueNode =
					parseContext.generatePrimitiveNode(value);
				ExpressionNode attrIDNode = null;
				// The attribute is read with the accessor matching the primitive type the value
				// evaluates to, so an int value is compared against the attribute read as int.
				Class evaluatedClass = valueNode.getEvaluatedClass();
				if (evaluatedClass == int.class) {
					attrIDNode =
						parseContext.generateAttrIntNode(
							attrID,
							DefaultParsePosition.defaultPosition
						);
				} else if (evaluatedClass == boolean.class) {
					attrIDNode =
						parseContext.generateAttrBooleanNode(
							attrID,
							DefaultParsePosition.defaultPosition
						);
				} else if (evaluatedClass == long.class) {
					attrIDNode =
						parseContext.generateAttrLongNode(
							attrID,
			        		DefaultParsePosition.defaultPosition
						);
				} else if (evaluatedClass == float.class) {
					attrIDNode =
						parseContext.generateAttrFloatNode(
							attrID,
			        		DefaultParsePosition.defaultPosition
						);
				} else if (evaluatedClass == double.class) {
					attrIDNode =
						parseContext.generateAttrDoubleNode(
							attrID,
			        		DefaultParsePosition.defaultPosition
						);
				}
				retNode =
					parseContext.generateBinaryNode(
						tokenType,
						attrIDNode,
						valueNode,
						DefaultParsePosition.defaultPosition
					);
			} catch (TypeException e) {
				// Fall back to comparing with
				// ((Comparable) attr).compareTo(value), or with
				// attr.toString().compareTo(value.toString()) if the value
				// is not Comparable.
				ExpressionNode attrIDNode =
					parseContext.generateAttributeNode(attrID);
				ExpressionNode valueNode = null;
				ExpressionNode compNode = null;
				// The value is non-null here, since both callers check it against null before
				// calling.
				if (Comparable.class.isAssignableFrom(value.getClass())) {
					valueNode = new ObjectNode(value);
					compNode =
						new CastNode(
							new TypeNode(Comparable.class),
							attrIDNode
						);
				} else {
					valueNode = new ObjectNode(value.toString());
					compNode =
						parseContext.generateMethodNode(
							"toString",
							attrIDNode,
							new ArrayList(),
							DefaultParsePosition.defaultPosition
						);
				}
				ArrayList argList = new ArrayList(1);
				argList.add(valueNode);
				ExpressionNode compareToNode =
					parseContext.generateMethodNode(
						"compareTo",
			        	compNode,
						argList,
						DefaultParsePosition.defaultPosition
					);
				// The same token type is applied to the compareTo result against 0, so the
				// ordering comes from compareTo instead of a primitive comparison.
				retNode =
					parseContext.generateBinaryNode(
						tokenType,
						compareToNode,
			        	parseContext.generatePrimitiveNode(new Integer(0)),
						DefaultParsePosition.defaultPosition
					);
			}
		}
		return retNode;
	}
}
