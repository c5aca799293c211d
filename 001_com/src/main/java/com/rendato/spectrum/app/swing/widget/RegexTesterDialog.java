/*
 * Modal dialog that hosts the regex tester widget with a Cancel button and, optionally, an Apply
 * button. When Apply is shown, the dialog listens to the widget, enabling Apply and recording the
 * pattern only while it compiles. Apply closes the dialog and keeps that state, while Cancel and
 * the window close button reset it. Callers therefore read hasValidPattern and getPattern after
 * the modal dialog returns.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

public class RegexTesterDialog extends DDialog implements RegexTesterWidgetPatternListener, ActionListener {

    private static final long                   serialVersionUID = 3100L;
    private static enum btnActions {
        CANCEL, APPLY
    };
    private static final String                 pkgName = RegexTesterDialog.class.getName() + ".";
    /**
     * Declared before PANEL and BUTTONS because field initializers run in textual order and both
     * arrays read BORDER.
     */
    private int                                 BORDER = 5;
    // -1.0 fills the remaining space, -2.0 uses the preferred size
    private double                              PANEL[][] = { { BORDER, -1.0, BORDER }, { BORDER, -1.0, BORDER, -2.0, BORDER } };
    /**
     * A fill column ahead of the two buttons pushes them to the right edge; Apply sits in column 3
     * and Cancel in column 5, with BORDER gaps between them.
     */
    private double                              BUTTONS[][] = { { BORDER, -1.0, BORDER, -2.0, BORDER, -2.0, BORDER },
            { BORDER, -2.0, BORDER }, };

    private RegexTesterWidget                   m_testerWidget;

    private JButton                             m_btnCancel, m_btnApply;

    private boolean                             m_bHasValidPattern;
    private String m_strPattern;

    public RegexTesterDialog(Component owner, ApplicationContext context, boolean showApplyButton, RegexTesterWidget.MATCH_METHOD matchType,
            RegexTesterWidget.REGEX_OP opType, boolean ignoreCase, String pattern, String text) {
        super(owner, ResourceManager.getString(RegexTesterDialog.pkgName + "title"), true);
        buildGUI(context, showApplyButton);
        // init queues its evaluation with invokeLater, so the resets below run first and
        // patternChanged may overwrite them once the queued evaluation runs.
        m_testerWidget.init(matchType, opType, ignoreCase, pattern, text);
        m_bHasValidPattern = false;
        m_strPattern = null;
    }

    protected void buildGUI(ApplicationContext context, final boolean showApplyButton) {
        m_testerWidget = new RegexTesterWidget(context);
        if (showApplyButton) {
            // The listener is registered only with an Apply button, so without it the dialog never
            // records a pattern and getPattern keeps returning null.
            m_testerWidget.addPatternStateListener(this);
            m_btnApply = new JCommonButton(ResourceManager.getString(pkgName + "btnApply"));
            m_btnApply.setMnemonic(ResourceManager.getHotKey(pkgName + "btnApply"));
            m_btnApply.setToolTipText(ResourceManager.getString(pkgName + "btnApply.ttip"));
            m_btnApply.setActionCommand(btnActions.APPLY.name());
            m_btnApply.addActionListener(this);
        }

        m_btnCancel = new JCommonButton(StandardLabels.CANCEL);
        m_btnCancel.setMnemonic(StandardLabels.CANCEL_HOTKEY);
        m_btnCancel.setToolTipText(ResourceManager.getString(pkgName + "btnCancel.ttip"));
        m_btnCancel.setActionCommand(btnActions.CANCEL.name());
        m_btnCancel.addActionListener(this);

        JPanel btnPanel = new JPanel(new TableLayout(BUTTONS));
        if (showApplyButton) {
            btnPanel.add(m_btnApply, "3,1");
        }
        btnPanel.add(m_btnCancel, "5,1");

        setLayout(new TableLayout(PANEL));

        // Cell "1,1" is the filling middle cell, so the widget takes all spare space while the
        // button row in "1,3" keeps its preferred height.
        add(m_testerWidget, "1,1");
        add(btnPanel, "1,3");

        Dimension dimPreferred = new Dimension(400, 300);
        setPreferredSize(dimPreferred);
        setMinimumSize(dimPreferred);

        // Closing by the window frame counts as a cancel: the flag drops so getPattern returns
        // null, although the last pattern string stays stored.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                m_bHasValidPattern = false;
            }
        });

    }

    public void clear() {
        removeAll();
    }

    public boolean hasValidPattern() {
        return m_bHasValidPattern;
    }

    public String getPattern() {
        return m_bHasValidPattern ? m_strPattern : null;
    }

    /**
     * Changes nothing unless the Apply button exists; an invalid pattern disables Apply and clears
     * the stored string.
     */
    public void patternChanged(boolean patternIsValid, String patternValue) {
        if (null != m_btnApply) {
            m_btnApply.setEnabled(patternIsValid);
            m_bHasValidPattern = patternIsValid;
            m_strPattern = patternIsValid ? patternValue : null;
        }
    }

    public void actionPerformed(ActionEvent event) {
        String strCmd = event.getActionCommand();
        // Apply keeps whatever state the widget last reported, while Cancel clears it before
        // closing.
        if (btnActions.APPLY.name().equals(strCmd)) {
            clear();
            closeDialog();
        } else if (btnActions.CANCEL.name().equals(strCmd)) {
            m_bHasValidPattern = false;
            m_strPattern = null;
            clear();
            closeDialog();
        }
    }
}
