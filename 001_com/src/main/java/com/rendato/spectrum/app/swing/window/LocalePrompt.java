/*
 * Shows a dialog with an icon, a combo box of LocaleInfo entries and OK/Cancel icon buttons, and
 * records which locale the user picked. The constructor builds the layout, preselects the entry
 * matching the given default locale, then positions and shows the dialog through centerScreen. The
 * OK button and the combo box's key listener both go through useSelectedLocaleAndExit, which
 * stores the selection before disposing. Cancel clears it instead. Callers read the outcome
 * afterwards with getChosenLocale, where null means nothing was chosen.
 */
package com.rendato.spectrum.app.swing.window;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonComboBox;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.spectrum.app.util.common.LocaleInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LocalePrompt extends DDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the outcome for getChosenLocale. It is set only in useSelectedLocaleAndExit, so
     * closing the window or pressing Cancel leaves it null.
     */
    LocaleInfo chosenLocale = null;

    JCommonButton btnOK, btnCancel;

    JCommonComboBox cbLocales;

    final Icon ICO_OK = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/topo/images/check.png"), ICO_CANCEL = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/Clear.png");

    final Icon ICO_USER = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/topo/images/user_green.png"),
            ICO_SOI = MenuConfigFactory.getToolBarIcon("com/ca/sam/client/images/cell_service_orange.png");

    public LocalePrompt(Frame frame, List<LocaleInfo> locales, Locale defaultLocale) {
        super(frame, "", true);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });

        setIconImage(ImageMap.getImage("com/ca/sam/client/images/cell_service_orange.png").getImage());

        JLabel lblImg = new JLabel(ICO_USER);
        lblImg.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));

        cbLocales = new JCommonComboBox(locales.toArray());

        // The match compares the toString forms, so a default of en_US selects only the entry
        // whose locale also prints as en_US. With no match or no default, the selection is left as
        // the combo box set it.
        if (null != defaultLocale) {
            for (LocaleInfo locale : locales)
                if (defaultLocale.toString().equals(locale.getLocale().toString())) {
                    cbLocales.setSelectedItem(locale);
                    break;
                }
        }

        // The typed keys caught here take the same path as the OK button and store whatever is
        // selected at that moment.
        cbLocales.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                switch (e.getKeyChar()) {
                case KeyEvent.VK_ENTER:
                case KeyEvent.VK_ESCAPE:
                    useSelectedLocaleAndExit();
                    break;
                default:
                }
            }
        });

        btnCancel = new JCommonButton(ICO_CANCEL);
        btnCancel.addActionListener(this);

        btnOK = new JCommonButton(ICO_OK);
        btnOK.addActionListener(this);

        JPanel widget = new JPanel();

        GroupLayout widgetLayout = new GroupLayout(widget);
        widget.setLayout(widgetLayout);

        widgetLayout.setAutoCreateContainerGaps(true);
        widgetLayout.setAutoCreateGaps(true);

        // The gap that can grow without limit ahead of the buttons pushes OK and Cancel to the
        // right edge under the combo box. The combo box may shrink to 100 pixels but no less.
        widgetLayout.setHorizontalGroup(widgetLayout.createSequentialGroup()
                .addComponent(lblImg)
                .addGroup(widgetLayout.createParallelGroup()
                        .addComponent(cbLocales, 100, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                        .addGroup(widgetLayout.createSequentialGroup()
                                .addGap(0, 0, Integer.MAX_VALUE)
                                .addComponent(btnOK)
                                .addComponent(btnCancel)))
        );

        // The growable gaps below the icon and below the combo box pin the icon and combo box to
        // the top and push the buttons to the bottom.
        widgetLayout.setVerticalGroup(widgetLayout.createParallelGroup()
                .addGroup(widgetLayout.createSequentialGroup()
                        .addComponent(lblImg)
                        .addGap(0, 0, Integer.MAX_VALUE))
                .addGroup(widgetLayout.createSequentialGroup()
                        .addComponent(cbLocales, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                        .addGap(0, 0, Integer.MAX_VALUE)
                        .addGroup(widgetLayout.createParallelGroup()
                                .addGap(0, 0, Integer.MAX_VALUE)
                                .addComponent(btnOK)
                                .addComponent(btnCancel)))
        );

        // Axis 0 is horizontal and 1 is vertical, so both buttons share one width, and the buttons
        // and combo box share one height.
        widgetLayout.linkSize(0, new Component[] { btnOK, btnCancel });
        widgetLayout.linkSize(1, new Component[] { btnOK, btnCancel, cbLocales });

        setLayout(new BorderLayout());

        add(widget, BorderLayout.CENTER);

        pack();

        setResizable(false); // can't resize dialog
        // This must run after pack so that getBounds already reflects the packed size used for
        // centering.
        centerScreen();
    }

    private void centerScreen() {
        Dimension dim = getToolkit().getScreenSize();

        Rectangle abounds = getBounds();

        // For example, on a 1920x1080 screen with a 300x100 dialog, the location is (810, 490).
        setLocation((dim.width - abounds.width) / 2, (dim.height - abounds.height) / 2);

        // Focus is requested before the dialog is made visible, so keyboard input goes straight to
        // the combo box.
        cbLocales.requestFocus();

        setVisible(true);

        toFront();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOK)
            useSelectedLocaleAndExit();
        else if (e.getSource() == btnCancel) {
            // This resets the result even if an earlier action had set it, so a cancel always
            // reads as no choice.
            chosenLocale = null;
            Disposer.dispose(this);
        }
    }

    void useSelectedLocaleAndExit() {
        // The cast holds because every item in the combo box came from the LocaleInfo list given
        // to the constructor.
        chosenLocale = (LocaleInfo) cbLocales.getSelectedItem();
        Disposer.dispose(this);
    }

    public LocaleInfo getChosenLocale() {
        return chosenLocale;
    }
}
