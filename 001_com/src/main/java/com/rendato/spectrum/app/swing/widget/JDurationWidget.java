/*
 * A combo box for picking or typing a duration in minutes that must stay below MAX_DUR. A static
 * table of preset items fills the model, and a JFormattedTextField driven by DurationFormatter is
 * installed as the editor through FormattedComboBoxEditor. setDuration writes a minute count into
 * the field and selects the preset with the same count, if any. getDuration commits the typed text
 * through the formatter and returns -1 after showing an error dialog when it cannot be parsed.
 * Presets are matched by minute count alone, so a shared probe item can locate them.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.MutableLong;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.text.DefaultFormatter;

/**
 * JDurationWidget is a combo box for parsing and selecting a duration of time
 * in hours and minutes, shorter than one year. Duration is returned as an
 * integer of just minutes, e.g. 60=1 hour, 90=1 hour and 30 minutes
 */
@SuppressWarnings("unchecked")
public class JDurationWidget extends JComboBox {
    
    private static final long serialVersionUID = 1L;
    private static final String HRS_AND_MIN = "hrsAndMin";
    private static final String HOURS = "hours";
    private static final String MINUTES = "minutes";
    /**
     * 8760 hours is 365 days, so the limit is 525600 minutes; the formatter rejects any value
     * equal to or above it.
     */
    private static final int MAX_DUR = 60 * 8760;
    private static DurationItem DURATION_ITEMS[];
    private JFormattedTextField formattedTF;

    static {
        MutableLong ml = new MutableLong(0);
        Object [] objs = { ml };
        int i = 1;
        final int durationItemCount = 12;
        // Twelve hourly presets plus 18, 24, 36 and 48 hours need sixteen slots.
        DURATION_ITEMS = new DurationItem[durationItemCount + 4];
        
        while(i <= durationItemCount) {
            ml.setValue(i);
            DURATION_ITEMS[i - 1] = new DurationItem(i * 60, ResourceManager.formatString(JDurationWidget.class, HOURS, objs));
            ++i;
        }

        // After the loop i is 13, so the 18-hour item lands at index 12 and the next loop writes
        // indexes 13 to 15 using i directly.
        ml.setValue(18);
        DURATION_ITEMS[i - 1] = new DurationItem(18 * 60, ResourceManager.formatString(JDurationWidget.class, HOURS, objs));
        final int durationStart = 24;

        // fixedHour takes the values 24, 36 and 48, which fills the last three slots exactly.
        for(int fixedHour = durationStart; fixedHour <= 48; fixedHour += 12) {
            ml.setValue(fixedHour);
            DURATION_ITEMS[i] = new DurationItem(fixedHour * 60, ResourceManager.formatString(JDurationWidget.class, HOURS, objs));
            ++i;
        }
    }
    
    private static class DurationFormatter extends DefaultFormatter {

        private static final long serialVersionUID = 1L;
        
        Object [] objs = new Object[2];
        MutableLong durationHours = new MutableLong(0);
        MutableLong durationMinutes = new MutableLong(0);
        /**
         * The prefix that marks a second token as minutes; the constructor replaces this default
         * with the first three letters of the second word of the localized minutes text,
         * lowercased.
         */
        String minutesPrefix = "min";
        int maxDuration;
        
        DurationFormatter(int maxDuration) {
            setOverwriteMode(false);
            this.maxDuration = maxDuration;            
            objs[0] = durationMinutes; 
            final String text = ResourceManager.formatString(JDurationWidget.class, MINUTES, objs);
            final String [] sa = text.split(" ");
            
            // Only if the formatted text has a space is the default replaced; e.g. a text "0
            // minutes" would give "min".
            if(sa.length > 1) {
                if(sa[1].length() >= 3) {
                    minutesPrefix = sa[1].substring(0, 3);
                } else {
                    minutesPrefix = sa[1];
                }
                minutesPrefix = minutesPrefix.toLowerCase(Locale.ENGLISH);
            }
        }
        
        /**
         * Chooses among three resource patterns by splitting minutes into hours and remainder: 45
         * uses the minutes pattern, 120 the hours pattern with 2, and 90 the hours-and-minutes
         * pattern with 1 and 30. A value of 0 goes to the minutes pattern.
         */
        public String valueToString(Object value) {
            if(value == null) {
                return "";
            }
            
            String text = null;            
            long scheduleDuration = ((Number)value).longValue();
            int scheduleHours = (int)(scheduleDuration / 60);
            int scheduleMinutes = (int)(scheduleDuration % 60);
            
            if(scheduleHours == 0) {
                durationMinutes.setValue(scheduleMinutes);
                objs[0] = durationMinutes;
                text = ResourceManager.formatString(JDurationWidget.class, MINUTES, objs);
            } else if(scheduleMinutes == 0) {
                durationHours.setValue(scheduleHours);
                objs[0] = durationHours; 
                text = ResourceManager.formatString(JDurationWidget.class, HOURS, objs);                        
            }  else {
                durationHours.setValue(scheduleHours);
                durationMinutes.setValue(scheduleMinutes);
                objs[0] = durationHours;
                objs[1] = durationMinutes;                 
                text = ResourceManager.formatString(JDurationWidget.class, HRS_AND_MIN, objs);
            }

            return text;
        }

        /**
         * Any parse failure leaves v at -1, so it and any negative number both end as a
         * ParseException.
         */
        private int parseInt(String s) throws ParseException {
            int v = -1;
            
            try {
                v = Integer.parseInt(s);
            } catch (Throwable e) {
            }

            if(v < 0) {
               throw new ParseException("Invalid", 0); 
            }
            
            return v;
        }

        /**
         * Splits on spaces, drops empty pieces, and cuts each piece once where its leading digits
         * end: "90min" gives "90" and "min", while "1h30m" gives "1" and "h30m". Pieces that are
         * all digits or start with a non-digit are kept whole.
         */
        private static java.util.List<String> split(String s) {
            String [] sa = s.split(" ");
            java.util.List<String> list = new java.util.ArrayList<String>(sa.length);

            for(int i = 0; i < sa.length; i++) {
                if(sa[i].length() > 0) {
                    int firstDigit = -1;
                
                    for(int j = 0; j < sa[i].length(); j++) {
                        if (!Character.isDigit(sa[i].charAt(j))) {// find the end of the leading digits
                            firstDigit = j - 1;
                            break;
                        }
                    }
        
                    if(firstDigit >= 0) {
                        list.add(sa[i].substring(0, firstDigit + 1));
                        list.add(sa[i].substring(firstDigit + 1));
                    } else {
                        list.add(sa[i]);
                    }
                }
            }
    
            return list;
        }
        
        /**
         * A lone number is read as hours, e.g. "3" gives 180. With two or more tokens, "1 30"
         * gives 90, "45 min" gives 45 via the minutes prefix, and "2 hours 15" gives 135. A third
         * token that fails to parse is ignored, leaving minutes at zero.
         */
        public Object stringToValue(String text) throws ParseException {
            
            if(text == null) {
                return null;
            }

            //  remove the thousands separators if any
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(LocaleManager.getUserLocale());
            String sep = "" + dfs.getGroupingSeparator();
            // Grouping separators are removed first so an input such as "1,000" in a
            // comma-grouping locale parses as one number.
            text = text.trim().replace(sep, "");
            java.util.List<String> tokens = split(text);
            int scheduleHours = 0;
            int scheduleMinutes = 0;

            //  if there are no tokens to parse, raise a parse error
            if(tokens.size() == 0) {
                throw new ParseException("Invalid", 0);
            }
            
            //  if there is only one token, we assume it refers to hours
            if(tokens.size() == 1) {
                scheduleHours = parseInt(tokens.get(0));
            } else {
                boolean done = false;
                int firstValue = parseInt(tokens.get(0));
                String t2 = tokens.get(1);

                try{
                    scheduleMinutes = parseInt(t2);
                    scheduleHours = firstValue;
                    done = true;
                } catch (Throwable e) {
                    if(t2.toLowerCase(Locale.ENGLISH).startsWith(minutesPrefix)) {
                        scheduleMinutes = firstValue;
                        done = true;
                    }
                }

                if(!done) {
                    scheduleHours = firstValue;

                    if(tokens.size() > 2) {
                        try {
                            scheduleMinutes = parseInt(tokens.get(2));
                        } catch (Throwable e) {
                        }
                    }
                }
                
            }
            
            // Widening before the multiply keeps a large hour count from wrapping around in int
            // arithmetic before the range check.
            long dur = (long)scheduleHours * 60 + scheduleMinutes;
            
            if(dur >= maxDuration) {
                throw new ParseException("Invalid", 0);
            }
            
            return new MutableLong(dur);
        }
    }

    /**
     * A preset or typed value; equals compares only the minute count, which is what
     * DefaultComboBoxModel.getIndexOf relies on in setDuration.
     */
    private static class DurationItem {
        MutableLong duration;
        String name;

        DurationItem(int duration) {
            this.duration = new MutableLong(duration);
        }

        DurationItem(int duration, String name) {
            this.duration = new MutableLong(duration);
            this.name = name;
        }

        public boolean equals(Object o) {
            boolean isEqual = false;
            
            if(o instanceof DurationItem) {
                
                DurationItem other = (DurationItem)o;
                isEqual = duration.equals(other.duration);
            }
            
            return isEqual;
        }
        
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Adapts the formatted field to the combo box's editor contract, caching the last item so an
     * unchanged text is not parsed again.
     */
    private static class FormattedComboBoxEditor implements ComboBoxEditor {
        
        JFormattedTextField formattedTF;
        DurationItem timeItem; 

        FormattedComboBoxEditor(JFormattedTextField formattedTF) {
            this.formattedTF = formattedTF;
        }

        public Component getEditorComponent() {
            return formattedTF;
        }

        /**
         * When the text still equals the cached item's name the cache is returned; otherwise the
         * text is committed and wrapped in a new item named by that text. If the commit fails the
         * previous item is returned.
         */
        public Object getItem() {
            String text = formattedTF.getText();
            
            if(timeItem != null && timeItem.name.equals(text)) {
                ;
            } else {
                try {
                    formattedTF.commitEdit();
                    Number d = (Number)formattedTF.getValue();
                    timeItem = new DurationItem(d.intValue(), text);
                } catch (Throwable e) {
                }
            }
            
            return timeItem;
        }

        /**
         * Requires a DurationItem; a null item leaves the field's text as it was.
         */
        public void setItem(Object obj) {
            timeItem = (DurationItem)obj;
            
            if(timeItem != null) {
                formattedTF.setValue(timeItem.duration);
            }
        }

        public void selectAll() {
            formattedTF.selectAll();
            formattedTF.requestFocus();
        }

        /**
         * Listeners passed here are not registered, so the field's action events do not reach the
         * combo box through this editor.
         */
        public void addActionListener(ActionListener l) {
        }

        public void removeActionListener(ActionListener l) {
        }
    }

    /**
     * Reusable lookup probe: setDuration overwrites its minute count before each search.
     */
    private DurationItem key = new DurationItem(0);

    public JDurationWidget() {
        this(60);
    }
    
    public JDurationWidget(int duration) {
        super(DURATION_ITEMS);

        // make formatted text field and size it to fit two-digit hours and minutes plus the arrow button
        formattedTF = new JFormattedTextField(new DurationFormatter(MAX_DUR));
        // On focus loss valid text is committed to the value; invalid text is left for getDuration
        // to reject.
        formattedTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
        FontMetrics fm = formattedTF.getFontMetrics(formattedTF.getFont());        
        Dimension ps = formattedTF.getPreferredSize();                
        Integer t = new Integer(99);
        // The width is measured on a two-digit hours and minutes sample so the widest common text
        // fits.
        String sampleText = ResourceManager.formatString(JDurationWidget.class, HRS_AND_MIN, new Object[] { t, t });
        int width = fm.stringWidth(sampleText);
        formattedTF.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        setEditable(true);
        setEditor(new FormattedComboBoxEditor(formattedTF));        
        // Re-read after the editor is installed; only the height of this size is used below.
        ps = getPreferredSize();
        
        // The first AbstractButton child is the arrow button, and its width is added once.
        for(int i = 0; i < getComponentCount(); i++) {
            Component c = getComponent(i);
            
            if(c instanceof AbstractButton) {
                Dimension bd = c.getPreferredSize();
                width += (int)bd.getWidth();
                break;
            }
        }

        Insets insets = formattedTF.getInsets();
        width += insets.left + insets.right;
        insets = getInsets();
        width += insets.left + insets.right;
        // Minimum, maximum and preferred are all set to this size so layouts never stretch or
        // shrink the widget.
        Dimension d = new Dimension(width, (int)ps.getHeight());
        setMinimumSize(d);
        setMaximumSize(d);
        setPreferredSize(d);
        setDuration(duration);
    }
    
    /**
     * set the currently displayed duration time in minutes
     * 
     * @param duration
     */
    public void setDuration(long duration) {
        // The field's value is set before the selection; when no preset matches, selecting -1
        // passes a null item to the editor, which leaves the just-set value shown. E.g. 120
        // selects the 2-hour preset, while 90 selects nothing and shows 90 minutes.
        DefaultComboBoxModel m = (DefaultComboBoxModel)getModel();
        key.duration.setValue(duration);
        int index = m.getIndexOf(key);
        formattedTF.setValue(new MutableLong(duration));
                
        if(index >= 0) {
            setSelectedIndex(index);
        } else {
            setSelectedIndex(-1);
        }
    }

    /**
     * get the currently displayed duration time in minutes
     * 
     * @return the duration in minutes, or -1 if the text is invalid
     */
    public long getDuration() {
        // commitEdit runs the typed text through stringToValue, so out-of-range or unparsable text
        // lands in the catch, shows a message and returns focus to the widget.
        long result = -1;
        
        try {
            formattedTF.commitEdit();
            result = ((Number)formattedTF.getValue()).longValue();
        } catch (ParseException e) {
            WindowUtils.showMessageDialog(formattedTF, ResourceManager.getString(JDurationWidget.class, "invalid"), 
                                    StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
            requestFocus();
        }

        return result;
    }
}
