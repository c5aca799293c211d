/*
 * Adds explorer-tree editing for nodes whose MODEL_CLASS attribute equals 5. Copy, paste, remove
 * and delete are always offered, and the can* checks then allow each one only on such nodes. Paste
 * and remove turn the selected items into Association objects that link the target node's model
 * handle (left side) to each child (right side). modifyAssocs then creates or destroys those
 * associations through the relation repository. Delete gathers the selected models and their
 * nested class-5 descendants, lets the user choose among the descendants not still used by another
 * container, and destroys the chosen models. Paste and delete wait for dialogs they schedule on
 * the Swing event thread, so callers must invoke them off that thread.
 */
package com.ca.sam.client.hierarchy;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.hierarchy.CustomExplorerAction;
import com.rendato.spectrum.app.topo.client.hierarchy.ModelHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.AssociationActionResult;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMRelationshipType;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.treetable.DefaultMutableAttributeTreeNode;
import com.rendato.util.MutableInt;
import com.rendato.util.NotifyEvent;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.util.CIClassLookup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.omg.CORBA.IntHolder;

public class ServiceCustomExplorerAction extends CustomExplorerAction {
    /**
     * These repositories, the security manager and the poller are looked up once in the
     * constructor and shared by every operation. If a lookup throws, the exception is logged and
     * that field and any later ones stay null.
     */
    private RelationRepository relationRep;
    private ModelRepository modelRep;
    private UserSecurityManager userSec;
    private ClientUpdatePoller updatePoller;

    static {
        // Registers the bundle that the "domainErr", "pastePrompt" and "subListPrologue" keys used
        // below are resolved from.
        ResourceManager.addResourceBundle("com.ca.sam.client.hierarchy.package");
    }

    public ServiceCustomExplorerAction() {
        ApplicationContext context = new ClientApplicationContext();
        try {
            userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global", context);
            relationRep = (RelationRepository) ContextFactory.getContextObject("com.rendato.topo.RelationRepository", "global", context);
            modelRep = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", context);
            updatePoller = (ClientUpdatePoller) ContextFactory.getContextObject("com.rendato.client.ClientUpdatePoller", "global", context);
        }
        catch (Throwable e)
        {
            ErrorLog.logException("", e, true);
        }
    }

    /**
     * All four capabilities are switched on without conditions; the canDelete, canCopy,
     * canRemoveFrom and canPasteInto checks decide for each node.
     */
    @Override
    public boolean supportsRemove() {
        return true;
    }

    @Override
    public boolean supportsPaste() {
        return true;
    }

    @Override
    public boolean supportsCopy() {
        return true;
    }

    @Override
    public boolean supportsDelete() {
        return true;
    }

    /**
     * Returns false when the MODEL_CLASS attribute is missing, so nodes that have not loaded it
     * are never editable here.
     */
    private boolean isService(DefaultMutableAttributeTreeNode node) {
        Number mClass = (Number) node.getValueByAttrID(AttributeID.MODEL_CLASS);
        return (mClass != null && mClass.intValue() == 5);
    }

    @Override
    public boolean canDelete(DefaultMutableAttributeTreeNode node)
    {
        return isService(node);
    }

    @Override
    public boolean canCopy(DefaultMutableAttributeTreeNode node)
    {
        return isService(node);
    }

    /**
     * Both the parent and every child must pass isService. An empty childList under a class-5
     * parent therefore returns true.
     */
    @Override
    public boolean canRemoveFrom(DefaultMutableAttributeTreeNode parent, List<DefaultMutableAttributeTreeNode> childList) {
        boolean result = isService(parent);
        if (result) {
            for (DefaultMutableAttributeTreeNode n : childList) {
                if (!isService(n)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean canPasteInto(DefaultMutableAttributeTreeNode parent) {
        return isService(parent);
    }

    /**
     * Returns null for an empty list. Items that are not Associations are skipped. Each accepted
     * association gets the parent as its left side and the parent's CONTAINER_SERVICE as its
     * service CI id before the batch is created or destroyed.
     */
    private List modifyAssocs(final DefaultMutableAttributeTreeNode parent, List<?> childObjs, List<String> errors, boolean create) {
        if (childObjs.size() == 0) {
            return null;
        }
        List<Association> assocList = new ArrayList<Association>(childObjs.size());
        List<Association> retAssocs = new ArrayList<Association>(childObjs.size());
        CsModelHandle parentMH = (CsModelHandle) parent.getUserObject();
        for (int i = 0; i < childObjs.size(); ++i) {
            Object o = childObjs.get(i);
            Association assoc = null;
            if (o instanceof Association) {
                // The association is worked on as a clone, so the caller's Association keeps its
                // original left side and relation ID.
                assoc = (Association) ((Association) o).clone();
                CsModelHandle mh = assoc.getRightMH();
                // A child in a different model domain from the parent is not sent. Instead it adds
                // a localized "domainErr" message naming that child.
                if (mh.getModelDomainID() == parentMH.getModelDomainID()) {
                    // This copy is taken before the left side is overwritten, so the returned list
                    // carries the association as it was read.
                    retAssocs.add((Association) assoc.clone());
                    assoc.setLeftMH(parentMH);
                    if (create) {
                        // On create, the significance is looked up from the child's domain and its
                        // MODEL_CLASS value.
                        Model m = modelRep.getModel(mh, new int[]{AttributeID.MODEL_CLASS}, (ModelListener) null);
                        int iClassID = (Integer) m.getAt(0);
                        assoc.setSignificance(CIClassLookup.getSignificance(mh.getModelDomainID(), iClassID));
                    } else {
                        // On destroy, the relation ID is set to 67108863, the same value getAssocs
                        // uses when it queries.
                        assoc.setRelationID(67108863);
                    }
                    CsModelHandle serviceMH = (CsModelHandle) parent.getValueByAttrID(AttributeID.CONTAINER_SERVICE);
                    if (serviceMH != null) {
                        assoc.setServiceCIID(serviceMH.getModelHandle());
                    }
                    assocList.add(assoc);
                } else {
                    Model m = modelRep.getModel(mh, new int[]{AttributeID.MODEL_NAME}, (ModelListener) null);
                    errors.add(ResourceManager.formatString(ServiceCustomExplorerAction.class, "domainErr", new Object[]{m.getAt(0)}));
                }
            }
        }
        AssociationActionResult results = create
            ? relationRep.createAssociations(assocList, userSec, "sam", "manage-services")
            : relationRep.destroyAssociations(assocList, userSec, "sam", "manage-services");
        retAssocs = ActionUtils.parseAssociationActionResult(results, retAssocs, errors, Side.RIGHT_SIDE);
        // The poll runs only when the errors list is empty. For example, if one of three children
        // is in another domain, no poll happens even when the other two succeed.
        if (errors.size() == 0) {
            updatePoller.pollNow();
        }
        return retAssocs;
    }

    /**
     * Asks for one array of associations per handle, with the handle on the right side. Null
     * filters match any association. Handles with no match are skipped, so the result can be
     * shorter than mhList.
     */
    private List<Association> getAssocs(List<CsModelHandle> mhList, CsModelHandle serviceMH, CsModelHandle parentMH) {
        List<Association> assocList = new ArrayList<Association>();
        List assocLists = relationRep.getAssociations(67108863, mhList, Side.RIGHT_SIDE, null);
        for (Object o : assocLists) {
            Association[] assocs = ((Association[]) o);
            if (assocs != null && assocs.length > 0) {
                Association assocToAdd = null;
                for (Association a : assocs) {
                    // The scan stops at the first match whose relation ID is not 5. If every match
                    // has ID 5, the last one is kept. For example, matching IDs [5, 6, 5] pick the
                    // 6, and [5, 5] picks the second.
                    if ((serviceMH == null || a.getServiceCIID() == serviceMH.getModelHandle())
                        && (parentMH == null || a.getLeftMH().equals(parentMH)))
                    {
                        assocToAdd = a;
                        if (a.getRelationID() != 5) {
                            break;
                        }
                    }
                }
                if (assocToAdd != null) {
                    assocList.add(assocToAdd);
                }
            }
        }
        return assocList;
    }

    /**
     * Only CsModelHandle entries are removed. It returns null when there are none, or when the
     * parent's user object is not a handle. Otherwise it returns the list from modifyAssocs.
     */
    @Override
    public List<Object> doRemove(final DefaultMutableAttributeTreeNode parent, List<Object> childObjs, List<String> errorList, Component parentComp) {
        List<CsModelHandle> mhList = new ArrayList<CsModelHandle>(childObjs.size());
        for (Object o : childObjs) {
            if (o instanceof CsModelHandle) {
                mhList.add((CsModelHandle) o);
            }
        }
        if (mhList.size() != 0 && parent.getUserObject() instanceof CsModelHandle) {
            CsModelHandle parentMH = (CsModelHandle) parent.getUserObject();
            CsModelHandle serviceMH = (CsModelHandle) parent.getValueByAttrID(AttributeID.CONTAINER_SERVICE);
            List<Association> assocList = getAssocs(mhList, serviceMH, parentMH);
            return modifyAssocs(parent, assocList, errorList, false);
        }
        return null;
    }

    /**
     * Relation ID 5 always counts as default. Any other association counts as default only when
     * its significance is 0 or less, its relation ID is 6, its admin status is OPERATIONAL, it has
     * no notebook or sheet ID, and its USM relation ID equals the type repository's default for ID
     * 6 (or no default exists). For example, significance 3 returns true.
     */
    private boolean differsFromDefaults(Association a) {
        if (a.getRelationID() == 5) {
            return false;
        }
        if (a.getSignificance() <= 0 && a.getRelationID() == 6 && a.getAdminStatus() == AdminStatusType.OPERATIONAL) {
            if (null != a.getUsmNotebookID() && a.getUsmNotebookID().length() > 0) {
                return true;
            }
            if (null != a.getUsmSheetID() && a.getUsmSheetID().length() > 0) {
                return true;
            }
            TypeRepository typeRep = TypeRepository.Context.getDefaultRepository();
            USMRelationshipType relType = typeRep.getDefaultRelForPropagType(a.getRelationID());
            if (null != relType && relType.getId() != a.getUsmRelatID()) {
                return true;
            }
            return false; // has default significance, relation id, admstatus, usmRelatID, and no notebook or sheet
        }
        return true;
    }

    /**
     * Every pasted item becomes a fresh relation-6 Association with a null left side, which
     * modifyAssocs fills in. Non-default associations may carry over their settings if the user
     * answers Yes. Only the error messages are returned.
     */
    @Override
    public List<String> doPaste(final DefaultMutableAttributeTreeNode parent, List<Object> objsToPaste, final Component parentComp)
    {
        List<CsModelHandle> assocMHsToRead = new ArrayList<CsModelHandle>(objsToPaste.size());
        List<Object> assocList = new ArrayList<Object>(objsToPaste.size());
        List<Association> nonDefaultList = new ArrayList<Association>();
        CsModelHandle serviceMH = null;
        CsModelHandle parentMH = null;
        for (Object o : objsToPaste) {
            if (o instanceof CsModelHandle) {
                assocList.add(new Association(6, null, (CsModelHandle) o));
            } else if (o instanceof Association) {
                Association a = (Association) o;
                if (differsFromDefaults(a)) {
                    nonDefaultList.add(a);
                } else {
                    assocList.add(new Association(6, null, a.getRightMH()));
                }
            } else if (o instanceof TreePath) {
                TreePath path = (TreePath) o;
                DefaultMutableAttributeTreeNode node = (DefaultMutableAttributeTreeNode) path.getLastPathComponent();
                if (node.getUserObject() instanceof CsModelHandle) {
                    DefaultMutableAttributeTreeNode prevParent = (DefaultMutableAttributeTreeNode) path.getParentPath().getLastPathComponent();
                    final CsModelHandle mh = (CsModelHandle) node.getUserObject();
                    if (isService(prevParent)) {
                        // The service and parent filters come only from the first such path. Later
                        // paths under a different parent are read with the same filters, and
                        // getAssocs skips them when nothing matches.
                        if (serviceMH == null) {
                            parentMH = (CsModelHandle) prevParent.getUserObject();
                            // When the copied node is itself class 5, its former parent's handle
                            // is used as the service filter; otherwise the node's
                            // CONTAINER_SERVICE value is used.
                            serviceMH = isService(node) ? parentMH : (CsModelHandle) node.getValueByAttrID(AttributeID.CONTAINER_SERVICE);
                        }
                        assocMHsToRead.add(mh);
                    } else {
                        assocList.add(new Association(6, null, mh));
                    }
                }
            } // if
        } // for
        if (assocMHsToRead.size() > 0) {
            List<Association> al = getAssocs(assocMHsToRead, serviceMH, parentMH);
            for (Association a : al) {
                if (differsFromDefaults(a)) {
                    nonDefaultList.add(a);
                } else {
                    assocList.add(new Association(6, null, a.getRightMH()));
                }
            }
        }
        // The dialog runs on the event thread while this thread blocks on the NotifyEvent until a
        // result is set.
        if (nonDefaultList.size() > 0) {
            final IntHolder result = new IntHolder();
            final NotifyEvent event = new NotifyEvent();
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    result.value = WindowUtils.showOptionDialog(parentComp, ResourceManager.getString(ServiceCustomExplorerAction.class, "pastePrompt"), StandardLabels.PASTE,
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null, null, null);
                    event.setNotify();
                }
            });
            event.waitNotify();
            // Yes copies significance, admin status, relation and USM IDs into the new link. No
            // pastes with defaults. Cancel drops only the non-default items, and the default ones
            // in assocList are still pasted.
            if (result.value != JOptionPane.CANCEL_OPTION) {
                for (Association a : nonDefaultList) {
                    Association na = new Association(6, null, a.getRightMH());
                    if (result.value == JOptionPane.YES_OPTION) {
                        na.setSignificance(a.getSignificance());
                        na.setAdminStatus(a.getAdminStatus());
                        na.setRelationID(a.getRelationID());
                        na.setUsmRelatID(a.getUsmRelatID());
                        na.setUsmNotebookID(a.getUsmNotebookID());
                        na.setUsmSheetID(a.getUsmSheetID());
                    }
                    assocList.add(na);
                }
            }
        }
        List<String> errors = new ArrayList<String>();
        // The list of associations returned here is not used. Only the errors that modifyAssocs
        // appends are passed back.
        modifyAssocs(parent, assocList, errors, true);
        return errors;
    }

    /**
     * Walks the node's subtree breadth-first and collects the handles of ModelHierarchyTreeNode
     * descendants, excluding the node itself, whose MODEL_CLASS is 5.
     */
    private List<CsModelHandle> getSubServices(DefaultMutableAttributeTreeNode node) {
        List<CsModelHandle> subList = new ArrayList<CsModelHandle>();
        Enumeration<DefaultMutableAttributeTreeNode> e = (Enumeration) node.breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableAttributeTreeNode n = e.nextElement();

            Number mclass = (Number) n.getValueByAttrID(AttributeID.MODEL_CLASS);
            if (n instanceof ModelHierarchyTreeNode && n != node && (mclass != null && mclass.intValue() == 5)) {

                subList.add(((ModelHierarchyTreeNode) n).getMH());
            }
        }
        return subList;
    }

    /**
     * The names are returned in the order the repository returns the models. promptForSubServices
     * pairs them by index with checkboxes and with the collection's iteration order.
     */
    private String[] getModelNames(Collection<CsModelHandle> mhList) {
        Model[] models = modelRep.getModels(new ArrayList<CsModelHandle>(mhList), new int[]{AttributeID.MODEL_NAME}, (ModelListener) null);
        String[] names = new String[models.length];
        int i = 0;
        for (Model m : models) {
            names[i++] = (String) m.getAt(0);
        }
        return names;
    }

    /**
     * Shows a modal list in which every box starts checked. It returns null on Cancel or when the
     * window is closed; otherwise it returns the checked handles in collection order.
     */
    private List<CsModelHandle> promptForSubServices(Collection<CsModelHandle> mhList, Component parentComp) {
        final JCheckBox[] checkBoxes;
        String[] names = getModelNames(mhList);
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        checkBoxes = new JCheckBox[names.length];
        int cbHeight = 0;
        for (int i = 0; i < names.length; ++i) {
            JCheckBox cb = new JCheckBox("", true);
            Box box = Box.createHorizontalBox();
            box.add(cb);
            box.add(new JLabel(names[i]));
            box.setAlignmentX(0);
            panel.add(box);
            checkBoxes[i] = cb;
            // Only the last row's height is kept, and it is used as the height of every row when
            // capping the list.
            cbHeight = box.getPreferredSize().height;
        }
        final JScrollPane jcp = new JScrollPane(panel);
        int width = jcp.getPreferredSize().width;
        // The list is capped at ten rows. For example, 14 names with 20-pixel rows and 1-pixel top
        // and bottom insets give a height of 202.
        if (names.length > 10) {
            Insets ins = jcp.getInsets();
            int height = ins.top + ins.bottom + (cbHeight * 10);
            jcp.setPreferredSize(new Dimension(width, height));
        }
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
        final JButton selectAll = new JButton(StandardLabels.SELECTALL);
        selectAll.setMnemonic(StandardLabels.SELECTALL_HOTKEY);
        Dimension ps = selectAll.getPreferredSize();
        selectAll.setMaximumSize(ps);
        selectAll.setMinimumSize(ps);
        selectAll.setPreferredSize(ps);
        selectAll.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                for (int i = 0; i < checkBoxes.length; ++i) {
                    checkBoxes[i].setSelected(true);
                }
            }
        });
        btnPanel.add(selectAll);

        JButton deselectAll = new JButton(StandardLabels.DESELECTALL);
        deselectAll.setMnemonic(StandardLabels.DESELECTALL_HOTKEY);
        ps = deselectAll.getPreferredSize();
        deselectAll.setMaximumSize(ps);
        deselectAll.setMinimumSize(ps);
        deselectAll.setPreferredSize(ps);
        deselectAll.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                for (int i = 0; i < checkBoxes.length; ++i) {
                    checkBoxes[i].setSelected(false);
                }
            }
        });
        btnPanel.add(deselectAll);

        final DDialog dialog = new DDialog(parentComp, StandardLabels.DELETE, true);
        final double[][] SIZES = {{10, -1.0, 10}, // Columns
            {10, -2.0, 5, -1.0, 5, -2.0, 10, -2.0, 10}
        };
        // Rows 1, 3, 5 and 7 hold the prologue, the list, the select buttons and OK/Cancel, with
        // spacer rows between them. The cell strings are given as column,row.
        dialog.getContentPane().setLayout(new TableLayout(SIZES));
        dialog.getContentPane().add(ActionUtils.createPrologueLabel(ResourceManager.getString(ServiceCustomExplorerAction.class, "subListPrologue"), width), "1,1");
        dialog.getContentPane().add(jcp, "1,3");
        dialog.getContentPane().add(btnPanel, "1,5");
        // Stays 0 unless OK is pressed, so closing the window counts as Cancel.
        final MutableInt rsp = new MutableInt(0);

        btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        JButton btn = new JButton(StandardLabels.OK);
        btn.setMnemonic(StandardLabels.OK_HOTKEY);
        btn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                rsp.setValue(1);
                Disposer.dispose(dialog);
            }
        });
        btnPanel.add(btn);
        btn = new JButton(StandardLabels.CANCEL);
        btn.setMnemonic(StandardLabels.CANCEL_HOTKEY);
        btn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Disposer.dispose(dialog);
            }
        });
        btnPanel.add(btn);
        dialog.getContentPane().add(btnPanel, "1,7");

        dialog.pack();
        dialog.setSize(dialog.getPreferredSize());
        dialog.setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComp));
        // The dialog is modal, so this call blocks until one of the button handlers disposes it.
        dialog.setVisible(true);
        List<CsModelHandle> retList = null;
        if (rsp.intValue() == 1) {
            retList = new ArrayList<CsModelHandle>();
            int i = 0;
            for (CsModelHandle mh : mhList) {
                // The index stays aligned because the same collection built both the names and the
                // checkboxes.
                if (checkBoxes[i].isSelected()) {
                    retList.add(mh);
                }
                ++i;
            }
        }
        return retList;
    }

    @Override
    public List<String> doDelete(final List<DefaultMutableAttributeTreeNode> nodes, final Component parentComp)
    {
        List<String> errors = new ArrayList<String>();
        final Set<CsModelHandle> deleteMHSet = new HashSet<CsModelHandle>();
        final Set<CsModelHandle> subMHSet = new LinkedHashSet<CsModelHandle>();
        for (DefaultMutableAttributeTreeNode n : nodes) {
            // Each node is cast to ModelHierarchyTreeNode, so only that node type is accepted.
            CsModelHandle mh = ((ModelHierarchyTreeNode) n).getMH();
            deleteMHSet.add(mh);
            // If a selected node was already collected as a descendant of an earlier selection, it
            // moves into the delete set. For example, selecting A and then its child B leaves B
            // only in deleteMHSet.
            subMHSet.remove(mh);
            List<CsModelHandle> subList = getSubServices(n);
            for (CsModelHandle smh : subList) {
                if (!deleteMHSet.contains(smh)) {
                    subMHSet.add(smh);
                }
            }
        }
        // A descendant is dropped from the prompt when any of its associations names a service CI
        // outside both sets. Such a descendant is neither offered nor deleted. The getAssociations
        // result is read by index, one entry per handle in mhList order.
        if (subMHSet.size() > 0) {
            List<CsModelHandle> mhList = new ArrayList<CsModelHandle>(subMHSet);
            List assocLists = relationRep.getAssociations(67108863, mhList, Side.RIGHT_SIDE, null);
            for (int i = 0; i < mhList.size(); ++i) {
                Association[] assocs = (Association[]) assocLists.get(i);
                int count = 0;
                if (assocs != null) {
                    for (Association a : assocs) {
                        CsModelHandle amh = new CsModelHandle(a.getServiceCIID());
                        if (!deleteMHSet.contains(amh) && !subMHSet.contains(amh)) {
                            ++count;
                            // The break stops at the first outside service, so count is only ever
                            // 0 or 1.
                            break;
                        }
                    }
                }
                if (count > 0) {
                    subMHSet.remove(mhList.get(i));
                }
            }
        }
        if (subMHSet.size() > 0) {
            // there are subservices that will not be implicitly deleted, prompt user to select which ones to delete
            try {
                // invokeAndWait blocks until the user answers. If it throws, the exception is
                // logged and deletion goes ahead with deleteMHSet as it stood.
                SwingUtilities.invokeAndWait(new Runnable() {

                    public void run() {
                        List<CsModelHandle> subMHList = promptForSubServices(subMHSet, parentComp);
                        if (subMHList != null) {
                            deleteMHSet.addAll(subMHList);
                        } else {
                            deleteMHSet.clear(); // cancel --> don't delete anything
                        }
                    }
                });
            }
            catch (Exception e) {
                 ErrorLog.logExceptionWithStack(e);
            }
        }
        // An empty set, as after Cancel, destroys nothing and returns an empty errors list.
        if (deleteMHSet.size()
                > 0) {
            ModelActionResults<?> results = modelRep.destroyModels(new ArrayList<CsModelHandle>(deleteMHSet), userSec);
            ActionUtils.parseModelActionResults(results,
                    errors);
        }
        return errors;
    }
}
