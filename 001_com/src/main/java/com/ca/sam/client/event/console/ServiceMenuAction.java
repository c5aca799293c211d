/*
 * Lets the user pick a service from a list fetched through EventManagementUtil and fills the
 * edited text field with one part of the chosen service's info. The constructor keeps the editing
 * component, which must be a JTextField, along with the property name that chooses the part and
 * the panel that supplies the connection type. actionPerformed fetches the list and shows an error
 * dialog if the fetch fails. Otherwise it shows a single-selection list in an OK/Cancel dialog,
 * splits the chosen entry, passes all three parts to the panel and writes one of them into the
 * field.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.common.event.EventRecord;
import com.ca.sam.common.event.EventRecordProvider;
import com.ca.sam.common.event.EventResult;
import com.ca.sam.common.event.EventUtil;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ServiceMenuAction extends AbstractAction {
    static final long serialVersionUID = 1L;
    private static final int BORDER = 10;
    // -1.0 fills the remaining space, -2.0 uses the preferred size
    final double[][] SIZES = {
            { BORDER, -1.0, BORDER },
            { BORDER, -2.0, BORDER, -1.0, BORDER }, };

    JTextField           menuField;
    EventWizardOutputTablePanel panel;
    String               fieldName;

    ServiceMenuAction(Component comp, String name, EventWizardOutputTablePanel panel) {
        // Throws ClassCastException if the component is not a JTextField.
        this.menuField = (JTextField)comp;
        this.panel = panel;
        this.fieldName = name;

        putValue(AbstractAction.NAME, ResourceManager.getString(ServiceMenuAction.class, "Menu"));
        String tooltip = ResourceManager.getString(ServiceMenuAction.class, "MenuTT");
        putValue(Action.LONG_DESCRIPTION, tooltip);
        putValue(Action.SHORT_DESCRIPTION, tooltip);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        JPanel servicePanel = new JCommonPanel();
        servicePanel.setLayout(new TableLayout(SIZES));
        Component parentComponent = menuField.getParent();
        String title = ResourceManager.getString(ServiceMenuAction.class, "Title");
        String label = ResourceManager.getString(ServiceMenuAction.class, "Label");
        JCommonLabel Lbl = new JCommonLabel(label);
        Font                 boldFont = Lbl.getFont().deriveFont(Font.BOLD);
        Lbl.setFont(boldFont);
        servicePanel.add(Lbl, "1,1");

        // get services list
        EventResult eventResult = EventManagementUtil.getServiceList(parentComponent, panel.connType);
        if (eventResult.errorCode != EventUtil.ERROR_CODES.SUCCESS) {
            // error
            JCommonLabel msg = new JCommonLabel(ResourceManager.getString(ServiceMenuAction.class, "Error"));
            servicePanel.add(msg, "1,3");
            JOptionPane.showConfirmDialog(parentComponent, servicePanel, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.ERROR_MESSAGE);
            return;
        } else {
            ArrayList<String> sList = new ArrayList<String>();
            // The TreeMap gathers name-to-info pairs from every EventRecord's normal map. When a
            // name repeats across records, the last info is kept, and the names come out sorted.
            // The values are cast to String.
            SortedMap<String, String> serviceMap = new TreeMap<String, String>();
            String info;
            for (EventRecordProvider record : eventResult.getEventRecords()) {
                if (record instanceof EventRecord) {
                    HashMap<String, Object> map = ((EventRecord)record).getNormalMap();
                    Iterator<String> itr = map.keySet().iterator();
                    String key;
                    while (itr.hasNext()) {
                        key = itr.next();
                        info = (String)map.get(key);
                        serviceMap.put(key, info);
                    }
                }
            }
            // sList holds the names in the same sorted order shown in the JList, so a selected
            // index maps straight back to its name.
            for (String sName : serviceMap.keySet()) {
                sList.add(sName);
            }
            JList serviceList = new JList(sList.toArray());
            serviceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            JScrollPane scrollPane = new JScrollPane(serviceList,
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
            ComponentUtils.setPreferredSize(scrollPane, serviceList, 10, 30);
            servicePanel.add(scrollPane, "1,3");
            int ret = JOptionPane.showConfirmDialog(parentComponent, servicePanel, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
            String name;
            String prod, inst, elemID, temp;
            int    idx;
            if (ret == JOptionPane.OK_OPTION) {
                idx = serviceList.getSelectedIndex();
                // OK with nothing selected leaves both the field and the panel unchanged.
                if (idx < 0) {
                    return;
                }
                // service info is "product-!-instance-!-elementID"
                name = sList.get(idx);
                info = serviceMap.get(name);
                idx = info.indexOf("-!-");
                prod = info.substring(0, idx);
                temp = info.substring(idx+"-!-".length());
                idx = temp.indexOf("-!-");
                inst = temp.substring(0, idx);
                elemID = temp.substring(idx+"-!-".length());
                panel.setMdrValues(prod, inst, elemID);
                // "Elem" is checked before "Inst", and any other name receives the product part.
                if (fieldName.contains("Elem")) {
                    temp = elemID;
                } else if (fieldName.contains("Inst")) {
                    temp = inst;
                } else  {
                    temp = prod;
                }
                menuField.setText(temp);
            }
        }
    }
}
