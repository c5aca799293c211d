/*
 * Edits a table cell as plain text and offers a popup of source property names that can be
 * inserted at the caret. The popup opens from the keyboard context-menu key or from a mouse popup
 * trigger. It is rebuilt from sourceMap each time it opens, and each entry is a MenuAction that
 * writes into the editing field. Editing ends through the AbstractCellEditor fire methods, and the
 * edited value is whatever text the field holds.
 */
package com.ca.sam.client.event.console;

import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventAlertPropertyInfo;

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

public class MapCellEditor extends AbstractCellEditor
                implements TableCellEditor, ActionListener {
				
	private static final long serialVersionUID = 1L;

	private static final int MENU_LIMIT = 15;

    private JTextField field;
    private JTable parent;
    SortedMap<String, EventAlertPropertyInfo> sourceMap;
    SortedMap<String, List<String>> functionMap;

    public MapCellEditor(SortedMap<String, EventAlertPropertyInfo> sourceMap, 
    		SortedMap<String, List<String>> functionMap,
    		JTable table) {
        super();
        this.sourceMap = sourceMap;
        this.functionMap = functionMap;
        parent = table;

        field = new JTextField();
        field.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                // The keyboard path has no pointer location, so the menu opens at the field's
                // top-left corner.
                if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
                    Component comp = e.getComponent();

                    Point pt = new Point(0, 0);
                    
        			int row = parent.getSelectedRow();

                    showContextMenu(comp, pt, row);
                }
            }
        });
        
        field.addMouseListener(new MouseListener() {

			public void mouseReleased(MouseEvent e) {
				// The popup trigger is checked on both press and release because platforms differ
				// on which mouse event carries it; an event that is already consumed is ignored.
				if (e.isPopupTrigger() && !e.isConsumed()) {
		            showPopup(e);
				}
				
			}

            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger() && !e.isConsumed()) {
                    showPopup(e);
                }
            }
      
            private void showPopup(MouseEvent e) {
            	e.consume();
            	
                Component comp = e.getComponent();

                Point pt = e.getPoint();
                
    			int row = parent.getSelectedRow();

                showContextMenu(comp, pt, row);
            }
            

            public void mouseClicked(MouseEvent e) {}
            public void mouseEntered(MouseEvent e) {}
            public void mouseExited(MouseEvent e) {}
            
        });
    }

    public Component getTableCellEditorComponent(JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column) {
        // A null cell value gives no editor component.
        if (value != null) {
            field.setText(value.toString());
            return field;
        }
        return null;
    }

    public void actionPerformed(ActionEvent ae) {
        return;
    }

    public boolean isCellEditable(EventObject e) {
        return true;
    }

    public boolean shouldSelectCell(EventObject e) {
        return true;
    }

    public void cancelCellEditing() {
        fireEditingCanceled();
    }

    /**
     * The edited value is the field text, returned as a String.
     */
    public Object getCellEditorValue() {
        return field.getText();
    }

    public boolean stopCellEditing() {
        fireEditingStopped();
        return true;
    }
	
    /**
     * Lists the source property keys except MatchPattern. Each entry is labelled by its key and
     * inserts that property's name field. With no sourceMap, an empty menu is shown.
     */
    private void showContextMenu(Component comp, Point pt, int row) {
        JPopupMenu menu = new JPopupMenu();

        if (sourceMap != null) {
            Set<String> names = sourceMap.keySet();
            
            // More than MENU_LIMIT keys switches to paged submenus of at most MENU_LIMIT entries
            // each. This count includes MatchPattern, so 16 keys that include it give one page of
            // 15. With 20 listed names, names 1 to 15 fill page 1. The 16th raises cnt to 16,
            // which adds page 1 to the menu and starts page 2 at cnt 1; the last page is added
            // after the loop.
            if (names.size() > MENU_LIMIT) {
                int page = 1;
                JMenu submenu = new JMenu(formatString("pageN", page));
                int cnt = 0;
                
                for (String name : names) {
                	if ("MatchPattern".equals(name)) {
                		continue;
                	}
                	
					if (++cnt > MENU_LIMIT) {
                        menu.add(submenu);
                        page++;
                        submenu = new JMenu(formatString("pageN", page));
                        cnt = 1;
					}

                	EventAlertPropertyInfo value = sourceMap.get(name);
                	String text = value.name;
                	
                    Action action = new MenuAction(comp, name, text, null);
                    submenu.add(action);
                }

                menu.add(submenu);
 
            } else {
            
        		for (String name : names) { 
                	if ("MatchPattern".equals(name)) {
                		continue;
                	}
                	
                	EventAlertPropertyInfo value = sourceMap.get(name);
                	String text = value.name;
                	
                	Action action = new MenuAction(comp, name, text, null);
                	menu.add(action);
        		}
            }
        }        
        
        menu.show(comp, pt.x, pt.y);
    }	

    private String formatString(String key, int cnt) {
        // Page labels come from resources keyed by EventPatternPanel, with the page number as the
        // argument.
        return ResourceManager.formatString(EventPatternPanel.class, key, new Object[] {cnt});
    }

}
