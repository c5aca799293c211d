package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.client.util.ClientUpdateListener;
import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.sound.AudioPlayer;
import com.rendato.spectrum.app.swing.panel.JStatusBarPanel;
import com.rendato.spectrum.app.swing.panel.StatusBarMessageListener;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.ClientMessageUpdate;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.resource.LocaleManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Receives message updates from the client poller and appends them to the shared message table
 * model. It switches every known status bar message button to the new-message icon until one is
 * pressed.
 */
public class ClientMessageUpdateListener implements ClientUpdateListener, ContextObject, ActionListener, StatusBarMessageListener {
    public static final String ATTRIBUTE_NAME = "ClientNewServerMessagesListener";
    public static final String ATTRIBUTE_SCOPE = "application";
    private static final String MESSAGE_SOUND_PREF = "new-message-sound";

    private static String SOUND_DIR = "com/rendato/spectrum/app/client/sounds/";

    private ArrayList panelList = new ArrayList();
    ClientMessageTableModel messageTableModel = null;
    private boolean started = false;
    /**
     * Remembers the current icon state so that panels added later show it too.
     */
    private boolean useNormalIcon = true;
    private PreferenceManager prefManager = null;

    /**
     * ClientMessageUpdateListener constructor.
     * @param appContext The ApplicationContext
     * @param id The id
     */

    public ClientMessageUpdateListener(ApplicationContext appContext, String id) {
        // Registration happens at construction, not in start, so barChanged calls can arrive
        // before start has run.
        WindowBus bus = WindowBus.getBus(null);
        bus.registerMessageListener(this);
    }

    /**
     * Starts the client.
     * @param appContext the application context.
     */
    public void start(ApplicationContext appContext) {
        // Lookups run only once per started period. stop clears the flag, so a later start repeats
        // them and adds this listener to the poller again.
        if (!started) {
            started = true;
            // If any lookup throws, the exception is printed and started is cleared so a later
            // start retries. Fields not yet reached stay null.
            try {
                ClientUpdatePoller updatePoller =
                        (ClientUpdatePoller) ContextFactory.getContextObject(
                                "com.rendato.client.ClientUpdatePoller",
                                "global", appContext);

                // Initialize message data
                messageTableModel =  (ClientMessageTableModel)ContextFactory.getContextObject(
                        "ClientMessageTableModel", "application", appContext);

                updatePoller.addDataListener(
                        this,
                        new ClientConfiguration("com.rendato.ClientMessageDataModel"));

                prefManager = (PreferenceManager) ContextFactory.getContextObject(
                        "com.rendato.PreferenceManager", "global", appContext);
            } catch (Exception e) {
                System.out.println("ClientMessageUpdateListener.start " + e);
                started = false;
            }
        }
    }

    /**
     * Stops the client.
     */
    public void stop() {
        started = false;
    }

    /**
     * Checks whether or not this context object is started.
     * @return true if object is started.
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Add a new panel to the list of message button panels.
     * @param panel the new panel
     */
    public void addPanel(JStatusBarPanel panel) {
        panelList.add(panel);
        // Pressing this panel's message button resets all icons through actionPerformed.
        panel.addListenerToMessageButton(this);
        if (useNormalIcon == false) {
            panel.setNewMessageIcon();
        }
        else {
            panel.setNormalMessageIcon();
        }
    }

    /**
     * Remove a panel from the list of message button panels.
     * Will only be removed if found in the panelList
     * @param removePanel the panel to remove.
     */
    public void removePanel(JStatusBarPanel removePanel) {
        for (int i = 0; i < this.panelList.size(); i++) {
            JStatusBarPanel panel = (JStatusBarPanel) panelList.get(i);
            // Panels are matched by identity, not by equals.
            if (panel != null && panel == removePanel) {
                panelList.remove(removePanel);
            }
        }
    }

    /**
     * Updates the client data.
     * @param dataUpdate the data object to update.
     */
    public void dataUpdated(ClientDataUpdate dataUpdate) {
        // The cast relies on the poller delivering ClientMessageUpdate objects for the
        // configuration registered in start.
        ClientMessageUpdate messageData = (ClientMessageUpdate) dataUpdate;

        ClientMessageUpdate.Message[] messages = messageData.getMessages();
        if (messages != null && messages.length > 0) {
            ArrayList newMessages = new ArrayList();

            for (int i = 0; i < messages.length; i++) {
                if (messages[i] != null) {
                    // The third argument is the current row count plus the index in this batch.
                    // For example, 5 existing rows and i = 2 give 7. Skipped null entries still
                    // use up an index.
                    ClientMessage clientMessage = new ClientMessage(
                            messages[i].sender, messages[i].message, messageTableModel.getRowCount() + i);
                    newMessages.add(clientMessage);
                }
            }
            // Icons and sound change only when at least one non-null message was added.
            if (newMessages.size() > 0) {
                // make one add call for processing efficiency
                messageTableModel.addRowsAndFire(newMessages);

                // change all the status bar panel messages icons.
                this.useNormalIcon = false;
                JStatusBarPanel panel = null;
                for (int i = 0; i < panelList.size(); i++) {
                    panel = (JStatusBarPanel) panelList.get(i);
                    if (panel != null) {
                        panel.setNewMessageIcon();
                    }
                }
                // Sound defaults to on when the preference is unset. Without a preference manager,
                // no sound plays.
                if (prefManager != null && prefManager.getBoolean("common",
                            MESSAGE_SOUND_PREF, true)) {
                    AudioPlayer.playClip(SOUND_DIR +
                            "new_message.au", LocaleManager.getApplicationLocale());
                }
            }
        }
    }

    /**
     * Called whenever the data update fails
     * @param err the error message
     */
    public void dataError(String err) {
    }

    /**
     * The message button was pressed; reset the message icons.
     * @param e the action event.
     */
    public void actionPerformed(ActionEvent e) {
        useNormalIcon = true;
        // change all the status bar panel message icons.
        JStatusBarPanel panel = null;
        for (int i = 0; i < panelList.size(); i++) {
            panel = (JStatusBarPanel) panelList.get(i);
            if (panel != null) {
                panel.setNormalMessageIcon();
            }
        }
    }

    /**
     * Called from the status bar when it is undocked or docked.
     * An undocked panel is added, a docked one removed.
     * @param panel the status bar panel that changed.
     * @param windowIsUndocked true if the status bar window is undocked
     */
    public void barChanged(JStatusBarPanel panel, boolean windowIsUndocked) {
        // Undocked panels get their own icon updates; docked ones are dropped from the list.
        if (true == windowIsUndocked) {
            this.addPanel(panel);
        }
        else {
            this.removePanel(panel);
        }
    }
}
