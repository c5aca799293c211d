/*
 * Shows a login dialog that collects a username and password and can remember them in a properties
 * file under the user's home directory. The constructor builds the layout and fills the fields
 * from that file when asked, then calls centerScreen to place and show the dialog. actionPerformed
 * handles OK, Enter in either field, Clear and Cancel. Pressing OK with the remember box unchecked
 * removes any stored entry for the current type. Callers read getUserName, getPassword and
 * isSaveSelected afterwards and may call the static saveInformation. The three file methods use
 * the same file, and its entries are keyed by the type prefix.
 */
package com.rendato.spectrum.app.swing.window;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.util.AESEncryption;
import com.rendato.util.resource.ResourceManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class LoginPrompt extends DDialog implements ActionListener, FocusListener {

    private static final long serialVersionUID = 1L;

    private JButton okButton = null;

    private JButton clearButton = null;

    private JButton cancelButton = null;

    private JTextField usernameField = null;

    private JPasswordField passwordField = null;

    private JCheckBox checkBox = null;

    /**
     * These hold the dialog's result. Cancel and closing the window set both to null, and OK fills
     * them from the fields.
     */
    private String username = null;

    private char[] password = null;

    /**
     * When null, no remember checkbox is created and the constructor never touches the stored
     * file.
     */
    private String filename = null;

    /**
     * This is prefixed to ".username" and ".password" to form property keys, so one file can hold
     * entries for several types.
     */
    private String type = null;

    private static String CLEAR_STRING = "";

    private static String packageName = "com.rendato.spectrum.app.swing.window.";

    private static int fieldWidth = 30;

    private static final int BORDER = 10;

    private static final int SPACE = 5;

    /**
     * The component rows are 0, 2, 4 and 6, with SPACE-sized gap rows between them, matching the
     * "0,n" constraints used below.
     */
    private static final double[][] BOX_LAYOUT = { { -2.0 }, { -2.0, (double) SPACE, -1.0, (double) SPACE, -2.0, (double) SPACE, -2.0 } };

    private static final double[][] INPUT_LAYOUT = { { -2.0, -2.0 }, { -2.0, (double) SPACE, -2.0, (double) SPACE, -2.0 } };

    static {
        // The bundle must be registered before any ResourceManager.getString call on these keys,
        // which happens as early as the constructor's super call.
        ResourceManager.addResourceBundle(packageName + "package");
    }

    public LoginPrompt(Frame frame, String title, String userName, String message) {

        // With a null filename this form never shows the checkbox or reads the file.
        this(frame, title, userName, message, null, "", false, false);
    }

    public LoginPrompt(Frame frame, String title, String userName, String message, String filename, String type, boolean loadLoginInfo, boolean selectSave) {

        super(frame, ResourceManager.getString("com.rendato.spectrum.app.swing.window.Title"), true);

        this.filename = filename;
        this.type = type;

        // A null type is turned into an empty string, so the keys become ".username" and
        // ".password" rather than "null.username".
        if (this.type == null) {
            this.type = "";
        }

        JPanel sourcePane = new JPanel();
        sourcePane.setLayout(new TableLayout(BOX_LAYOUT));
        sourcePane.setBorder(BorderFactory.createEmptyBorder(BORDER, BORDER, BORDER, BORDER));

        JLabel host = new JLabel(title);
        sourcePane.add(host, "0,0");

        JHTMLLabel msgLabel = null;
        if (message != null) {
            // Plain text is wrapped in HTML, so "Server unavailable" becomes "<html>Server
            // unavailable</html>". Text that already starts with "<html>" is left unchanged.
            if (!message.startsWith("<html>")) {
                message = "<html>" + message + "</html>";
            }
            msgLabel = new JHTMLLabel(message);
            sourcePane.add(msgLabel, "0,2");
        }

        JPanel inputPanel = new JPanel(new TableLayout(INPUT_LAYOUT));

        // username
        JLabel usernameLabel = new JLabel(ResourceManager.getString(packageName + "Username"), SwingConstants.LEFT);
        Dimension labelSize = usernameLabel.getPreferredSize();
        // The width is widened by SPACE to leave a gap between the label and its field.
        labelSize.setSize(labelSize.getWidth() + SPACE, labelSize.getHeight());
        usernameLabel.setPreferredSize(labelSize);

        inputPanel.add(usernameLabel, "0,0");

        usernameField = new JTextField(fieldWidth);
        usernameField.addActionListener(this);
        usernameField.addFocusListener(this);

        inputPanel.add(usernameField, "1,0");

        // password
        JLabel passwordLabel = new JLabel(ResourceManager.getString(packageName + "Password"), SwingConstants.LEFT);
        // Reusing the username label's size gives both labels the same width, so the two fields
        // line up.
        passwordLabel.setPreferredSize(labelSize);

        inputPanel.add(passwordLabel, "0,2");

        passwordField = new JPasswordField(fieldWidth);
        passwordField.setEchoChar('*');
        passwordField.addActionListener(this);
        passwordField.addFocusListener(this);

        inputPanel.add(passwordField, "1,2");

        // resize fields to be uniform
        Dimension fieldSize = passwordField.getPreferredSize();

        // The username field takes the password field's preferred size, so both fields are the
        // same size.
        usernameField.setPreferredSize(fieldSize);

        if (msgLabel != null) {
            // Setting the message width to the input panel's width makes the message wrap within
            // the width of the fields.
            msgLabel.setPreferredSize(inputPanel.getPreferredSize().width);
        }

        // Presetting username here also makes centerScreen put focus on the password field.
        if (userName != null) {
            usernameField.setText(userName);
            username = userName;
        }

        if (this.filename != null) {
            checkBox = new JCheckBox();
            checkBox.setText(ResourceManager.getString(packageName + "RememberPassword"));
            checkBox.setSelected(false);
            inputPanel.add(checkBox, "1,4");
        }
        sourcePane.add(inputPanel, "0,4");

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT, BORDER, SPACE));

        cancelButton = new JButton(StandardLabels.CANCEL);
        // Cancel's preferred size is the reference for all three buttons, so they end up the same
        // width.
        Dimension buttonSize = cancelButton.getPreferredSize();
        okButton = new JButton(StandardLabels.OK);
        okButton.addActionListener(this);
        okButton.setPreferredSize(buttonSize);
        buttonPane.add(okButton);
        // As the default button, OK is triggered by Enter anywhere in the dialog.
        getRootPane().setDefaultButton(okButton);

        cancelButton.addActionListener(this);
        cancelButton.setPreferredSize(buttonSize);
        buttonPane.add(cancelButton);

        clearButton = new JButton(StandardLabels.CLEAR);
        clearButton.addActionListener(this);
        clearButton.setPreferredSize(buttonSize);
        buttonPane.add(clearButton);

        sourcePane.add(buttonPane, "0,6");

        getContentPane().add(sourcePane);

        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                // Closing the window counts as cancelling, so the caller sees null for both
                // results.
                username = null;
                password = null;
                dispose();
            }
        });

        // Stored values are loaded before pack, while the dialog is still hidden. Otherwise
        // selectSave only pre-ticks the box and does nothing when there is no checkbox.
        if (this.filename != null && loadLoginInfo) {
            getInformation(this.filename, this.type);
        } else if (selectSave && checkBox != null)
            checkBox.setSelected(true);

        pack();
        setResizable(false);

        centerScreen();
    }

    public void actionPerformed(ActionEvent e) {
        if ((e.getSource() == okButton) || (e.getSource() == passwordField) || (e.getSource() == usernameField)) {
            // The stored entry is removed as soon as OK is pressed with the box unticked, before
            // the fields are checked, so it is gone even if validation then fails.
            if (checkBox != null) {
                if (!checkBox.isSelected()) {
                    if (filename != null) {
                        clearInformation(filename, type);
                    }
                }
            }
            username = usernameField.getText();
            password = passwordField.getPassword();
            String passwdStr = new String(password);
            // If either field is empty, an error is shown and the dialog stays open. username and
            // password still hold what was typed.
            if (username.length() == 0 || passwdStr.length() == 0) {
                // a username and password is mandatory to enter
                String message = ResourceManager.getString(packageName + "MustEnter");
                WindowUtils.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
            } else {
                Disposer.dispose(this);
            }
        } else if (e.getSource() == clearButton) {
            // The stored file is not changed here; that happens only on a later OK with the box
            // unticked.
            usernameField.setText(CLEAR_STRING);
            passwordField.setText(CLEAR_STRING);
            if (checkBox != null) {
                checkBox.setSelected(false);
            }
        } else if (e.getSource() == cancelButton) {
            // Setting both to null tells the caller that the login was abandoned.
            username = null;
            password = null;
            Disposer.dispose(this);
        }
    }

    public void focusGained(FocusEvent e) {
        if (e.getSource() == usernameField) {
            // Selecting all the text means typing replaces the previous value instead of adding to
            // it.
            usernameField.selectAll();
        } else if (e.getSource() == passwordField) {
            passwordField.selectAll();
        }
    }

    public void focusLost(FocusEvent e) {
    }

    public String getUserName() {
        return username;
    }

    public char[] getPassword() {
        return password;
    }

    public boolean isSaveSelected() {
        // Without a file there is no checkbox, so saving is never reported as selected.
        if (checkBox != null) {
            return checkBox.isSelected();
        } else {
            return false;
        }
    }

    public void centerScreen() {
        Dimension dim = getToolkit().getScreenSize();
        Rectangle abounds = getBounds();
        setLocation((dim.width - abounds.width) / 2, (dim.height - abounds.height) / 2);
        // When a username was preset, the cursor starts in the password field.
        if (username != null) {
            passwordField.requestFocus();
        } else {
            usernameField.requestFocus();
        }
        setVisible(true);
        toFront();
    }

    public void getInformation(String filename, String type) {
        try {
            Properties properties = new Properties();
            // The file path is user.home/soi/filename. For example, a home of /home/u and the
            // filename login.properties give /home/u/soi/login.properties.
            String homeDir = System.getProperty("user.home");
            String separator = System.getProperty("file.separator");
            homeDir = homeDir + separator + "soi";
            File dFile = new File(homeDir);
            if (!dFile.exists()) {
                dFile.mkdirs();
                dFile = null;
            }
            // A missing file makes this throw, which leads to the catch below.
            FileInputStream fin = new FileInputStream(homeDir + separator + filename);
            try {
                properties.load(fin);
            } finally {
                fin.close();
            }
            if (!properties.isEmpty()) {
                // decrypt
                AESEncryption encryptor = new AESEncryption();
                // For type "db" the keys read are "db.username" and "db.password".
                String usernameString = encryptor.decrypt(properties.getProperty(type + ".username"));
                String passwordString = encryptor.decrypt(properties.getProperty(type + ".password"));
                // The fields are filled only if both values decrypt to non-null. Otherwise the
                // entry is removed so it is not offered again.
                if (usernameString != null && passwordString != null) {
                    usernameField.setText(usernameString);
                    passwordField.setText(passwordString);
                    if (checkBox != null) {
                        checkBox.setSelected(true);
                    }
                } else {
                    // clear out the file so when dialog comes up again, don't
                    // have to hit clear button
                    clearInformation(filename, type);
                    if (checkBox != null) {
                        checkBox.setSelected(false);
                    }
                }
            }
        } catch (Exception e) {
            // clear out the file since some exception occurred so when
            // dialog comes up again, don't
            // have to hit clear button
            clearInformation(filename, type);
            checkBox.setSelected(false);
        }
    }

    public void clearInformation(String filename, String type) {
        try {
            Properties properties = new Properties();
            String homeDir = System.getProperty("user.home");
            String separator = System.getProperty("file.separator");
            homeDir = homeDir + separator + "soi";
            File dFile = new File(homeDir);
            if (!dFile.exists()) {
                dFile.mkdirs();
                dFile = null;
            }

            // When the file is absent there is nothing to clear and the method does nothing. All
            // exceptions are swallowed below.
            File f = new File(homeDir + separator + filename);
            if (f.exists()) {
                FileInputStream fin = new FileInputStream(homeDir + separator + filename);
                try {
                    properties.load(fin);
                } finally {
                    fin.close();
                }
                // Only this type's two keys are removed, and the entries of other types are
                // written back unchanged.
                properties.remove(type + ".username");
                properties.remove(type + ".password");
                FileOutputStream fout = new FileOutputStream(homeDir + separator + filename);
                try {
                    properties.store(fout, null);
                } finally {
                    fout.close();
                }

                // if that was the last entry in the file, delete the file
                if (properties.isEmpty()) {
                    f.delete();
                }
            }
        } catch (Exception e) {
            // clear catches all exception, so we don't have crashes
        }
    }

    /**
     * This static method can be called without a dialog. Existing entries are loaded first so
     * other types' keys survive, and this type's two keys are overwritten with encrypted values.
     * Failures are swallowed, so a failed save leaves no sign to the caller.
     */
    public static void saveInformation(String filename, String type, String username, String password) {
        try {
            Properties properties = new Properties();
            String homeDir = System.getProperty("user.home");
            String separator = System.getProperty("file.separator");
            homeDir = homeDir + separator + "soi";
            File dFile = new File(homeDir);
            if (!dFile.exists()) {
                dFile.mkdirs();
                dFile = null;
            }

            File f = new File(homeDir + separator + filename);

            // does file already exist?
            if (f.exists()) {
                // Loading the existing file here is what keeps other types' entries when the file
                // is rewritten below.
                FileInputStream fin = new FileInputStream(homeDir + separator + filename);
                try {
                    properties.load(fin);
                } finally {
                    fin.close();
                }
            }
            // file doesnt exist yet, so create one
            else {
                f.createNewFile();
            }

            // encrypt
            AESEncryption encryptor = new AESEncryption();
            // Both values are encrypted before they are stored, matching the decrypt calls in
            // getInformation.
            properties.setProperty(type + ".username", encryptor.encrypt(username));
            properties.setProperty(type + ".password", encryptor.encrypt(password));
            FileOutputStream fout = new FileOutputStream(homeDir + separator + filename);
            properties.store(fout, null);
            fout.close();
        } catch (Exception e) {
            // clear catches all exception, so we don't have crashes
        }
    }
}
