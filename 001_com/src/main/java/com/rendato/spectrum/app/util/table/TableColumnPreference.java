package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.xml.XmlValueObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * The visible columns of a table in display order, each with the index of its column in the
 * source (the table config's column list), and the width chosen for each column name.
 */
public class TableColumnPreference implements XmlValueObject, Cloneable {
    public static final String COLUMNS_TAG_NAME = "columns";
    public static final String COLUMN_TAG_NAME = "column";
    public static final String WIDTH_TAG_NAME = "width";
    public static final String NAME_ATTRIBUTE_NAME = "name";

    private ArrayList<String> columnNameList;

    private ArrayList<Integer> sourceColumnIndexList;

    private HashMap<String, Integer> columnWidthMap;

    public TableColumnPreference() {
        columnNameList = new ArrayList<String>();
        sourceColumnIndexList = new ArrayList<Integer>();
        columnWidthMap = new HashMap<String, Integer>();
    }

    public TableColumnPreference(TableColumnPreference source) {
        columnNameList = new ArrayList<String>(source.columnNameList);
        sourceColumnIndexList = new ArrayList<Integer>(source.sourceColumnIndexList);
        columnWidthMap = new HashMap<String, Integer>(source.columnWidthMap);
    }

    /**
     * Columns named by the list, in its order; their source indexes are unknown (-1) until
     * resetColumnList is called.
     */
    public TableColumnPreference(List columnNames) {
        this();
        for (Iterator iter = columnNames.iterator(); iter.hasNext();) {
            addColumn((String) iter.next(), -1);
        }
    }

    /**
     * No columns, only the widths of the column names in the map.
     */
    public TableColumnPreference(Map columnWidths) {
        this();
        setColumnWidths(columnWidths);
    }

    public int getColumnCount() {
        return columnNameList.size();
    }

    public String getColumnName(int columnIndex) {
        return columnNameList.get(columnIndex);
    }

    /**
     * @return the index of the column with the name, or -1
     */
    public int findColumn(String columnName) {
        return columnNameList.indexOf(columnName);
    }

    public int getSourceColumnIndex(int columnIndex) {
        return sourceColumnIndexList.get(columnIndex).intValue();
    }

    /**
     * @return the column names in display order
     */
    public List getColumnList() {
        return new ArrayList<String>(columnNameList);
    }

    public Map getColumnWidthMap() {
        return new HashMap<String, Integer>(columnWidthMap);
    }

    /**
     * @return the width chosen for the column, or -1
     */
    public int getColumnWidth(String columnName) {
        Integer width = columnWidthMap.get(columnName);
        return width != null ? width.intValue() : -1;
    }

    public void setColumnWidth(String columnName, int width) {
        columnWidthMap.put(columnName, Integer.valueOf(width));
    }

    /**
     * Adds the widths of the map (column name to Number) to the chosen widths.
     */
    public void setColumnWidths(Map columnWidths) {
        for (Iterator iter = columnWidths.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            columnWidthMap.put((String) entry.getKey(), Integer.valueOf(((Number) entry.getValue()).intValue()));
        }
    }

    /**
     * Looks up each column's source index by name in the map (name to Integer). Columns not in
     * the map are removed.
     */
    public void resetColumnList(Map newColumnNameMap) {
        for (int columnIndex = columnNameList.size() - 1; columnIndex >= 0; columnIndex--) {
            Number sourceColumnIndex = (Number) newColumnNameMap.get(columnNameList.get(columnIndex));
            if (sourceColumnIndex != null) {
                sourceColumnIndexList.set(columnIndex, Integer.valueOf(sourceColumnIndex.intValue()));
            } else {
                removeColumn(columnIndex);
            }
        }
    }

    /**
     * Appends a column; a column of that name already present is left as it is.
     */
    public void addColumn(String columnName, int sourceColumnIndex) {
        if (findColumn(columnName) < 0) {
            columnNameList.add(columnName);
            sourceColumnIndexList.add(Integer.valueOf(sourceColumnIndex));
        }
    }

    public void removeColumn(int columnIndex) {
        columnNameList.remove(columnIndex);
        sourceColumnIndexList.remove(columnIndex);
    }

    /**
     * Swaps two columns of the display order.
     */
    public void swapColumns(int columnIndex, int otherColumnIndex) {
        String name = columnNameList.get(columnIndex);
        columnNameList.set(columnIndex, columnNameList.get(otherColumnIndex));
        columnNameList.set(otherColumnIndex, name);
        Integer sourceColumnIndex = sourceColumnIndexList.get(columnIndex);
        sourceColumnIndexList.set(columnIndex, sourceColumnIndexList.get(otherColumnIndex));
        sourceColumnIndexList.set(otherColumnIndex, sourceColumnIndex);
    }

    /**
     * Removes every column; the widths stay.
     */
    public void clear() {
        columnNameList.clear();
        sourceColumnIndexList.clear();
    }

    @Override
    public Object clone() {
        return new TableColumnPreference(this);
    }

    /**
     * Reads &lt;columns&gt; with a &lt;column&gt; per visible column (its name as text) and a
     * &lt;width name="..."&gt; per chosen width.
     */
    @Override
    public void fromXml(Element element) {
        clear();
        columnWidthMap.clear();
        for (Iterator iter = element.getChildren(COLUMN_TAG_NAME).iterator(); iter.hasNext();) {
            addColumn(((Element) iter.next()).getTextNormalize(), -1);
        }
        for (Iterator iter = element.getChildren(WIDTH_TAG_NAME).iterator(); iter.hasNext();) {
            Element widthElement = (Element) iter.next();
            setColumnWidth(widthElement.getAttributeValue(NAME_ATTRIBUTE_NAME),
                    Integer.parseInt(widthElement.getTextNormalize()));
        }
    }

    @Override
    public Element toXml() {
        Element element = new Element(COLUMNS_TAG_NAME);
        for (String columnName : columnNameList) {
            element.addContent(new Element(COLUMN_TAG_NAME).setText(columnName));
        }
        for (Map.Entry<String, Integer> entry : columnWidthMap.entrySet()) {
            Element widthElement = new Element(WIDTH_TAG_NAME).setText(entry.getValue().toString());
            widthElement.setAttribute(NAME_ATTRIBUTE_NAME, entry.getKey());
            element.addContent(widthElement);
        }
        return element;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int columnIndex = 0; columnIndex < columnNameList.size(); columnIndex++) {
            sb.append(columnNameList.get(columnIndex)).append(" (").append(sourceColumnIndexList.get(columnIndex))
                    .append(")\n");
        }
        return sb.toString();
    }
}
