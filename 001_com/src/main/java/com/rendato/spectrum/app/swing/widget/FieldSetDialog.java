/*
 * Shows a modal dialog where the user names a field set, ticks which fields it includes and
 * arranges their order. The constructor keeps only those selected names that are also default
 * names, fills a DefaultListModel with CheckableItem rows through initModel, and builds the
 * layout; one CheckListRenderer draws every row. Mouse clicks on the checkbox area and the space
 * key flip a row's tick. The dialog is its own list selection listener and action listener: it
 * enables and runs the move buttons and reloads the defaults. On OK it copies the name and the
 * ticked labels into fields the caller reads after the dialog closes.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ColorUIResource;

/**
 * A modal dialog for editing item fields and their order.
 */
public class FieldSetDialog extends DDialog 
implements ListSelectionListener, ActionListener
{
   private static final long serialVersionUID = 1L;
   /**
    * Prefix for this dialog's resource keys: the class name plus a dot, so "title" is looked up
    * under the full class name followed by ".title".
    */
   private static String packageName = FieldSetDialog.class.getName() + ".";

   /**
    * One list row: label is the raw field name, which is also what OK puts in the result, and
    * isSelected is the tick state that clicks, space and OK read or change.
    */
   private static class CheckableItem 
   {
      String label;
      boolean isSelected = false;
      public CheckableItem(String label, boolean isSelected) 
      {
         this.label = label;
         this.isSelected = isSelected;
      }
      public String toString()
      {
         // Uses the resource text for the label; when the lookup returns the very same string
         // object as the label, it tries label + "_tooltip" instead.
         String actualName = ResourceManager.getString(label, null);
         if(actualName == label) {
            actualName = ResourceManager.getString(label + "_tooltip", null);
         }
         return actualName;
      }
   }

   /**
    * A single instance draws every row: the same panel is reconfigured on each call and returned,
    * so no per-row state can be kept on it.
    */
   private static class CheckListRenderer extends JPanel implements ListCellRenderer 
   {
      private static final long serialVersionUID = 1L;
      private static Border noFocusBorder;
      private JCheckBox check;
      private JLabel label;
  
      public CheckListRenderer() 
      {
         // noFocusBorder is static, so the first renderer creates it and every later instance
         // reuses it.
         if (noFocusBorder == null) 
        	 noFocusBorder = new EmptyBorder(1, 1, 1, 1);   
         setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
         add(check = new JCheckBox());
         add(label = new JLabel());
         label.setOpaque(true);
         label.setBorder(noFocusBorder);
      }

      Dimension getCheckSize() 
      {
         return check.getPreferredSize();
      }
  
      public Component getListCellRendererComponent(
            JList list, 
            Object value, 
            int index,
            boolean isSelected, 
            boolean cellHasFocus) 
      {
         // Selection colors go to the label only, while the checkbox keeps the list's normal
         // colors below, so only the text part of a selected row is highlighted.
         if (isSelected) 
         {
            label.setBackground(list.getSelectionBackground());
            label.setForeground(list.getSelectionForeground());
         } 
         else 
         {
            label.setBackground(list.getBackground());
            label.setForeground(list.getForeground());
         }
         check.setBackground(list.getBackground());
         check.setForeground(list.getForeground());
         // The cast relies on the model holding only CheckableItem objects, which initModel adds
         // and actionPerformed only swaps.
         check.setSelected(((CheckableItem)value).isSelected);
         label.setFont(list.getFont());
         label.setText(value.toString());
         label.setEnabled(list.isEnabled());
         label.setBorder((cellHasFocus) ? 
			 UIManager.getBorder( "List.focusCellHighlightBorder" ) :
         noFocusBorder);
         return this;
      }

      /**
       * Width is the sum and height the larger of the two parts: a 21x20 checkbox beside an 80x16
       * label gives 101x20.
       */
      public Dimension getPreferredSize() 
      {
         Dimension dCheck = check.getPreferredSize();
         Dimension dLabel = label.getPreferredSize();
         return new Dimension(dCheck.width + dLabel.width,
            (dCheck.height < dLabel.height ? dLabel.height : dCheck.height));
      }

      /**
       * Look-and-feel default colors are turned into null, so the panel takes its parent's
       * background instead.
       */
      public void setBackground(Color color) 
      {
         if (color instanceof ColorUIResource)
            color = null;
         super.setBackground(color);
      }
   }
  
   /**
    * Rows in display order; this order is also the order of the result on OK.
    */
   private DefaultListModel listModel;

   private JButton upBtn;

   private JButton downBtn;

   private JButton okBtn;

   private JButton cancelBtn;

   private JButton defaultBtn;

   private JList checkBoxList;

   private JTextField saveTextField;

   private String fieldSetName;

   /**
    * Stays null until OK succeeds with a non-empty name.
    */
   private ArrayList resultFieldNames;

   /**
    * All field names that may be offered; kept by reference and reread by every initModel call.
    */
   private Collection fieldNames;

   private Collection defaultFieldNames;

   private JCheckBox permCB;

   /**
    * Every element of the three collections is cast to String. The caller's selectedFieldNames is
    * not changed; a filtered copy replaces the local variable.
    */
   public FieldSetDialog(
         Component parentComponent,
         String fieldSetName,
         Collection fieldNames,
         Collection selectedFieldNames,
         Collection defaultFieldNames,
         boolean showPermCB) 
   {
      super(JOptionPane.getFrameForComponent(parentComponent),
            ResourceManager.getString(packageName+"title", null), true);
      this.fieldSetName = fieldSetName;
      this.fieldNames = fieldNames;
      this.defaultFieldNames = defaultFieldNames;
      // keep only selected names that are also among the default names
      List newSelectedList = new ArrayList(selectedFieldNames.size());
      for(Iterator iter = selectedFieldNames.iterator(); iter.hasNext();)
      {
         String name = (String)iter.next();
         if(defaultFieldNames.contains(name))
            newSelectedList.add(name);
      }
      selectedFieldNames = newSelectedList;
      // build jlist
      this.listModel = new DefaultListModel();
      this.initModel(selectedFieldNames);
      // build gui
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
      // Add in the save field.
      Box saveBox = Box.createHorizontalBox();
      JLabel saveLabel = new JLabel(StandardLabels.SAVEAS + ": ");
      saveBox.add(saveLabel);
      this.saveTextField = new JTextField(fieldSetName);
      // Equal minimum and maximum heights keep BoxLayout from stretching the field vertically,
      // while the Short.MAX_VALUE width lets it grow sideways.
      int height = 25;
      this.saveTextField.setMinimumSize(new Dimension(30, height));
      this.saveTextField.setMaximumSize(new Dimension(Short.MAX_VALUE, height));
      this.saveTextField.setPreferredSize(new Dimension(300, height));
      saveLabel.setLabelFor(saveTextField);
      saveBox.add(Box.createRigidArea(new Dimension(5, 0)));
      saveBox.add(saveTextField);
      panel.add(saveBox);
      // Optional checkbox for making the changes permanent
      permCB = new JCheckBox(StandardLabels.MAKE_CHANGES_PERM);
      if (showPermCB){
    	  panel.add(Box.createRigidArea(new Dimension(0, 10)));
          permCB.setSelected(true);
          panel.add(permCB);
      }
      // Add field selection/ordering.
      panel.add(Box.createRigidArea(new Dimension(0, 10)));
      checkBoxList = new JList(listModel);
      checkBoxList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      CheckListRenderer renderer = new CheckListRenderer();
      checkBoxList.setCellRenderer(renderer);
      checkBoxList.addListSelectionListener(this);
      // Taken once from the renderer's checkbox; the mouse listener treats this size, at each
      // cell's top-left corner, as the clickable tick area.
      final Dimension cbDim = renderer.getCheckSize();
      checkBoxList.addMouseListener(new MouseAdapter() 
      {
         public void mouseClicked(MouseEvent e) 
         {
            Point p = e.getPoint();
            int index = checkBoxList.locationToIndex(p);
            // empty list, no cell was clicked
            if(index == -1) 
               return;
            Rectangle rect = checkBoxList.getCellBounds(index, index);
            // Makes the point relative to the cell: with a 21x20 tick area, a click 15 pixels into
            // the cell toggles the row, one 30 pixels in only selects it.
            p.translate(-rect.x, -rect.y);
            if (p.x < cbDim.getWidth() && p.y < cbDim.getHeight()) 
            {
               CheckableItem item 
                  = (CheckableItem)listModel.getElementAt(index);
               item.isSelected = !item.isSelected;
               checkBoxList.repaint(rect);
            }
         }
      });
      checkBoxList.addKeyListener(new KeyAdapter() {
         public void keyTyped(KeyEvent e)
         {
            // Space toggles the selected row and repaints just that cell; nothing happens when no
            // row is selected.
            if(e.getKeyChar() == ' ') {
               int index = checkBoxList.getSelectedIndex();
               if(index >= 0) {
                  CheckableItem item 
                  = (CheckableItem)listModel.getElementAt(index);
                  item.isSelected = !item.isSelected;
                  Rectangle rect = 
                     checkBoxList.getCellBounds(index, index);
                  checkBoxList.repaint(rect);
               }
            }
         }
         public void keyPressed(KeyEvent e)
         {
            // Ctrl+U and Ctrl+D go through doClick, so they run the same actionPerformed path as
            // pressing the up or down button.
            if(e.getKeyCode() == KeyEvent.VK_U && e.isControlDown()) {
               upBtn.doClick();
            } else if(e.getKeyCode() == KeyEvent.VK_D && e.isControlDown()) {
               downBtn.doClick();
            }
         }
      });
      JScrollPane listScrollPane = new JScrollPane(checkBoxList);
      listScrollPane.setPreferredSize(new Dimension(200, 300));
      Box outerBox = Box.createHorizontalBox();
      outerBox.add(listScrollPane);
      Box listBtnBox = Box.createVerticalBox();
      upBtn = new JButton(ResourceManager.getString(packageName+"up", null));
      upBtn.setEnabled(false);
      upBtn.addActionListener(this);
      upBtn.setToolTipText(ResourceManager.getString(packageName+"upTip", null));
      downBtn = new JButton(ResourceManager.getString(packageName+"down", null));
      downBtn.setEnabled(false);
      downBtn.addActionListener(this);
      downBtn.setToolTipText(ResourceManager.getString(packageName+"downTip", null));      
      defaultBtn = new JButton(
            ResourceManager.getString(packageName+"default", null));
      defaultBtn.addActionListener(this);
      defaultBtn.setToolTipText(
         ResourceManager.getString(packageName+"defaultTip", null));      
      okBtn = new JButton(StandardLabels.OK);
      okBtn.addActionListener(this);
      cancelBtn = new JButton(StandardLabels.CANCEL);
      cancelBtn.addActionListener(this);
      // Aligning list buttons
      listBtnBox.add(upBtn);
      listBtnBox.add(Box.createRigidArea(new Dimension(0, 10)));
      listBtnBox.add(downBtn);
      listBtnBox.add(Box.createRigidArea(new Dimension(0, 15)));
      listBtnBox.add(defaultBtn);
      listBtnBox.add(Box.createRigidArea(new Dimension(0, 15)));
      listBtnBox.add(okBtn);
      listBtnBox.add(Box.createRigidArea(new Dimension(0, 10)));
      listBtnBox.add(cancelBtn);
      // Finds the widest preferred size among the buttons in the column; the next loop gives every
      // button that whole size, so all buttons share one width and height.
      double max = -1;
      Dimension btnDim = null;
      for (int i = 0; i < listBtnBox.getComponentCount(); i ++)
      {
          Component c = listBtnBox.getComponent(i);
          if (c instanceof JButton) 
          {
              Dimension d = c.getPreferredSize();
              if (d.getWidth() > max)
              {
                  max = d.getWidth();
                  btnDim = d;
              }
          }
      }
      for (int i = 0; i < listBtnBox.getComponentCount(); i ++)
      {
          Component c = listBtnBox.getComponent(i);
          if (c instanceof JButton) 
          {
              JButton b = (JButton)c;
              b.setPreferredSize(btnDim);
              b.setMinimumSize(btnDim);
              b.setMaximumSize(btnDim);
          }
      }
      outerBox.add(Box.createRigidArea(new Dimension(10, 0)));
      outerBox.add(listBtnBox);
      panel.add(outerBox);
      // make everything left aligned
      saveBox.setAlignmentX(Box.LEFT_ALIGNMENT);
      permCB.setAlignmentX(Box.LEFT_ALIGNMENT);
      outerBox.setAlignmentX(Box.LEFT_ALIGNMENT);
      // show something
      this.checkBoxList.setSelectedIndex(0);
      this.checkBoxList.requestFocusInWindow();
      // Enter in the dialog activates Cancel, not OK.
      this.getRootPane().setDefaultButton(this.cancelBtn);
      getContentPane().add(panel);
      pack();
      setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
   }

   /**
    * Clears and rebuilds the rows: first the given names, ticked, in their iteration order, then
    * each name in fieldNames not among them, unticked, in fieldNames order. With fieldNames [A, B,
    * C] and given [C, A], the rows are C ticked, A ticked, B unticked. A given name that is
    * missing from fieldNames still gets a row.
    */
   private void initModel(Collection selectedFieldNames) 
   {
      this.listModel.clear();
      for(Iterator iter = selectedFieldNames.iterator(); iter.hasNext();)
      {
         String name = (String)iter.next();
         CheckableItem item = new CheckableItem(name, true);
         this.listModel.addElement(item);     
      }
      for(Iterator iter = fieldNames.iterator(); iter.hasNext();)
      {
         String name = (String)iter.next();
         if(!selectedFieldNames.contains(name)) 
         {
            CheckableItem item = new CheckableItem(name, false);
            this.listModel.addElement(item);           
         }
      }
   }

   /**
    * Part of ListSelectionListener interface.
    */
   public void valueChanged(ListSelectionEvent e) 
   {
      // Skips the intermediate events of a selection that is still changing and acts only on the
      // final one.
      if (e.getValueIsAdjusting()) 
         return;
      JList theList = (JList)e.getSource();
      if (theList.isSelectionEmpty()) 
      {
         this.downBtn.setEnabled(false);
         this.upBtn.setEnabled(false);
      } 
      else 
      {
         int index = theList.getSelectedIndex();
         // Up is enabled only for rows below the first and down only for rows above the last: with
         // 3 rows, index 2 enables up and disables down.
         if (index <= 0)
            this.upBtn.setEnabled(false);
         else 
            this.upBtn.setEnabled(true);
         if (index + 1 >= listModel.getSize())
            this.downBtn.setEnabled(false);
         else 
            this.downBtn.setEnabled(true);
      }
   }

   /**
    * Part of ActionListener interface.
    */
   public void actionPerformed(ActionEvent e) 
   {
      // Moving swaps the row with its neighbour, then moves the selection and scrolls to it, so
      // repeated presses keep moving the same item.
      if (e.getSource() == this.upBtn) 
      {
         int index = this.checkBoxList.getSelectedIndex();
         if (index > 0) 
         {
            Object to = this.listModel.getElementAt(index - 1);
            Object from = this.listModel.getElementAt(index);
            this.listModel.setElementAt(from, index - 1);
            this.listModel.setElementAt(to, index);
            this.checkBoxList.setSelectedIndex(index - 1);
            this.checkBoxList.scrollRectToVisible(
                  this.checkBoxList.getCellBounds(index - 1, index - 1));            
         }
      } 
      else if (e.getSource() == this.downBtn) 
      {
         int index = this.checkBoxList.getSelectedIndex();
         if (index + 1 < listModel.getSize()) 
         {
            Object to = this.listModel.getElementAt(index + 1);
            Object from = this.listModel.getElementAt(index);
            this.listModel.setElementAt(from, index + 1);
            this.listModel.setElementAt(to, index);
            this.checkBoxList.setSelectedIndex(index + 1);
            this.checkBoxList.scrollRectToVisible(
                  this.checkBoxList.getCellBounds(index + 1, index + 1));            
         }
      } 
      else if (e.getSource() == this.defaultBtn) 
      {
         // Replaces every row, dropping the user's ticks and order: default names come first,
         // ticked, then the remaining field names, unticked.
         this.initModel(this.defaultFieldNames);
      } 
      else if (e.getSource() == this.okBtn) 
      {
         String newName = this.saveTextField.getText();
         // An empty name shows an error and keeps the dialog open, leaving the earlier results
         // unchanged.
         if(newName == null || newName.length() == 0)
         {
            WindowUtils.showMessageDialog(this,
               ResourceManager.getString(packageName+"noName", null),
               ResourceManager.getString(packageName+"error", null),
               JOptionPane.ERROR_MESSAGE);
            this.saveTextField.requestFocusInWindow();
         }
         else
         {
            this.fieldSetName = newName;
            this.resultFieldNames = new ArrayList();
            // Collects the labels of the ticked rows in their displayed order.
            for (int i = 0; i < listModel.getSize(); i++) 
            {
               CheckableItem item = (CheckableItem)listModel.getElementAt(i);
               if (item.isSelected)
                  this.resultFieldNames.add(item.label);
            }
            makePermanent = permCB.isSelected();
            Disposer.dispose(this);
         }
      } 
      else if (e.getSource() == this.cancelBtn) 
      {
         // Cancel leaves resultFieldNames null unless an earlier OK set it, and fieldSetName keeps
         // the name passed in.
         Disposer.dispose(this);
      }
   }
   
   public Collection getResultFieldNames()
   {
      return this.resultFieldNames;
   }

   public String getFieldSetName()
   {
       return this.fieldSetName;
   }

   /**
    * Set only on a successful OK; false otherwise.
    */
   private boolean makePermanent = false;
   public boolean makeChangesPermanent(){
	   return makePermanent;
   }
}
