/*
 * Shows and edits the four desktop alert settings as Swing controls. An enable check box and a
 * beep check box share the first row. Below them come titled duration and transparency sections,
 * each with a tip, a slider between two labels and a live value label, and then a preview button.
 * The panel listens to its own controls: the enable box turns both sections and the preview button
 * on or off, slider moves rewrite the value labels, and preview opens a NotificationDialog with
 * the current slider values. The getters read the controls directly, so they report whatever is
 * set at the time of the call.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.client.jnlp.ClientAppBase;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.window.NotificationDialog;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.MutableDouble;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The desktop alert settings panel shows settings for a desktop
 * alert preference.  It contains a checkbox to enable the alert,
 * a beep checkbox, a slider to control the display duration of
 * the alert, a slider to control the transparency level of the
 * alert, and a preview button which allows the user to get a
 * preview of what the alert will look like.
 */
public class DesktopAlertSettingsPanel extends JPanel implements ChangeListener, ActionListener {
    private static final long serialVersionUID = 1L;

    // layout sizes: -2.0 is preferred size
    private static final double SIZES[][] = {{-2.0}, {-2.0, 5, -2.0,
            5, -2.0, 5, -2.0}};
    /**
     * PANEL_SIZES gives each section three rows (tip, slider row, value label), and SLIDER_SIZES
     * gives the slider row three columns (left label, slider, right label), each separated by gaps
     * of 5.
     */
    private static final double PANEL_SIZES[][] = {{-2.0}, {-2.0, 5,
            -2.0, 5, -2.0}};
    private static final double SLIDER_SIZES[][] = {{-2.0, 5, -2.0, 5,
            -2.0}, {-2.0}};

    private JCheckBox enableCB;
    private JCheckBox beepCB;
    private JPanel durPanel;
    private JSlider durSlider;
    private JLabel durLabel;
    private JPanel transPanel;
    private JSlider transSlider;
    private JLabel transLabel;
    private JButton previewBtn;

    /**
     * valueObj is the only element of formatObjs, so setting it changes what the next formatString
     * call formats. Each label update sets it and formats straight away, which lets one object
     * serve both labels.
     */
    private MutableDouble valueObj = new MutableDouble(0);
    private Object[] formatObjs = new Object[]{valueObj};
    private PreferenceManager prefManager;

    public DesktopAlertSettingsPanel(boolean showAlert, boolean beepAlert, int duration, int transparency,
                                     String label, PreferenceManager prefManager) {
        super(new TableLayout(SIZES));

        this.prefManager = prefManager;

        JPanel cbPanel = new JPanel(new BorderLayout());

        enableCB = new JCheckBox(label);
        enableCB.setSelected(showAlert);
        enableCB.addActionListener(this);
        cbPanel.add(enableCB, "West");

        beepCB = new JCheckBox(ResourceManager.getString(DesktopAlertSettingsPanel.class, "beepSpeaker"));
        beepCB.setSelected(beepAlert);
        beepCB.addActionListener(this);
        cbPanel.add(beepCB, "East");
        // A second listener sounds a beep when the box becomes checked. The panel's own
        // actionPerformed also receives this event but has no branch for it.
        beepCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                if (beepCB.isSelected()) {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        });

        add(cbPanel, "0,0");

        durPanel = new JPanel(new TableLayout(PANEL_SIZES));
        durPanel.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(
                                ResourceManager.getString(DesktopAlertSettingsPanel.class, "duration")),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        durPanel.add(
                new JLabel(ResourceManager.getString(DesktopAlertSettingsPanel.class, "durationTip")),
                "0,0");

        JPanel sliderPanel = new JPanel(new TableLayout(SLIDER_SIZES));

        sliderPanel.add(
                new JLabel(ResourceManager.getString(DesktopAlertSettingsPanel.class, "short")),
                "0,0");

        // JSlider rejects a starting value outside its range with IllegalArgumentException, so
        // duration must lie in 3 to 30, and transparency in 3 to 80 below.
        durSlider = new JSlider(3, 30, duration);
        durSlider.addChangeListener(this);
        sliderPanel.add(durSlider, "2,0");

        sliderPanel.add(
                new JLabel(ResourceManager.getString(DesktopAlertSettingsPanel.class, "long")),
                "4,0");

        durPanel.add(sliderPanel, "0,2,c,c");

        // The label is filled from the starting slider value here because stateChanged only runs
        // on later moves.
        valueObj.setValue(durSlider.getValue());
        durLabel = new JLabel(ResourceManager.formatString(DesktopAlertSettingsPanel.class, "durValue", formatObjs),
                null, SwingConstants.CENTER);
        durPanel.add(durLabel, "0,4,c,c");

        add(durPanel, "0,2");

        transPanel = new JPanel(new TableLayout(PANEL_SIZES));
        transPanel.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(
                                ResourceManager.getString(DesktopAlertSettingsPanel.class, "trans")),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        transPanel.add(
                new JLabel(ResourceManager.getString(DesktopAlertSettingsPanel.class, "transTip")),
                "0,0");

        sliderPanel = new JPanel(new TableLayout(SLIDER_SIZES));
        sliderPanel.add(
                new JLabel(ResourceManager.getString(DesktopAlertSettingsPanel.class, "solid")),
                "0,0");

        transSlider = new JSlider(3, 80, transparency);
        transSlider.addChangeListener(this);
        sliderPanel.add(transSlider, "2,0");

        sliderPanel.add(
                new JLabel(ResourceManager.getString(DesktopAlertSettingsPanel.class, "clear")),
                "4,0");

        transPanel.add(sliderPanel, "0,2,c,c");

        // Transparency is shown as a fraction of 100, e.g. a slider value of 20 formats 0.2, while
        // getTransparency returns the raw 20.
        valueObj.setValue(((double) transSlider.getValue()) / 100.0);
        transLabel = new JLabel(ResourceManager.formatString(DesktopAlertSettingsPanel.class, "transValue", formatObjs),
                null, SwingConstants.CENTER);
        transPanel.add(transLabel, "0,4,c,c");

        add(transPanel, "0,4");

        previewBtn = new JButton(ResourceManager.getString(DesktopAlertSettingsPanel.class, "preview"));
        previewBtn.addActionListener(this);
        previewBtn.setEnabled(enableCB.isSelected());

        Box b = Box.createHorizontalBox();
        b.add(previewBtn);

        add(b, "0,6");

        // Applies the starting enable state, so with show off both sections start disabled.
        setEnabled(durPanel, enableCB.isSelected());
        setEnabled(transPanel, enableCB.isSelected());

    }

    /**
     * Recurses through every child, because disabling a Container alone doesn't disable what it
     * holds; this reaches the slider panels, the sliders and the labels. It overloads
     * JPanel.setEnabled(boolean) rather than overriding it.
     */
    private void setEnabled(Component c, boolean b) {
        c.setEnabled(b);
        if (c instanceof Container) {
            Container ct = (Container) c;
            for (int i = 0; i < ct.getComponentCount(); i++) {
                setEnabled(ct.getComponent(i), b);
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Only the two sections and the preview button follow the enable box; the beep box stays
        // usable either way.
        if (e.getSource() == enableCB) {
            setEnabled(durPanel, enableCB.isSelected());
            setEnabled(transPanel, enableCB.isSelected());
            previewBtn.setEnabled(enableCB.isSelected());
        } else if (e.getSource() == previewBtn) {
            // The preview uses the sliders' current values, so the settings can be seen before
            // they are stored in the preference.
            NotificationDialog d = new NotificationDialog("", ClientAppBase.getAppImage().getImage(),
                    ResourceManager.getString(DesktopAlertSettingsPanel.class, "previewText"), prefManager);
            d.setTransparency(transSlider.getValue());
            d.setDuration(durSlider.getValue());
            d.show();
        }
    }

    /**
     * Called as a slider moves, including while it is dragged, so each value label keeps up with
     * its slider.
     */
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == durSlider) {
            valueObj.setValue(durSlider.getValue());
            durLabel.setText(ResourceManager.formatString(DesktopAlertSettingsPanel.class, "durValue", formatObjs));

        } else if (e.getSource() == transSlider) {
            valueObj.setValue(((double) transSlider.getValue()) / 100.0);
            transLabel.setText(ResourceManager.formatString(DesktopAlertSettingsPanel.class, "transValue", formatObjs));
        }
    }

    public boolean getShowAlert() {
        return enableCB.isSelected();
    }

    public boolean getBeepAlert() {
        return beepCB.isSelected();
    }

    public int getDuration() {
        return durSlider.getValue();
    }

    /**
     * Returns the raw slider value in 3 to 80, not the fraction shown in the label.
     */
    public int getTransparency() {
        return transSlider.getValue();
    }
}
