package com.ca.sam.common.escalation;

import com.rendato.util.log.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ITPAMForm types contain data required for Help Desk IT PAM Form integration with SAM BPM/HPD workflow processes.
 */
public class ITPAMForm implements Serializable {

    /**
     * Fixed serialization ID; changing it makes previously serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    private static final String DEBUG_MODULE_NAME = "ITPAMForm";
    private boolean debugOn() {
        return
            (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) &&
            DebugLog.debugOn(DEBUG_MODULE_NAME);
    }
    private boolean maxDebugOn() { return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);}
    private void log(Object o) {
        DebugLog.log(DEBUG_MODULE_NAME, (o != null ? o.toString() : "NULL"));
    }

    /*
     * Constants
     */
    private static final String NAME_STRING = "name";
    private static final String VALUE_STRING = "value";
    private static final String TRUE_STRING = "true";
    private static final String FALSE_STRING = "false";

    static {

        String debugModDesc = "PAM Form";
        String debugModPrintVerbose = "ITPAMFORM";

        DebugLog.addModule(DEBUG_MODULE_NAME, debugModPrintVerbose, debugModDesc, false);
    }

    private String formName = null;
    private String formPath = null;
    private String refProcess = null;
    private List<ITPAMFormParams> paramList = null;

    /**
     * Constructor for this class.
     *
     * @param formPath holds the path URL of the form.
     * @param formName holds the name of the form.
     * @param pList holds the list of form parameter objects.
     */
    public ITPAMForm (String formPath, String formName, List<ITPAMFormParams> pList)
    {
        // Name and path are copied into new strings and the list into a new ArrayList, so a null
        // formName, formPath or pList throws NullPointerException. Later changes to the caller's
        // pList do not reach this form.
        this.formName = new String(formName);
        this.formPath = new String(formPath);
        // refProcess starts as an empty string, not null, until setRefProcess is called.
        this.refProcess = new String ("");
        this.paramList = new ArrayList<ITPAMFormParams>(pList);
   }

    /**
     * Returns the form's list of parameters.
     *
     * @return ArrayList of type ITPAMformParams that represent the form's parameters.
     */
    public List<ITPAMFormParams> getFormParamsList()
    {
        // Returns the internal list, not a copy; changes made by the caller change this form.
        return paramList;
    }

    /**
     * Sets the form's list of parameters.
     *  @param pList ArrayList of type ITPAMformParams that represent the form's parameters.
     */
    public void setParamList(List<ITPAMFormParams> pList) {
        // Stores the caller's list as is, unlike the constructor, so the form shares it with the
        // caller and null is accepted.
        this.paramList = pList;
    }
    /**
     * Get the form name.
     *
     * @return Returns the form name.
     */
    public String getFormName()
    {
        return formName;
    }
    /**
     * Sets the form name.
     *
     * @param fName the form name.
     */
    public void setFormName(String fName)
    {
        this.formName = fName;
    }

    /**
     * Get the form path.
     *
     * @return Returns the form path.
     */
    public String getFormPath()
    {
        return formPath;
    }

    /**
     * Sets the form path.
     *
     * @param fPath the form path.
     */
    public void setFormPath(String fPath)
    {
        this.formPath = fPath;
    }

    /**
     * Get the calling process reference name.
     *
     * @return Returns the calling process reference name.
     */
    public String getRefProcess()
    {
        return refProcess;
    }

    /**
     * Sets the calling process reference name.
     *
     * @param refProc the calling process reference name.
     */
    public void setRefProcess(String refProc)
    {
        this.refProcess = refProc;
    }

    /**
     * Get the full form name, including the path.
     *
     * @return   Returns the form path + name.
     */
    public String getFullFormName()
    {
        // Plain concatenation with no separator, so formPath must end with its own separator. For
        // example, "/forms/" + "Approve" gives "/forms/Approve". A null part appears as "null".
        return formPath + formName;
    }
}
