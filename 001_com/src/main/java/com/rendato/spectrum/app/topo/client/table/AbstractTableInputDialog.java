/*
 * Builds a modal add/edit dialog that puts a subclass-supplied input panel above right-aligned OK
 * and Cancel buttons. Callers construct it, call init, show it, then read getAttrValList. On OK,
 * the subclass fills the value list and decides whether the dialog may close. Helpers for required
 * attributes let subclasses mark required fields and report ones left empty.
 */
package com.rendato.spectrum.app.topo.client.table;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.util.CreateModelPanel;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.ArrayUtils;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class AbstractTableInputDialog extends DDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    protected Component parent;

    private static final int BORDER = 10;
    // -2.0 marks a preferred-size row or column
    private static final double[][] SIZES = {
        {BORDER, -2.0, BORDER},
        {BORDER, -2.0, BORDER, -2.0, BORDER},
    };

    // The Model Handle
    protected CsModelHandle mh;

    // the context
    protected ApplicationContext context;

    // ok and cancel buttons
    protected JButton okBtn;
    protected JButton cancelBtn;

    // edit flag
    protected boolean edit = false;

    // the final att value lst
    protected ArrayList finalAttrValList = new ArrayList();

    /**
     * Set only after onOkButton accepts the input, so getAttrValList can tell a confirmed dialog
     * from a cancelled one.
     */
    protected boolean okSelected = false;

    /**
     * IDs checked by isRequiredAttr; set in init, so the required-field helpers depend on init
     * having run.
     */
    protected int[] requiredAttrIDs;

    // constructors

    public AbstractTableInputDialog(Component aParent) {
        // Only the owner frame and modality are set here; init must be called before showing,
        // because it supplies the title, content and buttons.
        super(JOptionPane.getFrameForComponent(aParent), "", true);
    }

    public void init(Component aParent, ApplicationContext aContext, CsModelHandle aMh, List attrValueList,
        List attrLabels, int[] aRequiredAttrIDs, boolean aEdit) {
        setTitle(aEdit ? StandardLabels.EDIT : StandardLabels.ADD);
        this.context = aContext;
        this.mh = aMh;
        this.requiredAttrIDs = aRequiredAttrIDs;
        // A null list is replaced with an empty one so initInputPanel always receives a list.
        if (attrValueList == null) {
            attrValueList = new ArrayList();
        }

        // With SIZES, cell "1,1" is the preferred-size input panel between borders and "1,3" is
        // the button row below it.
        getContentPane().setLayout(new TableLayout(SIZES));
        getContentPane().add(initInputPanel(attrValueList, attrLabels, aEdit), "1,1");

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, BORDER));
        okBtn = new JButton(StandardLabels.OK);
        okBtn.addActionListener(this);
        btnPanel.add(okBtn);
        cancelBtn = new JButton(StandardLabels.CANCEL);
        cancelBtn.addActionListener(this);
        btnPanel.add(cancelBtn);

        getContentPane().add(btnPanel, "1,3");

        pack();
        setResizable(false);
        setLocationRelativeTo(JOptionPane.getFrameForComponent(aParent));
        // Makes Enter trigger OK.
        getRootPane().setDefaultButton(okBtn);
    }
    protected boolean isRequiredAttr(int attrID) {
        // An ID counts as required when indexOf finds it at index 0 or above in requiredAttrIDs.
        return ArrayUtils.indexOf(requiredAttrIDs, attrID) >= 0;
    }

    protected JComponent getRequiredLabel() {
        String requiredMsg = ResourceManager.getString(CreateModelPanel.class, "requiredLabel");
        return new JLabel(requiredMsg);
    }

    protected JLabel createRequiredFieldLabel(String labelStr, int horizontalAlign) {
        // Required fields are marked by an appended asterisk and a bold font.
        JLabel label = new JLabel(labelStr + "*", null, horizontalAlign);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        return label;
    }

    protected JLabel createRequiredFieldLabel(String labelStr) {
        return createRequiredFieldLabel(labelStr, SwingConstants.RIGHT);
    }

    protected void showRequiredAttrMsg(String attrLabel) {
        WindowUtils.showMessageDialog(this,
            ResourceManager.formatString(AbstractTableInputDialog.class, "reqMsg", new Object[]{
                attrLabel}), getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    // Protected methods

    protected abstract JComponent initInputPanel(List attr_value_list, List attr_labels, boolean is_edit);
    // When OK button is selected this method builds up the AttrValue list;
    // returns true if the dialog may close
    protected abstract boolean onOkButton(List attr_value_list);

    // return the att value list
    public List getAttrValList() {
        // Returns null unless OK succeeded, so callers can tell a cancel or window close from an
        // empty list.
        return okSelected ? finalAttrValList : null;
    }
    // if OK butt is pushed build up the attvalue list
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okBtn) {
            // Cleared before each attempt so entries from a rejected earlier attempt are not kept.
            finalAttrValList.clear();
            // If onOkButton returns false, for example after showRequiredAttrMsg, the dialog stays
            // open and okSelected stays false.
            if (onOkButton(finalAttrValList)) {
                okSelected = true;
                Disposer.dispose(this);
            }
        } else if (e.getSource() == cancelBtn) {
            Disposer.dispose(this);
        }
    }
}
