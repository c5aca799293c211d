package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.topo.client.details.DynamicViewExtension;
import com.rendato.spectrum.app.topo.client.lock.ModelLocker;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.common.Compressor;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.DecompressInputStream;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.net.http.HttpConnection;
import com.rendato.util.net.http.HttpConnectionManager;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.net.http.HttpStatus;
import com.rendato.util.net.http.PostMethod;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.alarm.AlarmHistoryTabPanel;
import com.ca.sam.client.escalation.EscalationPoliciesDialog;
import com.ca.sam.client.util.TimeFilterDialog;
import com.ca.sam.common.AlarmHistoryRequest;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.Inflater;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This view will display all of the alarms which were cleared.
 */
public class ClearHistorySubview extends JSummaryDetailsPanel
  implements DynamicViewExtension, ModelListener, ModelLocker {
  private static final long serialVersionUID = 1L;


  private static final int DEFAULT_HIST_HOURS = 24;

  private JTablePanel tablePanel;
  private DefaultAttributeTableModel tableModel;
  private CsModelHandle currentMH;
  private AlarmHistoryRequest historyRequest;
  private JHTMLLabel timeRangeLabel;
  private StandardProgressBar progressBar;
  private JButton filterBtn;
  private boolean firstTime = true;
  private ModelRepository modelRep;
  private AbstractToolBar toolBar;
  private final SimpleDateFormat _dateFormat = new SimpleDateFormat();
  private int requestSeq;

  /**
   * Constructor.
   * <br>
   * Used for initializing the JSummaryDetailsPanel and layout manager.
   * <br>
   */
  public ClearHistorySubview() {
    super();
    setLayout(new BorderLayout(5, 5));
  }

  /**
   * Gets an empty attribute list.
   * <br>
   * Used so we don't receive attribute updates.
   * <br>
   */
  public List<Integer> getAttributeList() {
    return new ArrayList<Integer>();
  }

  /**
   * Sets up the view content.
   * <br>
   * The setup for this view is done here.
   * <br>
   * @param context A reference to a ApplicationContext object.  This object aids in
   *                accessing other UI components, extensions, and utility
   *                functions that don't involve the entire application.
   * @param model   The model to associate with this view.
   *
   * @return Always true.
   */
  public boolean setupView(ApplicationContext context, Model model) {
    currentMH = model.getMH();
    createToolbar();
    createTable(context.getSubAppContext("sam"));

    try {
      // setting up the history request object
      historyRequest = new AlarmHistoryRequest();

      historyRequest.lastNHours = DEFAULT_HIST_HOURS;

      getAlarmHistory();
      long currentDomainID = 0;
      if(currentMH != null) {
        currentDomainID = currentMH.getModelDomainID();
      }

    } catch(Throwable e) {
      ErrorLog.logExceptionWithStack(e);
    }

    return true;
  }

  /**
   * Tells whether the refresh button should be displayed.  We always return
   * true so that the user can refresh the data that has been returned with
   * the current search parameters.
   * <br>
   * @return boolean
   */
  public boolean displayRefreshButton() {
    return true;
  }

  /**
   * Creates the toolbar.
   * <br>
   */
  private void createToolbar() {
    toolBar = new AbstractToolBar() {
      private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent e) {

      }
    };

    toolBar.setBorderPainted(false);
  }

  /**
   * Creates the table.
   * <br>
   * Everything other than the toolbar is created and set here.
   * <br>
   * @param context A reference to a ApplicationContext object.  This object aids in
   *                accessing other UI components, extensions, and utility
   *                functions that don't involve the entire application.
   */
  private void createTable(ApplicationContext context) {
    try {
      TableModelRenderContext managedRenderContext =
        new ClientTableModelRenderContext();
      ParseContext pc = managedRenderContext.getEvaluationContext().
        getParseContext();

      TableConfigFactory tableConfigFactory =
        (TableConfigFactory) ContextFactory.
        getContextObject
        ("com.rendato.util.table.config.tableConfigFactory",
         "sub-application",
         context);

      TableConfig tableConfig =
        tableConfigFactory.newInstance("table-alarmhistory-config",
                                       pc,
                                       context,
                                       "alarm-manager");
      tableModel = new DefaultAttributeTableModel(new ArrayList(), new ArrayList());
      tablePanel = new JTablePanel(tableModel, tableConfig, context);

      // sets the printable name of the panel so TablePrintable can use it
      tablePanel.setPrintableName(ResourceManager.getString(
        "com.ca.sam.client.alarm.AlarmHistoryTab"));

      tablePanel.autoSetColors(false);
      tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));


      JAttributeTable table = (JAttributeTable) tablePanel.getTable();

      table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

      ComponentUtils.setPreferredSize(tablePanel.getScrollPane(), table,
                                      7, 75);

      // putting the filter button in the toolbar
      JPanel topPanel = new JPanel();

      topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));

      filterBtn = new JButton();
      filterBtn.setIcon(StandardLabels.FILTER_ICON);
      filterBtn.setRolloverIcon(StandardLabels.FILTER_ROLLOVER_ICON);
      filterBtn.setDisabledIcon(StandardLabels.FILTER_DISABLED_ICON);
      filterBtn.setToolTipText(getString("filterTT"));
      filterBtn.setEnabled(false);
      filterBtn.addActionListener(this);
      toolBar.add(filterBtn);

      // printing capabilities added
      PrintButton pb = new PrintButton(this, (PrintableComponent)
                                       tablePanel.getTable());
      pb.setBorderPainted(false);
      toolBar.add(pb);

      // exporting capability added
      TableExportButton exportButton = new TableExportButton(tablePanel.
        getTable());
      toolBar.add(exportButton);

      // adding search panel
      JTableSearchPanel searchPanel =
        new JTableSearchPanel((ManagedTableModel) table.getModel());
      searchPanel.setMaximumSize(new Dimension(200, 20));
      searchPanel.setMinimumSize(new Dimension(30, 20));
      searchPanel.setPreferredSize(new Dimension(100, 20));
      toolBar.add(searchPanel);

      progressBar = new StandardProgressBar();
      toolBar.add(progressBar);
      toolBar.addSeparator(new Dimension(5, 20));

      toolBar.setAlignmentX(Component.LEFT_ALIGNMENT);
      topPanel.add(toolBar);

      timeRangeLabel = new JHTMLLabel("");
      timeRangeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
      timeRangeLabel.setHorizontalAlignment(SwingConstants.CENTER);
      topPanel.add(timeRangeLabel);

      tablePanel.add(topPanel, BorderLayout.NORTH);

      // Add the tablePanel to the subview
      add(tablePanel, BorderLayout.CENTER);

    } catch(Throwable e) {
      ErrorLog.logExceptionWithStack(e);
    }

  }

  /**
   * Returns the value contained within the resource specified by tag.
   * <br>
   * @param tag A key to a value in the file.
   *
   * @return A string contained by the resource specified by tag.
   */
  private static String getString(String tag) {
    return ResourceManager.getString(
      AlarmHistoryTabPanel.class,
      tag);
  }

  /**
   * Sets the message of the time range label.
   * <br>
   * @param message The message that the label will become set to.
   */
  private void setMessage(String message) {
    StringBuffer buf = new StringBuffer(100);
    buf.append("<html><center><b>");
    buf.append(message);
    buf.append("</b></center></html>");
    timeRangeLabel.setText(buf.toString());
  }

  /**
   * Requests the alarm history.
   * <br>
   */
  private void getAlarmHistory() {
    filterBtn.setEnabled(false);
    progressBar.setIndeterminate(true);
    setMessage(ResourceManager.formatString(
      AlarmHistoryTabPanel.class,
      "retrieving",
      new Object[]{getTimeRangeString(null)}));

    final CsModelHandle mh = currentMH;
    final AlarmHistoryRequest histReq = historyRequest;
    final int seq = ++requestSeq;

    // make an HTTP call to the server to get the history
    ThreadPool.addToGlobalQueue(new ThreadTask() {
      public void performTask() {
        List<Alarm> alarmList = new ArrayList<Alarm>();
        String error = null;
        HttpConnection connection = null;
        ObjectInputStream ois = null;
        Inflater inf = null;
        try {
          String request = "alarm/getAlarmHistory?queuemh=" + mh;
          URL url = new URL(HttpMethod.getURLBase(), request);
          connection = HttpConnectionManager.getNewConnection(url);
          PostMethod method = new PostMethod(url);
          method.setRequestBody(histReq);
          int statusCode = method.execute(connection);
          if(statusCode == 200) {
            InputStream is = method.getResponseBodyAsStream();
            if(Compressor.getCompressionLevel() != 0) {
              inf = new Inflater();
              is = new DecompressInputStream(is,
                                             inf,
                                             Compressor.getCompressBufSize());
            }
            ois = new ObjectInputStream(is);
            // the server ends the alarm stream with a null object
            while(true) {
              Alarm alarm = (Alarm) ois.readObject();
              if(alarm == null)
                break;
              // ticket number attribute
              String ticketId = (String)
                alarm.getValueByAttrID(AlarmAttrID.TICKET_ID);
              // Create TicketUrl HREF link if TicketNum displayed.
              if((ticketId != null) && (ticketId.length() > 0)) {
                // ticket URL attribute
                String ticketUrl = (String)
                  alarm.getValueByAttrID(AlarmAttrID.TICKET_URL);
                if((ticketUrl != null) && (ticketUrl.length() > 0)) {
                  String ticketNum;
                  try {
                    int numStartIdx = ticketId.indexOf("@");
                    if(numStartIdx != -1) {
                      ticketNum = ticketId.substring(numStartIdx + 1);
                    }
                    else {
                      ticketNum = new String(ticketId);
                    }
                  }
                  catch(Throwable e) {
                    ticketNum = new String(ticketId);
                  }
                  String urlTag = "<a href=\"" + ticketUrl + "\">" + ticketNum +
                    "</a>";
                  // ticket number HREF attribute
                  alarm.setValueByAttrID(AlarmAttrID.TICKET_ID_URL,
                                         urlTag);
                }
              }
              alarmList.add(alarm);
            }
          }
          else
            error = HttpStatus.getStatusText(statusCode);
        }
        catch(Throwable e) {
          ErrorLog.log("getAlarmHistory request failed: " +
                       HttpUtils.getExceptionText(e));
          error = HttpUtils.getExceptionText(e);
        }
        finally {
          try {
            if(ois != null)
              ois.close();
          }
          catch(Throwable e) {
          }
          if(inf != null)
            inf.end();
          if(connection != null)
            connection.close();
        }
        final String ferror = error;

        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if(mh == currentMH && seq == requestSeq)
              populateTable(alarmList, ferror);
          }
        });
      }

      public String getName() {
        return "AlarmHistoryTabPanel";
      }
    });
  }

  /**
   * Populates the table.
   * <br>
   * @param alarmList The list of alarms which will populate the table
   * @param error     The response gained from the request made
   */
  private void populateTable(List<Alarm> alarmList, String error) {
    filterBtn.setEnabled(true);
    progressBar.setIndeterminate(false);
    tableModel.removeAllRows();
    String message = null;
    if(error != null) {
      message = ResourceManager.formatString(
        AlarmHistoryTabPanel.class,
        "reqFailed",
        new Object[]{error});
    }
    else {
      // replace the attribute column map if needed
      if(alarmList.size() > 0) {
        AttributeColumnMap acm = alarmList.get(0).getAttrColumnMap();
        if(!acm.equals(tableModel.getAttrColumnMap()))
          tableModel.replaceAttributeColumnMap(acm);
      }
      tableModel.addRowsAndFire(alarmList);
      message = ResourceManager.formatString(
        AlarmHistoryTabPanel.class,
        "histRange",
        new Object[]{Integer.toString(alarmList.size()),
                     getTimeRangeString(null)});
    }

    setMessage(message);
  }

  /**
   * Gets the time range string.
   * <br>
   * Consider this the formatted time that is displayed in the time range label
   * <br>
   * @param buf A StringBuffer object.  If it is null, this method will
   *            instantiate an empty StringBuffer instead
   * @return The formatted string if a new buffer was created, otherwise null.
   */
  private String getTimeRangeString(StringBuffer buf) {
    boolean newBuf = buf == null;
    if(buf == null)
      buf = new StringBuffer(50);

    SimpleDateFormat dateFormat = (SimpleDateFormat) _dateFormat.clone();
    dateFormat.applyPattern(TimeFilterDialog.DEFAULT_DATE_FORMAT.toPattern() +
                            " " +
                            TimeFilterDialog.getPreferredTimeFormatStr(true));

    Date startTime = historyRequest.startTime;
    Date endTime = historyRequest.endTime;
    if(historyRequest.lastNHours > 0) {
      startTime = new Date(System.currentTimeMillis() -
                           (historyRequest.lastNHours * 3600000L));
      endTime = null;
    }
    buf.append(dateFormat.format(startTime));
    buf.append(" - ");
    if(endTime == null)
      buf.append(ResourceManager.getString(
        EscalationPoliciesDialog.class, "now"));
    else
      buf.append(dateFormat.format(endTime));
    return newBuf ? buf.toString() : null;
  }

  /**
   * Brings up and uses a filter dialog.
   * <br>
   */
  private void setFilter() {
    TimeFilterDialog d =
      new TimeFilterDialog(SwingUtilities.getWindowAncestor(this),
                           getString("filterTitle"),
                           historyRequest.startTime,
                           historyRequest.endTime,
                           historyRequest.lastNHours);
    d.setVisible(true);
    if(d.wasFilterChanged()) {
      historyRequest = new AlarmHistoryRequest();
      historyRequest.lastNHours = d.getNewLastNHours();
      historyRequest.startTime = d.getNewStartDate();
      historyRequest.endTime = d.getNewEndDate();
      getAlarmHistory();
    }
  }

  /**
   * Called when a button is clicked.
   * <br>
   * @param e The ActionEvent that occurred
   */
  public void actionPerformed(ActionEvent e) {
    if(e.getSource() == filterBtn)
      setFilter();
  }

  /**
   * Called when the view's visibility is changed.
   * <br>
   * @param visible True opens, False hides.
   */
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    if(firstTime && visible) {
      firstTime = false;   // only get the data the first time
      getAlarmHistory();
    } // we don't register a listener for alarm changes
  }

  /**
   * refresh(): Force view refresh
   */
  public void refresh() {
    getAlarmHistory();
  }

  /**
   * Called when an attribute has been modified.
   * <br>
   * This is implemented from com.rendato.spectrum.app.topo.common.repository.ModelListener
   * <br>
   * @param mh         Unique handle identifying the modified model.
   * @param attrID     Unique ID of the modified attribute.
   * @param prevValue  The previous value of the attribute.
   * @param newValue   The new value of the attribute.
   */
  public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue,
                               Object newValue) {
    getAlarmHistory();
  }

  /**
   * We don't care about this data
   */
  public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
    return false;
  }

  /**
   * Outputs the passed object to the logger.
   * <br>
   * @param s The object to be logged.
   */
  private void log(Object s) {
    DebugLog.log(s.toString());
  }

  /**
   * Handle cleanup business for the view.
   * <br>
   */
  public void dispose() {
    if(modelRep != null && currentMH != null)
      modelRep.stopListening(currentMH, this);
    currentMH = null;
    super.dispose();
  }

  /**
   * Called when a model lock is lost.
   * This is not needed since there are no attributes involved.
   */
  public void modelLockLost(CsModelHandle mh, String reason) { }

}
