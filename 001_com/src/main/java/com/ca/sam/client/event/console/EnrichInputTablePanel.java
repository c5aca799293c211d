/*
 * Shows an editable grid of enrichment input parameters: each row pairs a parameter name in column
 * 0 with a value in column 1, and column 2 shows a preview of that value. A value may embed
 * ${pattern.name} references. An edit to column 1 reaches tableChanged, which runs parse to
 * substitute the values selected in the shared EventWizardPatternTablePanel, and a selection
 * change there reruns updatePreviewDetails over all rows. When the substituted text contains "fn:"
 * or "fx:", parse sends it to EventManagementUtil.getPreviewString and records the row in saveRow;
 * processEventResult later writes the returned preview and resumes the scan at the next row.
 * saveAttributes and loadSavedValues move the rows to and from numbered "attribute_N" settings
 * entries.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.JCommonTable;
import com.rendato.spectrum.app.swing.JPopupMenuDropShadow;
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
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class EnrichInputTablePanel extends JCommonPanel
        implements TableModelListener, EventResultProcessor {
    private JCommonTable attrTable;
    /**
     * Alert properties keyed by label, read once in init; they supply the names in attrs and the
     * choices of the column 1 editor.
     */
    private SortedMap<String, EventAlertPropertyInfo> USMPropertyMap;
    /**
     * Names that get no extra editor entry when initialize merges in the pattern table's columns:
     * every USM property name plus MatchPattern, GroupId and ClassName.
     */
    private ArrayList<String> attrs;
    /**
     * Stays null until initialize runs with a non-"map" type and a non-null map; while it is null,
     * initialize builds the column 1 editor.
     */
    protected SortedMap<String,List<String>> funcs;
    private EventWizardPatternTablePanel patternPanel;
    /**
     * Row whose preview waits for a server reply, or -1 when none is pending; parse sends no
     * second request while this is set, so at most one is outstanding.
     */
    private int saveRow = -1;
    /**
     * Set when a scan stopped or a row was left blank because a request was pending;
     * processEventResult then continues updatePreviewDetails after saveRow.
     */
    private boolean resumeFlag = false;
    /**
     * Resource keys for the header help popup, indexed by model column; slots 3 and 4 are reached
     * only for column 0, through helpAdd.
     */
    protected String[] columnToolTips = {null, null, null, null, null};
    protected String helpType;
    /**
     * Slot of columnToolTips used for model column 0: 0 by default, 3 for "jmethod" and 4 for
     * "script", as chosen in initialize.
     */
    protected int helpAdd;

    public EnrichInputTablePanel(ApplicationContext context,
            EventWizardPatternTablePanel patternPanel) {
        this(context,"Event",patternPanel);
    }

    public EnrichInputTablePanel(ApplicationContext context,
            String type, EventWizardPatternTablePanel patternPanel) {
        this.patternPanel = patternPanel;
        funcs = null;
        attrs = new ArrayList<String>();
        setLayout(new BorderLayout());
        // A ContextException from init is logged rather than thrown, so construction always
        // completes.
        try {
            init(type);
        } catch (ContextException e) {
            ErrorLog.logException(
                    "Exception while initializing event attribute table", e, true);
        }
    }

    private void init(String type) throws ContextException {
        EventAttributeTableModel model = new EventAttributeTableModel(true);
        // Puts "" into columns 0 and 1 of rows 0 to 9, because parse and saveAttributes call
        // indexOf and trim on these cells.
        for(int i=0;i<10;i++) {
            model.setValueAt("",i,0);
            model.setValueAt("",i,1);
        }
        USMPropertyMap = EventManagementUtil.getUSMAlertProperties(false);
        Set<String> keys = USMPropertyMap.keySet();
        for(String attr : keys) {
            EventAlertPropertyInfo prop = USMPropertyMap.get(attr);
            attrs.add(prop.name);
        }
        attrs.add("MatchPattern");
        attrs.add("GroupId");
        attrs.add("ClassName");
        helpAdd = 0;
        columnToolTips[0] = "SearchParameterHelp";
        columnToolTips[1] = "SearchValueHelp";
        columnToolTips[2] = "SearchPreviewHelp";
        columnToolTips[3] = "JavaParameterHelp";
        columnToolTips[4] = "ScriptParameterHelp";
        // For model columns after 0, the tooltip is the cell text. Empty text gives no tooltip,
        // text up to TOOLTIP_LIMIT is shown as is, and longer text is cut into
        // TOOLTIP_WIDTH-character lines joined by <br> inside <html>. With width W, text of length
        // 2W+5 becomes two full lines and a last line of 5 characters.
        attrTable = new JCommonTable(model) {
            public String getToolTipText(MouseEvent e) {
                String tip = null;
                String temp = null;
                Point pt = e.getPoint();
                int col = columnAtPoint(pt);
                int rcol = convertColumnIndexToModel(col);
                if (rcol > 0) {
                    int row = rowAtPoint(pt);
                    // JTable.getValueAt takes view indices, so the view column col is passed here;
                    // rcol only decides whether cell text is shown.
                    temp = getValueAt(row,col).toString();
                    int len = temp.length();
                    if (temp.length() == 0) tip = null;
                    else if (len > EventWizardOutputTablePanel.TOOLTIP_LIMIT) {
                        tip = "<html>";
                        while(len > EventWizardOutputTablePanel.TOOLTIP_WIDTH) {
                            tip += temp.substring(0,EventWizardOutputTablePanel.TOOLTIP_WIDTH);
                            tip += "<br>";
                            temp = temp.substring(EventWizardOutputTablePanel.TOOLTIP_WIDTH);
                            len -= EventWizardOutputTablePanel.TOOLTIP_WIDTH;
                        }
                        tip += temp + "</html>";
                    } else {
                        tip = temp;
                    }

                } else {
                    tip = super.getToolTipText(e);
                }
                return tip;
            }
        };
        attrTable.setBorder(BorderFactory.createEmptyBorder(3,3,3,0));
        TableModel eventAttrModel = attrTable.getModel();
        // Registered after the seeding loop, so the blank cells are not parsed; from here on, each
        // change to column 1 reruns parse for that row.
        eventAttrModel.addTableModelListener(this);
        attrTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        attrTable.setAutoCreateRowSorter(false);
        JTableHeader header = attrTable.getTableHeader();
        header.setReorderingAllowed(true);
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    JTableHeader header = (JTableHeader)e.getSource();
                    JTable table = header.getTable();

                    Point pt = e.getPoint();
                    int viewColumn = header.columnAtPoint(pt);
                    int column = table.convertColumnIndexToModel(viewColumn);
                    // Model column 0 is redirected to helpAdd, so the help for the name column
                    // follows the type given to initialize, while columns 1 and 2 keep slots 1 and
                    // 2.
                    if (column == 0) {
                        column = helpAdd;
                    }
                    JPopupMenuDropShadow menu = new JPopupMenuDropShadow();
                    menu.add(getString(columnToolTips[column]));
                    Component comp = e.getComponent();
                    menu.show(comp, pt.x, pt.y);
                }
            }
        });

        JScrollPane jcp = new JScrollPane(attrTable,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jcp.setBorder(BorderFactory.createEmptyBorder());

        ComponentUtils.setPreferredSize(jcp, attrTable, 11, 3);
        add( jcp );
        ListSelectionModel listSelModel = patternPanel.getSelectionModel();
        listSelModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // A new selection in the pattern table changes what ${...} references resolve to,
                // so every preview is recomputed from row 0.
                updatePreviewDetails(0);
            }
        });
    }

    /**
     * For type "map" the table is only disabled, and the editor, funcs and helpAdd keep their
     * earlier values.
     */
    public void initialize(SortedMap<String,List<String>> funcMap, String type) {
        if ("map".equals(type)) {
            attrTable.setEnabled(false);
        } else {
            attrTable.setEnabled(true);
            if (funcs == null) {
                funcs = funcMap;
                TableColumn col = attrTable.getColumnModel().getColumn(1);
                List<String> props = patternPanel.getColumnNames();
                SortedMap<String, EventAlertPropertyInfo> addMap =
                    new TreeMap<String, EventAlertPropertyInfo>();
                // Pattern table columns not already in attrs become plain properties without a
                // value list, keyed by their own name.
                for(String propName : props) {
                    if (!attrs.contains(propName)) {
                        EventAlertPropertyInfo addProperty = new EventAlertPropertyInfo();
                        addProperty.name = new String(propName);
                        addProperty.displayName = addProperty.name;
                        addProperty.values = null;

                        addMap.put(propName,addProperty);
                    }
                }
                // USM properties are put after the pattern columns, so the USM entry wins on a
                // shared key.
                Set<String> keys = USMPropertyMap.keySet();
                for(String label : keys) {
                    EventAlertPropertyInfo value = USMPropertyMap.get(label);

                    addMap.put(label,value);
                }
                col.setCellEditor(new PropertyCellEditor(USMPropertyMap, addMap,
                        funcs, attrTable,
                        Boolean.valueOf(false), Boolean.valueOf(false)));
            }
            helpType = type;
            if ("jmethod".equals(helpType)) {
                helpAdd = 3;
            } else if ("script".equals(helpType)) {
                helpAdd = 4;
            } else {
                helpAdd = 0;
            }
        }
    }

    /**
     * Each call installs a new column 0 editor built from the given records, replacing the
     * previous one.
     */
    public void loadEnrichmentValues(ArrayList<EventRecordProvider> list) {
        TableColumn col = attrTable.getColumnModel().getColumn(0);
        col.setCellEditor(new EnrichCellEditor(list));
    }

    /**
     * Reply to the request sent by parse. On success, the first PolicyRecord carrying
     * "previewExpression" fills column 2 of saveRow. Whatever the outcome, saveRow is then cleared
     * so that later parses can send again.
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
        // begin keeps the finished row, and an interrupted scan resumes one row later: a reply for
        // row 3 restarts updatePreviewDetails at row 4.
        int begin = saveRow;
        saveRow = -1;
        if (resumeFlag && begin > -1) {
            resumeFlag = false;
            begin++;
            updatePreviewDetails(begin);
        }
    }

    /**
     * Clears every row, then fills rows in order from attribute_1, attribute_2 and so on, stopping
     * at the first key that is missing or empty.
     */
    public void loadSavedValues(Map<String,String> map) {
        String buff = null;
        String attr, val;
        TableModel model = attrTable.getModel();
        int rows = model.getRowCount();
        for (int j = 0; j < rows; j++) {
            // Each write to column 1 fires tableChanged, so the previews are reset together with
            // the values.
            model.setValueAt("",j,1);
            model.setValueAt("",j,0);
        }
        int i = 1;
        int row = 0;
        for(buff = map.get("attribute_" + i);
            buff != null && buff.length() > 0;
            buff = map.get("attribute_" + i)) {
            // The entry splits at its first "=", so "host=a=b" gives name "host" and value "a=b".
            // An entry with no "=", or one that starts with it, is named "i" plus its number and
            // keeps its whole text as the value.
            int idx = buff.indexOf("=");
            if (idx > 0) {
                attr = buff.substring(0,idx);
                val = buff.substring(idx+1);
            } else {
                attr = "i" + i;
                val = buff;
            }
            model.setValueAt(attr, row, 0);
            model.setValueAt(val, row, 1);
            row++;
            i++;
        }
        attrTable.repaint();
    }
    /**
     * Returns at once while a request is pending. Otherwise it parses rows from start and stops at
     * the first row that sends a request, setting resumeFlag so processEventResult carries on. A
     * start at or past the row count clears both flags.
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
        // Only column 1 is handled, so the preview written to column 2 fires this listener again
        // without recursing.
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
     * Rows whose name and value are both non-blank are written as attribute_1, attribute_2 and so
     * on without gaps, because loadSavedValues stops at the first missing number. For example,
     * filled rows 0 and 2 become attribute_1 and attribute_2.
     */
    public void saveAttributes(Map settings) {
        String buff,val;
        TableModel model = attrTable.getModel();
        int j = 1;
        int rows = model.getRowCount();
        for (int i = 0; i < rows; i++) {
            buff = (String) model.getValueAt(i,0);
            val = (String) model.getValueAt(i,1);
            if (buff.trim().length() > 0 && val.trim().length() > 0) {
                settings.put("attribute_"+j, buff + "=" + val);
                j++;
            }
        }
    }

    /**
     * Replaces each ${pattern.name} with patternPanel.getSelectedValue(pattern, name). A "${" with
     * no closing "}" is kept as text, and the scan goes on after it.
     */
    private String parse(int row, String value) {
        int idx0,idx1,idx2;
        String pattern,name;
        StringBuffer preview = new StringBuffer();
        String remaining = value;
        String after;

        idx0 = remaining.indexOf("${");
        while(idx0 > -1) {
            preview.append(remaining.substring(0,idx0));
            after = remaining.substring(idx0+2);
            idx2 = after.indexOf("}");
            if (idx2 > -1) {
                remaining = after.substring(idx2+1);
                idx1 = after.indexOf(".");
                pattern = "";
                name = "";
                // The dot counts only if it lies before the closing brace. A reference without one
                // uses "pattern1", so "${ip}" reads pattern1's ip, and in "${a}.b" the name is
                // "a".
                if (idx1 > -1 && idx1 < idx2) {
                    pattern = after.substring(0,idx1);
                    name = after.substring(idx1+1,idx2);
                } else {
                    pattern = "pattern1";
                    name = after.substring(0,idx2);
                }
                preview.append(patternPanel.getSelectedValue(pattern, name));
            } else {
                // couldn't find "}"
                preview.append("${");
                remaining = after;
            }
            idx0 = remaining.indexOf("${");
        }
        // get stuff remaining if no more "${}"
        preview.append(remaining);

        // Text containing "fn:" or "fx:" is previewed by the server: the row is recorded in
        // saveRow and "" is returned until processEventResult fills the cell. If a request is
        // already pending, the row is left blank and resumeFlag asks for a later pass.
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
        } else if (saveRow == row) {
            saveRow = -1;
        }
        return preview.toString();
    }

    /**
     * Help texts come from EnrichPolicy's resources, as in the output panel.
     */
    private static String getString(String tag) {
        return ResourceManager.getString(EnrichPolicy.class, tag);
    }

}
