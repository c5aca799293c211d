/*
 * Builds a submenu of the places where a model appears in the topology tree; choosing an item
 * broadcasts an ExpandTreePathMessage to jump there. The constructor asks the window bus for the
 * model's tree paths, and readAndBuild turns each path into a LocationAction cut off at an
 * ancestor of model class 5. Names missing from the tree nodes are read from the ModelRepository
 * on a ThreadPool worker. The Swing event thread then labels the actions, and updateMenu adds them
 * deduplicated and sorted. The menu is disabled when no paths or no items result.
 */
package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.hierarchy.DomainHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.hierarchy.TopLevelHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

public class JumpToLocationMenu extends JMenu
{
	
	private static final long serialVersionUID = 1L;
	
	private static final String TOOLTIP_TAG = JumpToLocationMenu.class.getName() + ".tootip";
	
	/**
	 * Shared by all instances and looked up lazily by getMR; it stays null if the lookup throws,
	 * so later calls try again.
	 */
	private static ModelRepository modelRepository = null;

	/**
	 * Source component for both the GetTreePathsMessage query and each item's
	 * ExpandTreePathMessage; null when the title-only constructor is used.
	 */
	private Component parent;

	/**
	 * One menu entry whose NAME starts empty until generateName fills it; ordering is alphabetical
	 * by that name, which updateMenu's sort relies on.
	 */
	private static class LocationAction extends AbstractAction implements Comparable<LocationAction>
	{
		private static final long serialVersionUID = 1L;
		TreePath path;
		Component parent;
		/**
		 * Index of the class-5 ancestor; only components 0 through this index make up the label,
		 * though the whole path is expanded.
		 */
		int lastPathIndex;
		
		LocationAction(Component parent, TreePath path, int lastPathIndex)
		{
			super("");
			this.path = path;
			this.parent = parent;
			this.lastPathIndex = lastPathIndex;
		}
		
		public int compareTo(LocationAction o)
		{
			return ((String) getValue(Action.NAME)).compareTo( (String) o.getValue(Action.NAME));
		}
		
		void generateName()
		{
			generateName(null);
		}
		
		void generateName(Map<Object, String> nameMap)
		{
			StringBuffer buf = new StringBuffer(50);
			generateName(buf, null, nameMap);
			
			String name = buf.toString();
			putValue(Action.NAME, name);
			
			String toolTipText = ResourceManager.formatString(TOOLTIP_TAG, new Object[] { name });
			
			putValue(Action.LONG_DESCRIPTION, toolTipText);

		}
		
		/**
		 * Runs the label walk without a buffer, only to collect handles whose node has no name
		 * attribute, so readAndBuild can fetch them.
		 */
		private List<CsModelHandle> needNames()
		{
			List<CsModelHandle> list = new ArrayList<CsModelHandle>();
			
			generateName(null, list, null);
			
			return list;
		}
			
		/**
		 * Shared walk: with buf it builds the label, and with mhList it records unnamed handles.
		 * Top-level and domain nodes, nodes without a user object and handles with domain ID 0 are
		 * skipped. For example, names Root and Area give "Root->Area", and an unnamed node missing
		 * from nameMap shows as "???".
		 */
		private void generateName(StringBuffer buf, List<CsModelHandle> mhList, Map<Object, String> nameMap)
		{
			int count = 0;
			for(int j = 0; j <= lastPathIndex; j++)
			{
				Object comp = path.getPathComponent(j);
				Object userObj;
				
				if (comp instanceof AttributeTreeNode && 
						!(comp instanceof TopLevelHierarchyTreeNode) &&
						 !(comp instanceof DomainHierarchyTreeNode) &&
						(userObj = ((AttributeTreeNode)comp).getUserObject()) != null &&
						(!(userObj instanceof CsModelHandle) || ((CsModelHandle)userObj).getModelDomainID() != 0))
				{
					AttributeTreeNode atn = (AttributeTreeNode)comp;
					// 65646 is the name attribute
					String name = (String)atn.getValueByAttrID(AttributeID.MODEL_NAME);
					if (name == null && nameMap != null)
						name = nameMap.get(atn.getUserObject());
					if (name == null && mhList != null && atn.getUserObject() instanceof CsModelHandle)
						mhList.add((CsModelHandle)atn.getUserObject());
					
					if (buf != null)
					{
						if (count++ > 0)
							buf.append("->");
						
						buf.append(name != null ? name : "???");
					}
				}
			}
		}
		
		public void actionPerformed(ActionEvent ev)
		{
			// Expands the full path, including components after lastPathIndex.
			ExpandTreePathMessage msg = new ExpandTreePathMessage(path);
			WindowBus.broadcast(parent, msg);
		}
	}

	/**
	 * Construct with a specific title.
	 *
	 * @param	s	The menu title.
	 */
	public JumpToLocationMenu(String s)
	{
		super(s);
	}

	/**
	 * Construct the Jump To Location menu.
	 * Obtain the title from the resources.
	 *
	 * @param	parent	The component the tree path messages are broadcast from.
	 * @param	mh	The model to compute the paths for.
	 */
	public JumpToLocationMenu(Component parent, CsModelHandle mh)
	{
		super(ResourceManager.getString(JumpToLocationMenu.class, "name", null));
		this.parent = parent;

		TreePath[] treePaths = null;

		// Only the first bus response is used, and an empty array counts as no paths, which
		// disables the menu.
		if(mh != null && parent != null)
		{
			GetTreePathsMessage getTPMsg = new GetTreePathsMessage(mh);
			List rsp = WindowBus.broadcast(parent, getTPMsg);
			if (rsp != null && rsp.size() > 0)
			{
				treePaths = (TreePath[]) rsp.get(0);
				if (treePaths != null && treePaths.length == 0)
					treePaths = null;
			}
		}
		if (treePaths == null)
		{
			setEnabled(false);
		}
		else
		{
			readAndBuild(treePaths);
		}
	}

	protected void readAndBuild(TreePath[] treePaths)
	{
		// Final because both the background task and the event-thread Runnable read these lists.
		final List<CsModelHandle> mhToRead = new ArrayList<CsModelHandle>();
		final List<LocationAction> actionList = new ArrayList<LocationAction>();
		for(int i = 0; i < treePaths.length; i++)
		{
			LocationAction action = getTreePathAction(treePaths[i], parent);
			if (action != null)
			{
				List<CsModelHandle> mhList = action.needNames();
				mhToRead.addAll(mhList);
				actionList.add(action);
			}
		}
		// The repository is read off the Swing thread only when some node lacks a name; the menu
		// is then filled back on the event thread, because Swing components must be changed there.
		if (mhToRead.size() > 0)
		{
			ThreadPool.addToGlobalQueue(new ThreadTask()
			{
				public void performTask()
				{					
					int[] attr = { AttributeID.MODEL_NAME };
					ModelRepository mr = getMR();
					// Without a repository no names are fetched, so unnamed parts stay "???".
					final Model[] models = mr != null ? mr.getModels(mhToRead, attr,
					(ModelListener) null) : new Model[0];
					SwingUtilities.invokeLater(new Runnable()
					{

						public void run()
						{
							Map<Object, String> nameMap = new HashMap<Object, String>();
							for(Model m: models)
								nameMap.put(m.getMH(), (String)m.getAt(0));
							
							for (LocationAction a: actionList)
								a.generateName(nameMap);
							
							updateMenu(actionList);
							setEnabled(getItemCount() > 0);
						}

					});
				}
				public String getName() { return "JumpToLocationMenu.readAndBuild"; }
			});
		}
		else
		{
			updateMenu(actionList);
			setEnabled(getItemCount() > 0);
		}
	}
	
	/**
	 * Actions still unnamed, as on the path with no fetch, get their labels here. An entry whose
	 * label repeats an earlier one is dropped, so two paths through the same ancestor chain give
	 * one item.
	 */
	private void updateMenu(Collection<LocationAction> actions)
	{
		Set<String> addedNames = new HashSet<String>();
		List<LocationAction> toAdd = new ArrayList<LocationAction>();
		
		for(LocationAction action: actions)
		{
			String name = (String)action.getValue(Action.NAME);
			if (name == null || name.length() == 0)
				action.generateName();
			
			name = (String)action.getValue(Action.NAME);
			if (!addedNames.contains(name))
			{
				addedNames.add(name);
				toAdd.add(action);
			}
		}
		
		// now sort the list and add the actions to the menu instance.
		Collections.sort(toAdd);
		for(LocationAction action: toAdd)
		{
			add(new JMenuItem(action));
		}
	}

	/**
	 * Method getTreePathAction.
	 * @param path
	 * @param parent
	 */
	private LocationAction getTreePathAction(TreePath path, Component parent)
	{
		LocationAction action = null;

		if(path != null)
		{
			// Starts one above the last component, so the model's own node is never the cut point,
			// and walks toward the root, stopping at the nearest node with model class 5. For
			// example, with four components it tests indices 2, 1 and 0; if index 1 matches,
			// lastPathIndex is 1. With no match it returns null, and readAndBuild skips the path.
			for(int i = path.getPathCount() - 2; (i >= 0); i--)
			{
				Object comp = path.getPathComponent(i);

				// first check that the component is an attributetreenode
				if(comp instanceof AttributeTreeNode)
				{
					// get the mclass
					AttributeTreeNode atn = (AttributeTreeNode) comp;
					Number mclass = (Number) atn.getValueByAttrID(AttributeID.MODEL_CLASS);
					if(mclass != null)
					{
						if(mclass.intValue() == 5)
						{
							action = new LocationAction(parent, path, i);
							break;
						}
					}
				}
			}
		}

		return action;
	}
	
	private static ModelRepository getMR()
	{
		if (modelRepository == null)
		{
			ApplicationContext appContext = new DefaultApplicationContext();
			
			try
			{
				modelRepository = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", appContext);
			}
			catch(Throwable e)
			{
			}
		}

		return modelRepository;
	}

}
