package com.rendato.spectrum.app.util.table.config;

import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ConfigUtils;
import com.rendato.spectrum.app.util.config.ExtensibleViewConfig;
import com.rendato.spectrum.app.util.config.FilterConfig;
import com.rendato.spectrum.app.util.config.Orientation;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.spectrum.app.util.config.TemplateConfig;
import com.rendato.spectrum.app.util.config.TitledConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.TableColumnPreference;
import com.rendato.spectrum.app.util.table.TablePagePreference;
import com.rendato.spectrum.app.util.table.TableSortPreference;
import com.rendato.util.expression.parse.ExpressionParser;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * <code>TableSpecification</code> encapsulates a configuration item that describes a
 * web table for display. This object represents what is declared in the xml file
 * describing the table layout. When displaying a table, this specification can be
 * converted into a TableConfig that is relative to a particular user (not all columns
 * necessarily defined in the table will be available to show depending on permissions).
 * <P>
 * A table config is defined through an XML document validated against
 * the Grid DTD.
 */
public class TableSpecification extends ExtensibleViewConfig implements TitledConfig, ReferenceConfig
{
   /**
	* Default constructor
	*/
   public TableSpecification()
   {
	   // Only the column list is created here. defaultColumnPref stays null until a column-list
	   // element is parsed, and addColumn and removeAllColumns dereference it.
	   columnList = new ArrayList<ColumnConfig>();
   }

   /**
	* Clone constructor.
	*/
   private TableSpecification(TableSpecification from)
   {
	   // This is a shallow copy: templates, filter, preferences and cached attribute collections
	   // are shared with the source. lastModified is not copied and stays -1 until the next
	   // update.
	   super(from);
	   orientation = from.orientation;
	   tableTemplate = from.tableTemplate;
	   headerRowTemplate = from.headerRowTemplate;
	   // This is shared with the source. parseColumnList replaces the reference, but addColumn and
	   // removeAllColumns change the object in place and so affect both copies.
	   defaultColumnPref = from.defaultColumnPref;
	   defaultPagePref = from.defaultPagePref;
	   defaultSortPref = from.defaultSortPref;
	   rowTemplate = from.rowTemplate;
	   filterConfig = from.filterConfig;
	   attributeList = from.attributeList;
	   attributeSet = from.attributeSet;
	   titleTag = from.titleTag;
	   subAppName = from.subAppName;

	   // copy in the column list.  ColumnConfigs are replaced in their entirety during
	   // the update, so the objects on the list can be copied.
	   columnList = new ArrayList<ColumnConfig>(from.columnList.size());
	   for(Iterator<ColumnConfig> columnIter = from.columnList.iterator(); columnIter.hasNext(); )
	   {
		   final ColumnConfig next = columnIter.next();
		   columnList.add(next);
	   }
   }

	/**
	 * Get the sub-application to which this table belongs.
	 * @return a <code>String</code> value representing a sub-application id.
	 */
	public String getSubAppName()
	{
		return subAppName;
	}

   /**
	* @return the name used in the tag file that will be localized and used as a title
	*/
   public String getTitleTag()
   {
	   return titleTag;
   }

   /**
	* @param titleTag the name used in the tag file that will be localized and used as a title
	*/
   public void setTitleTag(String titleTag)
   {
	   this.titleTag = titleTag;
   }

   /**
	* Get the default configured orientation for this table.
	* @return <code>Orientation.HORIZONTAL</code> or <code>Orientation.VERTICAL</code>
	*/
   Orientation getOrientation()
   {
	   return orientation;
   }

   /**
	* Set the default configured orientation for this table.
	* Also calls <code>setLastModified()</code>.
	* @param orientation the new orientation, either <code>Orientation.HORIZONTAL</code>
	* or <code>Orientation.VERTICAL</code>
	*/
   void setOrientation(Orientation orientation)
   {
	   this.orientation = orientation;
	   // Every orientation change also stamps the modification time; updateFromXML stamps it again
	   // at the end.
	   setLastModified();
   }

   /**
	* Return the default configured table column preferences.
	*/
   TableColumnPreference getDefaultColumnPreference()
   {
	   return defaultColumnPref;
   }

   /**
	* Return the default configured table page preferences.
	*/
   TablePagePreference getDefaultPagePreference()
   {
	   return defaultPagePref;
   }

   /**
	* Return the default configured table sort preferences.
	*/
   TableSortPreference getDefaultSortPreference()
   {
	   return defaultSortPref;
   }

   /**
	* Get the default configured table template for this table.
	* @return the default template for the body of this table.
	*/
   TemplateConfig getTableTemplate()
   {
	   return tableTemplate;
   }

   /**
	* Get the default configured header row template for this table.
	* @return The default header row template for this table.
	*/
   TemplateConfig getHeaderRowTemplate()
   {
	   return headerRowTemplate;
   }

   /**
	* Get the default configured row template for this table.
	* @return The default row template for this table.
	*/
   TemplateConfig getRowTemplate()
   {
	   return rowTemplate;
   }

   /**
	* Returns the <code>List</code> of column configuration item instances
	* associated with this configured table.  The list is a list of column
	* configuration items in the order in which they should appear in the
	* table.  The ordered data of the list contain a complete configuration,
	* including templates and authorization information.
	* @return a <code>List</code> of <code>ColumnConfig</code> items.
	* This list is not guaranteed to be a copy; do not modify.
	*/
   List<ColumnConfig> getColumnList()
   {
	   return columnList;
   }

   /**
	* Returns the filter configuration item or null if no filter was ever configured.
	* @return a <code>FilterConfig</code> object or <code>null</code>
	*/
   FilterConfig getFilterConfig()
   {
	   return filterConfig;
   }

   /**
	* Returns a unique list of the <code>ParamConfig</code> attribute Ids used by this config.
	* @return a <code>List</code> of <code>Integer</code>s that are unique to each attribute.
	*/
	public List<Integer> getAttributeList()
	{
		// The list is built lazily from the set and cached until resetAttributesList or
		// calculateAttributeSet clears it. Callers share the cached instance.
		if (attributeList == null)
		{
			Set<Integer> attribute_set = getAttributeSet();
			attributeList = new ArrayList<Integer>(attribute_set);
		}
		return attributeList;
	}

	/**
	 * Returns a unique set of the <code>ParamConfig</code> attribute Ids used by this config.
	 * @return a <code>Set</code> of <code>Integer</code>s that are unique to this object.
	 */
	public Set<Integer> getAttributeSet()
	{
		// This is computed on first use only. After templates or columns change, the cache stays
		// stale until resetAttributesList is called.
		if (attributeSet == null) calculateAttributeSet();
		return attributeSet;
	}

	/**
	* returns the last modified time for the contents of this configuration item
	* as a long integer representing GMT milliseconds since January 1, 1970.
	*
	* @return a <code>long</code> of last modified time
   */
   long getLastModified()
   {
	   return lastModified;
   }

   /**
	* Sets the last modified time for this configuration item.
	*/
   void setLastModified()
   {
	   // Uses the current wall-clock time in milliseconds.
	   setLastModified(new java.util.Date().getTime());
   }

   /**
	* records the last modified time for the contents of this configuration item
	* as a long integer representing GMT milliseconds since January 1, 1970.
	* This method should be called immediately after parsing initial creation from XML,
	* or from <code>updateFromXML</code>, and before any user authorized configurations are
	* set up in a <code>TableConfig</code>.
	*
	* @param last_modified a <code>long</code> of last modified time
   */
   void setLastModified(long last_modified)
   {
	   lastModified = last_modified;
   }
   
   /**
    * Clone this object.
    * 
    * @return the clone of this object.
    */
   public Object clone()
   {
		return new TableSpecification(this);
   }


   /**
    * Parses config data from xml element.
    *
    * @param element xml element containing config data
	* @param parse_context a <code>ParseContext</code>.
	* @param refConfigFactory config factory for obtaining referenced objects
	* @param imposedSubAppName sub-app name under which all references should be relative;
	* pass <code>null</code> to use the configured behavior in any case other than when
	* recursively reading pages.
	*
    * @throws ConfigException for problems with parsing
    */
   public void updateFromXML(Element element,
							 ParseContext parse_context,
							 RefConfigFactory refConfigFactory,
							 String imposedSubAppName)
	   throws ConfigException
   {
	   // handle table id init: "id" overrides any previously set name
	   String tmpName = element.getAttributeValue("id");
	   // An id attribute overrides any earlier name. Without one, a previously set name is kept.
	   // If there is none, diagnostics are printed and parsing continues with a null name.
	   if (tmpName != null) name = tmpName;
	   else if (name == null) {
		   System.out.println("Table id is null and was not called by idref.  Locate and fix the xml that caused this problem.");
		   System.out.println("Specific information:\n" + toString());
		   Thread.dumpStack();
	   }
		
	   // The sub-application comes from the factory's context, not from imposedSubAppName, and
	   // falls back to common.
	   subAppName = refConfigFactory.getAppContext().getSubAppName();
	   if (subAppName == null) subAppName = "common";
	   
	   // Set up sorting data structures for later use
	   Element sortElement = null;
	   // Both stay null unless this element holds a default-sort and a column-list child. The sort
	   // preference needs the column map, and the two children may appear in either order.
	   Map<String,Integer> columnToIndexMap = null;

	   for(Iterator<Element> children = element.getChildren().iterator(); children.hasNext();)
	   {
		   final Element child = children.next();
		   final String child_name = child.getName();

		   if ("import".equals(child_name))
		   {
			   // register any packages that wish to be imported
			   for(Iterator pkgs =  child.getChildren("package").iterator(); pkgs.hasNext(); )
			   {
				   final Element pkg_element = (Element) pkgs.next();
				   final String pkg_name = pkg_element.getTextNormalize();
				   // The package is registered through a static call on ExpressionParser, not on
				   // parse_context.
				   ExpressionParser.addImport(pkg_name);
			   }
		   }
		   else if ("title".equals(child_name))
		   {
			   titleTag = child.getTextNormalize();
		   }
		   else if ("orientation".equals(child_name))
		   {
			   final String s = child.getTextNormalize();
			   // Any text other than horizontal or vertical leaves the orientation unchanged.
			   if ("horizontal".equals(s))
			   {
				   setOrientation(Orientation.HORIZONTAL);
			   }
			   if ("vertical".equals(s))
			   {
				   setOrientation(Orientation.VERTICAL);
			   }
		   }
		   else if ((child_name != null) && (child_name.endsWith("table-template")))
		   {
			   // Template elements are matched by suffix, and the full element name selects the
			   // class. An unknown name yields null, and the element is skipped without a log
			   // entry.
			   final Class templateClass = ContextFactory.getFactoryClass(child_name);
			   if (templateClass != null)
			   {
				   try
				   {
					   tableTemplate = (TemplateConfig) refConfigFactory.getConfigObject(child,
																						  parse_context,
																						  templateClass,
																						  imposedSubAppName);
				   }
				   catch (ConfigException e)
				   {
					   // A failed template is logged, the previous template is kept, and parsing
					   // continues with the next child.
					   ErrorLog.logException("Error creating table-template for " + name + ": ", e, true);
				   }
			   }
		   }
		   else if ((child_name != null) && (child_name.endsWith("header-row-template")))
		   {
			   final Class templateClass = ContextFactory.getFactoryClass(child_name);
			   if (templateClass != null)
			   {
				   try
				   {
					   headerRowTemplate = (TemplateConfig) refConfigFactory.getConfigObject(child,
																						  parse_context,
																						  templateClass,
																						  imposedSubAppName);
				   }
				   catch (ConfigException e)
				   {
					   ErrorLog.logException("Error creating header-row-template for " + name + ": ", e, true);
				   }
			   }
		   }
		   else if ((child_name != null) && (child_name.endsWith("row-template")))
		   {
			   // This branch is reached only because header-row-template is tested first. That
			   // name also ends with row-template, so moving this test earlier would turn header
			   // templates into row templates.
			   final Class templateClass = ContextFactory.getFactoryClass(child_name);
			   if (templateClass != null)
			   {
				   try
				   {
					   rowTemplate = (TemplateConfig) refConfigFactory.getConfigObject(child,
																					   parse_context,
																					   templateClass,
																					   imposedSubAppName);
				   }
				   catch (ConfigException e)
				   {
					   ErrorLog.logException("Error creating row-template for " + name + ": ", e, true);
				   }
			   }
		   }
		   else if ("column-list".equals(child_name))
		   {
			   // retrieve the column name to index Map -- it will be needed for sorting
			   columnToIndexMap = parseColumnList(child, parse_context, refConfigFactory, imposedSubAppName);
		   }
		   else if ("filter".equals(child_name))
		   {
			   try
			   {
				   filterConfig = (FilterConfig) refConfigFactory.getConfigObject(child,
																				  parse_context,
																				  FilterConfig.class,
																				  imposedSubAppName);
			   }
			   catch (ConfigException e)
			   {
				   ErrorLog.logException("Error creating filter for " + name + ": ", e, true);
			   }
		   }
		   else if ("default-sort".equals(child_name))
		   {
			   // Save these for later
			   sortElement = child;
		   }
		   else if ("default-pagination".equals(child_name))
		   {
			   defaultPagePref = new TablePagePreference(child);
		   }
		   else if (updateFromExtendedXML(child, parse_context, refConfigFactory, imposedSubAppName))
		   {
			   // deferred to base class
		   }
	   }

	   // Now handle the sorting data structures.  We handle it here,
	   // since the columnToIndexMap must be built before it is handed in.
	   if ((columnToIndexMap != null) && (sortElement != null))
	   {
		   // The sort preference resolves column names through the map built during this update.
		   defaultSortPref = new TableSortPreference(sortElement, columnToIndexMap);
	   }
	   else
	   {
		   // Without both elements the sort default is reset to an empty preference, even if a
		   // previous update had set one.
		   defaultSortPref = new TableSortPreference();
	   }

	   // adjust the last modified time to now that the specification has been updated.
	   setLastModified();
		
		// ensure that outdated attr lists aren't still around after the update
		resetAttributesList();
   }
	
	/**
	 * Clears the cached attribute set and list so they are recalculated on next use.
	 */
	public void resetAttributesList()
	{
		// Only the references are dropped, so a clone still holding the old collections keeps
		// them.
		attributeSet = null;
		attributeList = null;
	}

   	/**
	 * Initialize the attributes used by this table configuration.
	 */
   private void calculateAttributeSet()
   {
	   // Results accumulate into attributeSet, and getAttributeSet calls this only while that
	   // field is null. Column attributes come from every configured column, regardless of any
	   // user's authorization.
	   if (tableTemplate != null) {
		   Set<Integer> attr_set = tableTemplate.getAttributeSet();
		   attributeSet = ConfigUtils.mergeSets(attributeSet, attr_set);
	   }
		
	   if (headerRowTemplate != null) {
		   Set<Integer> attr_set = headerRowTemplate.getAttributeSet();
		   attributeSet = ConfigUtils.mergeSets(attributeSet, attr_set);
	   }
		
	   if (rowTemplate != null) {
		   Set<Integer> attr_set = rowTemplate.getAttributeSet();
		   attributeSet = ConfigUtils.mergeSets(attributeSet, attr_set);
	   }

	   List<ColumnConfig> column_list = getColumnList();
	   for (Iterator<ColumnConfig> ci = column_list.iterator(); ci.hasNext(); )
	   {
		   ColumnConfig column_config = ci.next();
		   ParamConfig content = column_config.getContent();
		   if (content != null) {
			   Set<Integer> attr_set = content.getAttributeSet();
			   attributeSet = ConfigUtils.mergeSets(attributeSet, attr_set);
		   }
		   TemplateConfig header = column_config.getHeaderTemplate();
			if (header != null) {
				Set<Integer> attr_set = header.getAttributeSet();
				attributeSet = ConfigUtils.mergeSets(attributeSet, attr_set);
			}
		   TemplateConfig cell = column_config.getCellTemplate();
			if (cell != null) {
				Set<Integer> attr_set = cell.getAttributeSet();
				attributeSet = ConfigUtils.mergeSets(attributeSet, attr_set);
			}
	   }
		
	   if (filterConfig != null) {
		   Set<Integer> attr_set = filterConfig.getAttributeSet();
		   attributeSet = ConfigUtils.mergeSets(attributeSet, attr_set);
	   }
		
	   // the list is rebuilt from the set on demand
		attributeList = null;
   }


   /**
	* Methods supports nested column lists in order to handle installed apps.
	* @param element the <code>Element</code> representing a column list
	* @param parse_context a <code>ParseContext</code>.
	* @param refConfigFactory the <code>RefConfigFactory</code> to be used during the parse.
	* @param imposedSubAppName the name of the subapp to which the parsed config status should be applied.
	* @param columnNameMap map of column names to column indices, updated with new columns
	* @param column_index the index to assign to the next new column
	* @return the index to assign to the next new column after this list
	*/
   private int parseSubColumnList(Element element,
                                     ParseContext parse_context, RefConfigFactory refConfigFactory, String imposedSubAppName, HashMap columnNameMap, int column_index)
		throws ConfigException
   {
       for(Iterator children = element.getChildren().iterator(); children.hasNext();)
	   {
		   final Element child = (Element)children.next();
		   final String child_name = child.getName();

		   if ("column".equals(child_name))
		   {
			   ColumnConfig column_config = null;
			   try
			   {
				   column_config = (ColumnConfig) refConfigFactory.getConfigObject(
						   child, parse_context, ColumnConfig.class, imposedSubAppName);
			   }
			   catch (ConfigException e)
			   {
				   ErrorLog.logException("Error creating column for " + name + ": ", e, true);
			   }

			   // A column that failed to load was logged above and is skipped without using an
			   // index.
			   if (column_config != null)
			   {
				   final String column_name = column_config.getName();
				   // Names already present are replaced in place and keep their index. Only new
				   // names are appended, so each name's map value stays equal to its position in
				   // columnList. Existing A, B plus parsed B2 (named B) and C give A, B2, C at 0,
				   // 1, 2, and 3 is returned.
				   if (! columnNameMap.containsKey(column_name))
				   {
					   columnList.add(column_config);
					   columnNameMap.put(column_name, column_index);
					   column_index++;
				   } else {
                        // Just overwrite the existing column with this definition
                        for( int i=0; i < columnList.size(); i++ ) {
                            ColumnConfig c = columnList.get(i);
                            if (  c.getName().equals(column_name) ) {
                                columnList.set(i,column_config);
                                break;
                            }
                        }
                   }
				   
			   }
		   }
		   else if ("display-if-app-installed".equals(child_name))
		   {
			   String appName = child.getChildTextNormalize("app",child.getNamespace());
			   ApplicationContext context = refConfigFactory.getAppContext();
			   // Nested columns are read only if the named sub-application exists, with that name
			   // imposed on their references. They share the map and the index counter, so
			   // numbering continues unbroken.
			   if ( context != null && appName != null && context.subAppExists(appName)) {
     		       column_index = parseSubColumnList(child, parse_context, refConfigFactory, appName, columnNameMap, column_index);	
			   }
		   }
	   }
       return column_index;
   }
   
   /**
	* Parses the column list element into the column list and rebuilds the
	* default column preference from the columns not hidden by default.
	* @param element the <code>Element</code> representing the column list.
	* @return a <code>Map</code> of column names to column indices.
	*/
   private Map<String,Integer> parseColumnList(Element element,
											  ParseContext parse_context,
											  RefConfigFactory refConfigFactory,
											  String imposedSubAppName)
	   throws ConfigException
   {
	   HashMap<String,Integer> columnNameMap = new HashMap<String,Integer>();
	   // The default column preference is rebuilt from scratch on every parse.
	   defaultColumnPref = new TableColumnPreference();
	   int column_index = 0;
	   // The map is seeded with columns already present from an earlier parse or a clone, so a new
	   // column-list merges into them rather than replacing them.
	   for(column_index = 0; column_index<columnList.size(); column_index++)
	   {
		   ColumnConfig column_config = columnList.get(column_index);
		   String column_name = column_config.getName();
		   columnNameMap.put(column_name,column_index);
	   }
	   // The returned next index is not needed here, since the map already holds every index.
	   parseSubColumnList(element, parse_context, refConfigFactory, imposedSubAppName, columnNameMap, column_index);
	   for (int i=0; i<columnList.size(); i++) {
		   ColumnConfig c = columnList.get(i);
		   Number columnIndex = (Number)columnNameMap.get(c.getName());
		   // The preference is filled only after all sublists are merged, so a replaced column
		   // uses the hidden-by-default flag of its final definition.
		   if (!c.isHiddenByDefault()) defaultColumnPref.addColumn(c.getName(),columnIndex.intValue());
	   }
	   return  columnNameMap;
   }

	/**
	 * Adds a column to the table specification.
	 * 
	 * @param cc a new column config
	 */
	public void addColumn(ColumnConfig cc) {
		// The cached attribute set is not cleared here; resetAttributesList does that.
		columnList.add(cc);
		if (!cc.isHiddenByDefault()) defaultColumnPref.addColumn(cc.getName(), columnList.size() - 1);
	}
	
	/**
	 * Clear all table columns from the table specification.
	 */
	public void removeAllColumns() {
		columnList.clear();
		defaultColumnPref.clear();
	}
	
   	/**
	 * Return the string representation of the table configuration.  Extends
	 * the Base class.
	 */
	public String toString()
	{
		// Uses the same layout and tag as TableConfig.toString.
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

	/**
	 * the default orientation
	 */
	private Orientation orientation = Orientation.HORIZONTAL;

	/**
	 * the list of columns configured for this table
	 */
	private List<ColumnConfig> columnList = null;

	/**
	 * the default table template
	 */
	private TemplateConfig tableTemplate = null;

	/**
	 * the default header row template
	 */
	private TemplateConfig headerRowTemplate = null;

	/**
	 * Stores the default column preference for this table.
	 */
	private TableColumnPreference defaultColumnPref = null;

	/**
	 * Stores the default page preference for this table.
	 */
	private TablePagePreference defaultPagePref = null;

	/**
	 * Stores the default sort preference for this table.
	 */
	private TableSortPreference defaultSortPref = null;

	/**
	 * the default row template
	 */
	private TemplateConfig rowTemplate = null;

	/**
	 * the filter configuration for this table
	 */
	private FilterConfig filterConfig = null;

	/**
	  * Stores the attributes used by this table configuration.
	  */
	private List<Integer> attributeList = null;

	/**
	  * Stores the set of attributes used by this table configuration. This is for quick look up.
	  */
	private Set<Integer> attributeSet = null;

	/**
	 * a <code>String</code> containing the name of a string resource to be localized
	 * in this table
	 */
	private String titleTag = null;

	/**
	 * when this configuration item was last changed,
	 * represented as milliseconds since January 1, 1970
	 */
	private long lastModified = -1;

	/**
	 * Stores the sub-application name to which this object belongs.
	 */
	private String subAppName = "";
}
