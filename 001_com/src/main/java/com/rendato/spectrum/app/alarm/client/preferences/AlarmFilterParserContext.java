package com.rendato.spectrum.app.alarm.client.preferences;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterListNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.util.log.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Class to parse XML elements into AttributeFilterNodes, and
 * AttributeFilterNodes into XML elements.
 */
public class AlarmFilterParserContext extends AttributeFilterParserContext
	implements AlarmFilterDefs {

	/**
	 * When set, most parse methods hand what they build to this node and return null. When null,
	 * the built node is returned to the caller instead.
	 */
	private SimpleAlarmFilterLogicalNode alarmFilterNode;

	private static final void log(String msg) {
		DebugLog.log("ClientPreferenceManager", msg);
	}

	private static final boolean debugOn() {
		return DebugLog.DEBUG_MIN && DebugLog.debugOn("ClientPreferenceManager");
	}

	public void setSimpleAlarmFilterLogicalNode(SimpleAlarmFilterLogicalNode aNode) {
		alarmFilterNode = aNode;
	}


	/**
	 * create an AttributeFilterNode based on the supplied
	 * XML element. This processes XML elements to 
	 * create SimpleAlarmFilterLogicalNodes; elements that are
	 * not handled here are passed to super.parseNode().
	 *
	 * @param	elem -- an XML element that describes an alarm
	 *		complex filter.
	 * @param	comp -- the preferred comparison operator for the
	 *		returned AttributeFilterNode.
	 *
	 * @return	an AttributeFilterNode that correspond to the
	 *		supplied XML element.
	 *
	 * @exception	ConfigException
	 *			from the list parsers and super.parseNode()
	 */
	public AttributeFilterNode parseNode(Element elem, String comp)
			throws ConfigException {
		String elemName = elem.getName();
		AttributeFilterNode n = null;
		// Kept apart from n because handled elements often yield null. Testing n == null instead
		// would send those elements to super.parseNode as well.
		boolean handled = false;

		/*
		 * Parses the enumerated text value for attribute
		 * _ALARM_ATTR_ACKNOWLEDGE_STATE.
		 */
		if (ACKNOWLEDGE_STATE_XML_TAG.equals(elemName)) {
			String stateStr = elem.getTextNormalize();
			// -1 means the text matched no known state. Nothing is stored, and null is returned
			// without calling super.
			int state = -1;
			handled = true;
			// No attribute node is built for both-states; only state 0 is stored.
			if (ACKNOWLEDGED_AND_NOT_XML_TAG.equals(stateStr))
				state = ACKNOWLEDGED_AND_NOT;
			else if (ACKNOWLEDGED_ONLY_XML_TAG.equals(stateStr)) {
				state = ACKNOWLEDGED_ONLY;
				// Acknowledged-only becomes attribute 73549 equal to "true". toXMLElement maps
				// "true" back to acknowledged-only.
				n = new AttributeFilterAttrNode(AlarmAttrID.ACKNOWLEDGED,
						TRUE, comp);
			} else if (NON_ACKNOWLEDGED_ONLY_XML_TAG.equals(stateStr)) {
				state = NON_ACKNOWLEDGED_ONLY;
				n = new AttributeFilterAttrNode(AlarmAttrID.ACKNOWLEDGED,
						FALSE, comp);
			}
			else if (debugOn())
				log("AlarmFilterParserContext.parseNode unknown "
					+ "acknowledged state : "
					+ stateStr);

			// After the node is handed over, n is cleared so it does not also appear in the tree
			// returned to the caller.
			if (alarmFilterNode != null && state != -1) {
				alarmFilterNode.setAcknowledgedState(state, n);
				n = null;
			}
		}


		else if (SERVICE_ONLY_OR_ALL_FOR_CI_XML_TAG.equals(elemName)) {
		     handled = true;
		     String ciServiceFilter = elem.getTextNormalize();
		     // Empty or unrecognised text keeps service-only true. serviceOrCIFilterToXMLElement
		     // writes this element only for true, never for false.
		     boolean serviceOnly = true; // <== default value is service only
		     if ("true".equals(ciServiceFilter))
		        serviceOnly = true; // service only
		     else if ("false".equals(ciServiceFilter))
		        serviceOnly = false; // service only or ci that have down service
		     if (alarmFilterNode != null) {
		       alarmFilterNode.setServiceOnlyOrAllCIFilter(serviceOnly);
		       n = null;
		     }

		}

		else if (MAINTENANCE_XML_TAG.equals(elemName)) {
			handled = true;
			String maintenance = elem.getTextNormalize();
			// Only the exact text FALSE clears maintenance. maintenanceStateToXMLElement always
			// writes the element, true or false.
			boolean maintenanceBool = true; // <== default value is true
			if (TRUE.equals(maintenance))
				maintenanceBool = true;
			else if (FALSE.equals(maintenance))
				maintenanceBool = false;
			if (alarmFilterNode != null) {
				alarmFilterNode.setMaintenanceState(maintenanceBool);
				n = null;
			}                                     
		}


		else if (SHOW_SEVERITY_XML_TAG.equals(elemName)) {
		     	handled = true;
		     	n = parseSeverityList(elem, true);
		}
		else if (HIDE_SEVERITY_XML_TAG.equals(elemName)) {
		     	handled = true;
		     	n = parseSeverityList(elem, false);
		}
		else if (SHOW_IMPACT_XML_TAG.equals(elemName)) {
		     	handled = true;
		     	n = parseImpactList(elem, true);
		}
		else if (HIDE_IMPACT_XML_TAG.equals(elemName)) {
		     	handled = true;
		     	n = parseImpactList(elem, false);
		}
		else if (SHOW_DOMAINS_XML_TAG.equals(elemName)) {
		     	handled = true;
		     	n = parseDomainList(elem, true);
		}
		else if (HIDE_DOMAINS_XML_TAG.equals(elemName)) {
		     	handled = true;
		     	n = parseDomainList(elem, false);
		}
		else if (ATTR_FILTER_XML_TAG.equals(elemName)) {
		     	handled = true;
		     	n = parseAttrFilter(elem);
		}
		else if (SHOW_MODEL_CLASSES_XML_TAG.equals(elemName)) {
		     	handled = true;
		     	n = parseModelClassList(elem, true);
		}
		else if (HIDE_MODEL_CLASSES_XML_TAG.equals(elemName)) {
		     	handled = true;
		     	n = parseModelClassList(elem, false);
		}
		else if (SHOW_MODEL_FAMILES_XML_TAG.equals(elemName)) {
		     	handled = true;
		     	n = parseModelFamilyList(elem, true);
		}
		else if (HIDE_MODEL_FAMILES_XML_TAG.equals(elemName)) {
		     	handled = true;
		     	n = parseModelFamilyList(elem, false);
		}
		// Tags not matched above fall through to the base parser. Each child of a domain list
		// reaches this point through parseDomainList.
		if (!handled) 
			n =  super.parseNode(elem, comp);

		return n;
	}

	/**
	 * create an AttributeFilterNode based on the supplied
	 * XML element. The first child element of the XML element
	 * defines an AttributeFilter node that
	 * sub-classes com.rendato.spectrum.app.util.attribute.AttributeFilterNode.
	 *
	 * @param	elem -- an XML element that describes an alarm
	 *		simple filter.
	 *
	 * @return	an AttributeFilterNode that correspond to the
	 *		attribute filter node described by the child of
	 *		the supplied XML element, or null if it was stored
	 *		in the alarm filter node.
	 *
	 */
	private AttributeFilterNode parseAttrFilter(Element elem) {
		AttributeFilterNode n = null;
		List children = elem.getChildren();
		// Only the first child is parsed; further children are ignored. With no children, null is
		// returned.
		if (children != null && children.size() > 0) {
			try {
				n = alarmFilterNode.parseAttrFilterNode(
					(Element)children.get(0), this);

				if (alarmFilterNode != null && n != null) {
					alarmFilterNode.setAttributeFilter(n);
					n = null;
				}
			} catch (Throwable t) {
				// A failure is printed to standard error and the attribute filter is left out; the
				// rest of the filter still parses.
				t.printStackTrace();
			}
		}
		return n;
	}


	/**
	 * create an AttributeFilterNode based on the supplied
	 * XML element that defines the severity list of an alarm
	 * simple filter.
	 *
	 * @param	elem -- an XML element that describes the severity
	 * 		list of an alarm simple filter.
	 * @param	showOrHide -- indicate the severity list is used to
	 *		to show or hide alarm instances. TRUE means the
	 *		severities that are listed are shown. 
	 *
	 * @return	an AttributeFilterNode for the listed severities,
	 *		or null if it was stored in the alarm filter node.
	 */
	private AttributeFilterNode parseSeverityList(Element elem,
							boolean showOrHide) {
		Iterator iter = elem.getChildren().iterator();
		AttributeFilterAttrNode fn;
		List severities = new ArrayList();
		// Show lists build or(...). Hide lists build not(or(...)). Example: hiding major and down
		// gives not(or(73558 equals "2", 73558 equals "4")).
		AttributeFilterLogicalNode orN = new AttributeFilterLogicalNode("or");
		List filterNodes = orN.getFilterNodeList();
		AttributeFilterLogicalNode n;
		if (showOrHide)
			n = orN;
		else {
			n = new AttributeFilterLogicalNode("not");
			n.getFilterNodeList().add(orN);
		}
		while (iter.hasNext()) {
			Element elemSev = (Element)iter.next();
			String sevName = elemSev.getName();
			Integer sev = null;
			// Unrecognised child names are skipped and logged only when debugging. Recognised ones
			// keep their input order.
			if (CRITICAL_XML_TAG.equals(sevName))
				sev = CRITICAL;
			else if (SIGNALED_XML_TAG.equals(sevName))
				sev = SIGNALED;
			else if (MAJOR_XML_TAG.equals(sevName))
				sev = MAJOR;
			else if (DOWN_XML_TAG.equals(sevName))
				sev = DOWN;
			else if (UNKNOWN_XML_TAG.equals(sevName))
				sev = UNKNOWN;
			else if (debugOn())
				log("AlarmFilterParserContext.parseNode unknown "
					+ "severity : "
					+ sevName);
			if (sev != null) {
				// The severity is compared as its decimal string, for example CRITICAL becomes
				// "3".
				fn = new AttributeFilterAttrNode(
					AlarmAttrID.SEVERITY,
					sev.toString(),
					"equals");
				severities.add(sev);
				filterNodes.add(fn);
			}
		}

		// If no severity was recognised, nothing is stored and the empty or/not node is returned.
		if (alarmFilterNode != null && severities.size() > 0) {
			alarmFilterNode.setSeverities(severities, showOrHide, n);
			n = null;
		}

		return n;
	}


	/**
	 * store the impact list of an alarm simple filter, described
	 * by the supplied XML element, in the alarm filter node.
	 *
	 * @param	elem -- an XML element that describes the impact
	 * list of an alarm simple filter.
	 * @param	showOrHide -- indicate the impact list is used to
	 *		to show or hide alarm instances. TRUE means the
	 *		impacts that are listed are shown. 
	 *
	 * @return	always null.
	 * 
	 */
	private AttributeFilterNode parseImpactList(Element elem,
							boolean showOrHide)
					throws ConfigException {
		// package the listed values as Integers into an
		// AttributeFilterListNode
		AttributeFilterListNode n =
			new AttributeFilterListNode(
				AlarmAttrID.PRIORITY,
				Integer.class,
				elem);

		if (alarmFilterNode != null) {
			// Integer.decode accepts hex and octal: "0x10" and "16" both give 16, and "010" gives
			// 8. A non-numeric value throws NumberFormatException.
			String[] values = n.getValueList();
			List impList = new ArrayList(values.length);
			int len = values.length;
			for (int i = 0; i < len; i++) 
				impList.add(Integer.decode(values[i]));
			alarmFilterNode.setImpacts(impList, showOrHide);
		}
		// Always null. Impacts take effect only through setImpacts, so without alarmFilterNode
		// they are dropped.
		return null;
	}


	/**
	 * create an AttributeFilterNode based on the supplied
	 * XML element that defines the domain list of an alarm
	 * simple filter.
	 *
	 * @param	elem -- an XML element that describes the domain
	 *		list of an alarm simple filter.
	 * @param	showOrHide -- indicate the domain list is used to
	 *		to show or hide alarm instances. TRUE means the
	 *		domains that are listed are shown. 
	 *
	 * @return	an AttributeFilterNode for the listed domains,
	 *		or null if it was stored in the alarm filter node.
	 *
	 */
	private AttributeFilterNode parseDomainList(Element elem,
							boolean showOrHide)
					throws ConfigException {
		Iterator iter = elem.getChildren().iterator();
		List domains = new ArrayList();
		AttributeFilterNode n = null;
		AttributeFilterLogicalNode orN = new AttributeFilterLogicalNode("or");
		List filterNodes = orN.getFilterNodeList();
		AttributeFilterLogicalNode logicalN;
		if (showOrHide)
			logicalN = orN;
		else {
			logicalN = new AttributeFilterLogicalNode("not");
			logicalN.getFilterNodeList().add(orN);
		}

		while (iter.hasNext()) {
			Element elemDom = (Element)iter.next();
			// Each child goes through parseNode with "equals". Only AttributeFilterAttrNode
			// results are kept; anything else is skipped.
			n = parseNode(elemDom, "equals");
			if (n instanceof AttributeFilterAttrNode) {
				AttributeFilterAttrNode an =
					(AttributeFilterAttrNode)n;
				String stringVal = an.getValue();
				Object obj = stringVal;
				// Values of attribute 76204 become Longs, for example "0x1a" gives 26.
				// domainsXMLElement writes Longs back as "0x1a", so the value survives a round
				// trip. All other values stay strings.
				if (an.getAttrID() == AttributeID.DOMAIN_ID)
					obj = Long.decode(stringVal);
				domains.add(obj);
				filterNodes.add(n);
			}
		}
		// As with severities, an empty result stores nothing and returns the empty or/not node.
		if (alarmFilterNode != null && domains.size() > 0) {
			alarmFilterNode.setDomains(domains, showOrHide, logicalN);
			logicalN = null;
		}

		return logicalN;
	}

	/**
	 * store the Model Class list of an alarm simple filter,
	 * described by the supplied XML element, in the alarm filter node.
	 *
	 * @param	elem -- an XML element that describes the model class
 	 * list of an alarm simple filter.
 	 *
	 * @param	showOrHide -- indicate the model class is used to
	 * 	show or hide alarm instances. TRUE means the
	 *	Model Class that are listed are shown. 
	 *
	 * @return	always null.
	 */
	private AttributeFilterNode parseModelClassList(Element elem,
							boolean showOrHide)
					throws ConfigException {
		// package the listed values as Integers into an
		// AttributeFilterListNode
		AttributeFilterListNode n =
			new AttributeFilterListNode(AttributeID.MODEL_CLASS,
				                    Integer.class,
						    elem);

		// The list node itself is passed on, unlike impacts, which are first decoded into
		// Integers. The method returns null either way.
		if (alarmFilterNode != null)
			alarmFilterNode.setModelClasses(n, showOrHide);
		return null;
	}

	/**
	 * store the Model Family list of an alarm simple filter,
	 * described by the supplied XML element, in the alarm filter node.
	 *
	 * @param	elem -- an XML element that describes the model family
 	 * list of an alarm simple filter.
 	 *
	 * @param	showOrHide -- indicate the model family is used to
	 * 	show or hide alarm instances. TRUE means the
	 *	Model Family that are listed are shown. 
	 *
	 * @return	always null.
	 */

	private AttributeFilterNode parseModelFamilyList(Element elem,
							boolean showOrHide)
					throws ConfigException {
		// package the listed values as Integers into an
		// AttributeFilterListNode
		AttributeFilterListNode n =
			new AttributeFilterListNode(
				AttributeID.MODEL_FAMILY, Integer.class, elem);

		if (alarmFilterNode != null)
			alarmFilterNode.setModelFamilies(n, showOrHide);
		return null;
	}

	public Element toXMLElement(AttributeFilterNode n) {
		Element aElem = null;
		// Only attribute nodes 73549 and 75630857 are written with alarm-specific tags. Everything
		// else goes to the base class.
		if (n instanceof AttributeFilterAttrNode) {
			AttributeFilterAttrNode an = (AttributeFilterAttrNode)n;

			if (an.getAttrID() == AlarmAttrID.ACKNOWLEDGED) {
				aElem = new Element(ACKNOWLEDGE_STATE_XML_TAG);
				// Any value other than "true" is written as non-acknowledged-only, so both-states
				// never comes out of this method.
				if (TRUE.equals(an.getValue()))
					aElem.setText(ACKNOWLEDGED_ONLY_XML_TAG);
				else
					aElem.setText(NON_ACKNOWLEDGED_ONLY_XML_TAG);
			}

			if (an.getAttrID() == AlarmAttrID.MAINTENANCE_FLAG) {
				aElem = new Element(MAINTENANCE_XML_TAG);
				// The value is copied verbatim, so the parser reads it as maintenance only if it
				// is exactly TRUE or FALSE.
				aElem.setText(an.getValue());
			}

		}


		if (aElem == null)
			aElem = super.toXMLElement(n);

		return aElem;
	}

	/**
	 * Generates the XML element for a simple alarm filter,
	 * which is then used by the preference.
	 * 
	 * @param alarmFilter	the simple alarm filter to convert
	 * @return		the simple-filter XML element
	 */
	public Element getPreferenceXMLElement( SimpleAlarmFilterLogicalNode alarmFilter ) {

		// initialize the element
		Element simpleFilterElement = new Element(SIMPLE_FILTER_XML_TAG);
		
		// Now process the individual fields
		Element filterElement;
		
		// Acknowledge State
		filterElement = acknowledgedStateToXMLElement(alarmFilter.getAcknowledgedState());
		if (filterElement != null) {
			simpleFilterElement.addContent( filterElement );
		}
		
		// Maintenance State
		filterElement = maintenanceStateToXMLElement(alarmFilter.getMaintenanceState());
		if (filterElement != null) {
			simpleFilterElement.addContent( filterElement );
		}

		// Service Filter
		filterElement = serviceOrCIFilterToXMLElement(alarmFilter.getServiceOnlyOrAllCIFilter());
		if ( filterElement != null ) {
			simpleFilterElement.addContent( filterElement );
		}

		// Severity
		filterElement = severitiesXMLElement(alarmFilter.getSeverities(), alarmFilter.showSeverities());
		if ( filterElement != null ) {
			simpleFilterElement.addContent( filterElement );
		}

		// Impact
		filterElement = impactsXMLElement(alarmFilter.getImpacts(), alarmFilter.showImpacts());
		if ( filterElement != null ) {
			simpleFilterElement.addContent( filterElement );
		}

		// Domain
		filterElement = domainsXMLElement( alarmFilter.getDomains(), alarmFilter.showDomains() );
		if ( filterElement != null ) {
			simpleFilterElement.addContent( filterElement );
		}

		// Model Class
		filterElement = modelClassesXMLElement(alarmFilter.getModelClasses(), 
												alarmFilter.showModelClasses() );
		if(filterElement != null ) {
			simpleFilterElement.addContent( filterElement );
		}

		// Model Families
		filterElement = modelFamiliesXMLElement(alarmFilter.getModelFamilies(), 
												alarmFilter.showModelFamilies() );
		if(filterElement != null ) {
			simpleFilterElement.addContent( filterElement );
		}

		// Attribute Filter
		AttributeFilterNode attrFilterNode = alarmFilter.getAttributeFilter();
		// The attribute filter's XML becomes the single child of attr-filter, which
		// parseAttrFilter reads as the first child.
		if ( attrFilterNode != null ) {
		     	Element attrXMLElement = 
				new Element(AlarmFilterDefs.ATTR_FILTER_XML_TAG);
		     	attrXMLElement.addContent(attrFilterNode.toXML(this));
		     	simpleFilterElement.addContent( attrXMLElement );
		} 

		return simpleFilterElement;
	}
	
	public Element acknowledgedStateToXMLElement(int ackState) {
		// Acknowledge State
		Element aElem = null;
		// Both-states, or any other value, yields null, so that state is saved only by the
		// element's absence.
		if (ackState == ACKNOWLEDGED_ONLY) {
			aElem = new Element(ACKNOWLEDGE_STATE_XML_TAG);
			aElem.setText(ACKNOWLEDGED_ONLY_XML_TAG);
		}
		else if (ackState == NON_ACKNOWLEDGED_ONLY) {
			aElem = new Element(ACKNOWLEDGE_STATE_XML_TAG);
			aElem.setText(NON_ACKNOWLEDGED_ONLY_XML_TAG);
		}
		
		return aElem;
	}

	public Element maintenanceStateToXMLElement(boolean maintenance) {
		// Maintenance
		Element aElem = null;
		// Always returns an element, so both true and false are written explicitly.
		if ( maintenance ) {
			aElem = new Element(AlarmFilterDefs.MAINTENANCE_XML_TAG);
			aElem.setText(AlarmFilterDefs.TRUE);
		}
		else {
			aElem = new Element(AlarmFilterDefs.MAINTENANCE_XML_TAG);
			aElem.setText(AlarmFilterDefs.FALSE);
		}
		
		return aElem;
	}

	public Element serviceOrCIFilterToXMLElement(boolean serviceOnly) {
		// Service Only or CI
		Element aElem = null;
		// False yields null, so a false setting is not written at all.
		if ( serviceOnly ) {
			aElem = new Element(AlarmFilterDefs.SERVICE_ONLY_OR_ALL_FOR_CI_XML_TAG);
			aElem.setText(AlarmFilterDefs.TRUE);
		}
		
		return aElem;
	}
		   
	public Element severitiesXMLElement(List severityList, boolean showSeverity) {
		// Severity
		Element aElem = null;
		// A null or empty list yields null and no element.
		if (severityList != null && severityList.size() > 0) {
			aElem = new Element(showSeverity ? AlarmFilterDefs.SHOW_SEVERITY_XML_TAG : AlarmFilterDefs.HIDE_SEVERITY_XML_TAG);
				for (int ii=0; ii < severityList.size(); ii++) {
					Object obj = severityList.get(ii);
					Element aSevElem = null;
					// Values matching none of the five severities are skipped, so the element can
					// end up with no children.
					if (AlarmFilterDefs.CRITICAL.equals(obj))
						aSevElem = new Element(AlarmFilterDefs.CRITICAL_XML_TAG);
					else if (AlarmFilterDefs.SIGNALED.equals(obj))
						aSevElem = new Element(AlarmFilterDefs.SIGNALED_XML_TAG);
					else if (AlarmFilterDefs.MAJOR.equals(obj))
						aSevElem = new Element(AlarmFilterDefs.MAJOR_XML_TAG);
					else if (AlarmFilterDefs.DOWN.equals(obj))
						aSevElem = new Element(AlarmFilterDefs.DOWN_XML_TAG);
					else if (AlarmFilterDefs.UNKNOWN.equals(obj))
						aSevElem = new Element(AlarmFilterDefs.UNKNOWN_XML_TAG);
					if (aSevElem != null)
						aElem.addContent(aSevElem);
				}
		}
		return aElem;
	}

	public Element impactsXMLElement(List impactList, boolean showImpact) {
		// Impact
		Element aElem = null;
		if (impactList != null && impactList.size() > 0) {
			aElem = new Element(showImpact ? AlarmFilterDefs.SHOW_IMPACT_XML_TAG : AlarmFilterDefs.HIDE_IMPACT_XML_TAG);
			// Values are joined with commas and no spaces, for example [1, 5, 12] becomes
			// "1,5,12".
			StringBuffer buf = new StringBuffer(100);
			int end = impactList.size();
			for (int idx = 0; idx < end; idx++) {
				if (idx > 0)
					buf.append(',');
				buf.append(impactList.get(idx).toString());
			}
			aElem.setText(buf.toString());
		}
		
		return aElem;
	}

	public Element modelClassesXMLElement( List modelList, boolean showImpact) {
		// Model Classes
		Element aElem = null;
		if (modelList != null && modelList.size() > 0) {
			// The parameter is named showImpact but chooses between the model class tags.
			aElem = new Element(showImpact ? AlarmFilterDefs.SHOW_MODEL_CLASSES_XML_TAG : AlarmFilterDefs.HIDE_MODEL_CLASSES_XML_TAG);
			StringBuffer buf = new StringBuffer(100);
			int end = modelList.size();
			for (int idx = 0; idx < end; idx++) {
				if (idx > 0)
					buf.append(',');
				buf.append(modelList.get(idx).toString());
			}
			aElem.setText(buf.toString());
		}
		
		return aElem;
	}

	public Element modelFamiliesXMLElement(List familyList, boolean showImpact) {
		// Model Families
		Element aElem = null;
		if (familyList != null && familyList.size() > 0) {
			aElem = new Element(showImpact ? AlarmFilterDefs.SHOW_MODEL_FAMILES_XML_TAG : AlarmFilterDefs.HIDE_MODEL_FAMILES_XML_TAG);
			StringBuffer buf = new StringBuffer(100);
			int end = familyList.size();
			for (int idx = 0; idx < end; idx++) {
				if (idx > 0)
					buf.append(',');
				buf.append(familyList.get(idx).toString());
			}
			aElem.setText(buf.toString());
		}
	
		return aElem;
	}

	public Element domainsXMLElement(List domainList, boolean showImpact) {
		// Domains
		Element aElem = null;
		if (domainList != null && domainList.size() > 0) {
			aElem = new Element(showImpact ? AlarmFilterDefs.SHOW_DOMAINS_XML_TAG : AlarmFilterDefs.HIDE_DOMAINS_XML_TAG);
				for (int ii=0; ii < domainList.size(); ii++) {
					Object obj = domainList.get(ii);
					Element aDomainElem = null;
					// Long IDs are written as lowercase hex with "0x", for example 26 becomes
					// "0x1a", which Long.decode reads back. Other values use toString.
					if (obj instanceof java.lang.Long) {
						Long longDomainID = (Long)obj;
						aDomainElem = new Element("model-domain");
						aDomainElem.setText("0x" + Long.toHexString(longDomainID.longValue()));
					}
					else {
						aDomainElem = new Element("model-domain");
						aDomainElem.setText(obj.toString());
					}
					if (aDomainElem != null)
						aElem.addContent(aDomainElem);
				}
		}	
			
		return aElem;
	}
}
