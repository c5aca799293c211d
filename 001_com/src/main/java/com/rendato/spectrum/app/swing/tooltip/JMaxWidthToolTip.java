package com.rendato.spectrum.app.swing.tooltip;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.plaf.basic.BasicToolTipUI;
import javax.swing.text.View;

/**
 * A JToolTip that will never exceed a specified max width. The number of characters a tip can
 * start on before the tip box will be allowed to grow beyond the max width is also specifiable.
 */
public class JMaxWidthToolTip extends JDropShadowTooltip {
    private static final long serialVersionUID = 1L;
    
    /**
     * Caps the preferred width at the pixel width of the first maxLineChars characters of the tip.
     * HTML tips wrap to that width; plain tips are cut off at it.
     */
    private static class MaxWidthToolTipUI extends BasicToolTipUI {
        /**
         * Default number of characters a tip can start with before the width needs to grow beyond
         * the max width permitted.
         */
        final static int DEFAULT_MAX_CHARS = 80;
        
        // Static member that is called by updateUI().
        static MaxWidthToolTipUI sharedInstance = new MaxWidthToolTipUI();

        /**
         * {@inheritDoc}
         */
        public Dimension getPreferredSize(JComponent c) {
            // The passed in component should be the associated JMaxWidthToolTip.
            JMaxWidthToolTip toolTip = (JMaxWidthToolTip)c;
            
            FontMetrics fm = toolTip.getFontMetrics(toolTip.getFont());
            Insets insets = toolTip.getInsets();
            // Starts from the insets alone, so null or empty text yields a box just large enough
            // for the border.
            Dimension prefSize = new Dimension(insets.left + insets.right,
                    insets.top + insets.bottom);           
            String text = toolTip.getTipText();

            if ((text != null) && (text.length() > 0)) {                
                // Determine the maximum number of characters that can be on the first line of the 
                // tip while still maintaining the max width setting. For the case where no 
                // maxLineChars was forced we use DEFAULT_MAX_CHARS.
                int maxLineChars = toolTip.maxLineChars;
                // Zero or a negative value means no limit was given, so DEFAULT_MAX_CHARS (80) is
                // used.
                if (maxLineChars <= 0) {
                    maxLineChars = DEFAULT_MAX_CHARS;
                }
                
                // Remove the html tags. 
                text = text.replaceAll("<html>", ""); 
                // Only these exact lowercase tags are removed. Any other markup in the text still
                // counts toward the character widths below.
                text = text.replaceAll("</html>", "");
                
                // Compute the width of the max allowable # of characters to use as the maxWidth.
                int totWidth = 0;
                // maxWidth becomes the width of the first maxLineChars characters, or of the whole
                // text if it is shorter. With 7-pixel characters and a limit of 80, a 50-character
                // tip gives 350 and a 100-character tip gives 560.
                int maxWidth = 0;
                for (int i = 0; i < text.length(); i++) {
                    int charWidth = fm.charWidth(text.charAt(i)); 
                    totWidth += charWidth;
                    if (i < maxLineChars) {
                        maxWidth = totWidth;
                    }
                }
                
                // The "html" client property holds the View that Swing installs for text starting
                // with <html>. It is null when the tip is rendered as plain text.
                View v = (View) toolTip.getClientProperty("html");
                if (v != null) {
                    int w = (int) v.getPreferredSpan(View.X_AXIS);
                    if (w > maxWidth) {
                        // Required width exceeds the max. Re-request the preferred span as if we
                        // had maxWidth to get the preferred height. 
                        v.setSize(maxWidth, Integer.MAX_VALUE);
                        w = (int) v.getPreferredSpan(View.X_AXIS);
                    }
                    // 6 pixels of horizontal padding, the same as in the plain-text branch.
                    prefSize.width += w + 6;
                    prefSize.height += (int) v.getPreferredSpan(View.Y_AXIS);
                } else {
                    // Plain text stays on one line. The 6 pixels of padding are added before the
                    // cap, so a capped tip is exactly maxWidth wide and the rest of the text is
                    // cut off.
                    int w = SwingUtilities.computeStringWidth(fm, text) + 6;
                    if (w > maxWidth) {
                        w = maxWidth;
                    }
                    prefSize.width += w;
                    prefSize.height += fm.getHeight();
                }
            }        
            return prefSize;
        } 
    }
    
    /**
     * Max width comboBox. This needs to implement Disposable so that its tooltip registration
     * is released when it is disposed.
     */    
    private static class MaxWidthComboBox extends JComboBox implements Disposable {       
        private static final long serialVersionUID = 1L;        
        private int maxTTLineChars;
        /**
         * The tip text is kept in this field rather than by JComponent. ToolTipManager still reads
         * it through getToolTipText().
         */
        private String toolTipText;
        
        MaxWidthComboBox(String toolTip, int maxTTLineChars) {                
            this.maxTTLineChars = maxTTLineChars;
            this.toolTipText = toolTip;
            // The overridden setToolTipText() never reaches JComponent, so nothing would register
            // this combo. It is registered here once and stays registered until dispose(), even if
            // the text is set to null.
            ToolTipManager.sharedInstance().registerComponent(this);
        }
        
        /**
         * {@inheritDoc}
         */
        public void setToolTipText(String text) {
            // Only stores the text and does not register or unregister with ToolTipManager. A null
            // text just means no tip is shown.
            toolTipText = text;
        }    
        
        /**
         * {@inheritDoc}
         */
        public JToolTip createToolTip() {
            // A new tooltip is made each time one is shown, so the current maxTTLineChars is
            // always the one used.
            return new JMaxWidthToolTip(maxTTLineChars);
        }
        
        /**
         * {@inheritDoc}
         */
        public String getToolTipText() {
            return toolTipText;
        }  
        
        /**
         * {@inheritDoc}
         */
        public void dispose() {
            // Unregistering first releases the shared ToolTipManager's hold on this combo before
            // the rest of the disposal runs.
            ToolTipManager.sharedInstance().unregisterComponent(this);
            Disposer.defaultDispose(this);
        }       
    }
    
    private static class MaxWidthTextField extends JTextField {
        private static final long serialVersionUID = 1L;
        private int maxTTLineChars;
        
        /**
         * The field is read only when a tooltip is created, so assigning it after setToolTipText()
         * would also work.
         */
        MaxWidthTextField(String toolTip, int maxTTLineChars) {
            this.maxTTLineChars = maxTTLineChars;
            setToolTipText(toolTip);
        }
        
        /**
         * {@inheritDoc}
         */ 
        public JToolTip createToolTip() {
            return new JMaxWidthToolTip(maxTTLineChars);
        }       
    }

    private static class MaxWidthButton extends JButton {      
        private static final long serialVersionUID = 1L;
        private int maxTTLineChars;
        
        MaxWidthButton(String text, String toolTip, int maxTTLineChars) {
            super(text);            
            this.maxTTLineChars = maxTTLineChars;
            setToolTipText(toolTip);
        }
        
        MaxWidthButton(Action action, String toolTip, int maxTTLineChars) {
            super(action);            
            this.maxTTLineChars = maxTTLineChars;
            setToolTipText(toolTip);
        }
        
        /**
         * {@inheritDoc}
         */ 
        public JToolTip createToolTip() {
            return new JMaxWidthToolTip(maxTTLineChars);
        }               
    }
    
    private static class MaxWidthLabel extends JLabel {       
        private static final long serialVersionUID = 1L;
        private int maxTTLineChars;
        
        MaxWidthLabel(String text, String toolTip, int maxTTLineChars) {
            super(text);            
            this.maxTTLineChars = maxTTLineChars;
            setToolTipText(toolTip);
        }
        
        /**
         * {@inheritDoc}
         */ 
        public JToolTip createToolTip() {
            return new JMaxWidthToolTip(maxTTLineChars);
        }        
    }    
    
    private static class MaxWidthCheckBox extends JCheckBox {       
        private static final long serialVersionUID = 1L;
        private int maxTTLineChars;
        
        MaxWidthCheckBox(String text, String toolTip, int maxTTLineChars) {
            super(text);            
            this.maxTTLineChars = maxTTLineChars;
            setToolTipText(toolTip);
        }
        
        /**
         * {@inheritDoc}
         */
        public JToolTip createToolTip() {
            return new JMaxWidthToolTip(maxTTLineChars);
        }        
    }
    
    private static class MaxWidthRadioButton extends JRadioButton {      
        private static final long serialVersionUID = 1L;
        private int maxTTLineChars;
        
        MaxWidthRadioButton(String text, String toolTip, int maxTTLineChars) {
            super(text);            
            this.maxTTLineChars = maxTTLineChars;
            setToolTipText(toolTip);
        }
        
        /**
         * {@inheritDoc}
         */ 
        public JToolTip createToolTip() {
            return new JMaxWidthToolTip(maxTTLineChars);
        }        
    }     
    
    /**
     * The max number of characters that can be written on the first line of the tip box before
     * the box will grow beyond the max width.
     */
    private int maxLineChars;
    
    /**
     * maxLineChars of zero or less makes the UI fall back to DEFAULT_MAX_CHARS.
     */
    public JMaxWidthToolTip(int maxLineChars) {
        super();
        this.maxLineChars = maxLineChars;
    }
    
    /**
     * {@inheritDoc}
     */
    public void setTipText(String tipText) {
        // Null is treated as empty, so the tip becomes "<html></html>", which the UI sizes as
        // empty text.
        if (tipText == null) {
            tipText = "";
        }
        // Text that already starts with "<html>" (case-sensitive) is passed through unchanged and
        // is not wrapped again.
        if (!tipText.startsWith("<html>")) {
            if (tipText.startsWith("/")) {
                // Only a leading slash is replaced by its numeric character reference. Slashes
                // elsewhere are left as they are.
                tipText = tipText.replaceFirst("/","&#47;");
            }
            // Wrapping in <html> makes Swing render the tip through a View, which is what lets the
            // UI wrap long tips at maxWidth.
            tipText = "<html>" + tipText + "</html>";
        }
        super.setTipText(tipText);
     }
    
    /**
     * {@inheritDoc} 
     */
    public void updateUI() {
        // The look-and-feel's tooltip UI is never installed. Every instance, even after a
        // look-and-feel change, uses the one shared UI.
        setUI(MaxWidthToolTipUI.sharedInstance);
    }  
    
    /**
     * Create a JLabel with a JMaxWidthToolTip. 
     * 
     * @param text
     *      The label text.
     * @param toolTip
     *      The intended toolTip text of the cell.
     * @param maxTTLineChars
     *      The max number of starting characters a tip can have before the width needs to grow 
     *      beyond the max width.
     * @return 
     *      the JLabel.
     */
    public static JLabel createJLabel(String text, String toolTip, int maxTTLineChars) {     
        return new MaxWidthLabel(text, toolTip, maxTTLineChars);
    }
    
    /**
     * Create a JButton with a JMaxWidthToolTip. 
     * 
     * @param text
     *      The label text.
     * @param toolTip
     *      The intended toolTip text of the cell.
     * @param maxTTLineChars
     *      The max number of starting characters a tip can have before the width needs to grow 
     *      beyond the max width.
     * @return 
     *      the JButton.
     */
    public static JButton createJButton(String text, String toolTip, int maxTTLineChars) {     
        return new MaxWidthButton(text, toolTip, maxTTLineChars);
    }
    
    /**
     * Create a JButton with a JMaxWidthToolTip. 
     * 
     * @param action
     *      The action for the button.
     * @param toolTip
     *      The intended toolTip text of the cell.
     * @param maxTTLineChars
     *      The max number of starting characters a tip can have before the width needs to grow 
     *      beyond the max width.
     * @return 
     *      the JButton.
     */
    public static JButton createJButton(Action action, String toolTip, int maxTTLineChars) {     
        return new MaxWidthButton(action, toolTip, maxTTLineChars);
    }
    
    /**
     * Create a JComboBox with a JMaxWidthToolTip. 
     * 
     * @param toolTip
     *      The intended toolTip text of the cell.
     * @param maxTTLineChars
     *      The max number of starting characters a tip can have before the width needs to grow 
     *      beyond the max width.
     * @return 
     *      the JComboBox.
     */
    public static JComboBox createJComboBox(String toolTip, int maxTTLineChars) {     
        // The caller should dispose the returned combo so its ToolTipManager registration is
        // released.
        return new MaxWidthComboBox(toolTip, maxTTLineChars);
    }
    
    /**
     * Create a JRadioButton with a JMaxWidthToolTip. 
     * 
     * @param text
     *      The label text.
     * @param toolTip
     *      The intended toolTip text of the cell.
     * @param maxTTLineChars
     *      The max number of starting characters a tip can have before the width needs to grow 
     *      beyond the max width.
     * @return 
     *      the JRadioButton.
     */
    public static JRadioButton createJRadioButton(String text, String toolTip, int maxTTLineChars) {
        return new MaxWidthRadioButton(text, toolTip, maxTTLineChars);
    }
    
    /**
     * Create a JCheckBox with a JMaxWidthToolTip. 
     * 
     * @param text
     *      The label text.
     * @param toolTip
     *      The intended toolTip text of the cell.
     * @param maxTTLineChars
     *      The max number of starting characters a tip can have before the width needs to grow 
     *      beyond the max width.
     * @return 
     *      the JCheckBox.
     */
    public static JCheckBox createJCheckBox(String text, String toolTip, int maxTTLineChars) {     
        return new MaxWidthCheckBox(text, toolTip, maxTTLineChars);
    }
    
    /**
     * Create a JTextField with a JMaxWidthToolTip. 
     * 
     * @param toolTip
     *      The intended toolTip text of the cell.
     * @param maxTTLineChars
     *      The max number of starting characters a tip can have before the width needs to grow 
     *      beyond the max width.
     * @return 
     *      the JTextField.
     */
    public static JTextField createJTextField(String toolTip, int maxTTLineChars) {     
        return new MaxWidthTextField(toolTip, maxTTLineChars);
    }
}
