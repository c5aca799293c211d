package com.rendato.spectrum.app.swing.list;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.table.render.ListAttributeRenderer;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog that lets the user change the order of the elements of a {@link JOrderList}.
 */
public class EditOrderDialog extends DDialog implements ActionListener {
    /**
     * Column sizes are {10, FILL, 10} and row sizes are {10, FILL, 5, PREFERRED, 10, PREFERRED,
     * 10}, since -1.0 and -2.0 are TableLayoutConstants.FILL and PREFERRED. Only the list row
     * stretches when the dialog is resized.
     */
    private static final long serialVersionUID = 1L;
    private static final int BORDER = 10;
    private static final double[][] ORDER_SIZES = { { BORDER, -1.0, BORDER },
        { BORDER, -1.0, 5, -2.0, BORDER, -2.0, BORDER } };
    private JButton okBtn;
    private JButton cancelBtn;
    private boolean wasOkd = false;

    /**
     * @param parent   - the component the dialog is placed relative to
     * @param list     - the list whose order is edited
     * @param maxRows  - the max number of rows this dialog will show, scroll bars will appear
     *  for more elements, 0 or less leaves the preferred height of the scroll pane unchanged
     */
    public EditOrderDialog(Component parent, JOrderList list, int maxRows) {
        super(JOptionPane.getFrameForComponent(parent), ResourceManager.getString(
            ListAttributeRenderer.class, "setOrder"), true);
        getContentPane().setLayout(new TableLayout(ORDER_SIZES));
        JScrollPane jcp = new JScrollPane(list);
        // forces the height of the jscrollpane to be the height of the 
        // specified maximum number of rows
        if (maxRows > 0) {
            ComponentUtils.setPreferredHeight(jcp, list, maxRows);
        }
        // The column array has three entries, so the second number picks the row: row 1 is the
        // stretching list, row 3 the order component, and row 5 the buttons.
        getContentPane().add(jcp, "1,1");
        getContentPane().add(list.getOrderComponent(), "1,3");

        // create buttons panel 
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));

        okBtn = new JButton(StandardLabels.OK);
        okBtn.addActionListener(this);
        btnPanel.add(okBtn);
        cancelBtn = new JButton(StandardLabels.CANCEL);
        cancelBtn.addActionListener(this);
        btnPanel.add(cancelBtn);

        getContentPane().add(btnPanel, "1,5");

        // The dialog is packed before positioning, so centring uses the final size.
        pack();
        setLocationRelativeTo(parent);
        getRootPane().setDefaultButton(okBtn);
    }

    /**
     * Stays false when the dialog is closed by Cancel or from the window frame.
     */
    public boolean wasOkUsedToClose() {
        return wasOkd;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okBtn) {
            wasOkd = true;
            Disposer.dispose(this);
        }
        else if (e.getSource() == cancelBtn) {
            Disposer.dispose(this);
        }

    }

}
