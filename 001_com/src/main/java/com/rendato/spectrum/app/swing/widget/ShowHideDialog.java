package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListModel;

/*
 * A dialog with list of two sets of the same items: one on the left labeled as hidden and the other on the right labeled as shown. Users can
 * move items between the two lists. When OK button is selected, the resulting hidden and shown lists are stored. These lists are
 * accessible by getShownList() and getHiddenList().
 * Users who want to persist the hidden list and shown list need to subclass this to define how each list is persisted. And when OK button is
 * pressed, the latest hidden list and shown list are stored in its member, and its processOKButton will be able to get them via getShown- and
 * getHiddenList() and doSomething with them.
 */
public abstract class ShowHideDialog extends DDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	private static String packageName = ShowHideDialog.class.getName() + ".";

	private static final int BORDER = 10; // pixels
	private static final int VERTICAL_GAP = 10;
	
	protected ApplicationContext appContext = null;
	
	/**
	 * Column and row sizes for the content pane: BORDER pixels around the edges and VERTICAL_GAP
	 * between the list row and the bottom row. The cell strings "1, 1, 4, 2", "1, 3" and "3, 3"
	 * used below index into these arrays.
	 */
	private static final double[][] SIZES = { { BORDER, -2.0, BORDER, -1.0, BORDER }, { BORDER, -1.0, VERTICAL_GAP , -2.0, BORDER} };

	protected SortedListModel showListModel = null;

	protected SortedListModel hideListModel = null;
		
	protected JLeftRightList itemList;

	protected JButton okBtn;

	protected JButton cancelBtn;
	
	protected JPanel btnPanel;
	
	/**
	 * Compared against by getNewShowHideLists. This class never fills either list, so unless a
	 * subclass does, every item counts as new.
	 */
	protected List origShowList = new ArrayList();
	
	protected List origHideList = new ArrayList();
	
	private List showList;
	
	private List hideList;
	
	protected JCheckBox prefCheckBox = null;
	
	protected boolean disablePref = false;

	
	
	public ShowHideDialog(Component parentComponent, ApplicationContext appContext, String title) {
		this(parentComponent, appContext, title, null);
	}
	
	public ShowHideDialog(Component parentComponent, ApplicationContext appContext, String title,String prefCheckLabel) {
		this(parentComponent, appContext, title, prefCheckLabel,null, null);
	}

	public ShowHideDialog(Component parentComponent, ApplicationContext appContext, String title,String prefCheckLabel, String showLabel, String hideLabel) {
		// The dialog is modal. A null title falls back to the resource string, and a null parent
		// gives no owner frame.
		super((parentComponent != null) ? JOptionPane.getFrameForComponent(parentComponent) : null, (title != null) ? title : ResourceManager.getString(packageName + "select", null), true);

		this.appContext = appContext;

		getContentPane().setLayout(new TableLayout(SIZES));
				
		showListModel = new SortedListModel();
		hideListModel = new SortedListModel();

		if( showLabel == null) {
			showLabel = ResourceManager.getString(packageName + "show", null);
		}
		if( hideLabel == null) {
			hideLabel = ResourceManager.getString(packageName + "hide", null);
		}
		itemList = new JLeftRightList(hideLabel, hideListModel, showLabel, showListModel);
		
		getContentPane().add(itemList, "1, 1, 4, 2");
		
		btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		okBtn = new JButton(StandardLabels.OK);
		okBtn.addActionListener(this);
		okBtn.setMnemonic(StandardLabels.OK_HOTKEY);
		
		cancelBtn = new JButton(StandardLabels.CANCEL);
		cancelBtn.addActionListener(this);
		cancelBtn.setMnemonic(StandardLabels.CANCEL_HOTKEY);
		
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);

		if( prefCheckLabel != null) {			
			JPanel prefPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
			prefCheckBox = new JCheckBox(prefCheckLabel);
			prefCheckBox.setSelected(false);
			prefCheckBox.addActionListener(this);
			prefPanel.add(prefCheckBox);
			prefCheckBox.setAlignmentX(LEFT_ALIGNMENT);
			getContentPane().add(prefPanel, "1, 3");
		}		
		getContentPane().add(btnPanel, "3, 3");
		
		pack();

		// Runs after pack() so the dialog is placed using its final size.
		setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
	}

	/**
	 * Turns one side's list model into the List kept after OK. It is called twice per OK, once for
	 * the shown side and once for the hidden side.
	 */
	protected abstract List makeList(ListModel listmodel);
			
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okBtn) {
			processOKButton();
		} else if (e.getSource() == cancelBtn) {
			closeDialog();
		} else if (e.getSource() == prefCheckBox) {
			if (prefCheckBox.isSelected()) {
				disablePref = true;
			} else {
				disablePref = false;
			}
		}
	}

	/**
	 * Setting showList to non-null is what marks the dialog as confirmed for cancelled() and
	 * getNewShowHideLists().
	 */
	public void processOKButton() {
		
		// store the resulting lists and close the dialog
		showList = makeList(itemList.getRightJList().getModel());
		hideList = makeList(itemList.getLeftJList().getModel());
		
		closeDialog();
	}

	public List getShownList() {
		return showList;
	}

	public List getHiddenList() {
		return hideList;
	}
	
	/**
	 * Removes from list1 every element that list2 contains, in place. ii-- re-examines the same
	 * index, because remove shifts later elements left. Example: [a, b, b] minus [b] gives [a].
	 */
	private void subtract(List list1, List list2) {
		for(int ii=0; ii < list1.size(); ii++) {
			if( list2.contains(list1.get(ii))) {
				list1.remove(ii);
				ii--;
			}
		}
	}
	
	/**
	 * 
	 * @param newShowList receives the shown items that were not in the original shown list
	 * @param newHideList receives the hidden items that were not in the original hidden list
	 * @return true if the dialog was confirmed with OK, and false otherwise
	 */ 
	public boolean getNewShowHideLists(List newShowList, List newHideList) {
		// A null showList means OK was never pressed, so neither output list is touched.
		if( showList == null ) {
			return false;
		}
		List tmp = new ArrayList(showList);
		subtract(tmp, origShowList);
		newShowList.addAll(tmp);
		tmp.clear();
		tmp.addAll(hideList);
		subtract(tmp, origHideList);
		newHideList.addAll(tmp);
		return true;
	}
	
	/**
	 * Stays true until OK is pressed, including while the dialog is still open.
	 */
	public boolean cancelled() {
		return( showList == null);
	}
	
	public boolean getDisablePreference() {
		return disablePref;
	}
	
	public JLeftRightList getItemList() {
		return itemList;
	}
	
}
