/*
 * Callback that the tester widget invokes after each evaluation with validity and pattern text.
 */
package com.rendato.spectrum.app.swing.widget;

public interface RegexTesterWidgetPatternListener {
    void patternChanged (boolean patternIsValid, String patternValue);
}
