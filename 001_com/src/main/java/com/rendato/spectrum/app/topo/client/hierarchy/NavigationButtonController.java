/*
 * Keeps a back/forward history of tree paths for a hierarchy window, plus an "up" action.
 * setCurrentTreePath records each new path by pushing the previous one onto the back button's
 * stack and emptying the forward stack. Back and forward events from the history buttons move
 * paths between the two stacks. They then broadcast an ExpandTreePathMessage on the window bus
 * through resetCurrentPath, which clears currentPath and warns the user when the first reply is
 * false. init must run before back and forward appear in the Go To menu, and dispose detaches the
 * listeners. As a tree model listener, the class renames or prunes history entries when nodes are
 * renamed or removed.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.widget.JHistoryToolBarButton;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.spectrum.app.swing.window.menu.StandardSpectrumApplicationMenu;
import com.rendato.spectrum.app.topo.client.ContextTypeDefs;
import com.rendato.spectrum.app.topo.client.util.ExpandTreePathMessage;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.treetable.AttributeTreeModelEvent;
import com.rendato.util.resource.ResourceManager;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

public class NavigationButtonController implements JHistoryToolBarButton.HistoryToolBarActionListener, TreeModelListener {

    /**
     * Prefix for every resource key read here, e.g. packageName + "back" for the back menu text
     * and hot key.
     */
    private static String packageName = "com.rendato.spectrum.app.topo.client.hierarchy.";
    
    /**
     * The history handler compares command strings by reference, so the buttons' commands must be
     * these exact constants; the constructor assigns them with setActionCommand.
     */
    private static final String BACK_ACTION_COMMAND = "back";
    private static final String FORWARD_ACTION_COMMAND = "forward";
    private static final String UP_ACTION_COMMAND = "up";

    /**
     * Static icons are loaded once, when the class loads, and are shared by every controller
     * instance.
     */
    private static Icon BACK_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/leftArrow.png");
    private static Icon BACK_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/leftArrowDisabled.png");
    private static Icon BACK_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/leftArrowRollover.png");
    
    private static Icon FORWARD_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/rightArrow.png");
    private static Icon FORWARD_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/rightArrowDisabled.png");
    private static Icon FORWARD_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/rightArrowRollover.png");

    private static Icon GO_UP_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/goupArrow2.png");
    private static Icon GO_UP_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/goupArrowDisabled2.png");
    private static Icon GO_UP_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/goupArrowRollover2.png");

    /**
     * Holds the stack of earlier paths; setCurrentTreePath and forward navigation push onto it.
     */
    protected JHistoryToolBarButton backButton;
    protected ClickButtonAction backAction;
    protected JHistoryToolBarButton forwardButton;
    protected ClickButtonAction forwardAction;
    
    /**
     * The tag and the one-element argument array are reused on every updateGoUpButton call to
     * format the up tooltip.
     */
    private String goUpToolTipTag = packageName + "up_tooltip";
    private Object[] goUpToolTipObjs = new Object[1];
    
    /**
     * One-element out-parameter: getParentPath writes into slot 0 the node that should get focus
     * after going up.
     */
    private Object[] focusNode = new Object[1];
    
    /**
     * Menu and keyboard activations of "up" go to the outer actionPerformed(ActionEvent), which
     * acts only on the "up" command set in the constructor.
     */
    private Action goUpAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			NavigationButtonController.this.actionPerformed(e);
		}
	};
	

    /**
     * Null before the first setCurrentTreePath, after a failed expansion, or after the current
     * node is removed from the tree.
     */
    protected TreePath currentPath = null;
    
    protected Window window; //the Explorer window

    /**
     * A single render context is reused: getParentPath points it at a path before reading that
     * path's attributes.
     */
    private ExplorerTabRenderContext renderContext =
        new ExplorerTabRenderContext(new ClientApplicationContext());
    
    /**
     * Builds the two history buttons and the up action, which starts disabled until
     * updateGoUpButton finds a valid target. The menu actions for back and forward are created
     * only in init.
     */
    public NavigationButtonController() {            
        backButton = new JHistoryToolBarButton(
		ResourceManager.getMenuString(packageName + "back",null),
            BACK_ICON, BACK_ROLLOVER_ICON, BACK_DISABLED_ICON, 
            null,
            ResourceManager.getString(packageName  + "back_tooltip",null));
        backButton.setActionCommand(BACK_ACTION_COMMAND);
        backButton.addHistoryToolBarActionListener(this);
        
        forwardButton = new JHistoryToolBarButton(
		ResourceManager.getMenuString(packageName + "forward", null),
            FORWARD_ICON, FORWARD_ROLLOVER_ICON, FORWARD_DISABLED_ICON, 
            null,
            ResourceManager.getString(packageName + "forward_tooltip",null));
        forwardButton.setActionCommand(FORWARD_ACTION_COMMAND);
        forwardButton.addHistoryToolBarActionListener(this);

        goUpAction.putValue(Action.LONG_DESCRIPTION, "");
        goUpAction.putValue(Action.NAME, ResourceManager.getMenuString(packageName + "up", null));
        goUpAction.putValue(Action.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_UP,
                                       KeyEvent.ALT_MASK));
        // Toolbar position 2 places up after back (0) and forward (1), the positions init assigns.
        goUpAction.putValue("action_tb_button_pos", new Integer(2));
        goUpAction.putValue("action_tb_separator", Boolean.TRUE);

        goUpAction.putValue(Action.ACTION_COMMAND_KEY, UP_ACTION_COMMAND);
        goUpAction.putValue(Action.SMALL_ICON, GO_UP_ICON);
        goUpAction.putValue("RolloverIcon", GO_UP_ROLLOVER_ICON);
        goUpAction.putValue("DisabledIcon", GO_UP_DISABLED_ICON);
        goUpAction.setEnabled(false);
    }

    /**
     * Does nothing unless the window's menu bar is a StandardSpectrumApplicationMenu. In that case
     * backAction and forwardAction stay null, and the null checks in the handlers skip their
     * description updates. Items are inserted at indexes 0, 1 and 2, so back, forward and up lead
     * the Go To menu.
     */
    public void init(Window w) {
        window = w;
        JMenuBar mb = WindowUtils.getMenuBar(w);
        if (mb instanceof StandardSpectrumApplicationMenu) {
            JMenu gotoMenu = ((StandardSpectrumApplicationMenu) mb).getGoToMenu();

            JHistoryToolBarButton bb = backButton;
            // A Swing component can sit in only one container. A button that already has a parent
            // is therefore cloned, and the clone gets this controller as its listener.
            if (backButton.getParent() != null) {
                /* This means that there was a duplicate menu bar setup and we should
                 * clone the toolbar button.
                 */
                bb = (JHistoryToolBarButton) backButton.clone();
                bb.addHistoryToolBarActionListener(this);
            }

            // The action mirrors the enabled state of the button it wraps and clicks that button
            // when the menu item fires.
            backAction = new ClickButtonAction(bb);
            backAction.putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
                                           KeyEvent.ALT_MASK));
            backAction.putValue("action_tb_button_pos", new Integer(0));
            backAction.putValue(Action.ACTION_COMMAND_KEY, BACK_ACTION_COMMAND);
            backAction.putValue(Action.SMALL_ICON, BACK_ICON);

            JMenuItem mi = new JMenuItem(backAction);
            mi.setMnemonic(ResourceManager.getHotKey(packageName + "back",null));
            gotoMenu.add(mi, 0);

            JHistoryToolBarButton fb = forwardButton;
            if (forwardButton.getParent() != null) {
                /* Again, clone the toolbar button. */
                fb = (JHistoryToolBarButton) forwardButton.clone();
                fb.addHistoryToolBarActionListener(this);
            }

            forwardAction = new ClickButtonAction(fb);
            forwardAction.putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
                                           KeyEvent.ALT_MASK));
            forwardAction.putValue("action_tb_button_pos", new Integer(1));
            forwardAction.putValue(Action.ACTION_COMMAND_KEY,
                                   FORWARD_ACTION_COMMAND);
            forwardAction.putValue(Action.SMALL_ICON, FORWARD_ICON);

            mi = new JMenuItem(forwardAction);
            mi.setMnemonic(ResourceManager.getHotKey(packageName + "forward",
                                                     null));
            gotoMenu.add(mi, 1);

            mi = new JMenuItem(goUpAction);
            mi.setMnemonic(ResourceManager.getHotKey(packageName + "up",
                                                     null));
            gotoMenu.add(mi, 2);

            gotoMenu.setVisible(true);
        }
    }

    /**
     * releaseAction must run while backButton and forwardButton are still set, because it compares
     * each action's button with them to decide whether that button is a clone.
     */
    public void dispose() {
        //Undo stuff.
        backButton.removeHistoryToolBarActionListener(this);
        forwardButton.removeHistoryToolBarActionListener(this);
        releaseAction(backAction);
        releaseAction(forwardAction);
        backAction = null;
        forwardAction = null;
        goUpAction = null;

        window = null;

		backButton = null;
		forwardButton = null;
    }

    /**
     * Null is allowed, for the case where init never created actions. Only clones have their
     * history listener removed here, since dispose already removed it from the original buttons.
     */
    private void releaseAction(ClickButtonAction action) {
        if (action == null)
            return;
        action.button.getModel().removeChangeListener(action);
        if (action.button != backButton && action.button != forwardButton)
            action.button.removeHistoryToolBarActionListener(this);
    }

    /**
     * In MySpectrum or Landscape contexts, or on a node with no device handle, the target is one
     * level up and the focus is the node itself. Otherwise the target is two levels up and the
     * focus is the immediate parent. Example: path [R, A, B, C] in the second case returns [R, A]
     * with focus B. Pass null for focusNode to skip the focus output.
     */
    private TreePath getParentPath(TreePath path, Object[] focusNode) {
        TreePath parentPath = null;
        
        renderContext.setContext(path);
        CsModelHandle deviceMH = (CsModelHandle) renderContext.getAttrValue(AttributeID.DEVICE_MH); //should device icon always be used? (ie be used only on device levels)
        Integer contextType = (Integer) renderContext.getAttrValue(AttributeID.CONTEXT_TYPE);

        if ((contextType == ContextTypeDefs.MYSPECTRUM ||
        		contextType == ContextTypeDefs.LANDSCAPE) ||
              deviceMH == null) {
            // became simple for MySpectrum, Landscape and Folder nodes
        	parentPath = path.getParentPath();
        	path.getLastPathComponent();
            if (focusNode != null)
              focusNode[0] = path.getLastPathComponent();
        }
        else {
          parentPath = path.getParentPath();
          if (focusNode != null)
            focusNode[0] = parentPath.getLastPathComponent();
          parentPath = parentPath.getParentPath();
        }
        
        return parentPath;
    }
    
    /**
     * Handles only the "up" command. It broadcasts the target path with its focus node and does
     * not change currentPath itself.
     */
    public void actionPerformed(ActionEvent e) {
        if (UP_ACTION_COMMAND.equals(e.getActionCommand())) {
            if (currentPath != null) {
            	
              // Cleared first so a focus node left over from an earlier press is never sent with a
              // new target.
              focusNode[0] = null;
              
            	TreePath newPath = getParentPath(currentPath, focusNode);

            	if (newPath != null) {
            		ExpandTreePathMessage msg = new ExpandTreePathMessage(newPath, focusNode[0]);
            		WindowBus.broadcast(window, msg);
            	}

            }
          }
    }

    /**
     * Runs when a history button pops entries. The AbstractButton branch is tried first; the
     * JHistoryToolBarButton branch is reached only for a source that is not an AbstractButton.
     */
    public void actionPerformed(JHistoryToolBarButton.HistoryToolBarActionEvent e) {
        Object command = null;
        if (e.getSource() instanceof AbstractButton) {
            // better for consistancy with the action stuff.
            command = ((AbstractButton)e.getSource()).getActionCommand();
        } else if (e.getSource() instanceof JHistoryToolBarButton) {
            command = ((JHistoryToolBarButton)e.getSource()).getActionCommand();
        }
        TreePath resetPath = null;
        Object removedFromStack[];
        if (command == BACK_ACTION_COMMAND) {
            // For each removed entry, the current path is pushed onto the opposite stack and the
            // entry becomes current. Example: current C with removed entries [X, Y] pushes C and
            // then X onto forward and leaves Y current.
            removedFromStack = e.getRemoveFromStack();
            for (int i = 0; i < removedFromStack.length; i++) {
                if (null != currentPath) {
                forwardButton.push(currentPath);
                }
                resetPath = currentPath = (TreePath)removedFromStack[i];
            }
            // If the expansion is refused, currentPath becomes null. resetPath still holds the
            // last target, so that path is pruned from both stacks. If no listener replies,
            // currentPath stays as the loop left it.
            resetCurrentPath(currentPath);
            if (null == currentPath) {
                //Should clean both stacks. Something happened there were 
                // no backs on the button's stack!
                forwardButton.prune(resetPath);
                backButton.prune(resetPath);
            }
        } else if (command == FORWARD_ACTION_COMMAND) {
            removedFromStack = e.getRemoveFromStack();
            for (int i = 0; i < removedFromStack.length; i++) {
                if (null != currentPath) {
                    backButton.push(currentPath);
                }
                resetPath = currentPath = (TreePath)removedFromStack[i];
            }
            resetCurrentPath(currentPath);
            if (null == currentPath) {
                //Should clean both stacks. Something happened there were 
                // no backs on the button's stack!
                forwardButton.prune(resetPath);
                backButton.prune(resetPath);
            }
        }
        // Descriptions are refreshed only when init built the menu actions and navigation ended on
        // a valid path.
        if (null != currentPath && backAction != null && forwardAction != null) { //reset currentPath was valid
            backAction.putValue(AbstractAction.LONG_DESCRIPTION,
                                backButton.getToolTipText());
            forwardAction.putValue(AbstractAction.LONG_DESCRIPTION,
                                   forwardButton.getToolTipText());

        }
    }

    /**
     * Callers set currentPath to non-null before calling. Up is enabled only when the target from
     * getParentPath is non-null and the target's own getParentPath is non-null too, so the top
     * root is never offered. The tooltip names the target's last component.
     */
    protected void updateGoUpButton() {
        TreePath parentPath = currentPath.getParentPath();
        if (parentPath == null)
            parentPath = null;
        else {
            parentPath = getParentPath(currentPath, null);
            if (parentPath == null) {
            }
            else
              if (getParentPath(parentPath, null) == null) // result is empty model type "root"
                parentPath = null;
        }
        
        if (parentPath == null) {
            goUpAction.putValue(AbstractAction.LONG_DESCRIPTION, "");
            goUpAction.setEnabled(false);
        }
        else {
     
        	goUpToolTipObjs[0] = parentPath.getLastPathComponent();
            String tt = ResourceManager.formatString(goUpToolTipTag, goUpToolTipObjs, null);
            
            goUpAction.putValue(AbstractAction.LONG_DESCRIPTION, tt);
            goUpAction.putValue(AbstractAction.SHORT_DESCRIPTION, tt);
            goUpAction.setEnabled(true);
        }
    }

    /**
     * A null path, or one equal to the current path, is ignored, so reselecting the same node adds
     * no history entry.
     */
    public void setCurrentTreePath(TreePath currentPath) {
        if (currentPath != null && !currentPath.equals(this.currentPath)) {
            TreePath previousTreePath = this.currentPath;
            this.currentPath = currentPath;
            if (previousTreePath != null) {
                backButton.push(previousTreePath); //Push onto history stack.
                
            }
            //If the user drills down while forward button is maintaining a stack, stack
            //is cleared.
            while (!forwardButton.empty()) {
                forwardButton.pop();
            }
            
            // Skipped when init built no actions. Forward is now empty, so its description is
            // cleared.
            if (backAction != null && forwardAction != null) {
            backAction.putValue(AbstractAction.LONG_DESCRIPTION,
                                backButton.getToolTipText());
            forwardAction.putValue(AbstractAction.LONG_DESCRIPTION,
                                   "");
            }
            updateGoUpButton();
        }
    }

    /**
     * Broadcast a message that the tree path is being reset,
     * then update the UI components according to the result.
     * @param path the path to expand
     * @return the resulting current path, or null if the path was not valid
     */
    private TreePath resetCurrentPath(TreePath path) {
        ExpandTreePathMessage msg = new ExpandTreePathMessage(path);

        @SuppressWarnings("unchecked")
        List<Boolean> list = WindowBus.broadcast(window, msg);

        if ((list != null) && (list.size() > 0)) {
            Boolean result = list.get(0);

            if (result.booleanValue()) {
                // expand path was successuful
                currentPath = path;
                updateGoUpButton();
            } else {
                // expand path was not successful
                String message =
                    ResourceManager.formatString(packageName + "path_not_valid",
                                                 new String[] { path.toString() },
                                                 null);

                String title =
                    ResourceManager.getString(packageName +
                                              "path_not_valid_title", null);

                WindowUtils.showMessageDialog(window, message, title,
                                              JOptionPane.WARNING_MESSAGE);

                currentPath = null;
            }
        }
            return currentPath;

    }

    /**
     * Only AttributeTreeModelEvents whose changed IDs include MODEL_NAME are handled. Each changed
     * ModelHierarchyTreeNode's path is renamed in both history stacks.
     */
    public void treeNodesChanged(TreeModelEvent e) {
        if (e instanceof AttributeTreeModelEvent) {
            AttributeTreeModelEvent atmEvent = (AttributeTreeModelEvent)e;
            int[] attrIDs = atmEvent.getChangedAttrIDs();
            if (null != attrIDs) {
                for (int attrID: attrIDs) {
                    if (AttributeID.MODEL_NAME == attrID) {
                        for (Object childNode : e.getChildren()) {
                            if (childNode instanceof ModelHierarchyTreeNode) {
                                // Update the labels for the affected items
                                TreePath chgPath = ((ModelHierarchyTreeNode)
                                                   childNode).getTreePath();
                                forwardButton.rename(chgPath);
                                backButton.rename(chgPath);
                            }
                        }
                        // Returns after the first MODEL_NAME match, so a repeated ID cannot rename
                        // the same entries twice.
                        return; // Only the name attribute is handled here. Finished
                    }
                }
            }
        }
    }

    public void treeNodesInserted(TreeModelEvent e) {
    }

    /**
     * Every removed ModelHierarchyTreeNode path is pruned from both stacks so no history step
     * leads to a deleted node. currentPath is cleared when it is one of those paths.
     */
    public void treeNodesRemoved(TreeModelEvent e) {
        for (Object childNode : e.getChildren()) {
            if (childNode instanceof ModelHierarchyTreeNode) {
                // Remove the deleted path from the history stack
                TreePath delPath = ((ModelHierarchyTreeNode)childNode).getTreePath();
                if (delPath.equals(currentPath)) {
                    currentPath = null;
                }
                forwardButton.prune(delPath);
                backButton.prune(delPath);
            }
        }
    }

    public void treeStructureChanged(TreeModelEvent e) {
    }

    /**
     * Adapts a history button to a menu Action: activating the item calls doClick, which fires the
     * history listener, and a ChangeListener on the button model keeps the action's enabled state
     * in step.
     */
    class ClickButtonAction extends AbstractAction implements ChangeListener {
        private static final long serialVersionUID = 1L;
        private JHistoryToolBarButton button;

        ClickButtonAction(JHistoryToolBarButton myButton) {
            button = myButton;
            button.getModel().addChangeListener(this);
            // Stores the wrapped button on the action under the "action_tb_button" key.
            this.putValue("action_tb_button", button);
            putValue(Action.LONG_DESCRIPTION, button.getToolTipText());
            putValue(Action.NAME, button.getMenuText());
            setEnabled(button.isEnabled());
        }

        public void actionPerformed(ActionEvent ev) {
            button.doClick();
            // The click changes the history, so the tooltip is read again to keep the description
            // current.
            putValue(Action.LONG_DESCRIPTION, button.getToolTipText());
        }

        // ChangeListener
        public void stateChanged(ChangeEvent e) {
            // The source is the wrapped button's model, the only model this listener is added to.
            ButtonModel source = (ButtonModel)e.getSource();
            setEnabled(source.isEnabled());
        }
    }
}
