package com.rendato.spectrum.app.alarm.common;

/**
 * Common Alarm Console definitions.
 */
public interface AlarmDefs {

    /** Prefix of alarm console action property tags. */
    public final static String ACTION_PROP_TAG_PREFIX = "com.rendato.spectrum.app.alarm.client.action.";

    /** Prefix of alarm console custom renderer property tags. */
    public final static String RENDER_PROP_TAG_PREFIX = "com.rendato.spectrum.app.alarm.client.render.";
    
    /** Index of the Cancel button. */
    public final static int CANCEL_BUTTON = 0;

    /** Index of the OK button. */
    public final static int OK_BUTTON = 1;
}
