package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.common.DynamicSearchData;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Abstract client's customized input dialog class. Subclasses prompt the
 * user for the search inputs.
 * 
 */
public abstract class AbstractCustomSearchDialog extends DDialog implements
        Disposable {

    /** Serialization identifier */
    private static final long serialVersionUID = 1;

    /**
     * Constructor for users specify the GUI components by using Dialog class
     * 
     * @param parentComponent
     * @param title
     * @param context
     * @param promptList
     */
    public AbstractCustomSearchDialog(Component parentComponent, String title,
            ApplicationContext context, List promptList) {
        // Always modal. The context and prompt list are not stored.
        super(JOptionPane.getFrameForComponent(parentComponent), title, true);
    }

    /**
     * Constructor for system calling the users's customized search dialog
     * 
     * @param parentComponent
     * @param title
     * @param modal
     */
    public AbstractCustomSearchDialog(Component parentComponent, String title,
            boolean modal) {
        // Passes true for modality whatever modal holds.
        super(JOptionPane.getFrameForComponent(parentComponent), title, true);
    }

    /**
     * Return true if cancelled
     * 
     * @return true if cancelled
     */
    public abstract boolean cancelled();

    /**
     * Get the values that the user input and dataReady = true
     * 
     * @return a list of DynamicSearchData
     */
    public abstract List<DynamicSearchData> getInputData();

    /**
     * Get the input values
     * 
     * @return the input values in String array format
     */
    public abstract String[] getInputValues();

    /**
     * Filter: set landscape selection
     * 
     * @param allowOnlyLandscapes
     */
    public void setFilter(List<String> allowOnlyLandscapes) {
    }

    /**
     * Get the domain id list that the user input
     * 
     * @return domainIDList
     */
    public long[] getDomainIDList() {
        // The default gives null. Subclasses that collect domains return their own list.
        return null;
    }
    
    
}
