package com.rendato.spectrum.app.swing.treetable;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.treetable.DefaultMutableAttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.DuplicateMappedTreeModel;
import com.rendato.spectrum.app.util.treetable.FilterAndSortTreeTableModel;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.util.TimerEx;
import com.rendato.util.TimerTaskEx;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Search bar for a JTreeTable. Nodes whose column values contain the query are collected into a
 * DuplicateMappedTreeModel, and Next/Previous step through them, selecting and scrolling to each
 * match.
 */
public class JSearchableTreeTable extends JPanel implements KeyListener, ItemListener, FocusListener, Disposable
{
	private static final long		 serialVersionUID	= 1L;

	// the real table this searchable table is associated with
	private JTreeTable				 treeTable			= null;

	private MappedTreeModel			 originalModel		= null;

	private SearchableTreeTableModel sortedModel		= null;

	private volatile DuplicateMappedTreeModel dupModel	= null;

	/**
	 * Held by each pool task while it walks the tree or steps through the matches, so a second
	 * click waits for the task before it instead of working on the same models at the same time.
	 */
	private final Object			 searchLock			= new Object();

	private JTextField				 searchField		= null;

	private JButton					 nextButton			= null;

	private JButton					 previousButton		= null;

	private JCheckBox				 caseButton			= null;

	/**
	 * Query of the last search run; keyReleased compares against it so unchanged text does not
	 * restart the search.
	 */
	private String					 searchString		= "";

	private static String			 CASE_LABEL;

	private static String			 WRAP_TITLE;

	private static String			 WRAP_TEXT;

	/**
	 * Set on the first focus gain, which only happens in space-saver mode; it also suppresses the
	 * wrap prompt when stepping backwards.
	 */
	private boolean					 firstTime			= false;

	private TimerEx					 userInputTimer			= null;

	private TimerTaskEx				 userInputTimerTask		= null;

	/**
	 * Match the next highlight should stop at, chosen relative to the selected node during a
	 * search; cleared once a node is highlighted.
	 */
	private DefaultMutableAttributeTreeNode					 bookMark			= null;

	private DefaultMutableAttributeTreeNode					 currentSelectedNode = null;

	/**
	 * If the selection no longer equals this node, the user moved it, and highlightNext reruns the
	 * search from the new selection.
	 */
	private DefaultMutableAttributeTreeNode					 lastHighlightedNode = null;

	/**
	 * The bundle must be registered before the labels below are looked up.
	 */
	static
	{
		ResourceManager.addResourceBundle("com.rendato.spectrum.app.swing.treetable.package");

		CASE_LABEL = ResourceManager.getString("com.rendato.spectrum.app.swing.treetable.jsearchabletreetable.ignorecase");
		WRAP_TITLE = ResourceManager
				.getString("com.rendato.spectrum.app.swing.treetable.jsearchabletreetable.wraptitle");
		WRAP_TEXT = ResourceManager
				.getString("com.rendato.spectrum.app.swing.treetable.jsearchabletreetable.wraptext");
	}

	public JSearchableTreeTable(JTreeTable tree)
	{
		this(tree, false);
	}

	/**
	 * In space-saver mode the label, Previous button and case box are omitted, so previousButton
	 * and caseButton stay null; a null caseButton means matching ignores case.
	 */
	public JSearchableTreeTable(JTreeTable tree, boolean spaceSaver)
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		Dimension spacer = new Dimension(5, 0);

		// search label
		if (!spaceSaver)
		{
			JLabel label = new JLabel(StandardLabels.SEARCH + ":");
			add(label);
			add(Box.createRigidArea(spacer));

		}

		// search field
		searchField = new JTextField();
		searchField.addKeyListener(this);
		searchField.setMinimumSize(new Dimension(30, 25));

		// A width of 32767 lets BoxLayout stretch the field across the panel.
		Dimension size = new Dimension(32767, 25);
		searchField.setMaximumSize(size);
		searchField.setPreferredSize(size);

		if (spaceSaver)
		{
			searchField.setText(StandardLabels.SEARCH);
			searchField.addFocusListener(this);
		}

		add(searchField);
		add(Box.createRigidArea(spacer));

		// previous button
		if (!spaceSaver)
		{
			previousButton = new JButton(new GetAction(StandardLabels.PREVIOUS));
			previousButton.setPreferredSize(previousButton.getPreferredSize());
			add(previousButton);
			add(Box.createRigidArea(spacer));
		}

		// next button
		nextButton = new JButton(new GetAction(StandardLabels.NEXT));
		nextButton.setPreferredSize(nextButton.getPreferredSize());
		add(nextButton);
		add(Box.createRigidArea(spacer));

		// check box
		if (!spaceSaver)
		{
			caseButton = new JCheckBox(CASE_LABEL, true);
			caseButton.addItemListener(this);
			add(caseButton);
			add(Box.createRigidArea(spacer));
		}

		treeTable = tree;
		FilterAndSortTreeTableModel table = (FilterAndSortTreeTableModel) treeTable.getModel();
		originalModel = table.getMappedTreeModel();

		// originalModel must be built before searchEngine
		initSearch();

		enableSearchButtons();

		// code to make the JTextField left justify but fill up the space
		setAlignmentX(LEFT_ALIGNMENT);

		setPreferredSize(new Dimension(32767, 35));
		setMinimumSize(new Dimension(new Dimension(100, 35)));
		setMaximumSize(getPreferredSize());
	}

	/**
	 * @see java.awt.event.ItemListener#itemStateChanged
	 */
	public void itemStateChanged(ItemEvent e)
	{
		// Changing case sensitivity rebuilds the search state and restores the initial actions, so
		// the next click runs a full search again.
		initSearch();
	}

	/**
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent evt)
	{
		// select all text in the text field
		// user shouldn't have to delete old info first...
		if (!firstTime)
		{
			String search_str = searchField.getText().trim();
			if (search_str != null)
			{
				int search_str_length = search_str.length();
				if (search_str_length > 1) // don't allow selections
					// of 0 or 1
				{
					searchField.setSelectionStart(0);
					searchField.setSelectionEnd(search_str_length);
				}
			}

			// Only the first focus gain preselects the text.
			firstTime = true;
		}
	}

	/**
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent evt)
	{
	}

	/**
	 * @see java.awt.event.KeyListener#keyPressed
	 */
	public void keyPressed(KeyEvent evt)
	{
	}

	/**
	 * @see java.awt.event.KeyListener#keyTyped
	 */
	public void keyTyped(KeyEvent evt)
	{
	}

	/**
	 * @see java.awt.event.KeyListener#keyReleased
	 */
	@SuppressWarnings("deprecation")
    public void keyReleased(KeyEvent evt)
	{
		// Any key cancels a pending delayed search.
		if (userInputTimer != null)
		{
			userInputTimer.cancel();
			userInputTimer = null;
		}
		if (evt.getKeyCode() == KeyEvent.VK_ENTER)
			nextButton.doClick();
		// but they still don't want too many searches initiated from the same
		// string
		else
		{
			// if nothing's changed, get outta here...
			String new_string = searchField.getText().trim();
			// Only a change in the trimmed text restarts the search; typing a trailing space does
			// not.
			if ((new_string != null) && ( !searchString.equals(new_string)))
			{
				// but need to restart process now...
				initSearch();

				// Arming, pressing and releasing the Next model fires its action as a click would,
				// so a search starts 500 ms after typing stops.
				userInputTimerTask = new TimerTaskEx()
				{
					public void run()
					{
						ButtonModel next_button_model = nextButton.getModel();
						next_button_model.setArmed(true);
						next_button_model.setPressed(true);
						next_button_model.setPressed(false);
						next_button_model.setArmed(false);
					}
				};
				// The timer was cleared above, so every qualifying keystroke schedules a fresh 500
				// ms delay.
				if (userInputTimer == null)
				{
					userInputTimer = new TimerEx(getClass(), false);
					userInputTimer.schedule(userInputTimerTask, 500);
				}
			}
		}
		// in any event, make sure the buttons are properly enabled or not
		enableSearchButtons();
	}

	public void dispose()
    {
		if (userInputTimer != null)
		{
			userInputTimer.cancel();
			userInputTimer = null;
		}

		searchField.removeKeyListener(this);
		searchField.removeFocusListener(this);
		if (caseButton != null)
			caseButton.removeItemListener(this);
		
		sortedModel.dispose();
		Disposer.defaultDispose(this);
    }
	/**
	 * Starts a new duplicate model and sorted model, snapshots the selection, and puts GetAction
	 * back on the buttons so the next click rescans the tree.
	 */
	private void initSearch()
	{
		dupModel = new DuplicateMappedTreeModel(originalModel);
		currentSelectedNode = (DefaultMutableAttributeTreeNode) treeTable.getSelectedNode();
		try
		{
			sortedModel = new SearchableTreeTableModel(dupModel, treeTable);
		}
		catch (RenderException re)
		{
			// On failure sortedModel keeps its previous value, which is null on the first call.
			re.printStackTrace();
		}

		nextButton.setAction(new GetAction(StandardLabels.NEXT));

		if (previousButton != null)
		{
			previousButton.setAction(new GetAction(StandardLabels.PREVIOUS));
		}
	}

	/**
	 * Buttons are enabled only for non-blank text; a field holding just spaces counts as empty.
	 */
	private void enableSearchButtons()
	{
		boolean enabled = false;
		String search_str = searchField.getText().trim();
		if ((search_str != null) && (search_str.length() != 0))
		{
			enabled = true;
		}

		nextButton.setEnabled(enabled);
		if (previousButton != null)
			previousButton.setEnabled(enabled);

	}

	@SuppressWarnings("unchecked")
    private TreePath getPath(TreeNode node)
	{
		// Builds a root-to-node path by prepending parents; the node must descend from
		// originalModel's root for the loop to end.
		List path = new ArrayList();

		path.add(node);
		while ( !node.equals(originalModel.getRoot()))
		{
			node = node.getParent();
			path.add(0, node);
		}
				
		return new TreePath(path.toArray());
	}

	/**
	 * Preorder successor in originalModel: the first child, else the next sibling of the nearest
	 * ancestor that has one, else null. For root with children A (child A1) and B, the order is A,
	 * A1, B, then null.
	 */
	private TreeNode getNextNode(TreeNode cur)
	{
		//  try down first
		if (originalModel.getChildCount((Object) cur) > 0)
			return (TreeNode) originalModel.getChild((Object) cur, 0);
		// dead end, try across
		else
		{
			while (cur != originalModel.getRoot())
			{
				TreeNode parent = cur.getParent();
				if ((originalModel.getIndexOfChild(parent, cur) + 1) < originalModel.getChildCount(parent))
					return (TreeNode) originalModel.getChild(parent, (originalModel.getIndexOfChild(parent, cur) + 1));
				// dead end, try up
				else
				{
					cur = parent;
				}
			}
		}
		return null;
	}

	/**
	 * Rescans every node below the root, adding each match to dupModel. Forward, the bookmark is
	 * the first match at or after the selected node; backward, it is the last match before it, or
	 * null if there is none.
	 */
	public void performSearch(int direction)
	{
		// start at the first child of the root
		DefaultMutableAttributeTreeNode current = (DefaultMutableAttributeTreeNode) originalModel.getChild(originalModel.getRoot(), 0);

		// set 'query' and 'searchString' to be the same
		String query = searchField.getText().trim();
		searchString = query;

		// Both sides are uppercased with a fixed locale so case-insensitive matching does not
		// depend on the default locale.
		if (caseButton == null || caseButton.isSelected())
			query = query.toUpperCase(Locale.ENGLISH);
		//     do a depth-first walk thru originalModel ...
		boolean needToSetBookMark = false;		
		DefaultMutableAttributeTreeNode prevMatchedNode = null;
		while (current != null)
		{
			if(current == currentSelectedNode)
				needToSetBookMark = true;
		    // A node matches if any of its values contains the query; it is added once and the
		    // remaining values are skipped.
		    for (int x = 0; x < current.size(); x++)
		    {
				// ... if a pathname contains the search string, add it to dupModel
				String label = current.getAt(x).toString();
				if (caseButton == null || caseButton.isSelected())
					label = label.toUpperCase(Locale.ENGLISH);
							
				if (label.contains(query))
				{				
					dupModel.addPath(getPath(current));
					
					// set the book mark node
					if(needToSetBookMark)
					{
						if(direction == 1)
							bookMark = current;
						else
							bookMark = prevMatchedNode;
						
						needToSetBookMark = false;
					}
					else
					{
						prevMatchedNode = current;
					}
					
					break;
				}
			}
			current = (DefaultMutableAttributeTreeNode) getNextNode((TreeNode) current);
		}
		// Restarts sortedModel's iteration over the rebuilt matches.
		sortedModel.resetSearch();

	}

 	/**
 	 * Moves the selection to the next match in the given direction, rerunning the search if the
 	 * user moved the selection, and offering to wrap when the matches run out.
 	 */
 	private void highlightNext(boolean reset, int direction)
	{
		boolean resetFlag = reset;
		currentSelectedNode = (DefaultMutableAttributeTreeNode) treeTable.getSelectedNode();
		DefaultMutableAttributeTreeNode nodeToUpdate ;

		if(currentSelectedNode != lastHighlightedNode)
		{
			performSearch(direction);
			resetFlag = true;
		}

		TreeNode nextNode = sortedModel.getNextNode(resetFlag, direction);

		// Advances until the bookmark; if it is never reached, the loop ends at null and falls
		// into the wrap handling below.
		while (nextNode != null && bookMark != null && nextNode != bookMark)
		{
			nextNode = sortedModel.getNextNode(false, direction);
		}
		
		// Skips the node that is already selected so each step actually moves.
		if(nextNode == currentSelectedNode)
			nextNode = sortedModel.getNextNode(false, direction);
		
		if (nextNode == null)
		{
			if((direction == -1) && (firstTime == true))
			{
				// don't pop up a warning
			}
			else
			{	
				final int[] result = new int[1];
				try
				{
					SwingUtilities.invokeAndWait(new Runnable()
					{
						public void run()
						{
							result[0] = WindowUtils.showConfirmDialog(WindowUtils.windowForComponent(JSearchableTreeTable.this), WRAP_TEXT, WRAP_TITLE, JOptionPane.YES_NO_OPTION);
						}
					});
				}
				catch (InterruptedException ie)
				{
					Thread.currentThread().interrupt();
					return;
				}
				catch (InvocationTargetException ite)
				{
					ite.printStackTrace();
					return;
				}
							if (result[0] == JOptionPane.NO_OPTION)
							{
								return;
							}
			}
			// Wrapping restarts the iteration; a second null means nothing matches at all.
			nextNode = sortedModel.getNextNode(true, direction);
			if (nextNode == null)
			{
				// perhaps maintaining the multiple selections should be done here. 
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						treeTable.clearSelection();
					}
				});
				return;
			}
		}

		nodeToUpdate  = (DefaultMutableAttributeTreeNode) nextNode;
		
		bookMark = null;
		lastHighlightedNode = nodeToUpdate;
		// This runs on a pool thread, so expansion and selection are handed to the event dispatch
		// thread.
		Runnable update = new Runnable()
		{
			public void run()
			{
				TreePath next = nodeToUpdate.getTreePath();
				// make sure our selected path is expanded
				treeTable.expandPath(next);

				// tell treeTable selected item to show up
				treeTable.setSelectionPathAndScrollToVisible(next);
			}
		};

		SwingUtilities.invokeLater(update);
	}

	private class GetAction extends AbstractAction
	{
		private static final long	serialVersionUID	= 1L;

		public GetAction(String label)
		{
			super(label);
		}
		
		/**
		 * First search: cancels the typing timer, walks the tree on a pool thread, highlights the
		 * first result, then swaps in GetNextAction and GetPrevAction so later clicks only step.
		 */
		public void actionPerformed(final ActionEvent evt)
		{

			currentSelectedNode = (DefaultMutableAttributeTreeNode) treeTable.getSelectedNode();
			if (userInputTimer != null)
			{
				userInputTimer.cancel();
				userInputTimer = null;
			}
			// The walk fills the model of this search even if initSearch replaces it meanwhile.
			final DuplicateMappedTreeModel searchModel = dupModel;
			ThreadPool.addToGlobalQueue(new ThreadTask()
			{
				public void performTask()
				{
					synchronized (searchLock)
					{
						// start at the first child of the root
						DefaultMutableAttributeTreeNode current = (DefaultMutableAttributeTreeNode) originalModel.getChild(originalModel.getRoot(), 0);

						// set 'query' and 'searchString' to be the same
						String query = searchField.getText().trim();
						searchString = query;
					
						if (caseButton == null || caseButton.isSelected())
							query = query.toUpperCase(Locale.ENGLISH);
					
						int direction = 1;
						// The timer's simulated press and Enter both come from nextButton, so they
						// always search forward.
						if(evt.getSource() == previousButton)
							direction = -1;
						//do a depth-first walk thru originalModel ...
						boolean needToSetBookMark = false;
						DefaultMutableAttributeTreeNode prevMatchedNode = null;
						while (current != null)
						{
							if(current == currentSelectedNode)
								needToSetBookMark = true;					
						    for (int x = 0; x < current.size(); x++)
						    {
								// ... if a pathname contains the search string, add it to searchModel
								String label = current.getAt(x).toString();
								if (caseButton == null || caseButton.isSelected())
									label = label.toUpperCase(Locale.ENGLISH);
								if (label.contains(query))
								{
									searchModel.addPath(getPath(current));
									// Forward bookmarks the first match at or after the selected
									// node; backward bookmarks the last match before it.

									// set the book mark node
									if(needToSetBookMark)
									{
										if(direction == 1)
											bookMark = current;
										else
											bookMark = prevMatchedNode;
									
										needToSetBookMark = false;
									}
									else
									{
										prevMatchedNode = current;
									}
									break;
								}
							}
							current = (DefaultMutableAttributeTreeNode) getNextNode((TreeNode) current);
						}					
						// The text or the case box changed while this walk ran: the newer search owns
						// the models, the bookmark and the buttons, so this one ends here.
						if (searchModel != dupModel)
						{
							bookMark = null;
							return;
						}
						sortedModel.resetSearch();
						highlightNext(true, direction);
					
						// now that a search has been performed, i want the Action's behavior
						// to change that it represents... that means i'll make the 
						// nextButton's action's behavior the same as the getNextAction
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								if (searchModel != dupModel)
									return;
								nextButton.setAction(new GetNextAction());
							
								if (previousButton != null)
								{
									previousButton.setAction(new GetPrevAction());
								}
							}
						});
					}
				}

                public String getName()
                {
                    return "JSearchableTreeTable.GetAction";
                }
			});
		}
	}
	
	// these are the subsequent actions performed from the nextButton or
	//  the previousButton after the initial search has been performed...
	
	private class GetNextAction extends AbstractAction
	{
		private static final long	serialVersionUID	= 1L;

		public GetNextAction()
		{
			super(StandardLabels.NEXT);
		}

		/**
		 * Stepping runs on the global pool; highlightNext posts the UI changes back to the event
		 * thread.
		 */
		public void actionPerformed(ActionEvent evt)
		{
			ThreadPool.addToGlobalQueue(new ThreadTask()
			{
				public void performTask()
				{
					synchronized (searchLock)
					{
						highlightNext(false, 1);
					}
				}

                public String getName()
                {
                    return "JSearchableTreeTable.getNextAction";
                }
			});
		}
	}
	
	/**
	 * Steps backward through the existing matches without rescanning.
	 */
	private class GetPrevAction extends AbstractAction
	{
		private static final long	serialVersionUID	= 1L;

		public GetPrevAction()
		{
			super(StandardLabels.PREVIOUS);
		}

		public void actionPerformed(ActionEvent evt)
		{
			ThreadPool.addToGlobalQueue(new ThreadTask()
			{
				public void performTask()
				{
					synchronized (searchLock)
					{
						highlightNext(false, -1);
					}
				}
				public String getName()
				{
				    return "JSearchableTreeTable.getPrevAction";
				}
			});
		}
	}

}
