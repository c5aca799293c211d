/*
 * Runs a branching wizard for creating event policies: the start step's chosen policy type selects
 * which page sequence follows, and this class produces the result for every branch. The
 * constructor hands the superclass one static provider, `wpp`, shared by all instances, and keeps
 * the parent component, request, record and result. `createEventPolicy` builds the wizard, passes
 * the request, record and result to that shared provider, then shows the wizard. When a branch
 * completes, `finish` returns a `DeployPolicy` bound to the parent component.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.event.EventRequest;
import com.ca.sam.common.event.EventResult;
import com.ca.sam.common.event.PolicyRecord;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Map;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

public class
EventPolicyWizard extends WizardBranchController implements WizardPage.WizardResultProducer{

    /**
     * Keys and values used with the wizard settings map; of these, this class itself only reads
     * `POLICYTYPE`, as the key holding the type chosen at the start step.
     */
    public static final String POLICYNAME = "POLICY_NAME";
    public static final String POLICYTYPE = "POLICY_TYPE";
    public static final String POLICYINCLUDE = "POLICY_INCLUDE";
    public static final String POLICYATTRS = "POLICY_ATTRIBUTES";
    public static final String POLICYVALUES = "POLICY_VALUES";
    public static final String POLICYACTION = "POLICY_ACTION";
    public static final String POLICYCONNECTORS = "POLICY_CONNECTORS";
    public static final String POLICYOVERWRITE = "POLICY_OVERWRITE";
    public static final String POLICYREMOVECONNS = "POLICY_REMOVE";
    public static final String POLICYREQUEST = "POLICY_FILTER";
    public static final String POLICYRESULT = "POLICY_RESULT";
    public static final String POLICYDISABLEDCONNS = "POLICY_DISABLED";
    public static final String POLICYEDIT = "POLICY_EDIT";
    public static final String POLICYRECORD = "POLICY_RECORD";
    public static final String POLICYTRUE = "true";
    public static final String POLICYFALSE = "false";
    public static final String POLICYCREATEALERT = "createAlert";
    public static final String POLICYCREATEEVENT = "createEvent";
    public static final String POLICYFILTEREVENT = "filterEvent";
    public static final String POLICYENRICHEVENT = "enrichEvent";
    public static final String POLICYNORMALEVENT = "normalizeEvent";
    public static final String POLICYFILTERRAWEVENT = "filterRawEvent";
    public static final String POLICYEXEMPTEVENT = "exemptEvent";
    public static final String POLICYALERT = "alert";
    public static final String POLICYEVENT = "event";
    public static final String POLICYENRICH = "enrich";
    public static final String POLICYIN = "include";
    public static final String POLICYEX = "exclude";
    public static final String POLICYDEPLOY = "deploy";
    public static final String POLICYSAVE = "save";
    public static final String ENRICHPATH = "path";
    public static final String ENRICHCLASS = "class";
    public static final String ENRICHUSER = "user";
    public static final String ENRICHPASS = "password";
    public static final String ENRICHCONN = "connection";
    public static final String ENRICHTYPE = "type";
    public static final String ENRICHEVAL = "evaluate";
    public static final String ENRICHINVOKE = "invoke";
    public static final String ENRICHASSIGNTO = "attribute_";
    public static final String ENRICHRETURNTO = "result_";
    public static final String ENRICHJDBC = "jdbc";
    public static final String ENRICHJAVA = "jmethod";
    public static final String ENRICHSCRIPT = "script";
    public static final String ENRICHMAP = "map";
    public static final String POLICYDISABLED = "disabled";
    public static final String POLICYFUNCTIONS = "functions";
    public static final String MAPROOT = "propertymap_1_";
    public static final String POLICYMAPS = "POLICY_MAPS";

    /**
     * Page sequences for the branches; each one ends with `CreatePolicy` then `ShowPolicy`, and
     * `done` has only those two, for exempt and filter policies.
     */
    Class[] normalizePages = { NormalizePolicy.class, CreatePolicy.class, ShowPolicy.class };
    Class[] eventPages = { EventPolicy.class, CreatePolicy.class, ShowPolicy.class };
    Class[] enrichPages = { EnrichConfig.class, EnrichPolicy.class, CreatePolicy.class, ShowPolicy.class };
    Class[] done = { CreatePolicy.class, ShowPolicy.class };

    private Wizard wizard;
    private Component parent;
    private EventRequest eventRequest;
    private PolicyRecord policyRecord;              
    private EventResult eventResult;
    /**
     * Static so the constructor can pass it to `super` before any instance field exists; every
     * wizard instance therefore talks to the same provider.
     */
    private static EventWizardProvider wpp = new EventWizardProvider();

    public EventPolicyWizard(ApplicationContext context, java.awt.Component parentComponent, 
			     EventRequest request, PolicyRecord record, EventResult result) 
	throws ContextException{
        super(wpp);
        parent = parentComponent;
        eventRequest = request;
        policyRecord = record;
	eventResult = result;
    }

    /**
     * The wizard is built first, then the provider gets the request, record and result, then the
     * wizard is shown at x 10, y 10, 1000 by 700 pixels.
     */
    public void createEventPolicy() {
        wizard = createWizard();
        wpp.passRequest(eventRequest,policyRecord,eventResult);
        WizardDisplayer.showWizard(wizard,new Rectangle(10, 10, 1000, 700));
    }

    /**
     * The branch controller calls this for a step id; only the step named with `StartPolicy`'s
     * full class name opens a branch, and any other step returns null, so no branch follows it.
     */
    public Wizard getWizardForStep(String step, Map settings) {
        if ("com.ca.sam.client.event.console.StartPolicy".equals(step)) {
            String type = (String) settings.get(POLICYTYPE);
            // Matching ignores case, and a missing type fails every test, because
            // `equalsIgnoreCase(null)` is false, so it lands in the filter-policy branch.
            if (POLICYCREATEEVENT.equalsIgnoreCase(type))
                return WizardPage.createWizard(getString("NewEventPolicy"), eventPages, this);
            else if (POLICYENRICHEVENT.equalsIgnoreCase(type))
                return WizardPage.createWizard(getString("NewEnrichConfig"), enrichPages, this);
            else if (POLICYNORMALEVENT.equalsIgnoreCase(type))
                return WizardPage.createWizard(getString("NormalizePolicy"), normalizePages, this);
            else if(POLICYEXEMPTEVENT.equalsIgnoreCase(type))
                return WizardPage.createWizard(getString("NewExemptConfig"), done, this);
            else
                return WizardPage.createWizard(getString("NewFilterPolicy"), done, this);
        } 
        return null;
    }

    /**
     * The settings map is ignored; the result is a `DeployPolicy` built on the parent component
     * with a `true` flag.
     */
    public Object finish(Map settings) throws WizardException {
	return (Object)(new DeployPolicy(parent, true));
    }
    /**
     * Returning `true` lets the wizard close on cancel without any checks.
     */
    public boolean cancel(Map settings) {
        return true;
    }

    /**
     * Strings are looked up in the resource bundle tied to this class, so each tag such as
     * `NewEventPolicy` must exist there.
     */
    private static String getString(String tag) {
        return ResourceManager.getString(EventPolicyWizard.class, tag);
    }
}
