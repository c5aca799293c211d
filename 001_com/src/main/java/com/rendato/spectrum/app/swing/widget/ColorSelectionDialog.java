package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class is a simple dialog asking the user to select a color. The class is
 * built using TableLayout.
 */
public class ColorSelectionDialog extends DDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    /** This constructor builds the dialog with the default title and sets event listeners.*/
    public ColorSelectionDialog(Component parent, Color defaultColor)
    {
        this(parent, ResourceManager.getString(ColorSelectionDialog.class, "selectColor", null), defaultColor);
    }

    /** This constructor builds the dialog with a custom title and a custom default color.*/
    public ColorSelectionDialog(Component parent, String title, Color defaultColor)
    {
        super(JOptionPane.getFrameForComponent(parent), title, true);

        // A null default keeps the initial white.
        if (defaultColor != null)
            selectedColor = defaultColor;

        TableLayout layout = new TableLayout(SIZES);
        Container content = getContentPane();
        content.setLayout(layout);

        colorChooser = new JColorChooser();
        colorChooser.setColor(selectedColor);
        content.add(colorChooser, "1,1");

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, BORDER));
        okBtn = new JButton(StandardLabels.OK);
        okBtn.addActionListener(this);
        cancelBtn = new JButton(StandardLabels.CANCEL);
        cancelBtn.addActionListener(this);
        btnPanel.add(okBtn);
        btnPanel.add(cancelBtn);
        content.add(btnPanel, "1, 3");

        pack();
        setLocationRelativeTo(parent);
    }

    /** This method will set the default color and show the dialog. */
    public void show(Color defaultColor) {
        // A null argument keeps the previous selection and the chooser's current color.
        if (defaultColor != null) {
            selectedColor = defaultColor;
            colorChooser.setColor(defaultColor);
        }

        this.setVisible(true);
    }

    /** Returns the selected color.*/
    public Color getColor()
    {
        return this.selectedColor;
    }
    public void setColor(Color color)
    {
        selectedColor = color;
        colorChooser.setColor(color);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelBtn) {
            // Cancel leaves selectedColor unchanged. If the dialog is closed any other way,
            // userCanceled keeps its last value, which is true before any button press.
            userCanceled = true;
            this.setVisible(false);
        } else if (e.getSource() == okBtn) {
            userCanceled = false;
            // The chooser color is copied only on OK, so getColor after Cancel returns the earlier
            // color.
            selectedColor = colorChooser.getColor();
            this.setVisible(false);
        }
    }

    /** Returns true if the user canceled the dialog.*/
    public boolean userCanceled() {
        return userCanceled;
    }

    private static final int BORDER = 10;
    private boolean userCanceled = true;
    /**
     * Odd indexes are the content cells between 10-unit borders. "1,1" holds the chooser and "1,
     * 3" holds the button row.
     */
    private static final double[][] SIZES = {{BORDER, -2.0, BORDER}, {BORDER, -2.0, BORDER, -2.0, BORDER}};
    private JColorChooser colorChooser = null;
    private Color selectedColor = Color.WHITE;
    private JButton okBtn;
    private JButton cancelBtn;
}
