/*
 * Reads a field group from its element's children: a title, three flags, and layout columns that
 * each hold ColumnConfig fields. Children it does not know go to ExtensibleViewConfig's common
 * view settings. The set of attribute ids read by all fields and by the display condition is built
 * on first request and cached, and updateFromXML clears the cache after each read.
 */
package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.util.expression.parse.ParseContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * A group of fields laid out in columns (a field subview). Read from the children of its
 * element:
 * <ul>
 * <li>&lt;title&gt;: resource tag of the title;</li>
 * <li>&lt;field-column&gt;: one layout column, holding &lt;column&gt; field elements;</li>
 * <li>&lt;show-labels&gt;, &lt;chart-style&gt;, &lt;refresh-after-edit&gt;: true or false;</li>
 * <li>the common view settings of ExtensibleViewConfig.</li>
 * </ul>
 */
public class FieldGroupConfig extends ExtensibleViewConfig implements TitledConfig, ReferenceConfig {

  private String titleTag;

  /** one List of ColumnConfig per layout column */
  private List<List<ColumnConfig>> columns = new ArrayList<List<ColumnConfig>>();

  private boolean showLabels = true;
  private boolean chartStyle = false;
  private boolean refreshAfterEdit = false;

  /** built on first use */
  protected Set attributeSet;
  private List attributeList;

  public FieldGroupConfig() {
  }

  protected FieldGroupConfig(FieldGroupConfig from) {
    super(from);
    titleTag = from.titleTag;
    // Only the outer list is new. The column lists inside are shared with the source, so a field
    // added through getColumnList shows up in both. The attribute caches are not copied, so the
    // copy rebuilds them on first use.
    columns = new ArrayList<List<ColumnConfig>>(from.columns);
    showLabels = from.showLabels;
    chartStyle = from.chartStyle;
    refreshAfterEdit = from.refreshAfterEdit;
  }

  public Object clone() {
    return new FieldGroupConfig(this);
  }

  public void updateFromXML(Element element, ParseContext parseContext, RefConfigFactory refConfigFactory,
                            String imposedSubAppName) throws ConfigException {
    String id = element.getAttributeValue("id");
    if (id != null) {
      name = id;
    }
    Iterator i = element.getChildren().iterator();
    while (i.hasNext()) {
      Element child = (Element) i.next();
      // False here means neither this class nor updateFromExtendedXML knew the tag.
      if (!parseElemment(child.getName(), child, parseContext, refConfigFactory, imposedSubAppName) && debugOn()) {
        log(getClass().getName() + ".updateFromXML: Unknown tag: \"" + child.getName() + "\"");
      }
    }
    // The fields may have changed, so the caches are cleared and rebuilt on the next request.
    attributeSet = null;
    attributeList = null;
  }

  /**
   * Reads one child element.
   *
   * @return true when the element was known
   */
  protected boolean parseElemment(String childName, Element child, ParseContext parseContext,
                                  RefConfigFactory refConfigFactory, String imposedSubAppName)
      throws ConfigException {
    if ("title".equals(childName)) {
      titleTag = child.getTextNormalize();
    }
    else if ("field-column".equals(childName)) {
      // Each field-column adds one list, even when it has no column children. The column count
      // therefore equals the number of field-column elements, and any non-column children are
      // skipped.
      List<ColumnConfig> column = new ArrayList<ColumnConfig>();
      Iterator i = child.getChildren().iterator();
      while (i.hasNext()) {
        Element field = (Element) i.next();
        if ("column".equals(field.getName())) {
          column.add((ColumnConfig) refConfigFactory.getConfigObject(field, parseContext, ColumnConfig.class,
              imposedSubAppName));
        }
      }
      columns.add(column);
    }
    else if ("show-labels".equals(childName)) {
      // Only the exact trimmed text "true" sets the flag. "TRUE", "yes" or empty text turn labels
      // off, although they default to on.
      showLabels = "true".equals(child.getTextNormalize());
    }
    else if ("chart-style".equals(childName)) {
      chartStyle = "true".equals(child.getTextNormalize());
    }
    else if ("refresh-after-edit".equals(childName)) {
      refreshAfterEdit = "true".equals(child.getTextNormalize());
    }
    else {
      // The returned value tells updateFromXML whether the tag was known at all.
      return updateFromExtendedXML(child, parseContext, refConfigFactory, imposedSubAppName);
    }
    return true;
  }

  public String getTitleTag() {
    return titleTag;
  }

  public int getColumnCount() {
    return columns.size();
  }

  /**
   * The fields of one layout column.
   */
  public List<ColumnConfig> getColumnList(int column) {
    // Returns the stored list itself. An index outside 0 to getColumnCount()-1 throws
    // IndexOutOfBoundsException.
    return columns.get(column);
  }

  /**
   * The fields of every column, column by column.
   */
  public List<ColumnConfig> getAllColumnsList() {
    // Columns [[a, b], [c]] give [a, b, c].
    List<ColumnConfig> all = new ArrayList<ColumnConfig>();
    for (List<ColumnConfig> column : columns) {
      all.addAll(column);
    }
    return all;
  }

  public boolean getShowLabels() {
    return showLabels;
  }

  public boolean isChartStyle() {
    return chartStyle;
  }

  public boolean getRefreshAfterEdit() {
    return refreshAfterEdit;
  }

  /**
   * The attributes every field and the display condition read.
   */
  protected void calculateAttributeSet() {
    // mergeSets copies the first non-null set into a new HashSet, so no field's own set is
    // changed. If no field or condition reads attributes, the result stays null, and
    // getAttributeSet recomputes on every call.
    for (ColumnConfig field : getAllColumnsList()) {
      attributeSet = ConfigUtils.mergeSets(attributeSet, field.getAttributeSet());
    }
    // content is the display-if condition set by ExtensibleViewConfig.
    if (content != null) {
      attributeSet = ConfigUtils.mergeSets(attributeSet, content.getAttributeSet());
    }
  }

  public Set getAttributeSet() {
    if (attributeSet == null) {
      calculateAttributeSet();
    }
    return attributeSet;
  }

  public List getAttributeList() {
    if (attributeList == null) {
      Set set = getAttributeSet();
      // The order follows the set's iteration order. There is an empty list when nothing is read,
      // and the list is cached until the next updateFromXML.
      attributeList = (set != null) ? new ArrayList(set) : new ArrayList();
    }
    return attributeList;
  }
}
