package com.rendato.spectrum.app.swing.window;

import com.rendato.spectrum.app.swing.widget.AbstractBrowseDialog;

import java.awt.Component;
import java.util.List;

import javax.swing.ListSelectionModel;

/**
 * Browse dialog over a list supplied by the caller. The list reference is kept as given, so later
 * changes to it show through.
 */
public class DefaultBrowseDialog extends AbstractBrowseDialog {

    private static final long serialVersionUID = 1L;
    private List  browseList = null;

    /**
     * Constructs a browse dialog.
     *
     * @param comp the parent component
     * @param title a String providing the title.
     * @param items a list of the browseable items
     */
    public DefaultBrowseDialog(Component comp, String title, List items) {
        this (comp, title, items, ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Constructs a browse dialog.
     *
     * @param comp the parent component
     * @param title a String providing the title.
     * @param items a list of the browseable items
     * @param selectionMode the code for the selection mode used by the list
     */
    public DefaultBrowseDialog(Component comp, String title, List items, int selectionMode) {
        super(comp, title);
        browseList = items;
        // The item list is fixed at construction, so updates between displays stay off until
        // setAllBrowseableObjects replaces the list.
        setIsGoingToBlock(false);
        setForceUpdateBetweenDisplays(false);
        setSelectionMode(selectionMode);
    }
    
    /**
     * Called to get all the browseable items for this dialog.
     * @return List of objects
     */
    protected List getAllBrowseableObjects() {
        // May be null if null was passed in.
        return browseList;
    }
    
    /**
     * Sets the list of browseable objects to display in this browseable dialog.
     * This list will replace the one given in the constructor.
     */
    public void setAllBrowseableObjects(List browseList) {
        // The flag is set before swapping the list so the next display picks up the new items
        // instead of the earlier ones.
        setForceUpdateBetweenDisplays(true);
        this.browseList = browseList;
    }

}
