package com.rendato.spectrum.app.util.table.config;

import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ConfigUtils;
import com.rendato.spectrum.app.util.config.ExtensibleViewConfig;
import com.rendato.spectrum.app.util.config.FilterConfig;
import com.rendato.spectrum.app.util.config.Orientation;
import com.rendato.spectrum.app.util.config.TemplateConfig;
import com.rendato.spectrum.app.util.config.TitledConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.TableColumnPreference;
import com.rendato.spectrum.app.util.table.TablePagePreference;
import com.rendato.spectrum.app.util.table.TableSortPreference;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <code>TableConfig</code> encapsulates a configuration item that describes a
 * web table for display.
 * <P>
 * A table config is defined through an XML document validated against
 * the Grid DTD.
 */
public class TableConfig extends ExtensibleViewConfig implements TitledConfig
{
	/**
	 * Constructor.
	 * <P>
	 */
	public TableConfig(TableSpecification table_specification, ApplicationContext app_context) throws ConfigException
	{
		// The base class is built from the specification, so inherited view settings come from it.
		super(table_specification);
		// tableSpecification must be assigned before setupColumnList runs, because that method
		// reads the column list and default column preference from it.
		tableSpecification = table_specification;
		// Besides returning the authorized columns, setupColumnList also sets defaultColumnPref,
		// so the two always describe the same column list.
		columnList = setupColumnList(app_context);
	}

	/**
	 * Get the sub-application to which this table belongs.
	 * @return a <code>String</code> value representing a sub-application id.
	 */
	public String getSubAppName()
	{
		return tableSpecification.getSubAppName();
	}

	/**
	 * Get the config name for this table.
	 * @return a <code>String</code> representing the name for this table.
	 */
	public String getName()
	{
		return tableSpecification.getName();
	}

	/**
	 * @return the text to be localized and used as a title
	 */
	public String getTitleTag()
	{
		return tableSpecification.getTitleTag();
	}

	/**
	 * Get the default configured orientation for this table.
	 * @return <code>Orientation.HORIZONTAL</code> or <code>Orientation.VERTICAL</code>
	 */
	public Orientation getOrientation()
	{
		return tableSpecification.getOrientation();
	}

	/**
	 * Return the column header templates specific to this table instance.  The defaultColumnPref 
	 * object from the TableSpecification should not be used: only columns that are authorized 
	 * for this user should be returned.
	 * 
	 * @return the default table column preferences.
	 */
	public TableColumnPreference getDefaultColumnPreference()
	{
		// A clone is returned because defaultColumnPref may be the specification's own instance,
		// shared by every TableConfig built from it. Callers may change their copy freely. Returns
		// null when there is none.
		return defaultColumnPref != null ? (TableColumnPreference)defaultColumnPref.clone() : null;
	}

	/**
	 * Return the default table page preferences.
	 * 
	 * @return the default table page preferences.
	 */
	public TablePagePreference getDefaultPagePreference()
	{
		// The specification's page and sort defaults are shared by every TableConfig built from
		// it, so they are cloned rather than returned directly.
		TablePagePreference p = tableSpecification.getDefaultPagePreference();
		return p != null ? (TablePagePreference)p.clone() : null;
	}

	/**
	 * Return the default table sort preferences.
	 * 
	 * @return the default table sort preferences.
	 */
	public TableSortPreference getDefaultSortPreference()
	{
		// Cloned for the same reason as the page preference.
		TableSortPreference p = tableSpecification.getDefaultSortPreference();
		return p != null ? (TableSortPreference)p.clone() : null;
	}

	/**
	 * Get the table template for this table.
	 * @return the template for the body of this table.
	 */
	public TemplateConfig getTableTemplate()
	{
		return tableSpecification.getTableTemplate();
	}

	/**
	 * Get the header row template for this table.
	 * @return The header row template for this table.
	 */
	public TemplateConfig getHeaderRowTemplate()
	{
		return tableSpecification.getHeaderRowTemplate();
	}

	/**
	 * Get the row template for this table.
	 * @return The row template for this table.
	 */
	public TemplateConfig getRowTemplate()
	{
		return tableSpecification.getRowTemplate();
	}

	/**
	 * Returns the <code>List</code> of column configuration item instances
	 * associated with this configured table.  The list is a list of column
	 * configuration items in the order in which they should appear in the
	 * table.  The ordered data of the list contain a complete configuration,
	 * including templates and authorization information.
	 * @return a <code>List</code> of <code>ColumnConfig</code> items
	 */
	public List getColumnList()
	{
		// This is the internal list, not a copy. Its indices are the positions used by the default
		// column preference and by getColumnNameMap.
		return columnList;
	}

	/**
	 * Returns the filter configuration item or null if no filter is configured.
	 * @return a <code>FilterConfig</code> object or <code>null</code>
	 */
	public FilterConfig getFilterConfig()
	{
		return tableSpecification.getFilterConfig();
	}

	/**
	 * Returns a unique list of the <code>ParamConfig</code> attribute Ids used by this config.
	 * @return a <code>List</code> of <code>Integer</code>s that are unique to each attribute.
	 */
	public List<Integer> getAttributeList()
	{
		return tableSpecification.getAttributeList();
	}

	/**
	 * This delegates to the specification, so the set covers every configured column, including
	 * columns this user is not authorized for. The same holds for getAttributeList().
	 */
	public Set getAttributeSet()
	{
		return tableSpecification.getAttributeSet();
	}

	/**
	 * returns the last modified time for the contents of this configuration item
	 * as a long integer representing GMT milliseconds since January 1, 1970.
	 * 
	 * @return a <code>long</code> of last modified time
	*/
	public long getLastModified()
	{
		return tableSpecification.getLastModified();
	}
	
	/**
	 * Checks user authorization for columns and returns a set of all the column for which the user
	 * is authorized (as a <code>List</code> of <code>ColumnConfig</code> instances).
	 * 
	 * @param app_context an <code>ApplicationContext</code> within which this config
	 * is being set up
	 * @return a <code>List</code> containing the user authorized columns
	 * @see ColumnConfig ColumnConfig
	 */
	private List setupColumnList(ApplicationContext app_context)
	{
		// Authorized columns keep their configured order and unauthorized ones are dropped, so the
		// indices of later columns shift down.
		List full_column_list = tableSpecification.getColumnList();
		List auth_col_list = new ArrayList(full_column_list.size());
		boolean new_default_column_pref_needed = false;
		Iterator column_iter = full_column_list.iterator();
		while (column_iter.hasNext())
		{
			ColumnConfig next = (ColumnConfig) column_iter.next();
			if (next.isUserAuthorizedFor(app_context))
			{
				auth_col_list.add(next);
			}
			else
			{
				// any dropped column shifts the indices of later columns,
				// so note that we will need a new default column pref
				new_default_column_pref_needed = true;
			}
		}
		// set up the default column preference
		defaultColumnPref = setupDefaultColumnPreference(new_default_column_pref_needed, auth_col_list);
		return auth_col_list;
	}

	/**
	 * For internal use only: called during table configuration creation in the constructor.  If
	 * required, a new default <code>TableColumnPreference</code> must be created such that only 
	 * authorized columns appear.  If the existing default <code>TableColumnPreference</code> for
	 * the table specification itself can be used without change, its reference is returned and used
	 * without cloning.
	 * 
	 * @param new_default_column_pref_needed a <code>boolean</code> indicating if user authorization
	 * has made it necessary to create a new <code>TableColumnPreference</code> as the default
	 * @param auth_col_list a <code>List</code> containing the authorized columns for this table instance
	 * @return the new (or existing) <code>TableColumnPreference</code> to be used as the default
	 */
	private TableColumnPreference setupDefaultColumnPreference(boolean new_default_column_pref_needed, List auth_col_list)
	{
		// When no column was dropped, the specification's instance is returned uncloned.
		// getDefaultColumnPreference clones it on the way out.
		TableColumnPreference column_pref = tableSpecification.getDefaultColumnPreference();
		if (new_default_column_pref_needed)
		{
			column_pref = new TableColumnPreference();
			int column_index = 0;
			Iterator auth_col_iter = auth_col_list.iterator();
			while (auth_col_iter.hasNext())
			{
				ColumnConfig column_config = (ColumnConfig) auth_col_iter.next();
				if (! column_config.isHiddenByDefault())
				{
					column_pref.addColumn(column_config.getName(), column_index);
				}
				// The index also advances for hidden columns, so it is the position in
				// auth_col_list. For authorized columns A, B (hidden), C the preference gets A at
				// 0 and C at 2.
				column_index++;
			}
		}
		return column_pref;
	}

	/**
	 * Returns a unique list of the <code>ParamConfig</code> attribute Ids used by this table.
	 * @param columnPref <code>TableColumnPreference</code> used to establish the visible
	 *                   columns so that the set of needed <code>ParamConfig</code>s can be
	 *                   known.
	 * @return a <code>List</code> of <code>Integer</code>s that are unique to each attribute.
	 */
	public List<Integer> getAttributeList(TableColumnPreference columnPref)
	{

		// A null columnPref yields an empty list. The order of the result follows the hash set,
		// not column order.
		Set<Integer> attrSet = new HashSet<Integer>();
		for (int i=0; columnPref!=null && i < columnPref.getColumnCount(); i++)
		{
			// Source indices are read against this config's authorized columnList, so columnPref
			// must be built for this TableConfig and not for the specification.
			int index = columnPref.getSourceColumnIndex(i);
			ColumnConfig columnConfig = (ColumnConfig) columnList.get(index);
			attrSet = ConfigUtils.mergeSets(attrSet, columnConfig.getAttributeSet());
		}
		return new ArrayList<Integer>(attrSet);
	}

	/**
	 * Returns a map representing the column names of this table to their column positions.
	 * @return a <code>Map</code> with keys = column names (as strings), and values = column
	 * positions (as <code>Integers</code>).
	 */
	public Map<String,Integer> getColumnNameMap()
	{
		return getColumnNameMap(false);
	}

	/**
	 * @param p_onlyPrivileged include only columns that the logged in user is privileged for
	 * @return a <code>Map</code> with keys = column names (as strings), and values = column
	 * positions (as <code>Integers</code>).
	 */
	public Map<String,Integer> getColumnNameMap(boolean p_onlyPrivileged)
	{
		Map<String,Integer> columnNameMap = new HashMap<String,Integer>();
		int columnCount = columnList.size();
		for (int columnIndex = 0; columnIndex < columnCount; columnIndex++)
		{
			ColumnConfig columnConfig = (ColumnConfig) columnList.get(columnIndex);
			String columnName = columnConfig.getName();
			// Columns without a name are logged and left out of the map.
			if (columnName != null) {
				if (!p_onlyPrivileged || columnConfig.isUserPrivilegedFor()) {
					// Positions are indices in the authorized list. If two columns share a name,
					// the later one wins.
					columnNameMap.put(columnName, new Integer(columnIndex));
				}
			} else ErrorLog.log(TableConfig.class,"NO_COLUMN_NAME",new Object[] {new Integer(columnIndex)});
		}
		return columnNameMap;
	}

	/**
	 * Returns the list of attributes used by the given column
	 * @param columnName name of the column
	 */
	public List getAttributeList(String columnName) 
	{
		List attrList = null;
		int columnCount = columnList.size();
		// The first column with a matching name wins. When none matches, an empty list is
		// returned, never null.
		for (int i=0; i < columnCount; i++) {
			ColumnConfig columnConfig = (ColumnConfig)columnList.get(i);
			String name = columnConfig.getName();
			if ( name != null && name.equals(columnName)) {
				attrList = columnConfig.getAttributeList();
				break;
			}
		}
		return (attrList != null) ? attrList : new ArrayList();
	}

	/**
    * @return a <code>String</code> representing this object
    *
    */
   public String toString()
   {
		StringBuffer sb = new StringBuffer("<TableConfig>");
		sb.append(ls+"  name = "+getName());
		sb.append(ls+"  orientation = "+getOrientation());
		sb.append(ls+"  table = "+getTableTemplate());
		sb.append(ls+"  row = "+getRowTemplate());
		for (Iterator li = columnList.iterator(); li.hasNext(); )
		{
			final ColumnConfig column_config = (ColumnConfig) li.next();
			sb.append(ls+column_config.toString());
		}
		sb.append(ls+getFilterConfig());
		sb.append(ls+"</TableConfig>");
		return sb.toString();
	}

	public void setTableSpecification(TableSpecification tableSpec, ApplicationContext context) {
		// This uses the same order as the constructor: the specification is set first, then the
		// column list and the default column preference are rebuilt for the given context.
		tableSpecification = tableSpec;
		columnList = setupColumnList(context);
	}

	public TableSpecification getTableSpecification() { return tableSpecification; }

	/**
	 * the list of columns configured for this table after authorization checks
	 */
	private List columnList = null;

	/**
	 * A pointer to the TableSpecification used to create this TableConfig
	 */
	private TableSpecification tableSpecification = null;

	/**
	 * Stores the column header templates specific to this table instance.
	 */
	private TableColumnPreference defaultColumnPref = null;
}
