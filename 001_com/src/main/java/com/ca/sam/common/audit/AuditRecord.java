package com.ca.sam.common.audit;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import javax.annotation.Nonnull;

/**
 * This class is for passing informational meta data for audit
 *
 */
public class AuditRecord implements Serializable {
    /**
     * Keeping this at 1L when fields are added lets older streams still load, with the new fields
     * left at their defaults.
     */
    private static final long serialVersionUID = 1L;

    /** ID of audit record */
    @Nonnull
    private long id;
    /**
     * The audit type. The numbered constants to use are defined in AuditManagerTypes
     */
    private int type;
    @Nonnull
    /** Descriptive type of object being action taken on*/
    private String typeDetail;

    /** object key of internal action on service, CI etc*/
    private long internalID;

    private long tenantid;
    /**The type of action taken, create, update, delete etc. The numbered constants to use are defined in AuditManagerActions
     */
    private int action;
    /** Textual description of action, to go along with @see #action
     */
    @Nonnull
    private String actionDetail;

    /**
     * The sam component with which the auditable action originates from
     */
    @Nonnull
    private String component;

    @Nonnull
    /** The user that initiated the auditable event */
    private String userName;

    /** Date and time stamp of event */

    @Nonnull
    private Calendar timestamp;

    /**
     * Domain for audit
     */
    private long domainID;

    /**
     * Returns null while no timestamp is set; otherwise it returns a new Date built from the
     * stored Calendar.
     */
    public Date getTimestamp() {
        if (timestamp == null) {
            return null;
        }
        return timestamp.getTime();
    }

    /**
     * Accepts a Date or a Calendar. A Date subclass such as java.sql.Timestamp is treated as a
     * Date; any other type throws ClassCastException. A Date is wrapped in a GMT Calendar holding
     * the same instant, while a
     * Calendar is stored as the same object, not a copy.
     */
    public void setTimestamp(Object d) {
        if (d != null) {
            if (d instanceof Date) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                calendar.setTime((Date) d);
                this.timestamp = calendar;
            } else {
                this.timestamp = (Calendar)d;
            }
        } else {
            this.timestamp = null;
        }
    }

    /** Get the id of the audit record
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * Set the id of the audit record
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }


    /**
     * @return the typeDetail
     */
    public String getTypeDetail() {
        return typeDetail;
    }

    /**
     * @param typeDetail the typeDetail to set
     */
    public void setTypeDetail(String typeDetail) {
        // null is stored as an empty string, and only values longer than 255 characters are
        // shortened.
        if ((typeDetail != null) && (typeDetail.length() > 255)) {
            this.typeDetail = typeDetail.substring(0, 254);
        } else if (typeDetail != null) {
            this.typeDetail = typeDetail;
        }
        else
            this.typeDetail = "";
    }

    /**
     * @return the internal action model handle
     */
    public long getInternalID() {
        return internalID;
    }


    /**
     * @param internalID the internal action internalID
     */
    public void setInternalID(long internalID) {
        this.internalID = internalID;
    }

    /**
     * @return the tenantid
     */
    public long getTenantid() {
        return tenantid;
    }

    /**
     * @param tenantid the tenantid to set
     */
    public void setTenantid(long tenantid) {
        this.tenantid = tenantid;
    }

    /**
     * @return the action
     */
    public int getAction() {
        return action;
    }

    /**
     * @param action the action to set
     */
    public void setAction(int action) {
        this.action = action;
    }

    /**
     * @return the actionDetail
     */
    public String getActionDetail() {
        return actionDetail;
    }

    /**
     * @param actionDetail the actionDetail to set
     */
    public void setActionDetail(@Nonnull String actionDetail)
    {
        // Long values are shortened the same way as typeDetail.
        if (actionDetail != null && actionDetail.length() > 255)
            this.actionDetail = actionDetail.substring(0, 254);
        else
            this.actionDetail = actionDetail;
    }

    /**
     * @return the component
     */
    public String getComponent() {
        return component;
    }

    /**
     * @param component the component to set
     */
    public void setComponent(String component) {
        this.component = component;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the Domain ID
     */
    public long getDomainID() {
        return domainID;
    }

    /**
     * @param domainID the Domain ID to set
     */
    public void setDomainID(long domainID) {
        this.domainID = domainID;
    }

    /**
     * @return the column headers to output data to.
     */
    public static String dumpBulkHeader( String strDelim) {
        String strDump = "ID" + strDelim +
                "Type" + strDelim +
                "TypeDetail" + strDelim +
                "Action" + strDelim +
                "ActionDetail" + strDelim +
                "Component" + strDelim+
                "Description" + strDelim+
                "UserName" + strDelim +
                "timestamp";
        return strDump;

    }

    /**
     * @return a delimited string of the object data.
     * @param strDelim a delimiter used to separate data strings.
     */
    public String dumpBulk(String  strDelim) {
        // Primitive fields are autoboxed, so a zero id prints "0", not an empty field. The
        // timestamp prints through Calendar.toString, not as a formatted date. internalID,
        // tenantid and domainID are left out.
        String strDump = noNull(id) + strDelim +
                noNull(type) + strDelim +
                noNull(typeDetail) + strDelim +
                noNull(action) + strDelim +
                noNull(actionDetail) + strDelim +
                noNull(component) + strDelim +
                "" + strDelim +
                noNull(userName) + strDelim +
                noNull(timestamp);
        return strDump;
    }

    /**
     * Fills the object with test data.
     * @param iNum used as the number for the type detail, and action detail
     * @param iConnID unused.
     */
    public void setBulkData(int iNum, int iConnID) {
        // iConnID is never read.
        type = AuditManagerTypes.SERVICE; //Service
        typeDetail = "CI_NUMBER_"+iNum;
        action = 0x00000010;
        actionDetail = "Property = "+iNum;
        component = "Dummy Connector";
        userName = "samuser";
        // Uses GMT, like setTimestamp does for a Date.
        timestamp = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        timestamp.setTime(new Date());
    }


    @Override
    public int hashCode() {
        return Objects.hash(type, typeDetail, action, actionDetail, component, userName, timestamp);
    }

    @Override
    public boolean equals(Object o) {
        boolean result =  o instanceof AuditRecord;
        if (result) {
            AuditRecord other = (AuditRecord) o;
            result =    type == other.type &&
                    typeDetail != null && other.typeDetail != null && typeDetail.equals(other.typeDetail) &&
                    action == other.action &&
                    actionDetail != null && other.actionDetail != null && actionDetail.equals(other.actionDetail) &&
                    component != null && other.component != null && component.equals(other.component) &&
                    userName != null && other.userName != null && userName.equals(other.userName) &&
                    timestamp != null && other.timestamp != null && timestamp.equals(other.timestamp);
        }
        return result;
    }

    /**
     * tenantid and domainID are not included.
     */
    public String toString()
    {
        return "[ID=" + id +
                ", Type=" + type +
                ", TypeDetail=" + typeDetail +
                ", InternalID=" + internalID +
                ", Action=" + action +
                ", ActionDetail=" + actionDetail +
                ", Component=" + component +
                ", UserName=" + userName +
                ", Timestamp=" + timestamp +
                "]";
    }
    /**
     * Both a null object and a null toString result come back as an empty string.
     */
    static  String noNull(Object obj) {
        if (null == obj) {
            return "";
        }
        String str = obj.toString();
        return (null == str)? "": str;
    }
}
