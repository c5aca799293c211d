package com.rendato.spectrum.app.swing.window;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.global.VersionResource;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * A JDialog with some features that it should have supported out-of-the-box:
 * <ul>
 * <li> The ability to set a modeless dialog
 * <li> A callback that can indicate whether a user can close a dialog
 * </ul>
 * 
 */
public class DDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    protected boolean disposeOnClose = true;


    public DDialog () {
        super();
        init();
    }

    public DDialog (Dialog owner, String title, boolean modal) {
        // true maps to DOCUMENT_MODAL, which blocks only windows in the same document tree, not
        // the whole application; false is modeless.
        super(owner, title, modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
        init();
        // The JDialog constructor stores the title unchanged, so setTitle is called again to add
        // the product suffix.
        setTitle(title);
    }

    public DDialog (Frame owner, String title, boolean modal) {
        super(owner, title, modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
        init();
        setTitle(title);
    }

    public DDialog (Component owner, String title, boolean modal) {
        // A Window owner is used as is, and any other component is resolved to its ancestor
        // window. A null owner gives an ownerless dialog.
        super(owner instanceof Window? (Window)owner : (owner!=null? SwingUtilities.getWindowAncestor(owner) : null),
                title, modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
        init();
        setTitle(title);
    }

    public void setDisposeOnClose (boolean b) {
        disposeOnClose = b;
    }
    
    public void setTitle(String title) {
    	// Every title gets the suffix; "About" becomes "About - " followed by the product name. A
    	// null title yields "null - ...".
    	title = title + " - " + VersionResource.getProductFullName();
    	super.setTitle(title);
    }

    private void init() {
        // Closing is routed through processWindowEvent so that okToClose can veto it.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Set the window icon if none currently set.
        Component owner = getOwner();
        // Only a Frame owner that has no icon yet gets the product icon, and the icon is set on
        // the owner frame.
        if (owner instanceof Frame) {
            Frame frameOwner = (Frame)owner;
            Image currentIcon = frameOwner.getIconImage();
            if (currentIcon == null) {
                String imageLocation = VersionResource.getProductSuiteAppImageLocation();
                if (imageLocation != null) {
                    ImageIcon imageIcon = ImageMap.getImage(imageLocation);
                    if (imageIcon != null) {
                        frameOwner.setIconImage(imageIcon.getImage());
                    }
                }
            }
        }
    }

    @Override
    public void setModal(boolean modal) {
        // Keeps setModal consistent with the constructors: true means DOCUMENT_MODAL rather than
        // application-wide modality.
        super.setModalityType(modal? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
    }


    protected void closeDialog() {
        // disposeOnClose defaults to true; subclasses or callers turn it off to reuse the dialog.
        if (disposeOnClose) {
            Disposer.dispose(this);
        } else {
            setVisible(false);  // Simply hide the window so it can be shown again.
        }
    }


    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        // NOTE: the default close operation is set to
		// JDialog.DO_NOTHING_ON_CLOSE, so that this logic can be called. Please do
        // not override this setting in subclasses or else override this
        // method.
        if (e.getID() == WindowEvent.WINDOW_CLOSING && okToClose()) {
            closeDialog();
        }
    }

    /**
     * Called when closing the dialog with the close button.  Custom implementation
     * can return false if the dialog should not be closed.
     *
     * @return true if the dialog should be allowed to be closed; or false to
     * prevent the window from closing.
     */
    protected boolean okToClose() {
        return true;
    }
}
