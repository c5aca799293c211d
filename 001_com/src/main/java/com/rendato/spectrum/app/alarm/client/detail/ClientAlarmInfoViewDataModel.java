package com.rendato.spectrum.app.alarm.client.detail;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.topo.client.details.AbstractInfoViewDataModel;
import com.rendato.spectrum.app.topo.client.details.config.ViewConfig;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.config.AttributeListConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.FieldGroupConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.TitledConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclass model reader specifically for Client-side alarm info view.
 * The data for an alarm may come from two sources: ISM supplies <b>alarm</b> attribute values, while
 * ISA supplies <b>non-alarm</b> (and non-fieldgroup) attribute values.
 * Since ISA is being tapped for more than instance attributes (i.e., alarmRenderContext is provided
 * that holds the alarm attribute values), this class must override various methods of the superclass. 
 * The non-alarm attributes are still rendered using a Model object
 * (specifically, a ModelAlarmThingy object) so that generic value retrieval functions are possible.
 * The alarm attributes are rendered using the alarmRenderContext.
 * (Note that 'alarm attribute' is actually any attribute whose attr-id can be determined
 * to be an alarm attribute by the use of the AlarmAttrID class.)
 */
public class ClientAlarmInfoViewDataModel extends AbstractInfoViewDataModel
{
	private String viewConfigName;
	
	// Holds the alarm attribute values; other data (instance attrs,
	// fieldgroups, etc.) comes from the data Model.
	private RenderContext alarmRenderContext;
    
	/**
	 * Construct with the given context and info view config name.
	 * @param context an ApplicationContext
	 * @param viewConfigName the name of the info view config to use
	 */
	public ClientAlarmInfoViewDataModel(ApplicationContext context, String viewConfigName) throws ContextException
	{
		super(context, "ClientAlarmInfoViewDataModel@" + viewConfigName);
		this.viewConfigName = viewConfigName;
		// This must be set before start, because start reads getImposedSubAppName when resolving
		// the view config.
		setImposedSubAppName("alarm-manager");
	}

	/**
	 * Start this object with the given application context
	 * @param context an ApplicationContext
	 */
	public void start(ApplicationContext context) throws ContextException
	{
   		super.start(context);

		// Load the view config.
		ClientManagedTableModelRenderContext managedRenderContext = new ClientManagedTableModelRenderContext();
		ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();

		RefConfigFactory refConfigFactory = (RefConfigFactory)ContextFactory.constructContextObject("com.rendato.util.config.refConfigFactory", 
														     "sub-application", 
														     context.getSubAppContext("alarm-manager"));
		try
		{
    		ViewConfig viewConfig = (ViewConfig)refConfigFactory.getReferencedObject(viewConfigName, pc, ViewConfig.class, getImposedSubAppName());
    		setViewConfig(viewConfig);
		}
		catch (ConfigException e)
		{
    		// The ConfigException is wrapped as the cause, so start reports failure through its
    		// declared ContextException.
    		throw new ContextException("com.rendato.spectrum.app.topo.client.details.CONFIG_NOTFOUND_EXCEPTION", 
					       "ClientAlarmInfoViewDataModel_" + viewConfigName,
					       "global", 
					       getClass().getName(), e);
		}
	}

	/**
	 * Update the model with a new alarm object
	 * @param newAlarmRenderContext a RenderContext of an alarm
	 */
	public void update(RenderContext newAlarmRenderContext)
	{
		// The render context is stored before the related-model search. addSubView wraps each
		// Model with whatever context is current at that moment.
		this.alarmRenderContext = newAlarmRenderContext;
		
		// Attribute 75628556 must hold a CsModelHandle, otherwise the cast throws.
		CsModelHandle newMH = (CsModelHandle)newAlarmRenderContext.getAttrValue(AttributeID.SELECTED_MH);
		setMH(newMH);
		setState(0);
    		
    		launchNextRelatedModelSearch();

		// Set the selected model to the defined alarm model, since alarms don't have related models
		setSelectedModel(new Model(newMH));
	}

	/**
	 * Force all tabs in the UI to update themselves.
	 */
	public void updateSubViews()
	{
		for (int i = 0; i < getSubViewCount(); i++)
		{
			fireStateChanged(0, i);
		}
	}

	/**
	 * Add the sub-view to this model reader.
	 * If the supplied model is an instance Model object (ie, the dataModel arg is an instance of Model) 
	 * then wrap it with a ModelAlarmThingy, otherwise add it straight.
	 * @param title a title for the view
	 * @param config the view config for this reader
	 * @param dataModel the model or model list for the data
	 */
	protected int addSubView(String title, TitledConfig config, Object dataModel) 
	{
		Object newDataModel = dataModel;

		// Only single Model objects are wrapped. Other data models, such as lists, are passed
		// through unchanged.
		if(dataModel instanceof Model)
		{
			newDataModel = new ModelAlarmThingy((Model)dataModel, alarmRenderContext);
		}

		return(super.addSubView(title, config, newDataModel));
	}

	/**
	 * Get a subview for a given list of attributes and model handles.
	 * Check if all the attribute values for this attribute
	 * list are in the alarm context kept in memory. If so,
	 * use the memory values rather than creating a Model object and
	 * reading from ISM. Otherwise, call the base class method.
	 * @param mh the CsModelHandle of the model
	 * @param config the TitledConfig for this subview
	 */
	protected void queueReadTask(CsModelHandle mh, TitledConfig config)
	{
		boolean allAlarmAttrs = false;
  		
		// The handle is compared by reference, not equals. The header config never takes the
		// in-memory path.
		if (mh == getMH() && config != getHeaderConfig() && config instanceof FieldGroupConfig)
		{
			allAlarmAttrs = true;
			List attrList = config.getAttributeList();
			for(int i=0; i < attrList.size(); i++)
			{
				int attr = ((Integer)attrList.get(i)).intValue();
				// Any null value, even one that is legitimately null, forces the normal read. An
				// empty attribute list leaves the flag true, so the subview is built from memory.
				if (alarmRenderContext.getAttrValue(attr) == null)
				{
					allAlarmAttrs = false;
					break;
				}
			}
		}
		
		// Short-circuit ISM alarm data reads using data cached in the render context... if all attr values are in alarmRenderContext
		if (allAlarmAttrs)
		{
			String title = ResourceManager.getString(config.getTitleTag(), LocaleManager.getApplicationLocale());
    		// This Model holds no values. addSubView wraps it, so lookups by attribute ID are
    		// answered from the render context.
    		Model m = new Model(mh);			
			addSubView(title, config, m);            
		}
		else
		    super.addModelToSubView(mh, config);
	}

	/**
	 * Get a list of attributes that have to be defined for this model.
	 * @param config an AttributeListConfig object
	 * @return a List of attribute ids
	 */
	protected List getAttributeList(AttributeListConfig config)
	{
		// Filter out alarm attributes from list. We just want non-alarm attr values from ISM.
		List attrList = new ArrayList();
            
		// The list is copied so removing alarm attributes never changes the config's own list. A
		// null list yields an empty result.
		List cl = config.getAttributeList();
		if(cl != null)
		{
			attrList.addAll(cl);
		}

		Iterator iter = attrList.iterator();
		while (iter.hasNext())
		{
			// Every entry must be a Number, otherwise the cast throws.
			Number attrID = (Number)iter.next();
			if (AlarmAttrID.isAlarmAttrID(attrID.intValue()))
				iter.remove();
		}
            
		return(attrList);
	}

	/**
	 * ModelAlarmThingy is a subclass of the Model class. The data model (a Normal INstance Model of the data in alarm)
	 * is stored, as is the RenderContext for the alarm. getValueByAttrID() gets the attr value from
	 * the alarm RenderContext, and if the value is null the attr is gotten from the data model.
	 * The setValue and isEditable methods will be called on the RenderContext.
	 * <p>The reason this class exists is so GenericAlarmInfoSummaryPanel will be able to invoke
	 * the generic functions in Model to get attr values and the attr names of data stored in a Model, 
	 * while still having current (uncached) data in the RenderContext, which is used to render
	 * the elements of the panel.
	 */
	private static class ModelAlarmThingy extends Model
	{
		private static final long serialVersionUID = 1;

		private Model dataModel;
		private RenderContext alarmRenderContext;
    	
		/**
		 * Construct with the given Model and RenderContext.
		 * @param dataModel a Model
		 * @param alarmRenderContext a RenderContext
		 */
		ModelAlarmThingy(Model dataModel, RenderContext alarmRenderContext)
		{
			// The superclass gets the handle, but getMH is overridden to delegate to the data
			// model.
			super(dataModel.getMH());
			this.dataModel = dataModel;
			this.alarmRenderContext = alarmRenderContext;
		}

		/**
		 * {@inheritDoc}
		 */
		public void setAt(int index, Object value)
		{
			// Index-based access reaches only the data model and never consults the render
			// context.
			dataModel.setAt(index, value);
		}

		/**
		 * {@inheritDoc}
		 */
		public Object getAt(int index)
		{
			return(dataModel.getAt(index));
		}

		/**
		 * {@inheritDoc}
		 */
		public long getModelID()
		{
			return(dataModel.getModelID());
		}

		/**
		 * {@inheritDoc}
		 */
		public long getDomainID()
		{
			return(dataModel.getDomainID());
		}

		/**
		 * {@inheritDoc}
		 */
		public CsModelHandle getMH()
		{
			return(dataModel.getMH());
		}

		/**
		 * {@inheritDoc}
		 */
		public AttributeColumnMap getAttrColumnMap()
		{
			return(dataModel.getAttrColumnMap());
		}

		/**
		 * {@inheritDoc}
		 */
		public void setAttrColumnMap(AttributeColumnMap acm)
		{
			dataModel.setAttrColumnMap(acm);
		}

		/**
		 * {@inheritDoc}
		 */
		public Object getValueByAttrID(int attrID)
		{
			// A null from the render context falls through to the data model, so only non-null
			// alarm values take precedence.
			Object value = alarmRenderContext.getAttrValue(attrID);	// alarm data lives in alarmRenderContext
			if(value == null) 
			{
				value = dataModel.getValueByAttrID(attrID);	// non-alarm data lives in dataModel
			}
			return(value);
		}

		/**
		 * {@inheritDoc}
		 */
		public void setValueByAttrID(int attrID, Object value)
		{
			// Writes go only to the render context, even for non-alarm attributes. A write that is
			// not editable is silently ignored.
			if(isEditable(attrID))	// defer to alarmRenderContext for test
			{
				alarmRenderContext.setAttrValue(value, attrID);
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean isEditable(int attrID)
		{
			// Test against AlarmRC even though we're possibly getting a non-alarm
			// attr value.
			return(alarmRenderContext.isEditable(attrID));
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean isValid()
		{
			return(alarmRenderContext.isValid());

		}

		/**
		 * {@inheritDoc}
		 */
		public String toString(Object columnMapper)
		{
			// <NOTE>: No way to add in alarm data in convenient fashion.
			return(dataModel.toString(columnMapper));
		}

		/**
		 * {@inheritDoc}
		 */
		public String toString()
		{
			return(dataModel.toString());
		}
	}
}
