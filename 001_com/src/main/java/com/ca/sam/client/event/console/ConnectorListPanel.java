/*
 * Lets the user pick connectors in a two-list picker (available and selected) whose contents load
 * asynchronously. initialize marks the panel as processing, shows an indeterminate progress bar
 * and requests all connectors, with itself as the result processor. processEventResult maps
 * display labels to node labels, puts enabled connectors in the available list, records disabled
 * ones and collects connector types. Saved selections and enable requests made during loading are
 * held and applied once results arrive. When loading ends, through a result or a failure, the
 * parent CreatePolicy is told through panelDone.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.client.event.EventResultProcessor;
import com.ca.sam.common.event.EventConnectorRecord;
import com.ca.sam.common.event.EventRecordProvider;
import com.ca.sam.common.event.EventResult;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConnectorListPanel extends JPanel implements EventResultProcessor
{
	private static final long serialVersionUID = 1L;

	private JPanel spbPanel;
	private JLabel spbLbl;
	private StandardProgressBar spb;

    private EventDoubleList showHideConnectors;
    private SortedListModel availableConnectorsList;
    private SortedListModel selectedConnectorsList;
    /**
     * Maps each connector's display label to its node label. It is filled only by
     * processEventResult and is used to translate in both directions.
     */
    private HashMap<String,String> conns = null;
    /**
     * Saved selection waiting for loading to finish; processEventResult applies it and then resets
     * it to null.
     */
    private ArrayList<String> connList = null;
    /**
     * Last saved list, kept so getUndeployed and getDisabledList can compare it against the loaded
     * connectors.
     */
    private ArrayList<String> saveList = null;
    /**
     * Node labels of disabled connectors, plus saved names that getDisplayNames could not find
     * among the loaded connectors.
     */
    private ArrayList<String> disabledList = null;
    /**
     * Connector types in first-seen order. processEventResult does not clear this list, so it
     * accumulates across loads.
     */
    private ArrayList<String> typeList = null;
    private String wait;
    private String disable;
    /**
     * True from initialize until processEventResult or a failed request. While true the panel stays disabled and the
     * type getters return null.
     */
    private boolean processing = false;
    /**
     * Enable state requested while processing, applied once processing ends.
     */
    private boolean activate = false;
    /**
     * True when saved lists hold node labels that must be mapped to display labels; false when
     * they already hold display labels.
     */
    private boolean translate = false;
    private CreatePolicy parent;
    
	private static final int BAR_BORDER = 2;
	private static final double[][] BAR_SIZES = {
		{ BAR_BORDER, TableLayout.FILL,        BAR_BORDER },  // columns
		{ BAR_BORDER, TableLayout.PREFERRED, BAR_BORDER,    // rows
		  TableLayout.PREFERRED, BAR_BORDER
		}
    };
	
	private static final int BORDER = 5;
	private static final double[][] SIZES = {
		{ BORDER, TableLayout.FILL,        BORDER },  // columns
		{ BORDER, TableLayout.PREFERRED, BORDER,    // rows
		  TableLayout.FILL, BORDER
		}
    };
    
	public ConnectorListPanel(CreatePolicy parent)
	{
	    this(getString("AvailableConns"), getString("SelectedConns"), getString("WaitForConns"), getString("DisabledConns"), parent);
	}
	
    public ConnectorListPanel(String leftLabel, String rightLabel, String waitLabel, String disabledLabel, CreatePolicy parent)
    {
        wait = waitLabel;
        disable = disabledLabel;
        this.parent = parent;
        
        conns = new HashMap<String,String>();
        disabledList = new ArrayList<String>();
        typeList = new ArrayList<String>();
        
        setLayout(new TableLayout(SIZES));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        availableConnectorsList = new SortedListModel();
        selectedConnectorsList = new SortedListModel();
        
        // add a spb
		spbPanel = new JPanel(new TableLayout(BAR_SIZES));
		spbPanel.setVisible(false);
		spbLbl = new JLabel(waitLabel);
		spbLbl.setFont(spbLbl.getFont().deriveFont(Font.BOLD));
		spbPanel.add(spbLbl, "1,1");
		spb = new StandardProgressBar(0);
		spb.setIndeterminate(true);
		spbPanel.add(spb, "1,3");
		add(spbPanel, "1,1");
		
        showHideConnectors = new EventDoubleList(leftLabel, availableConnectorsList, rightLabel, selectedConnectorsList);
        
        // Get this now, make the box taller
        Dimension ps = showHideConnectors.getPreferredScrollerSize();
        FontMetrics fm = showHideConnectors.getLeftJList().getFontMetrics(showHideConnectors.getLeftJList().getFont());
        // Scroller height is seven lines of the list font; for example, a 16-pixel line height
        // gives 112 pixels. The width keeps the picker's own preference.
        Dimension d = new Dimension(ps.width, (fm.getHeight()*7));
        showHideConnectors.setPreferredScrollerSize(d);
        // Prefix filtering starts off; setListPrefix turns it on.
        showHideConnectors.setUseSelectionCriteria(false);
        
        add(showHideConnectors, "1,3");
    }

    public void initialize(ApplicationContext appContext)
    {
        try {
            processing = true;
            // Because processing is already true, this call only records the picker's current
            // state in activate and disables the panel.
            setEnabled(showHideConnectors.isEnabled());
            spbLbl.setText(wait);
            spbPanel.setVisible(true);
            spb.setVisible(true);
            // Results are delivered to processEventResult. If this call throws, loading ends here
            // and the requested enable state is restored.
            EventManagementUtil.getAllConnectors(this, this);
        }
        catch (Throwable e) {
            e.printStackTrace();
            processing = false;
            // Loading ended without a result, so processing is left and the requested state is
            // restored.
            setEnabled(activate);
            spbPanel.setVisible(false);
            if (parent != null) {
                parent.panelDone();
            }
        }
    }
    
    public void setEnabled(boolean isEnabled)
    {
        // While loading, the panel stays disabled and the request is stored for
        // processEventResult.
        if (processing) {
            activate = isEnabled;
            showHideConnectors.setEnabled(false);
            super.setEnabled(false);
        }
        else {
            showHideConnectors.setEnabled(isEnabled);
            super.setEnabled(isEnabled);
        }
    }
    
    public void processEventResult(EventResult result)
    {
        // Previous contents are cleared first, so a reload replaces the lists rather than adding
        // to them.
        availableConnectorsList.clear();
        selectedConnectorsList.clear();
        conns.clear();
        disabledList.clear();
        
        // On a failed result the lists stay empty, but the cleanup below still runs and the parent
        // is still notified.
        if (EventManagementUtil.resultSuccess(result, this)) {
            ArrayList<EventRecordProvider> eventRecords = result.getEventRecords();
            if (eventRecords != null) {
                for (EventRecordProvider epRec : eventRecords) {
                    if (epRec instanceof EventConnectorRecord) {
                        EventConnectorRecord connRec = (EventConnectorRecord)epRec;
                        
                        String nodeLabel = EventManagementUtil.getConnectorLabel(connRec);
                        String displayLabel = EventManagementUtil.getUSMConnectorLabel(connRec);
                        conns.put(displayLabel , nodeLabel);
                        if (EventManagementUtil.isConnectorEnabled(connRec)) {
                            availableConnectorsList.addElement(displayLabel);
                        }
                        else {
                            disabledList.add(nodeLabel);
                        }
                        
                        // Each display label must contain "_". The type is the text before the
                        // first one; for example, "ABC_host" gives "ABC".
                        String type = displayLabel.substring(0, displayLabel.indexOf("_"));
                        if (!typeList.contains(type)) {
                            typeList.add(new String(type));
                        }
                    }
                }
                availableConnectorsList.sort();
            }
        }
        
        // Processing is cleared before the saved selection is moved and before setEnabled, so
        // setEnabled applies activate directly.
        processing = false;
        if (connList != null) {
            if (translate) {
                showHideConnectors.moveRight(getDisplayNames(connList));
            }
            else {
                showHideConnectors.moveRight(connList);
            }
            connList = null;
        }
        setEnabled(activate);
        spb.setEnabled(false);
        spbPanel.setVisible(false);
        // The progress panel is reused as a notice: when any connector is disabled, it shows the
        // disabled label without the bar.
        if (disabledList.size() > 0) {
            spbLbl.setText(disable);
            spb.setVisible(false);
            spbPanel.setVisible(true);
        }
        else {
            spbPanel.setVisible(false);
        }
        
        if (parent != null) {
            parent.panelDone();
        }
    }
    
    public SortedListModel getSelected()
    {
        return selectedConnectorsList;
    }
    
    /**
     * Maps each selected display label back to its node label; a label missing from conns adds a
     * null entry.
     */
    public ArrayList<String> getRawSelected()
    {
        ArrayList<String> list = new ArrayList<String>();
        
        int size = selectedConnectorsList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                String dLabel = (String)selectedConnectorsList.get(i);
                String node = conns.get(dLabel);
                list.add(node);
            }
        }
        
        return list;
    }
    
    /**
     * Returns, as node labels, connectors still on the available side whose saved entry is in
     * saveList. The match uses node labels when translate is set and display labels otherwise. The
     * result is empty until a saved list is loaded.
     */
    public ArrayList<String> getUndeployed()
    {
        ArrayList<String> list = new ArrayList<String>();
        
        if (saveList != null) {
            int size = availableConnectorsList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    String dLabel = (String)availableConnectorsList.get(i);
                    String node = conns.get(dLabel);
                    
                    if (translate) {
                        if (saveList.contains(node)) {
                            list.add(node);
                        }
                    }
                    else {
                        if (saveList.contains(dLabel)) {
                            list.add(node);
                        }
                    }
                }
            }
        }
        
        return list;
    }
    
    /**
     * Returns saved entries that are disabled or were not found among the loaded connectors.
     */
    public ArrayList<String> getDisabledList()
    {
        ArrayList<String> list = new ArrayList<String>();
        
        if (saveList != null) {
            int size = disabledList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    String conn = disabledList.get(i);
                    if (saveList.contains(conn)) {
                        list.add(conn);
                    }
                }
            }
        }
        
        return list;
    }
    
    public ArrayList<String> getTypeList()
    {
        if (processing) {
            return null;
        }
        
        return typeList;
    }
    
    /**
     * Splits on commas, always loads with translation and returns the number of pieces; "a,b"
     * gives [a, b] and 2. A trailing comma adds nothing. A comma at the start of the remaining
     * text is not split, so "a,,b" gives [a, ",b"].
     */
    public int loadSavedConnectors(String strList)
    {
        int cnt = 0;
        
        ArrayList<String> list = new ArrayList<String>();
        String rest = (strList == null ? "" : strList);
        while(rest.length() > 0) {
            int idx = rest.indexOf(",");
            if (idx > 0) {
                String val = rest.substring(0, idx);
                list.add(val);
                rest = rest.substring(idx+1);
            }
            else {
                list.add(rest);
                rest = "";
            }
            cnt++;
        }
        
        if (cnt > 0) {
            loadSavedConnectors(list, true);
        }
        
        return cnt;
    }
    
    public int loadSavedConnectors(ArrayList<String> strList)
    {
        return loadSavedConnectors(strList, true);
    }

    /**
     * Returns 0 in every case. While loading, the list is parked in connList for
     * processEventResult; otherwise the matching connectors move to the selected side at once.
     * saveList is set in both cases.
     */
    public int loadSavedConnectors(ArrayList<String> strList, boolean trans)
    {
        int cnt = 0;
        
        translate = trans;
        if (strList != null) {
            if (processing) {
                connList = strList;
            }
            else {
                if (translate) {
                    showHideConnectors.moveRight(getDisplayNames(strList));
                }
                else {
                    showHideConnectors.moveRight(strList);
                }
            }
            saveList = strList;
        }
        
        return cnt;
    }
    
    /**
     * Takes the first node label of a comma-separated list, finds its display label and returns
     * the text before "_". For example, "n1,n2" with n1 shown as "ABC_n1" gives "ABC". Returns ""
     * when the node is unknown or disabled, and null while loading.
     */
    public String getTypeForList(String strList)
    {
        if (processing) {
            return null;
        }
        
        String retStr = strList;
        
        int idx = retStr.indexOf(",");
        if (idx > -1) {
            retStr = retStr.substring(0, idx);
        }
        
        ArrayList<String> aList = new ArrayList<String>();
        aList.add(retStr);
        
        // As a side effect, getDisplayNames may add the name to disabledList when it is not among
        // the loaded connectors.
        ArrayList<String> dList = getDisplayNames(aList);
        if (dList.size() > 0) {
            retStr = dList.get(0);
            idx = retStr.indexOf("_");
            if (idx > -1) {
                retStr = retStr.substring(0, idx);
            }
        }
        else {
            retStr = "";
        }
        
        return retStr;
    }
    
    public void setUsePrefix(boolean flag)
    {
        showHideConnectors.setUseSelectionCriteria(flag);
    }
    
    /**
     * There are three cases. If filtering is off, it is turned on. If the prefix is unchanged,
     * nothing happens. For a new prefix, every selected connector first moves back to the
     * available side with filtering off, and then filtering is turned on again.
     */
    public void setListPrefix(String prefix)
    {
        if (!showHideConnectors.isUseSelectionCriteria()) {
            showHideConnectors.setUseSelectionCriteria(true);
        }
        else if (showHideConnectors.getSelectionCriteriaPrefix().equals(prefix)) {
            return;
        }
        else {
            showHideConnectors.setUseSelectionCriteria(false);
            showHideConnectors.moveAllLeft();
            showHideConnectors.setUseSelectionCriteria(true);
        }
        
        showHideConnectors.setSelectionCriteriaPrefix(prefix);
    }
    
    /**
     * Returns display labels of listed nodes that are loaded and enabled, in map iteration order
     * rather than input order. If matches plus disabled matches fall short of the list size,
     * unknown names are added to disabledList. For example, with [a, b, c] where a is enabled, b
     * is disabled and c is unknown, the count 1+1 is below 3, so c is recorded as disabled.
     */
    private ArrayList<String> getDisplayNames(ArrayList<String> list)
    {
        int cnt, size, disabledCnt = 0;
        ArrayList<String> newList = new ArrayList<String>();
        
        Iterator<String> it = conns.keySet().iterator();
        while(it.hasNext()) {
            String key = it.next();
            String node = conns.get(key);
            if (list.contains(node)) {
                if (!disabledList.contains(node)) {
                    newList.add(key);
                }
                else {
                    disabledCnt++;
                }
            }
        }
        
        // Check for disabled connectors
        cnt = 0;
        size = list.size();
        if (newList.size()+disabledCnt < size) {
            for (; cnt < size; cnt++) {
                String value = list.get(cnt);
                if (!conns.containsValue(value)) {
                    disabledList.add(value);
                    disabledCnt++;
                }
            }
        }
        
        return newList;
    }
    
    private static String getString(String tag)
    {
        return ResourceManager.getString(ConnectorListPanel.class, tag);
    }
}
