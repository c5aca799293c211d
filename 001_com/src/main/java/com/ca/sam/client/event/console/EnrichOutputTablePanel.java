/*
 * Shows the enrichment output mapping: one fixed row per allowed alert property in column 0, an
 * expression in column 1 that may embed ${pattern.name} references, and a preview in column 2.
 * init lays out the rows once from the USM alert properties, filtered through inProps, and attrs
 * keeps their names in row order. Edits to column 1 and selection changes in the shared pattern
 * table rerun parse, which substitutes pattern values and asks the server through
 * EventManagementUtil.getPreviewString when the text contains "fn:" or "fx:". processEventResult
 * writes the reply and resumes the scan. saveAttributes and loadSavedValues exchange the rows with
 * numbered "result_N" settings.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventAlertPropertyInfo;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.client.event.EventResultProcessor;
import com.ca.sam.common.event.EventRecordProvider;
import com.ca.sam.common.event.EventResult;
import com.ca.sam.common.event.PolicyRecord;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class EnrichOutputTablePanel extends JCommonPanel
        implements TableModelListener, EventResultProcessor {
    private EventDisplayTable attrTable;
    /**
     * Property names of the rows in model order: index k names row k, so loadSavedValues finds a
     * row with indexOf.
     */
    private final ArrayList<String> attrs;
    private SortedMap<String, EventAlertPropertyInfo> USMPropertyMap;
    /**
     * Every USM property name plus MatchPattern, GroupId and ClassName; pattern columns with these
     * names are left out of the editor map.
     */
    private ArrayList<String> menuAttrs;
    private final EventWizardPatternTablePanel patternPanel;
    /**
     * Names allowed as rows: nine fixed ones plus userAttribute1 to userAttribute10.
     */
    private final ArrayList<String> inProps;
    protected SortedMap<String,List<String>> funcs;
    protected String helpType;
    /**
     * Row waiting for a server preview, or -1; parse sends no second request while this is set.
     */
    private int saveRow = -1;
    /**
     * Tells processEventResult to continue the preview scan after the pending row.
     */
    private boolean resumeFlag = false;

    public EnrichOutputTablePanel(ApplicationContext context,
            EventWizardPatternTablePanel patternPanel) {
        this(context,"Event",patternPanel);
    }

    public EnrichOutputTablePanel(ApplicationContext context,
            String type, EventWizardPatternTablePanel patternPanel) {
        attrs = new ArrayList<String>();
        menuAttrs = new ArrayList<String>();
        this.patternPanel = patternPanel;
        funcs = null;
        setLayout(new BorderLayout());
        inProps = new ArrayList<String>();
        inProps.add("Assignee");
        inProps.add("ImpactedEntities");
        inProps.add("Message");
        inProps.add("RelatedAlerts");
        inProps.add("RelatedIncident");
        inProps.add("RelatedIncidentUrl");
        inProps.add("TenantID");
        inProps.add("UrlParams");
        inProps.add("Severity");
        // The bound is inclusive, so the added names run from userAttribute1 to userAttribute10.
        for(int l=1;l<=10;l++) {
            String attr = "userAttribute" + l;
            inProps.add(attr);
        }
        try {
            init(type);
        } catch (ContextException e) {
            ErrorLog.logException(
                    "Exception while initializing event attribute table", e, true);
        }
    }

    private void init(String type) throws ContextException {
        EventAttributeTableModel model = new EventAttributeTableModel();
        USMPropertyMap = EventManagementUtil.getUSMAlertProperties(false);
        Set<String> keys = USMPropertyMap.keySet();
        // Column 0 gets each included property's map key while attrs gets its name, both at index
        // k, so row k and attrs index k describe the same property; saveAttributes maps the key
        // back to the name through USMPropertyMap.
        int k = 0;
        for(String attr : keys) {
            EventAlertPropertyInfo prop = USMPropertyMap.get(attr);
            if (isIncluded(prop.name)) {
                attrs.add(prop.name);
                model.setValueAt(attr,k,0);
                k++;
            }
            // Every property goes into menuAttrs, whether or not it becomes a row.
            menuAttrs.add(prop.name);
        }
        menuAttrs.add("MatchPattern");
        menuAttrs.add("GroupId");
        menuAttrs.add("ClassName");
        attrTable = new EventDisplayTable( model );
        attrTable.setBorder(BorderFactory.createEmptyBorder(3,3,3,0));
        TableModel eventAttrModel = attrTable.getModel();
        eventAttrModel.addTableModelListener(this);
        attrTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        // Sorting changes only the view; the model row indexes used by attrs and saveRow stay the
        // same.
        attrTable.setAutoCreateRowSorter( true );
        JTableHeader header = attrTable.getTableHeader();
        header.setReorderingAllowed(true);
        // Help for columns 0 and 2 is fixed here, while initialize sets the column 1 help
        // according to the type.
        attrTable.setColumnHelp(0,getString("EnrichAttrHelp"));
        attrTable.setColumnHelp(2,getString("EnrichPreviewHelp"));
        JScrollPane jcp = new JScrollPane(
                attrTable,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jcp.setBorder(BorderFactory.createEmptyBorder());

        ComponentUtils.setPreferredSize(jcp, attrTable, 15, 3);
        add( jcp );
        ListSelectionModel listSelModel = patternPanel.getSelectionModel();
        listSelModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // A new selection in the pattern table changes what references resolve to, so all
                // previews are recomputed from row 0.
                updatePreviewDetails(0);
            }
        });
    }

    /**
     * Builds the column 1 editor only while funcs is null, that is, on the first call with a
     * non-null map. The column 1 help is refreshed on every call: "jdbc" picks the JDBC text, and
     * any other type the general one.
     */
    public void initialize(SortedMap<String,List<String>> funcMap, String type) {
        if (funcs == null) {
            funcs = funcMap;
            TableColumn col = attrTable.getColumnModel().getColumn(1);
            SortedMap<String, EventAlertPropertyInfo> addMap = buildEditMap();
            col.setCellEditor(new EnrichCellEditor(null,
                    funcs, addMap));
        }
        if ("jdbc".equals(type)) {
            helpType = "EnrichJDBCValueHelp";
        } else {
            helpType = "EnrichValueHelp";
        }
        attrTable.setColumnHelp(1,getString(helpType));
    }

    /**
     * Replaces the column 1 editor with one that also offers the given records. It rebuilds the
     * edit map so that the current pattern columns are included, and reuses the current funcs.
     */
    public void loadEnrichmentValues(ArrayList<EventRecordProvider> list) {
        TableColumn col = attrTable.getColumnModel().getColumn(1);
        SortedMap<String, EventAlertPropertyInfo> addMap = buildEditMap();
        col.setCellEditor(new EnrichCellEditor(list,
                funcs, addMap));
    }

    /**
     * Merges the pattern table's column names that are not in menuAttrs, as properties without
     * values keyed by name, with all USM properties; the USM entries are put last and win on a
     * shared key.
     */
    private SortedMap<String, EventAlertPropertyInfo> buildEditMap() {
        SortedMap<String, EventAlertPropertyInfo> extendedMap =
                new TreeMap<String, EventAlertPropertyInfo>();
        List<String> props = patternPanel.getColumnNames();
        for(String propName : props) {
            if (!menuAttrs.contains(propName)) {
                EventAlertPropertyInfo addProperty = new EventAlertPropertyInfo();
                addProperty.name = new String(propName);
                addProperty.displayName = addProperty.name;
                addProperty.values = null;
                extendedMap.put(addProperty.displayName,addProperty);
            }
        }
        Set<String> keys = USMPropertyMap.keySet();
        for(String label : keys) {
            EventAlertPropertyInfo value = USMPropertyMap.get(label);
            extendedMap.put(label,value);
        }
        return extendedMap;
    }
    /**
     * Fills column 2 of saveRow from the first successful PolicyRecord carrying
     * "previewExpression", then clears saveRow. If the scan was cut short, it resumes at the next
     * row, for example at row 5 after a reply for row 4.
     */
    public void processEventResult(EventResult eventResult) {
        if (EventManagementUtil.resultSuccess(eventResult,this)) {
            ArrayList<EventRecordProvider> eventRecords  = eventResult.getEventRecords();
            if (eventRecords != null) {
                for(EventRecordProvider record : eventRecords) {
                    if (record instanceof PolicyRecord) {
                        HashMap<String,String> map = ((PolicyRecord)record).getPolicyMap();
                        String preview = map.get("previewExpression");
                        if (preview != null && saveRow > -1) {
                            TableModel model = attrTable.getModel();
                            model.setValueAt(preview, saveRow, 2);
                            attrTable.repaint();
                            break;
                        }
                    }
                }
            }
        }
        int begin = saveRow;
        saveRow = -1;
        if (resumeFlag && begin > -1) {
            resumeFlag = false;
            begin++;
            updatePreviewDetails(begin);
        }
    }

    /**
     * Clears every expression but keeps the fixed names, then reads result_1, result_2 and so on
     * until a key is missing or empty.
     */
    public void loadSavedValues(Map<String,String> map) {
        String buff = null;
        String attr, val;
        TableModel model = attrTable.getModel();
        int rows = model.getRowCount();
        for(int j=0; j < rows; j++) {
            model.setValueAt("",j,1);
        }
        int i = 1;
        for (buff = map.get("result_"+i);
             buff != null && buff.length() > 0;
             buff = map.get("result_"+i))
        {
            // Each entry splits at its first "=" into a property name and an expression, and the
            // name selects the row through attrs. "Severity=${pattern1.sev}" fills the Severity
            // row if there is one; names with no row are skipped.
            int idx = buff.indexOf("=");
            attr = buff.substring(0,idx);
            val = buff.substring(idx+1);
            int row = attrs.indexOf(attr);
            if (row >= 0 && row < rows) {
                model.setValueAt(val, row, 1);
            }
            i++;
        }
    }
    /**
     * Returns at once while a request is pending. Otherwise it parses rows from start and stops at
     * the row that sends a request, leaving resumeFlag set for processEventResult. A start at or
     * past the row count clears both flags.
     */
    public void updatePreviewDetails(int start) {
        if (saveRow > -1) return;

        String value,preview;
        TableModel model = attrTable.getModel();
        int rows = model.getRowCount();
        if (start < rows) {
            for(int i = start; i < rows; i++) {
                value = ((String)model.getValueAt(i,1));
                preview = parse(i,value);
                model.setValueAt(preview,i,2);
                if (saveRow > -1) {
                    resumeFlag = true;
                    break;
                }
            }
        } else {
            resumeFlag = false;
            saveRow = -1;
        }
        attrTable.repaint();
    }

    public void tableChanged(TableModelEvent e) {
        int col = e.getColumn();
        // Only column 1 is handled, so writing the preview into column 2 does not trigger parse
        // again.
        if (col == 1) {
            String value, preview;
            TableModel model = attrTable.getModel();
            int row = e.getFirstRow();
            value = (String)model.getValueAt(row,1);
            preview = parse(row,value);
            model.setValueAt(preview,row,2);
            attrTable.repaint();
        }
    }

    /**
     * Rows with a non-blank expression are written as result_1, result_2 and so on without gaps.
     * Each holds the property name found for the column 0 key, then "=", then the expression,
     * which loadSavedValues reads back by name.
     */
    public void saveAttributes(Map settings) {
        String buff,val;
        TableModel model = attrTable.getModel();
        int j = 1;
        int rows = model.getRowCount();
        for (int i = 0; i < rows; i++) {
            buff = (String) model.getValueAt(i,0);
            EventAlertPropertyInfo info = USMPropertyMap.get(buff);
            val = (String) model.getValueAt(i,1);
            if (buff.trim().length() > 0 && val.trim().length() > 0) {
                settings.put("result_"+j, info.name + "=" + val);
                j++;
            }
        }
    }

    /**
     * Replaces each ${pattern.name} with the value selected in the pattern table, and keeps an
     * unmatched "${" as text.
     */
    private String parse(int row, String value) {
        int idx0,idx1,idx2;
        StringBuffer preview = new StringBuffer();
        String remaining = value;
        String pattern,name;
        String after;

        idx0 = remaining.indexOf("${");
        while(idx0 > -1) {
            preview.append(remaining.substring(0,idx0));
            after = remaining.substring(idx0+2);
            idx2 = after.indexOf("}");
            if (idx2 > -1) {
                remaining = after.substring(idx2+1);
                idx1 = after.indexOf(".");
                // Unlike the input panel, a reference with no dot before "}" is not resolved:
                // "${host}" stays in the preview as written.
                if (idx1 > -1 && idx1 < idx2) {
                    pattern = after.substring(0,idx1);
                    name = after.substring(idx1+1,idx2);
                    preview.append(patternPanel.getSelectedValue(pattern, name));
                } else {
                    // no "." before "}", keep the reference as written
                    preview.append("${");
                    preview.append(after.substring(0,idx2));
                    preview.append("}");
                }
            } else {
                // couldn't find "}"
                preview.append("${");
                remaining = after;
            }
            idx0 = remaining.indexOf("${");
        }
        // get stuff remaining if no more "${}"
        preview.append(remaining);

        // Text containing "fn:" or "fx:" is previewed by the server: the row goes into saveRow and
        // "" is shown until the reply arrives. If a request is already pending, the row is left
        // blank and resumeFlag is set.
        idx0 = preview.indexOf("fn:");
        if (idx0 == -1) {
            idx0 = preview.indexOf("fx:");
        }
        if (idx0 > -1) {
            if (saveRow > -1) {
                resumeFlag = true;
                return "";
            }
            saveRow = row;
            EventManagementUtil.getPreviewString(this, preview.toString(),this);
            preview = new StringBuffer();
        }
        return preview.toString();
    }

    /**
     * Row filter for init: true only for names listed in inProps.
     */
    private boolean isIncluded(String attr) {
        if (inProps.contains(attr)) return true;
        return false;
    }

    /**
     * Help texts come from EnrichPolicy's resources, as in the input panel.
     */
    private static String getString(String tag) {
        return ResourceManager.getString(EnrichPolicy.class, tag);
    }

}
