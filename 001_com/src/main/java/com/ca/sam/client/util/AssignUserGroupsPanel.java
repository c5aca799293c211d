/*
 * A Swing panel with a left list of available user groups and a right list of selected ones, built
 * on JLeftRightList with sorted models. initialize fills both lists from a UserGroups lookup.
 * setCustomerParentGroups then adds the parent's groups to the right list as "*"-prefixed entries,
 * which are drawn unselected and left out of getSelectedUserGroupsList. refresh moves groups
 * between the lists to match a bracketed, comma-separated selection string. The getters return
 * plain string copies of the list contents.
 */
package com.ca.sam.client.util;

import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Provides a user interface for choosing assigned user groups
 * 
 *
 */
public class AssignUserGroupsPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  private JLeftRightList    showHideUserGroups;
  
  private SortedListModel   availableUserGroupsList;
  private SortedListModel   selectedUserGroupsList;
  /**
   * Groups removed from the selected list because the parent already grants them, kept only for
   * ACCESS_CUSTOMERS_XML so getAvailableUserGroupsList still reports them.
   */
  private SortedListModel   subCustomerDuplicateGroupsList;

  /**
   * Marks selected entries that stand for inherited parent groups; the panel, the list widget and
   * the manager all test for this character.
   */
  private String            selectionCriteriaPrefix   = "*";
  
  /**
   * Construct the panel with the labels for the left and right lists.
   * 
   */
  public AssignUserGroupsPanel(String leftLabel, String rightLabel) {

      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

      /** left and right lists are sorted list models */
      availableUserGroupsList = new SortedListModel();
      selectedUserGroupsList = new SortedListModel();
      subCustomerDuplicateGroupsList = new SortedListModel();
      showHideUserGroups = new JLeftRightList(leftLabel, availableUserGroupsList, rightLabel, selectedUserGroupsList);
      showHideUserGroups.setRightCellRenderer(new DefaultListCellRenderer() {
          @Override
          public Component getListCellRendererComponent(JList list, Object value, int index,
                                                        boolean isSelected, boolean cellHasFocus) {
              /** entries with the selection criteria prefix are drawn unselected */
              if (value.toString().startsWith(selectionCriteriaPrefix)) {
                  super.getListCellRendererComponent(list, value, index, false, false);
              } else {
                  super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
              }
              return this;
          }
      });
      // The same "*" prefix is handed to the list widget as its selection criteria.
      showHideUserGroups.setUseSelectionCriteria(true);
      showHideUserGroups.setSelectionCriteriaPrefix(selectionCriteriaPrefix);
      showHideUserGroups.setCheckSelectionCriteria(true);
      Dimension ps = showHideUserGroups.getPreferredScrollerSize();
      FontMetrics fm = showHideUserGroups.getLeftJList().getFontMetrics(showHideUserGroups.getLeftJList().getFont());
      // Keeps the scroller's preferred width but sets its height to seven text lines of the left
      // list's font.
      Dimension d = new Dimension(ps.width, fm.getHeight() * 7);
      showHideUserGroups.setPreferredScrollerSize(d);
      add(showHideUserGroups);
  }
  
  
  /**
   * Same seven-line height as the constructor, with a width chosen by the caller.
   */
  public void setWizardPreferredScrollerSizeWidth(int width) {
  
      FontMetrics fm = showHideUserGroups.getLeftJList().getFontMetrics(showHideUserGroups.getLeftJList().getFont());
      Dimension d = new Dimension(width, fm.getHeight() * 7);
      showHideUserGroups.setPreferredScrollerSize(d);
  }

  public void initialize (ApplicationContext appContext, String entityId, int aid) {

      UserGroups userGroups = new UserGroups();
      userGroups.initialize(appContext, entityId, aid);
      // Both lists and the duplicate list are emptied first, so calling this again replaces rather
      // than adds to earlier contents.
      availableUserGroupsList.clear();
      selectedUserGroupsList.clear();
      subCustomerDuplicateGroupsList.clear();

      for (int i = 0; i < userGroups.getAvailableUserGroupsList().size(); i++) {
          availableUserGroupsList.addElement(userGroups.getAvailableUserGroupsList().get(i));
      }

      for (int i = 0; i < userGroups.getSelectedUserGroupsList().size(); i++) {
          selectedUserGroupsList.addElement(userGroups.getSelectedUserGroupsList().get(i));
      }

  }
  
  /**
   * Call after initialize. For each parent group g, "*g" is added once, a plain g on the selected
   * side is removed, since the parent now supplies it, and g is taken off the available side.
   */
  public void setCustomerParentGroups(ApplicationContext appContext, String entityId, int aid) {

      UserGroups userGroups = new UserGroups();
      userGroups.initialize(appContext, entityId, aid, true);

      for (int i = 0; i < userGroups.getSelectedUserGroupsList().size(); i++) {
          if (!selectedUserGroupsList.contains("*" + userGroups.getSelectedUserGroupsList().get(i))) {
              selectedUserGroupsList.addElement("*" + userGroups.getSelectedUserGroupsList().get(i));
          }
          if (selectedUserGroupsList.contains(userGroups.getSelectedUserGroupsList().get(i))) {
              selectedUserGroupsList.removeElement(userGroups.getSelectedUserGroupsList().get(i));
              // Only for the customers attribute is a removed duplicate remembered, so other
              // attributes simply drop it.
              if (aid == AttributeID.ACCESS_CUSTOMERS_XML) {
                  subCustomerDuplicateGroupsList.addElement(userGroups.getSelectedUserGroupsList().get(i));
              }
          }
          availableUserGroupsList.removeElement(userGroups.getSelectedUserGroupsList().get(i));
      }
  }
  
  /**
   * Overrides JComponent setEnabled()
   * 
   * @param isEnabled
   *          True to enable, false to disable.
   */
  @Override
  public void setEnabled(boolean isEnabled) {
      showHideUserGroups.setEnabled(isEnabled);
      // The inner list widget is switched first, then the panel itself.
      super.setEnabled(isEnabled);
  }

  public ArrayList<String> getSelectedUserGroupsList() {
      ArrayList<String> slm = new ArrayList<String>();

      for (int i = 0; i < selectedUserGroupsList.size(); i++) {
          // Entries starting with "*" are inherited, so only groups the user chose directly are
          // returned.
          if (selectedUserGroupsList.get(i).toString().indexOf("*") != 0) {
              slm.add(selectedUserGroupsList.get(i).toString());
          }
      }
      return slm;
  }
  
  /**
   * Unlike getSelectedUserGroupsList, inherited "*" entries are included here, and each name is
   * trimmed.
   */
  public ArrayList<String> getSelectedUserGroupsListForDisplay() {
      ArrayList<String> slm = new ArrayList<String>();

      for (int i = 0; i < selectedUserGroupsList.size(); i++) {
          slm.add(selectedUserGroupsList.get(i).toString().trim());
      }
      return slm;
  }  

  public ArrayList<String> getAvailableUserGroupsList() {
      ArrayList<String> slm = new ArrayList<String>();

      for (int i = 0; i < availableUserGroupsList.size(); i++) {
          slm.add(availableUserGroupsList.get(i).toString());
      }

      // Duplicates hidden by setCustomerParentGroups are added to the end of the returned list,
      // after the sorted available entries.
      if (!subCustomerDuplicateGroupsList.isEmpty()) {
          for (int i = 0; i < subCustomerDuplicateGroupsList.size(); i++) {
              slm.add(subCustomerDuplicateGroupsList.get(i).toString());
          }
      }

      return slm;
  }

  /**
   * Expects text like "[a, b]": the brackets are removed, the text is split on commas, and each
   * name is trimmed. Selected entries containing "*" stay selected, other selected entries go back
   * to available, and each listed name found in available moves to selected. For example, with
   * available {a}, selected {b, *p} and "[a]", the result is available {b} and selected {*p, a}.
   */
  public void refresh(String selectedList) {
      String[] removeChars = {"[","]"};
      String[] replaceChars = {"",""};
      SortedListModel tmpAvailableUserGroupsList = new SortedListModel();
      SortedListModel tmpSelectedUserGroupsList = new SortedListModel();
      
      for (int i = 0; i < availableUserGroupsList.size(); i++) {
          tmpAvailableUserGroupsList.addElement(availableUserGroupsList.get(i));
      }
      
      for (int i = 0; i < selectedUserGroupsList.size(); i++) {
          if (selectedUserGroupsList.get(i).toString().contains("*")) {
              tmpSelectedUserGroupsList.addElement(selectedUserGroupsList.get(i));
          } else {
              tmpAvailableUserGroupsList.addElement(selectedUserGroupsList.get(i));
          }
      }
      
      for (int i = 0; i < removeChars.length; i++) {
          selectedList = selectedList.replace(removeChars[i], replaceChars[i]);
      }
      
      ArrayList<String> selectedUserGroupsArrayList = new ArrayList<String>(Arrays.asList(selectedList.split(",")));

      for (String usrGrp : selectedUserGroupsArrayList) {
          // Names not in the available list, including blank pieces, are ignored.
          if (tmpAvailableUserGroupsList.contains(usrGrp.trim())) {
              tmpAvailableUserGroupsList.removeElement(usrGrp.trim());
              tmpSelectedUserGroupsList.addElement(usrGrp.trim());
          }
      }

      // The temporary models are built completely before the real lists are cleared and refilled.
      availableUserGroupsList.clear();
      for (int i = 0; i < tmpAvailableUserGroupsList.size(); i++) {
          availableUserGroupsList.addElement(tmpAvailableUserGroupsList.get(i));
      }

      selectedUserGroupsList.clear();
      for (int i = 0; i < tmpSelectedUserGroupsList.size(); i++) {
          selectedUserGroupsList.addElement(tmpSelectedUserGroupsList.get(i));
      }
  }

}
