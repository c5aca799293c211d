package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Shows heap used, heap limit and percentage used. A Swing timer refreshes them every two seconds
 * while the window is visible and not iconified.
 */
public class ConsoleMemoryDialog extends JFrame
                                    implements ContextObject, ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * context attributes and scope
     */
    public static final String ATTR_NAME = "ConsoleMemoryDialog";
    public static final String ATTR_SCOPE = "application";

    /**
     * The limit is read once; only the used amount is refreshed by the timer.
     */
    private long heapSizeLimit = Runtime.getRuntime().maxMemory();
    /**
     * Used heap is the currently allocated heap minus its free part, not measured against the
     * limit.
     */
    private long usedHeapMem = Runtime.getRuntime().totalMemory() -
                               Runtime.getRuntime().freeMemory();

    private JLabel memoryLimit;
    private JLabel memoryUsed;
    private JLabel memoryUsage;
    private JButton closeBtn;

    private NumberFormat numberFormat;

    // Used for setting the necessary periodic refresh
    private Timer updateTimer = null;
    private static final int REFRESH_TIME_INTERVAL = 2000;

    private boolean started = false;

    private static final int BYTES_TO_M = 1048576;

    /**
     * Create and initialize the memory labels.
     * @param appContext application context object
     * @param id identifier
     */
    public ConsoleMemoryDialog(ApplicationContext appContext, String id) {
        super(ResourceManager.getString(
                "com.rendato.spectrum.app.client.jnlp.ConsoleMemoryTitle"));

        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumFractionDigits(1);
        numberFormat.setMaximumFractionDigits(1);

        memoryLimit = new JLabel(bytesToMbyteString(heapSizeLimit));
        memoryUsed = new JLabel(bytesToMbyteString(usedHeapMem));
        memoryUsage = new JLabel(getMemoryUsageString(usedHeapMem, heapSizeLimit));
    }

    /**
     * Starts this context object.
     * @param appContext application context object
     */
    public void start(ApplicationContext appContext) {
       // mark started
        if (!started) {
            started = true;
            createDialog();
        }
    }

    /**
     * Checks whether or not this context object is started.
     * @return true if object is started.
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Stops this context object.
     */
    public void stop() {
        // started is not cleared, so a later start does not rebuild the dialog or its timer.
        if (updateTimer != null) {
            updateTimer.stop();
        }
    }

    /**
     * Creates the console memory dialog.
     */
    private void createDialog() {
        JPanel sourcePane = new JPanel();
        sourcePane.setLayout(new BorderLayout());
        sourcePane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setContentPane(sourcePane);

        JPanel displayPanel = new JPanel();
        displayPanel.setLayout(new BorderLayout());
        sourcePane.add(displayPanel, BorderLayout.CENTER);

        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new GridBagLayout());
        displayPanel.add(infoPanel, BorderLayout.CENTER);

        JPanel notesPane = new JPanel();
        displayPanel.add(notesPane, BorderLayout.SOUTH);

        JPanel btnPanel = new JPanel();
        sourcePane.add(btnPanel, BorderLayout.SOUTH);

        JLabel memoryUsageLabel = new JLabel("<html><b>" +
                ResourceManager.getString(
                    "com.rendato.spectrum.app.client.jnlp.MemoryUsageLabel") +
                    "</b></html>");
        JLabel memoryLimitLabel = new JLabel("<html><b>" +
                ResourceManager.getString(
                    "com.rendato.spectrum.app.client.jnlp.MemoryLimitLabel") +
                    "</b></html>");

        // setup constraints for labels
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(0, 0, 0, 6);
        c.gridx = 0;
        c.gridy = 0;
        // Labels span columns 0-1 and align right. Values go in column 2, and the percentage goes
        // in column 3 beside the used value.
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;

        // display labels first
        infoPanel.add(memoryUsageLabel, c);
        c.insets = new Insets(4, 0, 0, 6);
        c.gridy = 1;
        infoPanel.add(memoryLimitLabel, c);

        // setup constraints for the fields (text values)
        c.insets = new Insets(0, 0, 0, 0);
        c.gridx = 2;
        c.gridy = 0;
        c.gridwidth = 1;
        infoPanel.add(memoryUsed, c);
        c.insets = new Insets(4, 0, 0, 0);
        c.gridx = 2;
        c.gridy = 1;
        infoPanel.add(memoryLimit, c);

        // memory usage percentage
        c.insets = new Insets(0, 1, 0, 0);
        c.gridx = 3;
        c.gridy = 0;
        c.gridwidth = 1;
        infoPanel.add(memoryUsage, c);

        String notes = ResourceManager.getString(
                            "com.rendato.spectrum.app.client.jnlp.MemoryNotes");
        notesPane.add(new JLabel("<html><br><hr>" + notes + "<br></html>"));

        closeBtn = new JButton(StandardLabels.CLOSE);
        closeBtn.addActionListener(this);
        btnPanel.add(closeBtn);

        setIconImage(ClientAppBase.getAppImage().getImage());

        // The timer reports to this object, so actionPerformed treats any source other than
        // closeBtn as a timer tick.
        updateTimer = new Timer(REFRESH_TIME_INTERVAL, this);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (updateTimer != null) {
                    updateTimer.stop();
                    setVisible(false);
                }
            }

            // Refreshing pauses while iconified and resumes when the window is restored.
            public void windowIconified(WindowEvent e) {
                if (updateTimer != null) {
                    updateTimer.stop();
                }
            }

            public void windowDeiconified(WindowEvent e) {
                if (updateTimer != null) {
                    updateTimer.start();
                }
            }
        });

        pack();
        setResizable(false);
        setVisible(false);
    }

    /**
     * Shows or hides the window.  Starts the timer that updates the memory
     * info when the window is shown.
     * @param vis  Switch visibility for the window. True --> visible.
     */
    public void setVisible(boolean vis) {
        if (vis) {
            // updateTimer exists only after start has built the dialog, so start must run before
            // the window is shown.
            updateTimer.start();
        }
        super.setVisible(vis);
    }

    /**
     * Handles the update timer to refresh the memory information.
     * Also handles when the invoked event is coming from the close button.
     * @param e  Action event invoked (timer|close button)
     */
    public void actionPerformed(ActionEvent e){
        Object evtSource = e.getSource();

        if (evtSource == closeBtn) {
            // close button pressed...stop timer and hide the window
            updateTimer.stop();
            setVisible(false);
        } else {
            // update timer has fired...update memory fields for display
            usedHeapMem = Runtime.getRuntime().totalMemory() -
                          Runtime.getRuntime().freeMemory();
            memoryUsed.setText(bytesToMbyteString(usedHeapMem));
            memoryUsage.setText(getMemoryUsageString(usedHeapMem, heapSizeLimit));
        }
    }

    /**
     * Converts bytes to mega-bytes and appends " MB".
     * @param bytes bytes to convert to mbytes
     * @return resulting string with MB name appended.
     */
    private String bytesToMbyteString(long bytes) {
        // For example, 1572864 bytes gives "1.5 MB", with the default locale's separators and
        // exactly one decimal.
        double mbytes = bytes / (double)BYTES_TO_M;
        return numberFormat.format(mbytes) + " MB";
    }

    /**
     * Returns the percentage of used heap memory string.
     * @param used heap memory currently used
     * @param limit heap memory limit
     * @return resulting percent string value
     */
    private String getMemoryUsageString(long used, long limit) {
        // For example, 256 MB used of a 1024 MB limit gives " (25.0%)".
        double usage = 100.0 * (double)used/(double)limit;
        return " (" + numberFormat.format(usage) + "%)";
    }

    /**
     * Registers this context object.
     */
    public static void registerContextObject() {
        ContextFactory.registerContextObject(
                                    ATTR_NAME, ConsoleMemoryDialog.class);
    }
}
