/*
 * Shows an editable three-column table (property label, value expression, preview) that maps event
 * or raw input onto USM alert properties, and turns the table into policy settings and validation
 * messages. init builds one row per non-excluded USM property, and initialize installs the
 * value-column editor. Each edit to a value runs parse, which fills `${pattern.name}` tokens from
 * the pattern provider. Values containing `fn:` or `fx:` are sent off for evaluation: saveRow
 * marks the waiting row, and processEventResult writes the answer and resumes the preview pass.
 * For Raw panels, rawMaps holds the value mappings behind `Map(...)` values; loadSavedValues and
 * saveAttributes move these, and the row values, to and from a settings map.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.topo.client.util.CreateModelPanel;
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
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class EventWizardOutputTablePanel extends JCommonPanel
        implements TableModelListener, EventResultProcessor {

    public static int TOOLTIP_LIMIT = 59;
    public static int TOOLTIP_WIDTH = 40;
    /**
     * A value of the form `Map(a,b)` names comma-separated raw columns whose values are translated
     * through this row's EventRawMap; loadSavedValues writes this form and parse expands it.
     */
    public static String MAP_BEGIN = "Map(";
    public static String MAP_SEPARATOR = ",";
    public static String MAP_END = ")";
    /**
     * Tokens look like `${pattern1.Severity}`; when the separator is absent, as in `${Severity}`,
     * parse uses this default pattern name.
     */
    public static String DEFAULT_PATTERN = "pattern1";
    public static String BEGIN_PATTERN = "${";
    public static String PATTERN_SEPARATOR = ".";
    public static String END_PATTERN = "}";
    /**
     * Either prefix anywhere in a substituted value makes parse send the value off for
     * asynchronous evaluation, and makes isEnumOk skip validation.
     */
    public static String FUNC1 = "fn:";
    public static String FUNC2 = "fx:";
    /**
     * Appended to column-0 labels of required properties, for example "Summary *"; code that needs
     * the bare label removes exactly this many characters from the end.
     */
    public static String REQSUF = " *";
    public static String MDRELEMID = "MdrElementID";
    public   AbstractPolicyPage parent;
    /**
     * Static, so all panels share it; each init overwrites it with a bold version of its own table
     * font.
     */
    private  static Font boldFont = null;
    private  EventDisplayTable attrTable;
    /**
     * Model row k holds property attrs.get(k), because init adds to this list and to the model in
     * step; other methods map names to rows with indexOf.
     */
    private  ArrayList<String> attrs;
    /**
     * Keyed by the label shown in column 0 without the required suffix, which is how isEnumOk
     * looks properties up.
     */
    private  SortedMap<String, EventAlertPropertyInfo> USMPropertyMap = null;
    private  EventWizardTableProvider patternPanel;
    /**
     * Excluded properties get no row; reqProps, enumProps and metricProps drive the checks in the
     * validation methods.
     */
    private  ArrayList<String> exProps;
    private  ArrayList<String> reqProps;
    private  ArrayList<String> enumProps;
    private  ArrayList<String> metricProps;
    /**
     * Stays null until initialize receives a non-null map; after that, later initialize calls keep
     * the existing cell editor.
     */
    protected SortedMap<String, List<String>> funcs;
    /**
     * Model row whose preview awaits an asynchronous evaluation, or -1 when none is pending; while
     * it is set, updatePreviewDetails does nothing.
     */
    private  int saveRow = -1;
    /**
     * Set when a preview pass stopped at a pending row, so processEventResult continues the pass
     * from the next row.
     */
    private  boolean resumeFlag = false;
    /**
     * True only during loadSavedValues, so tableChanged ignores the bulk writes made there.
     */
    private  boolean loadingFlag = false;
    private  String currentType = "";
    /**
     * At most one map per USM property name in normal use; findMap matches names without regard to
     * case.
     */
    private  ArrayList<EventRawMap> rawMaps;
    protected String connType = "";
    protected boolean inferredCIs = false;

    public EventWizardOutputTablePanel(ApplicationContext context, 
            EventWizardPatternTablePanel patternPanel)
    {
        this(null, context, "Event", patternPanel);
    }

    public EventWizardOutputTablePanel(ApplicationContext context, String type, 
            EventWizardTableProvider patternPanel)
    {
        this(null, context, type, patternPanel);
    }

    public EventWizardOutputTablePanel(AbstractPolicyPage page, 
            String type, EventWizardTableProvider patternPanel)
    {
        this(page, null, type, patternPanel);
    }

    /**
     * Builds the exclusion, required and metric lists before init, because init calls isIncluded
     * and isRequired while it creates rows. A ContextException from init is logged and not passed
     * to the caller.
     */
    public EventWizardOutputTablePanel(AbstractPolicyPage page, 
            ApplicationContext context, String type, EventWizardTableProvider patternPanel) {
        super();

        attrs = new ArrayList<String>();
        rawMaps = new ArrayList<EventRawMap>();
        parent = page;
        this.patternPanel = patternPanel;
        funcs = null;
        setLayout(new BorderLayout());

        exProps = new ArrayList<String>();
        exProps.add("MdrProdInstance");
        exProps.add("MdrProduct");
        // Event panels also hide timing and repeat-count properties. ReportTimestamp is both
        // excluded and required here; exclusion wins, because init checks isIncluded first and
        // areRequiredValuesOk also requires isIncluded.
        if ("Event".equals(type))
        {
            exProps.add("ElapsedTime");
            exProps.add("ReportTimestamp");
            exProps.add("RetireTimestamp");
            exProps.add("RepeatCount");
        }

        reqProps = new ArrayList<String>();
        reqProps.add("AlertType");
        reqProps.add("AlertedMdrElementID");
        reqProps.add("AlertedMdrProdInstance");
        reqProps.add("AlertedMdrProduct");
        reqProps.add(MDRELEMID);
        reqProps.add("MdrProdInstance");
        reqProps.add("MdrProduct");
        reqProps.add("OccurrenceTimestamp");
        reqProps.add("ReportTimestamp");
        reqProps.add("Severity");
        reqProps.add("Summary");

        enumProps = new ArrayList<String>();

        metricProps = new ArrayList<String>();
        metricProps.add("MetricName");
        metricProps.add("MetricType");
        metricProps.add("MetricDataType");
        metricProps.add("MetricUnitDefinition");

        try {
            init(type);
        }
        catch (ContextException ce) {
            ErrorLog.logException("Exception while initializing event attribute table", ce, true);
        }
    }

    /**
     * Must run only once per panel, from the constructor, since it adds to attrs and creates the
     * table and listeners.
     */
    private void init(String type) throws ContextException
    {
        currentType = new String(type);

        // set up the model used for the main details view
        EventAttributeTableModel model = new EventAttributeTableModel();

        // Fills USMPropertyMap, which the loop below and all later lookups depend on.
        getUSMAlertProperties();

        Set<String> keys = USMPropertyMap.keySet();
        int k = 0;

        // SortedMap iteration gives rows in label order, and k only counts included properties, so
        // rows stay contiguous: an excluded property takes no row and the next included one uses
        // its index.
        for (String attr : keys)
        {
            EventAlertPropertyInfo prop = USMPropertyMap.get(attr);

            if (isIncluded(prop.name))
            {
                attrs.add(prop.name);
                if (isRequired(prop.name))
                {
                    // For example, label "Severity" becomes "Severity *".
                    String temp = attr + REQSUF;
                    model.setValueAt(temp, k, 0);
                }
                else
                {
                    model.setValueAt(attr, k, 0);
                }

                // Only properties with two or more allowed values are validated as enumerations; a
                // null or single-value list is not.
                if (prop.values != null &&
                        prop.values.size() > 1)
                {
                    enumProps.add(prop.name);
                }

                // Only Event panels get default values, and userAttr properties start blank; Raw
                // panels start with every value empty.
                if (currentType.equals("Event") &&
                        !prop.name.startsWith("userAttr"))
                {
                    String prefix = "";
                    if (prop.isExtension)
                    {
                        // Extension properties are addressed with this prefix inside the token,
                        // for example `${pattern1.usm-core2:Name}`.
                        prefix = "usm-core2:";
                    }
                    String startVal = null;
                    if (prop.name.equals(MDRELEMID))
                    {
                        // This default contains `fx:`, so the preview for this row is always
                        // evaluated asynchronously.
                        startVal = "fx:uniqueidentifier()";
                    }
                    else
                    {
                        startVal = BEGIN_PATTERN + DEFAULT_PATTERN +
                                PATTERN_SEPARATOR + prefix + prop.name + END_PATTERN;
                    }
                    model.setValueAt(startVal, k, 1);
                }
                ++k;
            }
        }

        attrTable = new EventDisplayTable(model);
        attrTable.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 0));
        // The panel listens to its own model so that an edit in column 1 refreshes the preview
        // through tableChanged.
        attrTable.getModel().addTableModelListener(this);
        attrTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        // Once sorting is on, view rows can differ from model rows, so the renderer and
        // areRequiredValuesOk convert a view row with convertRowIndexToModel before indexing
        // attrs.
        attrTable.setAutoCreateRowSorter(true);
        boldFont = attrTable.getFont().deriveFont(java.awt.Font.BOLD);

        // make the main column bold for required properties
        TableColumn col = attrTable.getColumnModel().getColumn(0);
        col.setCellRenderer(new javax.swing.table.
                DefaultTableCellRenderer() {
            @Override
            public java.awt.Component getTableCellRendererComponent(JTable
                    table, Object value, boolean isSelected, boolean hasFocus, 
                    int row, int column) {
                Component cell = super.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, column);
                int mRow = table.convertRowIndexToModel(row);
                // Required status is judged from attrs by model row, not from the label text, so
                // it stays correct after sorting.
                String name = attrs.get(mRow);

                if (isRequired(name))
                {
                    cell.setFont(boldFont);
                    if (!isSelected)
                    {
                        // Both branches set the background because the default renderer reuses one
                        // component for every cell; without the white reset, yellow would carry
                        // over into rows that are not required.
                        cell.setBackground(Color.YELLOW);
                    }
                }
                else if (!isSelected)
                {
                    cell.setBackground(Color.WHITE);
                }

                return cell;
            }
        });
        
        JTableHeader header = attrTable.getTableHeader();
        header.setReorderingAllowed(true);
        attrTable.setColumnHelp(0, getString("USMAttrHelp"));
        attrTable.setColumnHelp(1, getString("EventValueHelp"));
        attrTable.setColumnHelp(2, getString("PreviewHelp"));

        JScrollPane jcp = new JScrollPane(attrTable,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jcp.setBorder(BorderFactory.createEmptyBorder());
        ComponentUtils.setPreferredSize(jcp, attrTable, 
                26,
                3);
        add(jcp);
        // The footer text comes from CreateModelPanel's resources, not this class's.
        add(new JLabel(ResourceManager.getString(CreateModelPanel.class, "requiredLabel")),
                            BorderLayout.PAGE_END);

        // listen for changes to the selected pattern
        ListSelectionModel listSelModel = patternPanel.getSelectionModel();
        // parse reads token values through patternPanel.getSelectedValue, so a new pattern
        // selection re-runs every preview from row 0.
        listSelModel.addListSelectionListener(
            new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    updatePreviewDetails(0);
                }
            }
        );
    }
    
    /**
     * connType and inferredCIs are replaced on every call, but the editor is built only while
     * funcs is null; passing a null funcMap leaves funcs null, so the next call builds the editor
     * again.
     */
    public void initialize(SortedMap<String, List<String>> funcMap, String connType, String inferred)
    {
        this.connType = connType;
        if ("true".equals(inferred))
        {
            this.inferredCIs = true;
        }
        else
        {
            this.inferredCIs = false;
        }
        
        if (funcs == null)
        {
            funcs = funcMap;

            // set up the cell editor for the value column
            TableColumn col = attrTable.getColumnModel().getColumn(1);
            PropertyCellEditor pce = null;
            List<String> props = patternPanel.getColumnNames();

            // if the type is event, also offer pattern columns that are not USM attributes
            if (currentType.equals("Event"))
            {
                // Pattern columns that are not row properties, not excluded and not hidden by
                // isMenuAttribute are offered as extra choices; AssociatedCI_ columns are kept
                // here because useCIs is true.
                SortedMap<String, EventAlertPropertyInfo> addMap =
                    new TreeMap<String, EventAlertPropertyInfo>();

                for (String propName : props)
                {
                    if (!attrs.contains(propName) && 
                            isIncluded(propName) && isMenuAttribute(propName, true))
                    {
                        EventAlertPropertyInfo addProperty = new EventAlertPropertyInfo();
                        addProperty.name = new String(propName);
                        addProperty.displayName = addProperty.name;
                        addProperty.values = null;
                        addMap.put(propName, addProperty);
                    }
                }
                // With no extra columns, the editor gets only the USM map. Otherwise every USM
                // entry is copied into addMap after the extras, so on a shared key the USM entry
                // wins.
                if (addMap.size() == 0)
                {
                    pce = new PropertyCellEditor(USMPropertyMap, funcs, attrTable);
                }
                else
                {
                    Set<String> keys = USMPropertyMap.keySet();
                    for (String label : keys)
                    {
                        EventAlertPropertyInfo value = USMPropertyMap.get(label);
                        addMap.put(label, value);
                    }
                    pce = new PropertyCellEditor(USMPropertyMap, addMap, funcs, attrTable);
                }
                // Gives the editor a reference to this panel.
                pce.setPanel(this);
            }
            else
            {
                // raw event
                SortedMap<String, EventAlertPropertyInfo> rawMap =
                    new TreeMap<String, EventAlertPropertyInfo>();

                // A null column list leaves the raw editor with an empty column map.
                if (props != null)
                {
                    for (String name : props)
                    {
                        if (isMenuAttribute(name, false))
                        {
                            EventAlertPropertyInfo rawProperty = new EventAlertPropertyInfo();
                            rawProperty.name = new String(name);
                            rawProperty.displayName = rawProperty.name;
                            rawProperty.values = null;
                            // Keys are lowercased, so columns differing only in case collapse into
                            // one entry, and the later column wins.
                            rawMap.put(name.toLowerCase(), rawProperty);
                        }
                    }
                }

                pce = new PropertyCellEditor(USMPropertyMap, rawMap, funcs, attrTable, 
                        Boolean.valueOf(false), Boolean.valueOf(true));
                pce.setPanel(this);
            }

            col.setCellEditor(pce);
        }
    }

    /**
     * Receives the answer to the request made in parse. On success, the first PolicyRecord
     * carrying previewExpression fills column 2 of saveRow. If the result fails, or has no such
     * record, the row keeps the empty preview that parse gave it.
     */
    @Override
    public void processEventResult(EventResult eventResult)
    {
        if (EventManagementUtil.resultSuccess(eventResult, this))
        {
            ArrayList<EventRecordProvider> eventRecords = eventResult.getEventRecords();

            if (eventRecords != null)
            {
                for (EventRecordProvider record : eventRecords)
                {
                    if (record instanceof PolicyRecord)
                    {
                        HashMap<String, String> map = ((PolicyRecord) record).getPolicyMap();
                        String preview = map.get("previewExpression");

                        // As soon as we find the expression to parse, set the preview
                        // and exit

                        if (preview != null && saveRow > -1)
                        {
                            TableModel model = attrTable.getModel();

                            // Writing column 2 fires tableChanged, which ignores every column
                            // except 1, so this does not parse again.
                            model.setValueAt(preview, saveRow, 2);
                            attrTable.repaint();
                            break;
                        }
                    }
                }
            }
        }

        // saveRow must be cleared before resuming, because updatePreviewDetails returns at once
        // while an evaluation is pending.
        int begin = saveRow;
        saveRow = -1;

        // if there is another value to parse, continue

        if (resumeFlag && begin > -1)
        {
            resumeFlag = false;
            begin++;
            updatePreviewDetails(begin);
        }
    }

    /**
     * Reads keys actionproperty_1_1, actionproperty_1_2 and so on until one is missing or empty.
     * Each value is "attr=value", split at the first '=', so the value part may itself contain
     * '='. Names that match no row are skipped, and previews are not recomputed here.
     */
    public void loadSavedValues(Map map)
    {
        TableModel model = attrTable.getModel();
        int rows = model.getRowCount();
        // Suppresses tableChanged, so these writes neither parse previews nor drop raw maps.
        loadingFlag = true;

        // load normal values

        int i = 1;
        String buff = (String)map.get("actionproperty_1_"+i);

        while (buff != null && buff.length() > 0)
        {
            int idx = buff.indexOf("=");
            String attr = buff.substring(0, idx);
            String val = buff.substring(idx+1);

            // Saved names of extension properties carry this prefix, but attrs holds bare names,
            // so the prefix is removed before the lookup.
            if (attr.startsWith("usm-core2:"))
            {
                attr = attr.substring("usm-core2:".length());
            }

            int row = attrs.indexOf(attr);

            if (row >= 0 && row < rows)
            {
                model.setValueAt(val, row, 1);
            }

            ++i;
            buff = (String)map.get("actionproperty_1_"+i);
        }

        // now load raw values, if necessary

        rawMaps.clear();

        // rawMaps was cleared above for every type, so only Raw panels end up with maps. Here
        // propertymap_1_i is "rawAttr=usmAttr" and propertymap_1_i_k is "rawValue=usmValue"; for
        // example, "sev=Severity" with sub-key "crit=Critical" adds the row (sev, crit, Critical)
        // to the Severity map.
        if (currentType.equals("Raw"))
        {
            i = 1;
            String root = "propertymap_1_" + i;
            buff = (String)map.get(root);

            while (buff != null && buff.length() > 0)
            {
                int indx = buff.indexOf("=");
                String rawAttr = buff.substring(0, indx);
                String usmAttr = buff.substring(indx+1);
                // Several entries that target the same USM property merge into one map.
                EventRawMap rMap = findMap(usmAttr);
                if (rMap == null)
                {
                    rMap = new EventRawMap(usmAttr);
                    rawMaps.add(rMap);
                }

                int k = 1;
                String mapVal = (String)map.get(root+"_"+k);

                while (mapVal != null && mapVal.length() > 0)
                {
                    int ind = mapVal.indexOf("=");
                    String rawMapping = mapVal.substring(0, ind);
                    String usmVal = mapVal.substring(ind+1);

                    rMap.putRow(rawAttr, rawMapping, usmVal);

                    ++k;
                    mapVal = (String)map.get(root+"_"+k);
                }

                ++i;
                root = "propertymap_1_" + i;
                buff = (String)map.get(root);
            }

            // Each mapped property's value becomes `Map(` plus its unique raw attribute names
            // joined by commas plus `)`, for example `Map(sev,level)`.
            if (rawMaps.size() > 0)
            {
                StringBuffer sb = new StringBuffer();

                for (int j = 0 ; j < rawMaps.size() ; ++j)
                {
                    sb.setLength(0);
                    sb.append(MAP_BEGIN);

                    EventRawMap erMap = rawMaps.get(j);
                    String usm = erMap.getName();

                    for (int k = 0 ; (buff = erMap.getUniqueAttr(k)) != null ; ++k)
                    {
                        if (k > 0)
                        {
                            sb.append(MAP_SEPARATOR);
                        }
                        sb.append(buff);
                    }

                    sb.append(MAP_END);
                    int mRow = attrs.indexOf(usm);
                    model.setValueAt(sb.toString(), mRow, 1);
                }
            }
        }

        loadingFlag = false;
        attrTable.repaint();
    }

    /**
     * Fills column 2 from row start onward and stops at the first row whose parse started an
     * asynchronous evaluation. A call made while an evaluation is pending is dropped, for example
     * a pattern selection change during a pending evaluation.
     */
    public void updatePreviewDetails(int start)
    {
        if (saveRow > -1)
        {
            // still waiting on an expression evaluation
            return;
        }

        TableModel model = attrTable.getModel();
        int rows = model.getRowCount();

        if (start < rows)
        {
            for (int i = start ; i < rows ; ++i)
            {
                String value = (String)model.getValueAt(i, 1);
                String preview = parse(i, value);
                // Column-2 writes do not trigger parsing again, because tableChanged only handles
                // column 1.
                model.setValueAt(preview, i, 2);

                if (saveRow > -1)
                {
                    // waiting on an expression evaluation result
                    resumeFlag = true;
                    break;
                }
            }
        }
        else
        {
            // A start past the last row ends the pass and clears any pending state.
            resumeFlag = false;
            saveRow = -1;
        }

        attrTable.repaint();
    }

    @Override
    public void tableChanged(TableModelEvent e)
    {
        if (loadingFlag)
        {
            // ignore any traffic while loading saved values
            return;
        }

        // Only column-1 changes matter; events for all columns report -1 here and are ignored, as
        // are edits to the label and preview columns.
        int col = e.getColumn();

        if (col == 1)
        {
            // only worry if actual value changed, not label
            TableModel model = attrTable.getModel();
            // Only the first row of the event is refreshed, which fits single-cell edits.
            int row = e.getFirstRow();
            String value = (String)model.getValueAt(row, 1);
            String preview = parse(row, value);
            model.setValueAt(preview, row, 2);
            attrTable.repaint();

            int idx = value.indexOf(MAP_BEGIN);

            // Replacing a `Map(...)` value with plain text discards that property's raw mappings,
            // so they are not saved later.
            if (idx == -1)
            {
                // no longer a map - drop any raw map for this attribute
                EventRawMap erm = findMap(attrs.get(row));
                if (erm != null)
                {
                    rawMaps.remove(erm);
                }
            }
        }
    }

    /**
     * Saves only rows with a non-blank value, in model order, as two parallel lists of names and
     * values; extension properties get the usm-core2: prefix. All three keys are always written,
     * possibly with empty lists.
     */
    public void saveAttributes(Map<Object, Object> settings)
    {
        // save the attribute list
        ArrayList<String> attributes = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        ArrayList<EventRawMap> maps = new ArrayList<EventRawMap>();
        TableModel model = attrTable.getModel();
        int rows = model.getRowCount();
        String attr;

        for (int i = 0 ; i < rows ; ++i)
        {
            String val = (String)model.getValueAt(i, 1);

            if (val.trim().length() > 0)
            {
                attr = "";
                String label = (String)model.getValueAt(i, 0);
                EventAlertPropertyInfo prop = USMPropertyMap.get(label);
                if (prop != null && prop.isExtension)
                {
                    attr = "usm-core2:";
                }
                attr += attrs.get(i);
                attributes.add(attr);
                values.add(val);
                // Only Raw rows whose value starts with `Map(` contribute an EventRawMap to
                // POLICY_MAPS.
                if (currentType.equals("Raw") && val.startsWith(MAP_BEGIN))
                {
                    EventRawMap map = findMap(attr);
                    if (map != null)
                    {
                        maps.add(map);
                    }
                }
            }
        }

        settings.put("POLICY_ATTRIBUTES", attributes);
        settings.put("POLICY_VALUES", values);
        settings.put("POLICY_MAPS", maps);
    }

    /**
     * Returns the first problem found while walking rows in view order, or null when all is well.
     * A required, included property with a blank value gives "Required"; an enumerated one with a
     * bad value gives isEnumOk's message. MetricDescription and the metric properties work as a
     * group: once any of them is filled, a blank metric property produces "MetricRequired".
     */
    public String areRequiredValuesOk()
    {
        TableModel model = attrTable.getModel();
        int rows = model.getRowCount();
        int metricCount = 0;
        String value;
        String name = null;
        String displayName;
        String dValue;
        String mValue;
        String metricName = null;
        int mRow;
        boolean doMetric = false;

        for (int i = 0 ; i < rows ; ++i)
        {
            mRow = attrTable.convertRowIndexToModel(i);
            name = attrs.get(mRow);

            if (isRequired(name) && isIncluded(name))
            {
                value = (String)model.getValueAt(mRow, 1);
                displayName = (String)model.getValueAt(mRow, 0);
                
                if (value == null || value.trim().length() == 0)
                {
                    // Removes the required suffix, so "Summary *" becomes "Summary".
                    displayName = displayName.substring(0, displayName.length()-REQSUF.length());
                    return ResourceManager.formatString(EventWizardOutputTablePanel.class, "Required", 
                            new Object[] {displayName});
                }
                else if (enumProps.contains(name))
                {
                    String invalid = isEnumOk(displayName, value);
                    if (invalid != null)
                    {
                        return invalid;
                    }
                }
            }
            else if ("MetricDescription".equals(name))
            {
                dValue = (String)model.getValueAt(mRow, 1);
                if (dValue != null && dValue.trim().length() > 0)
                {
                    // this must be filled in if you have any metrics set
                    ++metricCount;
                    // A blank metric property was seen earlier, so filling this one completes a
                    // partly filled group.
                    if (metricName != null)
                    {
                        doMetric = true;
                    }
                }
            }
            else if (isMetric(name))
            {
                mValue = (String)model.getValueAt(mRow, 1);
                if (mValue == null || mValue.trim().length() == 0)
                {
                    // Trace: if MetricType is blank and seen first, its label is kept; if
                    // MetricName is filled later, metricCount becomes 1 and doMetric names
                    // MetricType. If the filled field comes first, the blank field's label is used
                    // at once.
                    if (metricCount == 0)
                    {
                        if (metricName == null)
                        {
                            metricName = (String)model.getValueAt(mRow, 0);
                        }
                    }
                    else
                    {
                        doMetric = true;
                        metricName = (String)model.getValueAt(mRow, 0);
                    }
                }
                else
                {
                    ++metricCount;
                    if (metricName != null)
                    {
                        doMetric = true;
                    }
                }
            }

            // This is checked on every row, so the error appears as soon as the group is known to
            // be incomplete.
            if (doMetric)
            {
                return ResourceManager.formatString(EventWizardOutputTablePanel.class, 
                        "MetricRequired", new Object[] {metricName});
            }
        }

        return null;
    }

    /**
     * Unlike areRequiredValuesOk, this covers enumerated properties whether or not they are
     * required, in enumProps order, and skips blank values.
     */
    public String areEnumValuesOK()
    {
        TableModel model = attrTable.getModel();
        String value;
        String displayName;
        int idx;

        for (String prop : enumProps)
        {
            idx = attrs.indexOf(prop);
            value = (String)model.getValueAt(idx, 1);
            displayName = (String)model.getValueAt(idx, 0);
            if (value != null && value.trim().length() != 0)
            {
                String ret = isEnumOk(displayName, value);
                if (ret != null)
                {
                    return ret;
                }
            }
        }

        return null;
    }

    /**
     * Values with a map, a token or a function prefix are skipped. Anything else must equal one
     * allowed value exactly and with matching case; for example, with values [Critical, Major],
     * "critical" yields BadEnum.
     */
    private String isEnumOk(String displayName, String value)
    {
        if (value.startsWith(MAP_BEGIN) || value.contains(BEGIN_PATTERN) ||
                value.contains(FUNC1) || value.contains(FUNC2))
        {
            // complex expression - can't validate
            return null;
        }
        else
        {
            if (displayName.endsWith(REQSUF))
            {
                displayName = displayName.substring(0, displayName.length()-REQSUF.length());
            }
            // The bare display label is the USMPropertyMap key, because init used that key as the
            // column-0 text.
            EventAlertPropertyInfo info = USMPropertyMap.get(displayName);
            boolean ok = false;

            for (String val : info.values)
            {
                if (val.equals(value))
                {
                    ok = true;
                }
            }

            if (!ok)
            {
                return ResourceManager.formatString(EventWizardOutputTablePanel.class, 
                        "BadEnum", new Object[] {displayName});
            }
        }

        return null;
    }

    /**
     * A linear scan that ignores case and returns the first map whose name matches, or null.
     */
    public EventRawMap findMap(String attr)
    {
        if (rawMaps.size() > 0)
        {
            for (EventRawMap map : rawMaps)
            {
                if (map.getName().equalsIgnoreCase(attr))
                {
                    return map;
                }
            }
        }

        return null;
    }

    /**
     * Replaces the map whose name matches exactly, with matching case, or appends a new one;
     * unlike findMap, "severity" is added next to an existing "Severity" rather than replacing it.
     */
    public void saveMap(EventRawMap map)
    {
        if (rawMaps.size() > 0)
        {
            String attr = map.getName();

            for (EventRawMap erm : rawMaps)
            {
                if (erm.getName().equals(attr))
                {
                    int idx = rawMaps.indexOf(erm);
                    rawMaps.set(idx, map);
                    return;
                }
            }
        }

        rawMaps.add(map);
    }

    /**
     * Each write fires tableChanged outside loading, so the preview of each of these rows is
     * refreshed in turn.
     */
    public void setMdrValues(String prod, String inst, String elemID)
    {
        TableModel model = attrTable.getModel();
        int idx = attrs.indexOf("AlertedMdrProduct");
        model.setValueAt(prod, idx, 1);
        idx = attrs.indexOf("AlertedMdrProdInstance");
        model.setValueAt(inst, idx, 1);
        idx = attrs.indexOf("AlertedMdrElementID");
        model.setValueAt(elemID, idx, 1);
    }

    /**
     * Takes a bare property name from attrs, not a column-0 label that may carry the suffix.
     */
    public boolean isRequired(String attr)
    {
        if (reqProps.contains(attr))
        {
            return true;
        }

        return false;
    }

    /**
     * Gives a default `${pattern1.name}` to each non-userAttr row whose property name exactly
     * matches a column name; other rows keep their values. Unlike init, no usm-core2: prefix is
     * added.
     */
    public void fillRawDefaults(List<String> columns)
    {
        TableModel model = attrTable.getModel();

        for (int i = 0 ; i < attrs.size() ; ++i)
        {
            String name = attrs.get(i);
            
            if (!name.startsWith("userAttr") && columns.contains(name))
            {
                model.setValueAt(BEGIN_PATTERN + DEFAULT_PATTERN + 
                        PATTERN_SEPARATOR + name + END_PATTERN, i, 1);
            }
        }
    }

    /**
     * First replaces each `${...}` token with the value for that pattern and name from the pattern
     * provider. If the result contains `fn:` or `fx:`, the whole string is sent off for
     * evaluation, saveRow is set to this row and an empty preview is returned. Otherwise, a
     * `Map(...)` span with a matching raw map is replaced by its mapped value.
     */
    private String parse(int row, String value)
    {
        StringBuffer preview = new StringBuffer();
        String remaining = value;
        int idx0 = remaining.indexOf(BEGIN_PATTERN);

        while (idx0 > -1)
        {
            preview.append(remaining.substring(0, idx0));

            // Skips the two characters of BEGIN_PATTERN; idx2 and idx1 below count from this
            // point.
            String after = remaining.substring(idx0+2);
            int idx2 = after.indexOf(END_PATTERN);

            if (idx2 > -1)
            {
                remaining = after.substring(idx2+1);
                int idx1 = after.indexOf(PATTERN_SEPARATOR);
                String pattern = "";
                String name = "";

                // Note - if pattern separator is missing or comes after the end,
                // it is ignored.
                if (idx1 > -1 && idx1 < idx2)
                {
                    pattern = after.substring(0, idx1);
                    name = after.substring(idx1+1, idx2);
                }
                else
                {
                    pattern = DEFAULT_PATTERN;
                    name = after.substring(0, idx2);
                }

                preview.append(patternPanel.getSelectedValue(pattern, name));
            }
            else
            {
                // invalid syntax - just copy everything
                preview.append(BEGIN_PATTERN);
                // For example, "a ${b" has no closing brace, so the preview is "a ${b" unchanged
                // and the loop ends.
                remaining = after;
            }

            idx0 = remaining.indexOf(BEGIN_PATTERN);
        }

        preview.append(remaining);
        idx0 = preview.indexOf(FUNC1);

        if (idx0 == -1)
        {
            idx0 = preview.indexOf(FUNC2);
        }

        if (idx0 > -1)
        {
            // functions are evaluated asynchronously; the result arrives in processEventResult
            saveRow = row;
            EventManagementUtil.getPreviewString(this, preview.toString(), this);
            // The row shows an empty preview until processEventResult supplies the evaluated text.
            preview = new StringBuffer();
        }
        else
        {
            int idx1 = preview.indexOf(MAP_BEGIN);

            if (idx1 > -1)
            {
                EventRawMap erm = findMap(attrs.get(row));

                if (erm != null && preview.indexOf(MAP_END, idx1) > -1)
                {
                    String before = preview.substring(0, idx1);
                    int idx2 = preview.indexOf(MAP_END, idx1);
                    String after = preview.substring(idx2+1);
                    String val = "";
                    String prop = null;

                    String propList = preview.substring(idx1+MAP_BEGIN.length(), idx2);
                    idx1 = 0;
                    idx2 = 0;

                    // Checks each raw column in turn and stops at the first whose current value
                    // maps. For example, Map(sev,level) with sev blank and level "5" mapped to
                    // "Critical" gives "Critical". With no match, val keeps what the last column
                    // produced: the not-found text for an unmapped value, or the blank value
                    // itself.
                    while (idx1 > -1)
                    {
                        idx2 = propList.indexOf(MAP_SEPARATOR, idx1);

                        if (idx2 > -1)
                        {
                            prop = propList.substring(idx1, idx2);
                            idx1 = idx2 + 1;
                        }
                        else
                        {
                            prop = propList.substring(idx1);
                            idx1 = -1;
                        }

                        val = patternPanel.getSelectedValue(DEFAULT_PATTERN, prop);

                        if (val != null && val.trim().length() > 0)
                        {
                            val = erm.getResultForValue(prop, val);
                            if (val == null)
                            {
                                val = getString("MappingNotFound");
                            }
                            else
                            {
                                idx1 = -1;
                            }
                        }
                    }

                    // Text before and after the `Map(...)` span is kept around the mapped value.
                    preview = new StringBuffer();
                    preview.append(before);
                    preview.append(val);
                    preview.append(after);
                }
            }

            // The synchronous path clears saveRow, so updatePreviewDetails goes on to the next
            // row.
            saveRow = -1;
        }

        return preview.toString();
    }

    private void getUSMAlertProperties()
    {
        USMPropertyMap = 
            EventManagementUtil.getUSMAlertProperties(false);
    }
    
    private boolean isIncluded(String attr)
    {
        if (exProps.contains(attr))
        {
            return false;
        }

        return true;
    }
    
    private boolean isMetric(String attr)
    {
        if (metricProps.contains(attr))
        {
            return true;
        }

        return false;
    }
    
    /**
     * The three named columns are never offered. AssociatedCI_ columns are dropped only when
     * useCIs is false, which is the raw-editor case; "AssociatedCI_Host" is offered to Event
     * panels but not to Raw ones.
     */
    private boolean isMenuAttribute(String attr, boolean useCIs)
    {
        if ("MatchPattern".equals(attr) || "GroupId".equals(attr) ||
                "ClassName".equals(attr))
        {
            return false;
        }
        
        if (!useCIs)
        {
            if (attr.startsWith("AssociatedCI_"))
            {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Looks tags up in this class's own resource bundle.
     */
    private static String getString(String tag)
    {
        return ResourceManager.getString(EventWizardOutputTablePanel.class, tag);
    }
}
