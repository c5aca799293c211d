/*
 * Builds a mail form (from, to, cc, subject, an optional field set selector, and a message body)
 * and leaves the data-specific parts to a subclass through the abstract methods. The constructor
 * reads the user's preferences and e-mail address, builds the widgets, and then fills the body by
 * passing the selected field set's field names to format(). Pressing the send button checks the
 * input and records the from, to, cc and subject values in static fields, so later dialogs in the
 * same JVM offer them again. It then saves a changed field set choice and, if sendOnSubmittal is
 * set, calls send() before disposing.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.swing.JCommonComboBox;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.SpringUtilities;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.xml.FieldSetList;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

/**
 * This class contains a dialog for creating an e-mail from the GUI.
 */
public abstract class JAbstractEmailDialog extends DDialog implements ActionListener {

  private static final long serialVersionUID = 1L;

  private static final String packageName = JAbstractEmailDialog.class.getName() + ".";

  private static final Dimension comboSize = new Dimension(200, 20);

  private static final Dimension maxComboSize = new Dimension(Short.MAX_VALUE, 20);

  /**
   * Static and shared by every dialog instance; new addresses are appended on send, and the user's
   * own address is put at the front by the constructor.
   */
  private static List<String> fromList = Collections.synchronizedList(new ArrayList<String>());

  private static List<String> toList = Collections.synchronizedList(new ArrayList<String>());

  private static List<String> ccList = Collections.synchronizedList(new ArrayList<String>());

  /**
   * Values from the last successful send, used as the initial selection in the next dialog when
   * the caller supplies no fixed value.
   */
  private static String lastFrom = null;

  private static String lastTo = null;

  private static String lastCC = null;

  private static String lastSubject = null;

  private static final int BORDER = 10;

  // column and row sizes of the content pane's TableLayout
  private static final double[][] SIZES = {
    { BORDER, -1.0, BORDER },

    { BORDER, -2.0, BORDER / 2, -2.0, BORDER / 2, -1.0, BORDER,
      -2.0, BORDER } };

  private JButton cancelButton;

  private JButton sendButton;

  private JComboBox fromCB;

  private JComboBox toCB;

  private JComboBox ccCB;

  private JComboBox subjectCB;

  private JTextArea messageTextArea;

  private JComboBox fieldSetCB;

  private JButton editFSButton;

  private String mailMessage;
  
  private String messageSubject;
  
  private String selectedFieldSet;

  /**
   * Caller-supplied subject; when it is non-null, the subject sent is not remembered for later
   * dialogs.
   */
  private String origSubject;

  private boolean sendOnSubmittal;

  /**
   * Field sets offered in the selector; persisted through prefManager under
   * getSubAppName()/getFSPrefName().
   */
  private FieldSetList globalFSList;

  protected List selectedIDs;

  protected String messagePrologueTag;
  
  protected PreferenceManager prefManager;
  
  protected RenderContext renderContext;
  
  /**
   * Constructs a mail dialog. 
   */
  public JAbstractEmailDialog(Component parentComponent, RenderContext renderContext, List selectedIDs) {
    this(parentComponent, renderContext, selectedIDs, null, null, null, null, null, true, true);
  }

  /**
   * Constructs a mail dialog.
   * 
   * @param parentComponent The parentComponent of the dialog.
   * @param renderContext The rendering context.
   * @param selectedIDs A list of IDs, the data of which will be in the e-mail
   *  message.
   * @param from The sender name. If null, use lastFrom.
   * @param to The recipient. If null, use lastTo.
   * @param subject The title of the email. If null, use lastSubject.
   * @param fieldSetName The initial fieldset name or null for the default fieldset selected.
   * @param messagePrologueTag The resource tag of the message prologue.
   * @param allowMessageEdit If true, allow editing of the message text.
   * @param sendOnSubmittal If true, the mail is sent when the dialog is submitted.
   */
  public JAbstractEmailDialog(Component parentComponent, RenderContext renderContext, List selectedIDs, String from,
      String to, String subject, String fieldSetName, String messagePrologueTag, boolean allowMessageEdit, boolean sendOnSubmittal) {
    super(JOptionPane.getFrameForComponent(parentComponent), null, true);

    setTitle(getResString("title"));

    String fromAddr = null; ; 
    try {
      // Any failure in this block, including a missing context, is only logged; fromAddr then
      // stays null and the preference list falls back to the default XML below.
      ApplicationContext appContext = renderContext.getApplicationContext();
      prefManager = (PreferenceManager)ContextFactory.getContextObject("com.rendato.PreferenceManager",
          "global", appContext);
      globalFSList = (FieldSetList)prefManager.getXmlValueObject(getSubAppName(), getFSPrefName(), null);
      ClientGlobalSecurityManager userMgr = (ClientGlobalSecurityManager)ContextFactory.getContextObject(
          "com.rendato.ClientGlobalSecurityManager", "global", appContext);
      if (null != userMgr) {
        String user = appContext.getParameter("user.name", "global");
        Map<String, Model> userMap = userMgr.getUsers();
        Model userModel = userMap.get(user); 
        // Only a user model whose getError() returns 0 is used as the source of the sender
        // address.
        if (null != userModel && 0 == userModel.getError()) {
          String emailAddr =  (String) userModel.getValueByAttrID(AttributeID.EMAIL_ADDRESS);
          if (null != emailAddr && emailAddr.length() > 0)
            fromAddr = emailAddr; 
          else {
            // Fallback when the model has no address: it is read through the security manager and
            // stored on the model, so the next dialog finds it directly.
            emailAddr = (String) userMgr.readUserAttribute(user, AttributeID.EMAIL_ADDRESS, null);
            if (null != emailAddr && emailAddr.length() > 0) {
              fromAddr = emailAddr;
              userModel.setValueByAttrID(AttributeID.EMAIL_ADDRESS, emailAddr);
            }
          }
        }
      }
    } catch (Throwable e) {
      ErrorLog.logExceptionWithStack(e);
    }

    // Reached when there is no stored preference or reading it failed; the subclass's XML defines
    // the initial field sets.
    if (globalFSList == null) {
      globalFSList = new FieldSetList();
      globalFSList.fromString(getDefaultFieldSetXML());
    }

    this.selectedIDs = selectedIDs;
    this.renderContext = renderContext;
    this.sendOnSubmittal = sendOnSubmittal;
    origSubject = subject;
    this.messagePrologueTag = messagePrologueTag;

    Container sourcePane = getContentPane();
    sourcePane.setLayout(new TableLayout(SIZES));

    JPanel mailPane = new JPanel(new SpringLayout());

    // The user's own address is inserted at the front of the shared list only once, so repeated
    // dialogs do not duplicate it.
    if (null != fromAddr && false == fromList.contains(fromAddr))
      fromList.add(0, fromAddr);

    // From: combobox
    JLabel textLabel = new JLabel(StandardLabels.FROM_LABEL);
    mailPane.add(textLabel);
    // A fixed sender gives a one-entry combo that is disabled; otherwise the shared history is
    // offered and the last sender is preselected.
    fromCB = new JCommonComboBox(from == null ? fromList.toArray() : new Object[] { from });
    if (from != null) {
      fromCB.setEnabled(false);
      fromCB.setEditable(false);
    } else if (lastFrom != null) {
      fromCB.setSelectedItem(null == lastFrom ? fromAddr : lastFrom);
    }

    textLabel.setLabelFor(fromCB);
    String tip = getResString("fromTip");
    fromCB.setEditable(true);
    fromCB.setPreferredSize(comboSize);
    fromCB.setMaximumSize(maxComboSize);
    fromCB.setToolTipText(tip);

    mailPane.add(fromCB);

    // To: combobox
    textLabel = new JLabel(StandardLabels.TO_LABEL);
    mailPane.add(textLabel);
    toCB = new JCommonComboBox(to == null ? toList.toArray() : new Object[] { to });
    if (to != null) {
      toCB.setEnabled(false);
      toCB.setEditable(false);
    } else if (lastTo != null) {
      toCB.setSelectedItem(lastTo);
    }

    textLabel.setLabelFor(toCB);
    tip = getResString("toTip");
    toCB.setEditable(true);
    toCB.setPreferredSize(comboSize);
    toCB.setMaximumSize(maxComboSize);
    toCB.setToolTipText(tip);

    mailPane.add(toCB);

    // CC: combobox
    textLabel = new JLabel(getResString("cc"));
    mailPane.add(textLabel);
    // The cc combo is keyed on the fixed recipient: when a "to" value is given, cc starts empty
    // and disabled.
    ccCB = new JCommonComboBox(to == null ? ccList.toArray() : new Object[0]);
    if (to != null) {
      ccCB.setEnabled(false);
      ccCB.setEditable(false);
    } else if (lastCC != null) {
      ccCB.setSelectedItem(lastCC);
    }

    textLabel.setLabelFor(ccCB);
    tip = getResString("ccTip");
    ccCB.setEditable(true);
    ccCB.setPreferredSize(comboSize);
    ccCB.setMaximumSize(maxComboSize);
    ccCB.setToolTipText(tip);

    mailPane.add(ccCB);

    // Subject: combobox
    String subTag = (selectedIDs.size() == 1) ? "singleSubject" : "multiSubject";
    String defSub = getResString(subTag);

    ArrayList<String> subList = new ArrayList<String>();
    // Without a fixed subject, the subclass's list is offered with the default subject appended if
    // it is not already in it.
    if (subject == null) {
      subList.addAll(getSubjectList());
      if (!subList.contains(defSub))
        subList.add(defSub);
    } else {
      subList.add(subject);
    }
    textLabel = new JLabel(ResourceManager.getString(packageName + "subject", null));
    mailPane.add(textLabel);
    subjectCB = new JCommonComboBox(subList.toArray());
    if ((subject == null) && (lastSubject != null))
      subjectCB.setSelectedItem(lastSubject);
    textLabel.setLabelFor(subjectCB);
    tip = getResString("subjectTip");
    subjectCB.setEditable(true);
    subjectCB.setPreferredSize(comboSize);
    subjectCB.setMaximumSize(maxComboSize);
    subjectCB.setToolTipText(tip);

    mailPane.add(subjectCB);

    // Make a simple form layout
    SpringUtilities.makeCompactGrid(mailPane, 4, 2, // rows, cols
        6, 6, // initX, initY
        6, 6); // xPad, yPad

    sourcePane.add(mailPane, "1,1");

    // Create a field set selector panel
    if (prefManager == null || !prefManager .isLocked(getSubAppName(), getFSPrefName())) {
      Box selectBox = Box.createHorizontalBox();
      JLabel selectLabel = new JLabel(getResString("selectFS"));
      selectBox.add(selectLabel);

      fieldSetCB = new JCommonComboBox(globalFSList.toArray());
      fieldSetCB.setPreferredSize(comboSize);
      fieldSetCB.setMaximumSize(maxComboSize);
      // Selection precedence: the field set named by the caller, then the list's current set, then
      // the first entry.
      FieldSetList.FieldSet fs = globalFSList.getFieldSet(fieldSetName);
      if (fs != null) {
        fieldSetCB.setSelectedItem(fs);
      } else if (globalFSList.getCurrentFieldSet() != null) {
        fieldSetCB.setSelectedItem(globalFSList.getCurrentFieldSet());
      } else {
        fieldSetCB.setSelectedIndex(0);
      }

      // The listener is registered only after the initial selection, so that selection does not
      // reach setMessageText before messageTextArea exists.
      fieldSetCB.addActionListener(this);
      selectLabel.setLabelFor(fieldSetCB);
      tip = getResString("selectFSTip");
      fieldSetCB.setToolTipText(tip);
      selectBox.add(Box.createRigidArea(new Dimension(5, 0)));
      selectBox.add(fieldSetCB);

      editFSButton = new JButton(StandardLabels.EDIT + "...");
      editFSButton.setToolTipText(getResString("editTip"));
      editFSButton.addActionListener(this);
      selectBox.add(Box.createRigidArea(new Dimension(5, 0)));
      selectBox.add(editFSButton);

      sourcePane.add(selectBox, "1,3");
    }

    messageTextArea = new JTextArea("");
    // The body can be edited only when the caller allows it and the field set preference is not
    // locked.
    messageTextArea.setEditable(allowMessageEdit
        && (prefManager == null || ! prefManager.isLocked(getSubAppName(), getFSPrefName())));
    if (allowMessageEdit) {
      // The popup menu object is created for its effect on messageTextArea; no reference is kept.
      new JTextComponentPopupMenu(messageTextArea);
    }
    JScrollPane scrollPane = new JScrollPane(messageTextArea);

    sourcePane.add(scrollPane, "1,5");

    // Create a panel for the Send/OK and Cancel buttons
    JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));

    sendButton = new JButton(sendOnSubmittal ? StandardLabels.SEND : StandardLabels.OK);
    sendButton.addActionListener(this);
    buttonPane.add(sendButton);

    cancelButton = new JButton(StandardLabels.CANCEL);
    cancelButton.addActionListener(this);
    buttonPane.add(cancelButton);

    sourcePane.add(buttonPane, "1,7");

    // Enter in the dialog triggers the send button path in actionPerformed.
    getRootPane().setDefaultButton(sendButton);

    // Must run after both fieldSetCB and messageTextArea are created, since it reads the one and
    // writes the other.
    setMessageText();

    pack();
    // pack() lays out the components first; the final size then comes from
    // ComponentUtils.getDimension.
    setSize(ComponentUtils.getDimension(.45, .63));

    setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
  }

  /**
   * Parsed with FieldSetList.fromString when no field set list could be read from preferences.
   */
  protected abstract String getDefaultFieldSetXML();

  /**
   * Subclass resource lookup; a null result makes getResString fall back to the shared resource
   * bundle.
   */
  protected abstract String getString(String tag);

  /**
   * Together with getSubAppName(), this is the key for reading, locking and saving the field set
   * list.
   */
  protected abstract String getFSPrefName();

  protected abstract String getSubAppName();

  /**
   * Turns a field set's field names into the message body; any exception is caught in
   * setMessageText.
   */
  protected abstract String format(List fieldNames) throws Throwable;

  /**
   * editFieldSet calls this with true for the names offered in the field set dialog, and with
   * false for the default names.
   */
  protected abstract Map getColumnConfigMap(boolean selectedOnly) throws Throwable;

  /**
   * The list is also changed on send: a new subject is added to the list this method returns.
   */
  protected abstract List<String> getSubjectList();

  /**
   * Called only when sendOnSubmittal is true, after validation and after the remembered values are
   * updated.
   */
  protected abstract void send(String from, String to, String cc, String subject, String message);

  /**
   * For example, tag "title" with no subclass string is looked up as
   * "com.rendato.spectrum.app.swing.widget.JAbstractEmailDialog.title".
   */
  protected final String getResString(String tag) {
    String result = getString(tag);
    if (result == null)
      result = ResourceManager.getString(packageName + tag, null);

    return result;
  }

  /**
   *  Sets the messageTextArea with the currently selected fieldset
   */
  private void setMessageText() {
    String message = null;

    try {
      FieldSetList.FieldSet fs = null;

      // With no selector shown, the list's current field set supplies the field names.
      if (fieldSetCB != null)
        fs = (FieldSetList.FieldSet) fieldSetCB.getSelectedItem();
      else
        fs = globalFSList.getCurrentFieldSet();

      // A failure here, including a missing field set, is printed, and the text area receives the
      // null message.
      message = format(fs.fieldNameList);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    messageTextArea.setText(message);
  }

  /*
   * method to allow selected field set to be edited
   */
  private void editFieldSet() {
    try {
      FieldSetList.FieldSet fs = (FieldSetList.FieldSet) fieldSetCB.getSelectedItem();
      Collection selectedNames = fs.fieldNameList;

      Map columnMap = getColumnConfigMap(true);
      Map defColumnMap = getColumnConfigMap(false);
      // An empty field set opens the dialog with every default column preselected.
      if (fs.fieldNameList.size() == 0)
        selectedNames = defColumnMap.keySet();

      FieldSetDialog fsd = new FieldSetDialog(this, fs.name, columnMap.keySet(), selectedNames,
          defColumnMap.keySet(), true);

      fsd.setVisible(true);

      String newFSName = fsd.getFieldSetName();
      Collection newFieldNames = fsd.getResultFieldNames();

      // A null result from the field set dialog leaves the field sets and the message unchanged.
      if (newFieldNames != null) {
        // A new name adds a new field set. Selecting it fires this dialog's combo listener, which
        // redraws the message; keeping the same name replaces the field list in place and redraws
        // directly.
        if (fs.name.equals(newFSName) == false) {
          fs = globalFSList.addFieldSet(newFSName, newFieldNames);
          fieldSetCB.addItem(fs);
          fieldSetCB.setSelectedItem(fs);
        } else {
          fs.fieldNameList = new ArrayList(newFieldNames);
          setMessageText();
        }

        // if make changes permanent active, so persist field set list immediately
        if (fsd.makeChangesPermanent() && prefManager != null) {
          prefManager.setXmlValueObject(getSubAppName(), getFSPrefName(), globalFSList);
          prefManager.saveUserPreferencesAsync(getSubAppName(), getFSPrefName());
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public void actionPerformed(ActionEvent e) {
    // One listener handles the selector, the edit button, cancel and send, told apart by the event
    // source.
    if (e.getSource() == fieldSetCB) {
      setMessageText();
    } else if (e.getSource() == editFSButton) {
      editFieldSet();
    } else if (e.getSource() == cancelButton) {
      Disposer.dispose(this);
    } else if (e.getSource() == sendButton) {
      String from = (String) fromCB.getSelectedItem();
      String to = (String) toCB.getSelectedItem();
      String sub = (String) subjectCB.getSelectedItem();

      // Checks run in order: sender, then recipient, then subject; an error message leaves the
      // dialog open.
      if ((from == null) || (from.length() == 0)) {
        WindowUtils.showMessageDialog(this, getResString("noFrom"), StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
      } else if ((to == null) || (to.length() == 0)) {
        WindowUtils.showMessageDialog(this, getResString("noTo"), StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
      } else {
        // Ask for a subject when none was given
        if ((sub == null) || (sub.length() == 0))
          sub = WindowUtils.showInputDialog(this, getResString("noSub"), getResString("subTitle"),
              JOptionPane.INFORMATION_MESSAGE);
        // A canceled subject prompt returns null and keeps the dialog open; an empty answer still
        // goes on, but is not remembered as a subject below.
        if (sub == null)
          return;

        String cc = (String) ccCB.getSelectedItem();

        messageSubject = sub;
        mailMessage = messageTextArea.getText();

        // Kept in static fields and lists so the next dialog preselects and offers these values.
        lastFrom = from;
        if (fromList.contains(from) == false)
          fromList.add(from);

        lastTo = to;
        if (toList.contains(to) == false)
          toList.add(to);
        // The cc value is remembered only when it is non-empty.
        if ((cc != null) && (cc.length() > 0)) {
          lastCC = cc;
          if (ccList.contains(cc) == false)
            ccList.add(cc);
        }

        // Only subjects typed or chosen by the user are remembered, not one fixed by the caller.
        if (origSubject == null && messageSubject.length() > 0) {
          lastSubject = messageSubject;
          if (getSubjectList().contains(messageSubject) == false)
            getSubjectList().add(messageSubject);
        }

        if (fieldSetCB != null) {
          FieldSetList.FieldSet selFS = (FieldSetList.FieldSet) fieldSetCB.getSelectedItem();
          selectedFieldSet = selFS.name;

          // see if selected fieldset changed, and persist it if needed
          if (globalFSList.getCurrentFieldSet() == null
              || selFS.name.equals(globalFSList.getCurrentFieldSet().name) == false) {
            globalFSList.setCurrentFieldSet(selFS);
            if (prefManager != null) {
              prefManager.setXmlValueObject(getSubAppName(), getFSPrefName(), globalFSList);
              prefManager.saveUserPreferencesAsync(getSubAppName(), getFSPrefName());
            }
          }
        }

        // With no selector shown, the list's current field set gives the name.
        if (selectedFieldSet == null) {
          selectedFieldSet = globalFSList.getCurrentFieldSet().name;
        }

        // When not sending, the result stays available through getMessage, getSubject and
        // getSelectedFieldSetName after disposal.
        if (sendOnSubmittal) {
          send(from, to, cc, messageSubject, mailMessage);
        }

        Disposer.dispose(this);
      }
    }
  }

  /**
   * Null unless the send button path completed.
   */
  public String getMessage() {
    return mailMessage;
  }

  public String getSubject() {
    return messageSubject;
  }

  public String getSelectedFieldSetName() {
    return selectedFieldSet;
  }

}
