/*
 * Turns a queue's stored criteria into display text for a table cell or field. A queue named
 * Default, in any case, gets the same fixed localized text the wizard page uses. Otherwise the
 * criteria XML is parsed into a new filter node, using the same and-then-or lookup under the root
 * as the wizard page, and the filter's own text description is returned. The result is an empty
 * string when there is no XML or when parsing or describing fails.
 */
package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.alarm.client.preferences.SimpleAlarmFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.render.DefaultRenderer;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class QueueCriteriaRenderer extends DefaultRenderer {

    public Object render(Object source, RenderContext context) throws RenderException {
        // Stays empty unless one of the branches below assigns it.
        String value = "";
        // queue criteria XML attribute
        String criteriaXML = (String)context.getAttrValue(AttributeID.QUEUE_CRITERIA_XML);
        // queue name attribute
        String queueName = (String) context.getAttrValue(AttributeID.MODEL_NAME);
        // The literal matches QueueCriteria.DEFAULT.
        if (queueName != null && queueName.equalsIgnoreCase("Default")) {
        		value = ResourceManager.getString(QueueCriteria.class, "DefaultQueueCriteria");
        } else if (criteriaXML != null && criteriaXML.trim().length() > 0) {
            // A node is built fresh for each call, so no filter state carries over between
            // rendered rows.
            try {
            		SimpleAlarmFilterLogicalNode node = new SimpleAlarmFilterLogicalNode();
                SAXBuilder saxBuilder = new SAXBuilder();
                saxBuilder.setValidation(false);
                // Do not resolve external entities in the stored criteria
                saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document doc = saxBuilder.build(new InputSource(new StringReader(criteriaXML)));
                if (doc.getRootElement() != null) {
	            	    Element attrElement = doc.getRootElement().getChild("and");
	            	    if (attrElement != null) {
	            	    		AttributeFilterLogicalNode attributeNode = new AttributeFilterLogicalNode(attrElement, new AttributeFilterParserContext());
	            	    		node.setAttributeFilter(attributeNode);
	            	    } else {
	            	    		attrElement = doc.getRootElement().getChild("or");
	            	    		if (attrElement != null) {
	            	    			AttributeFilterLogicalNode attributeNode = new AttributeFilterLogicalNode(attrElement, new AttributeFilterParserContext());
	            	    			node.setAttributeFilter(attributeNode);
	            	    		}
	            	    }
	            	}
                value = node.getAttributeFilter().toStringDesc("");
            } catch (Exception ex) {
                ErrorLog.logExceptionWithStack(ex);
            }
        }
        return value;
    }

}
