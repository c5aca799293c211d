package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This panel shows a hierarchical tree of searches from the user's search
 * configuration.  This tree is rendered based on the search 
 * configurations root folder.
 *
 */
public class SelectSearchTreePanel extends JPanel implements ActionListener,
            Disposable, MouseListener, TreeSelectionListener
{
    private static final long serialVersionUID = 1;
    
    /** Default label used when none is supplied */
    private static final String DEFAULT_LABEL =
        ResourceManager.getString(SelectSearchTreePanel.class, "defaultLabel");
    
    /** Label displayed at the top of the panel */
    private JLabel searchLabel;
    
    /** That tree of searches displayed on the panel */
    private JTree searchTree;
    
    /** The find button in the top right corner of the tool bar */
    private JToolBarButton findButton;
    
    /** The normal icon for the find button */
    public static Icon FIND_ICON = 
        ImageMap.getImage("com/rendato/spectrum/app/images/search.png");
    
    /** Disabled icon for the find button */
    public static Icon FIND_DISABLED_ICON = ImageMap
            .getImage("com/rendato/spectrum/app/images/searchDisabled.png");
    
    /** Mouse over rollover icon for the find button */
    public static Icon FIND_ROLLOVER_ICON = ImageMap
            .getImage("com/rendato/spectrum/app/images/searchRollover.png");
    
    /** Manages the search configuration data */
    private SearchConfigManager configManager = null;
    
    /** If set, this filter list is passed along with each launched search */
    private List filterList = null;
    
    /** the message to show in the search results dialog box, used in conjunction
     * with the filterList.
     */
    private String filterMessage = null;
    
    /**
     * The last search launched from the panel
     */
    private SearchTreeNode currentSearchNode = null;

    /** The search listener that launches searches on button push or double click */
    private DefaultSearchListener searchListener = null;
    
    /** Constructor using the default label for the panel */
    public SelectSearchTreePanel(
            ApplicationContext rootContext, 
            SearchResultsTablePanel resultsTable)
    {
        this(rootContext, resultsTable, DEFAULT_LABEL);
    }

    /** Constructor used with a custom label for the panel. */
    public SelectSearchTreePanel(
            ApplicationContext context,
            SearchResultsTablePanel resultsTable,
            String labelText)
    {
        /* Creates the search listener that launches the searches */
        searchListener = new DefaultSearchListener(context, resultsTable);
        setLayout(new BorderLayout());
        
        // Any failure is only printed and leaves configManager null. The panel then has no tree or
        // Find button, and searchTree and findButton stay null. No listeners are registered, so
        // the event handlers never run.
        try
        {
            // Get the config manager that holds the search configuration;
            // its search root folder is needed to build the tree
            configManager = (SearchConfigManager) ContextFactory
                    .getContextObject(SearchConfigManager
                            .generateContextName(context.getSubAppName()),
                            "global", context);
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }       
        
        if (configManager != null)
        {
	        // make a JTree using the rendered search root created by the configManager
	        searchTree = new JTree(configManager);    
	        
	        // Set the selection model of the tree to single row selection
	        searchTree.getSelectionModel().setSelectionMode(
	                TreeSelectionModel.SINGLE_TREE_SELECTION);
	        
	        // register with the tree to listen for changes
	        searchTree.addTreeSelectionListener(this);
	        // Mouse events are watched only for the double click in mouseClicked.
	        searchTree.addMouseListener(this);
	        
	        // Add the tree to the center of the panel
	        // with a scroll bar 
	        JScrollPane treePane = new JScrollPane(searchTree);  
	        treePane.setAlignmentX(0.5f);
	        add(treePane, BorderLayout.CENTER);  
	        
	        // Set up the tool bar that has the label and 
	        // Find button that make the searches happen.
	        JPanel topPanel = new JPanel();
	        // Four cells in one row: strut, label, glue, button. The glue in column 2 pushes the
	        // button to the right edge.
	        topPanel.setLayout(new TableLayout(new double[][] {
	                {-3, -3, -1, -3}, // columns
	                {-1}})); // rows
	        // labelText is looked up as a resource key, unless it is the already resolved default label.
	        searchLabel = new JLabel(labelText == DEFAULT_LABEL
	                ? labelText : ResourceManager.getString(labelText));
	        
	    	findButton = new JToolBarButton("Find",
	                FIND_ICON,
	                FIND_ROLLOVER_ICON,
	                FIND_DISABLED_ICON,
	                ResourceManager.getString(
	                        "com.rendato.spectrum.app.topo.client.search.runsearch_tooltip"));
	    	// Initially disable the search button until a search selection is
	    	// made    	
	        findButton.setEnabled(false);
	        findButton.addActionListener(this);
	        topPanel.add(Box.createHorizontalStrut(5), "0, 0");
	        topPanel.add(searchLabel, "1, 0");
	        topPanel.add(Box.createHorizontalGlue(), "2, 0");
	        topPanel.add(findButton, "3, 0");
	        add(topPanel, BorderLayout.NORTH);
        }
    }
    
    public DefaultSearchListener getSearchListener()
    {
        return searchListener;
    }
    
    public void setSearchResultsToolBar(SearchResultsToolBar toolBar)
    {
        // searchListener is created before anything that can fail, so it is never null here.
        searchListener.setResultsToolBar(toolBar);
    }
    
    public void setFilterMessage(String newFilterMessage)
    {
        this.filterMessage = newFilterMessage;
    }
    
    public void setFilterList(List newFilterList)
    {
        this.filterList = newFilterList;
    }
    
    // Handle the Find button press, this is the 
    // core functionality for this class
    public void actionPerformed(ActionEvent e)
    {    	
    	// Only the Find button is handled; other sources are ignored.
    	if (e.getSource() == findButton)
        {
    		// currentSearchNode is updated even when the selection is a folder or empty.
    		currentSearchNode = getSelectedSearchNode();
    		if (currentSearchNode != null) 
    		{
    			// Make sure that we don't try to perform a search that
    			// is actually a folder.
    			if (!currentSearchNode.getAllowsChildren()) 
    			{
    			    // The filter list and message are read at launch time, so setter calls affect
    			    // the next search.
    			    searchListener.launchSearch(currentSearchNode, filterList, filterMessage);
    			}
    		}
        } 
    }
    
    // Allow a double click on a search config tree node
    // to launch a search instead of just pressing the 
    // find button.
    public void mouseClicked(MouseEvent e)
    {
    	// The current selection decides the search, not the click location. Double-clicking empty
    	// space relaunches whatever is already selected.
    	if (e.getClickCount() == 2) 
    	{
    		currentSearchNode = getSelectedSearchNode();
    		if (currentSearchNode != null) 
    		{
    			// Make sure that we don't try to perform a search that
    			// is actually a folder.
    			if (!currentSearchNode.getAllowsChildren()) 
    			{
                    searchListener.launchSearch(currentSearchNode, filterList, filterMessage);
    			}
    		}	    		
    	}
    }
    
    public void mouseEntered(MouseEvent e)
    {
    }
    
    public void mouseExited(MouseEvent e)
    {
    }
    
    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    // When a new node in the tree is selected, enable the find
    // button only if the node is a search and not a folder.
    public void valueChanged(TreeSelectionEvent e)
    {
        // A cleared selection disables the button.
        boolean enable = false;
        SearchTreeNode node = getSelectedSearchNode();
        if (node != null) {
            enable = !node.getAllowsChildren();
        }
        findButton.setEnabled(enable);        
    }

    public void componentMoved(ComponentEvent e)
    {
    }

    public void componentResized(ComponentEvent e)
    {
    }

    public void componentShown(ComponentEvent e)
    {
    }
    
    /**
     * The cast relies on configManager's tree holding only SearchTreeNodes.
     */
    private SearchTreeNode getSelectedSearchNode()
    {
        SearchTreeNode node = null;
        TreePath path = searchTree.getSelectionPath();
        if (path != null) {
            node = (SearchTreeNode) path.getLastPathComponent();
        }
        return node;   
    }

    /**
     * Listeners are removed before searchTree is cleared, and findButton is kept.
     * Disposer.defaultDispose runs last.
     */
    public void dispose()
    {
        if (searchTree != null)
        {
            searchTree.removeTreeSelectionListener(this);
            searchTree.removeMouseListener(this);
            searchTree = null;
        }
        
        if (findButton != null)
        {
            findButton.removeActionListener(this);     
        }
        
        if (searchListener != null)
        {
            searchListener.dispose();
        }
        
        Disposer.defaultDispose(this);
    }
}
