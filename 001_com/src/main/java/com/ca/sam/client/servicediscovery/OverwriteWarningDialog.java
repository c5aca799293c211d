package com.ca.sam.client.servicediscovery;

import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.servicediscovery.RulesVersionInfo;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.JOptionPane;

/**
 * Static methods to display a warning to a user who is attempting to overwrite a previous
 * distribution of rules.  The user can choose to cancel the action or ignore the warning.
 * The norm behaviour is to display the same information that was published previously with
 * a modified header/footer so that users don't have to think about the dialog when they
 * really mean to overwrite a set of rules 
 */
public class  OverwriteWarningDialog
{
    /** 
     * Ask the end user if they really want to overwrite the previous set of rules.
     * @param parent the component in which the dialog will be displayed
     * @param rvi the previous rules information
     * 
     * @return the option selected by the user
     */
    static int displayDialog(Component parent,
                                     RulesVersionInfo rvi 
                                    )
    {
        // The panel shows the previously distributed version info. Only the header and footer
        // below differ from the normal version display, so the content looks familiar.
        VersionPanel      info  = new VersionPanel();

        info.setInfo(rvi);

        // specify a variation in the title since it was previously distributed
        info.setHeader(ResourceManager.getString(OverwriteWarningDialog.class, "msg"));
        info.setFooter(ResourceManager.getString(OverwriteWarningDialog.class, "msg_q"));
        Toolkit.getDefaultToolkit().beep(); // make a noise so users take notice

        // Closing the window returns JOptionPane.CLOSED_OPTION, not NO_OPTION. A caller that only
        // checks for NO_OPTION would treat a closed dialog as a confirmation.
        return JOptionPane.showConfirmDialog(
                                        parent,
                                        info,
                                        ResourceManager.getString(OverwriteWarningDialog.class, "title"),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.WARNING_MESSAGE
                                        );
    }

    /**
     * Don't allow instances (all methods static)
     */
    private OverwriteWarningDialog()
    {
    }
}
