package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Window listing client messages in a table. It starts hidden, and its table is built in start,
 * not in the constructor.
 */
public class ClientMessagesDialog extends JFrame implements ContextObject, ActionListener {
    private static final long serialVersionUID = 1L;

    public static final String ATTRIBUTE_NAME = "clientMessageDialog";

    public static final String ATTRIBUTE_SCOPE = "application";

    private boolean started = false;

    private JButton closeButton = null;

    private ClientMessageTableModel messageTableModel = null;

    static {
        // These registrations run when this class loads, so the lookups in start and in
        // ClientMessageUpdateListener.start can resolve these names. The names match each class's
        // ATTRIBUTE_NAME.
        ContextFactory.registerContextObject(
             "ClientNewServerMessagesListener",
             ClientMessageUpdateListener.class);

        ContextFactory.registerContextObject(
            "ClientMessageTableModel",
             ClientMessageTableModel.class);
    }

    /**
     * ClientMessagesDialog constructor.
     * @param applicationContext ApplicationContext
     * @param id the id
     */
    public ClientMessagesDialog(ApplicationContext applicationContext, String id) {
        super(ResourceManager.getString(
                                        "com.rendato.spectrum.app.client.jnlp.Messages",
                                        LocaleManager.getApplicationLocale()));
        this.setIconImage(ClientAppBase.getAppImage().getImage());
        // One third of the screen in each direction. For example, 1920x1080 gives 640x360.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        // the window size is approximately 1/3 the size of the screen in x and y
        this.setSize(dim.width / 3, dim.height / 3);

        // jframe method to center this window onto the center of the screen
        this.setLocationRelativeTo(null);

        // start out hidden
        this.setVisible(false);
    }

    /**
     * Starts the client.
     * @param applicationContext the application context object.
     */
    public void start(ApplicationContext applicationContext) {
        // Builds the content only when not already started. If anything throws, the trace is
        // printed and started is reset so that a later start can build the content again.
        if (started == false) {
            started = true;

            try {
                ClientManagedTableModelRenderContext tableModelRenderContext =
                        new ClientManagedTableModelRenderContext();
                ParseContext parseContext =
                    tableModelRenderContext.getEvaluationContext().getParseContext();

                TableConfigFactory configFactory =
                    (TableConfigFactory) ContextFactory.getContextObject(
                    "com.rendato.util.table.config.tableConfigFactory",
                             "sub-application",
                             applicationContext);

                TableConfig messageTableConfig =
                            configFactory.newInstance("table-message-config",
                                                      parseContext,
                                                      applicationContext);

                // Same name and scope as in ClientMessageUpdateListener.start, which is where new
                // rows are added.
                messageTableModel =
                    (ClientMessageTableModel) ContextFactory.getContextObject(
                                                "ClientMessageTableModel",
                                                "application",
                                                applicationContext);

                JTablePanel tablePanel =
                        new JTablePanel(messageTableModel, messageTableConfig, applicationContext);

                // Panel with spacing around the table and the close button
                JPanel sourcePanel = new JPanel();

                sourcePanel.setLayout(new BoxLayout(sourcePanel, BoxLayout.Y_AXIS));
                sourcePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                sourcePanel.add(tablePanel);

                // Fixed 10-pixel gap between the table and the close button.
                Dimension dim = new Dimension(10, 10);
                sourcePanel.add(new Box.Filler(dim, dim, dim));

                closeButton = new JButton(StandardLabels.CLOSE);
                closeButton.addActionListener(this);
                // Centers the button within the vertical BoxLayout.
                closeButton.setAlignmentX((float) .5);

                sourcePanel.add(closeButton);
                this.getContentPane().add(sourcePanel);

            } catch (Exception e) {
                e.printStackTrace();
                started = false;
            }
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
        // mark as stopped
        started = false;
    }

    /**
     * Registers this context object.
     */
    public static void registerContextObject() {
        ContextFactory.registerContextObject(
             "clientMessageDialog", ClientMessagesDialog.class);
    }

    /**
     * The button for this dialog has been pressed.
     * @param e the action event.
     */
    public void actionPerformed(ActionEvent e) {
        // Closing only hides the frame; the table and its model are kept for the next showing.
        if (e.getSource() == closeButton) {
            this.setVisible(false);
        }
    }
}
