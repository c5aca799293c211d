/*
 * Horizontal tool bar for the hierarchy view that passes the tree table's selection to a
 * navigation button controller. The constructor registers as a selection listener, and dispose
 * removes it. windowInitialized hands the window to the controller, and every selection change
 * sends the new lead path to it.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.window.WindowInitializedListener;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Tool bar for hierarchy application
 */
public class HierarchyToolBar extends JPanel implements TreeSelectionListener, WindowInitializedListener, Disposable {

    private static final long serialVersionUID = 1L;
	    
    // add in the navigation buttons...
    
    private NavigationButtonController navBtnController = new NavigationButtonController();

    private JTreeTable treeTable;
    
    public HierarchyToolBar(JTreeTable treeTable) {
	super();
	
	this.treeTable = treeTable;
	// Registered here and removed in dispose, so dispose must be called to detach the toolbar from
	// the tree table.
	treeTable.addTreeSelectionListener(this);

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    Dimension spaceSize = new Dimension(5, 5);
    // A fixed 5 by 5 filler gives the row its leading gap.
    add(new Box.Filler(spaceSize, spaceSize, spaceSize));

    }
    
    public void dispose() {
        treeTable.removeTreeSelectionListener(this);
    	Disposer.defaultDispose(this);
    }
    
    public void windowInitialized(Window w) {
        // initialize the navigation buttons with the window
        navBtnController.init(w);
    }

	public NavigationButtonController getNavigationController() {
		return navBtnController;
	}
	
	public void valueChanged(TreeSelectionEvent e) {
	    // Only the lead path is passed on, so with several rows selected the controller follows
	    // the last one.
	    navBtnController.setCurrentTreePath(e.getNewLeadSelectionPath());
	}
}
