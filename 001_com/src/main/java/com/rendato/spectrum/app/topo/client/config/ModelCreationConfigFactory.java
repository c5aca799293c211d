package com.rendato.spectrum.app.topo.client.config;

import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.common.ModelType;
import com.rendato.spectrum.app.util.config.AbstractConfigFactory;
import com.rendato.spectrum.app.util.config.ApplicationConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.ArrayUtils;
import com.rendato.util.MutableInt;
import com.rendato.util.expression.parse.DefaultParseContext;
import com.rendato.util.expression.parse.ParseContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * The ModelCreationConfigFactory maintains the configurations for model creation
 *  from the <code>model-creation-config</code> elements contained in all the 
 *  sub apps of the topo app.
 * After all the sub apps declare their creation configurations, the configurations
 *  can be used to find the appropriate configuration for creating any model.
 * The order of precedence is:
 *<pre>
 *       if(the type matches an entry in the typeID list) 
 *           use that ModelCreationConfig
 *       else if (the type is derived from an entry in the derivedFrom list) 
 *           use that ModelCreationConfig
 *       else 
 *           use the default ModelCreationConfig  // if declared
 *       add the agent port / usr image index attributes where applicable
 *           to a copy of the selected ModelCreationConfig.
 *       get a ModelType(mt) from the ModelRepository
 *       for each attribute in the ModelCreationConfig:
 *           if label is null or "???"
 *                 set label = the attribute's name
 *           set default value = mt's value
</pre>
 */
public class ModelCreationConfigFactory extends AbstractConfigFactory implements ContextObject {

	/**
	 * The label to use if the label expression in the XML file doesn't return
	 * a name for the ModelType.
	 */
	public static final String UNKNOWN_LABEL = "???";

	/**
	 * Can be acquired in the the application context as {@value}. 
	 */
	public static final String ATTRIBUTE_NAME = "com.rendato.topo.client.config.ModelCreationConfigFactory";

	/**
	 * The ModelCreationConfigFactory is a global context object.
	 * Can be acquired with ContextFactory.getContextObject(
	 *   ModelCreationConfigFactory.ATTRIBUTE_NAME, 
	 *   ModelCreationConfigFactory.ATTRIBUTE_SCOPE);
	 *
	 * @see ContextFactory
	 */
	public static final String ATTRIBUTE_SCOPE = "global";

	private static final String CREATION_CONFIG_TAG = "model-creation-config";
	private static final int SNMP_PIF = 0x1006b;

	private static final Integer AGENT_PORT = new Integer(0x10023);
	private static final Integer USR_IMAGE_INDEX = new Integer(0x3d0005);

	private boolean started = false;
	private Map mtypeIDMap = new HashMap();
	// reusable lookup key, only used while holding the mtypeIDMap lock
	private MutableInt mtypeIDMapKey = new MutableInt(0);
	private List derivedFromConfigList = new ArrayList();
	private List derivedFromAttrList = new ArrayList();
	private ModelCreationConfig defaultConfig;

	private AttributeConfig attrConfig;
	private ModelRepository modelRep;

	public ModelCreationConfigFactory(ApplicationContext context, String id) {
		super(context, id);
	}

	@Override
	public void start(ApplicationContext context) throws ContextException {
		ApplicationContext appContext = context.getSubAppContext("topo");
		RefConfigFactory refConfigFactory = (RefConfigFactory) ContextFactory.constructContextObject(
				"com.rendato.util.config.refConfigFactory",
				"sub-application",
				appContext);
		attrConfig = (AttributeConfig) ContextFactory.getContextObject(
				"com.rendato.util.attribute.attrConfig",
				"application",
				context);
		modelRep = (ModelRepository) ContextFactory.getContextObject(
				"com.rendato.topo.ModelRepository",
				"global",
				context);
		ParseContext parseContext = new DefaultParseContext();
		String[] subApplications = appContext.getSubAppNames();
		for (int i = 0; i < subApplications.length; i++) {
			ApplicationContext subAppContext = appContext.getSubAppContext(subApplications[i]);
			String subAppConfigName = subAppContext.getParameter(
					"app-config-xml",
					"sub-application");
			// Sub apps without an app-config-xml parameter contribute no creation configs.
			if (subAppConfigName != null) {
				ApplicationConfig subAppConf = null;
				try {
					subAppConf = (ApplicationConfig) ContextFactory.getContextObject(
							"com.rendato.util.config.applicationConfig",
							"sub-application",
							subAppContext);
				} catch (Throwable e) {
					// can expect configuration problems at this point
				}
				// if config file didn't load, there will be no elements to parse
				Iterator iter = (subAppConf != null) ? subAppConf.getElementIterator(CREATION_CONFIG_TAG) : null;
				if (iter != null) {
					while (iter.hasNext()) {
						Element e = (Element) iter.next();
						parseCreateConfig(e, refConfigFactory, parseContext, subApplications[i]);
					}
				}
			}
		}
		// Set only after every sub app's elements have been parsed.
		started = true;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public void stop() {
		started = false;
	}

	/**
	 * Returns true if new models can be created of the specified type.
	 * Types without an exact configuration are considered createable.
	 * @param mtypeID the model type ID of the prospective model
	 */
	public boolean isCreateable(int mtypeID) {
		boolean result;
		// mtypeIDMapKey is one shared mutable key. Setting it and looking it up must happen under
		// the same lock, or another thread could change it between the two steps.
		synchronized (mtypeIDMap) {
			mtypeIDMapKey.setValue(mtypeID);
			ModelCreationConfig config = (ModelCreationConfig) mtypeIDMap.get(mtypeIDMapKey);
			result = (config == null || config.isCreateable());
		}
		return result;
	}

	/**
	 * Returns a copy of a <code>ModelCreationConfig</code> that is
	 *  appropriate for models of type mtypeID.
	 * {@link ModelCreationConfig#setDefaultValues} gets filled in 
	 *  with the values read from the model type.
	 * If null is returned, <code>mtypeID</code> was not found in the 
	 *  map nor any derived from entries, and no default was specified.
	 */
	public ModelCreationConfig getConfig(int mtypeID) {
		ModelCreationConfig config = null;
		synchronized (mtypeIDMap) {
			mtypeIDMapKey.setValue(mtypeID);
			config = (ModelCreationConfig) mtypeIDMap.get(mtypeIDMapKey);
		}
		// These lists are only written by parseCreateConfig, which is only called from start().
		// The lookups here therefore take no lock.
		if (config == null) {
			// is this guy derived from any entry in the derived from list?
			for (int i = 0; i < derivedFromAttrList.size(); i++) {
				Number mt = (Number) derivedFromAttrList.get(i);
				if (attrConfig.isDerivedFrom(mt.intValue(), mtypeID)) {
					config = (ModelCreationConfig) derivedFromConfigList.get(i);
					break;
				}
			}
		}
		if (config == null) {
			config = defaultConfig;
		}
		if (config != null) {
			// we can't afford to modify the default configurations that we
			//  hang on to, so make a copy.
			config = (ModelCreationConfig) config.clone();
			// types derived from the SNMP PIF also get the agent port attribute
			if (attrConfig.isDerivedFrom(SNMP_PIF, mtypeID)) {
				config.addAttribute(AGENT_PORT);
			}
			// this particular model type also needs the image index attribute
			if (mtypeID == 0x3d0002) {
				config.addAttribute(USR_IMAGE_INDEX);
			}
			// initialize any null or default-named attributes
			List labels = config.getAttributeLabels();
			List attrList = config.getAttributeList();
			List defaultValues = new ArrayList(labels.size());
			// The model type is read only after AGENT_PORT and USR_IMAGE_INDEX are added, so their
			// defaults are fetched too. mtype.getAt(i) follows attrList order, and labels is
			// assumed to line up index for index with attrList.
			ModelType mtype = modelRep.readModelType(mtypeID, ArrayUtils.asIntArray(attrList));
			for (int i = 0; i < labels.size(); i++) {
				String label = (String) labels.get(i);
				if (label == null || label == UNKNOWN_LABEL) {
					label = getAttributeLabel(((Number) attrList.get(i)).intValue());
					labels.set(i, label);
				}
				defaultValues.add(mtype.getAt(i));
			}
			config.setDefaultValues(defaultValues);
		}
		return config;
	}

	/**
	 * Returns the appropriate label for the specified Attribute ID.
	 */
	public String getAttributeLabel(int attrID) {
		return attrConfig.getAttributeName(attrID);
	}

	//
	// internal methods
	//

	private void parseCreateConfig(Element elem, RefConfigFactory refConfigFactory, ParseContext parseContext, String imposedSubAppName) {
		try {
			ModelCreationConfig config = (ModelCreationConfig) refConfigFactory.getConfigObject(
					elem,
					parseContext,
					ModelCreationConfig.class,
					imposedSubAppName);
			for (int i = 0; i < config.getMtypeIDList().size(); i++) {
				// A later config naming the same type ID replaces the earlier one in the map. Sub
				// apps are parsed in getSubAppNames order.
				mtypeIDMap.put(config.getMtypeIDList().get(i), config);
			}
			for (int i = 0; i < config.getDerivedFromList().size(); i++) {
				Number mtID = (Number) config.getDerivedFromList().get(i);
				int j;
				// derivedFromAttrList and derivedFromConfigList are parallel. Index i in one
				// always pairs with index i in the other, so every insert must touch both at the
				// same position.
				for (j = 0; j < derivedFromAttrList.size(); j++) {
					Number id = (Number) derivedFromAttrList.get(j);
					// a quick-and-dirty ordering
					if (attrConfig.isDerivedFrom(id.intValue(), mtID.intValue())) {
						// Keeps more specific types ahead of their ancestors. A new entry goes
						// just before the first listed entry it is derived from, so getConfig's
						// first-match scan picks the closest ancestor. Example: with [A] listed
						// and B derived from A, the list becomes [B, A], and a type derived from B
						// matches B rather than A. Only the first ancestor found is checked, so
						// this is not a full sort.
						derivedFromAttrList.add(j, mtID);
						derivedFromConfigList.add(j, config);
						break;
					}
				}
				// j only reaches the size when the loop ended without a break, meaning no listed
				// entry is an ancestor of mtID; the entry is then appended at the end.
				if (j >= derivedFromAttrList.size()) {
					derivedFromAttrList.add(mtID);
					derivedFromConfigList.add(config);
				}
			}
			// keep the first default, if more than one
			if (config.isDefault()) {
				if (defaultConfig == null) {
					defaultConfig = config;
				} else {
					log("Multiple default <model-creation-config> defined");
				}
			}
		} catch (Throwable e) {
			// A failure here drops only this element, and the remaining elements and sub apps
			// still parse. Map or list entries added before the failure stay registered.
			e.printStackTrace();
		}
	}

	/**
	 * Returns a <code>String</code> representation of the Model Type ID map,
	 *  the derived from list and the default configuration
	 * @return a <code>String</code> representation of this factory
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("ModelCreationConfigFactory:\nModel Type ID Map:\n");
		Iterator iter = mtypeIDMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry e = (Map.Entry) iter.next();
			Number k = (Number) e.getKey();
			buf.append("  ");
			// Keys are printed in hexadecimal.
			buf.append(Long.toHexString(k.longValue()));
			buf.append(": ");
			buf.append(e.getValue().toString());
			buf.append('\n');
		}
		buf.append("Derived From List:\n");
		for (int i = 0; i < derivedFromAttrList.size(); i++) {
			Number mtID = (Number) derivedFromAttrList.get(i);
			buf.append("  ");
			buf.append(Long.toHexString(mtID.longValue()));
			buf.append(": ");
			buf.append(derivedFromConfigList.get(i));
			buf.append('\n');
		}
		buf.append("Default: ");
		buf.append(defaultConfig);
		return buf.toString();
	}
}
