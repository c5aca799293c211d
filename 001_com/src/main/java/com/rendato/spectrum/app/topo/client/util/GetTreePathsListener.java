/*
 * Callback that returns the tree paths leading to a model handle, optionally only the selected
 * path.
 */
package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.EventListener;

import javax.swing.tree.TreePath;

public interface GetTreePathsListener extends EventListener
{
	public TreePath[] getTreePaths(CsModelHandle handle, boolean onlySelectedPath);
}
