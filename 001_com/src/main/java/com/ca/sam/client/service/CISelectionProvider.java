package com.ca.sam.client.service;

import java.util.Vector;

import javax.swing.JTree;

/**
 * The responsibility of this interface is to provide tree node ordered vector of
 * selected CIs.
 */
public interface CISelectionProvider
{
    /**
     * Method which is called with a tree.
     * 
     * @param tree
     *            tree from whose root node the build process has to be started
     * @param checkSelection
     *            check if selection is available; used for conditional configuration
     * @return Vector<CITreeNode> or null
     */
    public Vector<CITreeNode> buildSelectionList(JTree tree, boolean checkSelection);

}
