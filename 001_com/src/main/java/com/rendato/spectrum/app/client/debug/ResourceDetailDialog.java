/*
 * Builds and shows a dialog that shows one resource key's text for the current locale next to its
 * US English text: the raw string, a converted form when any code point is above 255, the expanded
 * value, and an HTML rendering when the value contains "<html>". The constructor settles the
 * locale and calls createUI, which fetches the strings, builds the components and lays them out in
 * GroupLayout rows. The two raw areas are editable. Focus events attach the dialog as document
 * listener to whichever raw area has focus, so an edit there rewrites the other raw area and the
 * expanded and HTML views through syncUpFields. Two flags shared with a component listener decide
 * whether the window keeps resizing itself to its preferred size after such edits.
 */
package com.rendato.spectrum.app.client.debug;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.JCommonTextArea;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog for showing internationalization key details.
 */

public class ResourceDetailDialog extends DDialog implements ActionListener, DocumentListener, FocusListener {
    private static final long serialVersionUID = 1L;
    JLabel txtLocale;
    JLabel txtResTag;
    JCommonTextArea txtResRaw;
    JCommonTextArea txtResRaw_un;
    JCommonTextArea txtResRaw_us;
    JCommonTextArea txtResExp;
    JCommonTextArea txtResExp_us;
    JLabel txtResHTM;
    JLabel txtResHTM_us;
    /**
     * Background tint for read-only areas, derived from the dialog background in createUI.
     */
    Color colorReadOnly;
    boolean bNotHTML;
    boolean bIsEN_US;
    boolean bIsAscii;
    Locale currLocale;
    JCommonButton btnOK;
    /**
     * Whether syncUpFields should resize the window after an edit; cleared by any resize that was
     * not started by this class.
     */
    boolean bDoAutoResize;
    /**
     * Set true just before a programmatic setSize so the resize event that follows can be told
     * apart from a user drag.
     */
    boolean bInAutoResize;

    public ResourceDetailDialog(Component parent, Locale currLocale, String resTag) {
        super(parent, ResourceManager.getString(ResourceDetailDialog.class, "Title"), true);
        // createUI reads the field rather than the parameter, so the fallback to the application
        // locale must be assigned before it runs.
        this.currLocale = (null == currLocale)? LocaleManager.getApplicationLocale(): currLocale;
        createUI(resTag);
        // createUI has already packed the dialog, so centering on the parent uses the real size.
        setLocationRelativeTo(parent);
        setVisible(true);
        toFront();
    }

    private void createUI(String resTag) {
        Color bgColor = getBackground();
        float[] hsbVals = Color.RGBtoHSB(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), null);
        // Keeps the hue, halves the saturation and moves the brightness halfway to 1; for example
        // saturation 0.2 and brightness 0.8 become 0.1 and 0.9, a paler shade of the background.
        colorReadOnly = Color.getHSBColor(hsbVals[0], 0.5F * hsbVals[1], 0.5F * (1.0F + hsbVals[2]));
        addWindowListener( new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                Disposer.dispose(ResourceDetailDialog.this);
            }
        });

        bDoAutoResize = true;
        bInAutoResize = false;
        addComponentListener( new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e){
                // Copies the flag into bDoAutoResize: a resize that followed a programmatic
                // setSize keeps auto-resize on, while a user resize (flag false) turns it off for
                // good. The flag is then reset.
                bDoAutoResize = bInAutoResize;
                bInAutoResize = false;
            }
        });

        this.setIconImage(ImageMap.getImage("com/ca/sam/client/images/cell_service_orange.png").getImage());

        // The three-argument lookups fill the raw areas and the two-argument lookups fill the
        // expanded areas; each pair is fetched for the current locale and for Locale.US.
        String prop_raw = ResourceManager.getString(resTag, currLocale, false);
        String prop_raw_us = ResourceManager.getString(resTag, Locale.US, false);
        String prop_val = ResourceManager.getString(resTag, currLocale);
        String prop_val_us = ResourceManager.getString(resTag, Locale.US);
        // Null when the raw text is null or has no code point above 255, which hides the converted
        // row.
        String prop_raw_un = (null==prop_raw)? null: detectAndConvertToUnicode(prop_raw);

        // A placeholder keeps the indexOf test below and the expanded area from working on null.
        if( null==prop_val ) prop_val = "<null>";
        // HTML detection looks only at the current locale's value, yet it also hides or shows the
        // US HTML row.
        bNotHTML = -1==prop_val.indexOf("<html>");
        bIsEN_US = Locale.US.equals(currLocale);
        bIsAscii = null==prop_raw_un;

        JCommonLabel lblLocale = createTextLabel("locale", true, currLocale);
        JCommonLabel lblResTag = createTextLabel("resTag", false, currLocale);
        JCommonLabel lblResRaw = createTextLabel("resRaw", false, currLocale);
        JCommonLabel lblResRaw_un = createTextLabel("resRawN", false, currLocale);
        JCommonLabel lblResRaw_us = createTextLabel("resRawU", false, Locale.US);
        JCommonLabel lblResExp = createTextLabel("resExp", false, currLocale);
        JCommonLabel lblResExp_us = createTextLabel("resExpU", false, Locale.US);
        JCommonLabel lblResHTM = createTextLabel("resHTM", false, currLocale);
        JCommonLabel lblResHTM_us = createTextLabel("resHTMU", false, Locale.US);

        // The locale name is always shown in US English, whatever locale is being inspected.
        txtLocale = new JLabel("<html><b>" + currLocale.getDisplayName(Locale.US) + "</b></html>");
        txtResTag = new JLabel(resTag);

        txtResRaw = createTextArea(prop_raw, true);
        txtResRaw_un = createTextArea(prop_raw_un, true);
        txtResExp = createTextArea(prop_val, false);
        txtResRaw_us = createTextArea(prop_raw_us, false);
        txtResExp_us = createTextArea(prop_val_us, false);
        txtResHTM = createHtmlArea(prop_val);
        txtResHTM_us = createHtmlArea(prop_val_us);

        btnOK = new JCommonButton(StandardLabels.OK);
        btnOK.addActionListener(this);

        // Only the two editable raw areas take part in focus-driven syncing.
        txtResRaw.addFocusListener(this);
        txtResRaw_un.addFocusListener(this);

        // Hidden rows are replaced by empty JLabels rather than dropped, so both layout groups
        // below keep the same fixed row structure.
        JComponent jLblResRaw_un = bIsAscii? new JLabel(): lblResRaw_un;
        JComponent jTxtResRaw_un = bIsAscii? new JLabel(): txtResRaw_un;
        JComponent jLblResRaw_us = bIsEN_US? new JLabel(): lblResRaw_us;
        JComponent jTxtResRaw_us = bIsEN_US? new JLabel(): txtResRaw_us;
        JComponent jLblResExp_us = bIsEN_US? new JLabel(): lblResExp_us;
        JComponent jTxtResExp_us = bIsEN_US? new JLabel(): txtResExp_us;
        JComponent jLblHtml = bNotHTML? new JLabel(): lblResHTM;
        JComponent jLblHtml_us = bNotHTML || bIsEN_US? new JLabel(): lblResHTM_us;
        JComponent jTxtHtml = bNotHTML? new JLabel(): txtResHTM;
        JComponent jTxtHtml_us = bNotHTML || bIsEN_US? new JLabel(): txtResHTM_us;

        JPanel widget = new JPanel();

        int iScreenX = getToolkit().getScreenSize().width;
        // Text columns may grow to two thirds of the screen width, e.g. 1280 px on a 1920 px
        // screen.
        int iMaxX = (iScreenX*2)/3;
        GroupLayout widgetLayout = new GroupLayout(widget);
        widget.setLayout(widgetLayout);

        widgetLayout.setAutoCreateContainerGaps(true);
        widgetLayout.setAutoCreateGaps(true);

		// Minimum width for every value component; -1 in the calls below leaves the preferred size
		// at its default.
		int iTextPix = 500 ;
        // Each row is a label followed by its value; the OK button sits between two stretchable
        // gaps so it stays centered.
        widgetLayout.setHorizontalGroup(
                widgetLayout.createParallelGroup()
                    .addGroup(widgetLayout.createSequentialGroup()
                            .addComponent(lblLocale)
                            .addComponent(txtLocale,iTextPix, -1, iMaxX))
                    .addGroup(widgetLayout.createSequentialGroup()
                            .addComponent(lblResTag)
                            .addComponent(txtResTag,iTextPix, -1, iMaxX))
                    .addGroup(widgetLayout.createSequentialGroup()
                            .addComponent(lblResRaw)
                            .addComponent(txtResRaw, iTextPix, -1, iMaxX))
                    .addGroup(widgetLayout.createSequentialGroup()
                            .addComponent(jLblResRaw_un)
                            .addComponent(jTxtResRaw_un,iTextPix, -1, iMaxX))
                    .addGroup(widgetLayout.createSequentialGroup()
                            .addComponent(jLblResRaw_us)
                            .addComponent(jTxtResRaw_us,iTextPix, -1, iMaxX))
                    .addGroup(widgetLayout.createSequentialGroup()
                            .addComponent(lblResExp)
                            .addComponent(txtResExp,iTextPix, -1, iMaxX))
                    .addGroup(widgetLayout.createSequentialGroup()
                            .addComponent(jLblResExp_us)
                            .addComponent(jTxtResExp_us,iTextPix, -1, iMaxX))
                    .addGroup(widgetLayout.createSequentialGroup()
                            .addComponent(jLblHtml)
                            .addComponent(jTxtHtml,iTextPix, -1, iMaxX))
                    .addGroup(widgetLayout.createSequentialGroup()
                            .addComponent(jLblHtml_us)
                            .addComponent(jTxtHtml_us,iTextPix, -1, iMaxX))
                    .addGroup(widgetLayout.createSequentialGroup()
                            .addGap(0, 0, Integer.MAX_VALUE)
                            .addComponent(btnOK, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGap(0, 0, Integer.MAX_VALUE))
        );

        // The 15 px gaps between blocks drop to 0 when the US or HTML rows are hidden, so empty
        // rows leave no extra space.
        widgetLayout.setVerticalGroup(
                widgetLayout.createSequentialGroup()
                    .addGroup(widgetLayout.createParallelGroup()
                            .addComponent(lblLocale)
                            .addComponent(txtLocale))
                    .addGroup(widgetLayout.createParallelGroup()
                            .addComponent(lblResTag)
                            .addComponent(txtResTag))
                    .addGap(15)

                    .addGroup(widgetLayout.createParallelGroup()
                            .addComponent(lblResRaw)
                            .addComponent(txtResRaw))
                    .addGroup(widgetLayout.createParallelGroup()
                            .addComponent(jLblResRaw_un)
                            .addComponent(jTxtResRaw_un))
                    .addGroup(widgetLayout.createParallelGroup()
                            .addComponent(jLblResRaw_us)
                            .addComponent(jTxtResRaw_us))
                    .addGap(bIsEN_US? 0: 15)
                    .addGroup(widgetLayout.createParallelGroup()
                            .addComponent(lblResExp)
                            .addComponent(txtResExp))
                    .addGroup(widgetLayout.createParallelGroup()
                            .addComponent(jLblResExp_us)
                            .addComponent(jTxtResExp_us))
                    .addGap(bIsEN_US? 0:15)
                    .addGroup(widgetLayout.createParallelGroup()
                            .addComponent(jLblHtml)
                            .addComponent(jTxtHtml))
                    .addGroup(widgetLayout.createParallelGroup()
                            .addComponent(jLblHtml_us)
                            .addComponent(jTxtHtml_us))
                    .addGap(bNotHTML? 0: 15)
                    .addComponent(btnOK, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        // Axis 0 is horizontal, so every label cell, placeholders included, gets the width of the
        // widest label and the value column lines up.
        widgetLayout.linkSize(0, new Component[] {lblLocale, lblResTag, jLblResRaw_un, lblResRaw, lblResExp, jLblHtml, jLblResRaw_us, jLblResExp_us, jLblHtml_us});

        setLayout(new BorderLayout());
        add(widget, BorderLayout.CENTER);
        pack();

        setResizable(true);

        // The final fit to preferred size is deferred to run after pending events, with
        // bInAutoResize set so the resize it causes does not switch auto-resize off.
        SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run() {
                bInAutoResize = true;
                setSize(getPreferredSize());
            }
        });
    }

    /**
     * Scans each char index; at the first code point above 255 it returns the text as converted by
     * UnicodeUtils.javaToUnicode. For "café" every code point is at most 255, so it returns null;
     * for Japanese text it returns at the first character.
     */
    private String detectAndConvertToUnicode(String string){
        // if any Codepoint > 255, the UTF-16 string is definitely unicode
        for (int i = 0; i < string.length(); i++){
            int iCodePoint = string.codePointAt(i);
            if( iCodePoint > 255 ) return UnicodeUtils.javaToUnicode(string);
        }
        return null;
    }

    /**
     * Looks the label text up under this class's resources in the given locale; bold wraps it in
     * HTML tags.
     */
    private JCommonLabel createTextLabel(String labelTag, boolean bold, Locale locale) {
        String text = ResourceManager.getString(ResourceDetailDialog.class, labelTag, locale);
        if( bold ){
            text = "<html><b>" + text + "</b></html>";
        }
        JCommonLabel label = new JCommonLabel(text);

        return label;
    }

    /**
     * Line wrapping breaks at any character, not at word ends. Only read-only areas get the pale
     * tint, so editable ones keep the default background.
     */
    private JCommonTextArea createTextArea(String initValue, boolean editable)
    {
        JCommonTextArea textArea = new JCommonTextArea(initValue);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(false);
        textArea.setEditable(editable);
        if( false==editable ){
            textArea.setBackground(colorReadOnly);
        }
        textArea.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), new EmptyBorder(3, 3, 3, 3)));
        return textArea;
    }

    /**
     * A label rather than a text area, so a value starting with "<html>" is rendered as HTML.
     */
    private JLabel createHtmlArea(String initValue)
    {
        JLabel htmlArea = new JCommonLabel(initValue);
        htmlArea.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), new EmptyBorder(3, 3, 3, 3)));
        htmlArea.setBackground(colorReadOnly);
        return htmlArea;
    }

    /**
     * Runs only for edits in the focused raw area, since focusGained attaches the listener there
     * and focusLost removes it; setText on the other areas therefore does not call back into this
     * method.
     */
    private void syncUpFields(DocumentEvent e){
        String strCurrRaw;

        // An edit in the plain raw area is converted forward into the converted area, but only
        // when that area is on screen; otherwise the event came from the converted area and is
        // converted back with unicodeToJava.
        if( txtResRaw.hasFocus() ){
            strCurrRaw = txtResRaw.getText();
            if( false==bIsAscii ) {
                String strCurrRaw_un = UnicodeUtils.javaToUnicode(strCurrRaw);
                txtResRaw_un.setText(strCurrRaw_un);
            }

        } else {
            String strCurrRaw_un = txtResRaw_un.getText();
            strCurrRaw = UnicodeUtils.unicodeToJava(strCurrRaw_un);
            txtResRaw.setText(strCurrRaw);
        }

        // Expands the edited raw text in the current locale and shows it in both the text and HTML
        // views; the US areas are never changed.
        String strExp = ResourceManager.resolveEmbedded(strCurrRaw, currLocale);
        txtResExp.setText(strExp);
        txtResHTM.setText(strExp);

        // Refits the window after each edit unless the user has resized it; deferred so it runs
        // after the text changes are laid out.
        if( bDoAutoResize ) SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run() {
                bInAutoResize = true;
                setSize(getPreferredSize());
            }
        });
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Closes the same way as the window close button, through Disposer.
        if( e.getSource()==btnOK ) {
            Disposer.dispose(this);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        syncUpFields(e);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        syncUpFields(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        syncUpFields(e);
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Attaching on focus gain, paired with removal on focus loss, keeps exactly one raw area
        // listened to at a time, so the two areas cannot update each other in a loop.
        if( txtResRaw==e.getSource() ){
            txtResRaw.getDocument().addDocumentListener(this);

        } else if( txtResRaw_un==e.getSource() ){
            txtResRaw_un.getDocument().addDocumentListener(this);
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        if( txtResRaw==e.getSource() ){
            txtResRaw.getDocument().removeDocumentListener(this);

        } else if( txtResRaw_un==e.getSource() ){
            txtResRaw_un.getDocument().removeDocumentListener(this);
        }
    }

}
