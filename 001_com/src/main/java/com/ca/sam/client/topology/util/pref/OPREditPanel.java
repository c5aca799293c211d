/*
 * Builds the editor panel for an OptionPaneResponse preference and turns the user's choices back
 * into a new OptionPaneResponse. The constructor fills a show combo (true, false) and a response
 * combo whose choices follow the option type, and getPrefOPR reads both back. For DEFAULT_OPTION
 * the response combo is never placed on the panel, and the response is reported as 0.
 */
package com.ca.sam.client.topology.util.pref;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.util.TopoResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class OPREditPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The two sub-panels go in columns 0 and 2, so the fixed-width middle column of 10 keeps them
     * apart.
     */
    private static final double[][] SIZES =
    {
        { -2.0, 10, -2.0 }, // Columns
        { -2.0 } // Rows
    };

    String prefName;
    OptionPaneResponse prefValue;
    JLabel showLabel;
    JComboBox showCombo;
    JLabel respLabel;
    JComboBox respCombo;
    boolean confirmOnly;

    public OPREditPanel(String prefName, OptionPaneResponse prefValue, String label) {
        super(new TableLayout(SIZES));

        this.prefName = prefName;
        this.prefValue = prefValue;

        initGUI();
    }

    private void initGUI() {

        // Any type other than the three below leaves this list empty. The stored response must
        // index into the list, because JComboBox.setSelectedIndex rejects a position past the end.
        String[] respChoices = new String[0];
        switch (prefValue.getType()) {
        case JOptionPane.DEFAULT_OPTION:    // -1
            respChoices = new String[] { TopoResources.getStr("pref.pref_conf_ok") };
            break;
        case JOptionPane.YES_NO_OPTION:        // 0
            respChoices = new String[] { TopoResources.getStr("pref.pref_conf_yes"), TopoResources
                    .getStr("pref.pref_conf_no") };
            break;
        case JOptionPane.YES_NO_CANCEL_OPTION:    // 1
            respChoices = new String[] { TopoResources.getStr("pref.pref_conf_yes"), TopoResources
                    .getStr("pref.pref_conf_no"), TopoResources.getStr("pref.pref_conf_cancel") };
            break;
        }
        respLabel = new JLabel(TopoResources.getStr("pref.pref_resp_label"));
        respCombo = new JComboBox(respChoices);
        respCombo.setSelectedIndex(prefValue.getResp());

        String[] showChoices = { TopoResources.getStr("pref.pref_conf_true"),
                TopoResources.getStr("pref.pref_conf_false") };
        // The key is built from the preference name, so prefName "x" gives SAM_APP_TAG followed by
        // ".x.label".
        showLabel = new JLabel(ResourceManager.getString(TopoPref.SAM_APP_TAG + "." + prefName + ".label"));
        showCombo = new JComboBox(showChoices);
        // The response controls are enabled only while the second show choice (false, index 1) is
        // selected, so a response can be edited only when the pane is set not to be shown.
        if (JOptionPane.DEFAULT_OPTION != prefValue.getType()) {
            showCombo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    boolean bEnable = (1 == showCombo.getSelectedIndex());
                    respLabel.setEnabled(bEnable);
                    respCombo.setEnabled(bEnable);
                }
            });
        }
        // This comes after the listener is attached, so the action event fired by setSelectedIndex
        // also sets the initial enabled state. A stored show of true selects index 0 and false
        // selects index 1.
        showCombo.setSelectedIndex(prefValue.getShow() ? 0 : 1);

        JPanel pShow = new JPanel();
        pShow.add(showLabel);
        pShow.add(showCombo);

        JPanel pResp = new JPanel();
        pResp.add(respLabel);
        pResp.add(respCombo);

        add(pShow, "0,0");
        if (JOptionPane.DEFAULT_OPTION != prefValue.getType()) {
            add(pResp, "2,0");
        }
    }

    /**
     * The type is carried over unchanged. For example, YES_NO_CANCEL_OPTION with false shown and
     * the second response chosen gives type 1, show false, resp 1.
     */
    public Object getPrefOPR() {
        return new OptionPaneResponse(prefValue.getType(), 0 == showCombo.getSelectedIndex(),
                JOptionPane.DEFAULT_OPTION == prefValue.getType() ? 0 : respCombo.getSelectedIndex());
    }
}
