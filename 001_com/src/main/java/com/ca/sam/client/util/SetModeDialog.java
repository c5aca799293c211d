/*
 * Shows a dialog that describes a pending mode change, runs it on a pool thread when Apply is
 * pressed, and reports the outcome in a status area. The constructor stores the processor, mode
 * number, application context and operation text, then stacks three panels: the message, a
 * scrollable status text, and the Apply and Close buttons. Apply queues applyNewMode on the global
 * thread pool behind a progress dialog, then reads the shared result field. A null result is shown
 * as success and any other string as a red error.
 */
package com.ca.sam.client.util;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

public class SetModeDialog extends DDialog implements ActionListener {

    private final static long serialVersionUID = 1;

    // Spacing for layout
    private static final int BORDER = 10;
	/**
	 * Assigned by the pool task, either the String returned by applyNewMode or an exception's
	 * text, and read on the event thread after the progress dialog's show() returns.
	 */
	private String result;
	private Timer t1;
	

    // Layout definition
    private final String SUCCESS = "success";
    /**
     * Column and row sizes for TableLayout. The BORDER entries are gaps around and between the
     * cells, so the three panels sit in column 1 at rows 1, 3 and 5.
     */
    private final static double[][] SIZES = {
            {BORDER,
                    -1.0,
                    BORDER},
            {
                    BORDER,
                    -2.0,
                    BORDER,
                    -2.0,
                    BORDER,
                    -2.0,
                    BORDER}
    };

    protected JButton applyBtn;
    private JButton closeBtn;

    public SetModeProcessor modeProcessor;
    public String modeMessage;
    public JTextArea messageText;
    /**
     * Passed unchanged to applyNewMode; the shown caller passes the AdminStatusType.MAINTENANCE
     * ordinal.
     */
    public int setMode;
    ApplicationContext mode_context;
    public JPanel statusPanel;
    public JPanel btnPanel;
    public JPanel messagePanel;
    public JTextArea statusMessage;
    public Font messageFont;
    public JScrollPane sp;


    //message string is the type of operation we are performing on the node - example Set To Maintenance mode
    public SetModeDialog(Component parent, String title, SetModeProcessor processor, int Mode, ApplicationContext Context, String message) {

        super(parent, title, true);
        modeProcessor = processor;
        setMode = Mode;
        mode_context = Context;
        modeMessage = message;
        messageFont = new Font("Tohima", Font.PLAIN, 11);

        getContentPane().setLayout(new TableLayout(SIZES));

        messagePanel = new JPanel(new java.awt.FlowLayout(FlowLayout.LEFT, BORDER, BORDER));
        statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, BORDER, BORDER));
        btnPanel = new JPanel(new java.awt.FlowLayout(FlowLayout.RIGHT, BORDER, BORDER));

        // The operation text fills the single argument of the dialog_message resource.
        messageText = new JTextArea(ResourceManager.formatString(SetModeDialog.class, "dialog_message", new Object[]{message}));
        messageText.setEditable(false);
        messageText.setOpaque(false);
        messageText.setFont(messageFont);

        statusMessage = new JTextArea();
        statusMessage.setEditable(false);
        statusMessage.setOpaque(false);
        statusMessage.setFont(messageFont);
        statusMessage.setForeground(Color.blue);

        // The status area has a fixed 400 by 40 preferred size with no border, so long error text
        // scrolls inside it.
        sp = new JScrollPane(statusMessage);
        sp.setBorder(null);
        sp.setPreferredSize(new Dimension(400,40));



        applyBtn = new JButton(StandardLabels.APPLY);
        applyBtn.setMnemonic(StandardLabels.OK_HOTKEY);
        // Both buttons share this dialog as listener, and actionPerformed tells them apart by the
        // event source.
        applyBtn.addActionListener(this);

        closeBtn = new JButton(StandardLabels.CLOSE);
        closeBtn.setMnemonic(StandardLabels.CLOSE_HOTKEY);
        closeBtn.addActionListener(this);

        btnPanel.add(applyBtn);
        btnPanel.add(closeBtn);
        statusPanel.add(sp);
        messagePanel.add(messageText);

        getContentPane().add(messagePanel, "1,1");
        getContentPane().add(statusPanel, "1,3");
        getContentPane().add(btnPanel, "1,5");

        // Sized while the status text is still empty, then centred on the parent's frame.
        pack();
        setLocationRelativeTo(JOptionPane.getFrameForComponent(parent));
    }

    public void actionPerformed(ActionEvent Event) {
        // Any source other than applyBtn is handled as Close.
        if (Event.getSource() == applyBtn) {
           final ProgressDialog progressDialog = new ProgressDialog(SetModeDialog.this, ResourceManager.getString(SetModeDialog.class, "progress"));
            // The mode change runs on the global pool, off the event thread, while the progress
            // dialog is shown.
            ThreadPool.addToGlobalQueue(new ThreadTask() {

                public String getName() {
                    return null;
                }


                public void performTask() {
                    try {
                        // Runs on a pool thread, not the event thread. If applyNewMode throws, the
                        // exception is printed and its text becomes the result.
                        result = modeProcessor.applyNewMode(setMode, mode_context);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = e.toString();
                    }
                    // result is assigned before progressDialog.stop() is called.
                    closeBtn.setEnabled(true);
                    progressDialog.stop();

                }
            });
            // Once show() returns, the status text is chosen from result: null formats the
            // statusMessage resource with the operation text.
            progressDialog.show();
            if (result == null) {
                statusMessage.setText(ResourceManager.formatString(SetModeDialog.class, "statusMessage", new Object[]{modeMessage}));

            } else {
                // An error switches the text to red with word wrap. Both the operation text and
                // the result string are formatted into genricErrorMessage.
                statusMessage.setForeground(Color.RED);
                statusMessage.setLineWrap(true);
                statusMessage.setWrapStyleWord(true);
                statusMessage.setText( ResourceManager.formatString(SetModeDialog.class, "genricErrorMessage", new Object[]{modeMessage, result}));
            }

        } else {  // Close operation
            // Delegates to closeDialog from DDialog.
            closeDialog();

        }
    }

    public void dispose() {

        // Adds nothing to DDialog's dispose.
        super.dispose();


    }

}
