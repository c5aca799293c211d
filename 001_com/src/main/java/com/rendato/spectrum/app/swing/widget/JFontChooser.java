package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.config.ColorFontPreference;
import com.rendato.spectrum.app.swing.config.FontPreference;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog for choosing a font and its colors.
 * 
 */
public class JFontChooser extends DDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;
    
    /** Default minimum font size that can be chosen. */
    private static final int DEFAULT_MIN_FONT_SIZE = 6;
        
    /** Default maximum font size that can be chosen. */
    private static final int DEFAULT_MAX_FONT_SIZE = 36;	

    /** The default border for the dialog */
    private static final int BORDER = 10;
    
    /** The default gap between components for the dialog */
    private static final int HORIZONTAL_GAP = 10;

    /** The table layout sizes for the main panel (-2 is a preferred size) */
    private static final double[][] MAIN_SIZES = {
        {
            BORDER,
            -2.0,
            BORDER,
        },
        {
            BORDER,
            -2.0,
            BORDER,
            -2.0,
            BORDER,
        }
    };
    
  
	private JFontChooserPanel fontPanel;
    
	private JButton resetButton = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    
    private String preferenceScope = null;
    private PreferenceManager prefManager = null;
    private String fontPreferenceName = null;

    /** The choice the getters report: the initial one, replaced by the panel's only on OK. */
    private Font chosenFont = null;
    private Color chosenFgColor = null;
    private Color chosenBgColor = null;
    private boolean chosenShowBackground = false;

    /**
     * JFontChooser can be used to select font, font color, and font background color. <br>
     *
     * @param parentComponent Dialog's parent.
     * @param initialFont     Initial Font.  Font is null, the parentComponent's font is used.
     * @param initialFgColor  Initial font foreground color. If null, color is set to black.
     * @param initialBgColor  Initial background color. If null, color is set to white.
     * @param initialShowBgColor  Set to show background color.
     */
    public  JFontChooser(Component parentComponent, Font initialFont, Color initialFgColor, Color initialBgColor, boolean initialShowBgColor)
    {
        // The frame that owns parentComponent becomes the dialog's owner. The final true makes the
        // dialog modal, so show blocks until OK or Cancel closes it.
        super(JOptionPane.getFrameForComponent(parentComponent), 
            ResourceManager.getString(JFontChooser.class, "selectFont", null), true);

        // The font panel goes in the first row, the buttons in the second.
    	Container content = getContentPane();
        content.setLayout(new TableLayout(MAIN_SIZES));
        
        // Without preferences, the size range is fixed at 6 to 36 points.
        setupComponents(parentComponent, initialFont, DEFAULT_MIN_FONT_SIZE, DEFAULT_MAX_FONT_SIZE,
        	initialFgColor, initialBgColor, initialShowBgColor);
    }

    /**
     * JFontChooser can be used to select font, font color, and font background color. <br>
     *
     * @param parentComponent Dialog's parent.
     * @param fontPreferenceName A preference name that can be used to reset the font, given that
     * a PreferenceManager can retrieve values from the application's preference file.
     * @param preferenceScope The scope where the preferences should be search.
     * @param context The application's context.
     */
    public  JFontChooser(Component parentComponent, String fontPreferenceName, String preferenceScope, ApplicationContext context)
    {
        super(JOptionPane.getFrameForComponent(parentComponent), ResourceManager.getString(JFontChooser.class, "selectFont", null), true);

    	// Both fields must be set before setupComponents runs, because it adds the Reset button
    	// only when fontPreferenceName is non-null.
    	this.preferenceScope = preferenceScope;
    	this.fontPreferenceName = fontPreferenceName;
    	
    	// get the PreferenceManager object
    	try {
    		// A failed lookup is printed and ignored. prefManager then stays null, the dialog
    		// opens with defaults, and Reset does nothing.
    		prefManager = (PreferenceManager) ContextFactory.getContextObject("com.rendato.PreferenceManager", "global", context);
    	}
    	catch (Throwable t) {
    		t.printStackTrace();
    	}

    	Font defaultFont = null;
    	int minFontSize = DEFAULT_MIN_FONT_SIZE;
    	int maxFontSize = DEFAULT_MAX_FONT_SIZE;
    	Color defaultFgColor = null;
    	Color defaultBgColor = null;
    	boolean showTextBackground = false;
    	if(prefManager != null && context != null)
    	{
            // The stored value may be a plain FontPreference, which supplies only the font. A
            // ColorFontPreference also supplies colors, and its min and max sizes become the spinner bounds.
            Object storedPref = prefManager.getXmlValueObject(preferenceScope, fontPreferenceName, null);
            ColorFontPreference fontPref = storedPref instanceof ColorFontPreference ? (ColorFontPreference)storedPref : null;
            if (fontPref != null)
            {
            	defaultFont = fontPref.getFont();        	
            	minFontSize = fontPref.getMinFontSize();
            	maxFontSize = fontPref.getMaxFontSize();
            	defaultFgColor = fontPref.getForegroundColor();
            	defaultBgColor = fontPref.getBackgroundColor();
            	showTextBackground = fontPref.isBackgroundColorVisible();
            }
            else if (storedPref instanceof FontPreference)
            {
            	defaultFont = ((FontPreference)storedPref).getFont();
            }
    	}
    	
        setupComponents(parentComponent, defaultFont, minFontSize, maxFontSize, defaultFgColor, defaultBgColor, showTextBackground);
    }

    
    private void setupComponents(Component parentComponent, Font initialFont, int minFontSize, int maxFontSize, Color initialFgColor, Color initialBgColor, boolean initialShowBgColor) 
	{
        // parentComponent may be null only when initialFont is non-null, since its font is read
        // here.
        if(initialFont == null) {
            initialFont = parentComponent.getFont();
        }
        if(initialFgColor == null) {
            initialFgColor = Color.BLACK;
        }
        if(initialBgColor == null) {
            initialBgColor = Color.WHITE;
        }
        
        Container content = getContentPane();
        content.setLayout(new TableLayout(MAIN_SIZES));
        // The final true shows the color controls, so this dialog always offers foreground and
        // background colors.
        fontPanel = new JFontChooserPanel(initialFont, minFontSize, maxFontSize, initialFgColor, initialBgColor, initialShowBgColor, true);
        // Cell 1,1 is the preferred-size slot inside the 10-pixel borders of MAIN_SIZES. The
        // buttons take 1,3 below it.
        content.add(fontPanel, "1, 1");
        keepSelection();

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, HORIZONTAL_GAP, BORDER));
        // only show the reset button if a preference name was provided
        if(fontPreferenceName != null)
        {
        	resetButton = new JButton(StandardLabels.RESET);
        	resetButton.addActionListener(this);
        }
        okButton = new JButton(StandardLabels.OK);
        okButton.addActionListener(this);
        cancelButton = new JButton(StandardLabels.CANCEL);
        cancelButton.addActionListener(this);
        
        if(resetButton != null) {
            buttonPanel.add(resetButton);
        }
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        content.add(buttonPanel, "1, 3");

    	setResizable(false);
    	
    	// Enter activates OK.
    	getRootPane().setDefaultButton(okButton);
    	// Packing first gives the dialog its final size, which centering on the parent frame
    	// needs.
    	pack();
        setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
	}

	/** @return the font selected by the dialog */
    public Font getFont()
    {
        // This overrides Component.getFont, so the dialog's own font reads as the chosen font. Until
        // OK is pressed it is the initial font, so Cancel or closing the window keeps it.
        return chosenFont;
    }

    /** @return the font foreground color selected by the dialog. */
    public Color getFgColor()
    {
        return chosenFgColor;
    }

    /** 
     * @return the font background color selected by the dialog. <br>
     * @see #getShowBackground() that will tell if the background should be used.
     */
    public Color getBgColor()
    {
        return chosenBgColor;
    }

    /** @return the state of the text background (indicates if the background should be used) */
    public boolean getShowBackground()
    {
        return chosenShowBackground;
    }

    /** Takes the panel's current selection as the dialog's choice. */
    private void keepSelection()
    {
        chosenFont = fontPanel.getSelectedFont();
        chosenFgColor = fontPanel.getSelectedForegroundColor();
        chosenBgColor = fontPanel.getSelectedBackgroundColor();
        chosenShowBackground = fontPanel.isBackgroundColorVisible();
    }

    /**
     * Handles the events from the dialog's components.
     */
    public void actionPerformed(ActionEvent actionEvent)
    {
        // Close the dialog (on OK the selected font is available to the caller).
        if(actionEvent.getSource() == cancelButton) {
        	// Cancel only closes, so the getters keep the initial choice.
        	closeDialog();
        }
        else if(actionEvent.getSource() == okButton) {
        	keepSelection();
        	closeDialog();
        }
        // reset to the preferences if the user asks to reset the font
        else if(actionEvent.getSource() == resetButton && prefManager != null)
        {
            // The preference is read again on each Reset, so the current stored value is used
            // rather than the one read at construction.
            FontPreference fontPref = (FontPreference)prefManager.getXmlValueObject(preferenceScope, fontPreferenceName, null);
            if(fontPref != null && fontPref instanceof ColorFontPreference)
            {
                Font defaultFont = fontPref.getFont();
                Color defaultFgColor = ((ColorFontPreference)fontPref).getForegroundColor();
                Color defaultBgColor = ((ColorFontPreference)fontPref).getBackgroundColor();
                boolean showTextBackground = ((ColorFontPreference)fontPref).isBackgroundColorVisible();
                fontPanel.setSelectedFont(defaultFont, defaultFgColor, defaultBgColor, showTextBackground);
            }
            else if(fontPref != null)
            {
                Font defaultFont = fontPref.getFont();
                // A plain FontPreference resets only the font. This overload passes null colors
                // and false, so both colors become null and the background is hidden.
                fontPanel.setSelectedFont(defaultFont);
            }
        }
    }
}
