package com.rendato.spectrum.app.util.table;

import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.type.TypeException;

import java.util.Map;

import org.jdom.Element;

/**
 * Implementation of table filter persistence.
 */
public class TableFilterPreference {
	/**
	 * A non-null filter is what isFilteringEnabled reports as enabled.
	 */
	private ExpressionNode filter;

	private String simpleFilterColumnName;

	private int simpleFilterColumnIndex;

	private String simpleFilterContainedValue;

	public static final String EXPRESSION_TAG_NAME = "expression";

	public static final String COLUMN_NAME_TAG_NAME = "column-name";

	public static final String VALUE_TAG_NAME = "value";

	public static final String FILTER_TAG_NAME = "filter";

	/**
	 * Default constructor.
	 */
	public TableFilterPreference() {
		this.filter = null;
		// The name "All" with index -1 is the default simple filter state, meaning all columns.
		this.simpleFilterColumnName = "All";
		this.simpleFilterColumnIndex = -1;
		this.simpleFilterContainedValue = null;
	}

	/**
	 * Copy constructor.
	 * 
	 * @param source
	 *            The TableFilterPreference instance to be copied.
	 */
	public TableFilterPreference(TableFilterPreference source) {
		// The copy shares the same filter expression instance; clone relies on this constructor.
		this.filter = source.filter;
		this.simpleFilterColumnName = source.simpleFilterColumnName;
		this.simpleFilterColumnIndex = source.simpleFilterColumnIndex;
		this.simpleFilterContainedValue = source.simpleFilterContainedValue;
	}

	/**
	 * Initialized constructor. The given element is not read; the default
	 * values are used.
	 * 
	 * @param filterElement
	 *            The filter element retrieved from the user preferences.
	 * @param newColumnNameMap
	 *            The map between column name and column index utilized in the
	 *            parse context.
	 * @param helper
	 *            The intermediate helper used to allow the referenced table
	 *            preference to get a separate instance of the filter
	 *            expression.
	 */
	public TableFilterPreference(Element filterElement,
			Map<String, Integer> newColumnNameMap, TableFilterHelper helper)
			throws TypeException {
		// The element, the map and the helper are all ignored.
		this();
	}

	/**
	 * Export the table filter preferences for persistence. No element is
	 * produced.
	 * 
	 * @return Always <code>null</code>.
	 */
	public Element export() {
		return null;
	}

	/**
	 * Reset the internal tracking of column indices with the given Map objects.
	 * This allows code acting on the expression instance to find the associated
	 * column indices properly.
	 * 
	 * @param newColumnNameMap
	 *            The new column name map object from which the user interface
	 *            updates will be acquired.
	 */
	public void resetColumnList(Map<String, Integer> newColumnNameMap) {
		try {
			// The index is looked up again by name. An unknown name falls back to -1 but keeps the
			// name.
			if (simpleFilterColumnName != null) {
				Integer columnInteger = newColumnNameMap
						.get(simpleFilterColumnName);
				if (columnInteger != null) {
					simpleFilterColumnIndex = columnInteger;
				} else {
					simpleFilterColumnIndex = -1;
				}
			} else {
				simpleFilterColumnName = "All";
				simpleFilterColumnIndex = -1;
			}

			if (filter != null) {
				// Rewrites the filter's column references against the new map. An
				// ExpressionException leaves the filter's previous names in place.
				FilterColumnIndexer indexer = new FilterColumnIndexer(filter,
						newColumnNameMap);
				indexer.resetColumnNames();
			}
		} catch (ExpressionException exception) {
			// Ignored; the filter keeps its previous column names.
		}
	}

	/**
	 * Clone this TableFilterPreference.
	 * 
	 * @return The clone of this TableFilterPreference.
	 */
	@Override
	public Object clone() {
		return new TableFilterPreference(this);
	}

	/**
	 * The method accessing whether or not filtering was enabled for the filter.
	 * 
	 * @return <code>true</code> if filtering is enabled and <code>false</code>
	 *         otherwise.
	 */
	public boolean isFilteringEnabled() {
		return filter != null;
	}

	/**
	 * The method accessing the expression to be evaluated on model items to see
	 * if they should be filtered out or not.
	 * 
	 * @return The filter expression which is used to evaluate model items.
	 */
	public ExpressionNode getFilter() {
		return filter;
	}

	/**
	 * Set the complex filter. When the complex filter is set, the simple filter
	 * values are nullified.
	 * 
	 * @param newFilter
	 *            The new table model filter instance.
	 */
	public void setFilter(ExpressionNode newFilter) {
		// The column name is left as it is. Because the value is nulled, isFilterSimple is false
		// whenever newFilter is non-null.
		this.simpleFilterColumnIndex = -1;
		this.simpleFilterContainedValue = null;
		filter = newFilter;
	}

	/**
	 * The method for accessing the column text by which rows will be
	 * filtered.
	 * 
	 * @return The column text which is used to filter rows.
	 */
	public String getSimpleFilterColumnName() {
		return simpleFilterColumnName;
	}

	/**
	 * The method for accessing the column index by which rows will be
	 * filtered.
	 * 
	 * @return The column index which is used to filter rows.
	 */
	public int getSimpleFilterColumnIndex() {
		return simpleFilterColumnIndex;
	}

	/**
	 * The method accessing text to be used to determine any match of the filter
	 * with a model item.
	 * 
	 * @return The simple filter text, or an empty string if there is none.
	 */
	public String getSimpleFilterValue() {
		// Returns an empty string rather than null when no simple value is set.
		String filterValue = "";
		if (simpleFilterContainedValue != null) {
			filterValue = simpleFilterContainedValue;
		}

		return filterValue;
	}

	/**
	 * Set the simple filter together with the filter expression.
	 * 
	 * @param columnName
	 *            The name of the filtered column.
	 * @param columnIndex
	 *            The column identifier, which must be one of the source or
	 *            local column indices, dependening upon which filter is target.
	 *            If the columnIndex value is -1, the filter values will apply
	 *            to all table columns.
	 * @param containedValue
	 *            The simple text representation of the contents of the table
	 *            cells.
	 * @param newFilter
	 *            The new table model filter instance.
	 */
	public void setSimpleFilter(String columnName, int columnIndex,
			String containedValue, ExpressionNode newFilter) {
		// Nothing checks that newFilter matches the given column and value; the caller keeps them
		// consistent.
		this.filter = newFilter;
		this.simpleFilterColumnName = columnName;
		this.simpleFilterColumnIndex = columnIndex;
		this.simpleFilterContainedValue = containedValue;
	}

	/**
	 * The method indicating whether or not the filter expression is a simple
	 * filter instance.
	 * 
	 * @return <code>true</code> if the filter is a simple filter and
	 *         <code>false</code> if the filter is a complex filter.
	 */
	public boolean isFilterSimple() {
		// The filter is considered a simple filter only when the simple filter
		// values are being utilized
		// or when there is no filter.
		return filter == null || simpleFilterContainedValue != null;
	}
}
