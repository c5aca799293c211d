package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.ca.sam.client.event.EventManagementUtil;

import java.util.ArrayList;

/**
 *  Panel used by the user to select the deployment targets
 *  during event connector configuration.
 */
@SuppressWarnings("serial")
public class EventDeployPanel extends JCommonPanel{
    // border space 
    private static final int BORDER = 10;
    // deployment panel used for connector configuration; -1.0 fills, -2.0 uses the preferred size
    final double[][] SIZES = { { BORDER, -1.0, BORDER }, { BORDER, -2.0, BORDER }};
    
    ConnectorListPanel clp;
    /**
     *  Constructor needed for init calls for connector configuration.
     */
    public EventDeployPanel(ArrayList<String> currentList,String connPrefix) {
        super();
        // One filled cell inside a 10-pixel border holds the connector list.
        setLayout(new TableLayout(SIZES));
        clp = new ConnectorListPanel(null);
        // setup table  
        clp.initialize(null);
        clp.setEnabled(true);
        // With no connector prefix the list shows plain entries; otherwise it uses the label
        // looked up for that prefix as the list prefix.
        if(connPrefix == null ) {
            clp.setUsePrefix(false);
        }else {
            clp.setUsePrefix(true);
            // get label used as list prefix
            String prefix = EventManagementUtil.getUSMLabel(connPrefix);
            clp.setListPrefix(prefix);
            }
        // get names list 
        clp.loadSavedConnectors(currentList,false);
        add(clp, "1,1");
    }
    /**
     * gets entries currently selected
     * @return list of  currently selected
     */
    public ArrayList<String> getSelected() {
        return clp.getRawSelected();
    }
	/**
     * gets un-deployed server list 
     * @return list of  undeployed selected
     */
    public ArrayList<String > getUndeployed() {
    	return clp.getUndeployed();
   }

}
