/*
 * Wizard page where the user enters a queue's name, a priority from 1 to 10 and an attribute
 * filter that decides which alarms go to the queue. The constructor builds the widgets, and
 * createAttributesPanel creates the node and attrPanel pair that populateComponents and allowNext
 * later share. When the page is shown, renderingPage loads the name, id, priority and stored
 * criteria XML from the wizard data into the widgets. When the user moves on, allowNext writes the
 * name, the filter as XML and as text, and the priority back. An existing queue named Default gets
 * a fixed label in place of the filter editor.
 */
package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.alarm.client.preferences.AlarmFilterParserContext;
import com.rendato.spectrum.app.alarm.client.preferences.AttributeFilterPanel;
import com.rendato.spectrum.app.alarm.client.preferences.SimpleAlarmFilterLogicalNode;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.escalation.EscalationPolicyEditorDialog;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.StringReader;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;
import org.xml.sax.InputSource;

public class QueueCriteria extends WizardPage {

	private static final long serialVersionUID = 1L;
	private static final int BORDER = 10;
	/**
	 * Shared by every instance: the first page built derives it from its name label's font, and
	 * later pages reuse it.
	 */
	private static Font boldFont = null;
    private ApplicationContext context = new ClientApplicationContext();

	/**
	 * Cell "1,1" is the name row and cell "1,3" is the fill area that holds the filter editor,
	 * both framed by border-width gaps.
	 */
	private static final double[][] SIZES = { // columns
    {
        BORDER,
        TableLayout.FILL,
        BORDER
    },
    { // rows
        BORDER, TableLayout.PREFERRED, BORDER, TableLayout.FILL, BORDER
    } };
	
	/**
	 * Widgets go in the odd columns 1 to 11; the even columns are gaps of 10, 20 or 3 pixels
	 * between them.
	 */
	private static final double [][] NAME_SIZES = { // columns
	{
		BORDER,
		TableLayout.PREFERRED,
		BORDER,
		TableLayout.PREFERRED,
		2 * BORDER,
		TableLayout.PREFERRED,
		BORDER,
		TableLayout.PREFERRED,
		3,
		TableLayout.PREFERRED,
		3,
		TableLayout.PREFERRED,
		BORDER
	},
	{ // rows
		TableLayout.PREFERRED
	}
	
	};
	private JTextField nameTF;
	private JSlider prioritySLDR;
	private SimpleAlarmFilterLogicalNode node;
	private AttributeFilterPanel attrPanel;
	/**
	 * Shown in place of the filter editor only for the Default queue.
	 */
	private JLabel defaultQueueLbl = new JLabel(QueueCriteria.getString("DefaultQueueCriteria"));
	private JScrollPane jcp1;
	private JScrollPane jcp2;
	
	public final static String getDescription() {
		return QueueCriteria.getString("Desc");
	}

	public static final String DEFAULT = "Default";
	
	/**
	 * The attribute panel and filter node are created here, so they exist before renderingPage or
	 * allowNext touches them.
	 */
	public QueueCriteria() {
		this.initComponents();
	}

	/** 
	 * Create AttributeFilter panel 
	 */
	private JPanel createAttributesPanel() {
        attrPanel = new AttributeFilterPanel(false);
        // filter editor type 2
        attrPanel.setFilterEditorTypeFlag(2);
        // This node is the model the panel edits; populateComponents loads stored criteria into it
        // and allowNext serializes it.
        node = new SimpleAlarmFilterLogicalNode();
        attrPanel.initialize(node, context);

        return attrPanel;
    }
	
	
	/**
	 * Returns an error message, or null when the name is acceptable. A blank or whitespace-only
	 * name is rejected, and so is any name over 256 characters; spaces count towards that limit
	 * because it is checked on the untrimmed text.
	 */
	protected String validateContents(Component component, Object value) {
	    if (this.nameTF.getText() == null || this.nameTF.getText().trim().isEmpty()) {
	        return QueueCriteria.getString("QueueNameRequired");
	    } else if (this.nameTF.getText().length() > 256) {
	    		return QueueCriteria.getString("QueueNameTooLong");
	    }
	    return null;
	}
	
	private void initComponents() {
		this.setLayout(new TableLayout(SIZES));
		
	    JPanel namePanel = new JPanel(new TableLayout(NAME_SIZES));
	    JLabel nameLbl = new JLabel(QueueCriteria.getString("QueueName") + " *");
	    if (boldFont == null) {
	    		boldFont = nameLbl.getFont().deriveFont(Font.BOLD);
	    }
	    nameLbl.setFont(boldFont);
	    namePanel.add(nameLbl,"1,0");
	    this.nameTF = new JTextField(30);
	    namePanel.add(this.nameTF,"3,0");
	    JLabel priorityLbl = new JLabel(QueueCriteria.getString("QueuePriority"));
	    namePanel.add(priorityLbl,"5,0");
	    // Range 1 to 10, starting at 5, which matches the initial text of the value label below.
	    this.prioritySLDR = new JSlider(1 , 10, 5);
	    namePanel.add(this.prioritySLDR,"7,0");
	    final JLabel priorityValueLbl = new JLabel("5");
	    namePanel.add(priorityValueLbl,"9,0");
	    // Keeps the number beside the slider in step with it, including when populateComponents
	    // sets a stored priority.
	    this.prioritySLDR.addChangeListener(new ChangeListener() {
	    		
	        public void stateChanged(ChangeEvent e) {
	            priorityValueLbl.setText(String.valueOf(QueueCriteria.this.prioritySLDR.getValue()));
	        }
	    });
	    JHTMLLabel helpLabel = new JHTMLLabel(QueueCriteria.getString("QueuePriority.helpLabel"));
	    namePanel.add(helpLabel,"11,0");
	    this.add(namePanel,"1,1");
	    this.jcp1 = new JScrollPane(this.createAttributesPanel());
	    this.jcp1.setBorder(BorderFactory.createTitledBorder(QueueCriteria.getString("Title")));
	    JPanel lblPanel = new JPanel();
	    lblPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	    lblPanel.add(this.defaultQueueLbl);
	    // Both scroll panes fill cell "1,3"; only one is visible at a time, and jcp2 stays hidden
	    // unless this is the Default queue.
	    this.jcp2 = new JScrollPane(lblPanel);
	    this.jcp2.setBorder(BorderFactory.createTitledBorder(QueueCriteria.getString("Title")));
	    this.jcp2.setVisible(false);
	    this.add(jcp1,"1,3");
	    this.add(jcp2,"1,3");

	}
		
	protected void renderingPage() {
		this.populateComponents();
	}

	/**
	 * Each wizard value is applied only if present, so a new queue keeps the empty name and the
	 * priority of 5.
	 */
	private void populateComponents() {
		String queueName = (String) this.getWizardData("QUEUE_NAME");
		if (queueName != null) {
			this.nameTF.setText(queueName);
		}
		String queueId = (String) this.getWizardData("QUEUE_ID");
		// A queue id means an existing queue is being edited, so its name is locked.
		if (queueId != null) {
			this.nameTF.setEnabled(false);
		}
		// Stored by allowNext as an Integer, which this cast relies on.
		Integer priority = (Integer) this.getWizardData("QUEUE_PRIORITY");
		if (priority != null) {
			this.prioritySLDR.setValue(priority.intValue());
		}
		String criteriaXML = (String) this.getWizardData("QUEUE_CRITERIA_XML");
		// allowNext wraps the filter XML in an attr-filter root; here the filter is taken from an
		// and child of the root, or an or child if there is no and.
		if (criteriaXML != null && !criteriaXML.trim().isEmpty()) {
			 try {
                SAXBuilder saxBuilder = new SAXBuilder();
                saxBuilder.setValidation(false);
                // Do not resolve external entities in the stored criteria
                saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document doc = saxBuilder.build(new InputSource(new StringReader(criteriaXML)));
                if (doc.getRootElement() != null) {
                    	Element rootElement = doc.getRootElement();
                    	SimpleAlarmFilterLogicalNode node = this.node;
                    	Element attrElement = rootElement.getChild("and");
                        if (attrElement != null) {
                            AttributeFilterLogicalNode attributeNode = new AttributeFilterLogicalNode(attrElement, new AttributeFilterParserContext());
                            this.node.setAttributeFilter(attributeNode);
                            // Re-initializing makes the panel show the filter just set on the
                            // node.
                            attrPanel.initialize(this.node,this.context);
                        } else {
	                        	Element root = doc.getRootElement();
	                        	SimpleAlarmFilterLogicalNode unusedNode = this.node;
	                        	attrElement = root.getChild("or");
	                        	if (attrElement != null) {
		                        	AttributeFilterLogicalNode attributeNode = new AttributeFilterLogicalNode(attrElement, new AttributeFilterParserContext());
		                        	this.node.setAttributeFilter(attributeNode);
		                        	attrPanel.initialize(this.node,this.context);
	                        	}
                        }
                }
			} catch (Exception ex) {
				ErrorLog.logExceptionWithStack(ex);
            }
		}
		// For the Default queue, the fixed criteria text replaces the editor, and that text is
		// also written as the queue's criteria text.
		if (queueId != null && queueName.equalsIgnoreCase(QueueCriteria.DEFAULT)) {
			this.nameTF.setEnabled(false);
			this.putWizardData("QUEUE_CRITERIA_TEXT", QueueCriteria.getString("DefaultQueueCriteria"));
			this.jcp1.setVisible(false);
			this.jcp2.setVisible(true);
			this.repaint();
		} 

		
	}
	
    @SuppressWarnings ("unchecked")
    public WizardPanelNavResult allowNext(final String stepName, Map settings, Wizard wizard) {
    		this.putWizardData("QUEUE_NAME", this.nameTF.getText());
        // Copies the user's edits from the panel into node before it is checked and serialized.
        attrPanel.applyChanges(node, context);
        attrPanel.applyChanges(node, this.context);
        StringBuffer policyString = new StringBuffer();
        String criteriaTxt = null;
        XMLOutputter xo = new XMLOutputter();
        AlarmFilterParserContext afpc = new AlarmFilterParserContext();
        afpc.setSimpleAlarmFilterLogicalNode(node);
        // Validity is only checked when the filter has more than one entry in its node list; on
        // failure, an error is shown and the wizard stays on this page.
        if ((AttributeFilterLogicalNode)node.getAttributeFilter() != null && ((AttributeFilterLogicalNode)node.getAttributeFilter()).getFilterNodeList().size() > 1 && node.isValid(afpc) == false) {
        		ActionUtils.showError(this, ResourceManager.getString(EscalationPolicyEditorDialog.class, "AttributeExpressionError"),QueueCriteria.getString("Title"));
            return WizardPanelNavResult.REMAIN_ON_PAGE;
        } 
        // With no filter, the criteria XML is stored as an empty string and the criteria text is
        // left as it was.
        if (node.getAttributeFilter() != null) {
        		xo = new XMLOutputter();
        		String xmlStr = xo.outputString(node.getAttributeFilter().toXML(afpc));
        		policyString.append("<attr-filter>");
        		policyString.append(xmlStr);
        		policyString.append("</attr-filter>"); 
        		criteriaTxt = node.getAttributeFilter().toStringDesc("");
        }
        this.putWizardData("QUEUE_CRITERIA_XML", policyString.toString());
        if ( criteriaTxt != null) {
        		this.putWizardData("QUEUE_CRITERIA_TEXT", criteriaTxt);
        }
        this.putWizardData("QUEUE_PRIORITY", new Integer(this.prioritySLDR.getValue()));
        
        return WizardPanelNavResult.PROCEED;
    }
	
	
	private static String getString(String tag) {
		return ResourceManager.getString(QueueCriteria.class, tag);
	}

}
