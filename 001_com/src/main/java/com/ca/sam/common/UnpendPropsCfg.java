/*
 * Loads and saves the unpend policy from an XML file named UnpendPropsConfig.xml under a directory
 * read from the application context. The constructor only fixes the file path. start() parses the
 * file through the inherited GetXMLFileRoot and records success in bCfg. save() rebuilds the same
 * element tree from the current field values and hands it to WriteXMLFile. The boxed policy fields
 * stay null until a read or a setter fills them.
 */
package com.ca.sam.common;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.xml.UnicodeXMLOutputter;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.escalation.ConnectionConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class UnpendPropsCfg extends ConnectionConfig implements ContextObject {
	private static final long serialVersionUID = 1L;
	private boolean started = false;
	private boolean bCfg = false;
	private String configFilePath = null;
	// define the filename and save away the absolute config path
	private static final String UNPEND_CFG_FILENAME = "UnpendPropsConfig.xml";
	/**
	 * Static, so every constructor call overwrites it for all instances; getAbsoluteCfgFilePath
	 * returns whichever value was set last.
	 */
	public static String ABSOLUTE_CFG_FILE_PATH;
	// Debug Module info
	private static String DEBUG_MODULE_NAME = "UnpendPropsCfg";

	public static final String PENDING_CLEAR_MODE_UPDATE_PLCY = "PendingClearModeUpdatePolicy";
	public static final String ENABLED = "enabled";
	public static final String UNPENDWHEN = "UnPendWhen";
	public static final String WHENUNPENDED = "WhenUnPended";
	public static final String SEVERITY = "Severity";
	public static final String CHANGE = "change";
	public static final String INCREASES = "Increases";
	public static final String ALL = "All";
	public static final String FALSE = "false";
	public static final String TRUE = "true";
	public static final String ALERTUSERATTRIB = "AlertUserAttribute";
	public static final String NUMBER = "number";
	public static final String CLEARASSIGNED = "ClearAssigned";
	public static final String CLEAR = "clear";

	// params being configured
	private Boolean bUnPendEnabled = null;
	/**
	 * Null means neither read nor set yet; save writes null for these three as false.
	 */
	private Boolean bClearAssigned = null;
	private Boolean bSevUP = null;
	private Boolean bSevALL = null;
	private Integer userAttribNum = null;

	public static final String ATTRIBUTE_SCOPE = "global";
	public static final String ATTRIBUTE_NAME = "com.ca.sam.common." + DEBUG_MODULE_NAME;

	static {
		// adds this module to the debug log module list incase we need some
		// debug msgs
		DebugLog.addModule(DEBUG_MODULE_NAME, "PENDINGCLEARCFG", "Pending Clear Config", false);
	}

	/**
	 * True only when at least one global debug level is on and this module's debug switch is also
	 * enabled.
	 */
	private boolean debugOn() {
		return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX)
				&& DebugLog.debugOn(DEBUG_MODULE_NAME);
	}

	private void log(Object o) {
		DebugLog.log(DEBUG_MODULE_NAME, o != null ? o.toString() : "NULL");
	}

	/**
	 * The id argument is not used; no file is read until start() is called.
	 */
	public UnpendPropsCfg(ApplicationContext context, String id) throws ContextException {
		// get the config file location
		setConfigFile(context);
	}

	/**
	 * The local bCfg shadows the field, so this only returns the result and start() stores it. Any
	 * throwable, such as a missing enabled attribute, is logged and gives false, while fields
	 * assigned before the failure keep their new values.
	 */
	public boolean readConfigFile(String cfgFilePath) {
		boolean bCfg = false;
		try {
			if (debugOn()) {
				log("UnpendPropsCfg(readConfigFile): START...configfile=" + cfgFilePath);
			}
			Element root = this.GetXMLFileRoot(cfgFilePath);
			if (root != null) {
				bCfg = true;
				// getting the values
				bUnPendEnabled = root.getAttributeValue(ENABLED).equalsIgnoreCase(TRUE);
				// Get unPending when information
				Element unPend = root.getChild(UNPENDWHEN);
				if (unPend != null) {
					Element sevElem = unPend.getChild(SEVERITY);
					if (sevElem != null) {
						// The change attribute is compared ignoring case, so change="all" with
						// text "true" gives bSevUP false and bSevALL true. Any other value clears
						// both.
						boolean bSev = unPend.getChildTextNormalize(SEVERITY).equalsIgnoreCase(TRUE);
						if (bSev) {
							String change = sevElem.getAttributeValue(CHANGE);
							bSevUP = change.equalsIgnoreCase(INCREASES) ? new Boolean(true) : new Boolean(false);
							bSevALL = change.equalsIgnoreCase(ALL) ? new Boolean(true) : new Boolean(false);
						} else { // set switches to false
							bSevUP = new Boolean(false);
							bSevALL = new Boolean(false);
						}
					}
					// With text "true" and number="3" the result is 3. Without a number attribute
					// the previous value is kept; any other case stores 0.
					boolean bUserAttrib = unPend.getChildTextNormalize(ALERTUSERATTRIB).equalsIgnoreCase(TRUE);
					Element userAttribElem = unPend.getChild(ALERTUSERATTRIB);
					if ((userAttribElem != null) && bUserAttrib) {
						String number = userAttribElem.getAttributeValue(NUMBER);
						if (number != null) {
							userAttribNum = new Integer(Integer.valueOf(number));
						}
					} else { // set to zero to disable
						userAttribNum = new Integer(0);
					}
				}
				// get the unpended when information
				Element whenUnPended = root.getChild(WHENUNPENDED);
				// A missing WhenUnPended element means ClearAssigned is false.
				if (whenUnPended != null) {
					bClearAssigned = whenUnPended.getChildTextNormalize(CLEARASSIGNED).equalsIgnoreCase(TRUE);
				} else {
					bClearAssigned = new Boolean(false);
				}
			}
		} catch (Throwable e) {
			bCfg = false;
			ErrorLog.logException("UnpendPropsCfg(readConfigFile): Error getting UnPending Props config info: ", e,
					true);
		}

		return bCfg;
	}

	/**
	 * Returns null on success, otherwise the text of the first error. bUnPendEnabled is unboxed
	 * here, so it must have been read or set first.
	 */
	public String save(String cfgFilePath) {
		String error = null;
		try {
			Element root = new Element(PENDING_CLEAR_MODE_UPDATE_PLCY);
			// save the data
			if (bUnPendEnabled) {
				root.setAttribute(ENABLED, TRUE);
			} else {
				root.setAttribute(ENABLED, FALSE);
			}
			// unpendwhen
			Element unPendWhen = new Element(UNPENDWHEN);
			root.addContent(unPendWhen);
			// indvidual comps
			Element elem = new Element(SEVERITY);
			// If both flags are true, Increases wins. When neither is set, change="Increases" is
			// still written, with text false.
			if (bSevUP != null && bSevUP) {
				elem.setAttribute(CHANGE, INCREASES);
				elem.setText(TRUE);
			} else if (bSevALL != null && bSevALL) {
				elem.setAttribute(CHANGE, ALL);
				elem.setText(TRUE);
			} else {
				elem.setAttribute(CHANGE, INCREASES);
				elem.setText(FALSE);
			}
			unPendWhen.addContent(elem);
			elem = new Element(ALERTUSERATTRIB);
			// A null or non-positive number is written as number="1" with text false; reading that
			// back gives 0, not 1.
			if (userAttribNum != null && userAttribNum > 0) {
				elem.setAttribute(NUMBER, userAttribNum.toString());
				elem.setText(TRUE);
			} else {
				elem.setAttribute(NUMBER, "1");// set it to the default
				elem.setText(FALSE);
			}
			unPendWhen.addContent(elem);
			// whenunpended
			Element whenUnPended = new Element(WHENUNPENDED);
			root.addContent(whenUnPended);
			elem = new Element(CLEARASSIGNED);
			elem.setText((bClearAssigned != null && bClearAssigned) ? TRUE : FALSE);
			whenUnPended.addContent(elem);
			error = WriteXMLFile(cfgFilePath, root);
		} catch (Throwable e) {
			error = e.toString();
		}
		return error;
	}

	/**
	 * Returns null on success or the exception text. The finally block closes the stream even when
	 * output fails.
	 */
	public String WriteXMLFile(String fileName, Element root) {
		String error = null;
		try {
			File file = new File(fileName);
			XMLOutputter op = new UnicodeXMLOutputter("  ", true);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				op.output(root, fos);
			} finally {
				fos.close();
			}
		} catch (Throwable e) {
			error = new String(e.toString());
		}
		return error;
	}

	/**
	 * Marks the object started even when the read failed; check isConfigured() for the outcome.
	 */
	public void start(ApplicationContext context) throws ContextException {
		bCfg = readConfigFile(getConfigFile());
		started = true;
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
	}

	public boolean isConfigured() {
		return bCfg;
	}

	public void setConfigured(boolean cfg) {
		this.bCfg = cfg;
	}

	public String getConfigFile() {
		return configFilePath;
	}

	public String getAbsoluteCfgFilePath() {
		return ABSOLUTE_CFG_FILE_PATH;
	}

	/**
	 * If the context returns "/opt/app/custom" for that parameter, the file path becomes
	 * "/opt/app/custom" + File.separator + "UnpendPropsConfig.xml".
	 */
	public void setConfigFile(ApplicationContext context) {
		// gets the absolute config file path from the context
		ABSOLUTE_CFG_FILE_PATH = context.getParameter("com.rendato.spectrum.root" + ".custom", "application");
		this.configFilePath = ABSOLUTE_CFG_FILE_PATH + File.separator + UNPEND_CFG_FILENAME;
	}

	public Boolean getbUnPendEnabled() {
		return bUnPendEnabled;
	}

	public void setbUnPendEnabled(boolean bUnPendEnble) {
		this.bUnPendEnabled = new Boolean(bUnPendEnble);
	}

	public Boolean getSevUP() {
		return bSevUP;
	}

	public void setSevUP(boolean sevUP) {
		this.bSevUP = sevUP;
	}

	public Boolean getSevALL() {
		return bSevALL;
	}

	public void setSevALL(boolean sevALL) {
		this.bSevALL = sevALL;
	}

	public Integer getUserAttribNum() {
		return userAttribNum;
	}

	public void setUserAttribNum(Integer usrAttrNum) {
		this.userAttribNum = usrAttrNum;
	}

	public Boolean getClearAssigned() {
		return bClearAssigned;
	}

	public void setClearAssigned(boolean clrAssigned) {
		this.bClearAssigned = clrAssigned;
	}
}
