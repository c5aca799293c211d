package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A dialog for choosing a search and search folder.
 */
class SelectFolderDialog extends DDialog implements ActionListener
{
   private static final long serialVersionUID = 1L;

   /**
    * Border size and gap between the dialog's elements.
    */
   private static final int BORDER = 10;
   private static final int VERTICAL_GAP = 10;
   /**
    * Columns are border, content, border. Rows are border, folder tree, border, buttons, border.
    * Content goes in cells "1, 1" and "1, 3".
    */
   private static final double SIZES[][] = {
         {BORDER, -1.0, BORDER},
         {BORDER, -1.0, BORDER, -2.0, BORDER}};

   /**
    * Buttons and other GUI elements.
    */
   private JButton okBtn;
   private JButton cancelBtn;
   private SelectSearchFolderPanel folderPanel;
   private SearchTreeNode selectedTreeNode;

   /**
    * Constructor for the dialog.
    *
    * @param root Root of tree of searches, both folders and searches.
    */
   public SelectFolderDialog(Component parentComponent, OrganizeSearchesDialog.SearchNode root,
         ApplicationContext appContext)
   {
      // With a null parent the dialog has no owner frame. It is modal, so showing it blocks until
      // OK, Cancel or a double-click disposes it.
      super((parentComponent != null) ? JOptionPane.getFrameForComponent(parentComponent) : null, ResourceManager.getString(
            SelectFolderDialog.class, "title", null), true); //$NON-NLS-1$
      getContentPane().setLayout(new TableLayout(SIZES));

      // Initialize panel with Ok and Cancel buttons
      JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, VERTICAL_GAP));
      okBtn = new JButton(StandardLabels.OK);
      okBtn.addActionListener(this);
      cancelBtn = new JButton(StandardLabels.CANCEL);
      cancelBtn.addActionListener(this);

      // Add the buttons to the button panel
      btnPanel.add(okBtn);
      btnPanel.add(cancelBtn);

      // Construct the folder selection panel.
      folderPanel = new SelectSearchFolderPanel(appContext, root, null, ResourceManager.getString(
            SelectFolderDialog.class, "title", null), true); //$NON-NLS-1$

      // A left double-click in the tree accepts the current selection, just like OK.
      folderPanel.getTree().addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e)
         {
            if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2))
            {
               accepted();
            }
         }
      });
      Container content = getContentPane();
      content.add(folderPanel, "1, 1"); //$NON-NLS-1$
      content.add(btnPanel, "1, 3"); //$NON-NLS-1$

      pack();
      setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
      getRootPane().setDefaultButton(okBtn);
   }

   /**
    * User finished select folder.
    */
   private void accepted()
   {
      // The selection must be read before folderPanel is dropped on the next line.
      selectedTreeNode = folderPanel.getSelectedSearchTreeNode();
      folderPanel = null;
      Disposer.dispose(this);
   }

   /* 
    * Process Ok and Cancel events.
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Cancel leaves selectedTreeNode untouched. After a cancel it stays null, so callers can
      // tell a cancel apart from an accept.
      if (e.getSource() == okBtn)
      {
         accepted();
         // If user pressed cancel, close without taking action.
      }
      else if (e.getSource() == cancelBtn)
      {
         folderPanel = null;
         Disposer.dispose(this);
      }
   }

   /**
    * Return selected search tree node. Will be either SearchNode or SearchFolderNode depending on type of selection.
    *
    * @return The selected search tree node.
    */
   public SearchTreeNode getSelectedTreeNode()
   {
      return selectedTreeNode;
   }
}
