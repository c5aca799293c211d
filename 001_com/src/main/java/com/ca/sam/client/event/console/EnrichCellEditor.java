/*
 * A Swing table cell editor that edits a cell as plain text in a JTextField and offers a popup
 * menu of names that can be inserted. The constructor merges the normal maps of the EventRecord
 * entries in the supplied provider list into one sorted map. That map and the optional function
 * and property maps decide whether the popup groups its items under titled submenus. Both the key
 * listener and the mouse listener call showPatternContextMenu, which builds the popup on first use
 * and then reuses it. Stopping and cancelling an edit only fire the AbstractCellEditor
 * notifications, and the edited value is the field's text.
 */
package com.ca.sam.client.event.console;

import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventAlertPropertyInfo;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.common.event.EventRecord;
import com.ca.sam.common.event.EventRecordProvider;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class EnrichCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Page size for long lists: 45 names become pages of 20, 20 and 5 entries.
     */
    private final static int MENU_LIMIT = 20; // number of entries to display per pop-up menu

    private JTextField field;

    /**
     * Keys merged from every record's normal map, sorted by key; null when no provider list was
     * given.
     */
    private SortedMap<String, String> eMap;

    private SortedMap<String, List<String>> functionMap;

    private SortedMap<String, EventAlertPropertyInfo> propertyMap;

    /**
     * When true, each group of items goes under its own titled JMenu and name entries are wrapped
     * as ${name}; otherwise items sit directly in the top-level popup.
     */
    private boolean subMenus = false;

    /**
     * Cached popup, null until the first time it is shown.
     */
    private JPopupMenu eMenu = null;

    EnrichCellEditor(ArrayList<EventRecordProvider> list) {
        this(list, null, null);
    }

    EnrichCellEditor(ArrayList<EventRecordProvider> list, SortedMap<String, List<String>> funcMap) {
        this(list, funcMap, null);
    }

    EnrichCellEditor(ArrayList<EventRecordProvider> list, SortedMap<String, List<String>> funcMap,
            SortedMap<String, EventAlertPropertyInfo> USMPropertyMap) {

        this.functionMap = funcMap;
        this.propertyMap = USMPropertyMap;
        this.eMap = null;

        if (null != list) {
            // With a provider list, one extra map is enough to turn on grouping; without a list,
            // both function and property maps are needed.
            if (null != functionMap || null != propertyMap) {
                subMenus = true;
            }

            this.eMap = new TreeMap<String, String>();

            for (EventRecordProvider rec : list) {
                if (rec instanceof EventRecord) {
                    // Only EventRecord instances contribute names; other providers are skipped.
                    HashMap<String, Object> map = ((EventRecord) rec).getNormalMap();
                    Iterator<String> itr = map.keySet().iterator();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        // Values are cast to String, so a non-String value throws
                        // ClassCastException here.
                        String value = (String) map.get(key);

                        // A key present in several records keeps the value from the last record in
                        // list order.
                        eMap.put(key, value);
                    }
                }
            }
        } else {

            if (null != functionMap && null != propertyMap) {
                subMenus = true;
            }
        }

        field = new JTextField();

        field.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                // The context-menu key has no pointer location, so the popup opens at the field's
                // top-left corner.
                if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
                    Component comp = e.getComponent();
                    Point pt = new Point(0, 0);
                    showPatternContextMenu(comp, pt);
                }
            }
        });

        field.addMouseListener(new MouseListener() {

            @Override
            public void mouseReleased(MouseEvent e) {
                // Popup triggers come on press on some platforms and on release on others, so both
                // handlers check, and consuming the event stops a second popup for the same
                // gesture.
                if (e.isPopupTrigger() && !e.isConsumed()) {
                    showPopup(e);
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {

            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger() && !e.isConsumed()) {
                    showPopup(e);
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {

            }

            @Override
            public void mouseExited(MouseEvent e) {

            }

            private void showPopup(MouseEvent e) {

                e.consume();
                Component comp = e.getComponent();
                Point pt = e.getPoint();
                showPatternContextMenu(comp, pt);
            }

        });
    }

    /**
     * A null cell value yields no editor component; otherwise the field is refilled with the
     * value's text.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        if (value != null) {
            field.setText(value.toString());
            return field;
        } else {
            return null;
        }
    }

    public void actionPerformed(ActionEvent ae) {}

    /**
     * Any event, including a single click, starts editing.
     */
    public boolean isCellEditable(EventObject e) {
        return true;
    }

    public boolean shouldSelectCell(EventObject e) {
        return true;
    }

    public void cancelCellEditing() {
        fireEditingCanceled();
    }

    public Object getCellEditorValue() {
        return field.getText();
    }

    public boolean stopCellEditing() {
        fireEditingStopped();
        return true;
    }

    private void showPatternContextMenu(Component comp, Point pt) {
        // With all three maps null there is nothing to list and no popup appears.
        if (null == eMap && null == functionMap && null == propertyMap) {
            return;
        }
        // the menu is built once and reused
        if (null == eMenu) {
            JPopupMenu menu = new JPopupMenu();
            if (null != functionMap) {
                JMenu funcMenu = new JMenu(getString("functionMenu"));

                Iterator<String> it = functionMap.keySet().iterator();
                while (it.hasNext()) {
                    String func = it.next();
                    List<String> val = functionMap.get(func);
                    // Each function's list must hold at least two entries: index 0 and index 1 go
                    // to the action, and a shorter list throws IndexOutOfBoundsException.
                    Action action = new MenuAction(comp, func, val.get(0), "${cursor}", val.get(1));
                    if (subMenus) {
                        funcMenu.add(action);
                    } else {
                        menu.add(action);
                    }
                }
                if (subMenus) {
                    menu.add(funcMenu);
                }
            }

            if (eMap != null) {
                JMenu enMenu = new JMenu(getString("enMenu"));

                Set<String> names = eMap.keySet();

                int page = 1;

                // Up to 20 names are listed flat; more are split into numbered page submenus.
                if (names.size() > MENU_LIMIT) {
                    int cnt = 0;
                    JMenu submenu = new JMenu(formatString("pageN", page));

                    for (String name : names) {
                        cnt++;
                        // On the 21st name the full page is attached and a new one started, and
                        // cnt restarts at 1 because the current name is the first entry of the new
                        // page.
                        if (cnt > MENU_LIMIT) {
                            if (subMenus) {
                                enMenu.add(submenu);
                            } else {
                                menu.add(submenu);
                            }
                            page++;
                            submenu = new JMenu(formatString("pageN", page));
                            cnt = 1;
                        }

                        String value = name;

                        if (subMenus) {

                            // Grouped mode inserts a placeholder, so name host becomes ${host}.
                            value = "${" + name + "}";
                        }
                        // The merged value is treated as a resource key, and the label shows its
                        // localized text after the name.
                        String text = name + " : " + getString(eMap.get(name));

                        Action action = new MenuAction(comp, name, value, null, text);

                        submenu.add(action);
                    }
                    // Attaches the last page, which may hold fewer than MENU_LIMIT entries.
                    if (subMenus) {
                        enMenu.add(submenu);
                    } else {
                        menu.add(submenu);
                    }
                } else {
                    for (String name : names) {
                        String value = name;

                        if (subMenus) {

                            value = "${" + name + "}";
                        }
                        String text = name + " : " + getString(eMap.get(name));

                        Action action = new MenuAction(comp, name, value, null, text);
                        if (subMenus) {
                            enMenu.add(action);
                        } else {
                            menu.add(action);
                        }
                    }
                }
                if (subMenus) {
                    menu.add(enMenu);
                }
            }
            // Properties are always paged, so even three properties end up in a single page 1
            // submenu.
            if (null != propertyMap) {
                JMenu aMenu = new JMenu(getString("attribMenu"));
                int page = 1;
                int cnt = 0;
                JMenu submenu = new JMenu(formatString("pageN", page));

                Set<String> names = propertyMap.keySet();

                for (String name : names) {
                    // The MatchPattern entry is left out and does not count toward the page size.
                    if (!"MatchPattern".equals(name)) {

                        cnt++;
                        if (cnt > MENU_LIMIT) {
                            if (subMenus) {
                                aMenu.add(submenu);
                            } else {
                                menu.add(submenu);
                            }
                            page++;
                            submenu = new JMenu(formatString("pageN", page));
                            cnt = 1;
                        }

                        EventAlertPropertyInfo value = propertyMap.get(name);

                        String prefix = "";
                        // Extension properties get the usm-core2: prefix inside the placeholder,
                        // so extension name x becomes ${pattern1.usm-core2:x}.
                        if (value.isExtension) {
                            prefix = "usm-core2:";
                        }

                        String text = "${pattern1." + prefix + value.name + "}";

                        // The menu label is the map key, while the inserted text is built from the
                        // property's name field.
                        Action action = new MenuAction(comp, name, text, null);

                        submenu.add(action);
                    }
                }
                // Without grouping, the property pages are added straight to the popup next to any
                // other items.
                if (subMenus) {
                    aMenu.add(submenu);
                    menu.add(aMenu);
                } else {
                    menu.add(submenu);
                }
            }

            // Items built here keep the component passed on this first call, and later changes to
            // the maps do not reach the cached menu.
            eMenu = menu;
        }

        // pt is relative to comp, so mouse popups open at the click and key popups at the corner.
        eMenu.show(comp, pt.x, pt.y);
    }

    /**
     * Resource lookups are resolved relative to EventPatternPanel, so menu titles and labels come
     * from that class's resources.
     */
    private String getString(String keyStr) {
        return EventManagementUtil.getString(EventPatternPanel.class, keyStr);
    }

    /**
     * Fills the page number into the pageN pattern, so page 2 yields that pattern's text for 2.
     */
    private String formatString(String key, int cnt) {
        return ResourceManager.formatString(EventPatternPanel.class, key,
                new Object[] { cnt });
    }

}
