/*
 * On the event thread, puts well-formed text into a MAC field, an IP field and an IP-range field
 * and packs them into a frame under a one-column GridLayout. It then checks that each field's
 * first child got a width and that the MAC and IP verifiers accept their fields.
 */
package com.rendato.spectrum.app.swing.widget;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The address fields holding valid addresses are laid out like any panel, and their verifiers
 * still accept them.
 */
class AddressFieldsTest {

    @Test
    void validAddressesAreLaidOutAndAccepted() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JMACAddressTextField mac = new JMACAddressTextField();
            mac.setText("00:1a:2b:3c:4d:5e");
            JIPTextField ip = new JIPTextField();
            ip.setText("10.0.0.1");
            JIPRangeTextField range = new JIPRangeTextField();
            range.setText("10.0.0.1-10.0.0.9");
            range.getText();

            JFrame frame = new JFrame();
            // GridLayout(0, 1) allows any number of rows in a single column, so each field gets
            // the frame's full width.
            frame.getContentPane().setLayout(new GridLayout(0, 1));
            frame.add(mac);
            frame.add(ip);
            frame.add(range);
            // pack makes the frame displayable and lays it out without showing it, which is enough
            // for the children to get sizes.
            frame.pack();
            try {
                for (Component field : new Component[] { mac, ip, range }) {
                    // Each field is a container, and its first child having a width shows that the
                    // field's own layout ran.
                    Component first = ((java.awt.Container) field).getComponent(0);
                    assertTrue(first.getWidth() > 0, field.getClass().getSimpleName() + " not laid out");
                }
                assertTrue(new MACAddressInputVerifier().verify(mac));
                assertTrue(new IPAddressInputVerifier().verify(ip));
            } finally {
                // The frame is disposed in finally, so a failing assertion still frees it.
                frame.dispose();
            }
        });
    }
}
