/*
 * Combines a formatted date text field and an arrow button into one combo-box-like editor, with a
 * drop-down JCalendar shown in a PopupWindow. The button toggles the popup, and picking a date in
 * the calendar hides it and writes that date into the field. Every change of the field's "value"
 * property is turned into an ActionEvent for this component's own listeners, so typing, calendar
 * picks and setDate all notify the same way. Earliest and latest limits are applied both to the
 * field's formatter and to the calendar. dispose detaches the listeners and nulls the parts, so no
 * other method should be called afterwards.
 */
package com.rendato.spectrum.app.swing.calendar;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.window.PopupWindow;
import com.rendato.util.DateTimeUtils;
import com.rendato.util.resource.LocaleManager;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.text.DateFormatter;

/**
 * JDateChooser provides a look and feel similar to the JComboBox with a
 * drop down calendar when the arrow button is depressed. The selected date
 * is displayed in a JFormattedTextField and set and retrieved using the
 * setDate()/getDate() methods.
 * <p>
 * ActionEvents are raised when the date value changes.
 */
public class JDateChooser
  extends    JPanel
  implements ActionListener, Disposable, PropertyChangeListener
{
  private static final long serialVersionUID = 1L;

  /**
   * Formats dates with a copy of the pattern in the application locale, and parses text after
   * skipping anything before its first digit, so the field can hold leading non-date text.
   */
  private static class ExtDateFormatter
    extends DateFormatter
  {
    private static final long serialVersionUID = 1L;
    private DateFormat extDateFormat;
    
    /**
     * Wraps the formatter's increment/decrement action so that it only acts
     * when the selection lies within the date text. While the wrapped action
     * runs, FormattedDateField shifts selection offsets past any leading
     * non-digit text.
     */
    private class IncrementAction
      extends AbstractAction
    {
      private static final long serialVersionUID = 1L;
      Action forwardAction;
      
      IncrementAction(Action forwardAction)
      {
        super((String) forwardAction.getValue(Action.NAME));
        this.forwardAction = forwardAction;
      }
      
      public void actionPerformed(ActionEvent e)
      {
        FormattedDateField fdf =
          (FormattedDateField) getFormattedTextField();

        int start = fdf.getSelectionStart();
        // For example "Due: 12/3/2024" gives 5, so a caret in "Due: " leaves the action inert.
        int dateIndex = getStartOfDateIndex(fdf.getText());
        if (start >= dateIndex) // only act within the date text
        {
          // The wrapped action reads and sets the selection through getSelectionStart and select,
          // which shift offsets by the date index only while adjust is true; it must be reset
          // afterwards or ordinary selection calls would be shifted too.
          fdf.adjust = true; // offsets are applied in FormattedDateField
          forwardAction.actionPerformed(e);
          fdf.adjust = false;
        }
      }
    }
    
    ExtDateFormatter(SimpleDateFormat df)
    {
      super(df);
      
      // Own copy using the application locale, used by valueToString.
      extDateFormat = new SimpleDateFormat(df.toPattern(), LocaleManager.getApplicationLocale());
    }
    
    public String valueToString(Object value)
    {
      return (value != null) ? extDateFormat.format((Date)value) : "";
    }
    
    /**
     * Scans left to right, so for "abc12" the result is 3; text with no digit at all gives -1.
     */
    static int getStartOfDateIndex(String text)
    {
      // return index of the first digit, or -1 if there is none
      int firstDigit = -1;
      for (int i = 0; i < text.length(); i++)
      {
        if (Character.isDigit(text.charAt(i)))
        {
          firstDigit = i;
          break;
        }
      }
      return firstDigit;
    }
    
    /**
     * When there is no digit the whole text goes to the superclass parser unchanged.
     */
    public Object stringToValue(String text)
      throws ParseException
    {
      int firstDigit = getStartOfDateIndex(text);
      if (firstDigit >= 0) // hide leading text from converter
      {
        text = text.substring(firstDigit);
      }
      return super.stringToValue(text);
    }
    
    /**
     * Both increment and decrement are wrapped in the same IncrementAction class, since only the
     * selection check and offset shift differ from the originals, not the step direction.
     */
    protected Action[] getActions()
    {
      // return actions for mapping
      Action[] actions = super.getActions();
      for (int i = 0; (actions != null) && (i < actions.length); i++)
      {
        String name = (String) actions[i].getValue(Action.NAME);
        if ("increment".equals(name))
        {
          actions[i] = new IncrementAction(actions[i]);
        }
        else if ("decrement".equals(name))
        {
          actions[i] = new IncrementAction(actions[i]);
        }
      }
      return actions;
    }
  }

  /**
   * Describes a two-column, one-row TableLayout; the field goes into cell "0,0" and the arrow
   * button into "1,0".
   */
  private static final double[][] SIZES = {
    { -2.0, -2.0 },
    { -2.0 }
  };
  
  private static class FormattedDateField
    extends JFormattedTextField
  {
    private static final long serialVersionUID = 1L;
    
    boolean adjust = false;
    
    FormattedDateField(AbstractFormatter formatter)
    {
      super(formatter);
    }
    
    public int getSelectionStart()
    {
      // While adjust is set, the selection start is reported relative to
      // the first date digit, so the wrapped formatter actions work on the
      // date text only.
      int offset = (!adjust) ? 0 : ExtDateFormatter.getStartOfDateIndex(getText());
      // Example: text "Due: 12/3/2024" with the caret at 8 reports 3 while adjust is set, i.e. the
      // position within "12/3/2024".
      return super.getSelectionStart() - offset;
    }
    
    public void select(int selectionStart, int selectionEnd)
    {
      // See comment above for getSelectionStart
      int offset = (!adjust) ? 0 : ExtDateFormatter.getStartOfDateIndex(getText());
      super.select(selectionStart + offset, selectionEnd + offset);
    }
    
    public void setCaretPosition(int position)
    {
      // Ignore caret moves while no caret is installed.
      if (getCaret() != null)
      {
        super.setCaretPosition(position);
      }
    }
  }
  
  private static class ShowPopupAction
    extends AbstractAction
  {
    private static final long serialVersionUID = 1L;

    ShowPopupAction()
    {
      super("showPopup");
    }
    
    public void actionPerformed(ActionEvent e)
    {
      // The event source is cast to JDateChooser, so this shared static action only works when
      // registered on a JDateChooser, as the constructor does through ComponentUtils.
      JDateChooser dc = (JDateChooser) e.getSource();
      if (dc.isEnabled() && !dc.popup.isShowing())
      {
        // Clicking the button runs the same actionPerformed path as a mouse click, so the popup is
        // positioned and synced with the current date in one place.
        dc.calendarButton.doClick(0);
      }
    }
  }
  
  private static ShowPopupAction SHOW_POPUP_ACTION = new ShowPopupAction();
  private static Action[] ACTIONS = { SHOW_POPUP_ACTION };
  /**
   * Alt+Down opens the popup, like a combo box.
   */
  private static KeyStroke[] KEYSTROKES = {
    KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,KeyEvent.ALT_MASK),
  };
  private JButton calendarButton;
  private JCalendar jcalendar;
  private PopupWindow popup;
  private JFormattedTextField formattedTF;

  public JDateChooser()
  {
    this(null);
  }

  public JDateChooser(Date initialDate)
  {
    super();
    setLayout(new TableLayout(SIZES));
    
    jcalendar = new JCalendar(initialDate);
    
    // Normalize the pattern to use a 4-digit year.
    
    DateFormat df = DateTimeUtils.getDateInstance(DateFormat.SHORT);
    String pattern = null;
    if (df instanceof SimpleDateFormat)
    {
      pattern = ((SimpleDateFormat)df).toPattern();
      // Only the first run of 'y' is widened: "M/d/yy" has its run at index 4 with length 2, so it
      // becomes "M/d/yyyy"; a run already 4 long is left as is.
      int index = pattern.indexOf('y');
      if (index >= 0)
      {
        int first = index;
        while (index < pattern.length() && pattern.charAt(index) == 'y')
        {
          index++;
        }
        if (index - first < 4)
        {
          pattern = pattern.substring(0, first) + "yyyy" + pattern.substring(index);
        }
      }
    }
    else 
    {
      pattern = "MM/d/yyyy"; // pattern for Gregorian calendar
    }
    SimpleDateFormat format = new SimpleDateFormat(pattern, LocaleManager.getApplicationLocale());
    
    formattedTF = new FormattedDateField(new ExtDateFormatter(format));
    LookAndFeel.installColorsAndFont(formattedTF, "ComboBox.background", "ComboBox.foreground", "ComboBox.font");
    LookAndFeel.installBorder(formattedTF, "ComboBox.border");
    
    // create a string of Ms long enough to contain any possible (monthly varying) date
    FontMetrics fm = formattedTF.getFontMetrics(formattedTF.getFont());
    // Every letter of the pattern becomes 'M', a wide glyph, so "MM/dd/yyyy" is measured as
    // "MM/MM/MMMM" plus the fixed "MMM MM" suffix; min, max and preferred sizes are then pinned to
    // that width and the field's own height.
    char[] ca = pattern.toCharArray();
    for (int i = 0; i < ca.length; i++)
    {
      if (Character.isLetter(ca[i]))
      {
        ca[i] = 'M';
      }
    }
    Dimension ps = formattedTF.getPreferredSize();
    int width = fm.stringWidth(new String(ca) + "MMM MM");
    Dimension d = new Dimension(width, (int)ps.getHeight());
    formattedTF.setMinimumSize(d);
    formattedTF.setMaximumSize(d);
    formattedTF.setPreferredSize(d);
    add(formattedTF, "0,0");
    
    calendarButton = new BasicArrowButton(
      BasicArrowButton.SOUTH,
      UIManager.getColor("ComboBox.buttonBackground"),
      UIManager.getColor("ComboBox.buttonShadow"),
      UIManager.getColor("ComboBox.buttonDarkShadow"),
      UIManager.getColor("ComboBox.buttonHighlight"));
    calendarButton.setMargin(new Insets(0, 0, 0, 0));
    ps = calendarButton.getPreferredSize();
    calendarButton.setMinimumSize(ps);
    calendarButton.setMaximumSize(ps);
    calendarButton.setPreferredSize(ps);
    
    add(calendarButton, "1,0");
    popup = new PopupWindow(jcalendar);
    
    // Even if initialDate is null initialize the formattedTF to now
    if (initialDate == null)
    {
      initialDate = new Date();
    }
    // The property change listener is added only after this call, so setting the initial date
    // fires no ActionEvent.
    setDate(initialDate);
    
    calendarButton.addActionListener(this);
    jcalendar.addActionListener(this);
    formattedTF.addPropertyChangeListener(this);
    ComponentUtils.addActionMappings(this, KEYSTROKES, ACTIONS); 
  }
  
  public void setEarliestDate(Calendar earliestAvailableDate)
  {
    // The cast relies on the constructor having installed an ExtDateFormatter.
    ExtDateFormatter dateFormatter = (ExtDateFormatter) formattedTF.getFormatter();
    if (earliestAvailableDate != null)
    {
      // The caller's Calendar is changed in place: its time of day is cleared before the minimum
      // is taken from it and before it is handed to the calendar.
      earliestAvailableDate.set(Calendar.HOUR, 0);
      earliestAvailableDate.set(Calendar.MINUTE, 0);
      earliestAvailableDate.set(Calendar.SECOND, 0);
      earliestAvailableDate.set(Calendar.MILLISECOND, 0);
      earliestAvailableDate.set(Calendar.AM_PM, Calendar.AM);
      dateFormatter.setMinimum(earliestAvailableDate.getTime());
    }
    else
    {
      dateFormatter.setMinimum(null);
    }
    jcalendar.setEarliestDate(earliestAvailableDate);
  }
  
  public void setLatestDate(Calendar latestAvailableDate)
  {
    ExtDateFormatter dateFormatter = (ExtDateFormatter) formattedTF.getFormatter();
    if (latestAvailableDate != null)
    {
      // Same in-place clearing of the time fields as in setEarliestDate, here for the maximum.
      latestAvailableDate.set(Calendar.HOUR, 0);
      latestAvailableDate.set(Calendar.MINUTE, 0);
      latestAvailableDate.set(Calendar.SECOND, 0);
      latestAvailableDate.set(Calendar.MILLISECOND, 0);
      latestAvailableDate.set(Calendar.AM_PM, Calendar.AM);
      dateFormatter.setMaximum(latestAvailableDate.getTime());
    }
    else
    {
      dateFormatter.setMaximum(null);
    }
    jcalendar.setLatestDate(latestAvailableDate);
  }
  
  public Calendar getEarliestDate()
  {
    return jcalendar.getEarliestDate();
  }
  
  public Calendar getLatestDate()
  {
    return jcalendar.getLatestDate();
  }

  /**
   * The Popup drop down calendar button was clicked, or a date was picked
   * in the drop down calendar.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == calendarButton)
    {
      if (!popup.isShowing())
      {
        // Coordinates are relative to the button: with a button 20 wide and a calendar 200 wide, x
        // is -180, so the popup's right edge lines up with the button's right edge.
        int x = calendarButton.getWidth() - (int) jcalendar.getPreferredSize().getWidth();
        int y = calendarButton.getY() + calendarButton.getHeight();
        // Syncs the calendar with the field first, which also commits any text typed but not yet
        // committed.
        jcalendar.setDate(getDate());
        popup.show(calendarButton, x, y, true);
      }
      else
      {
        popup.hide();
      }
    }
    else if (e.getSource() == jcalendar)
    {
      popup.hide();
      // setDate changes the field's value, which in turn fires this chooser's ActionEvent through
      // propertyChange.
      setDate(jcalendar.getDate());
    }
  }

  public Date getDate()
  {
    try
    {
      // Parses pending edits so typed text is returned; if parsing fails the error is ignored and
      // the last committed value is returned, which may be null.
      formattedTF.commitEdit();
    }
    catch (Throwable t)
    {
    }
    return (Date) formattedTF.getValue();
  }
  
  public void setDate(Date date)
  {
    // A changed value makes the field fire a "value" property change, which reaches propertyChange
    // and then this chooser's listeners.
    formattedTF.setValue(date);
  }

  public void propertyChange(PropertyChangeEvent e)
  {
    if (e.getPropertyName().equals("value"))
    {
      fireActionListeners();
    }
  }

  /** {@inheritDoc} */
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    calendarButton.setEnabled(enabled);
    formattedTF.setEnabled(enabled);
  }

  /**
   * Fire the ActionListeners registered on this JDateChooser
   */
  private void fireActionListeners()
  {
    Object[] listeners = listenerList.getListenerList();
    ActionEvent newEvent = new ActionEvent(this, 0, "JDateChooser");
    // The listener list holds class/listener pairs, so stepping back by 2 visits each
    // ActionListener, the most recently added first; all receive one shared event with id 0 and
    // command "JDateChooser".
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] == ActionListener.class)
      {
        ((ActionListener) listeners[i + 1]).actionPerformed(newEvent);
      }
    }
  }

  /**
   * Add an ActionListener to the collection of listeners.
   */
  public void addActionListener(ActionListener l)
  {
    listenerList.add(ActionListener.class, l);
  }

  /**
   * Remove an ActionListener from the collection of listeners.
   */
  public void removeActionListener(ActionListener l)
  {
    listenerList.remove(ActionListener.class, l);
  }
  
  /** {@inheritDoc} */
  public void dispose()
  {
    if (calendarButton != null)
    {
      calendarButton.removeActionListener(this);
      calendarButton = null;
    }
    if (jcalendar != null)
    {
      jcalendar.removeActionListener(this);
      jcalendar = null;
    }
    if (formattedTF != null)
    {
      formattedTF.removePropertyChangeListener(this);
      formattedTF = null;
    }
    if (listenerList != null)
    {
      // Walking the pair array from the end removes each registered ActionListener.
      Object[] listeners = listenerList.getListenerList();
      for (int i = listeners.length - 2; i >= 0; i -= 2)
      {
        if (listeners[i] == ActionListener.class)
        {
          listenerList.remove(ActionListener.class, (ActionListener) listeners[i + 1]);
        }
      }
    }
    Disposer.defaultDispose(this);
  }
}
