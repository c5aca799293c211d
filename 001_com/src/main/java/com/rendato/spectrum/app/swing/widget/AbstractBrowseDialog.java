package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.JFilterList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This is the abstract class thats encapsulates all the behavior that is common to
 * the dialogs containing browse lists. Subclasses supply the contents of the
 * filterable browse list through getAllBrowseableObjects().
 *
 * If isGoingToBlock() is true, the contents of the list are read on a thread from
 * the global thread pool while the progress bar is shown. Otherwise the contents
 * are read directly on the calling thread.
 *
 * If forceUpdateBetweenDisplays() is true, the list is cleared and repopulated each
 * time the dialog is shown. Otherwise it is only populated while it is empty.
 *
 * The selected items are added to an optional JAbstractInputList and can be
 * retrieved with getSelectedItems().
 *
 * The constructor positions the dialog relative to its parent window.
 */
public abstract class AbstractBrowseDialog extends DDialog implements ActionListener, ListSelectionListener
{
	private static final long serialVersionUID = 1L;
	protected JButton okButton = null;
	protected JButton cancelButton = null;
    protected JPanel buttonPanel;
	protected StandardProgressBar progressBar = null;
	protected JAbstractInputList listToModify = null;
	protected JFilterList browseList = null;
	protected SortedListModel sortedModel = null;
    private boolean isGoingToBlock = true;
    private boolean forceUpdateBetweenDisplays = true;
    private List selectedItemsList = null;
    private Object defaultItemToSelect = null;

    /**
     * Constructor.
     * @param comp The component where this dlg should be centered.
     * @param title The title asigned to this dlg.
     */
	public AbstractBrowseDialog(Component comp, String title)
	{
		this(JOptionPane.getFrameForComponent(comp), title);
	}

	/**
     * @param parent The parent of the dlg.
	 * @param title The title asigned to this dlg.
	 */
	public AbstractBrowseDialog(Frame parent, String title)
	{
		super(parent, title, true);

		// The same 10-pixel value sets the BorderLayout gaps and the outer rows and columns of the
		// list panel's TableLayout.
		final int BORDER = 10;
		this.setLayout(new BorderLayout(BORDER, BORDER));

		// setup the list panel for proper listing scrollpane, progessbar, and filter panel layout..
		// -1.0 fills the available space, -2.0 uses the preferred size
		double layout[][] =
				{
					{BORDER, -1.0, BORDER},
					 {BORDER, -2.0, 5.0, -1.0, 5.0, -2.0, BORDER}
											 
				};
					 
		// setup the overall listPanel
		JPanel listPanel = new JPanel(new TableLayout(layout));
		 
 		// The filter list and the dialog share this sorted model, so populate() and
 		// updateDisplayList() change what the list shows through it.
 		sortedModel = new SortedListModel();
 		browseList = new JFilterList(sortedModel);
		// Actions fired by the list are handled the same as pressing OK in actionPerformed().
		browseList.addActionListener(this);
		progressBar = new StandardProgressBar();

		JScrollPane jcp = new JScrollPane(browseList);

		// the progress bar will live in it's own panel at the top of the dlg
	  JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new BoxLayout(progressPanel, BoxLayout.X_AXIS));
		progressPanel.add(Box.createHorizontalGlue());
		progressPanel.add(progressBar);

		// get the filter panel and put it at the bottom of the list panel
 		JFilterList.JFilterPanel fp = (JFilterList.JFilterPanel)browseList.getFilterComponent();

 		// add all the components!!
		listPanel.add(progressPanel,"1,1");			
		// Rows 2 and 4 of the layout are 5-pixel gaps, so the progress panel, scroll pane and
		// filter panel go in rows 1, 3 and 5 of the middle column.
		listPanel.add(jcp,"1,3");	
		listPanel.add(fp,"1,5");			

		// add the listPanel to the dialog
		this.add(listPanel, BorderLayout.CENTER);
                                
		okButton = new JButton(StandardLabels.OK);
		okButton.addActionListener(this);
		// OK starts disabled; valueChanged() enables it only while at least one item is selected.
		okButton.setEnabled(false);
		cancelButton = new JButton(StandardLabels.CANCEL);
		cancelButton.addActionListener(this);

        /* allow tagged components to be added here. */
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		this.add(buttonPanel, BorderLayout.SOUTH);		

		// add ourselves as the listener on the list selection model
		browseList.getSelectionModel().addListSelectionListener(this);

		this.pack();
		// The position comes from the packed size; the later setSize() keeps that location and
		// does not re-center.
		this.setLocationRelativeTo(parent);

        // set the preferred size of the scroll pane from the list
        int w = 20;
        int h = 30;
        ComponentUtils.setPreferredSize(jcp, browseList, w, h);
		this.setSize(this.getPreferredSize());
	}

	/**
     * Set the selection mode for the list. Could be called by subclasses.
	 * @param selectionMode The selection mode of the list.
     * @see ListSelectionModel
	 */
	public void setSelectionMode(int selectionMode)
	{
        browseList.getSelectionModel().setSelectionMode(selectionMode);
	}

     /**
     * Retrieves all of the objects to be shown in the browse list.
     * @return a List of the objects to display.
     */
     abstract protected List getAllBrowseableObjects();


     /**
     * Gives sub classes the ability to add custom to button to the panel.
     * @param btn. The button to add to the button panel.
     */
    public void addButton(JButton btn)
    {
       buttonPanel.add(btn);
    }

    /**
     * Determines if reading the list contents is going to block and freeze up the
     * GUI thread while waiting for its completion. If so, the contents are read on
     * another thread and the progress bar is shown while the operation is taking place.
     * @return true if reading the list contents is going to block.
     */
    public boolean isGoingToBlock()
    {
        return isGoingToBlock;
    }

    /**
     * Determines whether or not reading the list contents is going to block.
     * @param isIt the blocking property. The default value is true.
     */
    public void setIsGoingToBlock(boolean isIt)
    {
        isGoingToBlock = isIt;
        // The progress bar is only driven by readAndPopulateList(), so it is hidden when the
        // contents are read on the calling thread.
        progressBar.setVisible(isIt);
    }

     /**
     * Determines whether or not a repopulation of the list is forced.
     * @return true if the list is repopulated, false otherwise.
     */
    public boolean forceUpdateBetweenDisplays()
    {
        return forceUpdateBetweenDisplays;
    }

    /**
     * Determines whether or not the list is repopulated between displays.
     * @param forceIt the repopulation property. If set to true, the list
     * is repopulated each time just prior to the dialog being shown.
     * The default value is true.
     */
    public void setForceUpdateBetweenDisplays(boolean forceIt)
    {
        forceUpdateBetweenDisplays = forceIt;
    }

    public List getSelectedItems()
    {
        return selectedItemsList;
    }  
    
    /**
     * Unlike setVisible(true), this does not clear the previous result of getSelectedItems(); on
     * OK the chosen items are also added to inputList.
     */
    void setVisible(JAbstractInputList inputList)
    {
       listToModify = inputList;
       this.setDisposeOnClose(false);
       populate();
       super.setVisible(true);
    }
 
    /**
     * Overridden so that the previous selection is cleared and the list is
     * populated before the dlg is shown.
     * @param vis the visible state.
     */
    public void setVisible(boolean vis)
    {
        if(vis)
        {
           // Cleared so that closing with Cancel leaves getSelectedItems() returning null instead
           // of the previous result.
           selectedItemsList = null;
           populate();
        }
        super.setVisible(vis);
    }
 
    /**
     * Populate the list, if the list doesn't already contain elements
     * or if a repopulation is forced.
     */
    private void populate()
    {
        int prevSize = sortedModel.getSize();
        boolean makeCall = false;

        if(forceUpdateBetweenDisplays())
        {
            // Emptied before reading so old and new entries never mix; in blocking mode the list
            // stays empty until the background read posts its result.
            sortedModel.removeAllElements();
            makeCall = true;
        }
        else if(prevSize == 0)
        {
            // Without forced updates, an empty result keeps prevSize at 0, so the read is tried
            // again on every showing.
            makeCall = true;  
        }

        if(makeCall)
        {
            // populate() runs before the modal super.setVisible(true); the background result
            // arrives through invokeLater, which is processed while the modal dialog is up.
            if(isGoingToBlock())
                readAndPopulateList();
            else
                updateDisplayList(getAllBrowseableObjects());
        }
    }

	/*
	This event indicates that the user has pressed ok
	**/
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		if(source == okButton || source == browseList)
		{
            // the Object returns as an array of objects....
            Object[] selectedItems = browseList.getSelectedValues();
            // A new list on every OK, so a list returned earlier by getSelectedItems() is not
            // changed.
            selectedItemsList = new ArrayList();
		    // loop through here because some fancy list selection modes return an array of objects
            for(int i=0; selectedItems != null && i < selectedItems.length; i++)
            {
               // This is optional as the actionPerformed() method may
               // not be called if being used by other than JInputList
               if(listToModify != null)
               {
                   // check to see if the object is in the list yet already
                   int index = listToModify.findElement(selectedItems[i].toString());
                   if (index < 0)
                      listToModify.addItem(selectedItems[i]);                 
               }

               selectedItemsList.add(selectedItems[i]);
            }

            // The dialog closes on OK even when nothing was selected, in which case
            // getSelectedItems() returns an empty list.
            closeDialog();
		}
		else if(source == cancelButton)
		{
			closeDialog();
		}
	}


	/*
	This event indicates that the user has changed lists...
	**/
	public void valueChanged(ListSelectionEvent e)
	{
       Object[] selectedItems = browseList.getSelectedValues();
       // Null or empty selection keeps OK disabled.
       okButton.setEnabled((selectedItems != null && selectedItems.length > 0));
	}


    /**
     * Read and populate the list. The reading is done on a
     * thread from the global thread pool. When complete, the
     * list is updated on the event dispatch thread.
     */
    private void readAndPopulateList()
    {
        progressBar.setIndeterminate(true);

        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask()
            {
                try
                {
                    // In blocking mode this runs on a pool thread, so subclasses must be able to
                    // build the list off the event dispatch thread.
                    final List objectsToAdd = getAllBrowseableObjects();
                    // The model is only updated on the event dispatch thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run()
                        {
                             updateDisplayList(objectsToAdd);
                           
                        }
                        });
                }
                finally
                {
                    // Stops the indeterminate animation even if getAllBrowseableObjects() throws;
                    // the list then stays as it was.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run()
                        {
                            progressBar.setIndeterminate(false);
                        }
                        });
                }
             }

             public String getName()
             {
                 return "AbstractBrowseDialog.readAndPopulateList";
             }
        });
    }
    
    /**
     * Update the contents of the display list with the objects passed in
     * @param objectsToAdd a List of objects to add to the browse list
     */
    private void updateDisplayList(List objectsToAdd)
    {
        // A null or empty result leaves the model unchanged and selects nothing.
        if(objectsToAdd != null && objectsToAdd.size() > 0)
        {
            Object [] items = objectsToAdd.toArray(new Object[0]);                                        
            List itemsList = Arrays.asList(items);
            sortedModel.addAll(itemsList);
            
            Object defaultSelect = getDefaultItemToSelect();
            if(defaultSelect != null)
            {
               int index = sortedModel.indexOf(defaultSelect);
               // When a default item is set but not found, the first row is selected instead.
               index = (index < 0) ? 0 : index;
               browseList.setSelectedIndex(index);
               // Scrolls so the selected row is visible in the scroll pane.
               browseList.scrollRectToVisible(browseList.getCellBounds(index, index));
            }
        }
    }

    public Object getDefaultItemToSelect()
    {
        return defaultItemToSelect;
    }

    public void setDefaultItemToSelect(Object item)
    {
        defaultItemToSelect = item;
    }
}
