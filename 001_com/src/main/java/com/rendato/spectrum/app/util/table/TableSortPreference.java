package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.xml.XmlValueObject;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * A TableSortPreference object is a collection of primary, secondary, etc sort columns
 * to be used to sort a table.
 */
public class TableSortPreference implements XmlValueObject {
   public static final String SORT_TAG_NAME = "sort";
   public static final String SORT_LIMIT_TAG_NAME = "sort-limit";
   public static final String SORT_COLUMN_LIST_TAG_NAME = "sort-column-list";
   public static final String SORT_COLUMN_TAG_NAME = "sort-column";
   public static final String COLUMN_NAME_TAG_NAME = "name";
   public static final String DIRECTION_TAG_NAME = "direction";
   public static final String ASCENDING_VALUE = "ascending";
   public static final String DESCENDING_VALUE = "descending";
   public static final String FIXED_ORDER_TAG_NAME = "fixed-order";


   private ArrayList sortList;
   /**
    * A negative limit means no limit, and 0 means no sort columns are kept.
    */
   private int sortLimit = 3;


   /**
    * Create an empty TableSortPreference object.
    */
   public TableSortPreference() {
      sortList = new ArrayList(3);
   }


   /**
    * Create a new TableSortPreference object that's a duplicate of the specified
    * TableSortPreference.
    * <p>
    * @param source specified TableSortPreference to duplicate
    */
   public TableSortPreference(TableSortPreference source) {
      sortList = cloneSortList(source.sortList);
      sortLimit = source.sortLimit;
   }


   /**
    * Create a new TableSortPreference object based on the contents of the specified
    * JDom element and the current column name list and order.
    * <p>
    * @param sortElement      JDom element describing the sort columns and direction
    * @param newColumnNameMap Map where column names are keys and column indices are
    *                         values
    */
   public TableSortPreference(Element sortElement, Map newColumnNameMap) {
      parseSortElement(sortElement, newColumnNameMap);
   }


   /**
    * Populate this TableSortPreference object from the contents of the
    * specified JDom sort element and the current column name list and order.
    * <p>
    * @param sortElement      specified jdom element to parse
    * @param newColumnNameMap Map where column names are keys and column indices are
    *                         values
    */
   private void parseSortElement(Element sortElement, Map newColumnNameMap) {
      // Replaces any earlier list. sortLimit keeps its current value when the element has no
      // sort-limit child.
      sortList = new ArrayList(3);

      if (sortElement != null) {
         Iterator children = sortElement.getChildren().iterator();
         while (children.hasNext()) {
            Element child = (Element) children.next();
            String child_name = child.getName();
            if (SORT_LIMIT_TAG_NAME.equals(child_name)) {
               // get the sort limit
               sortLimit = Integer.parseInt(child.getTextNormalize());
            }
            else if (SORT_COLUMN_LIST_TAG_NAME.equals(child_name)) {
               // the child is the sort-column-list element, parse it
               parseColumnList(sortList, child, newColumnNameMap);
            }
         }
      }
   }


   /**
    * Construct the sort list based on the Element form of the
    * sort list.
    * <p>
    * @param sortList                  add to this sort list contents of the
    *                                  sort column list element
    * @param sortColumnElementList     the element containing all the sort
    *                                  columns children
    * @param newColumnNameMap          the current column names and associated
    *                                  index in the table (column names are keys
    *                                  and column indices are values in the map)
    */
   private void parseColumnList(List sortList, Element sortColumnElementList,
                                Map newColumnNameMap) {
      Iterator iterator = sortColumnElementList.getChildren().iterator();
      while (iterator.hasNext()) {
         Element sortColumnElement = (Element) iterator.next();
         if (SORT_COLUMN_TAG_NAME.equals(sortColumnElement.getName())) {
            String columnName = null;
            boolean isAscending = true;
            String[] fixedElems = null;

            Iterator children = sortColumnElement.getChildren().iterator();
            while (children.hasNext()) {
               Element child = (Element) children.next();
               String child_name = child.getName();
               if (COLUMN_NAME_TAG_NAME.equals(child_name)) {
                  // get the column name
                  columnName = child.getTextNormalize();
               }
               else if (DIRECTION_TAG_NAME.equals(child_name)) {
                  // get the sort direction
                  String direction = child.getTextNormalize();
                  // Any other direction text leaves the column ascending.
                  if (ASCENDING_VALUE.equals(direction)) {
                     isAscending = true;
                  }
                  else if (DESCENDING_VALUE.equals(direction)) {
                     isAscending = false;
                  }
               }
               else if (FIXED_ORDER_TAG_NAME.equals(child_name)) {
                  String text = child.getTextNormalize();
                  // Split on commas only, so a space after a comma stays in the next item: "a, b"
                  // gives "a" and " b".
                  fixedElems = text.split(",");
               }

               // The sort column is built only once the last child of a sort-column element has
               // been read. A sort-column with no children adds nothing. Every other sort-column
               // element adds exactly one entry, duplicates included.
               if (!children.hasNext()) {
                  int columnIndex = -1;

                  // if we have new column names, then validate them and construct as needed
                  if (newColumnNameMap != null) {
                     // Names missing from the map are logged and skipped; the remaining columns
                     // keep their relative order.
                     Integer columnInteger = (Integer) newColumnNameMap.get(columnName);
                     if (columnInteger != null) {
                        columnIndex = columnInteger.intValue();
                        TableSortColumn sortColumn = new TableSortColumn(columnName, columnIndex,
                                                                         isAscending,
                                                                         fixedElems);
                        sortList.add(sortColumn);
                     }
                     else {
                        ErrorLog.log(TableSortPreference.class, "BAD_COLUMN_NAME",
                                     new Object[] { columnName });
                     }
                  }
                  else {
                     // no validation, just copy
                     sortList.add(new TableSortColumn(columnName, 0, isAscending, fixedElems));
                  }
               }
            }
         }
      }
   }


   /**
    * Construct this TableSortPreference object from the contents
    * of the specified JDom element.
    * This method conforms to the XmlValueObject API.
    * <p>
    * @param element specified JDom element
    */
   public void fromXml(Element element) {
      element.getChild(SORT_TAG_NAME);
      // The given element itself is parsed as the sort element, without a column map, so every
      // parsed column has source index 0.
      parseSortElement(element, null);
   }


   /**
    * Return a JDom representation of this TableSortPreference object.
    * This method conforms to the XmlValueObject API.
    * <p>
    * @return exported JDom element
    */
   public Element toXml() {
      Element elem = export();
      // export returns null for an empty list with a nonzero limit.
      if (elem == null) {
         // use an empty "sort" element as a placeholder
         elem = new Element(SORT_TAG_NAME);
      }
      return elem;
   }


   /**
    * Return a JDom representation of this TableSortPreference object.
    * <p>
    * @return exported JDom element
    */
   public Element export() {
      Element sortElement = null;

      // Only name and direction are written for each column; fixed-order values read by
      // parseColumnList are not exported.
      if (!isEmpty()) {
         sortElement = new Element(SORT_TAG_NAME);

         // add the sort limit element
         Element sortLimitElement = new Element(SORT_LIMIT_TAG_NAME);
         sortLimitElement.addContent(Integer.toString(sortLimit));
         sortElement.addContent(sortLimitElement);

         // add the sort column list element
         Element sortColumnListElement = new Element(SORT_COLUMN_LIST_TAG_NAME);

         // copy all sort columns to the element
         Iterator iterator = sortList.iterator();
         while (iterator.hasNext()) {
            TableSortColumn currentSortColumn = (TableSortColumn) iterator.next();

            Element sortColumnElement = new Element(SORT_COLUMN_TAG_NAME);

            Element columnNameElement = new Element(COLUMN_NAME_TAG_NAME);
            columnNameElement.addContent(currentSortColumn.getColumnName());
            sortColumnElement.addContent(columnNameElement);

            Element columnDirectionElement = new Element(DIRECTION_TAG_NAME);
            if (currentSortColumn.isAscending()) {
               columnDirectionElement.addContent(ASCENDING_VALUE);
            }
            else {
               columnDirectionElement.addContent(DESCENDING_VALUE);
            }
            sortColumnElement.addContent(columnDirectionElement);

            sortColumnListElement.addContent(sortColumnElement);
         }

         sortElement.addContent(sortColumnListElement);
      }

      else if (sortLimit == 0) {
         // an empty sort list with sort limit 0 is still exported
         // as a sort element holding only the sort limit
         sortElement = new Element(SORT_TAG_NAME);

         // add the sort limit element
         Element sortLimitElement = new Element(SORT_LIMIT_TAG_NAME);
         sortLimitElement.addContent(Integer.toString(sortLimit));
         sortElement.addContent(sortLimitElement);
      }

      return sortElement;
   }


   /**
    * Reset the column source indices based on the specified column name map.
    * Sort columns not found in the map are removed.
    * <p>
    * @param newColumnNameMap Map where column names are keys and column indices are
    *                         values
    */
   public void resetColumnList(Map newColumnNameMap) {
      // The map must be non-null. Surviving columns keep their priority order.
      Iterator iterator = sortList.iterator();
      while (iterator.hasNext()) {
         TableSortColumn currentSortColumn = (TableSortColumn) iterator.next();
         // find the column in the new column list
         Integer columnInteger = (Integer) newColumnNameMap.get(currentSortColumn.getColumnName());
         if (columnInteger != null) {
            // reset the column source index for this sort column
            int newSourceColumnIndex = columnInteger.intValue();
            currentSortColumn.setSourceColumnIndex(newSourceColumnIndex);
         }
         else {
            // this item is not in the new list; remove it
            iterator.remove();
         }
      }
   }


   /**
    * Return a completely independent copy (deep clone) of this
    * TableSortPreference object.
    * <p>
    * @return deep clone of this TableSortPreference object
    */
   public Object clone() {
      // Goes through the copy constructor, which fills a new list with a clone of each
      // TableSortColumn.
      return new TableSortPreference(this);
   }


   /**
    * Return a completely independent deep clone of the list of TableSortColumns
    * contained in the specified ArrayList object.
    * <p>
    * @param sortList specified ArrayList to clone
    * <p>
    * @return deep clone of the ArrayList
    */
   private static ArrayList cloneSortList(ArrayList sortList) {
      ArrayList newSortList = new ArrayList(sortList.size());

      Iterator iterator = sortList.iterator();
      while (iterator.hasNext()) {
         TableSortColumn sortColumn = (TableSortColumn) iterator.next();
         newSortList.add(sortColumn.clone());
      }

      return newSortList;
   }


   public int getSortSize() {
      return sortList.size();
   }


   public int getSortLimit() {
      return sortLimit;
   }


   public void setSortLimit(int newSortLimit) {
      sortLimit = newSortLimit;

      // if the current sort list size is greater than the new sort limit,
      // then remove the extra columns that are beyond the new limit
      // (Note that a negative sort limit means infinity)
      while (sortLimit > -1 && sortList.size() > sortLimit) {
         sortList.remove(sortList.size() - 1);
      }
   }


   /**
    * Returns 0 for the primary column, 1 for the secondary and so on, or -1 when the source column
    * is not in the sort list. Only the first match counts.
    */
   public int getColumnSortIndex(int sourceColumnIndex) {
      int sortIndex = 0;

      TableSortColumn sortColumn = null;

      Iterator iterator = sortList.iterator();
      while (sortColumn == null && iterator.hasNext()) {
         TableSortColumn currentSortColumn = (TableSortColumn) iterator.next();
         if (currentSortColumn.getSourceColumnIndex() == sourceColumnIndex) {
            sortColumn = currentSortColumn;
         }
         else {
            sortIndex++;
         }
      }

      if (sortColumn == null) {
         sortIndex = -1;
      }

      return sortIndex;
   }


   /**
    * sortIndex must be from 0 to getSortSize() - 1, otherwise the list throws
    * IndexOutOfBoundsException.
    */
   public String getSortColumnName(int sortIndex) {
      return ((TableSortColumn) sortList.get(sortIndex)).getColumnName();
   }


   public int getSortColumn(int sortIndex) {
      return ((TableSortColumn) sortList.get(sortIndex)).getSourceColumnIndex();
   }


   public boolean getIsAscending(int sortIndex) {
      return ((TableSortColumn) sortList.get(sortIndex)).isAscending();
   }


   public boolean isEmpty() {
      return sortList.size() == 0;
   }


   /**
    * Clear the current contents of the sort list.
    */
   public void clear() {
      sortList.clear();
   }


   /**
    * Return an iterator containing this TableSortPreference object's
    * TableSortColumn objects.
    * <p>
    * @return iterator the containing TableSortColumn objects
    */
   public Iterator iterator() {
      return sortList.iterator();
   }


   /**
    * Rejects a null name or a negative source index before the list is touched.
    */
   public void setPrimarySortColumn(String columnName, int sourceColumnIndex) {
      if (columnName == null) {
         throw new IllegalArgumentException("columnName is null");
      }
      if (sourceColumnIndex < 0) {
         throw new IllegalArgumentException("sourceColumnIndex is negative for " + columnName);
      }

      // get the primary sort column, if it exists
      boolean isAscending = true;
      TableSortColumn sortColumn = findSortColumn(sourceColumnIndex);
      if (sortColumn != null) {
         // The list is non-empty here because a column was found. Choosing the current primary
         // column again flips its direction. A lower-priority column keeps its direction when
         // promoted, and a column not yet in the list starts ascending.
         if (sortColumn == sortList.get(0)) {
            // set sort direction as opposite of previous sort direction
            isAscending = !sortColumn.isAscending();
         }
         else {
            // use previous sort direction
            isAscending = sortColumn.isAscending();
         }
      }
      addSortColumn(columnName, sourceColumnIndex, isAscending);
   }


   public void addSortColumn(String columnName, int sourceColumnIndex, boolean isAscending) {
      TableSortColumn sortColumn = findSortColumn(sourceColumnIndex);
      if (sortColumn != null) {
         // Removing the existing entry first keeps a column from appearing twice and stops it
         // counting against the limit. The entry keeps its stored name; only its direction
         // changes.
         sortList.remove(sortColumn);
         sortColumn.setIsAscending(isAscending);
      }
      else {
         // it's not currently in the list, create a new item
         sortColumn = new TableSortColumn(columnName, sourceColumnIndex, isAscending, null);
      }

      // Trims from the end until one slot is free for the new front entry, so the lowest-priority
      // columns go first. For example, with limit 3, [A, B, C] plus D gives [D, A, B]. When the
      // limit is 0, size >= 0 would always hold, so the size check is what stops the loop.
      while (sortLimit > -1 && sortList.size() >= sortLimit && sortList.size() != 0) {
         sortList.remove(sortList.size() - 1);
      }

      // insert the primary sort column at the front
      if (sortLimit != 0) {
         sortList.add(0, sortColumn);
      }
   }


   /**
    * Does nothing when the column is not in the sort list.
    */
   public void changeSortColumnDirection(int sourceColumnIndex, boolean isAscending) {
      TableSortColumn sortColumn = findSortColumn(sourceColumnIndex);
      if (sortColumn != null) {
         sortColumn.setIsAscending(isAscending);
      }
   }


   public void removeSortColumn(int sourceColumnIndex) {
      TableSortColumn sortColumn = findSortColumn(sourceColumnIndex);
      if (sortColumn != null) {
         sortList.remove(sortColumn);
      }
   }


   /**
    * When adding, sortIndex equal to the size appends and a larger one throws
    * IndexOutOfBoundsException. A source index of -1 clears this position and every later one. The
    * sort limit is not checked here.
    */
   public void setSortColumn(int sortIndex, String columnName, int sourceColumnIndex,
                             boolean isAscending) {
      TableSortColumn sortColumn = null;
      if (sortIndex < sortList.size()) {
         sortColumn = (TableSortColumn) sortList.get(sortIndex);
      }

      if (sortColumn == null) {
         if (sourceColumnIndex != -1) {
            sortColumn = new TableSortColumn(columnName, sourceColumnIndex, isAscending, null);
            sortList.add(sortIndex, sortColumn);
         }
      }
      else if (sourceColumnIndex != -1) {
         // overwrite the current object at the specified sort index
         sortColumn.setColumnName(columnName);
         sortColumn.setSourceColumnIndex(sourceColumnIndex);
         sortColumn.setIsAscending(isAscending);
      }
      else {
         // remove all sort columns at the specified sort index and above
         while (sortIndex < sortList.size()) {
            sortList.remove(sortIndex);
         }
      }
   }


   /**
    * Compares only name and direction at sortIndex; the source index is not compared. A null or
    * empty name past the end of the list counts as equal.
    */
   public boolean equalsSortColumn(int sortIndex, String columnName, boolean isAscending) {
      boolean isEqual = false;
      if (sortIndex < sortList.size()) {
         // there is an existing sort column at the specified sort index,
         // check if it equals the specified values
         TableSortColumn sortColumn = (TableSortColumn) sortList.get(sortIndex);
         if (sortColumn == null && (columnName == null || columnName.length() == 0) ||
                  sortColumn != null && columnName != null && isAscending == sortColumn.isAscending()
                  && columnName.equals(sortColumn.getColumnName())) {
            isEqual = true;
         }
      }
      else if (columnName == null || columnName.length() == 0) {
         // the column is being removed from this sort index, so there's
         // technically no difference, so return true
         isEqual = true;
      }

      return isEqual;
   }


   /**
    * Find and return the specified sort column's object, if it exists.
    */
   private TableSortColumn findSortColumn(int sourceColumnIndex) {
      TableSortColumn sortColumn = null;
      Iterator iterator = sortList.iterator();
      while (sortColumn == null && iterator.hasNext()) {
         TableSortColumn currentSortColumn = (TableSortColumn) iterator.next();
         if (currentSortColumn.getSourceColumnIndex() == sourceColumnIndex) {
            sortColumn = currentSortColumn;
         }
      }
      return sortColumn;
   }


   /**
    * Return a string containing the current state of this TableSortPreference
    * object.
    * Note that this method is intented for debugging, not display in the UI.
    * <p>
    * @return string description of this TableSortPreference object
    */
   public String toString() {
      return "TableSortPreference:\n  " + sortList;
   }
}
