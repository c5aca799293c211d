package com.rendato.spectrum.app.alarm.common;

import java.io.Serializable;
import java.util.Date;

/**
 * A text annotation of an alarm. The client builds one from the text alone to add a new
 * annotation, or with the ID of an existing one to replace its text; the server fills in who
 * created and last modified it and when.
 */
public class AlarmAnnotation implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long annotationID;
    private String text;
    private Date createdTime;
    private String createdBy;
    private Date modifiedTime;
    private String modifiedBy;

    public AlarmAnnotation(String text)
    {
        this(0, text);
    }

    public AlarmAnnotation(long annotationID, String text)
    {
        this.annotationID = annotationID;
        this.text = text;
    }

    public long getAnnotationID()
    {
        return annotationID;
    }

    public String getText()
    {
        return text;
    }

    public Date getCreatedTime()
    {
        return createdTime;
    }

    public String getCreatedBy()
    {
        return createdBy;
    }

    public Date getModifiedTime()
    {
        return modifiedTime;
    }

    public String getModifiedBy()
    {
        return modifiedBy;
    }

    /** Set by the server when it keeps a new annotation: its ID, who created it and when. */
    public void setCreated(long annotationID, String user, Date time)
    {
        this.annotationID = annotationID;
        createdBy = user;
        createdTime = time;
    }

    /** Set by the server when the text of a kept annotation changes: the text, who changed it and when. */
    public void setModified(String text, String user, Date time)
    {
        this.text = text;
        modifiedBy = user;
        modifiedTime = time;
    }

    public String toString()
    {
        return text;
    }
}
