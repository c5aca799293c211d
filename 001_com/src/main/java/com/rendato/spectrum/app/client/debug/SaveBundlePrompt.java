/*
 * A dialog that asks for a language code, a country code, a description and four output options,
 * all prefilled from a source locale. The constructor builds the components with createUI, sets
 * the check boxes from the field defaults and then shows the dialog. Afterwards the caller reads
 * the getters. OK copies the text fields and check boxes into the fields. Cancel, or closing the
 * window, leaves getChosenLocale returning null, which is how a caller tells that no choice was
 * made.
 */
package com.rendato.spectrum.app.client.debug;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonCheckBox;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.JCommonTextField;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.common.LocaleInfo;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SaveBundlePrompt extends DDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Set only by the OK branch of actionPerformed. It stays null on Cancel or on a window close,
     * so a null result means the user made no choice.
     */
    LocaleInfo chosenLocale = null;
    /**
     * These defaults seed the check boxes in the constructor and are overwritten only on OK, so
     * after Cancel the getters still return these values (true, true, false, false).
     */
    boolean writePrefix = true;
    boolean writeUnicode = true;
    boolean writeResolved = false;
    boolean includeUSM = false;

    /**
     * Prefilled from the source locale's language, country and display name. On OK the language
     * and country are joined with an underscore.
     */
    JCommonTextField txtLanguage;
    JCommonTextField txtCountry;
    JCommonTextField txtDescription;

    JCommonCheckBox cbxWritePrfx;
    JCommonCheckBox cbxWriteUnicode;
    JCommonCheckBox cbxWriteResolved;
    JCommonCheckBox cbxIncludeUSM;

    JCommonButton btnOK;
    JCommonButton btnCancel;

    public SaveBundlePrompt(
            final Component parent,
            Locale sourceLocale)
    {
        super(
                parent,
                ResourceManager.getString(SaveBundlePrompt.class, "Title"),
                true);
        // Must run before the setSelected calls below, because the check boxes are created inside
        // createUI and would still be null otherwise.
        this.createUI(sourceLocale);

        // populate check boxes w/ current values
        cbxWritePrfx.setSelected(this.writePrefix);
        cbxWriteUnicode.setSelected(this.writeUnicode);
        cbxWriteResolved.setSelected(this.writeResolved);
        cbxIncludeUSM.setSelected(this.includeUSM);

        // required fields
        this.txtLanguage.requestFocus();

        // Positioning and showing come last, after createUI has packed the dialog, so centring
        // uses the final size and every component already exists.
        this.setLocationRelativeTo(parent);
        this.setVisible(true);
        this.toFront();
    }

    /**
     * Non-null only after OK. It is then built from the language and country text and named with
     * the description text.
     */
    public LocaleInfo getChosenLocale()
    {
        return this.chosenLocale;
    }

    /**
     * Like the other option getters, this reflects the check box only if OK was pressed; otherwise
     * it returns the field's default.
     */
    public boolean isWriteLangPrefix()
    {
        return this.writePrefix;
    }

    public boolean isWriteUnicode()
    {
        return this.writeUnicode;
    }

    public boolean isWriteResolved()
    {
        return this.writeResolved;
    }

    public boolean isIncludeUSM()
    {
        return this.includeUSM;
    }

    //  ----------------------------------------------------------------------------------------
    //      private and protected
    //  ----------------------------------------------------------------------------------------
    private void createUI(Locale sourceLocale)
    {
        // missing source locale? fall back to the application locale
        if (null == sourceLocale) {
            // With a null source locale, the prefilled language, country and description all come
            // from the application locale instead.
            sourceLocale = LocaleManager.getApplicationLocale();
        }

        // Closing from the title bar only disposes the dialog and never touches the fields, so the
        // caller sees the same result as Cancel.
        addWindowListener(new WindowAdapter() {
            @Override public void windowClosing(WindowEvent e)
            {
                SaveBundlePrompt.this.dispose();
            }
        });

        this.setIconImage(ImageMap.getImage("com/ca/sam/client/images/cell_service_orange.png").getImage());

        // language and country
        JCommonLabel lblLanguage = new JCommonLabel(ResourceManager.getString(this.getClass(), "Language"));
        // Locale.getLanguage and getCountry split the locale: for de_DE the fields start as "de"
        // and "DE". For a language-only locale such as fr, the country field starts empty.
        txtLanguage = new JCommonTextField(sourceLocale.getLanguage());
        JCommonLabel lblCountry = new JCommonLabel(ResourceManager.getString(this.getClass(), "Country"));
        txtCountry = new JCommonTextField(sourceLocale.getCountry());

        // translated language
        JCommonLabel lblDescription = new JCommonLabel(ResourceManager.getString(this.getClass(), "Description"));
        // The display name is rendered in the locale's own language, so de_DE prefills "Deutsch
        // (Deutschland)" rather than the English name.
        txtDescription = new JCommonTextField(sourceLocale.getDisplayName(sourceLocale));

        // output options
        this.cbxWritePrfx = new JCommonCheckBox(ResourceManager.getString(this.getClass(), "Prefix"));
        this.cbxWritePrfx.setToolTipText(ResourceManager.getString(this.getClass(), "PrefixTT"));
        this.cbxWriteUnicode = new JCommonCheckBox(ResourceManager.getString(this.getClass(), "Unicode"));
        this.cbxWriteUnicode.setToolTipText(ResourceManager.getString(this.getClass(), "UnicodeTT"));
        this.cbxWriteResolved = new JCommonCheckBox(ResourceManager.getString(this.getClass(), "Resolve"));
        this.cbxWriteResolved.setToolTipText(ResourceManager.getString(this.getClass(), "ResolveTT"));

        this.cbxIncludeUSM = new JCommonCheckBox(ResourceManager.getString(this.getClass(), "IncludeUSM"));
        this.cbxIncludeUSM.setToolTipText(ResourceManager.getString(this.getClass(), "IncludeUSMTT"));

        // buttons
        this.btnCancel = new JCommonButton(StandardLabels.CANCEL);
        // Both buttons share this dialog as listener; actionPerformed tells them apart by
        // comparing the event source.
        this.btnCancel.addActionListener(this);

        this.btnOK = new JCommonButton(StandardLabels.OK);
        this.btnOK.addActionListener(this);

        // Horizontally, one parallel group holds three label-and-field rows and a last row. That
        // last row is the check box column, then a stretchable gap, then OK and Cancel.
        JPanel widget = new JPanel();
        GroupLayout widgetLayout = new GroupLayout(widget);
        widget.setLayout(widgetLayout);
        widgetLayout.setAutoCreateContainerGaps(true);
        widgetLayout.setAutoCreateGaps(true);

        // Each text field is at least 200 pixels wide and may grow without limit. The
        // 0-to-unbounded gap in the last row pushes the buttons to the right edge.
        widgetLayout.setHorizontalGroup(
            widgetLayout.createParallelGroup()
                .addGroup(widgetLayout.createSequentialGroup()
                    .addComponent(lblLanguage)
                    .addComponent(txtLanguage, 200, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE))
                .addGroup(widgetLayout.createSequentialGroup()
                    .addComponent(lblCountry)
                    .addComponent(txtCountry, 200, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE))
                .addGroup(widgetLayout.createSequentialGroup()
                    .addComponent(lblDescription)
                    .addComponent(txtDescription, 200, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE))
                .addGroup(widgetLayout.createSequentialGroup()
                    .addGroup(widgetLayout.createParallelGroup()
                        .addComponent(this.cbxWritePrfx)
                        .addComponent(this.cbxWriteUnicode)
                        .addComponent(this.cbxWriteResolved)
                        .addComponent(this.cbxIncludeUSM))
                    .addGap(0, 50, Integer.MAX_VALUE)
                    .addComponent(btnOK)
                    .addComponent(btnCancel))
        );

        // Vertically the three rows are stacked with a 5-pixel gap before the options. The check
        // box column is centred against the two buttons in that last band.
        widgetLayout.setVerticalGroup(
            widgetLayout.createSequentialGroup()
                .addGroup(widgetLayout.createParallelGroup()
                     .addComponent(lblLanguage, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                     .addComponent(txtLanguage, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(widgetLayout.createParallelGroup()
                     .addComponent(lblCountry, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                     .addComponent(txtCountry, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(widgetLayout.createParallelGroup()
                     .addComponent(lblDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                     .addComponent(txtDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(5)
                .addGroup(widgetLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addGroup(widgetLayout.createSequentialGroup()
                        .addComponent(this.cbxWritePrfx)
                        .addComponent(this.cbxWriteUnicode)
                        .addComponent(this.cbxWriteResolved)
                        .addComponent(this.cbxIncludeUSM))
                    .addGap(0, 0, Integer.MAX_VALUE)
                    .addComponent(btnOK)
                    .addComponent(btnCancel))
        );

        // ensure width of special buttons of the same
        widgetLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{btnOK, btnCancel});
        // ensure height of special buttons of the same
        widgetLayout.linkSize(SwingConstants.VERTICAL, new Component[]{btnOK, btnCancel});
        // ensure width of labels of the same
        widgetLayout.linkSize(SwingConstants.HORIZONTAL,
            new Component[]{lblLanguage, lblCountry, lblDescription});
        // ensure height of labels and text fields of the same
        widgetLayout.linkSize(SwingConstants.VERTICAL,
            new Component[]{lblLanguage, lblCountry, lblDescription, txtLanguage, txtCountry, txtDescription});

        // The panel is the dialog's only content, placed in the centre of a BorderLayout.
        this.setLayout(new BorderLayout());
        this.add(widget, BorderLayout.CENTER);

        // pack sizes the dialog to the layout's preferred sizes. The size is then fixed, so the
        // unbounded maximum widths never come into play.
        pack();
        this.setResizable(false);
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        // OK button
        if (e.getSource() == this.btnOK) {
            // For language "en" and country "US" the string passed is "en_US". The description
            // text then replaces the locale's name.
            chosenLocale = LocaleInfo.fromString(txtLanguage.getText() + "_" + txtCountry.getText(), true);
            chosenLocale.setName(txtDescription.getText());
            // The options are read from the check boxes only at this moment, so changes made
            // before OK are the ones kept.
            this.writePrefix = this.cbxWritePrfx.isSelected();
            this.writeUnicode = this.cbxWriteUnicode.isSelected();
            this.writeResolved = this.cbxWriteResolved.isSelected();
            this.includeUSM = this.cbxIncludeUSM.isSelected();

            // Disposal happens after every field is set, so a caller reading the getters once the
            // dialog closes sees the final values.
            Disposer.dispose(this);
        } else if (e.getSource() == this.btnCancel) {
            // CANCEL button
            this.chosenLocale = null;
            Disposer.dispose(this);
        }
    }
}
