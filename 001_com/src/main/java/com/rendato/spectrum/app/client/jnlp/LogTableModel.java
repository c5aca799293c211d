package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.client.table.ClientBackEndTableModel;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.log.DebugLog;

import java.util.List;

public class LogTableModel extends ClientBackEndTableModel {
	private static final long serialVersionUID = 1L;
/**
   * Name of module for debugging facilities
   */
  public static String DEBUG_MODULE_NAME = "LogTableModel";

  /**
   * Attribute name that is registered in the context
   */
  public static final String ATTRIBUTE_NAME = "LogTableModel";

  /**
   * Attribute scope that is registered in the context
   */
  public static final String ATTRIBUTE_SCOPE = "global";

  /**
   * This is a static initializer to initialize the module
   * with the debug facilities.
   */
  static {

    // Initialize the debug module for this class
    // NOTE: switch this from false to true to turn debugging on
    DebugLog.addModule(DEBUG_MODULE_NAME,
                       "LOGTABLEMODEL",
                       "Log Table Model",
                       false);
  }

  /**
   * Constructs a new log table model.
   * @param context The parent application context for this table model.
   * @param uiTableModelName The name of this uiTableModel.
   *
   * @exception ContextException Thrown if we fail to register this table model
   * with the application context.
   */
  public LogTableModel(ApplicationContext context,
                       String uiTableModelName)
    throws ContextException {
    super(context, uiTableModelName);
  }

  public void update(List logList) {
    removeAllRows();
    addRowsAndFire(logList);
  }

  /**
   * Returns the value at the specified row and column.
   *
   * @param rowIndex  the row whose value is to be queried
   * @param attrID    a field in an object from the row
   * @return The value stored in the cell at the indicated
   * location in the abstract table.
   */

  public Object getValueByAttrID(int rowIndex, int attrID) {
    Object val = null;
    try {
      ServiceLogItem rowObject = (ServiceLogItem)getRowAt(rowIndex);

      if(rowObject != null) {
        switch(attrID) {
          case AttributeID.FAUX_LOG_DATETIME: { // log date column
            val = rowObject.getLogDate();
            break;
          }
          case AttributeID.FAUX_LOG_MESSAGE: { // log message column
            val = rowObject.getMessage();
            break;
          }
          default:
            break;
        }
      } else {
        if(debugOn()){
          log("requesting data for null row: " + rowIndex + " total rows: " + getRowCount());
        }
      }
    } catch (IndexOutOfBoundsException e) {
      e.printStackTrace();
    }

    return val;
  }

  public static void registerContextObject() {
    ContextFactory.registerContextObject(ATTRIBUTE_NAME, LogTableModel.class);
  }

  /**
   * Checks to see if the debugging facilities are to be used.
   * @return <code>true</code> if {@link DebugLog#DEBUG_MIN},
   *         {@link DebugLog#DEBUG_MOD}, or {@link DebugLog#DEBUG_MAX}
   *         is true and the module is enabled.  <code>false</code>
   *         otherwise.
   * @see DebugLog#DEBUG_MIN
   * @see DebugLog#DEBUG_MOD
   * @see DebugLog#DEBUG_MAX
   */
  protected final boolean debugOn()  {
    return
      (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) &&
      DebugLog.debugOn(DEBUG_MODULE_NAME);
  }

  protected final void log(String text) {
    DebugLog.log(DEBUG_MODULE_NAME, text);
  }
}
