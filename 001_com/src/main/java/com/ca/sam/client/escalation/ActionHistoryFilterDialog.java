/*
 * Modal dialog that edits an ActionHistoryRequest filter, either as a start/end date-time range or
 * as the last N hours. The constructor turns the incoming request into a baseline start and end
 * time, seeds the widgets from it and selects the matching radio button. OK runs verifyFields,
 * which builds a new request only when the input is valid and differs from the baseline. The
 * caller reads the result through getNewRequest after the dialog closes.
 */
package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JDateTimeRange;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.escalation.ActionHistoryRequest;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog for filtering the action history by a date-time range or by the last N hours.
 */
public class ActionHistoryFilterDialog extends DDialog  implements ActionListener
{
   private static final long serialVersionUID = 1L;

   private static final int BORDER = 10;
   // -1.0 fills the remaining space, -2.0 uses the preferred size
   private static final double[][] SIZES = { {BORDER,-1.0,BORDER},{BORDER,-1.0,BORDER,-2.0,BORDER} };

   private static final int DATE_BORDER = 5;
   /**
    * Rows are: border, range radio button, border, date-time range (fills), a 10-pixel gap, the
    * hours row, border; the "1,1", "1,3" and "1,5" constraints below refer to these rows.
    */
   private static final double[][] DATE_PANEL_SIZES = { {DATE_BORDER,-1.0,DATE_BORDER},
                                                   {DATE_BORDER,-2.0,DATE_BORDER,-1.0,BORDER*1,-2.0,DATE_BORDER} };

   private JDateTimeRange timeRange;
   private JButton okButton;
   private JButton cancelButton;
   private JRadioButton rangeRB;
   private JRadioButton hoursRB;
   private JSpinner hoursSp;
   /**
    * Baseline times in milliseconds used to detect an unchanged filter; 0 means "not set".
    */
   private long origStartTime;
   private long origEndTime;
   /**
    * Stays null after Cancel, after an invalid OK, or when the filter was not changed.
    */
   private ActionHistoryRequest newRequest;

   /**
    * Constructs the action history filter dialog.
    *
    * @param parent the frame that owns the dialog.
    * @param request Containing existing filter values.
    * @param dateFormat the date format.
    */
   public ActionHistoryFilterDialog(Window parent, ActionHistoryRequest request, DateFormat dateFormat)
   {
      super(parent, getString("title"), true);

      getContentPane().setLayout(new TableLayout(SIZES));

      origStartTime = 0;
      origEndTime   = 0;

      if (request.lastNHours > 0)
      {
         // Example: lastNHours 24 puts the baseline start 86,400,000 ms before now, with the end
         // left at 0.
         origStartTime = System.currentTimeMillis() - (request.lastNHours * 3600000L);
      }
      else
      {
         if (request.startTime != null)
            origStartTime = request.startTime.getTime();

         if (request.endTime != null)
            origEndTime = request.endTime.getTime();
      }

      //
      // Date-time panel.
      //

      JPanel dateTimePanel = new JPanel(new TableLayout(DATE_PANEL_SIZES));
      TitledBorder title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), getString("dateTime"));
      dateTimePanel.setBorder(title);

      // Range
      ButtonGroup radioGroup = new ButtonGroup();
      rangeRB = new JRadioButton(getString("rangeRB"));
      radioGroup.add(rangeRB);
      dateTimePanel.add(rangeRB, "1,1");
      rangeRB.addActionListener(this);

      // Seeded with the baseline, so in hours mode the range shows the computed start and an unset
      // end.
      timeRange = new JDateTimeRange(origStartTime, origEndTime, dateFormat);
      dateTimePanel.add(timeRange, "1,3");

      // Hours
      Box hoursBox = Box.createHorizontalBox();
      hoursRB = new JRadioButton(getString("hoursRB"));
      radioGroup.add(hoursRB);
      hoursRB.addActionListener(this);
      hoursBox.add(hoursRB);
      // Starts at lastNHours, or 1 when the request has none; the allowed range is 1 to 1000, and
      // SpinnerNumberModel throws IllegalArgumentException if the starting value lies outside it.
      hoursSp = new JSpinner(new SpinnerNumberModel((request.lastNHours <= 0)? 1: request.lastNHours, 1, 1000, 1));
      Dimension d = hoursSp.getPreferredSize();
      // Width fixed at 60 pixels while keeping the spinner's own preferred height, so the box
      // cannot stretch it.
      Dimension spDim = new Dimension(60, (int)d.getHeight());
      hoursSp.setPreferredSize(spDim);
      hoursSp.setMinimumSize(spDim);
      hoursSp.setMaximumSize(spDim);
      hoursBox.add(hoursSp);
      hoursBox.add(Box.createRigidArea(new Dimension(5,0)));
      hoursBox.add(new JLabel(getString("hours")));

      // doClick fires actionPerformed, which enables one input and disables the other, so it must
      // run only after both timeRange and hoursSp exist.
      if (request.lastNHours > 0)
         hoursRB.doClick();
      else
         rangeRB.doClick();

      dateTimePanel.add(hoursBox, "1,5");

      getContentPane().add(dateTimePanel, "1,1");

      //
      // Buttons
      //

      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));

      okButton = new JButton(StandardLabels.OK);
      okButton.addActionListener(this);
      buttonPanel.add(okButton);

      cancelButton = new JButton(StandardLabels.CANCEL);
      cancelButton.addActionListener(this);
      buttonPanel.add(cancelButton);

      getContentPane().add(buttonPanel, "1,3");

      //
      // Wrap up.
      //
      pack();
      setSize(getPreferredSize());
      setLocationRelativeTo(parent);
   }


   /**
    * Gets the resource string for the given tag.
    *
    * @param tag the name of the resource string to get.
    *
    * @return the resource string for the given tag.
    */
   private static String getString(String tag)
   {
      return ResourceManager.getString(ActionHistoryFilterDialog.class, tag);
   }


   /**
    * Returns false to keep the dialog open; on true, newRequest holds the new filter or null when
    * nothing changed.
    */
   private boolean verifyFields()
   {
      long newStartTime = 0;
      long newEndTime   = 0;

      if (rangeRB.isSelected()) {
         newStartTime = timeRange.getStartTime();
         // A negative start or end makes the method return false without showing a message here.
         if (newStartTime < 0) {
            return false;
         }

         newEndTime = timeRange.getEndTime();
         if (newEndTime < 0) {
            return false;
         }

         // An end of 0 means open-ended, so start after end is checked only when an end was given.
         if (newEndTime > 0 && newStartTime > newEndTime) {
            WindowUtils.showMessageDialog(this, getString("invalid"), getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
         }

         newRequest = new ActionHistoryRequest();
         newRequest.startTime = new Date(newStartTime);
         // With no end, endTime stays unset on the new request.
         if (newEndTime > 0) {
            newRequest.endTime = new Date(newEndTime);
         }

      } else {

         newRequest = new ActionHistoryRequest();
         // In hours mode only lastNHours is set, and the end stays 0 for the comparison below.
         newRequest.lastNHours = ((Number)hoursSp.getValue()).intValue();
         newStartTime = System.currentTimeMillis() - (newRequest.lastNHours * 3600000L);
      }

      // unchanged filter: no new request
      if (newStartTime == origStartTime && newEndTime == origEndTime) {
         newRequest = null;
      }

      return true;
   }


   /**
    * The radio buttons only toggle which input is enabled; OK closes only after verifyFields
    * succeeds, and Cancel closes without touching newRequest.
    */
   public void actionPerformed(ActionEvent e)
   {
      if (e.getSource() == rangeRB) {
         timeRange.setEnabled(true);
         hoursSp.setEnabled(false);
      }
      else if (e.getSource() == hoursRB) {
         timeRange.setEnabled(false);
         hoursSp.setEnabled(true);
      }
      else if (e.getSource() == okButton) {
         if (verifyFields()) {
            closeDialog();
         }
      }
      else if (e.getSource() == cancelButton) {
         closeDialog();
      }
   }

   public ActionHistoryRequest getNewRequest() {
      return newRequest;
   }

}
