/*
 * Declares AlarmContext, an interface with no methods or constants.
 */
package com.rendato.spectrum.app.alarm.client.group;

public interface AlarmContext {

}
