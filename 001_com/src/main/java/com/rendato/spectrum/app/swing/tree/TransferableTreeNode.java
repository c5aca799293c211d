package com.rendato.spectrum.app.swing.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

//**********************************************************************
//
// TRANSFERABLE TREE NODE
//
//**********************************************************************
public class TransferableTreeNode extends DefaultMutableTreeNode 
								  implements Transferable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Indexes into dataFlavors; they must match that array's order.
	 */
	static final int 			TREE_FLAVOR    = 0;
	static final int 			TREE_FLAVOR_1  = 1;
	
	/**
	 * Both flavors use the same representation class and differ only in
	 * isFlavorSerializedObjectType. DataFlavor.equals does not compare the human-readable name, so
	 * it does not tell them apart.
	 */
	public static final DataFlavor DEFAULT_MUTABLE_TREENODE_FLAVOR = new DataFlavor(DefaultMutableTreeNode.class, "Default Mutable Tree Node") {
		public boolean isFlavorSerializedObjectType() {
		    return true;
		}};
	
	public static final DataFlavor DEFAULT_MUTABLE_TREENODE_FLAVOR_NON_SERIALIZED = new DataFlavor(DefaultMutableTreeNode.class, "Default Mutable Tree Node non-serialized") {
		public boolean isFlavorSerializedObjectType() {
		    return false;
		}};
     
	/** 
	 * List of tree data flavors supported by TransferableTreeNode 
	 */
	static DataFlavor[]			dataFlavors = {DEFAULT_MUTABLE_TREENODE_FLAVOR_NON_SERIALIZED, DEFAULT_MUTABLE_TREENODE_FLAVOR};
     
	/** 
	 * The actual transferable tree node 
	 */
	private DefaultMutableTreeNode transferNode               = null;
	
	/**
	 * Captured once in the constructor; moving the node later does not update it.
	 */
	private TreePath			treePath;
       
	/**
	 * Constructs a new <CODE>TransferableTreeNode</CODE> containing the 
	 * specified <CODE>DefaultMutableTreeNode</CODE>.
	 */
	public TransferableTreeNode(DefaultMutableTreeNode tree_node) {
	    // This node's own user object stays empty; the label comes from the wrapped node in
	    // toString.
	    super();
       
	    if (tree_node == null) {
	        throw new IllegalArgumentException("TransferableTreeNode(null)");
	    } // end if
       
	    transferNode = tree_node;
	    // A null node was rejected above, so getPath here always has a node to start from.
	    treePath = new TreePath(transferNode.getPath());
    } 
       
    /** 
     * Returns an array of data flavors 
     * this <CODE>TransferableTreeNode</CODE> supports 
     */
	public DataFlavor[] getTransferDataFlavors() {
		// Returns the shared static array itself, so changing its contents changes the flavors for
		// every instance.
		return( dataFlavors );
    } 
       
	/** 
     * Returns the <CODE>TreePath</CODE> of the node within this <CODE>TransferableTreeNode</CODE> 
     * for any of the supported data flavors. 
     */
	public synchronized Object getTransferData(DataFlavor data_flavor) 
		   throws UnsupportedFlavorException, IOException {
		// Either supported flavor yields the TreePath, not the node. Any other flavor throws
		// UnsupportedFlavorException.
		Object transfer_data = null;

		if (data_flavor.equals(dataFlavors[TREE_FLAVOR]) ||
			data_flavor.equals(dataFlavors[TREE_FLAVOR_1])) {
			transfer_data = treePath;
		} else {
	       // Not currently supported 
	       throw new UnsupportedFlavorException(data_flavor);
		} 
       
		return( transfer_data );
    } 
         
     /** 
      * Checks whether the specified data flavor is supported by 
      * this <CODE>TransferableTreeNode</CODE> 
      */
     public boolean isDataFlavorSupported(DataFlavor data_flavor) {
    	 boolean is_supported = false;

    	 for (int i = 0 ; i < dataFlavors.length ; ++i) {
    		 if (data_flavor.equals(dataFlavors[i])) {
    			 is_supported = true;
    			 break;
    		 } // end if
    	 } // end for
       
    	 return( is_supported );
     } // end isDataFlavorSupported()
     
    /**
     * Returns a label for this node; in this case the label of the 
     * <CODE>DefaultMutableTreeNode</CODE> within this <CODE>TransferableTreeNode</CODE>.
     */
	public String toString() {
		return( transferNode.toString() );
	}
}
