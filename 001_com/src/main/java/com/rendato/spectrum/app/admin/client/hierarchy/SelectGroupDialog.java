/*
 * Builds a dialog listing user groups from the shared users tree model, with a filter field under
 * the list and OK/Cancel buttons. The constructor fetches that model from the application context,
 * skips the group named by the excluded node, and wraps every other group node in a
 * name-comparable entry. Selection events enable OK only while a row is selected. OK or an action
 * from the list stores the chosen node and disposes the dialog, while Cancel disposes it without
 * storing anything. Callers read getSelectedNode once the dialog has closed, and it is null after
 * a cancel.
 */
package com.rendato.spectrum.app.admin.client.hierarchy;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.JFilterList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A dialog box used for displaying groups for selection by the user.
 */
public class SelectGroupDialog extends DDialog implements ActionListener, ListSelectionListener
{
    private static final long serialVersionUID = 1L;
    private static final int BORDER = 10;
    private static final int VERTICAL_GAP = 10;
    
    /**
     * Wraps a group node so the list shows its MODEL_NAME and can order entries by comparing those
     * names; equals is defined through compareTo, so two entries with the same name count as
     * equal.
     */
    private static class GroupEntry implements Comparable
    {
        AttributeTreeNode node;
        
        GroupEntry(AttributeTreeNode node)
        {
            this.node = node;
        }
        
        @Override
        public String toString()
        {
            return (String)node.getValueByAttrID(AttributeID.MODEL_NAME);
        }
        
        @Override
        public boolean equals(Object o)
        {
            return compareTo(o)==0;
        }
        
        public int compareTo(Object o)
        {
            GroupEntry other = (GroupEntry)o;
            String n1 = this.toString();
            String n2 = other.toString();
            return n1.compareTo(n2);
        }
    }
    
    /**
     * Layout cells are addressed as "column, row": the list sits in row 1, the filter field in row
     * 3 and the buttons in row 5, each with BORDER-sized rows and columns around it.
     */
    private static final double[][] SIZES = new double[][] 
    {
        {BORDER, -1.0, BORDER}, 
        {BORDER, -1.0, BORDER, -2.0, BORDER,
            -2.0, BORDER}
    };
    private JButton okBtn;
    private JButton cancelBtn;
    private JFilterList groupList;
    private AttributeTreeNode selectedNode;
    private UsersTreeModel userTreeModel;
    
    /**
     * Constructs a new select group dialog.
     *
     * @param parent The component to associate with this dialog.
     * @param appContext The application context.
     * @param currentNode Group tree node that should be excluded from the list.
     *                    This can be null.
     * @param userSec The user security manager.
     */
    public SelectGroupDialog(Component parent, ApplicationContext appContext, AttributeTreeNode
        currentNode, UserSecurityManager userSec)
    {
        super(JOptionPane.getFrameForComponent(parent), 
              ResourceManager.getString(
                  SelectGroupDialog.class, "title", null), 
              true);
          
        try
        {
            // The dialog cannot be built without the users tree model, so any lookup failure is
            // rethrown as an IllegalStateException that keeps the original cause.
            userTreeModel = (UsersTreeModel)ContextFactory.getContextObject(
                "com.rendato.admin.UsersTreeModel", "global", appContext);
        }
        catch(Throwable t)
        {
            throw new IllegalStateException("Users tree model is not available", t);
        }
        
        getContentPane().setLayout(new TableLayout(SIZES));

        DefaultListModel lm = new SortedListModel();
        Object currentGroupName = null;
        // The excluded group's USERGROUP_NAME_PSEUDOATTR is matched against each candidate's
        // MODEL_NAME; with a null currentNode nothing is skipped.
        if (currentNode!=null) currentGroupName = 
            currentNode.getValueByAttrID(AttributeID.USERGROUP_NAME_PSEUDOATTR); 
        List list = userTreeModel.getGroupNodes();
        for (int i=0; i<list.size(); i++)
        {
            AttributeTreeNode atn=(AttributeTreeNode)list.get(i);
            Object name = atn.getValueByAttrID(AttributeID.MODEL_NAME);
            // A group whose name is null is always kept, because the test needs both names
            // non-null.
            if ((name != null) && (currentGroupName!=null) && name.equals(currentGroupName)) continue;
            lm.addElement(new GroupEntry(atn));
        }
        groupList = new JFilterList(lm);
        groupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        groupList.addListSelectionListener(this);
        groupList.addActionListener(this);
        JScrollPane jcp = new JScrollPane(groupList);
        
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        okBtn = new JButton(StandardLabels.OK);
        okBtn.addActionListener(this);
        // OK starts disabled because nothing is selected yet; valueChanged enables it once a row
        // is chosen.
        okBtn.setEnabled(false);
        btnPanel.add(okBtn);
        cancelBtn = new JButton(StandardLabels.CANCEL);
        cancelBtn.addActionListener(this);
        btnPanel.add(cancelBtn);
        
        getContentPane().add(jcp,"1, 1");
        getContentPane().add(groupList.getFilterComponent(), "1, 3");
        getContentPane().add(btnPanel, "1, 5");
        pack();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Replaces the packed size with a quarter of the screen width and half its height, e.g.
        // 480 x 540 on a 1920 x 1080 screen.
        setSize((int)(screen.width*0.25), (int)(screen.height*0.5)); 
        setLocationRelativeTo(JOptionPane.getFrameForComponent(parent));
    }

    /**
     * Listener callback for when a value in the list is changed.
     *
     * @param e The event.
     */
    public void valueChanged(ListSelectionEvent e) 
    {
        // Intermediate events fired while the selection is still being adjusted are ignored, so
        // the button is updated only once the selection is final.
        if (e.getValueIsAdjusting()) return;

        JList theList = (JList)e.getSource();
        if (theList.isSelectionEmpty()) 
            okBtn.setEnabled(false);
        else 
            okBtn.setEnabled(true);
    }
    
    /**
     * Listener callback.
     *
     * @param e The event.
     */
    public void actionPerformed(ActionEvent e)
    {
        // An action fired by the list itself is handled like OK; if nothing is selected the dialog
        // stays open and selectedNode is unchanged.
        if ((e.getSource()==okBtn) || (e.getSource()==groupList))
        {
            GroupEntry s = (GroupEntry)groupList.getSelectedValue();
            if (s!=null)
            {
                selectedNode = s.node;
                Disposer.dispose(this);
            }
        }
        else if (e.getSource()==cancelBtn)
        {
            Disposer.dispose(this);
        }
    }
    
    /**
     * Returns the selected group node.
     *
     * @return The selected group node.
     */
    public AttributeTreeNode getSelectedNode()
    {
        // Null until OK or a list action has completed with a group selected.
        return selectedNode;
    }
}
