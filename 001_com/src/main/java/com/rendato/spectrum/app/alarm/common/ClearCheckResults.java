/*
 * Holds three public boolean flags, each false until a caller sets it.
 */
package com.rendato.spectrum.app.alarm.common;

public class ClearCheckResults
{
    public boolean okToClear = false;
    public boolean changePendState = false;
    public boolean pendState = false;
}
