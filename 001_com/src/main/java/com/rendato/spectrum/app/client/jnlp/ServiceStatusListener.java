package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.client.util.ClientUpdateListener;
import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.swing.panel.JStatusBarPanel;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.ClientDomainStatus;
import com.rendato.spectrum.app.util.common.ClientDomainUpdate;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.global.VersionResource;
import com.rendato.util.ObjRowList;
import com.rendato.util.log.DebugLog;
import com.rendato.util.net.http.HttpConnectionListener;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.io.IOException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Receive and handle service status messages
 */

public class ServiceStatusListener implements ClientUpdateListener,
		HttpConnectionListener, ContextObject {

	public static String DEBUG_MODULE_NAME = "ServiceStatusListener";

	static {
		DebugLog.addModule(DEBUG_MODULE_NAME, "LISTENER", "Service Listener",
				false);
	}

	public static final String ATTRIBUTE_NAME = "ServiceStatusListener";
	public static final String ATTRIBUTE_SCOPE = "application";

	private String statusLabel = null;

	private boolean redBorder = false;

	private ArrayList<JStatusBarPanel> panelList = new ArrayList<JStatusBarPanel>();

	private boolean started = false;

	private ServiceStateTableModel serviceStateTableModel = null;

	private ServiceStatusItem webServerItem;

	private boolean webServerConnected = true;

	private URL url;

	private static String packageName = "com.rendato.spectrum.app.client.jnlp.";

	private Locale locale = LocaleManager.getApplicationLocale();

	private boolean reInitTable = false;

	private Map<JStatusBarPanel, String> panelLabels = new HashMap<JStatusBarPanel, String>();

	private Set<JStatusBarPanel> downPreviousPanels = new HashSet<JStatusBarPanel>();

	private Set<JStatusBarPanel> downWebPreviousPanels = new HashSet<JStatusBarPanel>();

	private Thread memoryTracker = null;

	// ******************************************************
	// Memory overload logic
	// ******************************************************
	// the first time usage reaches 80% a popup is shown;
	// later checks above 80% show a status bar message,
	// which is cleared once usage drops below 80%

	double totMem;
	double freeMem;
	double heapLim;
	double usedMem;
	double usage;
	private boolean firstTimeMemOverload = true;
	private boolean PrevMemOverloadState = false;

	private NumberFormat numberFormat;

	private ServerStatusDialog serviceDialog;

	/**
	 * Checks if total memory used is exceeding 80% of the max VM heap memory
	 * limit - goes to sleep in between checks and checks every 1 minute
	 */
	private class ConsoleMemoryTracker implements Runnable {

		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						getMemUsage();
						// The threshold is inclusive: exactly 80 counts as high.
						if (usage >= 80) {
							updateMemUsage(true);
						} else {
							updateMemUsage(false);
						}
					}
				});
				try {
					// Checks run once a minute; an interrupt ends the loop.
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					return;
				}
			}

		}

		private void getMemUsage() {
			totMem = Runtime.getRuntime().totalMemory();
			freeMem = Runtime.getRuntime().freeMemory();
			heapLim = Runtime.getRuntime().maxMemory();
			usedMem = (totMem - freeMem);
			// Usage is a percentage of the maximum heap, not the current heap; 512 MB total with
			// 112 MB free and a 1000 MB maximum gives 400 / 1000 * 100 = 40.
			usage = (usedMem / heapLim) * 100;
		}
	}

	private static final int BYTES_TO_M = 1024 * 1024;

	private String bytesToMbyteString(double bytes) {
		// numberFormat is created in start, before the tracker thread starts. 157286400 bytes
		// gives 150.0 MB with one fraction digit.
		double mbytes = bytes / (double) BYTES_TO_M;
		return numberFormat.format(mbytes) + " MB";
	}

	/**
	 * Pops up a MessageDialog the first time Total Memory used exceeds 80% of
	 * the MAX heap allocated to the application. Afterwards it shows the
	 * current memory used in the status bar while usage stays at or above 80%
	 * and clears that message once usage drops below 80%.
	 * 
	 * @param high
	 *            - the current state of memory usage
	 */
	public void updateMemUsage(boolean high) {

		if (high) {
			// The first overload only shows the popup. Later checks write the status bar, and only
			// while the web server is connected so the lost-web message stays visible.
			if (firstTimeMemOverload) {
				// Cleared before the modal popup: later checks run on the event thread while it is open.
				firstTimeMemOverload = false;
				WindowUtils
						.showMessageDialog(
								ViewRegistry.getMainWindow(),
								ResourceManager
										.formatString(
												packageName
														+ "ServiceStatusListener.MemoryOverloadPopupMsg",
												new Object[] { usage, bytesToMbyteString(usedMem) }, locale),
								"SOI Console",
								JOptionPane.WARNING_MESSAGE);
				PrevMemOverloadState = true;
			} else {
				if (webServerConnected) {
					for (int i = 0; i < panelList.size(); i++) {
						JStatusBarPanel panel = panelList.get(i);
						if (panel != null) {
							panel.setStatusText(ResourceManager
									.formatString(
											packageName
													+ "ServiceStatusListener.MemoryOverloadStatusMsg",
											new Object[] { usage, bytesToMbyteString(usedMem) }, locale));
						}
					}
				}
				PrevMemOverloadState = true;
			}
		} else {
			if (webServerConnected) {
				for (int i = 0; i < panelList.size(); i++) {
					JStatusBarPanel panel = panelList.get(i);
					// The bar is cleared only when the previous check was high, so other status
					// messages are not wiped every minute.
					if (panel != null && PrevMemOverloadState) {
						panel.setStatusText("");
					}
				}
			}
			PrevMemOverloadState = false;
		}
	}

	/**
	 * Constructor: used to retrieve this ServiceStatusListener object
	 */
	public ServiceStatusListener(final ApplicationContext appContext, String id) {
		try {
			// ServerStatusDialog is only constructed here; start later starts it. A failure is
			// printed and construction continues.
			ContextFactory.constructContextObject("ServerStatusDialog", "application",
					appContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Start the listener
	 * 
	 * @param appContext
	 *            Application context
	 */
	public void start(final ApplicationContext appContext) {
		// A second call does nothing while started; stop resets the flag and ends the memory
		// tracker, so start can then run all of its setup again.
		if (!started) {
			started = true;
			numberFormat = NumberFormat.getNumberInstance();
			numberFormat.setMinimumFractionDigits(1);
			numberFormat.setMaximumFractionDigits(1);

			try {

				ClientUpdatePoller updatePoller = (ClientUpdatePoller) ContextFactory
						.getContextObject(
								"com.rendato.client.ClientUpdatePoller",
								"global", appContext);
				// retrieve and save the url
				url = HttpMethod.getURLBase();
				serviceDialog = (ServerStatusDialog) ContextFactory
						.startContextObject("ServerStatusDialog",
								"application", appContext);
				serviceStateTableModel = (ServiceStateTableModel) ContextFactory
						.getContextObject("ServiceStateTableModel", "global",
								appContext);

				ArrayList<ServiceStatusItem> addedRows = new ArrayList<ServiceStatusItem>();
				// The web server row uses the host's hash code as its ID and starts primary and
				// connected.
				webServerItem = new ServiceStatusItem(url.getHost(),
						"com.rendato.spectrum.app.client.jnlp.Web", url
								.getHost().hashCode(), true, true);
				webServerItem.setServerVersion(VersionResource.getAppVersion());
				ServiceLogItem serviceLog = new ServiceLogItem(
						new Date(),
						ResourceManager
								.getString(
										"com.rendato.spectrum.app.client.jnlp.WebConnected",
										locale));
				webServerItem.addLogItem(serviceLog);
				addedRows.add(webServerItem);
				if (debugOn()) {
					log("adding web server now " + webServerItem);
					log("  with log " + serviceLog);
				}
				serviceStateTableModel.addRows(addedRows);
				// register for domain data and connection updates; the landscapes the server
				// answers the registration with are taken in before start returns, so the views
				// built after it know them
				ClientDataUpdate domains = updatePoller.addDataListenerAndWait(this,
						new ClientConfiguration("com.rendato.DomainClientDataModel"), true);
				if (domains != null) {
					dataUpdated(domains);
				}
				updatePoller.addConnectionListener(this);

				// run the console memory tracking
				memoryTracker = new Thread(new ConsoleMemoryTracker());
				memoryTracker.setDaemon(true);
				memoryTracker.start();

			} catch (IOException e1) {
				// Not set up: the next start tries again.
				started = false;
				e1.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// start any services that should be loaded at startup
			List<String> list = ContextFactory
					.getRegisteredContextNames("com.rendato.client.service.");
			Iterator<String> iter = list.iterator();
			String id;
			while (iter.hasNext()) {
				id = iter.next();
				try {
					ContextFactory.getContextObject(id, "global", appContext);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Return true if the service is started
	 * 
	 * @return true if the service is started
	 */
	public boolean isStarted() {
		return started;
	}

	/**
	 * Stop the listener
	 */
	public void stop() {
		if (started) {
			started = false;
			if (memoryTracker != null) {
				memoryTracker.interrupt();
				memoryTracker = null;
			}
		}
	}

	/**
	 * add the status panel to internal status panel list used to update messages
	 * 
	 * @param status
	 *            the panel to get set
	 */
	public void addPanel(JStatusBarPanel status) {
		panelList.add(status);
		// A new panel shows the current status at once.
		updatePanel(status);
	}

	public void removePanel(JStatusBarPanel removePanel) {
		for (int i = 0; i < panelList.size(); i++) {
			JStatusBarPanel panel = panelList.get(i);
			// Panels are matched by identity.
			if (panel != null && panel == removePanel) {
				panelList.remove(removePanel);
				panelLabels.remove(removePanel);
				downPreviousPanels.remove(removePanel);
				downWebPreviousPanels.remove(removePanel);
			}
		}
	}

	/**
	 * show the log entry in the service dialog
	 * 
	 * @param item
	 *            the service
	 */
	private void updateServiceDialog(ServiceStatusItem item) {
		if (serviceDialog != null) {
			serviceDialog.logUpdated(item);
		}
	}

	/**
	 * Update service data
	 * 
	 * @param data
	 *            The service data
	 */
	public void dataUpdated(ClientDataUpdate data) {
		// The update must be a ClientDomainUpdate, the type of the data model registered in start;
		// any other type throws a ClassCastException.
		ClientDomainUpdate domainUpdate = (ClientDomainUpdate) data;
		if (debugOn()) {
			log("IN dataUpdated: " + domainUpdate);
		}
		ArrayList<ServiceStatusItem> addedRows = new ArrayList<ServiceStatusItem>();
		ArrayList<String> deletedRows = new ArrayList<String>();
		ServiceStatusItem rowItem = null;
		ClientDomainStatus domainItem = null;
		ServiceLogItem serviceLog = null;

		List<ClientDomainStatus> domainList = domainUpdate.getNewDomainList();
		if (domainList.size() > 0) {
			for (int i = 0; i < domainList.size(); i++) {
				domainItem = domainList.get(i);
				rowItem = new MyServiceStatusItem(domainItem.getDomainName(),
						domainItem.getServiceNameTag(),
						domainItem.getDomainID(), domainItem.isPrimary(),
						domainItem.isConnected());
				rowItem.setServerVersion(domainItem.getServerVersion());
				serviceLog = new ServiceLogItem(new Date(),
						domainItem.getStatusMessage());
				rowItem.addLogItem(serviceLog);

				if (debugOn()) {
					log("adding server " + rowItem);
					log("    with log " + serviceLog);
				}
				addedRows.add(rowItem);
			}
		}
		domainList = domainUpdate.getChangedDomainList();
		if (domainList.size() > 0) {
			for (int i = 0; i < domainList.size(); i++) {
				domainItem = domainList.get(i);
				// Changed domains are found by ID and tag; one without a row is only logged.
				rowItem = serviceStateTableModel.getServiceByID(new Long(
						domainItem.getDomainID()), domainItem.getServiceNameTag());
				if (rowItem != null) {
					rowItem.setMachineName(domainItem.getDomainName());
					rowItem.setServiceState(domainItem.isPrimary(), domainItem
							.isConnected());
					rowItem.setServerVersion(domainItem.getServerVersion());
					serviceLog = new ServiceLogItem(new Date(),
							domainItem.getStatusMessage());
					rowItem.addLogItem(serviceLog);
					if (debugOn()) {
						log("changing server " + rowItem);
						log("    with log " + serviceLog);
					}
					updateServiceDialog(rowItem);
					WindowBus
							.broadcast(
									null,
									new ServiceStatusChangedMessage(rowItem
											.getServiceName(), rowItem
											.getMachineID().longValue(),
											rowItem.getMachineName(), rowItem
													.getServiceState()));
				} else {
					if (debugOn()) {
						log("row not found for " + domainItem.getDomainID());
					}
				}
			}
			// The table is refreshed once after the whole batch of changes.
			serviceStateTableModel.changeRows();
		}
		domainList = domainUpdate.getRemovedDomainList();
		if (domainList.size() > 0) {
			for (int i = 0; i < domainList.size(); i++) {
				domainItem = domainList.get(i);
				if (debugOn()) {
					log("removing " + domainItem.getDomainID());
				}
				// The row key is the service name tag followed by the domain ID, the same form
				// removeServiceStatusItem uses; tag "svc" with ID 7 gives "svc7".
				deletedRows.add(domainItem.getServiceNameTag() + new Long(domainItem.getDomainID()));
			}
		}

		if (deletedRows.size() > 0) {
			if (debugOn()) {
				log("removing server rows now");
			}
			// Deletions are applied before additions, so a domain that is both removed and new in
			// one update ends up present.
			serviceStateTableModel.removeRows(deletedRows);
		}

		if (addedRows.size() > 0) {
			if (debugOn()) {
				log("adding server rows now");
			}
			// reInitTable is set when the web connection drops, so the first later update that
			// brings new domains rebuilds the domain rows instead of adding beside the old ones;
			// updates with no new domains leave it set.
			if (reInitTable) {
				ServiceStatusItem item = null;
				List<Object> rowsToRemove = new ArrayList<Object>();
				ObjRowList row = null;
				for (int i = 0; i < serviceStateTableModel.getRowCount(); i++) {
					row = serviceStateTableModel.getRowAt(i);
					// Rows built from domain updates are MyServiceStatusItem and are all dropped
					// here; any other row, such as the web server row or rows added through
					// addServiceStatusItem, stays, and if it is in UNKNOWN state it is reset to
					// its previous state and rebroadcast.
					if (row instanceof MyServiceStatusItem) {
						rowsToRemove.add(row.getRowIdentifier());
					} else {
						item = (ServiceStatusItem) row;
						if (null != item.getServiceState()
								&& item.getServiceState().intValue() == ServiceStatusItem.UNKNOWN_STATUS.intValue()) {
							item.resetToPreviousState();
							WindowBus
									.broadcast(
											null,
											new ServiceStatusChangedMessage(
													item.getServiceName(),
													item.getMachineID()
															.longValue(),
													item.getMachineName(),
													item.getServiceState()));
						}
					}
				}
				reInitTable = false;
				serviceStateTableModel.removeRowsAndFire(rowsToRemove);
				// The web server row is appended to the batch so it is added and broadcast again
				// together with the new domain rows.
				addedRows.add(webServerItem);
				serviceStateTableModel.changeRows();
			}
			serviceStateTableModel.addRows(addedRows);

			// A status message is broadcast for every added row, including the web row after a
			// rebuild.
			for (int i = 0; i < addedRows.size(); i++) {
				rowItem = addedRows.get(i);
				WindowBus
						.broadcast(
								null,
								new ServiceStatusChangedMessage(
										rowItem.getServiceName(), rowItem
												.getMachineID().longValue(),
										rowItem.getMachineName(), rowItem
												.getServiceState()));

			}
		}
		updateAllPanels();
	}

	public void addServiceStatusItem(ServiceStatusItem item,
			String statusMessage) {
		if (statusMessage != null) {
			item.addLogItem(new ServiceLogItem(new Date(), statusMessage));
		}
		serviceStateTableModel.addRowAndFire(item);
		updateAllPanels();
	}

	public void removeServiceStatusItem(String serviceName, long id) {
		serviceStateTableModel.removeRowAndFire(serviceName + id);
		updateAllPanels();
	}

	/**
	 * Update status item
	 * 
	 * @param item
	 *            The service that is being updated
	 * @param statusMessage
	 *            The new status message
	 */
	public void updateServiceStatusItem(ServiceStatusItem item,
			String statusMessage, boolean addLogEntry) {
		ServiceStatusItem rowItem = serviceStateTableModel.getServiceByID(item
				.getMachineID(), item.getServiceName());
		if (rowItem != null) {
			if (item.getHostName() != null) {
				rowItem.setMachineName(item.getHostName());
			}
			if (item.getServerVersion() != null) {
				// An empty version string does not overwrite the stored version.
				if (item.getServerVersion().length() > 0) {
					rowItem.setServerVersion(item.getServerVersion());
				}
			}
			if (statusMessage != null) {
				// The message is logged only when addLogEntry is true; otherwise it is dropped.
				if (addLogEntry) {
					ServiceLogItem logItem = new ServiceLogItem(new Date(),
							statusMessage);
					rowItem.addLogItem(logItem);
				}
			}
			// A change is seen when the incoming state is set and differs, or when the labels
			// differ; the incoming label may be null with a state (an online connector has none),
			// and an update with neither (a version) changes neither. A null incoming state
			// leaves the row's state unchanged.
			if ((item.getServiceState() != null && !item.getServiceState()
					.equals(rowItem.getServiceState()))
					|| ((item.getServiceState() != null || item.getServiceStateLabel() != null)
							&& Objects.equals(item.getServiceStateLabel(),
									rowItem.getServiceStateLabel()) == false)) {
				if (item.getServiceState() != null) {
					rowItem.setServiceState(item.getServiceState());
				}
				rowItem.setServiceStateLabel(item.getServiceStateLabel());
				WindowBus.broadcast(null,
						new ServiceStatusChangedMessage(rowItem
								.getServiceName(), rowItem.getMachineID()
								.longValue(), rowItem.getMachineName(), rowItem
								.getServiceState()));
			}
			serviceStateTableModel.changeRows();

			updateServiceDialog(rowItem);
			updateAllPanels();
		}
	}

	public void updateAllPanels() {
		for (int i = 0; i < panelList.size(); i++) {
			JStatusBarPanel panel = panelList.get(i);
			if (panel != null) {
				updatePanel(panel);
			}
		}
	}

	private boolean includeService(ServiceStatusItem rowItem, String machine,
			List<String> allowedTypes) {
		boolean result = false;
		if (rowItem != null) {
			// With a machine filter, a row matches when its machine name starts with the filter,
			// so that name must not be null. A null filter or null type list matches every row.
			if (machine == null
					|| rowItem.getMachineName().startsWith(machine)) {
				String service = rowItem.getServiceName();
				if (allowedTypes == null || (service == null)) {
					result = true;
				} else {
					ListIterator<String> iter = allowedTypes.listIterator();
					while (iter != null && iter.hasNext()) {
						String serviceType = iter.next();
						// A type matches as a substring of the service name, and the first hit is
						// enough.
						if (service.contains(serviceType)) {
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Update the status panel with the current status
	 * 
	 * @param panel
	 *            the status panel JLabel to update the status to
	 */
	public void updatePanel(JStatusBarPanel panel) {
		if (panel == null) {
			return;
		}
		String statusLabel = panelLabels.get(panel);
		boolean downPrevious = downPreviousPanels.contains(panel);
		boolean downWebPrevious = downWebPreviousPanels.contains(panel);
		Integer currentStatus = ServiceStatusItem.UP_STATUS;
		String lostLandscapeString = ResourceManager
				.getString(
						"com.rendato.spectrum.app.client.jnlp.LostLandscapeConnection",
						locale);
		String reLandscapeString = ResourceManager
				.getString(
						"com.rendato.spectrum.app.client.jnlp.ReestablishedLandscapeConnection",
						locale);
		String swLandscapeString = ResourceManager
				.getString(
						"com.rendato.spectrum.app.client.jnlp.SwitchedLandscapeConnection",
						locale);
		ServiceStatusItem rowItem = null;
		boolean statusDown = false;
		boolean statusSwitched = false;
		List<String> allowedTypes = panel.getAllowedTypes();
		String machine = panel.getMachineName();
		for (int i = 0; i < serviceStateTableModel.getRowCount(); i++) {
			rowItem = serviceStateTableModel.getService(i);
			if (includeService(rowItem, machine, allowedTypes)) {
				if (!rowItem.isConnected()) {
					statusDown = true;
				}
				if (!rowItem.isPrimary()) {
					statusSwitched = true;
				}
			}
		}
		// A switched service takes precedence: switched and down shows the lost message with DOWN
		// status, and switched alone shows the switched message with SECONDARY status. Both set
		// downPrevious so the next all-clear shows the reestablished message once.
		if (statusSwitched) {
			if (statusDown) {
				downPrevious = true;
				statusLabel = lostLandscapeString;
				currentStatus = ServiceStatusItem.DOWN_STATUS;
			} else {
				downPrevious = true;
				statusLabel = swLandscapeString;
				currentStatus = ServiceStatusItem.SECONDARY_STATUS;
			}
		} else if (statusDown) {
			downPrevious = true;
			statusLabel = lostLandscapeString;
			currentStatus = ServiceStatusItem.DOWN_STATUS;
		} else if (downPrevious) {
			statusLabel = reLandscapeString;
			downPrevious = false;
		}

		// A lost web connection overrides any landscape label and status and turns the border red
		// until the connection returns.
		if (webServerConnected == false) {
			downWebPrevious = true;
			redBorder = true;
			String lostWebString = ResourceManager.getString(
					"com.rendato.spectrum.app.client.jnlp.LostWebConnection",
					locale);
			statusLabel = lostWebString;
			currentStatus = ServiceStatusItem.DOWN_STATUS;
		} else {
			if (downWebPrevious) {
				redBorder = false;
				String reWebString = ResourceManager
						.getString(
								"com.rendato.spectrum.app.client.jnlp.ReestablishedWebConnection",
								locale);
				statusLabel = reWebString;
				downWebPrevious = false;
			}
		}
		// statusLabel, downPrevious and downWebPrevious are kept per panel, so when nothing
		// changes a panel keeps its own previous label; redBorder is shared by all panels.
		panelLabels.put(panel, statusLabel);
		if (downPrevious) {
			downPreviousPanels.add(panel);
		} else {
			downPreviousPanels.remove(panel);
		}
		if (downWebPrevious) {
			downWebPreviousPanels.add(panel);
		} else {
			downWebPreviousPanels.remove(panel);
		}
		panel.setStatusText(statusLabel);
		if (redBorder) {
			panel.setRedBorder();
		} else {
			panel.setNormalBorder();
		}
		if (currentStatus.intValue() == ServiceStatusItem.UP_STATUS.intValue()) {
			panel.setStatusOK();
		} else if (currentStatus.intValue() == ServiceStatusItem.DOWN_STATUS.intValue()) {
			panel.setStatusDown();
		} else if (currentStatus.intValue() == ServiceStatusItem.SECONDARY_STATUS.intValue()) {
			panel.setStatusSwitched();
		}
	}

	/**
	 * Clears the status label on all status panels
	 */
	public void clearStatus() {
		statusLabel = "";
		for (int i = 0; i < panelList.size(); i++) {
			JStatusBarPanel panel = panelList.get(i);
			if (panel != null) {
				panelLabels.put(panel, statusLabel);
				panel.setStatusText(statusLabel);
			}
		}
	}

	/** Ignore these errors. */
	public void dataError(String errorStatus) {
	}

	/** Update connection status change */
	public void connectionStatusChange(final String host, int port,
			String statusText, String serverName, final boolean connected) {
		// Flags, table and panels are changed on the Swing event thread, in the order the
		// notifications arrive.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (connected == false) {
					reInitTable = true;
				}
				// The web row was created with the hash of url.getHost() as its ID, so it is found
				// only when this host string equals that host exactly.
				ServiceStatusItem rowItem = serviceStateTableModel
						.getServiceByID(
								new Long(host.hashCode()),
								"com.rendato.spectrum.app.client.jnlp.Web");
				// The connected flag is recorded even when no web row is found.
				webServerConnected = connected;
				if (rowItem == null) {
				} else {
					rowItem.setMachineName(host);
					rowItem.setConnected(connected);
					ServiceLogItem serviceLog = new ServiceLogItem(
							new Date(),
							connected ? ResourceManager
									.getString(
											"com.rendato.spectrum.app.client.jnlp.WebConnected",
											locale) : ResourceManager
									.getString(
											"com.rendato.spectrum.app.client.jnlp.WebNotConnected",
											locale));
					rowItem.addLogItem(serviceLog);
					if (debugOn()) {
						log("web server change " + rowItem);
						log("    with log " + serviceLog);
					}
					serviceStateTableModel.changeRows();
					updateServiceDialog(rowItem);
					WindowBus
							.broadcast(
									null,
									new ServiceStatusChangedMessage(rowItem
											.getServiceName(), rowItem
											.getMachineID().longValue(),
											rowItem.getMachineName(), rowItem
													.getServiceState()));
				}
				if (connected == false) {
					// This uses the host saved in start, not the host passed to this call.
					serviceStateTableModel.setWebServerStatus(url.getHost()
							.hashCode(), true);
				}
				updateAllPanels();
			}
		});
	}

	protected final boolean debugOn() {
		// The global debug flags are checked first, so disabled logging skips the per-module
		// lookup.
		return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX)
				&& DebugLog.debugOn(DEBUG_MODULE_NAME);
	}

	protected final void log(String text) {
		DebugLog.log(DEBUG_MODULE_NAME, text);
	}

	public static void registerContextObject() {
		ContextFactory.registerContextObject(
				ServiceStatusListener.ATTRIBUTE_NAME,
				ServiceStatusListener.class);
	}

	/**
	 * Method called by other objects in jnlp in order to determine if these
	 * servers which services are currently available so that these services can
	 * be turned on or off depending on their availability.
	 * 
	 * @param serviceType
	 * @return true if at least one of the services is currently available
	 */
	public static boolean anyServersAvailable(String serviceType) {
		// A new default context is created on each call; any failure is printed and reported as no
		// server available.
		DefaultApplicationContext defContext = new DefaultApplicationContext();
		try {
			ServiceStateTableModel stm = (ServiceStateTableModel) ContextFactory
					.getContextObject("ServiceStateTableModel", "global",
							defContext);
			return stm.anyServersAvailable(serviceType);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Method called by other objects in jnlp in order to determine if these a
	 * service is currently available on a server of a landscape so it can
	 * visibily be turned on or off depending on their availability.
	 * 
	 * @param machineID
	 * @return true a service from a server that belongs to a certain landscape
	 *         is currently available
	 */
	public static boolean landscapeServerAvailable(Long machineID) {
		DefaultApplicationContext defContext = new DefaultApplicationContext();
		try {
			ServiceStateTableModel stm = (ServiceStateTableModel) ContextFactory
					.getContextObject("ServiceStateTableModel", "global",
							defContext);
			return stm.landscapeServerAvailable(machineID);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Method called by other objects in jnlp in order to determine if these the
	 * service is currently available on a the associated server or not and if
	 * so with which success.
	 * 
	 * @param serviceType
	 * @param domainID
	 * @return success of the corresponding service
	 */
	public static Integer getServiceStatus(String serviceType, long domainID) {
		// UNKNOWN is returned when the service is not in the table or the lookup fails.
		Integer status = ServiceStatusItem.UNKNOWN_STATUS;
		DefaultApplicationContext defContext = new DefaultApplicationContext();
		try {
			ServiceStateTableModel stm = (ServiceStateTableModel) ContextFactory
					.getContextObject("ServiceStateTableModel", "global",
							defContext);
			ServiceStatusItem item = stm.getServiceByID(new Long(domainID),
					serviceType);
			if (item != null) {
				status = item.getServiceState();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return status;
	}

	public ServiceStateTableModel getServiceStateTableModel() {
		return serviceStateTableModel;
	}

	/**
	 * helper class for dummy table entry (existing servers marked as inactive
	 * as long as there is no feedback but when it's there it shouldn't appear
	 * in the log table)
	 */
	private static class MyServiceStatusItem extends ServiceStatusItem {
		/**
		 * This subclass only marks rows built from domain updates, so a table rebuild can find and
		 * remove them.
		 */
		private static final long serialVersionUID = 1L;

		MyServiceStatusItem(String machineName, String serviceName,
				long machineID, boolean primary, boolean connected) {
			super(machineName, serviceName, machineID, primary, connected);
		}
	}
}
