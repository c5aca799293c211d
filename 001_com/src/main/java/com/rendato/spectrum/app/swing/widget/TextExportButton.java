package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionListener;
import java.io.PrintStream;
import java.util.List;

import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;

/**
 * This class is a button that, when clicked, performs a Save As on a JText's
 * data. It includes the following export formats: <OL>
 * <LI><I>Text (TXT)</I>
 * <LI><I>HTML (HTM[L])</I>
 * </OL> <BR>
 */
public class TextExportButton extends ExportButton implements ActionListener,
        Disposable, UserPrivilegeListener
{

    private static final long serialVersionUID = 1L;

    /** JText associated with this button */
    private JTextComponent textArea = null;

    private static String defaultTextDescr = ResourceManager.getString(
            TextExportButton.class, "textFormat");

    private static String toolTip = ResourceManager.getString(
            TextExportButton.class, "toolTip");

    private static String dialogTitle = ResourceManager.getString(
            TextExportButton.class, "saveDialogTitle");

    // the one static chooser
    // (needs to use a single chooser even if this class is extended)
    private static JSaveAsFileChooser staticChooser = null;

    // Initial filename to use if no other one is given to the constructor
    private String initialFileName = defaultFileName;

    /**
     * Constructor.
     * 
     * @param textArea
     *            <b>JText</b> associated with this button
     */
    public TextExportButton(JTextComponent textArea)
    {
        this(textArea, true);
    }

    /**
     * Constructor.
     * 
     * @param textArea
     *            <b>JText</b> associated with this button.
     * @param useExportIcon
     *            whether to display the export button icon
     */
    public TextExportButton(JTextComponent textArea, boolean useExportIcon)
    {
        this(textArea, useExportIcon, null);
    }

    /**
     * Constructor.
     * 
     * @param textArea
     *            <b>JText</b> associated with this button.
     * @param useExportIcon
     *            whether to display the export button icon
     * @param initialFileName
     *            Initial filename to use; if null, the ExportButton default filename is used
     */
    public TextExportButton(JTextComponent textArea, boolean useExportIcon,
            String initialFileName)
    {
        super(useExportIcon);

        // Save off the default FileName to use for saving
        if ( initialFileName != null )
            this.initialFileName = initialFileName;

        setToolTipText(toolTip);
        setTextComponent(textArea);
    }

    @Override
    public void dispose()
    {
        // clean up any chooser unless it is the static one
        if ( chooser != null && chooser != staticChooser )
        {
            Disposer.dispose(chooser);
        }
        super.dispose();
        Disposer.defaultDispose(this);
    }

    /**
     * Get the default filename to use.
     * 
     * @return String
     */
    @Override
    protected String getFileName()
    {
        return initialFileName;
    }

    /**
     * Setup the single chooser used for this button.
     */
    @Override
    protected void setupChooser()
    {
        // Built and initialised once, then shared by every instance and subclass.
        if ( staticChooser == null )
        {
            staticChooser = JSaveAsFileChooser.createChooser();
            initChooser(staticChooser);
            staticChooser.addChoosableFileFilter(new DefaultTextExportFilter());
        }
        chooser = staticChooser;
    }

    /**
     * Initialize the single chooser used for this button.
     */
    protected void initChooser(JSaveAsFileChooser chooser)
    {
        if ( chooser != null )
        {
            chooser.setDialogTitle(dialogTitle);
            chooser.setAcceptAllFileFilterUsed(true);
            // Tag 4 is the value formatToStream treats as HTML; any other tag writes the text
            // unchanged.
            chooser.addSaveAsType(TXTDescr, fileExtensionMap[2],
                    2);
            chooser.addSaveAsType(HTMLDescr, fileExtensionMap[4],
                    4);
            chooser.addChoosableFileFilter(new ExportButton.TextExportFilter());
            chooser.addChoosableFileFilter(new ExportButton.HTMLExportFilter());
        }
    }

    /**
     * Allow the caller to change the filter drop-down options initialized by
     * initChooser() and substitute their own.
     * 
     * @param types
     *            List<JSaveAsFileChooser.SaveType>.
     */
    public void setSaveAsTypes(List<JSaveAsFileChooser.SaveType> types)
    {
        // Gives this button its own chooser and leaves the shared one untouched. If setupChooser
        // runs afterwards, it points chooser back at the shared one.
        chooser = JSaveAsFileChooser.createChooser();
        chooser.setDialogTitle(dialogTitle);
        chooser.setAcceptAllFileFilterUsed(true);
        JSaveAsFileChooser.SaveType type;
        // Each type adds both a save-as entry and a file filter that share the same extension and
        // description.
        for (int t = 0; t < types.size(); t++)
        {
            type = types.get(t);
            chooser.addSaveAsType(type.descr, type.ext, type.tag);
            chooser.addChoosableFileFilter(new ExportButton.ExportFilter(
                    new String[] { type.ext }, type.descr));
        }

    }

    /**
     * Returns the associated text component that this button uses for its data.
     * 
     * @return JText
     */
    public JTextComponent getTextComponent()
    {
        return textArea;
    }

    /**
     * Set the associated text component that this button uses for its data.
     * 
     * @param textArea
     *            <b>JTextComponent</b>
     */
    public void setTextComponent(JTextComponent textArea)
    {
        this.textArea = textArea;
    }

    /**
     * Format the model data to the given output stream.
     * 
     * @param out
     *            <b>PrintStream</b>
     * @param type
     *            int
     */
    @Override
    protected void formatToStream(PrintStream out, int type,
            boolean includeColumnHeaders, boolean removeXMLComments)
    {
        // Retrieve the text as a string
        String text = textArea.getText();
        // Null or empty text writes nothing, matching okToSave.
        if ( text != null && text.length() > 0 )
        {
            boolean textIsHTML = (textArea.getDocument() instanceof HTMLDocument);
            // Text from an HTML document, or any non-HTML output type, is written exactly as the
            // component returns it.
            if ( type != 4 || textIsHTML )
            {
                // If the text is HTML, then we just write what the document
                // gave us
                out.print(text);
            }
            else
            {
                // If the document is not HTML, we wrap it in PRE tags and write
                // it out.
                out.print("<html>\n<body>\n<pre>\n");
                out.print(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
                out.print("</pre>\n</body>\n</html>");
            }
        }
    }

    @Override
    protected boolean okToSave()
    {
        return textArea.getText() != null && textArea.getText().length() > 0;
    }

    protected static class DefaultTextExportFilter extends
            ExportFilter
    {

        public DefaultTextExportFilter()
        {
            // One filter under the default description that accepts the extensions at indexes 2, 4
            // and 3.
            super(new String[] { fileExtensionMap[2],
                    fileExtensionMap[4],
                    fileExtensionMap[3] }, defaultTextDescr);
        }
    }
}
