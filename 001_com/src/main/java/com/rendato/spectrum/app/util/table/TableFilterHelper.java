package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.render.AttributeNode;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.util.expression.ConditionalOrNode;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.GreaterThanEqualsNode;
import com.rendato.util.expression.GreaterThanNode;
import com.rendato.util.expression.LessThanEqualsNode;
import com.rendato.util.expression.LessThanNode;
import com.rendato.util.expression.ObjectNode;
import com.rendato.util.expression.parse.DefaultParsePosition;
import com.rendato.util.expression.parse.ExpressionParser;
import com.rendato.util.expression.type.BooleanType;
import com.rendato.util.expression.type.TypeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds filter expression trees for a table model. Static forms take the parse context,
 * preference and config list explicitly; instance forms use the ones given to the constructor.
 */
public class TableFilterHelper {
	/**
	 * The table model parse context implementation.
	 */
	private TableModelParseContext context;

	/**
	 * The column preferences of the attached table.
	 */
	private TableColumnPreference columnPreference;

	/**
	 * The complete list of TableColumnConfiguration objects corresponding to
	 * the source TableColumnPreference of the TableModel.
	 */
	private List columnConfigList;

	/**
	 * Constructor utilized by a TableModel to representing a specific parse
	 * context and TableColumnPreference.
	 * 
	 * @param newContext
	 *            The table model specific parse context.
	 * @param newColumnPreference
	 *            The TableColumnPreference specific to the model.
	 * @param newColumnConfigList
	 *            The List of TableColumnConfiguration objects specific to the
	 *            model.
	 */
	public TableFilterHelper(TableModelParseContext newContext,
			TableColumnPreference newColumnPreference, List newColumnConfigList) {
		this.context = newContext;
		this.columnPreference = newColumnPreference;
		this.columnConfigList = newColumnConfigList;
	}

	/**
	 * Set the column preference. This allows us to update the filter parse
	 * context when the TableColumnPreference changes.
	 * 
	 * @param newColumnPreference
	 *            The new TableColumnPreference.
	 */
	public void setColumnPreference(TableColumnPreference newColumnPreference) {
		this.columnPreference = newColumnPreference;
	}

	/**
	 * Intercept find column calls so we can deal with column names (not
	 * expression friendly) the same way on the TableModel (where it uses the
	 * column name) and the TableColumnPreference (where it uses the column
	 * index).
	 * 
	 * @param columnName
	 *            The TableColumnPreference column name.
	 * @return The index of the column in the TableColumnPreference.
	 */
	public int findColumn(String columnName) {
		// Requires a non-null column preference. Indexes are those of the preference, not of the
		// table model.
		return columnPreference.findColumn(columnName);
	}

	/**
	 * Parse the given text into an expression. This method may be called by
	 * user interface elements in order to factor out the parsing of an
	 * expression string into two categories - parsable expression strings and
	 * unusable strings.
	 * 
	 * @param expressionText
	 *            The string to be parsed.
	 * @return The expression generated from the given text. This expression may
	 *         be used by the setFilter method to set the filter for a table
	 *         model.
	 * @see ExpressionNode
	 */
	public ExpressionNode parseFilter(String expressionText)
			throws TypeException {
		// A TypeException is passed to the caller, which lets the user interface separate usable
		// text from unusable text.
		return ExpressionParser.parse(expressionText, context);
	}

	/**
	 * Create a simple filter expression node which acts on the string
	 * representation of the contents of the column identified by the given
	 * column index.
	 * 
	 * @param columnName
	 *            The name of the filtered column, used for the Filter
	 *            TableColumnConfiguration.
	 * @param columnIndex
	 *            The source column identifier.
	 * @param containedValue
	 *            The simple text representation of the contents of the table
	 *            cells.
	 * @return The filter expression.
	 */
	public ExpressionNode createSimpleFilter(String columnName,
			int columnIndex, String containedValue) throws TypeException {
		return createSimpleFilter(columnName, columnIndex, containedValue,
				this.context, this.columnPreference, this.columnConfigList);
	}

	/**
	 * Create a simple filter expression node which acts on the string
	 * representation of the contents of the column identified by the given
	 * column index.
	 * 
	 * @param columnName
	 *            The name of the filtered column, used for the Filter
	 *            TableColumnConfiguration.
	 * @param columnIndex
	 *            The source column identifier, or -1 for all columns.
	 * @param containedValue
	 *            The simple text representation of the contents of the table
	 *            cells.
	 * @param context
	 *            The context of the table model for which the filter is being
	 *            created.
	 * @param columnPreference
	 *            The TableColumnPreference to associated with the TableModel.
	 * @param columnConfigList
	 *            The complete list of TableColumnConfiguration objects
	 *            corresponding to the source TableColumnPreference of the
	 *            TableModel.
	 * @return The filter expression.
	 */
	public static ExpressionNode createSimpleFilter(String columnName,
			int columnIndex, String containedValue,
			TableModelParseContext context,
			TableColumnPreference columnPreference, List columnConfigList)
			throws TypeException {
		ExpressionNode simpleFilter = null;

		// A null containedValue yields a null filter. An empty string still builds a filter.
		if (containedValue != null) {
			// -1 means all columns. Any other value is a preference index, converted to a source
			// index before the node is built.
			if (columnIndex == -1) {
				simpleFilter = createSimpleAllFilter(containedValue, context,
						columnPreference, columnConfigList);
			} else {
				simpleFilter = createColumnStringFilter(columnName,
						columnPreference.getSourceColumnIndex(columnIndex),
						containedValue, context);
			}
		}

		return simpleFilter;
	}

	/**
	 * Create a simple filter expression node which acts on the string
	 * representation of the contents of all columns.
	 * 
	 * @param containedValue
	 *            The simple String representation of the filter to be applied
	 *            to the table contents.
	 */
	public ExpressionNode createSimpleAllFilter(String containedValue)
			throws TypeException {
		return createSimpleAllFilter(containedValue, this.context,
				this.columnPreference, this.columnConfigList);
	}

	/**
	 * Create a simple filter expression node which acts on the string
	 * representation of the contents of all columns.
	 * 
	 * @param containedValue
	 *            The simple String representation of the filter to be applied
	 *            to the table contents.
	 * @param context
	 *            The context of the table model for which the filter is being
	 *            created.
	 * @param columnPreference
	 *            The TableColumnPreference to associated with the TableModel.
	 * @param columnConfigList
	 *            The complete list of TableColumnConfiguration objects
	 *            corresponding to the source TableColumnPreference of the
	 *            TableModel.
	 * @return The filter expression.
	 */
	public static ExpressionNode createSimpleAllFilter(String containedValue,
			TableModelParseContext context,
			TableColumnPreference columnPreference, List columnConfigList)
			throws TypeException {
		ExpressionNode simpleFilter = null;

		if (containedValue != null) {
			// Iterates the preference's columns, but the config list is indexed by source index.
			// The list must therefore cover every source index the preference returns.
			int columnCount = columnPreference.getColumnCount();

			for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
				int sourceColumnIndex = columnPreference.getSourceColumnIndex(
						columnIndex);
				ColumnConfig columnConfig = (ColumnConfig) columnConfigList
						.get(sourceColumnIndex);
				// Columns without a config, or not filterable, are skipped. If none qualify, the
				// result is null.
				if (columnConfig != null && columnConfig.isFilterable()) {
					ExpressionNode columnExpression = createColumnStringFilter(
							columnPreference.getColumnName(columnIndex),
							sourceColumnIndex, containedValue, context);
					// For filterable columns A, B and C the result is Or(Or(A, B), C), so earlier
					// columns are tested first.
					if (simpleFilter != null) {
						// Use a lazy conditional to prevent sub-queries from
						// being evaluated after a true result occurs.
						simpleFilter = new ConditionalOrNode(simpleFilter,
								columnExpression);
					} else {
						simpleFilter = columnExpression;
					}
				}
			}
		}

		return simpleFilter;
	}

	/**
	 * Create a simple filter expression node which acts on the string
	 * representation of the contents of a specified column.
	 * 
	 * @param columnName
	 *            The column name used to identify queried column in
	 *            TableModelColumnNode.
	 * @param sourceColumnIndex
	 *            The source column identifier.
	 * @param comparisonValue
	 *            The simple String representation of the filter to be applied
	 *            to the table contents.
	 * @param context
	 *            The context of the table model for which the filter is being
	 *            created.
	 * @return The filter expression.
	 */
	public static ExpressionNode createColumnStringFilter(String columnName,
			int sourceColumnIndex, String comparisonValue,
			TableModelParseContext context) throws TypeException {
		ExpressionNode expression = null;

		// The column node goes first and the string node second; the contains node receives them
		// in that order.
		ArrayList argList = new ArrayList(2);
		TableModelColumnNode columnNode = context
				.generateColumnNode(columnName, sourceColumnIndex);
		argList.add(columnNode);
		ExpressionNode valueNode = context.generateStringNode(comparisonValue);
		argList.add(valueNode);
		expression = context.generateContainsStringNode(argList,
				DefaultParsePosition.defaultPosition);

		return expression;
	}

	/**
	 * Create a filter expression node which only displays the rows with a true
	 * value for attributes with a boolean object value return.
	 * 
	 * @param attributeID
	 *            The int ID of the attribute to be filtered on.
	 * @param context
	 *            The context of the table model for which the filter is being
	 *            created.
	 * @return The filter expression.
	 */
	public static ExpressionNode createAttrBooleanFilter(int attributeID,
			TableModelParseContext context) throws TypeException {
		return context.generateAttrBooleanNode(attributeID,
				DefaultParsePosition.defaultPosition);
	}

	/**
	 * Create a filter expression node which displays the rows with a matching
	 * value for a given int attribute.
	 * 
	 * @param attrID
	 *            The int ID of the attribute to be filtered on.
	 * @param attrValue
	 *            The value int that the attribute should be filtered for.
	 * @param context
	 *            The context of the table model for which the filter is being
	 *            created.
	 * @return The filter expression.
	 */
	public static ExpressionNode createAttrIntFilter(int attrID, int attrValue,
			TableModelParseContext context) throws TypeException {
		ExpressionNode attrIDNode = context.generateAttrIntNode(attrID,
				DefaultParsePosition.defaultPosition);

		ExpressionNode attrValueNode = context.generateIntNode(
				new Integer(attrValue));

		ExpressionNode attrEqualsNode = context.generateEqualsNode(attrIDNode,
				attrValueNode);

		return attrEqualsNode;
	}

	/**
	 * Create a filter expression node which displays the rows with values
	 * greater than a given int attribute.
	 * 
	 * @param attrID
	 *            The ID of the Integer attribute to be filtered on.
	 * @param attrValue
	 *            The value int that the attribute should be greater than in
	 *            order to pass the filter,
	 * @param context
	 *            The context of the table model for which the filter is being
	 *            created.
	 * @return The filter expression.
	 */
	public static ExpressionNode createAttrIntGreaterThanFilter(int attrID,
			int attrValue, TableModelParseContext context) throws TypeException {
		ExpressionNode attrIDNode = context.generateAttrIntNode(attrID,
				DefaultParsePosition.defaultPosition);

		ExpressionNode attrValueNode = context.generateIntNode(
				new Integer(attrValue));

		ExpressionNode attrGreaterThanNode = new GreaterThanNode(attrIDNode,
				attrValueNode);

		return attrGreaterThanNode;
	}

	/**
	 * Create a filter expression node which displays the rows with values
	 * greater than or equal to a given int attribute.
	 * 
	 * @param attrID
	 *            The ID of the Integer attribute to be filtered on.
	 * @param attrValue
	 *            The value int that the attribute should be greater than in
	 *            order to pass the filter,
	 * @param context
	 *            The context of the table model for which the filter is being
	 *            created.
	 * @return The filter expression.
	 */
	public static ExpressionNode createAttrIntGreaterThanOrEqualFilter(
			int attrID, int attrValue, TableModelParseContext context)
			throws TypeException {
		ExpressionNode attrIDNode = context.generateAttrIntNode(attrID,
				DefaultParsePosition.defaultPosition);

		ExpressionNode attrValueNode = context.generateIntNode(
				new Integer(attrValue));

		ExpressionNode attrGreaterThanOrEqualNode = new GreaterThanEqualsNode(
				attrIDNode, attrValueNode);

		return attrGreaterThanOrEqualNode;
	}

	/**
	 * Create a filter expression node which displays the rows with values less
	 * than a given int attribute.
	 * 
	 * @param attrID
	 *            The ID of the Integer attribute to be filtered on.
	 * @param attrValue
	 *            The value int that the attribute should be less than in order
	 *            to pass the filter,
	 * @param context
	 *            The context of the table model for which the filter is being
	 *            created.
	 * @return The filter expression.
	 */
	public static ExpressionNode createAttrIntLessThanFilter(int attrID,
			int attrValue, TableModelParseContext context) throws TypeException {
		ExpressionNode attrIDNode = context.generateAttrIntNode(attrID,
				DefaultParsePosition.defaultPosition);

		ExpressionNode attrValueNode = context.generateIntNode(
				new Integer(attrValue));

		ExpressionNode attrLessThanNode = new LessThanNode(attrIDNode,
				attrValueNode);

		return attrLessThanNode;
	}

	/**
	 * Create a filter expression node which displays the rows with values less
	 * than or equal to a given int attribute.
	 * 
	 * @param attrID
	 *            The ID of the Integer attribute to be filtered on.
	 * @param attrValue
	 *            The value int that the attribute should be less than in order
	 *            to pass the filter,
	 * @param context
	 *            The context of the table model for which the filter is being
	 *            created.
	 * @return The filter expression.
	 */
	public static ExpressionNode createAttrIntLessThanOrEqualFilter(int attrID,
			int attrValue, TableModelParseContext context) throws TypeException {
		ExpressionNode attrIDNode = context.generateAttrIntNode(attrID,
				DefaultParsePosition.defaultPosition);

		ExpressionNode attrValueNode = context.generateIntNode(
				new Integer(attrValue));

		ExpressionNode attrLessThanOrEqualNode = new LessThanEqualsNode(
				attrIDNode, attrValueNode);

		return attrLessThanOrEqualNode;
	}

	/**
	 * Create a filter expression node which displays the rows with a matching
	 * value for a given attribute.
	 * 
	 * @param attrID
	 *            The int ID of the attribute to be filtered on.
	 * @param attrValue
	 *            The value the attribute should be filtered for.
	 * @param context
	 *            The context of the table model for which the filter is being
	 *            created.
	 * @return The filter expression.
	 */
	public static ExpressionNode createAttrObjectFilter(int attrID,
			Object attrValue, TableModelParseContext context)
			throws TypeException {
		// Unlike the int filters, the attribute and value nodes are constructed directly, not
		// through the context. attrValue is wrapped exactly as given.
		ExpressionNode attrIDNode = new AttributeNode(attrID);

		ExpressionNode attrValueNode = new ObjectNode(attrValue);

		ExpressionNode attrEqualsNode = context.generateEqualsNode(attrIDNode,
				attrValueNode);

		return attrEqualsNode;
	}

	//
	// MODEL FILTERING METHODS
	//

	/**
	 * This method creates a filter expression which displays the Rows that
	 * match the given ModelID and DomainName.
	 * 
	 * @param modelAttrID
	 *            The ID of the Integer ModelIDAttribute
	 * @param modelID
	 *            The Integer ID of the Model by which to filter.
	 * @param domainAttrID
	 *            The ID of the String DomainNameAttribute.
	 * @param domainName
	 *            The name of the Domain by which to filter.
	 * @param context
	 *            The context of the table model for which the filter is being
	 *            created.
	 * @return filter or model filter expression to apply to the table model
	 */
	public static ExpressionNode createModelFilter(int modelAttrID,
			int modelID, int domainAttrID, String domainName,
			TableModelParseContext context) throws TypeException {
		ExpressionNode modelAttrIDNode = context.generateAttrIntNode(
				modelAttrID, DefaultParsePosition.defaultPosition);

		ExpressionNode modelIDNode = context.generateIntNode(
				new Integer(modelID));

		ExpressionNode modelIDEqualsNode = context.generateEqualsNode(
				modelAttrIDNode, modelIDNode);

		// The domain test calls equals on the attribute value with the string node as its
		// argument. It is then ANDed with the model ID equality.
		ExpressionNode domainAttrIDNode = context.generateAttributeNode(
				domainAttrID);

		ArrayList argList = new ArrayList(1);
		argList.add(context.generateStringNode(domainName));

		ExpressionNode domainEqualsNode = context.generateMethodNode("equals",
				domainAttrIDNode, argList, DefaultParsePosition.defaultPosition);

		ExpressionNode expression = context.generateConditionAndNode(
				modelIDEqualsNode, domainEqualsNode);

		return expression;
	}

	/**
	 * This method creates a filter expression which displays the Rows that have
	 * model IDs listed in the given array of model IDs.
	 * 
	 * @param modelAttrID
	 *            The ID of the Integer ModelIDAttribute.
	 * @param modelIDList
	 *            An array of Integer IDs of the Models by which to filter.
	 * @param context
	 *            The context of the table model for which the filter is being
	 *            created.
	 * @return The filter expression.
	 */
	public static ExpressionNode createModelListFilter(int modelAttrID,
			int[] modelIDList, TableModelParseContext context)
			throws TypeException {
		ExpressionNode modelAttrIDNode = context.generateAttrIntNode(
				modelAttrID, DefaultParsePosition.defaultPosition);

		// modelIDList must hold at least one ID. An empty array throws
		// ArrayIndexOutOfBoundsException and a null array throws NullPointerException.
		ExpressionNode modelIDNode = context.generateIntNode(
				new Integer(modelIDList[0]));

		ExpressionNode expression = context.generateEqualsNode(modelAttrIDNode,
				modelIDNode);

		// For IDs {1, 2, 3} the result is Or(eq3, Or(eq2, eq1)). One attribute node is shared by
		// all comparisons, and duplicate IDs just add repeated comparisons.
		for (int index = 1; index < modelIDList.length; index++) {
			modelIDNode = context.generateIntNode(new Integer(modelIDList[index]));

			ExpressionNode modelIDEqualsNode = context.generateEqualsNode(modelAttrIDNode,
					modelIDNode);

			expression = context.generateConditionOrNode(modelIDEqualsNode,
					expression);
		}

		return expression;
	}

	/**
	 * Creates a table model filter expression instance that prevents any values
	 * from matching the filter and therefore prevents any values from
	 * propagating through the table model.
	 * 
	 * @return An ExpressionNode instance that prevents any boolean values from
	 *         passing the filter.
	 */
	public static ExpressionNode createClearFilter() {
		// A shared singleton. It evaluates to false for every row, so nothing passes the filter.
		return ClearExpressionNode.IMPERMEABLE_FILTER;
	}

	/**
	 * A non-decorating expression implementation that imposes a
	 * false-condition constraint on the table model.
	 */
	private static final class ClearExpressionNode extends ExpressionNode {
		/** A singleton instance of the clear expression. */
		public static final ExpressionNode IMPERMEABLE_FILTER = new ClearExpressionNode();

		/**
		 * Constructs a ClearExpressionNode instance that has an associated
		 * BooleanType result type.
		 */
		private ClearExpressionNode() {
			// The boolean result type lets it stand wherever a boolean filter expression is
			// expected.
			resultType = BooleanType.TYPE;
		}

		/**
		 * @see com.rendato.util.expression.ExpressionNode#evaluate(EvaluationContext)
		 */
		@Override
		public Object evaluate(EvaluationContext evaluation_context)
				throws ExpressionException {
			return Boolean.FALSE;
		}

		/**
		 * @see com.rendato.util.expression.ExpressionNode#traverseDepthFirst(ExpressionVisitor)
		 */
		@Override
		public boolean traverseDepthFirst(ExpressionVisitor expression_visitor)
				throws ExpressionException {
			// Has no child nodes and never calls the visitor.
			return false;
		}
	}
}
