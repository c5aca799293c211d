package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.jnlp.ServiceStateTableModel;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.AssociationActionResult;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A class containing utility methods for Spectrum actions
 */
public class ActionUtils
{
  /**
   * The titles are resolved once, when the class loads, and shared by all create and destroy error
   * dialogs.
   */
  public static final String CREATE_ERR_TITLE = ResourceManager.getString(ActionUtils.class, "createErrTitle");
  public static final String DESTROY_ERR_TITLE = ResourceManager.getString(ActionUtils.class, "deleteErrTitle");

  /**
   * Show a dialog asking the user to confirm the deletion of multiple
   * models.  A list of the model names will be shown in the message if
   * the number of models to delete is at most 100, otherwise a short
   * message will be shown containing the number of models to be deleted.
   *
   * @param parentComponent  the parent dialog/window component of this
   *                         dialog, or null to use the active application
   *                         window.
   * @param modelList        a list of the names of the models to delete
   * @return true if the user pressed "Yes" and false otherwise
   */
  public static boolean confirmDelete(Component parentComponent, List modelList)
  {
    if (parentComponent == null)
    {
      // The focused window can itself be null when no application window has focus. In that case
      // the dialog gets no parent.
      KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      parentComponent = kfm.getFocusedWindow();
    }

    int r;
    // Exactly 100 names still get the scrolling list. Above that, only the count is shown, and the
    // three-argument overload's boolean is returned directly.
    if (modelList.size() <= 100)
    {
      // The scroll pane is built first because its preferred width sets the wrap width of the
      // prologue and prompt labels, so all three line up.
      JScrollPane jcp = createMessageScrollPane(modelList.toArray());
      int width = jcp.getPreferredSize().width;

      Object[] msgObjs = {
              createPrologueLabel(ResourceManager.getString(ActionUtils.class, "confirmDelete"), width),
              jcp,
              com.rendato.spectrum.app.swing.util.ComponentUtils.createFixedWidthLabel(ResourceManager.getString(ActionUtils.class, "prompt"), width)};

      r = WindowUtils.showConfirmDialog(parentComponent, msgObjs,
              ResourceManager.getString(ActionUtils.class, "confirmDeleteTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }
    else
    {
      //The number of models being deleted is too large, so only show the number in the message
      return WindowUtils.showConfirmDialog(parentComponent,
              ResourceManager.formatString(ActionUtils.class, "confirmMultiDelete", new Object[]{new Integer(modelList.size())}),
              ResourceManager.getString(ActionUtils.class, "confirmDeleteTitle"));
    }

    return (r == JOptionPane.YES_OPTION);
  }

  public static boolean confirmDelete(Component parentComponent, String prompt)
  {
    // A null or empty prompt falls back to the default delete prompt.
    if (prompt == null || prompt.length() == 0)
      prompt = ResourceManager.getString(ActionUtils.class, "deletePrompt");

    if (parentComponent == null)
    {
      KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      parentComponent = kfm.getFocusedWindow();
    }

    int r = WindowUtils.showConfirmDialog(parentComponent, prompt,
            ResourceManager.getString(ActionUtils.class, "confirmDeleteTitle"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

    return (r == JOptionPane.YES_OPTION);
  }

  public static String getLandscapeName(CsModelHandle mh)
  {
    String name = null;
    try
    {
      ClientApplicationContext appContext = new ClientApplicationContext();
      ServiceStateTableModel sstm = (ServiceStateTableModel) ContextFactory.getContextObject("ServiceStateTableModel", "global", appContext);
      // Any failure, including a null handle, is printed and reported as "Unknown", the same text
      // as a domain with no landscape service entry.
      name = getLandscapeName(sstm, new Long(mh.getModelDomainID()));
    }
    catch (Throwable e)
    {
      // TODO show error?
      e.printStackTrace();
    }

    return (name != null) ? name : "Unknown";
  }

  private static String getLandscapeName(ServiceStateTableModel sstm, Long domainID)
  {
    ServiceStatusItem item = sstm.getServiceByID(domainID, ServiceStatusItem.LANDSCAPE_SERVICE);
    // A domain with no landscape service entry is shown as "Unknown".
    return (item != null) ? item.getMachineName() : "Unknown";
  }

  /**
   * Confirms the deletion of the model with the specified name on multiple landscapes using a dialog.
   * If <code>domainIDList</code> is null then a generic message is used, otherwise a more explict
   * dialog is presented.  Returns the user response.
   *
   * @param parentComponent  the parent dialog/window component of this
   *                         dialog, or null to use the active application
   *                         window.
   * @param name             the name of the model
   * @param domainIDList     a List of Longs containing the ModelDomainIDs of the landscapes which
   *                         will have a model deleted or null
   * @return true if the user pressed "Yes" and false if the user pressed "No" or chose not to
   *         delete the model.
   */
  public static boolean confirmDupDelete(Component parentComponent, String name, List domainIDList)
  {
    Object message = null;
    if (domainIDList == null)
    {
      message = ResourceManager.formatString(ActionUtils.class, "confirmDeleteAll", new Object[]{name});
    }
    else
    {
      ClientApplicationContext appContext = new ClientApplicationContext();
      ServiceStateTableModel sstm = null;
      // If the service table cannot be obtained, no dialog is shown and false is returned, so the
      // caller treats the deletion as declined.
      try
      {
        sstm = (ServiceStateTableModel) ContextFactory.getContextObject("ServiceStateTableModel", "global", appContext);
      }
      catch (Throwable e)
      {
        // TODO show error?
        e.printStackTrace();
        return false;
      }

      // Every element of domainIDList is cast to Long. One landscape name is listed per ID, in
      // list order.
      Object[] names = new Object[domainIDList.size()];
      for (int i = 0; i < domainIDList.size(); i++)
      {
        names[i] = getLandscapeName(sstm, (Long) domainIDList.get(i));
      }

      String prologue = ResourceManager.formatString(ActionUtils.class, "confirmLSDelete", new Object[]{name});
      String prompt = ResourceManager.getString(ActionUtils.class, "prompt");

      // Pane first, so its width can size the prologue and prompt labels.
      JScrollPane jcp = createMessageScrollPane(names);
      int width = jcp.getPreferredSize().width;

      message = new Object[]{
              createPrologueLabel(prologue, width),
              jcp,
              com.rendato.spectrum.app.swing.util.ComponentUtils.createFixedWidthLabel(prompt, width)};
    }

    String title = ResourceManager.getString(ActionUtils.class, "confirmDeleteTitle");

    if (parentComponent == null)
    {
      KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      parentComponent = kfm.getFocusedWindow();
    }

    int n = WindowUtils.showOptionDialog(parentComponent, message, title,
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
            null, null, null);

    return (n == JOptionPane.YES_OPTION);
  }

  /**
   * Shows a confirmation dialog when multiple Models are being deleted from the same
   * server.  The dialog has primary information showing which models will be deleted.
   *
   * @param parentComponent  the parent dialog/window component of this
   *                         dialog, or null to use the active application
   *                         window.
   * @param modelNames       a List of Strings, the names of the Models to delete.
   * @return true if the user presses the Yes button.
   */
  public static boolean confirmDupDelete(Component parentComponent, List modelNames)
  {
    String dialogTitle = ResourceManager.getString(ActionUtils.class, "confirmDeleteTitle");

    JScrollPane jcp = createMessageScrollPane(modelNames.toArray());
    int width = jcp.getPreferredSize().width;

    Object[] dialogMessage = new Object[]
    {
        createPrologueLabel(ResourceManager.getString(ActionUtils.class, "confirmDupDeleteAll"), width),
        jcp,
        com.rendato.spectrum.app.swing.util.ComponentUtils.createFixedWidthLabel(ResourceManager.getString(ActionUtils.class, "confirmDupDeleteAllPrompt"), width)
    };

    if (parentComponent == null)
    {
      KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      parentComponent = kfm.getFocusedWindow();
    }

    int optionResult = WindowUtils.showOptionDialog(parentComponent, dialogMessage, dialogTitle,
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
            null, null, null);

    return (optionResult == JOptionPane.YES_OPTION);
  }

  /**
   * Shows a confirmation dialog when multiple Models are being deleted from the same
   * server.  The dialog has two primary delete buttons, with an option to cancel.  Also
   * a generic message is displayed on the confirmation dialog.
   *
   * @param parentComponent  the parent dialog/window component of this
   *                         dialog, or null to use the active application
   *                         window.
   * @return the index of the option that was clicked.
   *         The possible values are:  0 for Delete All, 1 for Delete Only, 2 for Cancel,
   *         or a negative value if the dialog was closed
   */
  public static int confirmDupDelete(Component parentComponent)
  {
    String dialogTitle = ResourceManager.getString(ActionUtils.class, "confirmDeleteTitle");
    Object dialogMessage = ResourceManager.getString(ActionUtils.class, "confirmDeleteAllChoice");

    if (parentComponent == null)
    {
      KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      parentComponent = kfm.getFocusedWindow();
    }

    // The returned index follows this array order: 0 for delete all, 1 for delete only, 2 for
    // cancel. Cancel is the initially selected button.
    Object[] buttonOptions = {ResourceManager.getString(ActionUtils.class, "deleteAll"),
              ResourceManager.getString(ActionUtils.class, "deleteOnly"), StandardLabels.CANCEL };

    int optionResult = WindowUtils.showOptionDialog(parentComponent, dialogMessage, dialogTitle,
            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
            null, buttonOptions, buttonOptions[2]);

    return optionResult;
  }

  public static boolean confirmRemove(Object name, Component parentComponent)
  {
    if (parentComponent == null)
    {
      KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      parentComponent = kfm.getFocusedWindow();
    }

    int r = WindowUtils.showConfirmDialog(parentComponent,
            ResourceManager.formatString(ActionUtils.class, "confirmRemove", new Object[]{name}),
            ResourceManager.getString(ActionUtils.class, "confirmRemoveTitle"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

    return (r == JOptionPane.YES_OPTION);
  }

  public static List <CsModelHandle> parseSingleCreateResults(ModelActionResults results, String name,  Component parentComponent)
  {
    List l = null;
    // An empty result holds no per-model entries, so it is wrapped as the single element of a new
    // list. The element loop then reads its errorMsg or its lack of String entries. Without the
    // wrap, an empty list would yield no handles and no error.
    if (results != null && results.size() == 0)
    {
      ModelActionResults newList = new ModelActionResults();
      newList.add(results);
      l = parseCreateResults(newList, name, parentComponent);
    }
    else
      l = parseCreateResults(results, name, parentComponent);

    return l;
  }

  public static List <CsModelHandle> parseCreateResults(ModelActionResults results, String name,  Component parentComponent)
  {
    return parseModelActionResults(results, CREATE_ERR_TITLE,
            ResourceManager.formatString(ActionUtils.class, "createErrPrologue", new Object[]{name}),
            parentComponent);
  }

  /**
   * Parses the results of a multi Model create in which the results list is list of models and error
   * Strings.  The method creates a dialog with any errors in the message and returns the succeeded
   * CsModelHandles.
   *
   * @param results          the model action results to parse
   * @param names            a List of names of the models being created.
   * @param parentComponent  the parent dialog/window component of this
   *                         dialog, or null to use the active application
   *                         window.
   * @return a List of CsModelHandles that were successfully created
   */
  public static List <CsModelHandle> parseMultiCreateResults(ModelActionResults results, List<String> names, Component parentComponent)
  {
    List <CsModelHandle> succeededMHList = null;

    if (results.errorMsg != null)
    {
      showError(parentComponent, results.errorMsg, CREATE_ERR_TITLE);
    }
    else
    {
      List<String> messageList = new ArrayList<String>();

      // names serves as the per-element prefix list, so it needs one name per entry in results, in
      // the same order. Each error then reads "<b>name</b>: message".
      succeededMHList = parseModelActionResults(results, messageList, names);

      if (messageList.size() > 0)
        showMessageListDialog(messageList.toArray(), CREATE_ERR_TITLE,
            ResourceManager.getString(ActionUtils.class, "createErrPrologue2"),
            JOptionPane.ERROR_MESSAGE, parentComponent);
    }

    return (succeededMHList == null) ? new ArrayList<CsModelHandle>() : succeededMHList;
  }

  public static List <CsModelHandle> parseDupDestroyResults(ModelActionResults results, String name,  Component parentComponent)
  {
    return parseModelActionResults(results, DESTROY_ERR_TITLE,
            ResourceManager.formatString(ActionUtils.class, "dupDeleteErrPrologue", new Object[]{name}),
            parentComponent);
  }

  public static List <CsModelHandle> parseSingleDestroyResults(ModelActionResults results, Component parentComponent)
  {
    List l = null;
    // Same wrapping as parseSingleCreateResults: an empty result becomes the one element of a new
    // list so it is parsed as a single model's outcome.
    if (results != null && results.size() == 0)
    {
      ModelActionResults newList = new ModelActionResults();
      newList.add(results);
      l = parseDestroyResults(newList, parentComponent);
    }
    else
      l = parseDestroyResults(results, parentComponent);

    return l;
  }


  public static List <CsModelHandle> parseDestroyResults(ModelActionResults results, Component parentComponent)
  {
    return parseModelActionResults(results, DESTROY_ERR_TITLE,
            ResourceManager.getString(ActionUtils.class, "deleteErrPrologue"),
            parentComponent);
  }

  public static List <CsModelHandle> parseModelActionResults(ModelActionResults results, String errTitle, String errPrologue, Component parentComponent)
  {
    List <CsModelHandle> succeededMHList = null;

    // A top-level errorMsg is the only thing shown in this case, and the returned list is empty
    // rather than null.
    if (results.errorMsg != null)
    {
      showError(parentComponent, results.errorMsg, errTitle);
    }
    else
    {
      List<String> messageList = new ArrayList<String>();

      succeededMHList = parseModelActionResults(results, messageList);

      if (messageList.size() > 0)
        showMessageListDialog(messageList.toArray(), errTitle, errPrologue, JOptionPane.ERROR_MESSAGE, parentComponent);
    }

    return (succeededMHList == null) ? new ArrayList<CsModelHandle>() : succeededMHList;
  }

  public static List <CsModelHandle> parseModelActionResults(ModelActionResults results, List<String> errorList)
  {
    return parseModelActionResults(results, errorList, null);
  }

  private static String makeErrorStr(String prefix, String err)
  {
    String result = err;
    // The prefix is shown in bold ahead of the message. Without a prefix, the message is returned
    // unchanged.
    if (prefix != null)
      result = "<b>" + prefix + "</b>: " + err;
    return result;
  }

  /**
   * Each element of results is itself a ModelActionResults for one model. An element with its own
   * errorMsg, or with any String entry, adds every such message to errorList and contributes no
   * handle; only an element with no error adds its getMH(). A null element is skipped and counts
   * as neither success nor error. When prefixList is given it is read by the same index, so it
   * needs at least results.size() entries.
   */
  private static List <CsModelHandle> parseModelActionResults(ModelActionResults results, List<String> errorList, List<String> prefixList)
  {
    List <CsModelHandle> succeededMHList = new ArrayList<CsModelHandle>();

    if (results.errorMsg != null)
    {
      errorList.add(results.errorMsg);
    }
    else
    {
      for (int i = 0; i < results.size(); i++)
      {
        ModelActionResults result = (ModelActionResults) results.get(i);
        // without a prefix list the error messages are reported without a prefix
        String prefix = null;
        if (prefixList != null)
          prefix = prefixList.get(i);

        if (result != null)
        {
          if (result.errorMsg != null)
          {
            errorList.add(makeErrorStr(prefix, result.errorMsg));
          }
          else
          {
            boolean foundError = false;
            for (int j = 0; j < result.size(); j++)
            {
              Object value = result.get(j);
              if (value instanceof String)
              {
                foundError = true;
                errorList.add(makeErrorStr(prefix, value.toString()));
              }
            }
            if (!foundError)
              succeededMHList.add(result.getMH());
          }
        }
      }
    }

    return succeededMHList;
  }

  private static String getAssocErr(AssociationActionResult error, CsModelHandle mh, ModelRepository modelRep)
  {
    String s = "";

    // A status code of 6, or no handle, leaves the message without the model-name prefix.
    // Otherwise the result reads "name: message", with "Unknown" when the name attribute is null.
    // The result always ends in a newline.
    if (mh != null && error.getStatusCode() != 6)
    {
      Model m = modelRep.getModel(mh, new int[]{AttributeID.MODEL_NAME}, (ModelListener) null);
      String mn = (String) m.getAt(0);
      if (mn == null) mn = "Unknown";

      s += mn + ": ";
    }

    s += error.getMessage(null) + "\n";

    return s;
  }

  /**
   * Parses the association action results by showing a dialog if there are any associations
   * in the list which were not attached properly.
   *
   * @param results          the actions results to parse
   * @param assocList        the list of original Association requests
   * @param errTitle         the title of the error message dialog
   * @param errPrologue      the text to display as primary information in an error message dialog
   * @param parentComponent  the parent dialog/window component of this
   *                         dialog, or null to use the active application
   *                         window.
   * @return a List of Associations successfully attached to models. The method can not return
   *         null. The list will be empty if all of the associations failed.
   */
  public static List <Association> parseAssociationActionResult(AssociationActionResult results, List assocList,
                                                                 String errTitle, String errPrologue,  Component parentComponent)
  {
    return parseAssociationActionResult(results, assocList, errTitle, errPrologue, parentComponent, Side.RIGHT_SIDE);
  }

  /**
   * Parses the association action results by showing a dialog if there are any associations
   * in the list which were not attached properly.
   *
   * @param results          the actions results to parse
   * @param assocList        the list of original Association requests
   * @param errTitle         the title of the error message dialog
   * @param errPrologue      the text to display as primary information in an error message dialog
   * @param parentComponent  the parent dialog/window component of this
   *                         dialog, or null to use the active application
   *                         window.
   * @param side             the side of the relationship that error messages are generated from
   * @return a List of Associations successfully attached to models. The method can not return
   *         null. The list will be empty if all of the associations failed.
   */
  public static List <Association> parseAssociationActionResult(AssociationActionResult results, List assocList,
        String errTitle, String errPrologue,  Component parentComponent, Side side)
  {
    List <Association> succeededList = null;
    ModelRepository modelRep = null;

    // A null result means no errors were reported, so every requested association is returned as a
    // new list.
    if (results == null)
    {
      succeededList = new ArrayList<Association>(assocList);
    }
    else if (!results.wasSuccessful())
    {
      showError(parentComponent, results.getMessage(null), errTitle);
    }
    else
    {
      List <String> messageList = new ArrayList<String>();

      succeededList = parseAssociationActionResult(results, assocList, messageList, side);

      if (messageList.size() > 0)
        showMessageListDialog(messageList.toArray(), errTitle, errPrologue, JOptionPane.ERROR_MESSAGE, parentComponent);
    }

    return (succeededList == null) ? new ArrayList<Association>() : succeededList;
  }

  /**
   * Parses the association action results of a multi-association select by returning
   * a Boolean value indicating if all of the relationships were successful.  If any
   * of them failed then a value of false is returned.  This method does not show a
   * dialog.
   *
   * @param results          the actions results to parse
   * @param assocList        the list of original Association requests
   * @param errTitle         the title of the error message dialog
   * @param errPrologue      the text to display as primary information in an error message dialog
   * @param parentComponent  the parent dialog/window component of this
   *                         dialog, or null to use the active application
   *                         window.
   * @param side             the side of the relationship that error messages are generated from
   * @return false if any of the associations failed and true otherwise
   */
  public static boolean parseAssociationActionMultiSelectResult(AssociationActionResult results, List assocList,
        String errTitle, String errPrologue,  Component parentComponent, Side side)
  {
    boolean retValue = true;
    List <Association> succeededList = null;

    if (results == null)
    {
      succeededList = new ArrayList<Association>(assocList);
    }
    else if (!results.wasSuccessful())
    {
      // Any failure, overall or for a single association, gives false. No dialog is shown on
      // either path.
      retValue = false;
    }
    else
    {
      List <String> messageList = new ArrayList<String>();

      succeededList = parseAssociationActionResult(results, assocList, messageList, side);

      if (messageList.size() > 0)
        retValue = false;
    }

    return retValue;
  }

  /**
   * Parses the association action results by returning a list of strings representing
   * any of the associations which were not attached properly.
   *
   * @param results          the actions results to parse
   * @param assocList        the list of original Association requests
   * @param errorList        the list of strings representing any of the associations which were not attached properly
   * @param side             the side of the relationship that error messages are generated from
   * @return a List of Associations successfully attached to models. The method can not return
   *         null. The list will be empty if all of the associations failed.
   */
  public static List <Association> parseAssociationActionResult(AssociationActionResult results, List assocList,
        List <String> errorList, Side side)
  {
    List <Association> succeededList = new ArrayList<Association>(assocList.size());
    ModelRepository modelRep = null;

    if (results == null)
    {
      succeededList.addAll(assocList);
    }
    else if (!results.wasSuccessful())
    {
      errorList.add(results.getMessage(null));
    }
    else
    {
      for (int i = 0; i < assocList.size(); i++)
      {
        Association a = (Association) assocList.get(i);
        AssociationActionResult r = null;
        // results.errorList runs parallel to assocList by index: a null or empty errorList means
        // every association succeeded, and so does a null or successful entry at i. The assignment
        // to r happens inside the condition, so r is set only when the first two tests fail.
        if ((results.errorList == null) || (results.errorList.size() == 0) ||
            (r = (AssociationActionResult) results.errorList.get(i)) == null || r.wasSuccessful())
        {
          succeededList.add(a);
        }
        else
        {
          // The repository is fetched only on the first failure and then reused for the rest of
          // the loop. A failed lookup is swallowed and leaves modelRep null.
          if (modelRep == null)
          {
            try
            {
              ClientApplicationContext context = new ClientApplicationContext();
              modelRep = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", context);
            }
            catch (Throwable e) {}
          }

          AssociationActionResult error = (AssociationActionResult) results.errorList.get(i);
          // side picks which model handle names the failure: the right handle for Side.RIGHT_SIDE,
          // the left one for any other value.
          errorList.add(getAssocErr(error, (side == Side.RIGHT_SIDE)? a.getRightMH():a.getLeftMH(), modelRep));
        }
      }
    }

    return succeededList;
  }

  public static void showError(Component parent, final String message, final String errTitle)
  {
    if (parent == null)
    {
      KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      parent = kfm.getFocusedWindow();
    }

    final Component finalParent = parent;

    // invokeAndWait throws an Error when called on the event dispatch thread, so the dialog is
    // shown directly there. From any other thread the caller blocks until the dialog is dismissed.
    // A failure of invokeAndWait is printed and otherwise ignored.
    if (SwingUtilities.isEventDispatchThread())
      WindowUtils.showMessageDialog(finalParent, message, errTitle, JOptionPane.ERROR_MESSAGE);
    else
    {
      //This method is being called from a non-Swing thread, so execute the JOptionPane on the Swing thread and wait
      try
      {
        SwingUtilities.invokeAndWait(new Runnable()
        {
          @Override
          public void run()
          {
            WindowUtils.showMessageDialog(finalParent, message, errTitle, JOptionPane.ERROR_MESSAGE);
          }
        });
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public static boolean parseAssociationActionResult(AssociationActionResult results, Association assoc,
                                                     String errTitle, String errPrologue,  Component parentComponent)
  {
    boolean success = true;
    // A null result counts as success. On failure, only the right-side model names the error, and
    // the dialog always lists exactly one message.
    if (results != null && !results.wasSuccessful())
    {
      // An error just popped up on the assoc,
      // so we need to show the user 
      ModelRepository modelRep = null;
      try
      {
        ClientApplicationContext context = new ClientApplicationContext();
        modelRep = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", context);
      }
      catch (Throwable e) {}

      ArrayList messageList = new ArrayList(0);

      messageList.add(getAssocErr(results, assoc.getRightMH(), modelRep));

      showMessageListDialog(messageList.toArray(), errTitle, errPrologue, JOptionPane.ERROR_MESSAGE, parentComponent);

      success = false;
    }

    return success;
  }

  /**
   * Creates a message panel in a JScrollPane. The panel's labels are limited to about 50
   * characters wide and the pane to about 15 rows high. The user will be able to scroll
   * the text as required.
   *
   * @param messageList   the list of message Strings, which could be HTML with leading or trailing tags
   * @return the JScrollPane containing the message panel
   */
  public static JScrollPane createMessageScrollPane(Object[] messageList)
  {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    FontMetrics fm = panel.getFontMetrics((Font) UIManager.get("Label.font"));
    // With a 10-pixel 'M' and a 16-pixel font height, labels are capped at 500 pixels wide and the
    // pane at 240 pixels high.
    int maxWidth = fm.charWidth('M') * 50;  //about 50 characters wide by default
    int maxHeight = fm.getHeight() * 15;    //about 15 rows high by default

    Dimension ps = null;
    int labelHeight = 0;
    int labelWidth = 0;
    int count = (messageList == null) ? 0 : messageList.length;

    for (int i = 0; i < count; i++)
    {
      String ts = messageList[i].toString();
      String s = ts;

      // Text already starting with "<html>" is used as is. Other text is wrapped in html tags, and
      // only a leading slash is first replaced by its character reference.
      if (!(ts.startsWith("<html>")))
      {
        if (ts.startsWith("/"))
          ts = ts.replaceFirst("/", "&#47;");

        s = "<html>" + ts + "</html>";
      }

      JHTMLLabel l = new JHTMLLabel(s);
      ps = l.getPreferredSize();
      int w = ps.width;

      // Only labels wider than the cap get a preferred width. Narrower labels keep their own size,
      // and labelWidth tracks the widest label after capping.
      if (w > maxWidth)
      {
        w = maxWidth;
        l.setPreferredSize(w);
      }

      if (w > labelWidth)
        labelWidth = w;

      panel.add(l);
      labelHeight += ps.height;
    }

    //Determine the required preferred size from the message list---about 1 row high if the message list is
    //empty, but a little higher otherwise
    labelHeight = (labelHeight < 25) ? 25 : labelHeight + 10;

    JScrollPane jcp = new JScrollPane(panel);
    jcp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    jcp.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

    ps = jcp.getPreferredSize();
    // Three outcomes: at or above the cap, the pane is fixed at maxHeight; below the cap but
    // shorter than the labels need, it is set to labelHeight. In both cases it is widened by the
    // scroll bar width. Otherwise the pane keeps its natural preferred size.
    if ((ps.height >= maxHeight) || (labelHeight >= maxHeight))
    {
      //The message list is so long that the message panel can't be shown with all of the messages,
      //so limit the height to be around 15 rows and make it wide enough to show a scroll bar
      labelWidth += jcp.getVerticalScrollBar().getMaximumSize().width;
      jcp.setPreferredSize(new Dimension(labelWidth, maxHeight));
    }
    else if ((ps.height < labelHeight) && (labelHeight < maxHeight))
    {
      //Add the scroll bar width to ensure that all of the text fits in the panel
      labelWidth += jcp.getVerticalScrollBar().getMaximumSize().width;
      jcp.setPreferredSize(new Dimension(labelWidth, labelHeight));
    }

    return jcp;
  }

 /**
  * Creates a fixed width label that is used for the prologue text of a Spectrum dialog.
  * Any enclosing html tags are stripped from the text and line breaks are appended.
  *
  * @param text   the text of the prologue
  * @param width  the width of the label
  * @return the label with the specified text, or null if the text is null
  */
  public static Component createPrologueLabel(String text, int width)
  {
    Component label = null;

    // A null text gives a null component, which callers still place in the dialog message array.
    if (text != null)
    {
      // Everything up to and including the first "<html>" (6 characters) is dropped, as is
      // everything from "</html>" on. Example: "<html>Delete?</html>" becomes "Delete?<br><br>".
      int index = text.indexOf("<html>");
      if (index >= 0)
      {
        text = text.substring(index + 6);
        index = text.indexOf("</html>");
        if (index >= 0)
          text = text.substring(0, index);
      }

      //Add line breaks to the prologue to put a space after it
      text += "<br><br>";

      label = com.rendato.spectrum.app.swing.util.ComponentUtils.createFixedWidthLabel(text, width);
    }

    return label;
  }

  /**
   * Show a message dialog displaying a list of strings and a prologue.
   * If the prologue is null or empty it will not be displayed in the message.
   *
   * @param messageList      the array of strings to display as the dialog message list
   * @param title            the title of the message dialog
   * @param prologue         the prologue to display
   * @param messageType      an integer indicating the type of message to be displayed,
   *                         one of ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
   *                         QUESTION_MESSAGE, or PLAIN_MESSAGE
   * @param parentComponent  the parent dialog/window component of this
   *                         dialog, or null to use the active application
   *                         window.
   */
  public static void showMessageListDialog(Object[] messageList, String title, String prologue, int messageType, Component parentComponent)
  {
    Object[] msgObjs;
    // The pane's preferred width sizes the prologue label, so the pane has to be built before it.
    JScrollPane jcp = createMessageScrollPane(messageList);
    int width = jcp.getPreferredSize().width;

    Object[] objs = null;
    if (prologue != null && prologue.length() > 0)
      objs = new Object[]{createPrologueLabel(prologue, width), jcp};
    else
      objs = new Object[]{jcp};
    // msgObjs is assigned exactly once, through objs, so it stays effectively final and the
    // Runnable below can capture it along with title and messageType.
    msgObjs = objs;

    if (parentComponent == null)
    {
      KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      parentComponent = kfm.getFocusedWindow();
    }

    // Same threading rule as showError: show directly on the event dispatch thread, otherwise
    // block in invokeAndWait until the dialog closes.
    if (SwingUtilities.isEventDispatchThread())
      WindowUtils.showMessageDialog(parentComponent, msgObjs, title, messageType);
    else
    {
      final Component parent = parentComponent;

      //This method is being called from a non-Swing thread, so execute the JOptionPane on the Swing thread and wait
      try
      {
        SwingUtilities.invokeAndWait(new Runnable()
        {
          @Override
          public void run()
          {
            WindowUtils.showMessageDialog(parent, msgObjs, title, messageType);
          }
        });
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
