/*
 * Dialog that asks for a new search folder's name, a privilege and a parent folder chosen in a
 * SelectSearchFolderPanel, then disposes itself. Callers read the results through the getters
 * after it closes: OK stores the chosen node, name and privilege, while Cancel leaves all three
 * null. OK stays disabled while the name field is empty.
 */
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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * A dialog for creating a new search folder.
 */
class CreateFolderDialog extends DDialog implements ActionListener {


  private static final long serialVersionUID = 1L;


  private static final int BORDER = 10;

  private static final int VERTICAL_GAP = 10;

  /**
   * Outer entries are the BORDER margins, and the 5 and VERTICAL_GAP entries are spacing; the
   * placement strings below index these columns and rows.
   */
  private static final double[][] SIZES = {
    {BORDER, -2.0, 5, -1.0,
      BORDER}, // Columns

    {BORDER, -2.0, VERTICAL_GAP,
      -2.0, VERTICAL_GAP,
      -1.0, VERTICAL_GAP,
      -2.0, VERTICAL_GAP} // Rows
  };

  private JButton okBtn;
  private JButton cancelBtn;
  
  private JTextField nameField; 
  private JComboBox privCB; 

  private SelectSearchFolderPanel saveInPanel;

  private SearchTreeNode selectedTreeNode;
  private String name;
  private String  privName;
  
  /**
   * Creates a new <code>CreateFolderDialog</code> that lets the user name a folder
   * and choose where to create it.
   */

  public CreateFolderDialog(Component parentComponent, OrganizeSearchesDialog.SearchNode root,
      SearchTreeNode initialParent, ApplicationContext appContext) {
    // With no parent component the dialog has no owner frame.
    super((parentComponent != null) ? JOptionPane.getFrameForComponent(parentComponent) : null,
        ResourceManager.getString(CreateFolderDialog.class, "title", null), true);
    getContentPane().setLayout(new TableLayout(SIZES));
    
    // The name label and the privilege combo come from SaveSearchDialog, so both dialogs show the
    // same wording and choices.
    JLabel nameLabel = new JLabel(ResourceManager.getString(SaveSearchDialog.class, "nameLabel", null));//$NON-NLS-1$;

    nameField = new JTextField(); 
    
    privCB = SaveSearchDialog.createPrivComboBox(appContext, null);

    JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));

    okBtn = new JButton(StandardLabels.OK);
    okBtn.setMnemonic(StandardLabels.OKMNEMONIC.byteValue());
    okBtn.addActionListener(this);
    // Starts disabled; the document listener below enables it once the field has text.
    okBtn.setEnabled(false);
    
    cancelBtn = new JButton(StandardLabels.CANCEL);
    cancelBtn.setMnemonic(StandardLabels.CANCELMNEMONIC.byteValue());
    cancelBtn.addActionListener(this);

    btnPanel.add(okBtn);
    btnPanel.add(cancelBtn);

    saveInPanel = new SelectSearchFolderPanel(appContext, root, initialParent,
        ResourceManager.getString(CreateFolderDialog.class, "saveInLabel", null),
        true);

    Container content = getContentPane();
    content.add(nameLabel, "1, 1"); //$NON-NLS-1$
    content.add(nameField, "3, 1"); //$NON-NLS-1$
    content.add(saveInPanel, "1, 5, 3, 5"); //$NON-NLS-1$
    content.add(btnPanel, "1, 7, 3, 7"); //$NON-NLS-1$

    pack();

    setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));

    // Enter activates OK, but only while it is enabled, that is, while the name is not empty.
    getRootPane().setDefaultButton(okBtn);
    
    nameField.getDocument().addDocumentListener(new DocumentListener(){

      // Every document event recomputes the state from the length, e.g. typing "a" enables OK and
      // deleting it again disables OK.
      public void changedUpdate(DocumentEvent e) {
        insertUpdate(e);
      }

      public void insertUpdate(DocumentEvent e) {
        Document doc = e.getDocument();
        okBtn.setEnabled(doc.getLength() > 0);
      }

      public void removeUpdate(DocumentEvent e) {
        insertUpdate(e);
      }});
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okBtn) {
      selectedTreeNode = saveInPanel.getSelectedSearchTreeNode();
      name = nameField.getText(); 
      // An empty name is stored as null.
      if(name.length() ==0)
        name = null;
      privName = (String) privCB.getSelectedItem();
      nameField = null;

      Disposer.dispose(this);
    } else if (e.getSource() == cancelBtn) {
      // Cancel stores nothing, so the getters keep returning null and the caller can use that to
      // detect a cancel.
      nameField = null;
      Disposer.dispose(this);
    }
  }

  public SearchTreeNode getSelectedTreeNode() {
    return selectedTreeNode;
  }

  /**
   * Overrides Component.getName, so it returns the entered folder name, or null before OK or after
   * Cancel.
   */
  public String getName() {
    return name;
  }

  public String getPrivName() {
    return privName;
  }
}
