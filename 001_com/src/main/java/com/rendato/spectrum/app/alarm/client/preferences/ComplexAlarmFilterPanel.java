/*
 * Swing panel listing simple alarm filters that are combined with OR, with Add, Remove, Modify and
 * Clear buttons. It works in step with a JAlarmFilterEditor: Add and Modify ask the editor for a
 * node, and selecting a row pushes that row's node back into the editor for editing. Each row is
 * wrapped so its list text shows an "OR " prefix on every entry except the first; the code marks
 * the first entry after an add to an empty list, a removal of row 0 and setSimpleFilterList.
 * Button enablement follows list content (Clear) and selection (Modify, Remove).
 */
package com.rendato.spectrum.app.alarm.client.preferences;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.util.resource.ResourceManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ComplexAlarmFilterPanel extends JPanel implements ActionListener, ListSelectionListener, Disposable {

	private static final long serialVersionUID = 1L;
	
	private static final double[][] OUTER_SIZES = {{-1.0}, {-2.0}};
	private static final double[][] SIZES = {{-1.0}, {0.0, -2.0, 3.0, -2.0, 0.0}};

	private JButton addBtn;
	private JButton modifyBtn;
	private JButton removeBtn;
	private JButton clearBtn;
	private JList filterList;
	private DefaultListModel listModel;
	private JAlarmFilterEditor editor;
	
	/**
	 * The JList shows toString, so isFirst decides whether the "OR " prefix appears before the
	 * node's own text.
	 */
	private static class FilterWrapper {
		SimpleAlarmFilterLogicalNode node;
		boolean isFirst = false;
		FilterWrapper(SimpleAlarmFilterLogicalNode node) {
			this.node = node;
		}
		public String toString() {
			return ((!isFirst) ?  "OR " : "") + node.toString();
	    }
		
	}
	
	/**
	 * Creates a panel holding a list of simple filters that are combined with OR.
	 * The list model changes either when the calling editor sets the list or
	 * when a user manipulates the list.
	 * 
	 */
	public ComplexAlarmFilterPanel (JAlarmFilterEditor editor) {
		super();
		
		setLayout(new TableLayout(OUTER_SIZES));
		this.editor = editor;
		
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
	    addBtn =  new JButton(StandardLabels.ADD);
	    addBtn.setToolTipText(ResourceManager.getString(ComplexAlarmFilterPanel.class, "addTT", null));
	    addBtn.addActionListener(this);
	    removeBtn =  new JButton(StandardLabels.REMOVE);
	    removeBtn.setToolTipText(ResourceManager.getString(ComplexAlarmFilterPanel.class, "remTT", null));
	    removeBtn.addActionListener(this);
	    modifyBtn =  new JButton(StandardLabels.MODIFY);
	    modifyBtn.setToolTipText(ResourceManager.getString(ComplexAlarmFilterPanel.class, "modTT", null));
	    modifyBtn.addActionListener(this);
	    clearBtn =  new JButton(StandardLabels.CLEAR);
	    clearBtn.setToolTipText(ResourceManager.getString(ComplexAlarmFilterPanel.class, "clearTT", null));
	    clearBtn.addActionListener(this);
	    
	    // Modify and Remove wait for a selection and Clear for at least one entry.
	    modifyBtn.setEnabled(false);
	    removeBtn.setEnabled(false);
	    clearBtn.setEnabled(false);
	    
	    btnPanel.add(addBtn);
	    btnPanel.add(removeBtn);
	    btnPanel.add(modifyBtn);
	    btnPanel.add(clearBtn);
	    
	    listModel = new DefaultListModel();
	    
	    filterList = new JList(listModel);
	    filterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    filterList.addListSelectionListener(this);
	    
        JScrollPane listScrollPane = new JScrollPane(filterList);
        FontMetrics fm = filterList.getFontMetrics(filterList.getFont()); 
        Dimension ps = listScrollPane.getPreferredSize();
        // Keeps the default width but sizes the height to five text lines of the list's font.
        listScrollPane.setPreferredSize(new Dimension(ps.width, fm.getHeight() * 5));  
        
        JPanel borderPanel = new JPanel(new TableLayout(SIZES));
		TitledBorder folderBorder = BorderFactory.createTitledBorder(
				  BorderFactory.createBevelBorder(BevelBorder.RAISED),
				  ResourceManager.getString(ComplexAlarmFilterPanel.class, "label", null),
				  TitledBorder.CENTER,
				  TitledBorder.TOP);
		
		borderPanel.setBorder(new CompoundBorder(folderBorder, new EmptyBorder( 5, 5, 5, 5)));
	    
        // Constraint strings place the buttons in row 1 and the list in row 3 of SIZES.
        borderPanel.add(btnPanel, "0, 1");
        borderPanel.add(listScrollPane, "0, 3");
                
        add(borderPanel, "0, 0");

	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == addBtn) {
			// The editor is asked for a node from its current input; a null result adds nothing.
			SimpleAlarmFilterLogicalNode node = editor.getSimpleFilterNode(null);
			if( node != null ) {
				FilterWrapper f = new FilterWrapper(node);
				// Only an entry added to an empty list is marked first, so later entries show with
				// "OR ".
				if( listModel.getSize() == 0 ) {
					f.isFirst = true;
				}
				listModel.addElement(f);
				clearBtn.setEnabled(true);
			} 
		} else if(e.getSource() == modifyBtn) {
			// Replaces the selected row's node with a fresh one from the editor; nothing happens
			// when no row is selected or the editor returns null.
			modifySelectedNode(editor.getSimpleFilterNode(null));
		} else if(e.getSource() == removeBtn) {
			int index = filterList.getSelectedIndex();
			if (index >= 0) {
				listModel.removeElementAt(index);
				if( listModel.getSize() == 0 ) {
					clearBtn.setEnabled(false);
				} else if ( index == 0 ) {
					FilterWrapper f = (FilterWrapper)listModel.getElementAt(0);
					f.isFirst = true;
					filterList.repaint();
				}				
			}
		} else if(e.getSource() == clearBtn) {
			listModel.removeAllElements();
			clearBtn.setEnabled(false);
		}

	}

	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events while the selection is still changing are ignored; only the settled
		// one is handled.
		if (e.getValueIsAdjusting() == true) {
			return;
		}
		
		JList theList = (JList)e.getSource();
		if (theList.isSelectionEmpty()) {
			modifyBtn.setEnabled(false);
			removeBtn.setEnabled(false);
		} else {
			modifyBtn.setEnabled(true);
			removeBtn.setEnabled(true);
			
			FilterWrapper f = (FilterWrapper)filterList.getSelectedValue();
			if (f != null) {
				// Loads the selected node into the editor so the user can change it and press
				// Modify to write it back.
				editor.setSimpleFilterNode(f.node);
			}
		}
	}
	
	public void modifySelectedNode(SimpleAlarmFilterLogicalNode node) {
		FilterWrapper f = (FilterWrapper)filterList.getSelectedValue();
		if( f != null && node != null) {
			f.node = node;
			// The model fires no change event for a replaced node, so the list is refreshed to
			// show the new text.
			filterList.updateUI();
		}
	}
	
	public SimpleAlarmFilterLogicalNode getSelectedNode() {
		FilterWrapper f = (FilterWrapper)filterList.getSelectedValue();
		return (f != null) ? f.node : null;
	}

	public boolean empty() {
		return (listModel.getSize() == 0);
	}
	
	public List<SimpleAlarmFilterLogicalNode> getSimpleFilterList() {
		// A new list in display order holding the same node objects as the rows.
		ArrayList<SimpleAlarmFilterLogicalNode> list = new ArrayList(listModel.getSize());
		for (int i = 0; i < listModel.getSize(); i++) {
			FilterWrapper f = (FilterWrapper)listModel.getElementAt(i);
			list.add(f.node);
		}
		return list;
	}
	
	public void setSimpleFilterList(List<SimpleAlarmFilterLogicalNode> list) {
		listModel.removeAllElements();
	
		clearBtn.setEnabled(false);
		modifyBtn.setEnabled(false);
		removeBtn.setEnabled(false);

		if( list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				listModel.addElement(new FilterWrapper(list.get(i)));
			}
			
			// Selecting the first row fires valueChanged, which enables Modify and Remove and
			// loads that node into the editor.
			filterList.setSelectedIndex(0);
			
			FilterWrapper f = (FilterWrapper)listModel.getElementAt(0);
			f.isFirst = true;
			clearBtn.setEnabled(true);
		}
	}
	
	/**
	 * Drops the editor reference so the panel no longer holds it, then applies the default
	 * disposal to this panel.
	 */
	public void dispose() {
		editor = null;
		Disposer.defaultDispose(this);
		
	}

}
