/*
 * Edits a table cell as plain text in one JTextField and adds a context menu, opened by the
 * context-menu key or a popup mouse gesture, for inserting functions, pattern attribute
 * references, known values of the row's property, a mapping action and a service picker. All
 * constructors lead to the six-argument one, which stores the maps and wires the key and mouse
 * listeners to showPatternContextMenu. That method builds a new popup each time, but it builds the
 * function and pattern submenus only once and caches them. The row-specific entries come from
 * findValues and isAlerted, which both look up the row's column-0 name in propertyMap. setPanel
 * supplies the panel used by stopCellEditing and by the map and service actions.
 */
package com.ca.sam.client.event.console;

import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventAlertPropertyInfo;
import com.ca.sam.client.event.EventManagementUtil;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class PropertyCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
    private static final long serialVersionUID = 1L;
    /**
     * Lists longer than this are split into paged submenus, each holding at most this many items.
     */
    private static final int MENU_LIMIT = 20;

    private JTextField field;
    private JTable     parent;
    /**
     * When true the attribute menu holds three numbered pattern submenus; when false it is one
     * flat list whose references use pattern1.
     */
    private Boolean    usePatterns = true;
    /**
     * Only the five-argument constructor turns this on; it adds the map action for rows whose
     * property has known values.
     */
    private Boolean    useMap      = false;

    /**
     * Keyed by property name without the required suffix; findValues and isAlerted look rows up
     * here, while sourceMap feeds the attribute menus.
     */
    SortedMap<String, EventAlertPropertyInfo> propertyMap;
    SortedMap<String, EventAlertPropertyInfo> sourceMap;
    SortedMap<String, List<String>>  functionMap;

    /**
     * Built on the first popup and reused afterwards, so later map contents do not rebuild these
     * submenus.
     */
    private JMenu funcMenu = null;
    private JMenu pattMenu = null;

    /**
     * Stays null unless setPanel is called; stopCellEditing then skips its content check.
     */
    private EventWizardOutputTablePanel panel = null;

    public PropertyCellEditor() {
        this(null, null, null, null, true, false);
    }

    /**
     * The same map serves as both the property map and the source map, so the attribute menus list
     * the same properties as the row lookup.
     */
    public PropertyCellEditor(SortedMap<String, EventAlertPropertyInfo> USMPropertyMap, JTable table) {
        this(USMPropertyMap, USMPropertyMap, null, table, true, false);
    }

    public PropertyCellEditor(SortedMap<String, EventAlertPropertyInfo> USMPropertyMap,
                              SortedMap<String, List<String>> funcMap, JTable table) {
        this(USMPropertyMap, USMPropertyMap, funcMap, table, true, false);
    }

    public PropertyCellEditor(SortedMap<String, EventAlertPropertyInfo> USMPropertyMap,
                              SortedMap<String, EventAlertPropertyInfo> sourceMap,
                              SortedMap<String, List<String>> funcMap, JTable table) {
        this(USMPropertyMap, sourceMap, funcMap, table, true, false);
    }

    public PropertyCellEditor(SortedMap<String, EventAlertPropertyInfo> USMPropertyMap,
                              SortedMap<String, EventAlertPropertyInfo> sourceMap,
                              SortedMap<String, List<String>> funcMap, JTable table, Boolean usePatterns) {
        this(USMPropertyMap, sourceMap, funcMap, table, usePatterns, true);
    }

    public PropertyCellEditor(SortedMap<String, EventAlertPropertyInfo> USMPropertyMap,
                              SortedMap<String, EventAlertPropertyInfo> sourceMap,
                              SortedMap<String, List<String>> funcMap, JTable table, Boolean usepatterns, Boolean usemap) {
        funcMenu = null;
        pattMenu = null;
        usePatterns = usepatterns;
        useMap = usemap;

        propertyMap = USMPropertyMap;
        this.sourceMap = sourceMap;
        // An empty function map is stored as null so that loadFuncMenu falls back to its two
        // built-in entries.
        if (funcMap != null && !funcMap.isEmpty()) {
            functionMap = funcMap;
        } else {
            functionMap = null;
        }

        parent = table;

        field = new JTextField();
        field.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // The context-menu key opens the popup at point (0, height) in field coordinates,
                // which is the field's bottom-left corner.
                if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
                    Component comp = e.getComponent();
                    Point pt = new Point(0, comp.getHeight());
                    int row = parent.getSelectedRow();
                    showPatternContextMenu(comp, pt, row);
                }
            }
        });
        // The popup trigger is tested on both press and release because platforms differ on which
        // of these events reports it.
        field.addMouseListener(new MouseListener() {
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger() && !e.isConsumed()) {
                    showPopup(e);
                }
            }
            public void mouseClicked(MouseEvent e) { }
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger() && !e.isConsumed()) {
                    showPopup(e);
                }
            }
            public void mouseEntered(MouseEvent e) { }
            public void mouseExited(MouseEvent e) { }

            private void showPopup(MouseEvent e) {
                e.consume();
                Component comp = e.getComponent();
                Point pt = e.getPoint();
                // The menu is built for the table's selected row, not for a row under the mouse
                // point.
                int row = parent.getSelectedRow();
                showPatternContextMenu(comp, pt, row);
            }
        });
    }

    /**
     * A null value returns no component; otherwise the one shared field is reused with the value's
     * text.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value != null) {
            field.setText(value.toString());
            return field;
        }
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent ae) { }

    @Override
    public boolean isCellEditable(EventObject e) {
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject e) {
        return true;
    }

    @Override
    public void cancelCellEditing() {
        fireEditingCanceled();
    }

    @Override
    public Object getCellEditorValue() {
        return field.getText();
    }

    /**
     * fireEditingStopped comes first so the table's listener stores the value from
     * getCellEditorValue before checkContents runs. Editing is never refused, since this always
     * returns true.
     */
    @Override
    public boolean stopCellEditing() {
        fireEditingStopped();
        if (panel != null && panel.parent != null) {
            panel.parent.checkContents();
        }
        return true;
    }

    public void setPanel(EventWizardOutputTablePanel panel) {
        this.panel = panel;
    }

    /**
     * The function menu is always added, and the pattern menu only when sourceMap exists. The
     * values menu and the optional map action appear only when the row's property has values. The
     * service action appears when the property name starts with "Alerted".
     */
    private void showPatternContextMenu(Component comp, Point pt, int row) {
        JPopupMenu menu = new JPopupMenu();
        if (funcMenu == null) {
            funcMenu = loadFuncMenu(comp);
        }
        menu.add(funcMenu);
        if (sourceMap != null) {
            if (pattMenu == null) {
                pattMenu = loadPatternMenu(comp);
            }
            menu.add(pattMenu);
        }
        EventAlertPropertyInfo usmProperty = findValues(row);
        if (usmProperty != null) {
            JMenu valueMenu = loadValueMenu(comp, row, usmProperty);
            menu.add(valueMenu);
            if (useMap) {
                Action action = new MapMenuAction(comp, usmProperty, sourceMap, functionMap, panel);
                menu.add(action);
            }
        }
        String aName = isAlerted(row);
        if (aName != null) {
            Action action = new ServiceMenuAction(comp, aName, panel);
            menu.add(action);
        }
        menu.show(comp, pt.x, pt.y);
    }

    /**
     * With nbr above zero this makes a new submenu labelled by resource patternMenuN whose entries
     * reference pattern N. With nbr 0 it fills parentMenu directly and references pattern1. Every
     * source property except "MatchPattern" becomes an entry inserting ${patternN.name}, with
     * "usm-core2:" before the name for extensions; for example nbr 2 and extension property X
     * gives ${pattern2.usm-core2:X}.
     */
    private JMenu loadAttrMenu(int nbr, Component comp, JMenu parentMenu) {
        int useNbr = 1;
        JMenu menu;
        if (nbr > 0) {
            menu = new JMenu(getString("patternMenu" + nbr));
            useNbr = nbr;
        } else {
            menu = parentMenu;
        }
        Set<String> names = sourceMap.keySet();
        Action action;
        // The size test counts "MatchPattern" too, so 21 keys including it still take the paged
        // path and yield a single page of 20.
        if (names.size() > MENU_LIMIT) {
            int page = 1;
            JMenu submenu = new JMenu(formatString("pageN", page));
            int cnt = 0;
            for (String name : names) {
                if ("MatchPattern".equals(name)) {
                    continue;
                }
                // The 21st item adds the full page and starts the next one with the count reset to
                // 1. For example 45 items give pages of 20, 20 and 5, and the last page is added
                // after the loop.
                if (++cnt > MENU_LIMIT){
                    menu.add(submenu);
                    page++;
                    submenu = new JMenu(formatString("pageN", page));
                    cnt = 1;
                }
                // if isExtension then need to add 'usm-core2:'

                EventAlertPropertyInfo value = sourceMap.get(name);
                String prefix = "";
                if (value.isExtension) {
                    prefix = "usm-core2:";
                }
                String text = "${pattern"+useNbr+"."+ prefix + value.name + "}";
                action = new MenuAction(comp, value.displayName, text, null);
                submenu.add(action);
            }
            menu.add(submenu);
        } else {
            for (String name :names) {
                if ("MatchPattern".equals(name)) {
                    continue;
                }
                EventAlertPropertyInfo value = sourceMap.get(name);
                String prefix = "";
                if (value.isExtension) {
                    prefix = "usm-core2:";
                }
                String text = "${pattern"+useNbr+"."+ prefix + value.name + "}";
                action = new MenuAction(comp, value.displayName, text, null);
                menu.add(action);
            }
        }
        return menu;
    }

    /**
     * Without a function map the menu offers two fixed entries that use the ${cursor} placeholder.
     * Otherwise there is one entry per key, in sorted key order.
     */
    private JMenu loadFuncMenu(Component comp) {
        JMenu menu = new JMenu(getString("functionMenu"));
        if (functionMap == null) {
            String finalFunc = "fn:Parse(${cursor},'(.*)')";
            Action action = new MenuAction(comp,"fn:Parse(${cursor},'(.*)')", "${cursor}");
            menu.add(action);
            String func = "fx:ipv4(${cursor})";
            action = new MenuAction(comp,"fx:ipv4(${cursor})", "${cursor}");
            menu.add(action);
        } else {
            for (String func : functionMap.keySet()) {
                List<String> val = functionMap.get(func);
                // Each function list must hold at least two elements, because get(0) and get(1)
                // are passed on to the menu action.
                Action action = new MenuAction(comp, func, val.get(0), "${cursor}", val.get(1));
                menu.add(action);
            }
        }
        return menu;
    }

    private JMenu loadPatternMenu(Component comp) {
        JMenu menu = new JMenu(getString("attribMenu"));
        if (usePatterns) {
            // i runs 1 to 3, giving three pattern submenus labelled patternMenu1 to patternMenu3.
            for (int i=1; i < 4; i++) {
                JMenu aMenu = loadAttrMenu(i, comp, menu);
                menu.add(aMenu);
            }
        } else {
            // With patterns off, loadAttrMenu fills and returns the same top menu, so its entries
            // sit directly under the attribute menu.
            menu = loadAttrMenu(0, comp, menu);
        }
        return menu;
    }

    // Returns the property of the row if it has a list of possible values
    private EventAlertPropertyInfo findValues(int row) {
        // The view row is converted to the model index so that sorting or filtering does not
        // select the wrong model row.
        int mRow = parent.convertRowIndexToModel(row);
        String name = (String)parent.getModel().getValueAt(mRow, 0);
        // Names marked with the required suffix have it removed so they match the propertyMap
        // keys.
        if (name.endsWith(EventWizardOutputTablePanel.REQSUF)) {
            name = name.substring(0, name.length() - EventWizardOutputTablePanel.REQSUF.length());
        }
        EventAlertPropertyInfo usmProperty = propertyMap.get(name);
        if (usmProperty != null && usmProperty.values != null && usmProperty.values.size() > 0) {
            return usmProperty;
        }
        return null;
    }

    /**
     * Returns the property's own name when it starts with "Alerted". ServiceMenuAction uses that
     * name to choose which service part to insert.
     */
    private String isAlerted(int row) {
        int mRow = parent.convertRowIndexToModel(row);
        String name = (String)parent.getModel().getValueAt(mRow, 0);
        if (name.endsWith(EventWizardOutputTablePanel.REQSUF)) {
            name = name.substring(0, name.length() - EventWizardOutputTablePanel.REQSUF.length());
        }
        EventAlertPropertyInfo usmProperty = propertyMap.get(name);
        if (usmProperty != null && usmProperty.name.startsWith("Alerted")) {
            return usmProperty.name;
        }
        return null;
    }

    private JMenu loadValueMenu(Component comp, int row, EventAlertPropertyInfo usmProperty) {
        JMenu menu = new JMenu(getString("valuesMenu"));
        Action action;
        // For connector properties, labels come from EventManagementUtil.getUSMLabel; for other
        // properties they come from the property's getString. The inserted text is always the raw
        // value.
        boolean isConnector = (usmProperty.name.equals("MdrProduct") || usmProperty.name.equals("AlertedMdrProduct"));
        int  cnt = usmProperty.values.size();
        // Same paging as the attribute menu: each page holds at most MENU_LIMIT values.
        if (cnt > MENU_LIMIT) {
            int page = 1;
            JMenu submenu = new JMenu(formatString("pageN", page));
            cnt = 0;
            for (String val : usmProperty.values) {
                if (++cnt > MENU_LIMIT){
                    menu.add(submenu);
                    page++;
                    submenu = new JMenu(formatString("pageN", page));
                    cnt = 1;
                }
                String value = val;
                String label = (isConnector) ? EventManagementUtil.getUSMLabel(val) : usmProperty.getString(val);
                action = new MenuAction(comp, label, value, null);
                submenu.add(action);
            }
            menu.add(submenu);
        } else {
            for (String val : usmProperty.values) {
                String value = val;
                String label = (isConnector) ? EventManagementUtil.getUSMLabel(val) : usmProperty.getString(val);
                action = new MenuAction(comp, label, value, null);
                menu.add(action);
            }
        }
        return menu;
    }

    /**
     * Resource keys, including those for the menu labels and page names, are resolved against
     * EventPatternPanel rather than this class.
     */
    private String getString(String keyStr) {
        return ResourceManager.getString(EventPatternPanel.class, keyStr);
    }

    private String formatString(String key, int cnt) {
        return ResourceManager.formatString(EventPatternPanel.class, key, new Object[] { cnt });
    }
}
