package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.ObjRowList;
import com.ca.sam.client.util.UserGroups;
import com.ca.sam.common.servicediscovery.SDDebug;
import com.ca.ssa.servicediscovery.client.DynamicGroup;
import com.ca.ssa.servicediscovery.client.GenericRelationship;
import com.ca.ssa.servicediscovery.client.Relationship;
import com.ca.ssa.servicediscovery.client.ScopeOption;
import com.ca.ssa.servicediscovery.client.ServiceDiscoveryRule;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;
import com.ca.ssa.servicediscovery.client.topology.TopologyIssue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// Panel displays a text view for a description of a Spectrum Service/CI identified by a Service ID
// The underlying JTextArea is a plain, non-editable text area
public class TextPanel extends JCommonPanel implements ServiceSearchUtilityListener {
	/**
	 * Position of the name attribute in the attrIDs list built below, and so in each result row.
	 */
	private static final int INX_MODEL_NAME = 0;
    JTextArea textArea;
    JScrollPane scrollPane;
    private FetchContext m_fetchContext;
    public TextPanel() {
    	this.initUI();
    	this.m_fetchContext = null;
    }
    private void initUI() {
        this.textArea = new JTextArea("");
 		this.textArea.setBackground(ColorMap.getColor("light_background_color"));
        this.textArea.setEditable(false);
        this.scrollPane = new JScrollPane();
        this.scrollPane.setBorder(BorderFactory.createEmptyBorder());
        this.scrollPane.getViewport().add(textArea);
        this.setLayout(new BorderLayout());
        this.add(this.scrollPane, BorderLayout.CENTER);
        this.validate();
    }
    public void setTextBackground(Color c) { this.textArea.setBackground(c); }
    private void setTextAreaText(String text) {
    	textArea.setText(text);
    	textArea.setCaretPosition(0);
    	// Clearing the fetch context means any newer text makes callbacks from an earlier lookup
    	// fail the identity check in searchDataUpdated.
    	this.m_fetchContext = null;
    }
    public synchronized void setText(String text) {
    	this.setTextAreaText(text);
    }
    /**
     * Shows the text at once. For a DynamicGroup it either formats the full description directly
     * or starts a name lookup that rewrites the text when results arrive.
     */
    public synchronized void setTextAndLookupService(ApplicationContext appContext,
    		long domainID, String text, ServiceDiscoveryRule ruleObj, List<TopologyIssue> issues, ServiceCIInfo svcInfo)
    {
    	this.setTextAreaText(text);
    	if (false == ruleObj instanceof DynamicGroup)
    		return;
    	// A null svcInfo also goes straight to the formatter, with null passed through.
    	if (null == svcInfo || ServiceCIInfo.MH_SRCH_SUCCESS == svcInfo.getMhSearchHandle())
    	{
    		// If already have successful match, proceed to format complete description
    		String ruleDescr = DescriptionFormatter.getDescription(ruleObj, svcInfo, issues);
        	this.setTextAreaText(ruleDescr);
        	return;
    	}
    	// else lookup service id to see if there is a matching service
    	List<Integer> attrIDs = new ArrayList<Integer>(1);
    	// name attribute
    	attrIDs.add(INX_MODEL_NAME, AttributeID.MODEL_NAME);
    	// Must come after setTextAreaText above, which clears m_fetchContext. The same object is
    	// passed as cbRef so the callback can match it.
    	this.m_fetchContext = new FetchContext(appContext, ruleObj, issues, svcInfo);
    	ServiceSearchUtility searchUtil = ServiceSearchUtility.createSearch(appContext,
    			svcInfo.getServiceName(), domainID, attrIDs, this, this.m_fetchContext);
    	// If the search can't be created, the plain text stays and the context remains set.
    	if (null != searchUtil) {
    		SDDebug.log("Starting service name lookup search. Name = '"+svcInfo.getServiceName()+"'");
    		searchUtil.runSearch();
    	}
    }
    /**
     * Only relationship rules with STATIC scope get a rebuilt description. All others keep the
     * given text.
     */
    public synchronized void setTextAndTranslateHandles(ApplicationContext appContext, long domainID,
    		String text, ServiceDiscoveryRule ruleObj, List<TopologyIssue> issues)
    {
    	this.setTextAreaText(text);
    	// Check if this is a rule requiring model handle description:
    	if (    false == ruleObj instanceof Relationship
    			&& false == ruleObj instanceof UnscopedRelationship
    			&& false == ruleObj instanceof GenericRelationship)
    		return;
    	// Relationship rule descriptions only require model handle translation if static scope option
    	if (ruleObj instanceof Relationship) {
    		Relationship relRule = (Relationship) ruleObj;
    		if (ScopeOption.STATIC != relRule.getScope().getOption())
    			// No need to translate model handles if STRING or PROPERTY or IP-ADDRESS scope:
    			return;
    	}
    	else if (ruleObj instanceof GenericRelationship) {
    		GenericRelationship relRule = (GenericRelationship) ruleObj;
    		if (ScopeOption.STATIC != relRule.getScope().getOption())
    			// No need to translate model handles if STRING or PROPERTY or IP-ADDRESS scope:
    			return;
    	}
    	else {
    		UnscopedRelationship unRule = (UnscopedRelationship)ruleObj;
    		if (ScopeOption.STATIC != unRule.getScope().getOption())
    			// No need to translate model handles if STRING or PROPERTY or IP-ADDRESS scope:
    			return;
    	}
		String ruleDescr = DescriptionFormatter.getDescription(ruleObj, issues);
		this.setTextAreaText(ruleDescr);
    }
	public void loadModelHandleList(ServiceDiscoveryRule rule, List<TopologyIssue> issues, Object cbRef) {
		String ruleDescr = DescriptionFormatter.getDescription(rule, issues);
		this.setTextAreaText(ruleDescr);
	}
	/**
	 * Applies results only for the current lookup. A failure or an empty list leaves the plain
	 * text, and only the first row is used.
	 */
	@Override
	public void searchDataUpdated(RESULT res,  String searchName,
									List<ObjRowList<CsModelHandle>> objRowList, Object cbRef)
	{
		if (null != this.m_fetchContext && cbRef==this.m_fetchContext) {
			if (RESULT.SUCCESS != res)
				return;
			if (null == objRowList || objRowList.isEmpty())
				return;
			ObjRowList<CsModelHandle> row = objRowList.get(0);
			ServiceCIInfo svcInfo = m_fetchContext.svcInfo;
			// These steps read m_fetchContext, so they must run before setTextAreaText below
			// clears it.
			svcInfo.setDynamicGroupModelHandle(row.getRowIdentifier());
			svcInfo.setMhSearchHandle(ServiceCIInfo.MH_SRCH_SUCCESS);
			// Retrieve Security Descriptor attribute
			UserGroups userGroups = new UserGroups();
			// The handle text is passed without its "0x" prefix.
			svcInfo.resetSecurityDescr(userGroups.getSelectedUserGroupsList(
					m_fetchContext.appCtxt, svcInfo.getDynamicGroupModelHandle().toString().replace("0x",""),
					AttributeID.ACCESS_XML));
			// Rebuild the complete description
			String ruleDescr = DescriptionFormatter.getDescription(m_fetchContext.ctxRule, svcInfo, m_fetchContext.issues);
			// This clears m_fetchContext, so any further callback for the same lookup is ignored.
			this.setTextAreaText(ruleDescr);
		}
	}
}
