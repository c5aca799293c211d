/*
 * Builds a labelled spinner for a numeric preference and reads the chosen number back. Optional
 * minimum, maximum and step strings are parsed in the same numeric type as the current value.
 * Missing bounds fall back to defaults of 0, 9999 and 1, converted to that type, and the range is
 * widened to include the current value. The spinner built by getEditorComponent is kept in a
 * field, so getPreferenceValue reads the most recently built spinner rather than the component
 * passed to it.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Editor implementation that uses a spinner widget for editing  preference Number values.
 */
public class SpinnerPreferenceEditor implements PreferenceEditor {

    private static final Number DEFAULT_MIN = new Integer(0);
    private static final Number DEFAULT_MAX = new Integer(9999);
    private static final Number DEFAULT_STEP = new Integer(1);

    private JSpinner spinner;
    private String minStr;
    private String maxStr;
    private String stepStr;

    public String getMinimum() {
        return minStr;
    }

    public void setMinimum(String min) {
        // An empty string is ignored, keeping the previous bound; until a bound is set, the field
        // is null and the default is used.
        if (min.length() > 0) minStr = min;
    }

    public String getMaximum() {
        return maxStr;
    }

    public void setMaximum(String max) {
        if (max.length() > 0) maxStr = max;
    }
    
    public String getStepSize() {
        return stepStr;
    }
    
    public void setStepSize(String s) {
        if (s.length() > 0) stepStr = s;
    }    

    /**
     * Returns a Number of the same class as value so that the Comparable bounds and the value can
     * be compared with each other. For example, a Long value 50 with no maximum string yields Long
     * 9999. Integer.decode also accepts hex, so "0x10" gives 16. For a value type other than the
     * four handled, the default param comes back unchanged.
     */
    private Number getSpinnerParam(String s, Number value, Number param) {
        if (s != null) {
            try {
                if (value instanceof Integer) {
                    param = Integer.decode(s);
                } else if (value instanceof Long) {
                    param = Long.decode(s);
                } else if (value instanceof Float) {
                    param = Float.valueOf(s);
                } else if (value instanceof Double) {
                    param = Double.valueOf(s);
                }
            } catch (Throwable e) {
                // An unparsable string is reported and the default bound is kept, in the value's type.
                e.printStackTrace();
                param = getSpinnerParam(null, value, param);
            }
        } else {
            // An Integer value needs no conversion, because the defaults are already Integers.
            if (value instanceof Long) {
                param = new Long(param.longValue());
            } else if (value instanceof Float) {
                param = new Float(param.floatValue());
            } else if (value instanceof Double) {
                param = new Double(param.doubleValue());
            }
        }
        return param;
    }

    /* (non-Javadoc)
     * @see com.rendato.spectrum.app.client.preferences.PreferenceEditor#getEditorComponent(java.lang.String, java.lang.String, java.lang.String, java.lang.Object, com.rendato.spectrum.app.util.context.ApplicationContext, com.rendato.spectrum.app.util.preferences.PreferenceManager)
     */
    @Override
    public Component getEditorComponent(String appName, String prefName, String label, Object prefValue,
                                        ApplicationContext context, PreferenceManager prefManager) {

        Component comp = null;

        if (prefValue instanceof Number) {
            Number pref = (Number) prefValue;

            //
            //  Obtain the parameters
            //
            Comparable min = (Comparable) getSpinnerParam(minStr, pref, DEFAULT_MIN);
            Comparable max = (Comparable) getSpinnerParam(maxStr, pref, DEFAULT_MAX);
            Number stepSize = getSpinnerParam(stepStr, pref, DEFAULT_STEP);

            //  Adjust the min/max values based on the current pref value if necessary.
            Comparable cp = (Comparable) pref;
            // The range is widened rather than the value clamped, since SpinnerNumberModel rejects
            // a value outside min..max; a stored value of 12000 with the default maximum makes
            // 12000 the maximum.
            if (cp.compareTo(min) < 0) {
                min = cp;
            }
            if (cp.compareTo(max) > 0) {
                max = cp;
            }

            SpinnerNumberModel model = new SpinnerNumberModel(pref, min, max, stepSize);
    
            spinner = new JSpinner(model);
    
            Box box = Box.createHorizontalBox();
            box.add(new JLabel(label));
            box.add(Box.createRigidArea(new Dimension(5, 0)));
            box.add(spinner);
    
            comp = box;
        }
        // Null when the preference value is not a Number.
        return comp;
    }

    /* (non-Javadoc)
     * @see com.rendato.spectrum.app.client.preferences.PreferenceEditor#getPreferenceValue(java.awt.Component)
     */
    @Override
    public Object getPreferenceValue(Component comp) {
        // Null until a spinner has been built.
        return spinner != null ? spinner.getValue() : null;
    }
}
