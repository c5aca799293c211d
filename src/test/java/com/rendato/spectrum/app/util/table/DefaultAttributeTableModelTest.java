/*
 * Checks a DefaultAttributeTableModel through the stack the table panels put on it: a
 * ComputedTableModel, then a CachedTableModel, then a ColumnTableManager, all built from a
 * two-column config parsed from XML. setUp builds a fresh stack with three rows before each test,
 * so tests share only the class constants. Rows are written by attribute ID through the data
 * model's column map and read back by column name through the manager. Each assertion therefore
 * passes through filtering, sorting, paging and column hiding on the way out.
 */
package com.rendato.spectrum.app.util.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableSpecification;
import com.rendato.spectrum.app.util.table.render.CachedTableModel;
import com.rendato.spectrum.app.util.table.render.ComputedTableModel;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ExpressionParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A DefaultAttributeTableModel whose attributes come from a table config, shown through the
 * computed, cached and column-managed models the table panels stack on it.
 */
class DefaultAttributeTableModelTest {
    /**
     * The attribute IDs the two XML columns name. row() places values by them and the render
     * context reads by them; COUNT_ATTR is 65537 in decimal, the number the filter expression in
     * filterAndSortFollowRowChanges uses.
     */
    private static final int NAME_ATTR = 0x1006e;
    private static final int COUNT_ATTR = 0x10001;

    /**
     * Column order here is the order getColumnNameList reports, Name then Count; each column's
     * content is the attribute with the matching hex ID above.
     */
    private static final String TABLE_XML = "<table id='test-table'><column-list>"
            + "<column><name>Name</name><content><attribute>0x1006e</attribute></content></column>"
            + "<column><name>Count</name><content><attribute>0x10001</attribute></content></column>"
            + "</column-list></table>";

    private TableConfig tableConfig;
    private DefaultAttributeTableModel dataModel;
    /**
     * Top of the model stack; every column() read and every filter, sort, page or hide call goes
     * through it.
     */
    private ColumnTableManager manager;

    @BeforeEach
    void setUp() throws Exception {
        DefaultApplicationContext context = new DefaultApplicationContext("test");
        Element tableElement = new SAXBuilder().build(new StringReader(TABLE_XML)).getRootElement();
        TableSpecification specification = new TableSpecification();
        // TableConfig derives its attribute list and column list from this parsed specification,
        // so parsing must come before any model is built.
        specification.updateFromXML(tableElement, new TableModelParseContext(), new RefConfigFactory(context, "test"),
                null);
        tableConfig = new TableConfig(specification, context);

        // The data model's columns follow the config's attribute list, which is what lets row()
        // find indexes through getAttrColumnMap.
        dataModel = new DefaultAttributeTableModel(tableConfig.getAttributeList(), null);
        // Rows go in as a, b, c, so any unsorted, unfiltered view shows beta, alpha, gamma.
        dataModel.addRowsAndFire(List.of(row("a", "beta", 3), row("b", "alpha", 1), row("c", "gamma", 2)));

        ComputedTableModel computed = new ComputedTableModel(dataModel, tableConfig.getColumnList(),
                new TableModelRenderContext());
        manager = new ColumnTableManager(new CachedTableModel(computed), tableConfig,
                new ManagedTableModelRenderContext());
    }

    /**
     * Needs dataModel to exist already, since the value indexes come from its column map; the id
     * becomes the row key used by getRowById and changeRowsAndFire.
     */
    private ObjectRowList<String> row(String id, String name, int count) {
        ObjectRowList<String> row = new ObjectRowList<String>(id);
        row.setAt(dataModel.getAttrColumnMap().getColumnIndex(NAME_ATTR), name);
        row.setAt(dataModel.getAttrColumnMap().getColumnIndex(COUNT_ATTR), Integer.valueOf(count));
        return row;
    }

    /**
     * Reads what the manager currently shows, so the list reflects the active filter, sort order
     * and page, not the data model's rows.
     */
    private List<Object> column(String columnName) {
        List<Object> values = new ArrayList<Object>();
        int columnIndex = manager.findColumn(columnName);
        for (int rowIndex = 0; rowIndex < manager.getRowCount(); rowIndex++) {
            values.add(manager.getValueAt(rowIndex, columnIndex));
        }
        return values;
    }

    @Test
    void rowsAreReadByAttributeThroughTheRenderContext() {
        TableModelRenderContext renderContext = dataModel.getRenderContext();
        // b was the second row added, so getRowById gives 1 and the render context then reads that
        // row's attributes.
        renderContext.setRowIndex(dataModel.getRowById("b"));
        assertEquals("alpha", renderContext.getAttrValue(NAME_ATTR));
        assertEquals(1, renderContext.getAttrValue(COUNT_ATTR));
        assertEquals(List.of("Name", "Count"), manager.getColumnNameList());
        assertEquals(List.of("beta", "alpha", "gamma"), column("Name"));
    }

    @Test
    void filterAndSortFollowRowChanges() throws Exception {
        // Keeps rows whose count is above 1: beta (3) and gamma (2) stay, alpha (1) drops.
        manager.setFilter(ExpressionParser.parse("attrInt(65537) > 1", new TableModelParseContext()));
        manager.setSortColumns("Name", false, null, true, null, true);
        // gamma before beta shows that false here sorts Name descending.
        assertEquals(List.of("gamma", "beta"), column("Name"));

        // a new row passing the filter lands in its sorted place; one failing it stays out
        dataModel.addRowsAndFire(List.of(row("d", "delta", 5), row("e", "epsilon", 0)));
        // delta (5) passes and lands between gamma and beta in descending order; epsilon (0) fails
        // and is not shown.
        assertEquals(List.of("gamma", "delta", "beta"), column("Name"));

        // a change that makes a row fail the filter removes it, in a rebuild queued on the event thread
        dataModel.changeRowsAndFire(Collections.singletonList(
                new RowAttribute<String>("a", new Attribute<Integer>(COUNT_ATTR, 0))));
        // An empty task run with invokeAndWait returns only after the event thread has run
        // everything queued before it, including the rebuild.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of("gamma", "delta"), column("Name"));
        // 5 = the three setup rows plus d and e; rows hidden by the filter still count as source
        // rows.
        assertEquals(5, manager.getSourceRowCount());
    }

    @Test
    void simpleFilterMatchesColumnText() throws Exception {
        // Only "gamma" contains "mm".
        manager.setSimpleFilter("Name", "mm");
        assertEquals(List.of("gamma"), column("Name"));
        // Empty text on "All" lifts the simple filter, so all three rows show again.
        manager.setSimpleFilter("All", "");
        assertEquals(3, manager.getRowCount());
    }

    @Test
    void removedRowsLeaveIndexesConsistent() {
        // Removing a, at index 0, shifts b and c down by one; an id no longer present gives -1.
        dataModel.removeRowAndFire("a");
        assertEquals(0, dataModel.getRowById("b"));
        assertEquals(1, dataModel.getRowById("c"));
        assertEquals(-1, dataModel.getRowById("a"));
        assertEquals(List.of("alpha", "gamma"), column("Name"));
    }

    @Test
    void pagesAndHiddenColumns() {
        // Three rows at two per page give two pages; page 0 holds the first two rows in data
        // order.
        manager.setPageSize(2);
        assertEquals(2, manager.getPageCount());
        assertEquals(List.of("beta", "alpha"), column("Name"));
        manager.setCurrentPage(1);
        assertEquals(List.of("gamma"), column("Name"));
        // The manager's row indexes are relative to the current page: c is row 0 on page 1, and a,
        // on page 0, is not found.
        assertEquals(0, manager.getRowById("c"));
        assertEquals(-1, manager.getRowById("a"));

        manager.showHideColumns(null, List.of("Count"));
        assertEquals(List.of("Name"), manager.getColumnNameList());
        assertEquals(List.of("Count"), manager.getHiddenColumnNameList());
    }

    @Test
    void storedColumnPreferenceKeepsOnlyKnownColumns() throws Exception {
        // "Gone" is not in the config, so it should not survive resetColumnList below.
        TableColumnPreference stored = new TableColumnPreference(List.of("Count", "Gone", "Name"));
        stored.setColumnWidth("Name", 120);
        TableColumnPreference read = new TableColumnPreference();
        // Round-trips the preference through its XML form before the checks.
        read.fromXml(stored.toXml());
        read.resetColumnList(tableConfig.getColumnNameMap());
        // Gone is dropped and the stored order Count, Name is kept; the first shown column, Count,
        // is source column 1 in the XML.
        assertEquals(List.of("Count", "Name"), read.getColumnList());
        assertEquals(1, read.getSourceColumnIndex(0));
        assertEquals(120, read.getColumnWidth("Name"));

        // a column added to the specification is shown from its own index
        ColumnConfig extra = new ColumnConfig();
        extra.setName("Extra");
        tableConfig.getTableSpecification().addColumn(extra);
        TableConfig withExtra = new TableConfig(tableConfig.getTableSpecification(), new DefaultApplicationContext("test"));
        // Extra is appended as the third column, so the default preference maps its position 2 to
        // source index 2.
        assertEquals(2, withExtra.getDefaultColumnPreference().getSourceColumnIndex(2));
    }
}
