/*
 * Shows the alarm history of the selected service in a table, with a filter button, print and
 * export buttons, a search filter panel, a progress bar and a line giving the time range or an
 * error. When update sees a newly selected model handle, it resets the request to the last 24
 * hours and calls getAlarmHistory. That method posts the request over HTTP on a pooled thread,
 * reads serialized Alarm objects from a possibly compressed response, and adds a link value for
 * alarms with ticket data. Results return on the Swing event thread to populateTable, but only if
 * the same handle is still current. The filter button opens a time range dialog and repeats the
 * request when the range changes.
 */
package com.ca.sam.client.alarm;

import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.Compressor;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.DecompressInputStream;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.net.http.HttpConnection;
import com.rendato.util.net.http.HttpConnectionManager;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.net.http.HttpStatus;
import com.rendato.util.net.http.PostMethod;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.escalation.EscalationPoliciesDialog;
import com.ca.sam.client.util.TimeFilterDialog;
import com.ca.sam.common.AlarmHistoryRequest;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.Inflater;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * History Tab Panel
 *
 */

public class AlarmHistoryTabPanel extends ServiceStatusTabPanel
    implements ActionListener, Disposable
{

	/** serialVersionUID property*/
	private static final long serialVersionUID = 1L;
	
	
	// Default time range for alarm history query
    private static final int DEFAULT_HIST_HOURS = 24;

    private JTablePanel tablePanel;
    /**
     * Created with no columns. populateTable installs the column map of the first alarm returned.
     */
    private DefaultAttributeTableModel tableModel;

    /**
     * The handle whose history is shown or being fetched. It is compared by reference when results
     * return, and clear sets it to null.
     */
    private CsModelHandle currentMH;
    /**
     * The current time range. A positive lastNHours overrides startTime and endTime, both when
     * sending and when showing the range.
     */
    private AlarmHistoryRequest historyRequest;
    
    /**
     * Shows progress, counts and errors as bold, centered HTML.
     */
    private JHTMLLabel timeRangeLabel;
    private StandardProgressBar progressBar;
    private JButton filterBtn;

    /**
     * Serves only as a template. getTimeRangeString works on a clone, so applying a pattern never
     * changes this instance.
     */
    private final SimpleDateFormat _dateFormat = new SimpleDateFormat();
    
    public AlarmHistoryTabPanel(ApplicationContext appContext, String id)
    {
        super(appContext.getSubAppContext("sam"), id, ServiceStatusItem.LANDSCAPE_SERVICE);
        try {
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
            TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
            TableConfig tableConfig = tableConfigFactory.newInstance("table-alarmhistory-config", pc, context, "alarm-manager");

            tableModel = new DefaultAttributeTableModel(new ArrayList(), new ArrayList());
            tablePanel = new JTablePanel(tableModel, tableConfig, context);
            tablePanel.setPrintableName(ResourceManager.getString("com.ca.sam.client.alarm.AlarmHistoryTab"));
            tablePanel.autoSetColors(false);
            
            // Tool bar placed at the top of the table panel
            JToolBar toolBar = new JToolBar();
            toolBar.setBorderPainted(false);
            toolBar.setFloatable(false);
            toolBar.setRollover(true);

            // Filter button for choosing time range
            filterBtn = new JButton();
            filterBtn.setIcon(StandardLabels.FILTER_ICON);
            filterBtn.setRolloverIcon(StandardLabels.FILTER_ROLLOVER_ICON);
            filterBtn.setDisabledIcon(StandardLabels.FILTER_DISABLED_ICON);
            filterBtn.setToolTipText(getString("filterTT"));
            // Disabled until the first fetch completes, so the filter dialog cannot open before
            // update has created a history request.
            filterBtn.setEnabled(false);
            filterBtn.addActionListener(this);
            toolBar.add(filterBtn);

            PrintButton pb = new PrintButton(this, (PrintableComponent)tablePanel.getTable());
            pb.setBorderPainted(false);
            toolBar.add(pb);

            TableExportButton exportButton = new TableExportButton(tablePanel.getTable());
            toolBar.add(exportButton);

            // Search filters for table data
            toolBar.add(tablePanel.createFilterPanel());

            // Show progress when getting Alarm History
            progressBar = new StandardProgressBar();
            toolBar.add(progressBar);

            // Put the tool bar and the time range label in one panel at top
            JPanel topPanel = new JPanel();
            // A vertical box holds the tool bar on the first line and the time range label beneath
            // it.
            topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));

            // Both children share the same X alignment so BoxLayout lines them up. The label
            // centers its own text inside its width.
            toolBar.setAlignmentX(Component.LEFT_ALIGNMENT);
            topPanel.add(toolBar);

            // Time range label is 2nd line, centered
            timeRangeLabel = new JHTMLLabel("");
            timeRangeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            timeRangeLabel.setHorizontalAlignment(JLabel.CENTER);
            topPanel.add(timeRangeLabel);

            // Add top panel to main panel
            tablePanel.add(topPanel, BorderLayout.NORTH);
            add(tablePanel);
        } catch(Throwable e) {
            // Any failure is only logged, not rethrown, so the constructor returns whether or not
            // every part was built.
            ErrorLog.logExceptionWithStack(e);
        }
    }

    private static String getString(String tag)
    {
        // Looks up the tag in this class's resource bundle.
        return ResourceManager.getString(AlarmHistoryTabPanel.class, tag);
    }

    /**
     * @see com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel#update(com.rendato.spectrum.app.swing.tab.render.TabRenderContext)
     */
    public void update(TabRenderContext renderCtx)
    {
        // model handle of the selected service
        CsModelHandle newMH = (CsModelHandle)renderCtx.getAttrValue(AttributeID.SELECTED_MH);
        // Only a non-null handle that differs from the current one starts a fetch, so reselecting
        // the same service keeps the table and its filter. A new service always starts from the
        // 24-hour default, which discards any earlier filter.
        if(newMH != null && (currentMH == null || !newMH.equals(currentMH))){
            currentMH = newMH;
            historyRequest = new AlarmHistoryRequest();
            historyRequest.lastNHours = DEFAULT_HIST_HOURS;
            // Get history from default time range
            getAlarmHistory();
        }
        // With no current handle, the status border is set for domain 0.
        long currentDomainID = 0;
        if (currentMH != null) {
            currentDomainID = currentMH.getModelDomainID();
        }
        setStatusBorder(currentDomainID);
    }

    private void setMessage(String message)
    {
        StringBuffer buf = new StringBuffer(100);
        // The message is wrapped in HTML so the label renders it bold and centered.
        buf.append("<html><center><b>");
        buf.append(message);
        buf.append("</b></center></html>");
        timeRangeLabel.setText(buf.toString());
    }

    private void getAlarmHistory()
    {
        // The button stays disabled until populateTable runs, so the user cannot start a second
        // filter request while one is in flight.
        filterBtn.setEnabled(false);
        progressBar.setIndeterminate(true);
        // Message may include time range after setting filter

        setMessage(ResourceManager.formatString(AlarmHistoryTabPanel.class,
                                                "retrieving",
                                                new Object[]{ getTimeRangeString(null) }));

        // Copies the fields into finals, so the background task keeps the handle and request of
        // this call even if update or setFilter replace them meanwhile.
        final CsModelHandle mh = currentMH;
        final AlarmHistoryRequest histReq = historyRequest;
        // The network work runs on the global thread pool, off the Swing event thread.
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {

                final List<Alarm> alarmList = new ArrayList<Alarm>();
                String error = null;
                HttpConnection connection = null;
                try {
                	// The handle goes in the query string of a URL relative to the HTTP base. The
                	// history request object is posted as the body.
                	String request = "alarm/getAlarmHistory?mh="+mh;
                    URL url = new URL(HttpMethod.getURLBase(), request);
                    connection = HttpConnectionManager.getNewConnection(url);
                    PostMethod method = new PostMethod(url);
                    method.setRequestBody(histReq);
                    int statusCode = method.execute(connection);
                    // Only status 200 is read as data. Any other code becomes the status text
                    // shown as the error.
                    if(statusCode == 200) {
                        InputStream is = method.getResponseBodyAsStream();
                        Inflater inf = null;
                        // A non-zero compression level means the response is deflated, so the
                        // stream is wrapped to inflate it using the shared buffer size.
                        if (Compressor.getCompressionLevel() != 0) {
                    		inf = new Inflater();
                    		is = new DecompressInputStream(is, inf, Compressor.getCompressBufSize());
                    	}
                        ObjectInputStream ois = null;
                        try {
                    	ois = new ObjectInputStream(is);
                        // Reads until a null object arrives, which marks the end of the list. A
                        // read error or bad cast leaves the loop through the outer catch.
                        while(true) {
                            Alarm alarm = (Alarm)ois.readObject();
                            if(alarm == null){
                                break;
                            }
                            // Add a link tag built from the ticket id and the ticket URL
                            String ticketId = (String) alarm.getValueByAttrID(AlarmAttrID.TICKET_ID);
                            // A link value is made only when both the ticket id and the ticket URL
                            // are non-empty.
                            if(ticketId != null && ticketId.length() > 0) {
                            	String ticketUrl = (String) alarm.getValueByAttrID(AlarmAttrID.TICKET_URL);
                                if(ticketUrl != null && ticketUrl.length() > 0) {
                                	String ticketNum;
                                        try {
                                        	//TICKETID@TICKETNUM
                                        	int numStartIdx = ticketId.indexOf("@");
                                        	// The text after the first @ becomes the link text: an
                                        	// id of X@42 shows 42. An id with no @ is shown whole.
                                        	if(numStartIdx != -1){
                            					ticketNum = ticketId.substring(numStartIdx + 1);
                                        	} else {
                                        		 ticketNum = new String(ticketId);
                                        	}
                                        } catch (Throwable e) {
                                            // Any failure while splitting falls back to the whole
                                            // id.
                                            ticketNum = new String(ticketId);
                                        }
                                	// Stored under TICKET_ID_URL as an HTML anchor, with the URL
                                	// as target and the extracted number as text.
                                	String urlTag = "<a href=\"" + ticketUrl + "\">" + ticketNum + "</a>";
                                    alarm.setValueByAttrID(AlarmAttrID.TICKET_ID_URL, urlTag);
                                }
                            }
                            // Alarms without ticket data are still added to the list.
                            alarmList.add(alarm);
                        }
                        } finally {
                            try {
                                // Closing the object stream also closes the stream it wraps. If
                                // the object stream was never built, the raw stream is closed
                                // instead.
                                if(ois != null){
                                    ois.close();
                                } else {
                                    is.close();
                                }
                            } finally {
                                if(inf !=null){
                                	// Releases the Inflater's native resources even if closing the
                                	// stream throws.
                                	inf.end();
                                }
                            }
                        }
                    } else {
                        error = HttpStatus.getStatusText(statusCode);
                    }
                } catch (Throwable e) {
                    // Any exception, such as a failed connect or a bad object, is logged and
                    // becomes the error text. Alarms read before the failure are not shown,
                    // because populateTable ignores the list when an error is set.
                    ErrorLog.log("getAlarmHistory request failed: "+HttpUtils.getExceptionText(e));
                    error = HttpUtils.getExceptionText(e);
                } finally {
                    if(connection != null) {
                        // The connection is closed on every path, whether the request succeeded or
                        // failed.
                        connection.close();
                    }
                }
                // Populate table model and dialog label in Swing event thread so table sees all events
                // on screen at once, not one at a time
                final String ferror = error;
                // The table and the label are updated together on the event thread, so the table
                // receives all rows at once.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The reference comparison drops results when the selection changed or
                        // clear ran while the request was in flight. update keeps the same
                        // instance when the same handle is reselected, so the check still passes
                        // in that case.
                        if (mh == currentMH) {
                            populateTable(alarmList, ferror);
                        }
                    }
                });
            }
            /**
			 * 
			 * @see com.rendato.util.thread.ThreadTask#getName()
			 */
			public String getName()
			{
				// Name under which the thread pool reports this task.
				return "AlarmHistoryTabPanel";
			}
        });
    }

    // Add alarms to the table model
    private void populateTable(List<Alarm> alarmList, String error)
    {
        // Re-enables filtering and stops the progress bar for both success and failure.
        filterBtn.setEnabled(true);
        progressBar.setIndeterminate(false);
        // Old rows are removed first, so a failed request leaves the table empty with only the
        // error message shown.
        tableModel.removeAllRows();
        String message = null;
        if(error != null){
            message = ResourceManager.formatString(AlarmHistoryTabPanel.class, "reqFailed", new Object[]{ error });
        } else {
            // An empty result keeps the existing columns. Otherwise the first alarm's column map
            // replaces the table's when they differ, which on the first fetch supplies every
            // column.
            if(alarmList.size() > 0){
                AttributeColumnMap acm = alarmList.get(0).getAttrColumnMap();
                if(!acm.equals(tableModel.getAttrColumnMap())){
                    tableModel.replaceAttributeColumnMap(acm);
                }
            }
            tableModel.addRowsAndFire(alarmList);
            // The message holds the row count and the range, for example 12 alarms over a range
            // ending in the now text.
            message = ResourceManager.formatString(AlarmHistoryTabPanel.class, "histRange", new Object[]{ Integer.toString(alarmList.size()), getTimeRangeString(null) });
        }
        setMessage(message);
    }
    
    // Print time range based on history request, if filter panel has changed things
    private String getTimeRangeString(StringBuffer buf)
    {
        // When the caller supplies a buffer, the text is appended and null is returned. With null,
        // a new buffer is made and its text returned.
        boolean newBuf = (buf == null);
        if(buf == null){
            buf = new StringBuffer(50);
        }
        // Works on a clone because applyPattern would otherwise change the shared format instance.
        SimpleDateFormat dateFormat = (SimpleDateFormat)_dateFormat.clone();
        // The pattern is the dialog's default date pattern followed by the preferred time format.
        dateFormat.applyPattern(TimeFilterDialog.DEFAULT_DATE_FORMAT.toPattern() + " " + TimeFilterDialog.getPreferredTimeFormatStr(true));
        Date startTime = historyRequest.startTime;
        Date endTime = historyRequest.endTime;
        // A relative range takes precedence over explicit dates. With lastNHours 24, the start is
        // the current time minus 24 × 3,600,000 = 86,400,000 ms, and the end shows as now. The
        // long cast keeps the multiplication out of int range.
        if(historyRequest.lastNHours > 0) {
            startTime = new Date(System.currentTimeMillis() - (long)historyRequest.lastNHours * (60L*60L*1000L));
            endTime = null;
        }
        buf.append(dateFormat.format(startTime));
        buf.append(" - ");
        // A null end in an absolute range also reads as now.
        if(endTime == null) {
            buf.append(ResourceManager.getString(EscalationPoliciesDialog.class,"now"));
        } else {
            buf.append(dateFormat.format(endTime));
        }
        return (newBuf ? buf.toString() : null);
    }

    // Reset history range from dialog settings
    private void setFilter()
    {
        // The dialog opens with the current range, so it shows the active filter.
        TimeFilterDialog d = new TimeFilterDialog(SwingUtilities.getWindowAncestor(this),
                                                  getString("filterTitle"),
                                                  historyRequest.startTime,
                                                  historyRequest.endTime,
                                                  historyRequest.lastNHours);
        d.setVisible(true);
        // Only a changed filter fetches again. The new request is built entirely from the dialog
        // values, and the selected handle stays the same.
        if(d.wasFilterChanged()) {
            // Change history request and re-request it
            historyRequest = new AlarmHistoryRequest();
            historyRequest.lastNHours = d.getNewLastNHours();
            historyRequest.startTime = d.getNewStartDate();
            historyRequest.endTime = d.getNewEndDate();
            getAlarmHistory();
        }
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        // Only the filter button's events are handled; any other source is ignored.
        if (e.getSource() == filterBtn) {
            setFilter();
        }
    }
    
    /**
     * @see com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel#clear()
     */
    public void clear()
    {
        // Setting the handle to null drops any pending results and makes the next update fetch
        // again, even for the same service.
        currentMH = null;
        tableModel.removeAllRows();
    }

    /** 
     * @see com.rendato.spectrum.app.swing.util.Disposable#dispose()
     */
    public void dispose()
    {
        // Set to null after disposing so a second call skips it.
        if(tableModel != null){
            tableModel.dispose();
            tableModel = null;
        }
        Disposer.defaultDispose(this);
    }
}
