/*
 * Debug tab that lists the localized resource strings for a locale chosen in a toolbar combo box,
 * and can upload them to the server as a bundle. initUI builds a four-column attribute table from
 * an inline XML specification. It then wires the locale combo box and the refresh button to
 * populateTable, the delete button to clearTable and the save button to saveTable. populateTable
 * rebuilds all rows from the ResourceManager keys through makeTableRow, which flags and escapes
 * values holding an opening html tag so the table shows that markup as text. Double-clicking a row
 * opens a detail dialog for its key, and ResourceListTabPanelMenu adds a copy popup.
 */
package com.rendato.spectrum.app.client.debug;

import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonComboBox;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.common.LocaleInfo;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableSpecification;
import com.rendato.util.MutableInt;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.GenericRequest;
import com.ca.sam.common.util.SaveL10nBundleRequest;
import com.ca.sam.common.util.SaveL10nBundleResponse;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class ResourceListTab extends ServiceStatusTabPanel implements ActionListener, Disposable {
    /**
     * Maps each table column to its zero-based model position (getCol) and to the attribute id
     * used by the model and TABLE_XML (getProp). ResourceListTabPanelMenu indexes values() by
     * model column, so the declaration order must match the column order in TABLE_XML.
     */
    protected enum COLS {
        NAME(0),
        VALUE(1),
        TAGS(2),
        HTML(3);
        private int col;

        COLS(int x) {
            col = x;
        }
        public int getCol() {
            return col;
        }
        public int getProp() {
            return col+1; // table attribute ids are one-based
        }
    }

    /**
     * Used as a regex by replaceAll, but the text has no special characters, so it matches the
     * literal tag. Swapping it for HTML_TAG_BEG_REPL keeps a cell from being rendered as HTML, and
     * the popup menu swaps it back before copying.
     */
    static final String HTML_TAG_BEG = "<html>";
    static final String HTML_TAG_BEG_REPL = "&lt;html&gt;";
    static final String HTML_TAG_END = "<\\/html>";
    static final String HTML_TAG_END_REPL = "</>&lt;/html&gt;";

    /**
     * Inline table specification parsed in initUI. Each column's attribute element is filled from
     * COLS.getProp, so NAME through HTML become attributes 1 to 4. The HTML column passes its raw
     * value through JHTMLPane.escapeAtSymbols as a cell expression.
     */
    private static final String TABLE_XML =
            "<table id=\"table-resource-debug\">" +
            "  <orientation>horizontal</orientation>" +
            "  <swing-table-template>" +
            "    <show-vertical-lines>false</show-vertical-lines>" +
            "    <show-horizontal-lines>false</show-horizontal-lines>" +
            "  </swing-table-template>" +
            "  <swing-header-row-template>" +
            "    <static-color idref=\"row-header-color-config\"/>" +
            "  </swing-header-row-template>" +
            "  <swing-row-template>" +
            "    <enumerated-color idref=\"alternatingrow-color-config\"/>" +
            "  </swing-row-template>" +
            "  <column-list>" +
            "    <column>" +
            "      <name>com.rendato.spectrum.app.client.debug.ResourceListTab.NAME</name>" +
            "      <content>" +
            "         <attribute>" + COLS.NAME.getProp() + "</attribute>" +
            "      </content>" +
            "      <default-width>300</default-width>" +
            "    </column>" +
            "    <column>" +
            "      <name>com.rendato.spectrum.app.client.debug.ResourceListTab.VALUE</name>" +
            "      <content>" +
            "        <attribute>" + COLS.VALUE.getProp() + "</attribute>" +
            "      </content>" +
            "      <default-width>350</default-width>" +
            "    </column>" +
            "    <column>" +
            "      <name>com.rendato.spectrum.app.client.debug.ResourceListTab.TAGS</name>" +
            "      <content>" +
            "        <attribute>" + COLS.TAGS.getProp() + "</attribute>" +
            "      </content>" +
            "      <default-width>50</default-width>" +
            "    </column>" +
            "    <column>" +
            "      <name>com.rendato.spectrum.app.client.debug.ResourceListTab.HTML</name>" +
            "      <content>" +
            "        <attribute>" + COLS.HTML.getProp() + "</attribute>" +
            "      </content>" +
            "      <swing-cell-template>" +
            "        <text>" +
            "          <expression>" +
            "             com.rendato.spectrum.app.swing.widget.JHTMLPane.escapeAtSymbols( (String)value() )" +
            "          </expression>" +
            "        </text>" +
            "      </swing-cell-template>" +
            "      <default-width>150</default-width>" +
            "    </column>" +
            "  </column-list>" +
            "</table>";

    /**
     * Row store behind the table; clearTable empties it and populateTable refills it.
     */
    private DefaultAttributeTableModel m_propTableModel;
    private JTablePanel m_propTablePanel;
    private JToolBar m_toolbar;
    private JComboBox m_cbLocales;

    enum TBAR {CLEAR, EXPORT, LOCALE, LOAD};

    private boolean m_bShowRefEN; // set true to add en_US reference rows

    public ResourceListTab(ApplicationContext context) {
        super(context, ResourceListTab.class.getName(), ServiceStatusItem.LANDSCAPE_SERVICE);
        initUI();

        // No rows are built during initUI, so populateTable sees this value from its first call.
        m_bShowRefEN = false;
    }

    /**
     * Builds the model, the table panel and the toolbar. If anything fails while parsing or
     * applying the table specification, it logs the exception and returns early, leaving the tab
     * without a table panel or toolbar.
     */
    private void initUI() {
        try {
            // Attribute ids 1 to 4, in COLS order, become the model's columns.
            List<Integer> attrList = new ArrayList<Integer>();
            for (COLS col : COLS.values()) {
                attrList.add(col.getProp());
            }
            m_propTableModel = new DefaultAttributeTableModel(context, attrList, new ArrayList());

            RefConfigFactory rfc = (RefConfigFactory) ContextFactory.constructContextObject("com.rendato.util.config.refConfigFactory", "sub-application", context);
            SAXBuilder saxBuilder = new SAXBuilder();
            // The inline XML has no DTD, so validation is switched off.
            saxBuilder.setValidation(false);

            Document doc = saxBuilder.build(new InputSource(new StringReader(TABLE_XML)));
            Element root = doc.getRootElement();
            TableSpecification spec = new TableSpecification();
            spec.updateFromXML(root,
                    new ClientManagedTableModelRenderContext().getEvaluationContext().getParseContext(),
                    rfc,
                    null);
            TableConfig tableConfig = new TableConfig(spec, context);
            m_propTablePanel = new JTablePanel(m_propTableModel, tableConfig, context);
        } catch (Exception e) {
            ErrorLog.logExceptionWithStack(e);
            return;
        }

        m_propTablePanel.autoSetColors(false);
        m_propTablePanel.setPrintableName(ResourceManager.formatString(ResourceListTab.class, "PrintTitle", new Object[] {""} ));

        JAttributeTable table = (JAttributeTable) m_propTablePanel.getTable();
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setPreferredScrollableViewportSize(new Dimension(32, 10));
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Ignore single clicks.
                if (2 == e.getClickCount()) {
                    showResourceDetails();
                }
            }
        });

        m_toolbar = m_propTablePanel.addToolbar();
        // Each item is inserted at the next index, so these items keep this order ahead of
        // anything addToolbar already placed there.
        int panelPos = 0;
        m_toolbar.add(new JCommonLabel(ResourceManager.getString(ResourceListTab.class, "LocaleLabel")), panelPos++);
        List<Locale> locales = ResourceManager.getAllLocales();

        LocaleWrapper[] wrappers = new LocaleWrapper[locales.size()];
        // Stays 0, the first locale, when the application locale is not in the list.
        int iSelIndex = 0;
        for (int i = 0; i < locales.size(); i++) {
            Locale loc = locales.get(i);
            wrappers[i] = new LocaleWrapper(loc);
            if (loc.equals(LocaleManager.getApplicationLocale())) {
                iSelIndex = i;
            }
        }
        m_cbLocales = new JCommonComboBox(wrappers);
        // Selected before the listener is attached, so this does not call populateTable. The table
        // stays empty until the user changes the locale or presses refresh.
        m_cbLocales.setSelectedIndex(iSelIndex);
        // A JComboBox sends an event for both the deselected and the selected item, so one change
        // of locale runs populateTable twice.
        m_cbLocales.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                populateTable();
            }
        });
        setMinWidth(m_cbLocales, 10);
        m_toolbar.add(m_cbLocales, panelPos++);

        // Add button to populate table
        JButton loadBtn = new JCommonButton();
        loadBtn.setIcon(StandardLabels.REFRESH_ICON);
        loadBtn.setDisabledIcon(StandardLabels.REFRESH_DISABLED_ICON);
        loadBtn.setRolloverEnabled(true);
        loadBtn.setRolloverIcon(StandardLabels.REFRESH_ROLLOVER_ICON);
        loadBtn.setToolTipText(ResourceManager.getString(ResourceListTab.class, "LoadStringsTT"));
        loadBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                populateTable();
            }
        });
        m_toolbar.add(loadBtn, panelPos++);

        // Add button to clear table.
        JButton clearBtn = new JCommonButton();
        clearBtn.setIcon(StandardLabels.DELETE_ICON);
        clearBtn.setDisabledIcon(StandardLabels.DELETE_DISABLED_ICON);
        clearBtn.setRolloverEnabled(true);
        clearBtn.setRolloverIcon(StandardLabels.DELETE_ROLLOVER_ICON);
        clearBtn.setToolTipText(ResourceManager.getString(ResourceListTab.class, "ClearStringsTT"));
        clearBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearTable();
            }
        });
        m_toolbar.add(clearBtn, panelPos++);

        // Add button to export table contents.
        TableExportButton expBtn = new TableExportButton(table);
        m_toolbar.add(expBtn, panelPos++);

        // Add button to generate new resource file
        JButton saveBtn = new JCommonButton();
        saveBtn.setIcon(StandardLabels.SAVE_ICON);
        saveBtn.setDisabledIcon(StandardLabels.SAVE_DISABLED_ICON);
        saveBtn.setRolloverEnabled(true);
        saveBtn.setRolloverIcon(StandardLabels.SAVE_ROLLOVER_ICON);
        saveBtn.setToolTipText(ResourceManager.getString(ResourceListTab.class, "SaveStringsTT"));
        saveBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveTable();
            }
        });
        m_toolbar.add(saveBtn, panelPos++);

        JPanel localePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        m_toolbar.add(localePanel, panelPos++);

        add(m_propTablePanel, BorderLayout.CENTER);
        setMinWidth(m_propTablePanel.getFilterPanel(), 20);

        // The constructor registers the menu on the table, so the instance need not be kept here.
        new ResourceListTabPanelMenu(table);
    }

    /**
     * Fixes the minimum, preferred and maximum size to at least nChars widest glyphs of the
     * component's font, keeping the preferred height. For example, 10 chars at a max advance of 12
     * px gives 120 px, unless the preferred width is already wider.
     */
    private void setMinWidth(JComponent comp, int nChars) {
        Dimension pref = comp.getPreferredSize();
        Dimension newDim = new Dimension(Math.max(pref.width, nChars * comp.getFontMetrics(comp.getFont()).getMaxAdvance()), pref.height);
        comp.setMaximumSize(newDim);
        comp.setMinimumSize(newDim);
        comp.setPreferredSize(newDim);
    }

    /**
     * Opens a ResourceDetailDialog for the key in the selected row and the locale in the combo
     * box; with no selection it does nothing.
     */
    private void showResourceDetails() {
        JAttributeTable table = (JAttributeTable) m_propTablePanel.getTable();
        int iSelRow = table.getSelectedRow();
        if (iSelRow < 0) {
            return;
        }
        // Reads by view column index, so it relies on NAME still being the first visible column.
        String strTag = (String) table.getValueAt(iSelRow, COLS.NAME.getCol());
        System.out.println("row=" + iSelRow + " val="+strTag);
        String strUnicode = UnicodeUtils.javaToUnicode(ResourceManager.getString(strTag, locale, false));
        System.out.println("Unicode = " + strUnicode);
        LocaleWrapper wrap = (LocaleWrapper) m_cbLocales.getSelectedItem();
        new ResourceDetailDialog(this, wrap.locale, strTag);
    }

    private void clearTable() {
        m_propTableModel.removeAllRows();
    }

    /**
     * Asks SaveBundlePrompt for a target locale and options, builds a Properties bundle from every
     * key of the combo box locale, and posts it to the server. Returning without saving happens
     * when no locale is selected or the prompt gives no locale.
     */
    private void saveTable() {
        // collect all tags for selected language
        LocaleWrapper wrap = (LocaleWrapper) m_cbLocales.getSelectedItem();
        if (null == wrap) {
            return;
        }
        SaveBundlePrompt prompt = new SaveBundlePrompt(this, wrap.locale);
        LocaleInfo saveLocaleInfo = prompt.getChosenLocale();
        if (null == saveLocaleInfo) {
            return;
        }

        Properties bundle = new Properties();
        List<String> keys = ResourceManager.getAllKeys(wrap.locale);
        // With the prefix option each value is wrapped in the target's display language; for
        // example, a French target turns "Save" into "*French*Save" under an English default
        // locale.
        String prefix = prompt.isWriteLangPrefix() ? "*" + saveLocaleInfo.getLocale().getDisplayLanguage() +"*" : "";
        boolean bSkipUSM = false == prompt.isIncludeUSM();
        boolean bWriteUnicode = prompt.isWriteUnicode();
        boolean bWriteResolved = prompt.isWriteResolved();

        for (String tag : keys) {
            // Keys starting with "usm." are left out unless the prompt includes them.
            if (bSkipUSM && tag.startsWith("usm.")) {
                continue;
            }

            String prop = ResourceManager.getString( tag, wrap.locale, bWriteResolved );
            // Missing values are written as empty strings, so every kept key still appears in the
            // bundle.
            if (null == prop) {
                prop = "";
            } else if (bWriteUnicode) {
                prop = UnicodeUtils.javaToUnicode(prop);
            }
            bundle.put( tag, prefix + prop);
        }
        // Two metadata entries record the target locale and name next to the strings; a resource
        // key with either name is overwritten by them.
        bundle.put("soi.custom.bundle.locale", saveLocaleInfo.getLocale().toString());
        bundle.put("soi.custom.bundle.name", saveLocaleInfo.getName());

        SaveL10nBundleRequest saveReq = new SaveL10nBundleRequest(saveLocaleInfo, bundle);
        GenericRequest genReq = new GenericRequest("dynamicJNLP/saveL10nBundle", 0L, saveReq);
        MutableInt status = new MutableInt(0);
        SaveL10nBundleResponse res = null;
        String errMsg = "";
        // Any failure in the HTTP call is caught and its message kept for the failure dialog. A
        // non-200 code or an ERROR status gives the same dialog with an empty message.
        try {
            res = (SaveL10nBundleResponse)HttpUtils.getObject(genReq, status, true);
        } catch (Throwable th) {
            errMsg = th.getLocalizedMessage();
        }
        // Success needs a response, HTTP 200 and a status other than ERROR. SAVED shows one
        // message and any other accepted status shows the "replaced" message.
        if (null != res && HttpURLConnection.HTTP_OK==status.intValue() && SaveL10nBundleResponse.STATUS.ERROR!=res.getStatus()) {
            JOptionPane.showMessageDialog(this, SaveL10nBundleResponse.STATUS.SAVED==res.getStatus() ? "Saved OK" : "Replaced OK" );
        }
        else {
            JOptionPane.showMessageDialog(this, "Failed to save. Message=" + errMsg );
        }
    }

    private String toUnicode(String prop) {
        return prop;
    }

    /**
     * Rebuilds the table from scratch for the chosen locale. It sorts the keys, turns each into a
     * row, and adds all rows in one addRowsAndFire call.
     */
    private void populateTable() {
        clearTable(); // "restart"
        // get all tags from resource engine
        LocaleWrapper wrap = (LocaleWrapper) m_cbLocales.getSelectedItem();
        if (null == wrap) {
            return;
        }
        List<String> keys = ResourceManager.getAllKeys(wrap.locale);

        AttributeColumnMap acm = m_propTableModel.getAttrColumnMap();
        List<ObjRowList> addRowList = new ArrayList<ObjRowList>();
        Collections.sort(keys);
        // Gives each row a distinct id string and also counts reference rows; for example, keys a
        // and b with reference rows get ids 0 to 3.
        int rowCounter = 0;
        for (String tag : keys) {
            addRowList.add(makeTableRow(tag, acm, rowCounter++, wrap.locale));
            if (m_bShowRefEN && false==Locale.US.equals(wrap.locale)) {
                addRowList.add(makeTableRow(tag, acm, rowCounter++, Locale.US));
            }
        }
        m_propTableModel.addRowsAndFire(addRowList);
        m_propTablePanel.repaint();
    }

    /**
     * Builds one row for a key. NAME holds the key and VALUE the text with every opening html tag
     * escaped. For HTML strings, TAGS holds " Yes" and HTML holds the unescaped text; otherwise
     * both are empty. A missing value shows as "<null>".
     */
    private ObjRowList makeTableRow(String tag, AttributeColumnMap acm, int rowCounter, Locale locale) {
        String prop = ResourceManager.getString(tag, locale);
        if (null == prop) {
            prop = "<null>";
        }

        boolean bNotHTML = -1 == prop.indexOf(HTML_TAG_BEG);
        // Every occurrence is escaped, e.g. "<html><b>Hi</b>" becomes "&lt;html&gt;<b>Hi</b>".
        String val = bNotHTML ? prop : prop.replaceAll(HTML_TAG_BEG, HTML_TAG_BEG_REPL);

        ObjRowList orl = new ObjectRowList(Integer.toString(rowCounter));
        // Cells are placed through the attribute map, so the row follows the model's column layout
        // rather than the COLS order.
        orl.setAt(acm.getColumnIndex(COLS.NAME.getProp()), tag);
        orl.setAt(acm.getColumnIndex(COLS.VALUE.getProp()), val);
        orl.setAt(acm.getColumnIndex(COLS.TAGS.getProp()), bNotHTML ? "" :  " Yes");
        orl.setAt(acm.getColumnIndex(COLS.HTML.getProp()), bNotHTML ? "" :  prop);
        return orl;
    }

    /**
     * Left empty; the table changes only through the toolbar buttons and the combo box.
     */
    @Override
    public void update(TabRenderContext renderContext) {
    }

    public void clear() {
    }

    public void dispose() {
    }

    public void actionPerformed(ActionEvent e) {
    }
}
