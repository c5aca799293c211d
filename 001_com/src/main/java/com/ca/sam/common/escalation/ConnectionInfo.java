/*
 * Holds service desk connection settings that are loaded from and saved to an XML file, plus
 * polling and clearing preferences kept only in memory. The path constructor records the file path
 * and calls readConfigFile, which parses the file, copies each element's text into a field,
 * decrypts the password through Encryptor and mirrors the values into the connectInfo map. save
 * writes the same element names back from the fields after encrypting the password, so a saved
 * file reads back the same way. ObjectToXML returns a string built from a different set of fields
 * (flags, interval, ticket statuses) that save never writes. The no-arg constructor leaves both
 * the map and the path unset, and readConfigFile relies on both.
 */
package com.ca.sam.common.escalation;

import com.rendato.spectrum.app.util.xml.UnicodeXMLOutputter;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.util.Encryptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ConnectionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Keys for connectInfo; readConfigFile fills only TYPE, SUBTYPE, SERVER, PORT, USER, PASSWORD,
	 * SSL and POLLASSIGNEE, and no other key is put by this class.
	 */
	public static enum CONNECTINFO {
		TYPE, SUBTYPE, SERVER, PORT, USER, PASSWORD, SSL, CLEARTICKET, CLEARALARM, POLL, POLLINTERVAL, TICKET_STATUS,ALRMCLR_TICKET_STATUS, POLLASSIGNEE
	};

	/**
	 * Created only by the path constructor; after a read, PASSWORD holds the decrypted text and
	 * SSL and POLLASSIGNEE hold "true" or "false".
	 */
	public Map<CONNECTINFO, String> connectInfo;
	private String connType = "";
	/**
	 * These defaults apply only until a file is read; once the file exists, a missing element
	 * becomes "" rather than falling back to them.
	 */
	private String connSrvr = "localhost";
	private String connPort = "8080";
	private String connLICPort = "8080";
	private String connUser = "";
	private String connPasswd = "";
	private String connSubType = "";
	private String connClrAlrmTktStatus = "";

	private boolean connIsSSL = false;

	// flag indicating whether Tickets should be cleared AUTOMATICALLY
	private boolean connClearTicket = false;

	// flag indicating whether Alarms should be cleared AUTOMATICALLY
	private boolean connClearAlarm = false;

	// flag indicating whether Tickets should be POLLED
	private boolean connPoll = true;

	// polling interval
	private Integer connPollIntvl = 60;
	
	// polling assignee flag
	private boolean connPollAssignee = true;

	/**
	 * Both lists stay null until set, and ObjectToXML leaves out their element while they are
	 * null.
	 */
	private List<String> tktStatuses = null;
	private List<String> selTktStatuses = null;
	/**
	 * False only when the file was missing at construction; a parse error still leaves it true
	 * because readConfigFile returns true from its catch path.
	 */
	private boolean bCfg = false;
	private String configFilePath;

	// Diag spew for service desk connections
	private static String DEBUG_MODULE_NAME = "ConnectionInfo";
	static {
		// Runs once when the class loads, so the module is registered before any instance calls
		// debugOn.
		DebugLog.addModule(DEBUG_MODULE_NAME, "CONNECTIONINFO", "Connection Info", false);
	}

	private boolean debugOn() {
		// Needs both a global debug level and this module's switch; callers test it first so the
		// log string is never concatenated when debugging is off.
		return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) && DebugLog.debugOn(DEBUG_MODULE_NAME);
	}

	private void log(Object o) {
		DebugLog.log(DEBUG_MODULE_NAME, (o != null ? o.toString() : "NULL"));
	}

	// Global Attributes Constants
	public static final String ATTRIBUTE_SCOPE = "global";
	public static final String ATTRIBUTE_NAME = "com.ca.sam.manager.config.ConnectionInfo";
	public static String ABSOLUTE_CFG_FILE_PATH;

	public ConnectionInfo() {
	}

	public ConnectionInfo(String fullFilename) {
		connectInfo = new HashMap<ConnectionInfo.CONNECTINFO, String>();
		setConfigFile(fullFilename);
		bCfg = readConfigFile();
	}

	public Map<CONNECTINFO, String> getConnectionInfoMap() {
		return connectInfo;
	}

	/******************************************************************************
	 * Read serviceDesk values from the config file
	 *
	 * @return false if the config file does not exist, true otherwise
	 *         *****************************************************************************
	 */
	public boolean readConfigFile() {
		// Stays true on any exception, so only a missing file gives false.
		boolean retval = true;
		try {
			if (debugOn()) {
				log("ConnectionInfo(readConfigFile): START...configfile=" + configFilePath);
			}
			File file = new File(configFilePath);
			if (file.exists()) {
				SAXBuilder builder = new SAXBuilder();
				// never load external entities or DTDs
				builder.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				Document doc = null;
				doc = builder.build(file);
				Element root = doc.getRootElement();

				// getChildTextNormalize gives null for an absent element and otherwise trimmed
				// text with inner whitespace collapsed.
				connType = root.getChildTextNormalize("svcdsk-type");
				if (debugOn()) {
					log("ConnectionInfo(readConfigFile): svcdskType=" + connType);
				}
				if (connType == null)
					connType = "";
				else {
					// The sub-type attribute is read only when the type element exists; an absent
					// attribute ends as "".
					connSubType = root.getChild("svcdsk-type").getAttributeValue("sub-type");
					if (connSubType == null || connSubType.length() < 0)
						connSubType = "";
				}

				connSrvr = root.getChildTextNormalize("svcdsk-host");
				if (debugOn()) {
					log("ConnectionInfo(readConfigFile): svcdskSrvr=" + connSrvr);
				}
				if (connSrvr == null)
					connSrvr = "";

				connPort = root.getChildTextNormalize("svcdsk-port");
				if (debugOn()) {
					log("ConnectionInfo(readConfigFile): svcdskPort=" + connPort);
				}
				if (connPort == null)
					connPort = "";

				connLICPort = root.getChildTextNormalize("svcdsk-LICport");
				if (debugOn()) {
					log("ConnectionInfo(readConfigFile): svcdskLICPort=" + connLICPort);
				}
				if (connLICPort == null)
					connLICPort = "";

				connUser = root.getChildTextNormalize("svcdsk-user");
				if (debugOn()) {
					log("ConnectionInfo(readConfigFile): svcdskUser=" + connUser);
				}
				if (connUser == null)
					connUser = "";

				// The stored password is encrypted; an absent or empty element yields "" without
				// calling decrypt, and a decrypt failure also yields "".
				String sdPass = root.getChildTextNormalize("svcdsk-psswd");
				if (sdPass != null && !sdPass.isEmpty())
					connPasswd = decryptPasswordAsString(sdPass);
				else
					connPasswd = "";

				String isSSLStr = root.getChildTextNormalize("svcdsk-isSSL");
				// Only the exact text "true" enables SSL; "TRUE", "yes" or an absent element all
				// give false.
				connIsSSL = "true".equals(isSSLStr) ? true : false;
				if (debugOn()) {
					log("ConnectionInfo(readConfigFile): svcdskIsSSL=" + isSSLStr);
				}
				
				String pollAssigneeStr = root.getChildTextNormalize("svcdsk-poll-assignee");
				if (pollAssigneeStr != null)
				{
					// The opposite default from SSL: only the exact text "false" turns it off, and
					// an absent element keeps the current value, true by default.
					connPollAssignee = pollAssigneeStr.equals("false") ? false : true;
				}
				if (debugOn()) {
					log("ConnectionInfo(readConfigFile): pollAssigneeStr=" + pollAssigneeStr);
				}

				// The LIC port is read into its field but never put into the map.
				connectInfo.put(CONNECTINFO.TYPE, connType);
				connectInfo.put(CONNECTINFO.SUBTYPE, connSubType);
				connectInfo.put(CONNECTINFO.SERVER, connSrvr);
				connectInfo.put(CONNECTINFO.PORT, connPort);
				connectInfo.put(CONNECTINFO.USER, connUser);
				connectInfo.put(CONNECTINFO.PASSWORD, connPasswd);
				connectInfo.put(CONNECTINFO.SSL, Boolean.toString(connIsSSL));
				connectInfo.put(CONNECTINFO.POLLASSIGNEE, Boolean.toString(connPollAssignee));
			} else {
				if (debugOn()) {
					log("ConnectionInfo(readConfigFile): Service Desk Configuration file does not exist!");
				}
				retval = false;
			}
		} catch (Throwable e) {
			// After an exception, the fields read so far keep their new values, but the map puts
			// at the end are skipped.
			ErrorLog.logException("ConnectionInfo(readConfigFile): Error getting SD config info: ", e, true);
		}

		return retval;
	} // end readConfigFile

	/**
	 * Builds the elements in a fixed order; for example, with clearing off and selected statuses
	 * ["Open"], it starts
	 * <root><hlpdsk-autoClearTicket>false</hlpdsk-autoClearTicket><hlpdsk-ticketStatus><status>Open</status></hlpdsk-ticketStatus>.
	 */
	public String ObjectToXML() {
		Element root = new Element("root");
		Element elem = new Element("hlpdsk-autoClearTicket");
		String autoClearTktStr = new String(connClearTicket ? "true" : "false");
		elem.setText(autoClearTktStr);
		root.addContent(elem);
		if (selTktStatuses != null) {
			elem = new Element("hlpdsk-ticketStatus");
			for (String str : selTktStatuses) {
				Element chldElem = new Element("status");
				chldElem.setText(str);
				elem.addContent(chldElem);
			}
			root.addContent(elem);
		}

		// auto clear alarm flag
		String autoClearAlrmStr = new String("");
		elem = new Element("hlpdsk-autoClearAlarm");
		autoClearAlrmStr = connClearAlarm ? "true" : "false";
		elem.setText(autoClearAlrmStr);
		root.addContent(elem);

		// ticket status for alarm clear
		elem = new Element("hlpdsk-clrAlrmTicketStatus");
		elem.setText(connClrAlrmTktStatus);
		root.addContent(elem);

		// POLL flag
		String pollStr = new String("");
		elem = new Element("hlpdsk-poll");
		pollStr = connPoll ? "true" : "false";
		elem.setText(pollStr);
		root.addContent(elem);

		// POLL interval
		elem = new Element("hlpdsk-pollIntvl");
		// Always written, as "60" unless the setter changed it.
		elem.setText(connPollIntvl.toString());
		root.addContent(elem);

		if (tktStatuses != null) {
			elem = new Element("tktStatuses");
			for (String str : tktStatuses) {
				Element chldElem = new Element("status");
				chldElem.setText(str);
				elem.addContent(chldElem);
			}
			root.addContent(elem);
		}

		Document doc = new Document(root);
		XMLOutputter serializer = new XMLOutputter();
		String xmlStr = serializer.outputString(doc);
		return (new String(xmlStr));
	} // end ObjectToXML

	/******************************************************************************
	 * Save serviceDesk values to the config file
	 *
	 * @return the error text, or null when saved OK
	 *         *****************************************************************************
	 */

	public String save() {
		// Stays null on success; any throwable becomes its toString text.
		String error = null;
		try {
			// create and fill the root element
			Element root = new Element("root");

			// create and fill the TYPE element
			Element elem = new Element("svcdsk-type");
			// Element and attribute names match those read in readConfigFile, so the file
			// round-trips.
			elem.setText(connType);
			if (connSubType != null)
				elem.setAttribute("sub-type", connSubType);
			else
				elem.setAttribute("sub-type", "");
			root.addContent(elem);

			elem = new Element("svcdsk-host");
			elem.setText(connSrvr);
			root.addContent(elem);

			elem = new Element("svcdsk-port");
			elem.setText(connPort);
			root.addContent(elem);

			elem = new Element("svcdsk-LICport");
			elem.setText(connLICPort);
			root.addContent(elem);

			elem = new Element("svcdsk-user");
			elem.setText(connUser);
			root.addContent(elem);

			elem = new Element("svcdsk-psswd");

			// A null result means encryption failed; returning here happens before the file is
			// opened, so the existing file is left as it was.
			String encPasswd = encryptPasswordAsString(connPasswd);
			if (encPasswd == null && connPasswd != null)
				return "Unable to encrypt password";
			elem.setText(encPasswd);
			root.addContent(elem);

			String isSSLStr = new String("");
			elem = new Element("svcdsk-isSSL");
			isSSLStr = connIsSSL ? "true" : "false";
			elem.setText(isSSLStr);
			root.addContent(elem);
			
			String assigneeStr = new String("");
			elem = new Element("svcdsk-poll-assignee");
			assigneeStr = connPollAssignee ? "true" : "false";
			elem.setText(assigneeStr);
			root.addContent(elem);

			// Always use "Unicode" for the Encoding
			File file = new File(configFilePath);
			// Writes with a two-space indent.
			XMLOutputter op = new UnicodeXMLOutputter("  ", true);
			// Opening the stream truncates the file, and the finally block closes it even when
			// output fails.
			FileOutputStream fos = new FileOutputStream(file);
			try {
				op.output(root, fos);
			} finally {
				fos.close();
			}
		} catch (Throwable e) {
			error = e.toString();
		}
		return error;
	} // end save

	/******************************************************************************
	 * Encrypt a password - for storage in file
	 *
	 * @param password
	 *            the plain text password
	 * @return String encryptedPassword
	 *         <p>
	 *         password in encrypted form, or null on failure
	 *         </p>
	 *         *****************************************************************************
	 */
	public static String encryptPasswordAsString(String password) {
		try {
			// Static and shared by read and save through the Encryptor singleton; any exception is
			// logged and turned into null.
			return Encryptor.getInstance().encrypt(password);
		} catch (Exception e) {
			ErrorLog.logException("ConnectionInfo Unable to encrypt password ", e, true);
			return null;
		}
	} // end encryptPasswordAsString

	/******************************************************************************
	 * Decrypt a password - to make it human-readable
	 *
	 * @param password
	 *            the encrypted password
	 * @return String decryptedPassword
	 *         <p>
	 *         password after being decrypted, or an empty string on failure
	 *         </p>
	 *         *****************************************************************************
	 */
	public static String decryptPasswordAsString(String password) {
		try {
			// On failure the result is "", which a caller cannot tell apart from a blank password.
			return Encryptor.getInstance().decrypt(password);
		} catch (Exception e) {
			ErrorLog.logException("ConnectionInfo Unable to decrypt password ", e, true);
		}

		return "";
	} // end decryptPasswordAsString

	public boolean isConfigured() {
		return bCfg;
	}

	public String getConnType() {
		return connType;
	}

	public void setConnType(String type) {
		this.connType = type;
	}

	public String getConnSubType() {
		return connSubType;
	}

	public void setConnSubType(String subType) {
		this.connSubType = subType;
	}

	public String getConnServer() {
		return connSrvr;
	}

	public void setConnServer(String hostName) {
		this.connSrvr = hostName;
	}

	public String getConnPort() {
		return connPort;
	}

	public void setConnPort(String port) {
		this.connPort = port;
	}

	public String getConnLICPort() {
		return connLICPort;
	}

	public void setConnLICPort(String LICport) {
		this.connLICPort = LICport;
	}

	public String getConnUser() {
		return connUser;
	}

	public void setConnUser(String user) {
		this.connUser = user;
	}

	public String getConnPsswd() {
		return connPasswd;
	}

	public void setConnPsswd(String psswd) {
		this.connPasswd = psswd;
	}

	public boolean isConnSSL() {
		return connIsSSL;
	}

	public void setConnSSL(boolean isSSL) {
		if (debugOn()) {
			log("ConnectionInfo(setConnSSL): IsSSL=" + isSSL);
		}
		this.connIsSSL = isSSL;
	}

	public boolean getConnClearTroubleTicketPref() {
		return connClearTicket;
	}

	public void setConnClearTroubleTicketPref(boolean clearTicket) {
		if (debugOn()) {
			log("ConnectionInfo(setConnClearTroubleTicketPref): clearTicket=" + clearTicket);
		}
		this.connClearTicket = clearTicket;
	}

	public boolean getConnClearAlarmPref() {
		return connClearAlarm;
	}

	public void setConnClearAlarmPref(boolean clearAlarm) {
		if (debugOn()) {
			log("ConnectionInfo(setConnClearAlarmPref): clearAlarm=" + clearAlarm);
		}
		this.connClearAlarm = clearAlarm;
	}

	public boolean getConnPollFlag() {
		return connPoll;
	}

	public void setConnPollFlag(boolean pollFlag) {
		if (debugOn()) {
			log("ConnectionInfo(setConnPollInterval): poll flag=" + pollFlag);
		}
		this.connPoll = pollFlag;
	}

	public String getConnPollInterval() {
		// Always a decimal string, such as "60".
		return connPollIntvl.toString();
	}

	public void setConnPollInterval(String pollInt) {
		if (debugOn()) {
			log("ConnectionInfo(setConnPollInterval): pollInt=" + pollInt);
		}
		// A non-numeric value such as "abc" throws NumberFormatException, leaving the old interval
		// in place; "90" stores 90.
		this.connPollIntvl = Integer.valueOf(pollInt);
	}
	
	public boolean getConnPollAssigneeFlag() {
		return connPollAssignee;
	}

	public void setConnPollAssigneeFlag(boolean pollAssigneeFlag) {
		if (debugOn()) {
			log("ConnectionInfo(setConnPollInterval): pollAssignee flag=" + pollAssigneeFlag);
		}
		this.connPollAssignee = pollAssigneeFlag;
	}
	

	public String getStatusChoiceClrAlrm() {
		if (debugOn()) {
			log("ConnectionInfo(getStatusChoice): connClrAlrmTktStatus=" + connClrAlrmTktStatus);
		}
		return connClrAlrmTktStatus;
	}

	public void setStatusChoiceClrAlrm(String status) {
		this.connClrAlrmTktStatus = status;
	}

	public List<String> getTktStatuses() {
		// Returns the stored reference, so a caller's later changes to the list appear in the next
		// ObjectToXML.
		return tktStatuses;
	}

	public void setTktStatuses(List<String> tktStats) {
		this.tktStatuses = tktStats;
	}

	public List<String> getSelectedTktStatuses() {
		return selTktStatuses;
	}

	public void setSelectedTktStatuses(List<String> tktStats) {
		this.selTktStatuses = tktStats;
	}

	public String getConfigFile() {
		return configFilePath;
	}

	/**
	 * Only records the path; call readConfigFile afterwards to load values from the new file.
	 */
	public void setConfigFile(String filename) {
		this.configFilePath = filename;
	}
}
