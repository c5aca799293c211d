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

            JFrame frame = new JFrame();
            frame.getContentPane().setLayout(new GridLayout(0, 1));
            frame.add(mac);
            frame.pack();
            try {
                for (Component field : new Component[] { mac }) {
                    Component first = ((java.awt.Container) field).getComponent(0);
                    assertTrue(first.getWidth() > 0, field.getClass().getSimpleName() + " not laid out");
                }
                assertTrue(new MACAddressInputVerifier().verify(mac));
            } finally {
                frame.dispose();
            }
        });
    }
}
