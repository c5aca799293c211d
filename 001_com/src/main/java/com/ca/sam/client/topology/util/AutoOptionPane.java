package com.ca.sam.client.topology.util;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.util.pref.OptionPaneResponse;
import com.ca.sam.client.topology.util.pref.TopoPref;

import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * The AutoOptionPane provides dialog options which may be obviated by saving
 * a selection as a preference
 */
public class AutoOptionPane
{
	private static final long serialVersionUID = 1;
	
    /**
     * Retrieves and/or updates an options dialog using the generic pattern of
     * JOptionPane.showConfirmDialog with an added checkbox (auto-response).
     *
     * @param prefItem used to store responses for consistent processing
     * @param chartRole may be null for global (all panels) option
     * @param parentComponent   may be null
     * @param strMessage        text message of interest
     * @param title             title of dialog
     * @param optionType        JOptionPane.(YES_NO_OPTION, etc.)
     * @param messageType       JOptionPane.(QUESTION_MESSAGE)
     */
    public static int showConfirmDialog(TopoPref.Item prefItem,
                                        TopoChart.Role chartRole,
                                        Component      parentComponent,
                                        String         strMessage,
                                        String         title,
                                        int            optionType,
                                        int            messageType
    ) throws HeadlessException
    {
        return showConfirmDialog(prefItem, chartRole, parentComponent,
                                 strMessage, title, optionType, messageType,
                                 false, false);
    }

    /**
     * Retrieves and/or updates an options dialog using the generic pattern of
     * JOptionPane.showConfirmDialog with an added checkbox (auto-response).
     *
     * @param prefItem  used to store responses for consistent processing
     * @param chartRole may be null for global (all panels) option
     * @param parentComponent   may be null
     * @param strMessage  text message of interest
     * @param title       title of dialog
     * @param optionType  JOptionPane.(YES_NO_OPTION, etc.)
     * @param messageType JOptionPane.(QUESTION_MESSAGE)
     * @param bMemorizeTheNoAnswer when true, a NO answer may be remembered as well
     */
    public static int showConfirmDialog(TopoPref.Item prefItem,
                                        TopoChart.Role chartRole,
                                        Component      parentComponent,
                                        String         strMessage,
                                        String         title,
                                        int            optionType,
                                        int            messageType,
                                        boolean        bMemorizeTheNoAnswer
    ) throws HeadlessException
    {
        return showConfirmDialog(prefItem, chartRole, parentComponent,
                                 strMessage, title, optionType, messageType,
                                 bMemorizeTheNoAnswer, false);
    }

    /**
     * Retrieves and/or updates an options dialog using the generic pattern of
     * JOptionPane.showConfirmDialog with an added checkbox (auto-response).
     *
     * @param prefItem  used to store responses for consistent processing
     * @param chartRole may be null for global (all panels) option
     * @param parentComponent   may be null
     * @param strMessage  text message of interest
     * @param title       title of dialog
     * @param optionType  JOptionPane.(YES_NO_OPTION, etc.)
     * @param messageType JOptionPane.(QUESTION_MESSAGE)
     * @param bMemorizeTheNoAnswer when true, a NO answer may be remembered as well
     * @param forceShow   when true, show the dialog NOW - used for setting a preference explicitly
     */
    public static int showConfirmDialog(TopoPref.Item prefItem,
                                        TopoChart.Role chartRole,
                                        Component      parentComponent,
                                        String         strMessage,
                                        String         title,
                                        int            optionType,
                                        int            messageType,
                                        boolean        bMemorizeTheNoAnswer,
                                        Boolean        forceShow
    ) throws HeadlessException
    {
        // forceShow is a Boolean, so a null value throws NullPointerException when it is unboxed
        // here.
        boolean bShow=forceShow, bLocked=forceShow;
        int iChoice = JOptionPane.CLOSED_OPTION;

        // The preference is stored per state: -1 for any chart, 5 for the service editor, 6 for
        // every other role.
        int chartState = (null == chartRole) ? -1 : // no state (any state)
                         ( (TopoChart.Role.EDITOR_SERVICE == chartRole) ? 5 : 6 );
        OptionPaneResponse oprPref = TopoPref.getOptionPaneResponsePref(prefItem, chartState, 0);
        if (forceShow) {
            bShow = true;  // force this NOW
            bLocked = true;
        } else {
            // When not forced, the stored preference decides whether to show the dialog. Its saved
            // response is returned if the dialog is skipped.
            bShow = oprPref.getShow();  // consider any previous preference
            bLocked = TopoPref.isLockedOrSame(prefItem, chartState);
            iChoice = oprPref.getResp();
        }

        if (bShow)
        {
            JCheckBox checkBox = null;
            Object[] message = null;
            // When locked or forced, no checkbox is offered, so the answer cannot be saved.
            if (bLocked)
            {
                message = new Object[] { strMessage };
            }
            else
            {
                checkBox = new JCheckBox(TopoResources.getStr("auto_option"));
                checkBox.setMnemonic(TopoResources.getHotKey("auto_option"));
                message = new Object[] { strMessage, checkBox };  // message + checkbox option
            }

            // invoke the dialog based on where it is being surfaced
            if (null == parentComponent)
                iChoice = JOptionPane.showConfirmDialog(parentComponent, message, title, optionType, messageType);
            else
                iChoice = WindowUtils.showConfirmDialog(parentComponent, message, title, optionType, messageType);

            // not interested in updating anything if forcing OR locked OR checkbox not selected
            if ( ! forceShow && ! bLocked && checkBox.isSelected())
            {
                // CLOSED and CANCEL are never saved. NO is saved only when bMemorizeTheNoAnswer is
                // true; YES, OK and other answers are always saved.
                switch (iChoice)
                {
                    case JOptionPane.CLOSED_OPTION:
                    case JOptionPane.CANCEL_OPTION:
                        return iChoice; // for these, lets not update
                    case JOptionPane.NO_OPTION:
                        if (false == bMemorizeTheNoAnswer) return iChoice; // else fall thru..
                        break;
                    default:
                        break;
                }

                if (false == bLocked)
                {
                    // Saving show=false with the answer makes later calls return this response
                    // without showing the dialog.
                    OptionPaneResponse newPref = new OptionPaneResponse();
                    newPref.setType(oprPref.getType());
                    newPref.setShow(false);
                    newPref.setResp(iChoice);
                    TopoPref.setOptionPaneResponsePref(prefItem, chartState, newPref);
                }
            }
        }
        return iChoice;  // user/preference selection based on message options
    }
}
