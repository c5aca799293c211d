/*
 * Provides a file chooser whose dialogs carry the client application's icon image.
 */
package com.ca.sam.client.topology.util;

import com.rendato.spectrum.app.client.jnlp.ClientAppBase;

import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class SAMFileChooser extends JFileChooser
{
    private static final long serialVersionUID = 1L;

    public SAMFileChooser(FileSystemView fsv)
    {
        super(fsv);
    }

    @Override
    protected JDialog createDialog(Component parent) throws HeadlessException
    {
        JDialog dialog = super.createDialog(parent);
        // The null check guards the returned dialog before its window icon is replaced with the
        // application image from ClientAppBase.
        if (null != dialog)
            dialog.setIconImage(ClientAppBase.getAppImage().getImage());
        return dialog;
    }
}
