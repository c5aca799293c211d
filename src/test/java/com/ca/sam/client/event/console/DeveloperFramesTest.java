/*
 * Runs the relationship and event-scope panels' main methods and checks that each opens a new
 * showing JFrame whose content pane's first component is that panel. Frames already open when the
 * test instance is built are recorded; opened polls for frames outside that set, and close
 * disposes them after each test.
 */
package com.ca.sam.client.event.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ca.sam.client.topology.chart.RelationshipPanel;

import java.awt.Frame;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The developer frames: the relationship and event-scope panels' mains show the panel alone in
 * a frame of its own. (EventPolicyTabPanel's needs a console's start: its sub-application
 * context and landscapes.)
 */
@Timeout(60)
class DeveloperFramesTest {

    /**
     * Taken when the instance is built, before any main runs, so frames in it are never matched or
     * disposed.
     */
    private final Set<Frame> before = new HashSet<Frame>(java.util.Arrays.asList(Frame.getFrames()));

    /** The frame a main opened, holding the panel. */
    private JFrame opened(Class<?> panel) throws Exception {
        // Polls up to 100 times at 100 ms, about ten seconds, because the frame may appear after
        // main returns; null if none does.
        for (int i = 0; i < 100; i++) {
            for (Frame f : Frame.getFrames())
                if (!before.contains(f) && f.isShowing() && f instanceof JFrame
                    && panel.isInstance(((JFrame) f).getContentPane().getComponent(0)))
                    return (JFrame) f;
            Thread.sleep(100);
        }
        return null;
    }

    @AfterEach
    void close() throws Exception {
        // Runs on the event thread and waits, so the frames are gone before the next test starts.
        SwingUtilities.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames())
                if (!before.contains(f))
                    f.dispose();
        });
    }

    @Test
    void eachPanelShowsInItsOwnFrame() throws Exception {
        String lookAndFeel = UIManager.getLookAndFeel().getClass().getName();
        RelationshipPanel.main(new String[0]);
        JFrame relations = opened(RelationshipPanel.class);
        assertNotNull(relations);
        assertEquals("Relationships Panel", relations.getTitle());

        EventScopePanel.main(new String[0]);
        assertNotNull(opened(EventScopePanel.class));

        // Puts back the look and feel read before the mains ran.
        UIManager.setLookAndFeel(lookAndFeel);
    }
}
