/*
 * Adds drag-and-drop moving of nodes to a preference-managed tree table, gated by a privilege
 * check, a lock manager and a user preference. The constructor looks up the lock, security and
 * preference managers from the application context. Unless the user is found to lack the
 * manage-services privilege, it builds copy and paste actions and registers the accepted data
 * flavors. Drag checks go through the copy action and drop checks through the paste action.
 * importData accepts a drop and defers confirmAndHandleDrop to the event thread, which locks the
 * drop model, asks the user, runs the paste and unlocks. valueChanged turns dragging on or off
 * when the preference changes.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.client.treetable.ClientPreferenceTreeTableModel;
import com.rendato.spectrum.app.swing.table.TransferableTableData;
import com.rendato.spectrum.app.swing.tree.TransferableTreeNode;
import com.rendato.spectrum.app.swing.treetable.JManagedPreferenceTreeTable;
import com.rendato.spectrum.app.topo.client.lock.ModelLockManager;
import com.rendato.spectrum.app.topo.client.lock.ModelLocker;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceEvent;
import com.rendato.spectrum.app.util.preferences.PreferenceListener;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.pref.TopoPref;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.omg.CORBA.StringHolder;

/**
 * Extend JManagedPreferenceTreeTable to add
 * DND support.
 */
public class ExplorerTreeTable extends JManagedPreferenceTreeTable 
	implements ModelLocker, PreferenceListener {

	private static final long serialVersionUID = 1L;

	/**
	 * User preference 'on-off' switch that enables or disables DND.
	 */
	public static final String EXPLORER_DND_ENABLE_PREF_NAME = "explorer_service_dnd_enable";

	/**
	 * TreePathList DataFlavor -- for copied/pasted objects.
	 */
	public static final DataFlavor TREEPATH_LIST_FLAVOR = new DataFlavor(ArrayList.class, "Tree Node List");
	
	/**
	 * Its enabled state after setContext decides whether a node may be dragged; it is only created
	 * in the constructor's else branch.
	 */
	private ExplorerCopyAction copyAction;
	/** "Paste" command action on this model. */
	private ExplorerPasteAction pasteAction;
	/**
	 * Stays null when the context lookup throws; confirmAndHandleDrop then skips locking
	 * altogether.
	 */
	private ModelLockManager lockMgr;
	private PreferenceManager prefManager;
	/**
	 * Cleared when the lock manager lookup fails or the privilege check fails; while false, the
	 * preference is never read and valueChanged ignores changes.
	 */
	private boolean mayEnableDND = true;
	
	public ExplorerTreeTable(ClientPreferenceTreeTableModel cttm,
			TableConfig tableConfig, ApplicationContext context) {

		super(cttm, tableConfig, context);
		
		try {
			lockMgr = (ModelLockManager) ContextFactory.getContextObject(
					"com.rendato.web.ModelLockManager", 
					"global", context);
		} catch (Throwable ex) {
			ErrorLog.logException("Error getting ModelLockManager.", ex, true);
			// Without a lock manager the flag is cleared, so the DND preference is never consulted
			// and drag is never switched on here.
			mayEnableDND = false;
		}

		UserSecurityManager userSec = null;
		try {
			userSec = (UserSecurityManager) ContextFactory.getContextObject(
					"com.rendato.UserSecurityManager", 
					"global", context);
		} catch (Throwable ex) {
			ErrorLog.logException("Error getting PreferenceManager.", ex, true);
		}
		
		// A null security manager, from a failed lookup, falls through to the else branch, so the
		// actions and flavors are still set up.
		if(userSec != null && 
			!userSec.hasPrivilege("sam", "manage-services")) {
			mayEnableDND = false;
		} else {
		
			copyAction = new ExplorerCopyAction(context);
			pasteAction = new ExplorerPasteAction(context, false);
		
			// Rows dragged out of this table offer only the copy action.
			setSourceDragActions(DnDConstants.ACTION_COPY);
		
			// Both tree node flavors and both list flavors are accepted; importData decides which
			// one is actually read.
			DataFlavor[] fl = new DataFlavor [] { 
					TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR_NON_SERIALIZED, 
					TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR, 
					TransferableTableData.ROW_ID_LIST_FLAVOR,
					TREEPATH_LIST_FLAVOR
			};
		
			setDataFlavors(fl);
		}
		if(mayEnableDND) {
			try {
				prefManager = (PreferenceManager) ContextFactory.getContextObject(
						"com.rendato.PreferenceManager", 
						"global",
						context);
				
				// When the preference has no stored value, drag defaults to enabled.
				boolean bEnablePref = prefManager.getBoolean("topo",
						EXPLORER_DND_ENABLE_PREF_NAME, true);
				setDragEnabled(bEnablePref);
				
				// Registers for later changes so valueChanged can toggle drag without rebuilding
				// the table.
				prefManager.addPreferenceListener("topo",
						EXPLORER_DND_ENABLE_PREF_NAME, this);
			
			} catch (ContextException ex) {
				ErrorLog.logException("Error getting PreferenceManager.", ex, true);
			}
		}
	}
		
	/**
	 * Used to determine, if specified node can be dragged.
	 */
	public boolean nodeAllowsDrag(DefaultMutableTreeNode node)
	{
		// The node's path is wrapped as a one-element list, so the copy action judges the same
		// shape of context as a multi-node copy.
		copyAction.setContext(Collections.singletonList(((AttributeTreeNode) node).getTreePath()));
		return copyAction.isEnabled();
	}
	
	/**
	 * Used to determine, if specified drop node accepts specified data flavor.
	 */		
	public boolean nodeAllowsDrop(DefaultMutableTreeNode dropNode, Object dragObj, DataFlavor flavor)
	{
		// The single tree-node flavor carries a TreePath whose last component is the dragged node;
		// the two list flavors already carry a List; any other flavor leaves the list null.
		List objList = null;
		if(flavor.equals(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR)) {
			objList = Collections.singletonList(((TreePath)dragObj).getLastPathComponent());
		} else if(flavor.equals(TransferableTableData.ROW_ID_LIST_FLAVOR)||
				flavor.equals(TREEPATH_LIST_FLAVOR)) {
			objList = (List)dragObj;
		}
		
		// The same pasteAction is used by confirmAndHandleDrop, which later reads its paste list
		// and runs it.
		pasteAction.setPasteContext(dropNode, objList);	
		return pasteAction.isEnabled();
	}
	
	/**
	 * Here drop node tells table, if the drag object is acknowledged.
	 */
	public boolean nodeAcknowledgesDataFlavor(DefaultMutableTreeNode dropNode, 
			Object transferData, DataFlavor flavor) 
	{
		List<?> objList = null;
		if(flavor.equals(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR)) {
			objList = Collections.singletonList(((TreePath)transferData).getLastPathComponent());
		} else if(flavor.equals(TransferableTableData.ROW_ID_LIST_FLAVOR)||
				flavor.equals(TREEPATH_LIST_FLAVOR)) {
			objList = (List<?>)transferData;
		}
		// Acknowledged only when the flavor is one of the three handled above, whatever the drop
		// node is.
		return (null != objList);
	}
	
	/**
	 * Table is notified, that drop in progress and is being told to perform it.
	 */
	protected boolean importData(final DefaultMutableTreeNode dropNode, 
			Transferable transfer, int dropAction) throws Throwable
	{
		boolean result = false;

		// Flavors are tried in a fixed order: non-serialized tree node, serialized tree node, tree
		// path list, then row id list; null when none is offered.
		DataFlavor flavor = transfer.isDataFlavorSupported(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR_NON_SERIALIZED) ?
				TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR_NON_SERIALIZED :
				transfer.isDataFlavorSupported(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR) ?
					TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR : 
					transfer.isDataFlavorSupported(TREEPATH_LIST_FLAVOR) ?
						TREEPATH_LIST_FLAVOR : 
						transfer.isDataFlavorSupported(TransferableTableData.ROW_ID_LIST_FLAVOR) ?
							TransferableTableData.ROW_ID_LIST_FLAVOR :
							null;
			
		Object td = (flavor !=null) ? transfer.getTransferData(flavor) : null;			
		// Returning true here only accepts the drop; the actual move waits for confirmation in the
		// deferred handler.
		if(td != null && nodeAllowsDrop(dropNode, td, flavor)) {
			result = true;
			// The handler shows modal dialogs, so it is queued on the event thread and runs after
			// this drop callback has returned.
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					confirmAndHandleDrop(dropNode);
				}
			});
		}

		return result;
	}
	
	/**
	 * DnD drop action handler. 
	 */
	void confirmAndHandleDrop(DefaultMutableTreeNode dropNode) {
		
		//pasted node label
		String strPastedNodeLabel = null;
		// The first TreePath in the paste list gives the label shown in the confirmation; later
		// entries are not named.
		for(Iterator pastedIter = pasteAction.getPasteList(); 
				pastedIter.hasNext(); ) {
			Object pastedObj = pastedIter.next();
			if(pastedObj instanceof TreePath) {
				strPastedNodeLabel = (((TreePath)pastedObj).getLastPathComponent()).toString();
				break;
			}
		}
		// no point to continue, if pasted node has no reasonable label
		if(null == strPastedNodeLabel) return;
		
		final String message = ResourceManager.formatString(ExplorerTreeTable.class, 
						"dndMoveConfirm", new Object[]{strPastedNodeLabel, dropNode.toString()});
		
		CsModelHandle lockedMH = null;	
		try {			
			// Locking is attempted only when a lock manager exists and the drop node's user object
			// is a model handle; otherwise the confirm and paste still run without a lock.
			if(null != lockMgr) {
				Object userObj = dropNode.getUserObject();
				if(userObj instanceof CsModelHandle) {
					// drop model
					CsModelHandle dropMH = (CsModelHandle)userObj;
					final StringHolder errMsg = new StringHolder();

					// try to obtain drop model lock
					if(false == lockMgr.lockModel(dropMH, this, null, errMsg, false)) {
						// The lock failed, so lockedMH is still null and the finally block
						// releases nothing; errMsg carries the reason shown to the user.
						JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(ExplorerTreeTable.this), 
								ResourceManager.formatString(ExplorerTreeTable.class, "dndMoveLocked", 
										new Object[]{errMsg.value}),
								ResourceManager.getString(ExplorerTreeTable.class, "dndMoveTitle"),
								JOptionPane.ERROR_MESSAGE);
						// we shall unlock nothing and simply return
						return;
					}
					// Recorded so the finally block releases exactly the lock taken here, even if
					// the paste throws.
					lockedMH =  dropMH;
				}
			}
			// JOptionPane returns 0 (OK_OPTION) for the OK button; cancelling or closing the
			// dialog skips the paste.
			if(0 == AutoOptionPane.showConfirmDialog(
					TopoPref.Item.explorer_service_dnd_qry, 
					null,
					ExplorerTreeTable.this,
					message, 
					ResourceManager.getString(ExplorerTreeTable.class, "dndMoveTitle"),
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE)) {
						
				pasteAction.actionPerformed(new ActionEvent(ExplorerTreeTable.this, 
						0, ""));
			}
		} catch(Throwable th) {
			// Failures during confirm or paste are logged and not rethrown, since this runs from
			// the event queue.
			ErrorLog.logExceptionWithStack(th);
		} finally {
			if(null!= lockedMH) {
				lockMgr.unlockModel(lockedMH, this);
			}
		}		
	}
	
	
	public void modelLockLost(CsModelHandle mh, String reason) {
	}
	
	/**
	 * User preference 'on-off' switch allows to 
	 * enable/disable DND on the fly.
	 */
	public void valueChanged(PreferenceEvent e) {
		// Reacts only to this preference's name, and only when DND was allowed at construction and
		// the preference manager was found.
		if(mayEnableDND && 
				null != prefManager &&
				EXPLORER_DND_ENABLE_PREF_NAME.equals(e.getPreferenceName())) {
			boolean bEnablePref = prefManager.getBoolean("topo",
					EXPLORER_DND_ENABLE_PREF_NAME, true);
			setDragEnabled(bEnablePref);
		}
	}

}
