/*
 * Modal dialog for creating a group. The user enters a name, picks a license from the manager's
 * list and selects privileges in a table that offers the privileges of that license. On OK the
 * entries are gathered into a new model with handle 0. The group is then created on the global
 * thread pool while a progress dialog blocks, and the dialog closes only when the manager reports
 * no error. Changing the license in the combo box resets which licenses the privileges table
 * offers. The global security manager looked up in the constructor is shared by all these steps.
 */
package com.rendato.spectrum.app.admin.client.hierarchy;

import com.rendato.spectrum.app.admin.client.util.PrivilegesTable;
import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.NonEmptyStringInputVerifier;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.client.util.AttributeEntryPanel;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.ClientGlobalSecurityUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.ArrayUtils;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.omg.CORBA.BooleanHolder;

public class CreateGroupDialog extends DDialog implements ActionListener {

    /**
     * Adds a rule to the inherited non-empty check: a name containing a backslash or a forward
     * slash is rejected by throwing. For example, "ops/east" fails and "ops-east" passes.
     */
    private static class GroupNameInputVerifier extends NonEmptyStringInputVerifier {
        GroupNameInputVerifier() {
            super(ResourceManager.getString("com.rendato.spectrum.app.util.render.ModelNameColumn"));

        }

        protected String verifyText(String text)
            throws Throwable
        {
            // verify parent input text
            if (super.verifyText(text) == null) {
                // must not contain a backslash or slash
                if ((text.indexOf('\\') >= 0) ||
                    (text.indexOf('/') >= 0))
                {
                    throw new IllegalArgumentException();
                }
            }
            return null;
        }

        protected Class getErrorClass() {
            return CreateGroupDialog.class;
        }
    }

    private static final long serialVersionUID = 1L;
    private static final int BORDER = 10;
    /**
     * The BORDER entries separate the content rows and columns, and the constructor fills the
     * cells at 1,1, 1,3 and 1,5.
     */
    private static final double[][] SIZES = { { BORDER, -1, BORDER },
                                      { BORDER, -2, BORDER, -1, BORDER, -2, BORDER } };
    private static final double[][] PRIV_SIZES = { { BORDER, -2, BORDER },
                                      { BORDER, -2, BORDER, -2, BORDER } };
    private static final double[][] PS_SIZES = { { -2, 5, -2 },
                                      { -2 } };

    private JButton okButton;
    private JButton cancelButton;

    private JTextField nameField;
    private JComboBox privSetCB;

    private PrivilegesTable privTreeTablePanel;
    private AttributeEntryPanel attrPanel;

    private ClientGlobalSecurityManager gSecMan;

    public CreateGroupDialog(Component parent, ApplicationContext context) {
        super(JOptionPane.getFrameForComponent(parent), ResourceManager.getString(CreateGroupDialog.class, "title"), true);
        try {
            gSecMan = (ClientGlobalSecurityManager)ContextFactory.getContextObject(
                "com.rendato.ClientGlobalSecurityManager",
                "global",
                context);
        } catch (Exception e) {
        }
        getContentPane().setLayout(new TableLayout(SIZES));

        attrPanel = new AttributeEntryPanel(context, 1, 1);
        attrPanel.gatherAllAttributeValues(true);
        
        nameField = new JTextField(50);
        nameField.setInputVerifier(new GroupNameInputVerifier());
        
        // The name field is registered under MODEL_NAME, so its text reaches the new model through
        // getAttributeValueList in verifyFields.
        attrPanel.addAttribute(new Integer(AttributeID.MODEL_NAME),
                               ResourceManager.getString("com.rendato.spectrum.app.util.render.ModelNameColumn"),
                               false, null, nameField, 0, 0);
        getContentPane().add(attrPanel, "1,1");
        
        JPanel centerPanel = new JPanel(new TableLayout(PRIV_SIZES));
        centerPanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString(CreateGroupDialog.class, "priv")));
        
        JPanel privSetPanel = new JPanel(new TableLayout(PS_SIZES));
        privSetPanel.add(new JLabel(ResourceManager.getString(CreateGroupDialog.class, "privset")), "0,0");
        
        // The combo box lists the MODEL_NAME of each license, in the manager's order.
        List<Model> licenses = gSecMan.getLicenses();
        Object[] licenseNames = new Object[licenses.size()];
        for (int i = 0; i < licenses.size(); i ++) {
            licenseNames[i] = licenses.get(i).getValueByAttrID(AttributeID.MODEL_NAME);
        }
        
        privSetCB = new JComboBox(licenseNames);
        // If Operator is not in the list, Swing leaves the selection unchanged. The listener is
        // added after this call, so the preselection does not trigger actionPerformed; instead the
        // table is given Operator directly below.
        privSetCB.setSelectedItem("Operator");
        privSetCB.addActionListener(this);
        privSetPanel.add(privSetCB, "2,0");
        centerPanel.add(privSetPanel, "1,1");
        privTreeTablePanel = new PrivilegesTable(context, 80, "table-privs-config.xml", Collections.singletonList("Operator"));
        centerPanel.add(privTreeTablePanel, "1,3");
        getContentPane().add(centerPanel, "1,3");

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        okButton = new JButton(StandardLabels.OK);
        okButton.addActionListener(this);
        cancelButton = new JButton(StandardLabels.CANCEL);
        cancelButton.addActionListener(this);
        btnPanel.add(okButton);
        btnPanel.add(cancelButton);
        getContentPane().add(btnPanel, "1,5");
        pack();

        setLocationRelativeTo(JOptionPane.getFrameForComponent(parent));
    }

    /**
     * Returns null when no privilege is selected (an error has already been shown) or when
     * building the model throws. Otherwise it returns a model with handle 0 whose columns are the
     * user attributes plus the license. That model holds the entered values, the selected
     * privilege XML and the chosen license name.
     */
    private Model verifyFields() {
        Model modelToCreate = null;
        if (checkPrivs()) {
            try {
                List attrList = attrPanel.getAttributeValueList();
                AttributeColumnMap acm = new AttributeColumnMap(ArrayUtils.asList(ClientGlobalSecurityUpdate.USER_ATTRS),
                                                               null);
                acm.add(AttributeID.LICENSE_ROLE);
                modelToCreate = new Model(new CsModelHandle(0L));
                modelToCreate.setAttrColumnMap(acm);
                for (int i = 0; i < attrList.size(); i ++) {
                    Attribute attr = (Attribute)attrList.get(i);
                    modelToCreate.setValueByAttrID(attr.getAttrID(), attr.getValue());
                }
                modelToCreate.setValueByAttrID(AttributeID.PRIVILEGE_XML, getPrivs());
                String license = (String)privSetCB.getSelectedItem(); 
                modelToCreate.setValueByAttrID(AttributeID.LICENSE_ROLE, license);
            } catch (Exception e) {
            }
        }
        return modelToCreate;
    }

    private boolean create() {
        boolean result = false;

        // A null model means validation failed, so the dialog stays open and create returns false.
        final Model modelToCreate = verifyFields();

        if (modelToCreate != null) {
            final ProgressDialog pd = new ProgressDialog(this, getTitle());
            // A holder object is used because the anonymous task cannot assign to a local
            // variable. It starts as false, so a task that fails reads as not created.
            final BooleanHolder created = new BooleanHolder();
            created.value = false;
            ThreadPool.addToGlobalQueue(new ThreadTask() {
                public void performTask() {
                    String error = gSecMan.createGroup(modelToCreate);
                    created.value = error == null;
                    pd.stop();
                    if (error != null) {
                        ActionUtils.showError(JOptionPane.getFrameForComponent(CreateGroupDialog.this),
                                              error,
                                              CreateGroupDialog.this.getTitle());
                    }
                }

            public String getName() {
                return "CreateGroupDialog";
            }
            });
            // created.value is read once show returns; the task sets it before calling stop.
            pd.show();
            result = created.value;
        }
        return result;
    }

    /**
     * OK closes the dialog only after a successful create, so a validation or server error leaves
     * the entries in place for correction.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            if (create()) closeDialog();
        } else if (e.getSource() == cancelButton) {
            closeDialog();
        } else if (e.getSource() == privSetCB) {
            String license = (String)privSetCB.getSelectedItem();
            List list = new ArrayList();
            // Administrator makes every license's privileges available. Any other license offers
            // itself, plus its implied license when the manager returns a non-empty one.
            if (license.equals("Administrator")) {
                List<Model> all = gSecMan.getLicenses();
                for (int i=0; i < all.size(); i ++) {
                    list.add(all.get(i).getValueByAttrID(AttributeID.MODEL_NAME));
                }
            } else {
                list.add(license);
                String implied = gSecMan.getImpliedLicense(license);
                if (implied != null && implied.length() > 0) {
                    list.add(implied);
                }
            }
            privTreeTablePanel.setLicenses(list);
        }
    }
    
    /**
     * A null or empty privilege string counts as no selection and shows the noPrivErr message.
     * verifyFields then returns null, so no group is created without at least one privilege.
     */
    private boolean checkPrivs() {
        boolean retValue = true;
        String privs = getPrivs();
        if (privs == null || privs.length() == 0) {
            WindowUtils.showMessageDialog(this, 
                                          ResourceManager.getString(CreateGroupDialog.class, 
                                                                    "noPrivErr"), 
                                          StandardLabels.ERROR, 
                                          JOptionPane.OK_OPTION);
            retValue = false;
        }
        return retValue;
    }

    private String getPrivs() {
        return privTreeTablePanel.getSelectedPrivileges();
    }
}
